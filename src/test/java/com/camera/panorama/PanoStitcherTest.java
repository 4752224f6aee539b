/*
 * Feeds PanoStitcher synthetic rotation-vector and gravity events through Robolectric's sensor
 * manager, and flat grey NV21 frames through assembleYuvObject and stitchImgProcess. It checks the
 * strip offsets, the assembled panorama, the reported direction and orientation, and the drift
 * status. Each test calls startStitcher before stitching and stopStitcher after. setUp builds the
 * stitcher only after both sensors are registered, so the listeners it registers can be reached
 * through the shadow.
 */
package com.camera.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PanoStitcherTest {
    private static final int[] STRIDES = {640, 640, 0, 1, 2, 0};
    private SensorManager mSensorManager;
    private Sensor mRotation;
    private PanoStitcher mStitcher;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mSensorManager = activity.getSystemService(SensorManager.class);
        mRotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
        shadowOf(mSensorManager).addSensor(mRotation);
        shadowOf(mSensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        // Built once both sensors exist. The loop then tells each listener the stitcher registered
        // that accuracy is high, and turn(0, 0) gives it the upright starting pose.
        mStitcher = new PanoStitcher(activity);
        for (SensorEventListener listener : shadowOf(mSensorManager).getListeners()) {
            listener.onAccuracyChanged(mRotation, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
        turn(0, 0);
    }

    /** The phone held upright, turned right and tilted up by the given degrees. */
    private void turn(double right, double up) {
        // The quaternion, in x, y, z, w order, is a yaw of -right about z applied after a pitch of
        // 90 + up about x, with each angle halved as quaternions need. turn(0, 0) gives (0.707, 0,
        // 0, 0.707). The fixed timestamp gives every event the same time.
        double z = Math.toRadians(-right) / 2;
        double x = Math.toRadians(90 + up) / 2;
        float[] q = {(float) (Math.cos(z) * Math.sin(x)), (float) (Math.sin(z) * Math.sin(x)),
                (float) (Math.sin(z) * Math.cos(x)), (float) (Math.cos(z) * Math.cos(x))};
        shadowOf(mSensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(mRotation, q).setTimestamp(1).build());
    }

    private static byte[] frame(int luma) {
        // 640x480 NV21 is 307200 luma bytes followed by 153600 chroma bytes; chroma 128 leaves the
        // frame a flat grey of the given luma.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, 0, 640 * 480, (byte) luma);
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        return nv21;
    }

    private YuvObject stitch(byte[] frame) {
        return mStitcher.stitchImgProcess(
                mStitcher.assembleYuvObject(frame, 640, 480, ImageFormat.NV21));
    }

    @Test
    public void sweepGrowsPanoramaByYawAndReportsOrientation() {
        int[] orientation = {-1};
        mStitcher.setPanoStitcherListener(new PanoStitcher.IPanoStitcherListener() {
            @Override
            public void onDirectionChanged(int direction) {
            }

            @Override
            public void onDeviceOrientationChanged(int o) {
                orientation[0] = o;
            }
        });
        // With gravity almost all along x, the device is on its side, which is reported as
        // orientation 1.
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_GRAVITY), new float[] {9.8f, 0.1f, 0}).build());
        assertEquals(1, orientation[0]);

        mStitcher.setDirection(0);
        assertTrue(mStitcher.startStitcher(640, 480, ImageFormat.NV21, STRIDES, 90, 720, 200,
                ImageFormat.NV21, true));
        // rotated upright, each 480x640 frame is 150x200 in the strip; 720 px cover 180 degrees
        for (int i = 0; i < 4; i++) {
            // 720 px over 180 degrees is 4 px a degree, so each 30-degree step moves the frame 120
            // px; the fourth frame, at 90 degrees, sits at 360.
            turn(30 * i, 0);
            YuvObject result = stitch(frame(40 + 50 * i));
            assertEquals(0, result.status);
            assertEquals(120 * i, result.xOffset, 2);
            assertEquals(720, result.width);
            assertEquals(200, result.height);
            // Row 100, column 140 of the frame's 150 px lies inside the newest frame, so it shows
            // that frame's luma.
            assertEquals(40 + 50 * i, result.buffer[100 * 720 + result.xOffset + 140] & 0xFF);
        }
        YuvObject full = mStitcher.getPanoResultImg();
        // The full width is the last offset plus one frame: 360 + 150 = 510. Its left edge still
        // shows the first frame's 40, and its right edge the last frame's 40 + 150 = 190.
        assertEquals(510, full.width, 2);
        assertEquals(200, full.height);
        assertEquals(40, full.buffer[50 * full.width + 10] & 0xFF);
        assertEquals(190, full.buffer[50 * full.width + full.width - 10] & 0xFF);
        // Row 200 is past the 200 luma rows, in the chroma plane, which keeps the neutral 128.
        assertEquals(128, full.buffer[full.width * 200 + 10] & 0xFF);

        mStitcher.stopStitcher();
        // Once stopped, stitching returns null; release then unregisters every sensor listener.
        assertNull(stitch(frame(40)));
        mStitcher.release();
        assertTrue(shadowOf(mSensorManager).getListeners().isEmpty());
    }

    @Test
    public void directionReportedFromTheFirstHalfSecond() {
        int[] direction = {-1};
        mStitcher.setPanoStitcherListener(new PanoStitcher.IPanoStitcherListener() {
            @Override
            public void onDirectionChanged(int d) {
                direction[0] = d;
            }

            @Override
            public void onDeviceOrientationChanged(int o) {
            }
        });
        assertTrue(mStitcher.startStitcher(640, 480, ImageFormat.NV21, STRIDES, 90, 720, 200,
                ImageFormat.NV21, true));
        // turned left: 1, the sweep from right to left
        turn(-10, 0);
        stitch(frame(100));
        turn(-20, 0);
        // A left turn after a first stitched frame, plus half a second of main-looper time, lets
        // the stitcher report direction 1.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, direction[0]);
        mStitcher.stopStitcher();
    }

    @Test
    public void statusFromVerticalOffset() {
        // A strip height of 0 makes start fail.
        assertFalse(mStitcher.startStitcher(640, 480, ImageFormat.NV21, STRIDES, 90, 720, 0,
                ImageFormat.NV21, true));
        assertTrue(mStitcher.startStitcher(640, 480, ImageFormat.NV21, STRIDES, 90, 720, 200,
                ImageFormat.NV21, true));
        // 200 px of strip height cover 90 degrees: beyond 50 px (a quarter) the drift is reported,
        // 11 for the camera tilted up, 12 down; the clamp to 100 px keeps 80 degrees at 11
        double[] tilts = {10, 30, -30, 80};
        // At 200 / 90 ≈ 2.2 px a degree, 10 degrees drifts 22 px and stays 0, 30 degrees drifts 67
        // px, past the 50 px limit, and 80 degrees would drift 178 px before the clamp.
        int[] statuses = {0, 11, 12, 11};
        for (int i = 0; i < tilts.length; i++) {
            turn(0, tilts[i]);
            YuvObject result = stitch(frame(100));
            assertEquals("tilt " + tilts[i], statuses[i], result.status);
        }
        mStitcher.stopStitcher();
    }
}
