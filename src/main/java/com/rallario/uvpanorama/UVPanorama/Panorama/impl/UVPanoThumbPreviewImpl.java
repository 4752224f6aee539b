/*
 * Adapter that forwards each thumbnail-preview call to a UVPanoThumbPreviewProcess.
 * initThumbPreview must run first: it creates the process and passes it the surface, size, maximum
 * thumbnail width and camera-facing flag. Every other method checks that the process exists and
 * otherwise only logs an error, so calls made before init are dropped without any signal to the
 * caller.
 */
package com.rallario.uvpanorama.UVPanorama.Panorama.impl;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.SurfaceView;

import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoCallback;
import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoThumbPreview;
import com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoThumbPreview.UVPanoThumbPreviewProcess;

public class UVPanoThumbPreviewImpl implements IUVPanoThumbPreview {
    private static final String TAG = "UVPanoThumbPreviewImpl";

    private UVPanoThumbPreviewProcess mUVPanoThumbPreviewProcess;

    @Override
    public void initThumbPreview(SurfaceView surfaceView, int width, int height, int maxThumbWidth,
                                 boolean isFrontCamera) {
        // A new process is built on each init, replacing whatever reference the field held before.
        mUVPanoThumbPreviewProcess = new UVPanoThumbPreviewProcess();
        mUVPanoThumbPreviewProcess.initThumbPreview(surfaceView, width, height, maxThumbWidth, isFrontCamera);
    }

    @Override
    public void setThumbPreviewScreenSize(int width, int height, float ratio) {
        // Without a process the size and ratio are lost, not queued, so they must be set again
        // after init.
        if (mUVPanoThumbPreviewProcess != null) {
            mUVPanoThumbPreviewProcess.setThumbPreviewScreenSize(width, height, ratio);
        } else {
            Log.e(TAG, "setThumbPreviewCapOrientation null == mUVPanoThumbPreviewProcess err");
        }
    }

    @Override
    public void setThumbPreviewCapOrientation(int degree) {
        if (mUVPanoThumbPreviewProcess != null) {
            mUVPanoThumbPreviewProcess.setThumbPreviewCapOrientation(degree);
        } else {
            Log.e(TAG, "setThumbPreviewCapOrientation null == mUVPanoThumbPreviewProcess err");
        }
    }

    @Override
    public void setThumbPreviewInteractive(Bitmap rightArrow, Bitmap leftArrow, IUVPanoCallback cb) {
        if (mUVPanoThumbPreviewProcess != null) {
            mUVPanoThumbPreviewProcess.setThumbPreviewInteractive(rightArrow, leftArrow, cb);
        } else {
            Log.e(TAG, "setThumbPreviewInteractive null == mUVPanoThumbPreviewProcess err");
        }
    }

    @Override
    public void startThumbPreview(int[] panoFlag, Object panoPicture) {
        // The flags array and picture object are passed straight through; this adapter performs no
        // check on them.
        if (mUVPanoThumbPreviewProcess != null) {
            mUVPanoThumbPreviewProcess.startThumbPreview(panoFlag, panoPicture);
        } else {
            Log.e(TAG, "startThumbPreview null == mUVPanoThumbPreviewProcess err");
        }
    }

    @Override
    public void stopThumbPreview() {
        // The field stays set after stop, so later calls still reach the same process object.
        if (mUVPanoThumbPreviewProcess != null) {
            mUVPanoThumbPreviewProcess.stopThumbPreview();
        } else {
            Log.e(TAG, "stopThumbPreview null == mUVPanoThumbPreviewProcess err");
        }
    }
}
