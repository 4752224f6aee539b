package com.mediatek.camera.feature.setting.professional;

import android.hardware.camera2.CaptureRequest;

/**
 * Parameter update listener to listen parameter update.
 */
public interface ParameterUpdateListener {
    /**
     * When parameter updated.Notify listeners.
     * @param key The parameter.
     * @param value The parameter value.
     * @param <T>  The parameter type.
     */
    <T> void onParameterUpdated(CaptureRequest.Key<T> key, T value);
    /**
     * When parameter updated.Notify listeners.
     * @param key The parameter.
     * @param value The parameter value.
     * @param isRepeating The additional flag passed with the update.
     * @param <T>  The parameter type.
     */
    <T> void onParameterUpdated(CaptureRequest.Key<T> key, T value, boolean isRepeating);
    /**
     * When an int array parameter updated.Notify listeners.
     * @param keys The parameter.
     * @param values The parameter values.
     */
    void onParameterUpdated(CaptureRequest.Key<int[]> keys, int[] values);
}
