package com.mediatek.camera.shadows;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.ExifInterface;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.imageio.ImageIO;

/**
 * Stand-in for a camera's still output under Robolectric (two shadows, this capture session and
 * its Reader, registered for every run in robolectric.properties): Robolectric's session takes
 * capture requests and produces nothing, and its ImageReader never receives a picture. Here a
 * capture request delivers to each of its targets that is an ImageReader's surface a JPEG of that
 * reader's size: a plain grey picture, since a camera device is not rebuilt, whose EXIF
 * orientation is the request's JPEG_ORIENTATION. The reader then calls its
 * OnImageAvailableListener, and acquireNextImage hands out the JPEG as a one-plane Image.
 */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class ShadowStillCapture extends ShadowCameraCaptureSessionImpl {
    private static final int[] EXIF_ORIENTATIONS = {ExifInterface.ORIENTATION_NORMAL,
            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_180,
            ExifInterface.ORIENTATION_ROTATE_270};

    @Implementation
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                          Handler handler) {
        Integer orientation = request.get(CaptureRequest.JPEG_ORIENTATION);
        for (Surface target : request.getTargets()) {
            if (target instanceof Reader.ReaderSurface) {
                ((Reader.ReaderSurface) target).deliver(orientation == null ? 0 : orientation);
            }
        }
        return 1;
    }

    /** The ImageReader whose surface receives the stills. */
    @Implements(ImageReader.class)
    public static class Reader {
        @RealObject
        private ImageReader mReader;
        private final Queue<byte[]> mJpegs = new ArrayDeque<>();
        private final Surface mSurface = new ReaderSurface();

        @Implementation
        protected Surface nativeGetSurface() {
            return mSurface;
        }

        @Implementation
        protected Image acquireNextImage() {
            byte[] jpeg = mJpegs.poll();
            return jpeg == null ? null : new JpegImage(ByteBuffer.wrap(jpeg));
        }

        /** The reader's surface: a still sent to it becomes the reader's next image. */
        final class ReaderSurface extends Surface {
            void deliver(int orientation) {
                try {
                    File file = File.createTempFile("still", ".jpg");
                    BufferedImage picture = new BufferedImage(mReader.getWidth(),
                            mReader.getHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics2D canvas = picture.createGraphics();
                    canvas.setColor(Color.GRAY);
                    canvas.fillRect(0, 0, picture.getWidth(), picture.getHeight());
                    canvas.dispose();
                    ImageIO.write(picture, "jpg", file);
                    ExifInterface exif = new ExifInterface(file.getPath());
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                            String.valueOf(EXIF_ORIENTATIONS[orientation / 90 % 4]));
                    exif.saveAttributes();
                    mJpegs.add(Files.readAllBytes(file.toPath()));
                    file.delete();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
                        ClassParameter.from(Object.class, new WeakReference<>(mReader)));
            }
        }

        /** A JPEG image: one plane holding the file's bytes. */
        private final class JpegImage extends Image {
            private final ByteBuffer mData;
            private final long mTimestamp = SystemClock.elapsedRealtimeNanos();

            JpegImage(ByteBuffer data) {
                mData = data;
            }

            @Override
            public int getFormat() {
                return ImageFormat.JPEG;
            }

            @Override
            public int getWidth() {
                return mReader.getWidth();
            }

            @Override
            public int getHeight() {
                return mReader.getHeight();
            }

            @Override
            public long getTimestamp() {
                return mTimestamp;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                return new Plane[] {new Plane() {
                    @Override
                    public int getRowStride() {
                        return 0;
                    }

                    @Override
                    public int getPixelStride() {
                        return 0;
                    }

                    @Override
                    public ByteBuffer getBuffer() {
                        return mData;
                    }
                }};
            }

            @Override
            public void close() {
            }
        }
    }
}
