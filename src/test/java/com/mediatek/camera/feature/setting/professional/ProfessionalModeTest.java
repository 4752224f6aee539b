/*
 * Drives the professional mode inside a Robolectric-built CameraActivity and checks that each
 * control bar panel writes its value to three places: the preview request builder, camera 0's data
 * store and the item's summary text. Every test starts from setUp, which switches to the
 * professional mode and records three status keys into mStatus. Helpers then open a panel by
 * clicking its bar item, drag its ruler with synthetic touches, and read the results back through
 * request, stored and summary. The later tests build the older ProfessionalView dashboard by hand
 * and repeat the same checks through its grid cells, and the last test paints the arc badge into a
 * bitmap.
 */
package com.mediatek.camera.feature.setting.professional;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.LaunchCamera;
import com.mediatek.camera.R;
import com.mediatek.camera.common.loader.DeviceDescription;
import com.mediatek.camera.common.mode.photo.PhotoModeEntry;
import com.mediatek.camera.common.mode.professional.ProfessionalModeEntry;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.prize.PrizeRulerView;
import com.mediatek.camera.prize.ScrollRuler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The professional mode in the running CameraActivity: the control bar's panels, its reset and
 * the live values, and the older dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfessionalModeTest {
    /**
     * Vendor ISO key taken from the device description. Its value is an int[] holding one ISO, and
     * these tests expect 0 when ISO is auto.
     */
    private static final CaptureRequest.Key<int[]> ISO_KEY =
            new DeviceDescription().getKeyIsoRequestMode();
    /** Items with sub scales lie 5 ticks of 10 dp apart. */
    private float mItemSpacing;
    /** Pixels per dp. */
    private float mDp;
    private CameraActivity mActivity;
    /**
     * The control bar as found after the mode switch. It must be looked up again whenever the mode
     * restarts, because the bar is rebuilt.
     */
    private ProControlMainLayout mBar;
    /**
     * Each entry is "key=value" for a change of key_mf_value, key_reset_mf or key_shutter_change
     * on camera "0", in arrival order. Tests clear it before the step they check.
     */
    private final List<String> mStatus = new ArrayList<>();

    @Before
    public void setUp() {
        LaunchCamera.registerCameras();
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        mDp = mActivity.getResources().getDisplayMetrics().density;
        // Five ticks of 10 dp each, so at a density of 2 one item is 100 px.
        mItemSpacing = 50 * mDp;
        // Lets the start-up work posted to the main looper run before the mode is changed.
        idle();
        mActivity.getAppUi().selectPluginMode(ProfessionalModeEntry.class.getName(), false, false);
        // Runs the mode switch's posted work so the control bar exists for the findViewById below.
        idle();
        mBar = mActivity.findViewById(R.id.pro_control_main);
        for (String key : new String[] {"key_mf_value", "key_reset_mf", "key_shutter_change"}) {
            mActivity.getModeManger().getCameraContext().getStatusMonitor("0")
                    .registerValueChangedListener(key, (k, v) -> mStatus.add(k + "=" + v));
        }
    }

    /**
     * Moves the main looper's clock on by one second and runs every task due in that window,
     * delayed ones included, so posted UI updates and short animations settle.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns what the preview request builder currently holds for key. It is null when nothing
     * has set the key, which the live value test relies on.
     */
    private <T> T request(CaptureRequest.Key<T> key) {
        return mActivity.getAppUi().getIDeviceController().getPreviewRequestBuilder().get(key);
    }

    /**
     * Returns the value stored for key in camera 0's scope, or null when none was ever stored.
     */
    private String stored(String key) {
        DataStore dataStore = mActivity.getModeManger().getCameraContext().getDataStore();
        return dataStore.getValue(key, null, dataStore.getCameraScope(0));
    }

    /**
     * Clicking an item opens its panel, or closes it if that panel is the open one. The idle lets
     * the swap finish before the controller is returned.
     */
    private BasePanelViewController open(PanelType type) {
        ControlItemLayout item = mBar.getLayout(type);
        item.performClick();
        idle();
        return item.getViewController();
    }

    /**
     * The cast only holds for ruler panels; these tests use it for EV, ISO, AE and MF but never
     * for WB.
     */
    private ScrollRuler ruler(BasePanelViewController controller) {
        return ((ScrollRulerViewController) controller).mRulerView;
    }

    private String summary(PanelType type) {
        return ((TextView) mBar.getLayout(type).findViewById(R.id.pro_item_summary))
                .getText().toString();
    }

    /** Drags the ruler by the given distance and lets go. */
    private static void drag(View ruler, float dx) {
        // All three events share one timestamp and a fixed y of 10, so only x changes: down at
        // 300, then move and up at 300 + dx. In these tests a negative dx moves toward higher
        // items.
        long time = SystemClock.uptimeMillis();
        float y = 10;
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1},
                {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent event = MotionEvent.obtain(time, time, step[0], 300 + dx * step[1], y, 0);
            ruler.onTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Clicks a view inside the panel, then idles so the change reaches the request and the store.
     */
    private void click(BasePanelViewController controller, int id) {
        controller.mPanelView.findViewById(id).performClick();
        idle();
    }

    @Test
    public void itemsCrossFadeTheirPanelsAndModeEndRemovesTheBar() {
        ViewGroup container = mActivity.findViewById(R.id.pro_panel_container);
        BasePanelViewController iso = open(PanelType.ISO);
        // The first opened panel becomes the container's only child.
        assertSame(iso.mPanelView, container.getChildAt(0));
        BasePanelViewController ev = open(PanelType.EV);
        // Opening EV replaces the ISO panel rather than stacking on it, and the selection moves
        // with it.
        assertEquals(1, container.getChildCount());
        assertSame(ev.mPanelView, container.getChildAt(0));
        assertTrue(mBar.getLayout(PanelType.EV).isSelected());
        assertFalse(mBar.getLayout(PanelType.ISO).isSelected());

        // A second click on the open item closes its panel and clears its selection.
        open(PanelType.EV);
        assertEquals(0, container.getChildCount());
        assertFalse(mBar.getLayout(PanelType.EV).isSelected());

        // Leaving the mode removes the whole bar from the view tree.
        mActivity.getAppUi().selectPluginMode(PhotoModeEntry.class.getName(), false, false);
        idle();
        assertNull(mActivity.findViewById(R.id.pro_control_main));
    }

    @Test
    public void panelsHaveTheirLayoutsHeightAndTheZoomRollerKeepsAboveThem() {
        View roller = mActivity.findViewById(R.id.roller_skating_view);
        int[] rollerAt = new int[2];
        int[] panelAt = new int[2];
        for (PanelType type : new PanelType[] {PanelType.EV, PanelType.ISO, PanelType.AE}) {
            View panel = open(type).mPanelView;
            // Each panel is 64 dp tall, which is 128 px at a density of 2.
            assertEquals(Math.round(64 * mDp), panel.getHeight());
            roller.getLocationInWindow(rollerAt);
            panel.getLocationInWindow(panelAt);
            // The roller draws in the top third of its width.
            assertTrue(rollerAt[1] + roller.getWidth() / 3 <= panelAt[1]);
        }
    }

    @Test
    public void evRulerSetsCompensationSteps() {
        BasePanelViewController ev = open(PanelType.EV);
        // Two item spacings to the left move two items along, giving compensation 2, which is
        // stored and shown as "2".
        drag(ruler(ev), -2 * mItemSpacing);
        assertEquals(Integer.valueOf(2), request(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertEquals("2", stored("key_exposure"));
        assertEquals("2", summary(PanelType.EV));
    }

    @Test
    public void isoRulerSetsVendorKeyAndAutoSendsZero() {
        BasePanelViewController iso = open(PanelType.ISO);
        View auto = iso.mPanelView.findViewById(R.id.iv_auto);
        // The panel opens with Auto selected because no ISO has been stored yet.
        assertTrue(auto.isSelected());
        // Two spacings to the left land on 400, and picking a value deselects Auto.
        drag(ruler(iso), -2 * mItemSpacing);
        assertArrayEquals(new int[] {400}, request(ISO_KEY));
        assertEquals("400", stored("key_iso"));
        assertEquals("400", summary(PanelType.ISO));
        assertFalse(auto.isSelected());

        // Auto sends and stores 0 but shows "Auto", and the ruler drops to index -1, which marks
        // no item.
        click(iso, R.id.iv_auto);
        assertArrayEquals(new int[] {0}, request(ISO_KEY));
        assertEquals("0", stored("key_iso"));
        assertEquals("Auto", summary(PanelType.ISO));
        assertEquals(-1, ruler(iso).getCurrentIndex());
    }

    @Test
    public void wbPanelSetsAwbModeAndShowsItsIcon() {
        BasePanelViewController wb = open(PanelType.WB);
        click(wb, R.id.iv_daylight);
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT),
                request(CaptureRequest.CONTROL_AWB_MODE));
        assertEquals("daylight", stored("key_white_balance"));
        assertTrue(wb.mPanelView.findViewById(R.id.iv_daylight).isSelected());
        assertFalse(wb.mPanelView.findViewById(R.id.iv_auto).isSelected());
        // Choosing a preset makes the bar item's summary icon visible.
        assertEquals(View.VISIBLE, mBar.getLayout(PanelType.WB)
                .findViewById(R.id.pro_item_summary_icon).getVisibility());
    }

    @Test
    public void shutterRulerAppliesExposureTimeAndAutoRestoresAutoExposure() {
        BasePanelViewController ae = open(PanelType.AE);
        // Three spacings to the left give 1/20 s. It is stored as "0.05", shown as "1/20", and
        // sent with AE off as 0.05 × 1,000,000,000 = 50,000,000 ns.
        drag(ruler(ae), -3 * mItemSpacing);
        assertEquals("0.05", stored("key_shutter_speed"));
        assertEquals("1/20", summary(PanelType.AE));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_OFF),
                request(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(Long.valueOf(50_000_000L), request(CaptureRequest.SENSOR_EXPOSURE_TIME));

        // Auto stores the word "Auto" and turns AE back on. mStatus shows the shutter status going
        // from "1" to "auto".
        click(ae, R.id.iv_auto);
        assertEquals("Auto", stored("key_shutter_speed"));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_ON),
                request(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(List.of("key_shutter_change=1", "key_shutter_change=auto"), mStatus);
    }

    @Test
    public void mfRulerTurnsAfOffAndSetsTheDistance() {
        BasePanelViewController mf = open(PanelType.MF);
        // MF items are single ticks, 10 dp apart, from macro (14.29) to infinity (0.2).
        drag(ruler(mf), -100 * mDp);
        // Minus 100 dp is ten MF ticks. The expected distance is the point 35/45 of the way from
        // 0.2 to 14.29: 0.2 + 35 × 14.09 / 45 ≈ 11.159.
        float distance = 35 * (14.29f - 0.2f) / 45 + 0.2f;
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_OFF),
                request(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(distance, request(CaptureRequest.LENS_FOCUS_DISTANCE), 1e-4f);
        // The store keeps the exact float text of the distance that was sent, and the same text is
        // published once on key_mf_value.
        assertEquals(String.valueOf(request(CaptureRequest.LENS_FOCUS_DISTANCE)),
                stored("key_manualaf"));
        assertEquals(List.of("key_mf_value=" + stored("key_manualaf")), mStatus);
    }

    @Test
    public void resetReturnsEveryPanelToAuto() {
        // Moves every panel off its default: EV one item right, ISO and AE one item left, WB to
        // cloudy, and MF by 50 px.
        drag(ruler(open(PanelType.EV)), mItemSpacing);
        drag(ruler(open(PanelType.ISO)), -mItemSpacing);
        click(open(PanelType.WB), R.id.iv_cloudy);
        drag(ruler(open(PanelType.AE)), -mItemSpacing);
        drag(ruler(open(PanelType.MF)), -50);
        // Clearing here leaves only the reset's own status changes to check.
        mStatus.clear();

        mActivity.findViewById(R.id.pro_btn_reset).performClick();
        idle();
        // Reset sends the defaults: EV 0, ISO 0, AWB auto, AE on and continuous-picture AF.
        assertEquals(Integer.valueOf(0), request(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertArrayEquals(new int[] {0}, request(ISO_KEY));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AWB_MODE_AUTO),
                request(CaptureRequest.CONTROL_AWB_MODE));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_ON),
                request(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE),
                request(CaptureRequest.CONTROL_AF_MODE));
        // Stored wording differs from the summaries: WB and MF store "auto" while the shutter
        // stores "Auto", and every summary reads "Auto" except EV's "0".
        assertEquals(List.of("0", "0", "auto", "Auto", "auto"), List.of(stored("key_exposure"),
                stored("key_iso"), stored("key_white_balance"), stored("key_shutter_speed"),
                stored("key_manualaf")));
        assertEquals(List.of("0", "Auto", "Auto", "Auto", "Auto"), List.of(summary(PanelType.EV),
                summary(PanelType.ISO), summary(PanelType.WB), summary(PanelType.AE),
                summary(PanelType.MF)));
        // Reset also publishes key_reset_mf=on and closes any open panel.
        assertTrue(mStatus.contains("key_reset_mf=on"));
        assertEquals(0, ((ViewGroup) mActivity.findViewById(R.id.pro_panel_container))
                .getChildCount());
    }

    @Test
    public void liveValueAboveTheHighestItemMovesTheRulerToIt() {
        BasePanelViewController iso = open(PanelType.ISO);
        // This is a live value from the device, not a user choice. 1600 lies past the highest
        // item, so the ruler clamps to index 3.
        mBar.updateValue(PanelType.ISO, 1600);
        idle();
        assertEquals(3, ruler(iso).getCurrentIndex());
        assertEquals("1600", summary(PanelType.ISO));
        // A live value only updates the display; nothing is stored or sent.
        assertNull(stored("key_iso"));
        assertNull(request(ISO_KEY));
    }

    @Test
    public void storedValuesAreShownWhenTheModeStartsAgain() {
        // Three spacings to the left select 800, at index 3.
        drag(ruler(open(PanelType.ISO)), -3 * mItemSpacing);
        // Leaves the mode and enters it again; the bar is rebuilt, so mBar is looked up afresh.
        mActivity.getAppUi().selectPluginMode(PhotoModeEntry.class.getName(), false, false);
        mActivity.getAppUi().selectPluginMode(ProfessionalModeEntry.class.getName(), false, false);
        idle();
        mBar = mActivity.findViewById(R.id.pro_control_main);
        // The new bar reads 800 back from the store, on both its summary and its ruler.
        assertEquals("800", summary(PanelType.ISO));
        assertEquals(3, ruler(mBar.getLayout(PanelType.ISO).getViewController())
                .getCurrentIndex());
    }

    /**
     * Builds the dashboard on the mode root view by hand. initView inflates it, and the idle lets
     * its layout settle before any cell is read.
     */
    private ProfessionalView dashboard() {
        ProfessionalView view = new ProfessionalView(mActivity,
                mActivity.getAppUi().getModeRootView());
        view.initView();
        idle();
        return view;
    }

    private void tapCell(int position) {
        GridView grid = mActivity.findViewById(R.id.list_item);
        // Clicks the cell as a tap would, passing the position as its id as well.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private String cell(int position) {
        GridView grid = mActivity.findViewById(R.id.list_item);
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_content)).getText()
                .toString();
    }

    @Test
    public void dashboardCellsOpenTheirPanelsWhoseValuesReachTheDevice() {
        // In these tests cell 1 is ISO, cell 0 is WB, cell 2 is EV and cell 4 is MF.
        dashboard();
        View isoPanel = mActivity.findViewById(R.id.ruler_view_iso);
        tapCell(1);
        assertEquals(View.VISIBLE, isoPanel.getVisibility());
        // Dashboard ruler items are 100 dp apart, so three to the left give 800, the same as on
        // the bar.
        drag(isoPanel.findViewById(R.id.ruler_view), -3 * 100 * mDp);
        assertArrayEquals(new int[] {800}, request(ISO_KEY));
        assertEquals("800", stored("key_iso"));
        assertEquals("800", cell(1));

        // Tapping another cell hides the ISO panel as GONE and shows the WB panel.
        tapCell(0);
        assertEquals(View.GONE, isoPanel.getVisibility());
        View wbPanel = mActivity.findViewById(R.id.ruler_view_wb);
        assertEquals(View.VISIBLE, wbPanel.getVisibility());
        wbPanel.findViewById(R.id.iv_fluorescent).performClick();
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT),
                request(CaptureRequest.CONTROL_AWB_MODE));
        assertEquals("fluorescent", stored("key_white_balance"));

        // Tapping WB's own cell again hides its panel, but as INVISIBLE rather than GONE.
        tapCell(0);
        assertEquals(View.INVISIBLE, wbPanel.getVisibility());
    }

    @Test
    public void dashboardResetReturnsToAuto() {
        dashboard();
        tapCell(2);
        // Two items to the right give -2.
        drag(mActivity.findViewById(R.id.ruler_view_ev).findViewById(R.id.ruler_view), 2 * 100 * mDp);
        assertEquals(Integer.valueOf(-2), request(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        tapCell(4);
        View mfPanel = mActivity.findViewById(R.id.ruler_view_mf);
        // MF items are 40 dp apart. Nine to the left reach the far end, 0.2, and select the far
        // icon.
        drag(mfPanel.findViewById(R.id.ruler_view), -9 * 40 * mDp);
        assertEquals(0.2f, request(CaptureRequest.LENS_FOCUS_DISTANCE), 1e-4f);
        assertTrue(mfPanel.findViewById(R.id.iv_mf_far).isSelected());
        mStatus.clear();

        // The dashboard reset returns EV to 0 and AF to continuous picture, stores "auto" for MF,
        // and hides the MF panel. It publishes key_mf_value=auto before key_reset_mf=on.
        mActivity.findViewById(R.id.btn_reset).performClick();
        idle();
        assertEquals(Integer.valueOf(0), request(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE),
                request(CaptureRequest.CONTROL_AF_MODE));
        assertEquals("auto", stored("key_manualaf"));
        assertEquals("0", cell(2));
        assertEquals(View.GONE, mfPanel.getVisibility());
        assertEquals(List.of("key_mf_value=auto", "key_reset_mf=on"), mStatus);
    }

    @Test
    public void dashboardWithASingleCustomIsoFallsBackToTheDefaultList() {
        // A custom ISO list with a single value is not used, so the default list still gives 800
        // three items along.
        ShadowSystemProperties.override("ro.prize.camera.pro_iso", "1600");
        dashboard();
        tapCell(1);
        drag(mActivity.findViewById(R.id.ruler_view_iso).findViewById(R.id.ruler_view), -3 * 100 * mDp);
        assertArrayEquals(new int[] {800}, request(ISO_KEY));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arcViewDrawsItsBadge() {
        PrizeArcView view = new PrizeArcView(mActivity);
        // A 48 dp square, measured and laid out exactly before it is drawn.
        int size = (int) (48 * mDp);
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int arc = mActivity.getColor(R.color.color_arc);
        // The centre pixel carries the arc colour: the same alpha, and red within 2.
        int fill = bitmap.getPixel(size / 2, size / 2);
        assertEquals(Color.alpha(arc), Color.alpha(fill));
        assertEquals(Color.red(arc), Color.red(fill), 2);
        // Two dp below the top edge, red is more than 0x40 above the centre's red, and the
        // top-left corner stays fully transparent.
        assertTrue(Color.red(bitmap.getPixel(size / 2, (int) (2 * mDp))) > Color.red(fill) + 0x40);
        assertEquals(0, bitmap.getPixel(1, 1));
    }
}
