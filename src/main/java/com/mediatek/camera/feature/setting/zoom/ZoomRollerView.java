/*
 * Draws a camera zoom control with two modes: a compact row of round preset buttons (CLICK) and a
 * semicircular dial of zoom marks (ROLLER) that rotates under a horizontal drag. setRange builds
 * the dial's marks from the supported zoom range and tunes their spacing. After that,
 * setCurrentValue and touch input both move the one shared angle mAngle, and getCurrentValue reads
 * the zoom value back from it. A drag or long press that starts on the button row opens the
 * roller; lifting the finger snaps the dial into range, reports the value and schedules a return
 * to the button row after 2.5 seconds. Results go out through ValueChangedCallback,
 * ZoomClickLayout, the view-mode callback and vibrate requests, and every label is counter-rotated
 * by the animated device orientation.
 */
package com.mediatek.camera.feature.setting.zoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Range;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.mediatek.camera.R;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mediatek.camera.ui.CameraAppUI;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * zoom roller UI.
 */
public class ZoomRollerView extends View {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(ZoomRollerView.class.getSimpleName());

    /**
     * Screen angle of the center line. With y pointing down, 270 degrees is straight up from the
     * dial center, and the mark under it is the selected value.
     */
    private static final int START_ANGLE = 270;
    /**
     * Degrees per second for the label counter-rotation, so a 90 degree turn takes about 333 ms.
     */
    private static final float ORIENTATION_ANIMATION_SPEED = 270.0f;

