/*
 * Tests the urban bus form after the preferences screen's updateNow step has run. The helpers
 * shared with InterurbanBusTest select spinner positions and press buttons, returning the Intent
 * started, or null when none is; page reads the URL that Intent carries. The tests cover line
 * timetables, the town map, stop arrivals with the remembered stop, and favourites saved from the
 * arrivals panel.
 */
package com.torreren.rob;

import static com.torreren.rob.InterurbanBusTest.page;
import static com.torreren.rob.InterurbanBusTest.press;
import static com.torreren.rob.InterurbanBusTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The urban bus form, opened as the home screen opens it, after a data update. */
@RunWith(RobolectricTestRunner.class)
public class UrbanBusTest {

    /**
     * Set again by open(), so after a reopen the fields point at the new screen's views.
     */
    private UrbanosForm form;
    private Spinner towns, lines;

    @Before
    public void updateAndOpen() throws Exception {
        // The update runs before the form is opened; the town and line spinners are read only
        // afterwards.
        DataUpdateTest.run(Robolectric.buildActivity(Preferencias.class).setup().get(), "updateNow");
        open();
    }

    private void open() {
        form = Robolectric.buildActivity(UrbanosForm.class).setup().get();
        towns = form.findViewById(R.id.origin_spinner);
        lines = form.findViewById(R.id.lines_spinner);
    }

    private Intent timetable(int town, int line, int button) throws Exception {
        // The town is chosen before the line because the line spinner lists the chosen town's
        // lines.
        select(towns, town);
        select(lines, line);
        return press(form, button);
    }

    @Test
    public void aTownListsItsLinesAndEachLineOpensItsTimetablesOrSaysItHasNone() throws Exception {
        // 36 towns; position 14 is Getafe, whose 8 lines match R.array.getafe in order.
        assertEquals(36, towns.getCount());
        select(towns, 14);
        assertEquals("Getafe", towns.getSelectedItem());
        String[] getafe = form.getResources().getStringArray(R.array.getafe);
        for (int i = 0; i < getafe.length; i++) assertEquals(getafe[i], lines.getItemAtPosition(i));
        assertEquals(8, lines.getCount());

        String pdf = "https://docs.google.com/gview?embedded=true&url=https://www.crtm.es/datos_lineas/horarios/";
        // Timetable PDFs open through the embedded document viewer prefix; the ida and vuelta
        // buttons pick the H1 and H2 files.
        assertEquals(pdf + "91065H1.pdf", page(timetable(14, 2, R.id.submit_plano_ida)));
        assertEquals(pdf + "91132H2.pdf", page(timetable(30, 1, R.id.submit_plano_vuelta)));

        // A line with no timetable starts nothing and shows the sin_plano toast.
        assertNull(timetable(30, 0, R.id.submit_plano_ida));
        assertEquals(form.getString(R.string.sin_plano), ShadowToast.getTextOfLatestToast());
        assertNull(timetable(3, 0, R.id.submit_plano_vuelta));
        assertEquals(form.getString(R.string.sin_plano), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTownMapGoesToAViewer() throws Exception {
        select(towns, 1);
        // The town map goes to an outside viewer through ACTION_VIEW.
        Intent map = press(form, R.id.submit_descarga);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://www.crtm.es/media/314839/serie_6_alcobendas_plano.pdf", map.getDataString());
    }

    @Test
    public void aStopOpensItsArrivalsAndComesBackATooShortOneIsRefused() throws Exception {
        // The arrivals helper first enters a three-digit stop, refused with parada_no_valida, then
        // 5432, which ends up in the URL as 05432.
        assertEquals("http://www.citram.es/horarios/infoM.aspx?estacion=8_05432",
                InterurbanBusTest.arrivals(form, "123", R.string.parada_no_valida, "5432", "urbanos"));
        // Reopening the form shows the last stop entered.
        open();
        assertEquals("5432", ((EditText) form.findViewById(R.id.paradas)).getText().toString());
    }

    @Test
    public void aStopSavedAsFavouriteFromItsArrivalsIsPickedAndDeleted() throws Exception {
        Spinner favs = form.findViewById(R.id.favs_spinner);
        // With no favourites, position 0 shows adapter_vacio and delete asks for a selection
        // first.
        assertEquals(form.getString(R.string.adapter_vacio), favs.getItemAtPosition(0));
        form.findViewById(R.id.delete_fav).performClick();
        assertEquals(form.getString(R.string.select_fav_first), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.paradas)).setText("5432");
        // The arrivals panel is built from the Intent the form started, as it would be on the
        // device.
        TiemposUrbanos panel = Robolectric.buildActivity(TiemposUrbanos.class, press(form, R.id.submit_tiempo_espera)).setup().get();
        ArrivalsPanelTest.save(panel, "Ayuntamiento");
        open();
        favs = form.findViewById(R.id.favs_spinner);
        // Position 0 becomes a header counting the saved favourites; position 1 is the saved stop,
        // and picking it fills the stop field.
        assertEquals(form.getString(R.string.adapter_1) + " 1 " + form.getString(R.string.adapter_2), favs.getItemAtPosition(0));
        select(favs, 1);
        assertEquals("5432", ((EditText) form.findViewById(R.id.paradas)).getText().toString());
        form.findViewById(R.id.delete_fav).performClick();
        // The positive button confirms the deletion; the toast names the stop and the list returns
        // to its empty entry.
        MetroRouteTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Ayuntamiento (" + form.getString(R.string.la_parada) + " 5432)"));
        assertEquals(form.getString(R.string.adapter_vacio), favs.getItemAtPosition(0));
    }
}
