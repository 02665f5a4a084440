/*
 * Handles incoming cloud messages and local push requests by either forwarding them to the running
 * Unity scene or posting a system notification. onHandleIntent and onLocalPush follow the same
 * routing rule. When the screen is on and the app's launcher activity is the top activity of the
 * first running task, the extras are flattened to JSON and sent to the NPAccount object. Otherwise
 * sendNotification builds a notification that opens DeepLinkActivity. Cloud messages whose extras
 * carry CMD and a "from" containing "google" are only logged, and the receiver's wake lock is
 * released after every intent.
 */
package com.velvelin.rollsam;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.briderel.DeepLinkActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GcmIntentService extends IntentService {
    public static final String TAG = "GCM Demo";
    
    /**
     * Static counter shared by every notification posted in this process; it starts at 1 and
     * restarts when the process does.
     */
    public static int NOTIFICATION_BAR_ID = 1;          //시스템바에 노티피케이션을 표시하기위한 아이디
    
    NotificationCompat.Builder builder;
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Only non-empty payloads of the plain message type are handled; other message types and
        // empty extras go straight to the wake-lock release.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            if(isFromGoogle(intent))
            {
                Log.i(TAG, "Messsage from google");
            }
            else
            {
                if (isRunningForeground(this)) { 
                    UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras));                
                }
                else {
                    sendNotification(this, extras);
                }
            }
            Log.i(TAG, "Received: " + extras.toString());
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Applies the same routing as onHandleIntent to locally scheduled pushes, with no
     * Google-sender check and no wake lock to release.
     */
    public static void onLocalPush(Context context, Bundle extras)
    {
        if (isRunningForeground(context)) { 
            UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras));                
        } else {
            sendNotification(context, extras);
        }        
    }
    
    private static void sendNotification(Context ctx, Bundle extras)
    {
        NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is read before the increment, so with the counter at 1 this notification uses id
        // 1 and the next call uses 2.
        int curNotiID = NOTIFICATION_BAR_ID;
        NOTIFICATION_BAR_ID++;
        Intent notificationIntent = new Intent(ctx, DeepLinkActivity.class);
        // The per-call id doubles as request code, keeping each PendingIntent distinct; flags 0
        // reuse an existing matching one unchanged.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, curNotiID, notificationIntent, 0);
        String mDrawableName = "ic_notification";
        String mDrawableLargeName = "ic_notification_big";
        // Resources are looked up by name in the app's own package; an unmatched name yields id 0.
        int resID = ctx.getResources().getIdentifier(mDrawableName , "drawable", ctx.getPackageName());
        int resLargeID = ctx.getResources().getIdentifier(mDrawableLargeName , "drawable", ctx.getPackageName());
        
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resLargeID);
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                .setSmallIcon(resID)
                .setContentTitle(ctx.getResources().getString(ctx.getResources().getIdentifier("app_name" , "string", ctx.getPackageName())))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("message")))
                .setContentText(extras.getString("message"));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        // The large icon is decoded either way but attached only below Lollipop.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            mBuilder.setLargeIcon(bitmap);
        }        
        
        // Clearing the app's notifications first leaves at most one on screen, so the rising ids
        // never pile up entries.
        mNotificationManager.cancelAll();
        mNotificationManager.notify(curNotiID, mBuilder.build());
    }
    
    /**
     * Builds the JSON the Unity side receives: missing strings become "", and per Bundle defaults
     * a missing notificationID becomes 0 and missing booleans false.
     */
    private static String convertBundleToJsonString(Bundle extras) {
        JSONObject json = new JSONObject();
        
        String meta = extras.getString("meta");
        String msgType = extras.getString("msgType");
        String senderNPSN = extras.getString("senderNPSN");
        String message = extras.getString("message");
        int notificationID = extras.getInt("notificationID");
        boolean repeat = extras.getBoolean("repeat");
        boolean isLocalPush = extras.getBoolean("isLocalPush");
        
        try {
            json.put("msgType", msgType != null ? msgType : "");
            json.put("senderNPSN", senderNPSN != null ? senderNPSN : "");
            json.put("message", message != null ? message : "");
            json.put("notificationID", notificationID);
            json.put("repeat", repeat);
            json.put("isLocalPush", isLocalPush);
            // meta is embedded as a nested object when it parses as JSON, kept as a raw string on
            // JSONException, and replaced by "" on any other exception; for example meta "abc"
            // stays the string "abc".
            try {
                JSONObject jsonObjMeta = new JSONObject(meta);
                json.put("meta", jsonObjMeta);
            } catch (JSONException e) {
                json.put("meta", meta);
            } catch (Exception e) {
                json.put("meta", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json.toString();
    }
    
    /**
     * The top activity class is compared with the class of the app's launch intent; when no task
     * is listed the top name is "", which does not match that class.
     */
    private static boolean isRunningForeground(Context context) {
        return (isScreenOn(context) && getMainActivity(context).equals(getTopActivity(context)));
    }
    
    private static boolean isScreenOn(Context context) {
        PowerManager pm  = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn(); //true if screen on 
    }
    
    /**
     * Reads the package, not the class, of the first running task's top activity, returning ""
     * when no task is listed.
     */
    private static String getTopActivityPackageName(Context con) {
        ActivityManager am = (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE); 
        // getRunningTasks is deprecated, and on newer Android it may return only the caller's own
        // tasks, so the list may be empty: then no task is named and "" is returned.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) return "";
        ComponentName topActivity = tasks.get(0).topActivity; 
        return topActivity.getPackageName();
  }
    
    private static String getTopActivity(Context con) {
        ActivityManager am = (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE); 
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) return "";
        ComponentName topActivity = tasks.get(0).topActivity; 
        return topActivity.getClassName();
    }
    
    /**
     * Resolves the launcher activity class through the package's launch intent, which is what the
     * foreground check compares against.
     */
    private static String getMainActivity(Context ctx) {
        String pName = ctx.getPackageName();
        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(pName);
        
        return launchIntent.getComponent().getClassName();
    }
    
    /**
     * True only when extras exist, contain both CMD and from, and from contains "google"; the key
     * checks come first, so getString("from") runs only when that key is present.
     */
    public static boolean isFromGoogle(Intent intent)
    {
        Bundle extra = intent.getExtras();
        if (extra == null || 
                !extra.containsKey("CMD") || 
                !extra.containsKey("from") || 
                extra.getString("from").contains("google") == false)
        {
            return false;
        }
        return true;
    }
}
