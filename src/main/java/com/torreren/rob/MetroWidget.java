/*
 * AppWidgetProvider for the route widget. onUpdate hands the widget ids to UpdateService1 and
 * starts it, and onDeleted removes each deleted widget's provider row. buildUpdate turns one
 * stored row into RemoteViews: it reads the route columns from the widget's URI, fills one text
 * view per non-empty value, and falls back to the loading layout with an error message when no row
 * is found. In both cases tapping the widget opens MetroFormWidget with the widget URI as data,
 * which that activity treats as a reconfiguration.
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

    public class MetroWidget extends AppWidgetProvider {

        private static final String TAG = "MetroWidget";

        /**
         * Order must match COL_TITULO through COL_UPDATE_STATUS, because buildUpdate reads the
         * columns by index.
         */
        private static final String[] PROJECTION_APPWIDGETS = new String[] {
            "titulo_evento", "origen",
            "destino", "tiempos",
            "estaciones", "ruta",
            "update_status"
        };
        /**
         * COL_CONDITIONS through COL_ICON_URL index into this array in the same order.
         */
        private static final String[] PROJECTION_FORECASTS = new String[] {
        	"conditions",
        	"tempHigh", "tempLow",
        	"icon_url"
        };

        // Column indices into array above
        private static final int COL_CONDITIONS = 0;
        private static final int COL_TEMP_HIGH = 1;
        private static final int COL_TEMP_LOW = 2;
        private static final int COL_ICON_URL = 3;

        private static final int COL_TITULO = 0;
        private static final int COL_ORIGEN = 1;
        private static final int COL_DESTINO = 2;
        private static final int COL_TIEMPOS = 3;
        private static final int COL_ESTACIONES = 4;
        private static final int COL_RUTA = 5;
        private static final int COL_UPDATE_STATUS = 6;


        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                int[] appWidgetIds) {
            // Send a request to update all MetroWidget widgets.
            if (appWidgetIds == null) {
                // With a null id array, every placed instance of this provider is refreshed.
                appWidgetIds = appWidgetManager.getAppWidgetIds(
                        new ComponentName(context, MetroWidget.class));
            }
            // Ids are handed to UpdateService1 first, then the service is started to process them;
            // MetroFormWidget makes the same two calls after saving.
            UpdateService1.requestUpdate(appWidgetIds);
            context.startService(new Intent(context, UpdateService1.class));
            
        }
        
        @Override
        public void onDeleted(Context context, int[] appWidgetIds) {
            // Clean up any lingering widget configuration settings
            final ContentResolver r = context.getContentResolver();
            // Deletes the row at CONTENT_URI plus the id, the same _id that MetroFormWidget
            // writes.
            for (int appWidgetId : appWidgetIds) {
                Log.d(TAG, "Deleting appWidgetId=" + appWidgetId);
                r.delete(ContentUris.withAppendedId(
                        ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, appWidgetId), null, null);
            }
        }
        
      
		/**
	     * Retrieves the stored route data from the database and builds the
	     * RemoteViews to update the appWidget.
	     */
	    public static RemoteViews buildUpdate(Context context, Uri appWidgetUri) {
	        Log.d(TAG, "Building MetroWidget widget update");
	        // Starts from the full route layout; if no row is found it is replaced below.
	        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widgetmetro);
	        ContentResolver r = context.getContentResolver();
	        Resources res = context.getResources();

	        Cursor appWidget = null;
	        boolean foundData = false;
	        try {
	            // Fetch the stored route for the specified appWidget
	            appWidget = r.query(appWidgetUri, PROJECTION_APPWIDGETS,
	                    null, null, null);
	            // An empty cursor makes moveToFirst return false, so foundData stays false and the
	            // error layout is used.
	            if (appWidget != null && appWidget.moveToFirst()) {
	                foundData = true;
	                appWidget.getInt(COL_UPDATE_STATUS);
	                appWidget.getString(COL_TITULO);

	                String origen=appWidget.getString(COL_ORIGEN);
	                // An empty column blanks its view instead of showing a bare label; origen
	                // "Sol" becomes " " + widget_origen + " Sol".
	                if(origen.equals("")){
	                	updateViews.setTextViewText(R.id.txt_origen, "");
	                }else{
	                	updateViews.setTextViewText(R.id.txt_origen, " "+context.getString(R.string.widget_origen)+" "+origen);
	                }
	                // The clip icon is set only when a stored row exists.
	                updateViews.setImageViewResource(R.id.clip, R.drawable.icon_low);
	                
	                
	                String destino=appWidget.getString(COL_DESTINO);
	                if(destino.equals("")){
	                	updateViews.setTextViewText(R.id.txt_destino, "");
	                }else{
	                	updateViews.setTextViewText(R.id.txt_destino, " "+context.getString(R.string.widget_destino)+" "+destino);
	                }
	               
	                String tiempos=appWidget.getString(COL_TIEMPOS);
	                if(tiempos.equals("")){
	                	updateViews.setTextViewText(R.id.txt_duracion, "");
	                }else{
	                	updateViews.setTextViewText(R.id.txt_duracion, " "+context.getString(R.string.widget_tiempo)+" "+tiempos);
	                }
	            
	                String estaciones=appWidget.getString(COL_ESTACIONES);
	                if(estaciones.equals("")){
	                	updateViews.setTextViewText(R.id.txt_numero, "");
	                }else{
	                	// Unlike the origin, destination and time lines, the stations line starts
	                	// with no leading space.
	                	updateViews.setTextViewText(R.id.txt_numero, context.getString(R.string.widget_estaciones)+" "+estaciones);
	                }
	                
	                String ruta=appWidget.getString(COL_RUTA);
	                if(ruta.equals("")){
	                	updateViews.setTextViewText(R.id.txt_ruta, "");
	                }else{
	                	// The route text is shown exactly as stored, with no label.
	                	updateViews.setTextViewText(R.id.txt_ruta, ruta);
	                }
	                
	            }
	        } finally {
	            // finally closes the cursor even if a read throws.
	            if (appWidget != null) {
	                appWidget.close();
	            }
	        }

	        // If we were unable to find data, show the loading layout
	        // with an error message.
	        if (!foundData) {
	            // The loading layout replaces everything set above, so only the error text and the
	            // click handler apply.
	            updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_loading);

	            updateViews.setTextViewText(R.id.loading, res.getString(R.string.widget_error));
	        }

	        // Link to the MetroFormWidget activity in case a user clicks on the widget.
	        Intent intent = new Intent(context, MetroFormWidget.class);
	        intent.setData(appWidgetUri);
	        // Request code 0 and flags 0 are the same for every widget, but the data URI takes
	        // part in intent matching, so each widget still gets its own PendingIntent.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
	        // Whichever layout was chosen, the click target is the view with id widget.
	        updateViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
	        return updateViews;
	    }
       
	    
	}
