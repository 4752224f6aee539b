/*
 * Static native bindings for an image filter library, loaded at class initialization: init with a
 * filter path, filtering by file descriptors or by an NV21 byte array, and deinit.
 */
package com.caltevan.filterAPI;

public class BstCameraNative {
    static {
        System.loadLibrary("loadfilter");
    }

    public static final native int nativeInit(String filter_path);

    public static final native int nativeFilterImageSlut(int input_fd,int output_fd,int width,int height,int strength,int align_16);

    public static final native int nativeFilterImageSlutNv21(byte[] buffer, int width, int height,int align_16, int filter_mode);

    public static final native int nativeDeinit();
}
