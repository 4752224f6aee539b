package com.mireto.camera.feature.mode.timelapse;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paths and MediaStore values of the time-lapse videos, and the camera facts the mode needs.
 * A recording goes to a temp file in the camera folder, which keeps its path while it exists;
 * once saved (moved away), the next recording gets a new one.
 */
public class TimeLapseModeHelper {
    private static final String VIDEO_MIME = "video/mp4";
    private final ICameraContext mCameraContext;
    private final IApp mApp;
    private String mTempPath;
    private long mStartTime;
    private String mVideoFilePath;
    private int mOrientation;
    private int mVideoWidth;
    private int mVideoHeight;

    public TimeLapseModeHelper(ICameraContext cameraContext, IApp app) {
        mCameraContext = cameraContext;
        mApp = app;
    }

    /** The temp file of the current recording. */
    public String getVideoTempPath() {
        if (mTempPath == null || !new File(mTempPath).exists()) {
            mStartTime = System.currentTimeMillis();
            mTempPath = mCameraContext.getStorageService().getFileDirectory()
                    + "/.timelapse_" + mStartTime + ".tmp";
        }
        return mTempPath;
    }

    /** Keeps the orientation of the recording just started for its MediaStore values. */
    public void updateOrientation(String cameraId, Activity activity) {
        int sensor = getCameraInfoOrientation(cameraId, activity);
        int device = mApp.getGSensorOrientation();
        mOrientation = isMirror(cameraId, activity) ? (sensor - device + 360) % 360
                : (sensor + device) % 360;
    }

    public void updateVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /** The values of the current recording's final video, or null when nothing was recorded. */
    public ContentValues prepareContentValues() {
        if (mTempPath == null) {
            return null;
        }
        String title = "TIMELAPSE_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                .format(new Date(mStartTime));
        mVideoFilePath = new File(mTempPath).getParent() + "/" + title + ".mp4";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        values.put(MediaStore.Video.Media.RELATIVE_PATH,
                relativePath(new File(mTempPath).getParent()));
        values.put(MediaStore.Video.Media.MIME_TYPE, VIDEO_MIME);
        values.put(MediaStore.Video.Media.DATE_TAKEN, mStartTime);
        values.put(MediaStore.Video.Media.SIZE, new File(mTempPath).length());
        values.put(MediaStore.Video.Media.ORIENTATION, mOrientation);
        values.put(MediaStore.Video.Media.WIDTH, mVideoWidth);
        values.put(MediaStore.Video.Media.HEIGHT, mVideoHeight);
        return values;
    }

    /** The final path of the last video handed to the saver (where MediaStore puts it). */
    public String getVideoFilePath() {
        return mVideoFilePath;
    }

    /** The values of a JPEG saved in the camera folder. */
    public ContentValues createContentValues(byte[] jpeg, String directory, int width, int height) {
        long now = System.currentTimeMillis();
        String title = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                .format(new Date(now));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath(directory));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.SIZE, jpeg.length);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        return values;
    }

    /** The camera's sensor orientation, in degrees. */
    public int getCameraInfoOrientation(String cameraId, Activity activity) {
        Integer orientation = characteristics(cameraId, activity)
                .get(CameraCharacteristics.SENSOR_ORIENTATION);
        return orientation == null ? 0 : orientation;
    }

    /** True for a front camera, whose picture is mirrored. */
    public boolean isMirror(String cameraId, Activity activity) {
        Integer facing = characteristics(cameraId, activity).get(CameraCharacteristics.LENS_FACING);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    /** A folder as MediaStore places files: its path under the external storage. */
    private static String relativePath(String directory) {
        return Environment.getExternalStorageDirectory().toURI()
                .relativize(new File(directory).toURI()).getPath();
    }

    private static CameraCharacteristics characteristics(String cameraId, Activity activity) {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            return manager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
