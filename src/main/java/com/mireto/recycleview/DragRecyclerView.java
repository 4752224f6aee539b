/*
 * Pairs the RecyclerView with an ItemTouchHelper whose callback asks the SampleAdapter which tiles
 * may be dragged, which places take drops and how the list reorders. Drags begin only through
 * startDrag, which takes a child index like those HoldTouchHelper reports. The setters return this
 * so calls chain. setDragAdapter must run before a drag starts, since the callback reads mAdapter.
 */
package com.mireto.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

import com.mireto.recycleview.base.SampleAdapter;

/**
 * A RecyclerView whose tiles can be dragged to other places: a drag started by startDrag follows
 * the finger, and each place it passes over takes the tile when that place's tile takes drops.
 */
public class DragRecyclerView extends RecyclerView {
    /**
     * Both axes are scaled by this factor while a tile is lifted, so a 100-pixel tile shows as 110
     * pixels.
     */
    private static final float LIFT_SCALE = 1.1f;
    private final ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new DragCallback());
    private HoldTouchHelper mHoldTouchHelper;
    private SampleAdapter mAdapter;
    private boolean mDragEnable = true;
    private boolean mShowDragAnimation = true;

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemTouchHelper.attachToRecyclerView(this);
    }

    public DragRecyclerView dragEnable(boolean enable) {
        mDragEnable = enable;
        return this;
    }

    /** Whether a dragged tile is shown lifted (larger and lighter). */
    public DragRecyclerView showDragAnimation(boolean show) {
        mShowDragAnimation = show;
        return this;
    }

    public DragRecyclerView setDragAdapter(SampleAdapter adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
        return this;
    }

    public DragRecyclerView bindEvent(HoldTouchHelper.OnItemTouchEvent event) {
        if (mHoldTouchHelper != null) {
            // Removing the earlier listener keeps a single HoldTouchHelper; otherwise each call
            // would add one more and every tap would be reported again for each.
            removeOnItemTouchListener(mHoldTouchHelper);
        }
        mHoldTouchHelper = new HoldTouchHelper(this, event);
        addOnItemTouchListener(mHoldTouchHelper);
        return this;
    }

    /** Starts dragging the tile at the given child index, with the finger that is down. */
    public void startDrag(int position) {
        // getChildAt counts the children on screen, so position 0 is the first visible tile, not
        // adapter item 0.
        mItemTouchHelper.startDrag(getChildViewHolder(getChildAt(position)));
    }

    /**
     * Lets the adapter's drag and drop flags decide the moves.
     */
    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            // A drag is allowed only when the view-wide switch is on and the adapter agrees for
            // this tile's adapter position; the swipe flags are always 0.
            boolean drag = mDragEnable && mAdapter.onItemDrag(viewHolder.getAdapterPosition());
            return makeMovementFlags(drag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Returning false keeps long presses from starting drags, which leaves startDrag as
            // the only way to begin one.
            return false;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, ViewHolder current,
                                   ViewHolder target) {
            return mAdapter.getItem(target.getAdapterPosition()).isDropEnable();
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder,
                              ViewHolder target) {
            return mAdapter.onItemMove(viewHolder.getAdapterPosition(),
                    target.getAdapterPosition());
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // viewHolder is null when the drag ends, so the lift is applied only when a tile is
            // selected.
            if (viewHolder != null && mShowDragAnimation) {
                viewHolder.itemView.setScaleX(LIFT_SCALE);
                viewHolder.itemView.setScaleY(LIFT_SCALE);
                viewHolder.itemView.setAlpha(0.8f);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The reset runs whether or not the lift was shown, returning the tile to full size
            // and opacity.
            viewHolder.itemView.setScaleX(1f);
            viewHolder.itemView.setScaleY(1f);
            viewHolder.itemView.setAlpha(1f);
        }
    }
}
