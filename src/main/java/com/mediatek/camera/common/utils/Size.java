/*
 * Immutable pixel dimensions whose toString gives the "WxH" text form, for example 4000x3000.
 */
package com.mediatek.camera.common.utils;

/**
 * A width and a height in pixels.
 */
public class Size {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
