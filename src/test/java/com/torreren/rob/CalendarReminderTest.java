/*
 * Checks the charge-date screen, which turns a picked date into a calendar event with a reminder.
 * A past date gives two inserts, the event and then its reminder, and closes the screen. A
 * calendar whose event insert returns no URI gets no reminder, and the screen stays open. A future
 * date is refused with a toast before any insert.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarReminderTest {

    @Test
    public void aPastChargeDateSavesAnEventThirtyDaysLaterWithItsReminder() {
        Date_Picker picker = Robolectric.buildActivity(Date_Picker.class).setup().get();
        ((DatePicker) picker.findViewById(R.id.dpResult)).updateDate(2024, Calendar.MARCH, 10);
        picker.findViewById(R.id.btnSaveDate).performClick();

        // The shadow resolver records inserts in call order, so index 0 is the event and index 1
        // the reminder.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(picker.getContentResolver()).getInsertStatements();
        assertEquals(2, inserts.size());
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        ContentValues event = inserts.get(0).getContentValues();
        Calendar start = Calendar.getInstance();
        // DTSTART is in milliseconds since the epoch; loading it into a Calendar in the default
        // zone lets the month and day be compared. Day 10 of a 31-day month plus thirty days: 21
        // days finish the month, and the remaining 9 land on day 9 of the next month.
        start.setTimeInMillis(event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(2024, start.get(Calendar.YEAR));
        assertEquals(Calendar.APRIL, start.get(Calendar.MONTH));
        assertEquals(9, start.get(Calendar.DAY_OF_MONTH));
        assertTrue(event.getAsString(CalendarContract.Events.TITLE).startsWith(picker.getString(R.string.calendar_title)));
        // The reminder goes to the provider's reminders table, and it only follows when the event
        // insert returned a URI, as the next test shows.
        assertEquals("content://com.android.calendar/reminders", inserts.get(1).getUri().toString());
        // 3 days × 24 hours × 60 minutes, so 4320 minutes before the event.
        assertEquals(60 * 24 * 3, (int) inserts.get(1).getContentValues().getAsInteger(CalendarContract.Reminders.MINUTES));
        assertTrue(picker.isFinishing());
    }

    /** A calendar that saves no event, as on a device without calendar 1: its insert gives no URI. */
    static void noCalendar() {
        // Registering this provider under the calendar authority makes every query and insert
        // return null and every update or delete report 0 rows.
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @Test
    public void aCalendarThatSavesNoEventGetsNoReminderAndTheDateStaysOpen() {
        noCalendar();
        Date_Picker picker = Robolectric.buildActivity(Date_Picker.class).setup().get();
        ((DatePicker) picker.findViewById(R.id.dpResult)).updateDate(2024, Calendar.MARCH, 10);
        picker.findViewById(R.id.btnSaveDate).performClick();
        // Only one insert, the event; with no URI back, the reminder insert never follows.
        assertEquals(1, shadowOf(picker.getContentResolver()).getInsertStatements().size());
        // Not finishing is the visible sign that the save failed.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void aFutureChargeDateIsRefused() {
        Date_Picker picker = Robolectric.buildActivity(Date_Picker.class).setup().get();
        // Tomorrow is taken from the clock at run time, so the check holds on any day; adding one
        // day rolls the month and year over as needed.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.dpResult)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btnSaveDate).performClick();
        assertEquals(picker.getString(R.string.calendar_posteriori), ShadowToast.getTextOfLatestToast());
        // No insert at all, so the date check runs before any write.
        assertTrue(shadowOf(picker.getContentResolver()).getInsertStatements().isEmpty());
    }
}
