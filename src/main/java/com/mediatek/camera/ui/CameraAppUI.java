/*
 * Ties the camera's main screen to the rest of the app: onCreate looks up the views and must run
 * before any other method, since most methods dereference the fields it fills. Modes register
 * shutter listeners, which are kept sorted by priority, and each button event is offered to them
 * in turn until one consumes it. The preview surface goes either to the mode that called
 * setPreviewSize or, with no mode listener, back to the activity as a camera selection. Calls from
 * camera threads are posted to the UI thread with runOnUiThread, and the state those threads read
 * or write is held in volatile fields.
 */
package com.mediatek.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Range;
import android.util.Size;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.IAppUiListener;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.mode.ICameraMode;
import com.mediatek.camera.common.mode.photo.PhotoMode;
import com.mediatek.camera.common.mode.photo.PhotoModeEntry;
import com.mediatek.camera.common.mode.photo.device.PhotoDevice2Controller;
import com.mediatek.camera.common.mode.video.VideoMode;
import com.mediatek.camera.feature.setting.zoom.ZoomSetting;
import com.mediatek.camera.feature.setting.zoom.ZoomViewContainer;
import com.mediatek.camera.feature.setting.zoom.ZoomViewManager;
import com.mediatek.camera.prize.BottomModeViewController;
import com.mediatek.camera.prize.PrizePluginModeManager;
import com.mediatek.camera.ui.prize.PrizeSettingPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's main screen: the preview, the mode root that modes add their views to, the shutter
 * bar and the panels above them.
 */
public class CameraAppUI implements IAppUi {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(CameraAppUI.class.getSimpleName());
    private static final int VIBRATE_MS = 20;
    private final CameraActivity mActivity;
    private TextureView mPreview;
    private ViewGroup mModeRoot;
    private View mShutterBackground;
    /**
     * Created lazily by getPreviewSurface while the preview view has no texture, then reused on
     * later calls.
     */
    private SurfaceTexture mOffscreenTexture;
    /**
     * Written by updateCameraId, onPreviewStarted and onCameraSelected, and read on other threads
     * by the surface callback and getMaxShutterValue.
     */
    private volatile int mCameraId;
    /**
     * Set through updateCaptureOrVideoState; while true, canSwitchCamera answers false.
     */
    private volatile boolean mCaptureOrVideo;
    /**
     * True from animationStart until animationEnd, onPreviewStarted or showSwitchAnimation(true).
     */
    private volatile boolean mAnimationShow;
    private float mRealRatio = 1.0f;
    private GestureDispatcher mGestureDispatcher;
    private BottomModeViewController mBottomModeViewController;
    private ZoomViewContainer mZoomRollerView;
    private ZoomViewManager mZoomViewManager;
    private ZoomSetting mZoomSetting;
    private PrizeSettingPanel mSettingPanel;
    private FocusState mFocusState = FocusState.UNKNOWN;
    /**
     * Runs the hint's auto-hide; those posts carry mHintView as their token so that a newer hint
     * can cancel them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Sorted by descending priority. Every access holds this list's own lock, and callers iterate
     * over copies made by shutterEntries.
     */
    private final List<ShutterEntry> mShutterEntries = new ArrayList<>();
    /**
     * Maps the UI_* type constants to views for setUIVisibility and setUIEnabled. mAllUIViews
     * holds the same views plus the shutter background, for the bulk apply methods.
     */
    private final SparseArray<View> mUIViews = new SparseArray<>();
    private final List<View> mAllUIViews = new ArrayList<>();
    private Button mShutterButton;
    private Button mCloseButton;
    private ImageView mThumbnail;
    private LinearLayout mQuickSwitcher;
    private View mQuickSwitcherOption;
    private TextView mHintView;
    /**
     * Set by setPreviewSize and cleared by clearPreviewStatusListener. While it is null, a new
     * texture makes the activity reselect the camera instead.
     */
    private volatile IAppUiListener.ISurfaceStatusListener mSurfaceStatusListener;
    /**
     * The size the current mode asked for; when null, getPreviewSize falls back to a 4:3 size
     * based on the screen width.
     */
    private volatile Size mModePreviewSize;

    public CameraAppUI(CameraActivity activity) {
        mActivity = activity;
    }

