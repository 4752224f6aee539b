package com.mireto.camera.feature.mode.timelapse;

import com.mediatek.camera.common.utils.Size;

/**
 * The time-lapse mode's camera device: preview, and a recording whose frames are captured at
 * TimeLapseDevice2Controller.VIDEO_FPS and played back at 30 fps.
 */
public interface ITimeLapseDeviceController {
    /**
     * Hears a JPEG taken by the device.
     */
    interface JpegCallback {
        void onDataReceived(byte[] data);
    }

    /**
     * Hears the device open, close and start its preview.
     */
    interface DeviceCallback {
        void onCameraOpened(String cameraId);

        void beforeCloseCamera();

        /** The first frame of a preview start; once per start. */
        void onPreviewCallback(byte[] data, int format);
    }

    /**
     * Hears the preview size chosen after the camera opens.
     */
    interface PreviewSizeCallback {
        void onPreviewSizeReady(Size previewSize);
    }

    /** Gets the camera service again (on resume). */
    void queryCameraDeviceManager();

    void setDeviceCallback(DeviceCallback callback);

    void setPreviewSizeReadyCallback(PreviewSizeCallback callback);

    /** Opens the camera of the info; opening the camera already open or opening does not reopen. */
    void openCamera(DeviceInfo info);

    void closeCamera(boolean sync);

    void startPreview();

    void stopPreview();

    void destroyDeviceController();

    /** Open, previewing and not recording. */
    boolean isReadyForCapture();

    /** The device orientation, in degrees, that the recording is turned by. */
    void updateGSensorOrientation(int orientation);

    /** Starts a recording into the file; true when it started. */
    boolean startRecording(String tempPath);

    /** Stops the recording; true when one was running and its file holds the video. */
    boolean stopRecording();

    void pauseRecording(boolean pause);

    /** Frames captured in this recording so far. */
    int getFrameCount();

    boolean isRecording();

    /** While true, frames are captured at a slower rate. */
    void onSlowDown(boolean slowdown);

    void setPictureSize(Size size);

    /** The preview surface (an android.view.Surface) handed over by the app UI. */
    void updatePreviewSurface(Object surface);
}
