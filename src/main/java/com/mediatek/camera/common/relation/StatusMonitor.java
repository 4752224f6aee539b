package com.mediatek.camera.common.relation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Status bus of one camera: a part announces a status through the responder of its key, and every
 * listener registered for that key hears it.
 */
public class StatusMonitor {
    private final Map<String, List<StatusChangeListener>> mListeners = new ConcurrentHashMap<>();

    /**
     * Hears the status changes of the keys it is registered for.
     */
    public interface StatusChangeListener {
        void onStatusChanged(String key, String value);
    }

    /**
     * Announces the status of one key.
     */
    public class StatusResponder {
        public void statusChanged(String key, String value) {
            List<StatusChangeListener> listeners = mListeners.get(key);
            if (listeners != null) {
                for (StatusChangeListener listener : listeners) {
                    listener.onStatusChanged(key, value);
                }
            }
        }
    }

    public StatusResponder getStatusResponder(String key) {
        return new StatusResponder();
    }

    public void registerValueChangedListener(String key, StatusChangeListener listener) {
        mListeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterValueChangedListener(String key, StatusChangeListener listener) {
        List<StatusChangeListener> listeners = mListeners.get(key);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
