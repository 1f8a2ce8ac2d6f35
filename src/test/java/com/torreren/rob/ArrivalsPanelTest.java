/*
 * Checks the arrivals panel for one stop in each of its three kinds: which page it loads, and how
 * its favourite buttons add the stop to the favourites table of that kind and remove it again.
 * Each panel is built fresh through panel, and favourites are saved through the name dialog in
 * save. Deletion is confirmed on the dialog the delete button opens. After each step the test
 * reads the favourites table back and checks which of the two buttons is shown.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The live arrivals panel for a bus stop, opened as the bus forms and maps open it. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalsPanelTest {

    /**
     * The stop goes in the extra parada1 and the kind in the extra activity; the cast holds
     * because open builds the class it is given.
     */
    private static TiemposUrbanos panel(String stop, String kind) {
        return (TiemposUrbanos) WebPagesTest.open(TiemposUrbanos.class, "parada1", stop, "activity", kind);
    }

    /** Saves the panel's stop as a favourite under that name through the name dialog. */
    static void save(android.app.Activity panel, String name) {
        // The add button opens the name dialog, and the latest shown dialog is taken to be it, so
        // no other dialog may open in between.
        panel.findViewById(R.id.bfav).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(name);
        // Saving is on the neutral button of the name dialog, not the positive one.
        MetroRouteTest.press(ask, DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void eachKindLoadsItsStopAndAddsAndRemovesItAsAFavouriteOfItsKind() {
        String[] kinds = {"emt", "urbanos", "interurbanos"};
        // Network prefixes by kind, index for index with kinds: the first kind's page uses 6 and
        // the other two use 8, so stop 72 of the second kind loads station 8_72.
        String[] nets = {"6", "8", "8"};
        for (int i = 0; i < kinds.length; i++) {
            TiemposUrbanos p = panel("72", kinds[i]);
            // Builds all three adapters and keeps the one at index i, so each kind is checked
            // against its own table only.
            DBAdapter_Tabla favs = new DBAdapter_Tabla[] {new DBAdapter_Fav_EMT(p), new DBAdapter_Fav_Urbanos(p), new DBAdapter_Fav_InterUrbanos(p)}[i];
            assertEquals("http://www.citram.es/horarios/infoM.aspx?estacion=" + nets[i] + "_72", WebPagesTest.loaded(p));
            save(p, "Cibeles " + kinds[i]);
            assertTrue(p.findViewById(R.id.bdelfav).isShown());
            assertEquals("[Cibeles " + kinds[i] + "]", favs.getAllFavs().toString());

            // A fresh panel for the same stop must find the saved favourite by itself and show the
            // delete button, which is what makes the click below possible.
            p = panel("72", kinds[i]);
            p.findViewById(R.id.bdelfav).performClick();
            MetroRouteTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            assertTrue(p.findViewById(R.id.bfav).isShown());
            assertTrue(favs.getAllFavs().isEmpty());
        }
    }

    @Test
    public void aFavouriteSavedOnAPanelIsDeletedOnTheSamePanel() {
        android.app.Activity[] panels = {WebPagesTest.open(EMT_Panel_WV.class, "parada1", "72"), panel("72", "emt"), panel("72", "urbanos"), panel("72", "interurbanos")};
        DBAdapter_Tabla[] favs = {new DBAdapter_Fav_EMT(panels[0]), new DBAdapter_Fav_EMT(panels[1]), new DBAdapter_Fav_Urbanos(panels[2]), new DBAdapter_Fav_InterUrbanos(panels[3])};
        for (int i = 0; i < panels.length; i++) {
            android.app.Activity p = panels[i];
            save(p, "Cibeles");
            p.findViewById(R.id.bdelfav).performClick();
            // The confirmation message ends with the favourite's name on its own line, so the
            // panel is deleting the entry it just saved.
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("\nCibeles"));
            MetroRouteTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            assertTrue(p.findViewById(R.id.bfav).isShown());
            assertTrue(favs[i].getAllFavs().isEmpty());
        }
    }

    @Test
    public void aStopMatchesItsFavouriteWithoutTheLeadingZeroAndOnlyInItsOwnKind() {
        // Stop 0123 is saved with an empty name and is then listed as 123. Panels for 123 and for
        // 0123 both see it, while another kind or no kind at all does not.
        TiemposUrbanos emt = panel("0123", "emt");
        save(emt, "");
        assertEquals("[123]", new DBAdapter_Fav_EMT(emt).getAllFavs().toString());
        assertTrue(panel("123", "emt").findViewById(R.id.bdelfav).isShown());
        assertTrue(panel("0123", "emt").findViewById(R.id.bdelfav).isShown());
        assertFalse(panel("123", "urbanos").findViewById(R.id.bdelfav).isShown());
        assertFalse(panel("123", null).findViewById(R.id.bdelfav).isShown());
    }
}
