/*
 * Keeps the current camera mode and its mode item, and runs the mode's life cycle. create selects
 * the default item, and selectMode finds an item by entry name or type among the API2 mode items.
 * On a switch, the old mode is paused (only while resumed) and uninitialised before the new one is
 * initialised, and it is resumed only if mResumed is set. Resume, pause, destroy and the input and
 * orientation events all go to the current mode. Each boolean handler returns false when no mode
 * is set.
 */
package com.mediatek.camera.common.mode;

import android.view.KeyEvent;

import com.mediatek.camera.common.CameraContext;
import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.device.CameraDeviceManagerFactory.CameraApi;
import com.mediatek.camera.common.mode.dualvideo.DualVideoMode;
import com.mediatek.camera.common.mode.photo.PhotoMode;
import com.mediatek.camera.common.mode.picselfie.PicselfieMode;
import com.mediatek.camera.common.mode.professional.ProfessionalMode;
import com.mireto.camera.feature.mode.timelapse.TimeLapseMode;
import com.mitaren.camera.feature.mode.sticker.StickerMode;

import java.util.Collections;

/**
 * Owns the current mode. A mode item is selected by its entry class name or its type; where the
 * program holds code for the type, the manager creates that mode, else the photo mode runs it.
 */
public class ModeManager {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(ModeManager.class.getSimpleName());
    private static final String DEFAULT_MODE = "Picture";
    private final IApp mApp;
    private final CameraContext mCameraContext;
    private IAppUi.ModeItem mModeItem;
    private ICameraMode mMode;
    private boolean mResumed;

    public ModeManager(IApp app) {
        mApp = app;
        mCameraContext = new CameraContext(app.getActivity());
    }

    public ICameraContext getCameraContext() {
        return mCameraContext;
    }

    public IAppUi.ModeItem getModeItem() {
        return mModeItem;
    }

    public ICameraMode getCurrentMode() {
        return mMode;
    }

    /** Starts the default mode. */
    public void create() {
        selectMode(DEFAULT_MODE);
    }

    /** Makes the mode whose entry class name or type is given current; false if none is known. */
    public boolean selectMode(String entryOrType) {
        for (IAppUi.ModeItem item : mCameraContext.getFeatureProvider()
                .getAllModeItems(CameraApi.API2)) {
            // The first item in the provider's order whose entry name or type equals the string
            // wins. For example, "Picture" matches an item whose mModeName or mType is "Picture".
            if (item.mModeName.equals(entryOrType) || item.mType.equals(entryOrType)) {
                selectMode(item);
                // Runs even when the item was already current and the private selectMode changed
                // nothing.
                mApp.getAppUi().getBottomModeViewController().onModeSelected();
                return true;
            }
        }
        LogHelper.w(TAG, "unknown mode " + entryOrType);
        return false;
    }

    private void selectMode(IAppUi.ModeItem item) {
        // Reselecting the same item instance leaves the running mode untouched.
        if (item == mModeItem) {
            return;
        }
        LogHelper.i(TAG, "select mode " + item.mType);
        IAppUi.ModeItem old = mModeItem;
        mModeItem = item;
        ICameraMode next = createMode(item.mType);
        // A type with no code of its own keeps a running plain PhotoMode; only mModeItem changes.
        // A subclass such as PicselfieMode fails this exact class check, so it is replaced by a
        // new PhotoMode below.
        if (next == null && mMode != null && mMode.getClass() == PhotoMode.class) {
            // The preview goes on as the new type's: the screen updates as when a camera opens.
            mApp.getAppUi().updateCameraId(mApp.getAppUi().getCameraId());
            return;
        }
        if (next == null) {
            next = new PhotoMode();
        }
        if (mMode != null) {
            // The old mode is paused only if resumed, so it isn't paused twice, but unInit always
            // follows.
            if (mResumed) {
                mMode.pause(currentUsage());
            }
            mMode.unInit();
        }
        mMode = next;
        // isFromLaunch is true only for the first selection, when no item was current.
        mMode.init(mApp, mCameraContext, old == null);
        // A mode selected while paused gets its resume later from resume().
        if (mResumed) {
            mMode.resume(currentUsage());
        }
    }

    /** The mode the program holds for a type, or null where the photo mode runs it. */
    private ICameraMode createMode(String type) {
        // Unlisted types return null; for example, "Video" falls back to PhotoMode in selectMode.
        switch (type) {
            case "Professional":
                return new ProfessionalMode();
            case "TimeLapse":
                return new TimeLapseMode();
            case "Picselfie":
                return new PicselfieMode();
            case "DualVideo":
                return new DualVideoMode();
            case "Sticker":
                return new StickerMode();
            default:
                return null;
        }
    }

    public void resume() {
        mResumed = true;
        if (mMode != null) {
            mMode.resume(currentUsage());
        }
    }

    public void pause() {
        mResumed = false;
        if (mMode != null) {
            mMode.pause(currentUsage());
        }
    }

    public void destroy() {
        if (mMode != null) {
            mMode.unInit();
            mMode = null;
        }
        // The media saver is released even when no mode was current.
        mCameraContext.getMediaSaver().release();
    }

    /** Hands the camera switch to the current mode. */
    public boolean onCameraSelected(String cameraId) {
        return mMode != null && mMode.onCameraSelected(cameraId);
    }

    public boolean onBackPressed() {
        return mMode != null && mMode.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mMode != null && mMode.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mMode != null && mMode.onKeyUp(keyCode, event);
    }

    public boolean onUserInteraction() {
        return mMode != null && mMode.onUserInteraction();
    }

    public void onOrientationChanged(int orientation) {
        if (mMode != null) {
            mMode.onOrientationChanged(orientation);
        }
    }

    public void onSettingShow(boolean show) {
        if (mMode != null) {
            mMode.onSettingShow(show);
        }
    }

    /**
     * Wraps the UI's current camera id in a one-element usage, e.g. camera 0 gives ["0"].
     */
    private DeviceUsage currentUsage() {
        return new DeviceUsage(Collections.singletonList(
                String.valueOf(mApp.getAppUi().getCameraId())));
    }
}
