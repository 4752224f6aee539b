package com.mediatek.camera.feature.setting.professional;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.R;
import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.common.relation.StatusMonitor;

/**
 * Base of the controllers of the professional panels. A controller inflates its panel, shows it
 * in the panel container above the control bar while its item is selected, hands the values
 * picked to the parameter listener and shows them in its item through the callback. The panel's
 * auto view, where it has one, resets it to auto; reset does the same.
 */
public abstract class BasePanelViewController {
    protected IApp mApp;
    protected Context mContext;
    protected DataStore mDataStore;
    protected StatusMonitor mStatusMonitor;
    protected View mPanelView;
    protected PanelType mType;
    protected View mPanelContainerView;
    private final OnValueUpdateCallback mCallback;
    private ParameterUpdateListener mParameterListener;
    private View mAutoView;

    /**
     * Shows a panel's current value in its item.
     */
    public interface OnValueUpdateCallback {
        /** The value as text, and the icon that stands for it where iconId is not 0. */
        void onValueUpdate(String value, int iconId);
    }

    public BasePanelViewController(IApp app, Context context, OnValueUpdateCallback callback) {
        mApp = app;
        mContext = context;
        mCallback = callback;
        ICameraContext cameraContext = app.getModeManger().getCameraContext();
        mDataStore = cameraContext.getDataStore();
        mStatusMonitor = cameraContext.getStatusMonitor(
                String.valueOf(app.getAppUi().getCameraId()));
    }

    protected abstract int getLayoutId();

    protected abstract int getAutoViewId();

    /** The stored value of the panel. */
    protected abstract String getCurrentValue();

    /** Shows the stored value in the panel and its item. */
    public abstract void restore();

    /** Inflates the panel and wires its auto view. */
    public void init() {
        mPanelView = LayoutInflater.from(mContext).inflate(getLayoutId(),
                mApp.getActivity().findViewById(R.id.pro_panel_container), false);
        mAutoView = mPanelView.findViewById(getAutoViewId());
        if (mAutoView != null) {
            mAutoView.setVisibility(showAutoView() ? View.VISIBLE : View.GONE);
            mAutoView.setOnClickListener(view -> onAutoClicked());
        }
    }

    /** A value the camera runs with; panels that follow such values override this. */
    public void updateValue(float value) {
    }

    public void setEnabled(boolean enabled) {
        if (mPanelView != null) {
            mPanelView.setEnabled(enabled);
        }
        if (mAutoView != null) {
            mAutoView.setEnabled(enabled);
        }
    }

    public boolean isAuto(String value) {
        return "auto".equals(value);
    }

    protected boolean showAutoView() {
        return false;
    }

    protected void onAutoClicked() {
        setAutoViewSelected(true);
        notifyValueUpdate(mContext.getString(R.string.pref_promode_value_auto));
    }

    /** Returns the panel to its default. */
    public void reset() {
        onAutoClicked();
    }

    protected void notifyValueUpdate(String value) {
        notifyValueUpdate(value, 0);
    }

    protected void notifyValueUpdate(String value, int iconId) {
        if (mCallback != null) {
            mCallback.onValueUpdate(value, iconId);
        }
    }

    protected <T> void setParameterRequest(CaptureRequest.Key<T> key, T value) {
        if (mParameterListener != null) {
            mParameterListener.onParameterUpdated(key, value);
        }
    }

    protected void setParameterRequest(CaptureRequest.Key<int[]> key, int[] value) {
        if (mParameterListener != null) {
            mParameterListener.onParameterUpdated(key, value);
        }
    }

    /** isRepeating false only stages the value; the next request that applies takes it along. */
    protected <T> void setParameterRequest(CaptureRequest.Key<T> key, T value,
                                           boolean isRepeating) {
        if (mParameterListener != null) {
            mParameterListener.onParameterUpdated(key, value, isRepeating);
        }
    }

    protected String getCameraScope() {
        return mDataStore.getCameraScope(mApp.getAppUi().getCameraId());
    }

    protected void vibrate() {
        mApp.getAppUi().vibrate();
    }

    protected void setAutoViewSelected(boolean selected) {
        if (mAutoView != null) {
            mAutoView.setSelected(selected);
        }
    }

    /** Shows the panel in the panel container; nothing happens if it is shown already. */
    public void attachView() {
        ViewGroup container = mApp.getActivity().findViewById(R.id.pro_panel_container);
        if (mPanelView.getParent() == null) {
            container.addView(mPanelView);
        }
        mPanelContainerView = container;
    }

    public void detachView() {
        if (mPanelView.getParent() != null) {
            ((ViewGroup) mPanelView.getParent()).removeView(mPanelView);
        }
    }

    public void setSoundEffects(boolean enable) {
        if (mAutoView != null) {
            mAutoView.setSoundEffectsEnabled(enable);
        }
    }

    /** Null stops handing on the values. */
    public void setParameterListener(ParameterUpdateListener listener) {
        mParameterListener = listener;
    }
}
