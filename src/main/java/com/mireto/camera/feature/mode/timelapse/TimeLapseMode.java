/*
 * Runs a time-lapse video recording mode on the back camera base. It opens the camera through a
 * device controller, follows preview-size and preview-frame callbacks, and turns a shutter click
 * into a recording. That recording ends on a stop click, the back key, a hardware key, an error or
 * pause. The latest preview frame is kept under mPreviewDataSync so a camera switch can animate
 * from it. The frame is cleared when a JPEG arrives or the preview size changes, and the next
 * frame then ends the animations. Stop requests from keys and back go through message 0 of
 * ModeMainHandler. The finished temp video goes to the MediaSaver, whose callback refreshes the
 * thumbnail and restores the UI.
 */
package com.mireto.camera.feature.mode.timelapse;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.IAppUiListener;
import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.CameraSysTrace;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.device.CameraDeviceManagerFactory;
import com.mediatek.camera.common.mode.BackCameraModeBase;
import com.mediatek.camera.common.mode.DeviceUsage;
import com.mediatek.camera.common.mode.ICameraMode;
import com.mediatek.camera.common.mode.video.VideoMode;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.common.relation.StatusMonitor;
import com.mediatek.camera.common.setting.ISettingManager;
import com.mediatek.camera.common.sound.SoundPlayback;
import com.mediatek.camera.common.storage.MediaSaver;
import com.mediatek.camera.common.utils.BitmapCreator;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.common.utils.Size;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mitaren.prialert.R;

import java.io.File;

/**
 * Acts as the callback target for its own device controller (JPEG, device, preview size and error
 * events) and for the time-lapse view controller (stop, pause and frame count).
 */
