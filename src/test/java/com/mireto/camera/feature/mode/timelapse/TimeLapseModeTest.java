/*
 * Drives the time-lapse mode inside a real CameraActivity under Robolectric by clicking its views
 * and sending it key and touch events. Each test then checks the recorder shadow, the action
 * sounds, the on-screen time text and the videos published to MediaStore. setUp clears the last
 * recorder shadow, registers the cameras and builds the activity, and most tests then call
 * selectTimeLapse before pressing the shutter. Mode time moves only when idle or advance runs the
 * main looper's paused clock, so frame counts follow the milliseconds given. Saving finishes on
 * another thread, which await polls in real time while draining the looper.
 */
package com.mireto.camera.feature.mode.timelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.common.mode.photo.PhotoMode;
import com.mediatek.camera.common.mode.photo.PhotoModeEntry;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.prize.PrizePluginModeManager;
import com.mediatek.camera.shadows.ShadowFileMediaRecorder;
import com.mitaren.prialert.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The time-lapse mode in the running CameraActivity: record, pause, slow down, speed, stop and
 * save, and the branches they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLapseModeTest {
    private CameraActivity mActivity;
    /**
     * Folder where saved videos must land; tests compare a video's parent with it and count its
     * entries.
     */
    private File mDir;

    @Before
    public void setUp() throws Exception {
        // Drops the recorder left by an earlier test, so a later latest() of null means no
        // recorder was created in this test.
        ShadowFileMediaRecorder.forgetLatest();
        // Done before the activity is built, so the cameras already exist when setup() runs its
        // lifecycle.
        LaunchCamera.registerCameras();
        mDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Runs the work the activity posted during setup before any test touches its views.
        idle();
    }

    @Test
    public void shutterRecordsAtSpeedTenAndStopSavesTheVideo() throws Exception {
        TimeLapseMode mode = selectTimeLapse();
        // In this mode the close button carries the mode's name as its text.
        assertEquals("Time-lapse", text(R.id.close_button));

        view(R.id.shutter_button).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.timelapse_shutter_root).getVisibility());
        assertTrue(view(R.id.timelapse_stop_shutter).isShown());
        assertTrue(view(R.id.btn_pause_resume).isShown());
        assertTrue(view(R.id.recording_time).isShown());
        assertEquals(View.GONE, view(R.id.shutter_background).getVisibility());
        ShadowFileMediaRecorder recorder = ShadowFileMediaRecorder.latest();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // At the default speed ten the recorder captures 3 frames a second.
        assertEquals(3.0, recorder.getCaptureRate(), 1e-6);
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.START_VIDEO_RECORDING));
        // Recorded time on the left and resulting clip time on the right, both zero right after
        // the start.
        assertEquals("00:00 -> 00:00.0", text(R.id.recording_time));

        // At 3 frames a second, 2100 ms of looper time gives a frame about every 333 ms, so 6
        // frames.
        advance(2100);
        assertEquals(6, mode.getFrameCount());

        view(R.id.timelapse_stop_shutter).performClick();
        File video = awaitSavedVideos(1);
        assertEquals(mDir, video.getParentFile());
        // The shadow recorder writes its settings into the output file, so the saved bytes show
        // the capture rate it was given.
        assertTrue(new String(Files.readAllBytes(video.toPath())).contains("captureRate=3.0"));
        assertEquals(1, mDir.list().length);
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.STOP_VIDEO_RECORDING));
        assertEquals(View.VISIBLE, view(R.id.shutter_background).getVisibility());
        assertEquals(View.GONE, view(R.id.timelapse_shutter_root).getVisibility());
        // The shutter is enabled again only after saving finishes, so this polls instead of
        // asserting once.
        await(() -> view(R.id.shutter_button).isEnabled());
    }

    @Test
    public void pauseHoldsTheFramesAndResumeGoesOn() {
        TimeLapseMode mode = selectTimeLapse();
        view(R.id.shutter_button).performClick();
        idle();
        // 1100 ms at 3 frames a second gives 3 frames.
        advance(1100);
        assertEquals(3, mode.getFrameCount());

        view(R.id.btn_pause_resume).performClick();
        assertEquals("00:01 -> 00:00.1", text(R.id.recording_time));
        assertTrue(ShadowFileMediaRecorder.latest().isPaused());
        assertFalse(view(R.id.btn_slowdown).isEnabled());
        // Two seconds pass while paused and the count stays at 3, so paused time adds no frames.
        advance(2000);
        assertEquals(3, mode.getFrameCount());

        view(R.id.btn_pause_resume).performClick();
        assertFalse(ShadowFileMediaRecorder.latest().isPaused());
        // After resuming, 1050 ms at 3 frames a second adds 3 more, giving 6.
        advance(1050);
        assertEquals(6, mode.getFrameCount());
    }

    @Test
    public void slowDownHalvesTheCaptureRateWhileHeld() {
        TimeLapseMode mode = selectTimeLapse();
        view(R.id.shutter_button).performClick();
        idle();
        advance(1100);
        assertEquals(3, mode.getFrameCount());

        View slowDown = view(R.id.btn_slowdown);
        slowDown.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // While the button is held the rate is halved to 1.5 frames a second, so 2100 ms adds only
        // 3 frames (3 to 6) where unheld it would add 6.
        advance(2100);
        assertEquals(6, mode.getFrameCount());

        slowDown.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // After release the full rate returns: 1050 ms adds 3 frames, 6 to 9.
        advance(1050);
        assertEquals(9, mode.getFrameCount());
    }

    @Test
    public void choosingASpeedKeepsItAndSetsTheCaptureRate() {
        selectTimeLapse();
        ViewGroup quickSwitcher = (ViewGroup) view(R.id.quick_switcher);
        // In this mode the first quick-switcher child carries the id hdr_icon; clicking it opens
        // the speed choices used next.
        assertEquals(R.id.hdr_icon, quickSwitcher.getChildAt(0).getId());

        quickSwitcher.getChildAt(0).performClick();
        idle();
        view(R.id.timelapse_60).performClick();
        idle();
        // The chosen speed is stored for the activity and the choice list is removed. Speeds 10
        // and 60 give capture rates 3.0 and 0.5.
        assertEquals(60, PrizePluginModeManager.getTmelapseSpeed(mActivity));
        assertEquals(0.5f, TimeLapseDevice2Controller.VIDEO_FPS, 1e-6f);
        assertNull(mActivity.findViewById(R.id.timelapse_60));

        view(R.id.shutter_button).performClick();
        idle();
        assertEquals(0.5, ShadowFileMediaRecorder.latest().getCaptureRate(), 1e-6);
    }

    @Test
    public void leavingTheModeWhileRecordingSavesAndRemovesItsViews() {
        selectTimeLapse();
        view(R.id.shutter_button).performClick();
        idle();
        advance(2000);

        // Switching to photo mode in the middle of a recording still ends with one saved,
        // published video.
        mActivity.getAppUi().selectPluginMode(PhotoModeEntry.class.getName(), false, false);
        idle();
        assertTrue(mActivity.getModeManger().getCurrentMode() instanceof PhotoMode);
        awaitSavedVideos(1);
        assertNull(mActivity.findViewById(R.id.timelapse_shutter_root));
        // The mode's quick-switcher entries and its shutter row are removed, not just hidden.
        assertEquals(0, ((ViewGroup) view(R.id.quick_switcher)).getChildCount());
        assertEquals(View.GONE, view(R.id.close_button).getVisibility());
    }

    @Test
    public void noRecordingWithoutSpaceOrBeforeTheCameraIsReady() {
        // No idle after the switch, so the mode is not ready yet and the shutter click starts
        // nothing.
        mActivity.getAppUi().selectPluginMode(TimeLapseModeEntry.class.getName(), false, false);
        view(R.id.shutter_button).performClick();
        idle();
        assertNull(ShadowFileMediaRecorder.latest());

        // The stats make the folder's storage report too little free room, so recording is refused
        // and the shutter row stays hidden.
        ShadowStatFs.registerStats(mDir, 100_000, 10_000, 10_000);
        view(R.id.shutter_button).performClick();
        idle();
        assertNull(ShadowFileMediaRecorder.latest());
        assertEquals(View.GONE, view(R.id.timelapse_shutter_root).getVisibility());
    }

    @Test
    public void keysAndBackStopOnlyAfterASecond() {
        TimeLapseMode mode = selectTimeLapse();
        DataStore dataStore = mActivity.getModeManger().getCameraContext().getDataStore();
        view(R.id.shutter_button).performClick();
        idle();
        // At 500 ms the camera key is not consumed; stopping by key needs at least a second of
        // recording.
        advance(500);
        assertFalse(mActivity.onKeyDown(KeyEvent.KEYCODE_CAMERA, key(KeyEvent.KEYCODE_CAMERA)));

        advance(1000);
        // With key_volumekeys set to "0", volume up is not consumed and the recorder keeps
        // recording.
        dataStore.setValue("key_volumekeys", "0", dataStore.getCameraScope(0), true);
        assertFalse(mActivity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                key(KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, ShadowFileMediaRecorder.latest().getState());
        // Past a second, the camera key is consumed on both down and up, and the recording is
        // stopped and saved.
        assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_CAMERA, key(KeyEvent.KEYCODE_CAMERA)));
        assertTrue(mActivity.onKeyUp(KeyEvent.KEYCODE_CAMERA, key(KeyEvent.KEYCODE_CAMERA)));
        awaitSavedVideos(1);

        view(R.id.shutter_button).performClick();
        idle();
        advance(1500);
        // Back during a recording stops and saves it instead of finishing the activity, and the
        // recorder is then released.
        mActivity.onBackPressed();
        idle();
        assertFalse(mActivity.isFinishing());
        awaitSavedVideos(2);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShadowFileMediaRecorder.latest().getState());
    }

    @Test
    public void tooShortRecordingIsDroppedWithAHint() {
        // At speed 960, 1500 ms of recording yields too little clip to keep, so nothing is written
        // and a hint is shown instead.
        PrizePluginModeManager.setTmelapseSpeed(mActivity, 960);
        selectTimeLapse();
        ShadowSystemProperties.override("ro.prize.camera.brand", "BLU");
        view(R.id.shutter_button).performClick();
        idle();
        advance(1500);

        view(R.id.timelapse_stop_shutter).performClick();
        idle();
        assertTrue(videos().isEmpty());
        assertEquals(0, mDir.list().length);
        assertTrue(hasText((ViewGroup) view(R.id.mode_root), "Recording too short"));
        assertEquals(View.VISIBLE, view(R.id.shutter_background).getVisibility());
    }

    private TimeLapseMode selectTimeLapse() {
        mActivity.getAppUi().selectPluginMode(TimeLapseModeEntry.class.getName(), false, false);
        // The mode switch completes only when the looper runs, so the current mode is read after
        // idle.
        idle();
        return (TimeLapseMode) mActivity.getModeManger().getCurrentMode();
    }

    /** Waits until MediaStore holds the given number of published videos; the last one's file. */
    private File awaitSavedVideos(int count) {
        // Counting ACTION_NEW_VIDEO broadcasts as well as rows waits until publishing has also
        // finished, not just the insert. The file returned is the row at index count - 1 in the
        // query's order.
        await(() -> videos().size() == count && shadowOf(mActivity.getApplication())
                .getBroadcastIntents().stream().filter(intent -> Camera.ACTION_NEW_VIDEO
                        .equals(intent.getAction())).count() == count);
        return new File(videos().get(count - 1));
    }

    private List<String> videos() {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = mActivity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Video.Media.DATA, MediaStore.Video.Media.IS_PENDING,
                        MediaStore.Video.Media.MIME_TYPE}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Rows still pending (IS_PENDING not 0) or not MP4 are skipped, so a half-written
                // entry is not counted.
                if (cursor.getInt(1) == 0 && "video/mp4".equals(cursor.getString(2))) {
                    paths.add(cursor.getString(0));
                }
            }
        }
        return paths;
    }

    /** Waits for the media saver's thread, running the main looper meanwhile. */
    private static void await(BooleanSupplier condition) {
        // Real-time deadline of five seconds, because the saver runs on its own thread and not on
        // the looper clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeping gives the saver thread time; the idle after it runs anything it posted
                // back to the main thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // One more idle runs work posted while the condition turned true, such as the UI reset
        // checked afterwards.
        idle();
    }

    private static boolean hasText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only direct, shown TextView children are searched; hidden or nested text is not
            // found.
            if (child instanceof TextView && child.isShown()
                    && text.contentEquals(((TextView) child).getText())) {
                return true;
            }
        }
        return false;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, at a point (10, 10) inside the view.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    private static KeyEvent key(int keyCode) {
        // Always a down event, even where it is handed to onKeyUp.
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }

    private static void idle() {
        // Runs the tasks that are due now without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long ms) {
        // Moves the paused looper clock forward, running each delayed task on the way; the frame
        // counts in these tests come from this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
