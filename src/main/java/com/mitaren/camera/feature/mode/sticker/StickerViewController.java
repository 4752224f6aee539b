/*
 * Runs the sticker picker overlay for a camera mode: an enter button opens a horizontally
 * scrolling strip of item icons, grouped under category tabs (expression, sticker, photo frame,
 * recent). Items arrive through updateTemplates, which leads to filterItems, which splits them by
 * type and sorts them by order; loadItems then inflates one icon per item of the current tab and
 * marks the one whose template equals mTemplate. Tapping an icon toggles it, reports the template
 * or null to OnTemplateChangedListener, and moves the item to the front of the recent list, which
 * is mirrored into mRecentTemplates. Public entry points run their work on the main thread, and
 * hideAll must come before restore for restore to bring anything back.
 */
package com.mitaren.camera.feature.mode.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.common.widget.RotateImageView;
import com.mediatek.camera.feature.setting.zoom.ZoomViewContainer;
import com.mediatek.camera.prize.FilterHorizontalScrollView;
import com.mitaren.prialert.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A single onClick serves both the item icons, which share the id R.id.image, and the four
 * category tabs.
 */
public class StickerViewController implements View.OnClickListener{
    private static final LogUtil.Tag TAG = new LogUtil.Tag(StickerViewController.class.getSimpleName());
    private final IApp mApp;
    private RelativeLayout mRootView;
    private ViewGroup mViewContainer;
    private RotateImageView mStickerEnterBtn;
    private FilterHorizontalScrollView mPanelScrollView;
    private boolean mIsViewInit;
    private Handler mMainHandler;
    private OnTemplateChangedListener mListener;
    private ArrayList<StickerItem> mFrameList;
    private ArrayList<StickerItem> mExpressList;
    private ArrayList<StickerItem> mStickerList;
    /**
     * Holds the most recently applied items, newest first; once it holds 12 or more, selectItem
     * drops the tail before it adds a new item.
     */
    private LinkedList<StickerItem> mRecentList;
    /**
     * This is a reference to one of the category lists, not a copy. On the recent tab it is
     * mRecentList itself, which is why selectItem leaves the recent order alone while that tab is
     * shown.
     */
    private List<StickerItem> mList;
    private ViewGroup mOperationPanel;
    private ArrayList<View> mViewList;
    /**
     * The default of 50 is replaced by the sticker_item_width dimension in initView.
     */
    private int mItemWidth = 50;
    private int mItemPadding;
    /**
     * This is the scroll offset that centres an item on screen. For example, a 1080 px screen and
     * 150 px items give 540 - 75 = 465.
     */
    private int mCenterLeftWidth;
    private StickerItem mSelectedItem;
    /**
     * Index into mList of the applied item, or -1 when nothing is applied.
     */
    private int mSelectedIndex = -1;
    /**
     * Template currently applied. It starts from the constructor argument and becomes null when
     * the applied icon is tapped again.
     */
    private String mTemplate;
    private String[] mRecentTemplates;
    /**
     * Key of the shown tab. Only a tab click sets it to "recent"; filterItems sets it to one of
     * the other three.
     */
    private String mSelectedBtnType = "expression";
    private View mSelectedView;
    private TextView mExpressBtn,mFrameBtn,mRecentBtn,mStickerBtn;
    // 0: nothing to restore, 1: panel was shown, 2: enter button was shown
    private int mRestoreViewComponent = 0;
    private TextView mClickedBtn;

    public StickerViewController(IApp app,String template,OnTemplateChangedListener listener) {
        mApp = app;
        mListener = listener;
        mMainHandler = new Handler(Looper.getMainLooper());
        mTemplate = template;
        mRecentList = new LinkedList<>();
    }

