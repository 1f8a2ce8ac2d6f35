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

public class UrbanosWV extends Activity {
	String la_linea;
    private static final int MENU_DESCARGAR  		= Menu.FIRST;
    String ok_ctm;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        Intent urbanos = getIntent();
        // recibimos la url del pdf de la linea
        la_linea = urbanos.getStringExtra("linea");
        
        WebView miwebview;
        miwebview = new WebView(this);
        miwebview.getSettings().setJavaScriptEnabled(true);
        miwebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        miwebview.setWebViewClient(new Callback());  
        // The address is appended to the query as-is, so a missing extra puts the text null into
        // the viewer URL.
        String path = "https://docs.google.com/gview?embedded=true&url=" + la_linea;
        miwebview.loadUrl(path);
        setContentView(miwebview);
    }
    
    /**
     * Returning false lets the WebView load clicked links itself instead of passing them to
     * another app.
     */
    private class Callback extends WebViewClient{
    	@Override
        public boolean shouldOverrideUrlLoading(WebView  view, String  url){
        	return false;}
        }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The id MENU_DESCARGAR is what onOptionsItemSelected matches to start the connectivity
		// check.
		menu.add(0, MENU_DESCARGAR, 0, R.string.msg_download_notify_title);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case MENU_DESCARGAR: {
				// Comprobamos si hay internet o si esta caido cmt
				new CheckInternetTask_CTM4().execute();
				return true;
			}
		}
		// Any other id returns false so normal menu handling continues.
		return false;
	}//onOptionsItemSelected

	// Para ver si hay conexion a Internet
	public static boolean IsReachable_cmt(Context context) {
	    ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = connManager.getActiveNetworkInfo();
	    if (netInfo == null || !netInfo.isConnected()) {
	      return false;
	    }
	    try {
	      URL url = new URL("https://www.crtm.es/");
	      HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
	      urlc.setRequestProperty("User-Agent", "Android Application");
	      urlc.setRequestProperty("Connection", "close");
	      // The 30000 ms limit covers connecting only; reading the response code has no timeout
	      // set here.
	      urlc.setConnectTimeout(30000);
	      urlc.connect();
	      if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 226 || urlc.getResponseCode() == 501 ||urlc.getResponseCode() == 201 ||urlc.getResponseCode() == 202 ||
	    		  urlc.getResponseCode() == 203 ||urlc.getResponseCode() == 204 ||urlc.getResponseCode() == 205 ||urlc.getResponseCode() == 206 ||
	    		  urlc.getResponseCode() == 207 ||urlc.getResponseCode() == 208 ||urlc.getResponseCode() == 226) {
	        return true;
	      } else {
	        return false;
	      }
	    } catch (IOException e) {
	    }
	    return false;
	}//IsReachable_cmt()
	
	//Clase asincrona para comprobar si la web del CTM esta ok
 		class CheckInternetTask_CTM4 extends AsyncTask<String, String, String> {
 			@Override
 			protected void onPreExecute() {
 				super.onPreExecute();
 				ok_ctm = "ok";
 			}//onPreExecute
 	
 			@Override
 			protected String doInBackground(String... params) {
 				if (IsReachable_cmt(UrbanosWV.this)) {
 					ok_ctm = "ok"; //caso conexion normal
 				} else {
 					ok_ctm = "ko"; //Caso Internet caida Pero quiza sea Cmt
 				}
 				return null;
 			}//doInBAckground

 			@Override
 			protected void onPostExecute(String file_url) {
 				// si no hay conexion o la web del CTM no responde avisamos
 				if (!ok_ctm.equals("ok")) {
 					Toast toast = Toast.makeText(UrbanosWV.this, getString(R.string.nointernet_or_cmt), Toast.LENGTH_LONG);
 					toast.setGravity(Gravity.CENTER, 0, 0);
 					toast.show();
 				} else if (la_linea == null) {// no hay pdf
 					Toast toast = Toast.makeText(UrbanosWV.this, getString(R.string.error), Toast.LENGTH_LONG);
 					toast.setGravity(Gravity.CENTER, 0, 0);
 					toast.show();
 					
 				} else {
 					// Y descargamos esto	
 					Intent i = new Intent(Intent.ACTION_VIEW);
 					i.setData(Uri.parse(la_linea));
 					// startActivity throws ActivityNotFoundException if no installed app can view
 					// this URI.
 					startActivity(i);
 				}
 			}//onPostExecute
 		}//CheckInternetTask_CTM4
}
