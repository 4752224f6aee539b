package com.mediatek.camera.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.common.mode.photo.device.PhotoDevice2Controller;
import com.mediatek.camera.feature.setting.zoom.ZoomViewContainer;
import com.mediatek.camera.common.mode.video.VideoMode;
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

    /**
     * What a camera or mode switch animation shows: a preview frame and how to turn it.
     */
    class AnimationData {
        public byte[] mData;
        public int mWidth;
        public int mHeight;
        public int mFormat;
        public int mOrientation;
        public boolean mIsMirror;
    }

    /**
     * The switch animations.
     */
    enum AnimationType {
        TYPE_SWITCH_CAMERA,
        TYPE_SWITCH_MODE
    }

    /**
     * How a screen hint hides.
     */
    enum HintType {
        TYPE_AUTO_HIDE
    }

    /**
     * A hint shown on the screen: its text, background, and how and when it hides.
     */
    class HintInfo {
        public String mHintText;
        public Drawable mBackground;
        public HintType mType;
        public int mDelayTime;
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

    /**
     * Joins a mode's shutter to the shutter button: the button shows the icon of the listener of
     * highest priority, and a tap asks the listeners from the highest priority down.
     */
    void registerShutterButton(String shutterType, int imageRes, int priority,
                               IAppUiListener.OnShutterButtonListener listener);

    void unregisterShutterButton(IAppUiListener.OnShutterButtonListener listener);

    /**
     * Sets the size of the preview surface and hands the surface to the listener
     * (surfaceAvailable now, then surfaceChanged/surfaceDestroyed as the preview view goes).
     */
    void setPreviewSize(int width, int height, IAppUiListener.ISurfaceStatusListener listener);

    void clearPreviewStatusListener(IAppUiListener.ISurfaceStatusListener listener);

    void setVideoState(VideoMode.VideoState state);

    void onPreviewStarted(String cameraId);

    void onCameraSelected(String cameraId);

    void animationStart(AnimationType type, AnimationData data);

    void animationEnd(AnimationType type);

    /** Enables or disables all the main screen's controls. */
    void applyAllUIEnabled(boolean enabled);

    /** Shows or hides all the main screen's controls. */
    void applyAllUIVisibility(int visibility);

    /** The controls that setUIVisibility and setUIEnabled take. */
    int UI_SETTING = 3;
    int UI_SHUTTER = 5;
    int UI_QUICK_SWITCHER = 7;
    /** The camera switcher, which is not on this screen. */
    int UI_CAMERA_SWITCHER = 10;

    /** Shows or hides one control: UI_SETTING, UI_SHUTTER or UI_QUICK_SWITCHER. */
    void setUIVisibility(int uiType, int visibility);

    void setUIEnabled(int uiType, boolean enabled);

    /** The close button that leaves a mode entered from the more modes, with the mode's name. */
    void showCloseButton(boolean show, String text);

    /** As the two-argument form; the last one enables the button (there is no animation). */
    void showCloseButton(boolean show, String text, boolean animation, boolean enable);

    void setCloseButtonEnable(boolean enabled);

    /** With true the more-modes entry takes the close button's place again. */
    void showMoreIcon(boolean show);

    void hideSavingDialog();

    /** Closes the settings panel. */
    void hideSetting();

    void setVolumekeyState(int state);

    void showScreenHint(HintInfo hintInfo, int topMargin);

    int getThumbnailViewWidth();

    void setMirrorEnable(boolean mirror);

    /** Shows the newest saved file's thumbnail; null clears it. */
    void updateThumbnail(Bitmap bitmap);

    boolean isNotchScreen();

    /** The distance from the screen's bottom to the shutter button's, in pixels. */
    int getShutterMarginBottom();

    /** Adds a mode's icon to the quick switcher row, ordered by priority. */
    void addToQuickSwitcher(View view, int priority);

    void removeFromQuickSwitcher(View view);

    /** Shows the quick switcher row when it holds icons. */
    void updateQuickSwitcher();

    /** Shows an option panel (FrameLayout params) under the quick switcher. */
    void showQuickSwitcherOption(View optionView);

    void hideQuickSwitcherOption();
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

    /** True while the filter panel is open. */
    boolean isFilterShow();

    /** The background colour of the panels that modes show over the preview. */
    int getBackgroundColor();

    /** Colours a panel's icon or text in the theme's selected or normal colour. */
    void tintViewColor(View view, boolean selected);

    /** The background blur level of the picselfie mode, 1 to 7. */
    int getPicselfieStrength();
}
