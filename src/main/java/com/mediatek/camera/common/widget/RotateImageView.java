package com.mediatek.camera.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * An image view that draws its image turned against the device orientation, so that the icon
 * stands upright; the turn is animated at 270 degrees per second the shorter way round.
 */
public class RotateImageView extends ImageView {
    private static final int ANIMATION_SPEED = 270;
    private int mCurrentDegree;
    private int mStartDegree;
    private int mTargetDegree;
    private boolean mClockwise;
    private long mAnimationStartTime;
    private long mAnimationEndTime;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the image to stand upright at the given device orientation, in degrees. */
    public void setOrientation(int degree, boolean animation) {
        int target = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (target == mTargetDegree) {
            return;
        }
        mTargetDegree = target;
        if (animation) {
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
            int diff = mTargetDegree - mCurrentDegree;
            diff = diff < 0 ? diff + 360 : diff;
            diff = diff > 180 ? diff - 360 : diff;
            mClockwise = diff >= 0;
            mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
        } else {
            mCurrentDegree = mTargetDegree;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = mStartDegree
                        + ANIMATION_SPEED * (mClockwise ? deltaTime : -deltaTime) / 1000;
                mCurrentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        int saveCount = canvas.save();
        canvas.rotate(-mCurrentDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
