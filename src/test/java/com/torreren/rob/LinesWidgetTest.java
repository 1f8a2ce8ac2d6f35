/*
 * Checks the metro lines status widget as a launcher would drive it. place binds a new id in the
 * shadow AppWidgetManager, sends APPWIDGET_UPDATE to a fresh provider instance and opens the setup
 * activity with that id. After the setup is saved, refreshed runs the queued update services and
 * returns the host's view once a chosen text is filled; text, image and clicked read that view.
 * row queries the widget's content provider for the id's row, and remove sends APPWIDGET_DELETED
 * so the test can check that the row is gone.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The lines status widget, placed through AppWidgetManager as a launcher does, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LinesWidgetTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAppWidgetManager host() {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app()));
        // Views are rebuilt on every update, so getViewFor returns what the latest update produced
        // rather than updates applied onto an older view.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        return host;
    }

    /**
     * Shared by all placements in the process, so each widget gets a new id; the first is 101.
     */
    private static int lastId = 100;

    /** Places the widget as a launcher does: binds a new id to its provider, sends it APPWIDGET_UPDATE, opens its setup screen. */
    static Activity place(Class<? extends AppWidgetProvider> widget, Class<? extends Activity> setup) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app(), widget);
        int id = ++lastId;
        host().addBoundWidget(id, info);
        // The provider gets the update before its setup screen opens, the order a launcher uses.
        widget.newInstance().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The setup screen learns its widget only from this extra; id() reads it back, giving 0
        // when it is absent.
        Intent intent = new Intent(app(), setup).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(setup, intent).setup().get();
    }

    static int id(Activity setup) {
        return setup.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    /** Runs every update service started so far, and waits until the widget shows what they made of it. */
    @SuppressWarnings("unchecked")
    static View refreshed(int id, int shown) throws Exception {
        // Drains the started-service queue; each intent's component names a Service class, which
        // is created and given one start command (flags 0, startId 1).
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            Class<? extends Service> s = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            Robolectric.buildService(s, i).create().startCommand(0, 1);
        }
        // All three must hold: a view exists for the id, it contains the awaited view, and that
        // view's text is not empty.
        DataUpdateTest.await(() -> host().getViewFor(id) != null && host().getViewFor(id).findViewById(shown) != null
                && !text(host().getViewFor(id), shown).isEmpty());
        return host().getViewFor(id);
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    static int image(View widget, int id) {
        // The drawable's source resource id lets the tests compare against R.drawable constants.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The activity the view's click starts. */
    static Intent clicked(View widget, int id) {
        widget.findViewById(id).performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    static Cursor row(int id, String... columns) {
        // The provider's URI with the widget id appended selects that widget's row.
        Uri uri = ContentUris.withAppendedId(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, id);
        Cursor c = app().getContentResolver().query(uri, columns, null, null, null);
        // moveToFirst's result is not checked, so with no row the cursor comes back empty and
        // getCount() is 0, which the removal test relies on.
        c.moveToFirst();
        return c;
    }

    @Test
    public void linesWidgetShowsEachLightTheSummaryAndTheUpdateTimeAndOpensTheFullStatus() throws Exception {
        Activity setup = place(LineasWidget.class, LineasConfigureActivity.class);
        HomeWidgetsTest.save(setup, R.id.conf_save);

        // The update time field is awaited because it is filled by the refresh.
        View widget = refreshed(id(setup), R.id.txt_fecha);
        assertEquals(R.drawable.alerta, image(widget, R.id.estatus2));
        assertEquals(R.drawable.sem_amarillo, image(widget, R.id.estatus5));
        assertEquals(R.drawable.l6, image(widget, R.id.logo6));
        // The title is two strings joined by ": ".
        assertEquals(app().getString(R.string.status_lineas_metro) + ": " + app().getString(R.string.anomalia_metro),
                text(widget, R.id.titulillo));
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March, stored as 2, is written 3; day and month carry
        // no zero padding.
        assertTrue(text(widget, R.id.txt_fecha), text(widget, R.id.txt_fecha).contains(
                now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR)));

        Intent status = clicked(widget, R.id.configure_button);
        assertEquals(Metro_Incidencias_Widget.class.getName(), status.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(Metro_Incidencias_Widget.class, status).setup().get();
        GridView grid = (GridView) IncidentsTest.loaded(screen, R.id.gridView1);
        assertEquals(16, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getItem(1).toString().startsWith("L2: Service suspended"));
        assertEquals(R.drawable.alerta, IncidentsTest.image(grid, 1, R.id.imageView2));
    }

    /** Removes the widget as the host does: the APPWIDGET_DELETED broadcast reaches its provider. */
    static void remove(int id) throws Exception {
        // The provider class is read from the info bound in place(), so this works for any widget
        // placed that way.
        AppWidgetProvider provider = (AppWidgetProvider) Class.forName(
                AppWidgetManager.getInstance(app()).getAppWidgetInfo(id).provider.getClassName()).newInstance();
        provider.onReceive(app(),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    @Test
    public void removingTheLinesWidgetDeletesItsRow() throws Exception {
        Activity setup = place(LineasWidget.class, LineasConfigureActivity.class);
        HomeWidgetsTest.save(setup, R.id.conf_save);
        // Saving the setup writes one row for the id, with a "configured" column.
        assertEquals(1, row(id(setup), "configured").getCount());
        remove(id(setup));
        assertEquals(0, row(id(setup), "configured").getCount());
    }
}
