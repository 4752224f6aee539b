package com.mediatek.camera.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The zoom seek bar's mapping between thumb position and zoom ratio, and its touch branches. */
@RunWith(RobolectricTestRunner.class)
public class PrizeZoomSeekbarTest implements PrizeZoomSeekbar.FocusSeekbarListener {
    private CameraActivity mActivity;
    private PrizeZoomSeekbar mSeekbar;
    private float mPoint;
    private String mLast;

    @Before
    public void setUp() {
        LaunchCamera.registerCameras();
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mSeekbar = new PrizeZoomSeekbar(mActivity, null);
        // One dot spacing is a sixth of the thumb's height.
        mPoint = mActivity.getDrawable(R.drawable.prize_zoomseekbar_normal).getIntrinsicHeight() / 6;
    }

    private boolean touch(int action, float y) {
        mLast = null;
        return mSeekbar.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void fullLengthPositionsMapToRatios() {
        mSeekbar.initSeekbar(true, true, this);
        // 25 spacings from 10x to 2x, 10 from 2x to 1x, 7 from 1x to 0.6x.
        float[][] positions = {{0, 10f}, {12.5f, 6f}, {30, 1.5f}, {38.5f, 0.8f}, {42, 0.6f}};
        for (float[] p : positions) {
            mSeekbar.updatePositionByZoom(p[1], true);
            touch(MotionEvent.ACTION_UP, 0);
            assertEquals("end " + p[1], p[1], Float.parseFloat(mLast.substring(4)), 0.001f);
            touch(MotionEvent.ACTION_DOWN, p[0] * mPoint);
            assertEquals("start " + p[1], p[1], Float.parseFloat(mLast.substring(6)), 0.001f);
        }
    }

    @Test
    public void withoutWideAngleMaxIsFourAndBelowOneIsOne() {
        mSeekbar.initSeekbar(false, false, this);
        mSeekbar.updatePositionByZoom(4f, true);
        touch(MotionEvent.ACTION_DOWN, 0);
        assertEquals("start 4.0", mLast);
        mSeekbar.updatePositionByZoom(0.8f, true);
        touch(MotionEvent.ACTION_UP, 0);
        assertEquals("end 1.0", mLast);
    }

    @Test
    public void collapsedTapSnapsToSlotPreset() {
        mSeekbar.initSeekbar(true, true, this);
        // Collapsed, the bar holds three thumb-high slots (2x, 1x, 0.6x) centred in its height;
        // the thumb starts in the 1x slot.
        float thumb = 6 * mPoint;
        float base = (thumb + 42 * mPoint - 3 * thumb) / 2;
        touch(MotionEvent.ACTION_DOWN, base + thumb / 2);
        touch(MotionEvent.ACTION_UP, base + thumb / 2);
        assertEquals("click 2.0", mLast);
        touch(MotionEvent.ACTION_DOWN, base + 2.5f * thumb);
        touch(MotionEvent.ACTION_UP, base + 2.5f * thumb);
        assertEquals("click 0.6", mLast);
        // Tapping the slot that holds the thumb expands the bar instead; a press then places
        // the thumb at the finger.
        touch(MotionEvent.ACTION_DOWN, base + 2.5f * thumb);
        touch(MotionEvent.ACTION_UP, base + 2.5f * thumb);
        assertNull(mLast);
        touch(MotionEvent.ACTION_DOWN, 30 * mPoint);
        assertEquals("start 1.5", mLast);

        // A press while a photo is being taken is refused, so its gesture goes no further.
        mActivity.getAppUi().updateCaptureOrVideoState(true, "capture");
        assertFalse(touch(MotionEvent.ACTION_DOWN, 0));
        assertNull(mLast);
    }

    @Override
    public void onSeekClick(float value) {
        mLast = "click " + value;
    }

    @Override
    public void onSeekStart(float value) {
        mLast = "start " + value;
    }

    @Override
    public void onSeekMove(float value) {
        mLast = "move " + value;
    }

    @Override
    public void onSeekEnd(float value) {
        mLast = "end " + value;
    }

    @Override
    public void onSeekCancel() {
        mLast = "cancel";
    }
}
