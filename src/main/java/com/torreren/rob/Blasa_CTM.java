/*
 * Shows disruption text for a transport network, taken from the description meta tag of a web
 * page. The page address is read from a remote JSON config inside the background task, with a
 * fixed regional-government page as fallback when the config cannot be read. The task fills
 * titulos, which onPostExecute binds to the list; non-Spanish locales also get a toast.
 */
package com.torreren.rob;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Blasa_CTM extends ListActivity {						

	ListView myList;
	ArrayList<String> titulos = new ArrayList<String>();
	ArrayList<String> enlaces = new ArrayList<String>();
	String titulo_info = "";
	
	/**
	 * Set by getBlasa_CTM_URL_robgc; empty means no config URL was obtained.
	 */
	String la_url = "";
	/**
	 * Still empty when onCreate passes it to execute; doInBackground ignores its argument and sets
	 * this field itself.
	 */
	String url_jsoup = "";
				
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blasa_ctm);    	  		
		new CreateArrayListTask().execute(url_jsoup);								  										
	}
	
	// Fetch the page URL from the remote config; empty on failure
	private void getBlasa_CTM_URL_robgc() {	
		
		// Only doInBackground calls this, so the config request runs on the background thread, not
		// the UI thread.
		try {
			String URLRGC = "http://metro-config.example/metro/urlmetroJSON";
			JSONObject json_ctm = JSONfunctions.getJSONfromURL(URLRGC);
			
			if (json_ctm != null) {
				try {
					la_url = json_ctm.getString("url_ctm");
				} catch (JSONException e) {
					// A missing url_ctm key leaves la_url at its previous value, which on a first
					// run is empty.
					e.printStackTrace();
				}		
			}
			else{
				la_url = "";
				Log.i("METRO json - config", "casca config");
			}
		} catch (IOException e) {
			la_url = "";
			e.printStackTrace();
		}
	}
					
	
	private class CreateArrayListTask extends AsyncTask<String, Void, ArrayList<String>> {

		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			//display loading info
	    	progressDialog = ProgressDialog.show(Blasa_CTM.this
	    			                             ,getString(R.string.parse_title)
	    			                             ,getString(R.string.parse_message_disruptions_ctm)
	    			                             , true);
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	        
	        progressDialog.setCancelable(true);
	        progressDialog.show();				
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {				    	    		    	
	    	
		    getBlasa_CTM_URL_robgc();
		    	    		    	
		    // Every failure path above ends with an empty la_url, which selects the fixed fallback
		    // page.
		    if ( la_url.equals("") ){
		    	url_jsoup = "http://www.madrid.org/cs/Satellite?c=CM_InfPractica_FA&cid=1114197573301&language=es&pagename=ComunidadMadrid%2FEstructura&pv=1132041549164";
		    }
		    else{
		    	url_jsoup = la_url;
		    }
		    			    	
	    	try {			    	
					    								
				Document docHTML = Jsoup.connect(url_jsoup).timeout(60000).get();

				// Only meta tags named "description" are used; a page without one yields an empty
				// list.
				Elements everyMetaInfo = docHTML.getElementsByTag("meta");		    	
						    	
		    	for ( Element metainfo: everyMetaInfo ){					
					String cadena_linea = "";
	    			String name_meta_attr = metainfo.attr("name");
					
					if ( name_meta_attr.equals("description") ){
    			
						cadena_linea = metainfo.attr("content");
						// Puts each sentence on its own line: "Linea 1 cortada. Servicio normal."
						// becomes "Linea 1 cortada.\n Servicio normal.\n"; periods inside numbers
						// are split too.
						cadena_linea = cadena_linea.replace(".", ".\n");
							// Entries accumulate in the field, so each matching meta tag adds one
							// more list item.
							titulos.add("\n" + cadena_linea);
					}
				}
		    	
			} catch (IOException e1) {
				e1.printStackTrace();
			}					
		    	

		    //return the info
    		return titulos;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			progressDialog.dismiss();
		       	// Get the locale language
		    Locale locale = Locale.getDefault();
		    String isoCode = locale.toString();
	    	// Any locale other than es_ES gets a toast from the spanish_version string.
	    	if ( ! isoCode.equals("es_ES") ){    		
	    		Toast.makeText(Blasa_CTM.this, getString(R.string.spanish_version), Toast.LENGTH_LONG).show();	    		
	    	}					        
			myList = (ListView)findViewById(android.R.id.list);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Blasa_CTM.this,R.layout.item,result);
            myList.setAdapter(adapter);
            // With no description found or a failed fetch, emptyElement is shown instead.
            myList.setEmptyView(findViewById(R.id.emptyElement));
		}
		
	}
}
