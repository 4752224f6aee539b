/*
 * Builds one instance of each shared service from the activity in the constructor and returns that
 * same instance from every getter. The setting manager factory gets the same data store that
 * getDataStore returns, so settings and modes work on one store. Status monitors are the
 * exception: each is created on first request for its camera id and then kept for the life of the
 * context.
 */
package com.mediatek.camera.common;

import android.app.Activity;

import com.mediatek.camera.common.loader.FeatureProvider;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.common.relation.StatusMonitor;
import com.mediatek.camera.common.setting.SettingManagerFactory;
import com.mediatek.camera.common.sound.SoundPlayback;
import com.mediatek.camera.common.storage.MediaSaver;
import com.mediatek.camera.common.storage.StorageService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared services of one camera activity.
 */
public class CameraContext implements ICameraContext {
    /**
     * A concurrent map lets threads look up monitors at once. A null camera id is not allowed as a
     * key and throws NullPointerException.
     */
    private final Map<String, StatusMonitor> mStatusMonitors = new ConcurrentHashMap<>();
    private final DataStore mDataStore;
    private final FeatureProvider mFeatureProvider;
    private final SoundPlayback mSoundPlayback;
    private final SettingManagerFactory mSettingManagerFactory;
    private final StorageService mStorageService;
    private final MediaSaver mMediaSaver;

    public CameraContext(Activity activity) {
        mDataStore = new DataStore(activity);
        mFeatureProvider = new FeatureProvider();
        mSoundPlayback = new SoundPlayback(activity);
        mSettingManagerFactory = new SettingManagerFactory(activity, mDataStore);
        mStorageService = new StorageService();
        mMediaSaver = new MediaSaver(activity.getContentResolver());
    }

    @Override
    public DataStore getDataStore() {
        return mDataStore;
    }

    @Override
    public StatusMonitor getStatusMonitor(String cameraId) {
        // The first call for an id creates the monitor, and later calls for that id, from any
        // thread, get the same one. For example, "0" then "0" again returns one object.
        return mStatusMonitors.computeIfAbsent(cameraId, id -> new StatusMonitor());
    }

    @Override
    public FeatureProvider getFeatureProvider() {
        return mFeatureProvider;
    }

    @Override
    public SoundPlayback getSoundPlayback() {
        return mSoundPlayback;
    }

    @Override
    public SettingManagerFactory getSettingManagerFactory() {
        return mSettingManagerFactory;
    }

    @Override
    public StorageService getStorageService() {
        return mStorageService;
    }

    @Override
    public MediaSaver getMediaSaver() {
        return mMediaSaver;
    }
}
