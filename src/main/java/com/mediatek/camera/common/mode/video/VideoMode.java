package com.mediatek.camera.common.mode.video;

/**
 * The video modes' shared states, which the app UI is told as a recording goes on.
 */
public class VideoMode {
    /**
     * The state of a video mode: previewing, starting a recording, recording.
     */
    public enum VideoState {
        STATE_PREVIEW,
        STATE_PRE_RECORDING,
        STATE_RECORDING
    }
}