    /**
     * A null argument only disables the recent tab and keeps both the previous list and the
     * previous array.
     */
    public void setRecentTemplates(String[] recentTemplates){
        if(recentTemplates == null){
            if(mRecentBtn!=null){
                mRecentBtn.setEnabled(false);
            }
            return;
        }
        mRecentTemplates = recentTemplates;
        if(mRecentList ==null) {
            mRecentList = new LinkedList<>();
        }
        mRecentList.clear();
        for(int i=0;i<mRecentTemplates.length;i++) {
            // Each entry starts as a StickerItem holding only the template; filterItems later
            // swaps in the full item with the same template at the same slot.
            mRecentList.add(i, new StickerItem(null,mRecentTemplates[i]));
        }
        if(mRecentBtn!=null){
            mRecentBtn.setEnabled(mRecentList.size()>0);
        }
    }

    public String[] getRecentTemplates(){
        return mRecentTemplates;
    }



    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void init() {
        runOnUIThread(this::initView);
    }


    public void unInit(){
        runOnUIThread(this::unInitView);
    }

    public void hide(){
        runOnUIThread(()->hidePanelView(false));
    }

    public void hideAll(){
        runOnUIThread(() -> hideAllView());
    }

    public void restore() {
        runOnUIThread(() -> restoreView());
    }

    /**
     * mIsViewInit makes repeated calls no-ops until unInitView clears it.
     */
    private void initView() {
        if (mIsViewInit) {
            return;
        }
        mIsViewInit = true;
        mRootView = (RelativeLayout) mApp.getActivity().getLayoutInflater().inflate(R.layout.prize_sticker_view_items,null);
        // A touch above the panel's top closes the panel and is consumed. Touches at or below it,
        // or any touch while the panel is hidden, pass through to the views underneath.
        mRootView.setOnTouchListener((v,e)->{
           if(mPanelScrollView!=null&&mPanelScrollView.getVisibility() == View.VISIBLE){
               if(e.getRawY()>mPanelScrollView.getY()){
                   return false;
               }
               hidePanelView(false);
               return true;
           }
            return false;
        });
        mApp.getAppUi().getModeRootView().addView(mRootView);
        mPanelScrollView = (FilterHorizontalScrollView) mRootView.findViewById(R.id.sticker_picker_view);
        mPanelScrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        // Starts with the strip closed and the enter button visible; this also restores the zoom
        // view and notifies the bottom mode controller.
        hidePanelView(false);
        mItemWidth = mApp.getActivity().getResources().getDimensionPixelSize(R.dimen.sticker_item_width);
        mItemPadding = mApp.getActivity().getResources().getDimensionPixelSize(R.dimen.sticker_item_padding);
        mCenterLeftWidth = mApp.getAppUi().getScreenPixWidth()/2 - mItemWidth/2;
        mPanelScrollView.setItemWidth(mItemWidth);
        // The overlay sits just above the shutter background. For example, a 300 px shutter
        // background with a 120 px navigation bar and a 100 px operation panel gives 300 - 120 -
        // 100 = 80 px of bottom margin.
        int bottomMargin = mApp.getAppUi().getShutterBgHeight() - CameraUtil.getNavigationBarHeight(mApp.getActivity());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin - mApp.getActivity().getResources().getDimensionPixelSize(R.dimen.operation_panel_height);
        mRootView.setLayoutParams(layoutParams);
        mViewContainer = (ViewGroup) mRootView.findViewById(R.id.view_container);
        mStickerEnterBtn = (RotateImageView) mRootView.findViewById(R.id.btn_sticker);
        mStickerEnterBtn.setVisibility(View.VISIBLE);
        mStickerEnterBtn.setSelected(false);
        // The enter button only opens the strip; it is closed by a touch above it or by hide.
        mStickerEnterBtn.setOnClickListener((v)->{
            boolean shown = mPanelScrollView.getVisibility() == View.VISIBLE;
            if(!shown){
                showPanelView();
            }
        });
        mOperationPanel = (ViewGroup)mRootView.findViewById(R.id.operation_layout);

        mExpressBtn = (TextView) mRootView.findViewById(R.id.express_btn);
        mExpressBtn.setOnClickListener(this);

        mStickerBtn = (TextView) mRootView.findViewById(R.id.sticker_btn);
        mStickerBtn.setOnClickListener(this);

        mFrameBtn = (TextView) mRootView.findViewById(R.id.frame_btn);
        mFrameBtn.setOnClickListener(this);


        mRecentBtn = (TextView) mRootView.findViewById(R.id.recent_btn);
        mRecentBtn.setOnClickListener(this);
        // mRecentList is null only after unInitView. It is rebuilt here from mRecentTemplates, and
        // stays empty if that array is null.
        if(mRecentList == null){
            mRecentList = new LinkedList<>();
            setRecentTemplates(mRecentTemplates);
        }
        mRecentBtn.setEnabled(mRecentList !=null&&mRecentList.size()>0);
        // Re-highlights the tab for the remembered category. "recent" has no case here.
        if(mSelectedBtnType!=null){
            switch (mSelectedBtnType){
                case "expression":
                    mClickedBtn = mExpressBtn;
                    break;
                case "photo_frame":
                    mClickedBtn = mFrameBtn;
                    break;
                case "sticker":
                    mClickedBtn = mStickerBtn;
                    break;
                default:
            }
            if(mClickedBtn!=null) {
                mClickedBtn.setSelected(true);
            }
        }
    }

