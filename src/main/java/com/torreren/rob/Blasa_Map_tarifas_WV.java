/*
 * Shows the crtm.es interurban bus fares page in a zoomable WebView, with a banner ad below it.
 * Every locale loads the same fixed address. Locales other than es_ES also get a toast from
 * R.string.click_english. The ad view is shown or hidden by its load result, and paused, resumed
 * and destroyed with the activity. The back key steps through WebView history before it leaves the
 * screen.
 */
package com.torreren.rob;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class Blasa_Map_tarifas_WV extends Activity {

    WebView map_pic;
    /**
     * Assigned in onCreate. onResume and onPause use it without a null check.
     */
    private AdView adView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blasa_map_tarifas);
        map_pic = (WebView) findViewById(R.id.map_pic);

        adView = (AdView) this.findViewById(R.id.adView);
        // A failed ad is set to GONE so it leaves no empty strip.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });

        WebSettings webSettings = map_pic.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // Fits the page to the screen width on first load. Zoom controls allow closer views.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);


        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);

        // Force links and redirects to open in the WebView instead of in a browser
        map_pic.setWebViewClient(new myWebClient());

        Intent intent = getIntent();

        String la_linea = intent.getStringExtra("linea") ;

        // Only the exact es_ES locale skips the toast. The page loaded is identical in both
        // branches.
        if(Locale.getDefault().toString().equals("es_ES")){

            map_pic.loadUrl("https://www.crtm.es/billetes-y-tarifas/billetes-y-abonos/autobuses-interurbanos.aspx?idPestana=3");

        } else {

            Toast toast_instruccion = Toast.makeText(Blasa_Map_tarifas_WV.this, getString(R.string.click_english),
                    Toast.LENGTH_LONG);
            toast_instruccion.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast_instruccion.show();

            map_pic.loadUrl("https://www.crtm.es/billetes-y-tarifas/billetes-y-abonos/autobuses-interurbanos.aspx?idPestana=3");

        }

        //Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        Window window = getWindow();
        // Requests a 32-bit RGBA window surface.
        window.setFormat(PixelFormat.RGBA_8888);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Back navigates within the WebView while it has history. Otherwise the default key
        // handling runs.
        if( (keyCode == KeyEvent.KEYCODE_BACK) && map_pic.canGoBack() ){
            map_pic.goBack();
            return true;
        }

        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads resume
        adView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ads Destroy

        if (adView != null) adView.destroy();

    }

    @Override
    public void onPause() {
        // Ads Pause
        adView.pause();

        super.onPause();
    }

    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Keeps link navigation in this WebView by loading the link here and returning true.
            view.loadUrl(url);
            return true;

        }
    }


}
