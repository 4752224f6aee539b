/*
 * Stores camera plugin settings (mode style, sound, theme, slidebar and more-mode lists, and
 * per-mode values) as static get/set pairs over the private SharedPreferences file "plugin_file".
 * Each setter writes one key and commits it synchronously, and each getter falls back to a default
 * when the key is absent. The slidebar mode string is also cached in a static field, which
 * resetPluginMode and setSlidebarModes keep in step with the stored value.
 */
package com.mediatek.camera.prize;

import android.content.Context;
import android.content.SharedPreferences;

public class PrizePluginModeManager {
    /**
     * Evaluated once when the class loads: true only when the feature switch's default more style
     * is 0.
     */
    public static final boolean DEFAULT_TABLE_STYLE = (FeatureSwitcher.getDefaultMoreStyle() == 0);
    /**
     * Read once at class load, so later changes to the feature switch's default do not reach
     * getSoundStyle.
     */
    private static final int DEFAULT_SOUND_INDEX = FeatureSwitcher.getDefaultCaptureSound();
    private static String mModeString;

    public static void resetPluginMode(Context context) {
        SharedPreferences pref = context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE);
        pref.edit().clear().commit();
        // After every key is wiped, the cache is set straight to the default list, so
        // getSlidebarModes returns it without rereading preferences.
        mModeString = FeatureSwitcher.getDefaultModes();
    }

    public static void setMoreModeStyle(Context context, boolean tableStyle) {
        context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).edit().putBoolean("more_modez_style", tableStyle).commit();
    }

    public static boolean getMoreModeStyle(Context context) {
        return context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).getBoolean("more_modez_style",
                PrizePluginModeManager.DEFAULT_TABLE_STYLE);
    }

    public static void setSoundStyle(Context context, int value) {
        context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).edit().putInt("sound_style", value).commit();
    }

    public static int getSoundStyle(Context context) {
        return context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).getInt("sound_style",
                DEFAULT_SOUND_INDEX);
    }

    public static void setThemeStyle(Context context, int index) {
        context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).edit().putInt("theme_style", index).commit();
    }
    
    public static int getThemeStyle(Context context) {
        return context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).getInt("theme_style",
                FeatureSwitcher.getDefaultTheme());
    }

    public static String getSlidebarModes(Context context) {
        // Loads lazily only on the first call; after that the cached string is returned and
        // preferences are not read again. With no cache and a null context the result is null.
        if (mModeString == null && context != null) {
            mModeString = context.getSharedPreferences("plugin_file",
                    Context.MODE_PRIVATE).getString("slidebar_modes",
                    FeatureSwitcher.getDefaultModes());
        }
        return mModeString;
    }

    public static void setSlidebarModes(Context context, String modes) {
        context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).edit().putString("slidebar_modes", modes).commit();
                // Updates the cache so that getSlidebarModes, which reads only the cache once it
                // is filled, sees the new list.
                mModeString = modes;
    }

    public static String getMoreModes(Context context) {
        // Has no default, so callers get null until setMoreModes has stored a value.
        return context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).getString("more_modes", null);
    }

    public static void setMoreModes(Context context, String moreMode) {
        context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).edit().putString("more_modes", moreMode).commit();
    }
    
    //picself
    public static void setPicselfValue(Context context, int value) {
        context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).edit().putInt("picself_value", value).commit();
    }
    
    public static int getPicselfValue(Context context,int defaultValue) {
        // The caller supplies the fallback, unlike the other getters, which use fixed or
        // feature-switch defaults.
        return context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).getInt("picself_value", defaultValue);
    }
    
    //timelapse
    public static void setTmelapseSpeed(Context context, int speed) {
        context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).edit().putInt("timelapse_speed", speed).commit();
    }

    public static int getTmelapseSpeed(Context context) {
        // Falls back to 10 when no speed has been stored.
        return context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).getInt("timelapse_speed", 10);
    }
    
    //dual video
    public static void setDualVideoType(Context context, int type) {
        context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).edit().putInt("dualvideo_type", type).commit();
    }

    public static int getDualVideoType(Context context) {
        // Falls back to type 2 when nothing has been stored.
        return context.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).getInt("dualvideo_type", 2);
    }
    
}
