package com.mediatek.camera.common.app;

import android.app.Activity;
import android.net.Uri;

import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.mode.ModeManager;

/**
 * The camera app as its parts see it.
 */
public interface IApp {
    Activity getActivity();

    IAppUi getAppUi();

    ModeManager getModeManger();

    /** Closes the open camera and opens the given one. */
    void notifyCameraSelected(String cameraId);

    void enableKeepScreenOn(boolean enabled);

    /** The device orientation, in degrees (0, 90, 180, 270). */
    int getGSensorOrientation();

    /** Announces a newly saved picture or video; with needNotify the system hears of it too. */
    void notifyNewMedia(Uri uri, boolean needNotify);
}
