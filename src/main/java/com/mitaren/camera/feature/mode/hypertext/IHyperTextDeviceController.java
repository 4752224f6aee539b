package com.mitaren.camera.feature.mode.hypertext;

import android.graphics.Bitmap;

/**
 * The HyperText (document) mode's device controller: the callbacks by which HyperTextAlgo hands
 * back the document found in the preview and the captured document.
 */
public interface IHyperTextDeviceController {
    /**
     * Receives the document region of the preview and the cropped still.
     */
    interface TextRegionChangeCallback {
        /**
         * The document's four corners (x, y) in preview-frame pixels: top-left, top-right,
         * bottom-right, bottom-left.
         */
        void onTextRegionChanged(int[] points);

        /**
         * The cropped document of a still, rotated for display; scale is its long side relative
         * to the picture's.
         */
        void onFrameLocked(Bitmap bitmap, float scale);
    }

    /**
     * Receives the document JPEG of a still.
     */
    interface JpegCallback {
        void onError();

        void onDataReceived(byte[] jpeg, boolean isFullPicture);
    }
}
