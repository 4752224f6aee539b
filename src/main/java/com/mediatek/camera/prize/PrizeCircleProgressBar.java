/*
 * Spins this image view without end: the constructor sets up one rotation animator, start() runs
 * it and stop() cancels it, both logging under the same tag.
 */
package com.mediatek.camera.prize;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.mediatek.camera.common.debug.LogHelper;

public class PrizeCircleProgressBar extends ImageView{
    private String TAG = "CircleProgressBar";
    private ObjectAnimator mAnimator;

    public PrizeCircleProgressBar(Context context, AttributeSet attrs){
        super(context, attrs);

        // Turns the view a full 0 to 360 degrees once per second, repeating until cancelled.
        mAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(Animation.INFINITE);
    }

    public void start(){
        LogHelper.i(TAG,"CaptureAnimation start");
        mAnimator.start();
    }

    public void stop(){
        LogHelper.i(TAG,"CaptureAnimation Stop");
        mAnimator.cancel();
    }

}
