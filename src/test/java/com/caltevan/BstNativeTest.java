/*
 * Drives the native filter and sticker entry points as plain calls under Robolectric and checks
 * their return codes: 0 for success, -1 for a refused call. The filter test writes a filter file
 * into a temporary folder and initialises from it. It then filters in memory and from file to
 * file, and deinitialises. The sticker test walks one proxy through process, init, template
 * changes and uninit, and checks that the calls fail before init and after uninit.
 */
package com.caltevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.caltevan.filterAPI.BstCameraNative;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BstNativeTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void filterMapsNv21ByModeAndFromFileToFile() throws Exception {
        // filter 0 inverts luma, filter 1 makes the picture grey
        byte[] tables = new byte[2 * 768];
        // Each filter takes 768 bytes, which the asserts bear out as three 256-entry maps: luma
        // first, then the two chroma maps. Filter 0 is bytes 0 to 767 and filter 1 is bytes 768 to
        // 1535.
        for (int i = 0; i < 256; i++) {
            tables[i] = (byte) (255 - i);
            tables[256 + i] = (byte) i;
            tables[512 + i] = (byte) i;
            tables[768 + i] = (byte) i;
            tables[1024 + i] = (byte) 128;
            tables[1280 + i] = (byte) 128;
        }
        File filter = mFolder.newFile("filter.lut");
        Files.write(filter.toPath(), tables);
        // A path with no file behind it fails before the real file is loaded.
        assertEquals(-1, BstCameraNative.nativeInit(filter.getPath() + ".missing"));
        assertEquals(0, BstCameraNative.nativeInit(filter.getPath()));

        // A 4x2 NV21 image: 8 luma bytes followed by 4 interleaved chroma bytes.
        byte[] image = {10, 20, 30, 40, 50, 60, 70, 80, 100, (byte) 200, 1, 2};
        byte[] grey = image.clone();
        assertEquals(0, BstCameraNative.nativeFilterImageSlutNv21(grey, 4, 2, 0, 1));
        assertArrayEquals(new byte[] {10, 20, 30, 40, 50, 60, 70, 80, (byte) 128, (byte) 128, (byte) 128,
                (byte) 128}, grey);
        byte[] negative = image.clone();
        assertEquals(0, BstCameraNative.nativeFilterImageSlutNv21(negative, 4, 2, 0, 0));
        // Filter 0 maps luma 10 to 255 - 10 = 245 and leaves chroma byte 200 unchanged.
        assertEquals((byte) 245, negative[0]);
        assertEquals((byte) 200, negative[9]);
        // Only two filters were loaded, so index 2 is refused.
        assertEquals(-1, BstCameraNative.nativeFilterImageSlutNv21(image.clone(), 4, 2, 0, 2));

        // from file to file at half strength; with align_16 the 4 px rows take 16 bytes
        byte[] padded = new byte[16 * 3];
        // Three 16-byte rows, two of luma and one of chroma; the first byte is 55 and the rest are
        // 0.
        padded[0] = 55;
        File in = mFolder.newFile("in.nv21");
        File out = mFolder.newFile("out.nv21");
        Files.write(in.toPath(), padded);
        try (ParcelFileDescriptor inFd = ParcelFileDescriptor.open(in, ParcelFileDescriptor.MODE_READ_ONLY);
             ParcelFileDescriptor outFd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            assertEquals(0, BstCameraNative.nativeFilterImageSlut(inFd.getFd(), outFd.getFd(), 4, 2, 50, 1));
        }
        byte[] result = Files.readAllBytes(out.toPath());
        // The output keeps the padded 48-byte layout.
        assertEquals(48, result.length);
        // The values match each luma byte moved halfway to its inverse: 55 goes toward 200 and
        // lands on 55 + 145 / 2 = 127, and 0 goes toward 255 and lands on 127.
        assertEquals(55 + (200 - 55) / 2, result[0] & 0xFF);
        assertEquals(127, result[1] & 0xFF);

        assertEquals(0, BstCameraNative.nativeDeinit());
        // After deinit no filters are loaded, so filtering fails.
        assertEquals(-1, BstCameraNative.nativeFilterImageSlutNv21(image.clone(), 4, 2, 0, 0));
    }

    @Test
    public void stickerSessionFollowsInitAndUninit() throws Exception {
        BstStickerJniProxy sticker = new BstStickerJniProxy("test");
        int[] action = {-1};
        BstStickerJniProxy.BstActionCallback callback = a -> action[0] = a;
        int[] strides = {720, 360};
        // Before init, process fails and never calls the callback, so action keeps its -1.
        assertEquals(-1, sticker.jniBstStickerProcess(720, 1280, 17, 0, strides, 17, 720, 0, callback));
        assertEquals(-1, action[0]);
        assertEquals(-1, sticker.jniBstEnableMusic(true));

        // Init with no model files is refused; one model is enough.
        assertEquals(-1, sticker.jniBstStickerInit(new String[0], 0, 1));
        assertEquals(0, sticker.jniBstStickerInit(new String[] {"face.model"}, 0, 1));
        assertEquals(0, sticker.jniBstSetTemplate(mFolder.newFolder("cat").getPath()));
        // With a template folder set, the callback reports action 1.
        assertEquals(0, sticker.jniBstStickerProcess(720, 1280, 17, 0, strides, 17, 720, 0, callback));
        assertEquals(1, action[0]);
        assertEquals(-1, sticker.jniBstSetTemplate("/no/such/template"));
        assertEquals(-1, sticker.jniBstStickerProcess(720, 1280, 17, 0, strides, 17, 720, 1, callback));
        // A null template clears it: the next process succeeds and reports action 0.
        assertEquals(0, sticker.jniBstSetTemplate(null));
        assertEquals(0, sticker.jniBstStickerProcess(720, 1280, 17, 0, strides, 17, 720, 0, callback));
        assertEquals(0, action[0]);
        assertEquals(0, sticker.jniBstEnableMusic(true));

        assertEquals(0, sticker.jniBstStickerUnInit(0));
        // A second uninit fails, and so do music and process once the session is closed.
        assertEquals(-1, sticker.jniBstStickerUnInit(0));
        assertEquals(-1, sticker.jniBstEnableMusic(false));
        assertEquals(-1, sticker.jniBstStickerProcess(720, 1280, 17, 0, strides, 17, 720, 0, callback));
    }
}
