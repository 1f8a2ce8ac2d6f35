package com.torreren.rob;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The troubleshooting page of the site that Main's menu probes first, in a WebView that keeps the
 * links inside; back walks its history. Privacy, Webautor and ObjetosPerdidos_Metro_WV show their
 * own pages the same way.
 */
public class Troubleshooting extends Activity {

	WebView map_pic;

	protected String pagina() {
		return "http://troubleshooting.example/";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metro_map);

		map_pic = (WebView) findViewById(R.id.map_pic);
		WebSettings viewSettings = map_pic.getSettings();
		viewSettings.setSupportZoom(true);
		viewSettings.setBuiltInZoomControls(true);
		viewSettings.setJavaScriptEnabled(true);
		map_pic.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		map_pic.loadUrl(pagina());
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
