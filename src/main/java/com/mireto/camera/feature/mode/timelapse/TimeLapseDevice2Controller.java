/*
 * Drives one camera2 device through three stages. openCamera waits on mStateCallback, which stores
 * the device and reports it with a chosen preview size. startPreview builds a session holding only
 * the preview surface; startRecording prepares a MediaRecorder and rebuilds the session with its
 * surface added. Each session's onConfigured sets the repeating preview request; for recording it
 * then starts the recorder and the mCaptureFrame loop, which reposts itself on mHandler to send
 * single captures to the recorder surface. onOpened and both onConfigured callbacks recheck
 * mOpening or mRecording, so results of a superseded request are closed instead of used.
 */
package com.mireto.camera.feature.mode.timelapse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.utils.Size;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The time-lapse device on camera2: a repeating preview request on the app UI's surface, and a
 * MediaRecorder fed from a surface of the same session. The recorder is told the capture rate
 * VIDEO_FPS (playback 30 fps); the device captures one frame into it every 1 / VIDEO_FPS
 * seconds, or every SLOW_DOWN_FACTOR times that while slow-down is held, and counts them.
 * Camera callbacks arrive on the main thread.
 */
public class TimeLapseDevice2Controller implements ITimeLapseDeviceController {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(
            TimeLapseDevice2Controller.class.getSimpleName());
    /** Frames captured per second of a recording; 30 / speed, 3.0 is speed 10. */
    static float VIDEO_FPS = 3.0F;
    /**
     * Passed to setVideoFrameRate; its ratio to the capture rate gives the speed-up. The capture
     * timing itself comes from mCaptureFrame's posting.
     */
    private static final int PLAYBACK_FPS = 30;
    /**
     * While slow-down is held, 3 fps becomes 1.5 fps: a frame every 666 ms instead of 333 ms.
     */
    private static final int SLOW_DOWN_FACTOR = 2;
    private static final int VIDEO_BIT_RATE = 10_000_000;
    /**
     * Caps the preview width in choosePreviewSize; the preview size is also the recorded video
     * size.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;

    /**
     * Hears the recording fail or come out too short to keep.
     */
    interface ErrorCallback {
        void onError();

        void onVideoTooShort();
    }

    private final Activity mActivity;
    private final IApp mApp;
    private final ErrorCallback mErrorCallback;
    /**
     * The frame loop and the camera and session callbacks all run on this handler, so they run one
     * at a time.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraManager mCameraManager;
    private DeviceCallback mDeviceCallback;
    private PreviewSizeCallback mPreviewSizeCallback;
    private String mCameraId;
    /**
     * True from openCamera's request until onOpened; closeCamera clears it, which makes a late
     * onOpened close its device.
     */
    private boolean mOpening;
    private CameraDevice mCamera;
    private CameraCaptureSession mSession;
    /**
     * Set only when a preview-only session's request is accepted and cleared by closeSession, so
     * it stays false during recording.
     */
    private boolean mPreviewing;
    private Surface mPreviewSurface;
    private Size mPreviewSize;
    private Size mPictureSize;
    private int mGSensorOrientation;
    private MediaRecorder mRecorder;
    private Surface mRecorderSurface;
    private String mRecordingPath;
    private boolean mRecording;
    /**
     * False until the recording session is configured and the recorder started; before that,
     * pauseRecording only stores mPaused.
     */
    private boolean mRecorderStarted;
    private boolean mPaused;
    private boolean mSlowDown;
    /**
     * Copied from VIDEO_FPS at startRecording, so a later change to VIDEO_FPS leaves the running
     * recording's frame spacing unchanged.
     */
    private float mCaptureRate;
    /**
     * Counts capture requests submitted, not frames confirmed written.
     */
    private int mFrameCount;

    public TimeLapseDevice2Controller(Activity activity, ICameraContext cameraContext, IApp app,
                                      ErrorCallback errorCallback) {
        mActivity = activity;
        mApp = app;
        mErrorCallback = errorCallback;
        queryCameraDeviceManager();
    }

