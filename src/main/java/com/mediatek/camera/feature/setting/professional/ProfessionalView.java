/*
 * Builds and drives a bottom dashboard of manual camera controls: a five-cell grid for white
 * balance, ISO, EV, shutter and manual focus, where each cell opens a matching panel of icons or a
 * ruler. initView must be called first. It derives the value tables in initParameters, inflates
 * and wires the panels, then initCtrolLayout builds the grid and reset button and initValue
 * fetches the data store and ISO request key. Each choice is sent to the device controller as a
 * capture request parameter, saved in the data store and recorded in mSelectedIndexes.
 * restoreSelected later replays that map onto a request builder, and clearSelected uses it to
 * decide whether to write defaults. Panels are matched to grid cells by their position in
 * mViewList, the same order getViewType maps.
 */
package com.mediatek.camera.feature.setting.professional;

import android.graphics.Color;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.loader.DeviceDescription;
import com.mediatek.camera.common.mode.CameraApiHelper;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.common.relation.StatusMonitor;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mediatek.camera.prize.PrizeGridViewAdaPter;
import com.mediatek.camera.prize.PrizeRelativeLayout;
import com.mediatek.camera.prize.PrizeRulerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Professional view.
 */
public class ProfessionalView {

    private static final LogUtil.Tag TAG = new LogUtil.Tag(ProfessionalView.class.getSimpleName());
    private IApp mApp;
    private ViewGroup mProView;
    /**
     * Index of the chosen white balance mode, 0 for auto through 4. It indexes mWhiteBalanceValue,
     * mWhiteBalanceStringValues, checkeds and mDrawables in parallel, so all four arrays must keep
     * the same order.
     */
    private int mImageSelectIndex;
    private ImageView mAutoView;
    private ImageView mIncandescentView;
    private ImageView mDaylightView;
    private ImageView mFluorescentView;
    private ImageView mCloudyView;
    private int[] pictures = new int[]{
            R.drawable.scence_auto,
            R.drawable.scence_incandescent,
            R.drawable.scence_daylight,
            R.drawable.scence_fluorescent,
            R.drawable.scence_cloudy};
    /**
     * Selector icons shown in the white balance grid cell while that cell is the active one,
     * indexed by mImageSelectIndex.
     */
    private int[] checkeds = {
            R.drawable.prize_scence_auto_selector,
            R.drawable.prize_scence_incandescent_selector,
            R.drawable.prize_scence_daylight_selector,
            R.drawable.prize_scence_fluorescent_selector,
            R.drawable.prize_scence_cloudy_selector
    };
    private int[] mWBtrings = {
            R.string.pref_camera_whitebalance_entry_auto,
            R.string.pref_camera_whitebalance_entry_incandescent,
            R.string.pref_camera_whitebalance_entry_daylight,
            R.string.pref_camera_whitebalance_entry_warm_fluorescent,
            R.string.pref_camera_whitebalance_entry_cloudy
    };
    /**
     * Values sent as CONTROL_AWB_MODE, parallel to mWhiteBalanceStringValues. Index 2 (daylight)
     * sends 5 and index 3 (fluorescent) sends 3, so the array is not in ascending order.
     */
    private int mWhiteBalanceValue[] = {1, 2, 5, 3, 6};
    private String[] mWhiteBalanceStringValues;
    /**
     * ISO labels with "A" for auto at index 0, possibly replaced by initParameters.
     * restoreSelected parses the entry at a stored nonzero index, for example stored 2 gives 200.
     */
    private String[] mIsoGridStrings = new String[]{
            "A",
            "100",
            "200",
            "400",
            "800"
    };
    /**
     * Localised auto label, set in initParameters. It is compared with isoValues entries to detect
     * auto and is shown in grid cells.
     */
    private String mAutoValue;
    private String[] isoValues;
    /**
     * Exposure compensation values chosen by ruler index. Index 3 is "0", the value clearSelected
     * and the reset path write.
     */
    private String[] mNumberStrings = new String[]{
            "-3",
            "-2",
            "-1",
            "0",
            "1",
            "2",
            "3"
    };
    /**
     * Remembers whether the user left the ruler panels shown, so updateUiState only re-shows them
     * when this flag and the requested visibility are both true.
     */
    private boolean isNeedShowProgressBar = true;

    private RelativeLayout mDashboardLayout;
    private PrizeRelativeLayout mProgressLayout;
    /**
     * Shutter labels with auto at index 3. aeLongValues is the parallel form written to the data
     * store.
     */
    private String[] aeValues;
    private String[] aeLongValues;
    private String mAETitle;
    private String mMFTitle;
    /**
     * Views of the currently targeted grid cell. The grid click listener and each ruler listener
     * repoint them before writing labels or icons.
     */
    TextView textView;
    TextView textViewTitle;
    ImageView imageView;
    private RelativeLayout mControlLayout;
    private TypedValue mTypedValue;
    private ViewGroup mViewGroup;
    private LinearLayout mProfessionalTitle;
    private LinearLayout mArcProgressBarLayout;
    private ImageView mProgressControlView;
    private View mLastView;
    /**
     * Grid position tapped last, -1 until the first tap. setUIEnable checks it for 4, the manual
     * focus cell.
     */
    private int mLastSelectIndex = -1;
    /**
     * Grid titles in panel order, built in initParameters and turned into mTitleList for the
     * adapter.
     */
    private String[] mTitles;
    private ArrayList<String> mTitleList;
    private PrizeGridViewAdaPter mPrizeGridViewAdaPter;
    private GridView mGridView;
    private ImageView mResetButton;
    /**
     * Plain icons for the white balance cell once another cell is active or after a reset,
     * parallel to checkeds.
     */
    private int[] mDrawables = new int[]{
            R.drawable.prize_scence_auto_normal,
            R.drawable.prize_scence_incandescent_normal,
            R.drawable.prize_scence_daylight_normal,
            R.drawable.prize_scence_fluorescent_normal,
            R.drawable.prize_scence_cloudy_normal
    };
    /**
     * Panel most recently opened from the grid. hideSelectView, resetDashboarView and setUIEnable
     * act on it, and the ruler listeners clear its auto button.
     */
    private View mSelectView;
    private View mSelectImageView;
    private ImageView mSelectedWbView;
    private List<ImageView> mImageViewList;
    /**
     * Last choice per control, keyed by whiteblance, iso, ev, ae and mf. It is created empty in
     * initValue, written by the listeners, and read by clearSelected, restoreSelected and the
     * reset button.
     */
    private ConcurrentHashMap<String, Integer> mSelectedIndexes;
    private AdapterView mParentView;
    /**
     * ISO request key taken from the current camera's device description in initValue. The ISO
     * value is sent as a one-element int array, with 0 meaning auto.
     */
    private CaptureRequest.Key<int[]> mKeyIsoRequestValue;
    /**
     * Default ruler index per grid position (WB, ISO, EV, AE, MF). A listener value equal to its
     * entry is saved with setValueSyncOtherCameraId instead of the camera-scoped setValue.
     * initParameters recomputes this array.
     */
    private int[] defaultIndex = {0, 0, 3, 3, 0};
    /**
     * Initial grid cell texts in panel order: auto for every control except EV, which starts at 0.
     */
    private String[] defaultValues;
    private ArrayList<String> mDefaultValueList;
    private boolean mIsFastSwipe = false;

