/*
 * Refreshes line widgets on a worker thread. IDs of LineasWidget instances are queued under a lock
 * and drained by one thread. For each configured widget the thread reads its row from
 * ForecastProvider_MetroLineas, fetches through WebserviceHelper_MetroLineas unless the last
 * network probe failed, stores a timestamp and failure marker, and pushes views from
 * LineasWidget.buildUpdate. A probe task started in onCreate sets the static internet flag, and
 * the service stops itself once the queue is empty.
 */
package com.torreren.rob;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class UpdateService_MetroLineas extends Service
  implements Runnable
{
  /**
   * The same action string as the other update service; here it queues only LineasWidget IDs.
   */
  public static final String ACTION_UPDATE_ALL = "com.torreren.rob.UPDATE_ALL";
  private static final String TAG = "UpdateService";
  private static final long UPDATE_THROTTLE = -1L;
  private static final double TEST_SPEED_MULTIPLIER = 1.0D;
  private static final int FORECAST_DAYS = 4;
  /**
   * Unlike the stop-based widgets, there are no stop or line columns. run reads index 1 for
   * configured and index 2 for lastUpdated, so both must keep their positions.
   */
  private static final String[] PROJECTION_APPWIDGETS = { "update_freq", "configured", "lastUpdated", "nextUpdate", "update_location", "mal_update", "update_status" };
  private static final int COL_UPDATE_FREQ = 0;
  private static final int COL_CONFIGURED = 1;
  private static final int COL_LAST_UPDATED = 2;
  private static final int COL_NEXT_UPDATE = 3;
  private static final int COL_UPDATE_LOCATION = 4;
  private static final int COL_MAL_UPDATE = 5;
  private static final int COL_UPDATE_STATUS = 6;
  /**
   * Holds "ok" or "ko" from this class's own probe, separate from the other service's flag.
   */
  static String internet = "ok";
  /**
   * Every access to the queue and the running flag holds this lock.
   */
  private static Object sLock = new Object();

  private static boolean sThreadRunning = false;

  /**
   * Keeps arrival order and allows duplicates; static, so requests made through any instance land
   * here.
   */
  private static Queue<Integer> sAppWidgetIds = new LinkedList<Integer>();
  /**
   * Set to "ok" only when a fetch is attempted; "ko" turns into "*" in the stored row.
   */
  String mal_update="ko";
  /**
   * Filled once in onCreate and written unchanged for every widget this instance refreshes.
   */
  int mmDay;
  int mmMonth;
  int mmYear;
  int mmHour;
  int mmMinute;
  private long intervalo = -1L;

  private long update_interval = -1L;
  private long update_fail = -1L;
  private int update_location = -1;

  /**
   * Queues IDs without starting work; a start request must follow for them to be drained.
   */
  public static void requestUpdate(int[] appWidgetIds) {
    synchronized (sLock)
    {
      for (int i : appWidgetIds) {
        sAppWidgetIds.add(Integer.valueOf(i));
      }
    }
  }

  /**
   * When the queue is empty this also clears the running flag inside the lock, so the next onStart
   * launches a fresh thread.
   */
  private static boolean hasMoreUpdates()
  {
    synchronized (sLock)
    {
      boolean hasMore = !sAppWidgetIds.isEmpty();
      if (!hasMore)
        sThreadRunning = false;
      return hasMore;
    }
  }

  /**
   * Yields 0 on an empty queue instead of throwing on the null from poll.
   */
  private static int getNextUpdate()
  {
    synchronized (sLock)
    {
      if (sAppWidgetIds.peek() == null) return 0;
      return sAppWidgetIds.poll().intValue();
    }
  }

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public void onCreate()
  {
    super.onCreate();
    // The probe finishes at some point after onCreate, and run uses whichever flag value is
    // current when it reaches a widget.
    new CheckInternetTask().execute(new String[0]);
    // The arguments are Calendar's YEAR, MONTH (stored plus one, as people count it), DAY_OF_MONTH,
    // HOUR_OF_DAY and MINUTE fields.
    Calendar calendar = Calendar.getInstance();
    this.mmYear = calendar.get(Calendar.YEAR);
    this.mmMonth = calendar.get(Calendar.MONTH) + 1;
    this.mmDay = calendar.get(Calendar.DAY_OF_MONTH);
    this.mmHour = calendar.get(Calendar.HOUR_OF_DAY);
    this.mmMinute = calendar.get(Calendar.MINUTE);
    Log.d("UpdateService", "Cogiendo la fecha");
  }

  public void onStart(Intent intent, int startId)
  {
    super.onStart(intent, startId);
    if (intent != null) {
      // Only UPDATE_ALL pulls in every LineasWidget ID from AppWidgetManager.
      if ("com.torreren.rob.UPDATE_ALL".equals(intent.getAction())) {
        Log.d("UpdateService", "Solitada la acción de Actualización - UPDATE_ALL");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        requestUpdate(appWidgetManager.getAppWidgetIds(new ComponentName(this, LineasWidget.class)));
      }
      // At most one drain thread exists at a time, whatever the number of start requests.
      synchronized (sLock) {
        if (!sThreadRunning) {
          sThreadRunning = true;
          new Thread(this).start();
        }
      }
    }
    else {
      // With no intent nothing is queued, but anything already pending still gets drained.
      synchronized (sLock) {
        if (!sThreadRunning) {
          sThreadRunning = true;
          new Thread(this).start();
        }
      }
    }
  }

  public void run()
  {
    Log.d("UpdateService", "Processing thread started");

    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
    ContentResolver contentResolver = getContentResolver();
    // One timestamp for the whole pass; deltas for later widgets include time spent on earlier
    // ones.
    long now = System.currentTimeMillis();

    while (hasMoreUpdates()) {
      Boolean needsForecastUpdate = false;
      Boolean isConfigured = false;

      int appWidgetId = getNextUpdate();

      // The row for a widget is addressed by appending its ID to the line provider's URI.
      Uri uri = ContentUris.withAppendedId(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, appWidgetId);
      Cursor cursor = null;
      try
      {
        cursor = contentResolver.query(uri, PROJECTION_APPWIDGETS, null, null, null);

        // A null cursor or an empty result counts as unconfigured and skips the widget.
        if ((cursor != null) && (cursor.moveToFirst()))
        {

          // A value of 1 in the configured column is the only one that counts as configured.
          isConfigured = (cursor.getInt(COL_CONFIGURED) == 1);
          this.intervalo = UPDATE_THROTTLE;
          this.update_interval = UPDATE_THROTTLE;
          this.update_location = -1;
          // the elapsed time is only logged; the update is always forced
          long lastUpdated = cursor.getLong(COL_LAST_UPDATED);
          long delta = now - lastUpdated;
          Log.d("UpdateService", "Delta since last forecast update is " + delta / 60000L + " min");
          needsForecastUpdate = true;

          Log.d("UpdateService", "but OK ... force update");
        } else{
          isConfigured = false;
          needsForecastUpdate = false;
        }
      }catch (Exception e)
      {
        Log.e("UpdateService", "No se puede leer la BD", e);
        needsForecastUpdate = false;
      } finally{
        // The finally block closes the cursor on every path, including exceptions from query.
        if (cursor != null) cursor.close();
      }
      if (!isConfigured) {
        Log.d("UpdateService", "No configurado, obviando la actualización");
      }else
      {
        Boolean ok = true;
        if (needsForecastUpdate) {
          this.mal_update="ko";
          // A "ko" probe skips the network call entirely.
          if(internet.equals("ko")){
            this.mal_update="ko";
          }else{
            try{
              this.mal_update="ok";
              // Only the uri and FORECAST_DAYS are passed; there are no
              // per-widget parameters as in the stop-based service.
              WebserviceHelper_MetroLineas.updateForecasts(this, uri, FORECAST_DAYS);
            } catch (WebserviceHelper_MetroLineas.ForecastParseException e){
              Log.e("UpdateService", "Problemas al resolver el pronóstico desde el servidor", e);
              this.mal_update="ko";
              ok = false;
            }
          }
        }
        // Written through the provider before the widget is rebuilt from the same row.
        ContentValues cv = new ContentValues();
        cv.put("eldia", Integer.valueOf(this.mmDay));
        cv.put("elmes", Integer.valueOf(this.mmMonth));
        cv.put("elano", Integer.valueOf(this.mmYear));
        cv.put("lahora", Integer.valueOf(this.mmHour));
        cv.put("elminuto", Integer.valueOf(this.mmMinute));
        if(this.mal_update.equals("ko")){
          cv.put("mal_update", "*");
        }else{
          cv.put("mal_update", "");
        }
        if (ok) cv.put("update_status", Integer.valueOf(1));
        else cv.put("update_status", Integer.valueOf(0));
        ContentResolver cr = getContentResolver();
        cr.update(uri, cv, null, null);

        RemoteViews views = null;

        // An ID without provider info gets its row written but no view update.
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo != null) {
          String className = appWidgetInfo.provider.getClassName();

          // Only LineasWidget instances are rebuilt; any other provider leaves views null.
          if (className.equals(LineasWidget.class.getName())) {
            views = LineasWidget.buildUpdate(this, uri);
          }
          if (views != null) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
          }
        }
      }
    }	//  actualización de todos los widgets

    // Scheduling depends on update_interval from the last row processed being positive.
    if (this.update_interval > 0L)
    {
      Time time = new Time();
      time.set(System.currentTimeMillis() + this.update_interval);
      long next_update = time.toMillis(false);

      // A computed time more than 1 ms behind the clock becomes -1, which fires immediately.
      if (next_update - System.currentTimeMillis() < -1L)
      {
        Log.d("UpdateService", "Calculated next update too early, throttling for a few minutes");
        next_update = -1L;
      }

      Log.d("UpdateService", "Solicitando la siguiente actualización a las " + next_update + ", en -1 min");

      Intent intent = new Intent("com.torreren.rob.UPDATE_ALL");
      intent.setClass(this, UpdateService_MetroLineas.class);
      // Identical intent and request code 0 reuse one PendingIntent, so a new alarm overwrites the
      // pending one.
      PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
      // The alarm type RTC used below fires by wall-clock time and does not wake the
      // device.
      AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

      //	crear alarma para próxima actualización
      am.set(AlarmManager.RTC, next_update, pendingIntent);
    }
    // Runs on the worker thread after the queue has drained.
    stopSelf();
  }

  /**
   * Requests a full refresh of all LineasWidget instances through this service.
   */
  private void reload() {
    Intent intent = new Intent("com.torreren.rob.UPDATE_ALL");
    startService(intent.setClass(this, UpdateService_MetroLineas.class));
  }

  /**
   * Needs a connected active network and then an HTTP response from the fixed host. A null network
   * info, a non-accepted code or any IOException returns false; the connect timeout is 30 s.
   */
  public static boolean IsReachable(Context context) {
    ConnectivityManager check = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = check.getActiveNetworkInfo();

    if (info != null)
      if (info.isConnected()) {
        HttpURLConnection urlc = null;
        try {
          URL url = new URL("http://www.metromadrid.es");
          urlc = (HttpURLConnection)url.openConnection();
          urlc.setRequestProperty("User-Agent", "Android Application");
          urlc.setRequestProperty("Connection", "close");
          urlc.setConnectTimeout(30000);
          urlc.connect();
          // The codes treated as reachable are 200 through 208, 226 and 501.
          if ((urlc.getResponseCode() == 200) || (urlc.getResponseCode() == 226) || (urlc.getResponseCode() == 501) || (urlc.getResponseCode() == 201) || (urlc.getResponseCode() == 202) || (urlc.getResponseCode() == 203) || (urlc.getResponseCode() == 204) || (urlc.getResponseCode() == 205) || (urlc.getResponseCode() == 206) || (urlc.getResponseCode() == 207) || (urlc.getResponseCode() == 208) || (urlc.getResponseCode() == 226))
          {
            return true;
          }
          return false;
        } catch (IOException e) {
          return false; }
        finally {
          if (urlc != null) urlc.disconnect();
        }
      }
    return false;
  }

  class CheckInternetTask extends AsyncTask<String, String, String> {
    CheckInternetTask() {
    }

    /**
     * Resets the flag to "ok" on the main thread before the background check starts.
     */
    protected void onPreExecute() {
      super.onPreExecute();
      UpdateService_MetroLineas.internet = "ok";
    }

    /**
     * Runs the blocking probe off the main thread and records the result only in the static flag.
     */
    protected String doInBackground(String[] params)
    {
      boolean reachable = UpdateService_MetroLineas.IsReachable(UpdateService_MetroLineas.this);

      if (reachable) {
        UpdateService_MetroLineas.internet = "ok";
      }
      else {
        UpdateService_MetroLineas.internet = "ko";
      }
      return null;
    }

    protected void onPostExecute(String result)
    {
    }
  }
}
