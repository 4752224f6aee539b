package com.mediatek.camera.prize;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The ruler of a professional dashboard panel: one labelled item per text, with minor steps
 * between the labels. Items and the listener's index count labels; setCurrentItem counts minor
 * steps.
 */
public class PrizeRulerView extends ScrollRuler {
    private List<String> mTexts = new ArrayList<>();
    private int mGaps = -1;
    private int mSteps = 1;
    private ViewType mViewType = ViewType.UNKNOWN;
    private OnValueChangedListener mListener;

    /**
     * The panel a ruler belongs to.
     */
    public enum ViewType {
        WB, ISO, EV, AE, MF, UNKNOWN
    }

    /**
     * Hears the label the user settles on; -1 stands for auto.
     */
    public interface OnValueChangedListener {
        void onValueChanged(int currentIndex, ViewType viewType);
    }

    public PrizeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnValueChangedCallback((position, value) -> {
            if (mListener != null) {
                mListener.onValueChanged(position, mViewType);
            }
        });
    }

    public void setTexts(List<String> texts) {
        mTexts = texts;
        updateItems();
    }

    /** The number of gaps between the labels and of steps within a gap. */
    public void setCounts(int gaps, int stepsPerGap) {
        mGaps = gaps;
        mSteps = stepsPerGap;
        updateItems();
    }

    /** Moves to the item, in minor steps; -1 checks no label. */
    public void setCurrentItem(int item) {
        setCurrentIndex(item < 0 ? -1 : item / mSteps, false);
    }

    public void setViewType(ViewType viewType) {
        mViewType = viewType;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return mListener;
    }

    private void updateItems() {
        ArrayList<RulerItem> items = new ArrayList<>();
        int count = (mGaps < 0 ? mTexts.size() - 1 : mGaps) + 1;
        for (int i = 0; i < count; i++) {
            items.add(new RulerItem(i, true, i < mTexts.size() ? mTexts.get(i) : "", true));
        }
        setSubScaleCount(mSteps - 1);
        updateDataset(items);
    }
}
