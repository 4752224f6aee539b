/*
 * Runs the overlay for a dual-video mode: a switch button, a button that opens a three-choice type
 * picker, and dragging of a small window over the preview. Public calls such as init, show,
 * uniInit and showSettings post messages to a handler on the activity's main looper, so view
 * inflation and visibility changes happen on the UI thread whichever thread calls them. Touches on
 * the inflated root view drag the small window. Its center is clamped to bounds that depend on the
 * type and is reported through SmallWindowCallback, which also receives type changes and switch
 * clicks. Drags are ignored until onPreviewStarted has set the preview rectangle and the bottom
 * limit.
 */
package com.mediatek.camera.common.mode.dualvideo;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.common.widget.RotateImageView;
import com.mediatek.camera.ui.CameraAppUI;

public class DualVideoViewController implements View.OnTouchListener, View.OnClickListener{

    private static final String TAG = "DualVideoViewController";
    /**
     * Message codes handled by MainHandler. MSG_UNIT detaches the root view and closes the picker.
     * MSG_SETTING carries arg1 as 1 or 0 for the settings being shown or not.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_UNIT = 1;
    private static final int MSG_SHOW = 2;
    private static final int MSG_HIDE = 3;
    private static final int MSG_SETTING = 4;

    /**
     * Preview area in screen coordinates, set by onPreviewStarted. Its top turns a touch y into a
     * y relative to the preview. While it is null, onTouch moves no window.
     */
    private RectF mPreviewRectf;
    private RelativeLayout mRootView;
    private RotateImageView mSwitchButton;

    private IApp mIApp;
    /**
     * Image resource put on the switch button when MSG_INIT inflates the views.
     */
    private int mDrawable;
    private MainHandler mMainHandler;
    private SmallWindowCallback mCallback;
    private View mBtnType;
    /**
     * Non-null exactly while the type picker is attached. show() does nothing while it is set.
     */
    private FrameLayout mTypeRootView;
    private View mSplitView;
    private View mCircleView;
    private View mRectView;

    // 1 = split, 2 = circle, 3 = rect
    int mType;

    /**
     * Center and hit-box size of the small window, in pixels relative to the preview's left and
     * top. The hit box stays 500 by 500 whatever the type.
     */
    int mCenterX = 800;
    int mCenterY = 300;
    int mSmallWidth = 500;
    int mSmallHeight = 500;
    /**
     * Set true only by an ACTION_DOWN inside the hit box. While it is false, the later events of
     * that gesture are passed on.
     */
    private boolean mIsClickValid;
    /**
     * Point of the last accepted ACTION_DOWN, with y relative to the preview. Each event's drag
     * offset is measured from it.
     */
    int mDownX;
    int mDownY;
    // Lowest y (relative to the preview top) the small window may reach: top of the shutter bar.
    private int mMaxBottom;

