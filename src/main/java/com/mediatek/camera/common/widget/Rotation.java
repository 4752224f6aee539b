package com.mediatek.camera.common.widget;

import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * The turn of a rotatable view against the device orientation, animated at 270 degrees per second
 * the shorter way round.
 */
class Rotation {
    private static final int ANIMATION_SPEED = 270;
    private final View mView;
    private int mCurrentDegree;
    private int mStartDegree;
    private int mTargetDegree;
    private boolean mClockwise;
    private long mAnimationStartTime;
    private long mAnimationEndTime;

    Rotation(View view) {
        mView = view;
    }

    /** Turns the view to stand upright at the given device orientation, in degrees. */
    void setOrientation(int degree, boolean animation) {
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
        mView.invalidate();
    }

    /** The degree to draw at now; asks for the next frame while the turn runs. */
    int currentDegree() {
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = mStartDegree
                        + ANIMATION_SPEED * (mClockwise ? deltaTime : -deltaTime) / 1000;
                mCurrentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                mView.invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        return mCurrentDegree;
    }
}
