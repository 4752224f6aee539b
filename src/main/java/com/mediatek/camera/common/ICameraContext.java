/*
 * Gives the modes and settings one access point to the shared services; CameraContext implements
 * it with one instance per service.
 */
package com.mediatek.camera.common;

import com.mediatek.camera.common.loader.FeatureProvider;
import com.mediatek.camera.common.relation.DataStore;
import com.mediatek.camera.common.relation.StatusMonitor;
import com.mediatek.camera.common.setting.SettingManagerFactory;
import com.mediatek.camera.common.sound.SoundPlayback;
import com.mediatek.camera.common.storage.MediaSaver;
import com.mediatek.camera.common.storage.StorageService;

/**
 * The services that the modes and settings share.
 */
public interface ICameraContext {
    DataStore getDataStore();

    /**
     * Returns one status monitor per camera id.
     */
    StatusMonitor getStatusMonitor(String cameraId);

    FeatureProvider getFeatureProvider();

    SoundPlayback getSoundPlayback();

    SettingManagerFactory getSettingManagerFactory();

    StorageService getStorageService();

    MediaSaver getMediaSaver();
}
