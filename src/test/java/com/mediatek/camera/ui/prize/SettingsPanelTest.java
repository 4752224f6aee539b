package com.mediatek.camera.ui.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;
import com.mediatek.camera.prize.PrizePluginModeManager;
import com.mireto.recycleview.base.SampleAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings panel of the running camera and its four customisation screens: each saves what
 * it shows, and the next start of the activity reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ActivityController<CameraActivity> mController;
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        PrizePluginModeManager.resetPluginMode(mContext);
        LaunchCamera.registerCameras();
        mController = Robolectric.buildActivity(CameraActivity.class).setup();
        mActivity = mController.get();
        idle(100);
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets a screen's recreate run and takes the new activity. */
    private void restarted() {
        CameraActivity old = mActivity;
        idle(100);
        mActivity = mController.get();
        assertTrue(mActivity != old);
    }

    private View panel() {
        return mActivity.findViewById(R.id.setting_panel);
    }

    /** Opens the panel, then the customisation screen of the entry; returns the screen's root. */
    private View openScreen(int entry) {
        mActivity.findViewById(R.id.settings_button).performClick();
        panel().findViewById(entry).performClick();
        idle(100);
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private List<String> modeBar() {
        ViewGroup bar = mActivity.findViewById(R.id.mode_bar_list);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            types.add((String) bar.getChildAt(i).getTag());
        }
        return types;
    }

    private void touch(View view, int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Long-presses the grid's tile at the adapter position and moves it to (toX, toY). */
    private void drag(RecyclerView grid, int position, float toX, float toY) {
        View tile = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, x, y, down);
        idle(600);
        for (int step = 1; step <= 4; step++) {
            touch(grid, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 4,
                    y + (toY - y) * step / 4, down);
            idle(20);
        }
        touch(grid, MotionEvent.ACTION_UP, toX, toY, down);
        idle(500);
    }

    private static List<String> modes(SampleAdapter<?> adapter) {
        List<String> modes = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            modes.add(adapter.getItem(i).isLineView() ? "|" : adapter.getItem(i).getModeName());
        }
        return modes;
    }

    @Test
    public void settingsButtonOpensThePanelAndHideSettingClosesIt() {
        assertEquals(View.GONE, panel().getVisibility());
        mActivity.findViewById(R.id.settings_button).performClick();
        assertEquals(View.VISIBLE, panel().getVisibility());
        mActivity.getAppUi().hideSetting();
        idle(10);
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test
    public void functionsAndLayoutDragMovesAModeToTheBarAndTheNextStartShowsIt() {
        RecyclerView grid = openScreen(R.id.setting_functions_layout)
                .findViewById(R.id.custom_gridview);
        SampleAdapter<?> adapter = (SampleAdapter<?>) grid.getAdapter();
        List<String> before = modes(adapter);
        assertEquals("Picselfie,Video,Picture,DualVideo,Sticker,|", String.join(",",
                before.subList(0, 6)));
        // The free place after the last slide-bar tile (Sticker, the 2nd of the 2nd row).
        View last = grid.findViewHolderForAdapterPosition(4).itemView;
        float freeX = last.getRight() + last.getWidth() / 2f;
        float freeY = last.getTop() + last.getHeight() / 2f;
        // The photo tile stays where it is: it cannot be dragged.
        drag(grid, 2, freeX, freeY);
        assertEquals(before, modes(adapter));
        // The first more mode goes up over the line, into the slide-bar section.
        String moved = before.get(6);
        drag(grid, 6, freeX, freeY);
        assertEquals(moved, modes(adapter).get(5));
        assertEquals("|", modes(adapter).get(6));

        openScreenRoot().findViewById(R.id.btn_confirm).performClick();
        restarted();
        assertEquals("Picselfie,Video,Picture,DualVideo,Sticker," + moved,
                String.join(",", modeBar().subList(0, 6)));
        String more = PrizePluginModeManager.getMoreModes(mActivity);
        assertFalse(("," + more + ",").contains("," + moved + ","));
        assertEquals(String.join(",", before.subList(7, before.size())), more);
    }

    private View openScreenRoot() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }
}
