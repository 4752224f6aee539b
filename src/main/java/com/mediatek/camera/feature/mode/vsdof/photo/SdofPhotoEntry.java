package com.mediatek.camera.feature.mode.vsdof.photo;

/**
 * Entry of a camera mode: its class name is the key that selects the mode.
 */
public class SdofPhotoEntry {
}
