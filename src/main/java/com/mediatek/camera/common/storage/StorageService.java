package com.mediatek.camera.common.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where the camera saves its files (DCIM/Camera) and how much room is left there for them.
 */
public class StorageService {
    /** Room kept free on the storage; a space at or below 0 means the storage is full. */
    private static final long LOW_STORAGE_THRESHOLD_BYTES = 50L * 1024 * 1024;

    public String getFileDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DCIM + "/Camera");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Bytes left for photos. */
    public long getCaptureStorageSpace() {
        return availableBytes() - LOW_STORAGE_THRESHOLD_BYTES;
    }

    /** Bytes left for videos. */
    public long getRecordStorageSpace() {
        return availableBytes() - LOW_STORAGE_THRESHOLD_BYTES;
    }

    private long availableBytes() {
        return new StatFs(getFileDirectory()).getAvailableBytes();
    }
}
