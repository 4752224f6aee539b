/*
 * Loads OpenCV's WeChat QR detector from four model files and decodes QR codes from bitmaps or
 * Mats through one shared static instance. init, gated by the feature switch, makes sure the
 * models are on storage, copying them from the app assets when any is missing, and then builds the
 * detector. uninit drops it. init must run before decoding, because detectAndDecode returns null
 * while no detector exists.
 */
package com.mitaren.camera.smartscan;

import android.content.Context;
import android.graphics.Bitmap;

import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.prize.FeatureSwitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.wechat_qrcode.WeChatQRCode;

public final class QRCodeDecoder {

    private static final LogUtil.Tag TAG = new LogUtil.Tag(QRCodeDecoder.class.getSimpleName());

    private static WeChatQRCode sWeChatQRCode;

    /**
     * Holds static members only; the constructor throws, so no instance can be made even by
     * reflection.
     */
    private QRCodeDecoder() {
        throw new AssertionError();
    }

    public static void init(Context context) {
        if (!FeatureSwitcher.useNewQRCodeDetector()) {
            return;
        }
        // Builds the detector only once; later calls do nothing until uninit clears it.
        if (sWeChatQRCode == null) {
            initWeChatQRCode(context.getApplicationContext());
        }
    }

    public static void uninit() {
        if (!FeatureSwitcher.useNewQRCodeDetector()) {
            return;
        }
        // Only drops the reference, so the next init builds the detector again.
        sWeChatQRCode = null;
    }

    private static void initWeChatQRCode(Context context) {
        String filePathPrefix = "models";
        // Order matters: the detector constructor takes these paths by position, with the two
        // detect files first and the two sr files after.
        final String[] FILES = {"detect.prototxt", "detect.caffemodel", "sr.prototxt", "sr.caffemodel"};
        try {
            String dir = getExternalFilesDir(context, filePathPrefix);
            File modelDir = new File(dir);
            boolean exists = modelDir.exists();
            // The copy is skipped only when the folder and all four files already exist; one
            // missing file makes every file be copied again, overwriting the others.
            if (exists) {
                for (String file : FILES) {
                    if (!new File(dir, file).exists()) {
                        exists = false;
                        break;
                    }
                }
            }
            if (!exists) {
                for (String file : FILES) {
                    String filePath = filePathPrefix + File.separatorChar + file;
                    File destinationFile = new File(modelDir, file);
                    try (InputStream is = context.getAssets().open(filePath);
                            FileOutputStream out = new FileOutputStream(destinationFile)) {
                        // Each asset is copied in 4096-byte chunks until read returns -1 at its
                        // end.
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                        out.flush();
                    }
                    LogHelper.d(TAG, "file: " + destinationFile.getAbsolutePath());
                }
            }
            sWeChatQRCode = new WeChatQRCode(
                    dir + File.separatorChar + FILES[0],
                    dir + File.separatorChar + FILES[1],
                    dir + File.separatorChar + FILES[2],
                    dir + File.separatorChar + FILES[3]);
            LogHelper.d(TAG, "QRCode loaded successfully");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the first entry of getExternalFilesDirs, which is primary external storage, then
     * getExternalFilesDir, then a folder of the same name under internal files.
     */
    private static String getExternalFilesDir(Context context, String type) {
        File[] files = context.getExternalFilesDirs(type);
        if (files != null && files.length > 0) {
            File file = files[0];
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        return dir.getAbsolutePath();
    }

    public static List<String> detectAndDecode(Bitmap bitmap) {
        // The Mat holds native memory, so it is released in finally even when decoding throws.
        Mat mat = new Mat();
        try {
            Utils.bitmapToMat(bitmap, mat);
            return detectAndDecode(mat);
        } finally {
            mat.release();
        }
    }

    public static List<String> detectAndDecode(Mat mat) {
        // Read once into a local, so a concurrent uninit cannot null it between the check and the
        // call.
        WeChatQRCode weChatQRCode = sWeChatQRCode;
        if (weChatQRCode == null) {
            return null;
        }
        return weChatQRCode.detectAndDecode(mat);
    }
}
