/*
 * Lets the user pick between two more-modes styles, tab and panel, shown as two labels with
 * checkbox icons. onCreateView loads the stored style from PrizePluginModeManager into mIsTab and
 * paints the icons. Clicking the option not yet selected flips mIsTab, stores it, repaints and
 * recreates the activity. Clicking the option that is already selected does nothing.
 */
package com.mediatek.camera.ui.prize;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.prize.PrizePluginModeManager;

public class MoreModesFragment extends BaseFragment implements View.OnClickListener {

    private static final LogUtil.Tag TAG = new LogUtil.Tag(MoreModesFragment.class.getSimpleName());
    private View mRootView;
    private TextView mTabView;
    private TextView mPanelView;
    /**
     * True means the tab style is selected and false means the panel style; it is overwritten from
     * storage in onCreateView.
     */
    private boolean mIsTab = true;

    /** Used by the framework when it restores the screen. */
    public MoreModesFragment() {
    }

    public MoreModesFragment(IApp iApp, Activity activity){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.prize_custom_moremodes_layout, null, false);
        mRootView.setVisibility(View.VISIBLE);
        mTabView = (TextView)mRootView.findViewById(R.id.custom_more_modes_tab);
        mPanelView = (TextView)mRootView.findViewById(R.id.custom_more_modes_panel);

        mTabView.setOnClickListener(this);
        mPanelView.setOnClickListener(this);
        mIsTab = PrizePluginModeManager.getMoreModeStyle(getActivity());
        updateTabView();
        mRootView.findViewById(R.id.custom_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the selected icon on the option matching mIsTab and the normal icon on the other. Both
     * views must have been found in onCreateView first.
     */
    private void updateTabView(){

        if (mIsTab){
            mTabView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.custom_more_checkbox_select,0,0,0);
            mPanelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.custom_more_checkbox_normal,0,0,0);
        } else {
            mPanelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.custom_more_checkbox_select,0,0,0);
            mTabView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.custom_more_checkbox_normal,0,0,0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two option views use this listener, so one branch always runs. isChanged ends
        // false only when the tapped option is already selected.
        boolean isChanged = true;

        if (v.getId() == R.id.custom_more_modes_tab){
            if (mIsTab){
                isChanged = false;
            } else {
                mIsTab = true;
            }
        } else if (v.getId() == R.id.custom_more_modes_panel){
            if (!mIsTab){
                isChanged = false;
            } else {
                mIsTab = false;
            }
        }

        if (isChanged){
            PrizePluginModeManager.setMoreModeStyle(getActivity(), mIsTab);
            updateTabView();
            // Recreates the activity once the new style has been stored.
            getActivity().recreate();
        }
    }
}
