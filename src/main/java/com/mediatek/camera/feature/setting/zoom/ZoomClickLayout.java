/*
 * Shows a row of tappable zoom stops built from the zoom range, each labelled with its value, and
 * highlights the stop matching the current zoom. updateZoomRange picks stops from the range bounds
 * and rebuilds the child views. updateText resets the previous highlight and marks the stop whose
 * value equals the rounded input. A click on a new stop notifies the value callback and the
 * vibration callback, then moves the linked roller view. onFinishInflate must run before
 * updateZoomRange or updateText because it creates the formatter, and setRollerView must be called
 * before any click that changes the value.
 */
package com.mediatek.camera.feature.setting.zoom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mediatek.camera.R;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.widget.RotateTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A {@link ZoomClickLayout} work with {@link ZoomRollerView}, display zoom click
 * point.
 */

public class ZoomClickLayout extends LinearLayout implements View.OnClickListener {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(ZoomClickLayout.class
            .getSimpleName());
    /**
     * Text colour for the highlighted stop, resolved from the theme in onFinishInflate.
     */
    private int mSelectedTextColor;
    /**
     * The stop currently shown as selected, or null when none is; updateText and clearSelected
     * restore it to a plain label.
     */
    private RotateTextView mLastTextView;
    private ValueChangedCallback mCallback;
    private ZoomRollerView mZoomRollerView;
    private ArrayList<Float> mClickList = new ArrayList<>();
    /**
     * Maps each stop value to its view; lookups need exact float equality, which is why updateText
     * rounds before looking up.
     */
    private HashMap<Float, RotateTextView> mViewMap = new HashMap<>();
    /**
     * Rounded value from the last updateText call, 0 until then; onClick compares against it to
     * ignore taps on the already-selected stop.
     */
    private float mLastValue;
    private DecimalFormat mDecimalFormat;
    private OnVibrateRequestCallback mVibrateRequestCallback;

    public ZoomClickLayout(Context context) {
        super(context);
    }

