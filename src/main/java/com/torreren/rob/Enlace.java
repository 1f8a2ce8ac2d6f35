/*
 * Loads a single stored web address into a WebView. onCreate inserts a fixed row into the address
 * table, then reads row id 1 and takes column 5 as the URL to open, so the page shown is whatever
 * row 1 holds. The options menu offers only an entry that finishes the activity. The back key
 * walks the WebView history first.
 */
package com.torreren.rob;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

public class Enlace extends Activity {

	WebView map_pic;
	private static final int VOLVER_A_METRO = Menu.FIRST + 0;
	
	DBAdapterAddress db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.links);
		
		
        db = new DBAdapterAddress(this);
        db.open();
		// A new row is inserted on every creation; the read below always targets row id 1,
		// whatever id the insert received.
		db.insertTitle("sin", 1.1, 1.1, "Acacias", "http");
		db.close();
		
		db.open();
		// Column 5 of row 1 is taken as the address to load in both locale branches below.
		Cursor cursor = db.getTitle(1L);
		String action = cursor.getString(5);
		cursor.close();
		db.close();
		
		map_pic = (WebView) findViewById(R.id.map_pic);
		WebSettings viewSettings = map_pic.getSettings();
		viewSettings.setSupportZoom(true);
		viewSettings.setBuiltInZoomControls(true);
		viewSettings.setUseWideViewPort(true);
		viewSettings.setLoadWithOverviewMode(true);
		// JavaScript stays off for the loaded page.
		viewSettings.setJavaScriptEnabled(false);

		map_pic.setWebViewClient(new myWebClient());

		// In es_ES the page starts loading and a centred loading toast appears; other locales
		// first get the Spanish-content toast, then the same load.
		if (Locale.getDefault().toString().equals("es_ES")) {
			map_pic.loadUrl(action);
			Toast msg = Toast.makeText(Enlace.this, getString(R.string.loading), Toast.LENGTH_LONG);
        	msg.setGravity(Gravity.CENTER, 0, 0);
        	msg.show();
		}else{
			Toast msg1 = Toast.makeText(Enlace.this,getString(R.string.spanish_version), Toast.LENGTH_LONG);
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
		// Back goes through the WebView history and falls through to the activity only when that
		// history is empty.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && map_pic.canGoBack()) {
			map_pic.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, VOLVER_A_METRO, 0, getString(R.string.volver_metro));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only VOLVER_A_METRO is handled, and it closes this screen; any other id returns false.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case VOLVER_A_METRO:
			finish();
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Keeps every followed link inside this WebView.
	 */
	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}
}
