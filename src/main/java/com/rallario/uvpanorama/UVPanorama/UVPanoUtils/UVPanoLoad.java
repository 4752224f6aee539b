/*
 * Loads the thumbnail and small-preview implementations at runtime from a jar in a fixed system
 * directory, using DexClassLoader. Each getter first checks the Context, then builds a new class
 * loader and a new instance on every call. The result is kept in a field and returned, with null
 * on any handled failure. Optimized dex output goes to the app's private "dex" directory, and the
 * app's own class loader is the parent.
 */
package com.rallario.uvpanorama.UVPanorama.UVPanoUtils;

import android.content.Context;
import android.util.Log;

import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoSmallPreview;
import com.rallario.uvpanorama.UVPanorama.Panorama.IUVPanoThumbPreview;

import dalvik.system.DexClassLoader;

public class UVPanoLoad {
    private static final String TAG = "UVPanoLoad";
    private IUVPanoSmallPreview mIUVPanoSmallPreview = null;
    private IUVPanoThumbPreview mIUVPanoThumbPreview = null;

    /**
     * The jar path is mJarDir + jarName joined without a separator, so mJarDir must end with '/'.
     */
    private String mJarDir = "/system/lib/";
    private String mJarName = "uvsl_uvpano_dsp.jar";
    private String mSmallPreviewClassName = "com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoSmallPreviewImpl";
    private String mThumbPreviewClassName = "com.rallario.uvpanorama.UVPanorama.Panorama.impl.UVPanoThumbPreviewImpl";
    private Context mContext;

    public UVPanoLoad(Context context) {
        mContext = context;
    }

    /**
     * Each call creates a new loader and instance, so two calls give two distinct objects; the
     * field holds only the latest one.
     */
    public IUVPanoSmallPreview getSmallPreview() {
        if (mContext == null) {
            Log.e(TAG, "Err 1");
            return null;
        }

        mIUVPanoSmallPreview = loadDexClassSmallPreview(mContext, mJarName, mSmallPreviewClassName);
        return mIUVPanoSmallPreview;
    }

    public IUVPanoThumbPreview getThumbPreview() {
        if (mContext == null) {
            Log.e(TAG, "Err 1");
            return null;
        }

        mIUVPanoThumbPreview = loadDexClassThumbPreview(mContext, mJarName, mThumbPreviewClassName);
        return mIUVPanoThumbPreview;
    }

    private IUVPanoSmallPreview loadDexClassSmallPreview(Context context, String jarName, String className) {
        IUVPanoSmallPreview preview = null;

        if (context==null || jarName==null || className==null) {
            Log.e(TAG, "Err 2");
            return preview;
        }

        // getDir with mode 0 (MODE_PRIVATE) creates the directory if it is absent, giving
        // DexClassLoader a writable place for its optimized output.
        String dexDir = context.getDir("dex", 0).getAbsolutePath();
        // The native library path is null. Because the context's loader is the parent, classes it
        // can already see, such as the preview interface, resolve from it, which lets the loaded
        // class be cast to that interface.
        DexClassLoader classLoader = new DexClassLoader(mJarDir + jarName, dexDir, null, context.getClassLoader());
        try {
            Class<?> contractClass = classLoader.loadClass(className);
            if (contractClass==null) {
                Log.e(TAG, "Err 3");
                return preview;
            }

            // newInstance needs an accessible no-argument constructor, or it throws an exception
            // caught below, leaving null. A class that does not implement the interface throws
            // ClassCastException, which is not caught here and reaches the caller.
            Object object = contractClass.newInstance();
            preview = (IUVPanoSmallPreview) object;
            if (preview==null) {
                Log.e(TAG, "Err 4");
                return preview;
            }
        } catch (ClassNotFoundException ec) {
            ec.printStackTrace();
        } catch (IllegalAccessException ea) {
            ea.printStackTrace();
        } catch (InstantiationException ei) {
            ei.printStackTrace();
        }

        return preview;
    }

    /**
     * Same steps as loadDexClassSmallPreview, but it instantiates and casts to the thumbnail
     * preview interface.
     */
    private  IUVPanoThumbPreview loadDexClassThumbPreview(Context context, String jarName, String className) {
        IUVPanoThumbPreview preview = null;

        if (context==null || jarName==null || className==null) {
            Log.e(TAG, "Err 2");
            return preview;
        }

        String dexDir = context.getDir("dex", 0).getAbsolutePath();
        DexClassLoader classLoader = new DexClassLoader(mJarDir + jarName, dexDir, null, context.getClassLoader());
        try {
            Class<?> contractClass = classLoader.loadClass(className);
            if (contractClass==null) {
                Log.e(TAG, "Err 3");
                return preview;
            }

            Object object = contractClass.newInstance();
            preview = (IUVPanoThumbPreview) object;
            if (preview==null) {
                Log.e(TAG, "Err 4");
                return preview;
            }
        } catch (ClassNotFoundException ec) {
            ec.printStackTrace();
        } catch (IllegalAccessException ea) {
            ea.printStackTrace();
        } catch (InstantiationException ei) {
            ei.printStackTrace();
        }

        return preview;
    }
}
