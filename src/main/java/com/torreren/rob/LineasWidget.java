/*
 * Builds the home-screen widget that shows the status of each metro line, and keeps the widget's
 * stored data in step with the widgets that exist. onUpdate queues the widget ids with
 * UpdateService_MetroLineas and starts that service. onDeleted removes each deleted widget's row
 * from the ForecastProvider_MetroLineas AppWidgets content URI. The static buildUpdate method
 * queries one widget row using the column names in PROJECTION_APPWIDGETS. It reads those columns
 * through the COL_ index constants, so the array order and the constants must stay in step. It
 * turns each line's availability and semaphore strings into logo and status images, sums them into
 * one title, formats the last-update time, and attaches click intents.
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

/**
 * Provider for the metro lines status widget. Update requests are passed
 * to {@link UpdateService_MetroLineas} to be handled. Each widget is updated using
 * {@link RemoteViews} inflated from {@link R.layout#widgetlineasmetro}.
 */
public class LineasWidget extends AppWidgetProvider {
    /**
     * Log tag shared by onDeleted and buildUpdate, so both methods' messages can be filtered
     * together in logcat.
     */
    private static final String TAG = "LineasWidget";

    /**
     * Column list passed to the content resolver query in buildUpdate. The cursor returns columns
     * in this order, so each entry's position is the value of the matching COL_ constant below.
     * Each line has five consecutive entries in the order icon, semaphore, text, availability,
     * link. The timestamp and update columns come after all the line groups. Inserting or removing
     * an entry shifts every later index, and every affected constant must then change with it.
     */
    private static final String[] PROJECTION_APPWIDGETS = new String[] {
	// COL_LINEA1_ICON = 0;
            "linea1_icon",

	// COL_LINEA1_SEMAFORO = 1;
            "linea1_semaforo",

	// COL_LINEA1_TXT = 2;
            "linea1_txt",

	// COL_LINEA1DISPONIBLE = 3;
            "linea1disponible",

	// COL_LINEA1ENLACE = 4;
            "linea1enlace",



	// COL_LINEA2_ICON = 5;
            "linea2_icon",

	// COL_LINEA2_SEMAFORO = 6;
            "linea2_semaforo",

	// COL_LINEA2_TXT = 7;
            "linea2_txt",

	// COL_LINEA2DISPONIBLE = 8;
            "linea2disponible",

	// COL_LINEA2ENLACE = 9;
            "linea2enlace",


	// COL_LINEA3_ICON = 10;
            "linea3_icon",

	// COL_LINEA3_SEMAFORO = 11;
            "linea3_semaforo",

	// COL_LINEA3_TXT = 12;
            "linea3_txt",

	// COL_LINEA3DISPONIBLE = 13;
            "linea3disponible",

	// COL_LINEA3ENLACE = 14;
            "linea3enlace",



	// COL_LINEA4_ICON = 15;
            "linea4_icon",

	// COL_LINEA4_SEMAFORO = 16;
            "linea4_semaforo",

	// COL_LINEA4_TXT = 17;
            "linea4_txt",

	// COL_LINEA4DISPONIBLE = 18;
            "linea4disponible",

	// COL_LINEA4ENLACE = 19;
            "linea4enlace",


	// COL_LINEA5_ICON = 20;
            "linea5_icon",

	// COL_LINEA5_SEMAFORO = 21;
            "linea5_semaforo",

	// COL_LINEA5_TXT = 22;
            "linea5_txt",

	// COL_LINEA5DISPONIBLE = 23;
            "linea5disponible",

	// COL_LINEA5ENLACE = 24;
            "linea5enlace",


	// COL_LINEA6_ICON = 25;
            "linea6_icon",

	// COL_LINEA6_SEMAFORO = 26;
            "linea6_semaforo",

	// COL_LINEA6_TXT = 27;
            "linea6_txt",

	// COL_LINEA6DISPONIBLE = 28;
            "line61disponible",

	// COL_LINEA6ENLACE = 29;
            "linea6enlace",


	// COL_LINEA7_ICON = 30;
            "linea7_icon",

	// COL_LINEA7_SEMAFORO = 31;
            "linea7_semaforo",

	// COL_LINEA7_TXT = 32;
            "linea7_txt",

	// COL_LINEA7DISPONIBLE = 33;
            "linea7disponible",

	// COL_LINEA7ENLACE = 34;
            "linea7enlace",



	// COL_LINEA8_ICON = 35;
            "linea8_icon",

	// COL_LINEA8_SEMAFORO = 36;
            "linea8_semaforo",

	// COL_LINEA8_TXT = 37;
            "linea8_txt",

	// COL_LINEA8DISPONIBLE = 38;
            "linea8disponible",

	// COL_LINEA8ENLACE = 39;
            "linea8enlace",


	// COL_LINEA9_ICON = 40;
            "linea9_icon",

	// COL_LINEA9_SEMAFORO = 41;
            "linea9_semaforo",

	// COL_LINEA9_TXT = 42;
            "linea9_txt",

	// COL_LINEA9DISPONIBLE = 43;
            "linea9disponible",

	// COL_LINEA9ENLACE = 44;
            "linea9enlace",


	// COL_LINEA10_ICON = 45;
            "linea10_icon",

	// COL_LINEA10_SEMAFORO = 46;
            "linea10_semaforo",

	// COL_LINEA10_TXT = 47;
            "linea10_txt",

	// COL_LINEA10DISPONIBLE = 48;
            "linea10disponible",

	// COL_LINEA10ENLACE = 49;
            "linea10enlace",


	// COL_LINEA11_ICON = 50;
            "linea11_icon",

	// COL_LINEA11_SEMAFORO = 51;
            "linea11_semaforo",

	// COL_LINEA11_TXT = 52;
            "linea11_txt",

	// COL_LINEA11DISPONIBLE = 53;
            "linea11disponible",

	// COL_LINEA11ENLACE = 54;
            "linea11enlace",


	// COL_LINEA12_ICON = 55;
            "linea12_icon",

	// COL_LINEA12_SEMAFORO = 56;
            "linea12_semaforo",

	// COL_LINEA12_TXT = 57;
            "linea12_txt",

	// COL_LINEA12DISPONIBLE = 58;
            "linea12disponible",

	// COL_LINEA12ENLACE = 59;
            "linea12enlace",

	// COL_LINEAR_ICON = 60;
            "linear_icon",

	// COL_LINEAR_SEMAFORO = 61;
            "linear_semaforo",

	// COL_LINEAR_TXT = 62;
            "linear_txt",

	// COL_LINEARDISPONIBLE = 63;
            "lineardisponible",

	// COL_LINEARENLACE = 64;
            "linearenlace",


	// COL_LINEAML1_ICON = 65;
            "lineaml1_icon",

	// COL_LINEAML1_SEMAFORO = 66;
            "lineaml1_semaforo",

	// COL_LINEAML1_TXT = 67;
            "lineaml1_txt",

	// COL_LINEAML1DISPONIBLE = 68;
            "lineaml1disponible",

	// COL_LINEAML1ENLACE = 69;
            "lineaml1enlace",


	// COL_LINEAML2_ICON = 70;
            "lineaml2_icon",

	// COL_LINEAML2_SEMAFORO = 71;
            "lineaml2_semaforo",

	// COL_LINEAML2_TXT = 72;
            "lineaml2_txt",

	// COL_LINEAML2DISPONIBLE = 73;
            "lineaml2disponible",

	// COL_LINEAML2ENLACE = 74;
            "lineaml2enlace",


	// COL_LINEAML3_ICON = 75;
            "lineaml3_icon",

	// COL_LINEAML3_SEMAFORO = 76;
            "lineaml3_semaforo",

	// COL_LINEAML3_TXT = 77;
            "lineaml3_txt",

	// COL_LINEAML3DISPONIBLE = 78;
            "lineaml3disponible",

	// COL_LINEAML3ENLACE = 79;
            "lineaml3enlace",


	// COL_MMDAY = 80;
            "eldia",

	// COL_MMMONTH = 81;
            "elmes",

	// COL_MMYEAR = 82;
            "elano",

	// COL_MMHOUR = 83;
            "lahora",

	// COL_MMMINUTE = 84;
            "elminuto",

	// COL_MAL_UPDATE = 85;
            "mal_update",

	// COL_UPDATE_STATUS = 86;
            "update_status",


    };
    /**
     * Second projection of four columns. Its positions pair with COL_CONDITIONS through
     * COL_ICON_URL, numbered 0 to 3 independently of the widget columns.
     */
    private static final String[] PROJECTION_FORECASTS = new String[] {
            "conditions",

            "tempHigh",

            "tempLow",

            "icon_url",

    };

