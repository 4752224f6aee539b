/*
 * Builds the shutter-time ruler once, turns each time into a label and a stored seconds string,
 * and on a pick or an auto tap writes the data store before signalling the shutter responder. The
 * first call to getList decides which list of times is used, and that choice holds for the life of
 * the controller.
 */
package com.mediatek.camera.feature.setting.professional;

import android.content.Context;

import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.relation.StatusMonitor;
import com.mediatek.camera.prize.RulerItem;

import java.util.ArrayList;

/**
 * Shutter speed panel: a ruler of exposure times (up to 30 s where the camera allows exposures
 * that long) plus auto. A pick stores key_shutter_speed in seconds ("Auto" for auto) and
 * announces key_shutter_change ("1", or "auto"), which the mode applies to the camera.
 */
public class AEViewController extends ScrollRulerViewController {
    private static final String SHUTTER_AUTO = "Auto";
    private static final float[] SHORT_TIMES = {0.00125f, 0.002f, 0.01f, 0.05f, 0.1f, 0.2f};
    private static final float[] LONG_TIMES = {0.00125f, 0.002f, 0.01f, 1f, 8f, 16f, 30f};
    private ArrayList<RulerItem> mAEItems;
    private StatusMonitor.StatusResponder mShutterResponder;

    public AEViewController(IApp app, Context context, OnValueUpdateCallback callback) {
        super(app, context, callback);
        // The responder comes from the status monitor that the base constructor chose for the
        // camera open at that time, so the announcements go to that camera.
        mShutterResponder = mStatusMonitor.getStatusResponder("key_shutter_change");
    }

    @Override
    protected ArrayList<RulerItem> getList() {
        if (mAEItems == null) {
            mAEItems = new ArrayList<>();
            // A maximum shutter of 30 s or more selects the seven times that end at 30 s. Anything
            // less gives the six that end at 0.2 s. Because the items are cached, a later change
            // in the maximum has no effect.
            float[] times = mApp.getAppUi().getMaxShutterValue() >= 30.0 ? LONG_TIMES : SHORT_TIMES;
            for (float time : times) {
                mAEItems.add(new RulerItem(time, true, getDisplayText(time), true));
            }
        }
        return mAEItems;
    }

    /** 0.01 s shows as "1/100", 8 s as "8". */
    @Override
    protected String getDisplayText(float value) {
        // Fractions show as one over the rounded reciprocal: 0.00125 gives 1/0.00125 = 800, shown
        // as "1/800", and 0.002 shows as "1/500".
        return value >= 1 ? String.valueOf(Math.round(value)) : "1/" + Math.round(1 / value);
    }

    /** Seconds as stored: "0.01", "8". */
    @Override
    protected String getValueString(float value) {
        // Fractions keep Float.toString, so 0.00125f is stored as "0.00125". Whole seconds are
        // rounded, so 16f is stored as "16", not "16.0".
        return value >= 1 ? String.valueOf(Math.round(value)) : String.valueOf(value);
    }

    @Override
    protected String getCurrentValue() {
        return mDataStore.getValue("key_shutter_speed", SHUTTER_AUTO, getCameraScope());
    }

    @Override
    public boolean isAuto(String value) {
        return SHUTTER_AUTO.equals(value);
    }

    @Override
    protected boolean showAutoView() {
        return true;
    }

    @Override
    public void onValueChanged(int position, float value) {
        notifyValueUpdate(getDisplayText(value));
        // The time is stored before key_shutter_change is announced, so a listener that reads
        // key_shutter_speed on that signal finds the new time.
        mDataStore.setValue("key_shutter_speed", getValueString(value), getCameraScope(), true);
        mShutterResponder.statusChanged("key_shutter_change", "1");
        vibrate();
        setAutoViewSelected(false);
    }

    @Override
    protected void onAutoClicked() {
        super.onAutoClicked();
        // Auto is written with a different store call from a manual pick: it is keyed by the
        // current camera id as a string, not by getCameraScope.
        mDataStore.setValueSyncOtherCameraId(String.valueOf(mApp.getAppUi().getCameraId()),
                "key_shutter_speed", SHUTTER_AUTO, true);
        mShutterResponder.statusChanged("key_shutter_change", "auto");
        mRulerView.reset();
    }
}
