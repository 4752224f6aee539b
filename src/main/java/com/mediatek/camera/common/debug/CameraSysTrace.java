/*
 * Marks systrace sections: begin true opens one under the name, and false closes the thread's most
 * recent one, so calls must pair and nest.
 */
package com.mediatek.camera.common.debug;

import android.os.Trace;

/**
 * Systrace section markers.
 */
public class CameraSysTrace {
    public static void onEventSystrace(String name, boolean begin) {
        if (begin) {
            Trace.beginSection(name);
        } else {
            Trace.endSection();
        }
    }
}
