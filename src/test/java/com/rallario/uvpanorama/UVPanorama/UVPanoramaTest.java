/*
 * Robolectric tests, run in native graphics mode so bitmaps hold real pixels, for the panorama
 * library's thumbnail interface, worker thread, thumbnail preview and small preview. Drawing is
 * read back from a SurfaceView whose holder paints into a plain bitmap, so an alpha of 0 means
 * nothing was drawn there. A shared callback records status events and shake values for the
 * assertions. Work done on other threads is awaited by polling with a bounded helper.
 */
package com.rallario.uvpanorama.UVPanorama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoCallback;
import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoSmallPreview;
import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoThumbPreview;
import com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoSmallPreviewImpl;
import com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoThumbPreviewImpl;
import com.rallario.uvpanorama.UVPanorama.UVPanoUtils.UVPanoHolder;
import com.rallario.uvpanorama.UVPanorama.UVPanoUtils.UVPanoLoad;
import com.rallario.uvpanorama.UVPanorama.UVPanoUtils.UVPanoThumbInterface;
import com.rallario.uvpanorama.UVPanorama.UVPanoUtils.UVPanoThumbThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UVPanoramaTest {
    /**
     * Status events, kept in the order they arrive.
     */
    private final List<Integer> mStatus = new ArrayList<>();
    /**
     * Keeps only the status argument of each shake report; the mode is dropped.
     */
    private final List<Integer> mShakeX = new ArrayList<>();
    /**
     * Both methods are synchronized on the callback, so calls made from different threads add to
     * the lists one at a time.
     */
    private final IUVPanoCallback mCallback = new IUVPanoCallback() {
        @Override
        public synchronized void onStatus(int event, String message) {
            mStatus.add(event);
        }

        @Override
        public synchronized void onShakeStatus(int mode, int status) {
            mShakeX.add(status);
        }
    };
    private Activity mActivity;
    private UVPanoLoad mLoad;

    /** A SurfaceView whose surface is a bitmap, standing in for the display. */
    static class BitmapSurfaceView extends SurfaceView {
        /**
         * Every drawing lands in this bitmap, and the tests read pixels from it. A new bitmap
         * starts fully transparent.
         */
        final Bitmap mBitmap;
        /**
         * A holder that needs no real Surface. Locking returns a canvas on the bitmap, and posting
         * does nothing because the pixels are already written; the surface frame and the surface
         * are null.
         */
        private final SurfaceHolder mHolder = new SurfaceHolder() {
            public void addCallback(Callback callback) {}
            public void removeCallback(Callback callback) {}
            public boolean isCreating() { return false; }
            public void setType(int type) {}
            public void setFixedSize(int width, int height) {}
            public void setSizeFromLayout() {}
            public void setFormat(int format) {}
            public void setKeepScreenOn(boolean screenOn) {}
            // Each lock makes a new Canvas on the same bitmap, so drawings build up across frames
            // until a test erases the bitmap.
            public Canvas lockCanvas() { return new Canvas(mBitmap); }
            public Canvas lockCanvas(Rect dirty) { return new Canvas(mBitmap); }
            public void unlockCanvasAndPost(Canvas canvas) {}
            public Rect getSurfaceFrame() { return null; }
            public Surface getSurface() { return null; }
        };

        BitmapSurfaceView(Context context, int width, int height) {
            super(context);
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Laid out to its full size here, so the view reports that width and height without a
            // parent layout pass.
            layout(0, 0, width, height);
        }

        @Override
        public SurfaceHolder getHolder() {
            return mHolder;
        }

        /**
         * Returns 0 where nothing has been drawn, because the bitmap starts transparent.
         */
        int alpha(int x, int y) {
            return Color.alpha(mBitmap.getPixel(x, y));
        }
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mLoad = new UVPanoLoad(mActivity);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps (about 5 s), then asserts once more. A condition
     * that never holds fails the test instead of hanging it. A supplier with side effects runs one
     * extra time.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void sweepDrawsThumbnailAndDeliversPicture() throws Exception {
        BitmapSurfaceView view = new BitmapSurfaceView(mActivity, 1080, 180);
        UVPanoThumbInterface pano = new UVPanoThumbInterface(mLoad.getThumbPreview());
        // 640x480 frames; the strip is 180 px high on a 1080 px wide screen, swept left to right
        assertTrue(pano.init(view, 640, 480, 1080, 1080, 180, ImageFormat.NV21,
                UVPanoHolder.LEFT_TO_RIGHT, false));
        pano.setThumbPreviewScreenSize(1080, 1920, 0.1672f);
        byte[][] picture = new byte[1][];
        int[] size = new int[3];
        // Stores the delivered picture and its width, height and format, which are checked after
        // destroy.
        pano.setThumbPreviewInteractive(null, null, mCallback, (data, width, height, format) -> {
            picture[0] = data;
            size[0] = width;
            size[1] = height;
            size[2] = format;
        });
        // the scene moves 32 px sideways per frame (shake), and each frame's middle differs
        int[] scene = new Random(1).ints(800, 20, 230).toArray();
        // NV21 size: 640*480 = 307200 luma bytes, then half as many chroma bytes, 460800 bytes in
        // all.
        byte[][] frames = new byte[4][640 * 480 * 3 / 2];
        for (int i = 0; i < 4; i++) {
            // Value 128 leaves the chroma neutral; the loop below overwrites only the luma plane.
            Arrays.fill(frames[i], (byte) 128);
            for (int y = 0; y < 480; y++) {
                for (int x = 0; x < 640; x++) {
                    frames[i][y * 640 + x] = (byte) scene[x - 32 * i + 100];
                }
            }
            await(pano::canAddBuf);
            Thread.sleep(5); // the worker shows itself ready just before it waits
            pano.update(frames[i]);
            int count = i + 1;
            // Each frame must produce its own shake report before the next frame is fed.
            await(() -> mShakeX.size() == count);
        }
        // Waits until the worker has finished with the last frame before the pixels are read.
        await(pano::canAddBuf);
        // 4 bands of 60 rows, 180/640 scaled: a 66 px wide strip drawn from the left
        assertEquals(Arrays.asList(0, 9, 18, 27), mShakeX);
        assertTrue(mStatus.isEmpty());
        assertEquals(255, view.alpha(2, 90));
        assertEquals(255, view.alpha(60, 90));
        assertEquals(0, view.alpha(80, 90));

        pano.destroy();
        // Height 240 is four bands of 60 rows at the full frame width of 640.
        assertArrayEquals(new int[] {640, 240, ImageFormat.NV21}, size);
        // the newest frame's middle band comes first
        assertArrayEquals(Arrays.copyOfRange(frames[3], 210 * 640, 270 * 640),
                Arrays.copyOfRange(picture[0], 0, 60 * 640));
        assertArrayEquals(Arrays.copyOfRange(frames[0], 210 * 640, 270 * 640),
                Arrays.copyOfRange(picture[0], 180 * 640, 240 * 640));
    }

    @Test
    public void thumbThreadStopsAtOnceAndStartsAgain() throws Exception {
        UVPanoThumbThread thread = new UVPanoThumbThread();
        // A list that allows concurrent adds and reads, because frames reach the callback
        // asynchronously (hence the await).
        List<Object> frames = new CopyOnWriteArrayList<>();
        thread.setThreadCallback(frames::add);
        // stopped before the worker waits, then started again for one frame
        FutureTask<Void> restart = new FutureTask<>(() -> {
            thread.init(false);
            thread.destroy();
            thread.init(true);
            return null;
        });
        // Runs the init, destroy, init sequence on a separate daemon thread. If that sequence
        // blocks, get times out after 2 s and fails the test, and the stuck thread does not keep
        // the JVM running.
        Thread caller = new Thread(restart);
        caller.setDaemon(true);
        caller.start();
        restart.get(2, TimeUnit.SECONDS);
        await(thread::canAddBuf);
        // Accepted only after the restart, so a frame reaching the callback shows the second init
        // brought the worker back.
        thread.doProcess("frame");
        await(() -> frames.equals(Arrays.asList("frame")));
    }

    @Test
    public void thumbnailFlagsDecideWhatIsDrawn() {
        BitmapSurfaceView view = new BitmapSurfaceView(mActivity, 1080, 180);
        IUVPanoThumbPreview preview = mLoad.getThumbPreview();
        assertTrue(preview instanceof UVPanoThumbPreviewImpl);
        preview.initThumbPreview(view, 1080, 1920, 1080, false);
        preview.setThumbPreviewCapOrientation(UVPanoHolder.LEFT_TO_RIGHT);
        preview.setThumbPreviewInteractive(null, null, mCallback);
        // 32 rows of a 1080-wide NV21 image: 32 * 1080 * 3 / 2 = 51840 bytes.
        byte[] strip = new byte[32 * 1080 * 3 / 2];
        Arrays.fill(strip, (byte) 200);
        // {thumb, direction, shake status, shakeX, strip length} -> statuses, drawn
        int[][] cases = {{1, 3, 0, 0, 100}, {1, 3, 0, -60, 100}, {1, 3, 0, 60, 100},
                {1, 2, 0, 0, 100}, {1, 1, 0, 0, 100}, {1, 3, 256, 0, 100}, {1, 3, 0, 0, 1080},
                {0, 3, 0, 0, 100}};
        // Row i of cases goes with statuses[i] and drawn[i]. For example, case 1 (shakeX -60)
        // reports 6 yet still draws, while case 6 (strip length 1080) reports 4 and draws nothing.
        int[][] statuses = {{}, {6}, {7}, {5}, {8}, {256}, {4}, {8}};
        boolean[] drawn = {true, true, true, false, false, false, false, false};
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            // Cleared for every case, so the statuses and the pixel reflect only that case.
            mStatus.clear();
            view.mBitmap.eraseColor(Color.TRANSPARENT);
            // Values not taken from the table are fixed: 32 at indexes 1 and 5 matches the strip's
            // 32 rows, the strip length sits at indexes 2 and 6, and the last entry is the case
            // number.
            preview.startThumbPreview(new int[] {c[0], 32, c[4], 0, 0, 32, c[4], c[1], c[2], c[3],
                    0, i}, strip);
            assertArrayEquals("case " + i, statuses[i],
                    mStatus.stream().mapToInt(Integer::intValue).toArray());
            assertEquals("case " + i, drawn[i], view.alpha(1, 1) != 0);
        }
        // once stopped, frames are no longer drawn
        preview.stopThumbPreview();
        // Same input as case 0, which drew. Case 7 left the bitmap clear, so a transparent pixel
        // here can only mean the stop took effect.
        preview.startThumbPreview(new int[] {1, 32, 100, 0, 0, 32, 100, 3, 0, 0, 0, 0}, strip);
        assertEquals(0, view.alpha(1, 1));
    }

    @Test
    public void smallPreviewMirrorsTextureView() throws Exception {
        Bitmap camera = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        camera.eraseColor(Color.RED);
        // getBitmap is overridden so the preview reads a red frame scaled to whatever size it asks
        // for.
        TextureView texture = new TextureView(mActivity) {
            @Override
            public Bitmap getBitmap(int width, int height) {
                return Bitmap.createScaledBitmap(camera, width, height, false);
            }
        };
        BitmapSurfaceView view = new BitmapSurfaceView(mActivity, 120, 90);
        IUVPanoSmallPreview preview = mLoad.getSmallPreview();
        assertTrue(preview instanceof UVPanoSmallPreviewImpl);
        preview.initSmallPreview(view, 80, 60);
        // Each poll feeds one frame and checks (79, 59), the last pixel of the 80x60 area, because
        // the drawing may not show up at once.
        await(() -> {
            preview.updateSmallPreview(texture);
            return view.mBitmap.getPixel(79, 59) == Color.RED;
        });
        preview.destroySmallPreview();
        // (80, 60) is the first pixel past the 80x60 area, so the preview drew no further than the
        // size it was given.
        assertEquals(0, view.alpha(80, 60));
    }
}
