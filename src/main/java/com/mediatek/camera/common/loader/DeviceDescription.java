package com.mediatek.camera.common.loader;

import android.hardware.camera2.CaptureRequest;

/**
 * What the app knows of one camera beyond the public camera2 keys: the vendor request keys it
 * takes.
 */
public class DeviceDescription {
    private static final CaptureRequest.Key<int[]> KEY_ISO_REQUEST_MODE =
            new CaptureRequest.Key<>("vendor.camera.iso_mode", int[].class);
    private static final CaptureRequest.Key<int[]> KEY_PICSELFIE_MODE =
            new CaptureRequest.Key<>("vendor.camera.picselfie_mode", int[].class);
    private static final CaptureRequest.Key<int[]> KEY_PICSELFIE_STRENGTH =
            new CaptureRequest.Key<>("vendor.camera.picselfie_strength", int[].class);

    /** The ISO of the request as {iso}; {0} is auto ISO. */
    public CaptureRequest.Key<int[]> getKeyIsoRequestMode() {
        return KEY_ISO_REQUEST_MODE;
    }

    /** Background blur on {1} or off {0}. */
    public CaptureRequest.Key<int[]> getPrizeKey_ARCSOFT_PICSELFIE_MODE() {
        return KEY_PICSELFIE_MODE;
    }

    /** The strength of the background blur, as {level}. */
    public CaptureRequest.Key<int[]> getPrizeKey_ARCSOFT_PICSELFIE_STRENGTH() {
        return KEY_PICSELFIE_STRENGTH;
    }
}
