package com.mediatek.camera.common;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Listeners that the app UI calls.
 */
public interface IAppUiListener {
    /**
     * Hears the preview surface.
     */
    interface ISurfaceStatusListener {
        void surfaceAvailable(Object surfaceObject, int width, int height);

        void surfaceChanged(Object surfaceObject, int width, int height);

        void surfaceDestroyed(Object surfaceObject, int width, int height);
    }

    /**
     * Hears the gestures on the preview; returning true ends the chain.
     */
    interface OnGestureListener {
        boolean onDown(MotionEvent event);

        boolean onUp(MotionEvent event);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onSingleTapUp(float x, float y);

        boolean onSingleTapConfirmed(float x, float y);

        boolean onDoubleTap(float x, float y);

        boolean onScale(ScaleGestureDetector scaleGestureDetector);

        boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector);

        boolean onScaleEnd(ScaleGestureDetector scaleGestureDetector);

        boolean onLongPress(float x, float y);
    }

    /**
     * Hears the main screen's shutter button: press and release, tap and long press. Returning
     * true ends the chain of registered listeners.
     */
    interface OnShutterButtonListener {
        boolean onShutterButtonFocus(boolean pressed);

        boolean onShutterButtonClick();

        boolean onShutterButtonLongPressed();
    }
}
