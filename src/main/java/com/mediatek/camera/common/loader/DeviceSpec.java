package com.mediatek.camera.common.loader;

import java.util.Map;

/**
 * The device descriptions of the cameras, by camera id.
 */
public class DeviceSpec {
    private final Map<String, DeviceDescription> mDeviceDescriptionMap;

    public DeviceSpec(Map<String, DeviceDescription> deviceDescriptionMap) {
        mDeviceDescriptionMap = deviceDescriptionMap;
    }

    public Map<String, DeviceDescription> getDeviceDescriptionMap() {
        return mDeviceDescriptionMap;
    }
}
