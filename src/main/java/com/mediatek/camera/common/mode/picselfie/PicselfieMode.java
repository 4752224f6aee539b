package com.mediatek.camera.common.mode.picselfie;

import android.hardware.camera2.CaptureRequest;

import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.mode.photo.PhotoMode;
import com.mediatek.camera.common.mode.photo.device.PhotoDevice2Controller;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.prize.PrizePluginModeManager;

/**
 * The picselfie mode: the photo preview with background blur. Its overlay sets the blur level,
 * kept by PrizePluginModeManager and read back through IAppUi.getPicselfieStrength, and the
 * beauty values, kept in the DataStore. The picselfie device puts the blur keys into the preview
 * request; this mode adds one vendor key per beauty value.
 */
public class PicselfieMode extends PhotoMode implements
        PicSelfieDevice3Controller.PicselfieDeviceCallback,
        PicselfieViewController.PicSelfieViewCallback {
    private static final String KEY_BEAUTY_MODE = "key_beauty_mode";
    private static final String[] BEAUTY_KEYS = {
            "key_smoothing", "key_slimming", "key_catchlight", "key_eyesEnlargement"};
    private DataStore mDataStore;
    private PicselfieViewController mViewController;

    @Override
    public void init(IApp app, ICameraContext cameraContext, boolean isFromLaunch) {
        super.init(app, cameraContext, isFromLaunch);
        mDataStore = cameraContext.getDataStore();
        mViewController = new PicselfieViewController(app, cameraContext, this);
        mViewController.showView();
    }

    @Override
    protected PhotoDevice2Controller createDeviceController() {
        return new PicSelfieDevice3Controller(mApp, mICameraContext, this);
    }

    @Override
    public void unInit() {
        mViewController.hideView();
        super.unInit();
    }

    @Override
    public void onSettingShow(boolean show) {
        mViewController.showSettings(show);
    }

    /** The vendor request key of a beauty value, e.g. vendor.camera.facebeauty.smoothing. */
    static CaptureRequest.Key<int[]> getBeautyRequestKey(String key) {
        return new CaptureRequest.Key<>("vendor.camera.facebeauty." + key.substring(4),
                int[].class);
    }

    @Override
    public void onPreCapture(CaptureRequest.Builder builder) {
        if (builder == null) {
            return;
        }
        for (String key : BEAUTY_KEYS) {
            builder.set(getBeautyRequestKey(key), new int[] {getBeautyValueForKey(key)});
        }
    }

    @Override
    public String getBeautyModeKey() {
        return mDataStore.getValue(KEY_BEAUTY_MODE, "key_composite", mDataStore.getGlobalScope());
    }

    @Override
    public int getBeautyValueForKey(String key) {
        return Integer.parseInt(mDataStore.getValue(key, "0", mDataStore.getGlobalScope()));
    }

    /** Stores the value and the item; the last call of a change applies them to the preview. */
    @Override
    public void onFaceBeautyChanged(String key, int value, String mode, boolean isLast) {
        mDataStore.setValue(key, String.valueOf(value), mDataStore.getGlobalScope(), true);
        mDataStore.setValue(KEY_BEAUTY_MODE, mode, mDataStore.getGlobalScope(), true);
        if (isLast) {
            mDeviceController.applyPreviewRequest();
        }
    }

    @Override
    public void onPicSelfChanged(int value) {
        PrizePluginModeManager.setPicselfValue(mApp.getActivity(), value);
        mDeviceController.applyPreviewRequest();
    }
}