    /**
     * If neither component is visible, the earlier mRestoreViewComponent value is kept.
     */
    private void hideAllView(){
        if(mPanelScrollView!=null && mPanelScrollView.getVisibility() == View.VISIBLE){
            mRestoreViewComponent = 1;
        }
        if(mStickerEnterBtn!=null && mStickerEnterBtn.getVisibility() == View.VISIBLE){
            mRestoreViewComponent = 2;
        }
        // Passing true hides the enter button as well, unlike hide().
        hidePanelView(true);
    }

    /**
     * Resetting to 0 afterwards makes a second restore without a hideAll do nothing.
     */
    private void restoreView(){
        switch (mRestoreViewComponent){
            case 1:
                showPanelView();
                break;
            case 2:
                if(mStickerEnterBtn!=null){
                    mStickerEnterBtn.setVisibility(View.VISIBLE);
                }
                break;
            default:
        }
        mRestoreViewComponent = 0;
    }

    private void showPanelView(){
        LogHelper.d(TAG,"showPanelView");
        if(mPanelScrollView!=null) {
            mPanelScrollView.setVisibility(View.VISIBLE);
            // The selected item is centred again each time the strip opens; an index of -1 leaves
            // the scroll position as it is.
            scrollToIndex(mSelectedIndex,false);
        }
        if(mStickerEnterBtn!=null){
            mStickerEnterBtn.setVisibility(View.GONE);
        }
        ZoomViewContainer zoomView = mApp.getAppUi().getZoomRollerView();
        if(zoomView!=null){
            // Records whether the zoom roller was showing, so that zoomView.restore() in
            // hidePanelView can bring it back.
            zoomView.setRestoreVisible(zoomView.getVisibility() == View.VISIBLE);
            zoomView.hide();
        }
        // Passes the same 4 that hidePanelView passes to onPanelHide, so the two calls pair up.
        mApp.getAppUi().getBottomModeViewController().onPanelShow(4);
        if(mOperationPanel!=null){
            mOperationPanel.setVisibility(View.VISIBLE);
        }
    }

