/*
 * Keeps one settings reader per camera id, built on first request. The reader answers each query
 * from that camera's scope in the data store and works out a picture size default only for the
 * picture-size key. recycle removes a reader from the map, and the next request builds a fresh one
 * over the same stored values.
 */
package com.mediatek.camera.common.setting;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.mediatek.camera.common.device.CameraDeviceManagerFactory.CameraApi;
import com.mediatek.camera.common.mode.ICameraMode;
import com.mediatek.camera.common.relation.DataStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one setting manager per camera. A setting's value is the one stored in the camera's
 * scope of the data store; the picture size ("key_picture_size", "WxH") defaults to the camera's
 * largest JPEG size.
 */
public class SettingManagerFactory {
    private static final String KEY_PICTURE_SIZE = "key_picture_size";
    /**
     * Keyed by camera id alone, so later calls for the same camera return the first manager
     * whatever mode or API they pass.
     */
    private final Map<String, ISettingManager> mManagers = new ConcurrentHashMap<>();
    private final Context mContext;
    private final DataStore mDataStore;

    public SettingManagerFactory(Context context, DataStore dataStore) {
        mContext = context;
        mDataStore = dataStore;
    }

    public ISettingManager getInstance(String cameraId, String modeKey, ICameraMode.ModeType modeType,
                                       CameraApi cameraApi) {
        // computeIfAbsent builds at most one manager per id, even under concurrent calls.
        return mManagers.computeIfAbsent(cameraId, id -> {
            // The default argument is evaluated on every picture-size query, so the camera's sizes
            // are read each time. A non-numeric id makes parseInt throw.
            ISettingManager.SettingController controller = key -> mDataStore.getValue(key,
                    KEY_PICTURE_SIZE.equals(key) ? largestPictureSize(id) : null,
                    mDataStore.getCameraScope(Integer.parseInt(id)));
            // The manager's only method returns this same controller each time.
            return () -> controller;
        });
    }

    /** Drops the setting manager of a camera. */
    public void recycle(String cameraId) {
        mManagers.remove(cameraId);
    }

    private String largestPictureSize(String cameraId) {
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        StreamConfigurationMap map;
        try {
            // An unknown id or a camera access failure leaves the picture size with no default, so
            // the query returns null.
            map = manager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        } catch (CameraAccessException | IllegalArgumentException e) {
            return null;
        }
        Size largest = null;
        Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
        if (sizes != null) {
            for (Size size : sizes) {
                // Areas are compared as long values so large sizes can't overflow. For example,
                // 4032x3024 (12192768) beats 4000x3000 (12000000), and a tie keeps the earlier
                // size.
                if (largest == null || (long) size.getWidth() * size.getHeight()
                        > (long) largest.getWidth() * largest.getHeight()) {
                    largest = size;
                }
            }
        }
        // Uses the same "WxH" form as stored values, for example "4032x3024".
        return largest == null ? null : largest.getWidth() + "x" + largest.getHeight();
    }
}
