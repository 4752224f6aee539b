/*
 * Starts CameraActivity on the registered fake cameras and checks the main screen's views. It then
 * checks the default Picture mode on back camera 0 with a preview request, and finally a switch to
 * front camera 1.
 */
package com.mediatek.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.mediatek.camera.ui.CameraAppUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    @Test
    public void startShowsMainScreenAndOpensBackCamera() {
        // Cameras are registered before the activity is built, so opening the back camera can find
        // them; idle then runs the work posted during start.
        LaunchCamera.registerCameras();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getAppUi() instanceof CameraAppUI);
        assertTrue(activity.getAppUi().getModeRootView() instanceof FrameLayout);
        for (int id : new int[] {R.id.preview_texture, R.id.shutter_background, R.id.shutter_button,
                R.id.more_root, R.id.more_root_tab, R.id.settings_button}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals("Picture", activity.getAppUi().getModeItem().mType);
        assertEquals(0, activity.getAppUi().getCameraId());
        assertNotNull(activity.getAppUi().getIDeviceController().getPreviewRequestBuilder());

        // The switch finishes in posted work, so the main looper is idled before the id is read.
        activity.notifyCameraSelected("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getAppUi().getCameraId());
    }
}
