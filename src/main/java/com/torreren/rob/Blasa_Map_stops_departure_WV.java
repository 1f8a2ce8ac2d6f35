/*
 * Shows a fixed interurban network map PDF in a full-screen WebView built in code. The PDF is
 * loaded through the Google Docs embedded viewer with JavaScript enabled.
 */
package com.torreren.rob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Blasa_Map_stops_departure_WV extends Activity {

    WebView map_pic;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String la_linea = intent.getStringExtra("linea") ;

        WebView webView_1 = new WebView(Blasa_Map_stops_departure_WV.this);
        webView_1.getSettings().setJavaScriptEnabled(true);
        webView_1.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView_1.setWebViewClient(new Blasa_Map_stops_departure_WV.Callback());

        String url ="http://transit-maps.example/metro/planos/plano_interurbanos.pdf";
        // The map address is passed unencoded as the viewer's url parameter.
        webView_1.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
        setContentView(webView_1);

    }

    // Keeps navigation inside the WebView
    private class Callback extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps link loads inside this WebView.
            return(false);
        }

    }

}
