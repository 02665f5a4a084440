package com.briderel.badger;

/**
 * Thrown by a Badger that could not set the badge.
 */
public class ShortcutBadgeException extends Exception {
    /**
     * Carries only a message; ShortcutBadger logs it instead of rethrowing.
     */
    public ShortcutBadgeException(String message) {
        super(message);
    }
}
