package com.mediatek.camera.common.sound;

import android.content.Context;
import android.media.MediaActionSound;
import android.media.MediaPlayer;

/**
 * Plays the camera's sounds: the system's action sounds by type, and the app's raw sounds.
 */
public class SoundPlayback {
    public static final int SHUTTER_CLICK = 0;
    public static final int START_VIDEO_RECORDING = 1;
    public static final int STOP_VIDEO_RECORDING = 2;
    private static final int[] ACTIONS = {MediaActionSound.SHUTTER_CLICK,
            MediaActionSound.START_VIDEO_RECORDING, MediaActionSound.STOP_VIDEO_RECORDING};
    private final Context mContext;
    private final MediaActionSound mActionSound = new MediaActionSound();

    public SoundPlayback(Context context) {
        mContext = context;
    }

    /** Plays an action sound: SHUTTER_CLICK, START_VIDEO_RECORDING or STOP_VIDEO_RECORDING. */
    public void play(int soundType) {
        mActionSound.play(ACTIONS[soundType]);
    }

    /** Plays a raw sound of the app's resources at the given volume (0 to 1). */
    public void play(int rawResId, int volume) {
        MediaPlayer player = MediaPlayer.create(mContext, rawResId);
        if (player == null) {
            return;
        }
        player.setVolume(volume, volume);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
