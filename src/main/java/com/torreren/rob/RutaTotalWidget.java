/*
 * App widget provider for the saved route. onUpdate queues the widget ids with UpdateService1 and
 * starts that service. onDeleted removes each deleted widget's row from the provider table.
 * buildUpdate reads a single widget row by URI and turns it into a RemoteViews showing origin,
 * destination, duration and route. Tapping that view opens RutaTotalFormWidget with the widget's
 * URI, which the form parses as a reconfiguration.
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

/*
 * Información total del cálculo de la ruta
 * 
 * */

public class RutaTotalWidget extends AppWidgetProvider  {
	private static final String TAG = "RutaTotalWidget";

	/**
	 * The order must match the COL_ constants, since buildUpdate reads columns by index.
	 */
	private static final String[] PROJECTION_APPWIDGETS = {
			"titulo_evento",
			"origen1",
			"destino1",
			"tiempos1",
			"estaciones1",
			"ruta1",
			"update_status", };

	private static final int COL_TITULO = 0;
	private static final int COL_ORIGEN = 1;
	private static final int COL_DESTINO = 2;
	private static final int COL_TIEMPOS = 3;
	private static final int COL_ESTACIONES = 4;
	private static final int COL_RUTA = 5;
	private static final int COL_UPDATE_STATUS = 6;

	private static final String[] PROJECTION_FORECASTS = {
			"conditions",
			"tempHigh",
			"tempLow",
			"icon_url", };

	private static final int COL_CONDITIONS = 0;
	private static final int COL_TEMP_HIGH = 1;
	private static final int COL_TEMP_LOW = 2;
	private static final int COL_ICON_URL = 3;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// If no appWidgetIds provided then update all the appWidgetIds
		// of this provider
		if (appWidgetIds == null) {
			// A null array means all widgets of this provider are updated, looked up from the
			// manager.
			ComponentName thisAppWidget = new ComponentName(context,
					RutaTotalWidget.class);
			appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		}

		// Request the update
		UpdateService1.requestUpdate(appWidgetIds);

		// Start this service, which actually performs the task of updating the
		// widget(s)
		context.startService(new Intent(context, UpdateService1.class));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		ContentResolver cr = context.getContentResolver();

		for (int appWidgetId : appWidgetIds) {
			Log.d(TAG, "Deleting appWidgetId=" + appWidgetId);

			// The row URI is the provider URI plus the widget id, which matches the _id that the
			// form stores on insert.
			Uri uri = ContentUris.withAppendedId(
					ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, appWidgetId);

			// Delete the entry in the AppWidgets table for this appWidget
			cr.delete(uri, null, null);

		}
	}

	/**
	 * Cargar el widget con los datos de la ruta
	 * */

	public static RemoteViews buildUpdate(Context context, Uri app_widget_uri) {
		// Set when the widget row cannot be read, so the error layout replaces the route layout.
		boolean error = false;

		Log.d(TAG, "Building RutaTotalWidget widget update");

		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widgetrutaconjunta);
		ContentResolver cr = context.getContentResolver();
		Resources res = context.getResources();

		// Query the appWidget details
		Cursor cursor = null;
		try {
			cursor = cr.query(app_widget_uri, PROJECTION_APPWIDGETS, null,
					null, null);
			// Only the first matching row is used, and no row at all counts as an error.
			if (cursor != null && cursor.moveToFirst()) {
				// Current status of the update
				int update_status = cursor.getInt(COL_UPDATE_STATUS);
				String app_title = cursor.getString(COL_TITULO);

				String origen = cursor.getString(COL_ORIGEN);
				// An empty value blanks the text view. Otherwise the text is prefixed with a space
				// and the localized label.
				if (origen.equals("")) {
					updateViews.setTextViewText(R.id.txt_origen, "");
				} else {
					updateViews.setTextViewText(R.id.txt_origen,
							" " + context.getString(R.string.widget_origen)
									+ " " + origen);
				}
				updateViews.setImageViewResource(R.id.clip, R.drawable.walking);
				
				String destino = cursor.getString(COL_DESTINO);
				if (destino.equals("")) {
					updateViews.setTextViewText(R.id.txt_destino, "");
				} else {
					updateViews.setTextViewText(R.id.txt_destino,
							" " + context.getString(R.string.widget_destino)
									+ " " + destino);
				}

				String estaciones = cursor.getString(COL_ESTACIONES);
				String tiempos = cursor.getString(COL_TIEMPOS);
				// The duration line is a space, the times, the en string and the value stored as
				// estaciones1. An empty times value blanks the whole line even if estaciones is
				// set.
				if (tiempos.equals("")) {
					updateViews.setTextViewText(R.id.txt_duracion, "");
				} else {
					updateViews.setTextViewText(R.id.txt_duracion,
							" " + tiempos + " " + context.getString(R.string.en) + " " + estaciones);
				}				

				String ruta = cursor.getString(COL_RUTA);
				if (ruta.equals("")) {
					updateViews.setTextViewText(R.id.txt_ruta, "");
				} else {
					updateViews.setTextViewText(R.id.txt_ruta,ruta);
				}

			} else {
				// Something went wrong in reading the widgets configuration
				error = true;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// If there was an error then lets show this to the user.
		if (error) {
			// The whole view is replaced by the loading layout showing the error string, so none
			// of the route text set above is kept.
			updateViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_loading);
			updateViews.setTextViewText(R.id.loading,
					res.getString(R.string.widget_error));
		}

		// Create an intent to launch RutaTotalFormWidget
		Intent launchIntent = new Intent(context, RutaTotalFormWidget.class);
		// The widget URI goes into the intent data so the form can take the id from its last
		// segment and treat the launch as a reconfiguration.
		launchIntent.setData(app_widget_uri);
		// Intent data is part of a PendingIntent's identity, so widgets with different URIs get
		// distinct pending intents even though they share request code 0.
		PendingIntent pending = PendingIntent.getActivity(context, 0,
				launchIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.widget, pending);

		return updateViews;
	}

}
