/*
 * Forwards the small-preview lifecycle to a UVPanoSmallPreviewProcess that initSmallPreview
 * creates and stores. Update and destroy delegate only once init has stored that process; before
 * that they log an error and do nothing.
 */
package com.rallario.uvpanorama.UVPanorama.Panorama.impl;

import android.util.Log;
import android.view.SurfaceView;

import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoSmallPreview;
import com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoSmallPreview.UVPanoSmallPreviewProcess;

public class UVPanoSmallPreviewImpl implements IUVPanoSmallPreview {
    private static final String TAG = "UVPanoInterfaceImpl";

    private UVPanoSmallPreviewProcess mUVPanoSmallPreviewProcess;

    @Override
    public void initSmallPreview(SurfaceView surfaceView, int width, int height) {
        // Each init builds a new process, so a second init replaces the stored reference and later
        // calls reach only the newest one.
        mUVPanoSmallPreviewProcess = new UVPanoSmallPreviewProcess();
        mUVPanoSmallPreviewProcess.initSmallPreview(surfaceView, width, height);
    }

    @Override
    public void updateSmallPreview(Object raw) {
        if (mUVPanoSmallPreviewProcess != null) {
            mUVPanoSmallPreviewProcess.updateSmallPreview(raw);
        } else {
            Log.e(TAG, "updateSmallPreview null == mUVPanoSmallPreviewProcess err");
        }
    }

    @Override
    public void destroySmallPreview() {
        if (mUVPanoSmallPreviewProcess != null) {
            mUVPanoSmallPreviewProcess.destroySmallPreview();
        } else {
            Log.e(TAG, "destroySmallPreview null == mUVPanoSmallPreviewProcess err");
        }
    }
}
