/*
 * Lists service-disruption notices scraped from a remote web page and shows one notice's details
 * in a dialog. CreateArrayListTask fetches the index page in the background and fills the parallel
 * lists titulos and enlaces. onListItemClick stores the tapped position and runs Dialogo, which
 * fetches that entry's page. Dialogo hands its results back through the fields el_texto_eltitulo,
 * el_texto_linea and titulo_info. A banner ad loads alongside the list and is shown only once it
 * has loaded; the progress dialog is dismissed on pause, stop and destroy.
 */
package com.torreren.rob;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EMT_Incidencias extends ListActivity{
  ListView myList;
  private ProgressDialog pDialog;
  private CreateArrayListTask lista;
    /**
     * titulos and enlaces are filled in lockstep, with one add to each per accepted link, so row i
     * of the list maps to enlaces.get(i).
     */
    ArrayList <String> titulos = new ArrayList<String>();
    ArrayList <String> enlaces = new ArrayList<String>();
  
    String el_texto_eltitulo;
    String el_texto_linea;
    /**
     * Set on the UI thread before Dialogo runs, and read by its background step.
     */
    int la_posicion_lista;
    /**
     * Holds the absolute detail link that Dialogo found; an empty value means none was found and
     * keeps the details button disabled.
     */
    String titulo_info = "";
    String la_url = "http://www.emtmadrid.es/EMTBUS/Incidencias";
    
    private AdView adView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);  
        
        setContentView(R.layout.emt_incidencias);  
        
        adView = (AdView) this.findViewById(R.id.adView);
        // The ad becomes visible only after a successful load; a failed load sets it to GONE so it
        // takes no layout space.
        adView.setAdListener(new AdListener() { // comienza el override para saber que se ha cargado el anuncio
 	        @Override
 	        public void onAdLoaded() {
 	        	adView.setVisibility(View.VISIBLE);
 	        } // termina el onAdLoaded
 	  
 	        @Override
 			public void onAdFailedToLoad(int errorCode) {
 				adView.setVisibility(View.GONE);
 	        } // termina el onAdFailedToLoad
        }); // termina el override para saber que se ha cargado el anuncio
	       
	       lista = new CreateArrayListTask();
	       lista.execute(la_url); //nos vamos al método
        
        AdRequest adRequest = new AdRequest.Builder().build();	
        adView.loadAd(adRequest);

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
      // Kept in a field because Dialogo takes no arguments and reads the position from the
      // activity.
      la_posicion_lista = position; 
      
		new Dialogo().execute(); //nos vamos al método
    }

    @Override
    protected void onResume() {
      super.onResume();
      adView.resume();
    }

    @Override
    protected void onStop() {
      super.onStop();
		if(pDialog != null){ //cierra el cuadro de progreso si estuviese abierto
			pDialog.dismiss();
		}
    }

	
    @Override
    public void onDestroy() {
      super.onDestroy();
		if(pDialog != null){ //cierra el cuadro de progreso si estuviese abierto
			pDialog.dismiss();
		}
		if(lista != null && lista.d != null){ //y el de la lista
			lista.d.dismiss();
		}
      // Destroy the AdView.
      if (adView != null){
    	  adView.destroy();
      }
    }
    
 	@Override
 	public void onPause() { // para salvaguarda si desaparece la actividad
 		// The ad is paused and the dialog dismissed before super.onPause runs.
 		adView.pause();
 		if(pDialog != null){ //cierra el cuadro de progreso si estuviese abierto
 			pDialog.dismiss();
 		}
 		super.onPause();
 	} // termina el onPause
      
