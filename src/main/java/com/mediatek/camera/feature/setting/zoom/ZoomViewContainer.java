package com.mediatek.camera.feature.setting.zoom;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Range;
import android.view.View;
import android.widget.FrameLayout;

import com.mediatek.camera.R;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.ui.CameraAppUI;

/**
 * A {@link ZoomViewContainer} is a container to store
 * {@link ZoomRollerView}, {@link ZoomClickLayout}.
 * In OnFinishInflate
 * will find them and initialize it.
 */
public class ZoomViewContainer extends FrameLayout {
    /**
     * Settings given before inflation are kept in fields and applied in onFinishInflate. Later
     * calls forward to the child views directly.
     */
    private static final LogUtil.Tag TAG = new LogUtil.Tag(ZoomViewContainer.class.getSimpleName());
    private ZoomRollerView mZoomRollerView;
    private ZoomClickLayout mZoomClickLayout;
    private Range<Float> mZoomRange;
    /**
     * The value the roller and stops start from before any update arrives.
     */
    private float mCurrentValue = 1.0F;
    private ValueChangedCallback mValueChangedCallback;
    private ZoomRollerView.ViewModeChangedCallback mViewModeCallback;
    private int mProPanelHeight;
    private VideoStateCallback mVideoStateCallback;
    private OnVibrateRequestCallback mVibrateRequestCallback;
    private boolean mCanShowZoom = true;
    private boolean mRestoreVisible;
    private CameraAppUI mAppUI;
    private boolean mIsContinueShot;
    /**
     * Whether the current mode support zoom or not.The default value is true.
     * The value is set by {@link #setZoomSupport(boolean)} method.
     */
    private boolean mIsZoomSupport = true;

    /**
     * Whether the current setting show or not.The default value is false.
     * The value is set by {@link #setSettingShow(boolean)} method.
     */
    private boolean mIsSettingShow = false;

    public interface VideoStateCallback {
        /**
         * Handle it when video state changed.
         */
        void onVideoStateChanged();
    }

    public ZoomViewContainer(Context context) {
        super(context);
    }

