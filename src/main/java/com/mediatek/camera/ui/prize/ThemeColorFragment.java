/*
 * Lets the user preview and apply one of five theme colors. onCreateView marks the stored style
 * and tints the photo mode label and the AI icon with it. Tapping a swatch only changes the local
 * selection and the preview. Apply saves the style, clears the fragment back stack and recreates
 * the activity so the theme takes effect. Back leaves without saving.
 */
package com.mediatek.camera.ui.prize;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.prize.PrizePluginModeManager;

public class ThemeColorFragment extends BaseFragment implements View.OnClickListener{
    private static final LogUtil.Tag TAG = new LogUtil.Tag(ThemeColorFragment.class.getSimpleName());
    /**
     * Swatch position matches the style index used for HILIGHT_COLOR and HILIGHT_AI.
     */
    private ImageView[] mImageButtons = new ImageView[5];
    private int mSelectStyle;
    private TextView mPhotoView;
    private ImageView mAiView;
    
    /**
     * Both tables are indexed by style, so they must keep the same length and order as the
     * swatches.
     */
    private static final int[] HILIGHT_COLOR = {
            R.color.custom_color_theme_0, R.color.custom_color_theme_1,
            R.color.custom_color_theme_2, R.color.custom_color_theme_3,
            R.color.custom_color_theme_4 };
    
    private static final int[] HILIGHT_AI = {
            R.drawable.svg_topbar_ai_normal_theme_0,
            R.drawable.svg_topbar_ai_normal_theme_1,
            R.drawable.svg_topbar_ai_normal_theme_2,
            R.drawable.svg_topbar_ai_normal_theme_3,
            R.drawable.svg_topbar_ai_normal_theme_4
    };
    /** Used by the framework when it restores the screen. */
    public ThemeColorFragment() {
    }

    public ThemeColorFragment(IApp app, Activity activity) {
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prize_custom_themecolor_layout, null, false);
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.custom_themecolor_photomode)).setSelected(true);
        mImageButtons[0] = (ImageView) view.findViewById(R.id.custom_theme_btn_0);
        mImageButtons[1] = (ImageView) view.findViewById(R.id.custom_theme_btn_1);
        mImageButtons[2] = (ImageView) view.findViewById(R.id.custom_theme_btn_2);
        mImageButtons[3] = (ImageView) view.findViewById(R.id.custom_theme_btn_3);
        mImageButtons[4] = (ImageView) view.findViewById(R.id.custom_theme_btn_4);
        // A stored style outside 0 to 4 would throw when the tables are indexed below.
        mSelectStyle = PrizePluginModeManager.getThemeStyle(getActivity());
        // The previous mark is cleared using the old mSelectStyle before it is replaced, so
        // exactly one swatch stays marked.
        View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                mImageButtons[mSelectStyle].setImageBitmap(null);
                mSelectStyle = index;
                mImageButtons[mSelectStyle].setImageResource(R.drawable.prize_custom_thme_select);
                // mPhotoView and mAiView are assigned later in onCreateView, but before any click
                // can reach this listener.
                mPhotoView.setTextColor(getActivity().getResources().getColor(HILIGHT_COLOR[mSelectStyle]));
                mAiView.setImageResource(HILIGHT_AI[mSelectStyle]);
            }
        };
        for (int i = 0; i < mImageButtons.length; i++) {
            if (i == mSelectStyle) {
                mImageButtons[i].setImageResource(R.drawable.prize_custom_thme_select);
            } else {
                mImageButtons[i].setImageBitmap(null);
            }
            mImageButtons[i].setTag(Integer.valueOf(i));
            mImageButtons[i].setOnClickListener(listener);
        }
        view.findViewById(R.id.custom_theme_apply).setOnClickListener(this);
        mPhotoView = (TextView) view.findViewById(R.id.custom_themecolor_photomode);
        mPhotoView.setTextColor(getActivity().getResources().getColor(HILIGHT_COLOR[mSelectStyle]));
        mAiView = (ImageView) view.findViewById(R.id.custom_themecolor_ai);
        mAiView.setImageResource(HILIGHT_AI[mSelectStyle]);
        view.findViewById(R.id.custom_back).setOnClickListener(this);
        View scrollview = view.findViewById(R.id.scrollview);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollview.getLayoutParams();
        // A bottom margin equal to the navigation bar height keeps the scroll content above that
        // bar.
        params.bottomMargin = CameraUtil.getNavigationBarHeight(getActivity());
        scrollview.setLayoutParams(params);
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.custom_back) {
            getActivity().onBackPressed();
        } else if (R.id.custom_theme_apply == v.getId()) {
            // Saves the choice, pops every fragment entry, then recreates the activity so the new
            // theme is applied everywhere.
            PrizePluginModeManager.setThemeStyle(getActivity(), mSelectStyle);
            getActivity().getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getActivity().recreate();
        }
    }

}
