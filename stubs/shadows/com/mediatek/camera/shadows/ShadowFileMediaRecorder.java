package com.mediatek.camera.shadows;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native MediaRecorder under Robolectric (a shadow registered for every run in
 * robolectric.properties): Robolectric's own shadow writes no
 * file and knows no capture rate, pause or resume. This one creates the output file on prepare,
 * as the real recorder does, keeps the time spent recording (pauses left out) by Robolectric's
 * clock, and on stop writes to the file what it was given: the video's size, frame rate, capture
 * rate and orientation, the recorded time and the frames that time holds at the capture rate.
 * Like the real recorder, stop fails (RuntimeException) when no frame was recorded.
 */
@Implements(MediaRecorder.class)
public class ShadowFileMediaRecorder extends ShadowMediaRecorder {
    private static ShadowFileMediaRecorder sLatest;
    private double mCaptureRate;
    private int mOrientationHint;
    private boolean mPaused;
    private long mRecordedMs;
    private long mResumedAt;

    /** The recorder prepared last in this test, or null. */
    public static ShadowFileMediaRecorder latest() {
        return sLatest;
    }

    /** Forgets the latest recorder (tests call it first: shadow statics outlive a test). */
    public static void forgetLatest() {
        sLatest = null;
    }

    public double getCaptureRate() {
        return mCaptureRate;
    }

    public boolean isPaused() {
        return mPaused;
    }

    @Implementation
    protected void setCaptureRate(double fps) {
        mCaptureRate = fps;
    }

    @Implementation
    protected void setOrientationHint(int degrees) {
        mOrientationHint = degrees;
    }

    @Implementation
    @Override
    protected void prepare() {
        try {
            new FileOutputStream(getOutputPath()).close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot create " + getOutputPath(), e);
        }
        super.prepare();
        sLatest = this;
    }

    @Implementation
    @Override
    protected void start() {
        if (getState() != STATE_PREPARED) {
            throw new IllegalStateException("start before prepare");
        }
        super.start();
        mRecordedMs = 0;
        mPaused = false;
        mResumedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause() {
        requireRecording();
        if (!mPaused) {
            mRecordedMs += SystemClock.uptimeMillis() - mResumedAt;
            mPaused = true;
        }
    }

    @Implementation
    protected void resume() {
        requireRecording();
        if (mPaused) {
            mResumedAt = SystemClock.uptimeMillis();
            mPaused = false;
        }
    }

    @Implementation
    @Override
    protected void stop() {
        requireRecording();
        pause();
        super.stop();
        double rate = mCaptureRate > 0 ? mCaptureRate : getVideoFrameRate();
        long frames = (long) (mRecordedMs * rate / 1000);
        if (frames == 0) {
            throw new RuntimeException("stop failed: no frame recorded");
        }
        String content = "video " + getVideoWidth() + "x" + getVideoHeight()
                + " frameRate=" + getVideoFrameRate() + " captureRate=" + mCaptureRate
                + " orientation=" + mOrientationHint + "\nrecordedMs=" + mRecordedMs
                + " frames=" + frames + "\n";
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("stop failed: cannot write " + getOutputPath(), e);
        }
    }

    private void requireRecording() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("not recording");
        }
    }
}
