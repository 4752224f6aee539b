/*
 * Holds a start angle, sweep angle and color as ints, exposed only through read-only getters.
 */
package com.mediatek.camera.prize;

public class PrizeHighlightCR {
    
    private  int mStartAngle;
    private int mSweepAngle;
    private  int mColor;
    
    public int getStartAngle() {
        return mStartAngle;
    }
    public int getSweepAngle() {
        return mSweepAngle;
    }
    public int getColor() {
        return mColor;
    }
    

}
