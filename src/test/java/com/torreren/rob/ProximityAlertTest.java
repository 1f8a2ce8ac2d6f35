package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;

import com.torreren.rob.receivers.ProximityAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProximityAlertTest {

    private static String text(Application app) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void stationAlertPostsEnteringAndLeaving() {
        Application app = RuntimeEnvironment.getApplication();
        Intent in = new Intent().putExtra("keyword", "Sol").putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
        new ProximityAlert().onReceive(app, in);
        assertEquals(app.getString(R.string.tit_dialogo) + "|" + app.getString(R.string.msn_dialogo1) + " Sol!", text(app));
        new ProximityAlert().onReceive(app, new Intent().putExtra("keyword", "Sol"));
        assertEquals(app.getString(R.string.tit_dialogo) + "|" + app.getString(R.string.msn_dialogo2) + " Sol!", text(app));
    }

    @Test
    public void stopAlertBroadcastPostsItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.torreren.rob.action.PROXIMITY_ALERT").setPackage(app.getPackageName())
                .putExtra("keyword", "Atocha").putExtra("keyword2", "72")
                .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.tit_dialogo_emt) + " " + app.getString(R.string.num_parada) + ": 72|"
                + app.getString(R.string.msn_dialogo1_emt) + " Atocha!", text(app));
    }
}
