/*
 * Shows an interurban bus notice in a WebView. The callers (the Arriva and Interbus notice lists)
 * pass the notice's full address in the "key" extra, and it is loaded as given. A plain
 * WebViewClient keeps followed links inside the view; the back key walks its history. PreciosWV
 * shows the fares page the same way.
 */
package com.torreren.rob;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Blasa_Incidencias_WV extends Activity {

	WebView map_pic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wiki_map);

		map_pic = (WebView) findViewById(R.id.map_pic);
		map_pic.getSettings().setJavaScriptEnabled(true);
		map_pic.getSettings().setBuiltInZoomControls(true);
		map_pic.setWebViewClient(new WebViewClient());
		map_pic.loadUrl(getIntent().getStringExtra("key"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && map_pic.canGoBack()) {
			map_pic.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
