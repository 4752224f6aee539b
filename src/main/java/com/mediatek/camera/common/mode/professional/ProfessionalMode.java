/*
 * Joins the photo mode's lifecycle to the pro control bar. init builds the bar and then wires
 * three channels, and unInit takes them down in reverse before the photo mode's own teardown.
 * Panel edits go out through the parameter listener, and shutter announcements arrive through the
 * status monitor. Each completed preview result comes back through the capture callback. All three
 * channels use the device controller, the layout and the data store held by this mode.
 */
package com.mediatek.camera.common.mode.professional;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mediatek.camera.R;
import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.mode.photo.PhotoMode;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.common.relation.StatusMonitor;
import com.mediatek.camera.feature.setting.professional.PanelType;
import com.mediatek.camera.feature.setting.professional.ParameterUpdateListener;
import com.mediatek.camera.feature.setting.professional.ProControlMainLayout;

/**
 * The professional mode: the photo preview with the pro control bar above the shutter bar and the
 * zoom roller above both. The bar's panels set their parameters on the preview request, the
 * shutter panel's exposure time is applied when it announces a change, and the values the camera
 * runs with move the rulers.
 */
public class ProfessionalMode extends PhotoMode {
    /**
     * Status key that the shutter announcements arrive on; init and unInit must use the same key,
     * or the listener stays registered.
     */
    private static final String KEY_SHUTTER_CHANGE = "key_shutter_change";
    private View mRootView;
    private ProControlMainLayout mControlLayout;
    private StatusMonitor mStatusMonitor;

    @Override
    public void init(IApp app, ICameraContext cameraContext, boolean isFromLaunch) {
        super.init(app, cameraContext, isFromLaunch);
        ViewGroup modeRoot = app.getAppUi().getModeRootView();
        // Inflating against modeRoot without attaching gives the view modeRoot's kind of layout
        // params, which the cast below relies on.
        mRootView = app.getActivity().getLayoutInflater().inflate(R.layout.prize_pro_mode_layout,
                modeRoot, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        // A bottom margin equal to the shutter background height puts the bar just above the
        // shutter bar.
        params.bottomMargin = app.getAppUi().getShutterBgHeight();
        // Added only after gravity and margin are set, so the first layout already uses them.
        modeRoot.addView(mRootView);
        // The zoom roller keeps above the control bar and its open panel.
        mRootView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
                app.getAppUi().getZoomRollerView().setProPanelViewHeight(b - t));
        mControlLayout = mRootView.findViewById(R.id.pro_control_main);
        mControlLayout.init(app);
        mControlLayout.setParameterListener(mParameterListener);
        // The monitor of this mode's camera, kept so unInit can unregister from the same one.
        mStatusMonitor = cameraContext.getStatusMonitor(mCameraId);
        mStatusMonitor.registerValueChangedListener(KEY_SHUTTER_CHANGE, mShutterListener);
        // Registered last, because the callback writes to mControlLayout, which is ready only from
        // this point.
        mDeviceController.setPreviewCaptureCallback(mCaptureCallback);
    }

    @Override
    public void unInit() {
        // Stops result updates first, so no ruler is moved on a layout that is being hidden and
        // removed.
        mDeviceController.setPreviewCaptureCallback(null);
        mStatusMonitor.unregisterValueChangedListener(KEY_SHUTTER_CHANGE, mShutterListener);
        mControlLayout.hideView();
        mControlLayout.setParameterListener(null);
        mApp.getAppUi().getModeRootView().removeView(mRootView);
        // Height 0 stops the zoom roller from keeping room for the removed bar.
        mApp.getAppUi().getZoomRollerView().setProPanelViewHeight(0);
        super.unInit();
    }

    /**
     * Passes each panel update to the device controller unchanged, one overload per request shape.
     */
    private final ParameterUpdateListener mParameterListener = new ParameterUpdateListener() {
        @Override
        public <T> void onParameterUpdated(CaptureRequest.Key<T> key, T value) {
            mDeviceController.setParameterRequest(key, value);
        }

        @Override
        public <T> void onParameterUpdated(CaptureRequest.Key<T> key, T value,
                                           boolean isRepeating) {
            mDeviceController.setParameterRequest(key, value, isRepeating);
        }

        @Override
        public void onParameterUpdated(CaptureRequest.Key<int[]> keys, int[] values) {
            mDeviceController.setParameterRequest(keys, values);
        }
    };

    /** "auto" gives exposure back to auto exposure, else the stored seconds are applied. */
    private final StatusMonitor.StatusChangeListener mShutterListener = (key, value) -> {
        // Written as a constant-first comparison, so a null value falls through to the manual
        // branch.
        if ("auto".equals(value)) {
            mDeviceController.setParameterRequest(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
            return;
        }
        DataStore dataStore = mICameraContext.getDataStore();
        // The stored value comes from the current camera's scope, and the default "0" gives an
        // exposure of 0 ns. A value that is not a number makes parseFloat throw.
        float seconds = Float.parseFloat(dataStore.getValue("key_shutter_speed", "0",
                dataStore.getCameraScope(mApp.getAppUi().getCameraId())));
        // Auto exposure must be off, or the camera ignores SENSOR_EXPOSURE_TIME. Example: a stored
        // "0.5" is then sent as 500000000 ns.
        mDeviceController.setParameterRequest(CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_OFF, false);
        mDeviceController.setParameterRequest(CaptureRequest.SENSOR_EXPOSURE_TIME,
                (long) (seconds * 1e9));
    };

    private final CameraCaptureSession.CaptureCallback mCaptureCallback =
            new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                       TotalCaptureResult result) {
            // A result may lack any of these keys, so each ruler moves only when its value is
            // present.
            Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
            if (iso != null) {
                mControlLayout.updateValue(PanelType.ISO, iso);
            }
            Long exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            if (exposureTime != null) {
                // The result gives nanoseconds and the AE ruler takes seconds, so 33333333 ns
                // becomes about 0.0333.
                mControlLayout.updateValue(PanelType.AE, exposureTime / 1e9f);
            }
            Float focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
            // Camera2 reports the focus distance in diopters.
            if (focusDistance != null) {
                mControlLayout.updateValue(PanelType.MF, focusDistance);
            }
        }
    };
}
