/*
 * Calls the proximity receiver directly with a station keyword and checks the notification it
 * posts, reading title and text of notification id 1 from the shadow notification manager.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.torreren.rob.receivers.ProximityAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProximityAlertTest {

    /**
     * Joins title and text with a bar so one assertEquals checks both; the receiver must post
     * under id 1 for this lookup to find it.
     */
    private static String text(Application app) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    /** Leaving a station's radius (entering is tested through the metro map's alert in MetroMapsTest). */
    @Test
    public void stationAlertPostsLeaving() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries only the keyword extra, and the expected text is the leaving message
        // followed by the station name and an exclamation mark.
        new ProximityAlert().onReceive(app, new Intent().putExtra("keyword", "Sol"));
        assertEquals(app.getString(R.string.tit_dialogo) + "|" + app.getString(R.string.msn_dialogo2) + " Sol!", text(app));
    }
}
