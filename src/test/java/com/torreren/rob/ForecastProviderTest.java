/*
 * Drives the widget content provider end to end through the application's ContentResolver. It
 * inserts a widget row, files a forecast under it, updates and reads back the title, then deletes
 * the widget and checks that nothing is left. Each step after the first uses the row URI returned
 * by the first insert, so the steps only work in this order.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.torreren.rob.ForecastProvider_MetroLineas.AppWidgets;
import com.torreren.rob.ForecastProvider_MetroLineas.Forecasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The widget settings store as the widgets reach it: through the manifest's provider. */
@RunWith(RobolectricTestRunner.class)
public class ForecastProviderTest {

    @Test
    public void widgetRowsAreInsertedQueriedUpdatedAndDeletedByUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(AppWidgets._ID, 7);
        values.put(AppWidgets.TITLE, "Mis líneas");
        // The explicit _ID of 7 is kept, so the returned URI ends in 7 rather than in a generated
        // id.
        Uri row = resolver.insert(AppWidgets.CONTENT_URI, values);
        assertEquals(ContentUris.withAppendedId(AppWidgets.CONTENT_URI, 7), row);

        ContentValues forecast = new ContentValues();
        // The forecast is inserted under the widget row's TWIG_FORECASTS sub-path. Being the first
        // forecast in a fresh table, it is expected to get id 1.
        forecast.put(Forecasts.CONDITIONS, "L1");
        // The new forecast's own URI, not a widget row's.
        assertEquals(ContentUris.withAppendedId(Forecasts.CONTENT_URI, 1),
                resolver.insert(Uri.withAppendedPath(row, AppWidgets.TWIG_FORECASTS), forecast));

        values.put(AppWidgets.TITLE, "Metro");
        // Updating by the row URI touches only that one row, hence the count of 1.
        assertEquals(1, resolver.update(row, values, null, null));
        try (Cursor c = resolver.query(row, new String[] {AppWidgets.TITLE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Metro", c.getString(0));
        }
        // Deleting a widget also deletes its forecasts.
        assertEquals(2, resolver.delete(row, null, null));
        // With both the widget and its forecast gone, listing every widget returns an empty
        // cursor.
        try (Cursor c = resolver.query(AppWidgets.CONTENT_URI, null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
    }
}
