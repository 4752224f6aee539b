/*
 * Reads product flags, numbers and strings from system properties whose names are the fixed prefix
 * plus a short name. Every call reads the property again; nothing is cached. The three private
 * helpers add the prefix and pick the typed getter, and the public methods supply a name and a
 * default. The flash colour and the roller factor catch parse failures and fall back to their
 * defaults instead of throwing.
 */
package com.mediatek.camera.prize;

import android.graphics.Color;
import android.text.TextUtils;

import com.mediatek.camera.portability.SystemProperties;

/**
 * Product flags of the camera. Each one reads its system property ("ro.prize.camera." + name), and
 * falls back to the default the camera is built with.
 */
public class FeatureSwitcher {
    private static final String PREFIX = "ro.prize.camera.";
    /**
     * Used when no flash-colour property is set or the one that is set cannot be parsed.
     */
    private static final int DEFAULT_FLASH_COLOR = 0xFFFFF3E0;

    private static boolean flag(String name, boolean def) {
        return SystemProperties.getBoolean(PREFIX + name, def);
    }

    private static int number(String name, int def) {
        return SystemProperties.getInt(PREFIX + name, def);
    }

    private static String text(String name, String def) {
        return SystemProperties.get(PREFIX + name, def);
    }

    public static boolean isNumeric(String str) {
        // Accepts one or more digits and nothing else: "30" passes, while "", "-1" and "1.5" fail.
        // Null returns false without throwing.
        return str != null && str.matches("\\d+");
    }

    public static String getBrandCustomerName() {
        // An unset brand gives an empty string, which none of the brand checks below match.
        return text("brand", "");
    }

    public static boolean isCasperVersion() {
        // An exact, case-sensitive match, so a brand stored in a different case fails.
        return "Casper".equals(getBrandCustomerName());
    }

    public static boolean isLavaVersion() {
        return "Lava".equals(getBrandCustomerName());
    }

    public static boolean isNorthAmeric() {
        return flag("north_america", false);
    }

    public static boolean isHX241E() {
        // An exact match on the board property; when it is unset the result is false.
        return "HX241E".equals(text("board", ""));
    }

    public static boolean isSlowPlatform() {
        return flag("slow_platform", false);
    }

    public static int getScreenType() {
        return number("screen_type", 0);
    }

    public static boolean isSupportNotchScreen() {
        return flag("notch_screen", false);
    }

    public static String getScreenFlashPosition() {
        String position = text("screen_flash_position", "");
        // An empty or unset property comes back as null rather than "", so callers must check for
        // null.
        return TextUtils.isEmpty(position) ? null : position;
    }

    public static int getScreenFlashColor(String key) {
        // With a key, the lowercased key becomes a suffix, so key "FRONT" reads
        // screen_flash_color_front. A null key reads plain screen_flash_color.
        String color = text(key == null ? "screen_flash_color" : "screen_flash_color_" + key.toLowerCase(), "");
        try {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, such as
            // "#12", and the catch returns the default.
            return TextUtils.isEmpty(color) ? DEFAULT_FLASH_COLOR : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return DEFAULT_FLASH_COLOR;
        }
    }

    public static String getDefaultModes() {
        // The modes come back as one comma-separated string for the caller to split.
        return text("default_modes", "Picselfie,Video,Picture,DualVideo,Sticker");
    }

    public static boolean isDefaultMode(String modeType) {
        // Case-sensitive: with the property unset, only the exact type "Picture" counts as the
        // default mode.
        return text("default_mode", "Picture").equals(modeType);
    }

    public static int getDefaultMoreStyle() {
        return number("more_style", 0);
    }

    public static int getDefaultCaptureSound() {
        return number("capture_sound", 0);
    }

    public static int getDefaultTheme() {
        return number("theme", 0);
    }

    /**
     * This flag and several below default to true, so those features stay on unless a property
     * turns them off.
     */
    public static boolean isSupportDualCam() {
        return flag("dual_cam", true);
    }

    public static boolean isSupportNightCam() {
        return flag("night_cam", true);
    }

    public static String getNightCameraId() {
        // The id is returned as a string, "0" when the property is unset.
        return text("night_camera_id", "0");
    }

    public static boolean isSupportSlowMotion() {
        return flag("slow_motion", true);
    }

    public static boolean removeQrcodeMenu() {
        return flag("remove_qrcode_menu", false);
    }

    public static String getPictureZoomModeName() {
        return text("picture_zoom_name", "");
    }

    public static String getSupperzoomName() {
        return text("super_zoom_name", "");
    }

    public static float getRollerScrollFactor() {
        try {
            // Text that does not parse, such as "fast", falls back to 0.75f, the same value the
            // default string gives.
            return Float.parseFloat(text("roller_scroll_factor", "0.75"));
        } catch (NumberFormatException e) {
            return 0.75f;
        }
    }

    public static boolean isSupportZoomRatio_10() {
        return flag("zoom_ratio_10", false);
    }

    public static boolean isSupportFrontTimeLapse() {
        return flag("front_timelapse", false);
    }

    public static boolean isTimelapseSpeedSetting() {
        return flag("timelapse_speed", true);
    }

    public static boolean isBeautyInPicself() {
        return flag("beauty_in_picselfie", true);
    }

    public static boolean canRemoveMFMode() {
        return flag("remove_mf", false);
    }

    public static boolean isRemoveAEOnProMode() {
        return flag("remove_ae", false);
    }

    public static String getProIsoValue() {
        // When the property is unset, this and the focus distance range return an empty string,
        // never null.
        return text("pro_iso", "");
    }

    public static String getCustomFocusDistanceRange() {
        return text("focus_distance_range", "");
    }

    public static int getWatermarkZoomValue() {
        // The default is 10 when the property is unset or is not a valid int.
        return number("watermark_zoom", 10);
    }

    public static boolean isWatermarkWithLogo() {
        return flag("watermark_logo", true);
    }

    public static boolean isLavaWaterMark() {
        return flag("lava_watermark", false);
    }

    public static boolean isWTWaterMark() {
        return flag("wt_watermark", false);
    }

    public static boolean isSupportSelfdefWater() {
        return flag("selfdef_watermark", true);
    }

    public static boolean isSupportFrameWatermarkLogo() {
        return flag("frame_watermark_logo", true);
    }

    public static boolean useNewQRCodeDetector() {
        return flag("new_qrcode_detector", true);
    }
}
