package com.mediatek.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.IAppUiListener;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.mode.ICameraMode;
import com.mediatek.camera.common.mode.photo.PhotoMode;
import com.mediatek.camera.common.mode.photo.device.PhotoDevice2Controller;
import com.mediatek.camera.feature.setting.zoom.ZoomSetting;
import com.mediatek.camera.feature.setting.zoom.ZoomViewContainer;
import com.mediatek.camera.feature.setting.zoom.ZoomViewManager;
import com.mediatek.camera.prize.BottomModeViewController;
import com.mediatek.camera.prize.PrizePluginModeManager;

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
    private SurfaceTexture mOffscreenTexture;
    private volatile int mCameraId;
    private volatile boolean mCaptureOrVideo;
    private boolean mAnimationShow;
    private float mRealRatio = 1.0f;
    private GestureDispatcher mGestureDispatcher;
    private BottomModeViewController mBottomModeViewController;
    private ZoomViewContainer mZoomRollerView;
    private ZoomViewManager mZoomViewManager;
    private ZoomSetting mZoomSetting;
    private FocusState mFocusState = FocusState.UNKNOWN;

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
        mZoomSetting = new ZoomSetting(mActivity);
        mPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mActivity.notifyCameraSelected(String.valueOf(mCameraId));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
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
        mZoomSetting.onCameraOpened(String.valueOf(cameraId));
    }

    @Override
    public ModeItem getModeItem() {
        return mActivity.getModeManger().getModeItem();
    }

    @Override
    public void selectPluginMode(String entryClassName, boolean needAnimation, boolean fromMore) {
        mActivity.getModeManger().selectMode(entryClassName);
    }

    @Override
    public void selectModeByIndex(int index) {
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
        return mode instanceof PhotoMode ? ((PhotoMode) mode).getDeviceController() : null;
    }

    @Override
    public Size getPreviewSize() {
        int width = getScreenPixWidth();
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
            Range<Long> range = manager.getCameraCharacteristics(String.valueOf(mCameraId))
                    .get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            return range == null ? 0 : range.getUpper() / 1e9;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return 0;
        }
    }

    @Override
    public double getPreviewAspectRatio() {
        Size size = getPreviewSize();
        return (double) size.getWidth() / size.getHeight();
    }

    @Override
    public void hideSetting() {
        // The main screen shows no settings panel yet, so there is nothing to close.
    }

    @Override
    public void registerGestureListener(IAppUiListener.OnGestureListener listener, int priority) {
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
        return !mCaptureOrVideo;
    }
}
