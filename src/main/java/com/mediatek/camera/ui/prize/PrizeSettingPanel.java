package com.mediatek.camera.ui.prize;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.feature.setting.watermark.Watermark;
import com.mediatek.camera.prize.PrizePluginModeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings panel of the camera screen, opened and closed by its settings button: a row for
 * each setting (a PrizeSettingSubView) and the entries of the four
 * customisation screens, which open over the camera screen in the activity's fragment manager.
 * It also gives the activity's theme the highlight colour of the saved theme style.
 */
public class PrizeSettingPanel implements PrizeSettingSubView.PrizeSubSettingCallback,
        View.OnClickListener {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(PrizeSettingPanel.class.getSimpleName());
    private static final int[] THEME_STYLES = {R.style.CameraThemeColor0,
            R.style.CameraThemeColor1, R.style.CameraThemeColor2, R.style.CameraThemeColor3,
            R.style.CameraThemeColor4};
    private final IApp mApp;
    private final View mPanel;
    private final List<PrizeSettingSubView> mSubViews = new ArrayList<>();
    private final List<PrizeCameraSettingView> mSettings = new ArrayList<>();

    public PrizeSettingPanel(IApp app, View settingsButton) {
        mApp = app;
        Activity activity = app.getActivity();
        activity.getTheme().applyStyle(
                THEME_STYLES[PrizePluginModeManager.getThemeStyle(activity)], true);
        mPanel = activity.getLayoutInflater().inflate(R.layout.prize_setting_panel, null);
        ViewGroup root = (ViewGroup) settingsButton.getParent();
        root.addView(mPanel, root.indexOfChild(settingsButton));
        mSettings.add(new Watermark(activity));
        ViewGroup rows = mPanel.findViewById(R.id.setting_rows);
        for (PrizeCameraSettingView setting : mSettings) {
            View row = activity.getLayoutInflater().inflate(R.layout.prize_setting_row, rows,
                    false);
            ((TextView) row.findViewById(R.id.setting_title)).setText(setting.getTitle());
            PrizeSettingSubView subView = row.findViewById(R.id.setting_sub_view);
            subView.setCallback(this);
            mSubViews.add(subView);
            rows.addView(row);
        }
        for (int id : new int[] {R.id.setting_functions_layout, R.id.setting_more_modes,
                R.id.setting_sound_effect, R.id.setting_theme_color}) {
            mPanel.findViewById(id).setOnClickListener(this);
        }
        settingsButton.setOnClickListener(v -> {
            if (isShowing()) {
                hide();
            } else {
                show();
            }
        });
    }

    public boolean isShowing() {
        return mPanel.getVisibility() == View.VISIBLE;
    }

    /** Opens the panel with each row showing its setting's current value. */
    public void show() {
        for (int i = 0; i < mSubViews.size(); i++) {
            mSubViews.get(i).setSettingView(mApp, mSettings.get(i));
        }
        mPanel.setVisibility(View.VISIBLE);
        mApp.getModeManger().onSettingShow(true);
    }

    /** Closes the panel and a dialog a row has open. */
    public void hide() {
        mPanel.setVisibility(View.GONE);
        mApp.getModeManger().onSettingShow(false);
        for (PrizeSettingSubView subView : mSubViews) {
            subView.dismissDialog();
        }
    }

    /** A choice was made in a row: the panel closes (a dialog the row opened stays). */
    @Override
    public void onSubSettingChanged() {
        mPanel.setVisibility(View.GONE);
        mApp.getModeManger().onSettingShow(false);
    }

    @Override
    public void onSubSettingChangedNoHide() {
        LogHelper.d(TAG, "setting changed, panel stays open");
    }

    @Override
    public void onSubSettingChanged(String key, boolean isOpen) {
        LogHelper.d(TAG, key + " is " + (isOpen ? "on" : "off"));
    }

    /** Opens a customisation screen over the camera screen; Back returns to the camera screen. */
    @Override
    public void onClick(View v) {
        Activity activity = mApp.getActivity();
        BaseFragment fragment;
        if (v.getId() == R.id.setting_functions_layout) {
            fragment = new FunctionAndLayoutFragment(mApp, activity);
        } else if (v.getId() == R.id.setting_more_modes) {
            fragment = new MoreModesFragment(mApp, activity);
        } else if (v.getId() == R.id.setting_sound_effect) {
            fragment = new SoundEffectFragment(mApp, activity);
        } else {
            fragment = new ThemeColorFragment(mApp, activity);
        }
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }
}
