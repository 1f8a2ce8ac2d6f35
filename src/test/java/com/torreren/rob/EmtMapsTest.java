/*
 * Tests the bus maps: the single-stop map, the nearby-stops map and list, a line's route tabs, and
 * the stop proximity alert. Before each test, location permissions are granted, GPS is enabled and
 * the data update runs. The class-wide geocoder shadow gives one known address for any point and
 * turns only that address back into a point. sol supplies the device location, and stop and line
 * open screens with the extras the bus form sends.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The EMT maps: a stop on the map, nearby stops, a line's route and stop alerts, after a data update. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmtMapsTest.Callejero.class)
public class EmtMapsTest {

    /** A device geocoder that knows one address, Puerta del Sol, and names any point by it. */
    @Implements(Geocoder.class)
    public static class Callejero {
        /**
         * Reporting a geocoder as present keeps the screens on their geocoding path.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Every point gets the same address line back, with the requested coordinates copied
            // in, whatever max is.
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "Puerta del Sol");
            a.setLatitude(lat);
            a.setLongitude(lon);
            // Returns a mutable ArrayList rather than the fixed singleton list, so a caller that
            // edits the result does not throw.
            return new ArrayList<Address>(Collections.singletonList(a));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Only the exact name resolves, to the same point sol reports. Any other name gives an
            // empty list, which is the path that ends in the geocoder toast.
            return name.equals("Puerta del Sol") ? getFromLocation(40.41690, -3.70350, max) : new ArrayList<Address>();
        }
    }

    private Application app;

    @Before
    public void updateAndAllowLocation() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both permissions and an enabled GPS provider are in place before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DataUpdateTest.run(Robolectric.buildActivity(Preferencias.class).setup().get(), "updateNow");
    }

    private LocationManager lm() {
        return (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    }

    /** The device is at Puerta del Sol. */
    private Location sol() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(40.41690);
        l.setLongitude(-3.70350);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        // The last known location serves screens that read it when they start, simulateLocation
        // reaches listeners already registered, and idling runs their callbacks.
        shadowOf(lm()).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        shadowOf(lm()).simulateLocation(l);
        ShadowLooper.idleMainLooper();
        return l;
    }

    static Marker marker(GoogleMap map, String title) {
        // Returns the first marker with that title, or null, so a missing marker shows up as a
        // NullPointerException in the caller.
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    static List<String> titles(GoogleMap map) {
        List<String> t = new ArrayList<String>();
        for (Marker m : map.getMarkers()) t.add(m.getTitle());
        return t;
    }

    /** The stop screen as the EMT form opens it for stop 72 (its values as the stop database gives them). */
    private EMT2ProximityDisplay stop() {
        // The four extras are the values the stop database holds for stop 72.
        Intent i = new Intent(app, EMT2ProximityDisplay.class).putExtra("key1", "72").putExtra("key2", "Cibeles-Casa de América")
                .putExtra("key3", "40.41954").putExtra("key4", "-3.69267").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(EMT2ProximityDisplay.class, i).setup().get();
    }

    private AlertDialog tap(EMT2ProximityDisplay e2) {
        GoogleMap map = MetroMapsTest.map(e2);
        // A tap on the stop's marker opens the stop dialog, and the latest dialog is taken to be
        // it.
        map.getOnMarkerClickListener().onMarkerClick(marker(map, "72"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The line screen as the EMT form opens it for line 27. */
    private TabHost line(Class<? extends android.app.TabActivity> screen, String direction) {
        // linea, linea_mapa and plano carry the line in the forms the screens use, and ida_vuelta
        // picks the direction.
        Intent i = new Intent(app, screen).putExtra("linea", "6__27___").putExtra("linea_mapa", "27 - Embajadores - Plaza de Castilla")
                .putExtra("plano", "_27___").putExtra("ida_vuelta", direction);
        return Robolectric.buildActivity(screen, i).setup().get().getTabHost();
    }

    /** The line's map tab; the fix comes before the line page's stops, as the page takes a moment. */
    private EMT_Mapa_Ida routeMap(TabHost tabs) throws Exception {
        // Background tasks are paused so the location is delivered before the line page's stops
        // load. runAll then finishes the tasks, and idling the looper applies their results.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // The map tab's activity is taken from the tab host by its tag.
        EMT_Mapa_Ida mi = (EMT_Mapa_Ida) HomeTest.child(tabs, "carto");
        sol();
        tasks.runAll();
        ShadowLooper.idleMainLooper();
        return mi;
    }

    @Test
    public void aStopOnTheMapShowsItsDistanceArrivalsPhotoAndFavourite() throws Exception {
        EMT2ProximityDisplay e2 = stop();
        Location me = sol();
        AlertDialog info = tap(e2);
        Location stop = new Location("");
        // Coordinates are set from float literals so that the computed distance matches, to the
        // metre, the one the dialog shows.
        stop.setLatitude(40.41954f);
        stop.setLongitude(-3.69267f);
        int metres = (int) me.distanceTo(stop);
        String message = shadowOf(info).getMessage().toString();
        // The distance is shown in km with one decimal, followed by metres / 66 as the time
        // figure. For example, 1320 m shows 1.3 and then 20.
        assertTrue(message, message.contains(new DecimalFormat("0.0").format(metres / 1000f) + " " + e2.getString(R.string.away)
                + "\n(" + metres / 66 + " " + e2.getString(R.string.menosdeunahora) + ")"));

        // Clicking the dialog's view opens the arrivals panel for the stop, and the positive
        // button opens the photo screen.
        shadowOf(info).getView().performClick();
        Intent panel = shadowOf(e2).getNextStartedActivity();
        assertEquals(TiemposUrbanos.class.getName(), panel.getComponent().getClassName());
        assertEquals("72", panel.getStringExtra("parada1"));

        MetroRouteTest.press(info, DialogInterface.BUTTON_POSITIVE);
        Intent photo = shadowOf(e2).getNextStartedActivity();
        Foto_Tab place = Robolectric.buildActivity(Foto_Tab.class, photo).setup().get();
        // The photo tab's page ends with the stop's coordinates at six decimals.
        assertTrue(WebPagesTest.loaded(HomeTest.child(place.getTabHost(), "foto")).endsWith("cbll=40.419540,-3.692670"));

        info = tap(e2);
        // The stop is not yet a favourite, so delete is disabled. Neutral adds it through the name
        // dialog, and with the name left empty it is listed as the code.
        assertFalse(info.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        MetroRouteTest.press(info, DialogInterface.BUTTON_NEUTRAL);
        MetroRouteTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[72]", new DBAdapter_Fav_EMT(e2).getAllFavs().toString());
        info = tap(e2);
        assertFalse(info.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        MetroRouteTest.press(info, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new DBAdapter_Fav_EMT(e2).getAllFavs().isEmpty());

        ((EditText) e2.findViewById(R.id.location)).setText("Puerta del Sol");
        // Searching the known address drops a marker on it and stores the search in the address
        // history.
        e2.findViewById(R.id.go).performClick();
        assertEquals(40.41690, marker(MetroMapsTest.map(e2), "Puerta del Sol").getPosition().latitude, 1e-6);
        SQLiteCountryAssistant history = new SQLiteCountryAssistant(e2);
        history.openDB();
        assertEquals("[Puerta del Sol]", java.util.Arrays.toString(history.getAllCountries()));
        history.closeDB();
    }

    @Test
    public void beforeAFixOrWithAnUnknownAddressTheStopMapSaysSo() {
        EMT2ProximityDisplay e2 = stop();
        // Before any location arrives, the dialog holds only a newline and the waiting-time text,
        // with no distance.
        assertEquals("\n" + e2.getString(R.string.tiempo_de_espera_emt_), shadowOf(tap(e2)).getMessage().toString());
        ((EditText) e2.findViewById(R.id.location)).setText("Calle que no existe");
        e2.findViewById(R.id.go).performClick();
        assertEquals(e2.getString(R.string.geocoder), ShadowToast.getTextOfLatestToast());
        // The unknown address adds no marker, so the stop's own marker is the only one.
        assertEquals("[72]", titles(MetroMapsTest.map(e2)).toString());
    }

    @Test
    public void afterTheAddressHistoryIsDeletedASearchIsStillMadeAndRemembered() throws Exception {
        EMT2ProximityDisplay e2 = stop();
        EMT_Mapa_Ida mi = routeMap(line(EMT_PlanoyMapa_Ida.class, "ida"));
        for (android.app.Activity a : new android.app.Activity[] {e2, mi}) {
            // Menu item 2 is used to clear the history before the search, and the search must
            // still be stored afterwards.
            shadowOf(a).clickMenuItem(2);
            ((EditText) a.findViewById(R.id.location)).setText("Puerta del Sol");
            a.findViewById(R.id.go).performClick();
            SQLiteCountryAssistant history = new SQLiteCountryAssistant(a);
            history.openDB();
            assertEquals("[Puerta del Sol]", java.util.Arrays.toString(history.getAllCountries()));
            history.closeDB();
        }
    }

    @Test
    public void nearbyStopsMapAndListShowTheStopsAroundTheDevice() {
        EMTProximityDisplay near = Robolectric.buildActivity(EMTProximityDisplay.class).setup().get();
        sol();
        GoogleMap map = MetroMapsTest.map(near);
        // Markers are in order: the device's own first, then the three stops near it, and the
        // header counts 3.
        assertEquals("[" + app.getString(R.string.tu_ubicacion) + ", 72, 73, 1178]", titles(map).toString());
        assertEquals(app.getString(R.string.paradas_cerca, 3), ((TextView) near.findViewById(R.id.infoaddress)).getText().toString());
        // The info window contents are built before the click, the same order the map uses.
        map.getInfoWindowAdapter().getInfoContents(marker(map, "73"));
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, "73"));
        assertEquals("73", shadowOf(near).getNextStartedActivity().getStringExtra("parada1"));

        ListView list = Robolectric.buildActivity(EMTProximityDisplayList.class).setup().get().getListView();
        // Six stops are listed, nearest first: the first entry is stop 1178 with its label and
        // ends in metres, and the entry at index 5 is 2230.
        assertEquals(6, list.getCount());
        String nearest = (String) list.getItemAtPosition(0);
        assertTrue(nearest, nearest.startsWith(app.getString(R.string.nombre_parada) + " 1178.\n") && nearest.endsWith(" m"));
        assertTrue(((String) list.getItemAtPosition(5)).contains(" 2230."));
    }

    @Test
    public void nearbyListWithoutALocationSaysSoAndListsNothing() {
        // With no last known location, the list stays empty and the no-GPS toast shows.
        shadowOf(lm()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ListView list = Robolectric.buildActivity(EMTProximityDisplayList.class).setup().get().getListView();
        assertEquals(0, list.getCount());
        assertEquals(app.getString(R.string.nogps), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLineRouteShowsItsPlanItsStopsInEachDirectionAndItsLength() throws Exception {
        // 7391 / 1000 gives 7.391, which is formatted with one decimal as 7.4 using the locale's
        // separator.
        String km = new DecimalFormat("0.0").format(7391 / 1000f) + " km. (";
        TabHost ida = line(EMT_PlanoyMapa_Ida.class, "ida");
        assertEquals("https://www.emtmadrid.es/data/mapasLineas/Linea27A.png", WebPagesTest.loaded(HomeTest.child(ida, "schema")));
        EMT_Mapa_Ida mi = routeMap(ida);
        GoogleMap map = MetroMapsTest.map(mi);
        // Index 0 is skipped, leaving the two route stops in order; the return direction lists
        // them reversed.
        assertEquals("[3397, 5210]", titles(map).subList(1, 3).toString());
        assertEquals("27 - Embajadores - Plaza de Castilla, " + km + mi.getString(R.string.ida) + ")",
                ((TextView) mi.findViewById(R.id.infoaddress)).getText().toString());
        map.getInfoWindowAdapter().getInfoContents(marker(map, "5210"));
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, "5210"));
        assertEquals("5210", shadowOf(mi).getNextStartedActivity().getStringExtra("parada1"));

        TabHost vuelta = line(EMT_PlanoyMapa_Vuelta.class, "vuelta");
        assertEquals("https://www.emtmadrid.es/data/mapasLineas/Linea27B.png", WebPagesTest.loaded(HomeTest.child(vuelta, "schema")));
        mi = routeMap(vuelta);
        assertEquals("[5210, 3397]", titles(MetroMapsTest.map(mi)).subList(1, 3).toString());
        assertTrue(((TextView) mi.findViewById(R.id.infoaddress)).getText().toString().endsWith(km + mi.getString(R.string.vuelta) + ")"));
    }

    @Test
    public void stopAlertIsSetOnlyWithTheSettingAndNotifiesOnEntering() throws Exception {
        stop();
        Intent alert = new Intent("com.torreren.rob.action.PROXIMITY_ALERT");
        // FLAG_NO_CREATE returns null when no matching broadcast exists, so without the alertBus
        // setting there is no alert for request code 72.
        assertNull(PendingIntent.getBroadcast(app, 72, alert, PendingIntent.FLAG_NO_CREATE));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("alertBus", true).commit();
        stop();
        PendingIntent set = PendingIntent.getBroadcast(app, 72, alert, PendingIntent.FLAG_NO_CREATE);
        assertNotNull(set);
        // An extra of KEY_PROXIMITY_ENTERING set to true marks an entry into the area, and idling
        // runs the receiver.
        set.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Notification id 1 carries the stop's number in its title and the stop's name in its
        // text.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(R.string.tit_dialogo_emt) + " " + app.getString(R.string.num_parada) + ": 72",
                n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.msn_dialogo1_emt) + " Cibeles-Casa de Am\u00e9rica!", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
