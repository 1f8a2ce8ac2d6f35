/*
 * Tests the home-screen widgets end to end. Each test first produces what a widget will show: a
 * route looked up in ResultadosWV, a stop typed on a setup screen, or a combined route from
 * RutaconjuntaForm. It then places the widget with its setup activity, saves the setup and reads
 * the refreshed widget views, so saving must come before reading. The helpers type, save, emtStop
 * and waitingTimes are shared steps, and waitingTimes also checks that tapping the widget reopens
 * its live page. timers counts running Timer threads, so a test can check that the live page's
 * reload timer ends with its screen.
 */
package com.torreren.rob;

import static com.torreren.rob.LinesWidgetTest.app;
import static com.torreren.rob.LinesWidgetTest.clicked;
import static com.torreren.rob.LinesWidgetTest.id;
import static com.torreren.rob.LinesWidgetTest.place;
import static com.torreren.rob.LinesWidgetTest.refreshed;
import static com.torreren.rob.LinesWidgetTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The route, EMT stop and waiting-time widgets, placed through AppWidgetManager against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {

    /**
     * Fills a field of the setup screen by view id. The view must be a TextView or a subclass of
     * it, or the cast fails.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Saves the setup screen and waits until it hands the widget back to the host. */
    static void save(Activity setup, int button) throws Exception {
        // The click may finish the activity asynchronously, so the helper polls isFinishing before
        // reading the result code. RESULT_OK is what marks the widget as configured for the host.
        setup.findViewById(button).performClick();
        DataUpdateTest.await(setup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
    }

    private static void metroRoute(String from, String fromCode, String to, String toCode) throws Exception {
        // The trip is fixed: the year goes in as an int, while month, day, hour and minutes go in
        // as two-digit strings.
        Intent i = new Intent(app(), ResultadosWV.class).putExtra("ORIGEN", new Estacion(from, fromCode))
                .putExtra("DESTINO", new Estacion(to, toCode)).putExtra("TIPO_VIAJE", "rapida").putExtra("FECHA_ANO", 2025)
                .putExtra("FECHA_MES", "03").putExtra("FECHA_DIA", "07").putExtra("HORA", "09").putExtra("MINUTOS", "05");
        // Only setup is run. The result screen stores the route while it loads, which the next
        // step waits for.
        Robolectric.buildActivity(ResultadosWV.class, i).setup();
    }

    @Test
    public void metroRouteWidgetShowsTheLastRouteLookedUpAndOpensTheForm() throws Exception {
        metroRoute("María Tudor", "024", "Puerta del Sur", "026");
        // The route is written off the main thread, so each poll reopens the widget database until
        // title row 1 holds the origin name.
        DataUpdateTest.await(() -> {
            DBAdapter_Widget db = new DBAdapter_Widget(app());
            db.open();
            boolean stored = db.getTitle(1).getCount() == 1 && db.getTitle(1).getString(1).equals("María Tudor");
            db.close();
            return stored;
        });
        // The setup screen is placed only after the route is stored. Placed earlier, it would show
        // the no-route summary checked in the next test.
        Activity setup = place(MetroWidget.class, MetroFormWidget.class);
        assertTrue(text(setup.getWindow().getDecorView(), R.id.resumen).contains("María Tudor"));
        save(setup, R.id.boton_crear_widget);

        View widget = refreshed(id(setup), R.id.txt_ruta);
        assertEquals(" " + app().getString(R.string.widget_destino) + " Puerta del Sur", text(widget, R.id.txt_destino));
        // The prefixes come from string resources. The duration and station count are those of the
        // route returned for this origin and destination.
        assertEquals(" " + app().getString(R.string.widget_tiempo) + " 9 min", text(widget, R.id.txt_duracion));
        assertEquals(app().getString(R.string.widget_estaciones) + " 3", text(widget, R.id.txt_numero));
        // The route text puts the departure line, each change and the arrival on separate lines.
        assertEquals("Salida de María Tudor: ML1\nCambio en Las Tablas a L10\nLlegada a Puerta del Sur", text(widget, R.id.txt_ruta));
    }

    @Test
    public void withNoMetroRouteTheSetupCannotSaveAndOffersTheForm() throws Exception {
        Activity setup = place(MetroWidget.class, MetroFormWidget.class);
        // With no route stored, the summary shows resumen_ko and saving is disabled. The other
        // button starts MetroForm instead.
        assertEquals(app().getString(R.string.resumen_ko), text(setup.getWindow().getDecorView(), R.id.resumen));
        assertFalse(setup.findViewById(R.id.boton_crear_widget).isEnabled());
        setup.findViewById(R.id.boton_abrir).performClick();
        assertEquals(MetroForm.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sets up an EMT stop widget with that title, line and stop. */
    static Activity emtStop(String title, String line, String stop) throws Exception {
        Activity setup = place(EMTWidget.class, EMTConfigureActivity.class);
        type(setup, R.id.conf_titulo_evento, title);
        type(setup, R.id.conf_linea, line);
        type(setup, R.id.conf_stop, stop);
        save(setup, R.id.conf_save);
        return setup;
    }

    @Test
    public void emtStopWidgetShowsTheNextArrivalsOfItsLineAndTheUpdateTime() throws Exception {
        Activity setup = emtStop("Casa", "5", "72");

        View widget = refreshed(id(setup), R.id.txt_tiempo1);
        assertTrue(text(widget, R.id.titulo_origen), text(widget, R.id.titulo_origen).contains("Casa"));
        assertTrue(text(widget, R.id.txt_tiempo1), text(widget, R.id.txt_tiempo1).matches("5 Chamartín: \\d+ min\\. \\(\\d+ m\\.\\)"));
        assertTrue(text(widget, R.id.txt_tiempo2).startsWith("5 Chamartín: "));
        assertEquals("", text(widget, R.id.txt_tiempo3));
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the plus one. On 7 March the expected fragment is
        // "7/3/".
        assertTrue(text(widget, R.id.txt_fecha).contains(now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/"));
        // The update that fetched them is recorded as a success.
        assertEquals(1, LinesWidgetTest.row(id(setup), "update_status").getInt(0));
    }

    @Test
    public void anUnknownStopShowsNoArrivalsAndAStopWithoutLineShowsAllItsLines() throws Exception {
        // An empty line with an unknown stop number leaves even the first arrival slot empty.
        Activity unknown = emtStop("Nada", "", "9999");
        assertEquals("", text(refreshed(id(unknown), R.id.txt_fecha), R.id.txt_tiempo1));

        // With no line given, the stop lists arrivals of all its lines, so even the sixth slot is
        // filled.
        Activity all = emtStop("Gran Vía", "", "73");
        View widget = refreshed(id(all), R.id.txt_tiempo6);
        assertFalse(text(widget, R.id.txt_tiempo6).isEmpty());
    }

    /** Looks the stop up on the setup screen, then saves it under the title through the save dialog. */
    static View waitingTimes(Class<? extends android.appwidget.AppWidgetProvider> widget, Class<? extends Activity> screen,
            String stop, String page) throws Exception {
        Activity setup = place(widget, screen);
        type(setup, R.id.paradas, stop);
        setup.findViewById(R.id.submit_tiempo_espera).performClick();
        // The lookup loads the live page. The poll waits for the exact address built from the stop
        // number.
        DataUpdateTest.await(() -> page.equals(WebPagesTest.loaded(setup)));
        setup.findViewById(R.id.tiemposesperaclose).performClick();
        // Closing opens an AlertDialog whose custom view is the title field. Its neutral button
        // saves the title and stop.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText("Parada casa");
        MetroRouteTest.press(dialog, DialogInterface.BUTTON_NEUTRAL);
        View shown = refreshed(id(setup), R.id.linea2);
        assertEquals("Parada casa", text(shown, R.id.linea_titulo));
        assertEquals(app().getString(R.string.parada_urbanos_widget) + " " + stop, text(shown, R.id.linea2));
        // clicked yields the intent behind the widget's tap area. It must start the same setup
        // screen, which then loads the same page again.
        Intent open = clicked(shown, R.id.widget);
        assertEquals(screen.getName(), open.getComponent().getClassName());
        Activity live = Robolectric.buildActivity(screen, open).setup().get();
        live.findViewById(R.id.submit_tiempo_espera).performClick();
        DataUpdateTest.await(() -> page.equals(WebPagesTest.loaded(live)));
        return shown;
    }

    private static long timers() {
        // java.util.Timer names its threads "Timer-" plus a number by default. Tests compare the
        // count with an earlier one instead of expecting zero, since other timers may already be
        // running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void theLivePageStopsReloadingWhenItsSetupScreenGoesAway() throws Exception {
        long before = timers();
        ActivityController<TiemposEMTConfigureActivity> screen = Robolectric.buildActivity(TiemposEMTConfigureActivity.class,
                new Intent(app(), TiemposEMTConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup();
        type(screen.get(), R.id.paradas, "72");
        screen.get().findViewById(R.id.submit_tiempo_espera).performClick();
        // Submitting starts exactly one new Timer thread, which reloads the page.
        DataUpdateTest.await(() -> timers() == before + 1);
        // Taking the screen through pause, stop and destroy must end that thread, bringing the
        // count back to its earlier value.
        screen.pause().stop().destroy();
        DataUpdateTest.await(() -> timers() == before);
    }

    @Test
    public void emtWaitingTimesWidgetSavesTheTitleAndStopAndOpensTheLivePage() throws Exception {
        waitingTimes(TiemposEMTWidget.class, TiemposEMTConfigureActivity.class, "72",
                "http://www.citram.es/horarios/infoM.aspx?estacion=6_72");
    }

    @Test
    public void urbanWaitingTimesWidgetSavesTheTitleAndStopAndOpensTheLivePage() throws Exception {
        waitingTimes(TiemposUrbanosWidget.class, TiemposUrbanosConfigureActivity.class, "12345",
                "http://www.citram.es/horarios/infoM.aspx?estacion=8_12345");
    }

    @Test
    public void doorToDoorWidgetShowsTheLastCombinedRouteAndOpensItsForm() throws Exception {
        RutaconjuntaForm form = Robolectric.buildActivity(RutaconjuntaForm.class).setup().get();
        type(form, R.id.start_total, "Puerta del Sol, Madrid");
        type(form, R.id.total_destintation, "Estadio Santiago Bernabéu");
        form.findViewById(R.id.submit_button).performClick();
        // The form's submit starts Resultados_total, and the test builds that activity from the
        // very intent the form started.
        Activity results = Robolectric.buildActivity(Resultados_total.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // The result view first shows buscando_ruta. The wait ends when any other text replaces
        // it.
        DataUpdateTest.await(() -> !text(results.getWindow().getDecorView(), R.id.resultado_ruta).equals(results.getString(R.string.buscando_ruta)));

        Activity setup = place(RutaTotalWidget.class, RutaTotalFormWidget.class);
        save(setup, R.id.boton_crear_widget);
        View widget = refreshed(id(setup), R.id.txt_ruta);
        assertTrue(text(widget, R.id.txt_origen), text(widget, R.id.txt_origen).contains("Puerta del Sol"));
        assertTrue(text(widget, R.id.txt_destino), text(widget, R.id.txt_destino).contains("Bernabéu"));

        // A second placement is used only to check that boton_abrir leads back to the form.
        Activity again = place(RutaTotalWidget.class, RutaTotalFormWidget.class);
        again.findViewById(R.id.boton_abrir).performClick();
        assertEquals(RutaconjuntaForm.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingAStopWidgetDeletesItsRow() throws Exception {
        // After removal, querying the widget's stop column returns no rows at all.
        Activity setup = emtStop("Casa", "", "72");
        LinesWidgetTest.remove(id(setup));
        assertEquals(0, LinesWidgetTest.row(id(setup), "stop").getCount());
    }
}
