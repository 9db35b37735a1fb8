/*
 * Drives CheckNewService, CheckAlarmReceiver and AlarmAlert through Robolectric's shadows of the
 * alarm, notification and connectivity services. The service must schedule one repeating alarm at
 * the interval stored in preferences, aimed at CheckAlarmReceiver with the package name as AppID,
 * and must cancel it on destroy. The receiver must fetch new content off the main thread and post
 * it under NOTIFY_ID with the newest id. It must also store that id as lastID in the default
 * preferences file, which is the package name plus _preferences.
 */
package cn.ralrotra.client1135917;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The background check: scheduling it, checking for new content, opening it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCheckTest extends ServerTest {
    private SharedPreferences prefs;
    private ConnectivityManager connectivity;
    private NotificationManager notifications;

    /**
     * Each test starts online over Wi-Fi with background data allowed, so the offline case must
     * clear the network itself.
     */
    @Before
    public void connected() {
        prefs = context.getSharedPreferences("cn.ralrotra.client1135917_preferences", Context.MODE_PRIVATE);
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setBackgroundDataSetting(true);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void applicationStartsTheServiceWhichRepeatsTheCheckUntilDestroyed() {
        // MyApplication.onCreate has already run by the time the test body starts, so its
        // startService call is recorded on the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckNewService.class.getName(), started.getComponent().getClassName());

        // The interval is stored as a string, 60000 ms here, which the service must parse.
        prefs.edit().putString("interval", "60000").commit();
        // Calling create() alone runs onCreate, which is where the alarm has to be scheduled.
        ServiceController<CheckNewService> service = Robolectric.buildService(CheckNewService.class).create();
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(60000, alarm.getIntervalMs());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CheckAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("cn.ralrotra.client1135917", broadcast.getStringExtra("AppID"));
        service.destroy();
        assertNull(alarms().peekNextScheduledAlarm());

        // With bgnotification false, creating the service must schedule nothing.
        prefs.edit().putBoolean("bgnotification", false).commit();
        Robolectric.buildService(CheckNewService.class).create();
        assertNull(alarms().peekNextScheduledAlarm());
    }

    private Intent alarm(String appId) {
        return new Intent(context, CheckAlarmReceiver.class).putExtra("AppID", appId);
    }

    @Test
    public void newContentIsNotifiedAndOpensInAlarmAlert() throws Exception {
        write("content.txt", "old\nfresh one\nfresh two\n");
        // Hours 0 to 23 cover the whole day, so the time window does not block this check.
        prefs.edit().putString("starttime", "0").putString("endtime", "23").putString("lastID", "1").commit();
        new CheckAlarmReceiver().onReceive(context, alarm("cn.ralrotra.client1135917"));
        // The receiver posts from a background thread, so the test polls with the main looper
        // running until the notification appears.
        await(() -> shadowOf(notifications).size() == 1);
        assertEquals("3", prefs.getString("lastID", null));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("fresh two", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AlarmAlert.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getLongExtra("NewLastID", 0));

        // A fourth line moves the id to 4; the notification is read back by NOTIFY_ID, the same id
        // the first one used.
        write("content.txt", "old\nfresh one\nfresh two\nfresh three\n");
        new CheckAlarmReceiver().onReceive(context, alarm("cn.ralrotra.client1135917"));
        await(() -> "4".equals(prefs.getString("lastID", null)));
        notification = shadowOf(notifications).getNotification(CheckAlarmReceiver.NOTIFY_ID);
        assertEquals("fresh three", shadowOf(notification).getContentText());
        open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(4, open.getLongExtra("NewLastID", 0));

        // The saved content intent is passed straight to AlarmAlert, so the dialog shows exactly
        // what the notification carried.
        AlarmAlert alert = Robolectric.buildActivity(AlarmAlert.class, open).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("fresh three", shadowOf(dialog).getMessage().toString());
        assertEquals(context.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());
    }

    @Test
    public void otherAppOutsideTheHoursOrOfflineNotifiesNothing() throws Exception {
        write("content.txt", "fresh\n");
        prefs.edit().putString("starttime", "0").putString("endtime", "23").commit();
        // An AppID other than this package must be ignored.
        new CheckAlarmReceiver().onReceive(context, alarm("other.app"));
        // A start hour of 23 with an end hour of 0 must lead to no check.
        prefs.edit().putString("starttime", "23").putString("endtime", "0").commit();
        new CheckAlarmReceiver().onReceive(context, alarm("cn.ralrotra.client1135917"));
        prefs.edit().putString("starttime", "0").putString("endtime", "23").commit();
        // With no active network, no check is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new CheckAlarmReceiver().onReceive(context, alarm("cn.ralrotra.client1135917"));
        // The negative cases leave nothing to poll for, so a fixed sleep gives any stray
        // background thread time to post before the counts are read.
        Thread.sleep(500);
        assertEquals(0, shadowOf(notifications).size());
        assertNull(prefs.getString("lastID", null));
    }
}
