/*
 * Displays a web page, taken from the parent tab activity's intent, in a WebView with zoom,
 * JavaScript and geolocation enabled. On each resume, onResume reads the url_foto extra. With
 * none, it switches the parent's tab host to the mapa tab; otherwise it loads the page only when
 * it differs from url. isLoadedOrigin answers geolocation prompts by comparing the requesting
 * origin with url, and myWebClient keeps link clicks inside the WebView.
 */
package com.torreren.rob;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StreetViewweb extends Activity {
	
	WebView map_pic;
	/**
	 * Address last loaded; it stays empty until onResume loads one, and isLoadedOrigin reads it.
	 */
	String url ="";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metroplusweb_streetview);
        
        this.map_pic = (WebView) this.findViewById(R.id.map_pic);        
        this.url = "";
        
        WebSettings webSettings = this.map_pic.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // A wide viewport together with overview mode opens pages zoomed out to the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
     
        this.map_pic.setWebChromeClient(new GeoWebChromeClient());
        
        //No abrimos navegador
        this.map_pic.setWebViewClient(new myWebClient() );
    }
        

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Switches the window to 32-bit RGBA once it is attached.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);  
	}        
    
	/** The extra of the parent's intent that holds this tab's page. */
	String extra() {
		return "url_foto";
	}

    @Override
	public void onResume() {
    	
		super.onResume();
						
		TabMetroplusweb parent;
		
		// Reads the parent activity's intent, so this activity must run inside a TabMetroplusweb,
		// which the cast below also requires.
		String url_foto = this.getParent().getIntent().getStringExtra(extra());
		
		if(url_foto==null){
			parent=(TabMetroplusweb) this.getParent();
			parent.getMyTabHost().setCurrentTabByTag("mapa");
		}else{
			// Comparing with the last URL avoids reloading the same page each time the tab is
			// shown again.
			if(!url_foto.equals(this.url)){
				this.map_pic.loadUrl(url_foto);
				this.url = url_foto;
			}		
		}	
	}
    
    @Override
    public void onBackPressed(){        
        
        // Passes back presses to the parent tab activity instead of handling them here.
        this.getParent().onBackPressed();
    }
    
   
    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        	// Location is granted only to the loaded page's origin. The false retain flag means
        	// the answer is not remembered, so each request is checked again.
        	callback.invoke(origin, isLoadedOrigin(origin), false);
        }
    }

    private boolean isLoadedOrigin(String origin) {
        // With no origin or nothing loaded yet, permission is refused.
        if (origin == null || this.url == null || this.url.length() == 0) {
            return false;
        }
        Uri requested = Uri.parse(origin);
        Uri loaded = Uri.parse(this.url);
        return requested.getScheme() != null
                && requested.getScheme().equalsIgnoreCase(loaded.getScheme())
                && requested.getHost() != null
                && requested.getHost().equalsIgnoreCase(loaded.getHost())
                && requested.getPort() == loaded.getPort();
    }
    
    
  public class myWebClient extends WebViewClient
    {
        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		        
        // Load the URL
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading in the same view keeps followed links in this WebView
            // rather than handing them to another app.
            view.loadUrl(url);          
            return true;
        }
    }
    
}
