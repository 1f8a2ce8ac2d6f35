/*
 * Runs the settings screen's data update and map download, then reads back what they wrote: data
 * files in private storage, the station and stop databases, and a map file on external storage.
 * The tasks work on a background thread, so run clicks a preference and then polls the main looper
 * until the progress dialog opened by that click is closed. Other test classes reuse run, await
 * and lines to set up the same data.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The data update and the map download, run from the settings screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    /** Runs the main looper until the condition holds: the tasks work on a background thread. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Polls at most 600 times with a 50 ms sleep each time, about 30 seconds, and idles the
        // main looper on each pass so the callbacks posted by the task run.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a timeout fails with this message instead of passing
        // silently.
        assertTrue("timed out", condition.call());
    }

    static List<String> lines(Context context, String file) throws Exception {
        List<String> lines = new ArrayList<String>();
        // Reads a file from the app's private files directory as UTF-8, one list entry per line;
        // try-with-resources closes the reader even when reading throws.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(context.openFileInput(file), "UTF-8"))) {
            for (String l; (l = r.readLine()) != null; ) lines.add(l);
        }
        return lines;
    }

    static void click(Preferencias settings, String key) {
        @SuppressWarnings("deprecation")
        Preference p = settings.findPreference(key);
        // Calls the listener directly; a preference with no click listener would throw a
        // NullPointerException here.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    /** Clicks the setting and waits until the task it runs closes its progress dialog. */
    static void run(Preferencias settings, String key) throws Exception {
        click(settings, key);
        // The latest dialog right after the click is taken to be the task's progress dialog, so
        // the click must open it before returning.
        Dialog progress = ShadowAlertDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void updateNowFillsTheDataFilesAndDatabases() throws Exception {
        Preferencias settings = Robolectric.buildActivity(Preferencias.class).setup().get();
        // Each setting must be found by its key; a missing one fails with its key as the message.
        for (String key : new String[] {"startupUpdate", "updateTime", "alertMetro", "alertBus", "updateMaps"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        run(settings, "updateNow");

        // Each line is a name or label, a percent sign, then a code, and the code format differs
        // per file.
        assertTrue(lines(settings, "datos.dat").contains("Sol%010"));
        assertTrue(lines(settings, "datos_emt.dat").get(0).endsWith("%6__1___"));
        assertTrue(lines(settings, "datos_blasa.dat").get(0).endsWith("%8__591___"));

        // createDataBase comes before openDataBase, and both come before any query; close releases
        // the database at the end.
        DBAdapter_Estaciones stations = DBAdapter_Estaciones1.getDBAdapterInstance(settings);
        stations.createDataBase();
        stations.openDataBase();
        Cursor c = stations.getAllTitles();
        assertTrue(c.moveToFirst());
        // Column 3 holds the station name and column 5 its latitude, which is compared within
        // 1e-4.
        assertEquals("Sol", c.getString(3));
        assertEquals(40.4169, c.getDouble(5), 1e-4);
        stations.close();

        DBAdapter_Paradas stops = DBAdapter_Paradas.getDBAdapterInstance(settings);
        stops.createDataBase();
        stops.openDataBase();
        assertEquals("Cibeles-Casa de América", stops.getAllStops().get(0));
        assertEquals("72", stops.getAllCodes().get(0));
        stops.close();
    }

    @Test
    public void withoutNetworkTheUpdateSaysSo() throws Exception {
        Preferencias settings = Robolectric.buildActivity(Preferencias.class).setup().get();
        // A null active network means the app sees no connection, so the update ends in the
        // no-internet dialog instead of downloading.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        run(settings, "updateNow");
        assertEquals(settings.getString(R.string.no_internet_title), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void downloadMapsWritesEachCityMap() throws Exception {
        Preferencias settings = Robolectric.buildActivity(Preferencias.class).setup().get();
        run(settings, "updateMaps");
        // The map is written where the map viewer reads it, under metro/mapa on external storage,
        // named after the city with the .pmz.ametro suffix.
        File map = new File(Environment.getExternalStorageDirectory(), "metro/mapa/madrid.pmz.ametro");
        assertTrue(map.length() > 0);
    }
}
