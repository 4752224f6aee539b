/*
 * Holds the JNI entry points of the "panostitch" native library behind one lazily created
 * instance. The static block loads the library when the class is first initialized and only prints
 * a load failure, so the error shows up later, when a native method is called.
 */
package com.camera.panorama;

public final class NativeObject {

    private static NativeObject mInstance = null;

    protected static NativeObject getInstance() {
        if (mInstance == null) {
            mInstance = new NativeObject();
        }
        return mInstance;
    }

    /**
     * Returns a status code, and PanoStitcher treats 0 as success.
     */
    protected native int InitStitch(int width, int height,
                                           int rotateDegree, int dataFormat, int[] strides,
                                           int thumbW, int thumbH, int outFormat, int useSensor);

    protected native YuvObject StitchImg(byte[] data,
                                                int width, int height, int dataFormat, float rotateAxisX,
                                                float rotateAxisY, float rotateAxisZ);

    protected native int SetDirection(int stitchDirection);

    protected native YuvObject GetFullImg();

    protected native int UnInitStitch();

    static {
        try {
            System.loadLibrary("panostitch");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }
}