    /**
     * defValue is the starting type. For type 2 the center (VIDEO_HEIGHT - CIRCLE_RADIUS,
     * CIRCLE_RADIUS) is the right and top limit of the clamp in onTouch, so the circle starts in
     * that corner. Type 3 does the same with half the rect size.
     */
    public DualVideoViewController(IApp app, int drawable, SmallWindowCallback  cb, int defValue) {
        mIApp = app;
        mDrawable = drawable;
        // Bound to the main looper so every posted message runs on the UI thread.
        mMainHandler = new MainHandler(mIApp.getActivity().getMainLooper());
        mCallback = cb;
        mType = defValue;
        if (mType == 2) {
            mCenterX = DualVideoMode.VIDEO_HEIGHT - DualVideoMode.CIRCLE_RADIUS;
            mCenterY = DualVideoMode.CIRCLE_RADIUS;
        } else if (mType == 3) {
            mCenterX = DualVideoMode.VIDEO_HEIGHT - DualVideoMode.RECT_WIDTH / 2;
            mCenterY = DualVideoMode.RECT_HEIGHT / 2;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch above the bottom of the type picker dismisses it, and the rest of that gesture
        // moves no window.
        if (mTypeRootView != null
                && event.getY() < mTypeRootView.getY() + mTypeRootView.getHeight()) {
            mIsClickValid = false;
            hideTypeView();
            return true;
        }
        // Type 1 has no movable window, so its touches return false and pass through.
        if (mType != 1 && mPreviewRectf != null) {
            float rectY = event.getY() - mPreviewRectf.top;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Hit test around the saved center. For center (800,300) and size 500, a down is
                // accepted only for x in 550..1050 and preview-relative y in 50..550.
                if (event.getX() < mCenterX - mSmallWidth / 2
                        || event.getX() > mCenterX + mSmallWidth / 2
                        || rectY < 0
                        || rectY < mCenterY - mSmallHeight / 2
                        || rectY > mCenterY + mSmallHeight / 2
                    ) {
                    mIsClickValid = false;
                    Log.i(TAG, "touch x=" + event.getX() + " y=" + rectY);
                    // Returning false with mIsClickValid cleared also drops the move and up events
                    // that follow.
                    return false;
                }
                mDownX = (int) event.getX();
                mDownY = (int) rectY;
                mIsClickValid = true;
            }

            if (!mIsClickValid) {
                return false;
            }

            // The new center is the saved center plus the finger's offset from the down point.
            // mCenterX is not changed during moves, so offsets do not pile up. For center 800, a
            // down at 820 and a move to 870, x becomes 850.
            int x = (int) (mCenterX + (event.getX() - mDownX));
            int y = (int) (mCenterY + (rectY - mDownY));
            // Keeps the whole circle inside the preview width and above the shutter bar: x stays
            // in [R, VIDEO_HEIGHT - R] and y in [R, mMaxBottom - R].
            if (mType == 2) {
                if (x < DualVideoMode.CIRCLE_RADIUS) {
                    x = DualVideoMode.CIRCLE_RADIUS;
                } else if (x > DualVideoMode.VIDEO_HEIGHT - DualVideoMode.CIRCLE_RADIUS) {
                    x = DualVideoMode.VIDEO_HEIGHT - DualVideoMode.CIRCLE_RADIUS;
                }
                if (y < DualVideoMode.CIRCLE_RADIUS) {
                    y = DualVideoMode.CIRCLE_RADIUS;
                } else if (y > mMaxBottom - DualVideoMode.CIRCLE_RADIUS) {
                    y = mMaxBottom - DualVideoMode.CIRCLE_RADIUS;
                }
            } else if (mType == 3) {
                // Same clamp for the rectangle, using half its width and height as margins.
                if (x < DualVideoMode.RECT_WIDTH / 2) {
                    x = DualVideoMode.RECT_WIDTH / 2;
                } else if (x > DualVideoMode.VIDEO_HEIGHT - DualVideoMode.RECT_WIDTH / 2) {
                    x = DualVideoMode.VIDEO_HEIGHT - DualVideoMode.RECT_WIDTH / 2;
                }
                if (y < DualVideoMode.RECT_HEIGHT / 2) {
                    y = DualVideoMode.RECT_HEIGHT / 2;
                } else if (y > mMaxBottom - DualVideoMode.RECT_HEIGHT / 2) {
                    y = mMaxBottom - DualVideoMode.RECT_HEIGHT / 2;
                }
            }
            // Moves only report the position. Up also stores it as the center for the next drag.
            // Any other action, such as a cancel, reports nothing and leaves the saved center
            // unchanged.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mCallback != null) {
                    mCallback.onPositionChanged(x, y);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mCenterX = x;
                mCenterY = y;
                if (mCallback != null) {
                    mCallback.onPositionChanged(x, y);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The handler inflates only while mRootView is null, so repeated calls add no second root
     * view.
     */
    public void init() {
        if (mMainHandler != null) {
            mMainHandler.sendEmptyMessage(MSG_INIT);
        }
    }

    /**
     * Skipped while the picker is open. Clearing any queued hide lets this later show win.
     */
    public void show() {
        if (mMainHandler != null && mTypeRootView == null) {
            mMainHandler.removeMessages(MSG_HIDE);
            mMainHandler.sendEmptyMessage(MSG_SHOW);
        }
    }

    /**
     * On the main thread this acts at once. From other threads it queues at most one MSG_HIDE.
     * Only the buttons and picker are hidden; the root view stays, so the window can still be
     * dragged.
     */
    public void hide() {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(MSG_SHOW);

            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (mTypeRootView != null) {
                    mIApp.getAppUi().getModeRootView().removeView(mTypeRootView);
                    mTypeRootView = null;
                }
                if (mBtnType != null) {
                    mBtnType.setVisibility(View.GONE);
                }
                if (mSwitchButton != null) {
                    mSwitchButton.setVisibility(View.GONE);
                }
            } else {
                if (!mMainHandler.hasMessages(MSG_HIDE)) {
                    mMainHandler.sendEmptyMessage(MSG_HIDE);
                }
            }
        }
    }

    /**
     * After MSG_UNIT clears mRootView, a later init() inflates a fresh set of views.
     */
    public void uniInit() {
        if (mMainHandler != null) {
            mMainHandler.sendEmptyMessage(MSG_UNIT);
        }
    }


    public void onOrientationChanged(int orientation) {
        if (mSwitchButton != null) {
            CameraUtil.rotateViewOrientation(mSwitchButton, orientation, true);
        }
    }

    /**
     * Sets the drag bounds. mMaxBottom is the shutter bar's screen top minus the preview top. For
     * a shutter at 1900 and a preview top at 200, it is 1700.
     */
    public void onPreviewStarted() {
        mPreviewRectf = ((CameraAppUI) mIApp.getAppUi()).getPreviewArea();

        View shutter = mIApp.getActivity().findViewById(
                R.id.shutter_background);
        int[] xy = new int[2];
        shutter.getLocationOnScreen(xy);
        mMaxBottom = xy[1] - (int) mPreviewRectf.top;
    }

    private void showTypeView() {
        if (mTypeRootView == null) {
            initTypeView();
        }
    }

    /**
     * Unlike hide(), this shows the type button again after removing the picker.
     */
    private void hideTypeView() {
        if (mTypeRootView != null) {
            mIApp.getAppUi().getModeRootView().removeView(mTypeRootView);
            mTypeRootView = null;
        }
        if (mBtnType != null) {
            mBtnType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the picker, wires its three options to onClick and marks the option matching mType.
     * Its bottom margin is the mode root height minus the shutter's screen top plus 18dp. For a
     * root of 2000, a shutter top of 1800 and 18dp = 54px, the margin is 254.
     */
    private void initTypeView() {
         mTypeRootView = (FrameLayout) mIApp.getActivity()
                .getLayoutInflater()
                .inflate(R.layout.prize_viv_type_layout, null);

        mIApp.getAppUi().getModeRootView().addView(mTypeRootView);
        mTypeRootView.setTag("888");
        mSplitView = mTypeRootView.findViewById(R.id.viv_type_split);
        mSplitView.setOnClickListener(this);
        mCircleView = mTypeRootView.findViewById(R.id.viv_type_circle);
        mCircleView.setOnClickListener(this);
        mRectView = mTypeRootView.findViewById(R.id.viv_type_rect);
        mRectView.setOnClickListener(this);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTypeRootView
                .getLayoutParams();
        View shutter = mIApp.getActivity().findViewById(
                R.id.shutter_background);
        int[] xy = new int[2];
        shutter.getLocationOnScreen(xy);
        layoutParams.bottomMargin = mIApp.getAppUi().getModeRootView()
                .getHeight() - xy[1]
                + CameraUtil.dpToPixel(mIApp.getActivity(), 18);
        mTypeRootView.setLayoutParams(layoutParams);

        if (mType == 3) {
            mRectView.setSelected(true);
        } else if (mType == 2) {
            mCircleView.setSelected(true);
        } else if (mType == 1) {
            mSplitView.setSelected(true);
        }
    }

    /**
     * Each option selects itself alone, stores the type and notifies the callback. With no
     * callback, nothing changes. The picker stays open, and the stored center is not reset to the
     * new type's default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viv_type_split:
                if (mCallback != null) {
                    mSplitView.setSelected(true);
                    mCircleView.setSelected(false);
                    mRectView.setSelected(false);
                    mType = 1;
                    mCallback.onTypeChanged(1);
                }
                return;
            case R.id.viv_type_circle:
                if (mCallback != null) {
                    mSplitView.setSelected(false);
                    mCircleView.setSelected(true);
                    mRectView.setSelected(false);
                    mType = 2;
                    mCallback.onTypeChanged(2);
                }
                return;
            case R.id.viv_type_rect:
                if (mCallback != null) {
                    mSplitView.setSelected(false);
                    mCircleView.setSelected(false);
                    mRectView.setSelected(true);
                    mType = 3;
                    mCallback.onTypeChanged(3);
                }
                return;
        }
    }

    /**
     * Performs every view change the public methods request, on the main looper.
     */
    private class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage what=" + msg.what);
            switch (msg.what) {
                case MSG_INIT:
                    if (mRootView == null) {
                        Log.i(TAG, "handleMessage initview");
                        // Inflated once; the controller is set as the root's touch listener so
                        // drags reach onTouch.
                        mRootView = (RelativeLayout) mIApp.getActivity()
                                .getLayoutInflater()
                                .inflate(R.layout.dual_video_layout, null);
                        mSwitchButton = (RotateImageView) mRootView
                                .findViewById(R.id.dualvideo_switch_button);
                        mRootView.setOnTouchListener(DualVideoViewController.this);
                        View buttonFrame = mRootView.findViewById(R.id.dualvideo_button_frame);
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) buttonFrame.getLayoutParams();
                        // Lines the button frame up with the shutter's bottom margin.
                        param.bottomMargin = mIApp.getAppUi().getShutterMarginBottom();
                        buttonFrame.setLayoutParams(param);
                        mBtnType = mRootView.findViewById(R.id.btn_type);
                        param = (RelativeLayout.LayoutParams)mBtnType.getLayoutParams();
                        // Places the type button 5dp above the top of the shutter background,
                        // using its getY within its parent.
                        param.bottomMargin = mIApp.getAppUi().getModeRootView().getHeight() - (int)mIApp.getActivity().findViewById(R.id.shutter_background).getY() + CameraUtil.dpToPixel(mIApp.getActivity(), 5);
                        mBtnType.setLayoutParams(param);
                        mBtnType.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Opening the picker hides this button. hideTypeView makes it
                                // visible again.
                                mBtnType.setVisibility(View.GONE);
                                showTypeView();
                            }
                        });
                        mSwitchButton
                                .setImageResource(mDrawable);
                        mSwitchButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        if (mCallback != null) {
                                            mCallback.onSwitchClick();
                                        }
                                    }
                                });
                        // Matches the switch button to the current sensor orientation at creation.
                        // Later turns come through onOrientationChanged.
                        int orientation = mIApp.getGSensorOrientation();
                        CameraUtil.rotateRotateLayoutChildView(
                                mIApp.getActivity(), mSwitchButton,
                                orientation, false);
                        mIApp.getAppUi().getModeRootView()
                                .addView(mRootView);
                    }
                    break;
                // Removes the root view and clears it, then closes the picker as well.
                case MSG_UNIT:
                    if (mRootView != null) {
                        mIApp.getAppUi().getModeRootView()
                                .removeView(mRootView);
                        mRootView = null;
                    }
                    hideTypeView();
                    break;
                // Undoes MSG_HIDE and also makes the root view visible.
                case MSG_SHOW:
                    if (mRootView != null) {
                        mRootView.setVisibility(View.VISIBLE);
                    }
                    if (mBtnType != null) {
                        mBtnType.setVisibility(View.VISIBLE);
                    }
                    if (mSwitchButton != null) {
                        mSwitchButton.setVisibility(View.VISIBLE);
                    }
                    break;
                // Same work as the main-thread branch of hide().
                case MSG_HIDE:
                    if (mTypeRootView != null) {
                        mIApp.getAppUi().getModeRootView().removeView(mTypeRootView);
                        mTypeRootView = null;
                    }
                    if (mBtnType != null) {
                        mBtnType.setVisibility(View.GONE);
                    }
                    if (mSwitchButton != null) {
                        mSwitchButton.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SETTING:
                    // While settings show, the picker closes and the type button hides, but the
                    // switch button is left as it is. Otherwise the root and type button are made
                    // visible again.
                    if (msg.arg1 == 1) {
                        if (mTypeRootView != null) {
                            mIApp.getAppUi().getModeRootView().removeView(mTypeRootView);
                            mTypeRootView = null;
                        }
                            if (mBtnType != null) {
                                mBtnType.setVisibility(View.GONE);
                            }
                    } else {
                        if (mRootView != null) {
                            mRootView.setVisibility(View.VISIBLE);
                        }
                        if (mBtnType != null) {
                            mBtnType.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * onTypeChanged gets 1, 2 or 3. onPositionChanged gets the clamped center relative to the
     * preview.
     */
    public interface SmallWindowCallback {
        public void onTypeChanged(int type);
        public void onPositionChanged(int x, int y);
        public void onSwitchClick();
    }

    /**
     * Posts with no null check, since the constructor always creates the handler.
     */
    public void showSettings(boolean showing) {
        Message msg = mMainHandler.obtainMessage(MSG_SETTING);
        msg.arg1 = showing ? 1 : 0;
        msg.sendToTarget();
    }

    /**
     * Stays 0 until onPreviewStarted runs.
     */
    public int getMaxBottom() {
        return mMaxBottom;
    }
}
