package com.rallario.uvpanorama.UVPanorama;

/**
 * The UV panorama's interface to its caller.
 */
public interface UVPanoramaInterface {
    /**
     * Receives the finished panorama picture.
     */
    interface PanoPictureCallback {
        void onData(byte[] data, int width, int height, int format);
    }
}
