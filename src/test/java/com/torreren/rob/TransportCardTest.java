/*
 * Drives the transport card screen: each test opens TTP, sets the prefix spinner by position,
 * types a number and clicks submit, then waits for the dialog or toast that follows. A successful
 * check is expected to remember the number and prefix for the next opening and to add the number
 * to the field's suggestions; refused, unknown and inactive cards leave nothing stored. The
 * calendar tests press the card dialog's negative button and read the inserts recorded by the
 * content resolver, with and without the WRITE_CALENDAR permission. The last test calls the JSON
 * and HTTP helpers directly.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.CalendarContract;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The transport card check and its calendar reminders, run from TTP (opened by Main with no extras). */
@RunWith(RobolectricTestRunner.class)
public class TransportCardTest {

    private static TTP open() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any findViewById call.
        return Robolectric.buildActivity(TTP.class).setup().get();
    }

    private static AutoCompleteTextView number(TTP ttp) {
        return (AutoCompleteTextView) ttp.findViewById(R.id.location);
    }

    /**
     * Position 0 of the prefix spinner counts as no prefix, so callers pass 1 or more for a real
     * check.
     */
    private static void submit(TTP ttp, int prefix, String number) {
        ((Spinner) ttp.findViewById(R.id.spinner1)).setSelection(prefix);
        number(ttp).setText(number);
        ttp.findViewById(R.id.submit_ttp).performClick();
    }

    /** Checks the card and waits for its dialog. Prefix positions: 1 = 001, 2 = 002, 4 = 175. */
    private static AlertDialog check(TTP ttp, int prefix, String number) throws Exception {
        // Clearing the last dialog first makes the wait below end on this submit's dialog, not on
        // one left by an earlier check in the same test, such as the second check at the end of
        // the first test.
        ShadowAlertDialog.reset();
        submit(ttp, prefix, number);
        // The lookup ends off the calling thread, so the dialog is polled for instead of read at
        // once.
        DataUpdateTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void awaitToast(TTP ttp, int text) throws Exception {
        // Polls until the latest toast shows the resource string; a toast from an earlier step
        // does not match.
        DataUpdateTest.await(() -> ttp.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // Only the date fields are set; the time of day stays at the current time, which the
        // format below drops.
        c.set(y, m, d);
        // Formats a day the way the tests expect it in the card dialog, with the month name in the
        // default locale; months are 0-based, so Calendar.MARCH passed with 31 gives the last day
        // of March.
        return new SimpleDateFormat("dd MMM yyyy").format(c.getTime());
    }

    private static List<ShadowContentResolver.InsertStatement> inserts(TTP ttp) {
        // Statements are kept in the order they ran; the calendar tests read index 0 as the event
        // and index 1 as its reminder.
        return shadowOf(ttp.getContentResolver()).getInsertStatements();
    }

    private static boolean suggests(AutoCompleteTextView view, String number) {
        ListAdapter a = view.getAdapter();
        // A missing adapter counts as no suggestion; otherwise each item is compared to the number
        // with equals.
        for (int i = 0; a != null && i < a.getCount(); i++) if (number.equals(a.getItem(i))) return true;
        return false;
    }

    @Test
    public void cardCheckShowsTheTicketAndKeepsTheNumberForNextTime() throws Exception {
        AlertDialog dialog = check(open(), 1, "1234567890");
        String text = shadowOf(dialog).getMessage().toString();
        assertTrue(text, text.contains("001 / 1234567890") && text.contains("Abono 30 días Zona A"));
        // Each date line is its label string followed directly by the formatted day.
        assertTrue(text, text.contains(dialog.getContext().getString(R.string.ttp_fecha_carga) + day(2024, Calendar.MARCH, 1)));
        assertTrue(text, text.contains(dialog.getContext().getString(R.string.ttp_fecha_primer_uso) + day(2024, Calendar.MARCH, 2)));
        assertTrue(text, text.contains(dialog.getContext().getString(R.string.ttp_fecha_caducidad) + day(2024, Calendar.MARCH, 31)));
        assertTrue(text, text.contains(dialog.getContext().getString(R.string.ttp_recarga) + day(2024, Calendar.MARCH, 1)));

        // A second, fresh screen reads back what the first check stored: the number, the prefix
        // position and the suggestion list.
        TTP again = open();
        assertEquals("1234567890", number(again).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition());
        assertTrue(suggests(number(again), "1234567890"));
        // a number already in the history keeps being suggested after another check
        check(again, 1, "1234567890");
        assertTrue(suggests(number(again), "1234567890"));
    }

    @Test
    public void aShortNumberOrNoPrefixIsRefusedBeforeAnyLookup() {
        TTP ttp = open();
        // Five digits are too short; this and the missing prefix below both give ttp_fallo1 and
        // open no dialog.
        submit(ttp, 1, "12345");
        assertEquals(ttp.getString(R.string.ttp_fallo1), ShadowToast.getTextOfLatestToast());
        submit(ttp, 0, "1234567890");
        assertEquals(ttp.getString(R.string.ttp_fallo1), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unknownAndInactiveCardsGetTheirMessagesAndAreNotKept() throws Exception {
        TTP ttp = open();
        // This number makes the lookup fail to parse, so only the error_parse_json toast appears.
        submit(ttp, 1, "9999999999");
        awaitToast(ttp, R.string.error_parse_json);
        // Prefix position 4 with this number is a card the lookup reports as inactive.
        submit(ttp, 4, "9876543210");
        awaitToast(ttp, R.string.ttp_inactiva);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A fresh screen shows an empty field, so neither refused number was stored.
        assertEquals("", number(open()).getText().toString());
    }

    @Test
    public void expiryReminderAddsAnEventOnTheExpiryDayWithItsReminder() throws Exception {
        TTP ttp = open();
        // The permission is granted before the button is pressed, so the event is written instead
        // of the denial dialog being shown.
        shadowOf(ttp.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        MetroRouteTest.press(check(ttp, 1, "1234567890"), DialogInterface.BUTTON_NEGATIVE);

        // Two inserts: the expiry event, then its reminder.
        assertEquals(2, inserts(ttp).size());
        ContentValues event = inserts(ttp).get(0).getContentValues();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(event.getAsLong(CalendarContract.Events.DTSTART));
        // Comparing formatted days checks only the date, whatever the time zone offset of the
        // stored millis.
        assertEquals(day(2024, Calendar.MARCH, 31), day(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)));
        assertEquals(3, start.get(Calendar.HOUR_OF_DAY));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals(21, end.get(Calendar.HOUR_OF_DAY));
        assertEquals("Europe/Madrid", event.getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        // 4320 minutes is 3 days: the reminder fires three days before the event.
        assertEquals(4320, (int) inserts(ttp).get(1).getContentValues().getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void aCalendarThatSavesNoEventGetsNoReminder() throws Exception {
        // With no calendar to save into, the event insert is recorded but returns no row, so no
        // reminder follows and no success toast appears.
        CalendarReminderTest.noCalendar();
        TTP ttp = open();
        shadowOf(ttp.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        MetroRouteTest.press(check(ttp, 1, "1234567890"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, inserts(ttp).size());
        assertFalse(ttp.getString(R.string.calendar_toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noReminderWithoutAnExpiryDateOrWithoutThePermission() throws Exception {
        TTP ttp = open();
        MetroRouteTest.press(check(ttp, 1, "1234567890"), DialogInterface.BUTTON_NEGATIVE);
        // Without the permission a dialog titled permisos_denegados appears instead of any insert.
        assertEquals(ttp.getString(R.string.permisos_denegados), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(ttp.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // Prefix position 2 with this number returns a card without an expiry date, so the screen
        // shows ttp_no_add_calendar and writes nothing.
        MetroRouteTest.press(check(ttp, 2, "5550001112"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ttp.getString(R.string.ttp_no_add_calendar), ShadowToast.getTextOfLatestToast());
        assertTrue(inserts(ttp).isEmpty());
    }

    @Test
    public void manualReminderOpensTheDatePickerOnlyWithThePermission() {
        TTP ttp = open();
        ttp.findViewById(R.id.submit_manual_calendar).performClick();
        // Without the permission the button starts no activity.
        assertNull(shadowOf(ttp).getNextStartedActivity());

        shadowOf(ttp.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        ttp.findViewById(R.id.submit_manual_calendar).performClick();
        assertEquals(Date_Picker.class.getName(), shadowOf(ttp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configJsonIsAnObjectAnyOtherBodyIsNullAndAMissingPageThrows() throws Exception {
        JSONObject config = JSONfunctions.getJSONfromURL("http://metro-config.example/metro/urlmetroJSON");
        assertTrue(config.getString("url_ttp").startsWith("https://tarjetas.example/"));
        assertEquals("bloquet", config.getString("url_bloque_incilineas"));
        // A page whose body is not a JSON object yields null rather than an exception.
        assertNull(JSONfunctions.getJSONfromURL("https://www.metromadrid.es/es/index.html"));
        try {
            JSONfunctions.getJSONfromURL("https://config.example/metro/otro");
            // Reached only if the missing page did not throw.
            throw new AssertionError("no IOException");
        } catch (IOException expected) {
        }
        // An unknown card's lookup body gives null from makeServiceCall.
        assertNull(new HttpHandler().makeServiceCall("https://tarjetas.example/v1/transport-cards/0019999999999"));
    }
}
