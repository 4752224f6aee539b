/*
 * Lifecycle of a small preview: set it up on a surface with a size, feed it raw data, then destroy
 * it.
 */
package com.rallario.uvpanorama.UVPanorama.Panorama;

import android.view.SurfaceView;

public interface IUVPanoSmallPreview {
    void initSmallPreview(SurfaceView surfaceView, int width, int height);
    void updateSmallPreview(Object raw);
    void destroySmallPreview();
}
