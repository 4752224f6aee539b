package com.mediatek.camera.common.mode.photo.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The camera2 preview device that the photo modes share: it opens a camera, runs a repeating
 * preview request on the main screen's preview surface, and applies the parameters the modes and
 * settings set to that request.
 */
public class PhotoDevice2Controller {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(PhotoDevice2Controller.class.getSimpleName());
    protected IApp mApp;
    protected ICameraContext mCameraContext;
    private final CameraManager mCameraManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<CaptureRequest.Key<?>, Object> mParameters = new LinkedHashMap<>();
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    private CaptureRequest.Builder mPreviewBuilder;
    private Surface mPreviewSurface;
    private CameraCaptureSession.CaptureCallback mPreviewCallback;

    public PhotoDevice2Controller(IApp app, ICameraContext cameraContext) {
        mApp = app;
        mCameraContext = cameraContext;
        mCameraManager = (CameraManager) app.getActivity().getSystemService(Context.CAMERA_SERVICE);
    }

    /** Opens the camera and starts its preview on the given surface. */
    @SuppressLint("MissingPermission")
    public void openCamera(String cameraId, Surface previewSurface) {
        closeCamera();
        mPreviewSurface = previewSurface;
        try {
            mCameraManager.openCamera(cameraId, mStateCallback, mHandler);
        } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
            LogHelper.e(TAG, "open camera " + cameraId + " failed: " + e);
        }
    }

    public void closeCamera() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        mPreviewBuilder = null;
    }

    /** The orientation a still would be turned by; the preview takes no still. */
    public void updateGSensorOrientation(int orientation) {
    }

    /** Sets a parameter of the preview request and applies it at once. */
    public <T> void setParameterRequest(CaptureRequest.Key<T> key, T value) {
        mParameters.put(key, value);
        applyPreviewRequest();
    }

    /** Sets a parameter of the preview request; it is applied now only if apply is true. */
    public <T> void setParameterRequest(CaptureRequest.Key<T> key, T value, boolean apply) {
        mParameters.put(key, value);
        if (apply) {
            applyPreviewRequest();
        }
    }

    /** Hears the results of the preview requests, i.e. the values the camera runs with. */
    public void setPreviewCaptureCallback(CameraCaptureSession.CaptureCallback callback) {
        mPreviewCallback = callback;
    }

    /** The preview request last given to the camera, or null before the preview runs. */
    public CaptureRequest.Builder getPreviewRequestBuilder() {
        return mPreviewBuilder;
    }

    /** Rebuilds the repeating preview request from the parameters and the quick-preview hook. */
    @SuppressWarnings("unchecked")
    public void applyPreviewRequest() {
        if (mCameraDevice == null || mSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(
                    CameraDevice.TEMPLATE_PREVIEW);
            if (mPreviewSurface != null) {
                builder.addTarget(mPreviewSurface);
            }
            for (Map.Entry<CaptureRequest.Key<?>, Object> entry : mParameters.entrySet()) {
                builder.set((CaptureRequest.Key<Object>) entry.getKey(), entry.getValue());
            }
            configureQuickPreview(builder);
            mSession.setRepeatingRequest(builder.build(), mPreviewCallback, mHandler);
            mPreviewBuilder = builder;
        } catch (CameraAccessException | IllegalStateException e) {
            LogHelper.e(TAG, "preview request failed: " + e);
        }
    }

    /** Hook for the modes' own keys in the preview request. */
    protected void configureQuickPreview(CaptureRequest.Builder builder) {
    }

    protected int[] booleanToIntArray(boolean value) {
        return new int[] {value ? 1 : 0};
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            mApp.getAppUi().updateCameraId(Integer.parseInt(camera.getId()));
            try {
                camera.createCaptureSession(mPreviewSurface == null ? Collections.emptyList()
                        : Collections.singletonList(mPreviewSurface), mSessionCallback, mHandler);
            } catch (CameraAccessException e) {
                LogHelper.e(TAG, "create session failed: " + e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            LogHelper.e(TAG, "camera " + camera.getId() + " error " + error);
            camera.close();
        }
    };

    private final CameraCaptureSession.StateCallback mSessionCallback =
            new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            if (mCameraDevice == null) {
                session.close();
                return;
            }
            mSession = session;
            applyPreviewRequest();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            LogHelper.e(TAG, "session configure failed");
        }
    };
}
