package com.mediatek.camera.common.debug;

/**
 * Log tags of the camera app.
 */
public class LogUtil {
    private static final String PREFIX = "CamAp_";

    /**
     * A log tag; the name is prefixed with the app's tag prefix.
     */
    public static class Tag {
        private final String mTag;

        public Tag(String tag) {
            mTag = PREFIX + tag;
        }

        @Override
        public String toString() {
            return mTag;
        }
    }
}
