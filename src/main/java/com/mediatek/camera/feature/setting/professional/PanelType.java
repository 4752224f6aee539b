package com.mediatek.camera.feature.setting.professional;

/**
 * Panel type define.
 */
public enum PanelType {
    /**
     * White balance type.
     */
    WB,
    /**
     * ISO type.
     */
    ISO,
    /**
     * EV type.
     */
    EV,
    /**
     * AE type.
     */
    AE,
    /**
     * MF type.
     */
    MF,
}
