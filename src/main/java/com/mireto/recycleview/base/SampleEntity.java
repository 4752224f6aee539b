package com.mireto.recycleview.base;

/**
 * One tile of a drag grid: its text, icon and mode name, whether it may be dragged and whether
 * others may be dropped on its place, and whether it is the full-width line between sections.
 */
public class SampleEntity {
    private final String mText;
    private final int mIcon;
    private final String mModeName;
    private boolean mDragEnable = true;
    private boolean mDropEnable = true;
    private boolean mLineView;

    public SampleEntity(String text, int icon, String modeName) {
        mText = text;
        mIcon = icon;
        mModeName = modeName;
    }

    public String getText() {
        return mText;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getModeName() {
        return mModeName;
    }

    public boolean isDragEnable() {
        return mDragEnable;
    }

    public void setDragEnable(boolean enable) {
        mDragEnable = enable;
    }

    public boolean isDropEnable() {
        return mDropEnable;
    }

    public void setDropEnable(boolean enable) {
        mDropEnable = enable;
    }

    public boolean isLineView() {
        return mLineView;
    }

    public void setLineView(boolean lineView) {
        mLineView = lineView;
    }
}
