package com.mediatek.camera.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

/**
 * Helpers for sizes, the navigation bar and view rotation.
 */
public class CameraUtil {
    private static final int ROTATE_DURATION = 200;

    public static int dpToPixel(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getNavigationBarHeight(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? 0 : insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
    }

    public static boolean isHasNavigationBar(Activity activity) {
        return getNavigationBarHeight(activity) > 0;
    }

    /** The size of a JPEG, read from its header. */
    public static Size getSizeFromExif(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /** Turns a view against the device orientation, so that it reads upright. */
    public static void rotateViewOrientation(View view, int orientation, boolean animation) {
        float target = -orientation;
        if (animation) {
            view.animate().rotation(target).setDuration(ROTATE_DURATION).start();
        } else {
            view.setRotation(target);
        }
    }

    /** Turns the children of a layout (or the view itself) against the device orientation. */
    public static void rotateRotateLayoutChildView(Activity activity, View view, int orientation,
                                                   boolean animation) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                rotateViewOrientation(group.getChildAt(i), orientation, animation);
            }
        } else {
            rotateViewOrientation(view, orientation, animation);
        }
    }
}
