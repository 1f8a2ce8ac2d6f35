/*
 * Drives the app's home screen: it asks for runtime permissions, copies bundled map files from the
 * assets to external storage, decides whether to start UpdateTask, wires the transport buttons and
 * shows banner and interstitial ads. onCreate runs this setup in a fixed order, while onResume
 * recopies any missing maps and refreshes the permission warning button from the current grants.
 * Small AsyncTask subclasses probe a site with the static IsReachable_* helpers off the UI thread,
 * then open a screen or show a toast. They pass their result from background to UI thread through
 * the static ok_* strings, and the update base date and first-run flag live in the "metroPrefs"
 * preferences.
 */
package com.torreren.rob;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.torreren.rob.ui.MapViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One onClick switch serves every button, including the exclamation warning button, because the
 * activity itself is the listener.
 */
public class Main extends Activity implements View.OnClickListener{  

  /**
   * Each ok_* string is "ok" or "ko": a task's onPreExecute sets it, its doInBackground may
   * overwrite it, and its onPostExecute reads it. Being static, one value is shared by all
   * instances. CheckInternetTask_Privacy writes the same ok_trouble as CheckInternetTask_Trouble,
   * and CheckInternetTask_MetroPlusWeb writes the same ok_renfe as CheckInternetTask_Renfe, so the
   * last writer decides what both read.
   */
  static String ok = "ko";
  static String ok_rgc = "ko";
  static String ok_chat = "ko";  
  static String ok_trouble = "ko";
  static String ok_metro = "ko";
  static String ok_emt = "ko";  
  static String ok_renfe = "ko";
   
  Button metroextra_button;
  Button form_button;
  Button bono_button;
  Button cercanias_button;
  Button emt_button;
  Button urbanos_button;
  Button suburban_button;
  Button rutaconjunta_button; 
  Button proximity_button_list;
  Button proximity_button;
  Button permissions_alert_button;
  Button lines_button;
  Button prices_button;
  Button map_button; 
  Button metroplusweb;
  
  private LocationManager locationManagers;  
  
  /**
   * Each flag holds "si" when its permission is missing and "no" when it is granted. onResume
   * recomputes them on API 23 and later, and onClick reads the location and storage flags to
   * decide on the warning toast.
   */
  private String permisos_all;
  private String permisos_storage;
  private String permisos_calendar;
  private String permisos_location;
  
  ProgressDialog dialog;

  long error = 0L;

// Numero de repeticion de Async
  int repeticion_updatetask = 1;   
  
  
// Permisos
  private static final int PERMISSIONS_REQUEST_CODE = 1240;
  
  /**
   * checkAndRequestPermissions checks these permissions one by one and requests only the ones not
   * yet granted, all in one request under PERMISSIONS_REQUEST_CODE.
   */
  String[] appPermissions = {
   Manifest.permission.ACCESS_FINE_LOCATION,
   Manifest.permission.ACCESS_COARSE_LOCATION,
   Manifest.permission.WRITE_CALENDAR,
   Manifest.permission.WRITE_EXTERNAL_STORAGE, }; 
   /**
    * City key used to build both the asset name and the target file name in copia_del_mapa.
    * Callers must assign it before each call, as both loops over R.array.metroLocationValues do.
    */
   String city;

//Barra de progreso o "loading data" 
   private int progressBarStatus = 0;
   private Handler progressBarHandler = new Handler();
  
// Anuncio intersticial   (Localizador de cercanias)
   private InterstitialAd mInterstitialAd;
   
// Adview
   private AdView adView;


   
 // - onCreate --------------------------  
 
   @Override
   public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);	   
   setContentView(R.layout.main);     
       	
   
     // The warning button starts hidden. onResume decides whether to show it after checking the
     // grants, and a click on it goes through onClick to the permission dialog.
     permissions_alert_button = (Button) findViewById(R.id.exclamation); 
     permissions_alert_button.setOnClickListener(this);
     permissions_alert_button.setVisibility(View.GONE);
     
     // All flags start at "no", so nothing is flagged until onResume has checked the real grants.
     // Below API 23 onResume never changes them.
     permisos_all = "no"; 
     permisos_storage = "no"; 
     permisos_calendar = "no";
     permisos_location = "no";
    
	    
	 
	 // Cargar anuncio intersticial. Cercanias...
	  
	     // Create the Interstitial Ad
	        mInterstitialAd = new InterstitialAd(Main.this);

	        // Insert the Ad Unit ID
	        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	      
	        // Request for Ads
	        AdRequest adRequestInterstitial = new AdRequest.Builder()        
	                                        .build();

	        // Load ads into Interstitial Ads
	        mInterstitialAd.loadAd(adRequestInterstitial);
	 
	        
	        
	// Cargar AdView 
	        
	        adView = (AdView) this.findViewById(R.id.adView); //Get the AdView reference as you normally would.
            // The banner only takes up layout space once an ad actually arrives: a successful load
            // makes it visible, and a failed load collapses it with GONE. The load itself is
            // started at the end of onCreate.
            adView.setAdListener(new AdListener() { //Create an AdListener.
                 @Override
                 public void onAdLoaded() {
                   adView.setVisibility(View.VISIBLE);
                 }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                         adView.setVisibility(View.GONE);
                }                           
       });
	   
	        
