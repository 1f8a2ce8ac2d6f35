/*
 * Checks the metro screens reached from MainMetro, after setup grants location permissions and
 * runs the preferences update. map takes the map from a screen's map fragment, marker finds a
 * marker by the start of its snippet, and moveTo feeds a GPS fix and idles the main looper so the
 * location listeners have run. lineMap opens a line's screen through the Lines list, and open
 * clicks a MainMetro button and waits for the started screen. The tests check markers, info
 * windows and their distances, address search and its history, the nearby list, station alerts
 * through PendingIntent and notifications, and the pages of the timetable tabs.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** MainMetro's metro jobs: lines, line and nearby maps, the nearby list, station alerts, timetables and fares. */
@RunWith(RobolectricTestRunner.class)
public class MetroMapsTest {

    private Application app;
    /**
     * Kept so a test can switch the "alertMetro" preference on this same instance before it opens
     * a screen.
     */
    private Preferencias settings;

    @Before
    public void updateData() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        settings = Robolectric.buildActivity(Preferencias.class).setup().get();
        DataUpdateTest.run(settings, "updateNow");
    }

    static GoogleMap map(FragmentActivity a) {
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.MapDisplayMapView)).getMapAsync(g -> m[0] = g);
        // m[0] is only set by the callback, so this returns null unless the map was delivered
        // before getMapAsync returned.
        return m[0];
    }

    /** The marker whose snippet starts with that text (a station's name, an address). */
    static Marker marker(GoogleMap map, String start) {
        // Markers without a snippet are skipped and the first match wins; a prefix such as "Sol\n"
        // keeps Sol from matching other stations whose names start with Sol.
        for (Marker m : map.getMarkers()) if (m.getSnippet() != null && m.getSnippet().startsWith(start)) return m;
        return null;
    }

    private void moveTo(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The fix is stamped with the current time, as a fresh GPS reading would be.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    private LineMap lineMap(int position) {
        Lines lines = Robolectric.buildActivity(Lines.class).setup().get();
        // The position is passed as both position and id, and a null view is enough for the click.
        lines.getListView().performItemClick(null, position, position);
        return (LineMap) Robolectric.buildActivity(LineMap.class, shadowOf(lines).getNextStartedActivity()).setup().get();
    }

    /** The screen that a button of the metro menu opens; the probed ones open once their probe answers. */
    static Intent open(MainMetro menu, int button) throws Exception {
        menu.findViewById(button).performClick();
        // Probed buttons start their screen later, so the wait ends only once a start is queued.
        DataUpdateTest.await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void metroMenuButtonsOpenTheirScreens() throws Exception {
        MainMetro menu = Robolectric.buildActivity(MainMetro.class).setup().get();
        assertEquals(MetroForm.class.getName(), open(menu, R.id.form_button).getComponent().getClassName());
        assertEquals(Lines.class.getName(), open(menu, R.id.lines_button).getComponent().getClassName());
        assertEquals(MetroMap.class.getName(), open(menu, R.id.map_button).getComponent().getClassName());
        assertEquals(Metro_NewsIncidencias.class.getName(), open(menu, R.id.metro_disruptions_button).getComponent().getClassName());
        assertEquals(PricesTimetable.class.getName(), open(menu, R.id.prices_button).getComponent().getClassName());
        assertEquals(ProximityDisplay.class.getName(), open(menu, R.id.proximity_button).getComponent().getClassName());
    }

    @Test
    public void aLineOpensItsMapSchematicAndDetails() throws Exception {
        LineMap line = lineMap(0);
        TabHost tabs = line.getTabHost();
        GoogleMap map = map((FragmentActivity) HomeTest.child(tabs, "carto"));
        List<String> names = new ArrayList<String>();
        for (Marker m : map.getMarkers()) names.add(m.getSnippet().split("\n")[0]);
        List<String> line1 = Arrays.asList("Sol", "Gran Vía", "Tribunal", "Bilbao", "Atocha", "Pinar de Chamartín");
        assertEquals(line1, names);
        // A marker's title holds its station page address, which a click on its info window opens.
        assertEquals("https://www.metromadrid.es/es/estacion/sol", map.getMarkers().get(0).getTitle());

        List<String> schema = IncidentsTest.<String>rows((ListView) HomeTest.child(tabs, "schema").findViewById(R.id.estaciones));
        assertEquals(line1.size(), schema.size());
        // A schematic row is the station name, a newline, the "e" string and its connections.
        assertEquals("Sol\n" + app.getString(R.string.e) + " L2, L3, Cercanías", schema.get(0));
        assertEquals("https://www.metromadrid.es/es/linea/linea-1", WebPagesTest.loaded(HomeTest.child(tabs, "plano")));
    }

    @Test
    public void lineDetailsNameEachKindOfLineAsTheMetroSiteDoes() throws Exception {
        // The code array is indexed like the Lines list, so each position's "key" extra must equal
        // the code at that index.
        String[] codes = app.getResources().getStringArray(R.array.lineas_codigos);
        String[] pages = {"linea-6-circular", "linea-12-metrosur", "ramal", "ml2"};
        // Positions 5, 11, 12 and 14 pair with the page names above, one per special kind of line.
        int[] positions = {5, 11, 12, 14};
        LineMap line = null;
        for (int i = 0; i < pages.length; i++) {
            line = lineMap(positions[i]);
            assertEquals(codes[positions[i]], line.getIntent().getStringExtra("key"));
            assertEquals("https://www.metromadrid.es/es/linea/" + pages[i], WebPagesTest.loaded(HomeTest.child(line.getTabHost(), "plano")));
        }
        // Metro Ligero 2 has its own marker icons: the station database stores it as "ML 2".
        assertEquals(1, map((FragmentActivity) HomeTest.child(line.getTabHost(), "carto")).getMarkers().size());
    }

    @Test
    public void lineMapSearchesAddressesAndOpensAStationPage() throws Exception {
        // With the Geocoder reported absent, the address search must find its places by other
        // means.
        ShadowGeocoder.setIsPresent(false);
        LineMap line = lineMap(0);
        FragmentActivity screen = (FragmentActivity) HomeTest.child(line.getTabHost(), "carto");
        GoogleMap map = map(screen);
        moveTo(40.41551, -3.70742); // Plaza Mayor, where the device's geocoder finds no address
        // Requesting the own-position info window exercises the address lookup that finds nothing
        // at that spot.
        map.getInfoWindowAdapter().getInfoWindow(marker(map, app.getString(R.string.tu_ubicacion)));

        TextView text = screen.findViewById(R.id.location);
        text.setText("Puerta del Sol");
        screen.findViewById(R.id.go).performClick();
        // The searched place appears as a marker asynchronously, so the test waits for it.
        DataUpdateTest.await(() -> marker(map, "Puerta del Sol") != null);
        // The latitude must match to within 1e-5 degrees.
        assertEquals(40.41696, marker(map, "Puerta del Sol").getPosition().latitude, 1e-5);
        // The successful search is added to the address history that newHistory() reads.
        assertTrue(Arrays.asList(newHistory().getAllCountries()).contains("Puerta del Sol"));

        text.setText("Calle que no existe");
        screen.findViewById(R.id.go).performClick();
        // An unknown address gives the geocoder toast and no marker.
        DataUpdateTest.await(() -> app.getString(R.string.geocoder).equals(ShadowToast.getTextOfLatestToast()));

        Marker sol = marker(map, "Sol\n");
        View window = map.getInfoWindowAdapter().getInfoWindow(sol);
        String distance = ((TextView) window.findViewById(R.id.distancia)).getText().toString();
        // The distance to Sol is three hundred and something metres, written with the "5" and
        // "menosdeunahora" strings in brackets.
        assertTrue(distance, distance.matches(app.getString(R.string.aqui) + " 3\\d\\d " + app.getString(R.string.unidad_metro)
                + " \\(5 " + app.getString(R.string.menosdeunahora) + "\\) " + app.getString(R.string.sito)));
        map.getOnInfoWindowClickListener().onInfoWindowClick(sol);
        Intent page = shadowOf(screen).getNextStartedActivity();
        // Clicking the info window starts Enlace, and the page it loads is the marker's title.
        assertEquals(sol.getTitle(), WebPagesTest.loaded(Robolectric.buildActivity(Enlace.class, page).setup().get()));
    }

    @Test
    public void aSearchAfterDeletingTheAddressHistoryStillFindsTheAddress() throws Exception {
        ShadowGeocoder.setIsPresent(false);
        for (FragmentActivity screen : Arrays.asList(Robolectric.buildActivity(ProximityDisplay.class).setup().get(),
                (FragmentActivity) HomeTest.child(lineMap(0).getTabHost(), "carto"))) {
            // The menu item Menu.FIRST + 1 is used here, as the test's name says, to delete the
            // address history before searching.
            shadowOf(screen).clickMenuItem(Menu.FIRST + 1);
            ((TextView) screen.findViewById(R.id.location)).setText("Puerta del Sol");
            screen.findViewById(R.id.go).performClick();
            // The search must still put a marker on both screens.
            DataUpdateTest.await(() -> marker(map(screen), "Puerta del Sol") != null);
        }
    }

    /** After going to the background and coming back, each screen that hears station alerts holds one receiver for them. */
    @Test
    public void screensComingBackHoldOneStationAlertReceiverEach() throws Exception {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        for (Activity screen : Arrays.asList(Robolectric.buildActivity(ProximityDisplay.class).setup().get(), HomeTest.child(lineMap(0).getTabHost(), "carto"))) {
            host.callActivityOnPause(screen);
            host.callActivityOnResume(screen);
        }
        // Exactly two receivers, one per screen, so a pause and resume leaves no duplicate
        // registrations.
        assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent("com.contactapp.rob.action.PROXIMITY_ALERT")).size());
    }

    private SQLiteCountryAssistant newHistory() {
        SQLiteCountryAssistant history = new SQLiteCountryAssistant(app);
        // The history is opened before getAllCountries is called on it.
        history.openDB();
        return history;
    }

    @Test
    public void infoWindowsOfOwnPlaceAndOfNearAndFarStations() {
        ProximityDisplay screen = Robolectric.buildActivity(ProximityDisplay.class).setup().get();
        GoogleMap map = map(screen);
        // No markers until the first fix.
        assertEquals(0, map.getMarkers().size());
        moveTo(40.45306, -3.68835); // Santiago Bernabéu
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        Marker me = marker(map, app.getString(R.string.tu_ubicacion));

        View window = adapter.getInfoWindow(me);
        // The own position's window shows no distance and hides the link, and clicking it starts
        // nothing.
        assertEquals("", ((TextView) window.findViewById(R.id.distancia)).getText().toString());
        assertEquals(View.INVISIBLE, window.findViewById(R.id.enlace).getVisibility());
        map.getOnInfoWindowClickListener().onInfoWindowClick(me);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // More than 110 minutes on foot: the distance in km and no time.
        String far = ((TextView) adapter.getInfoWindow(marker(map, "Puerta del Sur")).findViewById(R.id.distancia)).getText().toString();
        // The far station is shown as 1x.x km; both decimal separators are accepted because the
        // format depends on the locale.
        assertTrue(far, far.matches(app.getString(R.string.aqui) + " 1\\d[.,]\\d " + app.getString(R.string.unidad_kilometro) + " " + app.getString(R.string.sito)));
        String sol = ((TextView) adapter.getInfoWindow(marker(map, "Sol\n")).findViewById(R.id.distancia)).getText().toString();
        // The Sol marker's distance carries the "unahoraycuarto" text in brackets.
        assertTrue(sol, sol.contains("(" + app.getString(R.string.unahoraycuarto) + ")"));
    }

    @Test
    public void nearbyStationsAppearAfterAFixAndTheListGivesTheNearest() {
        ProximityDisplay screen = Robolectric.buildActivity(ProximityDisplay.class).setup().get();
        assertEquals(0, map(screen).getMarkers().size());
        moveTo(40.41693, -3.70347);
        assertTrue(marker(map(screen), "Pinar de Chamartín\n") != null);
        assertTrue(marker(map(screen), "Puerta del Sur\n") != null);

        List<String> list = IncidentsTest.<String>rows(Robolectric.buildActivity(ProximityDisplayList.class).setup().get().getListView());
        assertEquals(10, list.size());
        assertEquals("Sol\n3 " + app.getString(R.string.unidad_metro) + " (1, 2, 3)", list.get(0));
        assertTrue(list.get(1).startsWith("Gran Vía\n3"));
        assertTrue(list.get(2).startsWith("Callao\n3"));
    }

    @Test
    public void withoutAKnownFixTheListWaitsForTheFirst() {
        ProximityDisplayList screen = Robolectric.buildActivity(ProximityDisplayList.class).setup().get();
        // The list has no adapter until a fix arrives, and is filled once moveTo delivers one.
        assertNull(screen.getListAdapter());
        moveTo(40.34560, -3.81220);
        // The fix sits at Puerta del Sur, so the first row reads zero metres.
        assertTrue(IncidentsTest.<String>rows(screen.getListView()).get(0).startsWith("Puerta del Sur\n0 "));
    }

    private PendingIntent alert(int station) {
        // With FLAG_NO_CREATE the result is null unless the app has already registered this
        // broadcast with that request code; the code is the station number.
        return PendingIntent.getBroadcast(app, station, new Intent("com.contactapp.rob.action.PROXIMITY_ALERT"), PendingIntent.FLAG_NO_CREATE);
    }

    @Test
    public void enteringAStationRadiusPostsTheAlertOnlyWhenItIsOn() throws Exception {
        Robolectric.buildActivity(ProximityDisplay.class).setup();
        ShadowLooper.idleMainLooper();
        // With the alert preference off, opening the map registers no alert for station 1.
        assertNull(alert(1));

        ((CheckBoxPreference) settings.findPreference("alertMetro")).setChecked(true);
        Robolectric.buildActivity(ProximityDisplay.class).setup();
        // Registering happens after setup() returns, so the test waits for it.
        DataUpdateTest.await(() -> alert(1) != null);
        assertEnteringSolNotifies();
    }

    private void assertEnteringSolNotifies() throws Exception {
        // The extra says the device entered the radius; the notification is then read back under
        // id 1.
        alert(1).send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(app.getString(R.string.tit_dialogo), n.extras.getString(Notification.EXTRA_TITLE));
        // The notification names Sol, so station 1 is Sol.
        assertEquals(app.getString(R.string.msn_dialogo1) + " Sol!", n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The alerts are for when the map is not looked at: with the screen paused and stopped, an alert still notifies. */
    @Test
    public void aStationAlertNotifiesWhileTheMapScreenIsStopped() throws Exception {
        ((CheckBoxPreference) settings.findPreference("alertMetro")).setChecked(true);
        ActivityController<ProximityDisplay> screen = Robolectric.buildActivity(ProximityDisplay.class).setup();
        DataUpdateTest.await(() -> alert(1) != null);
        // The screen is paused and stopped before the alert fires, and the notification must still
        // appear.
        screen.pause().stop();
        assertEnteringSolNotifies();
    }

    @Test
    public void timetableFaresAndCoverageTabsOpenTheirPages() throws Exception {
        PricesTimetable screen = Robolectric.buildActivity(PricesTimetable.class).setup().get();
        TabHost tabs = screen.getTabHost();
        // The timetable, fares and coverage tabs use the tags "carto", "schema" and "phone", which
        // are also used by the line screen's tabs.
        assertTrue(WebPagesTest.loaded(HomeTest.child(tabs, "carto")).endsWith("/linea/linea-1#line-timetable"));
        assertEquals("https://www.crtm.es/billetes-y-tarifas/billetes-y-abonos/metro-de-madrid.aspx", WebPagesTest.loaded(HomeTest.child(tabs, "schema")));
        assertTrue(WebPagesTest.loaded(HomeTest.child(tabs, "phone")).contains("wikipedia.org/wiki/Metro_de_Madrid#Cobertura"));
    }
}
