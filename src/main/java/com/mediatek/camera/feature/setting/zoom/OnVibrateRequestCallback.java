/*
 * Callback a zoom view invokes to request a vibration from its owner.
 */
package com.mediatek.camera.feature.setting.zoom;

public interface OnVibrateRequestCallback {
    void onVibrateRequest();
}
