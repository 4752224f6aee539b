/*
 * Drives a live CameraActivity under Robolectric to check the bottom mode bar, the more-modes grid
 * and slide panel, the plugin preferences behind them, and the blur helper. Each UI test calls
 * start, which sets up the activity and advances the paused main looper. Time only moves through
 * idle, so delayed mode switches can be checked at exact offsets. find, bar, tab and tiles read
 * the view tree, and touch sends raw events through the decor view. setUp and tearDown reset the
 * stored plugin modes so every test begins from the defaults, and tearDown also shuts down the
 * last activity.
 */
package com.mediatek.camera.common.mode.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;
import com.mediatek.camera.prize.BottomModeViewController;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mediatek.camera.prize.PrizePluginModeManager;
import com.mediatek.camera.ui.prize.BlurPic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bottom mode bar and the more modes (tab grid and slide panel) in the running camera, and
 * the preferences that decide what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreModesTest {
    /**
     * The application context is enough for the preference calls, so the last test runs without
     * any activity.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Stays null until start runs; tearDown only shuts down a controller that is still set.
     */
    private ActivityController<CameraActivity> mController;
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        // Resets first, so modes stored by an earlier class cannot change this test's defaults.
        PrizePluginModeManager.resetPluginMode(mContext);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // The full lifecycle teardown lets the next start build a fresh activity.
            mController.pause().stop().destroy();
        }
        // the stored slide-bar modes are also cached for the classes run after this one
        PrizePluginModeManager.resetPluginMode(mContext);
    }

    private void start() {
        // A new instance is made for each JUnit test, so only the first start of a test registers
        // the cameras; later starts in a loop reuse that registration.
        if (mController == null) {
            LaunchCamera.registerCameras();
        }
        // setup() runs create, start, resume and visible in one call.
        mController = Robolectric.buildActivity(CameraActivity.class).setup();
        mActivity = mController.get();
        // 100 ms of looper time lets the start-up work posted by the activity run before any
        // assertion.
        idle(100);
    }

    private static void idle(long ms) {
        // idleFor moves the paused looper's clock forward and runs each task that falls due, and
        // SystemClock.uptimeMillis follows that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String mode() {
        // The mode's type, e.g. "Picture" or "Video", not the label shown on the bar.
        return mActivity.getAppUi().getModeItem().mType;
    }

    private boolean moreShown() {
        return mActivity.getAppUi().isMoreViewShow();
    }

    /** The view showing the text under root, or the tile holding that title. */
    private static View find(View root, String text) {
        // A match inside a view with id tv_title returns its parent, the grid tile, so
        // performClick reaches the tile's listener; other matches, such as mode bar labels, return
        // the TextView itself.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.getId() == R.id.tv_title ? (View) root.getParent() : root;
        }
        // Depth-first and first match wins; non-groups skip the loop, and null comes back when
        // nothing matches, as bar("More") does in slide style.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View bar(String title) {
        // The search stays inside mode_scrollview, so a grid tile with the same text is never
        // picked up.
        return find(mActivity.findViewById(R.id.mode_scrollview), title);
    }

    private View tab() {
        return mActivity.findViewById(R.id.more_root_tab);
    }

    /** Opens the grid and lets its 350 ms fade-in run; returns the time it was opened. */
    private long openTab() {
        // The time is taken before the click, so callers can measure the 700 ms window from the
        // moment the grid opened.
        long time = SystemClock.uptimeMillis();
        bar("More").performClick();
        idle(100);
        return time;
    }

    /** The titles of every tile of the grid, in order. */
    private List<String> tiles() {
        // A fresh holder is created and bound for every position instead of reading laid-out
        // children, so tiles scrolled off screen are counted too.
        RecyclerView list = tab().findViewById(R.id.more_mode_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private void touch(int action, float x, float y, long downTime) {
        // Every event of one gesture shares downTime, while the event time is the current clock,
        // so move and up events carry elapsed time.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // Dispatching from the decor view sends the event through the whole hierarchy as a real
        // touch, so the shutter bar can decide whether to pass it on.
        mActivity.getWindow().getDecorView().dispatchTouchEvent(event);
        // Returns the event to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void modeBarTapSelectsTheModeAndHighlightsIt() {
        start();
        // The camera starts in the mode labelled Photo.
        assertTrue(bar("Photo").isSelected());
        bar("Video").performClick();
        assertEquals("Video", mode());
        assertTrue(bar("Video").isSelected());
        assertFalse(bar("Photo").isSelected());
    }

    @Test
    public void modePanelsHideTheBarUntilAllAreHidden() {
        start();
        BottomModeViewController controller = mActivity.getAppUi().getBottomModeViewController();
        View modeBar = mActivity.findViewById(R.id.mode_scrollview);
        // Two panels shown at once with distinct ids; the bar must stay gone while either id is
        // still shown.
        controller.onPanelShow(3);
        controller.onPanelShow(4);
        controller.onPanelHide(3);
        assertEquals(View.GONE, modeBar.getVisibility());
        controller.onPanelHide(4);
        assertEquals(View.VISIBLE, modeBar.getVisibility());
    }

    @Test
    public void tabGridTileTapSwitchesModeAndTheGridOpensAgain() {
        start();
        long opened = openTab();
        assertEquals(View.VISIBLE, tab().getVisibility());
        assertTrue(moreShown());
        assertTrue(bar("More").isSelected());
        // A tap within 700 ms of the grid being shown takes effect 700 ms after it was shown.
        long tap = SystemClock.uptimeMillis();
        // Guards that the tap lands inside the window; otherwise the delayed switch timed below
        // would not apply.
        assertTrue(tap - opened < 700);
        find(tab(), "HDR").performClick();
        // Stops 50 ms before the 700 ms mark: with opened 1000 and tap 1100 the clock moves 550 ms
        // to 1650, the mode is unchanged, and the next 110 ms takes it to 1760, past 1700.
        idle(opened + 650 - tap);
        assertEquals("Picture", mode());
        idle(110);
        assertEquals("HDR", mode());
        assertEquals(View.GONE, tab().getVisibility());
        assertFalse(moreShown());

        openTab();
        assertEquals(View.VISIBLE, tab().getVisibility());
        // Closed by a mode bar tap and opened again before the close has run.
        bar("Video").performClick();
        bar("More").performClick();
        idle(100);
        assertEquals("Video", mode());
        assertEquals(View.VISIBLE, tab().getVisibility());
        // With the default slide-bar modes, the reopened grid holds 20 tiles.
        assertEquals(20, tiles().size());
    }

    @Test
    public void swipeRightOnTheGridGoesBackToTheLastSlidebarMode() {
        start();
        openTab();
        // On the shutter bar beside the button, which lets the touch through to the grid.
        float y = mActivity.getAppUi().getScreenPixHeight() - 130;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 20, y, down);
        // The move and up events give a 200 px rightward movement in one gesture.
        touch(MotionEvent.ACTION_MOVE, 200, y, down);
        touch(MotionEvent.ACTION_UP, 220, y, down);
        idle(100);
        // The swipe lands in Sticker, which the bar also shows as selected.
        assertEquals("Sticker", mode());
        assertEquals(View.GONE, tab().getVisibility());
        assertTrue(bar("Sticker").isSelected());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void slidePanelOpensByLongPressDragOrFlingAndTileTapSwitchesMode() {
        // Set before start, so the activity builds the slide panel rather than the grid, and the
        // bar gets no More item.
        PrizePluginModeManager.setMoreModeStyle(mContext, false);
        start();
        List<String> heard = new ArrayList<>();
        // Records each key the status monitor of camera "0" reports, to prove the panel's show
        // state is published there.
        mActivity.getModeManger().getCameraContext().getStatusMonitor("0")
                .registerValueChangedListener("key_more_view_show", (key, value) -> heard.add(key));
        View more = mActivity.findViewById(R.id.more_root);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertNull(bar("More"));
        // Press in the shutter bar beside the button, hold, drag up past half the panel, let go.
        float y = mActivity.getAppUi().getScreenPixHeight() - 90;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 40, y, down);
        // 600 ms with no movement turns the press into a long press before the drag starts.
        idle(600);
        // Drags 300 px up.
        touch(MotionEvent.ACTION_MOVE, 40, y - 300, down);
        touch(MotionEvent.ACTION_UP, 40, y - 300, down);
        idle(400);
        assertTrue(moreShown());
        assertTrue(heard.contains("key_more_view_show"));
        find(more, "HDR").performClick();
        // 700 ms covers the delayed switch after the tile tap.
        idle(700);
        assertEquals("HDR", mode());
        assertFalse(moreShown());

        // A quick swipe up opens it too.
        down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 40, y, down);
        // Four 50 px steps 10 ms apart move 200 px in about 40 ms; the clock moves between events,
        // so they carry the speed of a fling.
        for (int i = 1; i <= 4; i++) {
            SystemClock.sleep(10);
            touch(MotionEvent.ACTION_MOVE, 40, y - 50 * i, down);
        }
        touch(MotionEvent.ACTION_UP, 40, y - 200, down);
        idle(400);
        assertTrue(moreShown());
    }

    @Test
    public void gridShowsTheModesOffTheSlidebarInTheStoredOrder() {
        PrizePluginModeManager.setSlidebarModes(mContext, "Picture,Video");
        // The stored list repeats HDR and includes Picture, which is already on the slide bar.
        PrizePluginModeManager.setMoreModes(mContext, "HDR,Picture,Gif,HDR,GroupPhoto,Picselfie");
        start();
        // The bar's first item shows Photo for the stored Picture.
        assertEquals("Photo", ((TextView) ((ViewGroup) mActivity.findViewById(R.id.mode_bar_list))
                .getChildAt(0)).getText().toString());
        openTab();
        // Picture is dropped because it is on the slide bar, the second HDR is dropped, and the
        // order is kept; tiles show labels, e.g. Gif as GIF and Picselfie as Portrait.
        assertEquals(List.of("HDR", "GIF", "Group photo", "Portrait"), tiles());

        // Without a stored list: every mode with a tile, in the provider's order.
        PrizePluginModeManager.setMoreModes(mContext, null);
        // Tapping Photo closes the grid, so openTab can open it again with the new list.
        bar("Photo").performClick();
        openTab();
        List<String> tiles = tiles();
        // Without the stored list, the grid holds 23 tiles.
        assertEquals(23, tiles.size());
        assertEquals(List.of("Group photo", "Time-lapse", "Slow motion", "Panorama"), tiles.subList(0, 4));
        assertFalse(tiles.contains("Photo"));
    }

    @Test
    public void nightAndPortraitAreOneTileEachChosenByTheFlags() {
        PrizePluginModeManager.setSlidebarModes(mContext, "Picture,Video");
        // Both flags take the same value in each round, so one round covers all-supported and the
        // other none.
        for (String supported : new String[] {"true", "false"}) {
            // Overridden before start, so each round's activity is built with that round's values.
            ShadowSystemProperties.override("ro.prize.camera.night_cam", supported);
            ShadowSystemProperties.override("ro.prize.camera.dual_cam", supported);
            start();
            openTab();
            List<String> tiles = tiles();
            // Each flag value still yields exactly one Night and one Portrait tile; only the mode
            // they open changes.
            assertEquals(1, Collections.frequency(tiles, "Night"));
            assertEquals(1, Collections.frequency(tiles, "Portrait"));
            List<String> modes = new ArrayList<>();
            for (String tile : new String[] {"Night", "Portrait"}) {
                find(tab(), tile).performClick();
                // 800 ms is past the delayed switch after a tile tap.
                idle(800);
                modes.add(mode());
                // Reopens the grid so the next tile can be found; after the last tile it stays
                // open until the destroy below.
                openTab();
            }
            // "true" leads to NightCam and Picselfie, "false" to LowLight and SdofPicture.
            assertEquals(supported.equals("true") ? List.of("NightCam", "Picselfie")
                    : List.of("LowLight", "SdofPicture"), modes);
            // Destroyed inside the loop because each round builds a new activity; the null below
            // keeps tearDown from destroying the last one again.
            mController.pause().stop().destroy();
        }
        mController = null;
    }

    @Test
    public void pluginPreferencesDefaultsStoredValuesAndReset() {
        assertEquals(FeatureSwitcher.getDefaultModes(), PrizePluginModeManager.getSlidebarModes(mContext));
        assertTrue(PrizePluginModeManager.getMoreModeStyle(mContext));
        assertNull(PrizePluginModeManager.getMoreModes(mContext));
        // In order: sound style, theme style, timelapse speed, dual video type, and the picselfie
        // value, which falls back to the 7 passed in when nothing is stored.
        assertArrayEquals(new int[] {0, 0, 10, 2, 7}, new int[] {
                PrizePluginModeManager.getSoundStyle(mContext),
                PrizePluginModeManager.getThemeStyle(mContext),
                PrizePluginModeManager.getTmelapseSpeed(mContext),
                PrizePluginModeManager.getDualVideoType(mContext),
                PrizePluginModeManager.getPicselfValue(mContext, 7)});

        PrizePluginModeManager.setSlidebarModes(mContext, "Picture,Video");
        PrizePluginModeManager.setMoreModeStyle(mContext, false);
        PrizePluginModeManager.setTmelapseSpeed(mContext, 30);
        // A null context still returns the new value, so the modes are held in memory as well as
        // stored.
        assertEquals("Picture,Video", PrizePluginModeManager.getSlidebarModes(null));
        // The value is stored in the private "plugin_file" preferences under "slidebar_modes".
        assertEquals("Picture,Video", mContext.getSharedPreferences("plugin_file",
                Context.MODE_PRIVATE).getString("slidebar_modes", null));
        assertFalse(PrizePluginModeManager.getMoreModeStyle(mContext));
        assertEquals(30, PrizePluginModeManager.getTmelapseSpeed(mContext));

        // Reset brings back the default mode list, grid style and timelapse speed 10.
        PrizePluginModeManager.resetPluginMode(mContext);
        assertEquals(FeatureSwitcher.getDefaultModes(), PrizePluginModeManager.getSlidebarModes(mContext));
        assertTrue(PrizePluginModeManager.getMoreModeStyle(mContext));
        assertEquals(10, PrizePluginModeManager.getTmelapseSpeed(mContext));
    }

    @Test
    public void blurSpreadsAnEdgeAndKeepsTheSize() {
        // 54 by 72 image, black for x below 27 and white from x 27 on, a sharp vertical edge.
        Bitmap source = Bitmap.createBitmap(54, 72, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        for (int x = 27; x < 54; x++) {
            for (int y = 0; y < 72; y++) {
                source.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap blurred = BlurPic.blurScale(source);
        assertEquals(54, blurred.getWidth());
        assertEquals(72, blurred.getHeight());
        // Columns 25 and 28 sit either side of the edge at 27; after the blur both are grey, the
        // left one darker.
        int left = Color.red(blurred.getPixel(25, 36));
        int right = Color.red(blurred.getPixel(28, 36));
        assertTrue(left > 0 && left < right && right < 255);
        // Column 0 is far enough from the edge to stay fully black.
        assertEquals(0, Color.red(blurred.getPixel(0, 36)));
        // The blur keeps pixels fully opaque.
        assertEquals(255, Color.alpha(blurred.getPixel(26, 36)));
    }
}

