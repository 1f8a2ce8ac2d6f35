/*
 * Runs the door-to-door route form end to end under Robolectric against the directions service
 * named in the class comment. route() types both addresses, submits, builds the results screen
 * from the started intent and polls until its text leaves the searching placeholder. Tests then
 * check the results text views, the route widget's stored row, the route map's polylines and
 * markers, the favourites spinner and the typed-address suggestions. Each form() call builds a new
 * activity, which is how tests see what was stored by an earlier one. Before an address lookup the
 * Geocoder shadow is reported absent, and the tests expect the lookup to go through the geocoding
 * service.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

/** The door-to-door route, run from its form against the replacement server's directions service. */
@RunWith(RobolectricTestRunner.class)
public class RutaconjuntaTest {

    /**
     * A new activity each time, so stored favourites and suggestions are read again on every call.
     */
    private static RutaconjuntaForm form() {
        return Robolectric.buildActivity(RutaconjuntaForm.class).setup().get();
    }

    /**
     * Fails unless the started intent targets the expected screen, then builds that screen from
     * it; the intent is consumed from the queue.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types both addresses, submits and waits for the results screen to show the route or no route. */
    private static Resultados_total route(RutaconjuntaForm form, String from, String to) throws Exception {
        ((TextView) form.findViewById(R.id.start_total)).setText(from);
        ((TextView) form.findViewById(R.id.total_destintation)).setText(to);
        form.findViewById(R.id.submit_button).performClick();
        Resultados_total results = next(form, Resultados_total.class);
        // Polling until the text differs from the searching placeholder ends both when a route
        // arrives and when the no-route text is shown.
        DataUpdateTest.await(() -> !text(results, R.id.resultado_ruta).equals(results.getString(R.string.buscando_ruta)));
        return results;
    }

    /** A metro step of the route text, as the route parsers write it. */
    private static String step(Activity a, String from, String towards, String line, String to) {
        // Built from the same resource strings the parsers use: the from label and station, the
        // take label with Metro hacia and the direction, the line label and line, then the until
        // label and station, ending with a period.
        return a.getString(R.string.desde) + " " + from + ", " + a.getString(R.string.coge) + " Metro hacia " + towards + ", "
                + a.getString(R.string.linea_total) + " " + line + ", " + a.getString(R.string.hasta_total) + " " + to + ".";
    }

    @Test
    public void fullAndBasicRoutesShowStepsDurationAndDistance() throws Exception {
        RutaconjuntaForm form = form();
        Resultados_total full = route(form, "Puerta del Sol, Madrid", "Estadio Santiago Bernabéu");
        String steps = text(full, R.id.resultado_ruta);
        assertTrue(steps, steps.contains(step(full, "Sol", "Nuevos Ministerios", "L1", "Nuevos Ministerios")));
        // Only the full route carries walking sub-steps such as this one; the basic route below
        // must not contain them.
        assertTrue(steps, steps.contains("Continúa hasta Sol"));
        assertTrue(text(full, R.id.resultado_origen).startsWith("Puerta del Sol, 28013 Madrid"));
        // Pattern.quote keeps the label text literal; the rest matches a whole number of minutes
        // and a distance with a decimal comma, such as 12 min - 3,4 km.
        assertTrue(text(full, R.id.resultado_duracion).matches(Pattern.quote(full.getString(R.string.duracion_total)) + " \\d+ min - "
                + Pattern.quote(full.getString(R.string.distancia_total)) + " \\d+,\\d km"));

        ((android.widget.RadioButton) form.findViewById(R.id.opcion2)).setChecked(true);
        // The second option is checked just before this route, so this search uses the basic
        // route.
        Resultados_total basic = route(form, "Plaza Mayor", "Museo del Prado");
        steps = text(basic, R.id.resultado_ruta);
        assertTrue(steps, steps.contains(step(basic, "Ópera", "Atocha", "L2", "Atocha")));
        assertFalse(steps, steps.contains("Continúa"));
        assertTrue(text(basic, R.id.resultado_destino).startsWith("Calle de Ruiz de Alarcón 23"));

        // the last route is the one the route widget offers
        DBAdapter_Widget_Total widget = new DBAdapter_Widget_Total(form);
        widget.open();
        // Row 1 holds the latest route: column 1 is the origin, 2 the destination and 5 the step
        // text shown on screen.
        Cursor c = widget.getTitle(1);
        assertEquals("Plaza Mayor", c.getString(1));
        assertEquals("Museo del Prado", c.getString(2));
        assertEquals(steps, c.getString(5));
        widget.close();
    }