    // These should match the PROJECTION_ arrays above.
    private static final int COL_LINEA1_ICON = 0;
    private static final int COL_LINEA1_SEMAFORO = 1;
    private static final int COL_LINEA1_TXT = 2;
    private static final int COL_LINEA1DISPONIBLE = 3;
    private static final int COL_LINEA1ENLACE = 4;

    private static final int COL_LINEA2_ICON = 5;
    private static final int COL_LINEA2_SEMAFORO = 6;
    private static final int COL_LINEA2_TXT = 7;
    private static final int COL_LINEA2DISPONIBLE = 8;
    private static final int COL_LINEA2ENLACE = 9;


    private static final int COL_LINEA3_ICON = 10;
    private static final int COL_LINEA3_SEMAFORO = 11;
    private static final int COL_LINEA3_TXT = 12;
    private static final int COL_LINEA3DISPONIBLE = 13;
    private static final int COL_LINEA3ENLACE = 14;

    private static final int COL_LINEA4_ICON = 15;
    private static final int COL_LINEA4_SEMAFORO = 16;
    private static final int COL_LINEA4_TXT = 17;
    private static final int COL_LINEA4DISPONIBLE = 18;
    private static final int COL_LINEA4ENLACE = 19;

    private static final int COL_LINEA5_ICON = 20;
    private static final int COL_LINEA5_SEMAFORO = 21;
    private static final int COL_LINEA5_TXT = 22;
    private static final int COL_LINEA5DISPONIBLE = 23;
    private static final int COL_LINEA5ENLACE = 24;


