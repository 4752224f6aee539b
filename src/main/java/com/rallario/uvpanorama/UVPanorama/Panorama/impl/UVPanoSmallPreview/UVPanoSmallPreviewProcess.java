/*
 * Mirrors a TextureView's current frame into a SurfaceView as a scaled small preview.
 * initSmallPreview must run first. It stores the target size, registers a SurfaceHolderCallback on
 * the surface and sets up a UVThreadUtil whose callback is the inner SPThreadCallback.
 * updateSmallPreview hands each object to UVThreadUtil.doProcess, and callbackData casts the
 * objects it receives to TextureView before drawing, so only TextureViews may be passed.
 * destroySmallPreview tears the UVThreadUtil down.
 */
package com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoSmallPreview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.rallario.uvpanorama.UVPanorama.Panorama.impl.SurfaceHolderCallback;
import com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVThreadUtil;

public class UVPanoSmallPreviewProcess {
    private SurfaceView mSurfaceView;
    private UVThreadUtil mUVThreadUtil;
    /**
     * Target size in pixels, used both for the copied frame and for the destination rectangle. Set
     * once in initSmallPreview.
     */
    private int mWidth;
    private int mHeight;

    private SPThreadCallback mSPThreadCallback = new SPThreadCallback();

    public void initSmallPreview(SurfaceView surfaceView, int width, int height) {
        mSurfaceView = surfaceView;
        mWidth = width;
        mHeight = height;

        SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolderCallback();
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(surfaceHolderCallback);

        mUVThreadUtil = new UVThreadUtil();
        mUVThreadUtil.init(false);
        mUVThreadUtil.setThreadCallback(mSPThreadCallback);
    }

    /**
     * Before initSmallPreview the util is null, so the frame is only logged as an error and
     * dropped.
     */
    public void updateSmallPreview(Object object) {
        if (null != mUVThreadUtil) {
            mUVThreadUtil.doProcess(object);
        } else {
            Log.e("UVPanoSmallPreviewProcess", "updateSmallPreview null == mUVThreadUtil err");
        }
    }
    /**
     * mUVThreadUtil stays assigned after destroy; a new initSmallPreview call replaces it with a
     * fresh instance.
     */
    public void destroySmallPreview() {
        if (null != mUVThreadUtil) {
            Log.d("UVPanoSmallPreviewProcess", "destroySmallPreview destroy start");
            mUVThreadUtil.destroy();
            Log.d("UVPanoSmallPreviewProcess", "destroySmallPreview destroy end");
        } else {
            Log.e("UVPanoSmallPreviewProcess", "destroySmallPreview null == mUVThreadUtil err");
        }
    }

    /***************************************************************************************************
     *
     *                                       Private methods
     *
     ***************************************************************************************************/
    private void draw(TextureView textureView) {
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        // getBitmap scales the view content to mWidth x mHeight, for example a 1080x1920 view into
        // 180x320. It may return null, which the check below handles by skipping the draw.
        Bitmap bitmap = textureView.getBitmap(mWidth, mHeight);
        Rect dst_rect = new Rect(0, 0, mWidth, mHeight);
        Paint paint = new Paint();
        Canvas canvas;

        synchronized (surfaceHolder) {
            // lockCanvas returns null while the surface is not available; in that case nothing is
            // drawn and nothing is posted.
            canvas = surfaceHolder.lockCanvas(null);
            if (canvas != null && null != bitmap) {
                // CLEAR mode sets every pixel to transparent whatever colour is given, so the
                // previous frame does not show through.
                canvas.drawColor(0xFF0000FF, PorterDuff.Mode.CLEAR);
                canvas.save();
                // A null source rect draws the whole bitmap stretched to fill dst_rect.
                canvas.drawBitmap(bitmap, null, dst_rect, paint);
                canvas.restore();
            }
        }

        // Posting only after a successful lock keeps lockCanvas and unlockCanvasAndPost paired.
        if (canvas != null) {
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /***************************************************************************************************
     *
     *                                  private callback class
     *
     ***************************************************************************************************/
    private class SPThreadCallback implements UVThreadUtil.ThreadCallback
    {

        @Override
        public void callbackData(Object object) {
            draw((TextureView) object);
        }
    }
}