// Funciones MAPA ---------------------------------------------	        
	   
     //  Crear carpeta si no existe 
       
	   String[] archivos; 
	   
       // Runtime permission requests apply from API 23 on.
       if (Build.VERSION.SDK_INT >= 23) {      
       
       // The permission request does not block, so the file work below runs before the user
       // answers and may run without storage access on the first launch.
       checkAndRequestPermissions();
       }

       // map_update5.txt works as a marker. If it is absent, every file in metro/mapa is deleted
       // and the marker is copied from the assets, so the per-city loop below finds each map
       // missing and copies it fresh.
       File mapa_updateA = new File(Environment.getExternalStorageDirectory(), "metro/mapa/map_update5.txt");
         if (!mapa_updateA.exists()){
               File map_update_2 = new File(Environment.getExternalStorageDirectory(), "/metro/mapa/");
                 // Deletion runs only when the path exists and is a directory. It does not descend
                 // into subdirectories, and delete() on a non-empty subdirectory just returns
                 // false.
                 if ( map_update_2.exists())
                 if (map_update_2.isDirectory()){        	     
                     archivos = map_update_2.list();
                     int tamanio = archivos.length;
                         for(int arch = 0; arch < tamanio; arch++){
                        File arWork = new File(map_update_2, archivos[arch]);
                           arWork.delete();
                               } 
                 } 
               // A failed marker copy is only printed and the maps are still copied below. Because
               // the marker then stays missing, the directory is cleared again on the next launch.
               try {
                crear_map_update(); 
              } catch (IOException e) {
                e.printStackTrace();
                         }
                         
         }
       
           // Each entry of metroLocationValues names one city map. copia_del_mapa reads the shared
           // city field, so it is assigned before each call. An IOException for one city, such as
           // a missing asset, is printed and the loop moves on to the next city.
           String[] versiones_array = getResources().getStringArray(R.array.metroLocationValues);
           int tamanio_version = versiones_array.length;
               for(int value_a = 0 ; value_a < tamanio_version; value_a++){
            city = versiones_array[value_a];
                 try {
                  copia_del_mapa();
                } catch (IOException e) {
                  e.printStackTrace();
                             }
       }
     
   
     //--------------------------------- 
       
       
          
    
