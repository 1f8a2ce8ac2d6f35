/*
 * Lists news items scraped from a web search page and shows an item's full text in a dialog when
 * it is tapped. CreateArrayListTask fetches the page with Jsoup off the main thread and walks
 * every div whose class contains the press-release grid marker. It collects the time texts into
 * las_fechas and, for each link with text, pairs the next date with the link text in titulos and
 * stores the absolute link in enlaces, so both lists share positions. Tapping a row runs
 * enlace_noticia on the matching link, which joins every paragraph into an alert. Refresh clears
 * all lists and scrapes again.
 */
package com.torreren.rob;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

public class Metro_Incidencias extends ListActivity {
	/**
	 * Menu item id that onOptionsItemSelected matches to trigger a rescrape.
	 */
	private static final int REFRESH = Menu.FIRST;
	
	/**
	 * Fills the activity's shared lists in the background and binds titulos to the list view when
	 * done.
	 */
	private class CreateArrayListTask extends AsyncTask<String, Void, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			// Cancelable with the back key, but dismissing the dialog does not stop the download.
			progressDialog = ProgressDialog.show(Metro_Incidencias.this,
					getString(R.string.parse_title), getString(R.string.result_message_news), true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.show();

		}

		@Override
		protected ArrayList<String> doInBackground(String... arg0) {
			try {
				
					// ************(logica para parsear con Jsoup)

					Document doc = Jsoup.connect(url_a_parsear)
							.timeout(90000).get();
					// Counts kept links and indexes las_fechas, so the first kept link is labelled
					// with las_fechas.get(0), the second with get(1), and so on.
					int contador_lineas = 0;
					
					// tomamos los div
					Elements newsPosts = doc.getElementsByTag("div");

					for (Element post1 : newsPosts) {
						boolean status = false;
						// buscamos la class view-grid-results-press-releases
						if (post1.attr("class").contains(
								"view-grid-results-press-releases")) {
							status = true;
						}
						if (status) {
							Elements txt_noticia = post1
									.getElementsByTag("time");
							for (Element txt_noticia2 : txt_noticia) {
								String titulo_txt_noticia = txt_noticia2.text();
								// Dates from every time element in the matching div are appended
								// in document order before any of its links are read.
								las_fechas.add(titulo_txt_noticia);
							}
							// buscamos los titulos y enlaces
							Elements the_content = post1
									.getElementsByTag("a");
							for (Element the_content2 : the_content) {

								String enlacex = the_content2.attr("href");
								// Adding "." turns an empty link text into exactly ".", which the
								// check below skips.
								String div_parecidos = the_content2.text() + ".";

								// quitamos los enlaces sin texto, y los que quedan sin fecha
								if (!div_parecidos.equals(".") && contador_lineas < las_fechas.size()) {
									// Date D and link text T give the row "D: T.\n"; the same
									// position in enlaces holds that link.
									titulos.add(las_fechas.get(contador_lineas)+ ": "	+ div_parecidos+"\n");

									// The site root is prepended, so each href is expected to be a
									// site-relative path.
									enlaces.add("https://www.metromadrid.es" + enlacex);
									contador_lineas++;
								}
							}

						}
					}

				// ********************FIN DE LOGICA
				// *********************

			} catch (IOException e) {

				// On a network failure the stack trace is printed and whatever was collected so
				// far is returned; an empty list shows the empty view.
				e.printStackTrace();

			}
			// Returns the shared field itself, so the adapter wraps the same list that Refresh
			// later clears.
			return titulos;

		}

