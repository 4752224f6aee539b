package com.mediatek.camera.common;

import android.app.Activity;

import com.mediatek.camera.common.loader.FeatureProvider;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.common.relation.StatusMonitor;
import com.mediatek.camera.common.sound.SoundPlayback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared services of one camera activity.
 */
public class CameraContext implements ICameraContext {
    private final Map<String, StatusMonitor> mStatusMonitors = new ConcurrentHashMap<>();
    private final DataStore mDataStore;
    private final FeatureProvider mFeatureProvider;
    private final SoundPlayback mSoundPlayback;

    public CameraContext(Activity activity) {
        mDataStore = new DataStore(activity);
        mFeatureProvider = new FeatureProvider();
        mSoundPlayback = new SoundPlayback(activity);
    }

    @Override
    public DataStore getDataStore() {
        return mDataStore;
    }

    @Override
    public StatusMonitor getStatusMonitor(String cameraId) {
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
}
