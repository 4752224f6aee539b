/*
 * Declares a display contract for filtered frames: set up on a list of SurfaceViews with a size or
 * on a TextureView, feed frames as a Bitmap or an integer id, then tear down.
 */
package com.android.camera.uvfilter.uvfilterdsp;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;
import android.view.TextureView;

import java.util.List;

public interface IUVFilterDisp {
    void init(List<SurfaceView> surfaceView, int width, int height,
                     int size);

    SurfaceTexture init(TextureView textureView,
                        boolean start);

    void update(Bitmap bitmap, int width, int height, int size);

    void update(int id);

    void updateId(int id);

    void destroy();

    void destroySP();
}
