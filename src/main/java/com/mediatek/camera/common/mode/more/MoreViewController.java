/*
 * Builds and drives a panel of extra camera modes in one of two layouts: a tab page or a bottom
 * sheet. The tab page fades in, switches to the last slidebar mode on a right swipe, and shows a
 * blurred preview as its background, refreshed over and over. The bottom sheet is dragged up from
 * the shutter area. init posts MSG_INIT so the main-thread handler inflates the view and fills a
 * three-column grid from the feature provider's mode items, and uninit posts MSG_UNINIT, stops the
 * worker thread and recycles the velocity tracker. The sheet's position is the root view's top
 * margin, between mMinMargin (open) and mMaxTopMargin (closed); gestures end in updateViewState,
 * whose animation end callbacks commit the open or closed state. A tapped grid item hands its mode
 * name to OnPluginModeItemClickListener, postponed if it comes within 700 ms of mInitTime.
 */
package com.mediatek.camera.common.mode.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.IAppUiListener;
import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.device.CameraDeviceManagerFactory;
import com.mediatek.camera.common.mode.beauty.FaceBeautyModeEntry;
import com.mediatek.camera.common.mode.hdr.HdrModeEntry;
import com.mediatek.camera.common.mode.lowlight.LowLightModeEntry;
import com.mediatek.camera.common.mode.macro.MacroModeEntry;
import com.mediatek.camera.common.mode.nightcam.NightCamModeEntry;
import com.mediatek.camera.common.mode.picselfie.PicselfieModeEntry;
import com.mediatek.camera.common.mode.picturezoom.PictureZoomModeEntry;
import com.mediatek.camera.common.mode.professional.ProfessionalModeEntry;
import com.mediatek.camera.common.mode.redlightcam.RedLightCamModeEntry;
import com.mediatek.camera.common.mode.starlightcam.StarLightCamModeEntry;
import com.mediatek.camera.common.mode.wideangle.WideAngleModeEntry;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.feature.mode.slowmotion.SlowMotionEntry;
import com.mediatek.camera.feature.mode.vsdof.photo.SdofPhotoEntry;
import com.mediatek.camera.portability.SystemProperties;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mediatek.camera.prize.PrizePluginModeManager;
import com.mediatek.camera.ui.prize.BlurPic;
import com.mireto.camera.feature.mode.filter.FilterModeEntry;
import com.mireto.camera.feature.mode.gif.GifModeEntry;
import com.mireto.camera.feature.mode.pano.PanoModeEntry;
import com.mireto.camera.feature.mode.smartscan.SmartScanModeEntry;
import com.mireto.camera.feature.mode.timelapse.TimeLapseModeEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MoreViewController implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(MoreViewController.class.getName());

    /**
     * Container looked up in the activity layout; mRootView is inflated and added to it in
     * initView, and uninitView sets both back to null.
     */
    private ViewGroup mMoreRoot;
    private ViewGroup mRootView;
    /**
     * Becomes true only when the open animation ends, and false when the close animation ends or
     * closeMenu runs; in sheet mode grid clicks are ignored while it is false.
     */
    private boolean mIsMenuOpend;
    private ImageView mIconView;
    /**
     * Set on a down event that lands in a drag zone; while it is false every move, up and fling
     * handler returns without moving the sheet.
     */
    private boolean mCanScroll;
    private float mDownX, mDownY;
    /**
     * Closed position of the sheet: screen height minus shutter background height, set in initView
     * for sheet mode only.
     */
    private int mMaxTopMargin;
    /**
     * Set by a long press during a draggable touch; in onUp a slow release opens a closed sheet
     * only if this is true.
     */
    private boolean mLongPressed;
    /**
     * Scroll distances summed since the down event; a positive Y means the finger moved up, and
     * isMenuOpenning reports whether Y is non-zero.
     */
    private float mTransitionX, mTransitionY;
    private ImageView mSlideIcon;
    private IApp mApp;
    /**
     * Animation of the handle icon, started on a draggable down and stopped and reset to its first
     * frame when the sheet animates or closes.
     */
    private AnimationDrawable mSliderDrawable;

    private Context mContext;
    private RecyclerView mModeListView;
    private ArrayList<Item> mModeItems = new ArrayList<>();

    private OnPluginModeItemClickListener mOnPluginModeItemClickListener;
    /**
     * Cleared when a grid click is dispatched so further clicks are ignored; only closeMenu sets
     * it back to true.
     */
    private boolean mEnable = true;
    private int mCameraId;
    /**
     * True picks the tab layout, false the bottom sheet; it decides which view initView inflates,
     * whether gestures are registered and how clicks are gated.
     */
    private boolean mIsTab;

    /**
     * While true, the first vertical move paints the sheet background; a close sets it again so
     * the next drag repaints.
     */
    private boolean mNeedSetBackground = false;
    private MainHandler mMainHandler;
    private VelocityTracker mVelocityTracker;
    private SlideGestureImpl mSlideGestureImpl;
    /**
     * Set by onFling so the up event of the same gesture does not run a second updateViewState.
     */
    private boolean mFlingRun = false;
    private WorkHandler mWorkHandler = null;
    private static final int[] sMtkSlowQualities = new int[] { 2220, 2222 };
    private static final int[] sSlowQualities = new int[] { 2002, 2003, 2004, 2005 };
    /**
     * Written on the worker thread by updateBlurBackground and read on the main thread when
     * MSG_TOP_BLUR_CHANGE is handled.
     */
    private BitmapDrawable mBlurBitmap;
    /**
     * Found only in the tab layout; it gets a dark fill once a blurred background has been
     * applied.
     */
    private View mBlackBackground;

    /**
     * Runs on the worker thread's looper; every message, whatever its code, triggers one
     * updateBlurBackground run. The weak reference keeps queued messages from holding the
     * controller strongly, and once the controller is collected messages are dropped.
     */
    private static class WorkHandler extends Handler {
        WeakReference<MoreViewController> weakReference ;

        public WorkHandler(MoreViewController controller, Looper myLooper) {
            super(myLooper);
            weakReference = new WeakReference<MoreViewController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            if(weakReference.get() == null){
                return;
            }
            weakReference.get().updateBlurBackground();
        }
    };

    /**
     * Grabs a preview bitmap at one twentieth of the preview size, with height passed before
     * width, blurs it with BlurPic.blurScale and posts it to the main handler. Example: a
     * 1440x1080 preview gives getPreviewBitmap(54, 72). It then posts the next refresh with no
     * delay, so runs follow one another until updateBgState(false) or uninit removes the message.
     */
    public void updateBlurBackground(){
        Size preSize = mApp.getAppUi().getPreviewSize();
        Bitmap srcBitmap = mApp.getAppUi().getPreviewBitmap(preSize.getHeight() / 20, preSize.getWidth() / 20);
        // With no bitmap, nothing is blurred or posted to the main thread, but the next refresh is
        // still queued below.
        if(srcBitmap != null){
            Bitmap bitmap = BlurPic.blurScale(srcBitmap);
            if(bitmap != null){
                mBlurBitmap = new BitmapDrawable(bitmap);
            }
            // The background itself is changed on the main thread, because views may only be
            // touched there.
            if(mMainHandler != null){
                mMainHandler.sendEmptyMessage(MainHandler.MSG_TOP_BLUR_CHANGE);
            }
        }

        // Keep refreshing the blurred preview while the work thread is alive.
        WorkHandler workHandler = mWorkHandler;
        // The field is copied to a local so the check and the send use the same reference even if
        // uninit clears the field meanwhile from the main thread.
        if(workHandler != null)
            workHandler.sendEmptyMessage(0);
    }


    /**
     * Gesture callbacks for the bottom sheet, registered only when init runs with tab false; each
     * returns true when it handled the event.
     */
    private class SlideGestureImpl implements IAppUiListener.OnGestureListener {
        @Override
        public boolean onSingleTapUp(float x, float y) {
            // A tap anywhere while the sheet is open closes it with the default 350 ms animation.
            if (mIsMenuOpend) {
                updateViewState(false, 0);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(float x, float y) {
            return false;
        }

        @Override
        public boolean onLongPress(float x, float y) {
            // A long press only counts once the touch has started a drag.
            if (mCanScroll) {
                mLongPressed = true;
            }
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            return false;
        }


        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return false;
        }

        @Override
        public boolean onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // mMinMargin stays 0 until onGlobalLayout has measured the sheet, so no drag can start
            // before that.
            if (mMinMargin == 0) {
                return false;
            }
            mDownX = e.getX();
            mDownY = e.getY();
            mLongPressed = false;
            mTransitionX = 0;
            mTransitionY = 0;
            mCanScroll = false;
            mFlingRun = false;
            LogHelper.d(TAG, "debug mCanScroll 111");
            // Sheet mode excludes a 42 dp strip at the bottom of the screen. Example: at density 3
            // that is 126 px, so on a 2340 px screen downs below y 2214 are ignored.
            if (mTouchMarginBottom > 0 && mDownY > mApp.getAppUi().getScreenPixHeight() - mTouchMarginBottom) {
                LogHelper.d(TAG, "ondown mTouchMarginBottom="+mTouchMarginBottom + " downY="+mDownY + " screenheight="+mApp.getAppUi().getScreenPixHeight());
                return false;
            }

            // No dragging while capturing or recording.
            if (mApp.getAppUi().isCaptureOrVideo()) {
                return false;
            }

            // When open, a touch between the root's top and the list's top (the handle strip)
            // starts a drag to close with the down icon; a touch inside or below the list returns
            // true without dragging.
            if (mIsMenuOpend) {
                 int[] listLocation = new int[2];
                 mModeListView.getLocationOnScreen(listLocation);
                int[] rootLocation = new int[2];
                mRootView.getLocationOnScreen(rootLocation); 
                if (mDownY < listLocation[1] && mDownY > rootLocation[1]) {
                    mIconView.setImageResource(R.drawable.mode_slidebar_down);
                    mCanScroll = true;
                } else if (mDownY > listLocation[1]) {
                    return true;
                }
            } else {
                // When closed, a touch inside the shutter band at the bottom starts a drag to open
                // and marks the background to be painted on the first move.
                if (mDownY > mApp.getAppUi().getScreenPixHeight()
                        - mApp.getAppUi().getShutterBgHeight()) {
                    mCanScroll = true;
                    mNeedSetBackground = true;
                    mIconView.setImageResource(R.drawable.mode_slidebar_up);
                }
            }
            if (mCanScroll) {
                // The cast requires the slidebar icons to be AnimationDrawable; playing one
                // animates the handle while the finger is down.
                mSliderDrawable = (AnimationDrawable)mIconView.getDrawable();
                mSliderDrawable.start();
            }
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
             // Decides, on release without a fling, whether the sheet ends open or closed, by
             // comparing the vertical drag against half the margin travel.
             if (!mCanScroll) {
                return false;
            }
            if (mFlingRun) {
                return true;
            }
            // Example: max 2000, min 1200, travel 800, half 400. When open, dragging down 300
            // keeps it open and 500 closes it. When closed, it opens only after an upward drag
            // over 400 plus a long press; otherwise it slides back closed and the drag state is
            // reset.
            if (mIsMenuOpend) {
                updateViewState(e.getY() - mDownY < (mMaxTopMargin - mMinMargin) / 2, 0);
            } else {
                updateViewState(e.getY() - mDownY < -(mMaxTopMargin - mMinMargin) / 2 && mLongPressed,0);
                mLongPressed = false;
                mTransitionX = 0;
                mTransitionY = 0;
                mCanScroll = false;
                mFlingRun = false;
                LogHelper.d(TAG, "debug mCanScroll 222");
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogHelper.d(TAG, "jdoe onfling vY="+velocityY + " downY="+mDownY + " mCanScroll="+mCanScroll);
            if (!mCanScroll)
                return false;
            
            // Marks the gesture so the following onUp returns at once.
            mFlingRun = true;
           if (mIsMenuOpend) {            
                updateViewState(!(velocityY > 5000 || e2.getY() - e1.getY() > (mMaxTopMargin - mMinMargin) / 3),60);
            } else {
               updateViewState(velocityY < -5000 || e2.getY() - e1.getY() < -(mMaxTopMargin - mMinMargin) / 3,60);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(float x, float y) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Moves the sheet with the finger. distanceX/Y are previous minus current position, so
            // their sums give how far the finger has moved left and up since the down.
            if (!mCanScroll) {
                return false;
            }
            if (e2.getPointerCount() > 1) {
                return false;
            }
            mTransitionX += distanceX;
            mTransitionY += distanceY;
            // Only mostly vertical motion moves the sheet; horizontal drags leave it in place.
            if (Math.abs(mTransitionY) > Math.abs(mTransitionX)
                    ) {
                FrameLayout.LayoutParams layoutParams  = (FrameLayout.LayoutParams)mRootView.getLayoutParams();
                if (mIsMenuOpend) {
                    // The new margin is the start position minus the upward travel: mMinMargin
                    // when opening started from open, mMaxTopMargin when it started from closed.
                    layoutParams.topMargin = (int)(mMinMargin - mTransitionY);
                } else {
                    layoutParams.topMargin = (int)(mMaxTopMargin - mTransitionY);
                }

                // The sheet fades in over the first third of the travel from closed. Example:
                // travel 800 gives 266 after integer division; a margin of 1900 with max 2000
                // gives alpha 100/266, about 0.38.
                float alphaMaxMargin = (mMaxTopMargin - mMinMargin)/3;
                if (mMaxTopMargin - layoutParams.topMargin < alphaMaxMargin) {
                    setSlideAlpha((mMaxTopMargin - layoutParams.topMargin) / alphaMaxMargin );
                } else {
                    setSlideAlpha(1.0f);
                }

                if (mNeedSetBackground) {
                    mNeedSetBackground = false;
                    mRootView.setBackgroundResource(R.drawable.prize_slide_mode_bg);
                }

                // Clamped so the sheet never goes below its closed position or above its open one.
                if(layoutParams.topMargin > mMaxTopMargin)
                    layoutParams.topMargin = mMaxTopMargin;
                else if (layoutParams.topMargin < mMinMargin)
                    layoutParams.topMargin = mMinMargin;
                // The list is shown as soon as the sheet starts moving; it is hidden again only
                // when it closes.
                mModeListView.setVisibility(View.VISIBLE);
                mRootView.setLayoutParams(layoutParams);
            }
            return true;
        }
    }

    /**
     * Fills mModeItems from the feature provider's modes. It skips types that appear in the
     * slidebar list, and skips SdofPicture when dual camera is supported and either SdofPicture or
     * Picselfie is a default mode. If a more-modes string is configured, the grid follows its
     * order and shows only names from it that survived the filter; otherwise all survivors appear
     * in provider order. Types typeToModeItem does not know are dropped.
     */
    private void initItemData() {
        // mContext is only set by init, so this does nothing before init.
        if (mContext == null) {
            return;
        }
        mModeItems.clear();
        CameraActivity cameraActivity = (CameraActivity) mApp.getActivity();
        List<IAppUi.ModeItem> modeItems = cameraActivity.getModeManger().getCameraContext().getFeatureProvider()
                .getAllModeItems(CameraDeviceManagerFactory.CameraApi.API2);
        List<String> modeNames = new ArrayList<>(modeItems.size());
        String slidebarModes = PrizePluginModeManager.getSlidebarModes(
                mApp.getActivity());
        String[] slidebarArrs = slidebarModes.split(",");
        boolean isShowPicselfie = FeatureSwitcher.isSupportDualCam();
        for (IAppUi.ModeItem modeItem : modeItems) {
            boolean onSlidebar = false;
            boolean addMode = false;
            for (int i = 0; i < slidebarArrs.length; i++) {
                String slidebarMode = slidebarArrs[i];
                // Matching is exact and case-sensitive against each comma-separated slidebar
                // entry.
                if (modeItem.mType.equals(slidebarMode)) {
                    onSlidebar = true;
                    break;
                }
            }
            if (!onSlidebar) {
                if (isShowPicselfie && "SdofPicture".equals(modeItem.mType)
                        && (FeatureSwitcher.isDefaultMode("SdofPicture") || FeatureSwitcher.isDefaultMode("Picselfie")))
                {
                    addMode = false;
                } else {
                    addMode = true;
                }
            }
            if (addMode) {
                modeNames.add(modeItem.mType);
            }
        }
        String moreModes = PrizePluginModeManager.getMoreModes(mApp.getActivity());
        // Strings of length 0 or 1 count as not configured and fall back to the full list.
        if (moreModes != null && moreModes.length() > 1) {
            String[] arrays = moreModes.split(",");
            if (arrays != null && arrays.length > 0) {
                for (String moreMode : arrays) {
                    if (modeNames.contains(moreMode)) {
                        Item item = typeToModeItem(moreMode);
                        if (item != null) {
                            mModeItems.add(item);
                        }
                        // Removing the name after adding it means a name repeated in the
                        // more-modes string appears only once.
                        modeNames.remove(moreMode);
                    }
                }
            }
        } else {
            for (String modeName : modeNames) {
                Item item = typeToModeItem(modeName);
                if (item != null) {
                    mModeItems.add(item);
                }
            }
        }

    }

    /**
     * Maps a mode type to its grid title, icon and the mode name passed to onItemClick, which is
     * an entry class name for most types and the type itself for the last group. Unknown types
     * give null.
     */
    private Item typeToModeItem(String modeName) {
        switch (modeName) {
            case "PrizePano":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_panorama), mContext.getDrawable(R.drawable.prize_more_pano),
                        PanoModeEntry.class.getName());
            case "TimeLapse":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_timelapse), mContext.getDrawable(R.drawable.prize_more_timelapse),
                        TimeLapseModeEntry.class.getName());

            case "Professional":
                return new Item(mContext.getResources().getString(
                        R.string.pref_camera_professional_title_more), mContext.getDrawable(R.drawable.prize_more_professional),
                        ProfessionalModeEntry.class.getName());

            // LowLight keeps its title and icon but opens the night-cam entry when that feature is
            // supported.
            case "LowLight":
            if (FeatureSwitcher.isSupportNightCam()) {
                    return new Item(mContext.getResources().getString(
                            R.string.shutter_type_photo_lowlight), mContext.getDrawable(R.drawable.prize_more_lowlight),
                            NightCamModeEntry.class.getName());
                } else {
                    return new Item(mContext.getResources().getString(
                            R.string.shutter_type_photo_lowlight), mContext.getDrawable(R.drawable.prize_more_lowlight),
                            LowLightModeEntry.class.getName());
                }
            case "NightCam2":
            case "NightCam":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_lowlight), mContext.getDrawable(R.drawable.prize_more_lowlight),
                        NightCamModeEntry.class.getName());

            case "StarLightCam":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_starlight), mContext.getDrawable(R.drawable.prize_more_starlight),
                        StarLightCamModeEntry.class.getName());

            case "HDR":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_hdr), mContext.getDrawable(R.drawable.prize_more_hdr),
                        HdrModeEntry.class.getName());

            case "Gif":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_gif), mContext.getDrawable(R.drawable.prize_more_gif),
                        GifModeEntry.class.getName());
            case "SmartScan":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_intelligent_scanning),
                        mContext.getDrawable(R.drawable.prize_more_scanner),
                        SmartScanModeEntry.class.getName());

            case "Filter":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_filter), mContext.getDrawable(R.drawable.prize_more_filter),
                        FilterModeEntry.class.getName());

            // SdofPicture and Picselfie share one title and icon and differ only in the entry
            // class they open.
            case "SdofPicture":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_picsefile), mContext.getDrawable(R.drawable.prize_more_portrait),
                        SdofPhotoEntry.class.getName());
            case "Picselfie":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_picsefile), mContext.getDrawable(R.drawable.prize_more_portrait),
                        PicselfieModeEntry.class.getName());
            case "Macro":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_macro),
                        mContext.getDrawable(R.drawable.prize_more_macro),
                        MacroModeEntry.class.getName());

            case "WideAngle":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_wideangle),
                        mContext.getDrawable(R.drawable.prize_more_wideangle),
                        WideAngleModeEntry.class.getName());

            case "RedLightCam":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_redlight),
                        mContext.getDrawable(R.drawable.prize_more_redlight),
                        RedLightCamModeEntry.class.getName());

            case "FaceBeauty":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_beauty_more),
                        mContext.getDrawable(R.drawable.prize_more_beauty),
                        FaceBeautyModeEntry.class.getName());

             // The UHD title is chosen at runtime by getUHDString.
             case "UHD":
                return new Item(getUHDString(),
                        mContext.getDrawable(R.drawable.prize_more_uhd),
                        PictureZoomModeEntry.class.getName());

             case "SlowMotion":
                return new Item(mContext.getResources().getString(
                        R.string.shutter_type_photo_slow_motion),
                        mContext.getDrawable(R.drawable.prize_more_slow_motion),
                        SlowMotionEntry.class.getName());

            // The layout editor lets these types into the more modes too; they have no entry
            // class, so the type is the mode name.
            case "GroupPhoto":
                return new Item(mContext.getResources().getString(R.string.shutter_name_groupphoto),
                        mContext.getDrawable(R.drawable.prize_more_groupphoto), modeName);
            case "Sports":
                return new Item(mContext.getResources().getString(R.string.shutter_type_sports),
                        mContext.getDrawable(R.drawable.prize_more_sports), modeName);
            case "DualVideo":
                return new Item(mContext.getResources().getString(R.string.shutter_name_dualvideo),
                        mContext.getDrawable(R.drawable.prize_more_dualvideo), modeName);
            case "Film":
                return new Item(mContext.getResources().getString(R.string.shutter_name_film),
                        mContext.getDrawable(R.drawable.prize_more_film), modeName);
            case "ProVideo":
                return new Item(mContext.getResources().getString(R.string.shutter_type_provideo),
                        mContext.getDrawable(R.drawable.prize_more_provideo), modeName);
            case "Sticker":
                return new Item(mContext.getResources().getString(R.string.shutter_type_sticker),
                        mContext.getDrawable(R.drawable.prize_more_sticker), modeName);
            case "HyperText":
                return new Item(mContext.getResources().getString(R.string.shutter_type_hyper_text),
                        mContext.getDrawable(R.drawable.prize_more_hyper_text), modeName);

            default:
                return null;
        }
    }

    public void setOnPluginModeItemClickListener(
            OnPluginModeItemClickListener onPluginModeItemClickListener) {
        this.mOnPluginModeItemClickListener = onPluginModeItemClickListener;
    }

    /**
     * Tab-mode init. It starts the worker thread when none exists but queues no refresh, so the
     * blur loop begins only with updateBgState(true) or sendWorkMessage. It obtains no velocity
     * tracker and registers no gestures.
     */
    public void init(IApp app,int cameraId, ICameraContext context) {
        mApp = app;
        mContext = mApp.getActivity();
        this.mCameraId = cameraId;
        this.mIsTab = true;
        // A new main-looper handler each call, so view work runs on the UI thread whichever thread
        // calls init.
        mMainHandler = new MainHandler(mApp.getActivity().getMainLooper());
        if(mWorkHandler == null){
            // One worker thread per controller; the null check lets a repeated init reuse it.
            HandlerThread handlerThread = new HandlerThread("moreviewcontroller-work-handler-thread");
            handlerThread.start();
            mWorkHandler = new WorkHandler(this, handlerThread.getLooper());
        }
        // Building the view is deferred to the main handler, so it happens after init returns.
        mMainHandler.sendEmptyMessage(MainHandler.MSG_INIT);
    }

    /**
     * Init for either layout. With tab false it sets up the sheet gestures and bottom strip; with
     * tab true it starts the worker and queues the first blur refresh at once.
     */
    public void init(IApp app, int cameraId, boolean tab) {
        mApp = app;
        mContext = mApp.getActivity();
        this.mCameraId = cameraId;
        this.mIsTab = tab;
        mMainHandler = new MainHandler(mApp.getActivity().getMainLooper());       
        // Obtained here and recycled in uninit.
        mVelocityTracker = VelocityTracker.obtain();
        if (!tab) {
            mTouchMarginBottom = CameraUtil.dpToPixel(mContext, 42.0f);
            mSlideGestureImpl = new SlideGestureImpl();
            // Sheet gestures come in through the app UI's dispatcher, registered with the value 1.
            mApp.getAppUi().registerGestureListener(mSlideGestureImpl, 1);
        }else{
            if(mWorkHandler == null){
                HandlerThread handlerThread = new HandlerThread("moreviewcontroller-work-handler-thread");
                handlerThread.start();
                mWorkHandler = new WorkHandler(this, handlerThread.getLooper());
            }
            mWorkHandler.sendEmptyMessage(0);
        }
        mMainHandler.sendEmptyMessage(MainHandler.MSG_INIT);
    }

    /**
     * Order matters: the gesture listener goes first so no drag starts during teardown. A pending
     * MSG_INIT is removed so a view not yet built is never built, then MSG_UNINIT removes the view
     * on the main thread. The worker looper quits and the field is cleared, so later updateBgState
     * and sendWorkMessage calls do nothing.
     */
    public void uninit() {
        if (mSlideGestureImpl != null) {
            mApp.getAppUi().unregisterGestureListener(mSlideGestureImpl);
            mSlideGestureImpl = null;
        }

        if (mMainHandler != null) {
            mMainHandler.removeMessages(MainHandler.MSG_INIT);
            mMainHandler.sendEmptyMessage(MainHandler.MSG_UNINIT);
        }

        if(mWorkHandler != null){
            mWorkHandler.removeCallbacksAndMessages(null);
            // Quitting drops any queued refresh; the worker thread then ends after any refresh
            // already running.
            mWorkHandler.getLooper().quit();
            mWorkHandler = null;
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Start of the click grace window, set when the view is built and by onModeSelected.
     */
    private long mInitTime;

    /**
     * Reads mModeItems directly, so initView fills the list before attaching the adapter.
     */
    class PluginModeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LayoutInflater mLayoutInflater;

        public PluginModeItemAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent
                , int viewType) {
            return new ModeViewHolder(mLayoutInflater.inflate(R.layout.prize_plugin_mode_item, null,
                    false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ModeViewHolder) {
                ((ModeViewHolder) holder).mTextView.setText(mModeItems.get(position).getmTitle());
                ((ModeViewHolder) holder).mImageView.setImageDrawable(mModeItems.get(position)
                        .getmIcon());
            }
        }

        @Override
        public int getItemCount() {
            return mModeItems.size();
        }

        /**
         * Holds one grid cell and turns a tap on it into a mode switch request.
         */
        private class ModeViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener {

            TextView mTextView;
            ImageView mImageView;
            View mModeView;

            ModeViewHolder(View itemView) {
                super(itemView);
                mModeView = itemView;
                mTextView = (TextView) itemView.findViewById(R.id.tv_title);
                mImageView = (ImageView) itemView.findViewById(R.id.iv_icon);
                mModeView.setOnClickListener(this);
                mModeView.setEnabled(true);
                mModeView.setClickable(true);
            }

            @Override
            public void onClick(View view) {
                // Taps are rejected while isLiftCameraIdle reports false.
                if(!mApp.getAppUi().isLiftCameraIdle()){
                    LogHelper.w(TAG, "lift camera is not idle return");
                    return;
                }
                // Rejected after one click was accepted, and, in sheet mode, unless the sheet is
                // fully open.
                if (!mEnable || !(mIsTab||mIsMenuOpend)) {
                    LogHelper.w(TAG, "Moreview enable is false");
                    return;
                }

                if (mApp.getAppUi().isCaptureOrVideo()) {
                    LogHelper.w(TAG, "captureing return");
                    return;
                }
                int adapterPosition = getAdapterPosition();
                // The position is checked against the current list size before the item is read.
                if (mOnPluginModeItemClickListener != null &&
                        adapterPosition < mModeItems.size()) {
                    // Cleared before dispatch so a second quick tap cannot request another mode;
                    // closeMenu re-enables clicks.
                    mEnable = false;
                    String mode = mModeItems.get(adapterPosition).getModeName();
                    // This name opens an external activity instead of going to the listener.
                    if ("thirdpart_smart_scan".equals(mode)) {
                        gotoLensApp();
                    } else {
                        // A click right after the view was shown is postponed via the main handler.
                        long delay = SystemClock.elapsedRealtime() - mInitTime;
                        // Example: a click 300 ms after mInitTime is delivered 700 ms after it,
                        // 400 ms later. At 700 ms or more, or at 0, it is delivered at once.
                        if (delay < 700 && delay > 0) {
                            Message message = mMainHandler.obtainMessage();
                            message.what = MainHandler.MSG_DO_REAL_CLICK;
                            message.obj = mode;
                            mMainHandler.sendMessageDelayed(message, 700 - delay);
                            LogHelper.d(TAG, "openMode delay");
                        } else {
                            mOnPluginModeItemClickListener.onItemClick(mode);
                        }
                    }

                }
                LogHelper.d(TAG, "[onClick] adapterPosition = " + adapterPosition + "  title = "
                        + mTextView.getText());

            }
        }
    }

    /**
     * One grid entry: the title and icon shown, and the mode name sent to the click listener.
     */
    class Item {
        private String mTitle;
        private Drawable mIcon;
        private  String mModeName;

        public Item(String title, Drawable icon, String modeName) {
            this.mTitle = title;
            this.mIcon = icon;
            this.mModeName = modeName;
        }

        public String getmTitle() {
            return mTitle;
        }

        public Drawable getmIcon() {
            return mIcon;
        }

        public String getModeName() {
            return mModeName;
        }
    }

    /**
     * Receives the mode name of the tapped grid item, either at once or later from
     * MSG_DO_REAL_CLICK.
     */
    public interface OnPluginModeItemClickListener {
        void onItemClick(String mode);
    }

    /**
     * Builds the panel once per init; it returns early if a root view already exists. In tab mode
     * the list sits above the shutter and the panel slides in; in sheet mode the list is hidden,
     * parked at the closed margin, and waits for a global layout pass to measure itself.
     */
    private void initView() {
        if (mRootView != null) {
            return;
        }
        if (mMoreRoot == null) {
            if (mIsTab) {
                mMoreRoot = (ViewGroup) mApp.getActivity().findViewById(
                        R.id.more_root_tab);
                mRootView = (RelativeLayout) mApp.getActivity().getLayoutInflater().inflate(R.layout.prize_more_layout_tab, null);
                mBlackBackground = mRootView.findViewById(R.id.black_background);
                // Tab page touches: a right swipe over 100 px selects the last slidebar mode. All
                // events are consumed unless canSwitchCamera is false.
                mRootView.setOnTouchListener(new View.OnTouchListener() {                              
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        String[] slidebarArrs;
                        if(!((CameraActivity)mContext).getAppUi().canSwitchCamera()) {
                            return false;
                        }
                        float rawX = event.getRawX();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mIsChange = false;
                                mDownX = event.getRawX();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Example: down at rawX 200, move to 320, gives 120 > 100 and
                                // switches once; mIsChange blocks repeats within the same gesture.
                                if (!mIsChange
                                        && !((CameraActivity)mContext).getAppUi().isAnimationShow()
                                        && rawX - mDownX > 100) {
                                    mIsChange = true;
                                    String slidebarModes = PrizePluginModeManager
                                            .getSlidebarModes(mContext);
                                    slidebarArrs = slidebarModes.split(",");
                                    // Needs at least two slidebar entries; the index is the last
                                    // one, e.g. "A,B,C" gives index 2.
                                    if (slidebarArrs != null && slidebarArrs.length > 1) {
                                        mApp.getAppUi().selectModeByIndex(
                                                slidebarArrs.length - 1);
                                        break;
                                    }
                                }
                                break;
                            // CANCEL and UP repeat the check for gestures where no move crossed
                            // the threshold, then clear mIsChange for the next gesture.
                            case MotionEvent.ACTION_CANCEL:
                           case MotionEvent.ACTION_UP:
                                if (!mIsChange
                                        && !((CameraActivity)mContext).getAppUi().isAnimationShow() 
                                        && rawX - mDownX > 100) {
                                    mIsChange = true;
                                    String slidebarModes = PrizePluginModeManager
                                            .getSlidebarModes(mContext);
                                    slidebarArrs = slidebarModes.split(",");
                                    if (slidebarArrs != null && slidebarArrs.length > 1) {
                                        mApp.getAppUi().selectModeByIndex(
                                                slidebarArrs.length - 1);
                                    }
                                }
                                mIsChange = false;
                                break;
                        }
                        return true;
                    }
                });
            } else {
                mMoreRoot = (ViewGroup) mApp.getActivity().findViewById(
                        R.id.more_root);
                mRootView = (LinearLayout) mApp.getActivity().getLayoutInflater().inflate(R.layout.prize_more_layout, null);
                mIconView = (ImageView)mRootView.findViewById(R.id.more_slide_icon);
            }
            mMoreRoot.setVisibility(View.VISIBLE); 
        }
        mMoreRoot.addView(mRootView);
        mModeListView = (RecyclerView)mRootView.findViewById(R.id.more_mode_list);
        mRootView.setVisibility(View.VISIBLE);
        initItemData();
        // Three columns regardless of layout.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mModeListView.setLayoutManager(gridLayoutManager);
        PluginModeItemAdapter pluginModeItemAdapter = new PluginModeItemAdapter(mContext);
        mModeListView.setAdapter(pluginModeItemAdapter);

        if (mIsTab) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mModeListView.getLayoutParams();
            // Keeps the tab grid above the shutter area.
            layoutParams.bottomMargin = mApp.getAppUi().getShutterBgHeight();
            mModeListView.setLayoutParams(layoutParams);
            mRootView.startAnimation(getFadeInAnimation(350));
        } else {
            // Closed position: the sheet's top sits where the shutter band begins.
            mMaxTopMargin = mApp.getAppUi().getScreenPixHeight() - mApp.getAppUi().getShutterBgHeight();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mModeListView.getLayoutParams();
            layoutParams.bottomMargin = CameraUtil.getNavigationBarHeight(mApp.getActivity());
            // With a navigation bar present, the list keeps at least 96 px of bottom margin.
            if (CameraUtil.isHasNavigationBar(mApp.getActivity()) && layoutParams.bottomMargin < 96) {
                layoutParams.bottomMargin = 96;
            }
            mModeListView.setLayoutParams(layoutParams);
            mModeListView.setVisibility(View.INVISIBLE);
            mSlideIcon = (ImageView)mRootView.findViewById(R.id.more_slide_icon);
            // Heights are known only after layout, so onGlobalLayout computes the open margin and
            // removes itself.
            mModeListView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * Drops any postponed click (uninit has dropped a pending build). Nulling mRootView and
     * mMoreRoot lets a later MSG_INIT build again.
     */
    private void uninitView() {
        if(mMainHandler != null){
            mMainHandler.removeMessages(MainHandler.MSG_DO_REAL_CLICK);
        }
        // Removing the view is deferred here, on the main thread, after uninit has posted
        // MSG_UNINIT.
        if (mRootView != null && mMoreRoot != null) {
            mMoreRoot.removeView(mRootView);
            mMoreRoot.setVisibility(View.GONE);
            mRootView = null;
            mMoreRoot = null;
        }
    }

    /**
     * Starts or pauses the blur refresh loop on the worker thread. hasMessages keeps a second loop
     * from starting alongside one already queued; false removes the queued refresh.
     */
    public void updateBgState(boolean visible){
        if(mWorkHandler == null)
            return;
        if(visible){
           if(!mWorkHandler.hasMessages(0))
               mWorkHandler.sendEmptyMessage(0);
        }else{
            mWorkHandler.removeMessages(0);
        }
    }


    /**
     * Slides the view in from one parent width to the right over the given duration, while alpha
     * rises from 0 to 1 over a fixed 350 ms.
     */
    private Animation getFadeInAnimation(long duration) {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(350);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addAnimation(alphaAnimation);

        TranslateAnimation trans = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f);
        trans.setDuration(duration);
        animationSet.addAnimation(trans);
        return animationSet;
    }

    /**
     * Open position of the sheet, 0 until onGlobalLayout measures; the gesture handlers treat 0 as
     * not ready. mRootViewHeight turns pixel distances into fractions for self-relative
     * animations.
     */
    private int mMinMargin = 0;
    private int mRootViewHeight;
    /**
     * Picks the UHD title in order: the picture-zoom name if set, a fixed resource when the
     * project property reads 1 (default 0), a non-blank super-zoom name, and otherwise the default
     * resource.
     */
    private String getUHDString() {
        String picturezoom = FeatureSwitcher.getPictureZoomModeName();
        if(picturezoom != null && !picturezoom.isEmpty()) {
            return picturezoom;
        }else {
            if(SystemProperties.getInt("ro.odm.current.project", 0) == 1) {
                return (String)mApp.getActivity().getResources().getText(R.string.shutter_type_photo_picturezoom_bl);
            }else {
                String superzoom = FeatureSwitcher.getSupperzoomName();
                if(superzoom != null && superzoom.trim().length() > 0) {
                    return superzoom;
                }else {
                    return (String)mApp.getActivity().getResources().getText(R.string.shutter_type_photo_picturezoom);
                }
            }
        }

    }

    /**
     * Starts an activity by explicit package and class; any exception, such as when the activity
     * cannot be found, is caught and printed. mEnable stays false afterwards.
     */
    private void gotoLensApp() {
        Intent intent = new Intent();
        intent.setClassName("com.google.ar.lens", "com.google.vr.apps.ornament.app.lens.LensLauncherActivity");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates from the current drag position to open or closed; the new top margin and
     * mIsMenuOpend are set only when the animation ends. Open example: margin 1800, min 1200,
     * height 1000 gives endY -0.6, up 600 px. Close example: margin 1500, max 2000 gives endY 0.5.
     * A duration of 0 means 350 ms.
     */
    private void updateViewState(boolean isOpen,int duration) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mRootView.getLayoutParams();
        if (isOpen) {
            mModeListView.setVisibility(View.VISIBLE);
            // The dragged alpha is read before resetting it to 1, so the animation starts from the
            // fade level the finger left.
            float startalpha = mRootView.getAlpha();            
            setSlideAlpha(1.0f);
            mNeedSetBackground = false;
            mRootView.setBackgroundResource(R.drawable.prize_slide_mode_bg);
            mRootView.startAnimation(getSlideFadeInAnimation(startalpha ,0.0f, - (float)(layoutParams.topMargin - mMinMargin) / mRootViewHeight, duration !=0 ? duration : 350));
            // Opening the sheet hides the settings panel.
            mApp.getAppUi().hideSetting();
        } else {
            float startalpha = mRootView.getAlpha();
            setSlideAlpha(1.0f);
            mRootView.startAnimation(getFadeOutAnimation(duration !=0 ? duration : 350 , startalpha, 0, (float) (mMaxTopMargin - layoutParams.topMargin) / mRootViewHeight));
        }
        // Whichever way it ends, the handle animation stops on its first frame.
        if (mSliderDrawable != null) {
            mSliderDrawable.stop();
            mSliderDrawable.selectDrawable(0); 
        }
    }

    private void setSlideAlpha(float alpha) {
        mRootView.setAlpha(alpha);
    }

    /**
     * Fades the sheet out while moving it down; the end listener parks it at the closed margin,
     * hides the list, clears the background and re-arms mNeedSetBackground.
     */
    private Animation getFadeOutAnimation(long duration,float startalpha, float startY,
          float endY) {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(startalpha, 0);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(alphaAnimation);

        TranslateAnimation trans = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, startY,
                TranslateAnimation.RELATIVE_TO_SELF, endY);
        trans.setDuration(duration);
        animationSet.addAnimation(trans);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogHelper.d(TAG, "[hideModeCoverAnimation] onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the margin changes so the translation is not
                // applied on top of the new position.
                mRootView.clearAnimation();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mRootView.getLayoutParams();
                layoutParams.topMargin = mMaxTopMargin;
                mRootView.setLayoutParams(layoutParams);
                mIsMenuOpend = false;
                mNeedSetBackground = true;
                mRootView.setBackgroundResource(0);
                mModeListView.setVisibility(View.INVISIBLE);
                setSlideAlpha(1.0f); 
                LogHelper.d(TAG, "[hideModeCoverAnimation] onAnimationEnd");
            }
        });
        return animationSet;
    }

    /**
     * Fades and moves the sheet to the open position; the end listener sets the margin to
     * mMinMargin and marks it open.
     */
    private Animation getSlideFadeInAnimation(float startalpha,float startY, float endY, long duration) {
        LogHelper.d(TAG, "getSlideFadeInAnimation startalpha=" +startalpha + " startY="+startY +" endY="+endY);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(startalpha, 1.0f);
        alphaAnimation.setDuration(duration);
        animationSet.addAnimation(alphaAnimation);

        TranslateAnimation trans = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                startY,
                TranslateAnimation.RELATIVE_TO_SELF,
                endY);

        trans.setDuration(duration);
        animationSet.addAnimation(trans);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogHelper.d(TAG, "getSlideFadeInAnimation onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRootView.clearAnimation();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mRootView.getLayoutParams();
                layoutParams.topMargin = mMinMargin; 
                mRootView.setLayoutParams(layoutParams);
                mIsMenuOpend = true;
                // Tells the status responder for the current camera that the more view is shown,
                // then the app UI, once the sheet has fully opened.
                mApp.getModeManger().getCameraContext()
                        .getStatusMonitor(String.valueOf(mApp.getAppUi().getCameraId()))
                        .getStatusResponder("key_more_view_show")
                        .statusChanged("key_more_view_show", null);
                mApp.getAppUi().onModeListShow();
                LogHelper.d(TAG, "getSlideFadeInAnimation onAnimationEnd");
            }
        });
        return animationSet;
    }

    @Override
    public void onGlobalLayout() {
        if (mMinMargin == 0) {
            mRootViewHeight = mModeListView.getHeight() + mSlideIcon.getHeight() + CameraUtil.getNavigationBarHeight((Activity)mContext); 
            mMinMargin = mApp.getAppUi().getScreenPixHeight() - mRootViewHeight;
            LogHelper.d(TAG, "rootview height="+mRootViewHeight + " minmargin="+mMinMargin + " maxmargin="+mMaxTopMargin + " listheight="+mModeListView.getHeight() + " iconheight="+mSlideIcon.getHeight());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mRootView.getLayoutParams();
            layoutParams.topMargin = mMaxTopMargin;            
            layoutParams.height  = mRootViewHeight;
            mRootView.setLayoutParams(layoutParams);
            if (!mIsTab && mSlideIcon != null)
                mSlideIcon.setVisibility(View.VISIBLE);
            // The listener removes itself; the mMinMargin check also stops a second run.
            mModeListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Closes at once without animation, stops any drag and re-enables grid clicks.
     */
    public void closeMenu() {
        if (mRootView != null) {
            mRootView.clearAnimation();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mRootView.getLayoutParams();
            layoutParams.topMargin = mMaxTopMargin;
            mRootView.setLayoutParams(layoutParams);
            mIsMenuOpend = false;
            mCanScroll = false;
            LogHelper.d(TAG, "debug mCanScroll 333");
            mNeedSetBackground = true;
            mRootView.setBackgroundResource(0);
            mModeListView.setVisibility(View.INVISIBLE);
            setSlideAlpha(1.0f);
            mEnable = true;
            if (mSliderDrawable != null) {
                mSliderDrawable.stop();
                mSliderDrawable.selectDrawable(0); 
            }
        }
    }

    public void setVisibility(int visibility) {
        if (mMoreRoot != null)
            mMoreRoot.setVisibility(visibility);
    }

    /**
     * Raw touch path for the sheet that can only open it: downs are ignored while open. Moves use
     * total displacement from the down point rather than summed deltas. A release opens after an
     * upward drag over half the travel, with no long press needed.
     */
    public void onMoreTouchEvent(int action, int x, int y) {
        if (action == MotionEvent.ACTION_DOWN) {
            if (mMinMargin==0 || mIsMenuOpend) {
                return;
            }
            mDownX = x;
            mDownY = y;
            mLongPressed = false;
            mTransitionX = 0;
            mTransitionY = 0;
            mCanScroll = false;
            mFlingRun = false;
            LogHelper.d(TAG, "debug mCanScroll 444");
            if (mTouchMarginBottom > 0 && mDownY > mApp.getAppUi().getScreenPixHeight() - mTouchMarginBottom) {
                return;
            }
            if (mApp.getAppUi().isCaptureOrVideo()) {
                return;
            }
            if (mDownY > mApp.getAppUi().getScreenPixHeight() - mApp.getAppUi().getShutterBgHeight()) {
                mCanScroll = true;
                mNeedSetBackground = true;
                mIconView.setImageResource(R.drawable.mode_slidebar_up);
            }
            if (mCanScroll) {
                mSliderDrawable = (AnimationDrawable)mIconView.getDrawable();
                mSliderDrawable.start();
            }

        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!mCanScroll)
                return;
            // Example: down at y 2200 and move to 1900 give mTransitionY 300, so the margin
            // becomes mMaxTopMargin - 300.
            mTransitionX = mDownX - x;
            mTransitionY = mDownY - y;
            if (Math.abs(mTransitionY) > Math.abs(mTransitionX)
                    ) {
                FrameLayout.LayoutParams layoutParams  = (FrameLayout.LayoutParams)mRootView.getLayoutParams();
                if (mIsMenuOpend) {
                    layoutParams.topMargin = (int)(mMinMargin - mTransitionY);
                } else {
                    layoutParams.topMargin = (int)(mMaxTopMargin - mTransitionY);
                }

                float alphaMaxMargin = (mMaxTopMargin - mMinMargin)/3;
                if (mMaxTopMargin - layoutParams.topMargin < alphaMaxMargin) {
                    setSlideAlpha((mMaxTopMargin - layoutParams.topMargin) / alphaMaxMargin );
                } else {
                    setSlideAlpha(1.0f);
                }

                if (mNeedSetBackground) {
                    mNeedSetBackground = false;
                    mRootView.setBackgroundResource(R.drawable.prize_slide_mode_bg);
                }

                if(layoutParams.topMargin > mMaxTopMargin)
                    layoutParams.topMargin = mMaxTopMargin;
                else if (layoutParams.topMargin < mMinMargin)
                    layoutParams.topMargin = mMinMargin;
                mModeListView.setVisibility(View.VISIBLE);
                mRootView.setLayoutParams(layoutParams);
            }

        } else if (action == MotionEvent.ACTION_UP) {            
            if (!mCanScroll) {
                return;
            }
            // mFlingRun is cleared on each down and set only by onFling.
            if (mFlingRun) {
                 return;
            }
            if (mIsMenuOpend) {
                updateViewState(y - mDownY < (mMaxTopMargin - mMinMargin) / 2, 0);
            } else {
                updateViewState(y - mDownY < -(mMaxTopMargin - mMinMargin) / 2, 0);
                mLongPressed = false;
                mTransitionX = 0;
                mTransitionY = 0;
                mCanScroll = false;
                mFlingRun = false;
                LogHelper.d(TAG, "debug mCanScroll 000");
            }
        }
    }

    public boolean isMenuOpend() {
        return mIsMenuOpend;
    }

    /**
     * True while vertical drag movement is recorded; reset on each down and after a closed-sheet
     * release.
     */
    public boolean isMenuOpenning() {
        return mTransitionY != 0;
    }

    /**
     * Queues one blur refresh after the delay; since each refresh posts the next, this also starts
     * the loop.
     */
    public void sendWorkMessage(int delayMillis){
        if(mWorkHandler != null)
            mWorkHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * Stays 0 in tab mode, which skips the bottom strip check.
     */
    private int mTouchMarginBottom = 0;

    /**
     * Makes the tab page's right swipe fire at most once per gesture.
     */
    private boolean mIsChange;

    /**
     * Restarts the 700 ms click grace window when a mode is selected.
     */
    public void onModeSelected(){
        mInitTime = SystemClock.elapsedRealtime();
        LogHelper.d(TAG, "more onModeSelected="+mInitTime);
    }


    /**
     * Main-thread handler for building and removing the view, applying blur backgrounds and
     * postponed clicks. The message codes are distinct values derived from MSG_INIT.
     */
    private class MainHandler extends Handler {
        public static final int MSG_INIT = 100;
        public static final int MSG_UNINIT = MSG_INIT + 2;
        public static final int MSG_DO_REAL_CLICK = MSG_UNINIT + 2;
        public static final int MSG_TOP_BLUR_CHANGE = MSG_DO_REAL_CLICK + 1;
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    initView();
                    // The grace window starts when the view is built, so taps within 700 ms are
                    // delayed.
                    mInitTime = SystemClock.elapsedRealtime();
                    break;
                case MSG_UNINIT:
                    uninitView();
                    break;
                case MSG_TOP_BLUR_CHANGE:
                    // Applied only while the view exists and a blurred bitmap has been produced;
                    // it replaces the root view's background.
                    if(mRootView != null && mBlurBitmap != null){
                        mRootView.setBackground(mBlurBitmap);
                        if(mBlackBackground != null)
                            mBlackBackground.setBackgroundColor(0xdd000000);
                    }
                    break;
                case MSG_DO_REAL_CLICK:
                    // Delivers a click postponed by the grace window; uninitView removes any still
                    // pending.
                    if (mOnPluginModeItemClickListener != null) {
                        String modeName = (String) msg.obj;
                        mOnPluginModeItemClickListener.onItemClick(modeName);
                    }
                    break;
                default:
                    break;

            }
        }
    }
}