    public enum ViewMode {
        ROLLER, CLICK
    }
    /**
     * Starts as the button row; expandRoller and hideRollerView switch between the two modes.
     */
    private ViewMode mViewMode = ViewMode.CLICK;
    private Paint mBackgroundPaint;
    private Paint mComponentBackgroundPaint;
    private Paint mLinePaint;
    private Paint mCenterLinePaint;
    private float mLineHeight;
    /**
     * Screen angle of mark 0; mark i sits at mAngle plus getTotalAngle(i). At 270 the lowest value
     * is on the center line and smaller angles select higher values. A drag may overshoot either
     * end by up to 3 degrees before rollerUp snaps it back.
     */
    private float mAngle;
    private float mStartAngle;
    private Paint mPointPaint;
    private RectF mBackgroundRect;
    private PointF mItemStartPoint;
    private PointF mItemEndPoint;
    private Paint mTextPaint;
    private PointF mTextPoint;
    private PointF mRadiusPoint;
    private float mRadius;
    /**
     * Top third of the view (width by width/3), set in onSizeChanged; draw() clips all painting to
     * it.
     */
    private Rect mClipRect;
    /**
     * Opaque white at both ends and transparent white in the middle, so text under the middle of
     * the gradient disappears.
     */
    private int[] mColors;
    private RectF mCenterRectF;
    private float[] mPositions;
    private Matrix mMatrix;
    private ViewModeChangedCallback mViewModeCallback;
    private Paint mCenterTextPaint;
    private int mSelectedTextColor;
    private Rect mTextBounds;
    private float mSwitchBtnRadius;
    private RectF mSwitchComponentRect;
    private ZoomClickLayout mZoomClickLayout;
    /**
     * Dial marks built by setRange: an optional wide-angle lower bound, each whole number below
     * the upper bound, then the upper bound itself.
     */
    private ArrayList<Float> mRollerList = new ArrayList<>();
    /**
     * Values of the preset buttons: at most 0.6, 1 and 2.
     */
    private ArrayList<Float> mClickList = new ArrayList<>();
    private DecimalFormat mDecimalFormat;
    private float mTouchX;
    private float mTouchY;
    private Handler mHandler;
    private GestureDetector mGestureDetector;
    /**
     * Posted by postResetDelay to fold the roller back into the button row after inactivity.
     */
    private final Runnable mModeResetRunnable = () -> hideRollerView();
    /**
     * True only from the first scroll of a drag until the finger lifts; it gates value-changed
     * callbacks and vibration in drawRollerView.
     */
    private boolean mCanNotifyValueChanged;
    private ValueAnimator mAnimator;
    private ValueChangedCallback mCallback;
    private ValueAnimator mSwitchBtnAnimator;
    /**
     * Center x of the highlight circle; -1 means not placed yet, so drawZoomSwitchBtn derives it
     * from the current value.
     */
    private float mSelectSwitchX = -1;
    /**
     * Where the current gesture went down, used for the 20 pixel threshold in expandRoller;
     * mTouchX and mTouchY hold the previous event's position instead.
     */
    private float mDownX;
    private float mDownY;
    private boolean mIsRolling;
    private int mOperationHeight;
    private OnVibrateRequestCallback mVibrateRequestCallback;
    private boolean mEnableAnimation = true;
    // the direction of animation rotation
    private boolean mClockwise = false;
    // the status of animation rotation: start time
    private long mAnimationStartTime = 0;
    // the status of animation rotation: end time
    private long mAnimationEndTime = 0;
    /**
     * Label rotation currently drawn; onDraw steps it toward mTargetDegree.
     */
    private int mCurrentDegree = 0;
    // the degree that is the start point of current animation rotation
    private int mStartDegree = 0;
    // the degree that is the end point of current animation rotation
    private int mTargetDegree = 0;
    /**
     * Last zoom value shown or reported, clamped to the marks by updateCurrentValue.
     */
    private float mLastValue;
    /**
     * Rounded form of the last value, so a key value vibrates once per crossing rather than once
     * per frame.
     */
    private float mLastFormatValue;
    /**
     * Base step width in degrees. The first step spans ten times this, and each following step is
     * mBasePower times the one before.
     */
    private float mDeltaAngle;
    private float mBasePower;
    private Range<Float> mLastRange;
    private boolean mHasWideAngle;
    private float mScrollFactor = 0.75F;
    private int mCurrentIndex = 1;
    /**
     * Index of the last mark in mRollerList. Below 1 the button row is not drawn and values are
     * only stored.
     */
    private int mMaxIndex;
    private int mProPanelHeight;
    private GestureDetector.SimpleOnGestureListener mListener =
            new GestureDetector.SimpleOnGestureListener() {

        // Only the button row reacts to taps. A tapped button that differs from the current value
        // is reported, and it vibrates for key values. The view then jumps to that value without
        // animation, even when it is unchanged.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mViewMode == ViewMode.CLICK) {
                int clickedIndex = getClickedIndex(e.getX(), e.getY());
                if (clickedIndex != -1) {
                    float value = mClickList.get(clickedIndex);
                    if (mLastValue != value) {
                        if (mCallback != null) {
                            mCallback.onClick(value);
                        }
                        if (mZoomClickLayout != null) {
                            mZoomClickLayout.onZoomFinish(value);
                        }
                        if (value == 0.6f || isInteger(value) && canShowText(value)) {
                            if (mVibrateRequestCallback != null) {
                                mVibrateRequestCallback.onVibrateRequest();
                            }
                        }
                    }
                    setCurrentValue(value, false);
                }
            }
            // Returning false leaves onTouchEvent's own return value in charge.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls drive the dial only after the roller is open, so the first small movement
            // over the buttons only opens it.
            if (mViewMode == ViewMode.ROLLER) {
                rollerMove(e2);
            }
            return false;
        }
        };

    /**
     * Highest allowed mark-0 angle, equal to START_ANGLE, where the lowest value sits on the
     * center line.
     */
    private float getHeadMaxAngle() {
        return 270.0f;
    }

    /**
     * Full opacity for major marks, about 27 percent for minor ticks.
     */
    private int getLineAlpha(boolean important) {
        return important ? 255 : 70;
    }

    /**
     * Fires 300 ms after a press on the buttons and opens the roller without any movement.
     */
    private final Runnable mLongPressRunnable = () -> expandRoller(mTouchX, mTouchY, true);

    public ZoomRollerView(Context context) {
        super(context);
        init();
    }

    public ZoomRollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomRollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates paints and reusable geometry once, so drawing allocates little. The detector's own
     * long press is turned off because detectLongPress runs a separate 300 ms timer. mDeltaAngle
     * and mBasePower get defaults here, and updateParam retunes them when a range arrives.
     */
    private void init() {
        mScrollFactor = FeatureSwitcher.getRollerScrollFactor();
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.settings_selected_text_color,
                typedValue, true);
        mSelectedTextColor = typedValue.data;
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(getContext().getColor(R.color.color_arc));
        mComponentBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mComponentBackgroundPaint.setColor(getContext().getColor(R.color.color_arc));
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(1.5f);
        mCenterLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterLinePaint.setColor(mSelectedTextColor);
        mCenterLinePaint.setStrokeWidth(dpToPx(2));
        mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setColor(mSelectedTextColor);
        mCenterTextPaint.setTextSize(getContext().getResources()
                    .getDimensionPixelSize(R.dimen.zoom_click_text_size_selected));
        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setStrokeWidth(dpToPx(10));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(dpToPx(10));
        mTextPaint.setColor(Color.WHITE);
        mLineHeight = dpToPx(10);
        mColors = new int[]{Color.WHITE, Color.WHITE & 0x00ffffff,
                Color.WHITE & 0x00ffffff, Color.WHITE};
        mPositions = new float[]{0.0f, 0.1f, 0.9f, 1.0f};
        mSwitchBtnRadius = dpToPx(18);
        mClipRect = new Rect();
        mTextBounds = new Rect();
        mBackgroundRect = new RectF();
        mItemStartPoint = new PointF();
        mItemEndPoint = new PointF();
        mTextPoint = new PointF();
        // US symbols keep the decimal point a dot in every locale. The pattern keeps at most one
        // decimal and drops a trailing zero, so 2.0 prints as 2 and 2.5 as 2.5.
        mDecimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        mGestureDetector = new GestureDetector(getContext(), mListener);
        mGestureDetector.setIsLongpressEnabled(false);
        mDeltaAngle = 1;
        mBasePower = 0.93f;
        mOperationHeight = getContext().getResources()
            .getDimensionPixelSize(R.dimen.operation_panel_height);
    }

    /**
     * Restarts the 2.5 second fold-back timer. The handler comes from the attached view and is
     * cached on first use.
     */
    private void postResetDelay() {
        if (mHandler == null) {
            mHandler = getHandler();
        }
        if (mHandler.hasCallbacks(mModeResetRunnable)) {
            mHandler.removeCallbacks(mModeResetRunnable);
        }
        mHandler.postDelayed(mModeResetRunnable, 2500);
    }

    /**
     * Restarts the 300 ms long-press timer so that only the latest press can fire it.
     */
    private void detectLongPress() {
        if (mHandler == null) {
            mHandler = getHandler();
        }
        if (mHandler.hasCallbacks(mLongPressRunnable)) {
            mHandler.removeCallbacks(mLongPressRunnable);
        }
        mHandler.postDelayed(mLongPressRunnable, 300);
    }

    private void stopDetectLongPress() {
        if (mHandler != null && mHandler.hasCallbacks(mLongPressRunnable)) {
            mHandler.removeCallbacks(mLongPressRunnable);
        }
    }

    /**
     * Moves the highlight between button slots. Slot i is centered at left + radius * (2i + 1), so
     * with an 18 px radius slot 2 sits 90 px from the left edge. The move is animated for 200 ms
     * only when the slot changes while the button row is showing; otherwise any running move is
     * cancelled and the highlight jumps.
     */
    private void runSwitchBtnAnimation(int from, int to) {
        if (mSwitchComponentRect == null) {
            return;
        }
        float startLeft = mSwitchComponentRect.left;
        float toX = startLeft + mSwitchBtnRadius * (to * 2 + 1);
        float fromX = startLeft + mSwitchBtnRadius * (from * 2 + 1);
        if (from != to && mViewMode != ViewMode.ROLLER) {
            mSwitchBtnAnimator = ValueAnimator.ofFloat(fromX, toX);
            mSwitchBtnAnimator.setDuration(200);
            mSwitchBtnAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mSwitchBtnAnimator.addUpdateListener((animator) -> {
                mSelectSwitchX = (float) animator.getAnimatedValue();
                postInvalidate();
            });
            mSwitchBtnAnimator.start();
        } else {
            if (mSwitchBtnAnimator != null && mSwitchBtnAnimator.isRunning()) {
                mSwitchBtnAnimator.cancel();
            }
            mSelectSwitchX = toX;
            invalidate();
        }
    }

    /**
     * Height is a third of the width plus the operation panel and pro panel heights.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the top width/3 band is painted because draw() clips to mClipRect. initSwitchRect
        // subtracts the panel heights again, so the buttons end just above that band's lower edge.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(widthMeasureSpec) / 3 + mOperationHeight
                        + mProPanelHeight);
    }

    /**
     * Chooses which whole-number marks get a label: every one when the top of the range is at most
     * 4, otherwise only 1, 2, 5, 10, 20, 30 and 50. With fewer than two marks, none is labeled.
     */
    private boolean canShowText(float value) {
        if (mMaxIndex > 0) {
            float maxValue = mRollerList.get(mMaxIndex);
            if (maxValue <= 4) {
                return true;
            }
            if (value == 1 || value == 2
                    || value == 5 || value == 10 || value == 20
                    || value == 30 || value == 50) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Steps the label rotation at 270 degrees per second in integer math. 200 ms after a
        // clockwise start from 0 it is 54; counterclockwise it would be -54, normalized to 306.
        // invalidate keeps frames coming until the end time, and then the target is set exactly.
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = mStartDegree + (mClockwise ? deltaTime : -deltaTime)
                        * ((int) ORIENTATION_ANIMATION_SPEED) / 1000;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                mCurrentDegree = degree;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        switch (mViewMode) {
            case CLICK:
                drawZoomSwitchBtn(canvas);
                break;
            case ROLLER:
                // There is nothing to draw until setRange has filled the marks.
                if (mRollerList.isEmpty()) {
                    return;
                }
                drawRollerView(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Paints the upper half of a circle wider than the view, the center line, every mark with its
     * minor ticks and labels, and the current value text. The value under the center line is
     * detected here too, so callbacks and vibration during a drag fire from the draw pass.
     */
    private void drawRollerView(Canvas canvas) {
        RectF backgroundRect = mBackgroundRect;
        float centerX = getWidth() / 2.0f;
        // The arc's box reaches 100 px past each side and is as tall as it is wide. The circle of
        // radius width/2 + 100 therefore touches the top edge, and only its flat top shows inside
        // the clipped band.
        backgroundRect.left = -100;
        backgroundRect.top = 0;
        backgroundRect.right = centerX * 2 + 100;
        backgroundRect.bottom = centerX * 2 + 200;
        canvas.drawArc(backgroundRect, 180, 180, true, mBackgroundPaint);
        // The dial center is fixed on the first draw and reused after that.
        if (mRadiusPoint == null) {
            mRadiusPoint = new PointF(centerX, mBackgroundRect.height() / 2);
        }
        // Ticks run inward by mLineHeight from this radius, just inside the painted arc, and
        // labels sit 2.5 line heights in.
        mRadius = mBackgroundRect.width() / 2 - mLineHeight / 1.5f;
        // draw center line
        drawLine(canvas, START_ANGLE, mCenterLinePaint);
        mStartAngle = mAngle;
        // draw angle line
        for (int i = 0; i < mRollerList.size(); i++) {
            float startAngle = getTotalAngle(i);
            // the angle must be add start angle
            startAngle += mStartAngle;
            float value = mRollerList.get(i);
            // The wide-angle lower bound is not a whole number but is drawn as a major mark.
            if (mHasWideAngle && i == 0) {
                mLinePaint.setAlpha(getLineAlpha(true));
            } else {
                mLinePaint.setAlpha(getLineAlpha(isInteger(value)));
            }
            drawLine(canvas, startAngle, mLinePaint);
            // draw scale value text
            boolean mayDrawText = i == 0;
            if (isInteger(value)) {
                mayDrawText = canShowText(value);
            }
            if (mayDrawText) {
                String text = isInteger(value) ? String.valueOf((int) value) :
                        String.valueOf(value);
                drawAngleText(canvas, text, startAngle, mTextPaint);
            }
            // draw sub line between big and small line
            if (i < mMaxIndex) {
                // Each step gets nine minor ticks, or three for the narrow wide-angle step from
                // the lower bound to 1.
                int count = 10;
                if (mHasWideAngle && i == 0) {
                    count = 4;
                }
                float offsetAngle = getScaleAngle(i) / count;
                mLinePaint.setAlpha(getLineAlpha(false));
                for (int subScale = 1; subScale < count; subScale++) {
                    float angle = startAngle + subScale * offsetAngle;
                    drawLine(canvas, angle, mLinePaint);
                }
            }
            // The index depends only on mStartAngle, so exactly one i per pass matches and
            // reports.
            int finalIndex = angleToLargeScaleIndex(mStartAngle);
            if (finalIndex == i) {
                float finalValue = getCurrentValue(mStartAngle);
                // At the last mark the value is rounded to one decimal.
                if (finalIndex == mMaxIndex) {
                    finalValue = getFormatValue(finalValue);
                }
                LogHelper.d(TAG, "mCurrentIndex change to :"
                        + finalIndex + " finalValue:"
                        + finalValue);
                // Values are reported only while a drag is active. mLastFormatValue makes a key
                // value vibrate once when the rounding first reaches it: 1.96 rounds to 2.0 and
                // vibrates, while 2.02 right after stays silent.
                if (finalValue != mLastValue) {
                    mLastValue = finalValue;
                    if (mCallback != null && mCanNotifyValueChanged) {
                        mCallback.onValueChanged(finalValue);
                    }
                    float formatValue = getFormatValue(finalValue);
                    if (isKeyValue(formatValue) && mLastFormatValue != formatValue) {
                        if (mCanNotifyValueChanged && mVibrateRequestCallback != null) {
                            mVibrateRequestCallback.onVibrateRequest();
                        }
                    }
                    mLastFormatValue = formatValue;
                }
                // The center text uses the rounded last value with one decimal, so 2.46 shows as
                // 2.5x.
                drawCenterText(canvas, mDecimalFormat.format(getFormatValue(mLastValue)) + "x",
                        mCenterTextPaint);
            }
        }
    }

    /**
     * Rounds to one decimal, except that values strictly between 0.9 and 1.0 become 0.9 instead of
     * rounding up. So 0.96 reads 0.9 rather than 1.0, while 1.96 gives 2.0.
     */
    private float getFormatValue(float value) {
        if (value > 0.9f && value < 1.0f) {
            return 0.9f;
        } else {
            return Math.round(value * 10) / 10.0f;
        }
    }

    /**
     * Builds the button row only after layout has given the view a size; callers set
     * mSwitchComponentRect to null to force a rebuild. The row is 2 * radius wide per button,
     * centered horizontally, with its bottom above the operation and pro panels plus a margin.
     */
    private void initSwitchRect() {
        if (mSwitchComponentRect == null && (getWidth() != 0) && (getHeight() != 0)) {
            float width = mSwitchBtnRadius * mClickList.size() * 2;
            float left = getWidth() / 2.0f - width / 2;
            float right = getWidth() / 2.0f + width / 2;
            float bottom = getHeight() - mOperationHeight
                    - mProPanelHeight -
            getContext().getResources().getDimensionPixelSize(R.dimen.zoom_widget_margin_bottom);
            // If the row's bottom, in parent coordinates, falls below the preview's bottom by less
            // than one button diameter, the row is raised by that overlap plus the margin and
            // keeps the arc color. A larger overlap keeps the position and uses the selected
            // background color.
            if (mAppUI != null) {
                RectF previewRect = mAppUI.getPreviewArea();
                if (previewRect != null) {
                    float btnBottom = ((ViewGroup) getParent()).getTop() + bottom;
                    float previewBottom = previewRect.bottom;
                    LogHelper.d(TAG, "initSwitchRect, bottom:" + bottom
                            + " previewBottom:" + previewBottom + " btnBottom:" + btnBottom);
                    if (btnBottom > previewBottom) {
                        float diff = btnBottom - previewBottom;
                        if (diff < 2 * mSwitchBtnRadius) {
                            bottom = bottom - diff -
                                getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.zoom_widget_margin_bottom);
                            mComponentBackgroundPaint.setColor(getContext()
                                    .getColor(R.color.color_arc));
                        } else {
                            mComponentBackgroundPaint.setColor(getContext()
                                    .getColor(R.color.zoom_item_selected_background_color));
                        }
                    } else {
                        mComponentBackgroundPaint.setColor(getContext()
                                .getColor(R.color.color_arc));
                    }
                }
            }
            mSwitchComponentRect = new RectF(
                    left, bottom - mSwitchBtnRadius * 2, right, bottom);
        }
    }

    /**
     * Buttons follow the range: 0.6 whenever there is a wide-angle lower bound, 1 when the top is
     * at least 1, and 2 when it is at least 2. So 0.6 to 4 gives 0.6, 1, 2.
     */
    private void initClickList(boolean hasWideAngle, float max) {
        mClickList.clear();
        if (hasWideAngle) {
            mClickList.add(0.6f);
        }
        if (max >= 1) {
            mClickList.add(1f);
        }
        if (max >= 2) {
            mClickList.add(2f);
        }
    }

    /**
     * Maps a zoom value to the slot to highlight. An exact preset match wins. Otherwise, values
     * below 1 with a wide-angle bound go to slot 0 and all others to the last slot, so both 3.4
     * and 1.5 highlight the 2 button.
     */
    private int getClickedIndex(float value) {
        float formatValue = getFormatValue(value);
        int clickedIndex = mClickList.indexOf(formatValue);
        if (clickedIndex == -1) {
            if (mHasWideAngle && formatValue < 1) {
                clickedIndex = 0;
            } else {
                clickedIndex = mClickList.size() - 1;
            }
        }
        return clickedIndex;
    }

    /**
     * Draws the pill background, the highlight circle and the labels. The highlighted slot shows
     * the live value when it is not a preset, for example 3.4x on the 2 slot. mTextPaint's size is
     * swapped for the button size and then restored, because the roller labels share that paint.
     */
    private void drawZoomSwitchBtn(Canvas canvas) {
        initSwitchRect();
        if (mMaxIndex < 1 || mSwitchComponentRect == null) {
            return;
        }
        float radius = mSwitchBtnRadius;
        final float startLeft = mSwitchComponentRect.left;
        final float startTop = mSwitchComponentRect.top;
        canvas.drawRoundRect(mSwitchComponentRect, radius,
                radius, mComponentBackgroundPaint);
        float currentValue = getCurrentValue(mAngle);
        currentValue = getFormatValue(currentValue);
        int clickedIndex = getClickedIndex(currentValue);
        if (mSelectSwitchX == -1) {
            mSelectSwitchX = startLeft + radius + clickedIndex * radius * 2;
        }
        canvas.drawCircle(mSelectSwitchX,  startTop +  radius,
                radius, mComponentBackgroundPaint);
        float labelTextSize = mTextPaint.getTextSize();
        mTextPaint.setTextSize(getContext().getResources()
                .getDimensionPixelSize(R.dimen.zoom_click_text_size_normal));
        for (int i = 0; i < mClickList.size(); i++) {
            Float value = mClickList.get(i);
            boolean special = false;
            String text = mDecimalFormat.format(value);
            if (clickedIndex == i) {
                if (!mClickList.contains(currentValue)) {
                    text = mDecimalFormat.format(currentValue);
                }
                text = text + "x";
                special = true;
            }
            // Every label is centered using the bounds from the selected-text paint.
            mCenterTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
            canvas.save();
            float textX = startLeft + radius + i * radius * 2;
            float textY = startTop + mSwitchBtnRadius;
            canvas.translate(textX, textY);
            // Counter-rotates each label about its own center so it stays upright as the device
            // turns.
            canvas.rotate(-mCurrentDegree);
            canvas.drawText(text, -mTextBounds.width() / 2.0f, mTextBounds.height() / 2.0f,
                    special ? mCenterTextPaint : mTextPaint);
            canvas.restore();
        }
        mTextPaint.setTextSize(labelTextSize);
    }

    /**
     * Converts a touch x inside the row to a slot by dividing by the button diameter: with an 18
     * px radius, x 50 px from the left edge gives 50 / 36 = slot 1. Touches outside the row give
     * -1. The row must already be built.
     */
    private int getClickedIndex(float xValue, float yValue) {
        RectF rectF = mSwitchComponentRect;
        float left = rectF.left;
        if (rectF.contains(xValue, yValue)) {
            return (int) ((xValue - left) / (mSwitchBtnRadius * 2));
        } else {
            return -1;
        }
    }

    /**
     * Interpolates linearly inside the step under the center line. For marks 0.6, 1, 2, 3, 4 with
     * a 30 degree first step, angle 255 is 15 degrees into step 0, which is half of it, giving 0.6
     * + 0.4 * 0.5 = 0.8. At or past the last mark the top value is returned.
     */
    private float getCurrentValue(float angle) {
        int index = angleToLargeScaleIndex(angle);
        if (index < mMaxIndex) {
            float oldValue = mRollerList.get(index);
            float totalAngle = getTotalAngle(index);
            float parentSlide = getScaleAngle(index);
            totalAngle = START_ANGLE - getValidAngle(angle) - totalAngle;
            float nextValue = mRollerList.get(index + 1);
            float parentPart = totalAngle / parentSlide;
            float childValue = (nextValue - oldValue) * parentPart;
            return oldValue + childValue;
        } else {
            return mRollerList.get(mMaxIndex);
        }
    }

    /**
     * Exact whole-number test: 2.0 passes and 2.0001 does not.
     */
    private boolean isInteger(float num) {
        return num == Math.round(num);
    }

    /**
     * Angular width of a step. It shrinks by mBasePower per step, for example 30, 24, 19.2 degrees
     * with a 0.8 ratio.
     */
    public float getScaleAngle(int index) {
        float maxScaleAngle = getMaxScaleAngle();
        return (float) (maxScaleAngle * (Math.pow(mBasePower, index)));
    }

    /**
     * Geometric sum of the step widths before the given mark, which is that mark's offset from
     * mark 0. With 30 degrees and 0.8, mark 2 lies 54 degrees in.
     */
    public float getTotalAngle(int index) {
        float maxScaleAngle = getMaxScaleAngle();
        return (float) (maxScaleAngle * ((Math.pow(mBasePower, index) - 1) / (mBasePower - 1)));
    }

    /**
     * Lowest allowed mark-0 angle, where the last mark sits on the center line.
     */
    private float getHeadMinAngle() {
        return START_ANGLE - getTotalAngle(mMaxIndex);
    }

    private void drawAngleText(Canvas canvas, String text, float angle, Paint paint) {
        final int restoreCount = canvas.save();
        getPoint(mRadiusPoint, mRadius - mLineHeight * 2.5f, angle, mTextPoint);
        paint.getTextBounds(text, 0, text.length(), mTextBounds);
        canvas.translate(mTextPoint.x, mTextPoint.y);
        // Turns the label to follow the dial, minus the device rotation.
        canvas.rotate(angle - START_ANGLE - mCurrentDegree);
        if (angle < START_ANGLE + 10 && angle > START_ANGLE - 10) {
            // fade text near the center line with a gradient
            if (mMatrix == null) {
                mMatrix = new Matrix();
            }
            mMatrix.reset();
            // The matrix undoes the label's translate and rotate. It maps the fixed band around
            // the center line into the label's local coordinates, so the fade stays in place while
            // the text moves through it.
            mMatrix.postTranslate(-mTextPoint.x, -mTextPoint.y);
            mMatrix.postRotate(START_ANGLE - angle + mCurrentDegree);

            // text point on the center line
            getPoint(mRadiusPoint, mRadius - mLineHeight * 2.5f, START_ANGLE, mTextPoint);

            float height = dpToPx(20);
            float width = dpToPx(20);
            if (mCenterRectF == null) {
                mCenterRectF = new RectF(mTextPoint.x - width, mTextPoint.y - height / 2,
                        mTextPoint.x + width, mTextPoint.y + height);
            } else {
                mCenterRectF.left = mTextPoint.x - width;
                mCenterRectF.top = mTextPoint.y - height / 2;
                mCenterRectF.right = mTextPoint.x + width;
                mCenterRectF.bottom = mTextPoint.y + height;
            }
            mMatrix.mapRect(mCenterRectF);
            LinearGradient linearGradient = new LinearGradient(mCenterRectF.left,
                    (mCenterRectF.bottom - mCenterRectF.top) / 2, mCenterRectF.right,
                    (mCenterRectF.bottom - mCenterRectF.top) / 2, mColors, mPositions,
                    Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        }
        canvas.drawText(text, -mTextBounds.width() / 2.0f, mTextBounds.height() / 2.0f, paint);
        // Clears the shader so later labels drawn with this paint are not faded.
        paint.setShader(null);
        canvas.restoreToCount(restoreCount);
    }

    /**
     * Draws the value text on the center line, kept upright as the device turns.
     */
    private void drawCenterText(Canvas canvas, String text, Paint paint) {
        getPoint(mRadiusPoint, mRadius - mLineHeight * 2.5f, START_ANGLE, mTextPoint);
        final int restoreCount = canvas.save();
        paint.getTextBounds(text, 0, text.length(), mTextBounds);
        canvas.translate(mTextPoint.x, mTextPoint.y);
        canvas.rotate(-mCurrentDegree);
        canvas.drawText(text, -mTextBounds.width() / 2.0f, mTextBounds.height() / 2.0f, paint);
        canvas.restoreToCount(restoreCount);
    }

    /**
     * Inverts getTotalAngle to find the step under the center line: index = log((p - 1) * offset /
     * first + 1) / log p, truncated. With 30 degrees and p 0.8, angle 250 is 20 degrees in: 1 -
     * 0.2 * 0.667 = 0.867, and the log ratio is 0.64, so step 0. The angle is clamped first and
     * the result is bounded to 0..mMaxIndex.
     */
    private int angleToLargeScaleIndex(float angle) {
        if (angle > getHeadMaxAngle()) {
            angle = getHeadMaxAngle();
        } else if (angle < getHeadMinAngle()) {
            angle = getHeadMinAngle();
        }
        float powAngle = (START_ANGLE - angle) / getMaxScaleAngle();
        double powValue = (mBasePower - 1) * powAngle + 1.0;
        int index = (int) (Math.log(Math.abs(powValue)) / Math.log(mBasePower));
        if (index < 0) {
            return 0;
        } else {
            return Math.min(index, mMaxIndex);
        }
    }

    private float getMaxScaleAngle() {
        return mDeltaAngle * 10;
    }

    /**
     * Draws one tick as a radial segment of length mLineHeight ending at mRadius.
     */
    private void drawLine(Canvas canvas, float angle, Paint paint) {
        getPoint(mRadiusPoint, mRadius - mLineHeight, angle, mItemStartPoint);
        getPoint(mRadiusPoint, mRadius, angle, mItemEndPoint);
        canvas.drawLine(mItemStartPoint.x, mItemStartPoint.y, mItemEndPoint.x, mItemEndPoint.y,
                paint);
    }

    @Override
    public void draw(Canvas canvas) {
        int restoreCount = canvas.save();
        canvas.clipRect(mClipRect);
        super.draw(canvas);
        canvas.restoreToCount(restoreCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size invalidates the button row, and initSwitchRect rebuilds it on the next draw.
        mClipRect.set(0, 0, w, (int) (w / 3.0f));
        mSwitchComponentRect = null;
        invalidate();
    }

    /**
     * A disabled view still consumes events. It ends long-press detection, starts the fold-back
     * timer on release, and keeps tracking positions. When enabled, every event goes to the
     * gesture detector first, which handles taps and roller scrolling, and the switch below
     * handles mode changes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isEnabled()) {
            LogHelper.d(TAG, "view is disabled");
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP) {
                stopDetectLongPress();
                if (mViewMode == ViewMode.ROLLER) {
                    postResetDelay();
                    mCanNotifyValueChanged = false;
                }
            } else if (mHandler != null && mHandler.hasCallbacks(mModeResetRunnable)) {
                mHandler.removeCallbacks(mModeResetRunnable);
            }
            mTouchX = event.getX();
            mTouchY = event.getY();
            mDownX = mTouchX;
            mDownY = mTouchY;
            return true;
        }
        // Marks the view as rolling only while the latest event is a move; isRolling reads this.
        mIsRolling = event.getAction() == MotionEvent.ACTION_MOVE;
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mHandler != null && mHandler.hasCallbacks(mModeResetRunnable)) {
                    mHandler.removeCallbacks(mModeResetRunnable);
                }
                mTouchX = event.getX();
                mTouchY = event.getY();
                mDownX = mTouchX;
                mDownY = mTouchY;
                // In button mode, a press outside the row goes to the default View handling; in
                // roller mode every press is taken.
                if (mSwitchComponentRect == null
                        || !mSwitchComponentRect.contains(mDownX, mDownY)) {
                    if (mViewMode == ViewMode.CLICK) {
                        return super.onTouchEvent(event);
                    }
                }
                // Stops a settle animation so the drag starts from the angle currently drawn.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                detectLongPress();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Uses the position before this event; mTouchX is updated afterwards, so
                // rollerMove, called from the detector above, also measures from the previous
                // point.
                expandRoller(event.getX(), event.getY(), false);
                mTouchX = event.getX();
                mTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_CANCEL:
            // Release then falls through to the default return.
            case MotionEvent.ACTION_UP:
                stopDetectLongPress();
                if (mViewMode == ViewMode.ROLLER) {
                    rollerUp(event);
                }
            default:
                return true;
        }
    }

    /**
     * Opens the roller when the previous touch point lies on the button row and the finger has
     * moved more than 20 px on either axis from where it went down, or when the long-press timer
     * forces it. Listeners are notified only on the first switch.
     */
    private void expandRoller(float x, float y, boolean force) {
        if (mSwitchComponentRect.contains(mTouchX, mTouchY)) {
            if (Math.abs(x - mDownX) > 20 || Math.abs(y - mDownY) > 20 || force) {
                if (mViewMode != ViewMode.ROLLER) {
                    mViewMode = ViewMode.ROLLER;
                    if (mZoomClickLayout != null) {
                        mZoomClickLayout.onViewModeChanged(ViewMode.ROLLER);
                    }
                    if (mViewModeCallback != null) {
                        mViewModeCallback.onViewModeChanged(mViewMode);
                    }
                    invalidate();
                    stopDetectLongPress();
                }
            }
        }
    }

    /**
     * Converts horizontal finger travel into dial rotation: pixels over the circumference, times
     * 360, times mScrollFactor. With a 600 px radius, 30 px gives 2.86 degrees, or 2.15 with a
     * 0.75 factor. Past either end the drag moves at a tenth of the speed and stops 3 degrees
     * beyond the limit. The first move of a drag sends start notifications and turns on value
     * reporting.
     */
    private void rollerMove(MotionEvent event) {
        if (mRadius <= 0) {
            return;
        }
        float moveX = event.getX() - mTouchX;
        double circumference = 2 * Math.PI * mRadius;
        float deltaAngle = (float) (moveX / circumference * 360);
        // apply scroll factor
        deltaAngle *= mScrollFactor;
        float newAngle = mAngle + deltaAngle;
        if (newAngle > START_ANGLE && moveX > 0) {
            mAngle = Math.min(mAngle + deltaAngle * 0.1f, START_ANGLE + 3);
        } else if (newAngle < getHeadMinAngle() && moveX < 0) {
            mAngle = Math.max(mAngle + deltaAngle * 0.1f, getHeadMinAngle() - 3);
        } else {
            mAngle = newAngle;
        }
        updateAngle(mAngle);
        LogHelper.d(TAG, "mAngle:" + mAngle);
        if (!mCanNotifyValueChanged) {
            if (mZoomClickLayout != null) {
                mZoomClickLayout.onZoomStart();
            }
            if (mCallback != null) {
                mCallback.onStart(getCurrentValue(mAngle));
            }
        }
        mCanNotifyValueChanged = true;
        invalidate();
    }

    /**
     * Ends a drag: schedules the fold-back, stops value reporting, animates any overshoot back
     * inside the limits and reports the value at the clamped angle. A value that rounds to a key
     * value is reported as that key value, so 1.97 becomes 2; other values go out unrounded.
     */
    private void rollerUp(MotionEvent event) {
        postResetDelay();
        mCanNotifyValueChanged = false;
        float validAngle = getValidAngle(mAngle);
        animateToAngle(validAngle);
        invalidate();
        float zoomValue = getCurrentValue(validAngle);
        float formatValue = getFormatValue(zoomValue);
        if (isKeyValue(formatValue)) {
            zoomValue = formatValue;
        }
        if (mCallback != null) {
            mCallback.onFinish(zoomValue);
        }
        if (mZoomClickLayout != null) {
            mZoomClickLayout.onZoomFinish(zoomValue);
        }
        updateClickedPosition(zoomValue, zoomValue);
    }

    /**
     * Key values are 0.6 and the labeled whole numbers. They snap on release and trigger
     * vibration.
     */
    private boolean isKeyValue(float value) {
        return value == 0.6f || (isInteger(value) && canShowText(value));
    }

    /**
     * Clamps the mark-0 angle to getHeadMinAngle() through 270, the span in which some value is
     * under the center line.
     */
    private float getValidAngle(float angle) {
        if (angle > getHeadMaxAngle()) {
            return getHeadMaxAngle();
        } else if (angle < getHeadMinAngle()) {
            return getHeadMinAngle();
        } else {
            return angle;
        }
    }

    /**
     * Runs a 200 ms decelerating change of mAngle with one reused animator. Its old listener is
     * removed so that only one listener updates the angle.
     */
    private void animateToAngle(float angle) {
        if (mAngle == angle) {
            invalidate();
            return;
        }
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(mAngle, angle);
        } else {
            mAnimator.cancel();
            mAnimator.removeAllUpdateListeners();
            mAnimator.setFloatValues(mAngle, angle);
        }
        mAnimator.setDuration(200);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener((animator) -> {
            mAngle = (float) animator.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private void updateAngle(float angle) {
        // Wraps the angle into 0 to 360, so -10 becomes 350.
        angle = (angle + 360) % 360;
        this.mAngle = angle;
    }

    /**
     * Polar to screen coordinates with y pointing down, so 270 degrees is straight above the
     * source point. It writes into the given point and returns it.
     */
    private PointF getPoint(PointF sourcePoint, float radius, float angle, PointF pointF) {
        double radians = angle * (Math.PI / 180);
        pointF.x = (float) (sourcePoint.x + radius * Math.cos(radians));
        pointF.y = (float) (sourcePoint.y + radius * Math.sin(radians));
        return pointF;
    }

    /**
     * Rounds to whole pixels: 10 dp at density 2.75 is 27.5, giving 28.
     */
    private float dpToPx(float dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    public void setValueChangedCallback(ValueChangedCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Rebuilds the dial for a new zoom range and ignores null or an equal range. A lower bound
     * below 1 becomes mark 0, then come the whole numbers below the upper bound and the upper
     * bound itself. So 0.6 to 4 gives 0.6, 1, 2, 3, 4, and 1 to 4.5 gives 1, 2, 3, 4, 4.5. The
     * current value is raised to at least the lower bound.
     */
    public void setRange(Range<Float> range) {
        if (range == null || range.equals(mLastRange)) {
            return;
        }
        this.mLastRange = range;
        mRollerList.clear();
        mLastValue = Math.max(mLastValue, range.getLower());
        mHasWideAngle = range.getLower() < 1;
        if (mHasWideAngle) {
            mRollerList.add(range.getLower());
        }
        LogHelper.i(TAG, "range:" + range);
        for (int i = 1; i < range.getUpper(); i++) {
            mRollerList.add((float) i);
        }
        mRollerList.add(range.getUpper());
        if (mHasWideAngle) {
            mCurrentIndex = 1;
        } else {
            mCurrentIndex = 0;
        }
        mMaxIndex = mRollerList.size() - 1;
        updateParam();
        initClickList(mHasWideAngle, range.getUpper());
        mSwitchComponentRect = null;
        initSwitchRect();
        // Forced so the angle is recomputed for the new spacing even when the value has not
        // changed.
        updateCurrentValue(mLastValue,  false, true);
        invalidate();
    }

    /**
     * Picks the first step width (ten times mDeltaAngle) and the shrink ratio from the top zoom
     * value, in bands up to 50. Above 50 the current settings stay unchanged.
     */
    private void updateParam() {
        if (mMaxIndex > 0) {
            float maxValue = mRollerList.get(mMaxIndex);
            if (maxValue <= 2) {
                mDeltaAngle = 5;
                mBasePower = 0.7f;
            } else if (maxValue <= 4) {
                mDeltaAngle = 3;
                mBasePower = 0.8f;
            } else if (maxValue <= 10) {
                mDeltaAngle = 3;
                mBasePower = 0.7f;
            } else if (maxValue <= 20) {
                mDeltaAngle = 2;
                mBasePower = 0.8f;
            } else if (maxValue <= 30) {
                mDeltaAngle = 1;
                mBasePower = 0.92f;
            } else if (maxValue <= 50) {
                mDeltaAngle = 1;
                mBasePower = 0.93f;
            }
        }
    }

    /**
     * Moves the highlight from the slot of one value to the slot of another.
     */
    private void updateClickedPosition(float from, float to) {
        int current = getClickedIndex(from);
        int next = getClickedIndex(to);
        LogHelper.i(TAG, "runSwitchBtnAnimation:" + current + " to:" + next);
        runSwitchBtnAnimation(current, next);
    }

    /**
     * Places the dial for a value. With fewer than two marks it only stores the value. Otherwise
     * the value is clamped to the first and last marks, the highlight moves from the old value's
     * slot, and the angle is set to the mark plus the fraction of its step. With marks 0.6, 1, 2,
     * 3, 4 and 30 degree steps shrinking by 0.8, value 2.5 gives 270 - 54 - 0.5 * 19.2 = 206.4.
     */
    private void updateCurrentValue(float value,
                                    boolean enableAnimation, boolean force) {
        if (mMaxIndex < 1) {
            mLastValue = value;
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (value == mLastValue && !force) {
            return;
        }
        float rightValue;
        if (value > mRollerList.get(mMaxIndex)) {
            rightValue = mRollerList.get(mMaxIndex);
        } else if (value <= mRollerList.get(0)) {
            rightValue = mRollerList.get(0);
        } else {
            rightValue = value;
        }
        // In button mode only the highlight animates, so the dial angle jumps.
        if (mViewMode == ViewMode.CLICK) {
            enableAnimation = false;
        }
        updateClickedPosition(mLastValue, rightValue);
        mLastValue = rightValue;
        int index;
        if (mHasWideAngle) {
            // Marks above the first are consecutive whole numbers, so truncation finds the step:
            // 2.5 falls in step 2 with a wide-angle mark at index 0, and in step 1 without it.
            index = (int) rightValue;
        } else {
            index = (int) (rightValue - 1);
        }
        float startAngle = getTotalAngle(index);
        float offset = 1.0f;
        float oldValue = mRollerList.get(index);
        float parentSlide = 0;
        // The last mark has no following step, so its offset inside the step stays 0. Inside a
        // step the fraction is divided by the step's length, e.g. 0.4 from 0.6 to 1.
        if (index != mMaxIndex) {
            parentSlide = getScaleAngle(index);
            offset = mRollerList.get(index + 1) - oldValue;
        }

        float rollerValue = (rightValue - oldValue) / offset * parentSlide;
        if (enableAnimation) {
            animateToAngle(getValidAngle(START_ANGLE - startAngle - rollerValue));
        } else {
            mAngle = START_ANGLE - startAngle - rollerValue;
            mAngle = getValidAngle(mAngle);
            if (mViewMode == ViewMode.ROLLER) {
                invalidate();
            }
        }
    }

    /**
     * Does nothing beyond cancelling a running animation when the value equals the last one.
     */
    public void setCurrentValue(float value, boolean enableAnimation) {
        LogHelper.i(TAG, "setCurrentValue:" + value);
        updateCurrentValue(value, enableAnimation, false);
    }

    public void setClickView(ZoomClickLayout zoomClickLayout) {
        this.mZoomClickLayout = zoomClickLayout;
    }

    public void setViewModeCallback(ViewModeChangedCallback callback) {
        this.mViewModeCallback = callback;
    }

    /**
     * A new pro panel height changes both the measured height and the row position, so both are
     * redone.
     */
    public void setProPanelViewHeight(int proPanelHeight) {
        if (this.mProPanelHeight == proPanelHeight) {
            return;
        }
        this.mProPanelHeight = proPanelHeight;
        mSwitchComponentRect = null;
        initSwitchRect();
        requestLayout();
        invalidate();
    }

    /**
     * Restarts the fold-back timer when a preset is tapped elsewhere.
     */
    public void onZoomClick() {
        postResetDelay();
    }

    /**
     * Targets a new label rotation, normalized into 0 to 359. With animation it turns the short
     * way: from 0 to 270 the difference becomes -90, so it turns counterclockwise for 90 * 1000 /
     * 270 = 333 ms. Without animation it jumps.
     */
    public void setOrientation(int degree, boolean enableAnimation) {
        mEnableAnimation = enableAnimation;
        int targetDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (targetDegree == mTargetDegree) {
            return;
        }
        mTargetDegree = targetDegree;
        if (enableAnimation) {
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
            int diff = mTargetDegree - mCurrentDegree;
            diff = diff < 0 ? diff + 360 : diff;
            diff = diff > 180 ? diff - 360 : diff;
            mClockwise = diff >= 0;
            mAnimationEndTime = mAnimationStartTime
                    + Math.abs(diff) * 1000 / ((int) ORIENTATION_ANIMATION_SPEED);
        } else {
            mCurrentDegree = mTargetDegree;
        }
        invalidate();
    }

    /**
     * Folds the roller back into the button row, notifies listeners and moves the highlight to the
     * last value's slot; in button mode it does nothing.
     */
    public void hideRollerView() {
        if (mViewMode == ViewMode.ROLLER) {
            mViewMode = ViewMode.CLICK;
            LogHelper.d(TAG, "hideRollerView");
            if (mZoomClickLayout != null) {
                mZoomClickLayout.onViewModeChanged(ViewMode.CLICK);
            }
            if (mViewModeCallback != null) {
                mViewModeCallback.onViewModeChanged(mViewMode);
            }
            updateClickedPosition(mLastValue, mLastValue);
        }
    }

    public void setVibrateCallback(OnVibrateRequestCallback callback) {
        this.mVibrateRequestCallback = callback;
    }

    /**
     * True only while the roller is open and the latest touch event was a move.
     */
    public boolean isRolling() {
        return mViewMode == ViewMode.ROLLER && mIsRolling;
    }

    public interface ViewModeChangedCallback {
        public void onViewModeChanged(ViewMode mode);
    }

    /**
     * Height the control takes up: the clipped band in roller mode, 1.2 times the button height in
     * button mode, or 0 before the row is built.
     */
    public int getZoomPanelHeight() {
        if (mViewMode == ViewMode.ROLLER) {
            return mClipRect.height();
        }
        if (mSwitchComponentRect != null) {
            return (int)(mSwitchComponentRect.height() * 1.2f);
        }
        return 0;
    }

    /**
     * Rebuilds the button row against the current preview area.
     */
    public void setPreviewRatio(double previewRatio) {
        mSwitchComponentRect = null;
        initSwitchRect();
        invalidate();
    }

    /**
     * Source of the preview area for initSwitchRect. Without it, the row keeps its default
     * position and color.
     */
    private CameraAppUI mAppUI;
    public void setCameraApp(CameraAppUI appUI) {
        mAppUI = appUI;
    }
}
