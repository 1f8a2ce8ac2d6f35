/*
 * Lets the user pick a date no later than today and, on save, schedules a calendar reminder event
 * thirty days after it. onCreate shows today in the DatePicker and records today's date, then
 * wires the save button and requests a banner ad that is shown only once loaded. A click compares
 * the picked date with today, and a future date only produces a toast. Otherwise the click
 * computes the target day, builds a title and description whose ordinal suffix depends on the
 * locale, and hands them to insertEntryCalenda, which inserts the event and a reminder and closes
 * the activity.
 */
package com.torreren.rob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint({ "SdCardPath", "ShowToast", "SimpleDateFormat", "DefaultLocale" })
public class Date_Picker extends Activity {

	private DatePicker dpResult;
	private Button btnSaveWarning;

	// Today's date from setCurrentDateOnView with a zero-based month; the click handler declares
	// locals with the same names.
	private int year;
	private int month;
	private int day;

	// Today's date with a one-based month, so it formats into the same yyyy-MM-dd text as the
	// picked date.
	private int year_today;
	private int month_today;
	private int day_today;

	static final int DATE_DIALOG_ID = 999;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_picker);

		adView = (AdView) this.findViewById(R.id.adView);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Handle load failure here.
				adView.setVisibility(View.GONE);
			}
		});

		// dpResult is looked up here, and the click listener reads it.
		setCurrentDateOnView();
		addListenerOnButton();

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	// display current date
	@SuppressLint("SimpleDateFormat")
	public void setCurrentDateOnView() {

		dpResult = (DatePicker) findViewById(R.id.dpResult);

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// set current date into datepicker
		dpResult.init(year, month, day, null);

		year_today = year;
		// Calendar months run 0 to 11, so the first month is stored as 1 to match the MM field
		// parsed on a click.
		month_today = month + 1;
		day_today = day;

	}

	public void addListenerOnButton() {

		btnSaveWarning = (Button) findViewById(R.id.btnSaveDate);
		btnSaveWarning.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Setup Calendar Event
				int day = dpResult.getDayOfMonth();
				// DatePicker months are zero-based too; adding one gives the month number that
				// both the parser and Joda's DateTime constructor expect.
				int month = dpResult.getMonth() + 1;
				int year = dpResult.getYear();
				Toast myToast;

				try {
					SimpleDateFormat sdf_chosen = new SimpleDateFormat("yyyy-MM-dd");
					// The text holds unpadded numbers such as 3 and 5; the hyphens separate the
					// fields, so the parser still reads them and the two Date values compare by
					// calendar day.
					java.util.Date chosenDate = sdf_chosen.parse(year + "-" + month + "-" + day); 
					java.util.Date todayDate = sdf_chosen.parse(year_today + "-" + month_today + "-" + day_today); 

					// Only a strictly later date is rejected; choosing today goes on to
					// scheduling.
					if (chosenDate.after(todayDate)) {
						myToast = Toast.makeText(Date_Picker.this, getString(R.string.calendar_posteriori), Toast.LENGTH_LONG);
						myToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						myToast.show();
					}else {

						// the event is placed 30 days after the chosen date
						final org.joda.time.DateTime dt = new org.joda.time.DateTime(year, month, day, 0, 0, 0, 0);
						// plusDays rolls over month and year ends, e.g. the 5th of a 31-day month
						// becomes the 4th of the next month, so day, month and year are all read
						// back from newdate.
						final org.joda.time.DateTime newdate = new org.joda.time.DateTime(dt).plusDays(30);
						final int monatEvent = newdate.getMonthOfYear();
						// Full month name in the default locale, used only in the title and
						// description text.
						final String monatNameEvent = newdate.toString("MMMM");
						final int tagEvent =  newdate.getDayOfMonth();
						final int jahrEvent =  newdate.getYear();

						String eventTitle = null;
						String yourEventTitle = null;

						// Only the exact locale string es_ES takes the wording without suffixes;
						// every other locale, other Spanish variants included, gets English
						// ordinal suffixes.
						if (Locale.getDefault().toString().equals("es_ES")){

							eventTitle = " "+getString(R.string.calendar_el) + " " + tagEvent + " " + getString(R.string.calendar_de) + " " + monatNameEvent;
							yourEventTitle = getString(R.string.calendar_El) + " " + tagEvent + " " + getString(R.string.calendar_de) + " " + monatNameEvent;

						}else {

							// 1, 21 and 31 take st; 2 and 22 take nd; 3 and 23 take rd; every
							// other day, including 11, 12 and 13, falls through to th.
							if  (tagEvent == 1   || tagEvent == 21   || tagEvent == 31){
								eventTitle = " " + getString(R.string.calendar_el) + " " + tagEvent + "st " + getString(R.string.calendar_de) + " " + monatNameEvent;
								yourEventTitle = getString(R.string.calendar_El) + " " + tagEvent + "st " + getString(R.string.calendar_de) + " " + monatNameEvent;
							}else {
								if (tagEvent == 2   || tagEvent == 22){
									eventTitle = " " + getString(R.string.calendar_el) + " " + tagEvent + "nd " + getString(R.string.calendar_de) + " " + monatNameEvent;
									yourEventTitle = getString(R.string.calendar_El) + " " + tagEvent + "nd " + getString(R.string.calendar_de) + " " + monatNameEvent;
								}else {
									if (tagEvent == 3   || tagEvent == 23){
										eventTitle = " " + getString(R.string.calendar_el) + " " + tagEvent + "rd " + getString(R.string.calendar_de) + " " + monatNameEvent;
										yourEventTitle = getString(R.string.calendar_El) + " " + tagEvent + "rd " + getString(R.string.calendar_de) + " " + monatNameEvent;
									}else {
										eventTitle = " "+getString(R.string.calendar_el) + " " + tagEvent + "th " + getString(R.string.calendar_de) + " " + monatNameEvent;
										yourEventTitle = getString(R.string.calendar_El) + " " + tagEvent + "th " + getString(R.string.calendar_de) + " " + monatNameEvent;
									}
								}
							}
						}

						// eventTitle begins with a space so it can follow the title resource
						// directly, while yourEventTitle opens the description with the
						// capitalised resource.
						String titleOfEvent = getString(R.string.calendar_title) + eventTitle;
						String descriptionEvent = yourEventTitle +" " + getString(R.string.calendar_description);
						String titleLocation = getString(R.string.calendar_where);
						// The month passed here is one-based; insertEntryCalenda subtracts one
						// before building its Calendar.
						insertEntryCalenda(titleOfEvent, descriptionEvent, titleLocation, jahrEvent, monatEvent, tagEvent);
					}
				} catch (ParseException e) {
					// A parse failure is only logged, so the user sees nothing and no event is
					// created.
					e.printStackTrace();
				}
			}
		});

	}

	// Inserts a timed event on calendar id 1 running from 03:00 to 21:00 of the given day, then a
	// reminder row tied to it, then closes the activity with a toast.
	private void insertEntryCalenda(String title, String description, String location, int jahr, int monat, int tag) {

		Calendar beginTime = Calendar.getInstance();
		// set(year, month, day, hour, minute) leaves seconds and milliseconds at the current
		// time's values, and the hours are read in the device's default time zone.
		beginTime.set(jahr, monat - 1, tag, 3, 0);
		long startMillis = beginTime.getTimeInMillis();
		Calendar endTime = Calendar.getInstance();
		endTime.set(jahr, monat - 1, tag, 21, 0);
		long endMillis = endTime.getTimeInMillis();

		int  calID = 1;

		ContentValues values = new ContentValues();
		final ContentResolver cr = getContentResolver();
		{
			values.put(Events.CALENDAR_ID, calID);
			values.put (Events.TITLE, title);
			values.put (Events.DESCRIPTION, description);
			values.put (Events.EVENT_LOCATION, location);
			values.put(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
			values.put (Events.AVAILABILITY, Events.AVAILABILITY_FREE);
			values.put (Events.ALL_DAY, false);
			values.put (Events.DTSTART, startMillis);
			values.put (Events.DTEND, endMillis);
			values.put (Events.HAS_ALARM, 1);
			values.put(Events.EVENT_TIMEZONE, "Europe/Madrid");    

		}

		// A null URI means no event row was created; the method then returns without a reminder,
		// without closing and without the toast.
		final Uri uri = cr.insert(Events.CONTENT_URI, values);
		if (uri == null)
			return;

		// The returned event URI ends with the new row id, which links the reminder to the event.
		long eventID = Long.parseLong(uri.getLastPathSegment());
		final ContentValues reminders = new ContentValues();
		reminders.put(Reminders.EVENT_ID, eventID);
		reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		// three days before the event
		reminders.put(Reminders.MINUTES, 60 * 24 * 3);
		// The reminder is an alert 60 * 24 * 3 = 4320 minutes before the event start.
		getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminders);
		finish();
		Toast myToast = Toast.makeText(Date_Picker.this, getString(R.string.calendar_toast), Toast.LENGTH_LONG);
		myToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		myToast.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

}
