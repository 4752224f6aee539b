/*
 * A horizontal strip of pro-mode control items (white balance, ISO, exposure compensation, shutter
 * shown as "S", manual focus) plus a reset button. Tapping an item opens its panel, and tapping it
 * again closes it. The supported types are fixed when the view is constructed. onFinishInflate
 * hides unsupported items and leaves their fields null, which is why every later method checks for
 * null. init(IApp) must run after inflation to give each present item its view controller, because
 * setSoundEffects and setParameterListener call those controllers directly. mLastClickedLayout
 * records which item's panel is open, and onClick, hideView and setVisibility all change it
 * through runAlphaAnimation.
 */
package com.mediatek.camera.feature.setting.professional;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.prize.FeatureSwitcher;

import java.util.ArrayList;

public class ProControlMainLayout extends LinearLayout
        implements View.OnClickListener {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(
            ProControlMainLayout.class.getSimpleName());

    private IApp mApp;
    private ControlItemLayout mWBLayout;
    private ControlItemLayout mISOLayout;
    private ControlItemLayout mEVLayout;
    private ControlItemLayout mAELayout;
    private ControlItemLayout mMFLayout;
    private ImageView mResetView;
    /**
     * The item whose panel is currently shown, or null when no panel is open. It is also the item
     * drawn as selected.
     */
    private ControlItemLayout mLastClickedLayout;
    /**
     * Kept across calls so that a hide-then-show sequence still running can be cancelled before a
     * new one starts.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Both animators are rebuilt on every runAlphaAnimation call. A null value means that side has
     * nothing to animate in the current call.
     */
    private ObjectAnimator mObjectHideAnimator;
    private ObjectAnimator mObjectShowAnimator;
    /**
     * Holds the resolved theme attribute. Its data field is used as the selected text color of
     * every item in getView.
     */
    private TypedValue mTypedValue;
    /**
     * Panel types this strip shows. It is checked by getView, getItem and updateValue.
     */
    private ArrayList<PanelType> mSupportPanelList;

    public ProControlMainLayout(Context context) {
        super(context);
        initInternal();
    }

    public ProControlMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternal();
    }

    public ProControlMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInternal();
    }

    /**
     * Runs from each constructor, so the supported list is already filled when onFinishInflate
     * calls getView.
     */
    private void initInternal() {
        mTypedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.settings_selected_text_color,
                mTypedValue, true);
        mSupportPanelList = new ArrayList<>();
        mSupportPanelList.add(PanelType.EV);
        mSupportPanelList.add(PanelType.ISO);
        mSupportPanelList.add(PanelType.WB);
        mSupportPanelList.add(PanelType.AE);
        // MF is supported only when FeatureSwitcher reports that the MF mode cannot be removed.
        if(!FeatureSwitcher.canRemoveMFMode()) {
            mSupportPanelList.add(PanelType.MF);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWBLayout = getView(R.id.wb_item, PanelType.WB, "WB");
        mWBLayout.setShowSummaryIcon(true);
        mISOLayout = getView(R.id.iso_item, PanelType.ISO, "ISO");
        mEVLayout = getView(R.id.ev_item, PanelType.EV, "EV");
        mAELayout = getView(R.id.ae_item, PanelType.AE, "S");
        mMFLayout = getView(R.id.mf_item, PanelType.MF, "MF");
        mResetView = findViewById(R.id.pro_btn_reset);
        mResetView.setOnClickListener(this);
        // The listener returns true, so touches that reach the strip's own background are consumed
        // there and do not fall through to views behind it.
        setOnTouchListener((view, motionEvent) -> true);
    }

    /**
     * Finds the item by id. An unsupported type is set to GONE and returns null, so its field
     * stays null. A supported item gets this class as its click listener, white as the normal
     * color with the theme color as the selected color, a title, the deselected state and a
     * starting summary. EV starts at "0" and every other type starts at the localized auto string.
     */
    private ControlItemLayout getView(int id, PanelType type, String title) {
        String auto = getResources().getString(R.string.pref_promode_value_auto);
        ControlItemLayout controlItemLayout = findViewById(id);
        if (!isSupportType(type)) {
            controlItemLayout.setVisibility(View.GONE);
            return null;
        }
        controlItemLayout.setOnClickListener(this);
        controlItemLayout.setThemeColor(Color.WHITE, mTypedValue.data);
        controlItemLayout.setTitle(title);
        controlItemLayout.setSelected(false);
        if (type == PanelType.EV) {
            controlItemLayout.setSummary("0");
        } else {
            controlItemLayout.setSummary(auto);
        }
        controlItemLayout.setType(type);
        return controlItemLayout;
    }

    @Override
    public void onClick(View view) {
        // While the strip is disabled, clicks do nothing, including reset.
        if(!isEnabled()){
            LogHelper.e(TAG, "view is disabled");
            return;
        }
        // The previous item is deselected before dispatch. Because updateViewSelected only
        // reselects a different item, tapping the open item twice leaves it deselected.
        if (noNull(mLastClickedLayout)) {
            mLastClickedLayout.setSelected(false);
        }
        switch (view.getId()) {
            case R.id.iso_item:
                updateViewSelected(mISOLayout);
                break;
            case R.id.ev_item:
                updateViewSelected(mEVLayout);
                break;
            case R.id.wb_item:
                updateViewSelected(mWBLayout);
                break;
            case R.id.mf_item:
                updateViewSelected(mMFLayout);
                break;
            case R.id.pro_btn_reset:
                onResetClicked();
                break;
            case R.id.ae_item:
                updateViewSelected(mAELayout);
                break;
        }
    }

    /**
     * The open panel is closed first. Then each item present on this device is told to reset, and
     * absent items are skipped by notifyResetClicked.
     */
    private void onResetClicked() {
        hideView();
        notifyResetClicked(mWBLayout);
        notifyResetClicked(mEVLayout);
        notifyResetClicked(mISOLayout);
        notifyResetClicked(mAELayout);
        notifyResetClicked(mMFLayout);
    }

    private void notifyResetClicked(ControlItemLayout itemLayout) {
        if (noNull(itemLayout)) {
            itemLayout.onResetClicked();
        }
    }

    /**
     * Toggles the selection. For example, with ISO open, tapping EV fades the ISO panel out and
     * then fades EV in, and EV becomes the current item. Tapping EV again only fades it out and
     * clears the current item. A null item, which is an unsupported type, is ignored.
     */
    private void updateViewSelected(ControlItemLayout newLayout) {
        if(newLayout == null) {
            return;
        }
        if(mLastClickedLayout != newLayout){
            newLayout.setSelected(true);
            runAlphaAnimation(mLastClickedLayout,newLayout);
            mLastClickedLayout = newLayout;
        }else{
            runAlphaAnimation(mLastClickedLayout,null);
            mLastClickedLayout = null;
        }
    }


    /**
     * Every alpha fade in this class lasts 200 ms.
     */
    private ObjectAnimator getAlphaAnimator(View target, float from, float to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "alpha", from, to);
        objectAnimator.setDuration(200);
        return objectAnimator;
    }

    /**
     * The hide fade goes from full opacity to 0.4. The show fade starts from 0.3 and ends at full
     * opacity.
     */
    private void createHideAnimation(View target) {
        mObjectHideAnimator = getAlphaAnimator(target,1.0f,0.4f);
    }

    private void createShowAnimation(View target) {
        mObjectShowAnimator = getAlphaAnimator(target,0.3f,1.0f);
    }

    /**
     * Either argument may be null. The hide animator detaches the hidden item's controller view
     * when it ends, and the show animator attaches the shown item's view when it starts. When both
     * exist they run one after the other in a single AnimatorSet. Otherwise only the one that
     * exists is started.
     */
    private void runAlphaAnimation(ControlItemLayout hideLayout,ControlItemLayout showLayout){
        if(noNull(hideLayout)){
            final BasePanelViewController viewController = hideLayout.getViewController();
            createHideAnimation(hideLayout.getPanelContainer());
            // Detaching only after the fade ends keeps the old panel content visible while it
            // fades.
            mObjectHideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (noNull(viewController)) {
                        viewController.detachView();
                    }
                }
            });
        }else{
            mObjectHideAnimator = null;
        }
        if(noNull(showLayout)){
            final BasePanelViewController viewController = showLayout.getViewController();
            createShowAnimation(showLayout.getPanelContainer());
            // Attaching at the start puts the new panel content in place before it fades in.
            mObjectShowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (noNull(viewController)) {
                        viewController.attachView();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }else {
            mObjectShowAnimator = null;
        }
        if(noNull(mObjectHideAnimator) && noNull(mObjectShowAnimator)){
            // Cancelling the previous set keeps two sequences from animating the same containers
            // at the same time.
            if(noNull(mAnimatorSet) && mAnimatorSet.isRunning()){
                mAnimatorSet.cancel();
            }
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playSequentially(mObjectHideAnimator,mObjectShowAnimator);
            mAnimatorSet.start();
        }else if(noNull(mObjectShowAnimator)){
            mObjectShowAnimator.start();
        }else if(noNull(mObjectHideAnimator)){
            mObjectHideAnimator.start();
        }
    }

    /**
     * Returns null for a type that is not in the supported list, as well as for an unknown type.
     */
    private ControlItemLayout getItem(PanelType panelType) {
        if (!isSupportType(panelType)) {
            return null;
        }
        switch (panelType) {
            case WB:
                return mWBLayout;
            case EV:
                return mEVLayout;
            case ISO:
                return mISOLayout;
            case MF:
                return mMFLayout;
            case AE:
                return mAELayout;
            default:
                return null;
        }
    }

    private boolean noNull(Object object){
        return object != null;
    }

    public ControlItemLayout getLayout(PanelType panelType) {
        return getItem(panelType);
    }

    /**
     * Must be called after inflation, because setViewControllers only wraps items that
     * onFinishInflate found. Each controller is built with the app, the context and its own item
     * layout.
     */
    public void init(IApp app) {
        mApp = app;
        setViewControllers();
    }

    private void setViewControllers(){
        if(noNull(mWBLayout)){
            mWBLayout.setViewController(
                    new WBViewController(mApp, getContext(), mWBLayout));
        }
        if(noNull(mEVLayout)){
            mEVLayout.setViewController(
                    new EVViewController(mApp, getContext(), mEVLayout));
        }
        if(noNull(mISOLayout)){
            mISOLayout.setViewController(
                    new ISOViewController(mApp, getContext(), mISOLayout));
        }
        if(noNull(mAELayout)){
            mAELayout.setViewController(
                    new AEViewController(mApp, getContext(),mAELayout));
        }
        if(noNull(mMFLayout)){
            mMFLayout.setViewController(
                    new MFViewController(mApp, getContext(),mMFLayout));
        }
    }

    /**
     * The value is forwarded to the type's controller. The support check comes first, so
     * getViewController is never called on an absent item.
     */
    public void updateValue(PanelType panelType, float value) {
        if(isSupportType(panelType)) {
            BasePanelViewController viewController = getLayout(panelType).getViewController();
            if (viewController != null) {
                viewController.updateValue(value);
            }
        }
    }

    private boolean isSupportType(PanelType type) {
        return mSupportPanelList.contains(type);
    }

    /**
     * Closes the open panel with a fade and clears the selection. Parameter values are not
     * changed.
     */
    public void hideView() {
        if(mLastClickedLayout != null){
            mLastClickedLayout.setSelected(false);
            runAlphaAnimation(mLastClickedLayout,null);
            mLastClickedLayout = null;
        }
    }

    public void reset() {
        onResetClicked();
    }

    /**
     * Each present item's controller is called directly, so this relies on init having created the
     * controllers.
     */
    public void setSoundEffects(boolean enable) {
          if (noNull(mWBLayout)) {
              mWBLayout.setSoundEffectsEnabled(enable);
              mWBLayout.getViewController().setSoundEffects(enable);
          }
          if (noNull(mEVLayout)) {
              mEVLayout.setSoundEffectsEnabled(enable);
              mEVLayout.getViewController().setSoundEffects(enable);
          }
          if (noNull(mISOLayout)) {
              mISOLayout.setSoundEffectsEnabled(enable);
              mISOLayout.getViewController().setSoundEffects(enable);
          }
          if (noNull(mAELayout)) {
              mAELayout.setSoundEffectsEnabled(enable);
              mAELayout.getViewController().setSoundEffects(enable);
          }
          if (noNull(mMFLayout)) {
              mMFLayout.setSoundEffectsEnabled(enable);
              mMFLayout.getViewController().setSoundEffects(enable);
          }
          mResetView.setSoundEffectsEnabled(enable);
    }

    /**
     * The enabled state is passed to each present item, and onClick checks this state before
     * handling any tap.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildEnabled(mWBLayout,enabled);
        setChildEnabled(mEVLayout,enabled);
        setChildEnabled(mISOLayout,enabled);
        setChildEnabled(mAELayout,enabled);
        setChildEnabled(mMFLayout,enabled);
    }

    private void setChildEnabled(View view,boolean enable){
        if(view != null){
            view.setEnabled(enable);
        }
    }

    /**
     * The open panel fades in or out together with the strip. mLastClickedLayout is kept, so when
     * the strip becomes visible again the same panel comes back.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(mLastClickedLayout != null){
            if (visibility == View.VISIBLE) {
                runAlphaAnimation(null,mLastClickedLayout);
            } else {
                runAlphaAnimation(mLastClickedLayout,null);
            }
        }
    }

    /**
     * Gives the same listener to every present item's controller. Like setSoundEffects, it
     * requires init to have run first.
     */
    public void setParameterListener(final ParameterUpdateListener updatelistener) {
        if(noNull(mWBLayout)){
            mWBLayout.getViewController().setParameterListener(updatelistener);
        }
        if(noNull(mEVLayout)){
            mEVLayout.getViewController().setParameterListener(updatelistener);
        }
        if(noNull(mISOLayout)){
            mISOLayout.getViewController().setParameterListener(updatelistener);
        }
        if(noNull(mAELayout)){
            mAELayout.getViewController().setParameterListener(updatelistener);
        }
        if(noNull(mMFLayout)){
            mMFLayout.getViewController().setParameterListener(updatelistener);
        }
    }
}
