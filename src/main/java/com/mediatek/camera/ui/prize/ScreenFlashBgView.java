/*
 * Paints a full-screen flash backdrop: one color fills the band between the preview top and
 * bottom, a second color fills above and below it, and a circle in the middle is cleared to
 * transparent, with an optional black punch-hole circle or top notch bar drawn last.
 * setPreviewTopBottom stores the band bounds and asks for a redraw, and onDraw recomputes the
 * circle center only after such an update. startCaptureAnimation shrinks the circle radius and
 * grows it back, and each frame goes through the same layout update to trigger a redraw.
 */
package com.mediatek.camera.ui.prize;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.prize.FeatureSwitcher;

public class ScreenFlashBgView extends View {
    private static final String TAG = "ScreenFlashBgView";
    private int mStartTop = 0;
    private int mEndBottom = 0;
    private int mPreviewHeight = 0;
    private Paint mPaint;
    private boolean mUpdateLayout;
    private float mCenterY, mCenterX;
    private boolean mIsAnimRunning;
    private int mRadius;
    Paint mPaintHole;
    Point mPoint;
    int mRadiusHole;
    int mHeight;
    private Paint mWhitPaint, mPaintCircle;
    private int mMaxY;

    public ScreenFlashBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // A hardware layer gives the view its own buffer, so the CLEAR drawing in onDraw erases
        // only this view's pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(false);
        mPaint.setColor(FeatureSwitcher.getScreenFlashColor("C0"));
        mWhitPaint = new Paint();
        mWhitPaint.setAntiAlias(false);
        mWhitPaint.setColor(FeatureSwitcher.getScreenFlashColor(null));
        mPaintCircle = new Paint();
        // Either "x" "y" "radius" of a punch hole, or a notch with its height as the second value
        String hole = FeatureSwitcher.getScreenFlashPosition();
        if (hole != null) {
            // Splitting on "x" means "540x60x30" becomes a hole at (540,60) with radius 30, while
            // a two-part value uses only its second part as the notch height; any part that fails
            // to parse stays 0.
            String[] hs = hole.split("x");
            if (hs != null) {
                if (hs.length == 3) {
                    int x = 0;
                    try {
                        x = Integer.parseInt(hs[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int y = 0;
                    try {
                        y = Integer.parseInt(hs[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int radius = 0;
                    try {
                        radius = Integer.parseInt(hs[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mPoint = new Point(x, y);
                    mRadiusHole = radius;
                } else if (hs.length == 2) {
                    try {
                        mHeight = Integer.parseInt(hs[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The hole paint is created for any split result, so with another part count both
                // radius and height stay 0 and nothing extra is drawn.
                mPaintHole = new Paint();
                mPaintHole.setColor(Color.BLACK);
            }
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The center is only recomputed after updateLayout raises this flag, not on every frame.
        if (mUpdateLayout) {
            mUpdateLayout = false;
            mCenterX = this.getWidth() / 2;
            mCenterY = mStartTop + (mPreviewHeight / 2);
            // This keeps a circle of half the width above mMaxY: width 1080, top 200 and preview
            // height 1440 give center 920, and with mMaxY 1300, 920+540 exceeds it, so the center
            // moves to 760.
            if (mCenterY + this.getWidth() / 2 > mMaxY) {
                mCenterY = mMaxY - this.getWidth() / 2;
            }
        }
        if (mStartTop > 0) {
            canvas.drawRect(0, 0, getWidth(), mStartTop, mWhitPaint);
        }
        canvas.drawRect(0, mStartTop, getWidth(), mEndBottom, mPaint);
        if (mEndBottom < getHeight()) {
            canvas.drawRect(0, mEndBottom, getWidth(), getHeight(), mWhitPaint);
        }

        // Clear a circle in the middle of the preview
        Path circlePath = new Path();
        // While animating, the radius comes from the animator; otherwise it is half the smaller of
        // view width and preview height.
        if (mIsAnimRunning) {
            circlePath.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
        } else {
            circlePath.addCircle(mCenterX, mCenterY, (Math.min(this.getWidth(), mPreviewHeight))/2f, Path.Direction.CW);
        }
        mPaintCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(circlePath, mPaintCircle);

        // Drawn after the clear so the hole or notch stays black even inside the cleared circle.
        if (mPaintHole != null) {
            if (mRadiusHole != 0) {
                canvas.drawCircle(mPoint.x, mPoint.y, mRadiusHole, mPaintHole);
            } else if (mHeight != 0) {
                canvas.drawRect(0, 0, this.getWidth(), mHeight, mPaintHole);
            }
        }
    }

    public void setPreviewTopBottom(int startTop, int endBottom) {
        mIsAnimRunning = false;
        updateLayout(startTop, endBottom);
    }

    private void updateLayout(int startTop, int endBottom) {
        mPreviewHeight = endBottom - startTop;
        mStartTop = startTop;
        mEndBottom = endBottom;
        mUpdateLayout = true;
        // mMaxY is taken once, as the shutter background's Y minus 48dp. If that is not positive,
        // the method returns without invalidating, but the bounds and flag are already stored, and
        // the next call tries again.
        if (mMaxY == 0){
            int maxY = (int) (((CameraActivity)getContext()).getAppUi().getShutterBackground().getY() - CameraUtil.dpToPixel(getContext(), 48));
            if(maxY <= 0){
                Log.d(TAG, "setPreviewTopBottom top maxy return="+mMaxY);
                return;
            }
            mMaxY = maxY;
        }
        Log.d(TAG, "setPreviewTopBottom top:"+startTop+" bottom:"+endBottom+" mMaxY="+mMaxY);
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }

    public void startCaptureAnimation(int previewWidth) {
        // mIsAnimRunning is only set once the animator reports its start.
        if (mIsAnimRunning) {
            return;
        }
        int w = getWidth() / 2;
        // Before the view is laid out its width is 0, so half the preview width is used instead.
        if (w == 0){
            w = previewWidth/2;
        }
        // With w 540 the radius runs 540 to 67 and back to 540 over 250 ms.
        ValueAnimator va = ValueAnimator.ofInt(w, w / 8, w);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mRadius = (int) valueAnimator.getAnimatedValue();
                // Reusing the stored bounds raises the layout flag and invalidates, so each frame
                // redraws with the new radius.
                updateLayout(mStartTop, mEndBottom);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimRunning = true;
                Log.d(TAG, "startCaptureAnimation start");
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.d(TAG, "startCaptureAnimation repeat");
                mIsAnimRunning = false;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "startCaptureAnimation end");
                mIsAnimRunning = false;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d(TAG, "startCaptureAnimation cancel");
                mIsAnimRunning = false;
            }
        });
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(250);
        va.start();

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
