/*
 * Builds a badge-count broadcast carrying the count and the launcher component's package and
 * class, and sends it only when at least one receiver is registered for that action. When none is,
 * it throws ShortcutBadgeException so the caller can tell that nobody would hear it.
 */
package com.briderel.badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * Sends the badge-count broadcast that counting launchers listen to.
 */
public class DefaultBadger implements Badger {
    private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", componentName.getPackageName());
        intent.putExtra("badge_count_class_name", componentName.getClassName());
        // Checking for receivers first turns a broadcast that would reach nobody into an exception
        // instead of a silent no-op.
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new ShortcutBadgeException("No receiver for " + INTENT_ACTION);
        }
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.sec.android.app.launcher", "com.lge.launcher2");
    }
}
