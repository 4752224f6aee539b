/*
 * Builds and drives a floating zoom bar above the shutter with three buttons: 1.0x, 2.0x and
 * night. Inflation is posted to a handler, so the views stay null until that runnable runs, and
 * every entry point checks for this first. A click updates the button backgrounds and text at
 * once, then after 300 ms asks the app UI to switch camera ("0" or "2"), change the real ratio, or
 * switch to photo or night mode. A collapsed single-button state, entered through setZoomText,
 * makes the next click expand the bar instead of acting on the tapped button. mShowView gates
 * whether outside visibility requests can show the bar.
 */
package com.mediatek.camera.feature.setting.zoom;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.mode.nightcam.NightCamModeEntry;
import com.mediatek.camera.common.mode.photo.PhotoModeEntry;
import com.mediatek.camera.common.relation.StatusMonitor;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mediatek.camera.ui.AbstractViewManager;

public class ZoomViewManager extends AbstractViewManager implements View.OnClickListener {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(ZoomViewManager.class.getSimpleName());
    private TextView mZoom1xBtn;
    private TextView mZoom2xBtn;
    private ImageView mZoomNightBtn;

    private View mZoomFrame;
    /**
     * Id of the currently selected button; clicking that button again only replays the press
     * animation. R.id.prize_zoom_two is the 1.0x button and R.id.prize_zoom_one is the 2.0x
     * button.
     */
    private int mSelectViewId;
    //展开时Zoom是否显示
    private boolean mShowView;
    //拍摄时添加隐藏状态
    private boolean mIsStartCapture;

    /**
     * Cached on first use by setZoomValue, taken from camera "0"'s status monitor for the
     * "key_zoom_reset" key.
     */
    protected StatusMonitor.StatusResponder mPhotoStatusResponder;
    private IAppUi mAppUi;
    /**
     * True after setZoomText collapses the bar to one button; cleared when a click,
     * switchNightMode, resetSettings, startPreview(false) or onCameraSelected expands or resets
     * it.
     */
    private boolean mIsSingleState;

