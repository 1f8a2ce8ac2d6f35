/*
 * Shows a bundled schematic PNG in the layout's WebView with pinch and built-in zoom, scaled to
 * fit the screen width at start, with JavaScript off. Both locale branches load the same asset.
 * The window is switched to 32-bit RGBA when attached.
 */
package com.torreren.rob;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

public class CercaniasSchematicMap extends Activity {
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metro_map);
		WebView browser = (WebView) findViewById(R.id.map_pic);
		WebSettings webSettings = browser.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		// Wide viewport plus overview mode makes the image first appear zoomed out to the screen
		// width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(false);
		String locale = Locale.getDefault().toString();
        if (locale.equals("es_ES")) {
        	browser.loadUrl("file:///android_asset/cercanias.png");
        } else {
        	browser.loadUrl("file:///android_asset/cercanias.png");
        }
		
	}	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// RGBA_8888 gives the window 8 bits per channel when drawing the image.
		window.setFormat(PixelFormat.RGBA_8888);
	}

}
