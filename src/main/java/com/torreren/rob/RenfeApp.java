/*
 * Shows a zoomable in-app web page of suburban rail information, with an ad banner and a button
 * that closes the screen. onCreate sets the default address pair, wires the radio buttons and the
 * view button, and loads the page through web(). Each press of the view button replaces the pair
 * from the checked radio button and calls web() again, which picks one of the two addresses by
 * locale. A custom WebViewClient keeps followed links inside the same WebView, so the hardware
 * back key can walk its history before leaving the activity. The ad view is paused, resumed and
 * destroyed along with the activity.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class RenfeApp extends Activity implements View.OnClickListener{
	
	WebView map_pic;
	private Button verButton;
	private RadioButton rBopcion1,rBopcion2,rBopcion3;
	Button volver;
	private AdView adView;
	/**
	 * Menu item ids. They only need to differ from each other, since onOptionsItemSelected
	 * switches on them.
	 */
	private final static int VOLVER_A_METRO=1;
	private static final int AYUDA = 2;

	/**
	 * Address pair that web() chooses from: url for a Spanish (Spain) locale, url_en otherwise.
	 * Both start with the default set in onCreate and are replaced in onClick.
	 */
	String url;
	String url_en;

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renfe_map);
        getActionBar().setTitle("Metro+");
        
        volver = (Button) findViewById(R.id.volver);
        volver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 finish();
			}
		});
        
        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is shown only after an ad arrives and is collapsed with GONE on failure, so a
        // failed request leaves no empty space.
        adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdLoaded() {
        		adView.setVisibility(View.VISIBLE);
        	}
        	
        	@Override
        	public void onAdFailedToLoad(int error) {
        		adView.setVisibility(View.GONE);
        	}
        });
       
         //Default
         url ="https://transportemadrid.es/renfe/madrid.html";
         url_en ="https://transportemadrid.es/renfe/madrid.html";

          map_pic = (WebView) findViewById(R.id.map_pic);
          rBopcion1 = (RadioButton) findViewById(R.id.opcion1);
          rBopcion2 = (RadioButton) findViewById(R.id.opcion2);
          rBopcion3 = (RadioButton) findViewById(R.id.opcion3);
          verButton = (Button) findViewById(R.id.seleccionar_renfe);
          WebSettings webSettings = map_pic.getSettings();
          //To enable zoom in images
          webSettings.setSupportZoom(true);
          webSettings.setBuiltInZoomControls(true);
          // Wide viewport plus overview mode make the page open zoomed out to fit the screen
          // width.
          webSettings.setUseWideViewPort(true);
          webSettings.setLoadWithOverviewMode(true);
          webSettings.setJavaScriptEnabled(true);
          map_pic.setWebViewClient(new myWebClient()); 
          verButton.setOnClickListener(this);
          // Loads the default page. It comes after setWebViewClient, so links on this first page
          // already stay in the WebView.
          web();
          
          adView.loadAd(adRequest);
	}
        
      	
        @Override
   		public void onAttachedToWindow() {
   			super.onAttachedToWindow();
   			// Asks for a 32-bit RGBA window surface.
   			getWindow().setFormat(PixelFormat.RGBA_8888);
   		}
        
      //Handles the hardware back button
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    	  // Back first steps through the WebView's history. Only when there is nothing to go
	    	  // back to does it fall through to the default handling, which closes the activity.
	    	  if ((keyCode == KeyEvent.KEYCODE_BACK)  && map_pic.canGoBack()) {
	    		  map_pic.goBack();
	              return true;
	    	  }
	          return super.onKeyDown(keyCode, event);
	      }
		
		//Options menu
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			menu.add(0, VOLVER_A_METRO, 0, getString(R.string.volver_metro));
			menu.add(0, AYUDA, 0, getString(R.string.menu_ayuda));
			return true;
		}
		
    	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			super.onOptionsItemSelected(item);
			// Unknown ids fall through to return false so the platform can handle them.
			switch (item.getItemId()) {

			case VOLVER_A_METRO:
				finish();
				return true;
				
			case AYUDA:
				AlertDialog.Builder alertdialogbuilder;
				alertdialogbuilder = new AlertDialog.Builder(this);
				alertdialogbuilder.setTitle(getString(R.string.ayuda_titel_cercanias));
				alertdialogbuilder.setIcon(R.drawable.logorenfe);
				alertdialogbuilder.setMessage(getString(R.string.menu_ayuda_renfe));
				alertdialogbuilder.setCancelable(false).setNegativeButton(getString(R.string.volver),new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) { dialog.cancel();}});    
				alertdialogbuilder.show();
				return true;				
			}
			
				return false;
    	}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.seleccionar_renfe:
				// The first checked option wins. If neither of the first two is checked, the third
				// address pair is used, even when no radio button is checked at all.
				if(rBopcion1.isChecked())
				{
					url ="https://transportemadrid.es/renfe/madrid.html";
					url_en ="https://transportemadrid.es/renfe/madrid.html";
				}
				else if(rBopcion2.isChecked())
				{
					url ="https://transportemadrid.es/renfe";
					url_en ="https://transportemadrid.es/renfe";
				}
				else
				{
					url ="https://twitter.com/Renfe?lang=es";
					url_en ="https://twitter.com/Renfe?lang=es";
				}
				break;
			}
			// Runs for every click this listener receives, so the page reloads even when the
			// address did not change.
			web();
			
		}
		
		private void web() {
			// This is an exact match on the locale string: es_ES uses url, while es_MX or en_US
			// use url_en.
			if (Locale.getDefault().toString().equals("es_ES"))
				 map_pic.loadUrl(url);
			 else
				 map_pic.loadUrl(url_en);
		}
		
		 public class myWebClient extends WebViewClient
		    {
		        @Override
		        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		            super.onPageStarted(view, url, favicon);
		        }
		        
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		          // Loads the link in this same WebView and returns true, which stops the system
		          // from handing it to an outside browser and keeps it in the back history.
		          view.loadUrl(url);
		          return true;
		      }
		 }
		 
		@Override
		protected void onResume() {
			super.onResume();
			adView.resume();
		}
		public void onDestroy() {
			super.onDestroy();
			if (adView != null) {
				adView.destroy();
			}
		}
	
		@Override
		public void onPause() {
			// Pauses the ad before the activity pauses; onResume resumes it only after super.
			adView.pause();
			super.onPause();
		}

 }
