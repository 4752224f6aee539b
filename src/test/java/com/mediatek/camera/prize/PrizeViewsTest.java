/*
 * Exercises small custom views inside a running CameraActivity: a QR code card, a circular
 * progress bar, a grid that draws divider lines, a list preference row, and a relative layout that
 * can swallow touches. setUp pauses the choreographer, so animation frames advance only when idle
 * steps the main looper in 16 ms frames. attach adds a view full-size to the mode root and runs a
 * frame so the view is laid out. Each test builds its view, attaches it when layout or animation
 * matters, and checks visibility, drawing or touch dispatch after a set number of frames.
 */
package com.mediatek.camera.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;
import com.mediatek.camera.common.preference.PrizeListPreference;
import com.mediatek.camera.ui.prize.SettingGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The small views, shown in the running CameraActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizeViewsTest {
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        // Paused before the activity is built, so the activity's own start-up animations also
        // advance only through idle.
        ShadowChoreographer.setPaused(true);
        LaunchCamera.registerCameras();
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle(16);
    }

    /** Runs the main looper for ms, one 16 ms frame at a time (the choreographer is paused). */
    private static void idle(int ms) {
        // Runs everything already due, then ceil(ms / 16) frames: idle(16) is one frame, idle(400)
        // is 25, and idle(1250) is 79 frames, or 1264 ms.
        shadowOf(Looper.getMainLooper()).idle();
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private <T extends View> T attach(T view) {
        // Full-size, so the view gets the root's width and height when it is laid out.
        mActivity.getAppUi().getModeRootView().addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle(16);
        return view;
    }

    @Test
    public void qrCodeCardShowsContentWhenFrameHasSlidIn() {
        PrizeQRCodeView card = (PrizeQRCodeView) LayoutInflater.from(mActivity)
                .inflate(R.layout.prize_qrcode_view, mActivity.getAppUi().getModeRootView(), false);
        card.setContent("https://example.org", "Website", 100, 200);
        card.setQRCodeIcon(android.R.drawable.ic_menu_camera);
        // Asked before the card is laid out: it starts once the frame is laid out.
        card.startAnim();
        TextView content = card.findViewById(R.id.qrcode_content);
        attach(card);
        // The frame's slide animation is attached, and the content stays hidden until it ends.
        assertNotNull(card.findViewById(R.id.qrcode_frame).getAnimation());
        assertEquals(View.INVISIBLE, content.getVisibility());

        // 25 frames (400 ms) are enough for the slide to end and for the content, title, button
        // and icon to show.
        idle(400);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("https://example.org", content.getText().toString());
        assertEquals("Website", ((TextView) card.findViewById(R.id.qrcode_title)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.qrcode_title).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_qrcode_more).getVisibility());
        assertNotNull(((ImageView) card.findViewById(R.id.qrcode_icon)).getDrawable());
    }

    @Test
    public void circleProgressSpinsUntilStopped() {
        PrizeCircleProgressBar bar = attach(new PrizeCircleProgressBar(mActivity, null));
        bar.start();
        idle(1250);
        // Past the first turn it is still turning (a single turn would rest at 360).
        float rotation = bar.getRotation();
        assertTrue(rotation > 0 && rotation < 360);

        // Stopping freezes the rotation where it was, so 300 ms later it has not moved.
        bar.stop();
        idle(300);
        assertEquals(rotation, bar.getRotation(), 0f);
    }

    @Test
    public void settingGridDrawsLinesBetweenRowsAndColumns() {
        SettingGridView grid = new SettingGridView(mActivity, null);
        // Three columns for seven items.
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1,
                Arrays.asList("1", "2", "3", "4", "5", "6", "7")));
        attach(grid);
        assertEquals(7, grid.getChildCount());

        List<float[]> lines = new ArrayList<>();
        // A Canvas subclass records the endpoints of each drawLine call instead of drawing.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(new float[] {startX, startY, stopX, stopY});
            }
        });

        // 7 cells make 3 rows: lines under rows 1 and 2, and right of columns 1 and 2.
        assertEquals(4, lines.size());
        float row1 = grid.getChildAt(0).getBottom();
        float row2 = grid.getChildAt(3).getBottom();
        float col1 = grid.getChildAt(0).getRight();
        float col2 = grid.getChildAt(1).getRight();
        assertTrue(row2 > row1 && col2 > col1);
        // Row lines come before column lines. Each row line is horizontal at a row's bottom, and
        // each column line is vertical at a column's right edge.
        assertEquals(Arrays.asList(row1, row1, row2, row2, col1, col1, col2, col2),
                Arrays.asList(lines.get(0)[1], lines.get(0)[3], lines.get(1)[1], lines.get(1)[3],
                        lines.get(2)[0], lines.get(2)[2], lines.get(3)[0], lines.get(3)[2]));
    }

    @Test
    public void listPreferenceShowsItsValue() {
        PrizeListPreference preference = new PrizeListPreference(mActivity);
        // The widget layout supplies the text_setting view that shows the value.
        preference.setWidgetLayoutResource(R.layout.prize_preference_value);
        preference.setEntries(new CharSequence[] {"4:3", "16:9"});
        preference.setEntryValues(new CharSequence[] {"4:3", "16:9"});
        preference.setValue("16:9");

        // getView with no recycled view builds the row and binds the current value into it.
        View row = preference.getView(null, new FrameLayout(mActivity));

        assertEquals("16:9", ((TextView) row.findViewById(R.id.text_setting)).getText().toString());
    }

    @Test
    public void relativeLayoutBlocksTouchesWhileMoreViewShows() {
        PrizeRelativeLayout layout = attach(new PrizeRelativeLayout(mActivity));
        List<Integer> touches = new ArrayList<>();
        View child = new View(mActivity);
        // The listener consumes only ACTION_DOWN and counts it; List.add returns true.
        child.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_DOWN
                && touches.add(event.getAction()));
        layout.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        idle(16);
        long now = SystemClock.uptimeMillis();
        // One DOWN event, reused for all three dispatches.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0);

        // Opening the mode bar's More view does not by itself block touches.
        openMoreModes(mActivity.findViewById(R.id.mode_scrollview));
        idle(16);
        assertTrue(mActivity.getAppUi().isMoreViewShow());
        assertTrue(layout.dispatchTouchEvent(down));
        assertEquals(1, touches.size());

        // With the check on and the More view showing, the layout refuses the touch and the child
        // gets nothing.
        layout.setCheckMore(true);
        assertFalse(layout.dispatchTouchEvent(down));
        assertEquals(1, touches.size());

        // Choosing a mode closes the More view, so touches pass again with the check still on.
        mActivity.getAppUi().selectModeByIndex(1);
        idle(16);
        assertTrue(layout.dispatchTouchEvent(down));
        assertEquals(2, touches.size());
    }

    /** Taps the mode bar's "More" entry. */
    private static boolean openMoreModes(View view) {
        // Depth-first search from view: the first TextView reading "More" is clicked and its click
        // result returned, or false if none is found.
        if (view instanceof TextView && "More".contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // The loop condition also ends at once when view is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (openMoreModes(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
