/*
 * Holds the camera ids a mode uses, copied at construction so later changes to the caller's list
 * aren't seen.
 */
package com.mediatek.camera.common.mode;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras a mode uses.
 */
public class DeviceUsage {
    private final List<String> mCameraIds;

    public DeviceUsage(List<String> cameraIds) {
        mCameraIds = new ArrayList<>(cameraIds);
    }

    public List<String> getCameraIdList() {
        return mCameraIds;
    }
}
