package com.mediatek.camera.ui.prize;

import android.app.Fragment;

/**
 * A customisation screen of the settings panel, shown over the camera screen in the activity's
 * fragment manager.
 */
public class BaseFragment extends Fragment {
}
