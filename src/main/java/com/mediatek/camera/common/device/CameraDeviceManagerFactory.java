package com.mediatek.camera.common.device;

/**
 * The camera APIs the app can run on.
 */
public class CameraDeviceManagerFactory {
    /**
     * A camera API.
     */
    public enum CameraApi {
        API1,
        API2
    }
}
