package com.mireto.camera.feature.mode.timelapse;

/**
 * Entry of a camera mode: its class name is the key that selects the mode.
 */
public class TimeLapseModeEntry {
}
