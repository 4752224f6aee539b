package com.mediatek.camera.common.setting;

/**
 * The view of one setting as the settings panel shows it.
 */
public interface ICameraSettingView {
    /** Shows the setting's current value again. */
    void refreshView();

    /** Whether the setting can be changed now. */
    boolean isEnabled();
}
