/*
 * Clears the launcher badge by having DefaultBadger send a count of 0 for the package's launch
 * activity. A badger failure is logged under the ShortcutBadger tag rather than thrown.
 */
package com.briderel.badger;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

/**
 * Sets the badge on the app's launcher icon.
 */
public final class ShortcutBadger {
    private static final String LOG_TAG = "ShortcutBadger";

    private ShortcutBadger() {
    }

    public static void removeCount(Context context) {
        ComponentName launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
        try {
            new DefaultBadger().executeBadge(context, launcher, 0);
        } catch (ShortcutBadgeException e) {
            Log.e(LOG_TAG, "Unable to remove the badge", e);
        }
    }
}
