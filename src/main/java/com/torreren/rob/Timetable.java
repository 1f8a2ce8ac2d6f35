/*
 * Opens transit line timetable pages inside an embedded WebView, picking a Spanish or English page
 * from the device's default locale. onCreate configures the WebView, attaches myWebClient so
 * followed links stay in it, looks up seventeen buttons and gives each a listener that loads one
 * page into the shared map_pic view. Each listener checks the locale at click time, so a locale
 * change while the screen is open affects the next click. The first line's timetable is loaded at
 * startup so the view does not open blank.
 */
package com.torreren.rob;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Locale;

public class Timetable extends Activity {

    /**
     * Shared by every click listener below; it is assigned in onCreate before any listener is
     * registered.
     */
    WebView map_pic;
    /**
     * One button per page: l1 to l12 for the numbered lines, then r, ml1 to ml3, and bici for the
     * bicycle rules page; all are looked up in onCreate after the layout is set.
     */
    Button   l1, l2, l3, l4, l5, l6, l7, l8, l9, l10, l11, l12, r, ml1, ml2, ml3, bici;


    /**
     * Only shouldOverrideUrlLoading changes behaviour; onPageStarted just passes through to the
     * base class.
     */
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        // Keep every navigation inside the WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading the URL here and returning true means this WebView, not another app, handles
            // the link.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Must run before the findViewById calls, which search this layout; an id missing from it
        // yields null and a crash at the setOnClickListener call that uses it.
        setContentView(R.layout.metro_map_timetable);

        map_pic = (WebView) findViewById(R.id.map_pic);
        WebSettings ws = map_pic.getSettings();

        // Zoom support plus built-in controls allow pinch zoom on the page; wide viewport with
        // overview mode starts the page zoomed out to fit the screen width.
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        // The timetable pages are loaded as full web pages, with their scripts allowed to run.
        ws.setJavaScriptEnabled(true);

        // Without a client set, link taps would be passed to the system to open elsewhere;
        // myWebClient keeps them here.
        map_pic.setWebViewClient(new myWebClient());

        l1   = (Button) findViewById(R.id.l1);
        l2   = (Button) findViewById(R.id.l2);
        l3   = (Button) findViewById(R.id.l3);
        l4   = (Button) findViewById(R.id.l4);
        l5   = (Button) findViewById(R.id.l5);
        l6   = (Button) findViewById(R.id.l6);
        l7   = (Button) findViewById(R.id.l7);
        l8   = (Button) findViewById(R.id.l8);
        l9   = (Button) findViewById(R.id.l9);
        l10  = (Button) findViewById(R.id.l10);
        l11  = (Button) findViewById(R.id.l11);
        l12  = (Button) findViewById(R.id.l12);
        r    = (Button) findViewById(R.id.r);
        ml1  = (Button) findViewById(R.id.ml1);
        ml2  = (Button) findViewById(R.id.ml2);
        ml3  = (Button) findViewById(R.id.ml3);
        bici = (Button) findViewById(R.id.bici);

        // The match is exact on the full locale string: "es_ES" gets the Spanish page, while
        // "es_MX", plain "es" or "en_US" all get the English one; the "#line-timetable" fragment
        // points to the timetable section of the page.
        l1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-1#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-1#line-timetable");
                }
            }
        });
        l2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-2#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-2#line-timetable");
                }
            }
        });
        l3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-3#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-3#line-timetable");
                }
            }
        });
        l4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-4#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-4#line-timetable");
                }
            }
        });
        l5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-5#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-5#line-timetable");
                }
            }
        });
        l6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-6-circular#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-6-circular#line-timetable");
                }
            }
        });
        l7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-7#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-7#line-timetable");
                }
            }
        });
        l8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-8#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-8#line-timetable");
                }
            }
        });
        l9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-9#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-9#line-timetable");
                }
            }
        });
        l10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-10#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-10#line-timetable");
                }
            }
        });
        l11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-11#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-11#line-timetable");
                }
            }
        });
        l12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-12-metrosur#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-12-metrosur#line-timetable");
                }
            }
        });
        // The r button goes to the "ramal" page, which follows the same path scheme as the
        // numbered lines.
        r.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/ramal#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/ramal#line-timetable");
                }
            }
        });
        // The three ml buttons follow the same pattern with slugs "ml1", "ml2" and "ml3".
        ml1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/ml1#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/ml1#line-timetable");
                }
            }
        });
        ml2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/ml2#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/ml2#line-timetable");
                }
            }
        });
        ml3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/linea/ml3#line-timetable");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/linea/ml3#line-timetable");
                }
            }
        });
        // Unlike the line buttons, the two bicycle pages differ in their whole path, not just the
        // language segment, so both URLs must be kept in step by hand.
        bici.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Locale.getDefault().toString().equals("es_ES")) {
                    map_pic.loadUrl("https://www.metromadrid.es/es/viaja-en-metro/reglamento-del-viajero/acceso-con-bicicleta-a-la-red-de-metro");
                } else {
                    map_pic.loadUrl("https://www.metromadrid.es/en/travel-in-the-metro/passenger-regulations/bicycle-access-in-the-metro-network");
                }
            }
        });
        if (Locale.getDefault().toString().equals("es_ES")) {
            map_pic.loadUrl("https://www.metromadrid.es/es/linea/linea-1#line-timetable");
        } else {
            map_pic.loadUrl("https://www.metromadrid.es/en/linea/linea-1#line-timetable");
        }
    }

}
