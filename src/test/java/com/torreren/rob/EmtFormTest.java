/*
 * Exercises the bus form as the home screen opens it: its line and stop spinners, the stop field,
 * favourites, arrivals, and the buttons that start other screens. Before each test the settings
 * screen runs the data update. A fresh form is then opened, and the test waits until the line
 * spinner has an adapter, since the lines load off the main thread. arrivals types a code, submits
 * it and waits for a new dialog. Helpers from the other test classes select spinner items, press
 * buttons and return the started intent, or press dialog buttons.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The EMT form, opened as the home screen opens it (no extras), after a data update. */
@RunWith(RobolectricTestRunner.class)
public class EmtFormTest {

    /**
     * open reassigns these fields, so a second open inside a test points all five at the new
     * form's views.
     */
    private EMTFormNougat form;
    private Spinner lines, stops, favs;
    private EditText stop;

    @Before
    public void updateAndOpen() throws Exception {
        // Writes the data files and databases the form reads, including datos_emt.dat, which fills
        // the line spinner.
        DataUpdateTest.run(Robolectric.buildActivity(Preferencias.class).setup().get(), "updateNow");
        open();
    }

    private void open() throws Exception {
        form = Robolectric.buildActivity(EMTFormNougat.class).setup().get();
        lines = form.findViewById(R.id.origin_spinner);
        stops = form.findViewById(R.id.spinner_stops);
        favs = form.findViewById(R.id.favs_spinner);
        stop = form.findViewById(R.id.paradas);
        // The line spinner gets its adapter only after loading finishes, so the wait is needed
        // before reading it.
        DataUpdateTest.await(() -> lines.getAdapter() != null);
    }

