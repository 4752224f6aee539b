/*
 * Builds an editable grid of camera modes in two sections split by a separator item: slide-bar
 * modes first, then more-list modes. onCreate fills mData from the saved order strings and the
 * feature provider's mode list. onCreateView wires a three-column grid, a span lookup that
 * stretches the separator across the row, and a drag-enabled adapter over mData. A long press
 * starts a drag, and the confirm button turns mData back into two comma-separated strings, stores
 * them and recreates the activity. mData lasts from onCreate to onDestroy, while the view fields
 * are cleared in onDestroyView.
 */
package com.mediatek.camera.ui.prize;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.device.CameraDeviceManagerFactory;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.portability.SystemProperties;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mediatek.camera.prize.PrizePluginModeManager;
import com.mireto.recycleview.DragRecyclerView;
import com.mireto.recycleview.HoldTouchHelper;
import com.mireto.recycleview.base.DividerGridItemDecoration;
import com.mireto.recycleview.base.SampleAdapter;
import com.mireto.recycleview.base.SampleEntity;

import java.util.ArrayList;
import java.util.List;

public class FunctionAndLayoutFragment extends BaseFragment {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(FunctionAndLayoutFragment.class.getSimpleName());
    private List<SampleEntity> mData;
    private DragRecyclerView mDragView;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Package-visible so SectionedSpanSizeLookup can read it; it is null before onCreateView and
     * after onDestroyView.
     */
    GridAdapter mAdapter ;

    /** Used by the framework when it restores the screen. */
    public FunctionAndLayoutFragment() {
    }

    public FunctionAndLayoutFragment(IApp iApp, Activity activity) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment framework.
        View rootView = inflater.inflate(R.layout.prize_custom_functions_layout, null, false);
        rootView.setVisibility(View.VISIBLE);
        // Three columns per row. Mode items take one column each, and the separator takes all
        // three through SectionedSpanSizeLookup.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mGridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup());

        mDragView = (DragRecyclerView) rootView.findViewById(R.id.custom_gridview);
        // The cast requires the grid's parent in this layout to be a LinearLayout. The bottom
        // margin equal to the navigation bar height keeps the last row above that bar.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mDragView.getLayoutParams();
        lp.bottomMargin = CameraUtil.getNavigationBarHeight(getActivity());
        mDragView.setLayoutParams(lp);

        mDragView.addItemDecoration(new DividerGridItemDecoration());
        mDragView.setHasFixedSize(false);//设置Item不变高，默认false
        mDragView.setLayoutManager(mGridLayoutManager);
        // onCreate has already run initData, so mData is filled here. The adapter and saveData
        // both work from this same list.
        mAdapter = new GridAdapter(getActivity(), mData);

        // onItemTouchEvent is a field initializer, so it is already set when bound here.
        mDragView
                .dragEnable(true)//设置是否允许拖动
                .showDragAnimation(true)//设置是否显示拖动动画
                .setDragAdapter(mAdapter)
                .bindEvent(onItemTouchEvent);

        rootView.findViewById(R.id.custom_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData casts the host to CameraActivity, so this fragment only works inside that
        // activity.
        mData = initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the list built in onCreate. The adapter keeps the same reference, so this runs
        // only after the view is gone.
        if (mData != null) {
            mData.clear();
            mData = null;
        }
    }

