/*
 * Shows a zoomable WebView that, on creation, opens the Wikipedia section on mobile phone coverage
 * in the Madrid metro. Two buttons switch the view to that section or to a metro library page.
 * Links tapped inside the page load in the same view through myWebClient. Any file the page offers
 * for download goes to the system DownloadManager and is saved to the public Downloads folder. The
 * device locale decides only the language of the library page and whether a toast warns that the
 * coverage page is in Spanish.
 */
package com.torreren.rob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.util.Locale;

public class MobileSignal extends Activity {

    /**
     * Shared by the click listeners and the download listener, so it must be assigned before any
     * of them are registered.
     */
    WebView map_pic;
    Button cobertura;
    Button biblio;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metro_map_signal);
        map_pic = (WebView) findViewById(R.id.map_pic);

        WebSettings webSettings = map_pic.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode makes a page open zoomed out to its full
        // width; the user can then zoom in with the built-in controls.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        // Without this client, tapped links would go to the system browser instead of staying in
        // this view.
        map_pic.setWebViewClient(new myWebClient());
        map_pic.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Called by the WebView whenever the page links to content it cannot display
                // itself; the URL is passed to the DownloadManager unchanged.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                // The file name comes from the Content-Disposition header if present, otherwise
                // from the URL and MIME type.
                String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                // enqueue returns at once and the download runs in the system service, so this
                // toast only reports that the download started.
                Toast.makeText(getApplicationContext(), getString(R.string.descargando) + " '" + filename + "'", Toast.LENGTH_LONG).show();
            }
        });

        cobertura = (Button) findViewById(R.id.cobertura);
        biblio = (Button) findViewById(R.id.biblio);

        cobertura.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The full locale string must be exactly "es_ES", so other Spanish locales such as
                // "es_MX" take the else branch. Both branches load the same page; only the toast
                // differs.
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://es.m.wikipedia.org/wiki/Metro_de_Madrid#Cobertura_de_telefon.C3.ADa_m.C3.B3vil");
                } else {
                    Toast toast = Toast.makeText(MobileSignal.this, getString(R.string.spanish_version), Toast.LENGTH_LONG);
                    // Shown centred at the bottom with no offset, so it does not cover the top of
                    // the page.
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    map_pic.loadUrl("https://es.m.wikipedia.org/wiki/Metro_de_Madrid#Cobertura_de_telefon.C3.ADa_m.C3.B3vil");
                }
            }
        });

        biblio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same exact "es_ES" test; every other locale gets the English library page.
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/viaja-en-metro/bibliometros");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/travel-in-the-metro/bibliometros-metro-library-service");
                }
            }
        });

        // Repeats the coverage button's logic so the screen opens on that page without a tap.
        if (Locale.getDefault().toString().equals("es_ES")) {
            map_pic.loadUrl("https://es.m.wikipedia.org/wiki/Metro_de_Madrid#Cobertura_de_telefon.C3.ADa_m.C3.B3vil");
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.spanish_version), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            map_pic.loadUrl("https://es.m.wikipedia.org/wiki/Metro_de_Madrid#Cobertura_de_telefon.C3.ADa_m.C3.B3vil");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Set image format to allow smooth transitions
        Window window = getWindow();
        // Applied once the window exists; a 32-bit format avoids colour banding during
        // transitions.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Keeps every navigation inside map_pic.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true tells the WebView the request is handled, so
            // no external app is launched.
            view.loadUrl(url);
            return true;
        }
    }
}
