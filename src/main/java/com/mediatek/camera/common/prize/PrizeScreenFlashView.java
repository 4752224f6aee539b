/*
 * Draws one black circle whose centre and radius come from
 * FeatureSwitcher.getScreenFlashPosition(), a string of three integers joined by x and parsed once
 * in the constructor. If that string is null or does not split into exactly three parts, no Paint
 * is created and onDraw adds nothing to the base view.
 */
package com.mediatek.camera.common.prize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.mediatek.camera.prize.FeatureSwitcher;

public class PrizeScreenFlashView extends View{
    Point mPoint;
    Paint mPaint;
    int mRadius;
    public PrizeScreenFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String position= FeatureSwitcher.getScreenFlashPosition();
        if(position!=null){
            String[] params = position.split("x");
            if(params!=null && params.length==3){
                // Each part is parsed on its own, so one bad number falls back to 0 alone; for
                // example "100x200xabc" gives centre (100,200) and radius 0.
                int  x=0, y=0, radius=0;
                try{
                    x=Integer.parseInt(params[0]);
                }catch (Exception e){e.printStackTrace();}
                try{
                    y=Integer.parseInt(params[1]);
                }catch (Exception e){e.printStackTrace();}
                try{
                    radius=Integer.parseInt(params[2]);
                }catch (Exception e){e.printStackTrace();}

                mPoint = new Point(x,y);
                mRadius = radius;
                mPaint = new Paint();
                mPaint.setColor(Color.BLACK);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mPaint!=null)
            canvas.drawCircle(mPoint.x,mPoint.y,mRadius,mPaint);
    }
}
