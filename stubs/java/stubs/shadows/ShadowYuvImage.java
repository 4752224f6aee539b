package stubs.shadows;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Stand-in for the platform's native JPEG encoder of YuvImage (host tests only): Robolectric
 * leaves YuvImage.compressToJpeg a no-op that writes nothing. This shadow, registered in
 * robolectric.properties, converts the NV21 rectangle to RGB (BT.601) and writes it with
 * Bitmap.compress as JPEG.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage mYuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        if (mYuvImage.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = mYuvImage.getYuvData();
        int[] strides = mYuvImage.getStrides();
        int uvStart = strides[0] * mYuvImage.getHeight();
        int w = rectangle.width();
        int h = rectangle.height();
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int px = rectangle.left + x;
                int py = rectangle.top + y;
                int l = yuv[py * strides[0] + px] & 0xFF;
                int c = uvStart + (py / 2) * strides[1] + (px & ~1);
                int v = (yuv[c] & 0xFF) - 128;
                int u = (yuv[c + 1] & 0xFF) - 128;
                argb[y * w + x] = 0xFF000000 | clamp(l + 1.402f * v) << 16
                        | clamp(l - 0.344f * u - 0.714f * v) << 8 | clamp(l + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
