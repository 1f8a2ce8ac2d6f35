/*
 * Renders the home-screen widget that shows urban wait-time info for one stop, and keeps the
 * widget rows in step with the launcher. onUpdate hands the widget ids to UpdateService1 and
 * starts it. buildUpdate is static and builds the RemoteViews from the single row behind a widget
 * URI, falling back to an error layout when no row is read. onDeleted removes the stored row of
 * each deleted widget from ForecastProvider_MetroLineas. The COL_ indexes read the cursor by
 * position, so they depend on the order of PROJECTION_APPWIDGETS.
 */
package com.torreren.rob;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

public class TiemposUrbanosWidget extends AppWidgetProvider {

    private static final String TAG = "TiemposUrbanosWidget";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null array means no ids were given, so every instance of this provider registered with
        // the manager is updated instead.
        if (appWidgetIds == null) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                    TiemposUrbanosWidget.class));
        }
        // The ids are handed over first and the service is started after, so the started service
        // runs with this batch already passed to it.
        UpdateService1.requestUpdate(appWidgetIds);
        context.startService(new Intent(context, UpdateService1.class));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final ContentResolver r = context.getContentResolver();
        for (final int appWidgetId : appWidgetIds) {
            Log.d(TAG, "Deleting appWidgetId=" + appWidgetId);
            // Each row is addressed by appending the widget id to the table URI, e.g. id 42 gives
            // CONTENT_URI followed by "/42", so only that widget's row is deleted.
            final Uri uri = ContentUris.withAppendedId(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, appWidgetId);
            r.delete(uri, null, null);
        }
    }

    /**
     * Takes the URI of one widget's row and reads only the first row of the result; the returned
     * views carry both the content and the click bindings.
     */
    public static RemoteViews buildUpdate(final Context context, final Uri appWidgetUri) {
        Log.d(TAG, "Building TiemposUrbanosWidget widget update");

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widgettiemposurbanos);
        final ContentResolver r = context.getContentResolver();
        final Resources res = context.getResources();

        boolean hasData = false;
        Cursor cursor = null;
        try {
            cursor = r.query(appWidgetUri, PROJECTION_APPWIDGETS, null, null, null);
            // A null cursor and an empty one are treated alike: hasData stays false and the error
            // layout is used below.
            if ((cursor != null) && cursor.moveToFirst()) {
                cursor.getInt(COL_UPDATE_STATUS);

                updateViews.setImageViewResource(R.id.clip, R.drawable.la_marquesina);
                updateViews.setTextViewText(R.id.linea_blanco1, "     ");
                updateViews.setTextViewText(R.id.linea1, context.getString(R.string.tiempos_espera_urbanos_widget));

                final String parada = cursor.getString(COL_STOP);
                final String titulo = cursor.getString(COL_TITULO);
                // A null or empty title is replaced by a run of five spaces, so the row always
                // gets some text.
                if ((titulo == null) || titulo.equals("")) {
                    updateViews.setTextViewText(R.id.linea_titulo, "     ");
                } else {
                    updateViews.setTextViewText(R.id.linea_titulo, titulo);
                }
                if ((parada == null) || parada.equals("")) {
                    updateViews.setTextViewText(R.id.linea_blanco2, "     ");
                    updateViews.setTextViewText(R.id.linea2, "     ");
                } else {
                    updateViews.setTextViewText(R.id.linea_blanco2, "     ");
                    // The stop line joins the localized label and the stop value with one space,
                    // e.g. stop "512" gives the label, a space, then "512".
                    updateViews.setTextViewText(R.id.linea2, context.getString(R.string.parada_urbanos_widget) + " " + parada);
                }
                updateViews.setTextViewText(R.id.linea_blanco3, "     ");
                updateViews.setTextViewText(R.id.linea_blanco4, "     ");
                updateViews.setTextViewText(R.id.linea3, context.getString(R.string.tiempos_espera_urbanos_widget1));
                hasData = true;
            }
        } finally {
            // Closing in finally releases the cursor whether the query ran normally or threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        // No row for this widget: show the error layout instead
        if (!hasData) {
            // The data layout is replaced whole, so none of the texts set above survive when no
            // row was read.
            updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
            updateViews.setTextViewText(R.id.loading, res.getString(R.string.widget_error));
        }

        // Bind click intent for loading
        final Intent clickIntent = new Intent("com.torreren.rob.UPDATE_ALL");
        clickIntent.setClass(context, UpdateService1.class);
        final PendingIntent clickPendingIntent = PendingIntent.getService(context, 0, clickIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.widget, clickPendingIntent);

        final Intent configIntent = new Intent(context, TiemposUrbanosConfigureActivity.class);
        // The widget URI is passed as the intent data so the configure activity can tell which
        // widget's row to edit.
        configIntent.setData(appWidgetUri);
        final PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.widget, configPendingIntent);

        return updateViews;
    }

    /**
     * Position in this array is the column index the COL_ constants use, e.g. "stop" at 2 matches
     * COL_STOP; reordering entries needs the constants changed too.
     */
    private static final String[] PROJECTION_APPWIDGETS = new String[]{
            "titulo_evento", //0
            "linea", //1
            "stop", //2
            "destin1", //3
            "destin2", //4
            "destin3", //5
            "destin4", //6
            "destin5", //7
            "destin6", //8
            "eldia", // 9
            "elmes", // 10
            "elano", // 11
            "lahora", // 12
            "elminuto", // 13
            "mal_update", // 14
            "update_status", // 15
    };

    private static final String[] PROJECTION_FORECASTS = new String[]{
            "conditions", //0
            "tempHigh", //1
            "tempLow", //2
            "icon_url", //3
    };

    private static final int COL_TITULO = 0;
    private static final int COL_LINEA = 1;
    private static final int COL_STOP = 2;
    private static final int COL_DESTIN1 = 3;
    private static final int COL_DESTIN2 = 4;
    private static final int COL_DESTIN3 = 5;
    private static final int COL_DESTIN4 = 6;
    private static final int COL_DESTIN5 = 7;
    private static final int COL_DESTIN6 = 8;
    private static final int COL_MMDAY = 9;
    private static final int COL_MMMONTH = 10;
    private static final int COL_MMYEAR = 11;
    private static final int COL_MMHOUR = 12;
    private static final int COL_MMMINUTE = 13;
    private static final int COL_MAL_UPDATE = 14;
    private static final int COL_UPDATE_STATUS = 15;
    private static final int COL_CONDITIONS = 0;
    private static final int COL_TEMP_HIGH = 1;
    private static final int COL_TEMP_LOW = 2;
    private static final int COL_ICON_URL = 3;
}
