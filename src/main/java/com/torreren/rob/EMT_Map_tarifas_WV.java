/*
 * Shows a fixed fares web page in a zoomable WebView. The address does not depend on the intent;
 * non-Spanish locales get a toast and the same page. myWebClient keeps link navigation inside the
 * WebView, and onKeyDown lets the back key walk that history before leaving the screen.
 */
package com.torreren.rob;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

public class EMT_Map_tarifas_WV extends Activity {
	WebView map_pic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.emt_map_tarifas);   
        map_pic = (WebView)findViewById(R.id.map_pic);
        WebSettings  wmap = this.map_pic.getSettings();
        wmap.setSupportZoom(true);
        wmap.setBuiltInZoomControls(true);
        wmap.setUseWideViewPort(true);
        wmap.setLoadWithOverviewMode(true);
        wmap.setJavaScriptEnabled(true);
        map_pic.setWebViewClient(new myWebClient());  
        // Starts the page at 100 percent zoom; the built-in controls still allow the user to zoom.
        map_pic.setInitialScale(100); 
    
    Intent intent =getIntent();
    	String el_nombre = intent.getStringExtra("linea");  
    	
    String el_idioma = Locale.getDefault().toString();
    // Both branches load the same page; only the click_english toast differs.
    if(el_idioma.equals("es_ES")){// español
        map_pic.loadUrl("https://www.crtm.es/billetes-y-tarifas/billetes-y-abonos/autobuses-emt.aspx?idPestana=3");
	} else {
		Toast mensajeToast = Toast.makeText(this, getString(R.string.click_english), Toast.LENGTH_LONG);
		mensajeToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mensajeToast.show();
        map_pic.loadUrl("https://www.crtm.es/billetes-y-tarifas/billetes-y-abonos/autobuses-emt.aspx?idPestana=3");

	}
    }
    
    @Override
    public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Requests a 32-bit RGBA window surface once the window exists.
    this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while any exists, and otherwise uses the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && map_pic.canGoBack()) {
        	map_pic.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }  
    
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
            // Loading each link here and returning true keeps every followed link in this view, so
            // its history grows.
            view.loadUrl(url);
        	
            return true;
        }
    }
}
