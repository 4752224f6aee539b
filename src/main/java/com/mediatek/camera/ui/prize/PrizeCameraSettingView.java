/*
 * A setting view whose getters all return fixed values: a constant key and title, order 60, type
 * 0, value "on", disabled but clickable, two icons, and an on/off value list. refreshView and
 * onValueChanged do nothing. Two static helpers convert between list values and real values using
 * a ".off" suffix.
 */
package com.mediatek.camera.ui.prize;

import com.mediatek.camera.R;
import com.mediatek.camera.common.setting.ICameraSettingView;

import java.util.ArrayList;
import java.util.List;

public class PrizeCameraSettingView implements ICameraSettingView {
    public String getKey() {
        return "key_?";
    }

    public int getTitle() {
        return R.string.pref_camera_coloreffect_entry_none;
    }

    public List<String> getEntrys() {
        return null;
    }

    /**
     * getSettingType always returns 0, so this always yields ["on", "off"].
     */
    public List<String> getEntryValues() {
        List<String> entryValues = null;
        if (getSettingType() == 0) {
            entryValues = new ArrayList<>(2);
            entryValues.add("on");
            entryValues.add("off");
        }
        return entryValues;
    }

    public int[] getIcons() {
        return new int[]{
                R.drawable.beautiful_catchlight_f,
                R.drawable.beautiful_catchlight_n,
        };
    }

    public static final int[] MULTI_ITEM_ARRAY = {1, 2, 4, 8};
    public static final int[] MULTI_ITEM_ARRAY_LAVA= {1, 2, 8};
    /**
     * Any value ending in ".off" collapses to "off", and other values pass through unchanged. For
     * example, "hdr.off" gives "off", "hdr" stays "hdr", and null gives null.
     */
    public static String toRealValue(String listValue) {
        if (listValue == null)
        {
            return null;
        }

        // values ending with .off are disabled
        if (listValue.endsWith(".off") ) {
            return "off";
        }
        return listValue ;
    }

    /**
     * Strips the suffix but keeps the prefix, so "hdr.off" gives "hdr". indexOf cuts at the first
     * ".off", so "a.off.off" gives "a". Null or empty input gives null.
     */
    public static String toListValue(String realValue) {
        if (realValue == null || realValue.length() < 1)
        {
            return null;
        }

        if(realValue.endsWith(".off") ) {
            return realValue.substring(0, realValue.indexOf(".off"));
        }
        return realValue;
    }

    public int[] getDisableIcons() {
        return null;
    }

    public int[] getLightIcons() {
        return new int[] {
                R.drawable.beautiful_catchlight_f,
                R.drawable.beautiful_catchlight_n,
        };
    }

    public int[] getSubIcons() {
        return null;
    }

    public int[] getSubIconsLight() {
        return null;
    }

    @Override
    public void refreshView() {

    }

    public String getValue() {
        return "on";
    }

    public int getOrder() {
        return 60;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public boolean isClickable() {
        return true;
    }

    public int getSettingType() {
        return 0;
    }

    public void onValueChanged(String value) {
    }
}
