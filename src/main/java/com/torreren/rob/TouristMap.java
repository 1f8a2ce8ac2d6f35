/*
 * Displays a map image bundled in the app's assets in a zoomable WebView with scripts off, then,
 * once attached to its window, sets the window to a 32-bit RGBA pixel format.
 */
package com.torreren.rob;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TouristMap extends Activity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.metro_map);

        WebView map_pic = (WebView) findViewById(R.id.map_pic);
        WebSettings ws = map_pic.getSettings();
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        ws.setJavaScriptEnabled(false);

        map_pic.loadUrl("file:///android_asset/turista.gif");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // RGBA_8888 gives eight bits per channel, alpha included, for drawing the image.
        window.setFormat(PixelFormat.RGBA_8888);
    }
}
