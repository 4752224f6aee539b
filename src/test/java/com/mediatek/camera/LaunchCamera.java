/*
 * Sets up Robolectric's camera, permission and storage shadows through registerCameras, which
 * other tests also call before building CameraActivity. launch then starts the activity, dumps its
 * view tree and renders it to a PNG. print walks the tree depth first, and idName gives it
 * readable ids. Native graphics mode makes the drawn bitmap hold real pixels.
 */
package com.mediatek.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of the start: registers the cameras, starts CameraActivity, prints the window's
 * view tree and writes a screenshot to target/launch/camera.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchCamera {
    /**
     * Registers back "0", front "1" and tele "2" with their zoom ranges and a phone camera's output
     * sizes (JPEG, preview and recorder), grants the camera and gives the storage free room.
     */
    public static void registerCameras() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        String[] ids = {"0", "1", "2"};
        int[] facing = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT,
                CameraCharacteristics.LENS_FACING_BACK};
        float[][] zoom = {{0.6f, 10f}, {1f, 4f}, {2f, 10f}};
        Size[] jpeg = {new Size(4000, 3000), new Size(3264, 2448), new Size(4000, 3000)};
        // The three arrays are indexed together: camera i takes facing[i], zoom[i] and jpeg[i].
        // Only camera 1 faces front, and its zoom range is 1 to 4.
        for (int i = 0; i < ids.length; i++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = shadowOf(characteristics);
            shadow.set(CameraCharacteristics.LENS_FACING, facing[i]);
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            shadow.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE,
                    new Range<>(zoom[i][0], zoom[i][1]));
            // JPEG is offered at the camera's own size and at 1920x1080. The four plain sizes,
            // from 1920x1080 down to 640x480, go in through the builder's overload that takes no
            // format.
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder()
                            .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, jpeg[i])
                            .addOutputSize(0x21, new Size(1920, 1080))
                            .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1440, 1080))
                            .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480))
                            .build());
            shadowOf(manager).addCamera(ids[i], characteristics);
        }
        // 4,000,000 blocks with 2,000,000 free and 2,000,000 available leaves the storage half
        // empty.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000,
                2_000_000);
    }

    @Test
    public void launch() throws Exception {
        registerCameras();
        // setup() takes the activity through create, start and resume and lays out its window, so
        // the decor view has a size for the bitmap. idle first runs the work posted during start.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap matches the decor view's laid-out size, and draw renders the whole window
        // into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/launch/camera.png");
        // The parent folder is created first, because the stream does not create missing folders.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Each line is the class name, followed by #id, (gone) or (invisible) and quoted text
        // where they apply; children follow two spaces deeper.
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String visibility = view.getVisibility() == View.VISIBLE ? ""
                : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getName() + id + visibility + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // An id with no resource entry makes the lookup throw, so its number is printed
            // instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
