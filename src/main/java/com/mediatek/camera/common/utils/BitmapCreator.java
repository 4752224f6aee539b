package com.mediatek.camera.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Makes the thumbnails of saved pictures and videos.
 */
public class BitmapCreator {
    /** A frame of the video scaled to the target width, or null when none can be read. */
    public static Bitmap createBitmapFromVideo(String filePath, int targetWidth) {
        Bitmap frame;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(filePath);
            frame = retriever.getFrameAtTime(-1);
        } catch (RuntimeException | IOException e) {
            return null;
        }
        return frame == null ? null : scale(frame, targetWidth);
    }

    /** The JPEG decoded at about the target width, or null when it can't be decoded. */
    public static Bitmap createBitmapFromJpeg(byte[] jpeg, int targetWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Integer.highestOneBit(
                Math.max(1, options.outWidth / Math.max(1, targetWidth))));
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return bitmap == null ? null : scale(bitmap, targetWidth);
    }

    private static Bitmap scale(Bitmap bitmap, int targetWidth) {
        if (targetWidth <= 0 || bitmap.getWidth() <= targetWidth) {
            return bitmap;
        }
        int height = Math.round(bitmap.getHeight() * (float) targetWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, targetWidth, Math.max(1, height), true);
    }
}
