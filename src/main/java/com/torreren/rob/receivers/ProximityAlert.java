/*
 * Posts a high-importance notification when a proximity broadcast arrives, using the place name
 * from the "keyword" extra and the entering flag to pick the arrival or departure message. Unlike
 * the stop variant, both titles are one fixed string, and tapping opens ProximityDisplay with no
 * extras. Notification id 1 and channel "channel-01" are shared with EMT_ProximityAlert, so an
 * alert from either receiver replaces the other's.
 */
package com.torreren.rob.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.torreren.rob.ProximityDisplay;
import com.torreren.rob.R;

public class ProximityAlert extends BroadcastReceiver {
	/**
	 * Extra key for an event id; the read falls back to the receiver's result code when the extra
	 * is missing.
	 */
	public static final String EVENT_ID_INTENT_EXTRA = "EventIDIntentExtraKey";

	String nombre;
	CharSequence entrada, salida, entrada_tit, entrada_msn, salida_tit, salida_msn;

	@Override
	@SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent) {
		int eventId = intent.getIntExtra(EVENT_ID_INTENT_EXTRA, getResultCode());
		nombre = intent.getStringExtra("keyword");
		// A missing entering extra defaults to false, so such a broadcast is treated as leaving.
		Boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);

		// A null "keyword" is concatenated as the text null.
		entrada = context.getString(R.string.entrada) + " " + nombre;
		salida = context.getString(R.string.salida) + " " + nombre;
		// Both titles come from the same resource, so arrival and departure differ only in the
		// message text.
		entrada_tit = context.getString(R.string.tit_dialogo);
		entrada_msn = context.getString(R.string.msn_dialogo1) + " " + nombre + "!";
		salida_tit = context.getString(R.string.tit_dialogo);
		salida_msn = context.getString(R.string.msn_dialogo2) + " " + nombre + "!";

		if (entering) {

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Channel creation runs on API 26 and later for every broadcast; re-creating an
			// existing id is accepted by the system.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name", android.app.NotificationManager.IMPORTANCE_HIGH);
				mNotificationManager.createNotificationChannel(notificationChannel);
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"channel-01")
					.setSmallIcon(R.drawable.icon).setContentTitle(entrada_tit).setContentText(entrada_msn);

			Intent notifyIntent = new Intent(context, ProximityDisplay.class);
			// Request code 0 plus FLAG_UPDATE_CURRENT yields one shared PendingIntent; since it
			// carries no extras, every alert opens the same screen.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntent(notifyIntent);
			// Gets a PendingIntent containing the entire back stack
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);

			// notificationID allows you to update the notification later on.
			mNotificationManager.notify(1, mBuilder.build());
		} else {

			// Departure branch repeats the steps above with the salida title and message.
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name", android.app.NotificationManager.IMPORTANCE_HIGH);
				mNotificationManager.createNotificationChannel(notificationChannel);
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"channel-01")
					.setSmallIcon(R.drawable.icon).setContentTitle(salida_tit).setContentText(salida_msn);

			Intent notifyIntent = new Intent(context, ProximityDisplay.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntent(notifyIntent);
			// Gets a PendingIntent containing the entire back stack
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);

			// notificationID allows you to update the notification later on.
			mNotificationManager.notify(1, mBuilder.build());

		}

	}
}
