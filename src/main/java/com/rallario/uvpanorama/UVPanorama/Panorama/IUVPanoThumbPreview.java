package com.rallario.uvpanorama.UVPanorama.Panorama;

import android.graphics.Bitmap;
import android.view.SurfaceView;

/**
 * Thumbnail preview lifecycle; other calls only take effect after initThumbPreview has run.
 */
public interface IUVPanoThumbPreview {
    void initThumbPreview(SurfaceView surfaceView, int width, int height, int fps, boolean canReusePreview);

    void setThumbPreviewScreenSize(int width, int height, float z);

    void setThumbPreviewCapOrientation(int degree);

    void setThumbPreviewInteractive(Bitmap iBmp, Bitmap cBmp, IUVPanoCallback cb);

    void startThumbPreview(int[] mvParams, Object proImg);

    void stopThumbPreview();
}