//      Update task        
 
         if (isFirstRun()) {         	 
             // The first launch always starts UpdateTask, then sets repeticion_updatetask to 0.
             // That skips the missing-file check further down, so the same onCreate does not start
             // a second UpdateTask.
             new UpdateTask(this).execute();    
             repeticion_updatetask = 0;
             
             // first run, set update date
             Calendar c = Calendar.getInstance();
             // The first-run date is stored as month (0 to 11, as Calendar counts) and day only.
             // checkForUpdates later rebuilds it in the current year.
             SharedPreferences settings = getApplicationContext().getSharedPreferences("metroPrefs", Context.MODE_PRIVATE);
             Editor editor = settings.edit();
             editor.putInt("update_month", c.get(Calendar.MONTH));
             editor.putInt("update_day", c.get(Calendar.DAY_OF_MONTH));
             editor.commit();
             
             // The flag is written after the date, so later launches take the checkForUpdates
             // branch.
             setFirstRun();
         } else {        	 
           // On later launches an update starts only when checkForUpdates reports that the chosen
           // interval has passed. updateTime then stores today as the new base date.
           if (checkForUpdates()) {
               new UpdateTask(this).execute();       
               updateTime();
           }
        
     }  
     
         
       // repeticion_updatetask stays at 1 on every launch except the first, so this fallback runs
       // then. If any of the three data files is missing from the app's internal files directory,
       // UpdateTask is started.
       if (repeticion_updatetask != 0) {                               
         if ( !existe("datos_emt.dat") ||
        	  !existe("datos.dat") || 
        	  !existe("datos_blasa.dat"))	{         
           new UpdateTask(this).execute();
           repeticion_updatetask = 1;
           }
       }        
	   	   
	   	
	 //---------------------------   
		 
     metroextra_button = (Button) findViewById(R.id.metroextra_button); 
     form_button = (Button) findViewById(R.id.form_button); 
     bono_button = (Button) findViewById(R.id.bono); 
     cercanias_button = (Button) findViewById(R.id.cercanias_button); 
     emt_button = (Button) findViewById(R.id.emt); 
     urbanos_button = (Button) findViewById(R.id.urbanos); 
     suburban_button = (Button) findViewById(R.id.blasa);
     rutaconjunta_button = (Button) findViewById(R.id.rutaconjunta_button);  
     metroplusweb = (Button) findViewById(R.id.metroplusweb);  
    
     // Every button routes to this activity's onClick, which switches on the view id.
     metroplusweb.setOnClickListener(this); 
     metroextra_button.setOnClickListener(this); 
     form_button.setOnClickListener(this); 
     bono_button.setOnClickListener(this); 
     cercanias_button.setOnClickListener(this); 
     emt_button.setOnClickListener(this); 
     urbanos_button.setOnClickListener(this); 
     suburban_button.setOnClickListener(this);
     rutaconjunta_button.setOnClickListener(this);
          
     // Starts the banner load. The AdListener above sets the visibility once the load finishes.
     AdRequest request = new AdRequest.Builder().build();         
     adView.loadAd(request);        
     
          
} 
     
   
// Hora de actualizacion de lineas de Metro
   
   
     private boolean checkForUpdates() {
       // The default preferences hold the user's settings (startupUpdate, updateTime), while
       // metroPrefs holds the stored base date. Both are read here.
       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

       SharedPreferences settings = getApplicationContext().getSharedPreferences("metroPrefs", Context.MODE_PRIVATE);
       // With startupUpdate off, the method returns false at once and no scheduled update happens.
       if(prefs.getBoolean("startupUpdate", false)) {
             // startupUpdate enabled
             Calendar c = Calendar.getInstance();
             int last_update_month = settings.getInt("update_month", 0);
             int last_update_day = settings.getInt("update_day", 0);

             // updateTime holds the interval in months as text. parseInt throws an uncaught
             // NumberFormatException if the stored value is not a whole number. The default "0"
             // makes the target month the base month itself.
             String intervalTime = prefs.getString("updateTime", "0");
             int intervalTimeInt = Integer.parseInt(intervalTime);
             // The interval date starts from today. Month and day are replaced by the stored base
             // date, which is last year's when it falls after today, then the interval is added to
             // the month, carrying into the year. Example: base month 10 with interval 3 gives
             // month 1 of the next year.
             Calendar interval = (Calendar) c.clone();
             interval.set(Calendar.MONTH, last_update_month);
             interval.set(Calendar.DAY_OF_MONTH, last_update_day);
             if (interval.after(c)) interval.add(Calendar.YEAR, -1);
             interval.add(Calendar.MONTH, intervalTimeInt);

             // Both dates become a month count, year*12+month, so months in different years
             // compare as plain integers. Example: month 3 of year Y gives Y*12+3.
             int interval_monthss = (interval.get(Calendar.YEAR) * 12) + interval.get(Calendar.MONTH);
             int current_monthss = (c.get(Calendar.YEAR) * 12) + c.get(Calendar.MONTH);
           
             int diff_in_months = 0;
             int current_month = c.get(Calendar.MONTH);
             int interval_month = interval.get(Calendar.MONTH);

             // Special case: in December (11), with the target in January (0), the difference is
             // forced to -5, so the method returns false.
             if ((current_month == 11) && (interval_month == 0) ) {
               diff_in_months = -5;
             }else{
               diff_in_months = current_monthss - interval_monthss;             
             }
           
             
             // An update is due when the target month is already past, or when it is the target
             // month and today's day has reached the stored day. Example: base month 2, day 15,
             // interval 1 gives target month 3. On day 20 of month 3 the difference is 0 and 20 >=
             // 15, so true. On day 10 it is false. In month 4 the difference is 1, so true.
             if  ((diff_in_months) > 0)
               return true;
             else if ((diff_in_months == 0) && (c.get(Calendar.DAY_OF_MONTH) >= last_update_day))
               return true;
             else 
               return false;
            
           
          
       } else { 
             return false;
       }         
     }      
  
    
   @Override
   public void onAttachedToWindow() {
     super.onAttachedToWindow();
     Window window = getWindow();
     // Requests a 32-bit RGBA surface for the window once the window is attached.
     window.setFormat(PixelFormat.RGBA_8888);
   }
   
   
   @Override
   protected void onResume() {
     super.onResume();    
     // Resumes the banner, matching the adView.pause() call in onPause.
     adView.resume();    
     
          
    // Maps are rechecked on every resume. A map file deleted while the app was in the background,
    // or one that failed to copy in onCreate because storage was not yet granted, is copied now.
    String[] versiones_array = getResources().getStringArray(R.array.metroLocationValues);
    int tamanio_version = versiones_array.length;
        for(int value_a = 0 ; value_a < tamanio_version; value_a++){
     city = versiones_array[value_a];
          try {
           copia_del_mapa();
         } catch (IOException e) {
           e.printStackTrace();
                      }
    }  
     
     
     
     // Hidden first. Below API 23 it stays hidden, because the checks below only run from 23 on.
     permissions_alert_button.setVisibility(View.GONE);
   
 // Permisos -----

     if (Build.VERSION.SDK_INT >= 23) {         

            // Location counts as missing only when both fine and coarse location are denied.
            // Either grant alone sets permisos_location to "no".
            if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && 
                !(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
                permisos_location = "si";
                         }else{
              permisos_location = "no";
                         }
            // The storage and calendar flags are inverted relative to the grant: "si" means not
            // granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
              permisos_storage = "no";
                         }else{
              permisos_storage = "si";
                        }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED){
              permisos_calendar = "no";
                  }else{
              permisos_calendar = "si";
                        }  
        
            // Any missing permission shows the exclamation button. Its click opens the dialog that
            // leads to the app's system settings page.
            if ((permisos_location.equals("si")) || (permisos_calendar.equals("si")) || 
                (permisos_storage.equals("si"))){
              permissions_alert_button.setVisibility(View.VISIBLE);
                         }else{
              permissions_alert_button.setVisibility(View.GONE);
                         }
                
     }          
   }       
  
   
   
//   MENU --------------------------------------------------------------------------- 

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getMenuInflater();
       inflater.inflate(R.menu.menu, menu);
       return true;
     }
     
       
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // Handle item selection
         switch (item.getItemId()) {         
             case R.id.about:
             // showDialog uses the activity's managed dialogs: onCreateDialog builds each id once,
             // and the same dialog instance is reshown afterwards.
             showDialog(ABOUT_APP);
             return true;
           
             case R.id.logs:
               showDialog(LOGS);
               return true;
             
             case R.id.web_autor:
            
              // Menu entries that need the network start a task that checks reachability off the
              // UI thread and opens the screen only in onPostExecute.
              new CheckInternetTask_Web().execute( );   
                              
              return true;
             case R.id.privacy:            
                new CheckInternetTask_Privacy().execute( );               
                 return true;            
             case R.id.trouble:                
                 new CheckInternetTask_Trouble().execute( );               
                 return true;
                           
             case R.id.objetos_perdidos:
                 showDialog(OBJETOS_PERDIDOS);    
                 return true;
             case R.id.preferences:
                 // This branch returns the superclass result rather than true. The preferences
                 // screen is launched either way.
                 Intent intent_prefs = new Intent(getBaseContext(), Preferencias.class);
                 startActivity(intent_prefs);          
                 return super.onOptionsItemSelected(item);             
             case R.id.quit:
               finish();    
                 return true;  
         
             default:
             return super.onOptionsItemSelected(item);
         }
     }
   
   
   
   
