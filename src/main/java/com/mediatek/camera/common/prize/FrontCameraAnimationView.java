/*
 * An ImageView with no added behaviour, created only through layout inflation.
 */
package com.mediatek.camera.common.prize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FrontCameraAnimationView extends  ImageView{

    public FrontCameraAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
