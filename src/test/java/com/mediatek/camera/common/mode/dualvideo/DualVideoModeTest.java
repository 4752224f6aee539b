/*
 * Each test starts from setUp's CameraActivity on the fake cameras, with dual video picked by
 * clicking the mode bar item tagged DualVideo. idle drains the main looper after every click so
 * the mode switch finishes. controller reads the current mode's view controller, whose mType and
 * centre fields the asserts inspect. touch sends single-pointer events through the decor view, as
 * a finger would. Stored state is checked by switching to Picture and back and asserting that the
 * values survive.
 */
package com.mediatek.camera.common.mode.dualvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;
import com.mediatek.camera.prize.PrizePluginModeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The dual video mode in the running CameraActivity (a 1080 px wide screen), selected from the
 * mode bar: the type picker, the drag of the small window and the camera swap with its label.
 */
@RunWith(RobolectricTestRunner.class)
public class DualVideoModeTest {
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        LaunchCamera.registerCameras();
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();
        selectDualVideo();
    }

    private void selectDualVideo() {
        mActivity.findViewById(R.id.mode_bar_list).findViewWithTag("DualVideo").performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DualVideoViewController controller() {
        return ((DualVideoMode) mActivity.getModeManger().getCurrentMode()).mViewController;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        mActivity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void typePickerStoresTypeAndTheNextStartRestoresIt() {
        // The default type is 2, shown by the circle option being selected when the picker opens.
        // Choosing rect stores 3 and moves the selection off the circle.
        assertEquals(2, controller().mType);
        mActivity.findViewById(R.id.btn_type).performClick();
        idle();
        assertTrue(mActivity.findViewById(R.id.viv_type_circle).isSelected());
        mActivity.findViewById(R.id.viv_type_rect).performClick();
        assertEquals(3, PrizePluginModeManager.getDualVideoType(mActivity));
        assertFalse(mActivity.findViewById(R.id.viv_type_circle).isSelected());

        // a touch above the picker closes it
        touch(MotionEvent.ACTION_DOWN, 540, 300);
        // Closing removes the picker's views and shows the type button again.
        assertNull(mActivity.findViewById(R.id.viv_type_rect));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.btn_type).getVisibility());

        mActivity.findViewById(R.id.mode_bar_list).findViewWithTag("Picture").performClick();
        idle();
        selectDualVideo();
        // The restored type 3 is held by the controller and is selected in the reopened picker.
        assertEquals(3, controller().mType);
        mActivity.findViewById(R.id.btn_type).performClick();
        idle();
        assertTrue(mActivity.findViewById(R.id.viv_type_rect).isSelected());
    }

    @Test
    public void dragMovesSmallWindowWithinFrameAndItsPlaceIsKept() {
        // the circle starts in the top right corner: centre (1080 - 240, 240)
        assertEquals(840, controller().mCenterX);
        assertEquals(240, controller().mCenterY);
        // The controller's centre is in preview coordinates, so each touch adds the preview area's
        // top: the press at top + 300 lands 60 px below the centre (840, 240).
        float top = ((com.mediatek.camera.ui.CameraAppUI) mActivity.getAppUi()).getPreviewArea().top;
        touch(MotionEvent.ACTION_DOWN, 840, top + 300);
        touch(MotionEvent.ACTION_MOVE, 500, top + 900);
        touch(MotionEvent.ACTION_UP, 500, top + 900);
        // The centre moves by the drag, (500 - 840, 900 - 300) = (-340, +600), from (840, 240) to
        // (500, 840).
        assertEquals(500, controller().mCenterX);
        assertEquals(840, controller().mCenterY);

        // dragged past the left edge and the shutter bar, it stops at the frame
        touch(MotionEvent.ACTION_DOWN, 500, top + 840);
        // A down then an up with no move event still moves the window. The target (-400, 3000) is
        // clamped to x = 240, the same margin the window starts with, and to 240 above the shutter
        // bar's top in preview coordinates.
        touch(MotionEvent.ACTION_UP, -400, top + 3000);
        int shutterTop = (int) (mActivity.findViewById(R.id.shutter_background).getY() - top);
        assertEquals(240, controller().mCenterX);
        assertEquals(shutterTop - 240, controller().mCenterY);

        // a press that closes the type picker, then slides, does not move it
        mActivity.findViewById(R.id.btn_type).performClick();
        idle();
        touch(MotionEvent.ACTION_DOWN, 540, 300);
        touch(MotionEvent.ACTION_UP, 900, top + 840);
        assertEquals(240, controller().mCenterX);

        // a touch away from the window does not move it
        touch(MotionEvent.ACTION_DOWN, 900, top + 300);
        // The press at preview (900, 300) is far from the centre (240, shutterTop - 240), so the
        // release moves nothing.
        touch(MotionEvent.ACTION_UP, 100, top + 300);
        assertEquals(240, controller().mCenterX);

        mActivity.findViewById(R.id.mode_bar_list).findViewWithTag("Picture").performClick();
        idle();
        selectDualVideo();
        assertEquals(240, controller().mCenterX);
        assertEquals(shutterTop - 240, controller().mCenterY);
    }

    @Test
    public void swapButtonExchangesTheCameras() {
        assertEquals(0, mActivity.getAppUi().getCameraId());
        // Each click swaps the main camera between back 0 and front 1, once idle lets the switch
        // finish.
        mActivity.findViewById(R.id.dualvideo_switch_button).performClick();
        idle();
        assertEquals(1, mActivity.getAppUi().getCameraId());
        mActivity.findViewById(R.id.dualvideo_switch_button).performClick();
        idle();
        assertEquals(0, mActivity.getAppUi().getCameraId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swapLabelStandsOutFromItsButton() {
        View root = mActivity.getWindow().getDecorView();
        // Native graphics mode makes the drawn bitmap hold the real rendering, and the window
        // location puts the button's pixels in screenshot coordinates.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        View swap = mActivity.findViewById(R.id.dualvideo_switch_button);
        int[] at = new int[2];
        swap.getLocationInWindow(at);
        // dark starts at the top of the luminance range and light at the bottom, so the first
        // pixel sets both.
        float dark = 1;
        float light = 0;
        // the middle of the button: its label and the button around it, as drawn on the screen
        for (int x = at[0] + swap.getWidth() / 4; x < at[0] + swap.getWidth() * 3 / 4; x++) {
            for (int y = at[1] + swap.getHeight() / 3; y < at[1] + swap.getHeight() * 2 / 3; y++) {
                float luminance = Color.luminance(shot.getPixel(x, y));
                dark = Math.min(dark, luminance);
                light = Math.max(light, luminance);
            }
        }
        // The ratio of the lightest to the darkest pixel, each plus 0.05, must exceed 2.5. Pure
        // white on black gives 1.05 / 0.05 = 21, while a flat button with no visible label gives
        // 1.
        assertTrue((light + 0.05f) / (dark + 0.05f) > 2.5f);
    }

    @Test
    public void deviceTurnTurnsTheSwapButton() {
        SensorManager sensors = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before a fresh activity is built, so that activity starts
        // while the sensor is present.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();
        selectDualVideo();
        // gravity along -x: the device is turned to 90 degrees
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-9.8f, 0, 0}).build());
        idle();
        // Runs main-looper work delayed by up to a second before the rotation is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(90, mActivity.getGSensorOrientation());
        // The button turns by -90 degrees, the opposite of the device's 90.
        assertEquals(-90f, mActivity.findViewById(R.id.dualvideo_switch_button).getRotation(), 0.01f);
    }
}