//  ON CLICK -------------------------------------------------------------------------      
    
     @Override
     public void onClick(View v) {
     Intent intent;
     switch (v.getId()) {      
       
       case R.id.metroplusweb:
          
           // For screens that use location or storage, a missing grant only shows a warning toast.
           // The screen still opens afterwards.
           if (permisos_location.equals("si") || permisos_storage.equals("si") ){
             Toast toast = Toast.makeText(Main.this,  getString(R.string.aviso_permisos), Toast.LENGTH_LONG);
             toast.setGravity(Gravity.CENTER , 0, 0);
             toast.show();
                 }
           
           new CheckInternetTask_MetroPlusWeb().execute();       
           break;
       case R.id.form_button:  
         
         if (permisos_location.equals("si") || permisos_storage.equals("si") ){
           Toast toast = Toast.makeText(Main.this,  getString(R.string.aviso_permisos), Toast.LENGTH_LONG);
           toast.setGravity(Gravity.CENTER , 0, 0);
           toast.show();
               }
     
         intent = new Intent(this, MapViewActivity.class);                
         startActivity(intent);
         break;
      
       case R.id.metroextra_button:  
           
           if (permisos_location.equals("si") || permisos_storage.equals("si") ){
               Toast toast = Toast.makeText(Main.this,  getString(R.string.aviso_permisos), Toast.LENGTH_LONG);
               toast.setGravity(Gravity.CENTER , 0, 0);
               toast.show();
                  }
       
           intent = new Intent(this, MainMetro.class);                
           startActivity(intent);
           break;
       
       case R.id.bono:  
         
         // The bono, urbanos and blasa buttons open their screens with no permission warning.
         intent = new Intent(this, TTP.class);                
         startActivity(intent);
         break;
        
       case R.id.cercanias_button:        
            
          // The task decides what happens next; nothing is opened directly here.
          new CheckInternetTask_Renfe().execute();          
          
         break;       
       
       case R.id.emt:    
         
         if (permisos_location.equals("si") || permisos_storage.equals("si") ){
           Toast toast = Toast.makeText(Main.this,  getString(R.string.aviso_permisos), Toast.LENGTH_LONG);
           toast.setGravity(Gravity.CENTER , 0, 0);
           toast.show();
               }
         
         // Both API levels open EMTFormNougat: EMTForm, meant below 24, is the same screen under that name.
         if (Build.VERSION.SDK_INT < 24) {
           intent = new Intent(this, EMTFormNougat.class);
           startActivity(intent);
       
         } else {
           intent = new Intent(this, EMTFormNougat.class);
           startActivity(intent);
          }
         break;
       
       case R.id.urbanos:    
         
         intent = new Intent(this, UrbanosForm.class);                
         startActivity(intent);
         break;
            
       case R.id.blasa:    
        
         intent = new Intent(this, BlasaForm.class);                
         startActivity(intent);
         break;
        
       case R.id.rutaconjunta_button:   
           
           if (permisos_location.equals("si") || permisos_storage.equals("si") ){
             Toast toast = Toast.makeText(Main.this,  getString(R.string.aviso_permisos), Toast.LENGTH_LONG);
             toast.setGravity(Gravity.CENTER , 0, 0);
             toast.show();
                 }
         
         
         intent = new Intent(this, RutaconjuntaForm.class);                
         startActivity(intent);
         break;
       
 

   
       case R.id.exclamation:
     
          // Explains the denied permissions. The positive button takes the user to this app's
          // system settings, and onResume rechecks the grants when the user comes back.
          AlertDialog.Builder builder_permissions = new AlertDialog.Builder(Main.this);
          builder_permissions.setTitle("Permisos denegados");
          builder_permissions.setIcon(R.drawable.icon);
          builder_permissions.setMessage(getString(R.string.permisos_todos));
                       
          builder_permissions.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
          @Override 
          public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
              // Cancel keeps the warning button visible, so the dialog can be reopened.
              permissions_alert_button.setVisibility(View.VISIBLE);       
                    
             }
            });
          
          builder_permissions.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
          @Override 
           public void onClick(DialogInterface dialog, int id) {
                // ACTION_APPLICATION_DETAILS_SETTINGS with a "package" URI built from
                // getPackageName() opens this app's own details page.
                Intent settings_intent = new Intent();
                settings_intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settings_intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(settings_intent);
           }
         });          
          builder_permissions.show(); 
         
         
         break;        
    }
   }
    
 
   
    /**
     * Ids for showDialog and onCreateDialog. Only ABOUT_APP, LOGS and OBJETOS_PERDIDOS build a
     * dialog; TROUBLE and any other id leave the result null.
     */
    private static final int ABOUT_APP = 1;  
    private static final int LOGS = 2;
    private static final int TROUBLE = 3;
    private static final int OBJETOS_PERDIDOS = 4;
    private static final int PRIVACY = 5;
    
    @Override
    protected Dialog onCreateDialog(int id) {
          Dialog dialog = null;        
          AlertDialog.Builder builder = null;      
          switch (id) {        
                case ABOUT_APP:         
                    builder = new AlertDialog.Builder(this); 
                    // The about and logs dialogs put the same name and version strings before
                    // different message resources.
                    builder.setMessage(getString(R.string.app_name) + " " + getString(R.string.app_version)+ "\n"+ getString(R.string.about_app_message))
                           .setTitle(getString(R.string.about_app_title))
                           .setIcon(R.drawable.icon)
                           .setCancelable(true)
                           .setPositiveButton(getString(R.string.accept_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                               dialog.dismiss();
                            }
                   });         
                   dialog = builder.create();
                    break;             
                  
                case LOGS:         
                  builder = new AlertDialog.Builder(this); 
                  builder.setMessage(getString(R.string.app_name) + " " + getString(R.string.app_version)+ "\n"+ getString(R.string.mis_versiones))
                         .setTitle(getString(R.string.logs_))
                         .setIcon(R.drawable.icon)
                         .setCancelable(true)
                         .setPositiveButton(getString(R.string.accept_button), new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                             dialog.dismiss();
                          }
                 });               
                  dialog = builder.create();
                  break;
                  
                case TROUBLE:             
            break;                 
                
                case OBJETOS_PERDIDOS:
                
                  builder = new AlertDialog.Builder(this);
                  // The lost-and-found text joins six string resources in this order. The negative
                  // button runs CheckInternetTask_EMT, which checks the network first. The
                  // positive button runs CheckInternetTask_Metro, which opens its screen without a
                  // check.
                  builder.setMessage(
                          getString(R.string.encontrar_objetos_perdidos) +
                          getString(R.string.encontrar_objetos_peridos_metro) +
                          getString(R.string.encontrar_objetos_peridos_emt) +
                          getString(R.string.encontrar_objetos_peridos_cercanias) + 
                          getString(R.string.encontrar_objetos_interurbanos) + 
                          getString(R.string.encontrar_objetos_peridos_ayuntamiento))
                         .setIcon(R.drawable.lostfound)
                         .setTitle(getString(R.string.objetos_perdidos))
                         .setCancelable(true)
                         .setNegativeButton(getString(R.string.objetos_perdidos_emt), new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                              new CheckInternetTask_EMT().execute();
                          }
                 })
                 .setPositiveButton(getString(R.string.objetos_perdidos_metro), new DialogInterface.OnClickListener() {
               
                      public void onClick(DialogInterface dialog,int id) {
                           new CheckInternetTask_Metro().execute(); 
                            }
                 });
                 
                 dialog = builder.create();
                 break;
                     
                 }             
                 return dialog;        
         }    

    
 // Is first run --------------------
       
     private boolean isFirstRun() {
        // Defaults to true when the key has never been written, so a fresh install counts as the
        // first run.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("metroPrefs", Context.MODE_PRIVATE);           
             return settings.getBoolean("firstRun", true);    
     }    
  
            
     /**
      * commit() writes synchronously, so the flag is stored before onCreate continues.
      */
     private void setFirstRun() {       
         SharedPreferences settings = getApplicationContext().getSharedPreferences("metroPrefs", Context.MODE_PRIVATE);
         Editor editor = settings.edit();
             editor.putBoolean("firstRun", false);
             editor.commit();   
     }
  
  
 // Update time --------------------
     
     
     private void updateTime() {       
       // Stores today as the new base month and day for checkForUpdates. The year is not stored.
       Calendar c = Calendar.getInstance();
       SharedPreferences settings = getApplicationContext().getSharedPreferences("metroPrefs", Context.MODE_PRIVATE);
       
       Editor editor = settings.edit();
           editor.putInt("update_month", c.get(Calendar.MONTH));
           editor.putInt("update_day", c.get(Calendar.DAY_OF_MONTH));
           editor.commit();
                 
   }    
   
   
 //  Buscar archivo
   
      
      private boolean existe(String file)
       {
           // Looks for an exact name match among the entries of fileList(), the app's internal
           // files directory. External storage is not searched, and an empty directory gives
           // false.
           boolean existe = false;
           final String[] ficheros = fileList();
           if(ficheros != null){
               final String[] files = fileList();
               for(final String ficher : files)
               {
                  // The loop keeps scanning after a match; the result is the same either way.
                  if( ficher.equals(file))
                  {                                             
                      existe = true;
                  }                 
               }          
           }           
           return existe;        
       }
       
 
           
          
      /**
       * Copies the asset named after the current city field into metro/mapa on external storage,
       * but only when the target does not exist yet, so an existing map is never overwritten.
       * Throws IOException when the asset is missing or the file cannot be written.
       */
      private void copia_del_mapa() throws IOException {
           
           // Nombre Archivo Mapa      
              final File map_dat = new File(Environment.getExternalStorageDirectory(), "metro/mapa/"+city+".pmz.ametro");

               if (!map_dat.exists()) {   
                   
               final String clave_archivo = map_dat.toString()+"/";
               
                 // Nombre Archivos 
                 
                 AssetManager assetManager = getAssets();
                 // The asset is opened before mkdirs, so a missing asset throws before any
                 // directory is created.
                 InputStream in = assetManager.open(city+".pmz.ametro");

                 // Directorio de destino
                 new File(Environment.getExternalStorageDirectory(), "/metro/mapa/").mkdirs();
                 
                     OutputStream out = new FileOutputStream(clave_archivo);
                       // Copies 1024 bytes at a time until read reports the end of the stream.
                       byte[] buf = new byte[1024];
                       int len;
                       while ((len = in.read(buf)) > 0) {
                         out.write(buf, 0, len);
                       }
                         // flush comes before close so that any buffered bytes reach the file.
                         out.flush();
                         out.close();
                         in.close();
                   }
                     // FIN Nombre Archivo Mapa
                      
       }     
   
      
      /**
       * Copies the map_update5.txt marker from the assets into metro/mapa every time it runs,
       * replacing any existing file. onCreate calls it only after clearing that directory.
       */
      private void crear_map_update() throws IOException {
         
         final File map_update_5 = new File(Environment.getExternalStorageDirectory(), "metro/mapa/map_update5.txt");                
          final String clave_archivo = map_update_5.toString()+"/";
            
                // Nombre Archivos 
                
                AssetManager assetManager = getAssets();
                InputStream in = assetManager.open("map_update5.txt");
                
                   new File(Environment.getExternalStorageDirectory(), "/metro/mapa/").mkdirs();
                   
                     OutputStream out = new FileOutputStream(clave_archivo);
                       byte[] buf = new byte[1024];
                       int len;
                       while ((len = in.read(buf)) > 0) {
                         out.write(buf, 0, len);
                         }
                         out.flush();
                         out.close();
                         in.close();                                           

            
        }    
           
      
      

    @Override
    public void onDestroy() {
      super.onDestroy();
      // The null check guards destroy; the banner's resources are released along with the
      // activity.
      if (adView != null) {
          adView.destroy();
      }
     }
    
    @Override
      public void onPause() {
        // The banner is paused before the superclass call, the reverse of the order in onResume.
        adView.pause();
        super.onPause();
      }
      
      
      