    @Override
    public void queryCameraDeviceManager() {
        mCameraManager = (CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public void setDeviceCallback(DeviceCallback callback) {
        mDeviceCallback = callback;
    }

    @Override
    public void setPreviewSizeReadyCallback(PreviewSizeCallback callback) {
        mPreviewSizeCallback = callback;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void openCamera(DeviceInfo info) {
        String cameraId = info.getCameraId();
        // The same camera is already open or opening, so it is not reopened. When it is open, the
        // opened and preview-size callbacks are sent again.
        if (cameraId.equals(mCameraId) && (mOpening || mCamera != null)) {
            if (mCamera != null) {
                notifyOpened();
            }
            return;
        }
        // closeCamera clears mCameraId, so the new id is stored after it.
        closeCamera(true);
        mCameraId = cameraId;
        mOpening = true;
        try {
            mCameraManager.openCamera(cameraId, mStateCallback, mHandler);
        } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
            LogHelper.e(TAG, "open camera " + cameraId + " failed: " + e);
            // Clearing mOpening lets a later openCamera with this id try again instead of being
            // taken for an open in progress.
            mOpening = false;
            mErrorCallback.onError();
        }
    }

    /** Closes the device at once; sync or not, nothing of it is left to wait for. */
    @Override
    public void closeCamera(boolean sync) {
        // Notifies only when a device is open or opening, so a repeated close does not notify
        // twice.
        if ((mCamera != null || mOpening) && mDeviceCallback != null) {
            mDeviceCallback.beforeCloseCamera();
        }
        // Stops the frame loop first, so no capture runs on the session about to be closed.
        mHandler.removeCallbacks(mCaptureFrame);
        closeSession();
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
        mOpening = false;
        mCameraId = null;
    }

    @Override
    public void startPreview() {
        if (mCamera == null || mPreviewSurface == null) {
            return;
        }
        // Any running session, recording ones included, is replaced by a preview-only session;
        // mPreviewSessionCallback sets its request.
        closeSession();
        createSession(Collections.singletonList(mPreviewSurface), false);
    }

    @Override
    public void stopPreview() {
        closeSession();
    }

    @Override
    public void destroyDeviceController() {
        closeCamera(true);
        if (mRecorder != null) {
            // Cleared first, so a recording session still configuring closes itself instead of
            // starting the released recorder.
            mRecording = false;
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public boolean isReadyForCapture() {
        return mCamera != null && mPreviewing && !mRecording;
    }

    @Override
    public void updateGSensorOrientation(int orientation) {
        mGSensorOrientation = orientation;
    }

    @Override
    public boolean startRecording(String tempPath) {
        // Needs an open camera and a running preview. It also keeps a second call during a
        // recording from making a second recorder.
        if (!isReadyForCapture()) {
            return false;
        }
        mCaptureRate = VIDEO_FPS;
        mRecorder = new MediaRecorder(mActivity);
        // MediaRecorder needs the source before the output format, and the format before the file,
        // encoder and size; prepare checks the whole setup.
        mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(tempPath);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
        // With a capture rate below the frame rate, frames captured 1/3 s apart are stamped 1/30 s
        // apart in the file.
        mRecorder.setVideoFrameRate(PLAYBACK_FPS);
        mRecorder.setCaptureRate(mCaptureRate);
        // mPreviewSize was set in notifyOpened, which runs before isReadyForCapture can be true.
        mRecorder.setVideoSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        mRecorder.setOrientationHint(recordingOrientation());
        mRecorder.setOnErrorListener((recorder, what, extra) -> {
            LogHelper.e(TAG, "recorder error " + what + "/" + extra);
            mErrorCallback.onError();
        });
        try {
            mRecorder.prepare();
        } catch (IOException | IllegalStateException e) {
            LogHelper.e(TAG, "recorder prepare failed: " + e);
            mRecorder.release();
            mRecorder = null;
            return false;
        }
        // Recording state is set only after prepare succeeds, so a failed prepare leaves the
        // preview running as before.
        mRecordingPath = tempPath;
        mRecording = true;
        mRecorderStarted = false;
        mPaused = false;
        mSlowDown = false;
        mFrameCount = 0;
        // The recorder's input surface exists only after prepare. mRecordSessionCallback starts
        // the recorder once the session with both surfaces is configured.
        mRecorderSurface = mRecorder.getSurface();
        closeSession();
        createSession(Arrays.asList(mPreviewSurface, mRecorderSurface), true);
        return true;
    }

    @Override
    public boolean stopRecording() {
        if (!mRecording) {
            return false;
        }
        // Cleared before the stop, so a recording session still configuring closes itself.
        mRecording = false;
        mHandler.removeCallbacks(mCaptureFrame);
        boolean kept = true;
        try {
            // Throws a RuntimeException when the recorder holds no usable data, e.g. when stopped
            // before the session was configured and the recorder started.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // The recorder holds no frame (or never started): there is no video to keep.
            LogHelper.i(TAG, "recording too short: " + e);
            kept = false;
            new File(mRecordingPath).delete();
            mErrorCallback.onVideoTooShort();
        }
        mRecorder.release();
        mRecorder = null;
        mRecorderSurface = null;
        // Replaces the recording session with a preview-only one, since the recorder surface is
        // gone.
        startPreview();
        return kept;
    }

    @Override
    public void pauseRecording(boolean pause) {
        // Repeating the current state does nothing, so a pause or resume is never applied twice.
        if (!mRecording || pause == mPaused) {
            return;
        }
        mPaused = pause;
        mHandler.removeCallbacks(mCaptureFrame);
        // Before the recorder starts, only mPaused is kept; mRecordSessionCallback applies it
        // right after starting.
        if (!mRecorderStarted) {
            return;
        }
        if (pause) {
            mRecorder.pause();
        } else {
            mRecorder.resume();
            // The next frame comes a full interval after resuming.
            scheduleFrame();
        }
    }

    @Override
    public int getFrameCount() {
        return mFrameCount;
    }

    @Override
    public boolean isRecording() {
        return mRecording;
    }

    @Override
    public void onSlowDown(boolean slowdown) {
        if (slowdown == mSlowDown) {
            return;
        }
        mSlowDown = slowdown;
        // Only a pending frame is rescheduled; while paused or before the recorder starts, the new
        // rate applies at the next scheduleFrame. The wait restarts from now: switching 300 ms
        // into a 333 ms wait gives the next frame 666 ms later.
        if (mHandler.hasCallbacks(mCaptureFrame)) {
            mHandler.removeCallbacks(mCaptureFrame);
            scheduleFrame();
        }
    }

    @Override
    public void setPictureSize(Size size) {
        mPictureSize = size;
    }

    @Override
    public void updatePreviewSurface(Object surface) {
        mPreviewSurface = (Surface) surface;
        // While recording, the session is not rebuilt; the new surface is used by the preview
        // session that stopRecording starts.
        if (!mRecording) {
            startPreview();
        }
    }

    private void notifyOpened() {
        if (mDeviceCallback != null) {
            mDeviceCallback.onCameraOpened(mCameraId);
        }
        // Chosen after onCameraOpened, so a picture size set from that callback is already matched
        // here.
        mPreviewSize = choosePreviewSize();
        if (mPreviewSizeCallback != null) {
            mPreviewSizeCallback.onPreviewSizeReady(mPreviewSize);
        }
    }

    /**
     * The largest preview size up to MAX_PREVIEW_WIDTH wide with the picture's shape (or the app
     * UI's preview shape before a picture size is set); the app UI's preview size where the
     * camera lists no sizes.
     */
    private Size choosePreviewSize() {
        android.util.Size uiSize = mApp.getAppUi().getPreviewSize();
        Size fallback = new Size(uiSize.getWidth(), uiSize.getHeight());
        StreamConfigurationMap map = characteristics().get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        android.util.Size[] sizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (sizes == null) {
            return fallback;
        }
        // Example: a 4000x3000 picture gives ratio 1.333. Of 1920x1440, 1920x1080 and 1440x1080,
        // the first and last match within 0.01, and 1920x1440 is wider.
        Size shape = mPictureSize != null ? mPictureSize : fallback;
        float ratio = (float) shape.getWidth() / shape.getHeight();
        Size best = null;
        for (android.util.Size size : sizes) {
            if (size.getWidth() <= MAX_PREVIEW_WIDTH
                    && Math.abs((float) size.getWidth() / size.getHeight() - ratio) < 0.01f
                    && (best == null || size.getWidth() > best.getWidth())) {
                best = new Size(size.getWidth(), size.getHeight());
            }
        }
        return best == null ? fallback : best;
    }

    private int recordingOrientation() {
        Integer sensor = characteristics().get(CameraCharacteristics.SENSOR_ORIENTATION);
        Integer facing = characteristics().get(CameraCharacteristics.LENS_FACING);
        int sensorOrientation = sensor == null ? 0 : sensor;
        // Front: sensor 270 and device 90 give (270 - 90 + 360) % 360 = 180. Back: sensor 90 and
        // device 90 give 180.
        return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT
                ? (sensorOrientation - mGSensorOrientation + 360) % 360
                : (sensorOrientation + mGSensorOrientation) % 360;
    }

    private CameraCharacteristics characteristics() {
        try {
            // Needs mCamera to be open; an access failure becomes an unchecked exception.
            return mCameraManager.getCameraCharacteristics(mCamera.getId());
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void createSession(List<Surface> surfaces, boolean recording) {
        try {
            mCamera.createCaptureSession(surfaces, recording ? mRecordSessionCallback
                    : mPreviewSessionCallback, mHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            LogHelper.e(TAG, "create session failed: " + e);
            mErrorCallback.onError();
        }
    }

    private void closeSession() {
        // Cleared even without a session, so isReadyForCapture is false from the start of any
        // session change.
        mPreviewing = false;
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
    }

    /** Sets the repeating preview request on the new session; false when the camera refused. */
    private boolean startRepeatingPreview(CameraCaptureSession session,
                                          CameraCaptureSession.CaptureCallback callback) {
        // The camera was closed while the session was configuring, so the session is closed and
        // nothing starts.
        if (mCamera == null) {
            session.close();
            return false;
        }
        // Stored before the request, so closeSession can still close it if the request below
        // fails.
        mSession = session;
        try {
            CaptureRequest.Builder builder = mCamera.createCaptureRequest(
                    CameraDevice.TEMPLATE_PREVIEW);
            // The repeating request feeds only the preview; the recorder surface gets frames only
            // from mCaptureFrame's single captures.
            builder.addTarget(mPreviewSurface);
            session.setRepeatingRequest(builder.build(), callback, mHandler);
            return true;
        } catch (CameraAccessException | IllegalStateException e) {
            LogHelper.e(TAG, "preview request failed: " + e);
            mErrorCallback.onError();
            return false;
        }
    }

    private void scheduleFrame() {
        // Rate 3.0 posts after (long) 333.33 = 333 ms; slow-down's 1.5 gives 666 ms. The cast
        // drops the fraction.
        float rate = mSlowDown ? mCaptureRate / SLOW_DOWN_FACTOR : mCaptureRate;
        mHandler.postDelayed(mCaptureFrame, (long) (1000 / rate));
    }

    /** Captures one frame into the recorder, then schedules the next. */
    private final Runnable mCaptureFrame = new Runnable() {
        @Override
        public void run() {
            try {
                CaptureRequest.Builder builder = mCamera.createCaptureRequest(
                        CameraDevice.TEMPLATE_RECORD);
                builder.addTarget(mRecorderSurface);
                // mSession is the recording session here: the loop is first posted only after that
                // session is configured.
                mSession.capture(builder.build(), null, mHandler);
                mFrameCount++;
            } catch (CameraAccessException | IllegalStateException e) {
                LogHelper.e(TAG, "frame capture failed: " + e);
                mErrorCallback.onError();
                // No next frame is scheduled after a failure; the loop stays stopped until a
                // resume posts it again.
                return;
            }
            scheduleFrame();
        }
    };

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // A late open, for an id no longer wanted or after closeCamera, is closed at once.
            if (!mOpening || !camera.getId().equals(mCameraId)) {
                camera.close();
                return;
            }
            mOpening = false;
            mCamera = camera;
            notifyOpened();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            LogHelper.e(TAG, "camera " + camera.getId() + " error " + error);
            // The device is closed and forgotten before the error is reported.
            closeCamera(true);
            mErrorCallback.onError();
        }
    };

    private final CameraCaptureSession.StateCallback mPreviewSessionCallback =
            new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // Recording began while this session was configuring, and the recording session
            // supersedes it.
            if (mRecording) {
                session.close();
                return;
            }
            // mFirstFrameCallback is attached only to preview sessions, so recording sessions send
            // no onPreviewCallback.
            mPreviewing = startRepeatingPreview(session, mFirstFrameCallback);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            LogHelper.e(TAG, "preview session failed");
            mErrorCallback.onError();
        }
    };

    private final CameraCaptureSession.StateCallback mRecordSessionCallback =
            new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The recording stopped before configuration finished.
            if (!mRecording) {
                session.close();
                return;
            }
            if (startRepeatingPreview(session, null)) {
                // The recorder starts only once the preview request is accepted. Otherwise it
                // stays unstarted and stopRecording's stop throws, deleting the file.
                mRecorder.start();
                mRecorderStarted = true;
                // A pause requested before this point is applied right after start.
                if (mPaused) {
                    mRecorder.pause();
                } else {
                    scheduleFrame();
                }
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            LogHelper.e(TAG, "recording session failed");
            mErrorCallback.onError();
        }
    };

    /** Tells the mode of the first preview frame of each preview start. */
    private final CameraCaptureSession.CaptureCallback mFirstFrameCallback =
            new CameraCaptureSession.CaptureCallback() {
        private CaptureRequest mLastRequest;

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                       TotalCaptureResult result) {
            // Each preview start builds a new request object, so only its first completion passes
            // the identity check. The session check drops completions from older sessions.
            if (request != mLastRequest && session == mSession) {
                mLastRequest = request;
                if (mDeviceCallback != null) {
                    // The frame is on the preview surface, whose (private) bytes can't be read.
                    mDeviceCallback.onPreviewCallback(null, ImageFormat.PRIVATE);
                }
            }
        }
    };
}