    private static final int COL_LINEA6_ICON = 25;
    private static final int COL_LINEA6_SEMAFORO = 26;
    private static final int COL_LINEA6_TXT = 27;
    private static final int COL_LINEA6DISPONIBLE = 28;
    private static final int COL_LINEA6ENLACE = 29;


    private static final int COL_LINEA7_ICON = 30;
    private static final int COL_LINEA7_SEMAFORO = 31;
    private static final int COL_LINEA7_TXT = 32;
    private static final int COL_LINEA7DISPONIBLE = 33;
    private static final int COL_LINEA7ENLACE = 34;

    private static final int COL_LINEA8_ICON = 35;
    private static final int COL_LINEA8_SEMAFORO = 36;
    private static final int COL_LINEA8_TXT = 37;
    private static final int COL_LINEA8DISPONIBLE = 38;
    private static final int COL_LINEA8ENLACE = 39;


    private static final int COL_LINEA9_ICON = 40;
    private static final int COL_LINEA9_SEMAFORO = 41;
    private static final int COL_LINEA9_TXT = 42;
    private static final int COL_LINEA9DISPONIBLE = 43;
    private static final int COL_LINEA9ENLACE = 44;


    private static final int COL_LINEA10_ICON = 45;
    private static final int COL_LINEA10_SEMAFORO = 46;
    private static final int COL_LINEA10_TXT = 47;
    private static final int COL_LINEA10DISPONIBLE = 48;
    private static final int COL_LINEA10ENLACE = 49;


    private static final int COL_LINEA11_ICON = 50;
    private static final int COL_LINEA11_SEMAFORO = 51;
    private static final int COL_LINEA11_TXT = 52;
    private static final int COL_LINEA11DISPONIBLE = 53;
    private static final int COL_LINEA11ENLACE = 54;


    private static final int COL_LINEA12_ICON = 55;
    private static final int COL_LINEA12_SEMAFORO = 56;
    private static final int COL_LINEA12_TXT = 57;
    private static final int COL_LINEA12DISPONIBLE = 58;
    private static final int COL_LINEA12ENLACE = 59;

    /**
     * The group suffixed R comes right after the twelve numbered lines, at 12 * 5 = 60, and uses
     * the same five-column layout.
     */
    private static final int COL_LINEAR_ICON = 60;
    private static final int COL_LINEAR_SEMAFORO = 61;
    private static final int COL_LINEAR_TXT = 62;
    private static final int COL_LINEARDISPONIBLE = 63;
    private static final int COL_LINEARENLACE = 64;


    /**
     * The three ML groups continue at 65, 70 and 75. Five columns each bring the last line column
     * to 79.
     */
    private static final int COL_LINEAML1_ICON = 65;
    private static final int COL_LINEAML1_SEMAFORO = 66;
    private static final int COL_LINEAML1_TXT = 67;
    private static final int COL_LINEAML1DISPONIBLE = 68;
    private static final int COL_LINEAML1ENLACE = 69;

    private static final int COL_LINEAML2_ICON = 70;
    private static final int COL_LINEAML2_SEMAFORO = 71;
    private static final int COL_LINEAML2_TXT = 72;
    private static final int COL_LINEAML2DISPONIBLE = 73;
    private static final int COL_LINEAML2ENLACE = 74;

    private static final int COL_LINEAML3_ICON = 75;
    private static final int COL_LINEAML3_SEMAFORO = 76;
    private static final int COL_LINEAML3_TXT = 77;
    private static final int COL_LINEAML3DISPONIBLE = 78;
    private static final int COL_LINEAML3ENLACE = 79;


    /**
     * The five update-time parts sit at 80 to 84. buildUpdate reads them as strings and does not
     * parse them as numbers.
     */
    private static final int COL_MMDAY = 80;
    private static final int COL_MMMONTH = 81;
    private static final int COL_MMYEAR = 82;
    private static final int COL_MMHOUR = 83;
    private static final int COL_MMMINUTE = 84;

