/*
 * Shows the service status of each metro line in a grid, scraped from the operator's website.
 * onCreate puts up a progress dialog and starts CreateArrayListTask. Its background step makes
 * three passes over the same page section and fills four shared lists: line labels and icons from
 * images, status flags from state spans, and a notice text per line. onPostExecute then dismisses
 * the dialog and binds the lists to the grid, where tapping a cell shows the notice at the same
 * index. The lists are matched only by position, so each pass must add entries in the same page
 * order.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Metro_Incidencias_Lineas extends Activity {
	
	 private ProgressDialog progressDialog;
	 private GridView gridView;
	 private GridviewAdapter mAdapter;
	 /**
	  * Grid labels such as "L1" or "ML2"; the entry at index i here and in listIcons, listFlag and
	  * enlaces all describe the same cell.
	  */
	 private ArrayList<String> listCountry = new ArrayList<String>();
	 /**
	  * Notice text per cell, looked up by grid position in the click handler.
	  */
	 private ArrayList<String> enlaces = new ArrayList<String>();
	 /**
	  * Status drawables chosen from the class of each state span.
	  */
	 private ArrayList<Integer> listFlag = new ArrayList<Integer>();
	 private ArrayList<Integer> listIcons = new ArrayList<Integer>();
	 /**
	  * Page address, set inside doInBackground from the default locale.
	  */
	 String la_url = "";
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.main1);
	     // The dialog is shown before the task starts so onPostExecute can dismiss it once the
	     // grid is filled; setCancelable lets the user back out of the wait.
	     progressDialog = ProgressDialog.show(Metro_Incidencias_Lineas.this,
					getString(R.string.parse_title), getString(R.string.result_message_lineas), true);
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		 progressDialog.setCancelable(true);
		 progressDialog.show();
	     new CreateArrayListTask().execute(la_url);
	}

	 @Override
	 protected void onDestroy() {
	     super.onDestroy();
	     // Dismissing here stops a dialog that is still open from outliving the activity's window.
	     if (progressDialog.isShowing()) progressDialog.dismiss();
	}
	 
	 private class CreateArrayListTask extends AsyncTask<String, Void, ArrayList<String>> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected ArrayList<String> doInBackground(String... params) {
				
				// Only the exact locale es_ES gets the Spanish page; es_MX, for example, gets the
				// /en page.
				la_url = "https://www.metromadrid.es/es";
				if(Locale.getDefault().toString().equals("es_ES"))la_url = "https://www.metromadrid.es/es";
				else la_url = "https://www.metromadrid.es/en";
				
				try {
					// This blocking fetch runs on the background thread and waits up to 90
					// seconds; the desktop user agent asks for the full page.
					Document docx = Jsoup.connect(la_url)
					.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1468.0 Safari/537.36")
					.timeout(90000).get(); 
				 	Elements summary = docx.getElementsByTag("section");
				 	for (Element sum:summary){
				 		if (sum.hasAttr("class")){
	
					 		// All three passes below walk this same matching section.
					 		if (sum.attr("class").contains("network-status")){
					 			Elements links = sum.getElementsByTag("img");
					 			for (Element link:links){
					 				
					 				if (link.hasAttr("alt")){
					 					String title2 = link.attr("alt");
					 					if (title2.contains("icono linea") || title2.contains("icono ramal") 
					 							|| title2.contains("icono ml")){
						 					String title = link.attr("alt");
						 					if (title.equals("icono linea-1")){
						 						listIcons.add(R.drawable.l1);
						 						listCountry.add("L1");
						 					}
						 					else if (title.contains("linea-2")){
						 						listIcons.add(R.drawable.l2);
						 						listCountry.add("L2");
						 					}
						 					else if (title.contains("linea-3")){
						 						listIcons.add(R.drawable.l3);
						 						listCountry.add("L3");
						 					}
						 					else if (title.contains("linea-4")){
						 						listIcons.add(R.drawable.l4);
						 						listCountry.add("L4");
						 					}
						 					else if (title.contains("linea-5")){
						 						listIcons.add(R.drawable.l5);
						 						listCountry.add("L5");
						 					}
						 					else if (title.contains("linea-6")){
						 						listIcons.add(R.drawable.l6);
						 						listCountry.add("L6");
						 					}
						 					else if (title.contains("linea-7")){
						 						listIcons.add(R.drawable.l7);
						 						listCountry.add("L7");
						 					}
						 					else if (title.contains("linea-8")){
						 						listIcons.add(R.drawable.l8);
						 						listCountry.add("L8");
						 					}
						 					else if (title.contains("linea-9")){
						 						listIcons.add(R.drawable.l9);
						 						listCountry.add("L9");
						 					}
						 					else if (title.contains("linea-10")){
						 						listIcons.add(R.drawable.l10);
						 						listCountry.add("L10");
						 					}
						 					else if (title.contains("linea-11")){
						 						listIcons.add(R.drawable.l11);
						 						listCountry.add("L11");
						 					}
						 					else if (title.contains("linea-12")){
						 						listIcons.add(R.drawable.l12);
						 						listCountry.add("L12");
						 					}
						 					else if (title.contains("ramal")){
						 						listIcons.add(R.drawable.lramal);
						 						listCountry.add("Ramal");
						 					}
						 					else if (title.contains("ml1")){
						 						listIcons.add(R.drawable.l1_ligero);
						 						listCountry.add("ML1");
						 					}
						 					else if (title.contains("ml2")){
						 						listIcons.add(R.drawable.l2_ligero);
						 						listCountry.add("ML2");
						 					}
						 					else if (title.contains("ml3")){
						 						listIcons.add(R.drawable.l3_ligero);
						 						listCountry.add("ML3");
						 					}
					 					}
					 				}
					 			}
					 			// Second pass: one flag per span whose class mentions state or an
					 			// alert colour; spans without a class, or whose class has none of
					 			// these words, add nothing.
					 			links = sum.getElementsByTag("span");
					 			for (Element link:links){
					 				
					 				if (link.hasAttr("class")){
					 					String clase = link.attr("class");
					 					// This exact value is checked first because it contains
					 					// "alert" and would otherwise get the alert icon instead
					 					// of the yellow light.
					 					if (clase.equals(" state--green state--alert ")){
					 						listFlag.add(R.drawable.sem_amarillo);
					 					}
					 					else if (clase.contains("alert") || clase.contains("red") || 
					 							clase.contains("yellow") || clase.contains("ambar")){
					 						listFlag.add(R.drawable.alerta);
					 					}
					 					else if (clase.contains("state")){
					 						// Any other class containing "state", such as
					 						// "state--green", is shown as normal service.
					 						listFlag.add(R.drawable.sem_verde);
					 					}
					 				}
					 			}
					 			// Third pass over the same spans fills enlaces.
					 			links = sum.getElementsByTag("span");
					 			// "si" once a title was recorded for the current line; reset at each state span
					 			String uno = "no";
					 			for (Element link:links){
					 				// Trace for spans titled T, state, state: T is added, the
					 				// first state span is skipped because uno is "si", and the
					 				// second adds the no-incidents text, giving two entries.
					 				if (link.hasAttr("title")){
					 					String link_text = link.attr("title");
					 					enlaces.add(link_text);
					 					uno = "si";
					 				}
					 				else if (link.hasAttr("class") && link.attr("class").contains("state")){
					 					if (uno.equals("si")) { 
					 						uno = "no";
					 						continue;
					 					}
					 					enlaces.add(getString(R.string.sin_incidencias));
					 					uno = "no";
					 				}
					 			}

					 			
					 		}
				 		}
				 	}
				} catch (IOException e) {
					// On a network or parse failure the lists keep whatever was added before it,
					// possibly nothing, and the grid then shows its empty view.
					e.printStackTrace();
				}				
				// This is the listCountry field itself; onPostExecute reads the fields directly,
				// not this result.
				return listCountry;
			}
				
			protected void onPostExecute(ArrayList<String> resultNoticias) {
				
				// Runs on the UI thread, so the views can be touched here.
				progressDialog.dismiss();
		        mAdapter = new GridviewAdapter(Metro_Incidencias_Lineas.this,
		        		listCountry,listFlag,listIcons);
		     
		        // set adapter to gridview
		        gridView = (GridView) findViewById(R.id.gridView1);
		        gridView.setOnItemClickListener(new OnItemClickListener(){

		 	  		public void onItemClick(AdapterView<?> parent,View v,int posicion,
		 			long id)
		 	  		{
		 	  			// Grid position indexes enlaces directly, relying on the third pass having
		 	  			// added one notice per cell in the same order.
		 	  			String incidencia = enlaces.get(posicion);
		 	  			if (incidencia == null){
		 	  				Toast.makeText(Metro_Incidencias_Lineas.this
		 	                        .getApplicationContext(),
		 	                        getString(R.string.sin_datos), Toast.LENGTH_LONG)
		 	                        .show();
		 	  			}
		 	  			else{
		 	  			// Setting the Toast Position, First parameter is alignment,
		 	  			// then x-y position
		 	  			Toast toastmsg = Toast.makeText(Metro_Incidencias_Lineas.this
		 	                  .getApplicationContext(), incidencia,
		 	                        Toast.LENGTH_LONG);
		 	  			toastmsg.setGravity(Gravity.CENTER, 0, 0);
		 	  			toastmsg.show();
		 	  			}
		 	  		}

		 	  	});
		        gridView.setAdapter(mAdapter);
		        mAdapter.notifyDataSetChanged();
		        // When nothing was parsed the adapter is empty and emptyElement is displayed in
		        // its place.
		        gridView.setEmptyView(Metro_Incidencias_Lineas.this.findViewById(R.id.emptyElement));

			}
			
		}		
}
