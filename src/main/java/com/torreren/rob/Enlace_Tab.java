/*
 * Shows the web address passed in the "key5" extra in a zoomable WebView. Every link followed
 * stays in the same view, and the back key walks its history before leaving. Locales other than
 * es_ES also get a toast saying the content is in Spanish.
 */
package com.torreren.rob;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

public class Enlace_Tab extends Activity{
	
	WebView map_pic;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metro_map);
        
        Intent intent = this.getIntent();
        // The extra is cast to String; the activity expects the launching intent to carry it.
        String action = (String) intent.getExtras().get("key5");
        
        map_pic = (WebView) findViewById(R.id.map_pic);
        WebSettings viewSettings = map_pic.getSettings();
        viewSettings.setSupportZoom(true);
        viewSettings.setBuiltInZoomControls(true);
        viewSettings.setUseWideViewPort(true);
        viewSettings.setLoadWithOverviewMode(true);
        // JavaScript is off, so pages that rely on scripts load without them.
        viewSettings.setJavaScriptEnabled(false);

    	map_pic.setWebViewClient(new myWebClient());
    
		// The address is loaded in both branches; the locale only decides whether the toast
		// appears, so en_US shows it and es_ES does not.
		if (Locale.getDefault().toString().equals("es_ES")) {
			map_pic.loadUrl(action);
		}else{
			Toast msg1 = Toast.makeText(Enlace_Tab.this,getString(R.string.spanish_version), Toast.LENGTH_LONG);
        	msg1.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
        	msg1.show();
			map_pic.loadUrl(action);
		}
        

    }
    
    @Override
	public void onAttachedToWindow() {
	   super.onAttachedToWindow();
	   Window window = getWindow(); 
	   window.setFormat(PixelFormat.RGBA_8888); 
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back steps through the WebView history first and leaves the activity only when it is
	    // empty.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && map_pic.canGoBack()) {
	        map_pic.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Loads every requested link into the same view and reports it as handled.
	 */
	public class myWebClient extends WebViewClient
	{
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        view.loadUrl(url);
	        return true;
	    }

	}
}
