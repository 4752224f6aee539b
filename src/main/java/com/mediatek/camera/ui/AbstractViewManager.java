package com.mediatek.camera.ui;

import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.common.app.IApp;

/**
 * Base of the managers of the main screen's parts: each holds the app, and shows, hides, enables
 * and pauses its view.
 */
public abstract class AbstractViewManager {
    protected IApp mApp;

    public AbstractViewManager(IApp app, ViewGroup parentView) {
        mApp = app;
    }

    /** The manager's view, or null while it has none. */
    protected abstract View getView();

    public void setVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setEnabled(boolean enabled) {
        View view = getView();
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /** Called when the app pauses. */
    public void onPause() {
    }
}
