/*
 * Callback that receives a zoom value on start, change, finish and click events.
 */
package com.mediatek.camera.feature.setting.zoom;

public interface ValueChangedCallback {
    void onValueChanged(float value);
    void onStart(float value);
    void onFinish(float value);
    void onClick(float value);
}
