/*
 * Runs the camera screen. onCreate builds the app UI and the mode manager, each given this
 * activity as IApp, and creates them in that order. It also sets up an orientation listener that
 * rounds the sensor angle to a quarter turn and sends each change to the zoom roller and the mode
 * manager. The lifecycle callbacks forward to the mode manager, which resumes only once camera
 * permission is held, either in onResume or after the permission result. Keys, back presses and
 * user interaction reach the mode manager first, and the activity's default handling runs only
 * when the mode manager does not consume them.
 */
package com.mediatek.camera;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.mode.ModeManager;
import com.mediatek.camera.ui.CameraAppUI;

/**
 * The camera app: its main screen, its mode manager and the current mode, which opens the camera.
 */
public class CameraActivity extends Activity implements IApp {
    /**
     * Request code sent with the camera and audio permission request in onResume.
     */
    private static final int PERMISSION_REQUEST = 1;
    private CameraAppUI mCameraAppUI;
    private ModeManager mModeManager;
    private OrientationEventListener mOrientationListener;
    /**
     * Last rounded device orientation in degrees (0, 90, 180 or 270), shared by the listener and
     * getGSensorOrientation; it stays 0 until a known orientation arrives.
     */
    private int mOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mCameraAppUI = new CameraAppUI(this);
        mModeManager = new ModeManager(this);
        mCameraAppUI.onCreate();
        mModeManager.create();
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Rounds to the nearest multiple of 90 and folds 360 back to 0: 320 gives
                // round(3.56) = 4, then 360 % 360 = 0; 50 gives round(0.56) = 1, which is 90.
                int rounded = (Math.round(orientation / 90f) * 90) % 360;
                // An unknown orientation (device lying flat) would round to 0, so it is skipped.
                // Only a change is pushed, so each quarter turn reaches the zoom roller and the
                // modes once.
                if (orientation != ORIENTATION_UNKNOWN && rounded != mOrientation) {
                    mOrientation = rounded;
                    mCameraAppUI.getZoomRollerView().orientationChanged(rounded);
                    mModeManager.onOrientationChanged(rounded);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled here and disabled in onPause, so orientation events arrive only while the
        // activity is in the foreground.
        mOrientationListener.enable();
        // Only the camera permission is checked, though audio is requested with it. Without it the
        // mode manager is not resumed here; onRequestPermissionsResult resumes it later.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
            return;
        }
        mModeManager.resume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result, the camera permission, decides; a refused audio permission does
        // not block. An empty result (a cancelled request) leaves the mode manager paused, and the
        // isResumed check keeps a late answer from resuming it while the activity is paused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && isResumed()) {
            mModeManager.resume();
        }
    }

    @Override
    protected void onPause() {
        // Teardown order: orientation events stop first, then the modes pause, then the UI.
        mOrientationListener.disable();
        mModeManager.pause();
        mCameraAppUI.onPause();
        super.onPause();
    }

    /** The settings screens close rather than being kept: the activity comes back on the camera. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the back stack is empty
        // before the state is saved.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mModeManager.destroy();
        mCameraAppUI.onDestroy();
        super.onDestroy();
    }

    /** Back closes an open settings screen, else the current mode takes it, else the activity. */
    @Override
    public void onBackPressed() {
        // The && short-circuits: the mode manager is asked only when no fragment was popped, and
        // the activity finishes only when neither took the press.
        if (!getFragmentManager().popBackStackImmediate() && !mModeManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The mode manager sees the key first; true from it means the key is consumed and the
        // default handling is skipped.
        return mModeManager.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mModeManager.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        mModeManager.onUserInteraction();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public IAppUi getAppUi() {
        return mCameraAppUI;
    }

    @Override
    public ModeManager getModeManger() {
        return mModeManager;
    }

    @Override
    public void notifyCameraSelected(String cameraId) {
        mModeManager.onCameraSelected(cameraId);
    }

    @Override
    public void enableKeepScreenOn(boolean enabled) {
        if (enabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public int getGSensorOrientation() {
        return mOrientation;
    }

    @Override
    public void notifyNewMedia(Uri uri, boolean needNotify) {
        if (needNotify && uri != null) {
            // A URI under the external video content URI counts as a video; any other URI counts
            // as a picture.
            boolean video = uri.toString().startsWith(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
            sendBroadcast(new Intent(video ? Camera.ACTION_NEW_VIDEO : Camera.ACTION_NEW_PICTURE,
                    uri));
        }
    }
}
