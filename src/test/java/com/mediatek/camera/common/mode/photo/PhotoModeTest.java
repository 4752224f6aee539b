/*
 * Presses the photo mode's shutter in a live CameraActivity under Robolectric and reads the stills
 * back from MediaStore. setUp registers the cameras, records each media source the shadow
 * MediaPlayer is asked to play, adds a fake accelerometer and launches the activity. Tests turn
 * the device with hold and press with shutter, then poll awaitPhotos, which lets the media saver's
 * own thread work while draining the main looper until enough finished JPEG rows exist. Folder,
 * orientation, EXIF, pixel size, watermark band, sound and thumbnail are then checked against
 * those rows.
 */
package com.mediatek.camera.common.mode.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;
import com.mediatek.camera.feature.setting.watermark.Watermark;
import com.mediatek.camera.prize.PrizePluginModeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The photo mode's shutter in the running CameraActivity: one JPEG still per press, saved into
 * DCIM/Camera with the chosen shutter sound and the watermark row's items and shown in the
 * thumbnail; none in the video types, while the zoom roller rolls or while a still is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoModeTest {
    /**
     * Every sound source played, in order.
     */
    private final List<DataSource> mPlayed = new ArrayList<>();
    /**
     * A shadow sensor, so hold can deliver readings to any listener the activity registers.
     */
    private final Sensor mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        LaunchCamera.registerCameras();
        // Answers each source with a 100 ms duration and no preparation delay, so the shutter
        // sound can play without a real file, and records the source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mPlayed.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // Added before launch, so the activity finds it when it registers for readings.
        shadowOf(sensors()).addSensor(mAccelerometer);
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();
    }

    @Test
    public void eachPressSavesAJpegTurnedByTheDeviceWithTheChosenSound() throws Exception {
        // Style 3 is expected to play prize_sound_vitality, as the final assertion checks.
        PrizePluginModeManager.setSoundStyle(mActivity, 3);
        // No idle here, so the capture is still in progress when the flag is read.
        mActivity.findViewById(R.id.shutter_button).performClick();
        assertTrue(mActivity.getAppUi().isCaptureOrVideo());
        // turned to 90 degrees while the still is taken: a press then takes nothing
        hold(90);
        // This press comes while the first still is still in progress and is dropped; the idle
        // lets that still finish, so the next press takes the second one.
        shutter();
        shutter();
        // Two stills from three presses.
        List<String[]> photos = awaitPhotos(2);
        assertFalse(mActivity.getAppUi().isCaptureOrVideo());
        // the back camera's sensor is at 90 degrees: JPEG orientation 90, then 180
        int[] exif = {ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_180};
        for (int i = 0; i < 2; i++) {
            File file = new File(photos.get(i)[0]);
            assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"),
                    file.getParentFile());
            // The MediaStore orientation is the sensor's 90 plus the device turn: 90 held upright,
            // 180 at 90 degrees.
            assertEquals(String.valueOf(90 + 90 * i), photos.get(i)[1]);
            assertEquals(exif[i], new ExifInterface(file.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
            // Decoding bounds only gives the size without the pixels; 4000x3000 is the stored size
            // with rotation left to EXIF.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            assertEquals("4000x3000", bounds.outWidth + "x" + bounds.outHeight);
        }
        // One vitality sound per saved still, two in all.
        assertEquals(Collections.nCopies(2, DataSource.toDataSource("android.resource://"
                + mActivity.getPackageName() + "/" + R.raw.prize_sound_vitality)), mPlayed);
    }

    @Test
    public void noStillWhileTheRollerRollsNorInTheVideoTypes() throws Exception {
        View roller = mActivity.findViewById(R.id.roller_skating_view);
        roller.draw(new Canvas(Bitmap.createBitmap(roller.getWidth(), roller.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // the roller's button strip, above the operation panel
        float y = roller.getHeight()
                - mActivity.getResources().getDimensionPixelSize(R.dimen.operation_panel_height)
                - mActivity.getResources().getDimensionPixelSize(R.dimen.zoom_widget_margin_bottom)
                - 18 * mActivity.getResources().getDisplayMetrics().density;
        // A 30 px move starts the roll; the shutter press made while it rolls must take nothing.
        touch(roller, MotionEvent.ACTION_DOWN, roller.getWidth() / 2f, y);
        touch(roller, MotionEvent.ACTION_MOVE, roller.getWidth() / 2f + 30, y);
        shutter();
        assertFalse(mActivity.getAppUi().isCaptureOrVideo());
        // Lifts the finger before the mode changes below.
        touch(roller, MotionEvent.ACTION_UP, roller.getWidth() / 2f + 30, y);
        // Video and DualVideo on the mode bar
        for (int index : new int[] {1, 3}) {
            // The idle lets the mode switch finish before the shutter is pressed.
            mActivity.getAppUi().selectModeByIndex(index);
            idle();
            shutter();
            assertFalse(mActivity.getAppUi().isCaptureOrVideo());
        }
        // Index 2 is a photo type, so this press saves a still.
        mActivity.getAppUi().selectModeByIndex(2);
        idle();
        shutter();
        // the saver keeps the order of its requests: only the last press was saved
        awaitPhotos(1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brandAndTimeGiveTheUprightFramedPictureAndNoItemThePlainOne() throws Exception {
        // "3" turns on the watermark items checked below; "0" at the end turns them off.
        new Watermark(mActivity).onValueChanged("3");
        // held at 0, 90 and 270: the band lies under the upright picture, saved unturned
        String[] sizes = {"3000x4398", "4000x3398", "4000x3398"};
        int[] holds = {0, 90, 270};
        for (int i = 0; i < 3; i++) {
            hold(holds[i]);
            shutter();
            String[] photo = awaitPhotos(i + 1).get(i);
            // The picture is already turned into the file, so the stored orientation is "0".
            assertEquals("0", photo[1]);
            Bitmap framed = BitmapFactory.decodeFile(photo[0]);
            assertEquals(sizes[i], framed.getWidth() + "x" + framed.getHeight());
            int bottom = framed.getHeight() - 1;
            // white band with dark text under the grey picture
            assertEquals(255, Color.green(framed.getPixel(framed.getWidth() / 2, bottom)), 3);
            assertEquals(128, Color.green(framed.getPixel(framed.getWidth() / 2, bottom - 400)), 3);
            // Any pixel in the bottom 300 rows with green below 64 shows that text was drawn into
            // the band.
            int[] band = new int[framed.getWidth() * 300];
            framed.getPixels(band, 0, framed.getWidth(), 0, bottom - 300, framed.getWidth(), 300);
            assertTrue(Arrays.stream(band).anyMatch(pixel -> Color.green(pixel) < 64));
            // The thumbnail has the framed picture's aspect and the band's white bottom.
            assertThumbnailShows(framed.getWidth(), framed.getHeight(), 255);
        }
        hold(0);
        new Watermark(mActivity).onValueChanged("0");
        shutter();
        String[] plain = awaitPhotos(4).get(3);
        // Without items the still keeps orientation 90 and its unturned 4000x3000 pixels, hence a
        // height of 3000.
        assertEquals("90", plain[1]);
        assertEquals(3000, BitmapFactory.decodeFile(plain[0]).getHeight());
        // The thumbnail is upright, 3000 wide by 4000 tall, and ends in the grey picture.
        assertThumbnailShows(3000, 4000, 128);
    }

    /** The thumbnail shows a picture of the size, upright, whose bottom has the green value. */
    private void assertThumbnailShows(int width, int height, int bottomGreen) {
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.thumbnail))
                .getDrawable()).getBitmap();
        // The ratio is checked within 0.02 because the thumbnail is scaled down.
        assertEquals(height / (float) width, thumbnail.getHeight()
                / (float) thumbnail.getWidth(), 0.02);
        assertEquals(bottomGreen, Color.green(thumbnail.getPixel(thumbnail.getWidth() / 2,
                thumbnail.getHeight() - 1)), 3);
    }

    /** Turns the device to 0, 90 or 270 degrees: the accelerometer's gravity. */
    private void hold(int degrees) {
        // Upright puts gravity on +y; a turn puts it on x, -9.8 for 90 and +9.8 for 270.
        float[] gravity = degrees == 0 ? new float[] {0, 9.8f, 0}
                : new float[] {degrees == 90 ? -9.8f : 9.8f, 0, 0};
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(gravity).build());
    }

    private SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Idles after each event so the handlers posted by the touch run before the next one.
        idle();
    }

    private void shutter() {
        mActivity.findViewById(R.id.shutter_button).performClick();
        idle();
    }

    /** Waits for the media saver's thread until MediaStore holds count JPEGs: path, orientation. */
    private List<String[]> awaitPhotos(int count) throws Exception {
        // A wall-clock deadline of 10 s, because the saver works on a real thread in real time
        // rather than on the looper clock.
        long end = System.currentTimeMillis() + 10000;
        List<String[]> photos;
        // The sleep gives the saver thread real time, and the idle runs what it posts to the main
        // looper, until count rows exist.
        while ((photos = photos()).size() < count) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
        // The exact count also fails the test when more stills were saved than expected.
        assertEquals(count, photos.size());
        return photos;
    }

    private List<String[]> photos() {
        List<String[]> photos = new ArrayList<>();
        try (Cursor cursor = mActivity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.IS_PENDING},
                null, null, null)) {
            while (cursor.moveToNext()) {
                // Columns follow the projection: 0 path, 1 orientation, 2 MIME type, 3 pending
                // flag; rows still being written and non-JPEG rows are skipped.
                if (cursor.getInt(3) == 0 && "image/jpeg".equals(cursor.getString(2))) {
                    photos.add(new String[] {cursor.getString(0), cursor.getString(1)});
                }
            }
        }
        return photos;
    }
}
