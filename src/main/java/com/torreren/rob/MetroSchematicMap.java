/*
 * Shows the schematic map image bundled in the app's assets inside a WebView with built-in zoom
 * controls, a wide viewport and overview mode so the whole image fits at first, and scripting
 * turned off. After attachment, the window format is raised to RGBA_8888 to reduce banding.
 */
package com.torreren.rob;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MetroSchematicMap extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.metro_map);

		WebView mapView = ((WebView) findViewById(R.id.map_pic));

		// Zoom and overview options for displaying the GIF map
		WebSettings settings = mapView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		// Overview mode together with the wide viewport scales the image out until it fits the
		// screen width.
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(false);

		mapView.loadUrl("file:///android_asset/plano_esp.gif");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Eliminates color banding
		window.setFormat(PixelFormat.RGBA_8888);
	}

}