    @Test
    public void unknownPlaceGivesNoRouteAndBadAddressesAreRefused() throws Exception {
        RutaconjuntaForm form = form();
        // An address the service cannot place gives the no-route text and leaves both the map and
        // the favourite buttons disabled.
        Resultados_total none = route(form, "Calle Inventada 99", "Plaza Mayor");
        assertEquals(none.getString(R.string.sin_ruta), text(none, R.id.resultado_ruta));
        assertFalse(none.findViewById(R.id.boton_mapa_total).isEnabled());
        assertFalse(none.findViewById(R.id.boton_fav_total).isEnabled());

        // The second pair shows that a trailing space does not make two addresses differ; both
        // pairs only show the missing-data toast and start nothing.
        for (String[] pair : new String[][] {{"Sol", "Plaza Mayor"}, {"Plaza Mayor", "Plaza Mayor "}}) {
            ((TextView) form.findViewById(R.id.start_total)).setText(pair[0]);
            ((TextView) form.findViewById(R.id.total_destintation)).setText(pair[1]);
            form.findViewById(R.id.submit_button).performClick();
            assertEquals(form.getString(R.string.faltan_datos), ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(form).getNextStartedActivity());
        }
    }

    @Test
    public void myLocationFillsTheAddressThroughTheGeocodingService() throws Exception {
        RutaconjuntaForm form = form();
        // With no known location yet, the origin location button shows the no-address message.
        form.findViewById(R.id.ubicacion_origen).performClick();
        assertEquals(form.getString(R.string.nodireccion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ShadowGeocoder.setIsPresent(false);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4139);
        here.setLongitude(-3.6922);
        // Once a GPS last known location is set, the destination button fills its field
        // asynchronously, hence the wait for non-empty text.
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        form.findViewById(R.id.ubicacion_destino).performClick();
        DataUpdateTest.await(() -> text(form, R.id.total_destintation).length() > 0);
        assertEquals("Calle de Ruiz de Alarcón 23, 28014 Madrid, España", text(form, R.id.total_destintation));
        // A route to the address filled in this way must give a route, shown by the enabled map
        // button.
        Resultados_total results = route(form, "Templo de Debod", text(form, R.id.total_destintation));
        assertTrue(results.findViewById(R.id.boton_mapa_total).isEnabled());
    }

    @Test
    public void routeMapDrawsOnlyTheLastRouteAndMarksASearchedAddress() throws Exception {
        RutaconjuntaForm form = form();
        // An earlier route is run first so the map can show that it draws only the latest one.
        route(form, "Puerta del Sol", "Hospital La Paz");
        Resultados_total results = route(form, "Plaza Mayor", "Templo de Debod");
        results.findViewById(R.id.boton_mapa_total).performClick();
        ProximityDisplay_Total_sin map = next(results, ProximityDisplay_Total_sin.class);
        GoogleMap[] m = {MetroMapsTest.map(map)};
        // Plaza Mayor, Ópera, Príncipe Pío, Templo de Debod: ten points (walks twice, with their sub-steps), nine lines
        assertEquals(9, m[0].getPolylines().size());
        // The camera is checked to five decimal places.
        assertEquals(40.42404, m[0].getCameraPosition().target.latitude, 1e-5);

        ShadowGeocoder.setIsPresent(false);
        ((AutoCompleteTextView) map.findViewById(R.id.location)).setText("Museo del Prado");
        // The go button searches the typed place and adds a marker asynchronously, titled with the
        // typed text.
        map.findViewById(R.id.go).performClick();
        DataUpdateTest.await(() -> !m[0].getMarkers().isEmpty());
        Marker marker = m[0].getMarkers().get(0);
        assertEquals("Museo del Prado", marker.getTitle());
        assertEquals(-3.69214, marker.getPosition().longitude, 1e-5);
    }

    @Test
    public void bothDirectionsParsersListEachStepOnce() {
        // The parsers get the directions request address directly, with an empty second argument
        // and the application context.
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=Plaza+Mayor&destination=Museo+del+Prado&mode=transit";
        Context app = RuntimeEnvironment.getApplication();
        // walk (with its sub-step), metro, walk (with its sub-step); the basic route leaves out the sub-steps
        Ruta full = new ParserHTMLResultados_total(url, "", app).getRuta();
        // Each parser's entry count must match the size of its entry list: five for the full
        // route, three for the basic one.
        assertEquals(5, full.getNumEntradasMetro());
        assertEquals(5, full.getEntradasMetro().size());
        Ruta basic = new ParserHTMLResultados_total_basica(url, "", app).getRuta();
        assertEquals(3, basic.getNumEntradasMetro());
        assertEquals(3, basic.getEntradasMetro().size());
    }

    @Test
    public void routeMapStillSearchesAfterTheMenuClearsTheAddresses() throws Exception {
        Resultados_total results = route(form(), "Plaza Mayor", "Templo de Debod");
        results.findViewById(R.id.boton_mapa_total).performClick();
        ProximityDisplay_Total_sin map = next(results, ProximityDisplay_Total_sin.class);
        GoogleMap m = MetroMapsTest.map(map);
        // Menu item 2 clears the addresses; the map search must still place a marker afterwards.
        shadowOf(map).clickMenuItem(2);
        ShadowGeocoder.setIsPresent(false);
        ((AutoCompleteTextView) map.findViewById(R.id.location)).setText("Museo del Prado");
        map.findViewById(R.id.go).performClick();
        DataUpdateTest.await(() -> !m.getMarkers().isEmpty());
    }

    @Test
    public void favouriteIsSavedPickedAndDeleted() throws Exception {
        RutaconjuntaForm form = form();
        Spinner favs = form.findViewById(R.id.metro_favs_spinner);
        assertEquals(form.getString(R.string.adapter_vacio), favs.getItemAtPosition(0));
        Resultados_total results = route(form, "Palacio Real", "Plaza de Castilla");
        results.findViewById(R.id.boton_fav_total).performClick();
        // The positive button saves the favourite, after which the button is disabled.
        MetroRouteTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(results.findViewById(R.id.boton_fav_total).isEnabled());

        form = form();
        favs = form.findViewById(R.id.metro_favs_spinner);
        // The heading row gives the favourites count between two label strings, here 1, and the
        // saved favourite is at position 1.
        assertEquals(form.getString(R.string.adapter_1) + " 1 " + form.getString(R.string.adapter_2), favs.getItemAtPosition(0));
        InterurbanBusTest.select(favs, 1);
        assertEquals("Palacio Real", text(form, R.id.start_total));
        assertEquals("Plaza de Castilla", text(form, R.id.total_destintation));

        // After confirming the deletion, only the heading row is left, showing the empty-list
        // text.
        form.findViewById(R.id.delete_fav).performClick();
        MetroRouteTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(form.getString(R.string.adapter_vacio), favs.getItemAtPosition(0));
        assertEquals(1, favs.getCount());
    }

    @Test
    public void typedAddressesAreSuggestedUntilTheMenuClearsThem() throws Exception {
        RutaconjuntaForm form = form();
        // Both routes start at the same place, and the reopened form's origin list holds three
        // entries, so addresses typed in either field are suggested and a repeated one is listed
        // once.
        route(form, "Puerta del Sol", "Parque del Retiro");
        route(form, "Puerta del Sol", "Plaza Mayor");
        AutoCompleteTextView origin = form().findViewById(R.id.start_total);
        assertEquals(3, origin.getAdapter().getCount());
        assertEquals("Parque del Retiro", origin.getAdapter().getItem(1));

        // Menu item 3 clears the stored addresses, so a fresh form suggests none.
        shadowOf(form).clickMenuItem(3);
        assertEquals(0, ((AutoCompleteTextView) form().findViewById(R.id.start_total)).getAdapter().getCount());
    }

    @Test
    public void faresPageFromTheMenu() {
        RutaconjuntaForm form = form();
        // Menu item 1 opens the fares screen, whose loaded page must be on the transport
        // authority's site.
        shadowOf(form).clickMenuItem(1);
        assertTrue(WebPagesTest.loaded(next(form, PreciosWV.class)).startsWith("https://www.crtm.es/"));
    }
}
