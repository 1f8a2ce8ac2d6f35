/*
 * Opens the Spanish mobile Wikipedia article for a bus line in a WebView. onCreate takes the "key"
 * extra, keeps the text before its first space as the line number and rewrites an "S.E." form. It
 * then loads the article address built from that number; other locales also see a toast. Link
 * clicks and the back key stay inside the WebView.
 */
package com.torreren.rob;

import android.app.Activity;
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

public class EMT_wiki_WV  extends Activity {

	WebView map_pic;
	String linea_bus = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wiki_map);
	
		map_pic = (WebView) findViewById(R.id.map_pic);
		WebSettings viewSettings = map_pic.getSettings(); 
		viewSettings.setSupportZoom(true);
		viewSettings.setBuiltInZoomControls(true);
		viewSettings.setUseWideViewPort(true);
		viewSettings.setLoadWithOverviewMode(true);
		// JavaScript is enabled here for the remote article page, unlike the locally built panel
		// page.
		viewSettings.setJavaScriptEnabled(true);

		Bundle extras = getIntent().getExtras();
		String linea_bus = (String) extras.get("key");
		String linea_wiki  = (String) extras.get("key1");
		String linea = "";
		
		// The line number is the part before the first space
		if(linea_bus.contains(" "))
		{
			// For example "27 Embajadores" gives "27". Text without any space leaves linea empty,
			// so the article address then carries no line number.
			linea = linea_bus.substring(0, linea_bus.indexOf(" "));
		}
		
		if(linea.contains("S.E"))
		{
			// The check looks for "S.E", but only the exact "S.E." is rewritten, so "S.E.1"
			// becomes "SE1".
			linea = linea.replace("S.E.", "SE");
			
		}

		
		map_pic.setWebViewClient(new myWebClient());
		
		// Both branches load the same address; only locales other than es_ES get the
		// Spanish-content toast first.
		if (Locale.getDefault().toString().equals("es_ES")) {
			map_pic.loadUrl("https://es.m.wikipedia.org/wiki/L\u00ednea_" + linea + "_(EMT_Madrid)");
		}else{
			Toast msg1 = Toast.makeText(EMT_wiki_WV.this,getString(R.string.spanish_version), Toast.LENGTH_LONG);
        	msg1.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
        	msg1.show();
			map_pic.loadUrl("https://es.m.wikipedia.org/wiki/L\u00ednea_" + linea + "_(EMT_Madrid)");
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
	    // Back walks the WebView history before leaving the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && map_pic.canGoBack()) {
	        map_pic.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every followed link is loaded into this same view and reported as handled.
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
