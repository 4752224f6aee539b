package com.mediatek.camera.prize;

import android.graphics.Bitmap;

/**
 * One item of a ScrollRuler: its value, its tick and label, and the icons drawn in place of the
 * label where showIcon is set.
 */
public class RulerItem {
    public float value;
    /** A key scale gets a long tick and its label. */
    public boolean isKeyScale;
    public String text;
    /** The ruler draws minor ticks between this item and the next. */
    public boolean hasSubScale;
    public boolean isChecked;
    public Bitmap icon;
    public Bitmap iconChecked;
    public boolean showIcon;

    public RulerItem(float value, boolean isKeyScale, String text, boolean hasSubScale) {
        this.value = value;
        this.isKeyScale = isKeyScale;
        this.text = text;
        this.hasSubScale = hasSubScale;
    }
}
