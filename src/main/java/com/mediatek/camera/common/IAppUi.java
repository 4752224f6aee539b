package com.mediatek.camera.common;

import android.graphics.Bitmap;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.common.mode.photo.device.PhotoDevice2Controller;
import com.mediatek.camera.feature.setting.zoom.ZoomViewContainer;
import com.mediatek.camera.prize.BottomModeViewController;

/**
 * The camera's main screen as the modes and settings see it.
 */
public interface IAppUi {
    /**
     * The title of a mode.
     */
    enum ModeTitle {
        PHOTO, VIDEO, GROUPPHOTO, TIMELAPSE, SLOWMOTION, PANO, HDR, FACEBEAUTY, SMARTSCAN,
        APERTURE, PICSELFIE, LOWLIGHT, NIGHTCAM, SPORTS, WIDEANGLE, DUALVIDEO, MACRO, FILM,
        REDLIGHT, STARLIGHT, PROVIDEO, GIF, UHD, FILTER, STICKER, HYPERTEXT, PROFESSIONAL
    }

    /**
     * One mode the app offers: its type key, the class name of its entry and its title.
     */
    class ModeItem {
        public String mType;
        public String mModeName;
        public ModeTitle mModeTitle;
        public int mNameRes;
    }

    /**
     * The state of the camera's focus, as the controls that depend on it read it.
     */
    enum FocusState {
        UNKNOWN, FOCUSED
    }

    ViewGroup getModeRootView();

    View getShutterBackground();

    int getShutterBgHeight();

    int getScreenPixHeight();

    int getScreenPixWidth();

    /** The id of the open camera. */
    int getCameraId();

    void updateCameraId(int cameraId);

    /** The current mode. */
    ModeItem getModeItem();

    /** Makes the mode of the given entry class current. */
    void selectPluginMode(String entryClassName, boolean needAnimation, boolean fromMore);

    /** Makes the slide-bar mode at the given index current. */
    void selectModeByIndex(int index);

    boolean isCaptureOrVideo();

    void updateCaptureOrVideoState(boolean busy, String reason);

    /** Called with false before and true after a camera or mode switch. */
    void showSwitchAnimation(boolean end);

    void setRealRatio(float ratio);

    float getRealRatio();

    boolean isMoreViewShow();

    /** True while a camera or mode switch is shown. */
    boolean isAnimationShow();

    void vibrate();

    /** The preview device of the current mode, or null. */
    PhotoDevice2Controller getIDeviceController();

    Size getPreviewSize();

    /** A small copy of the current preview frame, or null; safe on any thread. */
    Bitmap getPreviewBitmap(int width, int height);

    /** The zoom roller of the main screen. */
    ZoomViewContainer getZoomRollerView();
    FocusState getFocusState();

    void setFocusState(FocusState state);

    /** The longest exposure time of the open camera, in seconds (0 where it is not known). */
    double getMaxShutterValue();

    /** The preview's width divided by its height. */
    double getPreviewAspectRatio();

    /** Closes the settings panel. */
    void hideSetting();

    /** Hands the preview's gestures to the listener; lower priority numbers hear them first. */
    void registerGestureListener(IAppUiListener.OnGestureListener listener, int priority);

    void unregisterGestureListener(IAppUiListener.OnGestureListener listener);

    /** The bottom mode bar, which also holds the more modes. */
    BottomModeViewController getBottomModeViewController();

    /** Told that the more-modes list is now shown. */
    void onModeListShow();

    /** False while a pop-up camera moves. */
    boolean isLiftCameraIdle();

    /** True while the camera or mode may be switched. */
    boolean canSwitchCamera();
}
