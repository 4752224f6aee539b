/*
 * Shows four sound style choices and lets the user pick one. onCreateView reads the stored style
 * index and marks the matching image. A tap saves the new index through PrizePluginModeManager,
 * moves the mark, and plays the matching SOUND_RESOURCES clip through the camera context's sound
 * playback.
 */
package com.mediatek.camera.ui.prize;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.prize.PrizePluginModeManager;

public class SoundEffectFragment extends BaseFragment implements View.OnClickListener{
    private static final LogUtil.Tag TAG = new LogUtil.Tag(SoundEffectFragment.class.getSimpleName());
    /**
     * Positions 0 to 3 match both SOUND_RESOURCES and the stored style index.
     */
    private ImageView[] mImageViews = new ImageView[4];
    private int mSelectIndex;
    public static final int[] SOUND_RESOURCES = {R.raw.prize_sound_texture,R.raw.prize_sound_literature,
            R.raw.prize_sound_film,R.raw.prize_sound_vitality};

    /** Used by the framework when it restores the screen. */
    public SoundEffectFragment() {
    }

    public SoundEffectFragment(IApp app, Activity activity) {
        
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prize_custom_sounds_layout, null, false);
        view.setVisibility(View.VISIBLE);
        // A stored index outside 0 to 3 leaves no image marked.
        mSelectIndex = PrizePluginModeManager.getSoundStyle(getActivity());
        mImageViews[0] = (ImageView) view.findViewById(R.id.custom_sound_1);
        mImageViews[1] = (ImageView) view.findViewById(R.id.custom_sound_2);
        mImageViews[2] = (ImageView) view.findViewById(R.id.custom_sound_3);
        mImageViews[3] = (ImageView) view.findViewById(R.id.custom_sound_4);
        updateSelectIndex();
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].setOnClickListener(this);
            // The tag carries the index that onClick reads. System click sounds are turned off so
            // only the played sample is heard.
            mImageViews[i].setTag(Integer.valueOf(i));
            mImageViews[i].setSoundEffectsEnabled(false);
        }
        view.findViewById(R.id.custom_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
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
    private void updateSelectIndex() {
        for (int i = 0; i < mImageViews.length; i++) {
            if (mSelectIndex == i) {
                mImageViews[i].setImageResource(R.drawable.custom_sounds_select);
            } else {
                mImageViews[i].setImageBitmap(null);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The order is save, redraw the marks, then play. The cast requires the host activity to
        // be a CameraActivity.
        mSelectIndex = (Integer) v.getTag();
        PrizePluginModeManager.setSoundStyle(getActivity(), mSelectIndex);
        updateSelectIndex();
        ((CameraActivity) getActivity()).getModeManger()
        .getCameraContext().getSoundPlayback().play(SOUND_RESOURCES[mSelectIndex], 1);
    }

}