    public ZoomClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomClickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lets LinearLayout measure and place the children first so their widths are known, then
     * re-centres them with gaps as wide as the widest child; for example, three 40px children in
     * 400px give total 120 and gaps 80, so baseX = 200 - 100 = 100 and the children start at 100,
     * 180 and 260.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        int totalLength = 0;
        int maxWidth = 0;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            int width = v.getWidth();
            totalLength += v.getWidth();
            if (maxWidth == 0 || maxWidth < width) {
                maxWidth = width;
            }
        }
        int itemSpace = (count - 1) * maxWidth;
        int width = r - l;
        int height = b - t;
        int baseX = width / 2 - (totalLength + itemSpace) / 2;
        // Each child is centred vertically on the middle of this layout.
        int baseY = height / 2;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            int childWidth = v.getWidth();
            int childHeight = v.getHeight();
            v.layout(baseX, baseY - (childHeight / 2), baseX + childWidth,
                    baseY + childHeight / 2);
            baseX += childWidth + maxWidth;
        }
    }

    /**
     * The "#.#" pattern prints at most one decimal, so 1.0 shows as "1" and 0.6 as "0.6"; addViews
     * and updateText need this formatter to exist.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(
                R.attr.settings_selected_text_color, typedValue, true);
        mSelectedTextColor = typedValue.data;
        //Use a fixed locale so the decimal separator does not vary.
        mDecimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
    }

    /**
     * Replaces every child with one square item per stop; each item's tag holds its Float value,
     * which onClick and updateText read back.
     */
    private void addViews() {
        removeAllViews();
        mViewMap.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mClickList.size(); i++) {
            // Inflated without a parent, so the layout params built below are the ones applied.
            RotateTextView view = (RotateTextView) inflater.inflate(R.layout.zoom_click_item_view,null);
            view.setTag(mClickList.get(i));
            view.setOnClickListener(this);
            view.setText(mDecimalFormat.format(mClickList.get(i)));
            LayoutParams params = new LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.zoom_click_item_size),
                    getResources().getDimensionPixelSize(R.dimen.zoom_click_item_size));
            params.gravity = Gravity.CENTER;
            addView(view, params);
            mViewMap.put(mClickList.get(i), view);
        }
    }

    @Override
    public void onClick(View view) {
        if (!isEnabled()) {
            return;
        }
        float value = (float) view.getTag();
        // A tap on the selected stop skips the callbacks and the roller move but still refreshes
        // the highlight below.
        if (mLastValue != value) {
            if (mCallback != null) {
                mCallback.onClick(value);
            }
            if (mVibrateRequestCallback != null) {
                mVibrateRequestCallback.onVibrateRequest();
            }
            mZoomRollerView.setCurrentValue(value, true);
            // The roller is moved with animation first, then told the change came from a click.
            mZoomRollerView.onZoomClick();
        }
        updateText(value);
    }

    /**
     * format the value to 1 decimal places.
     * @param originValue the value that need to be format.
     * @return formatted value.
     */
    private float getFormatValue(float originValue) {
        // For example, 0.95 returns 0.9, and 1.96 gives round(19.6) = 20, so 2.0, which equals the
        // 2.0 stop key.
        if (originValue > 0.9f && originValue < 1) {
            // values just below 1 are kept at 0.9f instead of rounding up to 1.0f.
            return 0.9f;
        }
        return Math.round(originValue * 10f) / 10f;
    }

    /**
     * If no stop equals the rounded value (for example 1.5), nothing stays highlighted, but
     * mLastValue still records 1.5.
     */
    public void updateText(float value) {
        LogHelper.i(TAG, "updateText:" + value);
        float formatValue = getFormatValue(value);
        if (mLastTextView != null) {
            // The tag is the stop's Float, so the label returns to its plain form without the "x"
            // suffix.
            mLastTextView.setText(mDecimalFormat.format(mLastTextView.getTag()));
            mLastTextView.setBackground(null);
            mLastTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimensionPixelSize(
                            R.dimen.zoom_click_text_size_normal)
            );
            mLastTextView.setTextColor(Color.WHITE);
            mLastTextView = null;
        }
        RotateTextView textView = mViewMap.get(formatValue);
        if (textView != null) {
            mLastTextView = textView;
        }
        if (mLastTextView != null) {
            // The selected label gets an "x" suffix, so 2.0 shows as "2x".
            mLastTextView.setText(mDecimalFormat.format(formatValue) + "x");
            mLastTextView.setBackground(getContext().getDrawable(R.drawable.ic_zoom_circle_bg));
            mLastTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(
                            R.dimen.zoom_click_text_size_selected)
            );
            mLastTextView.setTextColor(mSelectedTextColor);
        }
        mLastValue = formatValue;
    }

    public void setValueChangedCallback(ValueChangedCallback callback) {
        mCallback = callback;
    }

    /**
     * For example, lower 0.6 and upper 4 give stops 0.6, 1 and 2, while lower 1 and upper 10 give
     * 1, 2 and 5; 0.6 is added for any lower bound below 1, whatever its exact value.
     */
    public void updateZoomRange(float lower, float upper) {
        mClickList.clear();
        if (lower < 1) {
            mClickList.add(0.6f);
        }
        if (upper >= 1) {
            mClickList.add(1.0f);
        }
        if (upper >= 2) {
            mClickList.add(2.0f);
        }
        if (upper >= 5) {
            mClickList.add(5.0f);
        }
        addViews();
    }

    /**
     * Resets the highlight the same way updateText does, but leaves mLastValue unchanged.
     */
    public void clearSelected() {
        if (mLastTextView != null) {
            mLastTextView.setBackground(null);
            mLastTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimensionPixelSize(
                            R.dimen.zoom_click_text_size_normal)
            );
            mLastTextView.setText(mDecimalFormat.format(mLastTextView.getTag()));
            mLastTextView.setTextColor(Color.WHITE);
            mLastTextView = null;
        }
    }

    /**
     * The highlight is dropped while a roller gesture runs and is restored from the final value in
     * onZoomFinish.
     */
    public void onZoomStart() {
        clearSelected();
    }

    public void onZoomFinish(float value) {
        updateText(value);
    }

    public void setRollerView(ZoomRollerView rollerView) {
        mZoomRollerView = rollerView;
    }

    /**
     * The stops are visible only while the roller is in ROLLER mode.
     */
    public void onViewModeChanged(ZoomRollerView.ViewMode mode) {
        if (mode == ZoomRollerView.ViewMode.ROLLER) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Rotates every stop label to the new orientation, with animation.
     */
    public void orientationChanged(int orientation) {
        for (RotateTextView rotateTextView : mViewMap.values()) {
            rotateTextView.setOrientation(orientation, true);
        }
    }

    public void setVibrateRequestCallback(OnVibrateRequestCallback callback) {
        mVibrateRequestCallback = callback;
    }
}
