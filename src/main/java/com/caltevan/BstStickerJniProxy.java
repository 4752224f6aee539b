/*
 * Wraps a native sticker engine through a handle that the constructor creates and finalize frees.
 * Init loads models for a sensor id and marks the proxy ready only on a zero result; process and
 * music calls return -1 until then. Each process call gets an action code back from native code
 * through a one-element array and passes it straight to the caller's BstActionCallback before
 * returning.
 */
package com.caltevan;

import android.util.Log;

public class BstStickerJniProxy {
    private boolean mIsLogOn = true;
    private String TAG;


    public BstStickerJniProxy(String TAG) {
        this.TAG = TAG;
        mNativeObj = 0;
        // Passes 0 as the prior handle and always asks for logging, regardless of mIsLogOn.
        mNativeObj = nativeCreateObj(mNativeObj,TAG,true);
    }

    public synchronized int jniBstStickerInit(String[] modelName, int sensorId, int provideNum) {
        Log.d("BSTSticker", "jniStickerInit: nSensorId = " + sensorId + ", nProvideNum = " + provideNum);
        if(mInited)
        {
            // Re-initialization un-initializes with the new sensorId, not the id the earlier init
            // used.
            jniBstStickerUnInit(sensorId);
        }
        int result = nativeBstStickerInit(mNativeObj, modelName, sensorId, provideNum);

        // A nonzero result leaves mInited as it was after the uninit above, which is false.
        if (result == 0) {
            mInited = true;
        }


        return result;
    }

    public synchronized int jniBstSetTemplate(String srcTemPath) {
        Log.d("BSTSticker", "jniBstSetTemplate: path = " + srcTemPath);
        // Not gated on mInited, so a template can be set before init or after uninit.
        return nativeBstSetTemplate(mNativeObj, srcTemPath);
    }

    /**
     * Unlike the other entry points, this method is not synchronized, so it reads mInited and
     * calls native code without holding the lock.
     */
    public int jniBstStickerProcess(int width, int height, int formatIn, int nFlip, int[] param_strides, int formatOut, int nOutStrides, int sensorId, BstActionCallback callback) {
        if(!mInited)
            return -1;
        // One-element array that the native call can fill with the action result. The callback
        // then runs on the calling thread even when ret is nonzero, and it receives 0 if nothing
        // was written.
        int[] actionRet = new int[1];
        int ret = nativeBstStickerProcess(mNativeObj, width, height, formatIn, nFlip, param_strides, formatOut,  nOutStrides, sensorId, actionRet);
        callback.GetActionResult(actionRet[0]);
        return ret;
    }

    public int jniBstStickerUnInit(int sensorId) {
        synchronized(this) {
            if (mInited) {
                mInited = false;
                return nativeBstStickerUnInit(mNativeObj, sensorId);
            }
        }
        return -1;
    }

    public int jniBstEnableMusic(boolean enable) {
        synchronized(this) {
            if (mInited) {
                // The native return value is ignored, so any call made while initialized reports
                // 0.
                nativeBstEnableMusic(mNativeObj, enable);
                return 0;
            }
        }
        return -1;
    }

    private void bstNativeCallBack(int nCallBackType, int nLoop, String ret) {
        Log.d("BSTSticker", "bstNativeCallBack ~ what = " + nCallBackType + ", loop = " + nLoop + ", res = " + ret);
    }

    @Override
    protected synchronized void finalize() throws Throwable {
        nativeDeleteObj(mNativeObj);

        super.finalize();
    }


    public interface BstActionCallback {
        void GetActionResult(int action);
    }

    /**
     * Handle from nativeCreateObj, passed first to each native call below.
     */
    private long  mNativeObj ;
    /**
     * Set only by a zero init result and cleared by jniBstStickerUnInit; process and music calls
     * check it.
     */
    private boolean mInited;
    private native long nativeCreateObj(long nativeObj,String TAG, boolean mIsLogOn);
    private native int nativeDeleteObj(long nativeObj);
    private native int nativeBstStickerInit(long nativeObj,String[] modelName, int sensorId, int provideNum);
    private native int nativeBstSetTemplate(long nativeObj, String srcTemPath);
    private native int nativeBstStickerProcess(long nativeObj, int width, int height, int formatIn, int nFlip, int[] param, int formatOut, int nOutStrides, int sensorId, int[] actionRet);
    private native int nativeBstStickerUnInit(long nativeObj, int sensorId);
    private native int nativeBstEnableMusic(long nativeObj,  boolean enable);
    static {
        System.loadLibrary("jniBstSticker");
    }
}
