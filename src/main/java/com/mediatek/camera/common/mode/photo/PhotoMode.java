package com.mediatek.camera.common.mode.photo;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUiListener;
import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.mode.DeviceUsage;
import com.mediatek.camera.common.mode.ICameraMode;
import com.mediatek.camera.common.mode.photo.device.PhotoDevice2Controller;
import com.mediatek.camera.common.utils.BitmapCreator;
import com.mediatek.camera.feature.setting.watermark.Watermark;
import com.mediatek.camera.prize.PrizePluginModeManager;
import com.mediatek.camera.prize.WaterMarkTools;
import com.mediatek.camera.ui.CameraAppUI;
import com.mediatek.camera.ui.prize.PrizeCameraSettingView;
import com.mediatek.camera.ui.prize.SoundEffectFragment;

import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The mode that previews through the shared photo device; it runs every mode type that has no
 * code of its own, and the photo-based modes extend it. Its shutter takes one JPEG still (none in
 * the video types, none while the zoom roller rolls or a still is being taken) with the shutter
 * sound chosen in the settings, puts the watermark row's items on it, saves it into DCIM/Camera
 * and shows it in the thumbnail.
 */
public class PhotoMode implements ICameraMode, IAppUiListener.OnShutterButtonListener,
        PhotoDevice2Controller.PictureCallback {
    private static final List<String> VIDEO_TYPES = Arrays.asList("Video", "DualVideo",
            "ProVideo", "Film", "SlowMotion");
    protected IApp mApp;
    protected ICameraContext mICameraContext;
    protected PhotoDevice2Controller mDeviceController;
    protected String mCameraId;

    @Override
    public void init(IApp app, ICameraContext cameraContext, boolean isFromLaunch) {
        mApp = app;
        mICameraContext = cameraContext;
        mCameraId = String.valueOf(app.getAppUi().getCameraId());
        mDeviceController = createDeviceController();
        app.getAppUi().registerShutterButton("Picture", R.drawable.btn_shutter, 0, this);
    }

    /** The device this mode previews through. */
    protected PhotoDevice2Controller createDeviceController() {
        return new PhotoDevice2Controller(mApp, mICameraContext);
    }

    public PhotoDevice2Controller getDeviceController() {
        return mDeviceController;
    }

    @Override
    public void resume(DeviceUsage deviceUsage) {
        mDeviceController.openCamera(mCameraId,
                ((CameraAppUI) mApp.getAppUi()).getPreviewSurface());
    }

    @Override
    public void pause(DeviceUsage nextModeDeviceUsage) {
        // A still in flight is lost with the camera, so the shutter is free again.
        mApp.getAppUi().updateCaptureOrVideoState(false, "capture");
        mDeviceController.closeCamera();
    }

    @Override
    public void unInit() {
        mApp.getAppUi().unregisterShutterButton(this);
        mDeviceController.closeCamera();
    }

    @Override
    public boolean onCameraSelected(String newCameraId) {
        mCameraId = newCameraId;
        mDeviceController.openCamera(newCameraId,
                ((CameraAppUI) mApp.getAppUi()).getPreviewSurface());
        return true;
    }

    @Override
    public boolean onShutterButtonFocus(boolean pressed) {
        return false;
    }

    @Override
    public boolean onShutterButtonClick() {
        if (VIDEO_TYPES.contains(mApp.getAppUi().getModeItem().mType)
                || !mApp.getAppUi().getZoomRollerView().canCapture()
                || mApp.getAppUi().isCaptureOrVideo()) {
            return false;
        }
        mDeviceController.updateGSensorOrientation(mApp.getGSensorOrientation());
        if (mDeviceController.takePicture(this)) {
            mApp.getAppUi().updateCaptureOrVideoState(true, "capture");
            mICameraContext.getSoundPlayback().play(SoundEffectFragment.SOUND_RESOURCES[
                    PrizePluginModeManager.getSoundStyle(mApp.getActivity())], 1);
        }
        return true;
    }

    @Override
    public boolean onShutterButtonLongPressed() {
        return false;
    }

    @Override
    public void onPictureTaken(byte[] jpeg, int orientation) {
        mApp.getAppUi().updateCaptureOrVideoState(false, "capture");
        Date now = new Date();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(now) + ".jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.getExternalStorageDirectory()
                .toPath().relativize(Paths.get(mICameraContext.getStorageService()
                        .getFileDirectory())).toString());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        byte[] picture = addWatermark(jpeg, orientation, now);
        int savedOrientation = picture == jpeg ? orientation : 0;
        values.put(MediaStore.Images.Media.ORIENTATION, savedOrientation);
        mICameraContext.getMediaSaver().addSaveRequest(picture, values, null, null,
                ImageFormat.JPEG);
        mApp.getAppUi().updateThumbnail(rotate(BitmapCreator.createBitmapFromJpeg(picture,
                mApp.getAppUi().getThumbnailViewWidth()), savedOrientation));
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /**
     * The watermark row's items (brand, time, location, the user's text: the bits of
     * PrizeCameraSettingView.MULTI_ITEM_ARRAY) in a white band under the picture turned upright
     * by its orientation; the picture itself when none is set. The app knows no location, so
     * that item adds no text.
     */
    private byte[] addWatermark(byte[] jpeg, int orientation, Date now) {
        int items = Integer.parseInt(new Watermark(mApp.getActivity()).getValue());
        if (items == 0) {
            return jpeg;
        }
        String[] texts = new String[4];
        texts[WaterMarkTools.WATER_INDEX_BRAND] = Build.BRAND;
        texts[WaterMarkTools.WATER_INDEX_TIME] =
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(now);
        texts[WaterMarkTools.WATER_INDEX_CAMINFO] =
                Watermark.getUserWaterString(mApp.getActivity());
        String[] keyVal = new String[4];
        for (int i = 0; i < keyVal.length; i++) {
            if ((items & PrizeCameraSettingView.MULTI_ITEM_ARRAY[i]) != 0) {
                keyVal[i] = texts[i];
            }
        }
        ByteArrayOutputStream upright = new ByteArrayOutputStream();
        rotate(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), orientation)
                .compress(Bitmap.CompressFormat.JPEG, 100, upright);
        return WaterMarkTools.addFrameWatermark(mApp.getActivity(), upright.toByteArray(), keyVal);
    }
}
