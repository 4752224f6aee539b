package com.mediatek.camera.common.setting;

/**
 * The settings of one camera in one mode.
 */
public interface ISettingManager {
    /**
     * Reads the current values of the settings.
     */
    interface SettingController {
        /** The value of a setting, or null when it has none. */
        String queryValue(String key);
    }

    SettingController getSettingController();
}
