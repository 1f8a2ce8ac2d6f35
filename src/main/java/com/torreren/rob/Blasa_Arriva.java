/*
 * Lists service alerts scraped from a bus operator's alerts page and opens the chosen alert in a
 * separate screen. onCreate starts a background task that picks the Spanish or English page from
 * the default locale, fetches it with Jsoup and keeps the text and href of links that point to
 * alerts. titulos and enlaces are filled in step, so one index gives both a shown title and its
 * link. onPostExecute binds titulos to the list, and onListItemClick reads both lists by that
 * position.
 */
package com.torreren.rob;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class Blasa_Arriva extends ListActivity {						

	ListView myList;
	ArrayList<String> titulos = new ArrayList<String>();
	/**
	 * Hrefs parallel to titulos: entry i is the link behind title i.
	 */
	ArrayList<String> enlaces = new ArrayList<String>();
	String titulo_info = "";
	/**
	 * Overwritten in doInBackground by the locale check; the argument passed to execute is not
	 * read there.
	 */
	String la_url = "https://arrivamadrid.es/noticias/avisos";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blasa_arriva);  		
		new CreateArrayListTask().execute(la_url);								  										
	}
					
	
	private class CreateArrayListTask extends AsyncTask<String, Void, ArrayList<String>> {

		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			//display loading info
	    	progressDialog = ProgressDialog.show(Blasa_Arriva.this
	    			                             ,getString(R.string.parse_title)
	    			                             ,getString(R.string.parse_message_disruptions_blasa)
	    			                             , true);
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	        
	        // Cancelling only closes the dialog; the task keeps running and still fills the list
	        // afterwards.
	        progressDialog.setCancelable(true);
	        progressDialog.show();				
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {				    	    		    	
		       	// Get the locale language
		    Locale locale = Locale.getDefault();
		    String isoCode = locale.toString();
		       	   
	    	// Locale.toString gives language_COUNTRY, so only Spanish-Spain matches; plain "es" or
	    	// "es_MX" get the English page.
	    	if ( isoCode.equals("es_ES") ){ 		    	
	    		la_url = "https://arrivamadrid.es/noticias/avisos";
	    	}
	    	else{
	    		la_url = "https://arrivamadrid.es/en/news/alerts";
	    	}     		
	    		    	
		    try {
				// Waits up to 60000 ms; on a timeout or other IOException the catch below leaves
				// the lists with whatever was added, which may be nothing.
				Document docHTML = Jsoup.connect(la_url).timeout(60000).get();
		    	Elements everyAref = docHTML.getElementsByTag("a");
		    	
		    	for ( Element aref: everyAref ){    	
		    		
					String ahref = aref.attr("href");
					if (ahref.contains("noticias/avisos") || ahref.contains("news/alerts")) {
	
						// the line title				
						String cadena_linea = aref.text();
						cadena_linea = cadena_linea.trim();						
						
						// Keeps text of at least 9 characters and drops navigation labels in both
						// languages, e.g. "Avisos" (6 chars) already fails on length while "Read
						// More" (9 chars) needs its explicit check.
						if ( cadena_linea.length() >= 9 &&
						     ! cadena_linea.contains("Read More") &&
						     ! cadena_linea.contains("See +") &&
						     ! cadena_linea.equals("Alerts") &&
						     ! cadena_linea.contains("Leer más") &&
						     ! cadena_linea.contains("Ver +") &&
						     ! cadena_linea.equals("Avisos") && 
						     ! cadena_linea.equals("Noticias") && 
							 ! cadena_linea.equals("Español") &&
							 ! cadena_linea.equals("English")){
							titulos.add("-> " + cadena_linea);
							enlaces.add(ahref);
						}						
					}
					
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
						    
            // Returns the field itself, so the adapter and the click handler share one list.
            return titulos;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			progressDialog.dismiss();
		       	// Get the locale language
		    Locale locale = Locale.getDefault();
		    String isoCode = locale.toString();
	    	// Any locale other than es_ES gets a toast from the english_partial string before the
	    	// list is shown.
	    	if ( ! isoCode.equals("es_ES") ){    		
	    		Toast.makeText(Blasa_Arriva.this, getString(R.string.english_partial), Toast.LENGTH_LONG).show();	    		
	    	}		   				        
			myList = (ListView)findViewById(android.R.id.list);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Blasa_Arriva.this,R.layout.item,result);
            myList.setAdapter(adapter);
            // An empty result, such as after a failed fetch, shows emptyElement instead of a blank
            // list.
            myList.setEmptyView(findViewById(R.id.emptyElement));
		}
		
	}
	
	@Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
	    String the_title = titulos.get(position);
	    // The stored href is appended to the site root, so an href of /noticias/avisos/x yields
	    // the root followed by that path.
	    String site_url = "https://arrivamadrid.es" + enlaces.get(position);
	    
		// call the new intent to show web page of the alert
		Intent intent = new Intent().setClass(this, Blasa_Incidencias_WV.class);		
		// The full URL travels under the extra "key" for the alert screen to load.
		intent.putExtra("key", site_url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);		
	}
	
}
