/*
 * Scrapes a line-status web page into a grid of per-line text, line badges and status lights, with
 * an ad banner. onCreate starts CreateArrayListTask. In the background it first calls
 * getTweets_URL_robgc to read the page URLs and CSS class names from a remote JSON config, or uses
 * built-in ones if no Spanish URL came back. It then picks the page by locale, downloads it with
 * Jsoup and fills the four shared lists. onPostExecute binds three of them to a GridviewAdapter.
 * Refresh clears the lists and reruns the task. Dialogo fetches the detail page behind one entry
 * of enlaces and shows it in a dialog.
 */
package com.torreren.rob;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

	public class Metro_Incidencias_Widget extends Activity
	{
		private static final int REFRESH = Menu.FIRST;

		/**
		 * One text entry per parsed block, with hidden text stripped; blocks shorter than 3
		 * characters add nothing.
		 */
		private ArrayList<String> listCountry = new ArrayList<String>();
		/**
		 * Site-relative hrefs of the per-line detail links; Dialogo prefixes them with the site
		 * host and picks one by la_posicion_lista.
		 */
		private ArrayList<String> enlaces = new ArrayList<String>();
		/**
		 * Drawable ids of status lights, at most one per line badge because of the hay_alerta
		 * pairing in the parser.
		 */
		private ArrayList<Integer> listFlag = new ArrayList<Integer>();
		/**
		 * Drawable ids of line badges, added in the order their images appear in the page.
		 */
		private ArrayList<Integer> listIcons = new ArrayList<Integer>();

		/**
		 * Filled by Dialogo in the background; "--" marks a network failure and "-" any other
		 * failure, and onPostExecute branches on these markers.
		 */
		String nombre_de_la_linea; 
		String el_texto_de_status;
		int la_posicion_lista; 
        Map<String, String> cookies;
        Map<String, String> headers;
		String logCookies = "";
		/**
		 * Recomputed on every run of CreateArrayListTask from the locale; it is empty until the
		 * first run sets it.
		 */
		String la_url = "";
		/**
		 * This field and the six below hold raw values from the remote JSON, and each is blanked
		 * when its key or the whole fetch fails.
		 */
		String url_es = "";
		String url_en = "";
		String bloque_incidencias = "";
		String enlace_incidencias = "";
		String icono_ambar = "";
		String que_linea = "";
		String descripcion_linea = "";
		/**
		 * This field and the six below are the values the parser actually uses, copied from the
		 * remote set or from built-in defaults.
		 */
		String texto_url_es = "";
		String texto_url_en = "";
		String texto_bloque_incidencias = "";
		String texto_enlace_incidencias = "";
		String texto_icono_ambar = "";
		String texto_que_linea = "";
		String texto_descripcion_linea = "";
		/**
		 * "si" makes the next task run fetch the remote config; it is set to "no" after the first
		 * successful post-execute, so refreshes reuse the texto_ values already chosen.
		 */
		String ir_a_rgc;
		static String checkUrl;
		/**
		 * Set to "si" after an alert image so that the semaphore image which follows it for the
		 * same line is skipped instead of adding a second flag.
		 */
		String hay_alerta = "no";

		private ProgressDialog progressDialog;
		private AdView adView;
		private GridviewAdapter mAdapter;
		private GridView gridView;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main1_widget);
			
			ActionBar ab =  getActionBar();
			ab.setTitle("Metro+");
			
			//comprobar si lanzar una url de la nube desde el json remoto o usar la local
			ir_a_rgc = "si";
					
			// Add a view to this Activity's layout
			adView = (AdView) this.findViewById(R.id.adView);



			// The banner stays hidden unless an ad actually loads, and it is hidden again on a
			// load failure.
			adView.setAdListener(new AdListener(){
				public void onAdLoaded(){
					adView.setVisibility(View.VISIBLE); 
				}
				public void onAdFailedToLoad(int errorCode) {
					adView.setVisibility(View.GONE); 
				}});                                                  

			// The argument is not read by doInBackground, which derives la_url itself.
			CreateArrayListTask task = new CreateArrayListTask();
			task.execute(la_url);


			// Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);


		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			menu.add(0, REFRESH, 0, getString(R.string.menu_refresh));
			
			return true;
		}


		@Override
		public boolean onOptionsItemSelected(MenuItem item){
			super.onOptionsItemSelected(item);
			boolean result;
			
			switch (item.getItemId()) {
			

			case REFRESH:       
				// limpiar la "lista" y actualizar ...
				((GridView) findViewById(R.id.gridView1)).setAdapter(null);
				listCountry.clear();
				listFlag.clear();
				listIcons.clear();
				enlaces.clear();
				new CreateArrayListTask().execute(la_url);
					
				
				result = true;
				break;

			default:
				result = false;
			}

			return result;
		}

		


		/**
		 * Runs the config fetch, the page download and the parse off the UI thread. It appends to
		 * the activity's lists directly and returns listCountry itself.
		 */
		private class CreateArrayListTask extends AsyncTask<String, Void, ArrayList<String>> 
		{
			// can use UI thread here
			@Override
			protected void onPreExecute() {
				// An indeterminate spinner titled from resources. It is made cancelable so the
				// user can dismiss it; no cancel listener is set, so dismissing it does not stop
				// the task.
				progressDialog = ProgressDialog.show(Metro_Incidencias_Widget.this, getString(R.string.parse_title), getString(R.string.result_message_lineas), true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);		
				progressDialog.setCancelable(true);      
				progressDialog.show();
			}

			// automatically done on worker thread (separate from UI thread)
			@Override
			protected ArrayList<String> doInBackground(final String... args) {


				// logica para obtener la url y demas desde la nube

				if (ir_a_rgc.equals("si"))
				{
					// Only url_es decides the source. If it is non-empty, all seven remote values
					// are used, even those left blank by a missing key.
					getTweets_URL_robgc();
					if (url_es.equals("") || url_es == null)
					{
						texto_url_es = "https://www.metromadrid.es/es/index.html";
						texto_url_en = "https://www.metromadrid.es/en/index.html";
						texto_bloque_incidencias = "bloquet";
						texto_enlace_incidencias = "la_red_al_dia";
						texto_icono_ambar = "sem_naranja";
						texto_que_linea = "textlinea";
						texto_descripcion_linea = "te";
					}
					else
					{
						texto_url_es = url_es;
						texto_url_en = url_en;
						texto_bloque_incidencias = bloque_incidencias;
						texto_enlace_incidencias = enlace_incidencias;
						texto_icono_ambar = icono_ambar;
						texto_que_linea = que_linea;
						texto_descripcion_linea = descripcion_linea;
					}
				}

				//comprobar que idioma usar
				if ((Locale.getDefault().toString()).equals("es_ES")) 
				{
					// Only the exact locale string "es_ES" gets the Spanish page; for example
					// "es_MX" or "ca_ES" get the English one.
					la_url = texto_url_es;
				} 
				else 
				{
					la_url = texto_url_en;
				}

				Document doc;                                                         

				try 
				{

					// A desktop browser user agent is sent, and the 60000 ms timeout allows up to
					// one minute for the connection and the read.
					doc = Jsoup
							.connect(la_url)
							.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1468.0 Safari/537.36")
							.timeout(60000) 
							.get();                                                                              

					// getElementsByTag walks the whole tree, so nested divs are visited as well as
					// top-level ones.
					Elements tableElements = doc.getElementsByTag("div");                                        

					for (Element tableRow : tableElements) 
					{

						if (tableRow.hasAttr("class")) 
						{
							// The whole class attribute must equal the configured name, so a div
							// with an extra class name does not match.
							if (tableRow.attr("class").equals(texto_bloque_incidencias))
							{
								Elements tablaSTATUS = tableRow.getElementsByTag("a");

								for (Element tablaLINEAS : tablaSTATUS ) 
								{
									// Substring match on the configured fragment; every matching
									// link in the block is kept, in document order.
									if (tablaLINEAS.hasAttr("href")) 
										if (tablaLINEAS.attr("href").contains(texto_enlace_incidencias))
										{
											//aqui uno a uno enlace (a)
											enlaces.add(tablaLINEAS.attr("href"));
										}
								}

								// Each image runs through two independent checks. The first maps
								// the file name to a line badge, and the first matching branch
								// wins. The second maps it to a status light. One image can
								// therefore add to both lists, or to neither.
								Elements tableNIVEL = tableRow.getElementsByTag("img");
								for (Element tablaNIVEL : tableNIVEL ) 
								{
									if (tablaNIVEL.hasAttr("src")) 
									{
										//aqui uno a uno url (lineas img)
										String texto_img = tablaNIVEL.attr("src");

										//dato mas fiable, salen todos tanto para normal y ligero
										if (texto_img.contains("l1.gif")){listIcons.add(R.drawable.l1);}
										else if (texto_img.contains("l2.gif") || texto_img.contains("L2Vodafone.GIF") || texto_img.contains("odafone")){listIcons.add(R.drawable.l2);}
										else if (texto_img.contains("l3.gif")){listIcons.add(R.drawable.l3);}									
										else if (texto_img.contains("l4.gif")){listIcons.add(R.drawable.l4);}
										else if (texto_img.contains("l5.gif")){listIcons.add(R.drawable.l5);}
										else if (texto_img.contains("l6.gif")){listIcons.add(R.drawable.l6);}
										else if (texto_img.contains("l7.gif")){listIcons.add(R.drawable.l7);}
										else if (texto_img.contains("l8.gif")){listIcons.add(R.drawable.l8);}
										else if (texto_img.contains("l9.gif")){listIcons.add(R.drawable.l9);}
										else if (texto_img.contains("l10.gif")){listIcons.add(R.drawable.l10);}
										else if (texto_img.contains("l11.gif")){listIcons.add(R.drawable.l11);}
										else if (texto_img.contains("l12.gif")){listIcons.add(R.drawable.l12);}
										else if (texto_img.contains("lramal.gif")){listIcons.add(R.drawable.lramal);}
										//para las 3 lineas de ligero ...
										else if (texto_img.contains("l1_ligero.gif") || texto_img.contains("l1_ligero.jpg") || texto_img.contains("l1_ligero_retocado.jpg")){listIcons.add(R.drawable.l1_ligero);}
										else if (texto_img.contains("l2_ligero.gif") || texto_img.contains("l2_ligero.jpg") || texto_img.contains("l2_ligero_retocado.jpg")){listIcons.add(R.drawable.l2_ligero);}
										else if (texto_img.contains("l3_ligero.gif") || texto_img.contains("l3_ligero.jpg") || texto_img.contains("l3_ligero_retocado.jpg")){listIcons.add(R.drawable.l3_ligero);}


										// Example: the images l3.gif, alerta.gif and sem_verde.gif
										// give listIcons [l3] and listFlag [alerta]. The alert
										// sets hay_alerta, and the following sem_verde only resets
										// it, adding no flag.
										if (texto_img.contains("alerta"))
										{
											listFlag.add(R.drawable.alerta);
											hay_alerta = "si";
										}
										else if (texto_img.contains("sem_verde"))
										{
											if (hay_alerta.equals("si"))
												hay_alerta = "no";
											else
												listFlag.add(R.drawable.sem_verde);
										}
										else if (texto_img.contains("sem_rojo"))
										{
											if (hay_alerta.equals("si"))
												hay_alerta = "no";
											else
												listFlag.add(R.drawable.sem_rojo);
										}
										else if (texto_img.contains(texto_icono_ambar) || texto_img.contains("naranja") || texto_img.contains("yellow") || texto_img.contains("ambar") || texto_img.contains("amaril")) 
										{
											if (hay_alerta.equals("si"))
												hay_alerta = "no";
											else
												listFlag.add(R.drawable.sem_amarillo);
										}

									}

								}
								// sin este comprobar los bloques anteriores pues se cuelan los iconos
								String cadena_oculto = tableRow.getElementsByClass("oculto").text();			             
								// The text of the descendants with class "oculto" is cut out of
								// the block's full text, so those labels do not appear in the
								// grid.
								String cadena_real = removeWords(tableRow.text(), cadena_oculto);

								if (!(cadena_real.length() < 3)) 
								{
									listCountry.add(cadena_real);						        
								}

							}

						}

					}
				} 
				catch (IOException e) 
				{
					// A download or read failure is only logged. The lists keep whatever was
					// parsed before it, and the grid then shows those entries or the empty view.
					e.printStackTrace();
				}



				// This is the same list object the adapter later receives; onPostExecute reads the
				// fields rather than this result.
				return listCountry;    	

			}

			
			protected void onPostExecute(ArrayList<String> result) {
				
				// The dialog is dismissed before the grid is rebuilt, whether the parse succeeded
				// or not.
				progressDialog.dismiss();
				// The adapter gets the live lists, not copies, so a later refresh that clears them
				// changes the data behind this adapter.
				mAdapter = new GridviewAdapter(Metro_Incidencias_Widget.this, listCountry, listFlag, listIcons);

				gridView = (GridView) findViewById(R.id.gridView1);

				// Set custom adapter (GridviewAdapter) to gridview
				gridView.setAdapter(mAdapter);

				// With no parsed entries the grid shows the emptyElement view instead of a blank
				// area.
				gridView.setEmptyView(findViewById(R.id.emptyElement));
				
				// From now on refreshes skip getTweets_URL_robgc and reuse the selectors already
				// chosen.
				ir_a_rgc = "no";

			}
		}





		/**
		 * Runs on the task's worker thread because it does network I/O. It only writes the seven
		 * raw config fields and checkUrl; deciding between them and the defaults is left to the
		 * caller.
		 */
		private void getTweets_URL_robgc(){

			/* salir del proceso remoto si equivoca la url */
			checkUrl = "ok";

			try 
			{
				/* salir del proceso remoto si equivoca la url */
				if (checkUrl.equals("ko")) 
				{	
					la_url = "https://www.metromadrid.es/es/index.html";        
				}

				// Get JSON obj from URL
				JSONObject jObj = JSONfunctions.getJSONfromURL("http://metro-config.example/metro/urlmetroJSON");

				// A null object blanks all seven fields, which makes the caller fall back to the
				// built-in defaults.
				if (jObj != null)
				{
					//JSON data:url_url_incilineas_es
					try {
						// Each key is read in its own try, so one missing key blanks only that
						// field and the others keep their remote values.
						url_es = jObj.getString("url_url_incilineas_es");  
					} catch (JSONException e) {
						url_es = "";  
						e.printStackTrace();
					}
					//JSON data:url_url_incilineas_en
					try {
						url_en = jObj.getString("url_url_incilineas_en");  
					} catch (JSONException e) {
						url_en = "";  
						e.printStackTrace();
					}
					//JSON data:url_bloque_incilineas
					try {
						bloque_incidencias = jObj.getString("url_bloque_incilineas");  
					} catch (JSONException e) {
						bloque_incidencias = "";  
						e.printStackTrace();
					}

					//JSON data:url_enlace_incilineas
					try {
						enlace_incidencias = jObj.getString("url_enlace_incilineas");  
					} catch (JSONException e) {
						enlace_incidencias = "";  
						e.printStackTrace();
					}
					//JSON data:url_icono_ambar
					try {
						icono_ambar = jObj.getString("url_icono_ambar");  
					} catch (JSONException e) {
						icono_ambar = "";  
						e.printStackTrace();
					}
					//JSON data:url_que_linea
					try {
						que_linea = jObj.getString("url_que_linea");  
					} catch (JSONException e) {
						que_linea = "";  
						e.printStackTrace();
					}
					//JSON data:url_descripcion_linea
					try {
						descripcion_linea = jObj.getString("url_descripcion_linea");  
					} catch (JSONException e) {
						descripcion_linea = "";  
						e.printStackTrace();
					}

				}
				else
				{			    	
					url_es = "";
					url_en = "";
					bloque_incidencias = "";
					enlace_incidencias = "";
					icono_ambar = "";
					que_linea = "";
					descripcion_linea = "";

				}
			}
			/* salir del proceso remoto si tenemos error o no hay fuente */	
			catch (IOException e) 
			{
				// On a network failure every field is blanked, which leads to the same fallback as
				// a null object.
				checkUrl = "ko";
				url_es = "";
				url_en = "";
				bloque_incidencias = "";
				enlace_incidencias = "";
				icono_ambar = "";
				que_linea = "";
				descripcion_linea = "";
				e.printStackTrace();
			}

		}


		//remove word from string 
		public static String removeWords(String string, String word) 
		{
			// String.replace removes every literal occurrence, with no regex. For example ("L1
			// Info hidden", "hidden") gives "L1 Info ".
			return string.replace(word, "");
		}


		@Override
		protected void onResume() {
			super.onResume();
			// The ad view is resumed and paused together with the activity so it does not refresh
			// while the activity is off screen.
			adView.resume();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (adView != null) {
				// adView can be null here if onCreate failed before findViewById.
				adView.destroy();
			}
			// A dialog still showing when the activity is destroyed would leak its window, so it
			// is dismissed here.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onPause() {
			adView.pause();
			super.onPause();
		}



		/**
		 * Fetches the detail page for the entry at la_posicion_lista and shows its title and
		 * description. la_posicion_lista must be set and lie within enlaces before execute is
		 * called.
		 */
		class Dialogo extends AsyncTask<String,String,String>{

			// can use UI thread here
			@Override
			protected void onPreExecute() {
				super.onPreExecute();         

				//inicializa el nombre
				nombre_de_la_linea = "";
				// Reset on the UI thread so that the markers from an earlier run cannot leak into
				// this one.
				el_texto_de_status = "";
			}

			// automatically done on worker thread (separate from UI thread)
			@Override
			protected String doInBackground(final String... args) {

				Document doc;                                                         

				// An index outside enlaces throws here; the exception is caught by the generic
				// handler below, which sets "-".
				String url_status = "https://www.metromadrid.es" + enlaces.get(la_posicion_lista);

				try {

					doc = Jsoup.connect(url_status)
							.referrer("https://www.metromadrid.es/es/index.html")
							.timeout(60000)                                                                       
							.get();

					getString(R.string.sin_info_detalles_status_linea);

					Elements newsHeadlines = doc.getElementsByTag("span");

					for (Element article : newsHeadlines) {

						if(article.hasAttr("class")) {
							// When several spans match, the last one wins.
							if( (article.attr("class")).equals(texto_que_linea) ) {
								nombre_de_la_linea = article.text();
							}
						}
					}  
					// This default message stays in place unless a div with the configured class
					// is found, and again the last match wins.
					el_texto_de_status = getString(R.string.sin_info_detalles_status_linea_txt);


					Elements divnewsHeadlines = doc.getElementsByTag("div");

					for (Element article : divnewsHeadlines) {

						if(article.hasAttr("class")) {
							if( (article.attr("class")).equals(texto_descripcion_linea) ) {
								el_texto_de_status = article.text();
							}
						}
					}              										

				} catch (IOException e) {
					// The IOException handler sets "--" and the two handlers below set "-";
					// onPostExecute shows a different toast for each.
					nombre_de_la_linea = "--";
					e.printStackTrace();
				} 
				catch (final NullPointerException e) 
				{
					nombre_de_la_linea = "-";
					Log.e("Metro", "prob: ", e);
				}
				catch (final Exception e) 
				{
					nombre_de_la_linea = "-";
					Log.e("Metro", "prob ", e);
				}


				return null;
			}

			// can use UI thread here
			@Override
			protected void onPostExecute(final String result) 
			{

				TextView textView;
				// Any name other than the two markers, including an empty one, opens the dialog.
				if (nombre_de_la_linea.equals("-"))
					Toast.makeText(Metro_Incidencias_Widget.this, getString(R.string.problema_show_incidencia_metro),Toast.LENGTH_LONG).show();
				else if (nombre_de_la_linea.equals("--"))
					Toast.makeText(Metro_Incidencias_Widget.this, getString(R.string.problema_metro_wifi_issue),Toast.LENGTH_LONG).show();
				else
				{
					// show() builds and displays the dialog, and its message view is then looked
					// up so the description text can be made smaller.
					textView = (TextView) new AlertDialog.Builder(Metro_Incidencias_Widget.this).setTitle(nombre_de_la_linea).setIcon(R.drawable.status_linea).setMessage(el_texto_de_status).show().findViewById(android.R.id.message);  
					textView.setTextSize(12);
				}

			}
		}




	}
