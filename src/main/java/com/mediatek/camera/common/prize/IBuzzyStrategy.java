/*
 * Contract for strategies that open and close a camera and test for occlusion.
 */
package com.mediatek.camera.common.prize;

public interface IBuzzyStrategy {
    int getCheckTime();
    void openCamera();
    void startPreview();
    void closeCamera();
    boolean isOcclusion();
    void attachSurfaceViewLayout();
    void detachSurfaceViewLayout();
}
