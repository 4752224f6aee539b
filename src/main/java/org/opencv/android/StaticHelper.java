package org.opencv.android;

import android.util.Log;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

/**
 * Loads OpenCV's native libraries (libopencv_java and the OpenCV libraries it needs) through
 * org.bytedeco's Loader, which unpacks them from the platform jar; after this the org.opencv
 * classes can be used.
 */
class StaticHelper {
    private static final String TAG = "OpenCV/StaticHelper";

    /** Returns true when the natives are loaded (again calls do nothing and return true). */
    static boolean initOpenCV() {
        try {
            Log.d(TAG, "loaded " + Loader.load(opencv_java.class));
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "OpenCV error: cannot load the native libraries", e);
            return false;
        }
    }
}
