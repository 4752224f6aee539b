/*
 * A SurfaceHolder.Callback whose surface created, changed and destroyed hooks are all empty, so
 * registering it reacts to no surface event.
 */
package com.rallario.uvpanorama.UVPanorama.Panorama.impl;

import android.view.SurfaceHolder;

public class SurfaceHolderCallback implements SurfaceHolder.Callback {
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
