/*
 * Decides whether the back camera is covered by reading integers from up to two kernel sysfs nodes
 * and comparing each against a threshold from system properties. openCamera reads each present
 * node's open entry and schedules a handler message that clears a wait flag after 1500 ms; until
 * then isOcclusion reports false. closeCamera raises the flag again, drops the pending message and
 * reads the close entries. Node presence is checked once at construction, and the flag is static,
 * so all instances share it.
 */
package com.mediatek.camera.common.prize;

import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class YuvPcbaBackBuzzyStrategy implements IBuzzyStrategy{
    /**
     * When the properties are unset, the thresholds default to 800 for the first node and 200 for
     * the second.
     */
    private static final int lSENSOR_MAX_ABSOLUTE_THRESHOLD0 =
            SystemProperties.getInt("ro.odm.yuv_back_value", 800);
    private static final int lSENSOR_MAX_ABSOLUTE_THRESHOLD1 =
            SystemProperties.getInt("ro.odm.yuv_back_value1", 200);
    private static boolean waitExpouseData = true;
    private static int EXPOSEDATA_READY_TIME = 1500; //ms
    private int mProc = 0;
    private boolean isBack0FileExists = false, isBack1FileExists=false;
    public YuvPcbaBackBuzzyStrategy(){
        isBack0FileExists = new File("/sys/kernel/spc/spc_r/value").exists();
        isBack1FileExists = new File("/sys/kernel/spc/spc_r_1/value").exists();
    }
    @Override
    public int getCheckTime() {
        return 400;
    }

    @Override
    public void openCamera() {
        waitExpouseData = true;
        // Removing any pending message first restarts the 1500 ms window, so a repeated open
        // pushes the ready time back instead of letting an earlier message end the wait early.
        mHandler.removeMessages(MSG_DATE_READYGO);
        mHandler.sendEmptyMessageDelayed(MSG_DATE_READYGO,EXPOSEDATA_READY_TIME);
        if(isBack0FileExists){
            getBGFuzzyNodeValue("/sys/kernel/spc/spc_r/open");
        }
        if(isBack1FileExists){
            getBGFuzzyNodeValue("/sys/kernel/spc/spc_r_1/open");
        }
    }

    @Override
    public void startPreview() {

    }

    @Override
    public void closeCamera() {
        waitExpouseData = true;
        // Dropping the message keeps a late delivery from clearing the flag after the camera is
        // closed.
        mHandler.removeMessages(MSG_DATE_READYGO);
        if(isBack0FileExists){
            getBGFuzzyNodeValue("/sys/kernel/spc/spc_r/close");
        }
        if(isBack1FileExists){
            getBGFuzzyNodeValue("/sys/kernel/spc/spc_r_1/close");
        }
    }

    private String proc0,proc1;
    @Override
    public boolean isOcclusion() {
        if(waitExpouseData){
            Log.w(TAG,"wait ExpouseData return false");
            return false;
        }
        if(isBack0FileExists){
            int iproc0=-1;
            proc0 = getBGFuzzyNodeValue("/sys/kernel/spc/spc_r/value");
            try {
                iproc0 = Integer.parseInt(proc0);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG,"startPreview setBgFuzzyLevel is error");
            }
            mProc = iproc0;
            int threshold0 = lSENSOR_MAX_ABSOLUTE_THRESHOLD0;
            Log.d(TAG,"lSENSOR_MAX_ABSOLUTE_THRESHOLD0 = " + threshold0+ "  "+ "getGyFuzeyNodeValue() proc0=" + proc0+" iproc0="+iproc0);
            // A reading of -1 means the text could not be parsed, and that counts as occluded; for
            // example 801 against 800 returns true, while 800 does not.
            if(iproc0>threshold0||iproc0==-1){
                return true;
            }
        }
        // The second node is checked only if the first is absent or within its threshold, so mProc
        // ends up holding the last reading examined.
        if(isBack1FileExists){
            int iproc1=-1;
            proc1 = getBGFuzzyNodeValue("/sys/kernel/spc/spc_r_1/value");
            try {
                iproc1 = Integer.parseInt(proc1);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG,"startPreview setBgFuzzyLevel is error");
            }
            mProc = iproc1;
            int threshold1 = lSENSOR_MAX_ABSOLUTE_THRESHOLD1;
            Log.d(TAG,"lSENSOR_MAX_ABSOLUTE_THRESHOLD1 = " + threshold1+ "  "+ "getGyFuzeyNodeValue() proc1" + proc1+" iproc1="+iproc1);
            if(iproc1>threshold1||iproc1==-1){
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachSurfaceViewLayout() {

    }

    @Override
    public void detachSurfaceViewLayout() {

    }

    static String TAG="YuvPcbaBackBuzzyStrategy";

    private static String getBGFuzzyNodeValue(String nodeName) {
        BufferedReader input = null;
        // On IOException the method returns "0". readLine returns null for an empty node, and
        // parseInt then throws, so the caller's value stays -1.
        String result = "0";
        try {
            input = new BufferedReader(new FileReader(nodeName));
            result = input.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private final static int MSG_DATE_READYGO = 0;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * instance, so that thread needs a looper, and the flag is cleared on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            Log.i(TAG,"dispatchMessage what="+msg.what);
            switch (msg.what){
                case MSG_DATE_READYGO:
                    Log.d(TAG,"MSG_DATE_READYGO set waitExpouseData == false");
                    waitExpouseData = false;
                    break;
                default:
                    break;
            }
        }
    };
}
