/*
 * Feeds every touch on the preview to a scale detector and then a gesture detector. Each detector
 * callback wraps one OnGestureListener method in a predicate and passes it to dispatch. dispatch
 * walks the sorted listener list and returns the first true result to the detector. The list is
 * copy-on-write, so a listener may register or unregister from inside a callback; a walk already
 * running keeps the snapshot it started with.
 */
package com.mediatek.camera.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mediatek.camera.common.IAppUiListener.OnGestureListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Turns the touches on the preview into the app UI's gestures and hands each one to the
 * registered listeners, lowest priority number first, until one of them consumes it. The finger
 * going up is handed on as onUp, after any fling it ends.
 */
class GestureDispatcher implements View.OnTouchListener {
    /**
     * Kept in ascending mPriority order by register; equal priorities stay in registration order.
     */
    private final List<Entry> mListeners = new CopyOnWriteArrayList<>();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    /**
     * One registered listener and its priority.
     */
    private static class Entry {
        final OnGestureListener mListener;
        final int mPriority;

        Entry(OnGestureListener listener, int priority) {
            mListener = listener;
            mPriority = priority;
        }
    }

    GestureDispatcher(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return dispatch(l -> l.onDown(e));
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return dispatch(l -> l.onSingleTapUp(e.getX(), e.getY()));
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return dispatch(l -> l.onSingleTapConfirmed(e.getX(), e.getY()));
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return dispatch(l -> l.onDoubleTap(e.getX(), e.getY()));
            }

            // onLongPress returns nothing, so a consuming listener only stops lower-priority
            // listeners from being asked.
            @Override
            public void onLongPress(MotionEvent e) {
                dispatch(l -> l.onLongPress(e.getX(), e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                return dispatch(l -> l.onScroll(e1, e2, dx, dy));
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return dispatch(l -> l.onFling(e1, e2, vx, vy));
            }
        });
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // If no listener consumes it, dispatch returns false and the
                        // ScaleGestureDetector keeps measuring the scale factor from the last
                        // consumed event instead of resetting it.
                        return dispatch(l -> l.onScale(detector));
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // A false result here makes the ScaleGestureDetector ignore the rest of
                        // that pinch, so no onScale or onScaleEnd follows for it.
                        return dispatch(l -> l.onScaleBegin(detector));
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        dispatch(l -> l.onScaleEnd(detector));
                    }
                });
    }

    /**
     * Inserts after the last entry whose priority is less than or equal. With priorities [1, 5, 5,
     * 9], a new 5 goes at index 3, after both existing 5s. Registering the same listener twice
     * gives two entries.
     */
    void register(OnGestureListener listener, int priority) {
        int index = 0;
        while (index < mListeners.size() && mListeners.get(index).mPriority <= priority) {
            index++;
        }
        mListeners.add(index, new Entry(listener, priority));
    }

    /**
     * Removes every entry holding this listener, compared by identity, whatever its priority; a
     * listener not in the list is ignored. Removing while iterating is allowed because the loop
     * walks a snapshot of the copy-on-write list.
     */
    void unregister(OnGestureListener listener) {
        for (Entry entry : mListeners) {
            if (entry.mListener == listener) {
                mListeners.remove(entry);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The scale detector sees each event first, so scale callbacks are dispatched before any
        // scroll or tap the same event triggers.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // onUp goes out after the gesture detector has handled ACTION_UP, where it reports
        // onSingleTapUp and onFling. It also passes through dispatch, so a listener consuming it
        // hides it from later ones.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            dispatch(l -> l.onUp(event));
        }
        // Always consuming keeps the rest of the touch stream (moves and the final up) coming
        // here, whatever the listeners returned.
        return true;
    }

    /**
     * Stops at the first listener that returns true. Returns false on an empty list or when no
     * listener consumed the gesture. With A at priority 0 and B at 1, B is asked only when A
     * returns false.
     */
    private boolean dispatch(Predicate<OnGestureListener> gesture) {
        for (Entry entry : mListeners) {
            if (gesture.test(entry.mListener)) {
                return true;
            }
        }
        return false;
    }
}
