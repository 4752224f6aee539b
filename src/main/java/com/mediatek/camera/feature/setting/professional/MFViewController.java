/*
 * Manual focus ruler built from a focus-distance range in camera2 diopters, with 0.2 for the
 * infinity end and 14.29 for the macro end unless an "inf:macro" setting overrides them.
 * initMFItems fills 46 items from the macro end down to infinity and keeps the range ends for
 * getDisplayText. A picked value turns AF off, sends LENS_FOCUS_DISTANCE, stores the distance
 * under "key_manualaf" and publishes it as "key_mf_value". The auto action brings back
 * continuous-picture AF and stores "auto". reset reports "key_reset_mf" only when manual focus was
 * active beforehand.
 */
package com.mediatek.camera.feature.setting.professional;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.relation.StatusMonitor;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mediatek.camera.prize.RulerItem;

import java.util.ArrayList;

/**
 * Ruler view controller to show and confirm manual focus values.
 */

public class MFViewController extends ScrollRulerViewController {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(MFViewController.class.getSimpleName());
    private ArrayList<RulerItem> mMFItems;
    private StatusMonitor.StatusResponder mResetResponder;
    private StatusMonitor.StatusResponder mStatusMFResponder;

    /**
     * Range ends saved by initMFItems; getDisplayText reads them, so it relies on getList having
     * run first.
     */
    private float mMacroValue;
    private float mInfValue;

    /**
     * Instantiates a new mf view controller.
     *
     * @param app                   the app
     * @param context               the context
     * @param onValueUpdateCallback the value update callback
     */
    public MFViewController(IApp app, Context context,
                            BasePanelViewController.OnValueUpdateCallback onValueUpdateCallback) {
        super(app, context, onValueUpdateCallback);
        if (mStatusMFResponder == null) {
            mStatusMFResponder = mStatusMonitor.getStatusResponder("key_mf_value");
        }
    }

    @Override
    protected ArrayList<RulerItem> getList(){
        if (mMFItems == null) {
            initMFItems();
        }
        return mMFItems;
    }

    private void initMFItems() {
        if(mMFItems==null){
            mMFItems = new ArrayList<>();
        }else{
            mMFItems.clear();
        }
        // The setting has the form "inf:macro", so "0.5:10" sets infinity to 0.5 and macro to 10;
        // any other number of parts keeps the defaults.
        String customFocusDistanceRange = FeatureSwitcher.getCustomFocusDistanceRange().trim();
        float infinityFocus = 0.2f;
        float macroFocus = 14.29f;
        if (!TextUtils.isEmpty(customFocusDistanceRange.trim())) {
            String[] range = customFocusDistanceRange.split(":");
            if (range.length == 2) {
                try {
                    // If the first number parses and the second fails, infinity keeps the parsed
                    // value and macro keeps its default.
                    infinityFocus = Float.parseFloat(range[0]);
                    macroFocus = Float.parseFloat(range[1]);
                } catch (Exception e) {
                    LogHelper.e(TAG, "parse range error, please check:" + customFocusDistanceRange +" , " + e.getMessage());
                }
            }
        }
        mInfValue = infinityFocus;
        mMacroValue = macroFocus;
        int devnum = 45;
        // With the defaults the step is (14.29 - 0.2) / 45, about 0.313, between neighbouring
        // items.
        float step = (macroFocus - infinityFocus) / devnum;
        float value = 0f;
        int stepNum = 0;
        // Items run from the macro end down to the infinity end; every fifth one is a key scale.
        boolean isKeyScale;
        // devnum runs from 45 down to 0, so the list holds 46 items from 14.29 down to 0.2. The 10
        // key scales fall at devnum 45, 40 and so on down to 0, and the counter is raised before
        // each one is added. Key scales are labelled "1" to "10", and each item in between carries
        // the label of the key scale before it.
        while(devnum>=0){
            value = devnum*step + infinityFocus;
            isKeyScale =  (devnum%5==0);
            if(isKeyScale) stepNum++;
            mMFItems.add(new RulerItem(value, isKeyScale, String.valueOf(stepNum),false));
            devnum--;
        }
        // The first item is the macro end and the last is the infinity end, so each end gets its
        // own icon pair.
        RulerItem item = mMFItems.get(0);
        item.icon = getBitmap(R.drawable.prize_pro_mf_nera_normal);
        item.iconChecked = getBitmap(R.drawable.prize_pro_mf_nera_check);
        item.showIcon = true;

        item = mMFItems.get(mMFItems.size()-1);
        item.icon = getBitmap(R.drawable.prize_pro_mf_far_normal);
        item.iconChecked = getBitmap(R.drawable.prize_pro_mf_far_check);
        item.showIcon = true;
    }

    @Override
    public void onValueChanged(int position, float value) {
        // Camera2 only uses LENS_FOCUS_DISTANCE while AF mode is OFF, so AF is switched off before
        // the distance is sent.
        setParameterRequest(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF, false);
        notifyValueUpdate(getDisplayText(value));
        //set focus value.
        setParameterRequest(CaptureRequest.LENS_FOCUS_DISTANCE, value);
        mDataStore.setValue("key_manualaf", String.valueOf(value), getCameraScope(), true);
        if(mStatusMFResponder!=null){
            mStatusMFResponder.statusChanged("key_mf_value", String.valueOf(value));
        }
        // position indexes the list built above; the device vibrates only on the key-scale ticks
        // at every fifth item.
        if(mMFItems.get(position).isKeyScale)vibrate();
        setAutoViewSelected(false);
    }

    @Override
    protected String getDisplayText(float focusDistance) {
        // Shows how close the lens is to infinity as a fraction from 0.00 at macro to 1.00 at
        // infinity. With the defaults, a distance of 7.245 gives (7.045 / 14.09) = 0.5, so it
        // shows "0.50". An empty or reversed range gives an empty string.
        float distance = mMacroValue - mInfValue;
        if(distance<=0){
            return "";
        }
        // Distances below infinity are clamped to show 1.00; distances beyond macro go negative
        // and are clamped to 0.
        if (focusDistance < mInfValue) focusDistance = mInfValue;
        float value = (focusDistance - mInfValue) / distance;
        value = 1.0f - value;
        if (value < 0) value = 0;
        return String.format("%.2f", value);
    }

    @Override
    protected boolean isAscendOrder() {
        // The list runs from the macro value down to infinity, so values fall as the index rises.
        return false;
    }

    @Override
    protected void onAutoClicked() {
        super.onAutoClicked();
        mDataStore.setValueSyncOtherCameraId(String.valueOf(mApp.getAppUi().getCameraId()),
                "key_manualaf", "auto", true);
        setParameterRequest(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        if(mStatusMFResponder!=null){
            mStatusMFResponder.statusChanged("key_mf_value", "auto");
        }
        mRulerView.reset();
    }

    @Override
    protected String getCurrentValue() {
        return mDataStore.getValue("key_manualaf", "auto", getCameraScope());
    }

    /**
     * Sends "on" for "key_reset_mf" only when the stored focus was a manual distance before the
     * reset. The responder is fetched on the first call.
     */
    @Override
    public void reset() {
        // Read before super.reset(), which stores "auto".
        String value = getCurrentValue();
        super.reset();
        if (mResetResponder == null) {
            mResetResponder = mStatusMonitor.getStatusResponder("key_reset_mf");
        }
        if (!isAuto(value)) {
            mResetResponder.statusChanged("key_reset_mf", "on");
        }
    }

    @Override
    protected boolean showAutoView() {
        return true;
    }
}
