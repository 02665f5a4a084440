/*
 * Robolectric tests for the push path: a RECEIVE broadcast reaches GcmBroadcastReceiver, which
 * starts GcmIntentService under a wake lock, and the service either passes the message to the game
 * or posts a notification. The faked top task decides which: with the app's activity in front it
 * sends an NPAccount.OnReceiveNotification message, read back from the Unity log tag, and with any
 * other task or none it posts a notification that opens DeepLinkActivity. Local pushes take the
 * same routing, with the screen state checked as well.
 */
package com.velvelin.rollsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.briderel.DeepLinkActivity;
import com.torbezo.sangokushidice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Fakes the running-task list as one task with the given top component; the service uses this
     * to decide whether the app is in front.
     */
    private void topActivity(String packageName, String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void appInFront() {
        topActivity(app.getPackageName(), DeepLinkActivity.class.getName());
    }

    /**
     * The fields the service reads to build the game message; meta is null in most tests and
     * reaches the game as an empty string.
     */
    private Bundle message(String text, String meta) {
        Bundle extras = new Bundle();
        extras.putString("message", text);
        extras.putString("msgType", "chat");
        extras.putString("senderNPSN", "42");
        extras.putInt("notificationID", 7);
        extras.putString("meta", meta);
        return extras;
    }

    /** Broadcasts a push message to the app and runs the service that its receiver starts. */
    private void push(Bundle extras) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtras(extras));
        // Idling the main looper lets the receiver run before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The wake lock must be held between the receiver and the service and released once
        // handleIntent finishes, so each push checks both states.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private List<ShadowLog.LogItem> sentToGame() {
        return ShadowLog.getLogsForTag("Unity");
    }

    @Test
    public void pushInFrontGoesToTheGame() {
        appInFront();
        push(message("hi", "{\"room\":3}"));
        // JSON meta is embedded as an object, not a string, and repeat and isLocalPush are false
        // for a received push.
        assertEquals("NPAccount.OnReceiveNotification({\"msgType\":\"chat\",\"senderNPSN\":\"42\",\"message\":\"hi\","
                + "\"notificationID\":7,\"repeat\":false,\"isLocalPush\":false,\"meta\":{\"room\":3}})", sentToGame().get(0).msg);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void pushNotInFrontPostsOneNotificationOpeningTheLauncher() {
        topActivity("com.android.launcher", "com.android.launcher.Home");
        push(message("first", null));
        // Two pushes leave a single notification with the later text, so the second replaces the
        // first instead of adding to it.
        push(message("second", null));

        assertTrue(sentToGame().isEmpty());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second", notification.extras.getString(Notification.EXTRA_TEXT));
        // Auto-cancel removes the notification once it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(DeepLinkActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithNoTaskListedPostsANotification() {
        // No task is faked here, so the app does not count as in front.
        push(message("hi", null));
        assertTrue(sentToGame().isEmpty());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void pushFromGoogleIsOnlyLogged() {
        topActivity("com.android.launcher", "com.android.launcher.Home");
        Bundle extras = message("hi", null);
        extras.putString("CMD", "RST_FULL");
        // A message from google.com/iid is neither sent to the game nor notified.
        extras.putString("from", "google.com/iid");
        push(extras);
        assertTrue(sentToGame().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void localPushIsRoutedLikeAPush() {
        appInFront();
        // With the screen off, a local push posts a notification even though the app is in front.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        GcmIntentService.onLocalPush(app, message("later", null));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
        GcmIntentService.onLocalPush(app, message("plain", "not json"));
        GcmIntentService.onLocalPush(app, message("none", null));
        // Meta that is not JSON is kept as a quoted string, and null meta becomes an empty string.
        assertTrue(sentToGame().get(0).msg.endsWith(",\"meta\":\"not json\"})"));
        assertTrue(sentToGame().get(1).msg.endsWith(",\"meta\":\"\"})"));
    }
}
