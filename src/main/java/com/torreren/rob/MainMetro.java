/*
 * Serves as the main menu screen. Some buttons open another activity directly. The proximity,
 * proximity-list and prices buttons first run an AsyncTask that checks internet reachability off
 * the main thread, then act in onPostExecute. All three tasks share the static ok string:
 * onPreExecute sets it, doInBackground overwrites it, and onPostExecute reads it. An interstitial
 * ad is loaded at creation and shown by the proximity tasks when it is ready. A banner ad follows
 * pause, resume and destroy. The list task also shows a spinner dialog and runs a worker thread
 * that opens ProximityDisplayList through doSomeTasks.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainMetro extends Activity implements
		View.OnClickListener {

	long error = 0;
	
	private static final int ABOUT_APP = 1;
	private static final int LOGS = 2;
	/**
	 * ok is static and shared by the three tasks and every instance of this class; a task running
	 * while another finishes can change what the other reads.
	 */
	static String ok = "ko", ok_renfe = "ko", ok_emt = "ko";
	
	private InterstitialAd mInterstitialAd;
	
	Button lines_button;
	Button form_button;
	Button map_button;
	Button proximity_button;
	Button proximity_button_list;
	Button emt_button;
	Button prices_button;
	Button cercanias_button;
	Button suburban_button;
	Button metro_disruptions_button;
	Button rutaconjunta_button;    
    /**
     * Obtained in CheckInternetTask1.onPreExecute and read in its onPostExecute to choose the
     * failure message.
     */
    private LocationManager locationManagers;
		
	ProgressDialog dialog;
	/**
	 * Written by the worker thread in CheckInternetTask1 and read by the runnable it posts to the
	 * main thread.
	 */
	private int progressBarStatus = 0;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread.
	 */
	private Handler progressBarHandler = new Handler();
	int repeticion_updatetask = 1;
	
    private AdView adView;
	  
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmetro); 
        
   	 // Create the interstitial and set the adUnitId.
    mInterstitialAd = new InterstitialAd(this);
      
    // The ad unit id must be set before loadAd is called.
    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    
    // Create ad request.
    AdRequest adRequest = new AdRequest.Builder()
        .build();

    // Begin loading your interstitial.
    mInterstitialAd.loadAd(adRequest);
    
    // The banner is shown once an ad loads and removed from the layout if loading fails.
    adView = (AdView) this.findViewById(R.id.adView);
    adView.setAdListener(new AdListener() {
              public void onAdLoaded(){
                  adView.setVisibility(View.VISIBLE);
              }
              public void onAdFailedToLoad(int errorCode){
                  adView.setVisibility(View.GONE);
              }
          });
    
	    		// Capture button clicks
	    		lines_button = (Button) findViewById(R.id.lines_button);
	    		form_button = (Button) findViewById(R.id.form_button);	   
	    		metro_disruptions_button = (Button) findViewById(R.id.metro_disruptions_button);
	    		map_button = (Button) findViewById(R.id.map_button);
	    		proximity_button = (Button) findViewById(R.id.proximity_button);
	    		proximity_button_list = (Button) findViewById(R.id.proximity_button_list);
	    		prices_button = (Button) findViewById(R.id.prices_button);	
		
	    		// Every bound button routes to this activity's onClick, which dispatches on the
	    		// view id.
	    		lines_button.setOnClickListener(this);
	    		form_button.setOnClickListener(this);
	    	    map_button.setOnClickListener(this);
	    	    proximity_button.setOnClickListener(this);
	    	    proximity_button_list.setOnClickListener(this);
	    	    prices_button.setOnClickListener(this);
	    	    metro_disruptions_button.setOnClickListener(this);

	    		AdRequest adRequest1 = new AdRequest.Builder()
	    	    .build();
	    		// Load ads into Banner Ads
	    		adView.loadAd(adRequest1);
    }
    //Fin de "onCreate ()"
    
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	android.view.Window w = getWindow();
    	w.setFormat(android.graphics.PixelFormat.RGBA_8888);
    	
    } 
	    
	public void onClick(View v) {
		
	  // Form, lines, map and disruptions open their screens at once; the other three buttons wait
	  // for a reachability check first.
	  switch (v.getId()) {
	
		case R.id.form_button:
	    		startActivity(new Intent(MainMetro.this, MetroForm.class));
	    		break;
	    
	    case R.id.lines_button:
	    		startActivity(new Intent(MainMetro.this, Lines.class));
	    		break;

	  	case R.id.map_button:
			startActivity(new Intent(MainMetro.this, MetroMap.class));
			break;
			
		case R.id.metro_disruptions_button:
			startActivity(new Intent(MainMetro.this, Metro_NewsIncidencias.class));
			break;
	  	
	    case R.id.proximity_button:
	    	 new CheckInternetTask().execute();
			break;  
		
	    case R.id.proximity_button_list:
	    	 new CheckInternetTask1().execute();
			break;
	    	
	    case R.id.prices_button:
	    	 new CheckInternetTask2().execute();
			break;
			
		}   //END OF CLICK LISTENER   
	}  //END OF FUNCTION onClick
  
    /**
     * Runs the reachability check for the prices button and opens PricesTimetable only when the
     * check succeeded.
     */
    class CheckInternetTask2 extends AsyncTask<String, String, String> {  
		@Override
		protected void onPreExecute() { 
        super.onPreExecute(); 
        ok = "ok";
        }       
		@Override
		protected String doInBackground(String... args) {
			  // do background work here 
			if (IsReachable(MainMetro.this)){
				ok = "ok";
			}else{
				ok = "ko";
			}
		return null;
		} 

		@Override 
		protected void onPostExecute(String result) {
      // do UI work here 
			if (!ok.equals("ok")){
				Toast toast = Toast.makeText(MainMetro.this, MainMetro.this.getString(R.string.nointernet), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else{ 	
				Intent intent2 = new Intent (MainMetro.this, PricesTimetable.class);  
		        startActivity(intent2);
			} 
		 }    
	} 
	
  /**
   * Called from the worker thread in CheckInternetTask1. It starts ProximityDisplayList and
   * returns 100, so that thread's loop ends after a single pass.
   */
  public int doSomeTasks() {
	  	Intent intent3 = new Intent (MainMetro.this, ProximityDisplayList.class);  
	  	startActivity(intent3);

		// Return the progress percentage.
		return 100;
	}
  
  @Override 
	public void onDestroy() { 
		super.onDestroy(); 
		// The ad is destroyed only if it was created.
		if (adView != null) {
	    	adView.destroy();
	     }
		
	}
	/** Called when leaving the activity */
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();

	}

	@Override
	public void onResume() {
	  	super.onResume();
	  	adView.resume();
	}
  //FIN DE ON RESUME
	
	//TEST INTERNET CONNECTION 
	public static boolean IsReachable(Context context){
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo(); 
		URL url = null;
		HttpURLConnection urlc = null;
		if (netInfo != null && netInfo.isConnected()) {
			try {
				url = new URL("https://www.elmundo.es");
				urlc = (HttpURLConnection) url.openConnection();
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
					  urlc.setConnectTimeout(30000); //set timeout to 30 seconds
					  urlc.connect();
					  if ((urlc.getResponseCode() == 200) || (urlc.getResponseCode() == 226) || (urlc.getResponseCode() == 501)
						|| (urlc.getResponseCode() == 201) || (urlc.getResponseCode() == 202) || (urlc.getResponseCode() == 203) || (urlc.getResponseCode() == 204)
						|| (urlc.getResponseCode() == 205) || (urlc.getResponseCode() == 206) || (urlc.getResponseCode() == 207) || (urlc.getResponseCode() == 208) || (urlc.getResponseCode() == 226))
							{	
							return true;
							
							}
							else
							{
							return false;
							}
			} catch (MalformedURLException e) {
			return false;
			} catch (IOException e) {
			return false;
			} finally {
			if (urlc != null) urlc.disconnect();
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Runs the check for the proximity list button. If offline it shows a toast that depends on
	 * whether GPS is enabled. If online it shows the interstitial when loaded, then a progress
	 * dialog while the list screen is opened.
	 */
	class CheckInternetTask1 extends AsyncTask<String, String, String> {  
		@Override
		protected void onPreExecute() { 
        super.onPreExecute(); 
        ok = "ok";
        // The location manager is fetched on the main thread before the background check runs.
        locationManagers = (LocationManager) MainMetro.this.getSystemService(Context.LOCATION_SERVICE);
        }       
		@Override
		protected String doInBackground(String... args) {
			  // do background work here 
			if (IsReachable(MainMetro.this)){
				ok = "ok";
			}else{
				ok = "ko";
			}
		return null;
		} 

		@Override 
		protected void onPostExecute(String result) {
      // do UI work here 
			if (!ok.equals("ok")){	
				// If GPS is enabled the nogpsorinternet message is shown, otherwise the
				// nogpsorinternet_main message.
				final boolean gpsEnabled = locationManagers.isProviderEnabled(LocationManager.GPS_PROVIDER);
				
		 	    if(gpsEnabled){
		 	    	 //For alert box of GPS & internet message
					 String message = MainMetro.this.getString(R.string.nogpsorinternet);
					 //launch the toast message
					 Toast toast2 = Toast.makeText(MainMetro.this, message, Toast.LENGTH_LONG);
					 toast2.setGravity(Gravity.CENTER, 0, 0);
					 toast2.show();
		 		}else{
				  String message = MainMetro.this.getString(R.string.nogpsorinternet_main);
			      Toast toast3 = Toast.makeText(MainMetro.this, message, Toast.LENGTH_LONG);
				  toast3.setGravity(Gravity.CENTER, 0, 0);
				  toast3.show();
				}
		  }else{			
			  if (mInterstitialAd.isLoaded()) {
			        mInterstitialAd.show();
			      } else {
			        Log.d("TAG", "The interstitial wasn't loaded yet.");
			      }
		// crear un dialogo	  
			  dialog = new ProgressDialog(MainMetro.this);
			  // Cancelable, so the back key can close the dialog, but the worker thread keeps
			  // running and still opens the list screen.
			  dialog.setCancelable(true);
			  String process = MainMetro.this.getString(R.string.procesando);
			  dialog.setMessage(process);
			  dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 
		    // reset the bar to the default value of 0
		    dialog.setProgress(0);
		 
		    // set the maximum value
		    dialog.setMax(100);
		 
		    // display the progressbar
		    dialog.show();
		 
		    // Reset before the thread starts, so a second run begins the loop again at 0.
		    progressBarStatus = 0;
		 
		    // start the operation in a background thread
		    new Thread(new Runnable() {
		        public void run() {
		            // For example, the status starts at 0, doSomeTasks returns 100, the thread
		            // sleeps 1.2 seconds and posts progress 100, and then the loop exits.
		            while (progressBarStatus < 100) {
		 
		                // process some tasks
		                progressBarStatus = doSomeTasks();
		 
		                try {
		                    Thread.sleep(1200);
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                }
		 
		                // Update the progress bar
		                progressBarHandler.post(new Runnable() {
		                    public void run() {
		                        dialog.setProgress(progressBarStatus);
		                    }
		                });
		            }
		 
		            // Close the dialog when bar reaches maximum
		            if (progressBarStatus >= 100) {
		 
		                // sleep 2 seconds, so that you can see the 100%
		                try {
		                    // Waits 2 seconds after reaching 100 before dismissing the dialog.
		                    Thread.sleep(2000);
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                }
		 
		                //close the progress bar dialog
		                dialog.dismiss();
		            }
		        }
		    }).start();
		  
	   }
			
	}
	}
	
	/**
	 * Runs the check for the proximity button. On success it starts ProximityDisplay first and
	 * then shows the interstitial if one is loaded; on failure it shows the nointernet1 toast.
	 */
	class CheckInternetTask extends AsyncTask<String, String, String> {  
		@Override
		protected void onPreExecute() { 
        super.onPreExecute(); 
        ok = "ok";
        }       
		@Override
		protected String doInBackground(String... args) {
			  // do background work here 
			if (IsReachable(MainMetro.this)){
				ok = "ok";
			}else{
				ok = "ko";
			}
		return null;
		} 

		@Override 
		protected void onPostExecute(String result) {
      // do UI work here 
			if (!ok.equals("ok")){	
				Toast toast = Toast.makeText(MainMetro.this, MainMetro.this.getString(R.string.nointernet1), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else {
		            Intent intent1 = new Intent (MainMetro.this, ProximityDisplay.class);  
		        	startActivity(intent1);
		        	if (mInterstitialAd.isLoaded()) {
				        mInterstitialAd.show();
				      } else {
				        Log.d("TAG", "The interstitial wasn't loaded yet.");
				      }
			}
			
		 }    
	} 
}
