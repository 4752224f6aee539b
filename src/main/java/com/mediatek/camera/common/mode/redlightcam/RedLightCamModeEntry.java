package com.mediatek.camera.common.mode.redlightcam;

/**
 * Entry of a camera mode: its class name is the key that selects the mode.
 */
public class RedLightCamModeEntry {
}
