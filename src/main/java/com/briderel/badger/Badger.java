/*
 * Declares what a launcher-specific badge implementation provides: applying a count to a component
 * and naming the launchers it supports.
 */
package com.briderel.badger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Interface to all badge launchers.
 *
 */
public interface Badger {
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;
    List<String> getSupportLaunchers();
}