public class TimeLapseMode extends BackCameraModeBase
        implements ITimeLapseDeviceController.JpegCallback,
        ITimeLapseDeviceController.DeviceCallback,
        ITimeLapseDeviceController.PreviewSizeCallback,
        TimeLapseViewController.TimeLapseViewCallback,
        TimeLapseDevice2Controller.ErrorCallback {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(TimeLapseMode.class.getSimpleName());
    private ISettingManager mISettingManager;
    private String mCameraId;

    private ITimeLapseDeviceController mIDeviceController;

    private ModeMainHandler mModeMainHandler;
    private Activity mActivity;

    /**
     * Volatile because SurfaceChangeListener polls it in a sleep loop while resume and pause
     * change it from the lifecycle calls.
     */
    private volatile boolean mIsResumed = false;
    private TimeLapseViewController mViewController;
    private TimeLapseModeHelper mModeHelper;
    //latest frame info
    private byte[] mPreviewData;
    /**
     * Lock for mPreviewData, so the switch-camera animation snapshot and the clears after a JPEG
     * or size change do not interleave.
     */
    private Object mPreviewDataSync = new Object();
    protected StatusMonitor.StatusResponder mPhotoStatusResponder;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mPreviewFormat;
    private IAppUiListener.ISurfaceStatusListener mISurfaceStatusListener =
            new SurfaceChangeListener();
    /**
     * Set at the end of every recording attempt; onKeyDown ignores stop keys within 1000 ms of it.
     */
    private long mStartRecordTime = 0;
    private boolean mPreviewCallbackOk;
    /**
     * False while the recording UI is hidden; onStopClicked re-shows all UI only from that state,
     * and restoreState shows the close button only when it is true.
     */
    private boolean mShutterButtonVisible = true;
    /**
     * True before init and after unInit; restoreState uses it to pick between the close button and
     * the more icon.
     */
    private boolean mIsUninit = true;
    /**
     * Set when onKeyDown consumed a stop key, so the matching onKeyUp is consumed too.
     */
    private boolean mHandleKey;

    @Override
    public void init(IApp app, ICameraContext context, boolean isFromLaunch) {
        super.init(app, context, isFromLaunch);
        LogHelper.d(TAG, "[init]+");
        mIsUninit = false;
        // Bound to the looper of the thread calling init, so queued stop requests run
        // onStopClicked on that thread.
        mModeMainHandler = new ModeMainHandler(Looper.myLooper());
        mActivity = mIApp.getActivity();
        // The camera id must be resolved before the setting manager and the device open that
        // depend on it.
        mCameraId = initCameraId();
        mIDeviceController =
                new TimeLapseDevice2Controller(app.getActivity(),
                        mICameraContext, app, this);
        mModeHelper = new TimeLapseModeHelper(context, app);
        mViewController = new TimeLapseViewController(app, context, this);
        initSettingManager(mCameraId);
        initStatusMonitor();
        prepareAndOpenCamera(mCameraId);
        // The animation thread starts after the open request, and stopAllAnimations returns early
        // until it exists.
        createAnimationHandler();
        mViewController.showView();
        LogHelper.d(TAG, "[init]-");
    }

    @Override
    public void resume(DeviceUsage deviceUsage) {
        LogHelper.d(TAG, "[resume]+");
        super.resume(deviceUsage);
        mIsResumed = true;
        mHandleKey = false;
        mPreviewCallbackOk = false;
        mIDeviceController.queryCameraDeviceManager();
        enableAllUI();
        initSettingManager(mCameraId);
        initStatusMonitor();
        prepareAndOpenCamera(mCameraId);
        LogHelper.d(TAG, "[resume]-");
    }

    @Override
    public void pause(DeviceUsage deviceUsage) {
        LogHelper.d(TAG, "[pause]+");
        super.pause(deviceUsage);
        mIsResumed = false;
        mPreviewCallbackOk = false;
        // Pending stop messages are dropped because onStopClicked is called directly further down.
        if (mModeMainHandler != null) {
            //remove all msg
            mModeMainHandler.removeCallbacksAndMessages(null);
        }
        mIApp.getAppUi().clearPreviewStatusListener(mISurfaceStatusListener);
        // When the base class has queued camera ids to close, the device is closed and its
        // settings recycled; otherwise the device stays open and only the preview stops.
        if (mNeedCloseCameraIds.size() > 0) {
            prepareAndCloseCamera(needCloseCameraSync(), mCameraId);
            recycleSettingManager(mCameraId);
        } else {
            clearAllCallbacks(mCameraId);
            mIDeviceController.stopPreview();
        }
        // mIsResumed is already false here, so a stopRecording that returns false does not run
        // restoreState.
        onStopClicked();
        mIApp.getAppUi().hideSavingDialog();
        LogHelper.d(TAG, "[pause]-");
    }

    @Override
    protected String getShutterType() {
        return "TimeLapse";
    }

    @Override
    public void unInit() {
        LogHelper.i(TAG, "[unInit]+");
        super.unInit();
        // Set before the view is hidden so that a later restoreState from a save callback takes
        // the uninit branch.
        mIsUninit = true;
        mViewController.hideView();
        destroyAnimationHandler();
        mIDeviceController.destroyDeviceController();
        LogHelper.i(TAG, "[unInit]-");
    }

    private void initStatusMonitor() {
        StatusMonitor statusMonitor = mICameraContext.getStatusMonitor(mCameraId);
        // This responder is kept in a field for the "key_photo_capture" status.
        mPhotoStatusResponder = statusMonitor.getStatusResponder(
                "key_photo_capture");
    }

    private void initSettingManager(String cameraId) {
        // Requests the setting manager with the PHOTO mode type for this mode key and camera API.
        mISettingManager = mICameraContext.getSettingManagerFactory().getInstance(
                cameraId, getModeKey(),
                ICameraMode.ModeType.PHOTO, mCameraApi);
    }

    private void prepareAndOpenCamera(String cameraId) {
        mCameraId = cameraId;
        mICameraContext.getStatusMonitor(cameraId);
        setFlashWillOn(false);
        // Callbacks are registered before openCamera so the opened and preview-size events reach
        // this mode.
        mIDeviceController.setDeviceCallback(this);
        mIDeviceController.setPreviewSizeReadyCallback(this);
        DeviceInfo info = new DeviceInfo();
        info.setCameraId(mCameraId);
        info.setSettingManager(mISettingManager);
        mIDeviceController.openCamera(info);
    }

    /**
     * Zeroing the stored preview size makes the next onPreviewSizeReady always count as a change.
     * For example, reopening at 1920x1080 compares against 0x0 and so reapplies the size to the
     * UI.
     */
    private void prepareAndCloseCamera(boolean isSync, String cameraId) {
        clearAllCallbacks(cameraId);
        mIDeviceController.closeCamera(isSync);
        mPreviewWidth = 0;
        mPreviewHeight = 0;
    }

    private void clearAllCallbacks(String cameraId) {
        // Detaching the size callback keeps a closing device from calling
        // updatePictureSizeAndPreviewSize with stale sizes.
        mIDeviceController.setPreviewSizeReadyCallback(null);
        mICameraContext.getStatusMonitor(cameraId);
    }

    private void recycleSettingManager(String cameraId) {
        mICameraContext.getSettingManagerFactory().recycle(cameraId);
    }

    @Override
    public boolean onCameraSelected(String cameraId) {
        LogHelper.i(TAG, "[onCameraSelected] ,new id:" + cameraId + ",current id:" + mCameraId);
        if (!canSelectCamera(cameraId)) {
            return false;
        }
        synchronized (mPreviewDataSync) {
            startSwitchCameraAnimation();
        }
        doCameraSelect(mCameraId, cameraId);
        return true;
    }

    @Override
    public void onCameraOpened(String cameraId) {
        // The "opened" status is what surfaceAvailable waits for before handing over the surface.
        updateModeDeviceState("opened");
        mIApp.getAppUi().setVideoState(VideoMode.VideoState.STATE_PREVIEW);
    }

    @Override
    public void beforeCloseCamera() {
        updateModeDeviceState("closed");
    }

    @Override
    public void onPreviewCallback(final byte[] data, final int format) {
        LogHelper.d(TAG, "[onPreviewCallback]");
        synchronized (mPreviewDataSync) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIApp.getAppUi().applyAllUIEnabled(true);
                    mIApp.getAppUi().onPreviewStarted(mCameraId);
                }
            });
            // A null frame means this is the first frame since the open, the size change or the
            // JPEG that cleared it, so the switch and mode animations end here.
            if (null == mPreviewData) {
                stopAllAnimations();
            }
            updateModeDeviceState("previewing");
            mIApp.getAppUi().setVideoState(VideoMode.VideoState.STATE_PREVIEW);
            mPreviewCallbackOk = true;
            mPreviewData = data;
            mPreviewFormat = format;
        }
    }


    @Override
    protected boolean doShutterButtonClick() {
        long storageSpace = mICameraContext.getStorageService().getCaptureStorageSpace();
        boolean isStorageReady = storageSpace > 0;
        boolean isDeviceReady = mIDeviceController.isReadyForCapture();
        LogHelper.i(TAG, "onShutterButtonClick, is storage ready : " + isStorageReady + "," +
                "isDeviceReady = " + isDeviceReady);
        if (mICameraContext.getStorageService().getRecordStorageSpace() <= 0) {
            LogHelper.e(TAG, "startRecording storage is full");
            return true;
        }
        if (isStorageReady && isDeviceReady && mIsResumed) {
            takePictrue();
        }
        return true;
    }

    @Override
    protected void takePictrue() {
        updateModeDeviceState("recording");
        mIApp.getAppUi().setVideoState(VideoMode.VideoState.STATE_PRE_RECORDING);
        disableAllUIExceptionShutter();
        if (null != mViewController) {
            mViewController.startRecording();
        }
        /** M: update gsensor orientation for recording */
        mIDeviceController.updateGSensorOrientation(mIApp.getGSensorOrientation());
        // The temp path is the same file addFileToMediaStore later checks and hands to the
        // MediaSaver.
        if (mIDeviceController != null && mIDeviceController.startRecording
                (mModeHelper.getVideoTempPath())) {
            // Only a successful start moves the state to RECORDING, plays the start sound and
            // keeps the screen on.
            mIApp.getAppUi().setVideoState(VideoMode.VideoState.STATE_RECORDING);
            mICameraContext.getSoundPlayback().play(SoundPlayback.START_VIDEO_RECORDING);
            mModeHelper.updateOrientation(mCameraId, mActivity);
            mIApp.enableKeepScreenOn(true);
        }
        // Recorded even when startRecording returns false, so the 1000 ms key guard still applies
        // after a failed start.
        mStartRecordTime = SystemClock.elapsedRealtime();
    }

    /**
     * Handles only what 0, which runs onStopClicked; other codes are ignored.
     */
    private final class ModeMainHandler extends Handler {

        public ModeMainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogHelper.d(TAG, "[handleMessage] " + msg.what);
            switch (msg.what) {
                case 0:
                    onStopClicked();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Saves the JPEG and builds its thumbnail. Under API1 the preview is restarted after the
     * callback while resumed.
     */
    @Override
    public void onDataReceived(final byte[] data) {
        LogHelper.d(TAG, "[onDataReceived] data = " + data);
        CameraSysTrace.onEventSystrace("jpeg callback", true);
        if (null != data) {
            saveData(data);
            updateThumbnail(data);
        }
        if (mIsResumed && mCameraApi == CameraDeviceManagerFactory.CameraApi.API1) {
            mIDeviceController.startPreview();
        }
        CameraSysTrace.onEventSystrace("jpeg callback", false);
        // Clearing the frame makes the next preview callback end any running animations.
        synchronized (mPreviewDataSync) {
            mPreviewData = null;
        }
    }

    @Override
    public void onPreviewSizeReady(Size previewSize) {
        LogHelper.d(TAG, "[onPreviewSizeReady] previewSize: " + previewSize.toString());
        updatePictureSizeAndPreviewSize(previewSize);
    }

    @Override
    protected ISettingManager getSettingManager() {
        return mISettingManager;
    }

    /**
     * The old frame no longer matches the new width and height, so it is dropped before the sizes
     * are updated for the helper and the UI.
     */
    private void onPreviewSizeChanged(int newWidth, int newHeight) {
        synchronized (mPreviewDataSync) {
            mPreviewData = null;
        }
        mPreviewWidth = newWidth;
        mPreviewHeight = newHeight;
        if (mModeHelper != null) {
            mModeHelper.updateVideoSize(mPreviewWidth, mPreviewHeight);
        }
        mIApp.getAppUi().setPreviewSize(mPreviewWidth, mPreviewHeight,
                mISurfaceStatusListener);
    }

    /**
     * Parses the picture size setting as "WxH". For example, "4000x3000" becomes width 4000 and
     * height 3000 for setPictureSize. Nothing happens when the setting is null or the mode is not
     * resumed.
     */
    private void updatePictureSizeAndPreviewSize(Size cameraPreviewSize) {
        ISettingManager.SettingController settingController = mISettingManager
                .getSettingController();
        String sizeString = settingController.queryValue("key_picture_size");
        if (sizeString != null && mIsResumed) {
            String[] sizeStringArray = sizeString.split("x");
            int width = Integer.parseInt(sizeStringArray[0]);
            int height = Integer.parseInt(sizeStringArray[1]);
            mIDeviceController.setPictureSize(new Size(width, height));
            int newPreviewWidth = cameraPreviewSize.getWidth();
            int newPreviewHeight = cameraPreviewSize.getHeight();
            LogHelper.d(TAG, "[updatePictureSizeAndPreviewSize] picture size: " + width + " X" +
                    height + ",current preview size:" + mPreviewWidth + " X " + mPreviewHeight +
                    ",new value :" + newPreviewWidth + " X " + newPreviewHeight);
            // The UI preview size is pushed only on a real change in either dimension.
            if (newPreviewWidth != mPreviewWidth || newPreviewHeight != mPreviewHeight) {
                onPreviewSizeChanged(newPreviewWidth, newPreviewHeight);
            }
        }
    }

    /**
     * The frame may be null when no preview callback has arrived since it was last cleared.
     */
    private void startSwitchCameraAnimation() {
        IAppUi.AnimationData data = prepareAnimationData(mPreviewData, mPreviewWidth,
                mPreviewHeight, mPreviewFormat);
        mIApp.getAppUi().animationStart(IAppUi.AnimationType.TYPE_SWITCH_CAMERA, data);
    }

    private void stopSwitchCameraAnimation() {
        mIApp.getAppUi().animationEnd(IAppUi.AnimationType.TYPE_SWITCH_CAMERA);
    }

    private void stopChangeModeAnimation() {
        mIApp.getAppUi().animationEnd(IAppUi.AnimationType.TYPE_SWITCH_MODE);
    }

    private void disableAllUIExceptionShutter() {
        mShutterButtonVisible = false;
        mIApp.getAppUi().applyAllUIEnabled(false);
        mIApp.getAppUi().setUIEnabled(IAppUi.UI_SETTING, false);
        mIApp.getAppUi().setUIEnabled(IAppUi.UI_QUICK_SWITCHER, false);
        mIApp.getAppUi().applyAllUIVisibility(View.GONE);
        mIApp.getAppUi().setUIVisibility(IAppUi.UI_SHUTTER, View.VISIBLE);
        mIApp.getAppUi().showCloseButton(false, null, false, false);
        mIApp.getAppUi().showMoreIcon(false);
        // The camera switcher is hidden during recording only when front time-lapse is supported;
        // restoreState shows it again under the same check.
        if(FeatureSwitcher.isSupportFrontTimeLapse()){
            mIApp.getAppUi().setUIVisibility(IAppUi.UI_CAMERA_SWITCHER,View.GONE);
        }
    }

    private void enableAllUI() {
        if(needShowCloseButton()){
            mIApp.getAppUi().showCloseButton(true, getCloseString());
        }else{
            mIApp.getAppUi().showMoreIcon(true);
        }
        mIApp.getAppUi().applyAllUIEnabled(true);
        // The visibility change is posted to the UI thread, while the enable calls above run on
        // the caller's thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIApp.getAppUi().applyAllUIVisibility(View.VISIBLE);
            }
        });
    }

    private void saveData(final byte[] jpegData) {
        LogHelper.d(TAG, "[saveData]");
        // save
        if (jpegData != null) {
            String filePath = mICameraContext.getStorageService()
                    .getFileDirectory();
            // Width and height come from the JPEG's EXIF, not from the requested picture size.
            Size picSize = CameraUtil.getSizeFromExif(jpegData);
            // get metadata and pass it to save request
            ContentValues contentValues = mModeHelper.createContentValues(
                    jpegData, filePath,
                    picSize.getWidth(), picSize.getHeight());
            mICameraContext.getMediaSaver().addSaveRequest(jpegData, contentValues,
                    null, mMediaSaverListener,
                    ImageFormat.JPEG);
        }
        synchronized (mPreviewDataSync) {
            mPreviewData = null;
        }
    }

    private void updateThumbnail(final byte[] jpegData) {
        // Decodes the JPEG scaled to the thumbnail view width and turns mirroring off before
        // showing it.
        Bitmap bitmap = BitmapCreator.createBitmapFromJpeg(jpegData, mIApp.getAppUi()
                .getThumbnailViewWidth());
        mIApp.getAppUi().setMirrorEnable(false);
        mIApp.getAppUi().updateThumbnail(bitmap);
    }

    /**
     * Used for still JPEG saves; it only announces the new media URI.
     */
    private MediaSaver.MediaSaverListener mMediaSaverListener = new MediaSaver.MediaSaverListener() {

        @Override
        public void onFileSaved(Uri uri) {
            mIApp.notifyNewMedia(uri, true);
        }

        @Override
        public void onFileUpdated(Uri uri, String title) {

        }
    };

    /**
     * The old camera is closed synchronously and its settings recycled before the new settings are
     * created, so the new open does not share state with the old device.
     */
    private void doCameraSelect(String pastCameraId, String newCameraId) {
        LogHelper.i(TAG, "[doCameraSelect]+");
        mIApp.getAppUi().applyAllUIEnabled(false);
        mIApp.getAppUi().onCameraSelected(newCameraId);
        prepareAndCloseCamera(true, pastCameraId);
        recycleSettingManager(pastCameraId);
        initSettingManager(newCameraId);
        prepareAndOpenCamera(newCameraId);
        LogHelper.i(TAG, "[doCameraSelect]-");
    }


    private boolean canSelectCamera(String newCameraId) {
        // For example, current "0" with new "1" allows a switch, while "0" or "0" in another case
        // does not.
        boolean canSwitchCamera = !(newCameraId == null || mCameraId.equalsIgnoreCase
                (newCameraId));
        LogHelper.d(TAG, "[canSelectCamera] +: " + canSwitchCamera);
        return canSwitchCamera;
    }

    private class SurfaceChangeListener
            implements IAppUiListener.ISurfaceStatusListener {

        @Override
        public void surfaceAvailable(Object surface, int width, int height) {
            LogHelper.d(TAG, "[surfaceAvailable] device controller = " +
                    ",mIsResumed = " + mIsResumed + ",w = " + width + ",h = " + height);
            int waitCount = 0;
            while (!mIsResumed && waitCount < 20) {
                try {
                    LogHelper.d(TAG, "[surfaceAvailable] wait waitCount = " + waitCount);
                    waitCount++;
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            waitCount = 0;
            while (mIsResumed && (!"opened".equals(getModeDeviceStatus()))
                    && waitCount < 20) {
                try {
                    LogHelper.d(TAG, "[surfaceAvailable] camera not open wait waitCount = " +
                            waitCount);
                    waitCount++;
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mIDeviceController != null && mIsResumed) {
                mIDeviceController.updatePreviewSurface(surface);
            }
        }

        @Override
        public void surfaceChanged(Object surface, int width, int height) {
            LogHelper.d(TAG, "[surfaceChanged] device controller = " +
                    ",mIsResumed = " + mIsResumed + ",w = " + width + ",h = " + height);
            if (mIDeviceController != null && mIsResumed) {
                mIDeviceController.updatePreviewSurface(surface);
            }
        }

        @Override
        public void surfaceDestroyed(Object surface, int width, int height) {
            LogHelper.d(TAG, "[surfaceDestroyed] device controller = " +
                    ",mIsResumed = " + mIsResumed + ",w = " + width + ",h = " + height);
        }

    }

    /**
     * Clears queued animation work first, so the end calls posted next are not preceded by stale
     * tasks.
     */
    private void stopAllAnimations() {
        LogHelper.d(TAG, "[stopAllAnimations]");
        if (mAnimationHandler == null) {
            return;
        }
        mAnimationHandler.removeCallbacksAndMessages(null);
        mAnimationHandler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "[stopAllAnimations] run");
                stopSwitchCameraAnimation();
                stopChangeModeAnimation();
            }
        });
    }

    /**
     * Runs on mAnimationHandlerThread; it becomes null in destroyAnimationHandler, after which
     * stopAllAnimations does nothing.
     */
    private Handler mAnimationHandler;
    private HandlerThread mAnimationHandlerThread;

    private void createAnimationHandler() {
        LogHelper.i(TAG, "[createAnimationHandler]+");
        mAnimationHandlerThread = new HandlerThread("Animation_handler");
        mAnimationHandlerThread.start();
        mAnimationHandler = new Handler(mAnimationHandlerThread.getLooper());
        LogHelper.i(TAG, "[createAnimationHandler]-");
    }

    /**
     * Quitting the looper discards pending animation tasks. The handler is cleared only when the
     * thread was still alive.
     */
    private void destroyAnimationHandler() {
        LogHelper.i(TAG, "[destroyAnimationHandler]+");
        if (mAnimationHandlerThread.isAlive()) {
            mAnimationHandlerThread.quit();
            mAnimationHandler = null;
        }
        LogHelper.i(TAG, "[destroyAnimationHandler]-");
    }

    private IAppUi.AnimationData prepareAnimationData(byte[] data, int width, int height, int
            format) {
        LogHelper.d(TAG, "[prepareAnimationData] +");
        IAppUi.AnimationData animationData = new IAppUi.AnimationData();
        animationData.mData = data;
        animationData.mWidth = width;
        animationData.mHeight = height;
        animationData.mFormat = format;
        // Orientation and mirroring come from the helper for the current camera id, so the
        // animation matches how that sensor's frames are laid out.
        animationData.mOrientation = mModeHelper.getCameraInfoOrientation
                (mCameraId, mIApp.getActivity());
        animationData.mIsMirror = mModeHelper.isMirror(mCameraId, mIApp.getActivity());
        return animationData;
    }

    @Override
    public void onStopClicked() {
        if (null != mViewController) {
            mViewController.stopRecording();
        }
        if (!mShutterButtonVisible) {
            mShutterButtonVisible = true;
            mIApp.getAppUi().applyAllUIVisibility(View.VISIBLE);
        }
        if (mIDeviceController != null) {
            if (mIDeviceController.stopRecording()) {
                if (addFileToMediaStore()) {
                    mICameraContext.getSoundPlayback().play(SoundPlayback.STOP_VIDEO_RECORDING);
                } else {
                    restoreState();
                }
            } else if (mIsResumed) {
                restoreState();
            }
        }
        mIApp.enableKeepScreenOn(false);
    }

    @Override
    public void onPauseClicked(boolean isPause) {
        if (mIDeviceController != null) {
            mIDeviceController.pauseRecording(isPause);
        }
    }

    /**
     * Runs when the video save finishes; it announces the URI, rebuilds the thumbnail from the
     * video and then restores the UI.
     */
    protected MediaSaver.MediaSaverListener mFileSavedListener = new MediaSaver.MediaSaverListener() {
        @Override
        public void onFileSaved(Uri uri) {
            LogHelper.d(TAG, "[onFileSaved] uri = " + uri);
            mIApp.notifyNewMedia(uri, true);
            updateThumbnail();
            restoreState();
        }

        @Override
        public void onFileUpdated(Uri uri, String title) {
            // Do nothing
        }
    };

    /**
     * Both the helper's content values and an existing temp file are required. Otherwise it
     * returns false and the caller restores the UI itself.
     */
    protected boolean addFileToMediaStore() {
        ContentValues contentValues = mModeHelper.prepareContentValues();
        if (contentValues != null &&
                new File(mModeHelper.getVideoTempPath()).exists()) {
            mICameraContext.getMediaSaver().addSaveRequest(contentValues,
                    mModeHelper.getVideoTempPath(), mFileSavedListener);
            return true;
        }
        return false;
    }

    /**
     * Re-enables the UI and hides the saving dialog. The close button is shown only if the mode is
     * still initialized and the UI is visible again; after unInit the more icon and full UI come
     * back instead.
     */
    private void restoreState() {
        mIApp.getAppUi().applyAllUIEnabled(true);
        mIApp.getAppUi().hideSavingDialog();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(FeatureSwitcher.isSupportFrontTimeLapse()){
                    mIApp.getAppUi().setUIVisibility(IAppUi.UI_CAMERA_SWITCHER, View.VISIBLE);
                }
            }
        });
        if(needShowCloseButton()){
            if(!mIsUninit){
                LogHelper.d(TAG, "[onFileSaved] mShutterButtonVisible="+mShutterButtonVisible);
                if(mShutterButtonVisible){
                    mIApp.getAppUi().showCloseButton(true, getCloseString());
                    mIApp.getAppUi().setCloseButtonEnable(true);
                }
            }else{
                mIApp.getAppUi().showMoreIcon(true);
                mIApp.getAppUi().applyAllUIVisibility(View.VISIBLE);
            }
        }else{
            mIApp.getAppUi().showMoreIcon(true);
        }

    }

    /**
     * Decodes a frame of the saved video at thumbnail width; a null bitmap leaves the current
     * thumbnail as it is.
     */
    private void updateThumbnail() {
        Bitmap bitmap = BitmapCreator.createBitmapFromVideo(mModeHelper.getVideoFilePath(),
                mIApp.getAppUi().getThumbnailViewWidth());
        if (null != bitmap) {
            mIApp.getAppUi().setMirrorEnable(false);
            mIApp.getAppUi().updateThumbnail(bitmap);
        }
    }

    @Override
    public int getFrameCount() {
        if (null != mIDeviceController) {
            return mIDeviceController.getFrameCount();
        }
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        if (mIDeviceController != null && mModeMainHandler != null &&
                mIDeviceController.isRecording()) {
            if (!mModeMainHandler.hasMessages(0)) {
                mModeMainHandler.sendEmptyMessage(0);
            }
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected String getCloseString() {
        return mIApp.getActivity().getResources().
                getString(R.string.shutter_type_photo_timelapse);
    }

    @Override
    public void onSlowDown(boolean slowdown) {
        if (null != mIDeviceController) {
            mIDeviceController.onSlowDown(slowdown);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case 381:
                break;
            default:
                mHandleKey = false;
                return super.onKeyDown(keyCode, event);
        }
        // A key within 1000 ms of the last start is only logged. For example, a press 600 ms after
        // the start falls through to the base class.
        if (Math.abs(SystemClock.elapsedRealtime() - mStartRecordTime) > 1000) {
            String scope = mDataStore.getCameraScope(mIApp.getAppUi().getCameraId());
            // The "key_volumekeys" setting defaults to "1". With any other value, only the camera
            // key and code 381 may stop.
            String value = mDataStore.getValue(
                    "key_volumekeys", "1", scope);
            if (mIsResumed && ("1".equalsIgnoreCase(value)
                    || keyCode == KeyEvent.KEYCODE_CAMERA
                    || keyCode == 381)) {
                // The key is consumed only when a recording is running and no stop is queued yet.
                if (mIDeviceController != null && mModeMainHandler != null && mIDeviceController
                        .isRecording() && !mModeMainHandler.hasMessages(0)) {
                    mModeMainHandler.sendEmptyMessage(0);
                    mHandleKey = true;
                    return true;
                }
            }
        } else {
            LogHelper.d(TAG, "do not click so fast");
        }
        mHandleKey = false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mHandleKey) {
            mHandleKey = false;
            mIApp.getAppUi().setVolumekeyState(1);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Consumes user interaction while recording. */
    @Override
    public boolean onUserInteraction() {
        if (null != mIDeviceController && mIDeviceController.isRecording()) {
            return true;
        }
        return super.onUserInteraction();
    }

    @Override
    public boolean onShutterButtonFocus(boolean pressed) {
        return true;
    }

    @Override
    public boolean onShutterButtonLongPressed() {
        return false;
    }

    @Override
    public void onError() {
        LogHelper.d(TAG, "onError");
        onStopClicked();
    }

    /** Shows a hint when the recorded video is too short. */
    @Override
    public void onVideoTooShort() {
        // The hint appears only for one brand customer name from FeatureSwitcher; it hides itself
        // after 2000 ms.
        if ("BLU".equals(FeatureSwitcher.getBrandCustomerName())) {
            IAppUi.HintInfo hintInfo = new IAppUi.HintInfo();
            hintInfo.mDelayTime = 2000;
            int resId = mIApp.getActivity().getResources().getIdentifier("hint_text_background",
                    "drawable", mIApp.getActivity().getPackageName());
            hintInfo.mBackground = mIApp.getActivity().getDrawable(resId);
            hintInfo.mType = IAppUi.HintType.TYPE_AUTO_HIDE;
            hintInfo.mHintText = mIApp.getActivity().getString(R.string.timelapse_record_too_short);
            mIApp.getAppUi().showScreenHint(hintInfo, (int) mIApp.getActivity().getResources()
                    .getDimension(R.dimen.hdr_tips_margin_top));
        }
    }

    @Override
    protected void updateSwitchCamera(DataStore dataStore) {
        if (!FeatureSwitcher.isSupportFrontTimeLapse()) {
            super.updateSwitchCamera(dataStore);
        }
    }

    @Override
    protected String initCameraId() {
        if (!FeatureSwitcher.isSupportFrontTimeLapse()) {
            return super.initCameraId();
        }
        String camId = getCameraIdByFacing(mDataStore.getValue("key_camera_switcher",
                null, mDataStore.getGlobalScope()));
        if ("1".equals(camId)) {
            mIApp.getAppUi().updateCameraId(1);
        } else {
            camId = "0";
            mIApp.getAppUi().updateCameraId(0);
        }
        mIApp.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hide setting button
                mIApp.getAppUi().hideSetting();
            }
        });
        return camId;
    }

    @Override
    protected int getShutterImageRes() {
        return R.drawable.prize_selector_btn_shutter_video;
    }

    @Override
    protected int getShutterPriority() {
        return 10;
    }

}
