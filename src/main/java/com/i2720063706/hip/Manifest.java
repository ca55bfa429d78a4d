/*
 * Holds permission name strings as constants: one platform permission and two carrying
 * application-specific prefixes.
 */
package com.i2720063706.hip;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.i2720063706.hip.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.apicloud.projectsystem.permission.MIPUSH_RECEIVE";
    }
}
