/*
 * Refreshes home-screen widgets on a worker thread. Widget IDs are queued under a shared lock, and
 * a single thread drains the queue. For each configured widget it reads the widget's row from
 * ForecastProvider and, if the last network probe passed, fetches data through WebserviceHelper.
 * It then writes a timestamp and a failure marker back to the row and pushes RemoteViews built by
 * the matching widget class. A background AsyncTask started in onCreate probes the network and
 * stores the result in the static internet flag that run reads; when the queue empties the thread
 * clears sThreadRunning and stops the service.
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

public class UpdateService1 extends Service
  implements Runnable
{
  /**
   * onStart treats this action as "queue every widget of the five providers". The same literal is
   * repeated in onStart, run and reload, so changing it means changing all of them.
   */
  public static final String ACTION_UPDATE_ALL = "com.torreren.rob.UPDATE_ALL";
  private static final String TAG = "UpdateService";
  /**
   * run copies this into intervalo and update_interval for every row it reads, so the last row
   * processed decides whether an alarm is scheduled; that happens only for a positive value.
   */
  private static final long UPDATE_THROTTLE = -1L;
  private static final double TEST_SPEED_MULTIPLIER = 1.0D;
  private static final int FORECAST_DAYS = 4;
  /**
   * The column order fixes the indices run reads: 1 configured, 2 lastUpdated, 5 stop, 6 linea.
   * Inserting or reordering a name shifts those reads.
   */
  private static final String[] PROJECTION_APPWIDGETS = { "update_freq", "configured", "lastUpdated", "nextUpdate", "update_location", "stop", "linea", "mal_update", "update_status" };
  private static final int COL_UPDATE_FREQ = 0;
  private static final int COL_CONFIGURED = 1;
  private static final int COL_LAST_UPDATED = 2;
  private static final int COL_NEXT_UPDATE = 3;
  private static final int COL_UPDATE_LOCATION = 4;
  private static final int COL_STOP = 5;
  private static final int COL_LINEA = 6;
  private static final int COL_MAL_UPDATE = 7;
  private static final int COL_UPDATE_STATUS = 8;
  /**
   * Holds "ok" or "ko". CheckInternetTask writes it and run reads it; being static, every instance
   * sees the last probe result.
   */
  static String internet = "ok";
  /**
   * Guards both sAppWidgetIds and sThreadRunning, so enqueueing, thread start and thread stop
   * never interleave.
   */
  private static Object sLock = new Object();

  /**
   * True while a processing thread owns the queue. onStart sets it before starting the thread, and
   * only hasMoreUpdates clears it, on finding the queue empty.
   */
  private static boolean sThreadRunning = false;

  /**
   * Pending IDs in arrival order; duplicates are kept, so an ID requested twice is refreshed
   * twice.
   */
  private static Queue<Integer> sAppWidgetIds = new LinkedList<Integer>();
  /**
   * Overwritten from each widget's row and handed to updateForecasts for that widget.
   */
  String parada = "";
  String linea = "";
  /**
   * A value of "ko" makes run store "*" in the row's mal_update column; any other value stores an
   * empty string.
   */
  String mal_update="ko";
  /**
   * Captured once in onCreate, so every widget refreshed by one instance gets the same values. The
   * month is stored as people count it, so March is stored as 3.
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
   * Appends the IDs under sLock; an empty array adds nothing. It never starts a thread, so
   * onStart's start logic must follow.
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
   * The emptiness check and the clearing of sThreadRunning happen in one locked step. An ID queued
   * just after this returns false therefore finds no running thread and starts a new one, so no ID
   * is stranded.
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
   * Returns 0 for an empty queue; the single draining thread has just seen it non-empty.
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
    // The probe runs asynchronously, so run reads whatever internet holds at that moment: "ok"
    // from onPreExecute or an earlier probe until this one finishes.
    new CheckInternetTask().execute(new String[0]);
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
      // Only UPDATE_ALL enqueues IDs; any other intent just ensures a thread is draining what is
      // already queued.
      if ("com.torreren.rob.UPDATE_ALL".equals(intent.getAction())) {
        Log.d("UpdateService", "Solitada la acción de Actualización - UPDATE_ALL");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        requestUpdate(appWidgetManager.getAppWidgetIds(new ComponentName(this, MetroWidget.class)));
        requestUpdate(appWidgetManager.getAppWidgetIds(new ComponentName(this, RutaTotalWidget.class)));
        requestUpdate(appWidgetManager.getAppWidgetIds(new ComponentName(this, TiemposEMTWidget.class)));
        requestUpdate(appWidgetManager.getAppWidgetIds(new ComponentName(this, TiemposUrbanosWidget.class)));
        requestUpdate(appWidgetManager.getAppWidgetIds(new ComponentName(this, EMTWidget.class)));
      }
      // Checking and setting the flag under the lock means two quick start requests launch at most
      // one thread.
      synchronized (sLock) {
        if (!sThreadRunning) {
          sThreadRunning = true;
          new Thread(this).start();
        }
      }
    }
    else {
      // A null intent, as on a system restart of the service, enqueues nothing but still starts a
      // drain thread if none is running.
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
    // Taken once, so every logged delta is measured from the thread's start.
    long now = System.currentTimeMillis();

    while (hasMoreUpdates()) {
      Boolean needsForecastUpdate = false;
      Boolean isConfigured = false;

      int appWidgetId = getNextUpdate();

      // The widget ID doubles as the row id in the provider's widget table.
      Uri uri = ContentUris.withAppendedId(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, appWidgetId);
      Cursor cursor = null;
      try
      {
        cursor = contentResolver.query(uri, PROJECTION_APPWIDGETS, null, null, null);

        // A null cursor or a missing row leaves the widget unconfigured, so nothing is written or
        // redrawn for it.
        if ((cursor != null) && (cursor.moveToFirst()))
        {

          // This is set before stop and linea are read. If those reads throw, the widget stays
          // configured with needsForecastUpdate false, so its row still gets the timestamp and
          // marker and is redrawn without a fetch.
          isConfigured = (cursor.getInt(COL_CONFIGURED) == 1);
          this.intervalo = UPDATE_THROTTLE;
          this.update_interval = UPDATE_THROTTLE;
          this.update_location = -1;
          this.parada = cursor.getString(COL_STOP);
          this.linea = cursor.getString(COL_LINEA);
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
        // Releases the cursor on success, on a missing row and on an exception alike.
        if (cursor != null) cursor.close();
      }
      if (!isConfigured) {
        Log.d("UpdateService", "No configurado, obviando la actualización");
      }else
      {
        Boolean ok = true;
        if (needsForecastUpdate) {
          this.mal_update="ko";
          // When the last probe said "ko", no request is made and the row later gets "*".
          if(internet.equals("ko")){
            this.mal_update="ko";
          }else{
            try{
              this.mal_update="ok";
              WebserviceHelper.updateForecasts(this, uri, FORECAST_DAYS, this.parada, this.linea);
            } catch (WebserviceHelper.ForecastParseException e){
              Log.e("UpdateService", "Problemas al resolver el pronóstico desde el servidor", e);
              this.mal_update="ko";
              ok = false;
            }
          }
        }
        // The row is updated before the views are built from the same uri.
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

        // A null result, for an ID the system no longer knows, leaves the row updated but pushes
        // no views.
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo != null) {
          String className = appWidgetInfo.provider.getClassName();

          // An ID from any other provider leaves views null and the widget untouched.
          if (className.equals(MetroWidget.class.getName())) {
            views = MetroWidget.buildUpdate(this, uri);
          }
          if (className.equals(RutaTotalWidget.class.getName())) {
            views = RutaTotalWidget.buildUpdate(this, uri);
          }
          if (className.equals(TiemposEMTWidget.class.getName())) {
            views = TiemposEMTWidget.buildUpdate(this, uri);
          }
          if (className.equals(TiemposUrbanosWidget.class.getName())) {
            views = TiemposUrbanosWidget.buildUpdate(this, uri);
          }
          if (className.equals(EMTWidget.class.getName())) {
            views = EMTWidget.buildUpdate(this, uri);
          }
          if (views != null) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
          }
        }
      }
    }	//  actualización de todos los widgets

    if (this.update_interval > 0L)
    {
      Time time = new Time();
      // An interval of 1,800,000 ms, for example, gives a trigger 30 minutes after now.
      time.set(System.currentTimeMillis() + this.update_interval);
      long next_update = time.toMillis(false);

      // A trigger more than 1 ms in the past becomes -1, which AlarmManager treats as already due.
      if (next_update - System.currentTimeMillis() < -1L)
      {
        Log.d("UpdateService", "Calculated next update too early, throttling for a few minutes");
        next_update = -1L;
      }

      Log.d("UpdateService", "Solicitando la siguiente actualización a las " + next_update + ", en -1 min");

      Intent intent = new Intent("com.torreren.rob.UPDATE_ALL");
      intent.setClass(this, UpdateService1.class);
      // Request code 0 with the same action and class yields the same PendingIntent each time, so
      // setting it replaces any earlier alarm instead of adding one.
      PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
      // RTC means wall-clock time without waking the device. When it fires,
      // UPDATE_ALL is delivered back to this service.
      AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

      //	crear alarma para próxima actualización
      am.set(AlarmManager.RTC, next_update, pendingIntent);
    }
    stopSelf();
  }

  /**
   * Sends UPDATE_ALL to this service, which queues every widget of the five providers.
   */
  private void reload() {
    Intent intent = new Intent("com.torreren.rob.UPDATE_ALL");
    startService(intent.setClass(this, UpdateService1.class));
  }

  /**
   * Returns true only if an active network is connected and an HTTP request to the fixed host
   * answers with an accepted code. Any IOException, including a connect timeout after 30 s, gives
   * false. It does blocking I/O, so it must stay off the main thread.
   */
  public static boolean IsReachable(Context context) {
     ConnectivityManager check = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = check.getActiveNetworkInfo();

    if (info != null)
       if (info.isConnected()) {
        HttpURLConnection urlc = null;
        try {
          URL url = new URL("http://www.emtmadrid.es");
          urlc = (HttpURLConnection)url.openConnection();
          urlc.setRequestProperty("User-Agent", "Android Application");
          urlc.setRequestProperty("Connection", "close");
          urlc.setConnectTimeout(30000);
          urlc.connect();
          // The accepted codes are 200 through 208, 226 and 501.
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
     * Runs on the main thread before the probe, so internet reads "ok" until the probe finishes.
     */
    protected void onPreExecute() {
      super.onPreExecute();
      UpdateService1.internet = "ok";
    }

    /**
     * The result goes only into the static flag; the null return value is not used.
     */
    protected String doInBackground(String[] params)
    {
      boolean reachable = UpdateService1.IsReachable(UpdateService1.this);

      if (reachable) {
        UpdateService1.internet = "ok";
      }
      else {
        UpdateService1.internet = "ko";
      }
      return null;
    }

    protected void onPostExecute(String result)
    {
    }
  }
}