    public ZoomViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain both ids. If one is missing, the next call on it throws.
        mZoomRollerView = (ZoomRollerView) findViewById(R.id.roller_skating_view);
        if (mAppUI != null) {
            mZoomRollerView.setCameraApp(mAppUI);
        }
        if (mZoomRange != null) {
            mZoomRollerView.setRange(mZoomRange);
        }
        mZoomRollerView.setCurrentValue(mCurrentValue, false);
        mZoomRollerView.setProPanelViewHeight(mProPanelHeight);
        if (mValueChangedCallback != null) {
            mZoomRollerView.setValueChangedCallback(mValueChangedCallback);
        }
        if (mViewModeCallback != null) {
            mZoomRollerView.setViewModeCallback(mViewModeCallback);
        }
        mZoomClickLayout = (ZoomClickLayout) findViewById(R.id.zoom_click_layout);
        // A range stored before inflation builds the stops; then the starting value is
        // highlighted. If no range has been set yet, nothing lights.
        if (mZoomRange != null) {
            mZoomClickLayout.updateZoomRange(mZoomRange.getLower(), mZoomRange.getUpper());
        }
        mZoomClickLayout.updateText(mCurrentValue);
        if (mValueChangedCallback != null) {
            mZoomClickLayout.setValueChangedCallback(mValueChangedCallback);
        }
        //link the roller view and the click layout to each other.
        mZoomRollerView.setClickView(mZoomClickLayout);
        mZoomClickLayout.setRollerView(mZoomRollerView);
        // Re-applies the vibrate callback now that both children exist.
        setVibrateRequestCallback(mVibrateRequestCallback);
    }


    /**
     * May run later when called off the main thread. mZoomRange is stored only after the children
     * are updated.
     */
    public void updateZoomRange(Range<Float> range) {
        runOnUIThread(() -> {
            if (mZoomRollerView != null) {
                mZoomRollerView.setRange(range);
            }
            if (mZoomClickLayout != null) {
                mZoomClickLayout.updateZoomRange(range.getLower(),
                        range.getUpper());
            }
            mZoomRange = range;
        });
    }

    /**
     * Like updateZoomRange, this is applied asynchronously off the main thread, so a read of
     * mCurrentValue right after the call may be stale.
     */
    public void updateZoomValue(float value, boolean needAnim) {
        runOnUIThread(() -> {
            if (mZoomRollerView != null) {
                mZoomRollerView.setCurrentValue(value, needAnim);
            }
            if (mZoomClickLayout != null) {
                mZoomClickLayout.updateText(value);
            }
            mCurrentValue = value;
        });
    }

    /**
     * Unlike the update methods, this is not moved to the UI thread.
     */
    public void setValueChangedCallback(ValueChangedCallback callback) {
        mValueChangedCallback = callback;
        if (mZoomRollerView != null) {
            mZoomRollerView.setValueChangedCallback(callback);
        }
        if (mZoomClickLayout != null) {
            mZoomClickLayout.setValueChangedCallback(callback);
        }
    }

    public void setViewModeChangedCallback(ZoomRollerView.ViewModeChangedCallback callback) {
        if (mZoomRollerView != null) {
            mZoomRollerView.setViewModeCallback(callback);
        }
        mViewModeCallback = callback;
    }

    public void setProPanelViewHeight(int height) {
        mProPanelHeight = height;
        if (mZoomRollerView != null) {
            mZoomRollerView.setProPanelViewHeight(height);
        }
    }

    public void orientationChanged(int orientation) {
        if (mZoomRollerView != null) {
            mZoomRollerView.setOrientation(orientation, true);
        }
        if (mZoomClickLayout != null) {
            mZoomClickLayout.orientationChanged(orientation);
        }
    }

    /**
     * Propagates to both children. The roller and stops stop reacting while disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mZoomRollerView != null) {
            mZoomRollerView.setEnabled(enabled);
        }
        if (mZoomClickLayout != null) {
            mZoomClickLayout.setEnabled(enabled);
        }
    }

    /**
     * Capture is blocked while the roller is rolling. With no roller, it is allowed.
     */
    public boolean canCapture() {
        if (mZoomRollerView != null) {
            return !mZoomRollerView.isRolling();
        }
        return true;
    }

    public void hideRollerView() {
        LogHelper.d(TAG, "hideRollerView");
        runOnUIThread(() -> {
            if (mZoomRollerView != null) {
                mZoomRollerView.hideRollerView();
            }
        });
    }

    private boolean mIsRecording;

    /**
     * Only actual transitions notify. The flag changes on the caller's thread, but the callback
     * runs on the UI thread.
     */
    public void setRecording(boolean isRecording) {
        if (mIsRecording != isRecording) {
            mIsRecording = isRecording;
            runOnUIThread(() -> {
                if (mVideoStateCallback != null) {
                    mVideoStateCallback.onVideoStateChanged();
                }
            });
        }
    }

    public void setVideoStateCallback(VideoStateCallback callback) {
        mVideoStateCallback = callback;
    }

    public void setCanShowZoom(boolean canShow) {
        mCanShowZoom = canShow;
    }

    /**
     * Hiding always passes. The flags are checked only here, so changing one later does not show
     * or hide the view by itself.
     */
    @Override
    public void setVisibility(int visibility) {
        //don't become visible when zoom can't be shown, settings are shown,
        // or continuous shot is running.
        if (visibility == VISIBLE && (!mCanShowZoom || mIsSettingShow || mIsContinueShot)) {
            return;
        }
        super.setVisibility(visibility);
    }

    public void setVibrateRequestCallback(OnVibrateRequestCallback callback) {
        mVibrateRequestCallback = callback;
        if (mZoomRollerView != null) {
            mZoomRollerView.setVibrateCallback(callback);
        }
        if (mZoomClickLayout != null) {
            mZoomClickLayout.setVibrateRequestCallback(callback);
        }
    }

    public void setZoomSupport(boolean support) {
        mIsZoomSupport = support;
    }

    public boolean isZoomSupport() {
        return mIsZoomSupport;
    }

    public void setSettingShow(boolean show) {
        mIsSettingShow = show;
    }

    public boolean isSettingShow() {
        return mIsSettingShow;
    }

    /**
     * Get the current roller view setting total height.
     *
     * @return The current roller view setting total height. If the roller view null, return 0;
     */
    public int getZoomPanelHeight() {
        if (mZoomRollerView != null) {
            return mZoomRollerView.getZoomPanelHeight();
        }
        return 0;
    }

    /**
     * Pass the current preview ratio to the roller view.
     *
     * @param previewRatio
     *         The preview ratio.
     */
    public void setPreviewRatio(double previewRatio) {
        if (mZoomRollerView != null) {
            mZoomRollerView.setPreviewRatio(previewRatio);
        }
    }

    /**
     * is continuous shot or not.
     *
     * @param isContinueShot
     *         True, is continuous shot.
     */
    public void setIsContinueShot(boolean isContinueShot) {
        mIsContinueShot = isContinueShot;
    }

    /**
     * Show the view, if it is display already, this method has no effect.
     */
    public void show() {
        // Goes through the setVisibility override, so the blocking flags still apply.
        LogHelper.d(TAG, "show");
        runOnUIThread(()-> setVisibility(View.VISIBLE));
    }

    /**
     * Hide the view, if it is hided already, this method has no effect.
     */
    public void hide() {
        LogHelper.d(TAG, "hide");
        runOnUIThread(()-> setVisibility(View.GONE));
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void setRestoreVisible(boolean restoreVisible) {
        // The request is sticky. Passing false never clears it; only a successful restore does.
        mRestoreVisible = mRestoreVisible || restoreVisible;
    }

    /**
     * Show the view again if a restore was requested.
     */
    public void restore() {
        // The flag is kept if show() was blocked by a flag, so a later restore can retry. Off the
        // main thread, show() is posted, so this check may still see the old visibility and leave
        // the flag set.
        if (mRestoreVisible) {
            show();
            if (getVisibility() == View.VISIBLE) {
                mRestoreVisible = false;
            }
        }
    }

    /**
     * On the main thread this runs synchronously, so its effects are visible on return. Otherwise
     * it is queued on this view and runs later, in posting order.
     */
    private void runOnUIThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * Set the camera app.
     *
     * @param appUI
     *         The camera app.
     */
    public void setCameraApp(CameraAppUI appUI) {
        mAppUI = appUI;
        if (mZoomRollerView != null) {
            mZoomRollerView.setCameraApp(appUI);
        }
    }
}
