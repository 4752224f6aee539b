package com.mediatek.camera.common.mode;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.IAppUiListener;
import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.device.CameraDeviceManagerFactory.CameraApi;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.common.setting.ISettingManager;
import com.mediatek.camera.prize.PrizePluginModeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of a mode that runs on the back camera with its own device: it joins the mode's shutter
 * (type, icon, priority) to the main screen's shutter button, whose tap reaches
 * doShutterButtonClick, hides the camera switcher, and keeps the mode's device state.
 */
public abstract class BackCameraModeBase implements ICameraMode,
        IAppUiListener.OnShutterButtonListener {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(BackCameraModeBase.class.getSimpleName());
    protected IApp mIApp;
    protected ICameraContext mICameraContext;
    protected CameraApi mCameraApi;
    protected DataStore mDataStore;
    /** The cameras to close on this pause: those of the device usage handed to pause. */
    protected List<String> mNeedCloseCameraIds = new ArrayList<>();
    private volatile String mModeDeviceStatus = "closed";

    @Override
    public void init(IApp app, ICameraContext cameraContext, boolean isFromLaunch) {
        mIApp = app;
        mICameraContext = cameraContext;
        mCameraApi = CameraApi.API2;
        mDataStore = cameraContext.getDataStore();
        mIApp.getAppUi().registerShutterButton(getShutterType(), getShutterImageRes(),
                getShutterPriority(), this);
        updateSwitchCamera(mDataStore);
    }

    @Override
    public void resume(DeviceUsage deviceUsage) {
        mNeedCloseCameraIds.clear();
    }

    @Override
    public void pause(DeviceUsage nextModeDeviceUsage) {
        mNeedCloseCameraIds = new ArrayList<>(nextModeDeviceUsage.getCameraIdList());
    }

    @Override
    public void unInit() {
        mIApp.getAppUi().unregisterShutterButton(this);
        mIApp.getAppUi().showMoreIcon(true);
        mIApp.getAppUi().setUIVisibility(IAppUi.UI_CAMERA_SWITCHER, View.VISIBLE);
    }

    @Override
    public boolean onShutterButtonClick() {
        return doShutterButtonClick();
    }

    protected abstract boolean doShutterButtonClick();

    protected abstract void takePictrue();

    protected abstract String getShutterType();

    protected abstract int getShutterImageRes();

    protected abstract int getShutterPriority();

    protected abstract ISettingManager getSettingManager();

    /** The close button's label: the mode's name. */
    protected abstract String getCloseString();

    /** The key of the mode's settings. */
    protected String getModeKey() {
        return getClass().getName();
    }

    /** True: the camera is closed at once on pause, before the next mode opens it. */
    protected boolean needCloseCameraSync() {
        return true;
    }

    /** Whether the flash will fire for the next capture; these modes use no flash. */
    protected void setFlashWillOn(boolean willOn) {
    }

    /** The mode's device state: "opened", "previewing", "recording" or "closed". */
    protected void updateModeDeviceState(String state) {
        mModeDeviceStatus = state;
    }

    protected String getModeDeviceStatus() {
        return mModeDeviceStatus;
    }

    /**
     * True when the mode was entered from the more modes (it is not on the mode bar), so that a
     * close button with its name leads back.
     */
    protected boolean needShowCloseButton() {
        String modes = PrizePluginModeManager.getSlidebarModes(mIApp.getActivity());
        return modes == null || !Arrays.asList(modes.split(","))
                .contains(mIApp.getAppUi().getModeItem().mType);
    }

    /** The mode runs on the back camera only: the camera switcher is hidden. */
    protected void updateSwitchCamera(DataStore dataStore) {
        mIApp.getAppUi().setUIVisibility(IAppUi.UI_CAMERA_SWITCHER, View.GONE);
    }

    /** The first back camera's id, which the app UI then shows as current. */
    protected String initCameraId() {
        String cameraId = getCameraIdByFacing("back");
        mIApp.getAppUi().updateCameraId(Integer.parseInt(cameraId));
        return cameraId;
    }

    /** The first camera facing "back" or "front" (the camera switcher's values), or null. */
    protected String getCameraIdByFacing(String facing) {
        if (facing == null) {
            return null;
        }
        int lensFacing = "front".equals(facing) ? CameraCharacteristics.LENS_FACING_FRONT
                : CameraCharacteristics.LENS_FACING_BACK;
        CameraManager manager = (CameraManager) mIApp.getActivity()
                .getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                Integer value = manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.LENS_FACING);
                if (value != null && value == lensFacing) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            LogHelper.e(TAG, "camera list failed: " + e);
        }
        return null;
    }
}