    /** Finds the main screen's views; called once the activity has its layout. */
    public void onCreate() {
        mPreview = mActivity.findViewById(R.id.preview_texture);
        mModeRoot = mActivity.findViewById(R.id.mode_root);
        mShutterBackground = mActivity.findViewById(R.id.shutter_background);
        mGestureDispatcher = new GestureDispatcher(mActivity);
        mPreview.setOnTouchListener(mGestureDispatcher);
        mBottomModeViewController = new BottomModeViewController(mActivity);
        mBottomModeViewController.init();
        mZoomRollerView = mActivity.findViewById(R.id.zoom_view_container);
        mZoomViewManager = new ZoomViewManager(mActivity, mModeRoot);
        mZoomSetting = new ZoomSetting(mActivity, mZoomViewManager);
        mShutterButton = mActivity.findViewById(R.id.shutter_button);
        mCloseButton = mActivity.findViewById(R.id.close_button);
        mThumbnail = mActivity.findViewById(R.id.thumbnail);
        mQuickSwitcher = mActivity.findViewById(R.id.quick_switcher);
        mUIViews.put(UI_SETTING, mActivity.findViewById(R.id.settings_button));
        // The settings button is put into mUIViews first because the panel is built around that
        // view.
        mSettingPanel = new PrizeSettingPanel(mActivity, mUIViews.get(UI_SETTING));
        mUIViews.put(UI_SHUTTER, mShutterButton);
        mUIViews.put(UI_QUICK_SWITCHER, mQuickSwitcher);
        // The flat list is filled after the last put, so a view added to mUIViews later would not
        // take part in applyAllUIEnabled or applyAllUIVisibility.
        for (int i = 0; i < mUIViews.size(); i++) {
            mAllUIViews.add(mUIViews.valueAt(i));
        }
        mAllUIViews.add(mShutterBackground);
        mShutterButton.setOnClickListener(v -> {
            // Entries are tried from the highest priority down, and the first listener that
            // returns true ends the dispatch.
            for (ShutterEntry entry : shutterEntries()) {
                if (entry.mListener.onShutterButtonClick()) {
                    return;
                }
            }
        });
        mShutterButton.setOnLongClickListener(v -> {
            for (ShutterEntry entry : shutterEntries()) {
                if (entry.mListener.onShutterButtonLongPressed()) {
                    // Returning true consumes the long press, so the button's click listener does
                    // not fire for the same press.
                    return true;
                }
            }
            return false;
        });
        mShutterButton.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            // Press and release are passed to the listeners as focus true and false. Returning
            // false leaves click and long-click handling on the button intact.
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_UP) {
                for (ShutterEntry entry : shutterEntries()) {
                    if (entry.mListener.onShutterButtonFocus(
                            action == MotionEvent.ACTION_DOWN)) {
                        break;
                    }
                }
            }
            return false;
        });
        // The close button always returns to photo mode, with no animation.
        mCloseButton.setOnClickListener(v -> selectPluginMode(PhotoModeEntry.class.getName(),
                false, false));
        mPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The volatile field is read once, so a concurrent clearPreviewStatusListener
                // cannot null it between the check and the call.
                IAppUiListener.ISurfaceStatusListener listener = mSurfaceStatusListener;
                if (listener != null) {
                    listener.surfaceAvailable(getPreviewSurface(), width, height);
                    return;
                }
                // Without a mode listener, the activity is told the current camera was selected
                // again so the camera can be reopened on the new texture.
                mActivity.notifyCameraSelected(String.valueOf(mCameraId));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                IAppUiListener.ISurfaceStatusListener listener = mSurfaceStatusListener;
                if (listener != null) {
                    listener.surfaceChanged(getPreviewSurface(), width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                IAppUiListener.ISurfaceStatusListener listener = mSurfaceStatusListener;
                if (listener != null) {
                    listener.surfaceDestroyed(surface, mPreview.getWidth(), mPreview.getHeight());
                }
                // Returning true lets the TextureView release the SurfaceTexture itself once this
                // returns.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void onPause() {
        mZoomViewManager.onPause();
    }

    /** Ends the more modes and their work thread. */
    public void onDestroy() {
        mBottomModeViewController.uninit();
    }

    /**
     * The surface the preview is drawn on: the preview view's, or an offscreen one until the view
     * has its own (the camera is then reopened on it).
     */
    public Surface getPreviewSurface() {
        // A new Surface is wrapped on each call. The buffer takes getPreviewSize, so with no mode
        // size on a screen 1080 px wide it is 1440x1080.
        SurfaceTexture texture = mPreview.getSurfaceTexture();
        if (texture == null) {
            if (mOffscreenTexture == null) {
                mOffscreenTexture = new SurfaceTexture(false);
            }
            texture = mOffscreenTexture;
        }
        Size size = getPreviewSize();
        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        return new Surface(texture);
    }

    /** The preview rectangle in window coordinates. */
    public RectF getPreviewArea() {
        int[] location = new int[2];
        // Location is the view's top-left corner in the window, and the rectangle extends by the
        // view's current size.
        mPreview.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + mPreview.getWidth(),
                location[1] + mPreview.getHeight());
    }

    @Override
    public ViewGroup getModeRootView() {
        return mModeRoot;
    }

    @Override
    public View getShutterBackground() {
        return mShutterBackground;
    }

    @Override
    public int getShutterBgHeight() {
        int height = mShutterBackground.getHeight();
        // Before layout the measured height is 0, so the height from the layout params is used
        // instead.
        return height > 0 ? height : mShutterBackground.getLayoutParams().height;
    }

    @Override
    public int getScreenPixHeight() {
        return mActivity.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getScreenPixWidth() {
        return mActivity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCameraId() {
        return mCameraId;
    }

    @Override
    public void updateCameraId(int cameraId) {
        mCameraId = cameraId;
        // The lens bar shows where photo or night mode previews, on the cameras that keep it.
        ModeTitle title = getModeItem().mModeTitle;
        mZoomViewManager.startPreview(title == ModeTitle.PHOTO || title == ModeTitle.NIGHTCAM);
        mZoomViewManager.onCameraSelected(String.valueOf(cameraId));
        mZoomSetting.onCameraOpened(String.valueOf(cameraId));
    }

    @Override
    public ModeItem getModeItem() {
        return mActivity.getModeManger().getModeItem();
    }

    @Override
    public void selectPluginMode(String entryClassName, boolean needAnimation, boolean fromMore) {
        // needAnimation and fromMore are ignored; only the entry class name selects the mode.
        mActivity.getModeManger().selectMode(entryClassName);
    }

    @Override
    public void selectModeByIndex(int index) {
        // The index counts entries of the comma-separated slide-bar list. For a list of three
        // entries, index 3 or -1 selects nothing.
        String[] modes = PrizePluginModeManager.getSlidebarModes(mActivity).split(",");
        if (index >= 0 && index < modes.length) {
            mActivity.getModeManger().selectMode(modes[index]);
        }
    }

    @Override
    public boolean isCaptureOrVideo() {
        return mCaptureOrVideo;
    }

    @Override
    public void updateCaptureOrVideoState(boolean busy, String reason) {
        mCaptureOrVideo = busy;
    }

    @Override
    public void showSwitchAnimation(boolean end) {
        // end true means the switch animation is over, so isAnimationShow turns false.
        mAnimationShow = !end;
    }

    @Override
    public boolean isAnimationShow() {
        return mAnimationShow;
    }

    @Override
    public void setRealRatio(float ratio) {
        mRealRatio = ratio;
    }

    @Override
    public float getRealRatio() {
        return mRealRatio;
    }

    @Override
    public boolean isMoreViewShow() {
        return mBottomModeViewController.isMoreViewShow();
    }

    @Override
    public void vibrate() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS,
                    VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    @Override
    public PhotoDevice2Controller getIDeviceController() {
        ICameraMode mode = mActivity.getModeManger().getCurrentMode();
        // Only a PhotoMode exposes a device controller; any other current mode gives null.
        return mode instanceof PhotoMode ? ((PhotoMode) mode).getDeviceController() : null;
    }

    @Override
    public Size getPreviewSize() {
        Size modeSize = mModePreviewSize;
        if (modeSize != null) {
            return modeSize;
        }
        int width = getScreenPixWidth();
        // Width-based fallback: a 1080 px wide screen gives 1440x1080, a 4:3 size with the long
        // side first.
        return new Size(width * 4 / 3, width);
    }

    @Override
    public Bitmap getPreviewBitmap(int width, int height) {
        return mPreview.isAvailable() ? mPreview.getBitmap(width, height) : null;
    }

    @Override
    public ZoomViewContainer getZoomRollerView() {
        return mZoomRollerView;
    }

    @Override
    public FocusState getFocusState() {
        return mFocusState;
    }

    @Override
    public void setFocusState(FocusState state) {
        mFocusState = state;
    }

    @Override
    public double getMaxShutterValue() {
        CameraManager manager = (CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // The sensor's exposure range is in nanoseconds and is divided by 1e9 to give seconds,
            // so an upper bound of 32,000,000,000 ns gives 32.0. A missing range, an unknown
            // camera id or an access failure gives 0.
            Range<Long> range = manager.getCameraCharacteristics(String.valueOf(mCameraId))
                    .get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            return range == null ? 0 : range.getUpper() / 1e9;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return 0;
        }
    }

    private List<ShutterEntry> shutterEntries() {
        // The copy lets callers run listeners without holding the lock, and a listener may
        // register or unregister during dispatch without disturbing the loop.
        synchronized (mShutterEntries) {
            return new ArrayList<>(mShutterEntries);
        }
    }

    @Override
    public double getPreviewAspectRatio() {
        Size size = getPreviewSize();
        return (double) size.getWidth() / size.getHeight();
    }

    @Override
    public void registerShutterButton(String shutterType, int imageRes, int priority,
                                      IAppUiListener.OnShutterButtonListener listener) {
        synchronized (mShutterEntries) {
            int index = 0;
            // The new entry goes after every entry whose priority is at least its own, so equal
            // priorities keep their registration order. With priorities [10, 5], adding 7 gives
            // [10, 7, 5] and adding 5 gives [10, 5, 5new].
            while (index < mShutterEntries.size()
                    && mShutterEntries.get(index).mPriority >= priority) {
                index++;
            }
            mShutterEntries.add(index, new ShutterEntry(shutterType, imageRes, priority, listener));
        }
        updateShutterButton();
    }

    @Override
    public void unregisterShutterButton(IAppUiListener.OnShutterButtonListener listener) {
        synchronized (mShutterEntries) {
            // Matches by identity and removes every entry registered with this listener.
            mShutterEntries.removeIf(entry -> entry.mListener == listener);
        }
        updateShutterButton();
    }

    private void updateShutterButton() {
        // The snapshot is taken on the calling thread. The highest-priority entry then sets the
        // button's icon and description, and with no entries the default shutter drawable returns.
        List<ShutterEntry> entries = shutterEntries();
        mActivity.runOnUiThread(() -> {
            if (entries.isEmpty()) {
                mShutterButton.setBackgroundResource(R.drawable.btn_shutter);
                mShutterButton.setContentDescription(null);
            } else {
                mShutterButton.setBackgroundResource(entries.get(0).mImageRes);
                mShutterButton.setContentDescription(entries.get(0).mType);
            }
        });
    }

    @Override
    public void setPreviewSize(int width, int height,
                               IAppUiListener.ISurfaceStatusListener listener) {
        mActivity.runOnUiThread(() -> {
            // Size and listener are stored before surfaceAvailable, so the surface built by
            // getPreviewSurface already has the mode's size. The listener must not be null, as it
            // is called right away.
            mModePreviewSize = new Size(width, height);
            mSurfaceStatusListener = listener;
            listener.surfaceAvailable(getPreviewSurface(), width, height);
        });
    }

    @Override
    public void clearPreviewStatusListener(IAppUiListener.ISurfaceStatusListener listener) {
        // Only the listener currently installed can clear itself, so a late clear from an earlier
        // mode leaves a newer mode's listener and size in place.
        if (mSurfaceStatusListener == listener) {
            mSurfaceStatusListener = null;
            mModePreviewSize = null;
        }
    }

    @Override
    public void setVideoState(VideoMode.VideoState state) {
        // No control of this screen changes with the recording state.
    }

    @Override
    public void onPreviewStarted(String cameraId) {
        // The id must be a decimal integer string, or parseInt throws NumberFormatException. A
        // started preview also ends the switch animation state.
        mCameraId = Integer.parseInt(cameraId);
        showSwitchAnimation(true);
    }

    @Override
    public void onCameraSelected(String cameraId) {
        mCameraId = Integer.parseInt(cameraId);
    }

    @Override
    public void animationStart(AnimationType type, AnimationData data) {
        showSwitchAnimation(false);
    }

    @Override
    public void animationEnd(AnimationType type) {
        showSwitchAnimation(true);
    }

    @Override
    public void applyAllUIEnabled(boolean enabled) {
        mActivity.runOnUiThread(() -> {
            for (View view : mAllUIViews) {
                view.setEnabled(enabled);
            }
            // The zoom view is handled through its manager because it is not part of mAllUIViews.
            mZoomViewManager.setEnabled(enabled);
        });
    }

    @Override
    public void applyAllUIVisibility(int visibility) {
        mActivity.runOnUiThread(() -> {
            for (View view : mAllUIViews) {
                view.setVisibility(visibility);
            }
            mZoomViewManager.setVisibility(visibility);
        });
    }

    @Override
    public void setUIVisibility(int uiType, int visibility) {
        // A type never put into mUIViews gives null from the SparseArray and is ignored.
        View view = mUIViews.get(uiType);
        if (view != null) {
            mActivity.runOnUiThread(() -> view.setVisibility(visibility));
        }
    }

    @Override
    public void setUIEnabled(int uiType, boolean enabled) {
        View view = mUIViews.get(uiType);
        if (view != null) {
            mActivity.runOnUiThread(() -> view.setEnabled(enabled));
        }
    }

    @Override
    public void showCloseButton(boolean show, String text) {
        mActivity.runOnUiThread(() -> {
            mCloseButton.setText(text);
            mCloseButton.setVisibility(show ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void showCloseButton(boolean show, String text, boolean animation, boolean enable) {
        // The animation flag is ignored; text and visibility are posted first, then the enabled
        // state.
        showCloseButton(show, text);
        setCloseButtonEnable(enable);
    }

    @Override
    public void setCloseButtonEnable(boolean enabled) {
        mActivity.runOnUiThread(() -> mCloseButton.setEnabled(enabled));
    }

    @Override
    public void showMoreIcon(boolean show) {
        // Showing the more icon hides the close button. Passing false changes nothing.
        if (show) {
            mActivity.runOnUiThread(() -> mCloseButton.setVisibility(View.GONE));
        }
    }

    @Override
    public void hideSavingDialog() {
        // The main screen shows no saving dialog: files are saved in the background.
    }

    @Override
    public void hideSetting() {
        mActivity.runOnUiThread(mSettingPanel::hide);
    }

    @Override
    public void setVolumekeyState(int state) {
        // The volume keys reach the mode through the activity; this screen keeps no key state.
    }

    @Override
    public void showScreenHint(HintInfo hintInfo, int topMargin) {
        mActivity.runOnUiThread(() -> {
            // The hint view is made once, added to the mode root at the top centre, and reused for
            // later hints.
            if (mHintView == null) {
                mHintView = new TextView(mActivity);
                mHintView.setTextColor(Color.WHITE);
                mHintView.setGravity(Gravity.CENTER);
                mModeRoot.addView(mHintView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            }
            ((FrameLayout.LayoutParams) mHintView.getLayoutParams()).topMargin = topMargin;
            mHintView.setText(hintInfo.mHintText);
            mHintView.setBackground(hintInfo.mBackground);
            mHintView.setVisibility(View.VISIBLE);
            mHintView.requestLayout();
            // Drops any auto-hide still pending from an earlier hint, so an old timer cannot hide
            // this hint early.
            mMainHandler.removeCallbacksAndMessages(mHintView);
            if (hintInfo.mType == HintType.TYPE_AUTO_HIDE) {
                // Only auto-hide hints are timed. With mDelayTime 2000 the view is hidden 2 s
                // after this point, unless another hint arrives first.
                mMainHandler.postAtTime(() -> mHintView.setVisibility(View.GONE), mHintView,
                        SystemClock.uptimeMillis() + hintInfo.mDelayTime);
            }
        });
    }

    @Override
    public int getThumbnailViewWidth() {
        int width = mThumbnail.getWidth();
        // Before layout the width is 0, so the layout params width is used instead.
        return width > 0 ? width : mThumbnail.getLayoutParams().width;
    }

    @Override
    public void setMirrorEnable(boolean mirror) {
        // Mirroring flips the thumbnail horizontally with a scale of -1.
        mActivity.runOnUiThread(() -> mThumbnail.setScaleX(mirror ? -1f : 1f));
    }

    @Override
    public void updateThumbnail(Bitmap bitmap) {
        mActivity.runOnUiThread(() -> mThumbnail.setImageBitmap(bitmap));
    }

    @Override
    public boolean isNotchScreen() {
        WindowInsets insets = mActivity.getWindow().getDecorView().getRootWindowInsets();
        // Counts as a notch screen only when the window reports a display cutout. Before the decor
        // view has insets, the result is false.
        return insets != null && insets.getDisplayCutout() != null;
    }

    @Override
    public int getShutterMarginBottom() {
        // Centres the shutter button vertically in its bar: a 300 px bar and a 200 px button give
        // a margin of 50.
        return (getShutterBgHeight() - mActivity.getResources().getDimensionPixelSize(
                R.dimen.shutter_button_size)) / 2;
    }

    @Override
    public void addToQuickSwitcher(View view, int priority) {
        mActivity.runOnUiThread(() -> {
            // The priority is kept as a tag under the switcher's id, and children are kept in
            // ascending priority, after equal ones. With children 1 and 3, priority 2 goes between
            // them. Each child must have been added here, because every child's tag is cast to
            // int.
            view.setTag(R.id.quick_switcher, priority);
            int index = 0;
            while (index < mQuickSwitcher.getChildCount() && (int) mQuickSwitcher.getChildAt(index)
                    .getTag(R.id.quick_switcher) <= priority) {
                index++;
            }
            // Adding does not change the switcher's visibility; updateQuickSwitcher does that.
            mQuickSwitcher.addView(view, index);
        });
    }

    @Override
    public void removeFromQuickSwitcher(View view) {
        mActivity.runOnUiThread(() -> {
            // After removal the switcher is hidden if it has no children left.
            mQuickSwitcher.removeView(view);
            updateQuickSwitcher();
        });
    }

    @Override
    public void updateQuickSwitcher() {
        mActivity.runOnUiThread(() -> mQuickSwitcher.setVisibility(
                mQuickSwitcher.getChildCount() > 0 ? View.VISIBLE : View.GONE));
    }

    @Override
    public void showQuickSwitcherOption(View optionView) {
        mActivity.runOnUiThread(() -> {
            // Only one option view is shown at a time; any earlier one is removed from the mode
            // root first.
            hideOption();
            mQuickSwitcherOption = optionView;
            mModeRoot.addView(optionView);
        });
    }

    @Override
    public void hideQuickSwitcherOption() {
        mActivity.runOnUiThread(this::hideOption);
    }

    private void hideOption() {
        if (mQuickSwitcherOption != null) {
            mModeRoot.removeView(mQuickSwitcherOption);
            mQuickSwitcherOption = null;
        }
    }

    /**
     * A mode's shutter: its type, icon, priority and listener.
     */
    private static class ShutterEntry {
        /**
         * Used as the shutter button's content description while this entry is the
         * highest-priority one.
         */
        private final String mType;
        private final int mImageRes;
        private final int mPriority;
        private final IAppUiListener.OnShutterButtonListener mListener;

        ShutterEntry(String type, int imageRes, int priority,
                     IAppUiListener.OnShutterButtonListener listener) {
            mType = type;
            mImageRes = imageRes;
            mPriority = priority;
            mListener = listener;
        }
    }

    @Override
    public void registerGestureListener(IAppUiListener.OnGestureListener listener, int priority) {
        // Gestures on the preview reach the dispatcher installed as its touch listener in
        // onCreate.
        mGestureDispatcher.register(listener, priority);
    }

    @Override
    public void unregisterGestureListener(IAppUiListener.OnGestureListener listener) {
        mGestureDispatcher.unregister(listener);
    }

    @Override
    public BottomModeViewController getBottomModeViewController() {
        return mBottomModeViewController;
    }

    /** The slide panel covers the shutter bar and the mode bar once open; nothing else moves. */
    @Override
    public void onModeListShow() {
        LogHelper.d(TAG, "mode list shown");
    }

    /** This camera has no pop-up camera, so it is always idle. */
    @Override
    public boolean isLiftCameraIdle() {
        return true;
    }

    @Override
    public boolean canSwitchCamera() {
        // Switching is refused while a capture or recording is in progress.
        return !mCaptureOrVideo;
    }

    /** The program holds no filter panel, so it is never open. */
    @Override
    public boolean isFilterShow() {
        return false;
    }

    @Override
    public int getBackgroundColor() {
        return mActivity.getColor(R.color.shutter_background);
    }

    @Override
    public void tintViewColor(View view, boolean selected) {
        TypedValue value = new TypedValue();
        // Picks the theme's selected or normal text colour. Text views get it as their text colour
        // and image views as a multiply colour filter; any other view is left unchanged.
        mActivity.getTheme().resolveAttribute(selected ? R.attr.settings_selected_text_color
                : R.attr.settings_normal_text_color, value, true);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(value.data);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(value.data, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public int getPicselfieStrength() {
        return PrizePluginModeManager.getPicselfValue(mActivity, 7);
    }
}
