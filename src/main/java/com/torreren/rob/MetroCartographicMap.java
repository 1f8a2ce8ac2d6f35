/*
 * Shows map images from the app's assets in a zoomable WebView. Two buttons switch between two GIF
 * images, and the central map loads on creation. When the default locale is anything other than
 * es_ES, each load is preceded by a bottom toast with the spanish_version string. The same image
 * is loaded in either case.
 */
package com.torreren.rob;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.util.Locale;

public class MetroCartographicMap extends Activity {
	
	Button metro;
	Button metro_sur;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.metro_map_bis);
	    
	    //CONFIGURACION DEL WEBVIEW
        final WebView map_pic = (WebView) findViewById(R.id.map_pic);
        // A wide viewport with overview mode opens the image zoomed out to the screen width, and
        // the built-in controls allow zooming in. JavaScript stays off, since only static asset
        // images are loaded.
        final WebSettings settings = map_pic.getSettings();
        settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(false);	    
      
     metro_sur = (Button) findViewById(R.id.metro_sur);
        
     metro = (Button) findViewById(R.id.metro);
     
     metro_sur.setOnClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	    	 // The locale must match "es_ES" exactly; for example "es" or "es_MX" shows the toast
	    	 // before loading the same image.
	    	 if (Locale.getDefault().toString().equals("es_ES") ){
	    		 map_pic.loadUrl("file:///android_asset/metro_sur.gif");
	    		 }
	    		 else{
			   	 Toast toast = Toast.makeText(MetroCartographicMap.this, MetroCartographicMap.this.getString(R.string.spanish_version), Toast.LENGTH_LONG);
			   	 toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
			   	 toast.show();
			   	 map_pic.loadUrl("file:///android_asset/metro_sur.gif");
	    	 }
	    	 
        }
	  });
     
     metro.setOnClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	    	 if (Locale.getDefault().toString().equals("es_ES") ){
	    	map_pic.loadUrl("file:///android_asset/plano_c_esp.gif");
	     }
	     else{
			   	 Toast toast = Toast.makeText(MetroCartographicMap.this, MetroCartographicMap.this.getString(R.string.spanish_version), Toast.LENGTH_LONG);
			   	 toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
			   	 toast.show();
			   	 map_pic.loadUrl("file:///android_asset/plano_c_esp.gif");
			   	 }
     
        }
	  });
     
	    // Loads the central map on creation, with the same locale check as the buttons.
	    if (Locale.getDefault().toString().equals("es_ES") ){
	    	map_pic.loadUrl("file:///android_asset/plano_c_esp.gif");
	    }
	    else{
	    	 Toast toast = Toast.makeText(this, MetroCartographicMap.this.getString(R.string.spanish_version), Toast.LENGTH_LONG);
		   	 toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
		   	 toast.show();
		   	 map_pic.loadUrl("file:///android_asset/plano_c_esp.gif");
	   	 }
	}
	
	@Override
	public void onAttachedToWindow() {
	  super.onAttachedToWindow();
	  Window w = getWindow();
	  // Requests a 32-bit window pixel format once the window is attached.
	  w.setFormat(PixelFormat.RGBA_8888);
	}
}
