package com.mediatek.camera.prize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Size;

import com.mediatek.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;

/**
 * The watermark overlay for the camera HAL and the frame watermark under a JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMarkToolsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void overlayHoldsLogoAndTextAndItsSizeIsReturned() {
        // The 60x20 logo is scaled to a height of 4000 / 10 and a width of 1200; one text row
        // follows it, and the bitmap is 8 px taller for the shadow.
        Size size = WaterMarkTools.updateWaterFile(mContext, R.drawable.water_client_top_lava, 4000,
                "Shot on Camera", null, null);
        assertEquals(408, size.getHeight());
        assertTrue(size.getWidth() > 1200 + 400 / 8);
        assertEquals(0, size.getWidth() % 2);

        Size logoOnly = WaterMarkTools.updateWaterFile(mContext, R.drawable.water_client_top_lava,
                4000, null, null, null);
        assertEquals(new Size(1200, 400), logoOnly);
        // The Lava layout draws no other resource, so without text there is nothing to draw.
        ShadowSystemProperties.override("ro.prize.camera.lava_watermark", "true");
        assertNull(WaterMarkTools.updateWaterFile(mContext, R.drawable.frame_water_logo, 4000,
                null, null, null));

        // Y plane, VU plane, then one alpha byte per pixel: opaque white, then transparent.
        byte[] nv21 = WaterMarkTools.convertRGBToNV21(2, 2,
                new int[] {Color.WHITE, Color.WHITE, 0, 0});
        assertArrayEquals(new byte[] {(byte) 235, (byte) 235, 0, 0, (byte) 128, (byte) 128,
                (byte) 0xFF, (byte) 0xFF, 0, 0}, nv21);
    }

    @Test
    public void frameWatermarkAddsBandWithLogoUnderJpeg() {
        Bitmap photo = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);

        byte[] out = WaterMarkTools.addFrameWatermark(mContext, jpeg.toByteArray(),
                new String[] {"Camera", "2024-05-01 10:00", null, "f/1.8 1/100s ISO100"});
        Bitmap result = BitmapFactory.decodeByteArray(out, 0, out.length);

        // The band is 13.28 % of the shorter side, rounded down to even: 98 px.
        assertEquals(1000, result.getWidth());
        assertEquals(750 + 98, result.getHeight());
        assertEquals(Color.red(Color.DKGRAY), Color.red(result.getPixel(500, 740)), 3);
        assertTrue(Color.red(result.getPixel(2, 846)) > 245);
        // The 40x16 logo is drawn 16 px high (0.1679 of the band) keeping its 2.5 aspect ratio.
        int blue = 0;
        for (int x = 0; x < 1000; x++) {
            int pixel = result.getPixel(x, 750 + 49);
            if (Color.blue(pixel) > 150 && Color.red(pixel) < 100) {
                blue++;
            }
        }
        assertEquals(40, blue, 2);
    }
}
