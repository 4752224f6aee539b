/*
 * Draws a vertical zoom slider and turns touches into listener callbacks; the thumb's offset from
 * the top of the view maps to a zoom ratio. The track is split into bands of points: the top band
 * covers 2x up to mMaxZoom, the next ten points cover 2x down to 1x, and with wide-angle support
 * seven more cover 1x down to 0.6x. calculateZoomValue and updatePositionByZoom convert between
 * offset and ratio. The view switches between a compact bar of two or three slots, where a tap
 * snaps the thumb to a band boundary, and a full-length track that follows drags; handler messages
 * 0 and 1 switch between them, mostly after delays. onDraw draws nothing until initSeekbar has
 * run.
 */
package com.mediatek.camera.prize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUi;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PrizeZoomSeekbar extends View {
    private int mViewWidth;
    private float mViewHeight;
    private int mCircleWidth;
    private float mCircleHeight;
    /**
     * Thumb offset captured at touch down, so a drag can move the thumb relative to where it
     * started; 10000 marks a gesture that began in full-length mode, where the thumb jumps to the
     * finger instead.
     */
    private float mLastCirclePosition;
    //current thumb position, -1 until placed
    private float mCirclePosition = -1;
    private float mTouchDownX;
    private float mTouchDownY;
    //center-up-part basic Y
    private float mHalfBaseY;
    //center-up-part total Y
    private float mHalfTotleY;
    /**
     * False shows the short two- or three-slot bar centred in the view; true shows every point and
     * the real thumb offset along the whole height.
     */
    private boolean mIsFullLengthMode;
    //center-up-part have count points
    private int mHalfTotalPoints;
    private int mPointCount;
    private int mPointHeight;
    private int mScreenHeight;
    /**
     * Both hold -1 when absent; updateState sets them so the larger dots sit half a point above
     * the thumb centres for 2x (mZoomPointIndex) and 1x (mWidePointIndex).
     */
    private int mWidePointIndex;
    private int mZoomPointIndex;

    private boolean mIsBottom = false;

    /**
     * Static, so its value is shared by every instance; initSeekbar overwrites it, and updateState
     * must run afterwards because all band boundaries are multiples of it times mPointHeight.
     */
    private static int LONG_ZOOM_POINTCOUNT = 25;
    private boolean mInited = false;

    private Bitmap mCircleNormal, mCircleDown;
    private Paint mPaint;
    private boolean mTouchValid;
    private boolean mZoomCameraSupport;
    private boolean mWideAngleSupport;
    private int mMaxZoom;
    private long mTouchDownTime;
    /**
     * True while a finger is on the thumb: onDraw then shows the pressed bitmap without a label,
     * and canCapture reports false.
     */
    private boolean mIsZooming;
    private FocusSeekbarListener mListener;

    /**
     * Message 0 collapses to the compact bar and message 1 expands to full length; callers remove
     * pending copies before posting, so only the latest scheduled switch fires.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mIsFullLengthMode = false;
                postInvalidate();
            } else if (msg.what == 1) {
                mIsFullLengthMode = true;
                postInvalidate();
            }
        }
    };

    /**
     * Truncates instead of rounding, so a ratio of 1.99 is labelled "1.9x", not "2.0x".
     */
    private DecimalFormat mFormat;

    public PrizeZoomSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        Drawable circle = context.getResources().getDrawable(R.drawable.prize_zoomseekbar_normal);
        mCircleWidth = circle.getIntrinsicWidth();
        mCircleHeight = circle.getIntrinsicHeight();
        // Point spacing is a sixth of the thumb height with the fraction dropped, e.g. a 64 px
        // thumb gives 10 px points.
        mPointHeight = (int) (mCircleHeight / 6);

        mFormat = new DecimalFormat("0.0");
        mFormat.setRoundingMode(RoundingMode.DOWN);

        mCircleNormal = drawableToBitmap(circle);

        circle = context.getResources().getDrawable(R.drawable.prize_zoomseekbar_down);
        mCircleDown = drawableToBitmap(circle);

        // Sizes the view before initSeekbar runs; with false no layout is requested and, with
        // mCirclePosition still -1, the thumb is not placed.
        updateState(false);

        mPaint = new Paint();
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setAntiAlias(true);
        mPaint.setFakeBoldText(true);
        mPaint.setTextSize(20);

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Used only to limit which points are drawn near the thumb; the height comes from the
        // default display.
        mScreenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Must be called before the view draws anything; it picks the maximum ratio and top-band
     * length for the device, then recomputes the geometry.
     */
    public void initSeekbar(boolean wideAngleSupport, boolean zoomCameraSupport, FocusSeekbarListener listener) {
        mWideAngleSupport = wideAngleSupport;
        mZoomCameraSupport = zoomCameraSupport;
        Log.d("PrizeZoomSeekbar", "initSeekbar wideangle=" + wideAngleSupport + " zoomcamera=" + zoomCameraSupport);
        mListener = listener;
        mIsZooming = false;
        mInited = true;

        // Branch order matters: a zoom camera wins over the build checks, giving 10x across 25
        // points; every other case uses 12 points with a maximum of 6, 10 or 4.
        if (mZoomCameraSupport) {
            mMaxZoom = 10;
            LONG_ZOOM_POINTCOUNT = 25;
        } else if (FeatureSwitcher.isCasperVersion() || FeatureSwitcher.isLavaVersion()) {
            mMaxZoom = 6;
            LONG_ZOOM_POINTCOUNT = 12;
        } else if (FeatureSwitcher.isSupportZoomRatio_10()) {
            mMaxZoom = 10;
            LONG_ZOOM_POINTCOUNT = 12;
        } else{
            mMaxZoom = 4;
            LONG_ZOOM_POINTCOUNT = 12;
        }

        updateState(true);
    }

    /**
     * Recomputes point count, view size, marker indices and compact-bar geometry from the support
     * flags and LONG_ZOOM_POINTCOUNT; with initialized true it also places an unset thumb at 1x
     * and requests layout.
     */
    public void updateState(boolean initialized) {
        mPointCount = 0;
        if (mWideAngleSupport) {
            mPointCount += 7;
        }
        mPointCount += 10;
        mPointCount += LONG_ZOOM_POINTCOUNT;

        mViewWidth = mCircleWidth;
        // Room for every point plus one thumb height, so the thumb top can travel from 0 to
        // mPointHeight * mPointCount. Example: 64 px thumb, 10 px points, wide support and 12 long
        // points give 29 points and 354 px.
        mViewHeight = mCircleHeight + mPointHeight * mPointCount;
        mZoomPointIndex = -1;
        mWidePointIndex = -1;
        if (mWideAngleSupport) {
            mHalfTotleY = mCircleHeight * 3;
            mWidePointIndex = mPointCount - 1 - 7;
            mZoomPointIndex = mPointCount - 1 - 7 - 10;
        } else {
            mHalfTotleY = mCircleHeight * 2;
            mZoomPointIndex = mPointCount - 1 - 10;
            // Without the wide band, an offset past the 1x boundary would lie outside every band,
            // so it is cleared and then reset to 1x below.
            if (mCirclePosition > 0 + (LONG_ZOOM_POINTCOUNT + 10) * mPointHeight) {
                mCirclePosition = -1;
            }
        }
        // Points drawn in the compact bar: its height minus one thumb, divided by the spacing;
        // with a 64 px thumb and 10 px points, three slots give 12 and two slots give 6.
        mHalfTotalPoints = (int) ((mHalfTotleY - mCircleHeight) / mPointHeight);
        // Top of the compact bar, chosen so the bar sits centred in the full view height.
        mHalfBaseY = (mViewHeight - mHalfTotleY) / 2;

        // 1x sits at the boundary between the 2x-to-max band and the 1x-to-2x band.
        if (initialized && mCirclePosition == -1) {
            mCirclePosition = 0 + (LONG_ZOOM_POINTCOUNT + 10) * mPointHeight;
        }
        Log.d("PrizeZoomSeekbar", "updateState mPointCount=" + mPointCount + " mZoomPointIndex=" +mZoomPointIndex
                + " mWidePointIndex=" + mWidePointIndex + " WIDE_ZOOM_POINTCOUNT=" +7);
        if (initialized) {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mInited) {
            return;
        }

        float x = mCircleWidth / 2;
        float y;
        float centerline = mCirclePosition + mCircleHeight / 2;
        if (!mIsFullLengthMode) {
            // First dot sits half a thumb plus half a point below the bar top, matching the
            // full-length layout's spacing.
            y = mHalfBaseY + mCircleHeight / 2 + mPointHeight / 2;
            int widePoint = -1;
            if (mWideAngleSupport) {
                widePoint = mHalfTotalPoints / 2;
            }
            // Picks the compact slot for the thumb: first slot while the offset is in the
            // 2x-to-max band, second in the 1x-to-2x band, third beyond it.
            float allBase = mHalfBaseY;
            if (mCirclePosition <= 0 + (LONG_ZOOM_POINTCOUNT) * mPointHeight) {

            } else {
                if (mCirclePosition <= 0 + (LONG_ZOOM_POINTCOUNT + 10) * mPointHeight) {
                    allBase += (mCircleHeight);
                } else {
                    allBase += (mCircleHeight * 2);
                }
            }

            for (int i = 0; i < mHalfTotalPoints; i++) {
                float pointY = y + mPointHeight * i;
                // End dots and, with wide support, the middle dot use radius 4; other dots use
                // radius 2; any dot that the thumb bitmap would cover is skipped.
                if (i == 0 || i == mHalfTotalPoints - 1 || i == widePoint) {// up
                    if (pointY + 4 < allBase || pointY > allBase + mCircleHeight) {
                        canvas.drawCircle(x, pointY, 4, mPaint);
                    }
                } else {
                    if (pointY + 2 < allBase || pointY > allBase + mCircleHeight) {
                        canvas.drawCircle(x, pointY, 2, mPaint);
                    }
                }
            }

            if (mIsZooming) {
                canvas.drawBitmap(mCircleDown, 0, allBase, mPaint);
            } else {
                canvas.drawBitmap(mCircleNormal, 0, allBase, mPaint);

                String lable = updateText(calculateZoomValue(mCirclePosition));
                float width = mPaint.measureText(lable);
                Paint.FontMetrics metrics = mPaint.getFontMetrics();
                float height = metrics.bottom - metrics.top;
                // Baseline that centres the text box inside the thumb. Example: 64 px thumb, 24 px
                // text height, 5 px descent gives 64 - 20 - 5 = 39.
                float offset = mCircleHeight - (mCircleHeight - height) / 2 - metrics.bottom;

                if (mIsBottom) {
                    // draw the label rotated around its own center, then restore the canvas
                    float angle1 = 90;
                    canvas.rotate(angle1, mCircleWidth / 2, allBase + offset - height / 3);
                    canvas.drawText(lable, (mCircleWidth - width) / 2, allBase + offset ,mPaint);
                    canvas.rotate(-angle1, mCircleWidth / 2, allBase + offset - height / 3);
                } else {
                    canvas.drawText(lable, (mCircleWidth - width) / 2, allBase + offset, mPaint);
                }
            }
            return;
        } else {
            // Full-length layout: dots cover all mPointCount positions from the top of the view,
            // and the thumb is drawn at its real offset instead of a slot.
            y = mCircleHeight / 2 + mPointHeight / 2;
            for (int i = 0; i < mPointCount; i++) {
                float pointY = y + mPointHeight * i;
                if (i == mWidePointIndex || i == mZoomPointIndex) {// up
                    if (pointY + 4 < mCirclePosition || pointY > mCirclePosition + mCircleHeight) {
                        if (mIsFullLengthMode || Math.abs(pointY - centerline) < mScreenHeight / 8) {
                            canvas.drawCircle(x, pointY, 4, mPaint);
                        }
                    }
                } else {
                    if (pointY + 2 < mCirclePosition || pointY > mCirclePosition + mCircleHeight) {
                        if (mIsFullLengthMode || Math.abs(pointY - centerline) < mScreenHeight / 8) {
                            canvas.drawCircle(x, pointY, 2, mPaint);
                        }
                    }
                }
            }

            if (mIsZooming) {
                canvas.drawBitmap(mCircleDown, 0, mCirclePosition, mPaint);
            } else {
                canvas.drawBitmap(mCircleNormal, 0, mCirclePosition, mPaint);

                String lable = updateText(calculateZoomValue(mCirclePosition));
                float width = mPaint.measureText(lable);
                Paint.FontMetrics metrics = mPaint.getFontMetrics();
                float height = metrics.bottom - metrics.top;
                float offset = mCircleHeight - (mCircleHeight - height) / 2 - metrics.bottom;

                if (mIsBottom) {
                    // draw the label rotated around its own center, then restore the canvas
                    float angle1 = 90;
                    canvas.rotate(angle1, mCircleWidth / 2, mCirclePosition + offset - height / 3);
                    canvas.drawText(lable, (mCircleWidth - width) / 2, mCirclePosition + offset ,mPaint);
                    canvas.rotate(-angle1, mCircleWidth / 2, mCirclePosition + offset - height / 3);
                } else {
                    canvas.drawText(lable, (mCircleWidth - width) / 2, mCirclePosition + offset, mPaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the size always comes from updateState, so it changes only
        // after that runs and requests layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mViewWidth, (int) mViewHeight);
    }

    private static final Bitmap drawableToBitmap(Drawable drawable) {
        // Opaque drawables get the smaller RGB_565 format; anything with transparency keeps alpha
        // in ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                                            : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Maps a y inside the compact bar to a slot: 0 for the first thumb height, 1 for the second,
     * and 2 for anything lower when wide support is on; without it every y below the first slot is
     * 1.
     */
    private int indexOfShotBar(float y)
    {
        if (y < mHalfBaseY + mCircleHeight) {
            return 0;
        } else if (mWideAngleSupport) {
            if (y < mHalfBaseY + mCircleHeight * 2) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            Log.d("PrizeZoomSeekbar", "zoomseekbar disable return");
            return true;
        }

        // In photo mode during a capture, a new gesture is dropped without moving the thumb:
        // refusing its down keeps its later events away.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Requires the view's context to be a CameraActivity, since the cast is unchecked.
            if (((CameraActivity) getContext()).getAppUi().getModeItem().mModeTitle ==  IAppUi.ModeTitle.PHOTO
                    && ((CameraActivity) getContext()).getAppUi().isCaptureOrVideo()) {
                Log.d("PrizeZoomSeekbar", "zoomseekbar captureing return");
                return false;
            }
        }
        
        float touchY = event.getY();
        // Only the lower end is clamped, so a touch below the last thumb position counts as that
        // position; values above the top pass through and are clamped after the thumb moves.
        float y = touchY > (mViewHeight - mCircleHeight) ? (mViewHeight - mCircleHeight) : touchY;
        if (!mIsFullLengthMode) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A compact-mode gesture must start on the short bar; refusing the down keeps the
                // rest of that gesture away from this view.
                if (y >= mHalfBaseY && y <= mHalfBaseY + mHalfTotleY) {
                    mTouchValid = true;
                    mTouchDownY = y;
                    mLastCirclePosition = mCirclePosition;
                    mTouchDownX = event.getX();
                    mTouchDownTime = SystemClock.elapsedRealtime();
                    mIsZooming = true;
                } else {
                    mTouchValid = false;
                    Log.d("PrizeZoomSeekbar", "alex touch error 111");
                    return false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP) {
                mIsZooming = false;
            }

            if (!mTouchValid) {
                Log.d("PrizeZoomSeekbar", "alex touch error 222");
                return false;
            }
            
            // Movement over 50 px on either axis turns the gesture into a drag: full-length mode
            // is entered and onSeekStart fires, so later moves take the full-length branch and
            // drag from mLastCirclePosition; an up or cancel past the threshold just collapses the
            // bar.
            if (Math.abs(y - mTouchDownY) > 50 || Math.abs(event.getX() - mTouchDownX) > 50) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mIsFullLengthMode = false;
                    mIsZooming = false;
                    postInvalidate();
                } else {
                    if (mListener != null) {
                        mListener.onSeekStart(calculateZoomValue(mCirclePosition));
                    }
                    mIsFullLengthMode = true;
                    postInvalidate();
                }
                return true;
            }

            // A tap decides by slot: lifting in a different slot than the press does nothing,
            // while lifting in the press's slot either expands the track or snaps the thumb.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                int from = indexOfShotBar(mTouchDownY);
                int to = indexOfShotBar(y);

                mIsZooming = false;
                // Tapping the slot the thumb is already in expands to full length for 2 s instead
                // of changing zoom.
                if (from == to) {
                    if (mCirclePosition <= 0 + (LONG_ZOOM_POINTCOUNT) * mPointHeight) {
                        if (to == 0) {
                            mIsFullLengthMode = true;
                            postInvalidate();
                            mMainHandler.removeMessages(0);
                            mMainHandler.sendEmptyMessageDelayed(0, 2 * 1000);
                            return true;
                        }
                    } else {
                        if (mCirclePosition <= 0 + (LONG_ZOOM_POINTCOUNT + 10) * mPointHeight) {
                            if (to == 1) {
                                mIsFullLengthMode = true;
                                postInvalidate();
                                mMainHandler.removeMessages(0);
                                mMainHandler.sendEmptyMessageDelayed(0, 2 * 1000);
                                return true;
                            }
                        } else if (to == 2) {
                            mIsFullLengthMode = true;
                            postInvalidate();
                            mMainHandler.removeMessages(0);
                            mMainHandler.sendEmptyMessageDelayed(0, 2 * 1000);
                            return true;
                        }
                    }

                    // Snaps to the top of the tapped slot's band: slot 0 gives 2x, slot 1 gives
                    // 1x, slot 2 gives 0.6x, and onSeekClick reports that ratio.
                    if (to == 0) {
                        mCirclePosition = 0 + (LONG_ZOOM_POINTCOUNT) * mPointHeight;
                    } else if (to == 1) {
                        mCirclePosition = 0 + (LONG_ZOOM_POINTCOUNT + 10) * mPointHeight;
                    } else if (to == 2) {
                        mCirclePosition = 0 + (LONG_ZOOM_POINTCOUNT + 10 + 7) * mPointHeight;
                    }

                    float value = calculateZoomValue(mCirclePosition);
                    if (mListener != null) {
                        mListener.onSeekClick(value);
                    }
                }
                postInvalidate();
                return true;
            }
            postInvalidate();
            return true;
        } else {// full length mode
            // Any event in full-length mode counts as a valid touch, so a gesture that started as
            // a compact drag continues here.
            mTouchValid = true;
            
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mMainHandler.removeMessages(0);
                mMainHandler.removeMessages(1);
                // A gesture that crossed the drag threshold in compact mode moves the thumb by the
                // finger's travel from its down point; one that began in full-length mode puts the
                // thumb under the finger.
                if (mLastCirclePosition != 10000) {// drag
                    mCirclePosition = mLastCirclePosition + (touchY - mTouchDownY);
                } else {// single position
                    mCirclePosition = y;
                }
                // Keeps the thumb top between 0 and mViewHeight - mCircleHeight, so ratios stay
                // within the bands.
                if (mCirclePosition < 0) {
                    mCirclePosition = 0;
                } else if (mCirclePosition + mCircleHeight > mViewHeight) {
                    mCirclePosition = mViewHeight - mCircleHeight;
                }
                float value = calculateZoomValue(mCirclePosition);
                if (mListener != null) {
                    mListener.onSeekMove(value);
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mMainHandler.removeMessages(0);
                mMainHandler.removeMessages(1);
                // Full-length mode is set again after 800 ms; the move branch removes this
                // message, so it only matters if the finger stays still.
                mMainHandler.sendEmptyMessageDelayed(1, 800);

                mIsZooming = true;
                // Marks the gesture as having started in full-length mode, so ACTION_MOVE uses
                // absolute positioning.
                mLastCirclePosition = 10000;
                mCirclePosition = y;
                float value = calculateZoomValue(mCirclePosition);
                if (mListener != null) {
                    mListener.onSeekStart(value);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsZooming = false;
                mMainHandler.removeMessages(1);
                mMainHandler.removeMessages(0);
                // The track collapses back to the compact bar 2 s after release unless another
                // touch or update cancels it.
                mMainHandler.sendEmptyMessageDelayed(0, 2 * 1000);
                float value = calculateZoomValue(mCirclePosition);
                if (mListener != null) {
                    mListener.onSeekEnd(value);
                }
            }
            postInvalidate();
            return true;
        }
    }

    /**
     * Ratios above 9.9 show as "10x"; the rest are truncated to one decimal, so 3.46 shows as
     * "3.4x".
     */
    private String updateText(float value) {
        if (value > 9.9f) {
            return "10x";
        }
        return mFormat.format(value) + "x";
    }

    /**
     * Converts a thumb offset to a ratio by band. Example with 12 long points, 10 px spacing and
     * mMaxZoom 4: 60 gives 2 + (60/120) * 2 = 3, 170 gives 2 - 50/100 = 1.5, 255 gives 1 - (35/70)
     * * 0.4 = 0.8. Past the 1x boundary without wide support the result stays 1.
     */
    private float calculateZoomValue(float circleValue) {
        float value = 1;
        if (circleValue <= 0 + (LONG_ZOOM_POINTCOUNT) * mPointHeight) {//2 - max
            // Fraction of the top band above the offset: 1 at offset 0 (mMaxZoom) and 0 at the
            // band's bottom (2x).
            value = ((LONG_ZOOM_POINTCOUNT) * mPointHeight - circleValue) / ((LONG_ZOOM_POINTCOUNT) * mPointHeight);
            value = 2.0f + value * (mMaxZoom - 2.0f);
        } else {
            if (circleValue <= 0 + (LONG_ZOOM_POINTCOUNT + 10) * mPointHeight) {//1-2
                value = (circleValue - (LONG_ZOOM_POINTCOUNT) * mPointHeight) / ((10) * mPointHeight);
                value = 2.0f + 0.0f - value * (2.0f - 1.0f);
            } else if (mWideAngleSupport) {//0.6-1
                // Across the seven wide points the ratio falls linearly from 1 to 0.6.
                value = (circleValue - (LONG_ZOOM_POINTCOUNT + 10) * mPointHeight) / ((7) * mPointHeight);
                value = 1.0f + 0.0f - value * (1.0f - 0.6f);
            }
        }

        return value;
    }

    /**
     * Inverse of calculateZoomValue; places the thumb for a ratio set elsewhere, applies the
     * requested mode, and schedules a collapse to the compact bar after 2 s. Example with 12 long
     * points, 10 px spacing and mMaxZoom 4: ratio 3 gives 120 * (1 - 1/2) = 60.
     */
    public void updatePositionByZoom(float value, boolean fullLengthMode) {
        if (value >= 2) {
            mCirclePosition = 0 + (LONG_ZOOM_POINTCOUNT) * mPointHeight * (1.0f-(value - 2) / (mMaxZoom - 2));
        } else {
            if (value >= 1) {
                mCirclePosition = 0 + (LONG_ZOOM_POINTCOUNT) * mPointHeight
                        + (10) * mPointHeight * (1-(value - 1) / (1));
            } else {
                // Ratios below 1 use the wide band, e.g. 0.8 gives 220 + 70 * (0.2 / 0.4) = 255
                // with 10 px spacing and 12 long points.
                mCirclePosition = 0 + (LONG_ZOOM_POINTCOUNT + 10) * mPointHeight
                        + (7) * mPointHeight * ((1-value) / (1 - 0.6f));
            }
        }
        mIsFullLengthMode = fullLengthMode;
        Log.d("PrizeZoomSeekbar", "updatePositionByZoom y="+ mCirclePosition + " ratio=" + value
                + " mIsFullLengthMode=" + mIsFullLengthMode);
        postInvalidate();
        mMainHandler.removeMessages(0);
        mMainHandler.sendEmptyMessageDelayed(0, 2 * 1000);
    }

    public void setZooming(boolean zooming) {
        mIsZooming = zooming;
        postInvalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Log.d("PrizeZoomSeekbar","seekbar visibility=" + visibility);
    }

    /**
     * Capture is allowed only while the thumb is not being pressed or dragged.
     */
    public boolean canCapture() {
        return !mIsZooming;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling mid-gesture sends onSeekCancel, clears the pressed state and schedules a
        // collapse; nothing of this happens before a listener has been set by initSeekbar.
        if(!enabled) {
            if (mListener != null) {
                mListener.onSeekCancel();
                mIsZooming = false;
                mMainHandler.sendEmptyMessageDelayed(0, 2 * 1000);
            }
        }
    }

    /**
     * Only 270 counts as bottom; the label is then rotated 90 degrees and the view is pinned to
     * the left edge, otherwise to the right. Layout params must be FrameLayout.LayoutParams.
     */
    public void orientationChanged(int orientation) {
        boolean isBottom = false;
        if (orientation == 270) {
            isBottom = true;
        }
        if (isBottom != mIsBottom) {
            mIsBottom = isBottom;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            if (mIsBottom) {
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            } else {
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            }
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Callbacks receive zoom ratios from calculateZoomValue: onSeekStart opens a drag, onSeekMove
     * follows it, onSeekEnd closes it, onSeekClick reports a tap that snapped the thumb to a slot,
     * and onSeekCancel reports that the view was disabled.
     */
    public interface FocusSeekbarListener {
        public void onSeekClick(float value);

        public void onSeekStart(float value);

        public void onSeekMove(float value);

        public void onSeekEnd(float value);

        public void onSeekCancel();
    }
}
