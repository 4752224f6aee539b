/*
 * Feeds bitmaps to QRCodeScanner and logs each listener callback in one of two lists, so each test
 * checks how many successes and failures a call gave and with what. setUp initializes OpenCV, then
 * the decoder with the application, before the scanner is created. qrBitmap draws a code made by
 * OpenCV's own encoder, so decoding can be checked against known text. The gallery tests show a
 * stored bitmap is taken by the first scan, whether it succeeds or throws.
 */
package com.mitaren.camera.smartscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCV;
import org.opencv.core.Mat;
import org.opencv.objdetect.QRCodeEncoder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * QR scanning with OpenCV's WeChat detector and the models packed into the assets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeScannerTest {
    /**
     * Each success adds the scan's list of decoded texts; tests read its first entry.
     */
    private final List<List<String>> mSuccesses = new ArrayList<>();
    private final List<Exception> mFailures = new ArrayList<>();
    private QRCodeScanner mScanner;

    @Before
    public void setUp() {
        OpenCV.init();
        QRCodeDecoder.init(RuntimeEnvironment.getApplication());
        mScanner = new QRCodeScanner();
        mScanner.setScanResultListener(new QRCodeScanner.OnScanResultListener<List<String>>() {
            @Override
            public void onSuccess(ScanResult<List<String>> scanResult) {
                mSuccesses.add(scanResult.getResult());
            }

            @Override
            public void onFailure(Exception e) {
                mFailures.add(e);
            }
        });
    }

    /** A bitmap of a QR code encoding text, 8 px per module on white. */
    private static Bitmap qrBitmap(String text) {
        Mat code = new Mat();
        QRCodeEncoder.create().encode(text, code);
        // The encoder returns a square Mat with one byte per module, where 0 is a dark module.
        int modules = code.rows();
        byte[] values = new byte[modules * modules];
        code.get(0, 0, values);
        int scale = 8;
        // A quiet zone of 4 modules on each side, so a 25-module code makes a (25 + 8) * 8 = 264
        // px bitmap.
        int size = (modules + 8) * scale;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                int color = values[y * modules + x] == 0 ? Color.BLACK : Color.WHITE;
                for (int i = 0; i < scale * scale; i++) {
                    // i % scale and i / scale walk the 8 by 8 block of one module, offset by the
                    // 4-module margin.
                    bitmap.setPixel((x + 4) * scale + i % scale, (y + 4) * scale + i / scale, color);
                }
            }
        }
        return bitmap;
    }

    @Test
    public void qrCodeInBitmapDecodesToItsText() {
        mScanner.analyze(qrBitmap("https://example.org/camera"));

        assertEquals(0, mFailures.size());
        assertEquals(1, mSuccesses.size());
        assertEquals("https://example.org/camera", mSuccesses.get(0).get(0));
    }

    @Test
    public void galleryBitmapIsScannedOnce() {
        mScanner.addGalleryBitmap(qrBitmap("gallery"));
        assertTrue(mScanner.isGalleryBitmapAvailable());

        mScanner.analyzeGalleryBitmap();
        // The second call finds no stored bitmap and produces no callback.
        mScanner.analyzeGalleryBitmap();

        assertFalse(mScanner.isGalleryBitmapAvailable());
        assertEquals(1, mSuccesses.size());
        assertEquals("gallery", mSuccesses.get(0).get(0));
    }

    @Test
    public void blankBitmapReportsFailure() {
        Bitmap blank = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);

        mScanner.analyze(blank);

        assertEquals(0, mSuccesses.size());
        assertEquals(1, mFailures.size());
        // A bitmap with no code is reported as a failure with a null exception.
        assertNull(mFailures.get(0));
    }

    @Test
    public void scanErrorIsReportedOnceWithItsException() {
        Bitmap recycled = qrBitmap("gone");
        // A recycled bitmap makes scanning throw, and that exception is passed to onFailure once;
        // the stored bitmap is cleared even so.
        recycled.recycle();
        mScanner.addGalleryBitmap(recycled);

        mScanner.analyzeGalleryBitmap();

        assertEquals(1, mFailures.size());
        assertNotNull(mFailures.get(0));
        assertFalse(mScanner.isGalleryBitmapAvailable());
    }
}
