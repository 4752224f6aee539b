/*
 * Launches CameraActivity, switches to the bar item tagged Picselfie in setUp, then checks that
 * the blur and beauty panels write into the device controller's preview request builder and into
 * the global data store. request reads an int[] key from that builder, and stored reads a
 * global-scope DataStore value that is null when never set. Every click or slider change is
 * followed by a main-looper drain, so posted updates are applied before each assertion.
 */
package com.mediatek.camera.common.mode.picselfie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;
import com.mediatek.camera.common.loader.DeviceDescription;
import com.mediatek.camera.common.relation.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The picselfie mode in the running CameraActivity, selected from the mode bar: the blur slider
 * and the beauty panel reach the preview request.
 */
@RunWith(RobolectricTestRunner.class)
public class PicselfieModeTest {
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        LaunchCamera.registerCameras();
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();
        // The bar item is found by its mode tag, not its label.
        mActivity.findViewById(R.id.mode_bar_list).findViewWithTag("Picselfie").performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int[] request(CaptureRequest.Key<int[]> key) {
        // Each key checked here holds a one-element array.
        return mActivity.getAppUi().getIDeviceController().getPreviewRequestBuilder().get(key);
    }

    private String stored(String key) {
        DataStore store = mActivity.getModeManger().getCameraContext().getDataStore();
        // Global scope, so the value is not tied to a camera id.
        return store.getValue(key, null, store.getGlobalScope());
    }

    @Test
    public void blurSliderLevelReachesPreviewRequest() {
        // Built only to obtain the request key objects.
        DeviceDescription description = new DeviceDescription();
        assertTrue(mActivity.getModeManger().getCurrentMode() instanceof PicselfieMode);
        // On entry the mode key is set to 1 and the strength to the default level 7.
        assertArrayEquals(new int[] {1}, request(description.getPrizeKey_ARCSOFT_PICSELFIE_MODE()));
        assertArrayEquals(new int[] {7},
                request(description.getPrizeKey_ARCSOFT_PICSELFIE_STRENGTH()));

        mActivity.findViewById(R.id.btn_picself_blur).performClick();
        idle();
        SeekBar slider = mActivity.findViewById(R.id.seekbar_blur);
        assertEquals(7, slider.getProgress());
        // setProgress fires the change listener with fromUser false, and that alone must reach the
        // request.
        slider.setProgress(3);
        idle();
        assertArrayEquals(new int[] {3},
                request(description.getPrizeKey_ARCSOFT_PICSELFIE_STRENGTH()));
        assertEquals(3, mActivity.getAppUi().getPicselfieStrength());

        // a touch on the overlay closes the panel; it opens again at the stored level
        mActivity.getAppUi().getModeRootView().getChildAt(0).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        // The panel is removed from the hierarchy, not just hidden.
        assertNull(mActivity.findViewById(R.id.seekbar_blur));
        mActivity.findViewById(R.id.btn_picself_blur).performClick();
        idle();
        assertEquals(3, ((SeekBar) mActivity.findViewById(R.id.seekbar_blur)).getProgress());
    }

    @Test
    public void beautyItemsAndSliderStoreAndApplyValues() {
        View modeBar = mActivity.findViewById(R.id.mode_scrollview);
        mActivity.findViewById(R.id.btn_picself_beauty).performClick();
        idle();
        assertEquals(View.GONE, modeBar.getVisibility());

        mActivity.findViewById(R.id.smoothing_beautiful).performClick();
        idle();
        SeekBar slider = mActivity.findViewById(R.id.beautifu_seekbar);
        slider.setProgress(6);
        // Called by hand because setProgress does not end a drag; the store and request writes
        // happen when tracking stops.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();
        // The level is stored as a string under the item's key, and the item's key is stored as
        // the current beauty mode.
        assertEquals("6", stored("key_smoothing"));
        assertEquals("key_smoothing", stored("key_beauty_mode"));
        assertArrayEquals(new int[] {6},
                request(PicselfieMode.getBeautyRequestKey("key_smoothing")));
        // Items that were not touched stay at 0.
        assertArrayEquals(new int[] {0},
                request(PicselfieMode.getBeautyRequestKey("key_slimming")));

        // composite fans its value out to every item
        mActivity.findViewById(R.id.composite_beautiful).performClick();
        idle();
        slider.setProgress(4);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();
        assertEquals("key_composite", stored("key_beauty_mode"));
        for (String key : new String[] {"key_smoothing", "key_slimming", "key_catchlight",
                "key_eyesEnlargement"}) {
            assertArrayEquals(key, new int[] {4}, request(PicselfieMode.getBeautyRequestKey(key)));
        }

        // leaving the mode with the panel open gives the mode bar back
        mActivity.findViewById(R.id.mode_bar_list).findViewWithTag("Picture").performClick();
        idle();
        assertNull(mActivity.findViewById(R.id.beautifu_seekbar));
        assertEquals(View.VISIBLE, modeBar.getVisibility());
    }

    @Test
    public void settingsPanelHidesTheOverlayButtons() {
        mActivity.findViewById(R.id.settings_button).performClick();
        idle();
        // The overlay buttons are hidden while settings show, and hideSetting shows them again.
        assertEquals(View.GONE, mActivity.findViewById(R.id.btn_picself_blur).getVisibility());
        mActivity.getAppUi().hideSetting();
        idle();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.btn_picself_blur).getVisibility());
    }
}
