/*
 * Robolectric tests that start the camera activity, build bottom dialogs, menu dialogs and a menu
 * popup on it, then click rows and check row visibility, marks, text colours and dismissal. Every
 * listener here appends its argument to one shared list. An assertion of List.of(dialog) therefore
 * proves that a single listener call happened and that it was passed the dialog itself.
 */
package com.mitaren.prialert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom list dialog, the menu dialog and the menu popup over the running camera: the row
 * chosen reaches its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PrialertDialogsTest {
    private CameraActivity mActivity;
    /**
     * Receives whatever each listener is given; JUnit builds a new test instance for every test
     * method, so the list starts empty in each test.
     */
    private final List<Object> mChosen = new ArrayList<>();

    @Before
    public void setUp() {
        // Done first so that the activity built next, which setup() takes through to the resumed
        // state, starts with the cameras already registered.
        LaunchCamera.registerCameras();
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Runs the tasks queued on the main looper, so work the activity posted while starting is
        // finished before any test touches it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bottomDialogSingleChoiceMarksTheRowAndCallsItsListener() {
        // Three rows: rows 1 to 3 are shown and row 4 is hidden, as asserted below. Only row 2
        // gets a listener.
        PrizeBottomAlertDialog dialog = new PrizeBottomAlertDialog(mActivity,
                PrizeBottomAlertDialog.BOTTOM_DOUBLE_ITEM_STYLE, 3)
                .setItem1Name("Low").setItem2Name("Mid").setItem3Name("High")
                .setItem2ClickListener(mChosen::add);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bottom_alert_rl_3).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.bottom_alert_rl_4).getVisibility());
        // Looked up before the click, so its visibility can still be read after the dialog is
        // dismissed.
        View mark = dialog.findViewById(R.id.bottom_alert_iv_2);
        dialog.findViewById(R.id.bottom_alert_rl_2).performClick();
        assertEquals(List.of(dialog), mChosen);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomDialogMultiSelectHandsTheTogglesToConfirm() {
        // The confirm listener clones the toggle array, so the list keeps the values as they were
        // at confirm time.
        PrizeBottomAlertDialog dialog = new PrizeBottomAlertDialog(mActivity,
                PrizeBottomAlertDialog.BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE, 3)
                .btnConfirmClickListener(d -> mChosen.add(d.getCurrentSelectedItem_multi().clone()));
        dialog.show();
        dialog.findViewById(R.id.bottom_alert_rl_1).performClick();
        dialog.findViewById(R.id.bottom_alert_rl_3).performClick();
        dialog.findViewById(R.id.bottom_alert_rl_1).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.multi_selected, shadowOf(dialog.findViewById(
                R.id.bottom_alert_iv_3).getBackground()).getCreatedFromResId());
        dialog.findViewById(R.id.bottom_confirm_button).performClick();
        // Row 3 lands at index 2 because rows count from 1 and the array counts from 0.
        assertArrayEquals(new boolean[] {false, false, true, false, false, false, false, false},
                (boolean[]) mChosen.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomDialogOutOfRangeStyleAndCountKeepTheDefaults() {
        // Style 4 and count 9 are both outside what the dialog takes; the test expects it to fall
        // back to its defaults instead of failing.
        PrizeBottomAlertDialog dialog = new PrizeBottomAlertDialog(mActivity, 4, 9);
        dialog.show();
        // Style 1 (plain rows, no buttons) with one row.
        assertNull(dialog.findViewById(R.id.bottom_alert_2btn));
        assertEquals(View.GONE, dialog.findViewById(R.id.bottom_alert_rl_2).getVisibility());
        // Even with no listener set, a click on the only row closes the dialog.
        dialog.findViewById(R.id.bottom_alert_rl_1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuDialogShowsItsMiddleRowsAndCallsTheChosenRowsListener() {
        View anchor = mActivity.getAppUi().getShutterBackground();
        // Count 4 shows the top row, rows 1 and 2 and the bottom row, so row 3 stays hidden; the
        // shutter background is the anchor, with zero offsets.
        PrizeMenuAlertDialog dialog = new PrizeMenuAlertDialog(mActivity, 4)
                .setItemNameTop("Edit").setItemName1("Copy").setItemName2("Share")
                .setItemNameBottom("Delete").setMenuAlertDialogPadding(anchor, 0, 0)
                .setItem2ClickListener(mChosen::add);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.menu_alert_rl_2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.menu_alert_rl_3).getVisibility());
        dialog.findViewById(R.id.menu_alert_rl_2).performClick();
        assertEquals(List.of(dialog), mChosen);
        assertFalse(dialog.isShowing());
        // without an anchor view it shows where the window puts it
        PrizeMenuAlertDialog plain = new PrizeMenuAlertDialog(mActivity, 3);
        plain.show();
        assertTrue(plain.isShowing());
    }

    @Test
    public void menuPopupCallsTheChosenRowsListenerAndGreysDisabledRows() {
        // Disabling index 6 is what greys the bottom row: it stops being clickable and takes the
        // disabled colour, while row 1 keeps the white from setItemsColor. So only row 1's
        // listener can fill the list.
        PrizeMenuPopup popup = new PrizeMenuPopup(mActivity, 3).setItemNameTop("Edit")
                .setItemName1("Copy").setItemNameBottom("Delete").setMenuPopupWidth(200)
                .setItemsColor(Color.WHITE).setMenuIndexEnabledStatus(6, false)
                .setItemBottomClickListener(mChosen::add).setItem1ClickListener(mChosen::add);
        popup.showAsDropDownByDip(mActivity.getAppUi().getShutterBackground(), 8, 8);
        View bottom = popup.getContentView().findViewById(R.id.menu_alert_rl_bottom);
        assertFalse(bottom.isClickable());
        assertEquals(mActivity.getColor(R.color.disabled_color), ((TextView) popup
                .getContentView().findViewById(R.id.menu_alert_btn_bottom)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) popup.getContentView()
                .findViewById(R.id.menu_alert_btn_1)).getCurrentTextColor());
        assertTrue(popup.isShowing());
        // The click passes the popup to row 1's listener and dismisses it.
        popup.getContentView().findViewById(R.id.menu_alert_rl_1).performClick();
        assertEquals(List.of(popup), mChosen);
        assertFalse(popup.isShowing());
    }
}
