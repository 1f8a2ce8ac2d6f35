/*
 * A WebView page that runs inside a tab-host parent activity. It loads a transit website with
 * JavaScript enabled and asks the user before granting geolocation. Links with two given URL
 * prefixes are not opened here: the URL goes into the parent's intent extras and the parent
 * switches to a matching tab. All other links load in this same view. The code casts the parent to
 * TabMetroplusweb, so it must be hosted by that class.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

	public class Metroplusweb extends Activity
	{

		WebView map_pic;


		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.metroplusweb);
		
			map_pic = (WebView) findViewById(R.id.map_pic);
			
	        WebSettings settings = map_pic.getSettings();
	        
	        // Pinch zoom stays on without the on-screen zoom buttons, and pages are laid out at
	        // their wide viewport and then fitted to the screen.
	        settings.setSupportZoom(true);
	        settings.setBuiltInZoomControls(false);
	        settings.setUseWideViewPort(true); 
	        settings.setLoadWithOverviewMode(true);
	        
	        
	        settings.setJavaScriptEnabled(true);
	        
	        
			// Geolocation only takes effect together with a WebChromeClient that answers the
			// permission prompt.
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setGeolocationEnabled(true);
			map_pic.setWebChromeClient(new GeoWebChromeClient());
			
			
	        map_pic.setWebViewClient(new myWebClient());

	        map_pic.loadUrl("https://transportemadrid.es");
		}
		
		
	  	//pulsacion del boton back direccion a...
	    @Override
	    public void onBackPressed() 
	  	{
	  	    // el back se delega en la actividad padre
	  		this.getParent().onBackPressed();
	  	}
		
        /**
         * Answers a page's geolocation request with an OK/Cancel dialog titled with the requesting
         * origin.
         */
        public class GeoWebChromeClient extends WebChromeClient 
        {

            /**
             * The dialog is built on the parent activity when there is one, because this activity
             * is embedded in a tab. Each of the three exits calls the callback exactly once.
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) 
            {
                // Ask the user before granting permission
                Activity host = getParent() != null ? getParent() : Metroplusweb.this;
                new AlertDialog.Builder(host)
                        .setTitle(origin)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The third argument is false, so the choice is not remembered and
                                // the next request asks again.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog counts as a denial, so the page is never
                                // left without an answer.
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        }
	        
        
    	/**
    	 * Routes link clicks either to sibling tabs of the parent or back into this WebView.
    	 */
    	public class myWebClient extends WebViewClient
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) 
            {
                    super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The matching URL is stored under "url" in the parent's intent before tab 1 is
                // enabled and selected by the tag "horarios".
                if (url.startsWith("http://www.citram") || url.startsWith("https://www.citram"))
            	{
            		getParent().getIntent().putExtra("url", url);
        			TabMetroplusweb parentActivity = (TabMetroplusweb)getParent();
        			parentActivity.getMyTabHost().getTabWidget().getChildTabViewAt(1).setEnabled(true);
        			parentActivity.getMyTabHost().setCurrentTabByTag("horarios");
        			
            		return true;
            	}
            	else if (url.startsWith("http://maps.google") || url.startsWith("https://maps.google"))
            	{
            		// Map links follow the same pattern, using the extra "url_foto", tab index 2
            		// and the tag "foto".
            		getParent().getIntent().putExtra("url_foto", url);
        			TabMetroplusweb parentActivity = (TabMetroplusweb)getParent();
        			parentActivity.getMyTabHost().getTabWidget().getChildTabViewAt(2).setEnabled(true);
        			parentActivity.getMyTabHost().setCurrentTabByTag("foto");

            		return true;
            	}
            	else
            	{
            		// Other links load in this same view; returning true tells the WebView that
            		// the load has already been handled here.
            		map_pic.loadUrl(url);
                    return true;
            	}
            }
    	}

		@Override
		public void onAttachedToWindow(){
			// Switches the window to 32-bit RGBA once it is attached, as the tab parent does.
			super.onAttachedToWindow();
			Window window = getWindow();
			window.setFormat(PixelFormat.RGBA_8888);
		}

	}
