/*
 * Callback that receives an event code with a message, and a shake mode with its status.
 */
package com.rallario.uvpanorama.UVPanorama.Panorama;

public interface IUVPanoCallback {
    void onStatus(int event, String message);
    void onShakeStatus(int mode, int status);
}
