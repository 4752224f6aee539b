/*
 * Starts CameraActivity, chooses the sticker mode from the mode bar by its tag, and taps items in
 * the sticker picker. The engine's state is read by calling its process method directly, and the
 * recent list is read from the view controller. Templates are compared by path under the app's
 * files folder "sticker". The second test builds a fresh activity to show the recent list outlives
 * the activity, and rebuilds the overlay with unInit then init.
 */
package com.mitaren.camera.feature.mode.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.caltevan.BstStickerJniProxy;
import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * The sticker mode in the running CameraActivity, selected from the mode bar: picking templates
 * from the shipped catalogue, the engine's life and template and the recent list across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerModeTest {
    private CameraActivity mActivity;
    /**
     * Folder the templates live in; template() builds the expected paths from it.
     */
    private File mTemplates;

    @Before
    public void setUp() {
        LaunchCamera.registerCameras();
        mActivity = start();
        mTemplates = new File(mActivity.getFilesDir(), "sticker");
    }

    private CameraActivity start() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();
        // The mode bar entry is found by its tag, and the idle after the click lets the mode
        // switch finish.
        activity.findViewById(R.id.mode_bar_list).findViewWithTag("Sticker").performClick();
        idle();
        return activity;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StickerMode mode() {
        return (StickerMode) mActivity.getModeManger().getCurrentMode();
    }

    private String template(String name) {
        return new File(mTemplates, name).getPath();
    }

    /** Taps the item at the index of the shown category. */
    private void pick(int index) {
        ViewGroup strip = mActivity.findViewById(R.id.view_container);
        // The strip holds one child per item of the shown category; the click goes to the child's
        // image view.
        strip.getChildAt(index).findViewById(R.id.image).performClick();
    }

    /** 1 while the engine draws a sticker, 0 without a template. */
    private int engineAction() {
        // Starts at -1 so a callback that never fires shows; only the action the engine reports
        // matters, not the frame arguments.
        int[] action = {-1};
        mode().mEngine.jniBstStickerProcess(720, 1280, 17, 0, new int[] {720, 720}, 17, 720, 0,
                a -> action[0] = a);
        return action[0];
    }

    @Test
    public void pickUnpickAndRepickReachTheEngineAndOrderTheRecentList() {
        BstStickerJniProxy engine = mode().mEngine;
        // the mode started the engine: it runs, with no sticker yet
        assertEquals(0, engineAction());
        View modeBar = mActivity.findViewById(R.id.mode_scrollview);
        View recent = mActivity.findViewById(R.id.recent_btn);
        // With nothing picked yet, the recent tab is disabled.
        assertFalse(recent.isEnabled());

        mActivity.findViewById(R.id.btn_sticker).performClick();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.sticker_picker_view).getVisibility());
        // Opening the picker hides the mode bar.
        assertEquals(View.GONE, modeBar.getVisibility());
        // expressions by their order: wink (1), grin (2)
        pick(0);
        assertEquals(1, engineAction());
        assertTrue(mActivity.findViewById(R.id.btn_sticker).isSelected());
        mActivity.findViewById(R.id.sticker_btn).performClick();
        pick(0);
        // The newest pick comes first: cat_ears from the sticker tab, then wink.
        assertArrayEquals(new String[] {template("cat_ears"), template("wink")},
                mode().mViewController.getRecentTemplates());

        mActivity.findViewById(R.id.express_btn).performClick();
        pick(0);
        // Picking wink again moves it to the front without adding a second entry.
        assertArrayEquals(new String[] {template("wink"), template("cat_ears")},
                mode().mViewController.getRecentTemplates());
        pick(0);
        // Tapping the applied template a second time removes it: the engine draws nothing and the
        // sticker button is no longer selected.
        assertEquals(0, engineAction());
        assertFalse(mActivity.findViewById(R.id.btn_sticker).isSelected());
        pick(0);
        assertEquals(1, engineAction());

        // picks from the recent tab keep its order
        recent.performClick();
        assertEquals(2, ((ViewGroup) mActivity.findViewById(R.id.view_container)).getChildCount());
        pick(1);
        assertEquals(1, engineAction());
        assertArrayEquals(new String[] {template("wink"), template("cat_ears")},
                mode().mViewController.getRecentTemplates());

        // a tap above the laid out strip closes the panel and gives the mode bar back
        idle();
        long now = SystemClock.uptimeMillis();
        mActivity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        assertEquals(View.GONE, mActivity.findViewById(R.id.sticker_picker_view).getVisibility());
        assertEquals(View.VISIBLE, modeBar.getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.btn_sticker).getVisibility());

        // leaving the mode released the engine
        mActivity.findViewById(R.id.mode_bar_list).findViewWithTag("Picture").performClick();
        idle();
        // The kept reference is the same engine; unInit on it now returns -1.
        assertEquals(-1, engine.jniBstStickerUnInit(0));
    }

    @Test
    public void recentTemplatesAreKeptAcrossStartsAndOverlayRestarts() {
        mActivity.findViewById(R.id.btn_sticker).performClick();
        mActivity.findViewById(R.id.frame_btn).performClick();
        // Index 1 of the frame tab is postcard and index 1 of the expressions is grin, so the list
        // is grin, then postcard.
        pick(1);
        mActivity.findViewById(R.id.express_btn).performClick();
        pick(1);
        String[] recent = {template("grin"), template("postcard")};
        assertArrayEquals(recent, mode().mViewController.getRecentTemplates());

        mActivity = start();
        StickerViewController controller = mode().mViewController;
        assertArrayEquals(recent, controller.getRecentTemplates());
        // Unlike a first start, the recent tab is enabled, since the restored list is not empty.
        assertTrue(mActivity.findViewById(R.id.recent_btn).isEnabled());

        // the overlay taken down and set up again keeps its recent list
        controller.unInit();
        controller.init();
        StickerItem postcard = new StickerItem(null, template("postcard"));
        postcard.type = StickerItem.Type.PHOTO_FRAME;
        // After the rebuild, the frame tab holds only postcard; its type puts it under that tab,
        // so pick(0) picks it and moves it to the front.
        controller.updateTemplates(new ArrayList<>(java.util.List.of(postcard)));
        mActivity.findViewById(R.id.frame_btn).performClick();
        pick(0);
        assertArrayEquals(new String[] {template("postcard"), template("grin")},
                controller.getRecentTemplates());
    }
}
