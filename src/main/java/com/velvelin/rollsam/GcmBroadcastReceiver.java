package com.velvelin.rollsam;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands them to GcmIntentService, holding a wake lock that the service
 * releases when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // The explicit component starts GcmIntentService whatever the action is; the wake lock
        // taken here lasts until the service passes the intent to completeWakefulIntent.
        startWakefulService(context, intent.setComponent(comp));
    }
}
