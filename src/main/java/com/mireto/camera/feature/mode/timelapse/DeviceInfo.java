package com.mireto.camera.feature.mode.timelapse;

import com.mediatek.camera.common.setting.ISettingManager;

/**
 * What the device needs to open a camera: its id and its settings.
 */
public class DeviceInfo {
    private String mCameraId;
    private ISettingManager mSettingManager;

    public void setCameraId(String cameraId) {
        mCameraId = cameraId;
    }

    public String getCameraId() {
        return mCameraId;
    }

    public void setSettingManager(ISettingManager settingManager) {
        mSettingManager = settingManager;
    }

    public ISettingManager getSettingManager() {
        return mSettingManager;
    }
}
