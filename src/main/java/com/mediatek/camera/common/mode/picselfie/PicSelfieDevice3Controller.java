/*
 * Extends the photo camera2 device controller so each quick-preview request also carries the
 * picselfie vendor keys: the mode key is set to on and the strength key takes the value from the
 * app UI. Both keys are looked up once, in the constructor, from the device description for the
 * current camera id. A callback then gets the builder to add its own settings. The constructor
 * also passes on the current gravity-sensor orientation.
 */
package com.mediatek.camera.common.mode.picselfie;

import android.hardware.camera2.CaptureRequest;

import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.loader.DeviceDescription;
import com.mediatek.camera.common.mode.CameraApiHelper;
import com.mediatek.camera.common.mode.photo.device.PhotoDevice2Controller;

/**
 * capture api 2 implementation.
 */

public class PicSelfieDevice3Controller extends PhotoDevice2Controller {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(PicSelfieDevice3Controller.class.getSimpleName());
    //add prize keys
    private CaptureRequest.Key<int[]> mPrizeKey_ARCSOFT_PICSELFIE_MODE;
    private CaptureRequest.Key<int[]> mPrizeKey_ARCSOFT_PICSELFIE_STRENGTH;
    /**
     * Called from configureQuickPreview with the same builder, whether or not the vendor keys were
     * found.
     */
    interface PicselfieDeviceCallback{
         void onPreCapture(CaptureRequest.Builder builder);
    }
    private PicselfieDeviceCallback mCallback;
    public PicSelfieDevice3Controller(IApp app, ICameraContext context, PicselfieDeviceCallback callback) {
        super(app, context);
        mCallback = callback;
        initPrizeKeys2();
        updateGSensorOrientation(mApp.getGSensorOrientation());
    }

    /**
     * The map is keyed by the camera id as a string; a null description leaves both keys null, so
     * no picselfie keys are set.
     */
    protected void initPrizeKeys2(){
        DeviceDescription description = (DeviceDescription) CameraApiHelper.getDeviceSpec(mApp.getActivity()
                .getApplicationContext()).getDeviceDescriptionMap().get(String.valueOf(mApp.getAppUi()
                .getCameraId()));
        if(description != null){
            mPrizeKey_ARCSOFT_PICSELFIE_MODE = description.getPrizeKey_ARCSOFT_PICSELFIE_MODE();
            mPrizeKey_ARCSOFT_PICSELFIE_STRENGTH = description.getPrizeKey_ARCSOFT_PICSELFIE_STRENGTH();
        }
    }
    @Override
    protected void configureQuickPreview(CaptureRequest.Builder request) {
        super.configureQuickPreview(request);
        if(request != null && mPrizeKey_ARCSOFT_PICSELFIE_MODE != null){
            request.set(mPrizeKey_ARCSOFT_PICSELFIE_MODE, booleanToIntArray(true));
            // Strength is only set when the mode key also exists.
            if(mPrizeKey_ARCSOFT_PICSELFIE_STRENGTH != null) {
                request.set(mPrizeKey_ARCSOFT_PICSELFIE_STRENGTH,
                        intToIntArray(mApp.getAppUi().getPicselfieStrength()));
            }
        }
        // Runs after the vendor keys are set, so the callback sees them and can override them.
        if(mCallback != null){
            mCallback.onPreCapture(request);
        }
    }

    @Override
    protected int[] booleanToIntArray(boolean booleanValue) {
        // The keys are typed int[], so true becomes {1} and false {0}.
        int[] value = new int[1];
        value[0] = booleanValue ? 1 : 0;
        return value;
    }
    protected int[] intToIntArray(int value) {
        int[] intValue = new int[1];
        intValue[0] = value;
        return intValue;
    }
}
