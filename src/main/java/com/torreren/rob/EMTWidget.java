/*
 * Shows bus arrival data for one saved stop on a home-screen widget. onUpdate passes widget ids to
 * UpdateService1 and then starts that service. buildUpdate is a static helper that reads one
 * widget's row through a content URI and turns it into a RemoteViews with text and two click
 * actions. onDeleted removes each deleted widget's row from ForecastProvider. The COL_ constants
 * are positions inside PROJECTION_APPWIDGETS, so the two must always change together.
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

public class EMTWidget extends AppWidgetProvider {
    private static final String TAG = "EMTWidget";

    /** Columnas devueltas para la base de datos de appwidgets. */
    private static final String[] PROJECTION_APPWIDGETS = {
    	"titulo_evento",
    	"linea",
    	"stop",
    	"destin1",
    	"destin2",
    	"destin3",
    	"destin4",
        "destin5",
        "destin6",
        "eldia",
        "elmes",
        "elano",
        "lahora",
        "elminuto",
        "mal_update",
        "update_status",
    };
    
    /**
     * Each constant is a position in PROJECTION_APPWIDGETS, so COL_STOP = 2 reads the "stop"
     * column.
     */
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

    /** Columnas devueltas por la base de datos de previsiones. */
    private static final String[] PROJECTION_FORECASTS = {
        "conditions",
        "tempHigh",
        "tempLow",
        "icon_url",
    };
    private static final int COL_CONDITIONS = 0;
    private static final int COL_TEMP_HIGH = 1;
    private static final int COL_TEMP_LOW = 2;
    
	private static final int COL_ICON_URL = 3;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // The framework may pass null here; falling back to every id bound to this provider
        // refreshes all of its widgets.
        if (appWidgetIds == null) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, EMTWidget.class));
        }

        // Use UpdateService to fetch data for all appWidgetIds, which
        // will update the widgets with fresh data
        UpdateService1.requestUpdate(appWidgetIds);
        
        // This start comes after the requestUpdate call, so the ids are handed over before the
        // service runs.
        context.startService(new Intent(context, UpdateService1.class));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ContentResolver resolver = context.getContentResolver();

        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, "Deleting appWidgetId=" + appWidgetId);
            // Appending the widget id to the AppWidgets content URI addresses that widget's row,
            // so there is one delete call per deleted widget.
            Uri uri = ContentUris.withAppendedId(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, appWidgetId);
            resolver.delete(uri, null, null);
        }
    }

    /**
     * Builds the widget's view from the first row at uri. A null or empty cursor leaves success
     * false, and the method then returns the loading layout with an error message instead. The
     * click actions are attached after that choice, so whichever layout is returned gets them.
     */
    public static RemoteViews buildUpdate(Context context, Uri uri) {
        Log.d(TAG, "Building EMTWidget widget update");
        boolean success = false;
        RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.widgetemt_old);

        // Read current widget data
        ContentResolver resolver = context.getContentResolver();
        Resources res = context.getResources();
        Cursor cursorForecast = null;
        try {
		cursorForecast = resolver.query(uri, PROJECTION_APPWIDGETS,
                    null, null, null);
            // moveToFirst returns false on an empty result, and that case is handled the same way
            // as a failed query.
            if (cursorForecast != null && cursorForecast.moveToFirst()) {
				cursorForecast.getInt(COL_UPDATE_STATUS);
				String parada = cursorForecast.getString(COL_STOP);
				// The heading is the title, the stop label string, then the stop value followed by
				// a closing parenthesis.
				views.setTextViewText(R.id.titulo_origen, ""+" "+cursorForecast.getString(COL_TITULO)+"   "+
				context.getString(R.string.emt_widget_parada)+" "+""+parada+")");

				String linea = cursorForecast.getString(COL_LINEA);
				views.setImageViewResource(R.id.clip, R.drawable.emt);
				views.setTextViewText(R.id.txt_tiempo1, cursorForecast.getString(COL_DESTIN1));
				views.setTextViewText(R.id.txt_tiempo2, cursorForecast.getString(COL_DESTIN2));
				views.setTextViewText(R.id.txt_tiempo3, cursorForecast.getString(COL_DESTIN3));
				views.setTextViewText(R.id.txt_tiempo4, cursorForecast.getString(COL_DESTIN4));
				views.setTextViewText(R.id.txt_tiempo5, cursorForecast.getString(COL_DESTIN5));
				views.setTextViewText(R.id.txt_tiempo6, cursorForecast.getString(COL_DESTIN6));

				// Each date and time part is read as text; a missing part is shown as "--" rather
				// than as the word null.
				String dia = cursorForecast.getString(COL_MMDAY);
				String ano = cursorForecast.getString(COL_MMYEAR);
				String mes = cursorForecast.getString(COL_MMMONTH);
				String hora = cursorForecast.getString(COL_MMHOUR);
				String minuto = cursorForecast.getString(COL_MMMINUTE);
				String mal_up = cursorForecast.getString(COL_MAL_UPDATE);
				if(mal_up == null){
					mal_up = "*";
				}

				if(dia == null){
					dia ="--";
				}
				if(ano == null){
					ano ="--";
				}
				if(mes == null){
					mes ="--";
				}
				if(hora == null){
					hora ="--";
				}
				if(minuto == null){
					minuto ="--";
				}
				// Pads a one-digit minute, so "5" prints as "05" and the time reads 9:05 rather
				// than 9:5; "--" already has two characters and is left alone.
				if(minuto.length() ==1){
					minuto = "0"+minuto;
				}

				// With day 3, month 7, hour 9, minute 5 and a null mal_update, this shows
				// 3/7/<year> 9:05* followed by the widget label. The order is day/month/year, even
				// though the year is read before the month.
				views.setTextViewText(R.id.txt_fecha, "  "+context.getString(R.string.ultimo_update)+": "+dia+"/"+mes+"/"+ano+"  "+hora+":"+minuto+mal_up+
					"    -    "+context.getString(R.string.emt_widget_txt)+"  ");

                success = true;
            }
        } finally {
            // Closing the cursor in finally releases it even when one of the getters throws.
            if (cursorForecast != null) {
                cursorForecast.close();
            }
        }

        // A fresh RemoteViews replaces the data layout, discarding anything that was already set
        // on it.
        if (!success) {
            // No data is available; show an error message.
            views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
            views.setTextViewText(R.id.loading, res.getString(R.string.widget_error));
        }
// Armar y configurar el click
        // Intent for button
        Intent updateIntent =
                new Intent("com.torreren.rob.UPDATE_ALL");
        // setClass sends the UPDATE_ALL action straight to UpdateService1.
        updateIntent.setClass(context, UpdateService1.class);
        views.setOnClickPendingIntent(R.id.widget, PendingIntent.getService(context,
                0 /* no requestCode */, updateIntent, 0 /* no flags */));

        // Intent for settings
        Intent configureIntent = new Intent(context, EMTConfigureActivity.class);
        // Setting this widget's uri as the data makes each widget's configure Intent differ under
        // Intent.filterEquals. As a result, the shared request code 0 still yields a separate
        // PendingIntent per widget, and the activity receives the uri of the row to edit.
        configureIntent.setData(uri);

        views.setOnClickPendingIntent(R.id.configure_button,
                PendingIntent.getActivity(context, 0 /* no requestCode */,
                        configureIntent, 0 /* no flags */));


        return views;
    }
}
