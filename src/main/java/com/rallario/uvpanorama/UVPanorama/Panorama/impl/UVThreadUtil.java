/*
 * Runs a callback on one background worker thread, handing it one data object at a time. init
 * starts the worker in single-item or looping mode, doProcess passes data that the worker accepts
 * only while it is waiting, and destroy signals the worker and joins it. The outer class and the
 * inner UVRunnable share the callback and a status value that decides whether an item can be
 * delivered.
 */
package com.rallario.uvpanorama.UVPanorama.Panorama.impl;

import android.util.Log;

public class UVThreadUtil {
    private static final String TAG = "UVThreadUtil";

    private Thread mUVThread;
    private UVRunnable mUVRunnable;

    /**
     * Read by the worker on each item; if it is null, the item is logged and skipped.
     */
    private ThreadCallback mThreadCallback;

    public UVThreadUtil() {
        mUVThread = null;
        mUVRunnable = new UVRunnable();
        mThreadCallback = null;
    }

    public void init(boolean isSingle) {
        // A finished thread cannot be started again, so a new one is created
        if (mUVThread == null || mUVThread.getState() == Thread.State.TERMINATED) {
            if (mUVRunnable != null) {
                mUVThread = new Thread(mUVRunnable);
            } else {
                Log.e(TAG, "init null == mUVRunnable err");
            }
        }

        // Starts only a thread that is not running, so init on a live worker just logs and keeps
        // the current thread and its mode.
        if (mUVThread != null && !mUVThread.isAlive()) {
            // ready runs before start so the new thread sees the chosen mode and a cleared destroy
            // flag.
            mUVRunnable.ready(isSingle);
            mUVThread.start();
        } else {
            Log.e(TAG, "init mUVThread is null :" + ((mUVThread == null) ? "yes" : "no"));
            Log.e(TAG, "init mUVThread is alive:" + ((mUVThread != null && mUVThread.isAlive()) ? "yes" : "no"));
        }
    }

    public void destroy() {
        if (mUVThread != null && mUVThread.isAlive()) {
            try {
                mUVRunnable.destroy();
                // join waits for run to return, so once it completes normally no callback is still
                // executing.
                mUVThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "destroy mUVThread is null :" + ((mUVThread == null) ? "yes" : "no"));
            Log.e(TAG, "destroy mUVThread is alive:" + ((mUVThread != null && mUVThread.isAlive()) ? "yes" : "no"));
        }
    }

    public void doProcess(Object srcData) {
        // Data sent to a thread that is not alive is discarded, including after a single-mode
        // worker has finished.
        if (mUVThread != null && mUVThread.isAlive()) {
            if (mUVRunnable != null) {
                mUVRunnable.onData(srcData);
            } else {
                Log.e(TAG, "doProcess mUVRunnable = null err");
            }
        } else {
            Log.e(TAG, "doProcess mUVThread is null :" + ((mUVThread == null) ? "yes" : "no"));
            Log.e(TAG, "doProcess mUVThread is alive:" + ((mUVThread != null && mUVThread.isAlive()) ? "yes" : "no"));
        }
    }

    public void setThreadCallback(ThreadCallback cb) {
        mThreadCallback = cb;
    }

    public interface ThreadCallback {
        void callbackData(Object dstData);
    }

    /**
     * FINISHED means not started or exited, WAITING means waiting for data, RUNNING means the
     * callback is executing.
     */
    public class UVRunnable implements Runnable {
        private int STS_FINISHED = 0;
        private int STS_RUNNING = 1;
        private int STS_WAITING = 2;

        /**
         * volatile so onData and destroy, running on other threads, see the worker's latest status
         * without taking the lock.
         */
        private volatile int mCurrStatus = STS_FINISHED;

        private Object mRunnableLock = new Object();
        private boolean mIsSingle = true;
        private volatile boolean mIsDestroy = false;
        /**
         * Hand-off slot: onData writes it, the worker reads it after waking and clears it at the
         * top of each loop.
         */
        private Object mObject;

        public void ready(boolean isSingle) {
            mIsSingle = isSingle;
            mIsDestroy = false;

            mCurrStatus = STS_FINISHED;
        }

        public void destroy() {
            mIsDestroy = true;

            // wait for a running callback to complete
            while (STS_RUNNING == mCurrStatus) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // A blocked worker is woken so it sees the destroy flag and exits; notify must be
            // called while holding the monitor.
            if (STS_WAITING == mCurrStatus) {
                synchronized (mRunnableLock) {
                    mRunnableLock.notify();
                }
            }
        }

        public void onData(Object object) {
            if (null == object) {
                Log.e(TAG, "onData input para null err");
                return;
            }

            if (mIsDestroy) {
                Log.e(TAG, "onData destroy-cmd send, do nothing");
                return;
            }

            // Only a waiting worker takes an item; one that arrives while a callback runs is
            // dropped, not queued.
            if (STS_WAITING == mCurrStatus) {
                // Stored before the notify so the woken worker finds it non-null and leaves its
                // wait loop.
                mObject = object;

                synchronized (mRunnableLock) {
                    mRunnableLock.notify();
                }
            } else {
                Log.e(TAG, "onData drop this frame");
            }
        }

        @Override
        public void run() {
            while (true) {
                // Cleared and then set before the destroy check, so destroy knows a waiting worker
                // needs a notify and the worker waits for new data.
                mObject = null;
                mCurrStatus = STS_WAITING;

                if (mIsDestroy) {
                    break;
                }

                synchronized (mRunnableLock) {
                    try {
                        // checked under the lock, so a notify sent before the wait is not missed
                        while (null == mObject && !mIsDestroy) {
                            mRunnableLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Set right after waking so destroy's sleep loop waits for the callback below to
                // finish.
                mCurrStatus = STS_RUNNING;

                if (mIsDestroy) {
                    mCurrStatus = STS_WAITING;

                    break;
                }

                if (mThreadCallback != null) {
                    mThreadCallback.callbackData(mObject);
                } else {
                    Log.e(TAG, "run mThreadCallback = null err");
                }
                // Single mode exits after one callback; otherwise the loop goes back to waiting
                // for the next item.
                if (mIsSingle || mIsDestroy) {
                    mCurrStatus = STS_FINISHED;

                    break;
                }
            }
            mCurrStatus = STS_FINISHED;
        }
    }
}
