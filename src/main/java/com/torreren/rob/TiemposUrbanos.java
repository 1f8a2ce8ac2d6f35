/*
 * Shows a transit stop's live timetable page in a WebView, with an ad banner and a favourite
 * add/remove control. onCreate resolves the stop id from the intent extras and strips one leading
 * zero. It then scans the favourites table chosen by the "activity" extra to decide which
 * favourite button to show, and starts a timer that reloads the page every 100 seconds. onResume
 * builds the page URL from activity_from and onresume, or shows a no-connection dialog. The add
 * and delete dialogs lead to agregardb_emt and eliminar_fav, which depend on the rowid and
 * nombre_favorito values found in onCreate or set by a previous insert.
 */
package com.torreren.rob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class TiemposUrbanos extends Activity implements View.OnClickListener {

	private static final int NO_CONNECTION_ID = 1;

	/**
	 * Stop id after the default and leading-zero rules in onCreate; used for favourite matching,
	 * inserting and dialog text.
	 */
	String parada;
	/**
	 * Selects both the favourites table and the URL prefix. Any value other than "urbanos" or
	 * "emt" goes to the inter-urban table.
	 */
	String activity_from;
	private AdView adView;
	/**
	 * Stop id put into the page URL. It is empty until the end of onCreate, and an empty value
	 * makes onResume and the reload task finish the activity.
	 */
	String onresume;

	WebView map_pic;
	DBAdapter_Fav_Urbanos db;


	/**
	 * Row id of the favourite matching parada, either found in onCreate or returned by
	 * insertTitle. eliminar_fav deletes by this value.
	 */
	long rowid;
	Button bFavorito;
	Button bdelFavorito;    
	ImageView favStar;
	String linea_bus = "";
	String nombre_parada = "";
	/**
	 * Display name of the current favourite, shown in the delete confirmation and delete toast.
	 */
	String nombre_favorito = "";

	DBAdapter_Fav_InterUrbanos dbInter;

	DBAdapter_Fav_EMT dbEmt;

	ReloadWebView recarga;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tiempos_urbanos_map);

		map_pic = (WebView) findViewById(R.id.map_pic);

		adView = (AdView) findViewById(R.id.adView);


		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int code) {
				adView.setVisibility(View.GONE);
			}
		});


		onresume = "";

		WebSettings set = map_pic.getSettings();              
		set.setSupportZoom(true);
		set.setBuiltInZoomControls(true);               
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		set.setJavaScriptEnabled(true);

		Bundle extras = getIntent().getExtras();
		// A missing "parada1" extra leaves parId null, so the stop falls back to parada3 below.
		String parId = (String)extras.get("parada1");
		activity_from = (String)extras.get("activity");
		String parada2 = parId;
		String parada3 = "17470";

		if (parada2 == null) {
			parada = parada3;
		} else {
			parada = parada2;
		}

		// Only one leading zero is removed: "01234" becomes "1234", but "001234" becomes "01234".
		if (parada.charAt(0) == '0') {
			parada = parada.substring(1);
		}

		favStar = (ImageView) findViewById(R.id.imagevw);

		bFavorito = (Button) findViewById(R.id.bfav);
		bFavorito.setOnClickListener(this);
		bdelFavorito = (Button) findViewById(R.id.bdelfav);
		bdelFavorito.setOnClickListener(this);


		// Starting state is "not a favourite". The table scans below swap the buttons when a
		// stored stop matches.
		favStar.setVisibility(View.VISIBLE);
		bFavorito.setVisibility(View.VISIBLE);
		bdelFavorito.setVisibility(View.GONE);   


		map_pic.setWebViewClient(new myWebClient());

		// A missing "activity" extra becomes "interurbanos", which takes the else branches here,
		// in agregardb_emt and in eliminar_fav, and gets the default URL prefix in onResume.
		if (activity_from == null) { 
			activity_from = "interurbanos";
		} 

		// Each branch walks every favourite row, comparing column 2 (stop id) with parada. On a
		// match, column 1 supplies the name and column 0 the row id. If several rows match, the
		// last one's values remain.
		if (activity_from.equals("emt")) {	

			dbEmt = new DBAdapter_Fav_EMT(this);
			dbEmt.open(); 
			Cursor c_emt = dbEmt.getAllTitles();

			if (c_emt.moveToFirst()) {
				do {

					String by_dbOn = c_emt.getString(2);

					if (parada.equals(by_dbOn)) {

						nombre_favorito = c_emt.getString(1); 
						rowid = c_emt.getLong(0);
						bFavorito.setVisibility(View.GONE);
						bdelFavorito.setVisibility(View.VISIBLE);
						dbEmt.close();
					} 

				} while (c_emt.moveToNext());
			}
			c_emt.close();
			dbEmt.close();
		} else if (activity_from.equals("urbanos")) {

			db = new DBAdapter_Fav_Urbanos(this);
			db.open(); 
			Cursor c_db = db.getAllTitles();

			if (c_db.moveToFirst()) {
				do {

					String by_urbOn = c_db.getString(2);		

					if (parada.equals(by_urbOn)) {

						nombre_favorito = c_db.getString(1);
						rowid = c_db.getLong(0);
						bFavorito.setVisibility(View.GONE);
						bdelFavorito.setVisibility(View.VISIBLE);
						db.close();					
					} 

				} while (c_db.moveToNext());
			}
			c_db.close();
			db.close();


		} else {
			dbInter = new DBAdapter_Fav_InterUrbanos(this);
			dbInter.open(); 
			Cursor c_dbInter = dbInter.getAllTitles();

			if (c_dbInter.moveToFirst()) {
				do {

					String by_interOn = c_dbInter.getString(2);		

					if (parada.equals(by_interOn)) {

						nombre_favorito = c_dbInter.getString(1);
						rowid = c_dbInter.getLong(0);
						bFavorito.setVisibility(View.GONE);
						bdelFavorito.setVisibility(View.VISIBLE);
						dbInter.close();					
					} 

				} while (c_dbInter.moveToNext());
			}
			c_dbInter.close();
			dbInter.close();
		}

		// The URL id comes from the raw extra, not the zero-stripped parada. An extra of "01234"
		// matches favourites as "1234" but loads the page with "01234".
		String parId1 = parId != null ? parId : parada3;

		AdRequest adRequest = new AdRequest.Builder().build();	        
		adView.loadAd(adRequest);


		// Reload the page periodically
		recarga = new ReloadWebView(this, 100, map_pic);
		// Setting a non-empty id here keeps onResume, which runs after onCreate, from finishing.
		// The ReloadWebView above, built with 100 seconds, first reloads after 100,000 ms and then
		// every 100,000 ms.
		onresume = parId1;
				  

	} 

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's page history. The default key handling runs only
		// when there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && map_pic.canGoBack()) {
			map_pic.goBack();        
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		
		super.onResume();

		// Connectivity is checked on every resume, so returning from the wireless settings screen
		// retries the load.
		if (onresume == null || onresume.equals("")) {	
			finish();		
		} else {
			if (!ConnectionManager.hayConexion(TiemposUrbanos.this)) {
				showDialog(NO_CONNECTION_ID);
			} else {

				// The prefix number before the stop id differs by source. "urbanos" and the
				// "interurbanos" default share the last branch. For "metroform" and "metroligero"
				// all favourite controls are hidden, since agregardb_emt and eliminar_fav would
				// otherwise use the inter-urban table for them.
				if (activity_from.equals("emt")) {
					map_pic.loadUrl("http://www.citram.es/horarios/infoM.aspx?estacion=6_" + onresume);	  							
				} else if (activity_from.equals("metroform")) {
					bFavorito.setVisibility(View.GONE);
					bdelFavorito.setVisibility(View.GONE);
					favStar.setVisibility(View.GONE); 
					map_pic.loadUrl("http://www.citram.es/horarios/infoM.aspx?estacion=4_" + onresume);
				} else if (activity_from.equals("metroligero")) {
					bFavorito.setVisibility(View.GONE);
					bdelFavorito.setVisibility(View.GONE);
					favStar.setVisibility(View.GONE); 
					map_pic.loadUrl("http://www.citram.es/horarios/infoM.aspx?estacion=10_" + onresume);
				} else {
					map_pic.loadUrl("http://www.citram.es/horarios/infoM.aspx?estacion=8_" + onresume);
				}

			}
		}    

		adView.resume();
			

	}
	
	@Override
	public void onPause() {		
		// Ads are paused before super.onPause and resumed after the page load in onResume.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so no further reload ticks are queued after destruction.
		recarga.mTimer.cancel();
		if (adView != null){
			adView.destroy();
		}
	}


	/**
	 * Link taps load inside the same WebView instead of being handed to another app, because the
	 * URL is loaded here and true is returned.
	 */
	public class myWebClient extends WebViewClient
	{ 

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;   
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {   
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

		// Deleting needs confirmation. Only the positive "si" button reaches eliminar_fav; the
		// dialog cannot be cancelled by touching outside it.
		case R.id.bdelfav: {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.borrar_fav);
			alert.setIcon(R.drawable.blasa_low);
			String borrar = TiemposUrbanos.this.getString(R.string.borrar_fav_really) + "\n" + nombre_favorito;
			alert.setMessage(borrar); 
			alert.setCancelable(false).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {							
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				} 
			}).setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {	
					TiemposUrbanos.this.eliminar_fav();
				} 
			});

			alert.show();
		} break;          	    

		case R.id.bfav:
		{
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);	

			// The braces after the EditText are a plain block that configures the input and the
			// builder.
			final EditText input = new EditText(this); {
				InputFilter[] FilterArray = new InputFilter[1];
				// Favourite names are capped at 22 characters. The field starts with the stop id
				// and the cursor placed at its end.
				FilterArray[0] = new InputFilter.LengthFilter(22);

				alert.setView(input);
				input.setHint(TiemposUrbanos.this.getString(R.string.hint_fav)); 
				input.setText(parada);
				input.setFilters(FilterArray);
				input.setSelection(parada.length());
				
				alert.setTitle(TiemposUrbanos.this.getString(R.string.titulo_alert2));

				alert.setCancelable(false);
				alert.setIcon(R.drawable.blasa_low);
				String favorito = TiemposUrbanos.this.getString(R.string.anleitung) + " " + parada + ". "  + TiemposUrbanos.this.getString(R.string.anleitung1);
				alert.setMessage(favorito); 
			} 

			// The positive button is labelled cancel and has a null listener, so it only closes
			// the dialog. Saving is on the neutral button.
			alert.setPositiveButton(TiemposUrbanos.this.getString(R.string.cancelar), null);

			alert.setNeutralButton(TiemposUrbanos.this.getString(R.string.grabar_emt), new DialogInterface.OnClickListener() {	   

				@Override
				public void onClick(DialogInterface dialog, int which) {	

					nombre_parada = input.getText().toString().trim();

					// A blank or whitespace-only entry, for example "   ", trims to "" and is
					// replaced by the stop id, so a favourite is never saved without a name.
					if (nombre_parada.equals(""))
					{																
						nombre_parada = parada;
						agregardb_emt();
					} else {
						agregardb_emt();
					} 
				}

			});							

			alert.show();
		}break; 
		}
	}

	/**
	 * Inserts (name, stop id) into the table matching activity_from and keeps the returned row id
	 * in rowid, so a delete can follow without rescanning. It also swaps to the delete button. The
	 * three branches differ only in the adapter class.
	 */
	private void agregardb_emt() {

		if (activity_from.equals("urbanos")) {

			db = new DBAdapter_Fav_Urbanos(TiemposUrbanos.this);
			db.open();
			rowid = db.insertTitle(nombre_parada, parada);
			nombre_favorito = nombre_parada;
			String append1 = getString(R.string.emt_db_agregado1);
			String append2 = getString(R.string.emt_db_agregado);
			String append = append1 + " " + nombre_parada + " " + append2;
			Toast toast = Toast.makeText(TiemposUrbanos.this, append, Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			db.close();
			bFavorito.setVisibility(View.GONE);
			bdelFavorito.setVisibility(View.VISIBLE);

		}else if (activity_from.equals("emt")) {
			dbEmt = new DBAdapter_Fav_EMT(TiemposUrbanos.this);
			dbEmt.open();
			rowid = dbEmt.insertTitle(nombre_parada, parada);
			nombre_favorito = nombre_parada;
			String append1 = getString(R.string.emt_db_agregado1);
			String append2 = getString(R.string.emt_db_agregado);
			String append = append1 + " " + nombre_parada + " " + append2;
			Toast toast = Toast.makeText(TiemposUrbanos.this, append, Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			dbEmt.close();
			bFavorito.setVisibility(View.GONE);
			bdelFavorito.setVisibility(View.VISIBLE);			
		} else {
			dbInter = new DBAdapter_Fav_InterUrbanos(TiemposUrbanos.this);
			dbInter.open();
			rowid = dbInter.insertTitle(nombre_parada, parada);
			nombre_favorito = nombre_parada;
			String append1 = getString(R.string.emt_db_agregado1);
			String append2 = getString(R.string.emt_db_agregado);
			String append = append1 + " " + nombre_parada + " " + append2;
			Toast toast = Toast.makeText(TiemposUrbanos.this, append, Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			dbInter.close();
			bFavorito.setVisibility(View.GONE);
			bdelFavorito.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Deletes the favourite row stored in rowid from the table matching activity_from. When
	 * deleteTitle returns true it shows a toast with the name and stop and restores the add
	 * button. When it returns false it shows a failure toast and leaves the buttons unchanged.
	 */
	private void eliminar_fav() {
		if (activity_from.equals("urbanos")) {

			db = new DBAdapter_Fav_Urbanos(TiemposUrbanos.this);
			db.open(); 

			if (db.deleteTitle(rowid)) {
				String append1 = getString(R.string.emt_db_eliminado);
				String append2 = getString(R.string.emt_db_eliminado1);
				String append3 = getString(R.string.la_parada);
				String append = append1 + " " + nombre_favorito + " (" + append3 + " " + parada +  ") " + append2;
				Toast toast = Toast.makeText(TiemposUrbanos.this, append, Toast.LENGTH_LONG); 
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				db.close();
				bFavorito.setVisibility(View.VISIBLE);
				bdelFavorito.setVisibility(View.GONE);
			} else {
				Toast toast = Toast.makeText(TiemposUrbanos.this, getString(R.string.emt_db_eliminado2), Toast.LENGTH_LONG); 
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				db.close();
			}

		}else if (activity_from.equals("emt")) {
			dbEmt = new DBAdapter_Fav_EMT(TiemposUrbanos.this);
			dbEmt.open();
			if (dbEmt.deleteTitle(rowid)) {
				String append1 = getString(R.string.emt_db_eliminado);
				String append2 = getString(R.string.emt_db_eliminado1);
				String append3 = getString(R.string.la_parada);
				String append = append1 + " " + nombre_favorito + " (" + append3 + " " + parada +  ") " + append2;
				Toast toast = Toast.makeText(TiemposUrbanos.this, append, Toast.LENGTH_LONG); 
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				dbEmt.close();
				bFavorito.setVisibility(View.VISIBLE);
				bdelFavorito.setVisibility(View.GONE);
			} else {
				Toast toast = Toast.makeText(TiemposUrbanos.this, getString(R.string.emt_db_eliminado2), Toast.LENGTH_LONG); 
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				dbEmt.close();
			}
			
		} else {
			dbInter = new DBAdapter_Fav_InterUrbanos(TiemposUrbanos.this);
			dbInter.open();
			if (dbInter.deleteTitle(rowid)) {
				String append1 = getString(R.string.emt_db_eliminado);
				String append2 = getString(R.string.emt_db_eliminado1);
				String append3 = getString(R.string.la_parada);
				String append = append1 + " " + nombre_favorito + " (" + append3 + " " + parada +  ") " + append2;
				Toast toast = Toast.makeText(TiemposUrbanos.this, append, Toast.LENGTH_LONG); 
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				dbInter.close();
				bFavorito.setVisibility(View.VISIBLE);
				bdelFavorito.setVisibility(View.GONE);
			} else {
				Toast toast = Toast.makeText(TiemposUrbanos.this, getString(R.string.emt_db_eliminado2), Toast.LENGTH_LONG); 
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				dbInter.close();
			}
			
		}
	}

	/**
	 * Only NO_CONNECTION_ID builds a dialog; any other id returns null. "Close" finishes the
	 * activity. The other button dismisses the dialog and opens the wireless settings screen.
	 */
	protected Dialog onCreateDialog(int id) {

		AlertDialog dialog = null;

		switch (id) {

		case NO_CONNECTION_ID: {

			AlertDialog.Builder builder = new AlertDialog.Builder(TiemposUrbanos.this);
			builder.setMessage(getString(R.string.no_internet_message_tiempos))
			.setTitle(getString(R.string.no_internet_title))
			.setCancelable(false)

			.setNegativeButton(getString(R.string.close_app), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					TiemposUrbanos.this.finish();
				}

			}) .setPositiveButton(getString(R.string.enable_network), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {			
					dialog.dismiss();
					TiemposUrbanos.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			dialog = builder.create();
			return dialog;     
		}
		default:
			return null;
		}

	}

	/**
	 * A TimerTask that schedules itself on its own Timer when constructed, so building one is
	 * enough to start the periodic reloads.
	 */
	protected class ReloadWebView extends TimerTask{
		Timer mTimer;
		Activity mContext;
		WebView m_wv;

		public ReloadWebView(Activity context, int iSec, WebView wv) {
			mContext = context;
			m_wv = wv;
			mTimer = new Timer();
			
			// iSec is in seconds and becomes milliseconds for both the first delay and the period:
			// 100 gives 100,000 ms.
			mTimer.schedule(this, iSec*1000, iSec*1000);                
		}
		
		@Override
		public void run() {

			// Runs on another thread, so have to call RunOnUI...
			if(mContext != null && !mContext.isFinishing()){                
				mContext.runOnUiThread(new Runnable() { public void run() {
					// Repeats onResume's checks on each tick. When online, it reloads the current
					// page instead of rebuilding the URL, so a page reached through a link inside
					// the WebView is the one refreshed.
					if (onresume == null || onresume.equals("")) {	

						finish();		
					} else {
						if (!ConnectionManager.hayConexion(TiemposUrbanos.this)) {
							showDialog(NO_CONNECTION_ID);
						} else {
							{
								m_wv.reload();
							}
						}
					}    
				}
				});
			} else {
				// Once the activity is gone or finishing, the task cancels itself so it never
				// touches the activity again.
				cancel();
			}

		}
	}


}
