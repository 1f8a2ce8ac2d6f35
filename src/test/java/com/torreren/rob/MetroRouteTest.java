/*
 * Drives the metro route form under Robolectric after the preferences screen has run its data
 * update, so the station spinners have data to load. Tests pick stations by their shown name,
 * click views and idle the main looper, then check the started intent, the latest dialog or toast,
 * or the metro favourites database. submit() takes the intent the form started and builds the
 * results screen from it, and WebPagesTest reads the page that screen loaded. open() can be called
 * again in a test to check what a fresh form restores, and press() is shared with
 * RutaconjuntaTest.
 */
package com.torreren.rob;

import static com.torreren.rob.InterurbanBusTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The metro route form after a data update: route, search, favourites, next trains. */
@RunWith(RobolectricTestRunner.class)
public class MetroRouteTest {

    /**
     * Replaced on every open(), so the helpers always act on the most recently built form and its
     * spinners.
     */
    private MetroForm form;
    private Spinner origin, destination;

    @Before
    public void updateAndOpen() throws Exception {
        // Runs the preferences screen's updateNow through DataUpdateTest before any form is built,
        // so the station data exists when the form first loads.
        DataUpdateTest.run(Robolectric.buildActivity(Preferencias.class).setup().get(), "updateNow");
        open();
    }

    /**
     * Builds a new form and waits until the origin spinner has an adapter, because the stations
     * are loaded after setup; reopening is how tests check what the form keeps.
     */
    private void open() throws Exception {
        form = Robolectric.buildActivity(MetroForm.class).setup().get();
        origin = form.findViewById(R.id.origin_spinner);
        destination = form.findViewById(R.id.destination_spinner);
        DataUpdateTest.await(() -> origin.getAdapter() != null);
    }

    /**
     * Linear search by each item's toString; the index found in the origin list is also used for
     * the destination, so both spinners must list stations in the same order. A name not listed
     * fails the test with that name.
     */
    private int station(String name) {
        for (int i = 0; i < origin.getCount(); i++)
            if (origin.getItemAtPosition(i).toString().equals(name)) return i;
        throw new AssertionError(name);
    }

    private void route(String from, String to) {
        select(origin, station(from));
        select(destination, station(to));
    }

