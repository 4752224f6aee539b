package com.mediatek.camera.common.mode.photo.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera2 device that the photo modes share: it opens a camera, runs a repeating preview
 * request on the main screen's preview surface, applies the parameters the modes and settings set
 * to that request, and takes JPEG stills with the same values through an ImageReader at the
 * camera's largest JPEG size.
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
    private CameraCharacteristics mCharacteristics;
    private ImageReader mCaptureReader;
    private PictureCallback mPictureCallback;
    private int mGSensorOrientation;
    private int mJpegOrientation;

    /**
     * Hears the JPEG of a still and the orientation it was taken with.
     */
    public interface PictureCallback {
        void onPictureTaken(byte[] jpeg, int orientation);
    }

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
        if (mCaptureReader != null) {
            mCaptureReader.close();
            mCaptureReader = null;
        }
        mPreviewBuilder = null;
    }

    /** The device orientation that the next still is turned by. */
    public void updateGSensorOrientation(int orientation) {
        mGSensorOrientation = orientation;
    }

    /**
     * Takes one JPEG still: the preview request's values, JPEG_ORIENTATION from the g-sensor
     * orientation and the camera's sensor orientation; the callback gets it. False when no
     * preview runs.
     */
    public boolean takePicture(PictureCallback callback) {
        if (mCameraDevice == null || mSession == null) {
            return false;
        }
        int sensor = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        boolean front = mCharacteristics.get(CameraCharacteristics.LENS_FACING)
                == CameraCharacteristics.LENS_FACING_FRONT;
        mJpegOrientation = (sensor + (front ? -mGSensorOrientation : mGSensorOrientation) + 360)
                % 360;
        mPictureCallback = callback;
        try {
            CaptureRequest.Builder builder = createRequest(CameraDevice.TEMPLATE_STILL_CAPTURE,
                    mCaptureReader.getSurface());
            builder.set(CaptureRequest.JPEG_ORIENTATION, mJpegOrientation);
            mSession.capture(builder.build(), null, mHandler);
            return true;
        } catch (CameraAccessException | IllegalStateException e) {
            LogHelper.e(TAG, "capture failed: " + e);
            return false;
        }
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
    public void applyPreviewRequest() {
        if (mCameraDevice == null || mSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = createRequest(CameraDevice.TEMPLATE_PREVIEW,
                    mPreviewSurface);
            mSession.setRepeatingRequest(builder.build(), mPreviewCallback, mHandler);
            mPreviewBuilder = builder;
        } catch (CameraAccessException | IllegalStateException e) {
            LogHelper.e(TAG, "preview request failed: " + e);
        }
    }

    /** A request of the template on the target with the parameters and the modes' own keys. */
    @SuppressWarnings("unchecked")
    private CaptureRequest.Builder createRequest(int template, Surface target)
            throws CameraAccessException {
        CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(template);
        if (target != null) {
            builder.addTarget(target);
        }
        for (Map.Entry<CaptureRequest.Key<?>, Object> entry : mParameters.entrySet()) {
            builder.set((CaptureRequest.Key<Object>) entry.getKey(), entry.getValue());
        }
        configureQuickPreview(builder);
        return builder;
    }

    /** Hook for the modes' own keys in the preview and still requests. */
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
                mCharacteristics = mCameraManager.getCameraCharacteristics(camera.getId());
                Size size = Collections.max(Arrays.asList(mCharacteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        .getOutputSizes(ImageFormat.JPEG)), Comparator.comparingLong(
                                jpeg -> (long) jpeg.getWidth() * jpeg.getHeight()));
                mCaptureReader = ImageReader.newInstance(size.getWidth(), size.getHeight(),
                        ImageFormat.JPEG, 2);
                mCaptureReader.setOnImageAvailableListener(mImageListener, mHandler);
                List<Surface> outputs = new ArrayList<>();
                if (mPreviewSurface != null) {
                    outputs.add(mPreviewSurface);
                }
                outputs.add(mCaptureReader.getSurface());
                camera.createCaptureSession(outputs, mSessionCallback, mHandler);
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

    private final ImageReader.OnImageAvailableListener mImageListener = reader -> {
        Image image = reader.acquireNextImage();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] jpeg = new byte[buffer.remaining()];
        buffer.get(jpeg);
        image.close();
        mPictureCallback.onPictureTaken(jpeg, mJpegOrientation);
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
