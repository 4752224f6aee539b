package com.mediatek.camera.common.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Saves the camera's files and adds them to MediaStore on its own thread, then tells the
 * requester the new item's uri (on that thread).
 */
public class MediaSaver {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(MediaSaver.class.getSimpleName());
    private final ContentResolver mContentResolver;
    private final Handler mHandler;

    /**
     * Hears the end of a save request.
     */
    public interface MediaSaverListener {
        void onFileSaved(Uri uri);

        void onFileUpdated(Uri uri, String title);
    }

    public MediaSaver(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
        HandlerThread thread = new HandlerThread("MediaSaver");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /** Ends the saver's thread once the requests made so far are done. */
    public void release() {
        mHandler.getLooper().quitSafely();
    }

    /**
     * Saves a recorded video: the temp file is taken at once (renamed), so that the next
     * recording starts a new one; then a pending MediaStore video is made from the values
     * (MediaStore.Video.Media.RELATIVE_PATH and DISPLAY_NAME place it), the file is moved to the
     * path MediaStore gives it, and the video is published.
     */
    public void addSaveRequest(ContentValues values, String tempFilePath,
                               MediaSaverListener listener) {
        File file = new File(tempFilePath + ".saving");
        if (!new File(tempFilePath).renameTo(file)) {
            LogHelper.e(TAG, "take " + tempFilePath + " failed");
            return;
        }
        mHandler.post(() -> save(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                path -> Files.move(file.toPath(), path, StandardCopyOption.REPLACE_EXISTING),
                listener));
    }

    /** Saves a picture (written from the data) into MediaStore the same way. */
    public void addSaveRequest(byte[] data, ContentValues values, String filePath,
                               MediaSaverListener listener, int format) {
        mHandler.post(() -> save(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                path -> Files.write(path, data), listener));
    }

    private void save(Uri table, ContentValues values, Writer writer,
                      MediaSaverListener listener) {
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = mContentResolver.insert(table, values);
        try (Cursor cursor = mContentResolver.query(uri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            writer.write(Paths.get(cursor.getString(0)));
        } catch (IOException e) {
            LogHelper.e(TAG, "write " + uri + " failed: " + e);
            mContentResolver.delete(uri, null, null);
            return;
        }
        ContentValues published = new ContentValues();
        published.put(MediaStore.MediaColumns.IS_PENDING, 0);
        mContentResolver.update(uri, published, null, null);
        LogHelper.d(TAG, "saved " + uri);
        if (listener != null) {
            listener.onFileSaved(uri);
        }
    }

    /**
     * Writes a file's content to its MediaStore path.
     */
    private interface Writer {
        void write(Path path) throws IOException;
    }
}
