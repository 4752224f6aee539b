package com.mitaren.camera.feature.mode.sticker;

import android.text.TextUtils;

/**
 * One sticker template of the catalogue: its icon file, the template path the engine takes, its
 * category and its place in that category. Two items are equal when their templates are.
 */
public class StickerItem {
    /**
     * The catalogue's categories.
     */
    public enum Type {
        EXPRESSION, STICKER, PHOTO_FRAME
    }

    public String iconPath;
    public String template;
    public boolean isSelected;
    public Type type;
    public int order;

    public StickerItem(String iconPath, String template) {
        this.iconPath = iconPath;
        this.template = template;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StickerItem && TextUtils.equals(template, ((StickerItem) o).template);
    }

    @Override
    public int hashCode() {
        return template == null ? 0 : template.hashCode();
    }
}
