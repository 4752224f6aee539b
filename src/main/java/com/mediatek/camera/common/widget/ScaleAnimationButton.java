/*
 * Scales the view down to 0.9 over 100 ms while it is pressed and back to full size on release.
 */
package com.mediatek.camera.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that shrinks a little while it is pressed.
 */
public class ScaleAnimationButton extends ImageView {
    private static final float PRESSED_SCALE = 0.9f;
    private static final int DURATION = 100;

    public ScaleAnimationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The animation starts only when the pressed state actually changes, so repeated calls
        // with the same value don't restart it.
        if (pressed != isPressed()) {
            float scale = pressed ? PRESSED_SCALE : 1f;
            animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
        }
        super.setPressed(pressed);
    }
}
