/*
 * Shows a bus line's timetable PDF inside a WebView and lets the user open the same PDF in another
 * app from the options menu. onCreate reads the "linea" extra, keeps it in la_linea and loads the
 * PDF through the Google Docs viewer. The menu item starts CheckInternetTask_CTM4. That task
 * checks, off the main thread, whether the server answers, and then either shows a toast or fires
 * an ACTION_VIEW intent. The task and the activity share two fields: la_linea (the line) and
 * ok_ctm (the check result).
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

public class Blasa_Map_vuelta_WV extends Activity {
	
	private static final int MENU_DESCARGAR = Menu.FIRST;
	/**
	 * Line code from the launching intent. It is kept so the menu action can rebuild the PDF URL,
	 * and it is null when the intent carries no "linea" extra.
	 */
	String la_linea;
	/**
	 * Holds "ok" or "ko". The task writes it in onPreExecute and doInBackground and reads it in
	 * onPostExecute.
	 */
	String ok_ctm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		
		Intent i = getIntent();  
	    String linea = i.getStringExtra("linea");  
	    this.la_linea = linea;

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new Callback());
		// The URL is "8" + line + "H2.pdf"; for example, line "123" gives .../horarios/8123H2.pdf.
		String pdf_url = "https://www.crtm.es/datos_lineas/horarios/8" + linea + "H2.pdf";
		// The PDF goes through the embedded Google Docs viewer so it renders as a web page inside
		// the WebView.
		webView.loadUrl("https://docs.google.com/gview?embedded=true&url="
				+ pdf_url);
		setContentView(webView);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_DESCARGAR, 0, R.string.msg_download_notify_title);
		
		// Returning true makes the single download item visible.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		switch(item.getItemId()) {
			case MENU_DESCARGAR:
			{
				// The reachability check does network I/O, so it runs in an AsyncTask and its
				// result arrives in onPostExecute.
				new CheckInternetTask_CTM4().execute();
				return true;
			}
			
		}	
		
		// Any item other than the download entry is not handled here.
		return false;
	}
	
	/**
	 * Returns true only when an active network is connected and a request to the server root gets
	 * one of the listed status codes. Any IOException, including the 30-second connect timeout
	 * expiring, leaves the result false. The call blocks, so it must be made off the main thread,
	 * as doInBackground does.
	 */
	public static boolean IsReachable_cmt(Context context) {  
	    // First, check we have any sort of connectivity
		
		final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    boolean is_Reachable = false;
	    
	    if (netInfo != null && netInfo.isConnected()) {
	        // Some sort of connection is open, check if server is reachable
	        try {
	            URL url = new URL("https://www.crtm.es");
	            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
	            urlc.setRequestProperty("User-Agent", "Android Application");
	            urlc.setRequestProperty("Connection", "close");
	            urlc.setConnectTimeout(1000 * 30); // Thirty seconds
	            urlc.connect();
	            // Only these status codes count as reachable; a 404, for example, leaves
	            // is_Reachable false.
	            if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 226 || urlc.getResponseCode() == 501 || urlc.getResponseCode() == 201
			    	|| urlc.getResponseCode() == 202 || urlc.getResponseCode() == 203 || urlc.getResponseCode() == 204
			    	|| urlc.getResponseCode() == 205 || urlc.getResponseCode() == 206 || urlc.getResponseCode() == 207
			    	|| urlc.getResponseCode() == 208 || urlc.getResponseCode() == 226) { // Healthy server found
	            	is_Reachable = true;
	            }
	            urlc.disconnect();
	        } catch (IOException e1) {
	        }
	    }
	    return is_Reachable;
	}
	
	class CheckInternetTask_CTM4 extends AsyncTask<String, String, String> { 
		protected void onPreExecute() {        
			super.onPreExecute();
			// Reset before every run so a previous "ko" does not survive into this check.
			ok_ctm = "ok";
		}
		    
		@Override
		protected String doInBackground(String... params) {           
			
			if (IsReachable_cmt(Blasa_Map_vuelta_WV.this) == true) {
				ok_ctm = "ok";
			} else {
				ok_ctm = "ko";
			}
			
			return null;
		}	
		    
		protected void onPostExecute(String file_url) {    
			
			// Connectivity is checked before the line, so with no network the user sees the
			// no-internet message even if the line is also missing.
			if (ok_ctm.equals("ok") == false) {
				 Toast toast = Toast.makeText(Blasa_Map_vuelta_WV.this, getString(R.string.nointernet_or_cmt), Toast.LENGTH_LONG);
	             toast.setGravity(Gravity.CENTER, 0, 0);
	             toast.show();
			} else if (la_linea == null) {
				Toast toast = Toast.makeText(Blasa_Map_vuelta_WV.this, getString(R.string.error), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// The same URL as in onCreate, but handed to whatever app handles ACTION_VIEW for
				// it.
				String pdf_url = "https://www.crtm.es/datos_lineas/horarios/8" + la_linea + "H2.pdf";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdf_url));
				startActivity(browserIntent);
			}
		}    
	}

	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps link navigation inside this WebView instead of passing it to
			// another app.
			return false;
		}
	}
}
