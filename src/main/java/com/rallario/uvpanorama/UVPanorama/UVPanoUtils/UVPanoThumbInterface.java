/*
 * Connects camera preview frames to a native thumbnail engine and an on-screen thumbnail preview.
 * init stores the sizes, prepares the preview, starts a UVPanoThumbThread and creates the native
 * instance. update queues frames on that thread, and its callback runs the native step under
 * mJniLock. The native side reports back through onStatus and onData: preview frames go to the
 * thumbnail preview, and picture results go to the PanoPictureCallback. mJniLock serializes frame
 * processing, restartCapture and destroy, so the native instance is never swapped or freed during
 * a run.
 */
package com.rallario.uvpanorama.UVPanorama.UVPanoUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceView;

import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoCallback;
import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoThumbPreview;
import com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoThumbPreviewImpl;
import com.rallario.uvpanorama.UVPanorama.UVPanoramaInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UVPanoThumbInterface implements UVPanoThumbJni.ThumbDataCallback {
    private static final String TAG = "UVPanoThumbInterface";
    /**
     * Supplied by the constructor; if it is still null, init replaces it with
     * UVPanoThumbPreviewImpl.
     */
    private IUVPanoThumbPreview mIUVPanoThumbPreview;

    private int mWidth;
    private int mHeight;
    private int mFormat;
    /**
     * Gates onData and callbackData. restartCapture clears it before destroying the old native
     * instance, so callbacks arriving in between are dropped.
     */
    private boolean mIsUVPanoJniInited = false;
    private UVPanoThumbJni mUVPanoJni;
    /**
     * Last status reported by the native side. destroy waits while it equals 1.
     */
    private int mUVPanoCurrSts = 0;

    private UVPanoramaInterface.PanoPictureCallback mPanoPictureCallback;

    private UVPanoThumbThread mUVThumbThread;
    private int mThumbnailWidth;
    private int mThumbnailHeight;
    private int mOrientation;
    private int mCameraId = 0;

    private Object mJniLock = new Object();
    private ThumbThreadCallback mThumbThreadCallback = new ThumbThreadCallback();

    /**
     * Shared buffer that PictureTask.convertYUVtoJpeg resets before each use; destroy closes it.
     */
    ByteArrayOutputStream mStream = new ByteArrayOutputStream();

    /**
     * The sizes and native state are not set here; call init before update, restartCapture or
     * destroy. init uses the given preview, or a built-in one when it is null.
     */
    public UVPanoThumbInterface(IUVPanoThumbPreview preview) {
        mIUVPanoThumbPreview = preview;
    }

    public void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    /**
     * Does nothing unless init has created a native instance and destroy has not cleared it. The
     * rebuild reuses the sizes and orientation saved by init, and it sleeps 100 ms while holding
     * mJniLock, so frame callbacks block for that time.
     */
    public void restartCapture() {
        synchronized (mJniLock) {
            if (null != mUVPanoJni) {
                mIsUVPanoJniInited = false;
                mUVPanoJni.destroy();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mUVPanoJni = new UVPanoThumbJni();
                // The new instance starts with no callback, so it must be registered again, or
                // native results would be dropped.
                mIsUVPanoJniInited = mUVPanoJni.init(mWidth, mHeight, mThumbnailWidth, mThumbnailHeight, mOrientation);
                mUVPanoJni.setThumbDataCallback(this);
                Log.e(TAG, "jdoe restartcapture");
            }
        }
    }

    public boolean init(SurfaceView sv, int previewWid, int previewHei, int maxThumbWidth,
                        int thumbnailWidth, int thumbnailHeight, int format, int orientation, boolean frontCamera) {
        // maxThumbWidth goes only to the preview, while format is stored and passed with every
        // frame to the native run.
        mWidth = previewWid;
        mHeight = previewHei;
        mFormat = format;

        if (null == mIUVPanoThumbPreview) {
            mIUVPanoThumbPreview = new UVPanoThumbPreviewImpl();
        }
        // maxThumbWidth is passed only to the preview; the native init gets the thumbnail width
        // and height instead.
        mIUVPanoThumbPreview.initThumbPreview(sv, previewWid, previewHei, maxThumbWidth, frontCamera);
        mIUVPanoThumbPreview.setThumbPreviewCapOrientation(orientation);

        // The worker thread is set up before the native instance exists. Its callback still checks
        // mIsUVPanoJniInited, so early frames are logged and skipped.
        mUVThumbThread = new UVPanoThumbThread();
        mUVThumbThread.init(false);
        mUVThumbThread.setThreadCallback(mThumbThreadCallback);

        mThumbnailWidth = thumbnailWidth;
        mThumbnailHeight = thumbnailHeight;
        mOrientation = orientation;
        mUVPanoJni = new UVPanoThumbJni();
        // The return value is only the native init result. The preview and worker thread are set
        // up even when it is false.
        mIsUVPanoJniInited = mUVPanoJni.init(previewWid, previewHei, thumbnailWidth, thumbnailHeight, orientation);
        mUVPanoJni.setThumbDataCallback(this);

        return mIsUVPanoJniInited;
    }

    public void setThumbPreviewScreenSize(int screenWidth, int screenHeight, float scale) {
        if (mIUVPanoThumbPreview != null) {
            mIUVPanoThumbPreview.setThumbPreviewScreenSize(screenWidth, screenHeight, scale);
        } else {
            Log.e(TAG, "update null == mUVThumbThread err");
        }
    }

    public void setThumbPreviewInteractive(Bitmap rightArrow, Bitmap leftArrow, IUVPanoCallback uvPanoCallback, UVPanoramaInterface.PanoPictureCallback cb) {
        if (mIUVPanoThumbPreview != null) {
            // The picture callback is stored only when a preview exists, so without one, picture
            // results from onData are not delivered.
            mPanoPictureCallback = cb;
            mIUVPanoThumbPreview.setThumbPreviewInteractive(rightArrow, leftArrow, uvPanoCallback);
        } else {
            Log.e(TAG, "update null == mUVThumbThread err");
        }
    }

    @Override
    public void onStatus(int status) {
        Log.e(TAG, "Jdoe_0408 onStatus status:" + status);
        mUVPanoCurrSts = status;
    }

    @Override
    public void onData(byte[] data, int format, int width, int height, int[] flags, boolean isPicture) {
        // Drops native output after a failed init and during restartCapture.
        if (mIsUVPanoJniInited == false)
            return;
        // Picture data goes to the caller's callback with format moved to the last argument.
        // Preview data goes to the thumbnail preview along with its flags.
        if (isPicture) {
            Log.d(TAG, "ThumbDataCallback width:" + width + " height:" + height);
            if (mPanoPictureCallback != null) {
                mPanoPictureCallback.onData(data, width, height, format);
            }
        } else {
            if (mIUVPanoThumbPreview != null) {
                mIUVPanoThumbPreview.startThumbPreview(flags, data);
            }
        }
    }

    /**
     * Runs on the worker thread for each queued object, which is cast to byte[], so update must be
     * given byte arrays. It always passes isPicture false with the preview size and format from
     * init.
     */
    private class ThumbThreadCallback implements UVPanoThumbThread.ThreadCallback {
        public void callbackData(Object obj) {
            synchronized (mJniLock) {
                if (mIsUVPanoJniInited && null != mUVPanoJni) {
                    mUVPanoJni.run((byte[]) obj, mWidth, mHeight, mFormat, false);
                } else {
                    Log.e(TAG, "callbackData null == mUVPanoJni err");
                }
            }
        }
    }

    /**
     * Converts an NV21 picture to a rotated Bitmap in the background. Its own mWidth and mHeight
     * fields hide the outer class's fields of the same names.
     */
    private class PictureTask extends AsyncTask {
        private byte[] mData;
        private int mWidth;
        private int mHeight;
        private int mPicWidth;

        public PictureTask(byte[] data, int picWidth, int width, int height) {
            mData = data;
            mPicWidth = picWidth;
            mWidth = width;
            mHeight = height;
        }

        /**
         * Compresses only columns 0 to viewWidth at quality 90, then decodes. Returns null if the
         * stream cannot be closed.
         */
        private Bitmap nv21ToBitmap(byte[] nv21, int width, int height, int viewWidth) {
            Bitmap bitmap = null;
            try {
                YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, viewWidth, height), 90, stream);
                bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * The source bitmap is recycled only when createBitmap returns a different object, so a
         * result equal to the input stays usable.
         */
        private Bitmap rotateBitmap(Bitmap bitmap, float degree) {
            if (bitmap == null) {
                return null;
            }

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
            if (rotateBitmap.equals(bitmap)) {
                return rotateBitmap;
            }
            bitmap.recycle();
            return rotateBitmap;
        }

        private Bitmap convertYUVtoJpeg(byte[] data, int width, int height) {
            mStream.reset();
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            final int orientation;
            Log.e(TAG, "mCameraId:" + mCameraId + " mWidth:" + mWidth + " width:" + width);
            // Camera 0 rotates by 90 degrees and any other id by 270.
            if (mCameraId == 0) {
                orientation = 90;
            } else {
                orientation = 270;
            }
            // The image is built with width picWidth but cropped to the task's mWidth. For
            // example, picWidth 4000, width 1280 and height 720 give a 1280x720 region taken from
            // a 4000-wide frame.
            image.compressToJpeg(new Rect(0, 0, mWidth, height), 90, mStream);

            Bitmap bitmap = BitmapFactory.decodeByteArray(mStream.toByteArray(), 0, mStream.size());
            bitmap = rotateBitmap(bitmap, orientation);
            return bitmap;
        }

        /**
         * When mirroring, the image is flipped about x = 0 and then shifted right by its width (0
         * or 180 degrees) or its height (90 or 270) to bring it back into view; rotation then
         * happens about the centre. For example, -90 becomes (−90+360)%360 = 270, which shifts by
         * the height. Any other angle with mirror set throws an exception. On OutOfMemoryError the
         * input bitmap is returned unchanged.
         */
        private Bitmap rotateAndMirror(Bitmap b, int degrees, boolean mirror) {
            if ((degrees != 0 || mirror) && b != null) {
                Matrix m = new Matrix();
                if (mirror) {
                    m.postScale(-1, 1);   //Mirror horizontally
                    degrees = (degrees + 360) % 360;
                    if (degrees == 0 || degrees == 180) {
                        m.postTranslate(b.getWidth(), 0);
                    } else if (degrees == 90 || degrees == 270) {
                        m.postTranslate(b.getHeight(), 0);
                    } else {
                        throw new IllegalArgumentException("Invalid degrees=" + degrees);
                    }
                }
                if (degrees != 0) {
                    m.postRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
                }
                try {
                    Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                    if (b != b2) {
                        b.recycle();
                        b = b2;
                    }
                } catch (OutOfMemoryError e) {
                }
            }
            return b;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // mPicWidth is used as the NV21 row width, and mHeight as the height.
            return convertYUVtoJpeg(mData, mPicWidth, mHeight);
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
        }
    }

    public void update(Object obj) {
        if (mUVThumbThread != null) {
            mUVThumbThread.doProcess(obj);
        } else {
            Log.e(TAG, "update null == mUVThumbThread err");
        }
    }

    /**
     * Returns false before init, and otherwise returns whatever the worker thread's canAddBuf
     * reports.
     */
    public boolean canAddBuf() {
        if (mUVThumbThread != null && mUVThumbThread.canAddBuf()) {
            return true;
        }
        return false;
    }
    /**
     * The preview stops first. Then, under mJniLock, it waits in 10 ms steps while the status is
     * 1; holding the lock meanwhile blocks frame callbacks. A final run with a 4-byte buffer and
     * isPicture true is issued before the native destroy. mIsUVPanoJniInited stays true at that
     * point, so onData calls made during that run still reach the picture callback.
     */
    public void destroy() {
        if (mIUVPanoThumbPreview != null) {
            mIUVPanoThumbPreview.stopThumbPreview();
        }

        synchronized (mJniLock) {
            if (mIsUVPanoJniInited && null != mUVPanoJni) {

                Log.e(TAG, "destroy sleep begin mUVPanoCurrSts:" + mUVPanoCurrSts);
                while (1 == mUVPanoCurrSts) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.e(TAG, "destroy sleep end mUVPanoCurrSts:" + mUVPanoCurrSts);

                byte[] data = new byte[4];
                mUVPanoJni.run(data, mWidth, mHeight, ImageFormat.NV21, true);
                mUVPanoJni.destroy();
                // After this, restartCapture does nothing and callbackData logs an error, because
                // both check for a non-null instance.
                mUVPanoJni = null;
            } else {
                Log.e(TAG, "destroy null == mUVPanoJni err");
            }
        }

        if (null != mUVThumbThread) {
            mUVThumbThread.destroy();
        } else {
            Log.e(TAG, "destroy null == mUVThumbThread err");
        }
        if (mStream != null) {
            try {
                mStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
