package com.mediatek.camera.prize;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mediatek.camera.R;
import com.mediatek.camera.feature.setting.professional.PanelType;

import java.util.ArrayList;

/**
 * A horizontal ruler that scrolls under a fixed centre mark. Each item has a tick (long at key
 * scales, which also get their label or icon), and items with sub scales get minor ticks up to the
 * next item. Letting go after a drag settles on the item nearest the centre, a tap settles on the
 * item tapped; a settled item that differs from the current one is reported to the callback. The
 * checked item is drawn in the theme's selected colour; -1 means none is checked.
 */
public class ScrollRuler extends View {
    private static final int SCROLL_DURATION = 200;
    private final ArrayList<RulerItem> mItems = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTickGap;
    private final int mTouchSlop;
    private final int mCheckedColor;
    private float[] mPositions = new float[0];
    private float mOffset;
    private float mDownX;
    private float mDownOffset;
    private boolean mDragging;
    private int mCurrentIndex = -1;
    private int mSubScaleCount = 4;
    private ValueAnimator mAnimator;
    private OnValueChangedCallback mCallback;

    /**
     * Hears the item the user settles on.
     */
    public interface OnValueChangedCallback {
        void onValueChanged(int position, float value);
    }

    public ScrollRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTickGap = 10 * getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.settings_selected_text_color, typedValue, true);
        mCheckedColor = typedValue.data;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /** The ruler is named after its panel. */
    public void setType(PanelType type) {
        setContentDescription(type == null ? null : type.name());
    }

    public void setOnValueChangedCallback(OnValueChangedCallback callback) {
        mCallback = callback;
    }

    /** The number of minor ticks between two items that have sub scales. */
    protected void setSubScaleCount(int count) {
        mSubScaleCount = count;
    }

    /** Shows the items; the first checked one becomes current. */
    public void updateDataset(ArrayList<RulerItem> items) {
        mItems.clear();
        mItems.addAll(items);
        mPositions = new float[mItems.size()];
        int checked = -1;
        for (int i = 0; i < mItems.size(); i++) {
            if (i > 0) {
                mPositions[i] = mPositions[i - 1]
                        + (mItems.get(i - 1).hasSubScale ? mSubScaleCount + 1 : 1) * mTickGap;
            }
            if (checked < 0 && mItems.get(i).isChecked) {
                checked = i;
            }
        }
        mOffset = 0;
        setCurrentIndex(checked, false);
    }

    /** Moves the ruler to the item (none is checked for -1) without calling the callback. */
    public void setCurrentIndex(int index, boolean smooth) {
        mCurrentIndex = index < 0 ? -1 : index;
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).isChecked = i == mCurrentIndex;
        }
        if (mCurrentIndex >= 0) {
            scrollTo(mPositions[mCurrentIndex], smooth);
        }
        invalidate();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /** Checks the item at index (none for -1) without calling the callback. */
    public void reset(int index) {
        setCurrentIndex(index, true);
    }

    /** Leaves no item checked. */
    public void reset() {
        reset(-1);
    }

    private void scrollTo(float target, boolean smooth) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!smooth || !isShown()) {
            mOffset = target;
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(SCROLL_DURATION);
        mAnimator.addUpdateListener(animation -> {
            mOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private int nearestIndex(float offset) {
        int index = 0;
        for (int i = 1; i < mPositions.length; i++) {
            if (Math.abs(mPositions[i] - offset) < Math.abs(mPositions[index] - offset)) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mItems.isEmpty()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mDownX = x;
                mDownOffset = mOffset;
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    float max = mPositions[mPositions.length - 1];
                    mOffset = Math.max(0, Math.min(max, mDownOffset - (x - mDownX)));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int index = nearestIndex(mDragging ? mOffset : mOffset + x - getWidth() / 2f);
                boolean changed = index != mCurrentIndex;
                setCurrentIndex(index, true);
                if (changed && mCallback != null) {
                    mCallback.onValueChanged(index, mItems.get(index).value);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentIndex >= 0) {
                    scrollTo(mPositions[mCurrentIndex], true);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float height = getHeight();
        float top = height * 0.1f;
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        for (int i = 0; i < mItems.size(); i++) {
            RulerItem item = mItems.get(i);
            float x = centerX + mPositions[i] - mOffset;
            int color = item.isChecked ? mCheckedColor : Color.WHITE;
            mPaint.setColor(color);
            canvas.drawLine(x, top, x, top + height * (item.isKeyScale ? 0.35f : 0.2f), mPaint);
            if (item.hasSubScale && i < mItems.size() - 1) {
                mPaint.setColor(Color.LTGRAY);
                for (int k = 1; k <= mSubScaleCount; k++) {
                    float subX = x + k * mTickGap;
                    canvas.drawLine(subX, top, subX, top + height * 0.15f, mPaint);
                }
                mPaint.setColor(color);
            }
            Bitmap icon = item.isChecked && item.iconChecked != null ? item.iconChecked : item.icon;
            if (item.showIcon && icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, height * 0.5f, null);
            } else if (item.isKeyScale && item.text != null) {
                canvas.drawText(item.text, x, height * 0.85f, mPaint);
            }
        }
        mPaint.setColor(mCheckedColor);
        canvas.drawLine(centerX, 0, centerX, top + height * 0.4f, mPaint);
    }
}
