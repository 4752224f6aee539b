/*
 * Pairs a decoded result with the bitmap it came from; only the result has a getter.
 */
package com.mitaren.camera.smartscan;

import android.graphics.Bitmap;

public class ScanResult<T> {
    private T result;
    private Bitmap bitmap;

    public ScanResult(Bitmap bitmap, T result) {
        this.bitmap = bitmap;
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
