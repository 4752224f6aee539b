/*
 * Starts the sticker engine on init with the copied catalogue folder and the numeric camera id,
 * then fills the view controller with the saved recent templates and the catalogue. unInit
 * releases both in reverse order. Each template chosen in the view is passed to the engine, and
 * the controller's recent list is written back to the global DataStore scope, joined by newlines.
 */
package com.mitaren.camera.feature.mode.sticker;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.caltevan.BstStickerJniProxy;
import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.mode.photo.PhotoMode;
import com.mediatek.camera.common.relation.DataStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * The sticker mode: the photo preview with the sticker overlay. The catalogue ships in the assets
 * (sticker/catalogue.txt lists "type order name", sticker/name/ holds the icon and the template);
 * it is copied to the app's files so the engine can read the templates. The sticker engine runs
 * while the mode does; the chosen template goes to it, and the recent templates are kept in the
 * DataStore across starts.
 */
public class StickerMode extends PhotoMode implements StickerViewController.OnTemplateChangedListener {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(StickerMode.class.getSimpleName());
    private static final String KEY_RECENT = "key_sticker_recent";
    private static final String ASSET_DIR = "sticker";
    private DataStore mDataStore;
    BstStickerJniProxy mEngine;
    StickerViewController mViewController;

    @Override
    public void init(IApp app, ICameraContext cameraContext, boolean isFromLaunch) {
        super.init(app, cameraContext, isFromLaunch);
        mDataStore = cameraContext.getDataStore();
        mEngine = new BstStickerJniProxy("sticker");
        // The engine gets the folder under the app's files, not asset paths; mCameraId must parse
        // as an integer, or init throws NumberFormatException.
        mEngine.jniBstStickerInit(new String[] {new File(app.getActivity().getFilesDir(),
                ASSET_DIR).getPath()}, Integer.parseInt(mCameraId), 1);
        mViewController = new StickerViewController(app, null, this);
        String recent = mDataStore.getValue(KEY_RECENT, null, mDataStore.getGlobalScope());
        // The recent templates are handed to the controller before its init; they were saved
        // joined by newlines, so splitting on newlines restores the array.
        if (!TextUtils.isEmpty(recent)) {
            mViewController.setRecentTemplates(recent.split("\n"));
        }
        mViewController.init();
        mViewController.updateTemplates(loadCatalogue());
    }

    @Override
    public void unInit() {
        mViewController.unInit();
        // Teardown mirrors init: the view first, then the engine for the same camera id, then the
        // photo mode.
        mEngine.jniBstStickerUnInit(Integer.parseInt(mCameraId));
        super.unInit();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mViewController.updateOrientation(orientation);
    }

    @Override
    public void onTemplateChanged(String path) {
        // A nonzero engine result is only logged; the recent list is still saved below.
        if (mEngine.jniBstSetTemplate(path) != 0) {
            LogHelper.e(TAG, "template not applied: " + path);
        }
        String[] recent = mViewController.getRecentTemplates();
        if (recent != null) {
            mDataStore.setValue(KEY_RECENT, TextUtils.join("\n", recent),
                    mDataStore.getGlobalScope(), true);
        }
    }

    /** Copies each template of the catalogue to the app's files and lists them. */
    private ArrayList<StickerItem> loadCatalogue() {
        ArrayList<StickerItem> items = new ArrayList<>();
        AssetManager assets = mApp.getActivity().getAssets();
        File root = new File(mApp.getActivity().getFilesDir(), ASSET_DIR);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                assets.open(ASSET_DIR + "/catalogue.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                // Blank lines, lines with fewer than three fields and lines whose first character
                // is # are skipped; a line such as "STICKER 3 hearts" yields type STICKER, order 3
                // and folder hearts.
                if (fields.length < 3 || line.startsWith("#")) {
                    continue;
                }
                File dir = new File(root, fields[2]);
                dir.mkdirs();
                // Every asset in the folder is copied over any existing file, so each start
                // refreshes the copies.
                for (String name : assets.list(ASSET_DIR + "/" + fields[2])) {
                    try (InputStream in = assets.open(ASSET_DIR + "/" + fields[2] + "/" + name)) {
                        Files.copy(in, new File(dir, name).toPath(),
                                StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // The icon path expects the folder to hold icon.png; the template is the folder
                // itself, for example files/sticker/hearts.
                StickerItem item = new StickerItem(new File(dir, "icon.png").getPath(),
                        dir.getPath());
                // The first field must match a Type name exactly; for any other name valueOf
                // throws IllegalArgumentException, which this method does not catch.
                item.type = StickerItem.Type.valueOf(fields[0]);
                item.order = Integer.parseInt(fields[1]);
                items.add(item);
            }
        } catch (IOException e) {
            // A read failure ends the loop, and the items added before it are still returned.
            LogHelper.e(TAG, "sticker catalogue not read: " + e);
        }
        return items;
    }
}
