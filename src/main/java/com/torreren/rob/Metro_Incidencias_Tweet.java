/*
 * Lists recent posts from the metro's public Twitter page, and warns any locale other than es_ES
 * that the content is in Spanish. A background task scrapes the page into enlaces, starting with a
 * fixed heading row. onPostExecute then binds that list to the activity's list view.
 */
package com.torreren.rob;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Metro_Incidencias_Tweet extends ListActivity {

	ListView myList;
	ArrayList<String> titulos = new ArrayList<String>();
	ArrayList<String> enlaces = new ArrayList<String>();
	String titulo_info = "";
	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.metro_incidencias);
		if(!Locale.getDefault().toString().equals("es_ES")){
			Toast toastmsg1 = Toast.makeText(Metro_Incidencias_Tweet.this,
            getString(R.string.spanish_version), Toast.LENGTH_LONG);
			toastmsg1.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
			toastmsg1.show();
		}
		
		// The page is fetched off the main thread, and the list shows the rows once they are all in.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
		try {
			Document doc = Jsoup.connect("https://twitter.com/metro_madrid")
			.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1468.0 Safari/537.36")
			.timeout(60000)
			.get();
		 	// Every paragraph on the page is fetched, and the loop keeps only the ones whose class
		 	// marks them as post text.
		 	Elements links = doc.getElementsByTag("p");
		 	
		 	String titulo2;
		 	enlaces.add(getString(R.string.tweet_oficial)+"\n");
		 	for (Element e:links) {
		 		// The class must be exactly js-tweet-text; a paragraph that carries extra classes
		 		// is ignored.
		 		if (e.attr("class").equals("js-tweet-text"))
		 		{
		 			titulo2 = e.text();
	 				// Replies are dropped unless they carry the hashtag: "@user thanks" is
	 				// skipped, but "@user #metrodemadrid delays" is kept.
	 				if (titulo2.contains("#metrodemadrid")==false && titulo2.startsWith("@"))
	 					continue;
		 			enlaces.add("- "+titulo2+"\n");
		 		}	
		 		
		 	}
		} catch (IOException e) {
			// On failure enlaces holds the heading row plus any posts added before the error.
			e.printStackTrace();
		}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
		myList = (ListView)findViewById(android.R.id.list);

		ArrayAdapter <String> adaptador = new ArrayAdapter<String>(Metro_Incidencias_Tweet.this,R.layout.item,enlaces);
		myList.setAdapter(adaptador);
		myList.setEmptyView(findViewById(R.id.emptyElement));
			}
		}.execute();
	}
}
