/*
 * Tests the camera's settings panel and its four customisation screens by clicking real views on a
 * running CameraActivity and then checking what was stored and what the next start shows. setUp
 * resets the saved plugin-mode state and launches the activity through a controller it keeps. When
 * a screen saves and recreates the activity, restarted idles the looper and takes the new instance
 * from that controller, and tearDown later destroys that instance. Small helpers open a screen,
 * read the mode bar's tags and the adapter's order, and send synthetic touches for drags. The last
 * tests drive PrizeSettingSubView directly with TestSetting to check single-choice rows, rows
 * whose value carries the ".off" suffix, bit-mask rows, and which callback each tap makes.
 */
package com.mediatek.camera.ui.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;
import com.mediatek.camera.feature.setting.watermark.Watermark;
import com.mediatek.camera.prize.PrizePluginModeManager;
import com.mireto.recycleview.base.SampleAdapter;
import com.mitaren.prialert.PrizePopAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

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
        // Runs before the activity is built, so a mode order or style saved by an earlier test
        // cannot change the lists the assertions expect.
        PrizePluginModeManager.resetPluginMode(mContext);
        LaunchCamera.registerCameras();
        mController = Robolectric.buildActivity(CameraActivity.class).setup();
        mActivity = mController.get();
        // Lets work posted during startup run, so the panel and the mode bar exist before a test
        // looks them up.
        idle(100);
    }

    @After
    public void tearDown() {
        // After restarted the controller holds the newest activity, so this destroys that one and
        // not the first.
        mController.pause().stop().destroy();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets a screen's recreate run and takes the new activity. */
    private void restarted() {
        CameraActivity old = mActivity;
        // The recreate is posted; only after the looper runs does the controller hand out the new
        // instance.
        idle(100);
        mActivity = mController.get();
        // Without this check, a screen that failed to restart would leave every later assertion
        // reading the old activity.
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
        // A screen is added to the content view after the camera UI, so the last child is the
        // screen just opened.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private List<String> modeBar() {
        ViewGroup bar = mActivity.findViewById(R.id.mode_bar_list);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each tile's tag holds its mode type; the "More" title of the tab style carries no
            // tag, so it reads as null.
            types.add((String) bar.getChildAt(i).getTag());
        }
        return types;
    }

    private void touch(View view, int action, float x, float y, long downTime) {
        // Each event of one gesture shares downTime, so the grid treats the down, moves and up as
        // a single gesture.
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
        // Holding still for 600 ms makes the press count as a long press before the finger moves.
        idle(600);
        for (int step = 1; step <= 4; step++) {
            // Each step is computed from the start point, e.g. from x 100 to 300 the moves go to
            // 150, 200, 250 and 300, so no rounding builds up.
            touch(grid, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 4,
                    y + (toY - y) * step / 4, down);
            idle(20);
        }
        touch(grid, MotionEvent.ACTION_UP, toX, toY, down);
        // Gives the drop time to settle before the adapter order is read.
        idle(500);
    }

    private static List<String> modes(SampleAdapter<?> adapter) {
        List<String> modes = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The divider between the slide-bar modes and the more modes is written as "|" so a
            // list reads as one string.
            modes.add(adapter.getItem(i).isLineView() ? "|" : adapter.getItem(i).getModeName());
        }
        return modes;
    }

    @Test
    public void settingsButtonOpensThePanelAndHideSettingClosesIt() {
        assertEquals(View.GONE, panel().getVisibility());
        mActivity.findViewById(R.id.settings_button).performClick();
        assertEquals(View.VISIBLE, panel().getVisibility());
        // The single row is the watermark row that the next line finds.
        assertEquals(1, ((ViewGroup) panel().findViewById(R.id.setting_rows)).getChildCount());
        assertTrue(watermarkRow() != null);
        // Closing goes through the app UI rather than a click, and idle lets the hide take effect.
        mActivity.getAppUi().hideSetting();
        idle(10);
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test
    public void backFromEachScreenReturnsToTheRunningCamera() {
        for (int entry : new int[] {R.id.setting_functions_layout, R.id.setting_more_modes,
                R.id.setting_sound_effect, R.id.setting_theme_color}) {
            openScreen(entry).findViewById(R.id.custom_back).performClick();
            assertEquals(0, mActivity.getFragmentManager().getBackStackEntryCount());
            openScreen(entry);
            // The framework can create the screen again when it restores an activity.
            Fragment shown = mActivity.getFragmentManager().findFragmentById(android.R.id.content);
            // Fragment.instantiate needs a public constructor with no arguments and throws without
            // one, so this shows each screen can be rebuilt.
            assertTrue(Fragment.instantiate(mActivity, shown.getClass().getName(), null)
                    instanceof BaseFragment);
            // Back removes the open screen from the back stack instead of finishing the activity.
            mActivity.onBackPressed();
            assertEquals(0, mActivity.getFragmentManager().getBackStackEntryCount());
            assertFalse(mActivity.isFinishing());
        }
        // The device controller still holds a preview request builder after all four screens have
        // been closed.
        assertTrue(mActivity.getAppUi().getIDeviceController().getPreviewRequestBuilder() != null);
        mActivity.onBackPressed();
        // With no screen open, back finishes the camera.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void functionsAndLayoutDragMovesAModeToTheBarAndTheNextStartShowsIt() {
        RecyclerView grid = openScreen(R.id.setting_functions_layout)
                .findViewById(R.id.custom_gridview);
        SampleAdapter<?> adapter = (SampleAdapter<?>) grid.getAdapter();
        List<String> before = modes(adapter);
        // By default five slide-bar modes come first, then the divider.
        assertEquals("Picselfie,Video,Picture,DualVideo,Sticker,|", String.join(",",
                before.subList(0, 6)));
        // The free place after the last slide-bar tile (Sticker, the 2nd of the 2nd row).
        View last = grid.findViewHolderForAdapterPosition(4).itemView;
        // One tile width to the right of the Sticker tile, in the same row, is the first free
        // place in the slide-bar section.
        float freeX = last.getRight() + last.getWidth() / 2f;
        float freeY = last.getTop() + last.getHeight() / 2f;
        // The photo tile stays where it is: it cannot be dragged.
        drag(grid, 2, freeX, freeY);
        assertEquals(before, modes(adapter));
        // The first more mode goes up over the line, into the slide-bar section.
        String moved = before.get(6);
        drag(grid, 6, freeX, freeY);
        // The moved mode takes index 5 and pushes the divider from 5 to 6.
        assertEquals(moved, modes(adapter).get(5));
        assertEquals("|", modes(adapter).get(6));

        // Confirm saves the new order and recreates the activity.
        grid.getRootView().findViewById(R.id.btn_confirm).performClick();
        restarted();
        assertEquals("Picselfie,Video,Picture,DualVideo,Sticker," + moved,
                String.join(",", modeBar().subList(0, 6)));
        String more = PrizePluginModeManager.getMoreModes(mActivity);
        // Wrapping both sides in commas matches whole names only, so a moved "Pro" would not be
        // found inside "ProVideo".
        assertFalse(("," + more + ",").contains("," + moved + ","));
        // The other more modes keep their order, without the moved one.
        assertEquals(String.join(",", before.subList(7, before.size())), more);
    }

    @Test
    public void moreModesStyleIsSavedAtOnceAndTheNextStartUsesTheSlidePanel() {
        // Tab style: the mode bar ends with the "More" title (no mode type).
        assertTrue(modeBar().contains(null));
        // A tap stores the style and recreates the activity at once, with no confirm step.
        openScreen(R.id.setting_more_modes).findViewById(R.id.custom_more_modes_panel)
                .performClick();
        restarted();
        assertFalse(PrizePluginModeManager.getMoreModeStyle(mActivity));
        assertFalse(modeBar().contains(null));
        // The restart closed the screens instead of restoring them; opened again, the screen
        // marks the saved style.
        assertEquals(0, mActivity.getFragmentManager().getBackStackEntryCount());
        TextView panelOption = openScreen(R.id.setting_more_modes)
                .findViewById(R.id.custom_more_modes_panel);
        // The shadow records which resource the option's left drawable came from, which marks it
        // as chosen.
        assertEquals(R.drawable.custom_more_checkbox_select,
                shadowOf(panelOption.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void soundStyleTapIsSavedPlaysItsSampleAndTheNextStartMarksIt() {
        List<DataSource> played = new ArrayList<>();
        // Records every source the player is given; the media info reports a duration of 100 ms
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        openScreen(R.id.setting_sound_effect).findViewById(R.id.custom_sound_3).performClick();
        // Slots count from zero here: the third slot is stored as 2.
        assertEquals(2, PrizePluginModeManager.getSoundStyle(mActivity));
        assertEquals(List.of(DataSource.toDataSource("android.resource://"
                + mContext.getPackageName() + "/" + R.raw.prize_sound_film)), played);

        // The sound screen does not restart the activity itself, so the test does, to check that
        // the next start reads the stored style.
        mActivity.recreate();
        restarted();
        View screen = openScreen(R.id.setting_sound_effect);
        int[] slots = {R.id.custom_sound_1, R.id.custom_sound_2, R.id.custom_sound_3,
                R.id.custom_sound_4};
        for (int i = 0; i < slots.length; i++) {
            ImageView slot = screen.findViewById(slots[i]);
            // Only the stored slot, index 2, is expected to hold a bitmap in its drawable.
            assertEquals(i == 2, ((BitmapDrawable) slot.getDrawable()).getBitmap() != null);
        }
    }

    @Test
    public void themeColourPreviewsAppliesAndTheNextStartHighlightsInIt() {
        View screen = openScreen(R.id.setting_theme_color);
        TextView photo = screen.findViewById(R.id.custom_themecolor_photomode);
        screen.findViewById(R.id.custom_theme_btn_3).performClick();
        int colour = mContext.getColor(R.color.custom_color_theme_3);
        // A theme button only previews: the photo-mode label takes the colour while the stored
        // theme stays 0 until apply.
        assertEquals(colour, photo.getCurrentTextColor());
        assertEquals(0, PrizePluginModeManager.getThemeStyle(mActivity));
        screen.findViewById(R.id.custom_theme_apply).performClick();
        restarted();
        // Theme buttons count from one: the third button is stored as 3.
        assertEquals(3, PrizePluginModeManager.getThemeStyle(mActivity));
        // A watermark item turned on in the panel is drawn in the theme's colour; the panel
        // stays open for more of the row's items.
        mActivity.findViewById(R.id.settings_button).performClick();
        ViewGroup row = watermarkRow();
        row.getChildAt(0).performClick();
        // Turning on only the first item stores the value "1".
        assertEquals("1", new Watermark(mActivity).getValue());
        assertTrue(row.getChildAt(0).isSelected());
        assertEquals(colour, ((TextView) row.getChildAt(0).findViewById(R.id.grid_text_view))
                .getCurrentTextColor());
        // The panel stays open after this tap, unlike after choices that hide it.
        assertEquals(View.VISIBLE, panel().getVisibility());
    }

    private ViewGroup watermarkRow() {
        ViewGroup rows = panel().findViewById(R.id.setting_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.setting_title);
            // Rows are found by their title text, since each row uses the same child ids.
            if (mContext.getString(R.string.watermark_title).equals(title.getText().toString())) {
                return rows.getChildAt(i).findViewById(R.id.setting_sub_view);
            }
        }
        // null when no row has the watermark title; the first test expects the row to be there.
        return null;
    }

    @Test
    public void watermarkFourthItemOpensTheDialogThatStoresUpTo20Characters() {
        mActivity.findViewById(R.id.settings_button).performClick();
        watermarkRow().getChildAt(3).performClick();
        PrizePopAlertDialog dialog = (PrizePopAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Opening the dialog hides the panel behind it.
        assertEquals(View.GONE, panel().getVisibility());
        // The too-long tip shows at most once in 3 s (counted from the clock's start).
        idle(3000);
        dialog.getEditText().setText("0123456789ABCDEFGHIJKLMNO");
        // The 25 typed characters are cut to the first 20.
        assertEquals("0123456789ABCDEFGHIJ", dialog.getEditContent());
        assertEquals(mContext.getString(R.string.water_str_long_tip),
                ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("0123456789ABCDEFGHIJ", Watermark.getUserWaterString(mActivity));
        // Confirming stores the text and turns the fourth item on, stored as "8".
        assertEquals("8", new Watermark(mActivity).getValue());

        // Opened again it shows the stored text; emptied and confirmed, the item is off.
        mActivity.findViewById(R.id.settings_button).performClick();
        assertTrue(watermarkRow().getChildAt(3).isSelected());
        watermarkRow().getChildAt(3).performClick();
        dialog = (PrizePopAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("0123456789ABCDEFGHIJ", dialog.getEditContent());
        dialog.getEditText().setText("");
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals("", Watermark.getUserWaterString(mActivity));
        // An empty text stores "" and turns the item off, leaving the value "0".
        assertEquals("0", new Watermark(mActivity).getValue());

        // A pasted text loses its line breaks and keeps 20 characters, the cursor at its end.
        mActivity.findViewById(R.id.settings_button).performClick();
        watermarkRow().getChildAt(3).performClick();
        dialog = (PrizePopAlertDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("first line\nsecond line 123");
        assertEquals("first linesecond lin", dialog.getEditContent());
        // The cursor stands at 20, the end of the kept text.
        assertEquals(20, dialog.getEditText().getSelectionStart());
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals("first linesecond lin", Watermark.getUserWaterString(mActivity));
    }

    /** A setting over the entries a, b and c of the given type, holding its value. */
    private static class TestSetting extends PrizeCameraSettingView {
        /**
         * Read by the row to pick its behaviour: 0 for single choice, 2 for a bit mask, 3 for
         * values with the ".off" suffix.
         */
        private final int mType;
        private String mValue;

        TestSetting(int type, String value) {
            mType = type;
            mValue = value;
        }

        @Override
        public List<String> getEntrys() {
            return List.of("A", "B", "C");
        }

        @Override
        public List<String> getEntryValues() {
            return List.of("a", "b", "c");
        }

        @Override
        public int[] getIcons() {
            // One icon per entry, three in all, matching the three entries and values.
            return new int[] {R.drawable.watermark_brand, R.drawable.watermark_time,
                    R.drawable.watermark_location};
        }

        @Override
        public int[] getSubIcons() {
            return getIcons();
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public int getSettingType() {
            return mType;
        }

        @Override
        public void onValueChanged(String value) {
            // Storing the value here lets a test read back, through getValue, what a tap set.
            mValue = value;
        }
    }

    /** A setting row on the activity that records which callbacks it makes. */
    private PrizeSettingSubView subView(List<String> calls) {
        PrizeSettingSubView view = new PrizeSettingSubView(mActivity, null);
        // Each callback appends its own mark, so a test can check which one a tap made: "hide",
        // "stay", or the key of the keyed callback.
        view.setCallback(new PrizeSettingSubView.PrizeSubSettingCallback() {
            @Override
            public void onSubSettingChanged() {
                calls.add("hide");
            }

            @Override
            public void onSubSettingChangedNoHide() {
                calls.add("stay");
            }

            @Override
            public void onSubSettingChanged(String key, boolean isOpen) {
                calls.add(key);
            }
        });
        return view;
    }

    private static String selected(ViewGroup view) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            // One mark per item, in child order: 'x' when selected, '-' when not.
            marks.append(view.getChildAt(i).isSelected() ? 'x' : '-');
        }
        return marks.toString();
    }

    @Test
    public void singleChoiceRowsSelectOneItemAndKeepTheOffSuffix() {
        List<String> calls = new ArrayList<>();
        PrizeSettingSubView view = subView(calls);
        TestSetting single = new TestSetting(0, "b");
        view.setSettingView(mActivity, single);
        // Value "b" is the second of a, b, c, so only the middle item is selected.
        assertEquals("-x-", selected(view));
        view.getChildAt(2).performClick();
        assertEquals("c", single.getValue());
        assertEquals("--x", selected(view));

        // Type 3: "b.off" shows b; a choice keeps the ".off" while the value is off.
        TestSetting off = new TestSetting(3, "b.off");
        view.setSettingView(mActivity, off);
        assertEquals("-x-", selected(view));
        view.getChildAt(0).performClick();
        // The value is off, so the new choice keeps the suffix: "a.off" rather than "a".
        assertEquals("a.off", off.getValue());
        TestSetting on = new TestSetting(3, "b");
        view.setSettingView(mActivity, on);
        view.getChildAt(2).performClick();
        // Without the suffix the choice is stored plainly.
        assertEquals("c", on.getValue());
        // All three taps in this test made the callback that hides the panel.
        assertEquals(List.of("hide", "hide", "hide"), calls);
    }

    @Test
    public void bitMaskRowTogglesOneBitPerItemUnlessTheRowIsNotClickable() {
        List<String> calls = new ArrayList<>();
        PrizeSettingSubView view = subView(calls);
        TestSetting mask = new TestSetting(2, "5");
        view.setSettingView(mActivity, mask);
        // Item i stands for bit 1 << i: 5 is binary 101, so items 0 and 2 are on.
        assertEquals("x-x", selected(view));
        view.getChildAt(1).performClick();
        // Tapping item 1 sets bit 2, so 5 becomes 7.
        assertEquals("7", mask.getValue());
        view.getChildAt(0).performClick();
        // Tapping item 0 clears bit 1, so 7 becomes 6, binary 110.
        assertEquals("6", mask.getValue());
        assertEquals("-xx", selected(view));
        // Bit-mask taps make the callback that keeps the panel open.
        assertEquals(List.of("stay", "stay"), calls);
        view.setClickable(false);
        view.getChildAt(2).performClick();
        // When the row is not clickable, a tap leaves the value at 6.
        assertEquals("6", mask.getValue());
    }
}
