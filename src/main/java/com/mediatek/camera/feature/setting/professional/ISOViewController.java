/*
 * ISO ruler whose items come from a comma-separated configured list, or 100, 200, 400 and 800 when
 * that string is empty. A picked value is wrapped in a one-element int array and sent through a
 * request key that the device description gives for the current camera id. The value is also
 * stored under "key_iso". The string "0" stands for auto ISO: it is the stored default and the
 * value the auto action writes for every camera id.
 */
package com.mediatek.camera.feature.setting.professional;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;

import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.loader.DeviceDescription;
import com.mediatek.camera.common.mode.CameraApiHelper;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mediatek.camera.prize.RulerItem;

import java.util.ArrayList;

public class ISOViewController extends ScrollRulerViewController {
    /**
     * isAuto compares stored values against this string, and getCurrentValue returns it when
     * nothing is stored.
     */
    private static final String ISO_VALUE_AUTOISO = "0";

    private ArrayList<RulerItem> mISOItems;
    /**
     * Stays null when the current camera id has no device description, and then values are stored
     * but never sent.
     */
    private CaptureRequest.Key<int[]> mKeyIsoRequestValue = null;

    public ISOViewController(IApp app, Context context,
                             BasePanelViewController.OnValueUpdateCallback onValueUpdateCallback) {
        super(app, context, onValueUpdateCallback);
        // The description map is keyed by the camera id as a string.
        DeviceDescription deviceDescription =
                (DeviceDescription) CameraApiHelper.getDeviceSpec(mApp.getActivity())
                        .getDeviceDescriptionMap().get(String.valueOf(mApp.getAppUi().getCameraId()));
        if (deviceDescription != null){
            mKeyIsoRequestValue = deviceDescription.getKeyIsoRequestMode();
        }
    }

    @Override
    protected ArrayList<RulerItem> getList() {
        if (mISOItems == null) {
            initISOItems();
        }
        return mISOItems;
    }

    private void initISOItems(){
        mISOItems = new ArrayList<>();
        String iso = FeatureSwitcher.getProIsoValue();
        String[] isoStrings = null;
        // Spaces are stripped before splitting, so " 100, 200 ,3200" gives three items. A
        // non-numeric entry makes Integer.valueOf below throw NumberFormatException, and nothing
        // here catches it.
        if(!TextUtils.isEmpty(iso)) isoStrings = iso.replace(" ","").split(",");
        else isoStrings = new String[]{"100","200","400","800"};
        for(int i= 0; i<isoStrings.length; i++){
            int value = Integer.valueOf(isoStrings[i]);
            mISOItems.add(new RulerItem(value,true, isoStrings[i], true));
        }
    }

    @Override
    public void onValueChanged(int position, float value) {
        // The device key is typed int[], so even a single ISO value travels as a one-element
        // array.
        final int[] isoValue = new int[1];
        isoValue[0] = (int) value;
        notifyValueUpdate(getDisplayText(value));
        if(mKeyIsoRequestValue!=null)setParameterRequest(mKeyIsoRequestValue, isoValue);
        mDataStore.setValue("key_iso", String.valueOf(isoValue[0]), mDataStore
                .getCameraScope(mApp.getAppUi().getCameraId()), true);
        vibrate();
        // Picking a ruler value turns off the auto button's selected state.
        setAutoViewSelected(false);
    }

    @Override
    protected void onAutoClicked() {
        super.onAutoClicked();
        final int[] isoValue = new int[1];
        // The auto sentinel "0" is parsed back to 0 and sent through the same key as a manual ISO.
        isoValue[0] = Integer.valueOf(ISO_VALUE_AUTOISO);
        mDataStore.setValueSyncOtherCameraId(String.valueOf(mApp.getAppUi().getCameraId()),
                "key_iso", String.valueOf(isoValue[0]), true);
        // -1 is passed instead of an item index because auto ISO has no ruler item.
        mRulerView.reset(-1);
        if(mKeyIsoRequestValue!=null)setParameterRequest(mKeyIsoRequestValue, isoValue);
    }

    @Override
    protected String getDisplayText(float value) {
        return getValueString(value);
    }

    @Override
    protected String getValueString(float value) {
        return String.valueOf((int)value);
    }

    @Override
    protected String getCurrentValue() {
        return mDataStore.getValue("key_iso", ISO_VALUE_AUTOISO,
                getCameraScope());
    }

    @Override
    public boolean isAuto(String value) {
        return TextUtils.equals(ISO_VALUE_AUTOISO, value);
    }

    @Override
    protected boolean showAutoView() {
        return true;
    }
}
