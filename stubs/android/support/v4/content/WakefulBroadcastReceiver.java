package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the support library's WakefulBroadcastReceiver, which the registry does not serve:
 * starts a service while holding a partial wake lock, kept under an id that the intent carries
 * until the service hands the intent to completeWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    private static final Map<Integer, PowerManager.WakeLock> wakeLocks = new HashMap<>();
    private static int lastWakeLockId = 0;

    public static synchronized ComponentName startWakefulService(Context context, Intent intent) {
        int id = ++lastWakeLockId;
        intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + id);
        // There is no timeout here; the support library's version lets the lock lapse after 60
        // seconds.
        wakeLock.acquire();
        wakeLocks.put(id, wakeLock);
        ComponentName service = context.startService(intent);
        if (service == null) {
            completeWakefulIntent(intent);
        }
        return service;
    }

    public static synchronized boolean completeWakefulIntent(Intent intent) {
        PowerManager.WakeLock wakeLock = wakeLocks.remove(intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0));
        if (wakeLock == null) {
            return false;
        }
        wakeLock.release();
        return true;
    }
}
