/*
 * Exposure compensation ruler offering seven whole steps from -3 to 3, with 0 checked by default.
 * The base ScrollRulerViewController uses these overrides to supply the item list, the stored
 * value and the text for a value. A picked value is sent as CONTROL_AE_EXPOSURE_COMPENSATION and
 * stored under "key_exposure" for the current camera's scope. The auto action sets 0 for the
 * current and other camera ids, sends 0 and moves the ruler back to the middle item.
 */
package com.mediatek.camera.feature.setting.professional;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;

import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.prize.RulerItem;

import java.util.ArrayList;

/**
 * Ruler view controller to show and confirm exposure compensation values.
 */

public class EVViewController extends ScrollRulerViewController {

    /**
     * Index 3 holds "0", so it serves both as the default checked item and as the value the auto
     * action restores.
     */
    private final String[] mEvStrings = { "-3", "-2", "-1", "0", "1", "2", "3" };
    private ArrayList<RulerItem> mEVItems;

    /**
     * Instantiates a new ev view controller.
     *
     * @param app                   the app
     * @param context               the context
     * @param onValueUpdateCallback the value update callback
     */
    public EVViewController(IApp app, Context context,
                            BasePanelViewController.OnValueUpdateCallback onValueUpdateCallback) {
        super(app, context, onValueUpdateCallback);
    }

    @Override
    protected ArrayList<RulerItem> getList(){
        // Built lazily once and then reused, so the checked flag set in initEVItems only applies
        // to the first build.
        if (mEVItems == null) {
            initEVItems();
        }
        return mEVItems;
    }

    private void initEVItems(){
        mEVItems = new ArrayList<>();
        for(int i=0; i<mEvStrings.length; i++){
            // Each label parses straight to its ruler value, for example "-3" gives -3.0f.
            RulerItem item = new RulerItem(Float.parseFloat(mEvStrings[i]),true, mEvStrings[i], true);
            if(i==3) item.isChecked = true;
            mEVItems.add(item);
        }
    }

    @Override
    protected String getDisplayText(float value) {
        return getValueString(value);
    }

    @Override
    protected String getValueString(float value) {
        //value --> -3  -2  -1  0  1  2  3
        //pos   -->   0   1   2  3  4  5  6
        return String.valueOf((int)value);
    }

    @Override
    protected String getCurrentValue() {
        // Returns "0" when nothing has been stored for this camera scope.
        return mDataStore.getValue("key_exposure", Integer.toString(0),
                getCameraScope());
    }

    @Override
    public void onValueChanged(int position, float value) {
        int exposureValue = (int) value;
        String valueStr = String.valueOf(exposureValue);
        notifyValueUpdate(getDisplayText(value));
        // Camera2 reads this key as a count of compensation steps, so the integer goes through
        // unscaled.
        setParameterRequest(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureValue);
        mDataStore.setValue("key_exposure", valueStr,
                mDataStore.getCameraScope(mApp.getAppUi().getCameraId()), true);
        vibrate();
    }

    @Override
    protected void onAutoClicked() {
        super.onAutoClicked();
        mDataStore.setValueSyncOtherCameraId(String.valueOf(mApp.getAppUi().getCameraId()),
                "key_exposure", mEvStrings[3], true);
        setParameterRequest(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        // Position 3 is the "0" item, matching the value just stored and sent.
        mRulerView.reset(3);
        notifyValueUpdate(mEvStrings[3]);
    }
}
