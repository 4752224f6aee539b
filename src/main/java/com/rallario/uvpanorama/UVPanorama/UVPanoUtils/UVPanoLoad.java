package com.rallario.uvpanorama.UVPanorama.UVPanoUtils;

import android.content.Context;
import android.util.Log;

import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoSmallPreview;
import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoThumbPreview;

import dalvik.system.DexClassLoader;

/**
 * Each getter builds a new class loader and a new instance on every call, and the cached field is
 * overwritten each time.
 */
public class UVPanoLoad {
    private static final String TAG = "UVPanoLoad";
    private IUVPanoSmallPreview mIUVPanoSmallPreview = null;
    private IUVPanoThumbPreview mIUVPanoThumbPreview = null;

    private String mJJPath = "/system/lib/";
    private String mJJName = "uvsl_uvpano_dsp.jar";
    private String mCCSPName = "com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoSmallPreviewImpl";
    private String mCCTPName = "com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoThumbPreviewImpl";
    private Context mContext;

    public UVPanoLoad(Context context) {
        mContext = context;
    }

    /**
     * Returns null when the context is null or the class cannot be loaded or created.
     */
    public IUVPanoSmallPreview getSmallPreview() {
        if (mContext == null) {
            Log.e(TAG, "Err 1");
            return null;
        }

        mIUVPanoSmallPreview = loadDexClassSmallPreview(mContext, mJJName, mCCSPName);
        return mIUVPanoSmallPreview;
    }

    public IUVPanoThumbPreview getThumbPreview() {
        if (mContext == null) {
            Log.e(TAG, "Err 1");
            return null;
        }

        mIUVPanoThumbPreview = loadDexClassThumbPreview(mContext, mJJName, mCCTPName);
        return mIUVPanoThumbPreview;
    }

    private IUVPanoSmallPreview loadDexClassSmallPreview(Context context, String djPath, String classname) {
        IUVPanoSmallPreview cls = null;

        if (context==null || djPath==null || classname==null) {
            Log.e(TAG, "Err 2");
            return cls;
        }

        String dexDir = context.getDir("dex", 0).getAbsolutePath();
        // The parent is the app's class loader, so the interface types resolve to the same classes
        // as in the app; without that, the cast below would fail.
        DexClassLoader ddj = new DexClassLoader(mJJPath + djPath, dexDir, null, context.getClassLoader());
        try {
            Class<?> contractClass = ddj.loadClass(classname);
            if (contractClass==null) {
                Log.e(TAG, "Err 3");
                return cls;
            }

            Object object = contractClass.newInstance();
            // A class that does not implement the interface throws ClassCastException here, which
            // the catches below do not handle.
            cls = (IUVPanoSmallPreview) object;
            if (cls==null) {
                Log.e(TAG, "Err 4");
                return cls;
            }
        } catch (ClassNotFoundException ec) {
            ec.printStackTrace();
        } catch (IllegalAccessException ea) {
            ea.printStackTrace();
        } catch (InstantiationException ei) {
            ei.printStackTrace();
        }

        return cls;
    }

    private  IUVPanoThumbPreview loadDexClassThumbPreview(Context context, String djPath, String classname) {
        IUVPanoThumbPreview cls = null;

        if (context==null || djPath==null || classname==null) {
            Log.e(TAG, "Err 2");
            return cls;
        }

        String dexDir = context.getDir("dex", 0).getAbsolutePath();
        DexClassLoader ddj = new DexClassLoader(mJJPath + djPath, dexDir, null, context.getClassLoader());
        try {
            Class<?> contractClass = ddj.loadClass(classname);
            if (contractClass==null) {
                Log.e(TAG, "Err 3");
                return cls;
            }

            Object object = contractClass.newInstance();
            cls = (IUVPanoThumbPreview) object;
            if (cls==null) {
                Log.e(TAG, "Err 4");
                return cls;
            }
        } catch (ClassNotFoundException ec) {
            ec.printStackTrace();
        } catch (IllegalAccessException ea) {
            ea.printStackTrace();
        } catch (InstantiationException ei) {
            ei.printStackTrace();
        }

        return cls;
    }
}
