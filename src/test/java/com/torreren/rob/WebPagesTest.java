/*
 * Opens each screen that shows a page or map in a WebView, passing the extras its callers give,
 * and checks the last URL its WebView was asked to load. Tabbed screens are reached through
 * HomeTest.child by tab tag. Button clicks, radio choices and a link handed to the WebViewClient
 * are expected to change the loaded page.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens that show a map or a page in a WebView, opened with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    static Activity open(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        // Extras come in key, value pairs, so callers pass an even count; an odd one would read
        // past the end of the array.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The page last asked of the screen's WebView: map_pic, or the one the screen made itself. */
    static String loaded(Activity a) {
        WebView wv = a.findViewById(R.id.map_pic);
        // Screens without a map_pic view are expected to have their WebView as the first child of
        // the content view; the cast fails otherwise.
        if (wv == null) wv = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // Each later loadUrl replaces this value, so it always reflects the latest click.
        return shadowOf(wv).getLastLoadedUrl();
    }

    @Test
    public void metroMapOpensFiveTabsEachShowingItsAssetMap() throws Exception {
        MetroMap map = (MetroMap) open(MetroMap.class);
        TabHost tabs = map.getTabHost();
        assertEquals("file:///android_asset/plano_esp.gif", loaded(HomeTest.child(tabs, "schema")));
        assertEquals("file:///android_asset/turista.gif", loaded(HomeTest.child(tabs, "tourist")));
        assertEquals("file:///android_asset/cercanias.png", loaded(HomeTest.child(tabs, "cercanias")));
        assertEquals("file:///android_asset/plano_bici.gif", loaded(HomeTest.child(tabs, "bici")));
        Activity carto = HomeTest.child(tabs, "carto");
        assertEquals("file:///android_asset/plano_c_esp.gif", loaded(carto));
        // The carto tab swaps between its two maps and back on these buttons.
        carto.findViewById(R.id.metro_sur).performClick();
        assertEquals("file:///android_asset/metro_sur.gif", loaded(carto));
        carto.findViewById(R.id.metro).performClick();
        assertEquals("file:///android_asset/plano_c_esp.gif", loaded(carto));
        // Opening each asset throws IOException if the file is not packaged, which fails the test.
        for (String asset : new String[] {"plano_esp.gif", "plano_c_esp.gif", "metro_sur.gif", "turista.gif", "cercanias.png", "plano_bici.gif"}) {
            map.getAssets().open(asset).close();
        }
    }

    @Test
    public void timetableLoadsThePageOfThePressedLine() {
        Activity t = open(Timetable.class);
        t.findViewById(R.id.l6).performClick();
        // Only the end of the page is checked, so the site's base address can change without
        // breaking the test.
        assertTrue(loaded(t).contains("/linea/linea-6-circular#line-timetable"));
        t.findViewById(R.id.ml2).performClick();
        assertTrue(loaded(t).endsWith("/linea/ml2#line-timetable"));
    }

    @Test
    public void mobileSignalButtonsSwitchBetweenCoverageAndLibraryPages() {
        Activity m = open(MobileSignal.class);
        // Kept so the page can be compared after switching away and back.
        String coverage = loaded(m);
        assertTrue(coverage.contains("wikipedia.org/wiki/Metro_de_Madrid#Cobertura"));
        m.findViewById(R.id.biblio).performClick();
        assertTrue(loaded(m).contains("bibliometros"));
        m.findViewById(R.id.cobertura).performClick();
        assertEquals(coverage, loaded(m));
    }

    @Test
    public void linksTappedInTheTimetableAndCoveragePagesOpenInTheirView() {
        String link = "https://www.metromadrid.es/es/linea/linea-2";
        for (Class<? extends Activity> screen : Arrays.asList(Timetable.class, MobileSignal.class)) {
            Activity a = open(screen);
            WebView page = a.findViewById(R.id.map_pic);
            // Calls the client as the WebView would for a tapped link; the link is expected to
            // load in the same WebView.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
            assertEquals(link, loaded(a));
        }
    }

    @Test
    public void renfeRadioChoicePicksThePage() {
        Activity r = open(RenfeApp.class);
        // The first page loads on opening, before any choice is made.
        assertEquals("https://transportemadrid.es/renfe/madrid.html", loaded(r));
        r.findViewById(R.id.opcion3).performClick();
        r.findViewById(R.id.seleccionar_renfe).performClick();
        assertEquals("https://twitter.com/Renfe?lang=es", loaded(r));
        r.findViewById(R.id.opcion2).performClick();
        r.findViewById(R.id.seleccionar_renfe).performClick();
        assertEquals("https://transportemadrid.es/renfe", loaded(r));
    }

    @Test
    public void emtLineInfoFaresAndPlans() throws Exception {
        EMT_tarifas_info info = (EMT_tarifas_info) open(EMT_tarifas_info.class, "key1", "27 Embajadores - Plaza Castilla", "key2", "27");
        // key2 carries the line number used in the carto tab's article; key1 holds the full line
        // name.
        assertEquals("https://es.m.wikipedia.org/wiki/L\u00ednea_27_(EMT_Madrid)", loaded(HomeTest.child(info.getTabHost(), "carto")));
        assertTrue(loaded(HomeTest.child(info.getTabHost(), "schema")).contains("crtm.es/billetes-y-tarifas/billetes-y-abonos/autobuses-emt.aspx"));
        // The ida map turns S.E.702 into SE702A; the vuelta map below turns 27 into 27B.
        assertEquals("https://www.emtmadrid.es/data/mapasLineas/LineaSE702A.png",
                loaded(open(EMT_Map_ida_WV.class, "linea", "S.E.702", "linea_mapa", "S.E.702 Aeropuerto")));
        assertEquals("https://www.emtmadrid.es/data/mapasLineas/Linea27B.png",
                loaded(open(EMT_Map_vuelta_WV.class, "linea", "27", "linea_mapa", "27 Embajadores")));
    }

    @Test
    public void interurbanAndUrbanPages() {
        String viewer = "https://docs.google.com/gview?embedded=true&url=";
        assertEquals(viewer + "http://www.crtm.es/datos_lineas/horarios/8402H1.pdf", loaded(open(Blasa_Map_ida_WV.class, "linea", "402")));
        assertEquals(viewer + "https://www.crtm.es/datos_lineas/horarios/8402H2.pdf", loaded(open(Blasa_Map_vuelta_WV.class, "linea", "402")));
        assertTrue(loaded(open(Blasa_Map_stops_return_WV.class, "linea", "402")).contains("&xh_CLAVE=402&"));
        assertTrue(loaded(open(Blasa_Map_tarifas_WV.class, "linea", "402")).contains("autobuses-interurbanos.aspx"));
        // With no extras at all the page still loads through the document viewer.
        assertTrue(loaded(open(Blasa_Map_stops_departure_WV.class)).startsWith(viewer));
        // UrbanosWV takes the full PDF address in linea and wraps it in the viewer prefix.
        assertEquals(viewer + "http://example.org/L1.pdf", loaded(open(UrbanosWV.class, "linea", "http://example.org/L1.pdf")));
    }
}