    private void hidePanelView(boolean hideEnterBtn){
        LogHelper.d(TAG,"hidePanelView");
        if(mPanelScrollView!=null){
            mPanelScrollView.setVisibility(View.GONE);
        }
        if(mStickerEnterBtn!=null){
            mStickerEnterBtn.setVisibility(hideEnterBtn?View.GONE:View.VISIBLE);
        }
        ZoomViewContainer zoomView = mApp.getAppUi().getZoomRollerView();
        if(zoomView!=null){
            zoomView.restore();
        }
        mApp.getAppUi().getBottomModeViewController().onPanelHide(4);
        if(mOperationPanel!=null){
            mOperationPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.image){
            // mViewList holds the ImageViews in mList order, so the view's index is also the
            // item's index in mList.
            int current = mViewList.indexOf(v);
            if(mSelectedView!=null){
                mSelectedView.setSelected(false);
            }
            boolean unselect = false;
            // Tapping the icon that is already applied removes it. For example, with mTemplate
            // "a", tapping an item whose template is "a" sets current to -1, and selectItem(-1)
            // sends null to the listener.
            if(current>=0&&TextUtils.equals(mList.get(current).template,mTemplate)){
                unselect = true;
                current = -1;
            }
            if(unselect){
                mSelectedItem = null;
                mStickerEnterBtn.setSelected(false);
            }else {
                mSelectedView = mViewList.get(current);
                mSelectedView.setSelected(true);
                mStickerEnterBtn.setSelected(true);
            }
            selectItem(current);
        }else{
            // Moves the highlight to the tapped tab. The strip is rebuilt only when the category
            // actually changes, so tapping the current tab again keeps the list and the scroll
            // position.
            String type;
            if(mClickedBtn!=null){
                mClickedBtn.setSelected(false);
                mClickedBtn = null;
            }
            switch (v.getId()){
                case R.id.express_btn:
                    type = "expression";
                    mClickedBtn = mExpressBtn;
                    break;
                case R.id.frame_btn:
                    type = "photo_frame";
                    mClickedBtn = mFrameBtn;
                    break;
                case R.id.recent_btn:
                    type = "recent";
                    mClickedBtn = mRecentBtn;
                    break;
                case R.id.sticker_btn:
                    type = "sticker";
                    mClickedBtn = mStickerBtn;
                    break;
                default:
                    type = null;
                    break;
            }
            if(mClickedBtn!=null){
                mClickedBtn.setSelected(true);
            }
            if(!TextUtils.equals(mSelectedBtnType,type)) {
                mSelectedBtnType = type;
                loadItems();
            }
        }

    }

    /**
     * A negative position clears the applied template. Any other position applies mList's item
     * and, unless the recent tab is shown, puts that item at the front of the recent list.
     */
    private void selectItem(int position){
        LogHelper.d(TAG,"selectItem:"+position);
        if(position<0){
            mSelectedIndex = position;
            mTemplate = null;
            if(mListener!=null){
                mListener.onTemplateChanged(null);
            }
            return;
        }
        mSelectedItem = mList.get(position);
        mTemplate = mSelectedItem.template;
        if(!TextUtils.equals(mSelectedBtnType,"recent")) {
            // remove uses StickerItem.equals. An item already in the list is simply moved to the
            // front. For a new item, if the list already holds 12, the oldest one is dropped, so
            // the size stays at 12.
            if(!mRecentList.remove(mSelectedItem)) {
                if(mRecentList.size()>=12){
                    mRecentList.removeLast();
                }
            }
            mRecentList.addFirst(mSelectedItem);
            // mRecentTemplates is rebuilt in the same order as the list, so getRecentTemplates and
            // getRecentIndex see the new order.
            StickerItem[] recentItems = mRecentList.toArray(new StickerItem[0]);
            mRecentTemplates = new String[recentItems.length];
            for(int i=0;i<recentItems.length;i++){
                mRecentTemplates[i] = recentItems[i].template;
            }
            mRecentBtn.setEnabled(true);
        }
        mSelectedIndex = position;
        if(mListener!=null){
            mListener.onTemplateChanged(mTemplate);
        }
    }


    /**
     * Posting to the scroll view delays the scroll until queued layout has run, so the inflated
     * children already have their widths.
     */
    private void scrollToIndex(int pos, boolean smooth) {
        mPanelScrollView.post(() -> {
            if(pos<0){
                return;
            }
            // Left edge of item pos minus the centring offset. For example, items 150 px wide with
            // 20 px padding at pos 3, and an offset of 465, give 450 + 60 - 465 = 45. The target
            // is negative for items left of centre.
            int position = mItemWidth * pos + mItemPadding * pos - mCenterLeftWidth;
            if (!smooth) {
                mPanelScrollView.scrollTo(position, 0);
            } else {
                mPanelScrollView.smoothScrollTo(position, 0);
            }
            LogHelper.d(TAG,"scrollToIndex:"+pos);
        });
    }