    /**
     * Update marker at 85 and update status at 86, the last two entries of PROJECTION_APPWIDGETS.
     */
    private static final int COL_MAL_UPDATE = 85;
    private static final int COL_UPDATE_STATUS = 86;

    /**
     * These indices belong to PROJECTION_FORECASTS, not PROJECTION_APPWIDGETS. That is why they
     * start again at 0.
     */
    private static final int COL_CONDITIONS = 0;
    private static final int COL_TEMP_HIGH = 1;
    private static final int COL_TEMP_LOW = 2;
    private static final int COL_ICON_URL = 3;

    // Update only the requested appWidgetId(s); without any, update all of
    // this provider's widgets
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // A null id array is replaced by every id that AppWidgetManager holds for this provider
        // class. After this check the service always receives a non-null array.
        if (appWidgetIds == null)
        {
        	// The ComponentName pairs this package with LineasWidget. Because of that,
        	// getAppWidgetIds returns only this provider's widgets and not those of other
        	// providers.
        	ComponentName compName = new ComponentName(context,LineasWidget.class);
        	appWidgetIds = appWidgetManager.getAppWidgetIds(compName);        	
        }
        // The ids are handed to UpdateService_MetroLineas through this static call before the
        // service is started on the next line.
        UpdateService_MetroLineas.requestUpdate(appWidgetIds);

        // The explicit intent names the service class and carries no action or extras. The work to
        // do reaches the service only through the ids queued above.
        context.startService(new Intent(context, UpdateService_MetroLineas.class));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // One resolver is fetched once and reused for every delete in the loop.
        final ContentResolver resolver = context.getContentResolver();

