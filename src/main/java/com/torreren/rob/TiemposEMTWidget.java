/*
 * Drives a home-screen widget that shows a stop name and title from one row of a content provider.
 * onUpdate hands the widget ids to UpdateService1 and starts that service. onDeleted removes each
 * deleted widget's row. buildUpdate is static so the service can call it: it reads the first row
 * at the given widget URI, fills the widget layout, and falls back to the loading layout with an
 * error text when no row comes back. It then attaches tap intents to the widget root.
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

public class TiemposEMTWidget extends AppWidgetProvider {
	private static final String TAG = "TiemposEMTWidget";

	/**
	 * Column order here fixes the COL_ index constants below, so adding or reordering a column
	 * means renumbering them to match.
	 */
	private static final String[] PROJECTION_APPWIDGETS =  {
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

	private static final String[] PROJECTION_FORECASTS = {
		"conditions",
		"tempHigh",
		"tempLow",
		"icon_url"
	};

	private static final int COL_TEMP_HIGH = 1;
	private static final int COL_TEMP_LOW = 2;
	private static final int COL_ICON_URL = 3;
	private static final int COL_CONDITIONS = 0;

	/**
	 * Positions in PROJECTION_APPWIDGETS, so COL_STOP = 2 reads "stop" and COL_UPDATE_STATUS = 15
	 * reads "update_status".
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

	@Override
	public void onUpdate(Context context, AppWidgetManager gm, int[] ids) {

		// The ids are queued before the service starts. A null array is replaced by every instance
		// of this provider the manager knows about.
		UpdateService1.requestUpdate(ids != null ? ids :
			gm.getAppWidgetIds(new ComponentName(context, TiemposEMTWidget.class)));
		context.startService(new Intent(context, UpdateService1.class));
	}

	@Override
	public void onDeleted(Context context, int[] ids) {
		ContentResolver cr = context.getContentResolver();
		for (int id : ids) {
			Log.d(TAG, "Deleting appWidgetId=" + id);
			// Each widget id is appended to the AppWidgets content URI, so one delete runs per
			// removed widget and targets only that widget's row.
			cr.delete(ContentUris.withAppendedId(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, id),
					null, null);
		}
	}

	/**
	 * Only the first row of the query is used. didDownload records whether that row existed and
	 * decides between the widget layout and the error layout.
	 */
	public static RemoteViews buildUpdate(Context context, Uri appWidgetUri) {
		boolean didDownload = false;

		Log.d(TAG, "Building TiemposEMTWidget widget update");
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetemt);

		ContentResolver cr = context.getContentResolver();
		Cursor c = null; 
		Resources res = context.getResources();		
		try {
			c = cr.query(appWidgetUri, PROJECTION_APPWIDGETS, null, null, null);
			// An empty or null cursor skips this block, leaving didDownload false.
			if (c != null && c.moveToFirst()) {


				c.getInt(COL_UPDATE_STATUS);					
				views.setImageViewResource(R.id.clip, R.drawable.marquesina_emt);								

				views.setTextViewText(R.id.linea_blanco1, "     ");				
				views.setTextViewText(R.id.linea1, context.getString(R.string.tiempos_espera_emt_widget));

				String parada = c.getString(COL_STOP);
				String titulo = c.getString(COL_TITULO);				

				// A null or empty title is written as spaces, so the text view is always set to a
				// value rather than left untouched.
				if (titulo  != null && !titulo.equals("")) {
					views.setTextViewText(R.id.linea_titulo, titulo);
				} else {
					views.setTextViewText(R.id.linea_titulo, "     ");
				}

				// The stop line reads as the localized label plus the stop value, for example
				// label + " " + "1234". Without a stop value the line is filled with spaces.
				if (parada  != null && !parada.equals("")) {
					views.setTextViewText(R.id.linea_blanco2, "     ");					
					views.setTextViewText(R.id.linea2, context.getString(R.string.parada_urbanos_widget) + " " + parada);	

				} else {
					views.setTextViewText(R.id.linea_blanco2, "     ");					
					views.setTextViewText(R.id.linea2, "     ");					
				}

				views.setTextViewText(R.id.linea_blanco3, "     ");
				views.setTextViewText(R.id.linea_blanco4, "     ");
				views.setTextViewText(R.id.linea3, context.getString(R.string.tiempos_espera_urbanos_widget1));

				didDownload = true;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// The error path builds a fresh RemoteViews, so everything set on the first layout is
		// dropped.
		if (!didDownload) {
			views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
			views.setTextViewText(R.id.loading, res.getString(R.string.widget_error));
		}

		Intent updateIntent = new Intent("com.torreren.rob.UPDATE_ALL");
		updateIntent.setClass(context, UpdateService1.class);
		views.setOnClickPendingIntent(R.id.widget,
				PendingIntent.getService(context, 0, updateIntent, 0));

		// The configure intent carries appWidgetUri as its data, so the activity it opens gets the
		// same widget row this method read.
		Intent configIntent = new Intent(context, TiemposEMTConfigureActivity.class);
		configIntent.setData(appWidgetUri);
		views.setOnClickPendingIntent(R.id.widget,
				PendingIntent.getActivity(context, 0, configIntent, 0));

		return views;
	}
}
