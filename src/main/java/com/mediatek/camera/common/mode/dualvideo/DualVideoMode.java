package com.mediatek.camera.common.mode.dualvideo;

import com.mediatek.camera.R;
import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.mode.DeviceUsage;
import com.mediatek.camera.common.mode.photo.PhotoMode;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.prize.PrizePluginModeManager;

/**
 * The dual video mode: the preview runs on the main camera, the other camera is the small
 * window's. The overlay's window type (split, circle or rect) is stored, the swap button exchanges
 * the two cameras' roles and the small window's centre is kept for the next time.
 */
public class DualVideoMode extends PhotoMode implements DualVideoViewController.SmallWindowCallback {
    /** The width across the frame of a 1920x1080 portrait video, in preview pixels. */
    static final int VIDEO_HEIGHT = 1080;
    static final int CIRCLE_RADIUS = 240;
    static final int RECT_WIDTH = 360;
    static final int RECT_HEIGHT = 480;
    private static final String KEY_POSITION = "key_dualvideo_position";
    private DataStore mDataStore;
    DualVideoViewController mViewController;
    private String mSubCameraId;

    @Override
    public void init(IApp app, ICameraContext cameraContext, boolean isFromLaunch) {
        super.init(app, cameraContext, isFromLaunch);
        mDataStore = cameraContext.getDataStore();
        mSubCameraId = "0".equals(mCameraId) ? "1" : "0";
        mViewController = new DualVideoViewController(app, R.drawable.dualvideo_switch, this,
                PrizePluginModeManager.getDualVideoType(app.getActivity()));
        String position = mDataStore.getValue(KEY_POSITION, null, mDataStore.getGlobalScope());
        if (position != null) {
            String[] xy = position.split(",");
            mViewController.mCenterX = Integer.parseInt(xy[0]);
            mViewController.mCenterY = Integer.parseInt(xy[1]);
        }
        mViewController.init();
        mViewController.show();
    }

    /** The overlay reads the preview's place once the preview is laid out. */
    @Override
    public void resume(DeviceUsage deviceUsage) {
        super.resume(deviceUsage);
        mApp.getAppUi().getModeRootView().post(mViewController::onPreviewStarted);
    }

    @Override
    public void unInit() {
        mViewController.uniInit();
        super.unInit();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mViewController.onOrientationChanged(orientation);
    }

    @Override
    public void onSettingShow(boolean show) {
        mViewController.showSettings(show);
    }

    @Override
    public void onTypeChanged(int type) {
        PrizePluginModeManager.setDualVideoType(mApp.getActivity(), type);
    }

    @Override
    public void onPositionChanged(int x, int y) {
        mDataStore.setValue(KEY_POSITION, x + "," + y, mDataStore.getGlobalScope(), true);
    }

    /** The small window's camera becomes the main one. */
    @Override
    public void onSwitchClick() {
        String main = mSubCameraId;
        mSubCameraId = mCameraId;
        onCameraSelected(main);
    }
}
