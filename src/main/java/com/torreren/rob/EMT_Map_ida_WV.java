/*
 * Shows one bus line's outbound route map image in a zoomable WebView. onCreate builds the image
 * address from the "linea_mapa" extra. myWebClient keeps followed links inside the same view,
 * which gives the WebView a history, and onKeyDown lets the back key step through that history.
 */
package com.torreren.rob;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

public class EMT_Map_ida_WV extends Activity {
	WebView map_pic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.emt_map);  
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
   
        map_pic = (WebView)findViewById(R.id.map_pic);
        WebSettings  wmap = this.map_pic.getSettings();
        wmap.setSupportZoom(true);
        wmap.setBuiltInZoomControls(true);
        wmap.setUseWideViewPort(true);
        wmap.setLoadWithOverviewMode(true);
        wmap.setJavaScriptEnabled(true);
        map_pic.setWebViewClient(new myWebClient());   

    Intent intent =getIntent();
    	String el_nombre = intent.getStringExtra("linea");  
    	String la_linea = intent.getStringExtra("linea_mapa");

     String linea_resto = "";
     // The line code is the text before the first space, with "S.E." rewritten as "SE", so
     // "S.E.702 X" gives "SE702". Without a space, linea_resto stays empty.
     if(la_linea.contains(" ")){
    	 linea_resto = la_linea.substring(0, la_linea.indexOf(" "));
    	if(linea_resto.contains("S.E")){
    		linea_resto = linea_resto.replace("S.E.", "SE");
    	}
     } 

    
    String el_idioma = Locale.getDefault().toString();
    // Both branches load the same image; other locales also see a toast.
    if(el_idioma.equals("es_ES")){// español
        // The A suffix selects this screen's direction; EMT_Map_vuelta_WV builds the same address
        // with B.
        map_pic.loadUrl("https://www.emtmadrid.es/data/mapasLineas/Linea"+linea_resto+"A.png");
	} else {
		Toast mensajeToast = Toast.makeText(this, getString(R.string.spanish_version), Toast.LENGTH_LONG);
		mensajeToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mensajeToast.show();
	       map_pic.loadUrl("https://www.emtmadrid.es/data/mapasLineas/Linea"+linea_resto+"A.png");
	}

    }
    
    @Override
    public void onAttachedToWindow() {
    super.onAttachedToWindow();
    this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while WebView history exists; otherwise it falls through
        // to the default handling.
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
            // Loading each link here and returning true keeps navigation inside this WebView
            // rather than handing it to another app.
            view.loadUrl(url);
        	
            return true;
        }
    }
}
