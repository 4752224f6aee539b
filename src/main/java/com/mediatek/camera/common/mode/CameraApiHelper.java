/*
 * Builds a DeviceSpec with one entry per camera id that the system camera manager lists, each with
 * a new, empty DeviceDescription. The LinkedHashMap keeps the ids in the order the manager gives
 * them.
 */
package com.mediatek.camera.common.mode;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.loader.DeviceDescription;
import com.mediatek.camera.common.loader.DeviceSpec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads what the device's cameras are.
 */
public class CameraApiHelper {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(CameraApiHelper.class.getSimpleName());

    /** One device description for each camera the camera manager lists. */
    public static DeviceSpec getDeviceSpec(Context context) {
        Map<String, DeviceDescription> map = new LinkedHashMap<>();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                map.put(id, new DeviceDescription());
            }
        } catch (CameraAccessException e) {
            LogHelper.e(TAG, "camera list failed: " + e);
        }
        return new DeviceSpec(map);
    }
}
