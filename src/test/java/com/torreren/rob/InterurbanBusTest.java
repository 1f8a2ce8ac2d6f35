/*
 * Checks the interurban bus form against data from a real update. Setup runs the preferences
 * screen's "updateNow" and then opens the form through open(), which waits until the line spinner
 * has an adapter. press clicks a button and returns the screen it started, or null when a toast
 * was shown instead. page builds that screen and returns the address it loads. Several tests call
 * open() a second time to check that the chosen line, the last stop and the deleted favourite
 * survive a new form instance. The static helpers are package-visible and take any Activity, so
 * each receives its form as an argument.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The interurban bus form, opened as the home screen opens it, after a data update. */
@RunWith(RobolectricTestRunner.class)
public class InterurbanBusTest {

    /**
     * Replaced by each open(), so after a reopen this field and lines both point at the new
     * instance.
     */
    private BlasaForm form;
    private Spinner lines;

    @Before
    public void updateAndOpen() throws Exception {
        // The update runs before the form opens because the form reads datos_blasa.dat; without
        // that file it shows the no-data dialog instead, as offersTheUpdate checks.
        DataUpdateTest.run(Robolectric.buildActivity(Preferencias.class).setup().get(), "updateNow");
        open();
    }

    private void open() throws Exception {
        form = Robolectric.buildActivity(BlasaForm.class).setup().get();
        lines = form.findViewById(R.id.origin_spinner);
        // The spinner's adapter is not set when setup() returns, so each test waits here before
        // reading the lines.
        DataUpdateTest.await(() -> lines.getAdapter() != null);
    }

    static void select(Spinner s, int position) {
        s.setSelection(position);
        // Idling the main looper delivers the selection callback, so whatever the form does on a
        // selection (filling the stop box, for instance) has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and waits for what its probe leads to: a started screen (returned) or a toast (null). */
    static Intent press(Activity form, int id) throws Exception {
        // The count is taken before the click, so the wait below needs a new toast and is not
        // ended by an older one.
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(id).performClick();
        // Either outcome ends the wait. peek leaves the intent queued, so the next line still gets
        // it; when only a toast appeared, getNextStartedActivity returns null.
        DataUpdateTest.await(() -> shadowOf(form).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        return shadowOf(form).getNextStartedActivity();
    }

    static String page(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return WebPagesTest.loaded(Robolectric.buildActivity(screen, intent).setup().get());
    }

    @Test
    public void theUpdatedLinesFillTheSpinnerEachPageOpensForTheChosenLineAndItComesBack() throws Exception {
        List<String> names = new ArrayList<String>();
        // A line's name is the text before its first '%', the same split the spinner's labels are
        // compared with below.
        for (String l : DataUpdateTest.lines(form, "datos_blasa.dat")) names.add(l.split("%")[0]);
        // The update data yields four lines; the loop then checks that spinner order matches file
        // order.
        assertEquals(4, lines.getCount());
        for (int i = 0; i < names.size(); i++) assertEquals(names.get(i), lines.getItemAtPosition(i).toString());

        // Position 2 is the line whose timetables, fare key and schedule page all carry the code
        // 827, as the assertions show.
        select(lines, 2);
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://www.crtm.es/datos_lineas/horarios/8827H1.pdf",
                page(press(form, R.id.submit_button_1)));
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://www.crtm.es/datos_lineas/horarios/8827H2.pdf",
                page(press(form, R.id.submit_button_vuelta)));
        // The fares intent is kept so its "linea" extra can be checked before its page is built.
        Intent fares = press(form, R.id.submit_button_tarifas);
        assertEquals("8__827___", fares.getStringExtra("linea"));
        assertTrue(page(fares).startsWith("https://www.crtm.es/billetes-y-tarifas/"));
        assertTrue(page(press(form, R.id.submit_button)).contains("xh_CLAVE=8__827___"));

        // After a reopen, position 2 is selected again, so the choice outlives the form instance.
        open();
        assertEquals(2, lines.getSelectedItemPosition());
    }