		@Override
		protected void onPostExecute(ArrayList<String> titulos) {
			progressDialog.dismiss();

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					Metro_Incidencias.this, R.layout.item, titulos);
			myList.setAdapter(adapter);
			// emptyElement is shown in place of the list whenever the adapter has no rows.
			myList.setEmptyView(findViewById(R.id.emptyElement));

		}
	}
	
	String url_a_parsear;
	
	/**
	 * titulos and enlaces grow together and share indices; las_fechas supplies the labels for
	 * titulos; txt_enlaces holds the paragraphs of the opened item.
	 */
	ArrayList<String> titulos = new ArrayList<String>();
	ArrayList<String> enlaces = new ArrayList<String>();
	ArrayList<String> txt_enlaces = new ArrayList<String>();
	ArrayList<String> las_fechas = new ArrayList<String>();
	
	ListView myList;
	/** The dialog of the task running now, dismissed if the screen goes first. */
	private ProgressDialog progressDialog;
	
	String noticia;
	String titulo_info="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.metro_incidencias);
		
		noticia="";
		
		myList = (ListView) findViewById(android.R.id.list);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// The row position indexes enlaces directly because both lists gained entries in
				// the same step.
				noticia = enlaces.get(position);
				
				if (noticia == null) {
					Toast.makeText(getApplicationContext(),getString(R.string.sin_datos), Toast.LENGTH_LONG).show();
				} else {

					// The task reads the field noticia, which holds this same link, rather than
					// its argument.
					new enlace_noticia().execute(noticia);
				}
			}
		});
		
		
		// Only the exact locale string "es_ES" selects the Spanish page; "es", "es_MX" and every
		// other locale get the English one.
		if (Locale.getDefault().toString().equals("es_ES")) {
			url_a_parsear = "https://www.metromadrid.es/es/buscar?type=2";
			
		} else {
			url_a_parsear = "https://www.metromadrid.es/en/buscar?type=2";
		
		}
		
		new CreateArrayListTask().execute(url_a_parsear);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
		
		 menu.add(0, REFRESH, 0, getString(R.string.menu_refresh));
		
		 return true;
	 }
	 
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 super.onOptionsItemSelected(item);
		
		 switch(item.getItemId()) {
		 
		 case REFRESH:
			
			 // All four lists are cleared first so the new scrape does not append to the previous
			 // results or misalign dates with links; the list lets go of them until the new rows come.
			 myList.setAdapter(null);
			 titulos.clear();
			 enlaces.clear();
			 txt_enlaces.clear();
			 las_fechas.clear();
			 
			 new CreateArrayListTask().execute(url_a_parsear);
			 
			 return true;
		 }
		
		 // Unrecognised items report as not handled.
		 return false;
	 }
	
	private class enlace_noticia extends AsyncTask<String, Void, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(Metro_Incidencias.this,
					getString(R.string.parse_title), getString(R.string.result_message_news), true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.show();

		}

		@Override
		protected ArrayList<String> doInBackground(String... arg0) {
			try {
				
					// ************(logica para parsear con Jsoup)

					Document doc = Jsoup.connect(noticia)
							.timeout(90000).get();
					
					// tomamos los p
					Elements newsPosts = doc.getElementsByTag("p");

						// buscamos el p
							for (Element the_content2 : newsPosts) {

							// Each paragraph is followed by a blank line, and paragraphs without
							// text still add "\n\n".
							String parrafo2 = the_content2.text();
							 txt_enlaces.add(parrafo2+"\n\n");
							
						}
					

				// ********************FIN DE LOGICA
				// *********************

			} catch (IOException e) {

				e.printStackTrace();

			}
			// Returns the shared txt_enlaces, which the dialog button clears after reading.
			return txt_enlaces;

		}

		@Override
		protected void onPostExecute(ArrayList<String> txt_enlaces) {
			progressDialog.dismiss();
	
				StringBuilder txt_enviado=new StringBuilder();
			
				for (String line : txt_enlaces) {
				   // A tab follows every paragraph: paragraphs P1 and P2 give "P1\n\n\tP2\n\n\t".
				   txt_enviado.append(line).append("\t");

				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Metro_Incidencias.this);
				builder.setTitle(R.string.news_metro);
				builder.setIcon(R.drawable.icon);
				builder.setMessage(txt_enviado.toString());
				// The dialog is non-cancelable, so the accept button is the only way to close it,
				// and that path clears txt_enlaces.
				builder.setCancelable(false)
						.setNegativeButton(R.string.btn_accept,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										
										// Clearing here keeps the next opened item from showing
										// this one's paragraphs before its own.
										txt_enlaces.clear();
										
									}
								});

				builder.show();

			

		}
	}
}
