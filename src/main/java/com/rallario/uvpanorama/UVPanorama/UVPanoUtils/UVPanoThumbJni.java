/*
 * Java side of the native library "jni_uvpanorama", which is loaded when the class initializes.
 * Native code reports through nativeStatusCallback and nativeDataCallback, and both forward to the
 * one registered ThumbDataCallback. run and destroy are synchronized on the instance; init is not.
 */
package com.rallario.uvpanorama.UVPanorama.UVPanoUtils;

public class UVPanoThumbJni {
    private ThumbDataCallback mThumbDataCallback;

    public void setThumbDataCallback(ThumbDataCallback cb) {
        mThumbDataCallback = cb;
    }

    static {
        System.loadLibrary("jni_uvpanorama");
    }

    public interface ThumbDataCallback {
        public void onStatus(int status);
        public void onData(byte[] data, int format,  int width, int height, int[] flags, boolean isPicture);
    }

    public native boolean init(int width, int height, int thumbwidth, int thumbheight, int degree);

    public synchronized native int run(byte[] data, int width,  int height, int format, boolean isPicture);

    public synchronized native void destroy();

    /**
     * Status and data are dropped while no callback is set, so register one right after init.
     */
    public void nativeStatusCallback(int status) {
        if (mThumbDataCallback != null) {
            mThumbDataCallback.onStatus(status);
        }
    }
    public void nativeDataCallback(byte[] data, int format,  int width, int height, int[] flags, boolean isPicture) {
        if (mThumbDataCallback != null) {
            mThumbDataCallback.onData(data, format, width, height, flags, isPicture);
        }
    }
}