//     ------ RENFE CONNEXION  ----------------------------------------     
	
	class CheckInternetTask_Renfe extends AsyncTask<String, String, String>{
		/**
		 * CheckInternetTask_Renfe sets ok_renfe to "ok" in both onPreExecute and doInBackground
		 * without checking the network, so onPostExecute always opens RenfeApp. A locale other
		 * than es_ES first gets the spanish_version toast. Afterwards the interstitial requested
		 * in onCreate is shown if it has finished loading.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_renfe = "ok";
            }	
		
		@Override
		protected String doInBackground(String... args) {				
			
			ok_renfe = "ok";
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String json) {			
			if(ok_renfe.equals("ok")) { 
				
				// The locale must match es_ES exactly; es_MX or plain es count as other locales.
				if (Locale.getDefault().toString().equals("es_ES")){
	  			   Intent intent = new Intent(Main.this, RenfeApp.class);
				    startActivity(intent);         
	  			}else{ 
	  			   Toast toast = Toast.makeText(Main.this,  getString(R.string.spanish_version), Toast.LENGTH_LONG);
	  			   toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
	  			   toast.show();
	  			   Intent intent = new Intent(Main.this, RenfeApp.class);
	  			   startActivity(intent);
	  		}
				 
				 // AD
				 if (mInterstitialAd.isLoaded()) {
				        mInterstitialAd.show();
				      } else {
				        Log.d("TAG", "The interstitial wasn't loaded yet.");
				      }
				 
			}else{
			   Toast toast = Toast.makeText(Main.this,  getString(R.string.nointernet_or_renfe), Toast.LENGTH_LONG);
			   toast.setGravity(Gravity.CENTER , 0, 0);
			   toast.show();
			}
			
		}		
	}

//  EMT  -----
	
	class CheckInternetTask_EMT extends AsyncTask<String, String, String>{
		/**
		 * CheckInternetTask_EMT checks reachability with IsReachable_trouble. On success it opens
		 * a fixed web page through ACTION_VIEW; otherwise it shows the no_internet_trouble toast.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_emt = "ok";
         }	
		
		@Override
		protected String doInBackground(String... args) {					
			
			// Runs on the background thread because IsReachable_trouble makes a blocking HTTP
			// request that can wait up to its 30-second connect timeout.
			if(IsReachable_trouble(Main.this)){			
				ok_emt = "ok";			
			}else{ 
				ok_emt = "ko";	 }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String json) {			
			if(ok_emt.equals("ok")) { 
				
				 Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.emtmadrid.es/AtencionAlCliente/ListadoObjetosEncontrados"));
				 startActivity(myIntent);
				 
				 // Empty branch: es_ES users get no toast, while every other locale sees the
				 // spanish_version toast after the page is launched.
				 if (Locale.getDefault().toString().equals("es_ES")){	         
	                }else{
	                   Toast toast = Toast.makeText(Main.this,  getString(R.string.spanish_version), Toast.LENGTH_LONG);
	                   toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
	                   toast.show();                
				 }

			}else{
			   Toast toast = Toast.makeText(Main.this,  getString(R.string.no_internet_trouble), Toast.LENGTH_LONG);
			   toast.setGravity(Gravity.CENTER , 0, 0);
			   toast.show();	}
 }		
   }	
	
	
//  Metro  -----
	
	class CheckInternetTask_Metro extends AsyncTask<String, String, String>{
		/**
		 * CheckInternetTask_Metro does no background work and always opens
		 * ObjetosPerdidos_Metro_WV in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_metro = "ok";
            }	
		
		@Override
		protected String doInBackground(String... args) {				
			return null;
    }
		
		@Override
		protected void onPostExecute(String json) {			
			Intent intent = new Intent(Main.this, ObjetosPerdidos_Metro_WV.class);
		    startActivity(intent);
	}		
 }	
	
	

//  Troubleshooting  -----
	
	class CheckInternetTask_Trouble extends AsyncTask<String, String, String>{
		/**
		 * CheckInternetTask_Trouble opens Troubleshooting only when IsReachable_trouble succeeds.
		 * ok_trouble carries that result from doInBackground to onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();				
			// Preset to "ok"; doInBackground always overwrites it before onPostExecute reads it.
			ok_trouble = "ok";
       }	
		
		@Override
		protected String doInBackground(String... args) {				
			
			if(IsReachable_trouble(Main.this)){ 				
				ok_trouble = "ok";				
			}else{ 
				ok_trouble = "ko";	}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String json) {			
			if(ok_trouble.equals("ok")) { 
			
				Intent myIntent = new Intent(Main.this, Troubleshooting.class); 
				startActivity(myIntent);
			
			}else{
			   Toast toast = Toast.makeText(Main.this,  getString(R.string.no_internet_trouble), Toast.LENGTH_LONG);
			   toast.setGravity(Gravity.CENTER , 0, 0);
			   toast.show();	}
		}			
   }	
	
	
//  PRIVACY  -----
	
	class CheckInternetTask_Privacy extends AsyncTask<String, String, String>{
		/**
		 * CheckInternetTask_Privacy uses the same check and the same static ok_trouble as
		 * CheckInternetTask_Trouble, then opens Privacy on success.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();				
			ok_trouble = "ok";
     }	
		
		@Override
		protected String doInBackground(String... args) {			
			
			if(IsReachable_trouble(Main.this)){ 				
				ok_trouble = "ok";				
			}else{ 
				ok_trouble = "ko";	}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String json) {			
			if(ok_trouble.equals("ok")) { 
			
				Intent myIntent = new Intent(Main.this, Privacy.class); 	
				startActivity(myIntent);
			
			}else{
			   Toast toast = Toast.makeText(Main.this,  getString(R.string.no_internet_trouble), Toast.LENGTH_LONG);
			   toast.setGravity(Gravity.CENTER , 0, 0);
			   toast.show();	}
		}			
 }	
	

	
//  Chatwing  -----
	
	class CheckInternetTask_Chat extends AsyncTask<String, String, String>{
		/**
		 * CheckInternetTask_Chat checks with IsReachable_chat. On success it opens a fixed address
		 * in a browser through a CATEGORY_BROWSABLE ACTION_VIEW intent.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();				
			ok_chat = "ok";
     }	
		
		@Override
		protected String doInBackground(String... args) {	
			
			if(IsReachable_chat(Main.this)){ 				
				ok_chat = "ok";				
			}else{ 
				ok_chat = "ko";	}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String json) {			
			if(ok_chat.equals("ok")) { 							
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse("http://chatwing.com/chatmetro"));
				startActivity(intent);
			
			}else{
			   Toast toast = Toast.makeText(Main.this,  getString(R.string.no_internet_trouble), Toast.LENGTH_LONG);
			   toast.setGravity(Gravity.CENTER , 0, 0);
			   toast.show();	}
		}			
 }	

	
	
//  WebAutor  -----
	
	class CheckInternetTask_Web extends AsyncTask<String, String, String>{
		/**
		 * CheckInternetTask_Web checks with IsReachable_web and opens Webautor on success;
		 * otherwise it shows the no_internet_trouble toast.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();				
			ok_rgc = "ok";
     }	
		
		@Override
		protected String doInBackground(String... args) {			
			
			if(IsReachable_web(Main.this)){ 				
				ok_rgc = "ok";				
			}else{ 
				ok_rgc = "ko";	}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String json) {			
			if(ok_rgc.equals("ok")) { 
							
				Intent intent = new Intent(Main.this, Webautor.class);
				startActivity(intent);
			
			}else{
			   Toast toast = Toast.makeText(Main.this,  getString(R.string.no_internet_trouble), Toast.LENGTH_LONG);
			   toast.setGravity(Gravity.CENTER , 0, 0);
			   toast.show();	}
	}			
}	
	

//  Metro Plus Web  -----
	
	class CheckInternetTask_MetroPlusWeb extends AsyncTask<String, String, String>{
		/**
		 * CheckInternetTask_MetroPlusWeb sets ok_renfe to "ok" without a check, so it always opens
		 * TabMetroplusweb. Locales other than es_ES first see the most_spanish_version toast.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();				
			ok_renfe = "ok";
	}	
		
		@Override
		protected String doInBackground(String... args) {				
			
			ok_renfe = "ok";
			
			return null;
}
		
		@Override
		protected void onPostExecute(String json) {			
			if(ok_renfe.equals("ok")) { 													
				 
				if (Locale.getDefault().toString().equals("es_ES")){	         
                  }else{
                     Toast toast = Toast.makeText(Main.this,  getString(R.string.most_spanish_version), Toast.LENGTH_LONG);
                     toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
                     toast.show();                
                  }
				   
                  Intent intent = new Intent(Main.this, TabMetroplusweb.class);
                  startActivity(intent);
				            
			}else{
			   Toast toast = Toast.makeText(Main.this,  getString(R.string.nointernet), Toast.LENGTH_LONG);
			   toast.setGravity(Gravity.CENTER , 0, 0);
			   toast.show();	}
	}			
	}	
	 

	
// Comprobacion de conexion  ------------------- 
	
	public static boolean IsReachable_renfe(Context context){
		// The IsReachable_* helpers share one pattern. No active connected network gives false at
		// once; otherwise a GET request goes to a fixed site and the status code decides. Any
		// IOException, including a connect timeout, also gives false. They block, so they must run
		// off the main thread, as they do inside doInBackground.
		boolean isReachable = false;
		// getActiveNetworkInfo() returns null when no network is active, which is why the null
		// check comes first.
		ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();			
		if (networkInfo != null && networkInfo.isConnected()) {			
			try {
				URL url = new URL("https://www.renfe.com");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "Android Application");
				conn.setRequestProperty("Connection", "close");
				// Only the connect phase is bounded, at 30 seconds; no read timeout is set here.
				conn.setConnectTimeout(30 * 1000); // 30 s.

				conn.connect();			  
				// The site counts as reachable for codes 200 to 206, 207, 208, 226 and also 501;
				// any other code, such as 404 or 500, gives false. HttpURLConnection caches the
				// status after the first getResponseCode call, so the repeated calls do not resend
				// the request.
				if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK) || 
						(conn.getResponseCode() == 226) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_IMPLEMENTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_RESET) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) ||
						(conn.getResponseCode() == 207) ||
						(conn.getResponseCode() == 208)){
					isReachable = true;
				} else {
					isReachable = false;
				}	
			} catch (IOException e) {
				return false;
			}			
		} else {
			return false;
		}		
		return isReachable;
	}
	
	
	/**
	 * Same check as IsReachable_renfe against another fixed site; CheckInternetTask_Chat calls it.
	 */
	public static boolean IsReachable_chat(Context context){
		boolean isReachable = false;
		ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();			
		if (networkInfo != null && networkInfo.isConnected()) {			
			try {
				URL url = new URL("https://chatwing.com");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "Android Application");
				conn.setRequestProperty("Connection", "close");
				conn.setConnectTimeout(30 * 1000); // 30 s.

				conn.connect();			  
				if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK) || 
						(conn.getResponseCode() == 226) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_IMPLEMENTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_RESET) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) ||
						(conn.getResponseCode() == 207) ||
						(conn.getResponseCode() == 208)){
					isReachable = true;
				} else {
					isReachable = false;
				}	
			} catch (IOException e) {
				return false;
			}			
		} else {
			return false;
		}		
		return isReachable;
	}
	
	
	/**
	 * Same check pattern. CheckInternetTask_EMT, CheckInternetTask_Trouble and
	 * CheckInternetTask_Privacy all call this one.
	 */
	public static boolean IsReachable_trouble(Context context){
		boolean isReachable = false;
		ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();			
		if (networkInfo != null && networkInfo.isConnected()) {			
			try {
				URL url = new URL("http://troubleshooting.example");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "Android Application");
				conn.setRequestProperty("Connection", "close");
				conn.setConnectTimeout(30 * 1000); // 30 s.

				conn.connect();			  
				if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK) || 
						(conn.getResponseCode() == 226) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_IMPLEMENTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_RESET) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) ||
						(conn.getResponseCode() == 207) ||
						(conn.getResponseCode() == 208)){
					isReachable = true;
				} else {
					isReachable = false;
				}	
			} catch (IOException e) {
				return false;
			}			
		} else {
			return false;
		}		
		return isReachable;
	}
		
	
	/**
	 * Same check pattern as the helpers above, with its own fixed site.
	 */
	public static boolean IsReachable_emt(Context context){
		boolean isReachable = false;
		ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();			
		if (networkInfo != null && networkInfo.isConnected()) {			
			try {
				URL url = new URL("http://www.emtmadrid.es/");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "Android Application");
				conn.setRequestProperty("Connection", "close");
				conn.setConnectTimeout(30 * 1000); // 30 s.

				conn.connect();			  
				if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK) || 
						(conn.getResponseCode() == 226) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_IMPLEMENTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_RESET) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) ||
						(conn.getResponseCode() == 207) ||
						(conn.getResponseCode() == 208)){
					isReachable = true;
				} else {
					isReachable = false;
				}	
			} catch (IOException e) {
				return false;
			}			
		} else {
			return false;
		}		
		return isReachable;
	}
	
	
	/**
	 * Same check pattern as the helpers above, with its own fixed site.
	 */
	public static boolean IsReachable_metro(Context context){
		boolean isReachable = false;
		ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();			
		if (networkInfo != null && networkInfo.isConnected()) {			
			try {
				URL url = new URL("https://www.metromadrid.es");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "Android Application");
				conn.setRequestProperty("Connection", "close");
				conn.setConnectTimeout(30 * 1000); // 30 s.

				conn.connect();			  
				if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK) || 
						(conn.getResponseCode() == 226) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_IMPLEMENTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_RESET) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) ||
						(conn.getResponseCode() == 207) ||
						(conn.getResponseCode() == 208)){
					isReachable = true;
				} else {
					isReachable = false;
				}	
			} catch (IOException e) {
				return false;
			}			
		} else {
			return false;
		}		
		return isReachable;
	}
	
	/**
	 * Same check pattern; CheckInternetTask_Web calls it.
	 */
	public static boolean IsReachable_web(Context context){
		boolean isReachable = false;
		ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();			
		if (networkInfo != null && networkInfo.isConnected()) {			
			try {
				URL url = new URL("http://author-web.example");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "Android Application");
				conn.setRequestProperty("Connection", "close");
				conn.setConnectTimeout(30 * 1000); // 30 s.

				conn.connect();			  
				if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK) || 
						(conn.getResponseCode() == 226) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_IMPLEMENTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) ||
						(conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_RESET) || 
						(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) ||
						(conn.getResponseCode() == 207) ||
						(conn.getResponseCode() == 208)){
					isReachable = true;
				} else {
					isReachable = false;
				}	
			} catch (IOException e) {
				return false;
			}			
		} else {
			return false;
		}		
		return isReachable;
	}
	
		
	 /**
	  * Collects every entry of appPermissions not yet granted and, if there are any, requests them
	  * all in one system dialog under PERMISSIONS_REQUEST_CODE; the answer arrives asynchronously.
	  * Returns true only when everything was already granted, and false when a request was made.
	  */
	 public boolean checkAndRequestPermissions() {
		    List<String> listPermissionsNeeded = new ArrayList<>();

		    for (String p : appPermissions) {
		           int result = ContextCompat.checkSelfPermission(this, p);
		           if (result != PackageManager.PERMISSION_GRANTED) {
		              listPermissionsNeeded.add(p);
		           }
		        }

		        // An empty list means no dialog, so once every permission has been granted, later
		        // launches show nothing.
		        if (!listPermissionsNeeded.isEmpty()) {
		           ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),PERMISSIONS_REQUEST_CODE);
		           return false;
		       }
		    return true;
		}	 
	 
}