    /**
     * Idling the main looper lets work posted by the click run before the test asserts on its
     * effects.
     */
    private void click(int id) {
        form.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A dialog button's click reaches its listener through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so every call needs a new start
     * from the submit click.
     */
    private ResultadosWV submit() {
        click(R.id.submit_button);
        Intent next = shadowOf(form).getNextStartedActivity();
        return Robolectric.buildActivity(ResultadosWV.class, next).setup().get();
    }

    @Test
    public void planARouteOpensTheRoutePageForBothStationsTypeDateAndTime() throws Exception {
        // Route type position 1 is also used by the favourites test to check that a favourite
        // restores it.
        route("Tribunal", "Príncipe Pío");
        select((Spinner) form.findViewById(R.id.route_spinner), 1);
        click(R.id.myDatePickerButton);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 2 shows up as 03 in the page address.
        date.updateDate(2025, 2, 7);
        press(date, DialogInterface.BUTTON_POSITIVE);
        click(R.id.hour_view);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        press(time, DialogInterface.BUTTON_POSITIVE);

        // The time 9:05 appears as 09%3A05, with %20 encoding the space before it and %3A the
        // colon.
        String url = WebPagesTest.loaded(submit());
        assertTrue(url, url.startsWith("https://ctmulti.metromadrid.es/ctmulti/accesytevisor/index.html?tipoorigen=estacion"
                + "&origen=012&tipodestino=estacion&destino=018&modoviaje=2&fecha=2025-03-07%2009%3A05&locale="));
        // A fresh form must come back with the last submitted stations selected.
        open();
        assertEquals("Tribunal", origin.getSelectedItem().toString());
        assertEquals("Príncipe Pío", destination.getSelectedItem().toString());
    }

    @Test
    public void routeAndNextTrainsDoNothingBeforeTheStationsAreLoaded() {
        // With the data file gone the form is rebuilt directly, not through open(), which would
        // wait for a station adapter.
        form.deleteFile("datos.dat");
        // Neither button may start an activity while no stations are loaded.
        form = Robolectric.buildActivity(MetroForm.class).setup().get();
        click(R.id.submit_button);
        click(R.id.proximo_metro);
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void routePageParsersListEachStepOnceWhateverTheCookies() {
        String page = "https://ctmulti.metromadrid.es/ctmulti/accesytevisor/index.html?tipoorigen=estacion&origen=012"
                + "&tipodestino=estacion&destino=018";
        try {
            // The same page and the same cookie string, ending in a separator, go to all three
            // parsers, and each must give exactly two steps with the arrival as the second.
            for (Ruta ruta : new Ruta[] {new ParserHTMLResultados(page, "", "PHPSESSID=1; ").getRuta(),
                    new ParserHTMLResultados_umts(page, "", "PHPSESSID=1; ").getRuta(),
                    new ParserHTMLResultados_umts_fix(page, "", "PHPSESSID=1; ").getRuta()}) {
                assertEquals(2, ruta.getNumEntradasMetro());
                assertEquals("Llegada a Príncipe Pío", ruta.getEntradasMetro().get(1).getTexto());
            }
        } finally {  // ParserHTMLResultados_umts sets the process-wide proxy
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void theSameStationTwiceIsRefused() {
        // Sol is picked as both ends, so the form shows the same-stations alert instead of
        // starting the results screen.
        route("Sol", "Sol");
        click(R.id.submit_button);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(form.getString(R.string.same_stations_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void findAStationByTypingThenSwapOriginAndDestination() throws Exception {
        // The destination is set first so that after the swap both ends are known.
        select(destination, station("Sol"));
        click(R.id.search_origin);
        Intent search = shadowOf(form).getNextStartedActivity();
        // The search screen is built from the intent the form started; typing filters its list
        // asynchronously, so the test waits for exactly one match.
        SearchDialogActivity dialog = Robolectric.buildActivity(SearchDialogActivity.class, search).setup().get();
        ((EditText) dialog.findViewById(R.id.search_box)).setText("tri");
        ListView results = dialog.findViewById(R.id.search_results);
        DataUpdateTest.await(() -> results.getAdapter().getCount() == 1);
        shadowOf(results).performItemClick(0);
        // The original request intent is passed back with the search screen's result code and data
        // so the form handles it as the reply to its own search.
        shadowOf(form).receiveResult(search, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals("Tribunal", origin.getSelectedItem().toString());

        click(R.id.revert_button);
        assertEquals("Sol", origin.getSelectedItem().toString());
        assertEquals("Tribunal", destination.getSelectedItem().toString());
    }

    /**
     * The naming dialog's custom view is the EditText for the name, and saving goes through its
     * neutral button.
     */
    private void saveFavourite(ResultadosWV result, String name) {
        result.findViewById(R.id.button_metro_fav).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(name);
        press(ask, DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void saveAFavouritePickItToFillTheFormAndDeleteIt() throws Exception {
        route("Bilbao", "Atocha");
        select((Spinner) form.findViewById(R.id.route_spinner), 1);
        ResultadosWV result = submit();
        saveFavourite(result, "Al trabajo");
        // Once saved, the favourite button is disabled on that results screen.
        assertFalse(result.findViewById(R.id.button_metro_fav).isEnabled());

        open();
        // Other stations are picked first so the check below shows the favourite overwriting them.
        route("Sol", "Ópera");
        Spinner favs = form.findViewById(R.id.metro_favs_spinner);
        // Position 0 of the favourites spinner is a heading row, so deleting before picking a
        // favourite only shows the select-first toast.
        click(R.id.delete_fav);
        assertEquals(form.getString(R.string.select_fav_first), ShadowToast.getTextOfLatestToast());
        select(favs, 1);
        assertEquals("Bilbao", origin.getSelectedItem().toString());
        assertEquals("Atocha", destination.getSelectedItem().toString());
        assertEquals(1, ((Spinner) form.findViewById(R.id.route_spinner)).getSelectedItemPosition());

        // Deleting the picked favourite asks for confirmation; the toast then names it as its name
        // followed by origin and destination in brackets.
        click(R.id.delete_fav);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Al trabajo (Bilbao - Atocha)"));
        assertTrue(new DBAdapter_Fav_Metro(form).getAllFavs().isEmpty());
        // With the database empty, the heading row shows the empty-list text.
        assertEquals(form.getString(R.string.adapter_vacio), favs.getItemAtPosition(0));
    }

    @Test
    public void aRouteAlreadySavedCannotBeSavedAgainUnlessOfTheOtherType() throws Exception {
        route("Bilbao", "Atocha");
        // Saved with an empty name, the favourite is listed by its stations alone.
        saveFavourite(submit(), "");
        assertEquals("[Bilbao - Atocha]", new DBAdapter_Fav_Metro(form).getAllFavs().toString());
        // Submitting the same route with the same route type again leaves the button disabled,
        // while route type 1 counts as a different favourite.
        assertFalse(submit().findViewById(R.id.button_metro_fav).isEnabled());
        select((Spinner) form.findViewById(R.id.route_spinner), 1);
        assertTrue(submit().findViewById(R.id.button_metro_fav).isEnabled());
    }

    /**
     * Waits for either a started activity or a toast; peek leaves the intent queued, so the
     * following get returns it, or null when only a toast came.
     */
    private Intent nextTrains(String station) throws Exception {
        select(origin, station(station));
        click(R.id.proximo_metro);
        DataUpdateTest.await(() -> shadowOf(form).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void nextTrainsAtTheOriginOpenTheArrivalsPageOfItsCrtmStation() throws Exception {
        Intent metro = nextTrains("Tribunal");
        // The activity extra tells the arrivals screen which network the station belongs to, here
        // metroform.
        assertEquals("metroform", metro.getStringExtra("activity"));
        TiemposUrbanos panel = Robolectric.buildActivity(TiemposUrbanos.class, metro).setup().get();
        assertEquals("http://www.citram.es/horarios/infoM.aspx?estacion=4_12", WebPagesTest.loaded(panel));
        // The arrivals screen hides its favourite button when opened from the metro form.
        assertFalse(panel.findViewById(R.id.bfav).isShown());

        Intent light = nextTrains("María Tudor");
        assertEquals("metroligero", light.getStringExtra("activity"));
        assertEquals("http://www.citram.es/horarios/infoM.aspx?estacion=10_24",
                WebPagesTest.loaded(Robolectric.buildActivity(TiemposUrbanos.class, light).setup().get()));
    }

    @Test
    public void aStationTheCrtmListsLackGetsNoArrivals() throws Exception {
        // Appends one extra station line to the data file, with auto-flush on, then open() reloads
        // the stations so the new one can be picked.
        try (PrintStream out = new PrintStream(form.openFileOutput("datos.dat", Context.MODE_APPEND), true, "UTF-8")) {
            out.println("Lago%130");
        }
        open();
        // No activity starts for that station; only the metro waiting-times error toast appears.
        assertNull(nextTrains("Lago"));
        assertEquals(form.getString(R.string.mal_tiempos_espera_metro), ShadowToast.getTextOfLatestToast());
    }
}