        // Each deleted widget gets its own delete call. An empty array does nothing, and the loop
        // does not check a null array.
        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, "Deleting appWidgetId=" + appWidgetId);

            final Uri baseUri = ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI;
            // The widget id is appended as the last path segment. For example, id 42 gives the
            // AppWidgets base URI followed by /42, which addresses that single row.
            final Uri deleteUri = ContentUris.withAppendedId(baseUri, appWidgetId);

            // Passing null selection and arguments leaves the content URI alone to pick which row
            // is removed.
            resolver.delete(deleteUri, null, null);
        }
    }

    /**
     * Build and return a {@link RemoteViews} for the given widget Uri.
     */
    public static RemoteViews buildUpdate(Context context, Uri uri) 
    {
        // Runs each time a widget view is rebuilt, and records that in the log.
        Log.d(TAG, "Building Widget Lineas Metro widget update");
        // Starts from the full status layout. If no row is read, the view is replaced later by the
        // loading layout.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                                        R.layout.widgetlineasmetro);
  
      
        // Becomes true only after the whole first row has been turned into views. Any early exit
        // leaves it false, and the fallback layout is then used.
        boolean success = false;
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        // Resources are fetched before the query so that the fallback branch after the finally
        // block can read the error string.
        final Resources res = context.getResources(); 
        
        try 
        {
            // The uri alone selects the row, since no selection or sort order is given. The
            // projection fixes the column order that the COL_ constants rely on.
            cursor = resolver.query(uri, PROJECTION_APPWIDGETS, null, null, null);
            // A null cursor and an empty result both skip the whole block and leave success false.
            // Only the first row is read, even if more are returned.
            if (cursor != null && cursor.moveToFirst()) 
            {
                cursor.getInt(COL_UPDATE_STATUS);

                // For each line only two values are read: the availability string and the
                // semaphore string, both from the _ICON column. These two decide the images set
                // below.
                String l1disp = cursor.getString(COL_LINEA1DISPONIBLE);
                String l1semat = cursor.getString(COL_LINEA1_ICON);

                String l2disp  = cursor.getString(COL_LINEA2DISPONIBLE);
                String l2semat = cursor.getString(COL_LINEA2_ICON);

                String l3disp  = cursor.getString(COL_LINEA3DISPONIBLE);
                String l3semat = cursor.getString(COL_LINEA3_ICON);

                String l4disp  = cursor.getString(COL_LINEA4DISPONIBLE);
                String l4semat = cursor.getString(COL_LINEA4_ICON);

                String l5disp  = cursor.getString(COL_LINEA5DISPONIBLE);
                String l5semat = cursor.getString(COL_LINEA5_ICON);

                String l6disp  = cursor.getString(COL_LINEA6DISPONIBLE);
                String l6semat = cursor.getString(COL_LINEA6_ICON);

                String l7disp  = cursor.getString(COL_LINEA7DISPONIBLE);
                String l7semat = cursor.getString(COL_LINEA7_ICON);

                String l8disp  = cursor.getString(COL_LINEA8DISPONIBLE);
                String l8semat = cursor.getString(COL_LINEA8_ICON);

                String l9disp  = cursor.getString(COL_LINEA9DISPONIBLE);
                String l9semat = cursor.getString(COL_LINEA9_ICON);

                String l10disp = cursor.getString(COL_LINEA10DISPONIBLE);
                String l10semat = cursor.getString(COL_LINEA10_ICON);

                String l11disp = cursor.getString(COL_LINEA11DISPONIBLE);
                String l11semat = cursor.getString(COL_LINEA11_ICON);

                String l12disp = cursor.getString(COL_LINEA12DISPONIBLE);
                String l12semat = cursor.getString(COL_LINEA12_ICON);

                String ldisp = cursor.getString(COL_LINEARDISPONIBLE);
                String lsemat = cursor.getString(COL_LINEAR_ICON);

                // The three ML lines are read the same way as the numbered lines and the R line.
                // Their status images are the last ones decided.
                String ml1disp = cursor.getString(COL_LINEAML1DISPONIBLE);
                String ml1semat = cursor.getString(COL_LINEAML1_ICON);

                String ml2disp = cursor.getString(COL_LINEAML2DISPONIBLE);
                String ml2semat = cursor.getString(COL_LINEAML2_ICON);

                String ml3disp = cursor.getString(COL_LINEAML3DISPONIBLE);
                String ml3semat = cursor.getString(COL_LINEAML3_ICON);

                // Overall status; the last line with an alert or anomaly decides it
                String anomalias = "ok";

                // Exact, case-sensitive match: only the string ok shows a semaphore. Any other
                // value, such as OK, shows the line logo with the unknown image. A null
                // availability string throws NullPointerException here; the finally block still
                // closes the cursor, and the exception leaves buildUpdate.
                if(l1disp.equals("ok"))
                {
                 	views.setImageViewResource(R.id.logo1, R.drawable.l1);
            		if(!l1semat.equals("verde"))
            		{
            			if(l1semat.equals("alerta"))
            			{
            				views.setImageViewResource(R.id.estatus1, R.drawable.alerta);  	      
            				// Assignment, not a ranking. A later line's value replaces an earlier
            				// one whatever its severity.
            				anomalias = "alert";
            			}
            			else if (l1semat.equals("rojo"))
            			{
            				views.setImageViewResource(R.id.estatus1, R.drawable.sem_rojo);
            				// Red and yellow both count as ko for the title. Only the image shows
            				// which of the two it was.
            				anomalias = "ko";
            			}
            			else if (l1semat.equals("amarillo"))
            			{
            				views.setImageViewResource(R.id.estatus1, R.drawable.sem_amarillo);   
            				anomalias = "ko";
            			}
            		}	        
            		else
                    	views.setImageViewResource(R.id.estatus1, R.drawable.sem_verde);
                }
                else
                {
                	// The logo is still set when data is missing, so the line's slot stays
                	// labelled next to the unknown image.
                	views.setImageViewResource(R.id.logo1, R.drawable.l1);
                 	views.setImageViewResource(R.id.estatus1, R.drawable.desconocido);
                }

                if(l2disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo2, R.drawable.l2);
               		if(l2semat.equals("verde"))	        		
                    	views.setImageViewResource(R.id.estatus2, R.drawable.sem_verde);
               		else  if(l2semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus2, R.drawable.alerta); 
               			anomalias = "alert";
               		}
               		else if (l2semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus2, R.drawable.sem_rojo);
               			anomalias = "ko";
               		}
               		else  if(l2semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus2, R.drawable.sem_amarillo);       
               			anomalias = "ko";
               		}
                }
                else
                {
                	views.setImageViewResource(R.id.logo2, R.drawable.l2);
                 	views.setImageViewResource(R.id.estatus2, R.drawable.desconocido);
                }

                // A line with availability ok but no matching semaphore string keeps whatever
                // image its status view had before this update.
                if(l3disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo3, R.drawable.l3);
               		if(l3semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatus3, R.drawable.sem_verde);
               		}
               		else if(l3semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus3, R.drawable.alerta);    
               			anomalias = "alert";
               		}
               		else if(l3semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus3, R.drawable.sem_rojo);  
               			anomalias = "ko";
               		}
               		else if(l3semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus3, R.drawable.sem_amarillo);      
               			anomalias = "ko";
               		}
                }
                else
                {
                	views.setImageViewResource(R.id.logo3, R.drawable.l3);
                 	views.setImageViewResource(R.id.estatus3, R.drawable.desconocido);
                }

                // The availability test runs before the semaphore is read, so a bad semaphore
                // value on an unavailable line never affects the title.
                if (l4disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo4, R.drawable.l4);
               		if (l4semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatus4, R.drawable.sem_verde);
               		}
               		else if (l4semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus4, R.drawable.alerta);      
               			anomalias = "alert";
               		}
               		else if(l4semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus4, R.drawable.sem_rojo); 
               			anomalias = "ko";
               		}
               		else if(l4semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus4, R.drawable.sem_amarillo);           
               			anomalias = "ko";
               		}

                }
                else
                {
                	views.setImageViewResource(R.id.logo4, R.drawable.l4);
                 	views.setImageViewResource(R.id.estatus4, R.drawable.desconocido);
                }

                // Each block writes only its own logo and status view ids. Reordering the blocks
                // changes only which line's value ends up in anomalias.
                if (l5disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo5, R.drawable.l5);
               		if(l5semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatus5, R.drawable.sem_verde);
               		}
               		else if (l5semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus5, R.drawable.alerta);    
               			anomalias = "alert";
               		}
               		else if (l5semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus5, R.drawable.sem_rojo);   
               			anomalias = "ko";
               		}
               		else if (l5semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus5, R.drawable.sem_amarillo);        
               			anomalias = "ko";
               		}
                }
                else
                {
                	views.setImageViewResource(R.id.logo5, R.drawable.l5);
                 	views.setImageViewResource(R.id.estatus5, R.drawable.desconocido);
                }

                if (l6disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo6, R.drawable.l6);
               		if(l6semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatus6, R.drawable.sem_verde);
               		}
               		else if (l6semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus6, R.drawable.alerta);    
               			anomalias = "alert";
               		}
               		else if (l6semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus6, R.drawable.sem_rojo);       
               			anomalias = "ko";
               		}
               		else if (l6semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus6, R.drawable.sem_amarillo);         
               			anomalias = "ko";
               		}
                }
                else
                {
                	views.setImageViewResource(R.id.logo6, R.drawable.l6);
                 	views.setImageViewResource(R.id.estatus6, R.drawable.desconocido);
                }

                if (l7disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo7, R.drawable.l7);
               		if(l7semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatus7, R.drawable.sem_verde);
               		}
               		else if (l7semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus7, R.drawable.alerta);  
               			anomalias = "alert";
               		}
               		else if (l7semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus7, R.drawable.sem_rojo);         
               			anomalias = "ko";
               		}
               		else if (l7semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus7, R.drawable.sem_amarillo);         
               			anomalias = "ko";
               		}
                }
                else
                {
                	views.setImageViewResource(R.id.logo7, R.drawable.l7);
                 	views.setImageViewResource(R.id.estatus7, R.drawable.desconocido);
                }

                if (l8disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo8, R.drawable.l8);
               		if (l8semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatus8, R.drawable.sem_verde);
               		}
               		else if (l8semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus8, R.drawable.alerta);  
               			anomalias = "alert";
               		}
               		else if(l8semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus8, R.drawable.sem_rojo); 
               			anomalias = "ko";
               		}
               		else if (l8semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus8, R.drawable.sem_amarillo); 
               			anomalias = "ko";
               		}
                }
                else
                {
                	views.setImageViewResource(R.id.logo8, R.drawable.l8);
                 	views.setImageViewResource(R.id.estatus8, R.drawable.desconocido);
                }

                if(l9disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo9, R.drawable.l9);
               		if(l9semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatus9, R.drawable.sem_verde);
               		}
               		else if (l9semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus9, R.drawable.alerta);  
               			anomalias = "alert";
               		}
               		else if (l9semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus9, R.drawable.sem_rojo);      
               			anomalias = "ko";
               		}
               		else if(l9semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus9, R.drawable.sem_amarillo);     
               			anomalias = "ko";
               		}
                }
                else
                {
                	views.setImageViewResource(R.id.logo9, R.drawable.l9);
                 	views.setImageViewResource(R.id.estatus9, R.drawable.desconocido);
                }

                if (l10disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo10, R.drawable.l10);
               		if(l10semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatus10, R.drawable.sem_verde);
               		}
               		else if (l10semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus10, R.drawable.alerta);   
               			anomalias = "alert";
               		}
               		else if (l10semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus10, R.drawable.sem_rojo);        
               			anomalias = "ko";
               		}
               		else if (l10semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus10, R.drawable.sem_amarillo);      
               			anomalias = "ko";
               		}
                }
                else
                {
                	views.setImageViewResource(R.id.logo10, R.drawable.l10);
                 	views.setImageViewResource(R.id.estatus10, R.drawable.desconocido);
                }

                if (l11disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo11, R.drawable.l11);
               		if(l11semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatus11, R.drawable.sem_verde);
               		}
               		else if (l11semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus11, R.drawable.alerta);   
               			anomalias = "alert";
               		}
               		else if(l11semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus11, R.drawable.sem_rojo);        
               			anomalias = "ko";
               		}
               		else if (l11semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus11, R.drawable.sem_amarillo);      
               			anomalias = "ko";
               		}
                }
                else
                {
                	views.setImageViewResource(R.id.logo11, R.drawable.l11);
                 	views.setImageViewResource(R.id.estatus11, R.drawable.desconocido);
                }

                if (l12disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logo12, R.drawable.l12);
               		if (l12semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatus12, R.drawable.sem_verde);
               		}
               		else if (l12semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatus12, R.drawable.alerta);   
               			anomalias = "alert";
               		}
               		else if (l12semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatus12, R.drawable.sem_rojo);        
               			anomalias = "ko";
               		}
               		else if (l12semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatus12, R.drawable.sem_amarillo);      
               			anomalias = "ko";
               		}
                }
                else
                {
                	views.setImageViewResource(R.id.logo12, R.drawable.l12);
                 	views.setImageViewResource(R.id.estatus12, R.drawable.desconocido);
                }

                // The R line uses its own logo drawable and estatusr, and otherwise follows the
                // same mapping.
                if (ldisp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logor, R.drawable.lramal);
               		if(lsemat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatusr, R.drawable.sem_verde);
               		}
               		else if (lsemat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatusr, R.drawable.alerta);    
               			anomalias = "alert";
               		}
               		else if (lsemat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatusr, R.drawable.sem_rojo);           
               			anomalias = "ko";
               		}
               		else if (lsemat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatusr, R.drawable.sem_amarillo);       
               			anomalias = "ko";
               		}

                }
                else
                {
                   	// Set in both branches, so the logo does not depend on availability.
                   	views.setImageViewResource(R.id.logor, R.drawable.lramal);
                 	views.setImageViewResource(R.id.estatusr, R.drawable.desconocido);
                }

                // The ML lines use their own drawables for the logo and the same semaphore
                // drawables as the other lines.
                if (ml1disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logoml1, R.drawable.l1_ligero);
               		if(ml1semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatusml1, R.drawable.sem_verde);
               		}
               		else if (ml1semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatusml1, R.drawable.alerta);    
               			anomalias = "alert";
               		}
               		else if (ml1semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatusml1, R.drawable.sem_rojo);          
               			anomalias = "ko";
               		}
               		else if (ml1semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatusml1, R.drawable.sem_amarillo);      
               			anomalias = "ko";
               		}

                }
                else
                {
                   	views.setImageViewResource(R.id.logoml1, R.drawable.l1_ligero);
                 	views.setImageViewResource(R.id.estatusml1, R.drawable.desconocido);
                }

                if (ml2disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logoml2, R.drawable.l2_ligero);
               		if(ml2semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatusml2, R.drawable.sem_verde);
               		}
               		else if (ml2semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatusml2, R.drawable.alerta);    
               			anomalias = "alert";
               		}
               		else if (ml2semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatusml2, R.drawable.sem_rojo);        
               			anomalias = "ko";
               		}
               		else if (ml2semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatusml2, R.drawable.sem_amarillo);            
               			anomalias = "ko";
               		}

                }
                else
                {
                   	views.setImageViewResource(R.id.logoml2, R.drawable.l2_ligero);
                 	views.setImageViewResource(R.id.estatusml2, R.drawable.desconocido);
                }

                // This is the last block that can assign anomalias. Its non-green value, if any,
                // decides the title.
                if (ml3disp.equals("ok"))
                {
                   	views.setImageViewResource(R.id.logoml3, R.drawable.l3_ligero);
               		if (ml3semat.equals("verde"))
               		{
                    	views.setImageViewResource(R.id.estatusml3, R.drawable.sem_verde);
               		}
               		else if (ml3semat.equals("alerta"))
               		{
               			views.setImageViewResource(R.id.estatusml3, R.drawable.alerta);       
               			anomalias = "alert";
               		}
               		else if (ml3semat.equals("rojo"))
               		{
               			views.setImageViewResource(R.id.estatusml3, R.drawable.sem_rojo);           
               			anomalias = "ko";
               		}
               		else if (ml3semat.equals("amarillo"))
               		{
               			views.setImageViewResource(R.id.estatusml3, R.drawable.sem_amarillo);      
               			anomalias = "ko";
               		}

                }
                else
                {
                	// This unknown branch also sets the logo before the status, like every other
                	// line.
                	views.setImageViewResource(R.id.logoml3, R.drawable.l3_ligero);
                 	views.setImageViewResource(R.id.estatusml3, R.drawable.desconocido);
                }

                // The timestamp parts are read as strings. A SQL NULL gives null, which the checks
                // below replace.
                final String mm_day = cursor.getString(COL_MMDAY);
                final String mm_month = cursor.getString(COL_MMMONTH);
                final String mm_year = cursor.getString(COL_MMYEAR);
                final String mm_hour = cursor.getString(COL_MMHOUR);
                final String mm_minute = cursor.getString(COL_MMMINUTE);
                String malupdate = cursor.getString(COL_MAL_UPDATE);

                // A missing update marker becomes an asterisk. It is appended straight after the
                // minutes, with no separator.
                if (malupdate==null)
                	malupdate = "*";
                // Each missing date or time part is shown as two dashes, so the text keeps its
                // shape when data is absent.
                String diaupdate = "--";
                if (mm_day != null)
                	diaupdate = mm_day;
                
                String anoupdate = "--";
                if (mm_year != null)
                	anoupdate = mm_year;
                
                String mesupdate = "--";
                if (mm_month != null)
                	mesupdate = mm_month;
                
                String horaupdate = "--";
                if (mm_hour != null)
                	horaupdate = mm_hour;

                String minupdate = "--";
                if (mm_minute != null)
                	minupdate = mm_minute 	;
                
                // Only a one-character minute is padded: 5 becomes 05. Two dashes and two-digit
                // values stay as they are, and the hour is never padded.
                String mm_minute_string = minupdate;
                if (mm_minute_string.length() == 1)
                    mm_minute_string = "0" + minupdate;

                // A single space rather than an empty string keeps this text view's content
                // non-empty.
                views.setTextViewText(R.id.linea_blanca, " ");
                views.setTextViewText(R.id.txt_update, " " + context.getString(R.string.emt_widget_txt) + "  ");                  
                // For example, day 3, month 7, hour 9, minute 5 and a null marker give the label,
                // a colon, 3/7/ followed by the year, two spaces, and 9:05*.
                views.setTextViewText(R.id.txt_fecha, "  " + context.getString(R.string.ultimo_update) + ": " + diaupdate + "/" + mesupdate + "/" + anoupdate + "  " + horaupdate + ":" + mm_minute_string + malupdate + " ");

                // ko is tested first, so a final value of ko shows the anomaly text, alert shows
                // the alert text, and the starting value ok, with no non-green line, shows the
                // literal OK.
                if (anomalias.equals("ko"))
                	views.setTextViewText(R.id.titulillo, context.getString(R.string.status_lineas_metro) + ": " + context.getString(R.string.anomalia_metro));
                else if (anomalias.equals("alert"))
                	views.setTextViewText(R.id.titulillo, context.getString(R.string.status_lineas_metro) + ": " + context.getString(R.string.ok_alerta));
                else
                	views.setTextViewText(R.id.titulillo, context.getString(R.string.status_lineas_metro) + ": OK");
                
                // Reached only when every line and the date text have been set on views.
                success = true;
            }
        } 
        finally 
        {
            // Runs on both the normal path and exception paths, so the cursor is closed whether or
            // not the row was read.
            if (cursor != null) 
            {
                cursor.close();
            }
        }
   
        // Reached when the query returned no cursor or no row. The status layout built so far is
        // discarded.
        if (!success) 
        {
            // No data available, show the error message in the loading layout
            views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
            // The error text replaces the loading text in the fallback layout.
            views.setTextViewText(R.id.loading, res.getString(R.string.widget_error));
        } 

        // The action string together with the explicit service class makes up this update intent.
        // It is the same for every widget, because it carries no widget uri.
        final Intent updateIntent = new Intent("com.torreren.rob.UPDATE_ALL");
        updateIntent.setClass(context, UpdateService_MetroLineas.class);

        // Request code 0 with no flags means that every widget built here receives an equal
        // PendingIntent for the same update intent.
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                updateIntent, 0 /* no flags */);
        // Tapping the view with id widget sends the update intent to UpdateService_MetroLineas.
        // This applies to both the status layout and the fallback layout.
        views.setOnClickPendingIntent(R.id.widget, pendingIntent);

        // Opens the Metro_Incidencias_Widget activity for this widget.
        Intent intent   = new Intent(context, Metro_Incidencias_Widget.class);

        // The data uri is part of intent equality, so each widget's uri gives a separate
        // PendingIntent even though every call uses request code 0.
        intent.setData(uri);
        final PendingIntent configPendingIntent = PendingIntent.getActivity(
                context, 0 /* no requestCode */, intent, 0 /* no flags */);
        // Tapping the view with id configure_button opens the activity with this widget's uri.
        views.setOnClickPendingIntent(R.id.configure_button, configPendingIntent);

        // The caller receives either the filled status layout or the loading layout with the error
        // text. Both carry the two click intents.
        return views;
    }    
 
}
