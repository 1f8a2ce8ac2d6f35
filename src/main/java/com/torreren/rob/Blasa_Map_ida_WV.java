/*
 * Shows the outbound timetable PDF for the line given in the "linea" extra inside a WebView,
 * through the Google Docs embedded viewer. A single menu item starts CheckInternetTask_CTM4. That
 * task probes crtm.es in the background and records "ok" or "ko" in ok_ctm. Its onPostExecute then
 * either shows a toast or opens the PDF's address with an ACTION_VIEW intent.
 */
package com.torreren.rob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Blasa_Map_ida_WV extends Activity {
    String la_linea;
    /**
     * Shared between the task's background step and its UI-thread step. It holds "ok" or "ko".
     */
    String ok_ctm;
    private static final int MENU_DESCARGAR = Menu.FIRST;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        la_linea = intent.getStringExtra("linea") ;

        WebView webView_1 = new WebView(Blasa_Map_ida_WV.this);
        webView_1.getSettings().setJavaScriptEnabled(true);
        webView_1.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView_1.setWebViewClient(new Callback());

        // Built as "8" + line + "H1.pdf". For example, linea "123" gives .../horarios/8123H1.pdf.
        // A missing extra concatenates as the text "null".
        String url ="http://www.crtm.es/datos_lineas/horarios/8" + la_linea +
                "H1.pdf";
        // The PDF address is appended unencoded as the viewer's url query parameter.
        webView_1.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
        setContentView(webView_1);

    }

    // Keeps navigation inside the WebView
    private class Callback extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load the link itself instead of handing it to
            // another app.
            return(false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, MENU_DESCARGAR, 0, R.string.msg_download_notify_title);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case MENU_DESCARGAR:

                new CheckInternetTask_CTM4().execute();

                return true;

        }
        // Any item other than MENU_DESCARGAR is reported as not handled.
        return false;
    }

    class CheckInternetTask_CTM4 extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starts at "ok". doInBackground always overwrites it before onPostExecute reads it.
            ok_ctm = "ok";

        }

        @Override
        protected String doInBackground(String... args) {

            // Checking for internet availability

            if (Blasa_Map_ida_WV.IsReachable_cmt(Blasa_Map_ida_WV.this)) {

                ok_ctm = "ok";

            } else {
                ok_ctm = "ko";

            }

            return null;
        }

        protected void onPostExecute(String result) {

            // "ko" means there is no active connection or crtm.es did not answer with an accepted
            // status.
            if(!ok_ctm.equals("ok")){
                Toast toast_ayuda = Toast.makeText(Blasa_Map_ida_WV.this, getString(R.string.nointernet_or_cmt),
                        Toast.LENGTH_LONG);
                toast_ayuda.setGravity(Gravity.CENTER, 0, 0);
                toast_ayuda.show();
            } else {

                // Unlike onCreate, this path checks for a missing line before building the PDF
                // address.
                if(la_linea == null){

                    Toast toast_ayuda = Toast.makeText(Blasa_Map_ida_WV.this, getString(R.string.error),
                            Toast.LENGTH_LONG);
                    toast_ayuda.setGravity(Gravity.CENTER, 0, 0);
                    toast_ayuda.show();

                } else {

                    String url = "http://www.crtm.es/datos_lineas/horarios/8" + la_linea +
                            "H1.pdf";
                    // ACTION_VIEW hands the http address to whichever app the system resolves for
                    // it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    Blasa_Map_ida_WV.this.startActivity(i);

                }

            }

        }

    }

    /**
     * Returns true only if there is a connected active network and a request to crtm.es returns
     * one of the listed status codes. The call blocks on the network, so it must run off the main
     * thread, as CheckInternetTask_CTM4 does.
     */
    public static boolean IsReachable_cmt(Context context) {
        // First, check we have any sort of connectivity
        final android.net.ConnectivityManager connMgr = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

        boolean isReachable = false;

        if (netInfo != null && netInfo.isConnected()) {

            try {
                URL url = new URL("https://www.crtm.es");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Android Application");
                urlc.setRequestProperty("Connection", "close");
                // Only the connect timeout is set. Reading the response uses the default read
                // timeout.
                urlc.setConnectTimeout(30 * 1000);          // 30 s.
                urlc.connect();
                // The accepted codes are 200 to 208, 226 and 501. Any other code, for example 404
                // or 503, counts as unreachable.
                if (urlc.getResponseCode() == 200
                        || urlc.getResponseCode() == 226
                        || urlc.getResponseCode() == 501
                        || urlc.getResponseCode() == 201
                        || urlc.getResponseCode() == 202
                        || urlc.getResponseCode() == 203
                        || urlc.getResponseCode() == 204
                        || urlc.getResponseCode() == 205
                        || urlc.getResponseCode() == 206
                        || urlc.getResponseCode() == 207
                        || urlc.getResponseCode() == 208
                        || urlc.getResponseCode() == 226
                        ) {// 200 = "OK" code (http connection is fine).

                    isReachable = true;
                } else {
                    isReachable = false;
                }
                urlc.disconnect();
            } catch (IOException e) {
                // Any I/O error, including a connect timeout after 30 s, counts as unreachable.
                isReachable = false;

            }
        }
        return isReachable;
    }


}
