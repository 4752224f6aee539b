/*
 * Checks the lens switch bar, whose buttons pick the camera, the zoom ratio and photo or night
 * mode, and which hides in some modes and on camera "1". tap clicks a button and runs 300 ms of
 * looper time so animations and camera switches finish. zoom reads the ratio from the preview
 * request builder, and mode reads the current mode title. The tests begin at zoom 1.0.
 */
package com.mediatek.camera.feature.setting.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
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

/** The lens switch bar's buttons in the running CameraActivity. */
@RunWith(RobolectricTestRunner.class)
public class ZoomViewManagerTest {
    private CameraActivity mActivity;
    private IAppUi mAppUi;

    @Before
    public void setUp() {
        LaunchCamera.registerCameras();
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mAppUi = mActivity.getAppUi();
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        // 300 ms covers the bar's animation and any camera switch the tap starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private float zoom() {
        return mAppUi.getIDeviceController().getPreviewRequestBuilder()
                .get(CaptureRequest.CONTROL_ZOOM_RATIO);
    }

    private IAppUi.ModeTitle mode() {
        // The title of the current mode item, such as PHOTO or NIGHTCAM.
        return mAppUi.getModeItem().mModeTitle;
    }

    @Test
    public void barShowsInPhotoModeOnCamerasThatKeepIt() {
        TextView lens = mActivity.findViewById(R.id.prize_zoom_two);
        // The buttons share one parent, whose visibility is the bar's.
        View bar = (View) lens.getParent();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Collapses the bar with the 2.0 stop before the mode changes.
        mActivity.findViewById(R.id.zoom_click_layout).findViewWithTag(2.0f).performClick();
        for (String type : new String[] {"Picselfie", "TimeLapse", "Video"}) {
            mAppUi.selectPluginMode(type, false, false);
            shadowOf(Looper.getMainLooper()).idle();
            // The mode name serves as the assert message, so a failure names the mode that kept
            // the bar.
            assertEquals(type, View.GONE, bar.getVisibility());
            mAppUi.selectPluginMode("Picture", false, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, bar.getVisibility());
        }
        // Hiding reset the bar that the roller collapsed: 1.0x again, and 2x opens camera "2".
        assertEquals("1.0x", lens.getText().toString());
        tap(R.id.prize_zoom_one);
        // prize_zoom_one opens camera 2.
        assertEquals(2, mAppUi.getCameraId());
        mActivity.notifyCameraSelected("1");
        shadowOf(Looper.getMainLooper()).idle();
        // Camera "1" hides the bar.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void lensButtonsSwitchCameras() {
        assertEquals(1.0f, zoom(), 0);
        tap(R.id.prize_zoom_one);
        assertEquals(2, mAppUi.getCameraId());
        // Camera 2 reports a real ratio and a preview ratio of 2.0, its button reads "2.0x", and
        // no switch animation is left showing after 300 ms.
        assertEquals(2.0f, mAppUi.getRealRatio(), 0);
        assertEquals(2.0f, zoom(), 0);
        assertEquals("2.0x", ((TextView) mActivity.findViewById(R.id.prize_zoom_one)).getText());
        assertFalse(mAppUi.isAnimationShow());

        // prize_zoom_two returns to camera "0" at a real ratio of 1.0.
        tap(R.id.prize_zoom_two);
        assertEquals(0, mAppUi.getCameraId());
        assertEquals(1.0f, mAppUi.getRealRatio(), 0);

        // While a capture is in progress, the lens buttons do not switch cameras.
        mAppUi.updateCaptureOrVideoState(true, "capture");
        tap(R.id.prize_zoom_one);
        assertEquals(0, mAppUi.getCameraId());
    }

    @Test
    public void nightButtonAndModeItems() {
        TextView lens = mActivity.findViewById(R.id.prize_zoom_two);
        // The night button selects night mode.
        tap(R.id.prize_zoom_night);
        assertEquals(IAppUi.ModeTitle.NIGHTCAM, mode());
        // On camera "0", 1.0x leaves night mode for photo mode.
        tap(R.id.prize_zoom_two);
        assertEquals(IAppUi.ModeTitle.PHOTO, mode());
        assertEquals("1.0x", lens.getText().toString());

        // In night mode on the tele camera, 2.0x goes back to photo mode there, and 1.0x to
        // photo mode on camera "0" at 1.0.
        tap(R.id.prize_zoom_one);
        tap(R.id.prize_zoom_night);
        tap(R.id.prize_zoom_one);
        assertEquals(IAppUi.ModeTitle.PHOTO, mode());
        assertEquals(2, mAppUi.getCameraId());
        tap(R.id.prize_zoom_night);
        tap(R.id.prize_zoom_two);
        assertEquals(IAppUi.ModeTitle.PHOTO, mode());
        assertEquals(0, mAppUi.getCameraId());
        assertEquals(1.0f, zoom(), 0);
        assertEquals("1.0x", lens.getText().toString());

        // The selection follows a mode changed elsewhere, so each button does its job after it.
        mAppUi.selectPluginMode("NightCam", false, false);
        tap(R.id.prize_zoom_two);
        assertEquals(IAppUi.ModeTitle.PHOTO, mode());
        tap(R.id.prize_zoom_night);
        mAppUi.selectPluginMode("Picture", false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0x", lens.getText().toString());
        tap(R.id.prize_zoom_night);
        assertEquals(IAppUi.ModeTitle.NIGHTCAM, mode());

        // A bar that the roller collapsed is whole again after a mode change.
        mAppUi.selectPluginMode("Picture", false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Collapses the bar again with the 2.0 stop.
        mActivity.findViewById(R.id.zoom_click_layout).findViewWithTag(2.0f).performClick();
        assertEquals("2.0x", lens.getText().toString());
        mAppUi.selectPluginMode("NightCam", false, false);
        tap(R.id.prize_zoom_two);
        assertEquals(IAppUi.ModeTitle.PHOTO, mode());
    }
}
