/*
 * Decodes QR codes from a bitmap under a lock and reports through one listener. It calls onSuccess
 * with the texts, onFailure(null) when none are found, or onFailure with the exception when
 * decoding throws. It also keeps one pending gallery bitmap, which addGalleryBitmap sets and
 * analyzeGalleryBitmap consumes.
 */
package com.mitaren.camera.smartscan;

import android.graphics.Bitmap;

import java.util.List;

public class QRCodeScanner {

    private OnScanResultListener<List<String>> mScanResultListener;
    private final Object mScanLock = new Object();
    private Bitmap mGalleryBitmap;

    public void setScanResultListener(OnScanResultListener<List<String>> listener) {
        mScanResultListener = listener;
    }

    public void analyze(Bitmap bitmap) {
        synchronized (mScanLock) {
            ScanResult<List<String>> result = null;
            try {
                result = detectAndDecode(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                mGalleryBitmap = null;
                if (mScanResultListener != null) {
                    mScanResultListener.onFailure(e);
                }
                return;
            }
            // Every finished analysis clears the pending gallery bitmap, even one run on a camera
            // frame, so a pending bitmap is dropped by whichever analysis ends next.
            mGalleryBitmap = null;
            if (result == null || result.getResult().isEmpty()) {
                if (mScanResultListener != null) {
                    mScanResultListener.onFailure(null);
                }
            } else if (mScanResultListener != null) {
                mScanResultListener.onSuccess(result);
            }
        }
    }

    public void analyzeGalleryBitmap() {
        // Read once outside the lock; analyze takes the lock itself.
        final Bitmap bitmap = mGalleryBitmap;
        if (bitmap != null) {
            analyze(bitmap);
        }
    }

    public boolean isGalleryBitmapAvailable() {
        return mGalleryBitmap != null;
    }

    /**
     * Returns null both when the decoder is not initialised and when it finds no code.
     */
    private ScanResult<List<String>> detectAndDecode(Bitmap bitmap) {
        List<String> result = QRCodeDecoder.detectAndDecode(bitmap);
        if (result != null && !result.isEmpty()) {
            return new ScanResult<>(bitmap, result);
        }
        return null;
    }

    public void addGalleryBitmap(Bitmap bitmap) {
        // Waits on the scan lock, so the bitmap cannot be set during an analysis and then cleared
        // at its end.
        synchronized (mScanLock) {
            mGalleryBitmap = bitmap;
        }
    }

    public interface OnScanResultListener<T> {
        void onSuccess(ScanResult<T> scanResult);

        void onFailure(Exception e);
    }
}
