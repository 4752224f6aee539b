/*
 * Loads OpenCV through StaticHelper only when the new QR code detector switch is on.
 */
package org.opencv.android;

import com.mediatek.camera.prize.FeatureSwitcher;

public final class OpenCV
{
    public static void init()
    {
        if (!FeatureSwitcher.useNewQRCodeDetector())
            return;

        StaticHelper.initOpenCV();
    }
}
