/*
 * Wraps the native panorama stitcher and feeds it device motion from SensorFusion. A caller starts
 * a session with startStitcher and builds each frame with assembleYuvObject, which attaches the
 * current sensor angles. Each frame then goes to stitchImgProcess, the whole panorama is read with
 * getPanoResultImg, and the session ends with stopStitcher and then release. The thumbnail size
 * and sensor flag set at start decide how pitch becomes a vertical offset and a warning status.
 * Sensor callbacks for sweep direction and screen orientation are forwarded to an optional
 * listener.
 */
package com.camera.panorama;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Panorama Stitching library
 *
 */
public class PanoStitcher implements
        SensorFusion.OnSensorEventChanged {


    public interface IPanoStitcherListener {

        public void onDirectionChanged(int direction);

        public void onDeviceOrientationChanged(int orientation);

    }

    Activity mActivity;
    NativeObject mNativeObj;

    /**
     * Stays -1 until setDirection is called, and assembleYuvObject negates yaw for every value
     * except 0.
     */
    private int iStitchDirection = -1;
    private int inDataFormat = 0;
    private int outDataFormat = 1;
    private int iDataWidth;
    private int iDataHeight;
    private int iRotateDegree = 0;
    private int iThumbnailAreaWidth;
    private int iThumbnailAreaHeight;

    /**
     * Pixels of thumbnail per degree: the width spans 180 degrees and the height spans 90 degrees.
     */
    private float xStepOneDegree;
    private float yStepOneDegree;

    /**
     * Half and a quarter of the thumbnail height, the limits used to clamp and grade the vertical
     * offset.
     */
    private int iThumbnailAreaHeightDivide2;
    private int iThumbnailAreaHeightDivide4;

    private boolean isSensorOn = false;
    private SensorFusion mSensorFusion;

    private boolean isSystemLogEnable = false;
    private boolean isFileLogEnable = false;
    private boolean isNativeLogEnable = false;

    private IPanoStitcherListener mListener;
    FileLogger logger;

    /**
     * Class constructor
     *
     * @param activity
     *            Activity
     */
    public PanoStitcher(Activity activity) {
        mActivity = activity;
        // Sensor listeners are registered here already, so gravity and rotation events flow before
        // any stitching starts.
        mSensorFusion = new SensorFusion(activity);
        mSensorFusion.setOnSensorEventListener(this);
        mSensorFusion.initListeners();
        mNativeObj = NativeObject.getInstance();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getRealMetrics(displayMetrics);

        this.iThumbnailAreaWidth = displayMetrics.widthPixels;
        // Default thumbnail strip taken from the screen width and replaced in startStitcher; a
        // 1080-pixel-wide screen gives a height of (int)(1080 / 4.5) = 240.
        this.iThumbnailAreaHeight = (int) (this.iThumbnailAreaWidth / 4.5f);

        this.xStepOneDegree = this.iThumbnailAreaWidth / 180F;
        this.yStepOneDegree = this.iThumbnailAreaHeight / 90F;

        // enable system log
        isSystemLogEnable = false;
        // enable file log
        isFileLogEnable = false;

    }

    /**
     * Set the listener of the sweep direction and device orientation
     *
     * @param listener
     *            listener, or null for none
     */
    public void setPanoStitcherListener(IPanoStitcherListener listener) {
        mListener = listener;
    }

    /**
     * Set stitching direction
     *
     * @param stitchDirection
     *            Stitching direction
     */
    public void setDirection(int stitchDirection) {
        iStitchDirection = stitchDirection;
        mNativeObj.SetDirection(stitchDirection);
    }

    /**
     * Start stitching
     *
     * @param width
     *            input data width length
     * @param height
     *            input data height length
     * @param dataFormat
     *            input data type
     * @param strides
     *            input data strides
     * @param rotateDegree
     *            image rotation
     * @param thumbW
     *            thumbnail width
     * @param thumbH
     *            thumbnail height
     * @param outFormat
     *            output data type
     * @param useSensor
     *            use device sensor or not
     * @return start result
     */
    public boolean startStitcher(int width, int height, int dataFormat,
                                 int[] strides, int rotateDegree, int thumbW, int thumbH,
                                 int outFormat, boolean useSensor) {
        boolean startStatus = false;
        // A null strides array is rejected before any state changes or native call.
        if (strides == null) {
            return false;
        }

        if (isFileLogEnable) {
            // A fresh file logger for each session, which stopStitcher closes and drops.
            logger = new FileLogger();
        }

        this.iThumbnailAreaWidth = thumbW;
        this.iThumbnailAreaHeight = thumbH;
        // For thumbH 240 these are 120 and 60.
        this.iThumbnailAreaHeightDivide2 = (this.iThumbnailAreaHeight >> 1);
        this.iThumbnailAreaHeightDivide4 = (this.iThumbnailAreaHeight >> 2);

        this.xStepOneDegree = this.iThumbnailAreaWidth / 180F;
        this.yStepOneDegree = this.iThumbnailAreaHeight / 90F;

        this.inDataFormat = dataFormat;
        this.outDataFormat = outFormat;
        this.iDataWidth = width;
        this.iDataHeight = height;
        this.iRotateDegree = rotateDegree;
        this.isSensorOn = useSensor;

        if (isSystemLogEnable) {
            // When logging is on, strides must hold at least six entries, since all six are read
            // here.
            Log.e("PanoLib",
                    String.format(
                            "Init stitch::width=%d,height=%d,rotateDegree=%d,dataFormat=%d,strides=[%d,%d,%d,%d,%d,%d],thumbW=%d,thumbH=%d,outFormat=%d,userSensor=%d",
                            width, height, rotateDegree, dataFormat,
                            strides[0], strides[1], strides[2], strides[3],
                            strides[4], strides[5], thumbW, thumbH, outFormat,
                            (useSensor == true) ? 1 : 0));
        }
        if (isFileLogEnable) {
            if (logger != null) {
                logger.writeLog(String
                        .format("Init stitch::width=%d,height=%d,rotateDegree=%d,dataFormat=%d,strides=[%d,%d,%d,%d,%d,%d],thumbW=%d,thumbH=%d,outFormat=%d,userSensor=%d",
                                width, height, rotateDegree, dataFormat,
                                strides[0], strides[1], strides[2], strides[3],
                                strides[4], strides[5], thumbW, thumbH,
                                outFormat, (useSensor == true) ? 1 : 0));
            }
        }

        int nativeRet = mNativeObj.InitStitch(width, height, rotateDegree,
                dataFormat, strides, thumbW, thumbH, outFormat,
                (useSensor == true) ? 1 : 0);

        if (isSensorOn) {
            // register the system sensor
            if (!mSensorFusion.isRegistered()) {
                // release unregisters the sensors, so a later session registers them again before
                // startCalculate resets the angle baselines.
                mSensorFusion.initListeners();
            }
            mSensorFusion.startCalculate();
        }

        // Only a native return of 0 counts as started.
        if (nativeRet == 0) {
            startStatus = true;
        } 
        return startStatus;
    }

    /**
     * Process the stitch process
     *
     * @param stream
     *            original image information {@link YuvObject}
     * @return stitch result {@link YuvObject}
     */
    public YuvObject stitchImgProcess(YuvObject stream) {
        if (isSystemLogEnable) {
            Log.e("PanoLib",
                    "before stitch :: " + stream.toString());
        }

        if (isFileLogEnable) {
            if (logger != null) {
                logger.writeLog("before stitch :: " + stream.toString());
            }
        }

        // The stream's rotation angles come from assembleYuvObject, and a null native result is
        // passed on as null with no logging.
        YuvObject result = mNativeObj.StitchImg(stream.buffer, stream.width,
                stream.height, stream.type, stream.rotateAxisX,
                stream.rotateAxisY, stream.rotateAxisZ);
        if (result == null)
            return null;

        if (isSensorOn) {
            // With sensors on, the native yOffset is replaced by pitch in degrees times pixels per
            // degree, clamped to plus or minus half the thumbnail height. With thumbH 240, a pitch
            // of 10 degrees gives (int)26.7 = 26, and 60 degrees gives 160, clamped to 120.
            int yOffset = (int) (stream.rotateAxisX * this.yStepOneDegree);

            if (yOffset < 0
                    && (yOffset < (-this.iThumbnailAreaHeightDivide2))) {
                yOffset = -this.iThumbnailAreaHeightDivide2;
            }

            if (yOffset > 0 && (yOffset > this.iThumbnailAreaHeightDivide2)) {
                yOffset = this.iThumbnailAreaHeightDivide2;
            }

            result.yOffset = yOffset;
        }

        // Only a native status of 0 is graded by offset: beyond half the height gives 102 or 101,
        // beyond a quarter gives 12 or 11, and otherwise 0 stays. With thumbH 240 and the sensor
        // on, a pitch of 30 degrees gives offset 80 and so status 12. The clamp keeps sensor
        // offsets within 120, so that path can set only 11 and 12.
        if (result.status == 0) {
            if (result.yOffset > this.iThumbnailAreaHeightDivide2) {
                result.status = 102;
            } else if (result.yOffset > this.iThumbnailAreaHeightDivide4) {
                result.status = 12;
            } else if (result.yOffset < (-this.iThumbnailAreaHeightDivide2)) {
                result.status = 101;

            } else if (result.yOffset < (-this.iThumbnailAreaHeightDivide4)) {
                result.status = 11;
            }
        }

        if (isSystemLogEnable) {
            Log.e("PanoLib", "after stitch :: " + result.toString());
        }

        if (isFileLogEnable) {
            if (logger != null) {
                logger.writeLog("after stitch :: " + result.toString());
            }
        }

        return result;
    }

    /**
     * Get complete stitching image
     *
     * @return complete stitching result
     */
    public YuvObject getPanoResultImg() {
        // Returns the native full panorama unchanged, without the offset and status grading of
        // stitchImgProcess.
        YuvObject result = mNativeObj.GetFullImg();

        if (isSystemLogEnable) {
            Log.e("PanoLib", "getResult :: " + result.toString());
        }

        if (isFileLogEnable) {
            if (logger != null) {
                logger.writeLog("getResult :: " + result.toString());
            }
        }
        return result;
    }

    /**
     * Assemble the original image information
     *
     * @param data
     *            input data
     * @param width
     *            input data width length
     * @param height
     *            input data height length
     * @param type
     *            input data type
     * @return {@link YuvObject}
     */
    public YuvObject assembleYuvObject(byte[] data, int width, int height,
                                       int type) {
        // format comes from the dataFormat given to startStitcher and type from the caller; the
        // rotation angles stay 0 when sensors are off.
        YuvObject obj = new YuvObject(data, width, height, this.inDataFormat,
                type);
        if (isSensorOn) {
            // Each getAxisRotation call adds the yaw change since the previous call to a running
            // total. X is pitch relative to the start, Y is the total yaw and Z is roll plus 90.
            float[] axisRotation = mSensorFusion.getAxisRotation();
            obj.rotateAxisX = axisRotation[0];
            // Yaw keeps its sign for direction 0 and is negated for any other value, including the
            // initial -1.
            if (this.iStitchDirection == 0) {
                obj.rotateAxisY = axisRotation[1];
            } else {
                obj.rotateAxisY = axisRotation[1] * -1.0F;
            }
            obj.rotateAxisZ = axisRotation[2];
        }
        return obj;
    }

    /**
     * Stop stitching
     */
    public void stopStitcher() {
        // Native state is released here, while the sensors stay registered until release.
        mNativeObj.UnInitStitch();
        if (isSystemLogEnable) {
            Log.e("PanoLib", "stopStitcher");
        }

        if (isFileLogEnable) {
            if (logger != null) {
                logger.writeLog("stopStitcher");
            }
        }

        // Dropping the logger makes the next startStitcher create a new file when file logging is
        // on.
        if (logger != null) {
            logger.close();
            logger = null;
        }
    }

    /**
     * Release all resources related to stitching
     */
    public void release() {

        // Only the sensors are unregistered here; native state is freed only by stopStitcher.
        mSensorFusion.unregisterListeners();

        if (isSystemLogEnable) {
            Log.e("PanoLib", "Stitcher release");
        }
        if (isFileLogEnable) {
            if (logger != null) {
                logger.writeLog("Stitcher release");
            }
        }
    }

    /**
     * Called from SensorFusion's 500 ms timer after startCalculate, with 0 or 1.
     */
    @Override
    public void onStitcherDirectionCallback(int direction) {
        if (mListener != null) {
            mListener.onDirectionChanged(direction);
        }
    }

    /**
     * Called from SensorFusion each time the gravity-based screen orientation changes to another
     * value from 0 to 3.
     */
    @Override
    public void onOrientationSensorChanged(int orientation) {
        if (mListener != null) {
            mListener.onDeviceOrientationChanged(orientation);
        }

    }
}