    /**
     * Drops the cached lists as well as the views; the next init rebuilds the recent list from the
     * recent templates, and the next updateItems the category lists.
     */
    private void unInitView(){
        // Detaches the overlay so that the next initView can inflate and attach a fresh one.
        if(mRootView!=null){
            mApp.getAppUi().getModeRootView().removeView(mRootView);
        }
        mRootView = null;
        mIsViewInit = false;
        if(mFrameList!=null){
            mFrameList.clear();
            mFrameList = null;
        }
        if(mExpressList!=null){
            mExpressList.clear();
            mExpressList = null;
        }
        if(mStickerList!=null){
            mStickerList.clear();
            mStickerList = null;
        }
        if(mRecentList!=null){
            mRecentList.clear();
            mRecentList = null;
        }
    }

    /**
     * Use this from other threads. updateItems runs on the caller's thread, so it must be called
     * on the main thread.
     */
    public void updateTemplates(ArrayList<StickerItem> items){
        runOnUIThread(() -> updateItems(items));
    }


    public void updateItems(ArrayList<StickerItem> items){
        // Filtering comes first because it can change mTemplate and mSelectedBtnType, which
        // loadItems uses to pick the tab and the marked icon.
        filterItems(items);
        loadItems();
    }
    private void loadItems(){
        // Builds the overlay on demand if items arrive before init.
        if(mRootView == null) {
            initView();
        }
        loadListForType();
        // An empty or missing category clears the strip and leaves mViewList and the selection as
        // they were.
        if(mList == null||mList.size() == 0){
            mViewContainer.removeAllViews();
            return;
        }
        mViewContainer.removeAllViews();
        if(mViewList == null){
            mViewList = new ArrayList<>();
        }
        mViewList.clear();
        LayoutInflater inflater = mApp.getActivity().getLayoutInflater();
        int selectedIndex = -1;
        for(int i=0;i<mList.size();i++){
            StickerItem item = mList.get(i);
            // An item with the applied template becomes mSelectedItem. selectedIndex ends at the
            // last position equal to mSelectedItem, so a selection carried over from an earlier
            // load is found again.
            if(TextUtils.equals(item.template,mTemplate)){
                mSelectedItem = item;
            }
            if(item.equals(mSelectedItem)){
                selectedIndex = i;
            }
            View child = inflater.inflate(R.layout.prize_sticker_item,null);
            // Inner edges get half the padding each, so neighbours are mItemPadding apart and the
            // two outer edges get none. With 20 px padding, each inner side gets 10 px.
            child.setPadding((i==0?0:mItemPadding/2),0,i==mList.size()-1?0:mItemPadding/2,0);
            ImageView view = (ImageView)child.findViewById(R.id.image);
            if(!TextUtils.isEmpty(item.iconPath)) {
                // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves
                // the icon empty.
                view.setImageBitmap(getBitmap(item.iconPath));
            }else{
                view.setImageDrawable(mApp.getActivity().getDrawable(R.drawable.sticker_off));
            }
            view.setOnClickListener(this);
            child.setTag(Integer.valueOf(i));
            mViewContainer.addView(child);
            mViewList.add(view);
        }
        if (selectedIndex>= 0) {
            mSelectedView = mViewList.get(selectedIndex);
            mSelectedView.setSelected(true);
            mStickerEnterBtn.setSelected(true);
            // Re-applying the item fires the listener again and, outside the recent tab, moves the
            // item to the front of the recent list.
            selectItem(selectedIndex);
        }
        // With no selection, the strip is scrolled to its start.
        scrollToIndex(Math.max(selectedIndex,0),false);
    }

    private void loadListForType(){
        // An empty or unknown type leaves mList pointing at the previous category.
        if(TextUtils.isEmpty(mSelectedBtnType)){
            return;
        }
        switch (mSelectedBtnType) {
            case "expression":
                mList = mExpressList;
                break;
            case "sticker":
                mList = mStickerList;
                break;
            case "photo_frame":
                mList = mFrameList;
                break;
            case "recent":
                mList = mRecentList;
                break;
            default:
        }
    }

