/*
 * Shows a list preference whose bound row writes the stored value into an optional text_setting
 * TextView, while the empty onClick keeps taps from opening the selection dialog.
 */
package com.mediatek.camera.common.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mediatek.camera.R;
import com.mediatek.camera.common.debug.LogUtil;

public class PrizeListPreference extends ListPreference {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(PrizeListPreference.class.getSimpleName());
    private TextView mTvSetting;

    public PrizeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrizeListPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The row layout may lack text_setting, so the text is set only when the view is found.
        mTvSetting = view.findViewById(R.id.text_setting);
        if(mTvSetting!=null){
            mTvSetting.setText(getValue());
        }
    }

    @Override
    protected void onClick() {
    }
}
