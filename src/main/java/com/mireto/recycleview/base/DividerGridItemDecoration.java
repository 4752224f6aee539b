/*
 * Reserves one pixel on the right and at the bottom of every child and paints those strips with a
 * single translucent paint, so that neighbouring cells are divided by a line.
 */
package com.mireto.recycleview.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin lines between the cells of a grid: one on the right and one under each cell.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private static final int SIZE = 1;
    private final Paint mPaint = new Paint();

    public DividerGridItemDecoration() {
        mPaint.setColor(0x40FFFFFF);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // These offsets open the one-pixel gaps that onDraw fills; without them the lines would be
        // drawn over the cells.
        outRect.set(0, 0, SIZE, SIZE);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Extending the right strip to the bottom plus SIZE also fills the corner where the
            // two strips meet.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + SIZE,
                    child.getBottom() + SIZE, mPaint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                    child.getBottom() + SIZE, mPaint);
        }
    }
}
