package com.mediatek.camera.feature.setting.zoom;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.mode.photo.device.PhotoDevice2Controller;
import com.mediatek.camera.common.relation.StatusMonitor;
import com.mediatek.camera.ui.CameraAppUI;

import java.util.Locale;

/**
 * The zoom setting: drives the zoom roller of the main screen. It gives the roller the zoom range
 * of the camera that opens, applies the roller's values and the zoom resets of the lens bar
 * (status "key_zoom_reset" of camera "0") to the preview request as the zoom ratio, collapses the
 * lens bar to the roller's value on camera "0", and vibrates when the roller asks.
 */
public class ZoomSetting implements ValueChangedCallback, OnVibrateRequestCallback,
        StatusMonitor.StatusChangeListener {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(ZoomSetting.class.getSimpleName());
    private static final String KEY_ZOOM_RESET = "key_zoom_reset";
    private final IApp mApp;
    private final ZoomViewContainer mZoomView;
    private final ZoomViewManager mLensBar;

    public ZoomSetting(IApp app, ZoomViewManager lensBar) {
        mApp = app;
        mLensBar = lensBar;
        mZoomView = app.getAppUi().getZoomRollerView();
        mZoomView.setCameraApp((CameraAppUI) app.getAppUi());
        mZoomView.setValueChangedCallback(this);
        mZoomView.setVibrateRequestCallback(this);
        app.getModeManger().getCameraContext().getStatusMonitor("0")
                .registerValueChangedListener(KEY_ZOOM_RESET, this);
    }

    /** Gives the roller the zoom range of the opened camera and starts at 1x within it. */
    public void onCameraOpened(String cameraId) {
        CameraManager manager = (CameraManager) mApp.getActivity()
                .getSystemService(Context.CAMERA_SERVICE);
        Range<Float> range;
        try {
            range = manager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
        } catch (CameraAccessException | IllegalArgumentException e) {
            LogHelper.e(TAG, "no characteristics of camera " + cameraId + ": " + e);
            return;
        }
        if (range == null) {
            return;
        }
        mZoomView.updateZoomRange(range);
        setZoom(range.clamp(1.0f));
    }

    @Override
    public void onValueChanged(float value) {
        roll(value);
    }

    @Override
    public void onStart(float value) {
        roll(value);
    }

    @Override
    public void onFinish(float value) {
        roll(value);
    }

    @Override
    public void onClick(float value) {
        roll(value);
    }

    @Override
    public void onVibrateRequest() {
        mApp.getAppUi().vibrate();
    }

    @Override
    public void onStatusChanged(String key, String value) {
        setZoom(Float.parseFloat(value));
    }

    /** Applies the roller's zoom; on camera "0" the lens bar collapses to one button showing it. */
    private void roll(float ratio) {
        applyZoom(ratio);
        if (mApp.getAppUi().getCameraId() == 0) {
            mLensBar.setZoomText(String.format(Locale.ROOT, "%.1fx", ratio));
        }
    }

    /** Applies a zoom that did not come from the roller, and shows it there. */
    private void setZoom(float ratio) {
        applyZoom(ratio);
        mZoomView.updateZoomValue(ratio, true);
    }

    private void applyZoom(float ratio) {
        LogHelper.d(TAG, "zoom ratio " + ratio);
        PhotoDevice2Controller device = mApp.getAppUi().getIDeviceController();
        if (device != null) {
            device.setParameterRequest(CaptureRequest.CONTROL_ZOOM_RATIO, ratio);
        }
        mApp.getAppUi().setRealRatio(ratio);
    }
}
