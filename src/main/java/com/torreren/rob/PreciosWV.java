package com.torreren.rob;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The fares of Madrid's public transport, in a zoomable WebView whose links stay inside it. */
public class PreciosWV extends Activity {
	WebView map_pic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.precios);
		map_pic = (WebView) findViewById(R.id.map_pic);
		WebSettings wmap = map_pic.getSettings();
		wmap.setSupportZoom(true);
		wmap.setBuiltInZoomControls(true);
		wmap.setJavaScriptEnabled(true);
		map_pic.setWebViewClient(new WebViewClient());
		map_pic.loadUrl("https://www.crtm.es/billetes-y-tarifas.aspx");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && map_pic.canGoBack()) {
			map_pic.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
