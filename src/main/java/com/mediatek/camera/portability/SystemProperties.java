/*
 * Static pass-throughs to android.os.SystemProperties. Each getter returns def when the property
 * is not set.
 */
package com.mediatek.camera.portability;

/**
 * The app's access to the platform's system properties.
 */
public class SystemProperties {
    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    /**
     * The platform getter also returns def when the value does not parse as an int.
     */
    public static int getInt(String key, int def) {
        return android.os.SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
