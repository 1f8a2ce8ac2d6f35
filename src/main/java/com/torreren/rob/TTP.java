/*
 * Looks up a transport card: the user picks a prefix in the spinner and types a ten-digit number,
 * and the check button starts the ParseJSON task. That task first resolves the lookup URL through
 * TTP_source, then fetches the card JSON off the main thread and keeps the results in its own
 * fields. onPostExecute turns those fields into a dialog. A successful lookup saves the spinner
 * position and number to row 1 of DBAdapter_ID_TTP, which onCreate reads back on the next launch,
 * and adds the number to the autocomplete history. When calendar write permission is held, the
 * dialog can add an expiry event with a reminder to the device calendar.
 */
package com.torreren.rob;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTP extends Activity {
	
	private Spinner menuDropdown;
	private AutoCompleteTextView textView;
	private Button btnCheckTTP;
    private Button btnManualAlert;

	
	/**
	 * Loaded once in onCreate; ParseJSON.onPreExecute shows it only if loading has finished by the
	 * time a lookup starts.
	 */
	private InterstitialAd mInterstitialAd;

	
	ArrayAdapter<String> adapter;
	ArrayAdapter<String> adapter_historico;
	private SQLiteCountryAssistant sqlliteCountryAssistant;
	private String prefijo;
	private String codigodiez;
	/**
	 * Spinner position restored from and saved to row 1 of the card table. Position 0 selects the
	 * prompt entry, which the check button rejects.
	 */
	private int db_codigotres;
	private String db_codigodiez;
	private String la_url;

	static String checkUrl;

    /**
     * Expiry date parts, filled on the worker thread when lastUseDate parses and read later by the
     * reminder button. The month is 1-based here, so insertEntryCalendar subtracts one again.
     */
    int ttp_day;
    int ttp_monthNumber;
    int ttp_year;

	DBAdapter_ID_TTP db_ttp;
	
	// Admob
    private AdView adView;



	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttp);
		
		//InterstitialAd
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

		// Admob
        adView = (AdView) this.findViewById(R.id.adView);
		// The banner stays hidden unless an ad actually loads, so a failed request leaves no empty
		// space.
		adView.setAdListener(new AdListener() {
			public void onAdLoaded(){
				adView.setVisibility(View.VISIBLE);
			}
			public void onAdFailedToLoad(int errorcode){
				adView.setVisibility(View.GONE);
			}

		});

        // On API 23 and up calendar access is a runtime permission. Only a hint is shown here; the
        // real check is repeated before each calendar action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Versiones api 23 o superiores
            int checkpermission = ContextCompat.checkSelfPermission(TTP.this, Manifest.permission.WRITE_CALENDAR);
            if (checkpermission != PackageManager.PERMISSION_GRANTED) {
                Toast toast = Toast.makeText(TTP.this, getString(R.string.permisos_calendario), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        }
		
		la_url="";
		
		db_ttp = new DBAdapter_ID_TTP(this);
		
		// An entry with position 0 and an empty number is inserted, then row 1 is read. Column 1
		// is the spinner position and column 2 the card number, the same values base_datos writes
		// after a successful lookup.
		db_ttp.open();
		db_ttp.insertTitle(0, "");
		db_ttp.close();
		
		db_ttp.open();
		Cursor c = db_ttp.getTitle(1);
		db_codigotres = c.getInt(1);
		db_codigodiez = c.getString(2);
		db_ttp.close();

		btnCheckTTP = (Button) findViewById(R.id.submit_ttp);
        btnManualAlert = (Button) findViewById(R.id.submit_manual_calendar);
		
		textView = (AutoCompleteTextView) findViewById(R.id.location);
		textView.setText(db_codigodiez);	
		textView.setSelection(textView.getText().length());
		
		// A stored number of full length means the user can check straight away, so the keyboard
		// is kept closed.
		if(textView.getText().length() == 10){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
																			}
		menuDropdown = (Spinner) findViewById(R.id.spinner1);
		
		// ArrayAdapter
		sqlliteCountryAssistant = new SQLiteCountryAssistant(this);
		sqlliteCountryAssistant.openDB();
		// Previously checked card numbers feed the autocomplete suggestions.
		String[] array = sqlliteCountryAssistant.getAllCountries();
		for(int i=0;i<array.length;i++){
			                                }
		// Position 0 is the prompt text, not a prefix; the check button refuses to run while it is
		// selected.
		String[] spinnerArray = {getString(R.string.ttp_spinner),"001","002","003","175","251"};
		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(TTP.this,android.R.layout.simple_spinner_dropdown_item,spinnerArray);
		menuDropdown.setAdapter(adapterSpinner);
		// Restores the saved prefix position; the adapter is attached first so the index points
		// into spinnerArray.
		menuDropdown.setSelection(db_codigotres);
		
		adapter = new ArrayAdapter<String>(this, R.layout.list_item, array);
		textView.setAdapter(adapter);
		

		//Admob
		AdRequest adRequest_b = new AdRequest.Builder().build();
		adView.loadAd(adRequest_b);

		addListenerOnButton();

	}
	
	/**
	 * Wires both buttons. The manual button opens Date_Picker when calendar permission allows, and
	 * the check button validates the input before starting ParseJSON.
	 */
	public void addListenerOnButton() {

        btnCheckTTP = (Button) findViewById(R.id.submit_ttp);
        btnManualAlert = (Button) findViewById(R.id.submit_manual_calendar);

        btnManualAlert.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //Versiones api 23 o superiores
                    int checkpermission = ContextCompat.checkSelfPermission(TTP.this, Manifest.permission.WRITE_CALENDAR);
                    // Without the permission, the dialog offers to open this app's system settings
                    // page, where the user can grant it; cancelling just closes the dialog.
                    if (checkpermission == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(TTP.this, Date_Picker.class);
                        startActivity(intent);
                    }else{
                        AlertDialog.Builder alerta = new AlertDialog.Builder(TTP.this);
                        alerta.setTitle(getString(R.string.permisos_denegados));
                        alerta.setIcon(R.drawable.icon);
                        alerta.setMessage(getString(R.string.permisos_calendario_ttp));
                        alerta.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        alerta.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                i.setData(uri);
                                startActivity(i);
                            }
                        });
                        alerta.show();
                    }
                }else{
                    //Versiones inferiores a api 23
                    Intent intent = new Intent(TTP.this, Date_Picker.class);
                    startActivity(intent);
                }
            }

        });

		btnCheckTTP.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// get the card prefix and number
				prefijo = menuDropdown.getSelectedItem().toString();
				textView.setAdapter(adapter);
				if(textView.getText().toString().equals(null))
				{
					codigodiez = "";
				}else{
					codigodiez  = textView.getText().toString();
					
				}
				
				codigodiez  = textView.getText().toString();

				// Only a ten-character, all-digit number with a real prefix is sent. For example,
				// 0123456789 with 001 passes, while 12345 or 01234x6789 shows the ttp_fallo1
				// toast. prefijo and codigodiez are fields because the task reads them later.
				if (codigodiez.length()==10 && codigodiez.matches("[0-9]+") && !prefijo.equals(getString(R.string.ttp_spinner))) {
					// call AsynTask to perform network operation on separate
					// thread
					new ParseJSON().execute();
				} else {
					Toast toast = Toast.makeText(TTP.this,getString(R.string.ttp_fallo1), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
					toast.show();
				}

			}

		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
	    adView.destroy();
							}
		// Closes the history helper opened in onCreate or, after a new number was added, the one
		// onPostExecute reopened.
		sqlliteCountryAssistant.closeDB();
	}
	@Override
    public void onPause(){
        // Pauses the banner while the activity is not in front.
        adView.pause();
		super.onPause();
	}
	
	/**
	 * Persists the current spinner position and number to row 1, so onCreate restores them on the
	 * next launch. It is called only after a successful lookup.
	 */
	private void base_datos(){
		db_ttp.open();
		
		db_ttp.updateTitle(1, menuDropdown.getSelectedItemPosition(), codigodiez);
		db_ttp.close();
				
							}
	
	//JsonRead TTP Source
	private void TTP_source() {

		// Builds la_url as a remotely configured base followed by prefix and number; for example,
		// prefix 001 and number 0123456789 append 0010123456789. A failed download, a null result
		// or a missing url_ttp key all fall back to the built-in base. It does network I/O, so it
		// is only called from doInBackground.
		JSONObject json = null;
		try {
			json = JSONfunctions
					.getJSONfromURL("https://config.example/metro/urlmetroJSON");
		} catch (IOException e) {
			la_url="https://api.interurbanos.welbits.com/v1/transport-cards/"+prefijo+codigodiez;
			e.printStackTrace();
		}

		if (json != null) {
			try {
				la_url = json.getString("url_ttp")+prefijo+codigodiez;
				
			} catch (JSONException e) {
				la_url="https://api.interurbanos.welbits.com/v1/transport-cards/"+prefijo+codigodiez;
				e.printStackTrace();
			}
		}else
		{
			la_url="https://api.interurbanos.welbits.com/v1/transport-cards/"+prefijo+codigodiez;
		}
	}	

	private class ParseJSON extends AsyncTask<Void, Void, Void> {

		String fecha_caducidad = "";
		String fecha_primer_uso = "";
		String fecha_carga = "";
		String cardcode = "";
		String tipo_bono = "";
		String recarga = "";
		String frase1;
		String frase2;
		String frase3;
		String frase4;
		String frase5;
		String frase6;
		String TTP_activa = "";
		String todo_ok = "yes";
		String inactiva = "no";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast toast = Toast.makeText(TTP.this,
					getString(R.string.reading_ttp), Toast.LENGTH_LONG);
			toast.show();

			// The interstitial is shown only if it has finished loading; otherwise the lookup
			// proceeds with just a log line.
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else {
				Log.d("TAG", "The interstitial wasn't loaded yet.");
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Create an instance of HttpHendler Class
			// to resturnt jsonString
			HttpHandler sh = new HttpHandler();

			// The URL must be resolved before the request. Both steps do network I/O, so they run
			// here on the worker thread.
			TTP_source();
			
			// CallHttpHendler method by passing URL as Parameter and get the
			// response in String jsonStr
			String jsonStr = sh.makeServiceCall(la_url);

			if (jsonStr != null) {

				try {
					// Create JSONObject from JsonResponse string
					JSONObject jsonObj = new JSONObject(jsonStr);

					// isActive is read as text, so only the string true counts as active. A
					// missing key throws and marks the lookup as failed.
					TTP_activa = jsonObj.getString("isActive");
					
					if(TTP_activa.equals("true")){
					
					cardcode = jsonObj.getString("cardCode");
					JSONArray tickets = jsonObj.getJSONArray("tickets");

					SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
					SimpleDateFormat formatterINT = new SimpleDateFormat("yyyy-MM-dd");
					
					// Each ticket overwrites the same fields, so with several tickets the dialog
					// shows the name and dates of the last one.
					for (int i = 0; i < tickets.length(); i++) {
						tipo_bono = tickets.getJSONObject(i).getString("name");
						// charge is read as a string and parsed again into an object; getString on
						// a nested object yields its JSON text.
						JSONObject charge = new JSONObject(tickets.getJSONObject(i).getString("charge"));
						for (int ii = 0; ii < charge.length(); ii++) {
							
							fecha_caducidad = charge.getString("lastUseDate");
							fecha_primer_uso = charge.getString("firstUseDate");
							fecha_carga = charge.getString("purchaseDate");
							
							
							if(!fecha_caducidad.equals(null) || !fecha_caducidad.equals("null")){
								// Dates arrive as yyyy-MM-dd and are reformatted as day,
								// abbreviated month and year. If parsing fails, the raw text stays
								// and the ttp_ date parts keep their earlier values.
								try {
									Date date_try = formatterINT.parse(fecha_caducidad);
									fecha_caducidad = formatter.format(date_try);

									Calendar cal = Calendar.getInstance();
									cal.setTime(date_try);
									ttp_day = cal.get(Calendar.DAY_OF_MONTH);
									// Calendar.MONTH is zero-based, so March gives 2 and is stored
									// as 3.
									ttp_monthNumber = cal.get(Calendar.MONTH)+1;
									ttp_year = cal.get(Calendar.YEAR);

								} catch (ParseException e1) {
								}
								}
							if(!fecha_primer_uso.equals(null) || !fecha_primer_uso.equals("null")){
								try {
									Date date_try = formatterINT.parse(fecha_primer_uso);
									fecha_primer_uso = formatter.format(date_try);
								} catch (ParseException e1) {
								}
								}
							if(!fecha_carga.equals(null) || !fecha_carga.equals("null")){
								try {
									Date date_try = formatterINT.parse(fecha_carga);
									fecha_carga = formatter.format(date_try);
								} catch (ParseException e1) {
								}
								}
																	}
						// a ticket without recharge data is not an error
						try{
						JSONObject recharge = new JSONObject(tickets.getJSONObject(i).getString("recharge"));
						for (int iii = 0; iii < recharge.length(); iii++) {
							recarga = recharge.getString("purchaseDate");
							if(!recarga.equals(null) || !recarga.equals("null")){
								try {
									Date date_try = formatterINT.parse(recarga);
									recarga = formatter.format(date_try);
								} catch (ParseException e1) {
								}
							
								}
																		}
						}catch(JSONException ex){}
						
					}
					}else
					{
						inactiva = "yes";
					}
					
				} catch (JSONException e) {
					// Any missing key or bad JSON outside the recharge block discards the whole
					// result and leads to the parse error toast.
					todo_ok = "no";
				}
			} else {
				// else iff JSON string is null
				todo_ok = "no";
				Log.e("Metro+ TTP",
						"Couldn't get json from server.");
			}

			return null;
		}

		// Communication to GUI
		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Three outcomes: a details dialog on success, an inactive-card toast, or a generic
			// error toast.
			if (todo_ok.equals("yes") && inactiva.equals("no")) {

				// The first line shows the prefix and number as entered, not the cardCode returned
				// by the server.
				frase1 = getString(R.string.ttp_code) +prefijo+" / "+ codigodiez;
				
				// JSON null values come back from getString as the text null, and each such line
				// is left out of the message.
				if (!tipo_bono.equals("null")) {
					frase2 = getString(R.string.ttp_tipo_bono) + tipo_bono;
										} else {
					frase2 = "";
											}

				if (!fecha_carga.equals("null")) {
					frase3 = getString(R.string.ttp_fecha_carga) + fecha_carga;
										} else {
					frase3 = "";
											}

				if (!fecha_primer_uso.equals("null")) {
					frase4 = getString(R.string.ttp_fecha_primer_uso) + fecha_primer_uso;
											} else {
					frase4 = "";
											}

				if (!fecha_caducidad.equals("null")) {
					frase5 = getString(R.string.ttp_fecha_caducidad) + fecha_caducidad;
											} else {
					frase5 = "";
											}

				// recarga starts empty and stays so when no ticket has a recharge; both that case
				// and a null recharge drop the line.
				if(recarga.equals("null") || recarga.equals("") || recarga.equals(null) ){
					frase6 = "";
					}else{
						frase6 = getString(R.string.ttp_recarga) + recarga;
						}

				AlertDialog.Builder builder = new AlertDialog.Builder(TTP.this);
				builder.setMessage(frase1 + frase2 + frase3 + frase4 + frase5 + frase6 + getString(R.string.ttp_add_reminder_msj))
						.setTitle("TTP Info")
						.setIcon(R.drawable.bono_thumb)
						.setCancelable(true)
						.setPositiveButton(getString(R.string.accept_button), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
														}
														})
						.setNegativeButton(getString(R.string.ttp_add_reminder),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										// Title and description embed the formatted expiry text.
										// They are built before the checks so both calendar
										// branches below use the same strings.
										String titulo_calendario = getString(R.string.ttp_calendar_title) + fecha_caducidad;
										String descripcion_calendario = getString(R.string.ttp_calendar_descripcion1) + fecha_caducidad + getString(R.string.ttp_calendar_descripcion2);
										String lugar_calendario = getString(R.string.calendar_where);

										// frase5 is empty when the expiry came back as null, so
										// there is no day to put in the calendar.
										if(frase5.equals("")){
                                            Context c = getApplicationContext();
                                            Toast t = Toast.makeText(c,getString(R.string.ttp_no_add_calendar), Toast.LENGTH_LONG);
                                            t.show();
                                        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            //Versiones api 23 o superiores
                                            int checkpermission = ContextCompat.checkSelfPermission(TTP.this, Manifest.permission.WRITE_CALENDAR);
                                            if (checkpermission == PackageManager.PERMISSION_GRANTED) {

                                                // Uses the date parts captured when lastUseDate was
                                                // parsed in doInBackground.
                                                insertEntryCalendar(titulo_calendario, descripcion_calendario, lugar_calendario, ttp_year, ttp_monthNumber, ttp_day);


                                            } else {
                                                AlertDialog.Builder alerta = new AlertDialog.Builder(TTP.this);
                                                alerta.setTitle(getString(R.string.permisos_denegados));
                                                alerta.setIcon(R.drawable.icon);
                                                alerta.setMessage(getString(R.string.permisos_calendario_ttp));
                                                alerta.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                                alerta.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent i = new Intent();
                                                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                        i.setData(uri);
                                                        startActivity(i);
                                                    }
                                                });
                                                alerta.show();
                                            }
                                            //Versiones inferiores a api 23
                                        }else {
                                        insertEntryCalendar(titulo_calendario, descripcion_calendario, lugar_calendario, ttp_year, ttp_monthNumber, ttp_day);
                                        }
												}
												});
				builder.show();

				
				// Saving happens only on success, so a failed lookup never replaces the stored
				// number.
				base_datos();
				
				// Adds the number to the autocomplete history only if it is not already listed. It
				// then reloads the list from a newly opened helper so the suggestion appears at
				// once.
				int exists_client = 0;
				String array2[] = sqlliteCountryAssistant.getAllCountries();
				for(int i=0;i<array2.length;i++){
					if(codigodiez.equals(array2[i])){
						exists_client = 1;
													}
													}
				if(exists_client == 0){
					sqlliteCountryAssistant.insertCountry(codigodiez);
					sqlliteCountryAssistant = new SQLiteCountryAssistant(TTP.this);
					sqlliteCountryAssistant.openDB();
					String array2_1[] = sqlliteCountryAssistant.getAllCountries();
					for(int i=0;i<array2_1.length;i++){
														}
					adapter_historico = new ArrayAdapter<String>(TTP.this, R.layout.list_item, array2_1);
					textView.setAdapter(adapter_historico);
														}
				
			} else if(inactiva.equals("yes")){
	
				Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.ttp_inactiva),Toast.LENGTH_LONG);
				toast.show();
				
				}else{
				Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.error_parse_json),Toast.LENGTH_LONG);
				toast.show();
					}

		}
	}

	/**
	 * Adds an event from 03:00 to 21:00 on the given day to calendar ID 1, with a pop-up reminder.
	 * Start and end are computed in the device's default time zone, while the event is tagged with
	 * a fixed zone.
	 */
	@SuppressLint("NewApi")
	private void insertEntryCalendar(String titulo_calendario, String descripcion_calendario, String lugar_calendario, int ano, int mes, int dia) {
		
		//Insert an Entry in Calendar
		// get calendar
        Calendar cal = Calendar.getInstance();
        // The caller passes a 1-based month, and Calendar.set expects a zero-based one.
        mes = mes - 1;        
        cal.set(ano, mes, dia,3,0);
        Calendar startDate = cal;
        Calendar endDate = Calendar.getInstance();
        endDate.set(ano, mes, dia,21,0);
        ContentResolver cr = this.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, titulo_calendario);
        values.put(CalendarContract.Events.DESCRIPTION, descripcion_calendario);
        values.put(CalendarContract.Events.EVENT_LOCATION, lugar_calendario);
        values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
        values.put(CalendarContract.Events.ALL_DAY, false);
        values.put(CalendarContract.Events.DTSTART, startDate.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, endDate.getTimeInMillis());
        values.put(CalendarContract.Events.HAS_ALARM, 1);
	    values.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Madrid");
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        // A failed insert returns no URI; the method then stops without adding a reminder or
        // showing the confirmation.
        if (uri == null)
            return;
        // The new event's row ID is the last path segment of the returned URI, and the reminder
        // row refers to it.
        long eventID = Long.parseLong(uri.getLastPathSegment());
        
        // reminder three days before the expiry date
        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // 4320 minutes is 3 × 24 × 60, counted back from the 03:00 event start.
        reminders.put(CalendarContract.Reminders.MINUTES, 4320);    
        getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminders);
        
		Toast toast = Toast.makeText(TTP.this,getString(R.string.calendar_toast), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
		toast.show();
	}    

}
