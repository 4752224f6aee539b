/*
 * Runs a caller-supplied callback on one background worker thread, handing it one object at a
 * time. init creates and starts the worker, doProcess passes an object in, and the worker calls
 * ThreadCallback.callbackData with it. An object is accepted only while the worker is waiting;
 * anything that arrives while the callback runs is logged and dropped, and canAddBuf lets callers
 * check first. destroy raises a stop flag, wakes the worker and joins it. In single mode the
 * worker ends after one callback, so init must be called again before the next object.
 */
package com.rallario.uvpanorama.UVPanorama.UVPanoUtils;

import android.util.Log;

public class UVPanoThumbThread {
    private static final String TAG = "UVThumbThread" ;
    private Thread mUVThread = null;
    /**
     * Created once and shared by every Thread that init makes; ready() resets its flags before
     * each start.
     */
    private UVRunnable mUVRunnable = new UVRunnable();

    /**
     * The Thread object is created on the first call and again once it has ended, since an ended
     * thread cannot be started again. It is started only when it is not already alive.
     */
    public void init(boolean isSingleThread) {
        if (null == mUVThread || mUVThread.getState() == Thread.State.TERMINATED) {
            if (null != mUVRunnable) {
                mUVThread = new Thread(mUVRunnable);
            } else {
                Log.e(TAG ,"init null == mUVRunnable err");
            }
        }
        if ((null != mUVThread) && !(mUVThread.isAlive())) {
            // Resets the stop flag left by an earlier destroy, which would otherwise make the new
            // thread exit right after its first wake-up.
            mUVRunnable.ready(isSingleThread);
            mUVThread.start();
        } else {
            Log.e(TAG ,"init mUVThread is null :" + ((null == mUVThread) ? "yes" : "no"));
            Log.e(TAG ,"init mUVThread is alive:" + ((null != mUVThread) && (mUVThread.isAlive()) ? "yes" : "no"));
        }
    }

    public void destroy() {
        if ((null != mUVThread) && (mUVThread.isAlive())) {
            try {
                mUVRunnable.destroy();
                // Blocks the caller until run() returns; in single mode a thread that already
                // ended only produces the log lines below.
                mUVThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG ,"destroy mUVThread is null :" + ((null == mUVThread) ? "yes" : "no"));
            Log.e(TAG ,"destroy mUVThread is alive:" + ((null != mUVThread) && (mUVThread.isAlive()) ? "yes" : "no"));
        }
    }

    public void doProcess(Object obj) {
        if ((null != mUVThread) && (mUVThread.isAlive())) {
            if (null != mUVRunnable) {
                mUVRunnable.onData(obj);
            } else {
                Log.e(TAG ,"doProcess mUVRunnable = null err");
            }
        } else {
            Log.e(TAG ,"doProcess mUVThread is null :" + ((null == mUVThread) ? "yes" : "no"));
            Log.e(TAG ,"doProcess mUVThread is alive:" + ((null != mUVThread) && (mUVThread.isAlive()) ? "yes" : "no"));
        }
    }

    /**
     * Called on the worker thread, not the caller's; if it is still null when data arrives, run()
     * logs and skips that object.
     */
    private ThreadCallback mThreadCallback = null;
    public void setThreadCallback(ThreadCallback threadCallback) {
        mThreadCallback = threadCallback;
    }
    public interface ThreadCallback {
        public void callbackData(Object obj);
    }

    public boolean canAddBuf() {
        boolean result = false;
        if (null != mUVRunnable) {
            result = mUVRunnable.canAddBuf();
        }
        return result;
    }

    public class UVRunnable implements Runnable {

        private int STS_FINISHED = 0;
        private int STS_RUNNING  = 1;
        private int STS_WAITING  = 2;
        /**
         * Volatile because the worker writes the status while other threads read it in canAddBuf
         * and onData.
         */
        private volatile int mCurrStatus = STS_FINISHED;
        private Object mRunnableLock = new Object();
        private boolean mIsSingle = true;
        private boolean mIsDestroy = false;
        private Object mObject;

        public boolean canAddBuf() {
            return STS_WAITING == mCurrStatus;
        }

        public void ready(boolean isSingle) {
            mIsSingle = isSingle;
            mIsDestroy = false;
            mCurrStatus = STS_FINISHED;
        }

        public void destroy() {
            mIsDestroy = true;
            int num = 0;
            // Polls every 10 ms while a callback is running; num is checked before it is
            // incremented, so the loop gives up after 102 sleeps, about one second.
            while (STS_RUNNING == mCurrStatus) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (num++ > 100) {
                    break;
                }
            }
            synchronized (mRunnableLock) {
                // Wakes a worker blocked in wait(); its loop then sees mIsDestroy and leaves
                // run().
                mRunnableLock.notify();
            }
        }

        public void onData(Object obj) {
            if (null == obj) {
                Log.e(TAG ,"onData input para null err");
                return;
            }
            if (mIsDestroy) {
                Log.e(TAG ,"onData destroy-cmd send, do nothing");
                return;
            }
            // Fails while the callback runs or after the thread has finished, so such frames are
            // lost rather than queued.
            if (STS_WAITING == mCurrStatus) {
                // Stored before notify so the wait loop in run() finds a non-null object when it
                // wakes.
                mObject = obj;
                synchronized (mRunnableLock) {
                    mRunnableLock.notify();
                }
            } else {
                Log.e(TAG ,"onData drop this frame" );
            }
        }

        public void run() {
            while (true) {
                // Cleared and then set before waiting so canAddBuf() and onData() see the worker as
                // ready and it waits for new data.
                mObject = null;
                mCurrStatus = STS_WAITING;
                synchronized (mRunnableLock) {
                    try {
                        // checked under the lock, so a notify sent before the wait is not missed
                        while (null == mObject && !mIsDestroy) {
                            mRunnableLock.wait(); // wait here
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mCurrStatus = STS_RUNNING;

                // Checked before the callback, so an object that arrives together with the stop
                // request is not delivered.
                if (mIsDestroy) {
                    break;
                }

                if (null != mThreadCallback) {
                    mThreadCallback.callbackData(mObject);
                } else {
                    Log.e(TAG ,"run mThreadCallback = null err");
                }

                // Leaving here sets the status to finished and ends the thread, and init then
                // builds a new Thread.
                if (mIsSingle) {
                    break;
                }
            }
            mCurrStatus = STS_FINISHED;
        }
    }
}
