/*
 * Checks the zoom roller drawn over the preview and the zoom setting behind it. Touches on the
 * roller's button strip, taps on the zoom stops and taps on the lens bar each change
 * CONTROL_ZOOM_RATIO in the preview request builder. setUp builds the activity, works out the
 * strip's centre from the roller's size and two dimension resources, and draws the roller once.
 * touch sends one event at that height and runs the main looper, and zoom reads the ratio back.
 */
package com.mediatek.camera.feature.setting.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Range;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The zoom roller of the running CameraActivity and the zoom setting that drives it. */
@RunWith(RobolectricTestRunner.class)
public class ZoomRollerTest {
    private CameraActivity mActivity;
    private IAppUi mAppUi;
    private ZoomRollerView mRoller;
    /**
     * X of the strip's centre in roller coordinates; touches start here.
     */
    private float mStripX;
    /**
     * Every touch uses this y, so each event lands on the strip.
     */
    private float mStripY;
    private float mButtonRadius;

    @Before
    public void setUp() {
        LaunchCamera.registerCameras();
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mAppUi = mActivity.getAppUi();
        mRoller = mActivity.findViewById(R.id.roller_skating_view);
        // The centre of the button strip, which the roller draws above the operation panel.
        mButtonRadius = Math.round(18 * mActivity.getResources().getDisplayMetrics().density);
        mStripX = mRoller.getWidth() / 2f;
        // Worked from the bottom up: a 1000 px roller with a 200 px panel, a 40 px margin and an
        // 18 px radius puts the strip centre at y 742.
        mStripY = mRoller.getHeight()
                - mActivity.getResources().getDimensionPixelSize(R.dimen.operation_panel_height)
                - mActivity.getResources().getDimensionPixelSize(R.dimen.zoom_widget_margin_bottom)
                - mButtonRadius;
        draw(mRoller);
    }

    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    /**
     * Sends one event at x on the strip, with its down time and event time both set to now. It
     * then runs the looper so posted zoom work completes.
     */
    private void touch(int action, float x) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, x, mStripY, 0);
        mRoller.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unboxing the Float throws if the key was never set in the builder.
     */
    private float zoom() {
        return mAppUi.getIDeviceController().getPreviewRequestBuilder()
                .get(CaptureRequest.CONTROL_ZOOM_RATIO);
    }

    @Test
    public void dragStopTapAndZoomResetReachTheDevice() {
        // A down followed by a 30 px move brings up the zoom stops.
        touch(MotionEvent.ACTION_DOWN, mStripX);
        touch(MotionEvent.ACTION_MOVE, mStripX + 30);
        ZoomClickLayout stops = mActivity.findViewById(R.id.zoom_click_layout);
        assertEquals(View.VISIBLE, stops.getVisibility());
        draw(mRoller);
        // Dragging left rolls up the scale; each drawn value reaches the preview request.
        touch(MotionEvent.ACTION_MOVE, mStripX - 70);
        draw(mRoller);
        float rolled = zoom();
        // A value above 1.2 shows the roll went up, without pinning the exact step.
        assertTrue(rolled > 1.2f);
        touch(MotionEvent.ACTION_UP, mStripX - 70);
        // Releasing makes the app UI's real ratio match the sent ratio exactly.
        assertEquals(zoom(), mAppUi.getRealRatio(), 0);

        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Stop views are found by their Float tag. Tapping the 2.0 stop sets 2.0 and vibrates for
        // 20 ms.
        stops.findViewWithTag(2.0f).performClick();
        assertEquals(2.0f, zoom(), 0);
        assertEquals(20, shadowOf(vibrator).getMilliseconds());

        // On camera "0" the lens bar collapses to "2.0x"; a tap on it resets the zoom through
        // "key_zoom_reset" and expands the bar again.
        TextView lens = mActivity.findViewById(R.id.prize_zoom_two);
        // The prize_zoom_one button, which stays INVISIBLE while the bar is collapsed.
        TextView two = mActivity.findViewById(R.id.prize_zoom_one);
        assertEquals("2.0x", lens.getText().toString());
        assertEquals(View.INVISIBLE, two.getVisibility());
        lens.performClick();
        // 300 ms of looper time lets the reset's posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1.0f, zoom(), 0);
        // The 1.0 stop is labelled "1x", while the bar reads "1.0x".
        assertEquals("1x", ((TextView) stops.findViewWithTag(1.0f)).getText());
        assertEquals("1.0x", lens.getText());
        assertEquals("", two.getText().toString());
        assertEquals(View.VISIBLE, two.getVisibility());
    }

    @Test
    public void buttonTapSetsZoomAndVibrates() {
        // A tap two radii left of the strip centre lands on the button that sets 0.6.
        touch(MotionEvent.ACTION_DOWN, mStripX - 2 * mButtonRadius);
        touch(MotionEvent.ACTION_UP, mStripX - 2 * mButtonRadius);
        assertEquals(0.6f, zoom(), 0);
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void rangeFollowsOpenedCamera() {
        ZoomClickLayout stops = mActivity.findViewById(R.id.zoom_click_layout);
        // Camera "0" has four stops.
        assertEquals(4, stops.getChildCount());
        // Switching cameras rebuilds the stops and returns the zoom to 1.0.
        mActivity.notifyCameraSelected("1");
        shadowOf(Looper.getMainLooper()).idle();
        // The front camera zooms 1x to 4x: no 0.6 or 5 stop.
        assertEquals(2, stops.getChildCount());
        assertEquals(1.0f, zoom(), 0);
    }

    @Test
    public void rollerReportsUpperBoundOfNonIntegerRange() {
        ZoomViewContainer container = mAppUi.getZoomRollerView();
        // A range whose top, 3.5, is not a whole number, with the roller placed at that top.
        container.updateZoomRange(new Range<>(1f, 3.5f));
        container.updateZoomValue(3.5f, false);
        touch(MotionEvent.ACTION_DOWN, mStripX);
        touch(MotionEvent.ACTION_MOVE, mStripX + 30);
        touch(MotionEvent.ACTION_UP, mStripX + 30);
        // After a short drag and release, the ratio sent is still 3.5 within 0.01.
        assertEquals(3.5f, zoom(), 0.01f);
    }

    @Test
    public void stripWithoutAppUiIsTranslucent() {
        // A roller built on its own, outside the activity's app UI, then given a range and the
        // real roller's size.
        ZoomRollerView roller = new ZoomRollerView(mActivity);
        roller.setRange(new Range<>(0.6f, 10f));
        roller.layout(0, 0, mRoller.getWidth(), mRoller.getHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(mRoller.getWidth(), mRoller.getHeight(),
                Bitmap.Config.ARGB_8888));
        roller.draw(canvas);
        // Its first drawn circle is painted in color_arc.
        assertEquals(mActivity.getColor(R.color.color_arc),
                shadowOf(canvas).getDrawnCircle(0).paint.getColor());
    }
}
