/*
 * Checks the home screen started with the launcher intent. launch builds Main, waits for the data
 * update's progress dialog to close when one is shown, and discards the queued started activities,
 * among them the permission request. next waits for a started activity and reports its class name,
 * or its action and data when it has no component; click and menu wrap it for buttons and menu
 * items. The tests cover the first start, the permission warning, every home button, the menu, the
 * update interval and a failing probe.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.torreren.rob.ui.MapViewActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Tests either grant all four permissions or check that all four were requested.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts the launcher activity and waits for the data update it starts. */
    static ActivityController<Main> launch() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<Main> c = Robolectric.buildActivity(Main.class, home).setup();
        // A dialog is present only when the start began an update; with none there is nothing to
        // wait for.
        Dialog progress = ShadowAlertDialog.getLatestDialog();
        if (progress != null) DataUpdateTest.await(() -> !progress.isShowing());
        while (shadowOf(c.get()).getNextStartedActivity() != null) ;  // the permission request
        return c;
    }

    static String next(Main main) throws Exception {
        DataUpdateTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Implicit intents become "action data", for example the settings action followed by "
        // package:com.torreren.rob".
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    static String click(Main main, int button) throws Exception {
        main.findViewById(button).performClick();
        return next(main);
    }

    static String menu(Main main, int item) throws Exception {
        shadowOf(main).clickMenuItem(item);
        return next(main);
    }

    @Test
    public void firstStartUpdatesTheDataCopiesTheMapsAndAsksThePermissions() throws Exception {
        Main main = launch().get();
        // containsAll lets the request include other permissions besides these four.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(PERMISSIONS)));
        File maps = new File(Environment.getExternalStorageDirectory(), "metro/mapa");
        assertTrue(new File(maps, "map_update5.txt").exists());
        assertTrue(new File(maps, "madrid.pmz.ametro").length() > 0);
        // The update writes the metro station file, which contains the line "Sol%010", and a
        // non-empty bus file.
        assertTrue(DataUpdateTest.lines(main, "datos.dat").contains("Sol%010"));
        assertTrue(DataUpdateTest.lines(main, "datos_emt.dat").size() > 0);
    }

    @Test
    public void refusedPermissionsShowTheWarningThatLeadsToTheAppSettings() throws Exception {
        ActivityController<Main> c = launch();
        Main main = c.get();
        View warning = main.findViewById(R.id.exclamation);
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.torreren.rob", next(main));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Pausing and resuming makes the screen check the permissions again; once all are granted
        // the warning is hidden.
        c.pause().resume();
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void eachHomeButtonOpensItsScreen() throws Exception {
        // Permissions are granted before launch so no warning stands between the buttons and their
        // screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Main main = launch().get();
        assertEquals(MainMetro.class.getName(), click(main, R.id.metroextra_button));
        assertEquals(MapViewActivity.class.getName(), click(main, R.id.form_button));
        assertEquals(TTP.class.getName(), click(main, R.id.bono));
        assertEquals(RenfeApp.class.getName(), click(main, R.id.cercanias_button));
        assertEquals(EMTFormNougat.class.getName(), click(main, R.id.emt));
        assertEquals(UrbanosForm.class.getName(), click(main, R.id.urbanos));
        assertEquals(BlasaForm.class.getName(), click(main, R.id.blasa));
        assertEquals(RutaconjuntaForm.class.getName(), click(main, R.id.rutaconjunta_button));
        assertEquals(TabMetroplusweb.class.getName(), click(main, R.id.metroplusweb));
    }

    @Test
    public void menuDialogsPagesAfterTheirProbeLostAndFoundSettingsAndQuit() throws Exception {
        Main main = launch().get();
        shadowOf(main).clickMenuItem(R.id.about);
        // endsWith allows a prefix before the about and versions texts in each dialog.
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().endsWith(main.getString(R.string.about_app_message)));
        shadowOf(main).clickMenuItem(R.id.logs);
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().endsWith(main.getString(R.string.mis_versiones)));

        assertEquals(Webautor.class.getName(), menu(main, R.id.web_autor));
        assertEquals(Privacy.class.getName(), menu(main, R.id.privacy));
        assertEquals(Troubleshooting.class.getName(), menu(main, R.id.trouble));
        assertEquals(Preferencias.class.getName(), menu(main, R.id.preferences));

        shadowOf(main).clickMenuItem(R.id.objetos_perdidos);
        AlertDialog lost = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Lost and found offers two choices: positive opens the metro page inside the app,
        // negative opens the found-objects list by ACTION_VIEW.
        lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ObjetosPerdidos_Metro_WV.class.getName(), next(main));
        lost.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://www.emtmadrid.es/AtencionAlCliente/ListadoObjetosEncontrados", next(main));

        shadowOf(main).clickMenuItem(R.id.quit);
        // Quit finishes the home screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void anUpdateIntervalEndingNextYearRunsNoUpdateAtTheStart() throws Exception {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        // Before the second launch the last update is set to 0 and the interval to "6"; that
        // launch must then start no update.
        HomeTest.lastUpdate(app, 0);
        // from July on, six months from today fall in the next year
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("updateTime", "6").commit();
        // The first launch's dialog is cleared so that a null below means the second launch showed
        // none.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPageWhoseProbeFailsIsNotOpened() throws Exception {
        Main main = launch().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.trouble);
        DataUpdateTest.await(() -> main.getString(R.string.no_internet_trouble).equals(ShadowToast.getTextOfLatestToast()));
        // The failed probe only toasts; no screen is queued.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