    @Test
    public void theLineSearchReturnsTheChosenLine() throws Exception {
        form.findViewById(R.id.search_origin).performClick();
        Intent search = shadowOf(form).getNextStartedActivity();
        // The search screen is built from the intent the search button started, so it gets the
        // same extras.
        SearchDialogActivity_emt dialog = Robolectric.buildActivity(SearchDialogActivity_emt.class, search).setup().get();
        ((EditText) dialog.findViewById(R.id.search_box)).setText("Alcal");
        ListView results = dialog.findViewById(R.id.search_results);
        // The results are filtered after the text changes, so the test waits until "Alcal" leaves
        // exactly one match.
        DataUpdateTest.await(() -> results.getAdapter().getCount() == 1);
        shadowOf(results).performItemClick(0);
        // The dialog's result code and intent are handed back to the form as the system would, and
        // the form then selects the matching line.
        shadowOf(form).receiveResult(search, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(lines.getSelectedItem().toString().startsWith("351 "));
    }

    @Test
    public void theNetworkMapGoesToAViewerAndNoticesOpenTheirScreen() throws Exception {
        // The network map is an ACTION_VIEW intent with the PDF address, not one of the app's
        // screens.
        Intent map = press(form, R.id.departure);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://metro-planos.example/metro/planos/plano_interurbanos.pdf", map.getDataString());
        // The notices button starts Blasa_Incidentes, checked by the class name of the started
        // component.
        assertEquals(Blasa_Incidentes.class.getName(), press(form, R.id.incidencias).getComponent().getClassName());
    }

    /** A too-short stop number gets its toast; a good one opens the arrivals panel of its kind, whose page is returned. */
    static String arrivals(Activity form, String tooShort, int refusal, String stop, String kind) throws Exception {
        // The same stop box is used twice: the first press must be refused, the second must start
        // a screen.
        EditText box = form.findViewById(R.id.paradas);
        box.setText(tooShort);
        // press returns null because the refusal only toasts; the toast text must be exactly the
        // refusal string.
        assertNull(press(form, R.id.submit_tiempo_espera));
        assertEquals(form.getString(refusal), ShadowToast.getTextOfLatestToast());
        box.setText(stop);
        Intent arrivals = press(form, R.id.submit_tiempo_espera);
        // The "activity" extra names the kind of panel, for example "interurbanos".
        assertEquals(kind, arrivals.getStringExtra("activity"));
        return page(arrivals);
    }

    @Test
    public void aStopNumberOpensItsArrivalsATooShortOneIsRefusedAndTheLastComesBack() throws Exception {
        // "12" is refused, and the four-digit stop 8380 appears in the page address as 08380 after
        // the "8_" prefix.
        assertEquals("http://www.citram.es/horarios/infoM.aspx?estacion=8_08380",
                arrivals(form, "12", R.string.parada_no_valida_interurbanos, "8380", "interurbanos"));
        open();
        // The reopened form shows 8380 again, so the last accepted stop is stored.
        assertEquals("8380", ((EditText) form.findViewById(R.id.paradas)).getText().toString());
    }

    @Test
    public void twelveDefaultFavouritesAreSeededOnceAndOneCanBePickedAndDeleted() throws Exception {
        Spinner favs = form.findViewById(R.id.favs_spinner);
        // Position 0 is a header line, not a favourite: the count 12 sits between two strings.
        assertEquals(form.getString(R.string.adapter_1) + " 12 " + form.getString(R.string.adapter_2), favs.getItemAtPosition(0));
        form.findViewById(R.id.delete_fav).performClick();
        // Delete with the header selected only toasts and opens no dialog.
        assertEquals(form.getString(R.string.select_fav_first), ShadowToast.getTextOfLatestToast());

        select(favs, 8);
        assertEquals("17470 - Plaza Castilla", favs.getSelectedItem());
        // Selecting the favourite fills the stop box with the number before " - ".
        assertEquals("17470", ((EditText) form.findViewById(R.id.paradas)).getText().toString());
        form.findViewById(R.id.delete_fav).performClick();
        // The confirmation dialog's positive button performs the deletion; the toast then names
        // the favourite and its stop.
        MetroRouteTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("17470 - Plaza Castilla (" + form.getString(R.string.la_parada) + " 17470)"));

        open();
        // After a reopen, 11 remain in the database and in the header, so the defaults were not
        // seeded again to replace the deleted one.
        assertEquals(11, new DBAdapter_Fav_InterUrbanos(form).getAllFavs().size());
        assertEquals(form.getString(R.string.adapter_1) + " 11 " + form.getString(R.string.adapter_2), ((Spinner) form.findViewById(R.id.favs_spinner)).getItemAtPosition(0));
    }

    @Test
    public void withoutNetworkTheProbesToastAndNoScreenOpens() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network each probe fails, and each shows its own message: one for the
        // timetables, another for the arrivals.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(press(form, R.id.submit_button_1));
        assertEquals(form.getString(R.string.nointernet_or_cmt), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.paradas)).setText("8380");
        assertNull(press(form, R.id.submit_tiempo_espera));
        assertEquals(form.getString(R.string.nointernet_or_citram), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheLineFileTheFormOffersTheUpdate() throws Exception {
        offersTheUpdate(form, "datos_blasa.dat");
    }

    /** Without its line file the form opens on the no-data dialog, whose update button goes to the preferences. */
    static void offersTheUpdate(Activity form, String file) throws Exception {
        form.deleteFile(file);
        // The parameter is rebuilt as a fresh instance of the same class, so the checks below
        // concern the form opened without its file.
        form = Robolectric.buildActivity(form.getClass()).setup().get();
        String title = form.getString(R.string.no_data_title);
        // The dialog can appear after setup() returns, so the test waits for one with the no-data
        // title.
        DataUpdateTest.await(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        MetroRouteTest.press(ask, DialogInterface.BUTTON_POSITIVE);
        // The update button closes the form as well as starting the preferences screen.
        assertTrue(form.isFinishing());
        assertEquals(Preferencias.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