    /**
     * Maps a stored mode type to its grid entry with its label, icon and type name. Unknown names
     * return null, and every caller skips nulls. SdofPicture and Picselfie share one label and
     * icon, as do LowLight, NightCam2 and NightCam.
     */
    private SampleEntity modeTypeToEntry(String modeName) {
        SampleEntity entity = null;
        switch (modeName) {
        case "Picture":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo), R.drawable.prize_more_photo, modeName);
            // Picture and Video cannot be dragged but still accept drops, so they stay in place
            // while other modes move around them.
            entity.setDragEnable(false);
            entity.setDropEnable(true);
            break;
        case "Video":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_video), R.drawable.prize_more_video, modeName);
            entity.setDragEnable(false);
            entity.setDropEnable(true);
            break;
        case "GroupPhoto":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_name_groupphoto), R.drawable.prize_more_groupphoto, modeName);
            break;
         case "TimeLapse":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo_timelapse),R.drawable.prize_more_timelapse,modeName);
            break;
         case "SlowMotion":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo_slow_motion),R.drawable.prize_more_slow_motion,modeName);
            break;
         case "PrizePano":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo_panorama),R.drawable.prize_more_pano,modeName);
            break;
         case "HDR":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo_hdr),R.drawable.prize_more_hdr,modeName);
            break;
         case "FaceBeauty":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo_beauty_more),R.drawable.prize_more_beauty,modeName);
            break;
        case "SmartScan":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo_intelligent_scanning),R.drawable.prize_more_scanner,modeName);
            break;
        case "SdofPicture":
        case "Picselfie":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo_picsefile),R.drawable.prize_more_portrait,modeName);
            break;
        case "LowLight":
        case "NightCam2":
        case "NightCam":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo_lowlight),R.drawable.prize_more_lowlight,modeName);
            break;
         case "Sports":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_sports),R.drawable.prize_more_sports,modeName);
            break;
         case "WideAngle":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_wideangle),R.drawable.prize_more_wideangle,modeName);
            break;
         case "DualVideo":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_name_dualvideo),R.drawable.prize_more_dualvideo,modeName);
            break;
         case "Macro":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_macro),R.drawable.prize_more_macro,modeName);
            break;
         case "Film":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_name_film),R.drawable.prize_more_film,modeName);
            break;
        case "RedLightCam":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_redlight),R.drawable.prize_more_redlight,modeName);
            break;
         case "StarLightCam":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_starlight),R.drawable.prize_more_starlight,modeName);
            break;
        case "ProVideo":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_provideo),R.drawable.prize_more_provideo,modeName);
            break;
         case "Gif":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo_gif),R.drawable.prize_more_gif,modeName);
            break;
        case "UHD":
            // The UHD label is chosen at runtime by getUHDString instead of a fixed string
            // resource.
            entity = new SampleEntity(getUHDString(),R.drawable.prize_more_uhd,modeName);
            break;
         case "Filter":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_photo_filter),R.drawable.prize_more_filter,modeName);
            break;
        case "Sticker":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_sticker),R.drawable.prize_more_sticker,modeName);
            break;
        case "HyperText":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.shutter_type_hyper_text),R.drawable.prize_more_hyper_text,modeName);
            break;
        case "Professional":
            entity = new SampleEntity(getActivity().getResources().getString(R.string.pref_camera_professional_title_more),R.drawable.prize_more_professional,modeName);
            break;
        }
        return entity;
    }


    /**
     * Builds the grid as slide-bar entries in saved order, then the line view, then more-mode
     * entries. availableModes starts as every API2 mode type minus the filtered ones. Each placed
     * name is removed from it so no mode appears in both sections.
     */
    private List<SampleEntity> initData() {
        // Filters the API2 mode list before building the sections. SdofPicture is dropped when
        // dual camera is supported, and SmartScan is dropped when the QR menu is switched off.
        boolean isDualCamSupported = FeatureSwitcher.isSupportDualCam();
        List<IAppUi.ModeItem> modelist = ((CameraActivity)getActivity()).getModeManger().getCameraContext().getFeatureProvider().getAllModeItems(
                CameraDeviceManagerFactory.CameraApi.API2);
        ArrayList<String> availableModes = new ArrayList<>(modelist.size());
        for (IAppUi.ModeItem item : modelist) {
            if (isDualCamSupported && "SdofPicture".equals(item.mType)){
                continue;
            }
            if ("SmartScan".equalsIgnoreCase(item.mType)
                    && FeatureSwitcher.removeQrcodeMenu()){
                continue;
            }
            availableModes.add(item.mType);
        }

        String modes = PrizePluginModeManager.getSlidebarModes(getActivity());
        // An empty saved string splits to a single empty name. modeTypeToEntry returns null for
        // it, so the slide-bar section is simply empty.
        String[] array = modes.split(",");
        List<SampleEntity> data = new ArrayList<>();
        // create slide bar item
        for (String modeName : array){
            // Slide-bar names are not checked against availableModes, so any name modeTypeToEntry
            // knows appears here even if it was filtered out above.
            SampleEntity entity = modeTypeToEntry(modeName);
            if (entity != null){
                data.add(entity);
            }
            // Removes the first match only. A name that was never available leaves the list
            // unchanged.
            availableModes.remove(modeName);
        }
        // The separator has no text, icon or mode name. saveData skips it by isLineView, so its
        // null mode name is never written out.
        SampleEntity entity = new SampleEntity(null, 0, null);
        entity.setDragEnable(true);
        entity.setDropEnable(true);
        entity.setLineView(true);
        data.add(entity);

        // The slow-motion switch is only applied when there is no saved more list (the else branch
        // below).
        boolean showSlowMotion = FeatureSwitcher.isSupportSlowMotion();
        String moreModes = PrizePluginModeManager.getMoreModes(getActivity());
        // An empty or one-character string counts as no saved more list. With a saved list, only
        // names still in availableModes are added, in saved order. Available modes missing from
        // that string do not appear.
        if (moreModes != null && moreModes.length() > 1){
            array = moreModes.split(",");
            if (array != null && array.length > 0){
                for (String modeName : array){
                    // For example, with saved more modes "HDR,Gif" and HDR already on the slide
                    // bar, HDR was removed from availableModes above, so only Gif is added.
                    if (!availableModes.contains(modeName)){
                        continue;
                    }
                    entity = modeTypeToEntry(modeName);
                    if (entity != null){
                        data.add(entity);
                    }
                    availableModes.remove(modeName);
                }
            }
        } else {
            // Without a saved list, the remaining modes appear in the feature provider's order.
            for (String modeName : availableModes){
                entity = modeTypeToEntry(modeName);
                // A mode is added only if it has an entry. SlowMotion also needs slow-motion
                // support, and under dual camera SdofPicture is added only when neither
                // SdofPicture nor Picselfie is in the slide-bar string.
                if (entity != null
                        && (showSlowMotion || !entity.getModeName().equals("SlowMotion"))
                        && (!isDualCamSupported || !"SdofPicture".equals(modeName) || (!modes.contains("SdofPicture") && !modes.contains("Picselfie")))){
                    data.add(entity);
                }
            }
        }

        return data;
    }

    /**
     * Picks the UHD label. The zoom-mode name from FeatureSwitcher is used when it is non-empty.
     * Otherwise the ro.odm.current.project property equal to 1 selects the _bl string, and any
     * other value tries the supper-zoom name, falling back to the default string when that is
     * blank.
     */
    private String getUHDString(){
        String name = FeatureSwitcher.getPictureZoomModeName();
        if (name == null || name.isEmpty()){
              if (SystemProperties.getInt("ro.odm.current.project", 0) == 1) {
                name = (String) getActivity().getResources().getText(R.string.shutter_type_photo_picturezoom_bl);
            } else {
                name = FeatureSwitcher.getSupperzoomName();
                if (name == null || name.trim().length() <= 0) {
                    name = (String) getActivity().getResources().getText(R.string.shutter_type_photo_picturezoom);
                }
            }
        }
        return name;
    }
    /**
     * Splits mData at the separator into two comma-joined lists. For example, [Picture, Video,
     * line, HDR, Gif] gives "Picture,Video" and "HDR,Gif". If the separator is last, the more list
     * is "", which initData treats as no saved list and refills from the remaining available
     * modes.
     */
    private void saveData() {
        if (mData == null || mData.size() == 0){
            return;
        }
        StringBuilder sbSlidebarModes = new StringBuilder();
        StringBuilder sbMoreModes = new StringBuilder();
        StringBuilder sbDest = sbSlidebarModes;
        boolean isFirst = true;
        for (SampleEntity item : mData){
            if (item.isLineView()){
                // items after the line view belong to the more modes list
                sbDest = sbMoreModes;
                // Resetting isFirst keeps the more list from starting with a comma.
                isFirst = true;
                continue;
            }
            if (!isFirst){
                sbDest.append(",");
            }
            sbDest.append(item.getModeName());
            isFirst = false;
        }

        String modeStr = sbSlidebarModes.toString();
        String moremodes = sbMoreModes.toString();
        LogHelper.d(TAG, "saveData mode str="+modeStr + " moremodes="+moremodes);
        PrizePluginModeManager.setSlidebarModes(getActivity(), modeStr);
        PrizePluginModeManager.setMoreModes(getActivity(), moremodes);
        // Recreates the activity after storing both strings.
        getActivity().recreate();
    }

    /**
     * Gives the separator row the full span count and every other item a single column.
     */
    class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        public SectionedSpanSizeLookup() {
        }

        @Override
        public int getSpanSize(int position) {
            int size = 1;
            // mAdapter is nulled in onDestroyView, so a lookup after teardown falls back to one
            // column.
            if (mAdapter != null && mAdapter.isLineView(position)){
                size = mGridLayoutManager.getSpanCount();
            }
            return size;
        }
    }

    private class GridAdapter extends SampleAdapter<GridAdapter.GridViewHolder> {

        public GridAdapter(Context context, List<SampleEntity> datas) {
            super(context, datas);
        }


        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is a mode item and 1 is the separator, matching getItemViewType below.
            if (viewType == 0){
                View view = LayoutInflater.from(context).inflate(R.layout.custom_grid_item, parent, false);
                return new GridViewHolder(view);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.custom_grid_item_more, parent, false);
            return new GridViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            // Binds from the fragment's mData. The null checks let layouts without iv_icon or
            // tv_title skip that part.
            SampleEntity item = mData.get(position);
            holder.setText(item.getText());
            if (holder.imageView != null){
                holder.imageView.setImageResource(item.getIcon());
            }
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            if (data.get(position).isLineView()){
                type = 1;
            }
            //to get different layout file
            return type;
        }

        public boolean isLineView(int position){
            return  data.get(position).isLineView();
        }

        class GridViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView textView;

            GridViewHolder(View view){
                super(view);
                imageView = (ImageView)view.findViewById(R.id.iv_icon);
                textView = (TextView)view.findViewById(R.id.tv_title);
            }

            /**
             * 绑定数据
             * @param text
             */
            void setText(String text) {
                if (textView != null) {
                    textView.setText(text);
                }
            }
        }
    }

    HoldTouchHelper.OnItemTouchEvent onItemTouchEvent = new HoldTouchHelper.OnItemTouchEvent(){

        @Override
        public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder vh, int position) {

        }

        @Override
        public void onLongPress(RecyclerView parent, RecyclerView.ViewHolder vh, int position) {
            SampleAdapter adapter = (SampleAdapter)parent.getAdapter();
            // The touch helper's position is offset by the first visible adapter position to get
            // the adapter index checked by onItemDrag. startDrag still receives the unshifted
            // position.
            int dragPos = mGridLayoutManager.findFirstVisibleItemPosition() + position;
            if (adapter.onItemDrag(dragPos)) {
                try {
                    ((DragRecyclerView) parent).startDrag(position);
                } catch (Exception e) {
                    // Any exception from startDrag is printed and the drag is not started.
                    e.printStackTrace();
                }
            }
        }

    };

    @Override
    public void onDestroyView() {
        // Only view-bound references are dropped here. mData survives until onDestroy, so a
        // recreated view shows the same edited list.
        super.onDestroyView();
        mGridLayoutManager = null;
        mDragView = null;
        mAdapter = null;
    }

}
