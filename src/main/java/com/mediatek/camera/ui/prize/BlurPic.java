package com.mediatek.camera.ui.prize;

import android.graphics.Bitmap;

/**
 * Blurs the small preview copy that the more-modes grid shows behind it: three box-blur passes
 * each way, which come close to a Gaussian blur.
 */
public class BlurPic {
    private static final int RADIUS = 3;
    private static final int PASSES = 3;

    /** A blurred copy of the bitmap, of the same size. */
    public static Bitmap blurScale(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[pixels.length];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, buffer, width, height, 1, width);
            boxBlur(buffer, pixels, height, width, width, 1);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with its RADIUS neighbours along one direction (step apart), for each of
     * the lines (lineStep apart); edges repeat the outermost pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int window = 2 * RADIUS + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            for (int k = -RADIUS; k <= RADIUS; k++) {
                add(sum, in[base + clamp(k, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (sum[0] / window) << 24 | (sum[1] / window) << 16
                        | (sum[2] / window) << 8 | sum[3] / window;
                add(sum, in[base + clamp(i + RADIUS + 1, length) * step], 1);
                add(sum, in[base + clamp(i - RADIUS, length) * step], -1);
            }
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xFF);
        sum[2] += sign * (color >> 8 & 0xFF);
        sum[3] += sign * (color & 0xFF);
    }
}
