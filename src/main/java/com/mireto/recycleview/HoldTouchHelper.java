package com.mireto.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a listener of taps and long presses on the tiles of a RecyclerView. The position given is
 * the tile's index among the list's children (the first visible tile is 0).
 */
public class HoldTouchHelper extends GestureDetector.SimpleOnGestureListener
        implements RecyclerView.OnItemTouchListener {
    private final RecyclerView mRecyclerView;
    private final OnItemTouchEvent mEvent;
    private final GestureDetector mDetector;

    /**
     * What a tap or a long press on a tile does.
     */
    public interface OnItemTouchEvent {
        void onItemClick(RecyclerView parent, RecyclerView.ViewHolder vh, int position);

        void onLongPress(RecyclerView parent, RecyclerView.ViewHolder vh, int position);
    }

    public HoldTouchHelper(RecyclerView recyclerView, OnItemTouchEvent event) {
        mRecyclerView = recyclerView;
        mEvent = event;
        mDetector = new GestureDetector(recyclerView.getContext(), this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null) {
            mEvent.onItemClick(mRecyclerView, mRecyclerView.getChildViewHolder(child),
                    mRecyclerView.indexOfChild(child));
        }
        return child != null;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null) {
            mEvent.onLongPress(mRecyclerView, mRecyclerView.getChildViewHolder(child),
                    mRecyclerView.indexOfChild(child));
        }
    }
}