    /** Asks for the arrivals of the stop and returns the dialog that answers. */
    private AlertDialog arrivals(String code) throws Exception {
        // Remembers the current latest dialog, so the wait ends only when a different one appears;
        // if the answer reused that same dialog object, the wait would time out.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        stop.setText(code);
        form.findViewById(R.id.submit_button).performClick();
        DataUpdateTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String quote(int resource) {
        // Quoting makes any regex characters in the resource strings match literally inside the
        // arrivals pattern.
        return java.util.regex.Pattern.quote(form.getString(resource));
    }

    private static String text(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void theUpdatedLinesFillTheSpinnerAndTheLastLineAndStopComeBack() throws Exception {
        List<String> data = DataUpdateTest.lines(form, "datos_emt.dat");
        assertEquals(data.size(), lines.getCount());
        // Each spinner entry shows the part of its file line before the first percent sign, in
        // file order.
        for (int i = 0; i < data.size(); i++) assertEquals(data.get(i).split("%")[0], lines.getItemAtPosition(i).toString());

        InterurbanBusTest.select(lines, 3);
        InterurbanBusTest.select(stops, 2);
        assertEquals("1178", stop.getText().toString());
        assertEquals(EMT_tarifas_info.class.getName(), InterurbanBusTest.press(form, R.id.submit_button_tarifas).getComponent().getClassName());
        assertEquals(TiemposUrbanos.class.getName(), InterurbanBusTest.press(form, R.id.submit_tiempo_espera).getComponent().getClassName());

        // A freshly opened form must restore the line, stop and code chosen above.
        open();
        assertEquals(3, lines.getSelectedItemPosition());
        assertEquals(2, stops.getSelectedItemPosition());
        assertEquals("1178", stop.getText().toString());
    }

    @Test
    public void theStopSearchReturnsTheChosenStopAndItsCodeGoesInTheField() throws Exception {
        form.findViewById(R.id.search_stops).performClick();
        // The search screen is built from the intent the form started, and its result is handed
        // back through receiveResult, the path a started-for-result activity takes.
        Intent search = shadowOf(form).getNextStartedActivity();
        SearchDialogActivity_emt_stops dialog = Robolectric.buildActivity(SearchDialogActivity_emt_stops.class, search).setup().get();
        ((EditText) dialog.findViewById(R.id.search_box)).setText("Fuencarral");
        ListView results = dialog.findViewById(R.id.search_results);
        // Results filter as text is typed and may arrive later, so the test waits for exactly one
        // match before clicking it.
        DataUpdateTest.await(() -> results.getAdapter().getCount() == 1);
        shadowOf(results).performItemClick(0);
        shadowOf(form).receiveResult(search, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The code arrives through the result handler, possibly after more loading, so the test
        // waits for it; the stop spinner then shows the matching stop.
        DataUpdateTest.await(() -> stop.getText().toString().equals("2230"));
        assertTrue(stops.getSelectedItem().toString().contains("Bilbao"));
    }

    @Test
    public void aStopIsAddedFromItsArrivalsPickedAndDeletedAndTheHeaderRowOnlyWarns() throws Exception {
        // With no favourites, row 0 is the empty notice. Once one exists, row 0 becomes a header
        // with the count, so favourites start at row 1.
        assertEquals(form.getString(R.string.adapter_vacio), favs.getItemAtPosition(0));
        AlertDialog shown = arrivals("73");
        // For a stop that is not yet a favourite, delete is disabled and the neutral button adds
        // it.
        assertFalse(shown.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        MetroRouteTest.press(shown, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Montera");
        // Saving the name is again on the neutral button.
        MetroRouteTest.press(name, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(form.getString(R.string.adapter_1) + " 1 " + form.getString(R.string.adapter_2), favs.getItemAtPosition(0));
        // Once the stop is saved, asking for its arrivals again shows the add button disabled.
        assertFalse(arrivals("73").getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());

        // With the field cleared, delete only shows the pick-a-favourite toast. Picking row 1
        // fills the field with the favourite's code, and delete then asks for confirmation.
        stop.setText("");
        form.findViewById(R.id.delete_fav).performClick();
        assertEquals(form.getString(R.string.select_fav_first), ShadowToast.getTextOfLatestToast());
        InterurbanBusTest.select(favs, 1);
        assertEquals("73", stop.getText().toString());
        form.findViewById(R.id.delete_fav).performClick();
        MetroRouteTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The toast names the favourite together with its stop code, and afterwards the spinner is
        // back to the empty notice.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Montera (" + form.getString(R.string.la_parada) + " 73)"));
        assertEquals(form.getString(R.string.adapter_vacio), favs.getItemAtPosition(0));
    }

    @Test
    public void waitingTimesOpenTheArrivalsPanelOfTheTypedStop() throws Exception {
        stop.setText("");
        // With no code, the press starts nothing and a toast asks for a stop.
        assertNull(InterurbanBusTest.press(form, R.id.submit_tiempo_espera));
        assertEquals(form.getString(R.string.sin_parada), ShadowToast.getTextOfLatestToast());
        stop.setText("5210");
        Intent panel = InterurbanBusTest.press(form, R.id.submit_tiempo_espera);
        assertEquals("emt", panel.getStringExtra("activity"));
        // Stop 5210 of this kind goes to the arrivals page with network prefix 6, the same prefix
        // the panel test checks.
        assertEquals("http://www.citram.es/horarios/infoM.aspx?estacion=6_5210", InterurbanBusTest.page(panel));
    }

    @Test
    public void theArrivalsListUpToSixBusesOfTheStopsLinesAndAStopWithNoneSaysSo() throws Exception {
        AlertDialog shown = arrivals("72");
        assertEquals(form.getString(R.string.titulo_alert1) + " 72", shadowOf(shown).getTitle().toString());
        // Entries are separated by a blank line, and six are expected for stop 72.
        String[] buses = text(shown).split("\n\n");
        assertEquals(6, buses.length);
        List<String> stopLines = java.util.Arrays.asList("5", "9", "15", "20", "51", "52", "53", "146", "150");
        // Each entry has the line label, the line number, a destination label and the destination.
        // Then comes either a metre count under one km or a distance with one decimal, using a dot
        // or comma. Last comes one of three endings: arrives now, arrives in seconds, or arrives
        // in whole minutes.
        String line = quote(R.string.descrip_emt1) + " \\d+ " + quote(R.string.descrip_emt2) + " .+ "
                + "(" + quote(R.string.emt_menos_un_km) + " \\(\\d+ m\\.\\)|" + quote(R.string.emt_esta_a) + " \\d+[.,]\\d " + quote(R.string.emt_esta_a1) + ") "
                + "(" + quote(R.string.emt_llega_ya) + "|" + quote(R.string.emt_llega_secs) + "|" + quote(R.string.emt_llega_en) + " \\d+ min\\.)";
        for (String bus : buses) {
            assertTrue(bus, bus.matches(line));
            // The second word is the line number, and it must be one of the lines listed for stop
            // 72.
            assertTrue(bus, stopLines.contains(bus.split(" ")[1]));
        }

        // An unknown stop gets the no-waiting-time title and the no-data message, not an empty
        // list.
        AlertDialog none = arrivals("99999");
        assertEquals(form.getString(R.string.sin_tiempo_de_espera_emt), shadowOf(none).getTitle().toString());
        assertEquals(form.getString(R.string.sin_datos_emt), text(none));
    }

    @Test
    public void theButtonsOpenTheStopOnTheMapNearbyStopsAndTheLinesScreens() throws Exception {
        stop.setText("4444");
        form.findViewById(R.id.fav_emt).performClick();
        // Code 4444 is not in the stop database, so the map button only shows a toast.
        assertEquals(form.getString(R.string.no_hay_tal_parada), ShadowToast.getTextOfLatestToast());
        stop.setText("3397");
        Intent map = InterurbanBusTest.press(form, R.id.fav_emt);
        assertEquals(EMT2ProximityDisplay.class.getName(), map.getComponent().getClassName());
        // The stop screen receives code, name, latitude and longitude as string extras key1 to
        // key4, taken from the stop database row for 3397.
        assertEquals("3397", map.getStringExtra("key1"));
        assertEquals("Paseo del Prado-Atocha", map.getStringExtra("key2"));
        assertEquals(40.40934, Double.parseDouble(map.getStringExtra("key3")), 1e-4);
        assertEquals(-3.69215, Double.parseDouble(map.getStringExtra("key4")), 1e-4);

        assertEquals(EMTProximityDisplay.class.getName(), InterurbanBusTest.press(form, R.id.mapa_emt).getComponent().getClassName());
        assertEquals(EMTProximityDisplayList.class.getName(), InterurbanBusTest.press(form, R.id.lista_emt).getComponent().getClassName());

        InterurbanBusTest.select(lines, 4);
        Estacion line = (Estacion) lines.getSelectedItem();
        Intent out = InterurbanBusTest.press(form, R.id.submit_button_1);
        assertEquals(EMT_PlanoyMapa_Ida.class.getName(), out.getComponent().getClassName());
        assertEquals(line.getCodigo(), out.getStringExtra("linea"));
        assertEquals(line.getNombre(), out.getStringExtra("linea_mapa"));
        assertEquals("ida", out.getStringExtra("ida_vuelta"));
        Intent back = InterurbanBusTest.press(form, R.id.submit_button_vuelta);
        assertEquals(EMT_PlanoyMapa_Vuelta.class.getName(), back.getComponent().getClassName());
        assertEquals("vuelta", back.getStringExtra("ida_vuelta"));
        Intent info = InterurbanBusTest.press(form, R.id.submit_button_tarifas);
        assertEquals(line.getNombre(), info.getStringExtra("key1"));
        assertEquals(line.getCodigo(), info.getStringExtra("key2"));
        assertEquals(EMT_Incidencias.class.getName(), InterurbanBusTest.press(form, R.id.incidents_emt).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheProbesToastAndNoScreenOpens() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the press starts nothing and only a toast explains.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(InterurbanBusTest.press(form, R.id.submit_button_1));
        assertEquals(form.getString(R.string.nointernet_or_emt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheLineFileTheFormOffersTheUpdate() throws Exception {
        // Delegates the missing-file case for datos_emt.dat to the shared helper.
        InterurbanBusTest.offersTheUpdate(form, "datos_emt.dat");
    }
}
