/*
 * Shows a scanned QR code result by sliding the code frame in from a given point and then
 * revealing its title, content text and "more" button. Callers pass values through setContent and
 * then call startAnim. The frame is found only on the first global layout, so a startAnim call
 * made earlier sets a flag and onGlobalLayout replays it. The layout listener is added on attach
 * and removed on detach.
 */
package com.mediatek.camera.prize;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediatek.camera.R;

public class PrizeQRCodeView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private View mQrcodeFrame;
    private View mBtnMore;
    private String mContent;
    private String mTitle;
    private TextView mContentView;
    private TextView mTitleView;
    private int mCenterX;
    private int mCenterY;
    private boolean mPlayAnimation;
    /**
     * Drawable resource id; 0 means leave the icon as inflated.
     */
    private int mQRCodeIcon;

    public PrizeQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The point is the animation's start position in this view's coordinates; the text is shown
     * only when the animation ends.
     */
    public void setContent(String content, String title, int centerX, int centerY) {
        mContent = content;
        mTitle = title;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    public String getTitle(){
        return mTitle;
    }
    public String getContent(){
        return mContent;
    }

    public void setQRCodeIcon(int id){
        mQRCodeIcon = id;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = (TextView) findViewById(R.id.qrcode_content);
        mTitleView = (TextView) findViewById(R.id.qrcode_title);
        mBtnMore = findViewById(R.id.btn_qrcode_more);
    }

    public void startAnim() {
        if (mQrcodeFrame == null) {
            // The view is still not laid out.
            // Set this flag to true, waiting for g-layout-listener to re-trigger it.
            mPlayAnimation = true;
            return;
        }
        mPlayAnimation = false;
        Log.i("PrizeQRCodeView", "startAnim centerX="+mCenterX+" centerY="+mCenterY
                +" qrX="+mQrcodeFrame.getX()+" qrY="+mQrcodeFrame.getY());

        // Offsets are in multiples of the frame's own size because the animation uses
        // RELATIVE_TO_SELF. Example: centerY=800, frame y=400, height=200 gives 2.0, so the frame
        // starts 400px lower, with its top edge at 800.
        float yTrans = (mCenterY - mQrcodeFrame.getY()) / mQrcodeFrame.getHeight();
        float xTrans = (mCenterX - mQrcodeFrame.getX()) / mQrcodeFrame.getWidth();
        Animation anim= new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, xTrans, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, yTrans, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(300);
        anim.setStartOffset(0);
        // Fill-after keeps the final zero offset in effect until the end listener clears the
        // animation.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("PrizeQRCodeView", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("PrizeQRCodeView", "onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Text and the "more" button become visible here, so they appear only once the
                // frame has settled.
                mQrcodeFrame.clearAnimation();
                Log.d("PrizeQRCodeView", "onAnimationEnd");
                mContentView.setVisibility(View.VISIBLE);
                mContentView.setText(mContent);
                mBtnMore.setVisibility(View.VISIBLE);
                mTitleView.setText(mTitle);
                mTitleView.setVisibility(View.VISIBLE);
            }
        });
        mQrcodeFrame.startAnimation(anim);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Runs only on the first pass that finds this null, then plays any animation requested
        // earlier.
        if (mQrcodeFrame == null) {
            // start the animation here, after the view is laid out
            mQrcodeFrame = findViewById(R.id.qrcode_frame);
            if (mPlayAnimation) {
                startAnim();
            }
        }
        // Runs on every layout pass because setQRCodeIcon does not touch the ImageView itself.
        if (mQRCodeIcon != 0) {
            ((ImageView)findViewById(R.id.qrcode_icon)).setImageResource(mQRCodeIcon);
        }
    }
}
