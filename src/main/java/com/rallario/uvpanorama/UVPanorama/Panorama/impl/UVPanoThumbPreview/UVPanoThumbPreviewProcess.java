/*
 * Turns each panorama capture update, an int flag array plus an NV21 frame, into a rotated
 * thumbnail. The thumbnail is drawn with a direction arrow on a transparent SurfaceView, and
 * capture status is reported through IUVPanoCallback. initThumbPreview prepares the surface and
 * resets the shared capture state; the setters supply screen size, starting orientation, arrow
 * bitmaps and callback. Each startThumbPreview call parses the flags into a UVPanoHolder,
 * validates them in checkFlag, decodes and rotates the frame in parseImage, then clears the canvas
 * and draws thumbnail and arrow. stopThumbPreview marks capture stopped so later frames are
 * ignored.
 */
package com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoThumbPreview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoCallback;
import com.rallario.uvpanorama.UVPanorama.Panorama.impl.SurfaceHolderCallback;
import com.rallario.uvpanorama.UVPanorama.UVPanoUtils.UVPanoHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UVPanoThumbPreviewProcess {
    /**
     * Static, so one capture state is shared by every instance. STOP_CMD here blocks all later
     * frames until initThumbPreview resets it to idle.
     */
    private static int mPanoCapStatus = UVPanoHolder.STS_PANO_CAPTURE_IDLE;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Paint mPaint;
    /**
     * Also static: the orientation the capture started in. Each frame's direction is checked
     * against it, and it picks the arrow bitmap.
     */
    private static int mInitCapOrientation = UVPanoHolder.LEFT_TO_RIGHT;
    private Bitmap mLeftArrow;
    private Bitmap mRightArrow;
    private int mScreenWidth = 1080;
    private int mScreenHeight = 1920;
    private IUVPanoCallback mUVPanoCallback;
    /**
     * Fraction of the screen size used for the arrow's minimum x position and for its vertical
     * centre line.
     */
    private float mSmallPreviewRatio = 0.1672F;
    private UVPanoHolder mPanoHolder = new UVPanoHolder();

    private boolean mIsFrontCamera = false;

    private int mMaxThumbWidth;
    private final int STARTING_LINE_LTR = 280;
    private final int ERROR_LINE_LTR = 100;
    private final int STARTING_LINE_RTL = 800;
    private final int ERROR_LINE_RTL = 980;
    /**
     * Computed during field initialisation from the default width of 1080, giving (int)30.24 = 30.
     * Later changes to mScreenWidth do not alter it.
     */
    private final int ARROW_SPACE = (int)(mScreenWidth * 0.028);
    private int mArrowLeftCoordinate = 0;
    private int mArrowRightCoordinate = 0;
    /**
     * Reused JPEG buffer; parseImage resets it before each frame.
     */
    ByteArrayOutputStream mStream = new ByteArrayOutputStream();

    public UVPanoThumbPreviewProcess() {
        // Until initThumbPreview is called, the front-camera width limit equals the default screen
        // width of 1080.
        mMaxThumbWidth = mScreenWidth;
    }

    /***************************************************************************************************
     *
     *                                         Public methods
     *
     ***************************************************************************************************/
    public void initThumbPreview(SurfaceView surfaceView, int screenWidth, int screenHeight, int maxThumbWidth,
            boolean bIsFrontCamera) {
        mSurfaceView = surfaceView;

        SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolderCallback();
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(surfaceHolderCallback);

        mPaint = new Paint();
        // Putting the surface on top with a translucent format lets cleared areas show the views
        // beneath.
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // Resets the shared status so that an earlier stop no longer blocks frames.
        mPanoCapStatus = UVPanoHolder.STS_PANO_CAPTURE_IDLE;

        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mMaxThumbWidth = maxThumbWidth;
        mIsFrontCamera = bIsFrontCamera;
        Log.e("UVPanoThumbPreviewProcess", "initThumbPreview mIsFrontCamera:" + mIsFrontCamera);
    }

    public void setThumbPreviewScreenSize(int screenWidth,  int screenHeight, float ratio) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mSmallPreviewRatio = ratio;
    }

    public void setThumbPreviewCapOrientation(int capOrientation) {
        Log.e("UVPanoThumbPreviewProcess", "setThumbPreviewCapOrientation orientation:"+capOrientation);
        mInitCapOrientation = capOrientation;
    }

    public void setThumbPreviewInteractive(final Bitmap rightArrow,
                                           final Bitmap leftArrow,
                                           final IUVPanoCallback callback) {
        this.mLeftArrow = leftArrow;
        this.mRightArrow = rightArrow;
        this.mUVPanoCallback = callback;
    }

    /**
     * panoFlag must hold at least 12 entries. panoPicture must be a byte[] of NV21 data sized by
     * the width and height in the flags.
     */
    public void startThumbPreview(int[] panoFlag, Object panoPicture) {
        byte[] imageData;

        parseFlag(panoFlag);
        // Shake status is reported for every frame, before any check can reject it.
        if (mUVPanoCallback != null) {
            mUVPanoCallback.onShakeStatus(mPanoHolder.getShakeStatus(), mPanoHolder.getShakeX());
        }

        int retVal = checkFlag(mPanoHolder);
        Log.e("UVPanoThumbPreviewProcess", "startThumbPreview retVal:" + retVal);
        if (0 != retVal) {
            return;
        }

        // Any object that is not a byte[] throws ClassCastException here.
        imageData = (byte[]) panoPicture;
        if (null == imageData) {
            Log.e("UVPanoThumbPreviewProcess", "startThumbPreview input params err");
            if (mUVPanoCallback != null) {
                mUVPanoCallback.onStatus(UVPanoHolder.STS_PANO_CAPTURE_UNKNOWN_ERR_STOP, "");
            }
            return;
        }

        Bitmap bitmap = parseImage(imageData);
        if (null == bitmap) {
            if (mUVPanoCallback != null) {
                mUVPanoCallback.onStatus(UVPanoHolder.STS_PANO_CAPTURE_UNKNOWN_ERR_STOP, "");
            }
            return;
        }

        mPanoHolder.setThumbnail(bitmap);
        // lockCanvas gives null when the surface is unavailable; the frame is then skipped without
        // drawing.
        Canvas canvas = mSurfaceHolder.lockCanvas(null);

        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Arrow coordinates must be refreshed before drawArrow reads them. The arrow is drawn
            // after the thumbnail so that it lies on top.
            refreshArrowPosition();
            drawThumb(bitmap, canvas);
            drawArrow(canvas);

            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Returns 0 when the frame should be drawn, and 1 when capture is stopped or the flags report
     * an unknown error. Returns 2 when the direction differs from the starting orientation or is
     * not horizontal, and 4 or 5 when the thumbnail is full. Every nonzero result except the
     * already-stopped case first sends a status to the callback.
     */
    private int checkFlag(UVPanoHolder panoHolder) {
        // capture already stopped
        if (UVPanoHolder.STS_PANO_CAPTURE_STOP_CMD == mPanoCapStatus) {
            return 1;
        }

        if (panoHolder.getShakeStatus() == UVPanoHolder.PANO_CAPTURE_UNKNOWN_ERR) {
            mPanoCapStatus = UVPanoHolder.PANO_CAPTURE_UNKNOWN_ERR;
            if (null != mUVPanoCallback) {
                mUVPanoCallback.onStatus(mPanoCapStatus, "");
            }
            return 1;
        }

        // the direction must match the orientation the capture was started with
        switch (panoHolder.getDirection()) {
            case UVPanoHolder.RIGHT_TO_LEFT:
                if(panoHolder.getDirection() == mInitCapOrientation) {
                    mPanoCapStatus = UVPanoHolder.STS_PANO_CAPTURE_PROGRESS_CMD;
                } else {
                    mPanoCapStatus = UVPanoHolder.STS_PANO_CAPTURE_OPPOSITE_DIRECTION_STOP;
                }
                break;
            case UVPanoHolder.LEFT_TO_RIGHT:
                if(panoHolder.getDirection() == mInitCapOrientation) {
                    mPanoCapStatus = UVPanoHolder.STS_PANO_CAPTURE_PROGRESS_CMD;
                } else {
                    mPanoCapStatus = UVPanoHolder.STS_PANO_CAPTURE_OPPOSITE_DIRECTION_STOP;
                }
                break;
            default:
                mPanoCapStatus = UVPanoHolder.STS_PANO_CAPTURE_WRONG_DIRECTION_ERR_STOP;
                break;
        }

        if (UVPanoHolder.STS_PANO_CAPTURE_PROGRESS_CMD != mPanoCapStatus) {
            if (null != mUVPanoCallback) {
                mUVPanoCallback.onStatus(mPanoCapStatus, "");
            }
            return 2;
        }

        // big frame
        if (panoHolder.getHeight() >= mScreenWidth) {
            if (null != mUVPanoCallback) {
                mUVPanoCallback.onStatus(UVPanoHolder.STS_PANO_CAPTURE_WIDTH_FULL_STOP, "");
            }
            return 4;
        }

        // Front-camera captures stop earlier, at the maxThumbWidth given to initThumbPreview.
        if(mIsFrontCamera && panoHolder.getHeight() >= mMaxThumbWidth) {
            if (null != mUVPanoCallback) {
                mUVPanoCallback.onStatus(UVPanoHolder.STS_PANO_CAPTURE_WIDTH_FULL_STOP, "");
            }
            return 5;
        }

        // Vertical drift beyond ±50 sends an up or down warning but still returns 0, so the frame
        // is drawn. For example, shakeX -60 reports UP_OUT_STOP.
        if (panoHolder.getShakeX() < -50) {
            if (null != mUVPanoCallback) {
                mUVPanoCallback.onStatus(UVPanoHolder.STS_PANO_CAPTURE_UP_OUT_STOP, "");
            }
        }else if (panoHolder.getShakeX() > 50) {
            if (null != mUVPanoCallback) {
                mUVPanoCallback.onStatus(UVPanoHolder.STS_PANO_CAPTURE_DOWN_OUT_STOP, "");
            }
        }
        return 0;
    }

    /**
     * Only the status changes here; the surface and bitmaps stay as they are. Because the status
     * is static, this stops every instance.
     */
    public void stopThumbPreview() {
        mPanoCapStatus = UVPanoHolder.STS_PANO_CAPTURE_STOP_CMD;

        // Closing a ByteArrayOutputStream has no effect, so parseImage can keep using the buffer.
        if(null != mStream) {
            try {
                mStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /***************************************************************************************************
     *
     *                                       private methods
     *
     ***************************************************************************************************/
    private void drawThumb(Bitmap bitmap, Canvas canvas) {
        // Left-to-right thumbnails are anchored at the left edge and right-to-left ones at the
        // right edge. For example, a 300-wide bitmap on a 1080-wide surface is drawn at x 780;
        // other directions draw nothing.
        if (null != canvas) {
            if (UVPanoHolder.LEFT_TO_RIGHT == mPanoHolder.getDirection()) {
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, mPaint);
            } else if (UVPanoHolder.RIGHT_TO_LEFT == mPanoHolder.getDirection()) {
                canvas.drawBitmap(bitmap, mSurfaceView.getWidth() - bitmap.getWidth(), 0.0f, mPaint);
            }
        }
    }

    /**
     * Without a thumbnail the previous coordinates are returned unchanged. Otherwise position is
     * the thumbnail width, raised to at least mScreenWidth * mSmallPreviewRatio, and the pair
     * spans ERROR_LINE_LTR either side of it, mirrored for right-to-left. With 1080 and 0.1672 the
     * floor is 180.576, so a 100-wide thumbnail gives 80 and 280 left-to-right, or 800 and 1000
     * right-to-left.
     */
    private Point refreshArrowPosition() {
        if (null == mPanoHolder.getThumbnail()) {
            return new Point(mArrowLeftCoordinate, mArrowRightCoordinate);
        }

        // arrow left and right position
        int position = mPanoHolder.getThumbnail().getWidth();
        if (position < mScreenWidth * mSmallPreviewRatio) {
            position = (int)(mScreenWidth * mSmallPreviewRatio);
        }

        if (mPanoHolder.getDirection() == UVPanoHolder.LEFT_TO_RIGHT) {
            mArrowLeftCoordinate = position - ERROR_LINE_LTR;
            mArrowRightCoordinate = position + ERROR_LINE_LTR;
        } else if (mPanoHolder.getDirection() == UVPanoHolder.RIGHT_TO_LEFT) {
            mArrowLeftCoordinate = mScreenWidth - position - ERROR_LINE_LTR;
            mArrowRightCoordinate = mScreenWidth - position + ERROR_LINE_LTR;
        }

        return new Point(mArrowLeftCoordinate, mArrowRightCoordinate);
    }

    /**
     * The arrow image follows the starting orientation, while its placement follows the current
     * frame's direction. When there is no matching bitmap, nothing is drawn.
     */
    private void drawArrow(Canvas canvas) {
        Bitmap arrowBitmap = null;
        final int shakeX = mPanoHolder.getShakeX();

        if (UVPanoHolder.LEFT_TO_RIGHT == mInitCapOrientation) {
            arrowBitmap = mRightArrow;
        } else if (UVPanoHolder.RIGHT_TO_LEFT == mInitCapOrientation) {
            arrowBitmap = mLeftArrow;
        }

        if (null == arrowBitmap) {
            return;
        }

        if (mPanoHolder.getDirection() == UVPanoHolder.LEFT_TO_RIGHT) {
            // A right coordinate of exactly 100 is replaced by 280. The x is start + 30 - 100, so
            // 280 gives 210, capped so the arrow stays inside the screen width.
            int start_pos = (mArrowRightCoordinate == ERROR_LINE_LTR) ? STARTING_LINE_LTR: mArrowRightCoordinate;
            float real_pos = getLimitedValue(start_pos + ARROW_SPACE - ERROR_LINE_LTR, arrowBitmap.getWidth(), 0);
            // y centres the arrow on half the small-preview height and shifts it by shakeX/8 using
            // integer division. With height 1920, arrow height 40 and shakeX 40, y = 160.512 - 20
            // + 5 = 145.512.
            canvas.drawBitmap(arrowBitmap, real_pos, mScreenHeight * mSmallPreviewRatio / 2 - arrowBitmap.getHeight() / 2 + shakeX/8, mPaint);
        } else if (mPanoHolder.getDirection() == UVPanoHolder.RIGHT_TO_LEFT && null != mPanoHolder.getThumbnail() && mPanoHolder.getThumbnail().getWidth() > 0){
            // Right-to-left places the arrow 40 pixels left of the right-aligned thumbnail,
            // clamped at 0. For example, surface 1080, thumbnail 300 and arrow 60 give 680.
            int left_pos = mSurfaceView.getWidth() - mPanoHolder.getThumbnail().getWidth() - arrowBitmap.getWidth() - 40;
            left_pos = left_pos < 0 ? 0:left_pos;
            canvas.drawBitmap(arrowBitmap, left_pos, mScreenHeight * mSmallPreviewRatio / 2 - arrowBitmap.getHeight() / 2 + shakeX/8, mPaint);
        }
    }

    /**
     * Direction 3 caps value at the right edge and direction 2 floors it at limitedValue. Other
     * directions give 0.
     */
    private float getLimitedValue(float value, float arrowLength, float limitedValue) {
        // drawArrow calls this with limitedValue 0, so left-to-right positions are capped at
        // mScreenWidth - arrowLength, for example 1080 - 60 = 1020.
        if (mPanoHolder.getDirection() == UVPanoHolder.LEFT_TO_RIGHT) {
            if( value > (mScreenWidth - limitedValue - arrowLength)) {
                return (mScreenWidth - limitedValue - arrowLength);
            } else{
                return value;
            }
        } else if(mPanoHolder.getDirection() == UVPanoHolder.RIGHT_TO_LEFT){
            if(value < limitedValue) {
                return limitedValue;
            }
            return value;
        }

        return 0.0f;
    }

    /**
     * Reads fields by fixed index: 0 thumb flag, 1 width, 2 height, 3 to 6 the bounds, 7
     * direction, 8 shake status, 9 and 10 shake offsets. The logging loop also reads index 11, so
     * arrays shorter than 12 throw.
     */
    private void parseFlag(int[] panoFlag) {
        for(int i=0; i<12; i++) {
            Log.e("UVPanoThumbPreviewProcess", "parseFlag panoFlag["+i+"]:"+panoFlag[i]);
        }

        mPanoHolder.setIsThumb(panoFlag[0]);
        mPanoHolder.setWidth(panoFlag[1]);
        mPanoHolder.setHeight(panoFlag[2]);
        mPanoHolder.setLeft(panoFlag[3]);
        mPanoHolder.setTop(panoFlag[4]);
        mPanoHolder.setRight(panoFlag[5]);
        mPanoHolder.setBottom(panoFlag[6]);
        mPanoHolder.setDirection(panoFlag[7]);
        mPanoHolder.setShakeStatus(panoFlag[8]);
        mPanoHolder.setShakeX(panoFlag[9]);
        mPanoHolder.setShakeY(panoFlag[10]);
    }

    /**
     * Only thumb frames are decoded; otherwise the holder's thumbnail is set to null. The four
     * known directions all compress the full frame to JPEG at quality 100. Any other direction
     * writes nothing, the empty stream decodes to null, and startThumbPreview then reports an
     * unknown error.
     */
    private Bitmap parseImage(byte[] imageData) {
        int width = mPanoHolder.getWidth();
        int height = mPanoHolder.getHeight();
        Bitmap bitmap = null;
        // Clears bytes left from the previous frame so the decode sees only this one.
        mStream.reset();
        YuvImage image;

        if (mPanoHolder.isThumb()) {
            image = new YuvImage(imageData, ImageFormat.NV21, width, height, null);
            if (mPanoHolder.isDirection(UVPanoHolder.LEFT_TO_RIGHT)) {
                image.compressToJpeg(new Rect(0, 0, width, height), 100, mStream);
            } else if (mPanoHolder.isDirection(UVPanoHolder.RIGHT_TO_LEFT)) {
                image.compressToJpeg(new Rect(0, 0, width, height), 100, mStream);
            } else if (mPanoHolder.isDirection(UVPanoHolder.BOTTOM_TO_TOP_ERROR)) {
                image.compressToJpeg(new Rect(0, 0, width, height), 100, mStream);
            } else if (mPanoHolder.isDirection(UVPanoHolder.TOP_TO_BOTTOM_ERROR)) {
                image.compressToJpeg(new Rect(0, 0, width, height), 100, mStream);
            } else {
                Log.e("UVPanoThumbPreviewProcess", "parseImage mPanoHolder.getDirection():" + mPanoHolder.getDirection());
            }

            // Right-to-left frames are turned 270 degrees and all others 90, so the frame's height
            // becomes the thumbnail width. Front-camera frames are also mirrored.
            if (mPanoHolder.isDirection(UVPanoHolder.RIGHT_TO_LEFT)) {
                bitmap = rotateAndMirror(BitmapFactory.decodeByteArray(mStream.toByteArray(), 0, mStream.size()), 270, mIsFrontCamera);
            } else {
                bitmap = rotateAndMirror(BitmapFactory.decodeByteArray(mStream.toByteArray(), 0, mStream.size()), 90, mIsFrontCamera);
            }
        }
        mPanoHolder.setThumbnail(bitmap);
        return bitmap;
    }

    /**
     * Returns the input unchanged when there is nothing to do or b is null. The matrix rotates
     * about the bitmap centre and then mirrors across x = 0, and createBitmap fits the result to
     * the transformed bounds. When a new bitmap is produced the source is recycled, so callers
     * must not use b afterwards. On OutOfMemoryError the untransformed original is returned.
     */
    public Bitmap rotateAndMirror(Bitmap b, int orientation, boolean mirror) {
        if ((orientation != 0 || mirror) && b != null) {
            Matrix m = new Matrix();
            if (orientation != 0) {
                m.postRotate(orientation, (float) b.getWidth() / 2.0F, (float) b.getHeight() / 2.0F);
            }

            if (mirror) {
                m.postScale(-1.0F, 1.0F);
            }

            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError e) {
                // keep the original bitmap when there is not enough memory
            }

            return b;
        } else {
            return b;
        }
    }
}
