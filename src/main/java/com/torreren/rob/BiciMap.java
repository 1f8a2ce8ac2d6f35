/*
 * Shows a bundled bicycle map image in a zoomable WebView inside a 32-bit window. The default
 * locale is read, but both branches load the same asset, so every locale sees one map.
 */
package com.torreren.rob;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

public class BiciMap extends Activity {

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();			
		Window window = getWindow();			
		// Asks for 8 bits per colour channel once the window exists, instead of the window's
		// default pixel format.
		window.setFormat(PixelFormat.RGBA_8888);			
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bike_map);
		
        WebView wv = (WebView) findViewById(R.id.map_pic);        
        WebSettings settings = wv.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Wide viewport plus overview mode makes the image open scaled to fit the screen width;
		// users then zoom with the built-in controls enabled above.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(false);
		
       	// Get the locale language
	    Locale locale = Locale.getDefault();
	    String isoCode = locale.toString();	    
	    if ( isoCode.equals("es_ES") ){ 		    	
		    wv.loadUrl("file:///android_asset/plano_bici.gif");			
	    }
	    else{
		    wv.loadUrl("file:///android_asset/plano_bici.gif");
	    }              
    }
    
}
