/*
 * Exercises HyperTextAlgo and the native document engine with synthetic frames: a dark Y plane
 * holding one bright rectangle and a flat chroma plane. Every callback pushes its values into one
 * blocking queue, so results are read in arrival order with next() and cast by position. Results
 * arrive from another thread, so reads poll with timeouts rather than expecting them at once.
 * Found corners come as eight ints, x and y pairs from top-left clockwise to bottom-left. The last
 * test calls the engine proxy directly to show process fails outside an init to unInit session.
 */
package com.mitaren.camera.feature.mode.hypertext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.caltevan.BstAiDocJniProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HyperTextAlgoTest {
    /**
     * Mixed-type queue: onFrameLocked adds bitmap then scale, onDataReceived adds JPEG bytes then
     * the full-picture flag, and onError the string "error".
     */
    private final BlockingQueue<Object> mResults = new LinkedBlockingQueue<>();
    private final IHyperTextDeviceController.TextRegionChangeCallback mRegion =
            new IHyperTextDeviceController.TextRegionChangeCallback() {
                @Override
                public void onTextRegionChanged(int[] points) {
                    mResults.add(points);
                }

                @Override
                public void onFrameLocked(Bitmap bitmap, float scale) {
                    mResults.add(bitmap);
                    mResults.add(scale);
                }
            };
    private final IHyperTextDeviceController.JpegCallback mJpeg =
            new IHyperTextDeviceController.JpegCallback() {
                @Override
                public void onError() {
                    mResults.add("error");
                }

                @Override
                public void onDataReceived(byte[] jpeg, boolean isFullPicture) {
                    mResults.add(jpeg);
                    mResults.add(isFullPicture);
                }
            };

    /** A dark Y plane (rows of stride bytes) with a bright rectangle, and a grey VU plane. */
    private static ByteBuffer[] frame(int stride, int height, int left, int top, int right,
                                      int bottom) {
        ByteBuffer y = ByteBuffer.allocateDirect(stride * height);
        for (int i = 0; i < stride * height; i++) {
            int x = i % stride;
            int row = i / stride;
            // Bounds are inclusive, so left 40 and right 199 make a rectangle 160 pixels wide; 235
            // inside and 20 outside give a strong edge.
            y.put(i, (byte) (x >= left && x <= right && row >= top && row <= bottom ? 235 : 20));
        }
        ByteBuffer uv = ByteBuffer.allocateDirect(stride * height / 2);
        for (int i = 0; i < stride * height / 2; i++) {
            // 128 is neutral chroma, so the frame has no colour.
            uv.put(i, (byte) 128);
        }
        return new ByteBuffer[] {y, uv};
    }

    private void preview(HyperTextAlgo algo, ByteBuffer[] frame) {
        // Preview frames have 320-byte rows and are 320 by 240; the still calls pass 704, 640 and
        // 480 with the JPEG callback in place of true.
        algo.process(frame[0], frame[1], 320, 320, 240, 0, 100, true);
    }

    private Object next() throws InterruptedException {
        // Returns null after five seconds, so a missing result fails the cast or assertion instead
        // of hanging.
        return mResults.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void previewCornersAndStillDocument() throws Exception {
        HyperTextAlgo algo = new HyperTextAlgo(mRegion);
        algo.init();
        preview(algo, frame(320, 240, 40, 30, 199, 149));
        // The rectangle 40..199 by 30..149 comes back as its four corners.
        assertArrayEquals(new int[] {40, 30, 199, 30, 199, 149, 40, 149}, (int[]) next());
        // frames of the same size follow without a re-init
        preview(algo, frame(320, 240, 80, 60, 239, 179));
        assertArrayEquals(new int[] {80, 60, 239, 60, 239, 179, 80, 179}, (int[]) next());
        // no preview while a still is processed
        algo.setCaptureState(true);
        // This frame, sent while a still is being processed, yields nothing; the next result is
        // the later frame's corners.
        preview(algo, frame(320, 240, 0, 0, 9, 9));
        algo.setCaptureState(false);
        preview(algo, frame(320, 240, 80, 60, 239, 179));
        assertArrayEquals(new int[] {80, 60, 239, 60, 239, 179, 80, 179}, (int[]) next());

        // the still is twice the preview, rows of 704 bytes; a dark mark near the document's corner
        ByteBuffer[] still = frame(704, 480, 160, 120, 479, 359);
        for (int row = 140; row < 160; row++) {
            for (int x = 180; x < 200; x++) {
                // The mark spans 20..39 from the rectangle's left and top edges (180 - 160, 140 -
                // 120), inside the document near its top-left.
                still[0].put(row * 704 + x, (byte) 20);
            }
        }
        algo.process(still[0], still[1], 704, 640, 480, 0, 100, mJpeg);
        Bitmap locked = (Bitmap) next();
        // The locked frame is 238 by 318, a quarter turn from the 318 by 238 document, and its
        // scale is 318 / 640, about 0.497.
        assertEquals(318 / 640f, (float) next(), 1e-6);
        assertEquals(238, locked.getWidth());
        assertEquals(318, locked.getHeight());
        byte[] jpeg = (byte[]) next();
        // false: the JPEG is the cut-out document, not the full picture.
        assertFalse((boolean) next());
        Bitmap document = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(318, document.getWidth());
        assertEquals(238, document.getHeight());
        // Pixel (30, 30) falls inside the dark mark, while (100, 100) is plain bright document.
        assertTrue(Color.red(document.getPixel(30, 30)) < 60);
        assertTrue(Color.red(document.getPixel(100, 100)) > 200);

        // a single bright point is no document; frames are dropped until the still has ended
        Object corners = null;
        // Up to 50 tries of 100 ms each, since frames are dropped until the still has ended.
        for (int i = 0; i < 50 && corners == null; i++) {
            preview(algo, frame(320, 240, 100, 100, 100, 100));
            corners = mResults.poll(100, TimeUnit.MILLISECONDS);
        }
        assertArrayEquals(new int[] {100, 100, 100, 100, 100, 100, 100, 100}, (int[]) corners);
        algo.process(still[0], still[1], 704, 640, 480, 0, 100, mJpeg);
        assertEquals("error", next());
        algo.unInit();
        // After unInit no callback arrives, not even for work already queued.
        assertNull(mResults.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void initRightAfterUnInitFindsTheEnginesReady() throws Exception {
        // the old worker is still in a frame's callback (300 ms) when the mode comes back
        CountDownLatch busy = new CountDownLatch(1);
        HyperTextAlgo algo = new HyperTextAlgo(
                new IHyperTextDeviceController.TextRegionChangeCallback() {
                    @Override
                    public void onTextRegionChanged(int[] points) {
                        mResults.add(points);
                        // Only the first callback counts down the latch and then sleeps, so unInit
                        // and init run while the old worker is still inside it.
                        if (busy.getCount() > 0) {
                            busy.countDown();
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }

                    @Override
                    public void onFrameLocked(Bitmap bitmap, float scale) {
                    }
                });
        algo.init();
        preview(algo, frame(320, 240, 40, 30, 199, 149));
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        algo.unInit();
        algo.init();
        // Lets the old worker's 300 ms callback end; clearing then drops anything it added.
        Thread.sleep(600);
        mResults.clear();
        Object corners = null;
        // The first frames after init may be dropped, so up to 20 are tried, each read with a 100
        // ms poll.
        for (int i = 0; i < 20 && corners == null; i++) {
            preview(algo, frame(320, 240, 80, 60, 239, 179));
            corners = mResults.poll(100, TimeUnit.MILLISECONDS);
        }
        assertArrayEquals(new int[] {80, 60, 239, 60, 239, 179, 80, 179}, (int[]) corners);
        algo.unInit();
    }

    @Test
    public void documentSessionFollowsInitAndUninit() {
        BstAiDocJniProxy doc = new BstAiDocJniProxy("test");
        ByteBuffer y = ByteBuffer.allocateDirect(64 * 48);
        for (int i = 0; i < 48; i++) {
            // One bright column at x = 10 running down all 48 rows of a 64 by 48 plane.
            y.put(i * 64 + 10, (byte) 250);
        }
        ByteBuffer uv = ByteBuffer.allocateDirect(64 * 24);
        int[] points = new int[8];
        int[] found = new int[1];
        // Process before any init returns -1.
        assertEquals(-1, doc.jniBstAiDocProcess(y, uv, 64, 64, 48, points, 0, 0, null, found, 0, 0, 0));
        assertEquals(0, doc.jniBstAiDocInit(new String[] {"aidoc.cfg"}, 1, 0, 0, 1));
        assertEquals(0, doc.jniBstAiDocProcess(y, uv, 64, 64, 48, points, 0, 0, null, found, 0, 0, 0));
        // The column comes back as a zero-width shape from row 0 to row 47, and found[0] is 1.
        assertArrayEquals(new int[] {10, 0, 10, 0, 10, 47, 10, 47}, points);
        assertEquals(1, found[0]);
        // An all-dark plane yields -1 and clears found[0] to 0.
        assertEquals(-1, doc.jniBstAiDocProcess(ByteBuffer.allocateDirect(64 * 48), uv, 64, 64, 48,
                points, 0, 0, null, found, 0, 0, 0));
        assertEquals(0, found[0]);
        assertEquals(0, doc.jniBstAiDocUnInit());
        // A second unInit and any process after it return -1.
        assertEquals(-1, doc.jniBstAiDocUnInit());
        assertEquals(-1, doc.jniBstAiDocProcess(y, uv, 64, 64, 48, points, 0, 0, null, found, 0, 0, 0));
    }
}
