/*
 * Declares a single onPause() callback that implementing classes must provide.
 */
package com.mediatek.camera.prize;

public interface PrizeLifeCycle {
    void onPause();
}