    /**
     * The three category lists are reused, being cleared and refilled on each call.
     */
    private void filterItems(ArrayList<StickerItem> items){
        if(mExpressList == null){
            mExpressList = new ArrayList<>();
        }
        if(mFrameList == null){
            mFrameList = new ArrayList<>();
        }
        if(mStickerList == null){
            mStickerList = new ArrayList<>();
        }
        mExpressList.clear();
        mFrameList.clear();
        mStickerList.clear();
        for(int i=0;i<items.size();i++){
            StickerItem item = items.get(i);
            // When several items are flagged isSelected, the last one wins. The tab follows the
            // category of whichever item matches mTemplate at that moment.
            if(item.isSelected){
                mTemplate = item.template;
            }
            if(TextUtils.equals(item.template,mTemplate)){
                mSelectedBtnType = toTypeStr(item.type);
            }
            // The slot number comes from mRecentTemplates, which setRecentTemplates and selectItem
            // keep in the same order as mRecentList.
            int recentIndex = getRecentIndex(item.template);
            if(recentIndex>=0){
                mRecentList.set(recentIndex,item);
            }
            switch (item.type){
                case EXPRESSION:
                    mExpressList.add(item);
                    break;
                case STICKER:
                    mStickerList.add(item);
                    break;
                case PHOTO_FRAME:
                    mFrameList.add(item);
                    break;
                default:
            }
        }
        // Sorts each category by ascending order. List.sort is stable, so items with equal order
        // keep their arrival order.
        orderList(mExpressList);
        orderList(mStickerList);
        orderList(mFrameList);
        // Keeps the tab highlight in step with the category chosen above.
        if(mSelectedBtnType!=null){
            if(mClickedBtn!=null){
                mClickedBtn.setSelected(false);
            }
            switch (mSelectedBtnType){
                case "expression":
                    mClickedBtn = mExpressBtn;
                    break;
                case "photo_frame":
                    mClickedBtn = mFrameBtn;
                    break;
                case "sticker":
                    mClickedBtn = mStickerBtn;
                    break;
                default:
            }
            if(mClickedBtn!=null) {
                mClickedBtn.setSelected(true);
            }
        }
    }

    private void orderList(ArrayList<StickerItem> list){
        if(list!=null&&list.size()>1){
            list.sort(Comparator.comparingInt((item)->{
                return item.order;
            }));
        }
    }

    /**
     * Returns the first slot whose template matches, or -1 when there is no match or the array is
     * null or empty.
     */
    private int getRecentIndex(String template){
        if(mRecentTemplates == null||mRecentTemplates.length == 0){
            return -1;
        }
        for(int i = 0;i<mRecentTemplates.length;i++){
            if(TextUtils.equals(template,mRecentTemplates[i])){
                return i;
            }
        }
        return -1;
    }

    /**
     * Any type that is not PHOTO_FRAME or STICKER maps to "expression".
     */
    private String toTypeStr(StickerItem.Type type){
        switch (type){
            case PHOTO_FRAME:
                return "photo_frame";
            case STICKER:
                return "sticker";
            case EXPRESSION:
            default:
                return "expression";
        }
    }

    private Bitmap getBitmap(String path){
        return BitmapFactory.decodeFile(path);
    }


    /**
     * Work is run inline on the main thread and posted otherwise, so calls from the main thread
     * finish before they return.
     */
    private void runOnUIThread(Runnable runnable){
        if(isMainThread()){
            runnable.run();
            return;
        }
        mMainHandler.post(runnable);
    }

    public void updateOrientation(int orientation){
        LogHelper.d(TAG,"updateOrientation:"+orientation);
        runOnUIThread(() -> {
            if(mStickerEnterBtn!=null) {
                // The second argument makes the button animate its turn to the new orientation.
                mStickerEnterBtn.setOrientation(orientation, true);
            }
        });
    }

    /**
     * onTemplateChanged receives the applied template, or null when the selection is cleared.
     */
    interface OnTemplateChangedListener{
        void onTemplateChanged(String path);
    }
}
