package com.mediatek.camera.common.relation;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

/**
 * Key/value store of the settings, by scope: one global scope and one scope per camera. Each scope
 * is a SharedPreferences file.
 */
public class DataStore {
    private static final String GLOBAL_SCOPE = "_global_scope";
    private static final String CAMERA_SCOPE = "_camera_scope_";
    private final Context mContext;

    public DataStore(Context context) {
        mContext = context;
    }

    public String getGlobalScope() {
        return GLOBAL_SCOPE;
    }

    public String getCameraScope(int cameraId) {
        return CAMERA_SCOPE + cameraId;
    }

    public void setValue(String key, String value, String scope, boolean keepSaved) {
        prefs(scope).edit().putString(key, value).apply();
    }

    /** Sets the value for the given camera and copies it to every other camera's scope. */
    public void setValueSyncOtherCameraId(String cameraId, String key, String value,
                                          boolean keepSaved) {
        setValue(key, value, getCameraScope(Integer.parseInt(cameraId)), keepSaved);
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                if (!id.equals(cameraId)) {
                    setValue(key, value, getCameraScope(Integer.parseInt(id)), keepSaved);
                }
            }
        } catch (CameraAccessException e) {
            // Only this camera's scope is written when the other ids cannot be listed.
        }
    }

    public String getValue(String key, String defaultValue, String scope) {
        return prefs(scope).getString(key, defaultValue);
    }

    private SharedPreferences prefs(String scope) {
        return mContext.getSharedPreferences(mContext.getPackageName() + scope, Context.MODE_PRIVATE);
    }
}