// Aqui se leen las lineas de las incidencias
    class Dialogo extends AsyncTask<String, String, String> {
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
            // The result fields are cleared here on the UI thread, so values from a previously
            // opened notice cannot carry over into this one.
            pDialog = ProgressDialog.show(EMT_Incidencias.this, getString(R.string.parse_title),
            		getString(R.string.loading), true);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
            pDialog.show();
            el_texto_eltitulo = "";
            el_texto_linea = "";
            titulo_info = "";
        }
    	
		@Override
		protected String doInBackground(String... arg0) {

			// Header rows have no detail page, so a title containing the header phrase skips the
			// network fetch, and the post step then shows nothing.
			el_texto_eltitulo = titulos.get(la_posicion_lista);
			
			if(!el_texto_eltitulo.contains("cidencias de Servicio")){
		    	String suburl = enlaces.get(la_posicion_lista);
		    	// Hrefs collected from the index are site-relative, so the site root is prefixed;
		    	// the 60-second timeout bounds the fetch.
		    	String lurl = "http://www.emtmadrid.es"+suburl;
		    	
			      try {
			    	  Document doc = Jsoup.connect(lurl).timeout(60 * 1000).get();

			          // All h4 texts on the page are joined into one string of affected lines; an
			          // empty string later selects the shorter message.
			          String text2 = doc.select("h4").text();
				  		el_texto_linea = text2;

			          Elements links = doc.getElementsByTag("a");
			          
				        for (Element link : links) {
				          String linkHref = link.attr("href");
				          String linkText = link.text().trim();
				          // Every anchor is scanned and the last one whose text contains the
				          // phrase wins, stored as an absolute link.
				          if(linkText.contains("pulsa este enlace")){
					          String elPdf = "http://www.emtmadrid.es" +linkHref;
					          titulo_info = elPdf;
				          }
				        }
					} catch (IOException e) {
						// The "-_-" sentinel in el_texto_eltitulo tells onPostExecute to show the
						// problem toast instead of a dialog.
						el_texto_eltitulo = "-_-";
						e.printStackTrace();
					}	catch (NullPointerException e){
						el_texto_eltitulo = "-_-";
				        Log.e("Metro", "prob: ", e );
					}	catch (Exception e){
						el_texto_eltitulo = "-_-";
				        Log.e("Metro", "prob ", e );
					}
			}

		
			return null;
		}

		
		@Override
		protected void onPostExecute(String file_url) {
			
			pDialog.dismiss();

			// Checked first, so a failed fetch never reaches the header or dialog branches.
			if(el_texto_eltitulo.equals("-_-")){
				Toast.makeText(EMT_Incidencias.this, getString(R.string.problema), Toast.LENGTH_LONG).show();
			} else if(el_texto_eltitulo.contains("cidencias de Servicio")){
				// Cabecera de sección: no se muestra ningún diálogo
			} else { 	AlertDialog.Builder ventana = new AlertDialog.Builder(EMT_Incidencias.this);
		    
			ventana.setTitle(getString(R.string.incidencias_emt_titulo));
			ventana.setCancelable(true);
			ventana.setIcon(R.drawable.emt);
				if(el_texto_linea.equals("")){
					ventana.setMessage(el_texto_eltitulo+".\n"+"\n"+
		    			getString(R.string.mas_info)+"\n...\n"+getString(R.string.instrucciones_pdf));
		    	} else {
		    	ventana.setMessage(el_texto_eltitulo+".\n"+"\n"+
		    			getString(R.string.affected_lines)+":\n"+el_texto_linea+"\n\n"+getString(R.string.mas_info)+"\n...\n"+getString(R.string.instrucciones_pdf));
		    	}
		    ventana.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {
				}
				});
		    
		    // Opens titulo_info in a browser; the button can only be pressed when it is enabled
		    // below.
		    ventana.setNeutralButton(getString(R.string.detalles_pdf), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {
	    			Intent intent = new Intent();
	    			intent.setAction(Intent.ACTION_VIEW);
	    			intent.addCategory(Intent.CATEGORY_BROWSABLE);
	    			intent.setData(Uri.parse(titulo_info));
	                startActivity(intent);
				}
				});

			AlertDialog tucuadro = ventana.create();
			tucuadro.show();
			
			// getButton returns the dialog's buttons only after show(), which is why the enabling
			// comes after tucuadro.show().
			if(titulo_info.equals("")){
				tucuadro.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
			} else {
	    		tucuadro.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
	    	}
			}

		}
    }
    
    
    
    
 // Aquí se hace el ListView con el título de cada línea con incidencias
    private class CreateArrayListTask extends AsyncTask<String, Void, ArrayList<String>> {
        private ProgressDialog d;

        @Override
        protected void onPreExecute() {
            d = ProgressDialog.show(EMT_Incidencias.this, getString(R.string.parse_title),
            		getString(R.string.parse_message_disruptions_emt), true);
            d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            d.setCancelable(true);
            d.show();
        }
        
        @Override
        protected ArrayList<String> doInBackground(String... arg0o) {
      
        	try {
          	  Document doc = Jsoup.connect(la_url).timeout(60 * 1000).get();
              Elements links = doc.getElementsByTag("a");
              
              for (Element link : links) {
                String linkHref = link.attr("href");
                  // Only anchors whose href points into the disruptions section are kept, and
                  // blank texts and the "en" and "ES" language links are dropped.
                  if(linkHref.contains("Bloques-EMT/EMT-BUS/Incidencias")){
    	          String linkText = link.text().trim();
                	  if(!linkText.equals("")&&!linkText.equals("en")&&!linkText.equals("ES")){
    	        		  	 enlaces.add(linkHref);
    	        		  	 // Header entries stay unprefixed while notices get a "- " prefix,
    	        		  	 // which is what lets header rows be recognised again on click.
    	        		  	 if(linkText.contains("cidencias de Servicio")){
    	        		  		 titulos.add(linkText);
    	        		  	 } else {
    	        		  		 titulos.add("- "+linkText);
    	        		  	 }
              		}
                  }
              }
	          
          }   catch (IOException e) {

              // After a network failure the lists keep whatever was added before it, possibly
              // nothing, and the list is still shown.
              e.printStackTrace();
          } 
     	  	
      return titulos;
        }

        @Override
        protected void onPostExecute(ArrayList<String> items) {
             d.dismiss();

             myList = (ListView)findViewById(android.R.id.list);
             ArrayAdapter<String> adaptador = 
                     new ArrayAdapter<String>(EMT_Incidencias.this, R.layout.item, items);
                   myList.setAdapter(adaptador); 
               	// emptyElement appears when the adapter has no rows, for example after a failed
               	// fetch.
               	myList.setEmptyView(findViewById(R.id.emptyElement));
        }
    }
    
}
