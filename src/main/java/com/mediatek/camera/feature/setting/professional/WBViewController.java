/*
 * Five panel views map by index onto parallel arrays of AWB mode, stored string, label and item
 * icon, so a pick at index i uses entry i of each array. Taps on views 1 to 4, the auto click and
 * reset all go through select, which marks the view, reports the label and icon, requests the mode
 * and stores the value. restore only marks the view and reports; it sends no camera request. All
 * five arrays must keep the same order and length.
 */
package com.mediatek.camera.feature.setting.professional;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.widget.ImageView;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;

import java.util.Arrays;

/**
 * White balance panel: auto, incandescent, daylight, fluorescent and cloudy. A pick sets the AWB
 * mode and is stored; the item shows auto as text and the other modes as their icon.
 */
public class WBViewController extends BasePanelViewController {
    /**
     * Index 0 is the auto view, the same id that getAutoViewId returns, so the base class wires
     * its click and init here leaves it alone.
     */
    private static final int[] VIEW_IDS = {R.id.iv_auto, R.id.iv_incandescent, R.id.iv_daylight,
            R.id.iv_fluorescent, R.id.iv_cloudy};
    private static final int[] AWB_MODES = {CaptureRequest.CONTROL_AWB_MODE_AUTO,
            CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT,
            CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT,
            CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT};
    private static final String[] VALUES = {"auto", "incandescent", "daylight", "fluorescent",
            "cloudy-daylight"};
    private static final int[] TEXTS = {R.string.pref_promode_value_auto,
            R.string.pref_camera_whitebalance_entry_incandescent,
            R.string.pref_camera_whitebalance_entry_daylight,
            R.string.pref_camera_whitebalance_entry_warm_fluorescent,
            R.string.pref_camera_whitebalance_entry_cloudy};
    /**
     * Auto's icon entry is 0, which makes the item show the auto label as text instead of an icon.
     */
    private static final int[] ICONS = {0, R.drawable.prize_scence_incandescent_selector,
            R.drawable.prize_scence_daylight_selector, R.drawable.prize_scence_fluorescent_selector,
            R.drawable.prize_scence_cloudy_selector};
    private final ImageView[] mViews = new ImageView[VIEW_IDS.length];

    public WBViewController(IApp app, Context context, OnValueUpdateCallback callback) {
        super(app, context, callback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.prize_pro_wb_panel;
    }

    @Override
    protected int getAutoViewId() {
        return R.id.iv_auto;
    }

    @Override
    protected boolean showAutoView() {
        return true;
    }

    @Override
    public void init() {
        super.init();
        for (int i = 0; i < VIEW_IDS.length; i++) {
            mViews[i] = mPanelView.findViewById(VIEW_IDS[i]);
            final int index = i;
            // View 0 already has the base listener, which calls onAutoClicked and so select(0).
            // Setting a listener on it here would replace that one.
            if (i > 0) {
                mViews[i].setOnClickListener(view -> select(index));
            }
        }
    }

    private void select(int index) {
        showSelected(index);
        // Without a parameter listener the request is dropped, but the value is still marked,
        // shown and stored.
        setParameterRequest(CaptureRequest.CONTROL_AWB_MODE, AWB_MODES[index]);
        mDataStore.setValue("key_white_balance", VALUES[index], getCameraScope(), true);
    }

    private void showSelected(int index) {
        for (int i = 0; i < mViews.length; i++) {
            mViews[i].setSelected(i == index);
        }
        notifyValueUpdate(mContext.getString(TEXTS[index]), ICONS[index]);
    }

    /**
     * Replaces the base behaviour, so auto and reset also request CONTROL_AWB_MODE_AUTO and store
     * "auto", instead of only updating the label.
     */
    @Override
    protected void onAutoClicked() {
        select(0);
    }

    @Override
    protected String getCurrentValue() {
        return mDataStore.getValue("key_white_balance", VALUES[0], getCameraScope());
    }

    @Override
    public void restore() {
        // A stored "cloudy-daylight" gives index 4 and the cloudy icon. An unknown or missing
        // value gives indexOf -1, which max turns into 0, so the panel shows auto.
        showSelected(Math.max(0, Arrays.asList(VALUES).indexOf(getCurrentValue())));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This relies on init having filled mViews; before init every entry is null.
        for (ImageView view : mViews) {
            view.setEnabled(enabled);
        }
    }

    @Override
    public void setSoundEffects(boolean enable) {
        super.setSoundEffects(enable);
        for (ImageView view : mViews) {
            view.setSoundEffectsEnabled(enable);
        }
    }
}
