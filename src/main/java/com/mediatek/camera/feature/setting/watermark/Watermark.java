package com.mediatek.camera.feature.setting.watermark;

import android.content.Context;

import com.mediatek.camera.R;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.ui.prize.PrizeCameraSettingView;

import java.util.Arrays;
import java.util.List;

/**
 * The watermark setting's row: four items (brand, time, location and the user's own text) that
 * are each on or off, kept as a bit mask of PrizeCameraSettingView.MULTI_ITEM_ARRAY in the
 * global data store; the user's text is kept there too.
 */
public class Watermark extends PrizeCameraSettingView {
    private static final String KEY_WATERMARK = "key_watermark";
    private static final String KEY_USER_WATER = "key_user_watermark";
    private final Context mContext;

    public Watermark(Context context) {
        mContext = context;
    }

    /** Stores the user's watermark text. */
    public static void setUserWaterString(Context context, String text) {
        DataStore store = new DataStore(context);
        store.setValue(KEY_USER_WATER, text, store.getGlobalScope(), true);
    }

    /** The user's watermark text; empty when none was stored. */
    public static String getUserWaterString(Context context) {
        DataStore store = new DataStore(context);
        return store.getValue(KEY_USER_WATER, "", store.getGlobalScope());
    }

    @Override
    public String getKey() {
        return KEY_WATERMARK;
    }

    @Override
    public int getTitle() {
        return R.string.watermark_title;
    }

    @Override
    public List<String> getEntrys() {
        return Arrays.asList(mContext.getResources().getStringArray(R.array.watermark_entries));
    }

    @Override
    public int[] getSubIcons() {
        return new int[] {R.drawable.watermark_brand, R.drawable.watermark_time,
                R.drawable.watermark_location, R.drawable.watermark_user};
    }

    @Override
    public String getValue() {
        DataStore store = new DataStore(mContext);
        return store.getValue(KEY_WATERMARK, "0", store.getGlobalScope());
    }

    @Override
    public int getOrder() {
        return 50;
    }

    @Override
    public int getSettingType() {
        return 2;
    }

    @Override
    public void onValueChanged(String value) {
        DataStore store = new DataStore(mContext);
        store.setValue(KEY_WATERMARK, value, store.getGlobalScope(), true);
    }
}
