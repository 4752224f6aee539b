package com.mediatek.camera.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that draws its content turned against the device orientation, so that it
 * stands upright.
 */
public class RotateImageView extends ImageView {
    private final Rotation mRotation = new Rotation(this);

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the content to stand upright at the given device orientation, in degrees. */
    public void setOrientation(int degree, boolean animation) {
        mRotation.setOrientation(degree, animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.rotate(-mRotation.currentDegree(), getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
