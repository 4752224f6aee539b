package com.mediatek.camera.prize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A horizontal strip of equal items (filters, stickers): when the finger lifts, it settles with
 * the item nearest the middle centred.
 */
public class FilterHorizontalScrollView extends HorizontalScrollView {
    private int mItemWidth;

    public FilterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The width of an item's image in pixels, without the padding around it. */
    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mItemWidth > 0 && getChildCount() > 0) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            int middle = getScrollX() + getWidth() / 2;
            int target = -1;
            for (int i = 0; i < content.getChildCount(); i++) {
                View item = content.getChildAt(i);
                int centre = item.getLeft() + item.getPaddingLeft() + mItemWidth / 2;
                if (target < 0 || Math.abs(centre - middle) < Math.abs(target - middle)) {
                    target = centre;
                }
            }
            if (target >= 0) {
                smoothScrollTo(target - getWidth() / 2, 0);
            }
        }
        return handled;
    }
}
