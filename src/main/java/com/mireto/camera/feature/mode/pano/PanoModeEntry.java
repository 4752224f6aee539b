package com.mireto.camera.feature.mode.pano;

/**
 * Entry of a camera mode: its class name is the key that selects the mode.
 */
public class PanoModeEntry {
}
