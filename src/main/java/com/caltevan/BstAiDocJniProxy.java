/*
 * Wraps one native document-processing object, reached through the handle in mNativeObj. The
 * constructor creates it, jniBstAiDocInit sets it up with models and input sizes, the two
 * jniBstAiDocProcess overloads pass image data to it, and finalize deletes it. Process calls
 * return -1 until an init has returned 0. Init, uninit and process each lock on this instance, so
 * on one object they never overlap.
 */
package com.caltevan;

import android.util.Log;

import java.nio.ByteBuffer;

public class BstAiDocJniProxy {

    private boolean mInitiated;
    private int mMode;
    private String TAG;
    /**
     * Handle returned by nativeCreateObj. It is the first argument of every native call and is
     * freed in finalize.
     */
    private long mNativeObj;
    private boolean mIsLogOn = true;
    private String mDumpPath = "/sdcard/Documents/";

    public BstAiDocJniProxy(String tag) {
        TAG = tag;
            mNativeObj = 0;
            // The 0 just assigned is passed as the prior handle and is replaced by the library's
            // result; logging is always requested, whatever mIsLogOn holds.
            mNativeObj = nativeCreateObj(mNativeObj, tag, true);
    }

    @Override
    protected synchronized void finalize() throws Throwable {
        if (mIsLogOn)
          Log.d(TAG, "finalize " );
        // Runs without checking mInitiated, so the native object is deleted whether or not uninit
        // was called first.
        nativeDeleteObj(mNativeObj);
        super.finalize();
    }

    public synchronized int jniBstAiDocInit(String[] models, int mode, int channel, int inWidth, int inHeight) {
      // A repeated init tears down the earlier native setup before building the new one.
      if (mInitiated)
        jniBstAiDocUnInit();
      mMode = mode;
      int ret = nativeBstAiDocInit(mNativeObj, models, mode, channel, inWidth, inHeight);
      // Only a zero return counts as success; any other code leaves the proxy uninitialized, even
      // if it was initialized before this call.
      mInitiated = (ret == 0);
      return ret;
    }

    public int jniBstAiDocUnInit() {
      synchronized(this) {
        if (mInitiated) {
          // The flag is cleared before the native call, so a failing uninit still leaves the proxy
          // marked uninitialized; the -1 below means nothing was initialized.
          mInitiated = false;
          return nativeBstAiDocUnInit(mNativeObj);
        }
      }
      return -1;
    }

    public synchronized int jniBstAiDocProcess(ByteBuffer srcBuff, ByteBuffer dstBuff, int width, int height, int stride, int[] plane_strides, int inFmt, int outFmt, byte[] thumbnail, int[] param, int valid_width, int valid_height, int orientation) {
        if (!mInitiated)
            return -1;
        // The native signature orders width, stride, height, unlike this method's width, height,
        // stride; the trailing 0 fills the dmp argument.
        return nativeBstAiDocProcess(mNativeObj, srcBuff, dstBuff, width, stride, height, plane_strides, inFmt, outFmt, thumbnail, param, valid_width, valid_height, orientation, 0);
    }

    public synchronized int jniBstAiDocProcess(byte[] image, int width, int height, int stride, int[] plane_strides, int inFmt, int outFmt, byte[] thumbnail, int[] param, int valid_width, int valid_height, int orientation) {
        if (!mInitiated)
            return -1;
        // Works like the ByteBuffer overload, but the source is a Java byte array and no
        // destination buffer is passed.
        return nativeBstAiDocProcessBytes(mNativeObj, image, width, stride, height, plane_strides, inFmt, outFmt, thumbnail, param, valid_width, valid_height, orientation, 0);
    }

    private final native long nativeCreateObj(long nativeObj, String tag, boolean logOn);
    private final native int nativeDeleteObj(long nativeObj);
    private native int nativeBstAiDocInit(long nativeObj, String[] models, int mode, int channel, int inWidth, int inHeight);
    private native int nativeBstAiDocUnInit(long nativeObj);
    private native int nativeBstAiDocProcess(long nativeObj, ByteBuffer srcBuff, ByteBuffer dstBuff, int width, int stride, int height, int[] plane_strides, int inFmt, int outFmt, byte[] thumbnail, int[] param, int valid_width, int valid_height, int orientation, int dmp);
    private native int nativeBstAiDocProcessBytes(long nativeObj, byte[] image, int width, int stride, int height, int[] plane_strides, int inFmt, int outFmt, byte[] thumbnail, int[] param, int valid_width, int valid_height, int orientation, int dmp);

    static {
        // Runs when the class is first initialized, so the native methods above resolve against
        // this library before any instance exists.
        System.loadLibrary("jniBstAiDoc");
    }
} // class BstAiDocJniProxy
