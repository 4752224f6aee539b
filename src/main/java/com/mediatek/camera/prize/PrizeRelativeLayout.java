/*
 * Relative layout that can withhold touches from its children while the camera's "more" view is
 * open, and otherwise reports every touch as handled.
 */
package com.mediatek.camera.prize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.mediatek.camera.CameraActivity;

public class PrizeRelativeLayout extends RelativeLayout{
    private boolean mCheckMoreView;

    public PrizeRelativeLayout(Context context) {
        super(context);
    }
	
	public PrizeRelativeLayout(Context context,AttributeSet attrs) {
        super(context,attrs);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean val = false;
        // The getContext cast requires this view to live in a CameraActivity whenever checking is
        // enabled.
        if(mCheckMoreView && ((CameraActivity)getContext()).getAppUi().isMoreViewShow()){
            // the "more" view is showing, so touches are not handled here
            val = false;
        } else {
            super.dispatchTouchEvent(ev);
            // Reports the event as handled whatever the children returned.
            val = true;
        }
        return val;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Consumes touches that no child took, so they do not pass to views behind this one.
        return true;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
    
    public void setCheckMore(boolean check) {
        mCheckMoreView = check;
    }

}
