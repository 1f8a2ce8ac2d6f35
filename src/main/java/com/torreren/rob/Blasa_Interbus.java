/*
 * Downloads the Interbus notices page over HTTPS in a background task, keeps only the links that
 * point to notice detail pages, and lists their titles. titulos and enlaces are parallel lists
 * that are always added to together, so index i of one matches index i of the other.
 * onListItemClick relies on this to open the matching link in Blasa_Incidencias_WV. Dialogo reads
 * la_posicion_lista to fetch the chosen notice's text and show it in a dialog.
 */
package com.torreren.rob;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import info.guardianproject.netcipher.NetCipher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Blasa_Interbus extends ListActivity {

    ListView myList;

    /**
     * Filled only by CreateArrayListTask. Each add to titulos is paired with an add to enlaces, so
     * a list row position maps to its link.
     */
    ArrayList<String> titulos = new ArrayList<>();
    ArrayList<String> enlaces = new ArrayList<>();

    String titulo_info = "";
    /**
     * The page that CreateArrayListTask downloads. doInBackground reads this field directly, not
     * its varargs argument.
     */
    String la_url = "https://madrid.interbus.es/avisos";

    String el_texto_dialog;

    /**
     * Row of the last tap. Set by onListItemClick and read by Dialogo.
     */
    int la_posicion_lista;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blasa_interbus);
        
        // The download and parsing run off the main thread. The list view is only filled in
        // onPostExecute.
        new CreateArrayListTask().execute(la_url);
        
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Stored in the field so that later steps such as Dialogo can read the same row.
        la_posicion_lista = position;

        String el_titulo = titulos.get(la_posicion_lista);

        String el_enlace = enlaces.get(la_posicion_lista);

        Intent i = new Intent().setClass(Blasa_Interbus.this, Blasa_Incidencias_WV.class);
        i.putExtra("key", el_enlace);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    //Clases Internas

    // Doing the parsing
    private class CreateArrayListTask extends AsyncTask<String, Void, ArrayList<String>> {

        private ProgressDialog d;

        @Override
        protected void onPreExecute() {
            // The progress dialog stays up until onPostExecute dismisses it, whether or not the
            // fetch succeeded.
            d = ProgressDialog.show(Blasa_Interbus.this, getString(R.string.parse_title),  getString(R.string.parse_message_disruptions_interbus), true);
            d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            d.setCancelable(true);
            d.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... arg0) {

            try {

                HttpsURLConnection urlConnection = NetCipher.getHttpsURLConnection(la_url);

                urlConnection.connect();

                BufferedReader readStream = new BufferedReader(new InputStreamReader( urlConnection.getInputStream()));

                String all_source, inputLine;

                all_source = "";

                // readLine drops line terminators, so the page is joined into one string with no
                // separators between lines.
                while ((inputLine= readStream.readLine()) != null) {
                    all_source += inputLine;
                }

                readStream.close();
                urlConnection.disconnect();

                // Use JSOUP to parse data
                Document doc = Jsoup.parse(all_source);

                // Collect all links of the page
                Elements all_contents = doc.getElementsByTag("a");

                for(Element e: all_contents) {
                    
                    String el_enlace = e.attr("href");
                    
                    // Only anchors whose href contains the detail-content path are kept. All other
                    // links on the page are ignored.
                    if(el_enlace.contains("interbus.es/web/guest/detalle-contenido")){

                        String el_titulo = e.text().trim();

                        // Deduplication works on both text and link. Example: the first anchor to
                        // link L with text "A" adds "- <line label> A" paired with L. A later
                        // anchor to L with text "B" is added as plain "B" with L, unless "B" or "-
                        // <line label> B" is already listed. An exact title that is already
                        // present is always skipped.
                        if(titulos.contains(el_titulo)) {
                            continue;
                        } else {

                            if(enlaces.contains(el_enlace)){

                                if(titulos.contains("- " + getString(R.string.list_linea_blasa) + " " +
                                        el_titulo)){
                                    continue;
                                } else {
                                    titulos.add(el_titulo);
                                    enlaces.add(el_enlace);
                                }
                            } else {

                                titulos.add("- " + getString(R.string.list_linea_blasa) + " " +
                                        el_titulo);
                                enlaces.add(el_enlace);

                            }

                        }

                    }
                }

            } catch (IOException e) {
                // On a read or connection failure the lists keep whatever was added before the
                // error, which may be nothing, and the empty view is shown.
                e.printStackTrace();
            }

            // Returns the field itself, so the adapter is backed by the same list that
            // onListItemClick indexes into.
            return titulos;
        }

        protected void onPostExecute(ArrayList<String> result) {

            d.dismiss();

            // The check matches the exact locale string es_ES, so other Spanish locales such as
            // es_MX also get the toast.
            if(!Locale.getDefault().toString().equals("es_ES")){

                Toast toast_ing = Toast.makeText(Blasa_Interbus.this, getString(R.string.spanish_version),
                        Toast.LENGTH_LONG);
                toast_ing.show();

            }

            myList = (ListView) findViewById(android.R.id.list);

            ArrayAdapter<String> adapter = new ArrayAdapter<>( Blasa_Interbus.this, R.layout.item, result);

            myList.setAdapter(adapter);

            // emptyElement appears whenever result has no rows, for example after a failed
            // download.
            myList.setEmptyView(findViewById(R.id.emptyElement));

        }
    }

    // Doing some post-processing
    class Dialogo extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reset before each fetch so that no text from an earlier run can be shown.
            el_texto_dialog = "";

        }

        /**
         * Fetches the text of the selected notice
         * */
        protected String doInBackground(String... args) {

            String el_titulo = titulos.get(la_posicion_lista);

            String el_enlace = enlaces.get(la_posicion_lista);

            try {

                Document doc = Jsoup.connect(el_enlace).get();

                Element cuerpo = doc.body();

                Log.i("METROXXXXXXXXXXX - URL", el_enlace);

                // Get the content text of the notice
                String all_contents = cuerpo.getElementsByAttributeValue("class", "contenido_interiores").text();

                el_texto_dialog = all_contents;

            } catch (IOException e) {
                // "-" is the failure marker checked in onPostExecute. Every catch branch sets it.
                el_texto_dialog = "-";
                e.printStackTrace();
            }
            catch (NullPointerException e) {
                el_texto_dialog = "-";
                Log.e("Metro","prob: ", e);
            }

            catch (Exception e) {
                el_texto_dialog = "-";
                Log.e("Metro", "prob ", e);
            }

            // The result travels through el_texto_dialog rather than through the return value.
            return null;
        }

        protected void onPostExecute(String result) {

            if(el_texto_dialog.equals("-")){

                Toast toast = Toast.makeText(Blasa_Interbus.this, getString(R.string.problema_blasa_url_interbus),
                        Toast.LENGTH_LONG);
                toast.show();

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(Blasa_Interbus.this);
                builder.setTitle(getString(R.string.ayuda_titel_interbus));
                builder.setIcon(R.drawable.ic_interbus);
                builder.setMessage(getString(R.string.fechaylinea) + "\n\n" + el_texto_dialog + "\n\n" +
                        getString(R.string.aclaracion_interbus));
                // Not cancelable, so the dialog closes only through the back button it offers.
                builder.setCancelable(false)
                        .setNegativeButton(getString(R.string.volver),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                builder.show();
            }
        }



    }

}