    /**
     * instantiation the professional view.
     */
    public ProfessionalView(IApp app, ViewGroup viewGroup) {
        // Only stores the references. Views and value tables are built later by initView.
        mApp = app;
        mViewGroup = viewGroup;
    }

    /**
     * set professional view visibility.
     */
    public void setProfessionalViewVisibility(boolean enable) {
        // Each view is checked for null, so the call does nothing for views not yet set.
        if (mArcProgressBarLayout != null) {
            mArcProgressBarLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        }

        if (mProfessionalTitle != null) {
            mProfessionalTitle.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * clear selected.
     */
    public void clearSelected() {
        // Writes defaults only if the user changed at least one control since initValue. It sends
        // auto white balance, ISO 0 and EV 0 to both the device controller and the data store.
        // Shutter and manual focus are not touched, and mSelectedIndexes and the panel widgets
        // keep their state, so restoreSelected can later put the choices back.
        if (null != mDataStore && mApp.getAppUi().getIDeviceController() != null
                && null != mSelectedIndexes) {
            if (mSelectedIndexes.size() > 0) {
                mApp.getAppUi().getIDeviceController().setParameterRequest(CaptureRequest
                        .CONTROL_AWB_MODE, mWhiteBalanceValue[0]);
                mDataStore.setValue("key_white_balance",
                        mWhiteBalanceStringValues[0], mDataStore.getCameraScope(mApp.getAppUi()
                                .getCameraId()), true);

                // ISO 0 stands for auto in the ISO request, the same value the ISO listener sends
                // for auto.
                int[] num = {0};
                mApp.getAppUi().getIDeviceController().setParameterRequest(mKeyIsoRequestValue,
                        num);
                mDataStore.setValue("key_iso",
                        String.valueOf(num[0]), mDataStore.getCameraScope(mApp.getAppUi()
                                .getCameraId()), true);

                mApp.getAppUi().getIDeviceController().setParameterRequest(CaptureRequest
                        .CONTROL_AE_EXPOSURE_COMPENSATION, Integer.valueOf(mNumberStrings[3]));

                mDataStore.setValue("key_exposure",
                        mNumberStrings[3], mDataStore.getCameraScope(mApp.getAppUi()
                                .getCameraId()), true);
            }
        }
    }

    /**
     * update UI state.
     */
    public void updateUiState(boolean visible) {
        // clearSelected may run once per non-null layout. Each call writes the same values, so
        // repeating it changes nothing.
        if (mArcProgressBarLayout != null) {
            clearSelected();
            // The ruler panel is shown only if the caller wants the UI and the user has not
            // collapsed it with showProfessionalView(false).
            setProfessionalViewVisibility(visible && isNeedShowProgressBar);
        }
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (mDashboardLayout != null) {
            clearSelected();
            mDashboardLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (mProView != null) {
            clearSelected();
            mProView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * restore selected.
     */
    public void restoreSelected(CaptureRequest.Builder builder) {
        // Replays each recorded choice onto the given builder rather than through the device
        // controller, and writes its data store value again. Keys never recorded leave the builder
        // as it was.
        if (null != mSelectedIndexes && mApp.getAppUi().getIDeviceController() != null &&
                null != mDataStore && null != builder) {
            if (mSelectedIndexes.containsKey("whiteblance")) {
                builder.set(CaptureRequest.CONTROL_AWB_MODE, mWhiteBalanceValue[mSelectedIndexes
                        .get("whiteblance")]);
                mDataStore.setValue("key_white_balance",
                        mWhiteBalanceStringValues[mSelectedIndexes
                                .get("whiteblance")], mDataStore.getCameraScope(mApp.getAppUi()
                                .getCameraId()), true);
            }
            if (mSelectedIndexes.containsKey("iso")) {
                int[] num = {0};
                // Stored index 0 is the "A" entry, which cannot be parsed as a number, so auto is
                // sent as 0.
                if (mSelectedIndexes.get("iso") == 0) {
                    num[0] = 0;
                } else {
                    num[0] = Integer.parseInt(mIsoGridStrings[mSelectedIndexes
                            .get("iso")]);
                }
                builder.set(mKeyIsoRequestValue, num);
                mDataStore.setValue("key_iso", String.valueOf
                                (num[0]), mDataStore.getCameraScope(mApp.getAppUi()
                        .getCameraId()),
                        true);
            }

            // The stored ev index maps straight into mNumberStrings, for example 5 gives 2.
            if (mSelectedIndexes.containsKey("ev")) {
                builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                        Integer.valueOf(mNumberStrings[mSelectedIndexes
                                .get("ev")]));
                mDataStore.setValue("key_exposure",
                        mNumberStrings[mSelectedIndexes
                                .get("ev")], mDataStore.getCameraScope(mApp.getAppUi()
                                .getCameraId()), true);
            }

            // The shutter choice only goes to the data store; no request field is set for it here.
            // The stored index already includes the auto slot, so it indexes aeLongValues
            // directly.
            if (mSelectedIndexes.containsKey("ae")) {
                mDataStore.setValue("key_shutter_speed",
                        aeLongValues[mSelectedIndexes
                                .get("ae")], mDataStore.getCameraScope(mApp.getAppUi()
                                .getCameraId()), true);
            }

            if (mSelectedIndexes.containsKey("mf")) {
                // Stored 0 means autofocus, so no distance is set. The nearest ruler step is
                // stored as 1 and reads entry 9 of the ten distances.
                if (mSelectedIndexes.get("mf") != 0) {
                    builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, mFocusDistances[mFocusDistances
                            .length - mSelectedIndexes.get("mf")]);
                }
            }

        }
    }

    /**
     * show professional view.
     */
    public void showProfessionalView(boolean isShow) {
        // Does nothing until the control icon is set. The flag is kept so later updateUiState
        // calls honour the user's choice, and the icon switches between the expand and hide
        // drawables.
        if (mProgressControlView != null) {
            if (!isShow) {
                setProfessionalViewVisibility(false);
                isNeedShowProgressBar = false;
                mProgressControlView.setImageResource(R.drawable.prize_professional_expand);
            } else {
                setProfessionalViewVisibility(true);
                isNeedShowProgressBar = true;
                mProgressControlView.setImageResource(R.drawable.prize_professional_hide);
            }
        }
    }

    /**
     * is need show arc progress bar.
     */
    public boolean isNeedShowProgressBar() {
        return isNeedShowProgressBar;
    }

    /**
     * get progress layout.
     */
    public PrizeRelativeLayout getProgressLayout() {
        return mProgressLayout;
    }

    /**
     * Panels in grid order: WB, ISO, EV, AE, MF. A panel's index here equals its grid position.
     */
    private ArrayList<View> mViewList;
    private DataStore mDataStore;

    /**
     * Manual focus labels offset by one from the ruler: index 0 is auto and index 1 is "manual",
     * shown for ruler step 0.
     */
    private String[] mAFValues;
    private StatusMonitor mStatusMonitor;
    private StatusMonitor.StatusResponder mStatusResponder;
    private StatusMonitor.StatusResponder mStatusMFResponder;

    /**
     * Tags set on each panel in initView so the wiring loop can tell the panels apart.
     */
    public enum ViewTag {
        WB,
        ISO,
        EV,
        AE,
        MF
    }

    private ViewGroup mWbView;
    private RelativeLayout mIsoViewLayout;
    private RelativeLayout mEvViewLayout;
    private RelativeLayout mAeView;
    private RelativeLayout mMfView;
    private ImageView mMfFarView;
    private int[] mfPictures = {
            R.drawable.prize_pro_mf_nera,
            R.drawable.prize_pro_mf_far
    };
    private ImageView mMfNeraView;

    /**
     * Returns every panel to its default by driving the same listeners a user tap would, so
     * requests, the data store and mSelectedIndexes are updated by the normal paths. Click sounds
     * are muted for these synthetic clicks. It then whitens every grid cell, shows its text,
     * restores the plain white balance icon and closes the open panel.
     */
    private void resetDashboarView() {
        for (int i = 0; i < mViewList.size(); i++) {
            // Views already at auto (and EV) are only reset when an EV value has been set.
            boolean enable = true;
            if (i == 2 || (mViewList.get(i).findViewById(R.id.iv_auto)).isSelected()) {
                if (mSelectedIndexes == null || !mSelectedIndexes.containsKey("ev")) {
                    enable = false;
                }
            }

            if (enable) {
                // White balance (position 0) is reset by clicking its auto icon, which runs the
                // white balance listener. EV (position 2) has no auto button, so its ruler is
                // moved and its listener called with index 3, the "0" entry. Other panels click
                // their auto button, whose listener moves the ruler to -1 and reports -1.
                if (i == 0 || i == 2) {
                    if (i == 0) {
                        mAutoView.setSoundEffectsEnabled(false);
                        mAutoView.performClick();
                        mAutoView.setSoundEffectsEnabled(true);
                    } else if (i == 2) {
                        ((PrizeRulerView) mEvViewLayout.findViewById(R.id.ruler_view)).setCurrentItem(30);
                        ((PrizeRulerView) mEvViewLayout.findViewById(R.id.ruler_view)).
                                getOnValueChangedListener().
                                onValueChanged(0 + 3, getViewType(i));
                    }
                } else {
                    (mViewList.get(i).findViewById(R.id.iv_auto)).setSoundEffectsEnabled(false);
                    (mViewList.get(i).findViewById(R.id.iv_auto)).performClick();
                    (mViewList.get(i).findViewById(R.id.iv_auto)).setSoundEffectsEnabled(true);
                }
            }
            // mParentView is only set after the first grid tap, so the cell styling is skipped
            // until then.
            if (mParentView != null) {
                (((TextView) mParentView.getChildAt(i)
                        .findViewById(R.id.tv_title))).setTextColor(0xFFFFFFFF);

                ((TextView) mParentView.getChildAt(i)
                        .findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
                (((TextView) mParentView.getChildAt(i)
                        .findViewById(R.id.tv_content)))
                        .setVisibility(View.VISIBLE);

                // The white balance cell swaps its selector icon for the plain icon of the current
                // mode.
                if (i == 0 && mSelectImageView != null) {
                    ((ImageView) mSelectImageView.findViewById(R.id.iv_item))
                            .setImageResource(mDrawables[mImageSelectIndex]);
                }

            }
        }

        // Closing the open panel also restores the arc background colour, as hideSelectView does.
        if (mSelectView != null && mSelectView.getVisibility() == View.VISIBLE) {
            mSelectView.setVisibility(View.GONE);
            mControlLayout.setBackgroundColor(mApp.getActivity().getResources().getColor(R.color
                    .color_arc));
        }
    }

    /**
     * set UI enable.
     */
    public void setUIEnable(boolean enable) {
        LogHelper.i("", "enbale: " + enable + ",getFocusState: " + mApp
                .getAppUi().getFocusState());
        // With focus state UNKNOWN every control is switched. In any other focus state only the
        // open panel is switched, and only while the last tapped cell is position 4, manual focus.
        if (mApp.getAppUi().getFocusState() == IAppUi.FocusState.UNKNOWN) {
            if (mSelectView != null) {
                mSelectView.setEnabled(enable);
                mSelectView.setClickable(enable);
            }
            if (mArcProgressBarLayout != null) {
                mArcProgressBarLayout.setEnabled(enable);
                mArcProgressBarLayout.setClickable(enable);
            }
            if (mProgressLayout != null) {
                mProgressLayout.setEnabled(enable);
                mProgressLayout.setClickable(enable);
            }
            if (mGridView != null) {
                mGridView.setEnabled(enable);
                mGridView.setClickable(enable);
            }

            // Besides the panel itself, its auto button and ruler are switched, since setEnabled
            // on a ViewGroup does not reach its children.
            if (mSelectView != null) {
                mSelectView.setEnabled(enable);
                mSelectView.setClickable(enable);
                View viewById = mSelectView.findViewById(R.id.iv_auto);
                if (viewById != null) {
                    viewById.setEnabled(enable);
                }
                viewById = mSelectView.findViewById(R.id.ruler_view);
                if (viewById != null) {
                    viewById.setEnabled(enable);
                }
            }
            if (mResetButton != null) {
                mResetButton.setEnabled(enable);
                mResetButton.setClickable(enable);
            }
        } else {
            if (mSelectView != null && mLastSelectIndex == 4) {
                mSelectView.setEnabled(enable);
                mSelectView.setClickable(enable);
            }
            // A FOCUSED state is consumed here and reset to UNKNOWN, so the next call takes the
            // full branch.
            if (mApp.getAppUi().getFocusState() == IAppUi.FocusState.FOCUSED) {
                mApp.getAppUi().setFocusState(IAppUi.FocusState.UNKNOWN);
            }
        }
    }

    /**
     * Ruler labels without an auto entry. mIsoStrings is rebuilt from isoValues in initParameters,
     * and mAeStrings is replaced in one branch there.
     */
    private String[] mIsoStrings = new String[]{"100", "200", "400", "800"};
    private String[] mEvStrings = new String[]{"-3", "-2", "-1", "0", "1", "2", "3"};
    private String[] mAeStrings = new String[]{"1/800", "1/500", "1/100", "1/20", "1/10", "1/5"};
    private String[] mMfStrings = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Ten focus distances, one per manual focus ruler step, filled in initParameters and
     * optionally respaced from a custom range.
     */
    private Float[] mFocusDistances;

    /**
     * Fills the value tables that the panels and listeners index into. It must run before the
     * views are wired, because initView passes these arrays to the rulers. Every ISO table puts
     * auto first, and every shutter table puts auto at index 3.
     */
    private void initParameters() {
        mAutoValue = mApp.getActivity().getResources().getString(R.string.pref_promode_value_auto);
        LogHelper.i("", "mAutoValue: " + mAutoValue);
        defaultValues = new String[]{mAutoValue, mAutoValue, "0", mAutoValue, mAutoValue};
        mWhiteBalanceStringValues = new String[]{"auto", "incandescent", "daylight", "fluorescent", "cloudy-daylight"};

        // The brand customer name selects the short shutter and focus titles; any other name uses
        // AE and MF.
        if ("Micromax".equals(FeatureSwitcher.getBrandCustomerName())) {
            mAETitle = "S";
            mMFTitle = "F";
        } else {
            mAETitle = "AE";
            mMFTitle = "MF";
        }
        mTitles = new String[]{"WB", "ISO", "EV", mAETitle, mMFTitle};
        // One brand customer name gets a fixed nine-entry ISO list up to 6400 and the short
        // shutter table. mAeStrings keeps its six-entry default here, which matches that table
        // without auto.
        if ("Cherrymobile".equals(FeatureSwitcher.getBrandCustomerName())) {
            mIsoGridStrings = new String[]{
                    "A",
                    "100",
                    "200",
                    "400",
                    "800",
                    "1600",
                    "2400",
                    "3200",
                    "6400"
            };
            // isoValues and mIsoGridStrings must stay the same length with auto at index 0, because the
            // ISO listener reads isoValues[index + 1] and restoreSelected reads mIsoGridStrings[stored
            // index].
            isoValues = new String[]{mAutoValue, "100", "200", "400", "800", "1600",
                    "2400", "3200", "6400"};
            // Copies isoValues without auto at index 0, giving the eight labels the ruler shows.
            mIsoStrings = new String[isoValues.length - 1];
            System.arraycopy(isoValues, 1, mIsoStrings, 0, mIsoStrings.length);
            // A shutter default of 3 is the auto slot of the seven-entry table.
            defaultIndex = new int[]{0, 0, 3, 3, 0};
            aeValues = new String[]{"1/800", "1/500", "1/100", mAutoValue, "1/20", "1/10",
                    "1/5"};
            aeLongValues = new String[]{"0.00125", "0.002", "0.01", "Auto", "0.05", "0.1",
                    "0.2"};

            mFocusDistances = new Float[]{0.20f, 1.13f, 2.08f, 3.22f, 4.54f, 6.13f, 7.93f, 9.91f,
                    12.05f, 14.29f};
            mAFValues = new String[]{mAutoValue, "manual", "2", "3", "4", "5", "6", "7", "8",
                    "9", "10"};
        } else {
            // A custom comma-separated ISO list, with spaces removed, replaces the default four
            // values.
            if (FeatureSwitcher.getProIsoValue() != null && !FeatureSwitcher.getProIsoValue().isEmpty()) {
                final String[] originList = FeatureSwitcher.getProIsoValue().replace(" ", "").split(",");
                String[] list = originList;
                // An odd-length custom ISO list gets one more entry so the count is even. If the
                // last two entries are not numeric, or there is only one entry, the whole list
                // falls back to 100/200/400/800.
                if (originList.length % 2 != 0) {
                    if (originList.length > 1
                            && FeatureSwitcher.isNumeric(originList[list.length - 2])
                            && FeatureSwitcher.isNumeric(originList[list.length - 1])) {
                        // Insert the midpoint of the last two values to make the count even.
                        int middle = Integer.valueOf(originList[list.length - 2])
                                + (Integer.valueOf(originList[list.length - 1]) - Integer.valueOf(originList
                                [list.length - 2])) / 2;
                        // For example, 100,200,400 becomes 100,200,300,400. middle is 200 + (400 -
                        // 200) / 2 = 300, it is written into the slot after 200, and 400 moves to
                        // the new last slot.
                        list = new String[originList.length + 1];
                        System.arraycopy(originList, 0, list, 0, originList.length);
                        list[list.length - 2] = String.valueOf(middle);
                        list[list.length - 1] = originList[originList.length - 1];
                    } else {
                        list = new String[]{"100", "200", "400", "800"};
                    }
                }
                // Grid strings start with "A" and isoValues with the auto label, so both are one
                // entry longer than the list, and ruler index i reads entry i + 1 of each.
                String[] showIso = new String[]{"A"};
                mIsoGridStrings = new String[list.length + showIso.length];
                System.arraycopy(showIso, 0, mIsoGridStrings, 0, showIso.length);
                System.arraycopy(list, 0, mIsoGridStrings, showIso.length, list.length);

                showIso = new String[]{mAutoValue};
                isoValues = new String[list.length + showIso.length];
                System.arraycopy(showIso, 0, isoValues, 0, showIso.length);
                System.arraycopy(list, 0, isoValues, showIso.length, list.length);

                // The ruler labels are the list itself, so with 100,200,300,400 the ruler shows
                // those four values.
                mIsoStrings = new String[isoValues.length - 1];
                System.arraycopy(isoValues, 1, mIsoStrings, 0, mIsoStrings.length);
            } else {
                // Without a custom list, mIsoStrings keeps its four-entry default, which equals
                // isoValues minus auto.
                mIsoGridStrings = new String[]{"A", "100", "200", "400", "800"};
                isoValues = new String[]{mAutoValue, "100", "200", "400", "800"};
            }

            // A maximum shutter value of at least 30 swaps 1/20 to 1/5 for long values from 1 to
            // 30. That makes mAeStrings seven entries instead of six, and initView picks the ruler
            // counts from that length.
            if (mApp.getAppUi().getMaxShutterValue() >= 30.0) {
                aeValues = new String[]{"1/800", "1/500", "1/100", mAutoValue, "1", "8", "16", "30"};
                mAeStrings = new String[]{"1/800", "1/500", "1/100", "1", "8", "16", "30"};
                // aeLongValues holds the stored shutter values parallel to aeValues, for example
                // 1/800 as 0.00125, with auto stored as the literal Auto.
                aeLongValues = new String[]{"0.00125", "0.002", "0.01", "Auto", "1", "8", "16", "30"};
            } else {
                aeValues = new String[]{"1/800", "1/500", "1/100", mAutoValue, "1/20", "1/10", "1/5"};
                mAeStrings = new String[]{"1/800", "1/500", "1/100", "1/20", "1/10", "1/5"};
                aeLongValues = new String[]{"0.00125", "0.002", "0.01", "Auto", "0.05", "0.1", "0.2"};
            }

            // (7 - 1) / 2 and (8 - 1) / 2 both give 3, so the shutter default is the auto slot in
            // either table.
            defaultIndex = new int[]{0, 0, 3, ((aeLongValues.length - 1) / 2), 0};

            mFocusDistances = new Float[]{0.20f, 1.13f, 2.08f, 3.22f, 4.54f, 6.13f, 7.93f, 9.91f,
                    12.05f, 14.29f};
            mAFValues = new String[]{mAutoValue, "manual", "2", "3", "4", "5", "6", "7", "8",
                    "9", "10"};
        }

        // An optional min:max range respaces the ten distances evenly. For example, 1:10 gives
        // step = (10 - 1) / 9 = 1, so the values are 1, 2 and so on up to 10. A range without
        // exactly two tokens, non-positive bounds, or max not above min keeps the built-in table,
        // and parse errors are logged.
        String range = FeatureSwitcher.getCustomFocusDistanceRange().trim();
        if (!TextUtils.isEmpty(range)) {
            String[] tokens = range.split(":");
            if (tokens.length == 2) {
                try {
                    float min = Float.parseFloat(tokens[0]);
                    float max = Float.parseFloat(tokens[1]);
                    LogHelper.d(TAG, "custom focus distance range: [" + min + ", " + max + "]");
                    if (min > 0 && max > 0 && max > min) {
                        int size = mFocusDistances.length;
                        // size - 1 steps so that mFocusDistances[0] is min and
                        // mFocusDistances[size - 1] is max.
                        float step = (max - min) / (size - 1);
                        for (int i = 0; i < size; i++) {
                            mFocusDistances[i] = min + i * step;
                        }
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "parse range error, please check:" + range + " , " + e
                            .getMessage());
                }
            }
        }
    }

    /**
     * Orientation changed compensation.
     *
     * @param orientation the angle of the screen before rotating.
     */
    public void orientationChanged(int orientation) {
        // Rotates the control layout's children to compensate for the given orientation. It does
        // nothing before initCtrolLayout has found the layout.
        if (mControlLayout != null) {
            CameraUtil.rotateRotateLayoutChildView(mApp.getActivity(), mControlLayout,
                    orientation, true);
        }
    }

    /**
     * hide select view.
     */
    public void hideSelectView() {
        // Closes the open panel if it is shown and restores the bar colour. The panel's widgets
        // and the recorded choices are kept.
        if (mSelectView != null && mSelectView.getVisibility() == View.VISIBLE) {
            mSelectView.setVisibility(View.GONE);
            mControlLayout.setBackgroundColor(mApp.getActivity().getResources().getColor(R.color
                    .color_arc));
        }
    }

    /**
     * initialization view.
     */
    public void initView() {
        // Runs once: a second call returns because the dashboard is already inflated.
        if (mProView != null) {
            return;
        }

        initParameters();

        // Inflated without a parent and then added to the mode root view, so getLayoutParams
        // returns params made by the root. The cast needs that root to produce FrameLayout params.
        mProView = (RelativeLayout) mApp.getActivity().getLayoutInflater().inflate(R.layout
                .prize_professinal_dashboard_view, null);
        mApp.getAppUi().getModeRootView().addView(mProView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mProView
                .getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Places the dashboard just above the shutter bar: the shutter background height minus the
        // navigation bar height, plus 0.75 dp.
        layoutParams.bottomMargin = mApp.getAppUi().getShutterBgHeight() - CameraUtil
                .getNavigationBarHeight(mApp.getActivity())
                + CameraUtil.dpToPixel(mApp.getActivity(), 0.75f);
        LogHelper.i("", "getModeRootView,height: " + mApp.getAppUi().getModeRootView().getHeight()
                + ","
                + "mode_scrollview,Y: " + (int) mApp.getActivity().findViewById(R.id
                .mode_scrollview).getY() + ","
                + "professional_controlview_marinbottom: " + (int) mApp.getActivity()
                .getResources().getDimension(R.dimen.professional_controlview_marinbottom) + ","
                + "bottomMargin: " + layoutParams.bottomMargin);
        mProView.setLayoutParams(layoutParams);

        mViewList = new ArrayList<>();
        mImageViewList = new ArrayList<>();

        //wb
        mWbView = (ViewGroup) mProView.findViewById(R.id.ruler_view_wb);
        // Tags mark each panel's kind. The wiring loop below uses them to skip auto-button wiring
        // for WB and EV, and value-listener wiring for WB.
        mWbView.setTag(ViewTag.WB);
        mAutoView = (ImageView) mWbView.findViewById(R.id.iv_auto);
        mIncandescentView = (ImageView) mWbView.findViewById(R.id.iv_incandescent);
        mDaylightView = (ImageView) mWbView.findViewById(R.id.iv_daylight);
        mFluorescentView = (ImageView) mWbView.findViewById(R.id.iv_fluorescent);
        mCloudyView = (ImageView) mWbView.findViewById(R.id.iv_cloudy);

        // The order of this list does not decide the index; each click picks mImageSelectIndex
        // from the clicked view's id.
        mImageViewList.add(mAutoView);
        mImageViewList.add(mIncandescentView);
        mImageViewList.add(mDaylightView);
        mImageViewList.add(mFluorescentView);
        mImageViewList.add(mCloudyView);

        // Auto starts selected, matching the default cell text.
        mSelectedWbView = mAutoView;
        mSelectedWbView.setSelected(true);

        // Resolves the theme's selected text colour once. Its data is used to highlight the active
        // grid cell.
        mTypedValue = new TypedValue();
        mApp.getActivity().getTheme().resolveAttribute(R.attr.settings_selected_text_color,
                mTypedValue, true);

        for (int i = 0; i < mImageViewList.size(); i++) {
            mImageViewList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselects the previous icon, selects the clicked one and records its index.
                    // An unrecognised id leaves both the selection and the index unchanged.
                    switch (v.getId()) {
                        case R.id.iv_auto:
                            mSelectedWbView.setSelected(false);
                            mAutoView.setSelected(true);
                            mSelectedWbView = mAutoView;
                            mImageSelectIndex = 0;
                            break;
                        case R.id.iv_incandescent:
                            mSelectedWbView.setSelected(false);
                            mIncandescentView.setSelected(true);
                            mSelectedWbView = mIncandescentView;
                            mImageSelectIndex = 1;
                            break;
                        case R.id.iv_daylight:
                            mSelectedWbView.setSelected(false);
                            mDaylightView.setSelected(true);
                            mSelectedWbView = mDaylightView;
                            mImageSelectIndex = 2;
                            break;
                        case R.id.iv_fluorescent:
                            mSelectedWbView.setSelected(false);
                            mFluorescentView.setSelected(true);
                            mSelectedWbView = mFluorescentView;
                            mImageSelectIndex = 3;
                            break;
                        case R.id.iv_cloudy:
                            mSelectedWbView.setSelected(false);
                            mCloudyView.setSelected(true);
                            mSelectedWbView = mCloudyView;
                            mImageSelectIndex = 4;
                            break;
                    }
                    if (null != textViewTitle) {
                        textViewTitle.setTextColor(mTypedValue.data);
                    }

                    // Auto shows the cell's text label. Any other mode hides the text and shows
                    // that mode's selector icon in the cell, scaled to 75%.
                    if (mImageSelectIndex == 0) {
                        textViewTitle.setTextColor(mTypedValue.data);
                        textView.setTextColor(mTypedValue.data);
                        if (imageView != null) {
                            imageView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                        if (null != imageView) {
                            imageView.setImageResource(checkeds[mImageSelectIndex]);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setScaleX(0.75f);
                            imageView.setScaleY(0.75f);
                            imageView.setSelected(true);
                            imageView.setVisibility(View.VISIBLE);
                        }

                    }
                    // The choice is applied at once, saved in the current camera's scope, and
                    // recorded for restoreSelected and clearSelected.
                    mApp.getAppUi().getIDeviceController().setParameterRequest(CaptureRequest
                            .CONTROL_AWB_MODE, mWhiteBalanceValue[mImageSelectIndex]);
                    mDataStore.setValue("key_white_balance",
                            mWhiteBalanceStringValues[mImageSelectIndex],
                            mDataStore.getCameraScope(mApp.getAppUi().getCameraId()), true);
                    mSelectedIndexes.put("whiteblance", mImageSelectIndex);
                }
            });
        }
        // The mViewList order WB, ISO, EV, AE, MF must match the grid titles and getViewType,
        // since grid position, panel index and each listener's finalI are the same number.
        mViewList.add(mWbView);

        //ISO
        mIsoViewLayout = (RelativeLayout) mProView.findViewById(R.id.ruler_view_iso);
        // The ISO ruler gets labels from mIsoStrings, without auto. Its count argument is
        // isoValues.length - 2, one less than the label count, for example 3 for the default four
        // labels.
        mIsoViewLayout.setTag(ViewTag.ISO);
        ((PrizeRulerView) (mIsoViewLayout.findViewById(R.id.ruler_view)))
                .setTexts(Arrays.asList(mIsoStrings));
        ((PrizeRulerView) (mIsoViewLayout.findViewById(R.id.ruler_view)))
                .setCounts(isoValues.length - 2, 10);

        ((PrizeRulerView) (mIsoViewLayout.findViewById(R.id.ruler_view)))
                .setViewType(PrizeRulerView.ViewType.ISO);
        mViewList.add(mIsoViewLayout);

        //ev
        mEvViewLayout = (RelativeLayout) mProView.findViewById(R.id.ruler_view_ev);
        // The EV ruler shows seven values from -3 to 3 and starts at item 30, the same item
        // resetDashboarView restores. EV has no auto button.
        mEvViewLayout.setTag(ViewTag.EV);

        ((PrizeRulerView) (mEvViewLayout.findViewById(R.id.ruler_view)))
                .setTexts(Arrays.asList(mEvStrings));
        ((PrizeRulerView) (mEvViewLayout.findViewById(R.id.ruler_view))).setCounts(6, 10);

        ((PrizeRulerView) (mEvViewLayout.findViewById(R.id.ruler_view))).setCurrentItem(30);

        ((PrizeRulerView) (mEvViewLayout.findViewById(R.id.ruler_view)))
                .setViewType(PrizeRulerView.ViewType.EV);
        mViewList.add(mEvViewLayout);

        //ae
        mAeView = (RelativeLayout) mProView.findViewById(R.id.ruler_view_ae);
        mAeView.setTag(ViewTag.AE);
        ((PrizeRulerView) (mAeView.findViewById(R.id.ruler_view)))
                .setTexts(Arrays.asList(mAeStrings));
        // The count arguments depend on which shutter table initParameters chose: six labels use
        // (5, 10) and seven use (6, 8). Any other length sets no counts.
        if (mAeStrings.length == 6) {
            ((PrizeRulerView) (mAeView.findViewById(R.id.ruler_view)))
                    .setCounts(mAeStrings.length - 1, 10);
        } else if (mAeStrings.length == 7) {
            ((PrizeRulerView) (mAeView.findViewById(R.id.ruler_view)))
                    .setCounts(mAeStrings.length - 1, 8);
        }
        ((PrizeRulerView) (mAeView.findViewById(R.id.ruler_view))).
                setViewType(PrizeRulerView.ViewType.AE);
        mViewList.add(mAeView);

        //mf
        mMfView = (RelativeLayout) mProView.findViewById(R.id.ruler_view_mf);
        // The focus ruler has ten steps labelled 1 to 10. The MF listener highlights its two end
        // icons at the ruler ends.
        mMfView.setTag(ViewTag.MF);
        ((PrizeRulerView) (mMfView.findViewById(R.id.ruler_view)))
                .setTexts(Arrays.asList(mMfStrings));
        ((PrizeRulerView) (mMfView.findViewById(R.id.ruler_view))).setCounts(9, 4);
        ((PrizeRulerView) (mMfView.findViewById(R.id.ruler_view))).
                setViewType(PrizeRulerView.ViewType.MF);

        mMfFarView = (ImageView) mMfView.findViewById(R.id.iv_mf_far);
        mMfNeraView = (ImageView) mMfView.findViewById(R.id.iv_mf_nera);

        mViewList.add(mMfView);

        // Wires controls per panel by the tags set above. finalI is the panel's position, so it
        // also selects the grid cell and the defaultIndex entry.
        for (int i = 0; i < mViewList.size(); i++) {
            if (mViewList.get(i).getTag() != ViewTag.EV && mViewList.get(i).getTag() != ViewTag
                    .WB) {
                (mViewList.get(i).findViewById(R.id.iv_auto)).setSelected(true);
                // ISO, AE and MF start with auto selected. A tap on auto only acts when auto is
                // not already selected; it then moves the ruler to -1 and calls the ruler's own
                // listener with -1, the auto index.
                final int finalI = i;
                (mViewList.get(i).findViewById(R.id.iv_auto))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!v.isSelected()) {
                                    v.setSelected(true);
                                    ((PrizeRulerView) mViewList.get(finalI)
                                            .findViewById(R.id.ruler_view)).setCurrentItem(-1);
                                    ((PrizeRulerView) mViewList.get(finalI)
                                            .findViewById(R.id.ruler_view)).
                                            getOnValueChangedListener().
                                            onValueChanged(-1, getViewType(finalI));
                                }
                            }
                        });
            }
            // Every ruler panel gets one value listener. It is reached both by user drags and by
            // the auto button and reset code calling getOnValueChangedListener directly.
            if (mViewList.get(i).getTag() != ViewTag.WB) {
                final int finalI = i;
                ((PrizeRulerView) (mViewList.get(i).findViewById(R.id.ruler_view)))
                        .setOnValueChangedListener(new PrizeRulerView.OnValueChangedListener() {
                            @Override
                            public void onValueChanged(int currentIndex, PrizeRulerView.ViewType
                                    viewType) {
                                // Targets the label of this panel's own grid cell, so a reset can
                                // update cells the user has not tapped. Before any grid tap, the
                                // previous textView is kept.
                                if (mParentView != null) {
                                    textView = (TextView) mParentView.getChildAt(finalI)
                                            .findViewById(R.id.tv_content);
                                }
                                // A concrete value on a ruler with an auto button clears that
                                // button. This acts on mSelectView, the open panel.
                                if (currentIndex >= 0 && mViewList.get(finalI).getTag() != ViewTag
                                        .EV) {
                                    (mSelectView.findViewById(R.id.iv_auto)).setSelected(false);
                                }
                                switch (viewType) {
                                    // EV: the ruler index maps into mNumberStrings, for example
                                    // index 4 sends 1. The default 0 is saved with
                                    // setValueSyncOtherCameraId, and other values with a
                                    // camera-scoped setValue.
                                    case EV:
                                        textView.setVisibility(View.VISIBLE);
                                        textView.setText(mNumberStrings[currentIndex]);
                                        mApp.getAppUi().getIDeviceController().setParameterRequest
                                                (CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                                                        Integer.valueOf(mNumberStrings[currentIndex]));
                                        if (currentIndex == defaultIndex[finalI]) {
                                            mDataStore.setValueSyncOtherCameraId(String.valueOf
                                                            (mApp.getAppUi().getCameraId()),
                                                    "key_exposure",
                                                    mNumberStrings[currentIndex], true);
                                        } else {
                                            mDataStore.setValue("key_exposure",
                                                    mNumberStrings[currentIndex], mDataStore
                                                            .getCameraScope(mApp.getAppUi().getCameraId()
                                                            ), true);
                                        }
                                        mSelectedIndexes.put("ev", currentIndex);
                                        break;
                                    case AE:
                                        // AE writes only the data store and a status event, not a
                                        // request, and the whole case is skipped when the feature
                                        // switch removes AE. The responder is looked up once, for
                                        // the camera id current at first use.
                                        if (!FeatureSwitcher.isRemoveAEOnProMode()) {
                                            if (mStatusResponder == null) {
                                                mStatusMonitor = mApp.getModeManger()
                                                        .getCameraContext().getStatusMonitor(
                                                                String.valueOf(mApp.getAppUi()
                                                                        .getCameraId()));
                                                mStatusResponder = mStatusMonitor
                                                        .getStatusResponder("key_shutter_change");
                                            }
                                            // The ruler has no auto slot, so -1 maps to the
                                            // default auto index, and indices from 3 up skip over
                                            // auto at 3. With the short table, ruler index 3
                                            // becomes 4, shown as 1/20 and stored as 0.05.
                                            if (currentIndex == -1) {
                                                currentIndex = defaultIndex[finalI];
                                            } else if (currentIndex >= 3) {
                                                currentIndex += 1;
                                            }
                                            textView.setVisibility(View.VISIBLE);
                                            textView.setText(aeValues[currentIndex]);
                                            mSelectedIndexes.put("ae", currentIndex);
                                            // Auto is synced to the other cameras and reported as
                                            // "auto". Any manual speed is saved in the camera
                                            // scope and reported as "1".
                                            if (currentIndex == defaultIndex[finalI]) {
                                                mDataStore.setValueSyncOtherCameraId(
                                                        String.valueOf(mApp.getAppUi()
                                                                .getCameraId()),
                                                        "key_shutter_speed",
                                                        aeLongValues[currentIndex], true);
                                                mStatusResponder.statusChanged(
                                                        "key_shutter_change", "auto");
                                            } else {

                                                mDataStore.setValue("key_shutter_speed",
                                                        aeLongValues[currentIndex],
                                                        mDataStore.getCameraScope(mApp.getAppUi()
                                                                .getCameraId()), true);
                                                mStatusResponder
                                                        .statusChanged("key_shutter_change", "1");
                                            }
                                        }
                                        break;
                                    case MF:
                                        // The MF responder is also fetched lazily, reusing
                                        // mStatusMonitor. The null checks below still guard
                                        // statusChanged.
                                        if (mStatusMFResponder == null) {
                                            mStatusMonitor = mApp.getModeManger()
                                                    .getCameraContext().getStatusMonitor(
                                                            String.valueOf(mApp.getAppUi()
                                                                    .getCameraId()));
                                            mStatusMFResponder = mStatusMonitor
                                                    .getStatusResponder("key_mf_value");
                                        }
                                        textView.setVisibility(View.VISIBLE);
                                        // -1 returns to continuous-picture autofocus, clears both
                                        // end icons and shows the auto label.
                                        if (currentIndex == -1) {
                                            mMfNeraView.setSelected(false);
                                            mMfFarView.setSelected(false);
                                            textView.setText(mAutoValue);
                                            mDataStore.setValueSyncOtherCameraId(String.valueOf
                                                            (mApp.getAppUi().getCameraId()),
                                                    "key_manualaf", "auto", true);
                                            mApp.getAppUi().getIDeviceController()
                                                    .setParameterRequest(CaptureRequest
                                                            .CONTROL_AF_MODE, CameraMetadata
                                                            .CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                                            if (null != mStatusMFResponder) {
                                                mStatusMFResponder.statusChanged(
                                                        "key_mf_value", "auto");
                                            }
                                        } else {
                                            // Ruler index 0 highlights mMfNeraView and index 9
                                            // highlights mMfFarView; the middle steps clear both.
                                            if (currentIndex == 0) {
                                                mMfFarView.setSelected(false);
                                                mMfNeraView.setSelected(true);
                                            } else if (currentIndex == 9) {
                                                mMfNeraView.setSelected(false);
                                                mMfFarView.setSelected(true);
                                            } else {
                                                mMfNeraView.setSelected(false);
                                                mMfFarView.setSelected(false);
                                            }
                                            // AF mode OFF is what lets LENS_FOCUS_DISTANCE take
                                            // effect. The label shows mAFValues[index + 1], so
                                            // index 0 reads "manual" and index 4 reads "5".
                                            mApp.getAppUi().getIDeviceController()
                                                    .setParameterRequest(CaptureRequest
                                                            .CONTROL_AF_MODE, CameraMetadata
                                                            .CONTROL_AF_MODE_OFF);
                                            textView.setText(mAFValues[currentIndex + 1]);
                                            // LENS_FOCUS_DISTANCE is in diopters, so a larger
                                            // value is nearer. The table is read backwards: ruler
                                            // index 0 gives mFocusDistances[9] (14.29 by default) and
                                            // index 9 gives mFocusDistances[0] (0.20).
                                            mApp.getAppUi().getIDeviceController()
                                                    .setParameterRequest(CaptureRequest
                                                            .LENS_FOCUS_DISTANCE, mFocusDistances[mFocusDistances
                                                            .length - (currentIndex + 1)]);
                                            // The stored focus value is the distance itself as
                                            // text, not the ruler index. The status event carries
                                            // the raw ruler index.
                                            mDataStore.setValue("key_manualaf",
                                                    String.valueOf(mFocusDistances[mFocusDistances.length
                                                            - (currentIndex + 1)]), mDataStore
                                                            .getCameraScope(mApp.getAppUi()
                                                                    .getCameraId()), true);
                                            if (null != mStatusMFResponder) {
                                                mStatusMFResponder
                                                        .statusChanged("key_mf_value",
                                                                String.valueOf(currentIndex));
                                            }
                                        }
                                        // Stored offset by one so that 0 means auto.
                                        // restoreSelected indexes mFocusDistances[length - stored] to get
                                        // the same distance.
                                        mSelectedIndexes.put("mf", currentIndex + 1);
                                        break;
                                    case ISO:
                                        // ISO: ruler index i reads isoValues[i + 1], so -1 reaches
                                        // auto at 0 and sends 0. With the default table, index 1
                                        // sends 200 and stores iso 2.
                                        int[] num = {0};
                                        if (!mAutoValue.equals(isoValues[currentIndex + 1])) {
                                            num[0] = Integer.parseInt(isoValues[currentIndex + 1]);
                                        } else {
                                            num[0] = 0;
                                        }
                                        textView.setVisibility(View.VISIBLE);
                                        textView.setText(isoValues[currentIndex + 1]);
                                        mApp.getAppUi().getIDeviceController().setParameterRequest(
                                                mKeyIsoRequestValue, num);

                                        // The stored grid index, not the ruler index, is compared
                                        // with the default, so only auto is synced to the other
                                        // cameras.
                                        if (currentIndex + 1 == defaultIndex[finalI]) {
                                            mDataStore.setValueSyncOtherCameraId(String.valueOf
                                                            (mApp.getAppUi().getCameraId()),
                                                    "key_iso",
                                                    String.valueOf(num[0]), true);
                                        } else {
                                            mDataStore.setValue("key_iso",
                                                    String.valueOf(num[0]), mDataStore
                                                            .getCameraScope(mApp.getAppUi()
                                                                    .getCameraId()), true);
                                        }

                                        mSelectedIndexes.put("iso", currentIndex + 1);
                                        break;
                                }
                            }
                        });
            }
        }

        initCtrolLayout();
        // Runs last, but it creates mDataStore and mSelectedIndexes, which the listeners above
        // rely on. No listener may fire before this point.
        initValue();
    }

