package com.mediatek.camera.prize;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.device.CameraDeviceManagerFactory.CameraApi;
import com.mediatek.camera.common.mode.more.MoreViewController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The bottom mode bar: the titles of the slide-bar modes above the shutter button, the current
 * one highlighted, a tap selecting that mode. It also holds the more modes: in the tab style a
 * "More" title that opens the grid, in the slide style the panel pulled up from the shutter bar.
 * While a mode shows a panel of its own (onPanelShow), the bar and the slide panel are hidden.
 */
public class BottomModeViewController {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(
            BottomModeViewController.class.getSimpleName());
    private final IApp mApp;
    private final Activity mActivity;
    private final View mModeBar;
    private final ViewGroup mModeList;
    private final boolean mTabStyle;
    private final MoreViewController mMoreViewController = new MoreViewController();
    private final Set<Integer> mOpenPanels = new HashSet<>();
    private TextView mMoreTitle;
    private boolean mMoreShow;

    public BottomModeViewController(IApp app) {
        mApp = app;
        mActivity = app.getActivity();
        mModeBar = mActivity.findViewById(R.id.mode_scrollview);
        mModeList = mActivity.findViewById(R.id.mode_bar_list);
        mTabStyle = PrizePluginModeManager.getMoreModeStyle(mActivity);
    }

    /** Shows the slide-bar modes and sets up the more modes of the chosen style. */
    public void init() {
        String[] modes = PrizePluginModeManager.getSlidebarModes(mActivity).split(",");
        List<IAppUi.ModeItem> items = mApp.getModeManger().getCameraContext()
                .getFeatureProvider().getAllModeItems(CameraApi.API2);
        for (int i = 0; i < modes.length; i++) {
            for (IAppUi.ModeItem item : items) {
                if (item.mType.equals(modes[i])) {
                    int index = i;
                    addTitle(item.mNameRes, item.mType)
                            .setOnClickListener(v -> mApp.getAppUi().selectModeByIndex(index));
                }
            }
        }
        mMoreViewController.setOnPluginModeItemClickListener(
                mode -> mApp.getAppUi().selectPluginMode(mode, true, true));
        if (mTabStyle) {
            mMoreTitle = addTitle(R.string.mode_more, null);
            mMoreTitle.setOnClickListener(v -> showMoreModes());
        } else {
            mMoreViewController.init(mApp, mApp.getAppUi().getCameraId(), false);
        }
        updateSelection();
    }

    /** Ends the more modes. */
    public void uninit() {
        mMoreViewController.uninit();
    }

    /** Called by the mode manager once a mode is selected: closes the more modes. */
    public void onModeSelected() {
        mMoreViewController.onModeSelected();
        mMoreViewController.closeMenu();
        if (mMoreShow) {
            mMoreShow = false;
            mMoreViewController.uninit();
        }
        updateSelection();
    }

    /** A mode's panel with this id opens: the bar is hidden until every open panel is hidden. */
    public void onPanelShow(int id) {
        mOpenPanels.add(id);
        setVisibility(View.GONE);
    }

    public void onPanelHide(int id) {
        mOpenPanels.remove(id);
        if (mOpenPanels.isEmpty()) {
            setVisibility(View.VISIBLE);
        }
    }

    /** True while the more-modes grid is shown (tab style) or the panel is open (slide style). */
    public boolean isMoreViewShow() {
        return mTabStyle ? mMoreShow : mMoreViewController.isMenuOpend();
    }

    private void showMoreModes() {
        if (mMoreShow) {
            return;
        }
        LogHelper.d(TAG, "show more modes");
        mMoreShow = true;
        mMoreViewController.init(mApp, mApp.getAppUi().getCameraId(), true);
        updateSelection();
    }

    private void setVisibility(int visibility) {
        mModeBar.setVisibility(visibility);
        if (!mTabStyle) {
            mMoreViewController.setVisibility(visibility);
        }
    }

    private TextView addTitle(int nameRes, String type) {
        TextView title = new TextView(mActivity);
        int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.mode_bar_title_padding);
        title.setPadding(padding, 0, padding, 0);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getResources().getDimension(R.dimen.mode_bar_text_size));
        title.setText(nameRes);
        title.setTextColor(mActivity.getColorStateList(R.color.mode_bar_title));
        title.setTag(type);
        mModeList.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return title;
    }

    private void updateSelection() {
        IAppUi.ModeItem current = mApp.getAppUi().getModeItem();
        for (int i = 0; i < mModeList.getChildCount(); i++) {
            View title = mModeList.getChildAt(i);
            title.setSelected(title == mMoreTitle ? mMoreShow
                    : !mMoreShow && current != null && current.mType.equals(title.getTag()));
        }
    }
}
