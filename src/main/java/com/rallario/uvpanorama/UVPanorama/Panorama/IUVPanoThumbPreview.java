/*
 * Thumbnail preview on a SurfaceView, configured with screen size, capture orientation, and arrow
 * bitmaps with a callback, then started with flags and a picture and later stopped; the
 * implementation here needs initThumbPreview before any other call.
 */
package com.rallario.uvpanorama.UVPanorama.Panorama;

import android.graphics.Bitmap;
import android.view.SurfaceView;

public interface IUVPanoThumbPreview {
    void initThumbPreview(SurfaceView surfaceView, int width, int height, int maxThumbWidth, boolean isFrontCamera);

    void setThumbPreviewScreenSize(int width, int height, float ratio);

    void setThumbPreviewCapOrientation(int degree);

    void setThumbPreviewInteractive(Bitmap rightArrow, Bitmap leftArrow, IUVPanoCallback cb);

    void startThumbPreview(int[] panoFlag, Object panoPicture);

    void stopThumbPreview();
}