    public void initValue() {
        // The data store and the ISO key both depend on the camera id current at this call.
        mDataStore = mApp.getModeManger().getCameraContext().getDataStore();
        mKeyIsoRequestValue = ((DeviceDescription) CameraApiHelper.getDeviceSpec(mApp
                .getActivity()).getDeviceDescriptionMap().get(String.valueOf(mApp.getAppUi()
                .getCameraId()))).getKeyIsoRequestMode();

        // A fresh empty map means clearSelected writes nothing until the user makes a choice.
        mSelectedIndexes = new ConcurrentHashMap<>();
    }

    /**
     * Builds the title grid and the reset button. It is called from initView after the panels
     * exist, since the grid click listener shows and hides mViewList entries by position.
     */
    public void initCtrolLayout() {
        mControlLayout = (RelativeLayout) mApp.getActivity().findViewById(R.id.control_layout);
        mTitleList = new ArrayList<>(Arrays.asList(mTitles));
        mDefaultValueList = new ArrayList<>(Arrays.asList(defaultValues));
        mPrizeGridViewAdaPter = new PrizeGridViewAdaPter(mTitleList, mDefaultValueList,
                mApp.getActivity());
        mGridView = (GridView) mProView.findViewById(R.id.list_item);
        mGridView.setNumColumns(mTitleList.size());
        mGridView.setAdapter(mPrizeGridViewAdaPter);
        // A tap toggles the panel at the same position: an open panel is hidden; otherwise any
        // other open panel is closed first. The tapped cell is highlighted either way.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                                    long id) {
                // Near-square previews, with a ratio within 0.02 of 1.0, hide the settings first.
                // While the more view is shown, the tap is ignored entirely.
                if (mApp.getAppUi() != null && Math.abs(mApp.getAppUi().getPreviewAspectRatio() -
                        1.0) < 0.02) {
                    mApp.getAppUi().hideSetting();
                }
                if (mApp.getAppUi().isMoreViewShow()) {
                    LogHelper.i("", "show more return");
                    return;
                }
                mParentView = parent;
                // Hiding uses INVISIBLE and restores the bar colour. mSelectView becomes this
                // panel even when it was just hidden.
                if (mViewList.get(position).getVisibility() == View.VISIBLE) {
                    mViewList.get(position).setVisibility(View.INVISIBLE);

                    mControlLayout.setBackgroundColor(mApp.getActivity().getResources()
                            .getColor(R.color.color_arc));
                } else {
                    if (mSelectView != null &&
                            mSelectView.getVisibility() == View.VISIBLE) {
                        mSelectView.setVisibility(View.GONE);
                    }
                    mViewList.get(position).setVisibility(View.VISIBLE);
                }
                mSelectView = mViewList.get(position);
                // The tapped cell's views become the targets that the white balance and ruler
                // listeners write to.
                textView = (TextView) view.findViewById(R.id.tv_content);
                textViewTitle = (TextView) view.findViewById(R.id.tv_title);
                ((TextView) view.findViewById(R.id.tv_title)).setTextColor(mTypedValue.data);
                ((TextView) view.findViewById(R.id.tv_content)).setTextColor(mTypedValue.data);
                // The white balance cell always shows the selector icon of the current mode at 75%
                // scale, and imageView keeps a reference to it.
                if (position == 0) {
                    ((ImageView) view.findViewById(R.id.iv_item)).setImageResource
                            (checkeds[mImageSelectIndex]);
                    ((ImageView) view.findViewById(R.id.iv_item))
                            .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ((ImageView) view.findViewById(R.id.iv_item)).setScaleX(0.75f);
                    ((ImageView) view.findViewById(R.id.iv_item)).setScaleY(0.75f);
                    ((ImageView) view.findViewById(R.id.iv_item)).setSelected(true);
                    imageView = (ImageView) view.findViewById(R.id.iv_item);
                }
                // The previously tapped cell goes back to white. The WB cell
                // keeps its icon if a non-auto mode is chosen.
                if (null != mLastView && mLastSelectIndex != position) {
                    ((TextView) mLastView.findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
                    if (mLastSelectIndex == 0) {
                        if (mImageSelectIndex > 0) {
                            ((ImageView) mLastView.findViewById(R.id.iv_item))
                                    .setImageResource(mDrawables[mImageSelectIndex]);
                            ((ImageView) mLastView.findViewById(R.id.iv_item))
                                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            ((ImageView) mLastView.findViewById(R.id.iv_item))
                                    .setScaleX(0.75f);
                            ((ImageView) mLastView.findViewById(R.id.iv_item))
                                    .setScaleY(0.75f);
                        } else {
                            ((TextView) mLastView.findViewById(R.id.tv_content))
                                    .setTextColor(Color.WHITE);
                        }
                    } else {
                        ((TextView) mLastView.findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
                    }
                }

                // Saved for the next tap's restyling and for setUIEnable. mSelectImageView keeps
                // the white balance cell for resetDashboarView.
                mLastSelectIndex = position;
                mLastView = view;
                if (position == 0) {
                    mSelectImageView = view;
                }
            }
        });

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mGridView.getLayoutParams();
        // Spacing splits what remains of the screen width after n + 1 item widths into n + 2 gaps.
        // With five titles, a 1080 px screen and 120 px items: (1080 - 720) / 7 = 51. The grid is
        // then five items plus four gaps wide, 804 px, with one gap as its start margin.
        int spacing = (mApp.getAppUi().getScreenPixWidth() - (int) mApp
                .getActivity()
                .getResources().getDimension(R.dimen.prize_professional_tv_layout_width) *
                (mTitleList.size() + 1))
                / (mTitleList.size() + 2);
        mGridView.setHorizontalSpacing(spacing);
        LogHelper.i("", "spacing: " + spacing + ",gridView MarginStart: " + lp.getMarginStart()
                + ",getScreenPixWidth: " + mApp.getAppUi().getScreenPixWidth());
        lp.setMarginStart(spacing);
        lp.width = (int) mApp.getActivity().getResources().getDimension(R.dimen
                .prize_professional_tv_layout_width) * mTitleList.size() + spacing *
                (mTitleList.size() - 1);
        mGridView.setLayoutParams(lp);
        mResetButton = (ImageView) mApp.getActivity().findViewById(R.id.btn_reset);
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the reset because, when manual focus is not at auto, the reset's
                // synthetic auto click runs the MF listener, which puts mf into the map itself.
                // key_reset_mf is only sent when manual focus had been recorded beforehand.
                boolean containsMF = mSelectedIndexes.containsKey("mf");
                resetDashboarView();
                StatusMonitor.StatusResponder statusResponder = mApp
                        .getModeManger().getCameraContext().getStatusMonitor(String.valueOf
                                (mApp.getAppUi().getCameraId()))
                        .getStatusResponder("key_reset_mf");
                if (containsMF) {
                    statusResponder.statusChanged("key_reset_mf", "on");
                }
            }
        });

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mResetButton
                .getLayoutParams();
        // The reset button's end margin equals the grid's start margin, so both sit one gap from
        // their screen edges.
        lp1.setMarginEnd(lp.getMarginStart());
        mResetButton.setLayoutParams(lp1);
    }

    /**
     * Maps an mViewList position to its ruler type in the order the panels were added. Any other
     * index gives UNKNOWN.
     */
    public PrizeRulerView.ViewType getViewType(int index) {
        if (index == 1) {
            return PrizeRulerView.ViewType.ISO;
        } else if (index == 3) {
            return PrizeRulerView.ViewType.AE;
        } else if (index == 4) {
            return PrizeRulerView.ViewType.MF;
        } else if (index == 2) {
            return PrizeRulerView.ViewType.EV;
        } else if (index == 0) {
            return PrizeRulerView.ViewType.WB;
        }
        return PrizeRulerView.ViewType.UNKNOWN;
    }
}
