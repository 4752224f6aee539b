package com.mediatek.camera.common.mode;

import android.view.KeyEvent;

import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;

/**
 * A camera mode, run by the mode manager: init and resume when it is selected, pause and unInit
 * when another takes its place.
 */
public interface ICameraMode {
    /**
     * The kind of a mode.
     */
    enum ModeType {
        PHOTO,
        VIDEO
    }

    void init(IApp app, ICameraContext cameraContext, boolean isFromLaunch);

    void resume(DeviceUsage deviceUsage);

    void pause(DeviceUsage nextModeDeviceUsage);

    void unInit();

    /** The mode switches to the given camera; false when it can't. */
    boolean onCameraSelected(String newCameraId);

    default boolean onBackPressed() {
        return false;
    }

    default boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    default boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    default boolean onUserInteraction() {
        return false;
    }

    /** The device orientation changed to the given degrees (0, 90, 180, 270). */
    default void onOrientationChanged(int orientation) {
    }

    /** The settings panel opened (true) or closed (false). */
    default void onSettingShow(boolean show) {
    }
}
