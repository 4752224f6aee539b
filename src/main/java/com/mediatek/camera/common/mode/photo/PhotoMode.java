package com.mediatek.camera.common.mode.photo;

import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.mode.DeviceUsage;
import com.mediatek.camera.common.mode.ICameraMode;
import com.mediatek.camera.common.mode.photo.device.PhotoDevice2Controller;
import com.mediatek.camera.ui.CameraAppUI;

/**
 * The mode that previews through the shared photo device; it runs every mode type that has no
 * code of its own, and the photo-based modes extend it.
 */
public class PhotoMode implements ICameraMode {
    protected IApp mApp;
    protected ICameraContext mICameraContext;
    protected PhotoDevice2Controller mDeviceController;
    protected String mCameraId;

    @Override
    public void init(IApp app, ICameraContext cameraContext, boolean isFromLaunch) {
        mApp = app;
        mICameraContext = cameraContext;
        mCameraId = String.valueOf(app.getAppUi().getCameraId());
        mDeviceController = createDeviceController();
    }

    /** The device this mode previews through. */
    protected PhotoDevice2Controller createDeviceController() {
        return new PhotoDevice2Controller(mApp, mICameraContext);
    }

    public PhotoDevice2Controller getDeviceController() {
        return mDeviceController;
    }

    @Override
    public void resume(DeviceUsage deviceUsage) {
        mDeviceController.openCamera(mCameraId,
                ((CameraAppUI) mApp.getAppUi()).getPreviewSurface());
    }

    @Override
    public void pause(DeviceUsage nextModeDeviceUsage) {
        mDeviceController.closeCamera();
    }

    @Override
    public void unInit() {
        mDeviceController.closeCamera();
    }

    @Override
    public boolean onCameraSelected(String newCameraId) {
        mCameraId = newCameraId;
        mDeviceController.openCamera(newCameraId,
                ((CameraAppUI) mApp.getAppUi()).getPreviewSurface());
        return true;
    }
}
