/*
 * Exposes one permission name as a compile-time constant string, nested under Manifest.permission.
 */
package com.torbezo.sangokushidice;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.torbezo.sangokushidice.permission.C2D_MESSAGE";
    }
}
