/*
 * Round badge view that fills a circle in the color_arc color, outlines it in white and draws
 * either centered text or a centered bitmap on top. The center is half the measured size and is
 * recomputed in onMeasure, so it stays at 0,0 until the view has been measured. The radius comes
 * from the horizontal center only, so in a view that is not square the circle's size follows the
 * width. When text is off it draws mDrawBitmap, or the scence_auto drawable if no bitmap is set.
 */
package com.mediatek.camera.feature.setting.professional;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mediatek.camera.R;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.utils.CameraUtil;

public class PrizeArcView extends View {
    /**
     * Set by initUI to half the measured width and height.
     */
    private int mCenerX = 0;
    private int mCenerY = 0;
    private Context mContext;
    Paint mPaint;
    Paint mPaintText;
    Paint mPaintImage;
    /**是否绘制文字*/
    private boolean mIsDrawText = true;
    /**绘制文字的内容*/
    private String mDeawText = "";


    private Bitmap mDrawBitmap;

    public PrizeArcView(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public PrizeArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public PrizeArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initUI();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogHelper.i("","ondraw");
        mPaint =  new Paint();
        mPaintText = new Paint();
        mPaintImage = new Paint();

        mPaint.setColor(getResources().getColor(R.color.color_arc));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // For a view 48dp wide the center is at 24dp, so the radius is 22dp and a 2dp margin is
        // left for the outline.
        canvas.drawCircle(mCenerX, mCenerY, mCenerX-dpToPx(2), mPaint);

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dpToPx(1));
        // The 1dp outline sits on the same radius and extends half its width outward, staying
        // inside the 2dp margin.
        canvas.drawCircle(mCenerX, mCenerY, mCenerX - dpToPx(2), mPaint);

        if(mIsDrawText){
            mPaintText.setColor(Color.WHITE);
            mPaintText.setTextSize(dpToPx(14));
            Paint.FontMetrics fm = mPaintText.getFontMetrics();
            //计算y轴，由于写字时始终以基线写，所以需要居中写字就必须将基线下移文字高度的一半
            float y = mCenerY + ((fm.bottom - fm.top) / 2 - fm.bottom);
            //文字水平方向居中
            mPaintText.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mDeawText,mCenerX,y,mPaintText);
        }else {
            BitmapFactory.Options opt =new BitmapFactory.Options();
            Bitmap autoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.scence_auto, opt);
            // Each bitmap is centered by subtracting half of its width and height from the view
            // center.
            if (mDrawBitmap == null) {
                canvas.drawBitmap(autoBitmap,mCenerX-autoBitmap.getWidth()/2,mCenerY-autoBitmap.getHeight()/2,mPaintImage);
            } else {
                canvas.drawBitmap(mDrawBitmap,mCenerX-mDrawBitmap.getWidth()/2,mCenerY-mDrawBitmap.getHeight()/2,mPaintImage);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogHelper.i("PrizeArcView",widthMeasureSpec + "  " + heightMeasureSpec + " " + getMeasuredWidth()+
                "  " + getMeasuredHeight() + "  " + getWidth() + "  " + getHeight());
        // super.onMeasure sets the measured size first, so initUI can then read the real
        // dimensions.
        initUI();
    }

    private void initUI(){
        // In the constructors the measured size is still 0, so these start at 0.
        mCenerX = getMeasuredWidth() / 2;
        mCenerY = getMeasuredHeight() / 2;
        LogHelper.i("PrizeArcView","mCenerX: " + mCenerX + "mCenerY: " + mCenerY);
    }

    private int dpToPx(int mDp) {
        return CameraUtil.dpToPixel(mContext,mDp);
    }
}