    /**
     * Bound to the looper of the thread that constructs the manager; it handles no message types
     * of its own and serves only for post and postDelayed.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    public ZoomViewManager(IApp app, ViewGroup parent) {
        super(app, parent);
        mAppUi = app.getAppUi();
        // Because inflation is deferred, mZoomFrame and the three buttons are null until this
        // runnable has run.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mZoomFrame = (RelativeLayout) mApp.getActivity().getLayoutInflater().inflate(
                        R.layout.prize_zoomcamera_layout, null);
                mApp.getAppUi().getModeRootView().addView(mZoomFrame);
                // The cast holds only if the mode root view hands back FrameLayout.LayoutParams
                // when the view is added without a parent.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mZoomFrame.getLayoutParams();
                // The bottom margin sits the bar 8dp above the shutter background, minus the
                // navigation bar. For example, a 300 px shutter background and a 100 px navigation
                // bar give 200 px plus the pixel value of 8dp.
                layoutParams.bottomMargin = mApp.getAppUi().getShutterBgHeight() - CameraUtil.getNavigationBarHeight(mApp.getActivity()) + CameraUtil.dpToPixel(mApp.getActivity(), 8);
                layoutParams.width = CameraUtil.dpToPixel(mApp.getActivity(), 107.3f);
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                mZoomFrame.setLayoutParams(layoutParams);
                // The 1.0x field is wired to prize_zoom_two and the 2.0x field to prize_zoom_one;
                // onClick branches on these ids.
                mZoom1xBtn = (TextView) mZoomFrame.findViewById(R.id.prize_zoom_two);
                mZoom2xBtn = (TextView) mZoomFrame.findViewById(R.id.prize_zoom_one);
                mZoomNightBtn = (ImageView) mZoomFrame.findViewById(R.id.prize_zoom_night);
                mZoom1xBtn.setOnClickListener(ZoomViewManager.this);
                mZoom2xBtn.setOnClickListener(ZoomViewManager.this);
                mZoomNightBtn.setOnClickListener(ZoomViewManager.this);
                // The bar starts out forced hidden until updateZoomView, resetSettings or
                // startPreview is called with true.
                mShowView = false;
            }
        });
    };

    /**
     * After 300 ms this clicks 1.0x, so the click goes through onClick with all its checks. If
     * 1.0x is already selected and the bar is expanded, only the press animation plays.
     */
    public void resetSettingInitForWaterMode() {
        if (mZoomFrame == null)
            return;
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("underwatermode", "resetSettingInitForWaterMode   ");
                mZoom1xBtn.performClick();
            }
        }, 300);
    }

    @Override
    protected View getView() {
        return mZoomFrame;
    }

    @Override
    public void setVisibility(int visibility) {
        LogHelper.d(TAG, "setVisibility visibility=" + visibility);
        if (mZoomFrame != null) {
            if (mShowView) {
                mZoomFrame.setVisibility(visibility);
            } else {
                mZoomFrame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsStartCapture = false;
    }

    @Override
    public void setEnabled(final boolean enable) {
        LogHelper.d(TAG, "zoomViewManager setEnabled=" + enable);
        if (mZoom1xBtn != null) {
            mZoom1xBtn.setEnabled(enable);
            mZoom1xBtn.setClickable(enable);
        }
        if (mZoom2xBtn != null) {
            mZoom2xBtn.setEnabled(enable);
            mZoom2xBtn.setClickable(enable);
        }
        if (mZoomNightBtn != null) {
            mZoomNightBtn.setEnabled(enable);
            mZoomNightBtn.setClickable(enable);
        }
    }

    /**
     * Restores the expanded look with 1.0x highlighted. It does not touch mSelectViewId or
     * mIsSingleState, so callers set those themselves.
     */
    private void resetButtonState() {
        if (mZoomFrame == null)
            return;
        mZoomNightBtn.setBackgroundResource(R.drawable.prize_zoom_night);
        mZoomNightBtn.setVisibility(View.VISIBLE);
        mZoom2xBtn.setBackgroundResource(R.drawable.prize_zoom_3x);
        mZoom2xBtn.setText(null);
        mZoom2xBtn.setVisibility(View.VISIBLE);
        mZoom1xBtn.setBackgroundResource(R.drawable.prize_zoom_item_background);
        mZoom1xBtn.setText("1.0x");
        mZoom1xBtn.setVisibility(View.VISIBLE);
        mZoomFrame.setBackgroundResource(R.drawable.prize_zoom_background);

    }

    private void executeAnimation(View view) {
        // The view shrinks to 95% about its center over 100 ms, then reverses once, so it ends at
        // full size after 200 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(scaleAnimation);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a capture or recording is in progress.
        if (mAppUi.isCaptureOrVideo()) {
            LogHelper.i(TAG, "onClick isCaptureOrVideo==true");
            return;
        }

        if (mZoomFrame == null) {
            return;
        }

        // In the collapsed state, any tap expands the bar and selects 1.0x, whichever button was
        // tapped.
        if (mIsSingleState) {
            //需要展开
            if (mAppUi.getCameraId() == 2) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetButtonState();
                        mAppUi.showSwitchAnimation(false);
                        mAppUi.setRealRatio(1.0f);
                        mApp.notifyCameraSelected("0");
                        mAppUi.showSwitchAnimation(true);
                    }
                }, 300);
            } else {
                setZoomValue(1.0f);
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetButtonState();
                    }
                }, 300);
            }

            mIsSingleState = false;
            mSelectViewId = R.id.prize_zoom_two;
            executeAnimation(v);
            return;
        }

        // 重复点击已选中的按钮时只播放动画
        if (mSelectViewId == v.getId()) {
            executeAnimation(v);
            return;
        }

        // The backgrounds switch to the 1.0x selection at once; camera or mode changes follow in a
        // delayed runnable.
        if (v.getId() == R.id.prize_zoom_two) {
            mZoomNightBtn.setBackgroundResource(R.drawable.prize_zoom_night);
            mZoom1xBtn.setBackgroundResource(R.drawable.prize_zoom_item_background);
            mZoom2xBtn.setBackgroundResource(R.drawable.prize_zoom_3x);
            mZoom2xBtn.setText(null);
            // Off camera "0", pressing 1.0x changes to camera "0"; in night or aperture mode it
            // changes to photo mode first, on any camera.
            if (!"0".equals(String.valueOf(mAppUi.getCameraId())) || isNightOrApertureMode()) {
                mZoom1xBtn.setText("1.0x");
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The camera id is read again when the runnable runs, so camera "0" is not
                        // reselected if the app is already on it by then.
                        String cameraId = String.valueOf(mAppUi.getCameraId());
                        mAppUi.showSwitchAnimation(false);
                        mAppUi.setRealRatio(1.0f);
                        if (isNightOrApertureMode()) {
                            mAppUi.selectPluginMode(PhotoModeEntry.class.getName(), false, false);
                        }
                        if (!"0".equals(cameraId)) {
                            mApp.notifyCameraSelected("0");
                        }
                        mAppUi.showSwitchAnimation(true);
                    }
                }, 300);
            } else if (mAppUi.getRealRatio() != 1.0f) {
                mZoom1xBtn.setText("1.0x");
                mAppUi.setRealRatio(1.0f);
                setZoomValue(1.0f);
            }
        } else if (v.getId() == R.id.prize_zoom_one) {
            mZoomNightBtn.setBackgroundResource(R.drawable.prize_zoom_night);
            mZoom1xBtn.setBackgroundResource(R.drawable.prize_zoom_1x);
            mZoom2xBtn.setBackgroundResource(R.drawable.prize_zoom_item_background);
            mZoom1xBtn.setText(null);

            // On camera "2" in photo-style modes, the zoom is pushed to 2.0 only when coming from
            // the 1.0x selection. Coming from night, only the backgrounds change.
            if ("2".equals(String.valueOf(mAppUi.getCameraId())) && !isNightOrApertureMode()) {
                if (mSelectViewId == R.id.prize_zoom_two) {
                    mAppUi.setRealRatio(2.0f);
                    setZoomValue(2.0f);
                    mZoom2xBtn.setText("2.0x");
                }
            } else {
                // Otherwise the bar leaves night or aperture mode for photo mode if needed, then
                // selects camera "2" at ratio 2.0.
                mZoom2xBtn.setText("2.0x");
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAppUi.showSwitchAnimation(false);
                        mAppUi.setRealRatio(2.0f);
                        if (isNightOrApertureMode()) {
                            mAppUi.selectPluginMode(PhotoModeEntry.class.getName(), false, false);
                        }
                        mApp.notifyCameraSelected("2");
                        mAppUi.showSwitchAnimation(true);
                    }
                }, 300);
            }
        } else if (v.getId() == R.id.prize_zoom_night) {
            // Night selection clears both zoom labels and switches the plugin mode after the same
            // 300 ms delay.
            mZoom1xBtn.setText(null);
            mZoom2xBtn.setText(null);
            mZoom1xBtn.setBackgroundResource(R.drawable.prize_zoom_1x);
            mZoom2xBtn.setBackgroundResource(R.drawable.prize_zoom_3x);
            mZoomNightBtn.setBackgroundResource(R.drawable.prize_zoom_night_select);
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAppUi.showSwitchAnimation(false);
                    mAppUi.selectPluginMode(NightCamModeEntry.class.getName(), false, false);
                    mAppUi.showSwitchAnimation(true);
                }
            }, 300);
            mIsSingleState = false;
        }

        // The selection is recorded only after the branch has run, so the 2.0x branch can still
        // see the previous selection.
        mSelectViewId = v.getId();
        executeAnimation(v);
    }

    /**
     * With true, the bar is shown without touching the button state. With false, it is hidden and
     * the buttons return to the 1.0x default. The key argument is not read.
     */
    public void updateZoomView(String key, boolean refreshVisiblity) {
        if (mZoomFrame == null) {
            return;
        }
        if (refreshVisiblity) {
            mZoomFrame.setVisibility(View.VISIBLE);
            mShowView = true;
        } else {
            mShowView = false;
            mZoomFrame.setVisibility(View.GONE);

            mZoom1xBtn.setText("1.0x");
            mZoom1xBtn.setBackgroundResource(R.drawable.prize_zoom_item_background);
            mZoom2xBtn.setText(null);
            mZoom2xBtn.setBackgroundResource(R.drawable.prize_zoom_3x);
            mZoomNightBtn.setBackgroundResource(R.drawable.prize_zoom_night);
            mSelectViewId = mZoom1xBtn.getId();

            mZoom2xBtn.setVisibility(View.VISIBLE);
            mZoom1xBtn.setVisibility(View.VISIBLE);
            mZoomNightBtn.setVisibility(View.VISIBLE);

            mZoomFrame.setBackgroundResource(R.drawable.prize_zoom_background);

        }
    }

    /**
     * Expands the bar with 1.0x selected and makes the requested visibility binding through
     * mShowView. It starts no camera or mode switch.
     */
    public void resetSettings(boolean refreshVisiblity) {
        if (mZoomFrame == null) {
            return;
        }
        resetButtonState();
        mZoomFrame.setVisibility(refreshVisiblity ? View.VISIBLE : View.GONE);
        mShowView = refreshVisiblity;
        mSelectViewId = R.id.prize_zoom_two;
        mIsSingleState = false;
    }

    /**
     * Collapses the bar to a single button showing desText; a null text leaves the bar unchanged.
     * mZoom1xBtn is only non-null after inflation, and mZoomFrame is assigned before it, so the
     * frame exists here.
     */
    public void setZoomText(String desText) {
        if (mZoom1xBtn != null && desText != null) {
            mZoom1xBtn.setText(desText);
            mZoom1xBtn.setBackgroundResource(R.drawable.prize_zoom_select);
            mIsSingleState = true;
            mZoomNightBtn.setVisibility(View.INVISIBLE);
            mZoom2xBtn.setVisibility(View.INVISIBLE);
            mZoomFrame.setBackground(null);
        }
    }

    /**
     * With true, the bar is shown and its selection is rebuilt from the current mode and camera.
     * With false, the ratio is set to 1.0 and the bar is hidden and reset to the 1.0x default.
     */
    public void startPreview(boolean refreshVisiblity) {
        if (mZoomFrame == null) {
            return;
        }
        if (refreshVisiblity) {
            if (mZoomFrame != null) {
                mZoomFrame.setVisibility(View.VISIBLE);
            }
            mShowView = true;
            // The selection follows the mode and camera that preview now: night in night mode,
            // 2.0x on camera "2", else 1.0x.
            resetSettings(true);
            // night is also true in aperture mode, so the night button is highlighted there as
            // well. If it is false and the camera is 2, 2.0x is shown selected with its label.
            boolean night = isNightOrApertureMode();
            if (night || mAppUi.getCameraId() == 2) {
                mZoom1xBtn.setText(null);
                mZoom1xBtn.setBackgroundResource(R.drawable.prize_zoom_1x);
                mZoom2xBtn.setText(night ? null : "2.0x");
                mZoom2xBtn.setBackgroundResource(night ? R.drawable.prize_zoom_3x
                        : R.drawable.prize_zoom_item_background);
                mZoomNightBtn.setBackgroundResource(night ? R.drawable.prize_zoom_night_select
                        : R.drawable.prize_zoom_night);
                mSelectViewId = night ? R.id.prize_zoom_night : R.id.prize_zoom_one;
            }
        } else {
            // The real ratio is reset even when the frame is null.
            mAppUi.setRealRatio(1.0f);
            if (mZoomFrame != null) {
                mZoomFrame.setVisibility(View.GONE);

                mZoom1xBtn.setText("1.0x");
                mZoom1xBtn.setBackgroundResource(R.drawable.prize_zoom_item_background);
                mZoom2xBtn.setText(null);
                mZoom2xBtn.setBackgroundResource(R.drawable.prize_zoom_3x);
                mZoomNightBtn.setBackgroundResource(R.drawable.prize_zoom_night);
                mSelectViewId = mZoom1xBtn.getId();
                mIsSingleState = false;

                mZoom2xBtn.setVisibility(View.VISIBLE);
                mZoom1xBtn.setVisibility(View.VISIBLE);
                mZoomNightBtn.setVisibility(View.VISIBLE);
                mZoomFrame.setBackgroundResource(R.drawable.prize_zoom_background);

            }
            mShowView = false;
        }
    }

    private boolean isNightOrApertureMode() {
        // Returns false when there is no current mode item.
        return mAppUi.getModeItem() != null && (mAppUi.getModeItem().mModeTitle
                == IAppUi.ModeTitle.NIGHTCAM || mAppUi.getModeItem().mModeTitle
                == IAppUi.ModeTitle.APERTURE);
    }

    /**
     * The zoom is sent as its float string, so 2.0f is reported as "2.0". The responder always
     * comes from camera "0"'s monitor, whichever camera is active.
     */
    private void setZoomValue(float zoom) {
        if (mPhotoStatusResponder == null) {
            mPhotoStatusResponder = mApp.getModeManger().getCameraContext().getStatusMonitor("0").getStatusResponder("key_zoom_reset");
        }
        mPhotoStatusResponder.statusChanged("key_zoom_reset", String.valueOf(zoom));
    }

    /**
     * From the collapsed state, this expands the bar straight to the night selection and switches
     * to night mode after 300 ms. Otherwise it delegates to the night button's click.
     */
    public boolean switchNightMode() {
        if (mZoomFrame == null)
            return false;
        if (mIsSingleState) {
            mZoom1xBtn.setText(null);
            mZoom2xBtn.setText(null);
            mZoom1xBtn.setBackgroundResource(R.drawable.prize_zoom_1x);
            mZoom2xBtn.setBackgroundResource(R.drawable.prize_zoom_3x);
            mZoom1xBtn.setVisibility(View.VISIBLE);
            mZoom2xBtn.setVisibility(View.VISIBLE);
            mZoomNightBtn.setBackgroundResource(R.drawable.prize_zoom_night_select);
            mZoomNightBtn.setVisibility(View.VISIBLE);
            mZoomFrame.setBackgroundResource(R.drawable.prize_zoom_background);
            mSelectViewId = mZoomNightBtn.getId();
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAppUi.showSwitchAnimation(false);
                    mAppUi.selectPluginMode(NightCamModeEntry.class.getName(), false, false);
                    mAppUi.showSwitchAnimation(true);
                }
            }, 300);

            mIsSingleState = false;
        } else {
            // performClick goes through onClick. The capture check therefore applies, and if night
            // is already selected only the animation plays.
            mZoomNightBtn.performClick();
        }

        // Returns false on every path.
        return false;
    }

    public void onCameraSelected(String cameraId) {
        // For any camera other than "0", the night camera id or "2", the bar is hidden and reset
        // to its expanded 1.0x look with mShowView cleared. For those three ids, nothing changes
        // here. runOnUiThread runs the block at once when already on the UI thread, and otherwise
        // queues it.
        if (!"0".equals(cameraId)&& !FeatureSwitcher.getNightCameraId().equals(cameraId)  //在后置camera0和夜拍camera模式，变焦view显示
                && !"2".equals(cameraId)) {
            mApp.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mZoomFrame != null) {
                        mZoomFrame.setVisibility(View.GONE);
                    }
                    mShowView = false;
                    mIsSingleState = false;
                    resetButtonState();
                }
            });
        }
    }

}
