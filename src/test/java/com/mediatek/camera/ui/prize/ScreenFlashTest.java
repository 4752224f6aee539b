/*
 * Tests the front screen-flash views by drawing them offscreen into bitmaps and checking single
 * pixels. setUp pauses the choreographer and overrides the band colour and punch-hole position
 * properties before the activity is built, so the views created afterwards run against those
 * values. attach adds a view over the mode root and runs one frame so it gets a size, and draw
 * renders it at that size. Because frames only advance inside idle, the number of 16 ms steps
 * decides how far an animation has run.
 */
package com.mediatek.camera.ui.prize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.common.prize.PrizeScreenFlashView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

/**
 * The front screen flash: the backdrop with its cleared preview circle, and the punch-hole cover.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class ScreenFlashTest {
    /**
     * Opaque form of the c0 colour set in setUp; the backdrop's band beside the preview is
     * expected in it.
     */
    private static final int BAND = 0xFF2196F3;
    private static final int FLASH = 0xFFFFF3E0;
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        // With frames paused, only idle moves animations forward, so the checks at 125 ms and
        // later land on known frames.
        ShadowChoreographer.setPaused(true);
        ShadowSystemProperties.override("ro.prize.camera.screen_flash_color_c0", "#2196F3");
        ShadowSystemProperties.override("ro.prize.camera.screen_flash_position", "20x30x10");
        LaunchCamera.registerCameras();
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle(16);
    }

    /** Runs the main looper for ms, one 16 ms frame at a time (the choreographer is paused). */
    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idle();
        // The count is rounded up to whole frames: idle(125) runs 8 frames, or 128 ms, and
        // idle(16) runs one.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private <T extends View> T attach(T view) {
        // MATCH_PARENT makes the view take the mode root's full size, which draw then uses as the
        // bitmap size.
        mActivity.getAppUi().getModeRootView().addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle(16);
        return view;
    }

    private static Bitmap draw(View view) {
        // Needs a laid-out view: Bitmap.createBitmap throws on a zero width or height, so attach
        // must have run first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void backdropClearsPreviewCircleAndShrinksItAtCapture() {
        ScreenFlashBgView view = attach(new ScreenFlashBgView(mActivity, null));
        // Screen 360x780, shutter bar from 640: the circle may reach 640 - 48 = 592.
        assertEquals(640, (int) mActivity.getAppUi().getShutterBackground().getY());
        view.setPreviewTopBottom(100, 580);

        Bitmap bitmap = draw(view);
        assertEquals(FLASH, bitmap.getPixel(5, 50));
        assertEquals(BAND, bitmap.getPixel(5, 110));
        assertEquals(FLASH, bitmap.getPixel(5, 600));
        // Centre (180, 340), radius min(360, 480) / 2.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(180, 340));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(180, 430));
        assertEquals(BAND, bitmap.getPixel(180, 530));
        // The backdrop draws the black punch-hole cover as well.
        assertEquals(Color.BLACK, bitmap.getPixel(20, 30));

        // Halfway through the 250 ms animation the circle is w/8 = 22 px.
        view.startCaptureAnimation(360);
        // 128 ms in, the circle is about 22 px, so the pixel 90 px from the centre shows the band
        // again.
        idle(125);
        assertEquals(BAND, draw(view).getPixel(180, 430));
        // 240 ms more brings the total to 368 ms, past the 250 ms animation, and the pixel is
        // clear again.
        idle(240);
        assertEquals(Color.TRANSPARENT, draw(view).getPixel(180, 430));

        // A preview low on the screen: the circle is pulled up to end 48 dp above the shutter bar.
        view.setPreviewTopBottom(300, 620);
        // Unpulled, the centre would be 460 and the circle would reach 620, past 592; ending at
        // 592 puts the centre at 432, so 430 is clear and 600 shows the band.
        bitmap = draw(view);
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(180, 430));
        assertEquals(BAND, bitmap.getPixel(180, 600));
    }

    @Test
    public void punchHoleCoverIsDrawnAtConfiguredPosition() {
        Bitmap bitmap = draw(attach(new PrizeScreenFlashView(mActivity, null)));

        // The cover is black at (20, 30) and 7 px to its right, and transparent 15 px below.
        assertEquals(Color.BLACK, bitmap.getPixel(20, 30));
        assertEquals(Color.BLACK, bitmap.getPixel(27, 30));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(20, 45));
    }
}
