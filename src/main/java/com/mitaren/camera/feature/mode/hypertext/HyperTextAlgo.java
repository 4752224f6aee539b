/*
 * Runs document detection and document capture on camera YUV frames through two BstAiDocJniProxy
 * engines, one for preview and one for capture, on a single HandlerThread worker. Callers go
 * through init, then process and setCaptureState, then unInit; each of these only queues a
 * message, and WorkHandler runs every JNI call on the worker. Preview frames produce an 8-int
 * point array that goes to the TextRegionChangeCallback and is kept in mPoints. A later capture
 * frame scales those points to its own size, gets a document image back, and has it cropped,
 * rotated and compressed to JPEG. The JPEG goes to the JpegCallback, and a decoded, downsampled
 * preview bitmap goes to the region callback when the document is smaller than the picture.
 */
package com.mitaren.camera.feature.mode.hypertext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.caltevan.BstAiDocJniProxy;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class HyperTextAlgo {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(HyperTextAlgo.class.getSimpleName());
    /**
     * Config paths handed unchanged to both engine inits.
     */
    private final String[] mCfgFiles = {"system_ext/etc/singleaidoc.cfg",
            "system_ext/etc/bstai_aidoc", "system_ext/etc/bstaicorner_aidoc"};
    private HandlerThread mThread;
    private WorkHandler mHandler;
    private BstAiDocJniProxy mCaptureBstAiDocJniProxy;
    private BstAiDocJniProxy mPreviewBstAiDocJniProxy;
    private IHyperTextDeviceController.TextRegionChangeCallback mCallback;
    private IHyperTextDeviceController.JpegCallback mJpegCallback;
    /**
     * Last points from a successful preview frame; a capture scales them from preview to capture
     * size and stays null until the first successful preview frame.
     */
    private int[] mPoints;
    /**
     * Written only by a successful preview frame and passed as-is to the capture engine.
     */
    int[] mExistText;
    /**
     * True only when both engines returned 0 from init; both process paths return early while it
     * is false.
     */
    private boolean mInit;
    /**
     * Stride and size of the last preview frame; 0 until the first successful frame, which is why
     * the resize check in processPreview skips that first frame.
     */
    private int mStride;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Set by setCaptureState and by WorkHandler around processStill; while true, synchronous
     * preview frames are dropped in process.
     */
    private boolean mIsCapturing;

    /**
     * Monitor that waitDone waits on and the posted unlock runnable notifies.
     */
    private final Object mWaitDoneLock = new Object();

    public HyperTextAlgo(IHyperTextDeviceController.TextRegionChangeCallback callback) {
        mCallback = callback;
    }

    /**
     * Creates the worker only if none exists, so repeated init calls reuse one thread and one
     * handler.
     */
    private void startThread() {
        if (mThread == null) {
            mThread = new HandlerThread("hyper-text-thread");
            mThread.start();
            mHandler = new WorkHandler(mThread.getLooper());
        }
    }

    /**
     * Blocks the caller until the worker looper has drained due messages and exited; the fields
     * are cleared even if the join is interrupted.
     */
    private void exitThread() {
        if (mThread != null) {
            mThread.quitSafely();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThread = null;
            mHandler = null;
        }
    }

    /**
     * Builds the preview engine once and re-runs its init on each call; the return code is 0 on
     * success as checked in initJni.
     */
    private int initPreviewBstAiDoc() {
        if (mPreviewBstAiDocJniProxy == null) {
            mPreviewBstAiDocJniProxy = new BstAiDocJniProxy("bst_p_aidoc");
        }

        return mPreviewBstAiDocJniProxy.jniBstAiDocInit(
                mCfgFiles, 1, 0, 0, 1);
    }

    /**
     * Same as the preview init but for the capture engine, with its own proxy name and a different
     * second init argument.
     */
    private int initCaptureBstAiDoc() {
        if (mCaptureBstAiDocJniProxy == null) {
            mCaptureBstAiDocJniProxy = new BstAiDocJniProxy("bst_aidoc");
        }
        return mCaptureBstAiDocJniProxy.jniBstAiDocInit(mCfgFiles, 0, 0, 0, 1);
    }

    /**
     * Engine init is queued instead of run here, so it happens on the worker thread that later
     * runs every process call.
     */
    public void init() {
        LogHelper.d(TAG, "init");
        startThread();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_HANDLER_INIT);
        }
    }

    /**
     * Pending frames are dropped and only UNINIT is queued. quitSafely() still runs messages that
     * are already due, so the engines are released on the worker thread before its looper exits;
     * this waits for that, so a following init never meets the old thread.
     */
    public void unInit() {
        LogHelper.d(TAG, "unInit");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(MSG_HANDLER_UNINIT);
        }
        exitThread();
    }

    /**
     * Start doing the HyperText process.
     *
     * @param yBuffer     for feeding to the algorithm.
     * @param uvBuffer    for feeding to the algorithm.
     * @param stride      stride
     * @param width       of yuv
     * @param height      of yuv
     * @param orientation of picture
     * @param sync        to wait done
     */
    public void process(ByteBuffer yBuffer, ByteBuffer uvBuffer, int stride, int width,
                        int height, int orientation, int iso, boolean sync) {
        // Preview frames are skipped while a capture is running so the caller is not blocked
        // behind a long still-image job.
        if (sync && mIsCapturing) {
            return;
        }
        Parameter param = new Parameter(yBuffer, uvBuffer, stride, width,
                height, orientation, iso);
        if (mHandler != null) {
            // The sync flag picks the path: true means a preview frame, false means a capture
            // frame.
            Message msg = mHandler.obtainMessage(sync ? MSG_PREVIEW_AI_CORNER :
                    MSG_CAPTURE_AI_CORNER, param);
            mHandler.sendMessage(msg);
            if (sync) {
                // For preview, the caller is held until this frame is processed or about 30 ms
                // pass, so preview buffers stay in use for at most that long.
                waitDone();
            }
        }
    }

    /**
     * Start doing the HyperText process.
     *
     * @param yBuffer     for feeding to the algorithm.
     * @param uvBuffer    for feeding to the algorithm.
     * @param stride      stride
     * @param width       of yuv
     * @param height      of yuv
     * @param orientation of picture
     */
    public void process(ByteBuffer yBuffer, ByteBuffer uvBuffer, int stride, int width,
            int height, int orientation, int iso, IHyperTextDeviceController.JpegCallback jpegCallback) {
        // A capture without a JpegCallback is ignored, because the result would have nowhere to
        // go.
        if (jpegCallback != null) {
            mJpegCallback = jpegCallback;
            process(yBuffer, uvBuffer, stride, width, height, orientation, iso, false);
        }
    }

    /**
     * Posts a runnable behind the queued frame; the looper runs messages in order, so the notify
     * happens only after the frame has been handled. Returns false if there is no handler, the
     * post fails or the wait is interrupted; process ignores the result.
     */
    private boolean waitDone() {
        final Runnable unlockRunnable = () -> {
            synchronized (mWaitDoneLock) {
                try {
                    mWaitDoneLock.notifyAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Posting while holding the lock means the runnable cannot notify before wait releases the
        // monitor, so the wake-up is never lost.
        synchronized (mWaitDoneLock) {
            if (mHandler == null) {
                return false;
            }
            if (!mHandler.post(unlockRunnable)) {
                LogHelper.e(TAG, "post unlockRunnable failed");
                return false;
            }
            try {
                // The wait is bounded, so a slow frame makes the caller give up after 30 ms rather
                // than block.
                mWaitDoneLock.wait(30);
            } catch (InterruptedException e) {
                LogHelper.e(TAG, "waitDone interrupted");
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the preview engine on one frame and publishes the detected points; it runs only on the
     * worker thread.
     */
    private void processPreview(ByteBuffer yBuffer, ByteBuffer uvBuffer, int stride, int width,
                                int height, int orientation, int iso) {
        if (!mInit) {
            LogHelper.w(TAG, "processPreview, algo not init");
            return;
        }
        // A change of size or stride rebuilds both engines and drops this frame, and the new size
        // is recorded first so the next frame passes this check.
        if (mPreviewWidth > 0 && mPreviewHeight > 0 &&
                (width != mPreviewWidth || height != mPreviewHeight || mStride != stride)) {
            LogHelper.d(TAG, "processPreview, width:" + width
                    + " height:" + height + " stride:" + stride);
            mStride = stride;
            mPreviewWidth = width;
            mPreviewHeight = height;
            unInitJni();
            initJni();
            return;
        }

        // Fresh arrays for each frame, so the arrays stored in mPoints and mExistText are never
        // overwritten later by the engine.
        int[] points = new int[8];
        int[] existText = new int[1];

        int rc;
        try {
            rc = mPreviewBstAiDocJniProxy.jniBstAiDocProcess(yBuffer, uvBuffer, stride, width
                    , height, points, orientation, iso, null, existText, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "processPreview, jniBstAiDocProcess error:" + e.getMessage());
            return;
        }

        // On -1, nothing is published and the previous points stay in mPoints for the next
        // capture.
        if (rc == -1) {
            LogHelper.w(TAG, "processPreview, jniBstAiDocProcess error:" + rc);
            return;
        } else {
            if (null != mCallback) {
                mCallback.onTextRegionChanged(points);
            }
        }
        // Recorded only after a successful call, so a capture uses the last good detection.
        mPoints = points;
        mExistText = existText;
        mStride = stride;
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /**
     * Produces the document JPEG from a full-size frame, using the points from the last preview
     * frame as the starting region for the capture engine.
     */
    private void processStill(ByteBuffer yBuffer, ByteBuffer uvBuffer, int stride, int width,
                              int height, int orientation, int iso) {
        if (!mInit) {
            LogHelper.w(TAG, "processStill, alog not init");
            return;
        }
        LogHelper.d(TAG, "capture start");
        long startTime = System.currentTimeMillis();

        // Only the width ratio is used, for both axes: for example, a 1440-wide preview and a
        // 4000-wide capture give 2.7778, so a point of 500 becomes (int) 1388.9 = 1388.
        float factorW = (float) width / (float) mPreviewWidth;
        int[] capturePoints = new int[8];
        if (mPoints != null) {
            for (int i = 0; i < mPoints.length; i++) {
                capturePoints[i] = (int) (mPoints[i] * factorW);
            }
        }

        // Output buffer laid out as NV21 at the input stride, for example 4000 × 3000 × 3 / 2 =
        // 18,000,000 bytes.
        byte[] documentImage = new byte[stride * height * 3 / 2];

        int rc = mCaptureBstAiDocJniProxy.jniBstAiDocProcess(yBuffer, uvBuffer, stride, width,
                height, capturePoints, orientation, iso, documentImage, mExistText,
                0, 1, 1);

        if (rc == -1) {
            LogHelper.w(TAG, "processStill, jniBstAiDocProcess error:" + rc);
            if (mJpegCallback != null) {
                mJpegCallback.onError();
            }
            return;
        }

        // the algorithm reports the document size at index 4 and 5, 0 means the full picture
        int outWidth = capturePoints[4];
        if (outWidth == 0) {
            outWidth = width;
        }
        int outHeight = capturePoints[5];
        if (outHeight == 0) {
            outHeight = height;
        }

        // The stride is passed as the image width, so cropping only happens when the reported
        // document is smaller than the stride-wide buffer.
        byte[] jpegImage = convertYUVtoJPEG(documentImage, stride, height, outWidth,
                outHeight, stride, orientation);
        LogHelper.d(TAG, "process cost:" + (System.currentTimeMillis() - startTime));
        float scale;
        // The ratio of the document to the picture along the document's longer side: for example,
        // 2000 × 1500 from a 4000-wide picture gives 0.5.
        if (outWidth > outHeight) {
            scale = (float) outWidth / width;
        } else {
            scale = (float) outHeight / height;
        }

        // Only a document smaller than the picture produces the locked-frame bitmap; a full-size
        // result only goes to the JPEG callback.
        if (scale < 1.0f && mCallback != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            LogHelper.d(TAG, "picture width:" + width + " doc outWidth:" + outWidth +
                    " outHeight:" + outHeight + " orientation:" + orientation);
            // Decodes near 1.5 times the preview size: for example, 4000 / (1440 × 1.5) = 1.85,
            // which rounds to a sample size of 2.
            options.inSampleSize = Math.round(outWidth > outHeight ?
                    width / (mPreviewWidth * 1.5f) :
                    height / (mPreviewHeight * 1.5f));
            Bitmap newBitmap = BitmapFactory.decodeByteArray(jpegImage,
                    0, jpegImage.length, options);
            newBitmap = rotateBitmap(newBitmap, getBitmapRotation(orientation));
            mCallback.onFrameLocked(newBitmap, scale);
        }
        if (mJpegCallback != null) {
            // The flag is true when the result covers the whole picture, that is, when no smaller
            // document was returned.
            mJpegCallback.onDataReceived(jpegImage, scale >= 1.0f);
        }
    }

    /**
     * Returns the same bitmap when the angle is 0 or when createBitmap rejects the arguments, so
     * callers always get a bitmap back.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation, bitmap.getWidth() / 2f,
                    bitmap.getHeight() / 2f);
            try {
                return Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (IllegalArgumentException e) {
                LogHelper.w(TAG, "Failed to rotate bitmap", e);
            }
        }
        return bitmap;
    }

    /**
     * Rotates an NV21 buffer of w by h in place by 90, 180 or 270 degrees; any other angle leaves
     * it unchanged.
     */
    private void rotateYuv420(byte[] data, int w, int h, int degree) {
        if (90 != degree && 270 != degree && 180 != degree) {
            return;
        }
        int m = 0, n = 0;
        int width = 0, height = 0;
        // For a quarter turn, the output rows and columns are swapped, so the loops walk the
        // rotated shape.
        if (90 == degree || 270 == degree) {
            width = h;
            height = w;
        } else {
            width = w;
            height = h;
        }
        int k = 0;
        // Scratch buffer sized for a w by h NV21 frame, filled in output order by the running
        // index k.
        byte[] temp = new byte[w * h * 3 / 2];
        // y
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (270 == degree) {
                    n = w - 1 - i;
                    m = j;
                } else if (180 == degree) {
                    m = height - 1 - i;
                    n = w - 1 - j;
                } else if (90 == degree) {
                    m = h - 1 - j;
                    n = i;
                }
                temp[k++] = data[m * w + n];
            }
        }
        // uv
        for (int i = 0; i < height / 2; i++) {
            for (int j = 0; j < width / 2; j++) {
                if (270 == degree) {
                    n = w / 2 - 1 - i;
                    m = j;
                } else if (180 == degree) {
                    m = height / 2 - 1 - i;
                    n = width / 2 - 1 - j;
                } else if (90 == degree) {
                    m = h / 2 - 1 - j;
                    n = i;
                }
                temp[k++] = data[w * h + m * w + n * 2];
                temp[k++] = data[w * h + m * w + n * 2 + 1];
            }
        }
        // The rotated copy is written back over the caller's array, which is why convertYUVtoJPEG
        // can keep using outData.
        System.arraycopy(temp, 0, data, 0, data.length);
    }

    /**
     * Turns the engine's NV21 output into a JPEG: it crops to the reported size from the top-left
     * corner, rotates by the capture orientation, then compresses.
     */
    private byte[] convertYUVtoJPEG(
            byte[] yuv, int width, int height, int outWidth, int outHeight, int stride,
            int orientation) {
        byte[] outData = yuv;
        // A full-size result is not copied; the rotation then works directly on the engine's
        // buffer.
        if (outWidth < width || outHeight < height) {
            outData = cropYuv(yuv, stride, height, 0, 0, outWidth, outHeight);
            // after crop the stride is outWidth
            stride = outWidth;
        }

        // Rotated at the cropped size with the possibly updated stride, so the row length matches
        // the buffer's layout.
        rotateYuv420(outData, stride, outHeight, orientation);
        int rotateWidth = outWidth;
        int rotateHeight = outHeight;
        // Quarter turns swap the dimensions given to YuvImage, which must match the rotated
        // layout.
        if (orientation == 90 || orientation == 270) {
            rotateWidth = outHeight;
            rotateHeight = outWidth;
        }
        YuvImage yuvImage = new YuvImage(
                outData, ImageFormat.NV21, rotateWidth, rotateHeight, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses the whole rotated frame at quality 95.
        yuvImage.compressToJpeg(new Rect(0, 0, rotateWidth, rotateHeight), 95, out);
        byte[] compressResultByteArray = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressResultByteArray;
    }

    /**
     * Crop yuv data to out region.
     *
     * @param yuv       original yuv
     * @param yuvStride stride of yuv
     * @param yuvHeight height of yuv
     * @param left      left of crop
     * @param top       top of crop
     * @param outWidth  out width
     * @param outHeight out height
     */
    private byte[] cropYuv(byte[] yuv, int yuvStride, int yuvHeight, int left,
                           int top, int outWidth, int outHeight) {
        // Tightly packed NV21 output with row length outWidth, for example 2000 × 1500 + 1,500,000
        // = 4,500,000 bytes.
        byte[] croppedData = new byte[outWidth * outHeight + outWidth * outHeight / 2];
        // crop y
        for (int i = 0; i < outHeight; i++) {
            int startSrc = (top + i) * yuvStride + left;
            int startDst = i * outWidth;
            System.arraycopy(yuv, startSrc, croppedData, startDst, outWidth);
        }
        //crop uv
        for (int i = 0; i < outHeight / 2; i++) {
            // The chroma plane starts right after yuvHeight luma rows, and each chroma row also
            // spans yuvStride bytes.
            int startSrc = yuvHeight * yuvStride + ((top / 2) + i) * yuvStride + left;
            int startDst = outWidth * outHeight + i * outWidth;
            System.arraycopy(yuv, startSrc, croppedData, startDst, outWidth);
        }
        return croppedData;
    }

    /**
     * Does nothing once initialised; a successful init requires both the capture and the preview
     * engines to return 0.
     */
    private void initJni() {
        if (!mInit) {
            LogHelper.d(TAG, "initJni");
            int captureInit = initCaptureBstAiDoc();
            int previewInit = initPreviewBstAiDoc();
            mInit = captureInit == 0 && previewInit == 0;
            if (!mInit) {
                LogHelper.e(TAG, "initJni failed : " + captureInit
                        + " previewInit:" + previewInit);
            }
        }
    }

    /**
     * Releases both engines and drops the proxies, so the next initJni constructs new ones; a
     * nonzero release code is only logged.
     */
    private void unInitJni() {
        int result;
        LogHelper.d(TAG, "unInitJni:" + mInit);

        if (mPreviewBstAiDocJniProxy != null) {
            if ((result = mPreviewBstAiDocJniProxy.jniBstAiDocUnInit()) != 0) {
                LogHelper.e(TAG, "unInitJni preview failed : " + result);
            }
            mPreviewBstAiDocJniProxy = null;
        }

        if (mCaptureBstAiDocJniProxy != null) {
            if ((result = mCaptureBstAiDocJniProxy.jniBstAiDocUnInit()) != 0) {
                LogHelper.e(TAG, "unInitJni capture failed : " + result);
            }
            mCaptureBstAiDocJniProxy = null;
        }
        mInit = false;
    }

    /**
     * Lets the caller mark a capture as in progress before its frame reaches the worker, so
     * preview frames are dropped from then on.
     */
    public void setCaptureState(boolean isCapturing) {
        mIsCapturing = isCapturing;
    }

    /**
     * Maps the frame orientation to the bitmap rotation: 0 → 90, 180 → 270, 90 → 0 and 270 → 180.
     */
    private int getBitmapRotation(int orientation) {
        if (orientation == 0 || orientation == 180) {
            return orientation + 90;
        } else {
            return orientation - 90;
        }
    }

    /**
     * Runs every engine call on the worker looper, so the engines and the mPoints and
     * mPreviewWidth state are only touched from one thread.
     */
    class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLER_INIT:
                    initJni();
                    break;
                case MSG_HANDLER_UNINIT:
                    unInitJni();
                    break;
                case MSG_PREVIEW_AI_CORNER:
                    Parameter preParam = (Parameter) msg.obj;
                    processPreview(preParam.yBuffer, preParam.uvBuffer, preParam.stride,
                            preParam.width, preParam.height, preParam.orientation, preParam.iso);
                    break;
                case MSG_CAPTURE_AI_CORNER:
                    Parameter param = (Parameter) msg.obj;
                    // Set for the whole still job, so synchronous preview calls arriving meanwhile
                    // return at once.
                    mIsCapturing = true;
                    processStill(param.yBuffer, param.uvBuffer, param.stride,
                            param.width, param.height, param.orientation, param.iso);
                    mIsCapturing = false;
                    break;
                default:
            }
        }
    }

    /**
     * Carries one frame's arguments into a message; the buffers are held by reference, so a
     * capture's buffers must stay valid until the worker runs it.
     */
    final class Parameter {
        ByteBuffer yBuffer;
        ByteBuffer uvBuffer;
        int stride;
        int width;
        int height;
        int orientation;
        int iso;

        Parameter(ByteBuffer yBuffer, ByteBuffer uvBuffer, int stride,
                  int width, int height, int orientation, int iso) {
            this.yBuffer = yBuffer;
            this.uvBuffer = uvBuffer;
            this.stride = stride;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            this.iso = iso;
        }
    }

    /**
     * Message codes used by WorkHandler; they only need to be distinct.
     */
    private static final int MSG_CAPTURE_AI_CORNER = 3;
    private static final int MSG_PREVIEW_AI_CORNER = 2;
    private static final int MSG_HANDLER_INIT = 0;
    private static final int MSG_HANDLER_UNINIT = 1;

}
