package com.torreren.rob.app;

import java.util.Calendar;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.torreren.rob.R;
import com.torreren.rob.UpdateTask;
import com.torreren.rob.receiver.AlarmReceiver;

/**
 * The application. The auto-update receivers reach it through getInstance(): when the automatic
 * update is on in the settings (startupUpdate) and its interval (updateTime, in months) has passed
 * since the last update (metroPrefs update_month / update_day, as Main stores them), it runs the data
 * update in the background and tells its progress and result in notifications. At its start it sets
 * a daily alarm that has AlarmReceiver run the check.
 */
public class ApplicationEx extends Application {

	private static ApplicationEx instance;

	/** The day of the year the last check ran on, so that network changes check once a day. */
	private int checkedDay = -1;

	public static ApplicationEx getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
				PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
	}

	/** Forces the next check, as after a boot. */
	public void invalidateAutoUpdate() {
		checkedDay = -1;
		checkAutoUpdate();
	}

	/** Runs the data update when it is due; tells whether it started one. */
	public boolean checkAutoUpdate() {
		Calendar now = Calendar.getInstance();
		if (checkedDay == now.get(Calendar.DAY_OF_YEAR)) return false;
		checkedDay = now.get(Calendar.DAY_OF_YEAR);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("startupUpdate", false)) return false;
		SharedPreferences settings = getSharedPreferences("metroPrefs", Context.MODE_PRIVATE);
		Calendar due = (Calendar) now.clone();
		due.set(Calendar.MONTH, settings.getInt("update_month", 0));
		due.set(Calendar.DAY_OF_MONTH, settings.getInt("update_day", 1));
		if (due.after(now)) due.add(Calendar.YEAR, -1);
		due.add(Calendar.MONTH, Integer.parseInt(prefs.getString("updateTime", "0")));
		if (now.before(due)) return false;

		settings.edit().putInt("update_month", now.get(Calendar.MONTH))
				.putInt("update_day", now.get(Calendar.DAY_OF_MONTH)).commit();
		new UpdateTask(this) {
			@Override
			protected void onPreExecute() {
				tell(Notifications.AUTO_UPDATE_ID, getString(R.string.parse_message));
			}

			@Override
			protected void onPostExecute(Integer result) {
				manager().cancel(Notifications.AUTO_UPDATE_ID);
				tell(Notifications.AUTO_UPDATE_RESULT_ID,
						getString(result == 0 ? R.string.no_internet_db_message : R.string.actualizacion_hecha));
			}
		}.execute();
		return true;
	}

	private NotificationManager manager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void tell(int id, String text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager().createNotificationChannel(new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH));
		}
		manager().notify(id, new NotificationCompat.Builder(this, "channel-01").setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name)).setContentText(text).build());
	}
}
