/*
 * Tests the tabbed start screen and the automatic data update. One test builds TabMetroplusweb and
 * moves its tab indicators into the TabWidget. It then checks that some links tapped on the map
 * page switch to the timetable or photo tab and enable it, while another link stays in the page.
 * The other tests use lastUpdate to make an update due or not due. They trigger the check by a
 * boot broadcast, by the daily alarm or by connectivity and alarm broadcasts, then inspect
 * notifications and stored data. IncidentsTest also reuses child.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.torreren.rob.app.Notifications;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The start: Metro+ web's tabs and the automatic data update. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The screen that the tab of that tag starts, with the tab's own intent, inside the tab activity as on a device. */
    static Activity child(TabHost tabs, String tag) throws Exception {
        // The tab's content is read back as the Intent it was registered with, and the screen
        // class is loaded by name from that intent's component.
        Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent);
        // The parent is set before setup runs the activity through its lifecycle, so the child
        // starts already embedded in the tab activity.
        shadowOf(c.get()).setParent((Activity) tabs.getContext());
        return c.setup().get();
    }

    @Test
    public void metroPlusLinksOpenTheTimetableAndPhotoTabs() throws Exception {
        TabMetroplusweb host = Robolectric.buildActivity(TabMetroplusweb.class).setup().get();
        TabHost tabs = host.getMyTabHost();
        // Robolectric's TabHost keeps the tab indicators out of the TabWidget: put them where a device's does.
        TabWidget widget = host.getTabWidget();
        // Only these three tags are moved, in this order, and the assertions below take children 1
        // and 2 as the timetable and photo indicators.
        for (String tag : new String[] {"mapa", "horarios", "foto"}) {
            View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
            ((ViewGroup) indicator.getParent()).removeView(indicator);
            widget.addView(indicator);
        }
        // Before any link is followed, the timetable and photo tabs are disabled.
        assertFalse(widget.getChildTabViewAt(1).isEnabled());
        assertFalse(widget.getChildTabViewAt(2).isEnabled());

        Activity web = child(tabs, "mapa");
        WebView view = web.findViewById(R.id.map_pic);
        assertEquals("https://transportemadrid.es", shadowOf(view).getLastLoadedUrl());

        String timetable = "https://www.citram.es/horarios/infoM.aspx?estacion=4_10";
        // True means the client handled the link itself by switching to and enabling the timetable
        // tab, instead of letting the WebView load it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, timetable));
        assertEquals("horarios", tabs.getCurrentTabTag());
        assertTrue(widget.getChildTabViewAt(1).isEnabled());
        // The timetable tab's screen, built from its own intent, loads exactly the tapped link.
        assertEquals(timetable, WebPagesTest.loaded(child(tabs, "horarios")));

        String photo = "https://maps.google.com/?q=40.4169,-3.7035";
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, photo);
        assertEquals("foto", tabs.getCurrentTabTag());
        assertTrue(widget.getChildTabViewAt(2).isEnabled());
        assertEquals(photo, WebPagesTest.loaded(child(tabs, "foto")));

        // A link under the start page's host is not diverted to a tab; the map WebView loads it
        // itself.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://transportemadrid.es/metro");
        assertEquals("https://transportemadrid.es/metro", shadowOf(view).getLastLoadedUrl());
    }

    /** Sets the automatic update on, every month, with the last update the given months ago. */
    static void lastUpdate(Application app, int monthsAgo) {
        // The default preferences switch the check on with a monthly interval. The separate
        // "metroPrefs" file holds the last update as a month and a day only, with no year.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startupUpdate", true).putString("updateTime", "1").commit();
        Calendar last = Calendar.getInstance();
        // Calendar.add rolls the year over, and MONTH is zero-based. For example, on 15 March with
        // monthsAgo 2, update_month is 0 and update_day is 15.
        last.add(Calendar.MONTH, -monthsAgo);
        app.getSharedPreferences("metroPrefs", 0).edit().putInt("update_month", last.get(Calendar.MONTH))
                .putInt("update_day", last.get(Calendar.DAY_OF_MONTH)).commit();
    }

    @Test
    public void bootRunsTheDataUpdateWhenItIsDue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        lastUpdate(app, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to its receiver, which is expected to post
        // the progress notification straight away.
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(nm).getNotification(Notifications.AUTO_UPDATE_ID));
        // The update finishes off the main thread, so the test polls for the result notification.
        // By then the progress notification must have been cancelled.
        DataUpdateTest.await(() -> shadowOf(nm).getNotification(Notifications.AUTO_UPDATE_RESULT_ID) != null);
        assertNull(shadowOf(nm).getNotification(Notifications.AUTO_UPDATE_ID));
        assertTrue(DataUpdateTest.lines(app, "datos.dat").contains("Sol%010"));
        // The update stored today as the new base date, so the next check finds nothing due.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), app.getSharedPreferences("metroPrefs", 0).getInt("update_month", -1));
    }

    @Test
    public void theDailyAlarmSetAtTheStartRunsTheCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm scheduled at app start repeats daily and targets AlarmReceiver. The test fires
        // that same alarm rather than building its own.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(com.torreren.rob.receiver.AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        lastUpdate(app, 2);
        // Firing sends the alarm's saved PendingIntent. With the last update two months old, it
        // starts the same update as the boot path.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(nm).getNotification(Notifications.AUTO_UPDATE_ID));
        DataUpdateTest.await(() -> shadowOf(nm).getNotification(Notifications.AUTO_UPDATE_RESULT_ID) != null);
    }

    @Test
    public void networkChangeAndAlarmRunNothingBeforeTheIntervalHasPassed() {
        Application app = RuntimeEnvironment.getApplication();
        // A monthsAgo of 0 stores today's date, so a monthly interval has not passed.
        lastUpdate(app, 0);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        app.sendBroadcast(new Intent(app, com.torreren.rob.receiver.AlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // No notification of any kind means that neither broadcast started an update.
        assertEquals(0, shadowOf(nm).size());
    }
}
