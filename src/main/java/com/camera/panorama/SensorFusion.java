/*
 * Turns Android gravity and game rotation vector readings into the screen orientation and the
 * per-frame rotation angles the stitcher uses. Sensor events land in onSensorChanged. Gravity
 * feeds the orientation decision, which reports only changes, and the rotation vector refreshes
 * the azimuth, pitch and roll held in mOrientation. startCalculate sets the yaw and pitch
 * baselines and schedules a one-time sweep-direction report, so the angles from getAxisRotation
 * are relative to the last startCalculate.
 */
package com.camera.panorama;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public class SensorFusion implements SensorEventListener {

    private SensorManager mSensorManager;
    private Context mContext;

    interface OnSensorEventChanged {

        public void onStitcherDirectionCallback(int direction);

        public void onOrientationSensorChanged(int orientation);

    }

    private OnSensorEventChanged mListener;
    private boolean isRegistered;

    float[] mGravity;
    /**
     * Azimuth, pitch and roll in radians from getOrientation, which fills the first three slots.
     */
    float[] mOrientation = new float[4];

    /**
     * Created when the class is first initialized, so it posts to the Looper of that thread.
     */
    private static Handler mHandler = new Handler();
    private int iOrientation;
    private int iDirection;

    private int iCurrentAccuracy;

    private boolean isDirectionConfirmed;

    float[] mRotationMatrix;
    float[] mAxisRotation = new float[3];
    /**
     * Azimuth and pitch baselines in radians; lastXRadian also moves on every getAxisRotation
     * call.
     */
    float lastXRadian;
    float lastYRadian;

    protected SensorFusion(Context context) {
        this.mContext = context;
        mSensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
    }

    protected void unregisterListeners() {
        mSensorManager.unregisterListener(this);
        isRegistered = false;
    }

    protected void setOnSensorEventListener(OnSensorEventChanged listener) {
        this.mListener = listener;
    }

    protected void initListeners() {
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_FASTEST);

        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
                SensorManager.SENSOR_DELAY_FASTEST);
        isRegistered = true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // iCurrentAccuracy starts at 0, which is SENSOR_STATUS_UNRELIABLE, so events are ignored
        // until an accuracy change arrives. Both sensors share this one value.
        if (iCurrentAccuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
            return;

        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            if (mGravity == null) {
                mGravity = new float[2];
            }
            mGravity[0] = event.values[0];
            mGravity[1] = event.values[1];
            calculateGravity(mGravity[0], mGravity[1]);
        } else if (event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
            if (mRotationMatrix == null) {
                mRotationMatrix = new float[16];
            }
            SensorManager.getRotationMatrixFromVector(mRotationMatrix,
                    event.values);

            // Remapping axes X and Z measures the angles with the device held upright; the same
            // array serves as input and output.
            SensorManager.remapCoordinateSystem(mRotationMatrix,
                    SensorManager.AXIS_X, SensorManager.AXIS_Z, mRotationMatrix);
            SensorManager.getOrientation(mRotationMatrix, mOrientation);
        }

    }

    protected boolean isRegistered() {
        return this.isRegistered;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (iCurrentAccuracy != accuracy) {
            iCurrentAccuracy = accuracy;
        }
    }

    private void calculateGravity(float x, float y) {
        int screenOrientation = iOrientation;
        // This is the tilt angle of gravity in the screen plane, in degrees. Values under 40
        // degrees either way give upright (0) or upside down (2), depending on the sign of y.
        // Values over 50 degrees either way give 1 or 3; between 40 and 50 the last one stays.
        float radian = (float) Math.toDegrees(Math.atan(x / y));
        // With x 3 and y 9 the angle is about 18 degrees, giving 0. A y of 0 makes the angle plus
        // or minus 90 and takes the second branch. An x and y of 0 give NaN, which fails every
        // test and leaves the orientation as it was.
        if (y > 0) {
            if (radian < 40 && radian > -40) {
                screenOrientation = 0;
            } else if (radian > 50) {
                screenOrientation = 1;
            } else if (radian < -50) {
                screenOrientation = 3;
            }
        } else {
            if (radian < 40 && radian > -40) {
                screenOrientation = 2;
            } else if (radian > 50) {
                screenOrientation = 3;
            } else if (radian < -50) {
                screenOrientation = 1;
            }
        }
        // The listener hears only actual changes, not every gravity event.
        if (this.iOrientation != screenOrientation) {
            this.iOrientation = screenOrientation;
            if (mListener != null) {
                mListener.onOrientationSensorChanged(screenOrientation);
            }
        }
    }

    protected void startCalculate() {
        // Baselines are taken from the latest rotation event, and they are 0 before any such
        // event.
        mAxisRotation[0] = 0F;
        mAxisRotation[1] = 0F;
        mAxisRotation[2] = 0F;
        lastXRadian = mOrientation[0];
        lastYRadian = mOrientation[1];
        isDirectionConfirmed = false;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // After 500 ms the yaw baseline is taken again, which drops any motion from the
                // first half second, and the direction is reported: 0 when the yaw since the start
                // grew (turning right), else 1.
                if (isDirectionConfirmed == false) {
                    float azimuth = mOrientation[0];
                    // IEEEremainder wraps the yaw change into -PI to PI. For example, 12 degrees
                    // accumulated plus a change of 0.1 radian (about 5.7 degrees) gives 17.7,
                    // which is not negative, so the direction is 0.
                    iDirection = mAxisRotation[1] + Math.toDegrees(
                            Math.IEEEremainder(azimuth - lastXRadian, 2 * Math.PI)) < 0 ? 1 : 0;
                    lastXRadian = azimuth;
                    if (mListener != null) {
                        mListener.onStitcherDirectionCallback(iDirection);
                    }
                }
            }
        }, 500);
    }

    protected float[] getAxisRotation() {

        float xAxis = mOrientation[0];
        float yAxis = mOrientation[1];

        float radianDelta = xAxis - lastXRadian;
        // unwrap the azimuth when it jumps across the +/-PI boundary
        if (Math.abs(xAxis - lastXRadian) > 5 * Math.PI / 3) {
            // With lastXRadian 3.1 and azimuth -3.1, the raw change of -6.2 passes the 5*PI/3
            // (about 5.24) test and becomes about 0.08 radian, so the yaw total stays continuous
            // across the seam.
            if (lastXRadian > 0){
                radianDelta += 2 * Math.PI;
            }else {
                radianDelta -= 2 * Math.PI;
            }
              
        }
        lastXRadian = xAxis;

        // Yaw accumulates across calls, while pitch is always the difference from the
        // startCalculate baseline and roll is absolute plus 90 degrees.
        mAxisRotation[1] += (float) Math.toDegrees(radianDelta);
        mAxisRotation[0] = (float) Math.toDegrees(yAxis - lastYRadian);
        mAxisRotation[2] = ((float) Math.toDegrees(mOrientation[2])) + 90;

        // The same array is returned and refilled on every call, so a caller holding it sees later
        // values.
        return this.mAxisRotation;
    }

}
