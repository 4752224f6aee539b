/*
 * Places a bar with a blur button and an optional beauty button over the camera mode root view.
 * Each button opens a panel in the bar's place: a blur-strength seek bar, or a face-beauty panel
 * with five items sharing one seek bar. Value changes go out through a PicSelfieViewCallback, and
 * beauty values and the mode key are also read back from it. Public calls, clicks and touches
 * queue messages to a handler on the main looper, so views are attached and removed on the UI
 * thread in queue order. Opening one panel removes the other, and a touch on the bar queues
 * closing whichever panel is open.
 */
package com.mediatek.camera.common.mode.picselfie;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mediatek.camera.R;
import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.prize.BottomModeViewController;
import com.mediatek.camera.prize.FeatureSwitcher;

public class PicselfieViewController implements View.OnClickListener,View.OnTouchListener {

	private static final LogUtil.Tag TAG = new LogUtil.Tag(PicselfieViewController.class.getSimpleName());
	/**
	 * Message codes handled by MainHandler. SHOW and HIDE attach and remove the button bar, EXTEND
	 * and HIDE_EXTEND open and close the blur panel, and BEAUTY and HIDE_BEAUTY open and close the
	 * beauty panel. SHOW_SETTINGS closes both panels and sets the buttons' visibility from arg1.
	 */
	private static final int MESSAGE_SHOW = 0;
	private static final int MESSAGE_HIDE = 1;
	private static final int MESSAGE_EXTEND = 2;
	private static final int MESSAGE_HIDE_EXTEND = 3;
	private static final int MESSAGE_BEAUTY = 4;
	private static final int MESSAGE_HIDE_BEAUTY = 5;
	private static final int MESSAGE_SHOW_SETTINGS = 6;
	private int mSelectColor;

	private IApp mApp;
	private ICameraContext mICameraContext;
	/**
	 * The button bar. It stays null while hidden, and initView builds it only while it is null.
	 */
	private FrameLayout mRootView;
	/**
	 * The blur panel. It is non-null only while attached to the mode root view, so its null checks
	 * also mean "blur panel open".
	 */
	private FrameLayout mAllBlurLayout;
	/**
	 * Set to null in initView when beauty is switched off for this mode. That leaves the bar with
	 * only the blur button.
	 */
	private ImageView mBtnBeauty;
	private View mBtnBlur;
	private TextView mBlurLevelTextView;
	private SeekBar mBlurSeekBar;
	private TextView mBlurTitleText;
    private TextView mBeautyLevelTextView;
	private ViewGroup mBlurViewContainer;

	private PicSelfieViewCallback mStateCallback;

	// beauty view
	private SeekBar mSeekBar;
	/**
	 * The LinearLayout item that matches currentKey. The mode setters set it, and setUiHightlight
	 * and updateBeautyResource highlight it.
	 */
	private ViewGroup focuseView;
	private double step;
	private RelativeLayout beautiful_contain;
	private RelativeLayout beautiful_layout;
	private LinearLayout compositeBeautiful;// 综合
	private LinearLayout smoothingBeautiful;// 美肤
	private LinearLayout slimmingBeautiful;// 瘦脸
	private LinearLayout catchlightBeautiful;// 高光
	private LinearLayout eyesEnlargementBeautiful;// 大眼

	private MainHandler mMainHandler;
    /**
     * The beauty panel. It is non-null only while attached to the mode root view.
     */
    private View mBeautyParameterView;
    private boolean mIsPause = false;
    private boolean isSeekbarHasShow = false;
    private int defaultvalue = 7;
    /**
     * The stored value for currentKey, read from the callback by the latest mode setter.
     * refleshSeakbar pushes it into mSeekBar.
     */
    private int currentValue;
    /**
     * Holds one of the five beauty keys. With "key_composite", a single seek bar value is written
     * to all four individual keys as well.
     */
    private String currentKey = "key_composite";

	/**
	 * The handler is bound to the activity's main looper, so handleMessage and posted runnables
	 * run on the UI thread whichever thread calls showView, hideView or showSettings.
	 */
	public PicselfieViewController(IApp app, ICameraContext cameraContext,PicSelfieViewCallback callback) {
		mApp = app;
		mICameraContext = cameraContext;
		mMainHandler = new MainHandler(app.getActivity().getMainLooper());
		mStateCallback = callback;
		TypedValue selectColorValue = new TypedValue();
		mApp.getActivity().getTheme().resolveAttribute(R.attr.settings_selected_text_color, selectColorValue, true);
		mSelectColor = selectColorValue.data;
	}

	/**
	 * Only queues the work. initView does nothing if the bar already exists, so repeated calls
	 * never add a second bar.
	 */
	public void showView() {
		LogHelper.i("", "showView");
		mMainHandler.sendEmptyMessage(MESSAGE_SHOW);
	}

	/**
	 * Dropping a pending SHOW first means a show quickly followed by a hide cannot attach the bar
	 * after it has been removed.
	 */
	public void hideView() {
		LogHelper.i("", "hideView");
		mMainHandler.removeMessages(MESSAGE_SHOW);
		mMainHandler.sendEmptyMessage(MESSAGE_HIDE);
	}

	/**
	 * Removes the panel, brings both buttons back and reports panel 3 hidden, pairing with
	 * onPanelShow(3) in showBeauty. With no panel attached, only the buttons and onPanelHide are
	 * affected.
	 */
	private void hideBeauty() {
		if (mBeautyParameterView != null) {
			mApp.getAppUi().getModeRootView().removeView(mBeautyParameterView);
			mBeautyParameterView = null;
		}
		if (mBtnBeauty != null) {
			mBtnBeauty.setVisibility(View.VISIBLE);
		}
		if (mBtnBlur != null) {
			mBtnBlur.setVisibility(View.VISIBLE);
		}
		BottomModeViewController controller=mApp.getAppUi().getBottomModeViewController();
		if(controller!=null){
		  controller.onPanelHide(3);
		}
	}

	/**
	 * Does nothing while the filter UI is shown. Otherwise it closes the blur panel, builds the
	 * beauty panel if needed and hides the buttons so the panel takes their place.
	 */
	private void showBeauty() {
	    if (mApp.getAppUi().isFilterShow()) {
		    return;
        }
		if(mAllBlurLayout!=null){
			isSeekbarHasShow = false;
			mApp.getAppUi().getModeRootView().removeView(mAllBlurLayout);
			mAllBlurLayout = null;
		}
		// initBeautyPameterView attaches the view and assigns mBeautyParameterView itself, so this
		// assignment stores the same reference.
		if (mBeautyParameterView == null) {
			mBeautyParameterView = initBeautyPameterView();
		}
		mBeautyParameterView.setVisibility(View.VISIBLE);
		if (mBtnBeauty != null) {
			mBtnBeauty.setVisibility(View.GONE);
		}
		if (mBtnBlur != null) {
			mBtnBlur.setVisibility(View.GONE);
		}
        BottomModeViewController controller=mApp.getAppUi().getBottomModeViewController();
		if(controller!=null){
		  controller.onPanelShow(3);
		}
	}

	/**
	 * Does not close the beauty panel itself; the MESSAGE_EXTEND case removes it before calling
	 * this.
	 */
	private void showBlur() {
	    if (mAllBlurLayout == null) {
		  initBlurUI();
	    }
		isSeekbarHasShow = true;
        mAllBlurLayout.setVisibility(View.VISIBLE);

		if (mBtnBeauty != null) {
			mBtnBeauty.setVisibility(View.GONE);
		}
		if (mBtnBlur != null) {
			mBtnBlur.setVisibility(View.GONE);
		}
	}

	/**
	 * The panel is removed, not hidden, so the next showBlur inflates it again and initValue
	 * reloads the stored strength.
	 */
	private void hideBlur() {
		if(mAllBlurLayout!=null){
			isSeekbarHasShow = false;
			mApp.getAppUi().getModeRootView().removeView(mAllBlurLayout);
			mAllBlurLayout = null;
		}
		if (mBtnBeauty != null) {
			mBtnBeauty.setVisibility(View.VISIBLE);
		}
		if (mBtnBlur != null) {
			mBtnBlur.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The bar is inserted at index 0, so panels added later are drawn above it.
	 */
	private void initView() {
		if (mRootView == null) {
			mRootView = (FrameLayout) mApp.getActivity().getLayoutInflater().inflate(R.layout.prize_picselfie_layout,null);
			mApp.getAppUi().getModeRootView().addView(mRootView, 0);
			// onTouch returns false, so touches still pass on; the listener only queues closing of
			// open panels.
			mRootView.setOnTouchListener(this);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();

			// The bottom margin is the root height minus shutter_background's Y, plus 5dp, which
			// sets the bar 5dp above that view. Example: a root height of 2000, Y of 1700 and 5dp
			// = 15px gives a margin of 315.
			layoutParams.bottomMargin = mApp.getAppUi().getModeRootView().getHeight() - (int) mApp.getActivity().findViewById(R.id.shutter_background).getY() + CameraUtil.dpToPixel(mApp.getActivity(), 5);	
			mRootView.setLayoutParams(layoutParams);

			mBtnBeauty = (ImageView) mRootView.findViewById(R.id.btn_picself_beauty);
			if (!FeatureSwitcher.isBeautyInPicself()) {
				mBtnBeauty.setVisibility(View.GONE);
				mBtnBeauty = null;
			} else {
				mBtnBeauty.setOnClickListener(this);
			}
			mBtnBlur = mRootView.findViewById(R.id.btn_picself_blur);
			mBtnBlur.setOnClickListener(this);
			// Sets the beauty icon from the stored values as soon as the bar exists.
			updateBeautyButton();
		}
	}

	/**
	 * Tears down the bar and the blur panel, then the beauty panel. Going through hideBeauty also
	 * reports onPanelHide(3).
	 */
	private void uninitView() {
		if (mRootView != null) {
			mApp.getAppUi().getModeRootView().removeView(mRootView);
			mRootView = null;
		}
		if (mAllBlurLayout != null) {
			isSeekbarHasShow = false;
			mApp.getAppUi().getModeRootView().removeView(mAllBlurLayout);
			mAllBlurLayout = null;
		}
		if (mBeautyParameterView != null) {
			hideBeauty();
		}
	}

	/**
	 * A queued close of the same panel is dropped before the open is queued, so the panel ends up
	 * open even if a close was still pending.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_picself_blur) {
		  mMainHandler.removeMessages(MESSAGE_HIDE_EXTEND);
		  mMainHandler.sendEmptyMessage(MESSAGE_EXTEND);
		}else if(v.getId() == R.id.btn_picself_beauty){
		  mMainHandler.removeMessages(MESSAGE_HIDE_BEAUTY);
		  mMainHandler.sendEmptyMessage(MESSAGE_BEAUTY);
		}
	}

	/**
	 * Pending opens are cancelled and closes are queued only for panels that are attached.
	 * Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mMainHandler != null) {
		  mMainHandler.removeMessages(MESSAGE_EXTEND);
		  mMainHandler.removeMessages(MESSAGE_BEAUTY);
		  // True only while the blur panel is attached. showBlur, hideBlur, showBeauty and
		  // uninitView keep it in sync.
		  if (isSeekbarHasShow) {
		     mMainHandler.sendEmptyMessage(MESSAGE_HIDE_EXTEND);
		  }
		  if (mBeautyParameterView!=null) {
			 mMainHandler.sendEmptyMessage(MESSAGE_HIDE_BEAUTY);
		   }
		}
		return false;
	}

	private void initBlurUI() {
		mAllBlurLayout = (FrameLayout) mApp.getActivity().getLayoutInflater().inflate(R.layout.prize_blur_seekbar_layout, null);
		mApp.getAppUi().getModeRootView().addView(mAllBlurLayout);
		mAllBlurLayout.setTag("888");
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAllBlurLayout.getLayoutParams();
		View shutterB = mApp.getActivity().findViewById(R.id.shutter_background);
		int[] location = new int[2];
		shutterB.getLocationOnScreen(location);
		// The margin is the root height minus the shutter's top in screen coordinates, plus 1dp.
		// Example: 2000 - 1700 + 3px = 303.
		layoutParams.bottomMargin  = mApp.getAppUi().getModeRootView().getHeight()- location[1] + CameraUtil.dpToPixel(mApp.getActivity(), 1);

		mAllBlurLayout.setLayoutParams(layoutParams);

		mBlurSeekBar = (SeekBar) mAllBlurLayout.findViewById(R.id.seekbar_blur);
		mBlurLevelTextView = (TextView) mAllBlurLayout.findViewById(R.id.seekbar_value_view);
		mBlurViewContainer = (ViewGroup) mAllBlurLayout.findViewById(R.id.blur_layout_container);
		mBlurTitleText = (TextView) mAllBlurLayout.findViewById(R.id.seekbar_blur_title);
		// Runs after the findViewById calls because updateBlurResource uses the container, label
		// and title fields.
		updateBlurResource();

		if (FeatureSwitcher.isNorthAmeric()) {
			TextView title = (TextView) mAllBlurLayout.findViewById(R.id.seekbar_blur_title);
			title.setText(R.string.blur_level);
		}
		// The slider range is 1 to 7. setProgress clamps any stored strength outside that range.
		mBlurSeekBar.setMax(7);
		mBlurSeekBar.setMin(1);
		mBlurSeekBar.setOnSeekBarChangeListener(mBlurSeekBarChangeListener);
		// The listener is registered first, so a setProgress that changes the progress reaches
		// onProgressChanged and onPicSelfChanged.
		initValue();
	}

	/**
	 * Loads the strength held by the app UI into the seek bar and its label. It does nothing
	 * before initBlurUI has assigned mBlurSeekBar.
	 */
	private void initValue() {
		if(mBlurSeekBar!=null){
			mBlurSeekBar.setProgress(mApp.getAppUi().getPicselfieStrength());
			mBlurLevelTextView.setText(""+mApp.getAppUi().getPicselfieStrength());
		}
	}

	private final SeekBar.OnSeekBarChangeListener mBlurSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Fires for user drags and for programmatic setProgress alike. Each time it reports the
		// seek bar's current progress to the callback and updates the label.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mStateCallback!=null) {
				mStateCallback.onPicSelfChanged(getPicselfieStrength());
			}
			mBlurLevelTextView.setText(progress + "");
		}
	};

	/**
	 * mBlurSeekBar is null only before the first initBlurUI, when 7, the slider maximum, is
	 * returned. hideBlur does not clear it, so afterwards this returns the last panel's progress.
	 */
	public int getPicselfieStrength() {
		if(mBlurSeekBar!=null){
			return mBlurSeekBar.getProgress();
		}else{
			return 7;
		}
	}

	/**
	 * All show and hide work funnels through here and runs one message at a time on the main
	 * thread.
	 */
	private class MainHandler extends Handler {

		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			LogHelper.i("", "picselfie msg.what=" + msg.what);
			switch (msg.what) {
			case MESSAGE_SHOW:
				initView();
				break;
			case MESSAGE_HIDE:
				uninitView();
				break;
			case MESSAGE_EXTEND:
				 // While the filter UI is shown, the request is dropped and nothing changes.
				 if (mApp.getAppUi().isFilterShow()) {
					    return;
		         }
				 
				// The beauty panel is removed directly rather than through hideBeauty, so the
				// buttons are not made visible just before showBlur hides them again.
				if(mBeautyParameterView!=null){
					mApp.getAppUi().getModeRootView().removeView(mBeautyParameterView);
					mBeautyParameterView = null;
				}
			    showBlur();
				break;
			case MESSAGE_HIDE_EXTEND:
				hideBlur();
				break;
			case MESSAGE_BEAUTY:
				showBeauty();
				break;
			case MESSAGE_HIDE_BEAUTY:
				hideBeauty();
				break;
			// Both panels are closed, which makes the buttons visible. arg1 == 1 then hides the
			// buttons while settings are shown, and 0 keeps them visible.
			case MESSAGE_SHOW_SETTINGS:
				hideBlur();
				hideBeauty();
				if (msg.arg1==1) {
					if (mBtnBeauty!=null) {
						mBtnBeauty.setVisibility(View.GONE);
					}
					if (mBtnBlur !=null) {
						mBtnBlur.setVisibility(View.GONE);
					}
				}else {
					if (mBtnBeauty!=null) {
						mBtnBeauty.setVisibility(View.VISIBLE);
					}
					if (mBtnBlur !=null) {
						mBtnBlur.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}

	}

	/**
	 * The mode setter loads the key, value and item for the tapped view. For composite,
	 * setCompositeValue also writes that value to all five keys before setUiHightlight highlights
	 * the item and reports it.
	 */
	private View.OnClickListener beautyparameterViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          switch (v.getId()) {
          case R.id.composite_beautiful:
        	setCompositeMode();
        	setCompositeValue(currentValue);
        	break;
          case R.id.smoothing_beautiful:
            setSmoothingMode();
            break;
          case R.id.slimming_beautiful:
            setSlimmingMode();
            break;
          case R.id.catchlight_beautiful:
            setCatchlightMode();
            break;
          case R.id.eyes_enlargement_beautiful:
        	setEyesEnlargementMode();
            break;
          default:
            break;
          }
          // 设置滑动条
          setUiHightlight(v);
        }
      };
    private View initBeautyPameterView() {
      mBeautyParameterView = mApp.getActivity().getLayoutInflater().inflate(R.layout.facebeauty_indicator, null);
      mApp.getAppUi().getModeRootView().addView(mBeautyParameterView);
      mBeautyParameterView.setTag("888");
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBeautyParameterView.getLayoutParams();
      View shutterB = mApp.getActivity().findViewById(R.id.shutter_background);
      int[] location = new int[2];
      shutterB.getLocationOnScreen(location);

      // Square previews under isHX241E use -14dp instead of +1dp, placing the panel lower.
      // Example: a root of 2000 and shutter top of 1700 give 300 + 3px = 303 normally, or 300 -
      // 42px = 258.
      if(FeatureSwitcher.isHX241E()) { // square preview places the beauty controller lower
         Size previewSize = mApp.getAppUi().getPreviewSize();
         if (previewSize.getWidth() == previewSize.getHeight()) {
            layoutParams.bottomMargin  = mApp.getAppUi().getModeRootView().getHeight()- location[1] - CameraUtil.dpToPixel(mApp.getActivity(), 14);
         }else {       
            layoutParams.bottomMargin  = mApp.getAppUi().getModeRootView().getHeight()- location[1] + CameraUtil.dpToPixel(mApp.getActivity(), 1);
         }
      }else {
         layoutParams.bottomMargin  = mApp.getAppUi().getModeRootView().getHeight()- location[1] + CameraUtil.dpToPixel(mApp.getActivity(), 1);     
      }
      int OperationPanelHeight = mApp.getActivity().getResources().getDimensionPixelSize(R.dimen.operation_panel_height);
      // The operation panel height is subtracted next. Example: 303 - 240 gives a final bottom
      // margin of 63.
      layoutParams.bottomMargin  = layoutParams.bottomMargin - OperationPanelHeight;
      mBeautyParameterView.setLayoutParams(layoutParams);

      beautiful_layout = (RelativeLayout)mBeautyParameterView.findViewById(R.id.beautiful_layout);
      beautiful_contain = (RelativeLayout)mBeautyParameterView.findViewById(R.id.beautiful_contain);
      ViewGroup settingsLayout = (ViewGroup) mBeautyParameterView.findViewById(R.id.beautiful_control_layout);
      settingsLayout.setBackgroundColor(mApp.getAppUi().getBackgroundColor());
      compositeBeautiful = (LinearLayout)mBeautyParameterView.findViewById(R.id.composite_beautiful);
      smoothingBeautiful = (LinearLayout)mBeautyParameterView.findViewById(R.id.smoothing_beautiful);
      slimmingBeautiful = (LinearLayout)mBeautyParameterView.findViewById(R.id.slimming_beautiful);
      catchlightBeautiful = (LinearLayout)mBeautyParameterView.findViewById(R.id.catchlight_beautiful);
      eyesEnlargementBeautiful = (LinearLayout)mBeautyParameterView.findViewById(R.id.eyes_enlargement_beautiful);
      mSeekBar = (SeekBar) mBeautyParameterView.findViewById(R.id.beautifu_seekbar);
      mBeautyLevelTextView = (TextView) mBeautyParameterView.findViewById(R.id.seekbar_value_view);
      tintColor(mBeautyLevelTextView,false);
      LogHelper.i("", "visibility: "+mBeautyParameterView.getVisibility()+",slimmingBeautiful: "+slimmingBeautiful+",mSeekBar: "+mSeekBar);
      mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
      compositeBeautiful.setOnClickListener(beautyparameterViewListener);
      smoothingBeautiful.setOnClickListener(beautyparameterViewListener);
      slimmingBeautiful.setOnClickListener(beautyparameterViewListener);
      catchlightBeautiful.setOnClickListener(beautyparameterViewListener);
      eyesEnlargementBeautiful.setOnClickListener(beautyparameterViewListener);
      // setCurrentMode posts its work, so highlighting and seek bar loading run after this method
      // has returned and mBeautyParameterView has been assigned.
      if (mStateCallback!=null) {
    	  setCurrentMode(mStateCallback.getBeautyModeKey());
      }

      return mBeautyParameterView;
    }

    /**
     * Does nothing when given null, for example before any mode setter has run. Otherwise it
     * highlights the item, loads currentValue into the seek bar and reports it with isBeautyMode
     * true only for composite. It then refreshes the icon.
     */
    public void setUiHightlight(View focuseView) {
      // 清楚选中
      // 设置选中
      if(focuseView!=null){
        clearSeletor();
        setSeletor((ViewGroup) focuseView);
        refleshSeakbar();
      if (mStateCallback!=null) {
    	  mStateCallback.onFaceBeautyChanged(currentKey, currentValue, currentKey, "key_composite".equals(currentKey));
	  }
        updateBeautyButton();
      }
	}

	/**
	 * Each item's child 0 is deselected and tinted unselected, and child 1 is tinted unselected.
	 * The panel must already be built, or these fields are null.
	 */
	public void clearSeletor() {
		compositeBeautiful.getChildAt(0).setSelected(false);
		smoothingBeautiful.getChildAt(0).setSelected(false);
		slimmingBeautiful.getChildAt(0).setSelected(false);
		catchlightBeautiful.getChildAt(0).setSelected(false);
		eyesEnlargementBeautiful.getChildAt(0).setSelected(false);

		tintColor(compositeBeautiful.getChildAt(0),false);
		tintColor(smoothingBeautiful.getChildAt(0),false);
		tintColor(slimmingBeautiful.getChildAt(0),false);
		tintColor(catchlightBeautiful.getChildAt(0),false);
		tintColor(eyesEnlargementBeautiful.getChildAt(0),false);

		tintColor(compositeBeautiful.getChildAt(1),false);
		tintColor(smoothingBeautiful.getChildAt(1),false);
		tintColor(slimmingBeautiful.getChildAt(1),false);
		tintColor(catchlightBeautiful.getChildAt(1),false);
		tintColor(eyesEnlargementBeautiful.getChildAt(1),false);
		}

	/**
	 * Marks the item's first child selected and tints its first two children with the selected
	 * color.
	 */
	private void setSeletor(ViewGroup focuseBt) {
		View mainView = focuseBt.getChildAt(0);
		mainView.setSelected(true);
		tintColor(mainView,true);
		View subView = focuseBt.getChildAt(1);
		tintColor(subView,true);
	}

	/**
	 * Mode setters need a non-null mStateCallback. They set currentValue from the callback's stored
	 * value for the key.
	 */
	public void setSmoothingMode() {
	    currentKey = "key_smoothing";
	    currentValue = mStateCallback.getBeautyValueForKey(currentKey);
	    focuseView = smoothingBeautiful;
		step = 1;
	}

	public void setCompositeMode() {
		currentKey = "key_composite";
		currentValue = mStateCallback.getBeautyValueForKey(currentKey);
		focuseView = compositeBeautiful;
		step = 1;
	}

	public void setSlimmingMode() {
		currentKey = "key_slimming";
		currentValue = mStateCallback.getBeautyValueForKey(currentKey);
		focuseView = slimmingBeautiful;
		step = 1;
	}

	public void setCatchlightMode() {
		currentKey = "key_catchlight";
		currentValue = mStateCallback.getBeautyValueForKey(currentKey);
		focuseView = catchlightBeautiful;
		step = 1;
	}

	public void setEyesEnlargementMode() {
		currentKey = "key_eyesEnlargement";
		currentValue = mStateCallback.getBeautyValueForKey(currentKey);
		focuseView = eyesEnlargementBeautiful;
	    step = 1;
	}


	  /**
	   * The key is handled later on the main looper. An unknown key runs no setter, so focuseView
	   * keeps its previous item, or null, which makes setUiHightlight do nothing.
	   */
	  public void setCurrentMode(final String key) {
	       mMainHandler.post(new Runnable() {
             @Override
             public void run() {
               if (key.equals("key_composite")) {
                  setCompositeMode();
               } else if (key.equals("key_smoothing")) {
                  setSmoothingMode();
               } else if (key.equals("key_slimming")) {
                  setSlimmingMode();
               } else if (key.equals("key_catchlight")) {
                  setCatchlightMode();
               } else if (key.equals("key_eyesEnlargement")) {
                  setEyesEnlargementMode();
               }// 设置sub的视图
               setUiHightlight(focuseView);
               LogHelper.i("", "key: "+key+",currentValue: "+currentValue+",mSeekBar: "+mSeekBar);
               // Calls the listener directly so the level label matches the seek bar even when
               // refleshSeakbar's setProgress did not change the progress and so fired no
               // callback.
               seekBarChangeListener.onProgressChanged(mSeekBar, mSeekBar != null ? mSeekBar.getProgress() : 50, false);
             }
           });
         }

    /**
     * Values reach the callback only when a drag ends; onProgressChanged just updates the label.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
    	LogHelper.i("", ""+seekBar.getProgress());
	    // In composite mode, the drag result is written to the composite key and all four
	    // individual keys, and only the last write passes true. The icon follows the progress
	    // directly: dragging to 0 shows the plain icon, and any value above 0 shows the selected
	    // one.
	    if(currentKey.equals("key_composite")){
		  if (mStateCallback!=null) {
	          // 发送到相机
			  mStateCallback.onFaceBeautyChanged(currentKey,seekBar.getProgress(),"key_composite",false);
	          mStateCallback.onFaceBeautyChanged("key_smoothing",seekBar.getProgress(),"key_composite",false);
	          mStateCallback.onFaceBeautyChanged("key_slimming",seekBar.getProgress(),"key_composite",false);
	          mStateCallback.onFaceBeautyChanged("key_catchlight",seekBar.getProgress(),"key_composite",false);
	          mStateCallback.onFaceBeautyChanged("key_eyesEnlargement",seekBar.getProgress(),"key_composite",true);
	          if (seekBar.getProgress() > 0) {
	             mBtnBeauty.setImageResource(R.drawable.svg_button_beauty_select);		
            }else { 
	           mBtnBeauty.setImageResource(R.drawable.svg_button_beauty);
	          }
	     }
	    }else{
		   // Any other key is written once, then the icon is recomputed from the callback's stored
		   // values.
		   if (mStateCallback!=null) {
		       mStateCallback.onFaceBeautyChanged(currentKey,seekBar.getProgress(),currentKey,true);
		    }
		   updateBeautyButton();
	    }
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	mBeautyLevelTextView.setText(progress + "");
      }
    };

    /**
     * Needs the beauty panel to be built, because it writes straight to mSeekBar and the level
     * label.
     */
    public void refleshSeakbar() {
      LogHelper.d(TAG, "reflesh seakbar:" + currentValue);
      mSeekBar.setProgress(currentValue);
      mBeautyLevelTextView.setText(currentValue + "");
    }

    /**
     * Callers run setCompositeMode first, so the first write targets "key_composite". The four
     * individual keys then receive the same value, tagged with the composite mode.
     */
    public void setCompositeValue(int value) {
        if (mStateCallback!=null) {
    	      mStateCallback.onFaceBeautyChanged(currentKey, value, currentKey, false);
    	      mStateCallback.onFaceBeautyChanged("key_smoothing", value, "key_composite", false);
    	      mStateCallback.onFaceBeautyChanged("key_slimming", value, "key_composite", false);
    	      mStateCallback.onFaceBeautyChanged("key_catchlight", value, "key_composite", false);
    	      mStateCallback.onFaceBeautyChanged("key_eyesEnlargement", value, "key_composite", true);
		}
	}

    /**
     * On the main thread the icon is set directly. From any other thread the work is posted to the
     * button, and the run rechecks the button for null. In composite mode the icon shows selected
     * when the composite value is above 0; otherwise it does when any of the four individual
     * values is. Example: composite mode with composite at 0 and smoothing at 5 gives the plain
     * icon.
     */
    public void updateBeautyButton() {
		if (null != mBtnBeauty) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				if (mStateCallback.getBeautyModeKey().equals("key_composite")) {
					if (mStateCallback.getBeautyValueForKey("key_composite") > 0) {
						mBtnBeauty.setImageResource(R.drawable.svg_button_beauty_select);
					} else {
						mBtnBeauty.setImageResource(R.drawable.svg_button_beauty);
					}
				} else {
					if (mStateCallback.getBeautyValueForKey("key_catchlight") > 0
							|| mStateCallback.getBeautyValueForKey("key_smoothing") > 0 
							|| mStateCallback.getBeautyValueForKey("key_slimming") > 0
							|| mStateCallback.getBeautyValueForKey("key_eyesEnlargement") > 0 
							) {
						mBtnBeauty.setImageResource(R.drawable.svg_button_beauty_select);
					} else {
						mBtnBeauty.setImageResource(R.drawable.svg_button_beauty);
					}
				}
			} else if (mBtnBeauty != null) {
				mBtnBeauty.post(new Runnable() {
					@Override
					public void run() {
						if (mBtnBeauty != null) { 
							if (mStateCallback.getBeautyModeKey().equals("key_composite")) {
								if (mStateCallback.getBeautyValueForKey("key_composite") > 0) {
									mBtnBeauty.setImageResource(R.drawable.svg_button_beauty_select);
								} else {
									mBtnBeauty.setImageResource(R.drawable.svg_button_beauty);
								}
							} else {
								if (mStateCallback.getBeautyValueForKey("key_catchlight") > 0
										|| mStateCallback.getBeautyValueForKey("key_smoothing") > 0 
										|| mStateCallback.getBeautyValueForKey("key_slimming") > 0
										|| mStateCallback.getBeautyValueForKey("key_eyesEnlargement") > 0) {
									mBtnBeauty.setImageResource(R.drawable.svg_button_beauty_select);
								} else {
									mBtnBeauty.setImageResource(R.drawable.svg_button_beauty);
								}
							}
						}
					}
				});
			}
		}
	}
    
    /**
     * The callback owns the stored beauty values and the current mode key; this controller reads
     * and writes them only through these methods.
     */
    interface PicSelfieViewCallback {
       public String getBeautyModeKey();
       public int getBeautyValueForKey(String key);
       public void onFaceBeautyChanged(String key,int value,String mode,boolean isBeautyMode);
       public void onPicSelfChanged(int value);
      }

	/**
	 * Replaces any pending settings message, so only the latest show or hide state takes effect.
	 */
	public void showSettings(boolean show){
		LogHelper.i(TAG,"showSettings show="+show);
		mMainHandler.removeMessages(MESSAGE_SHOW_SETTINGS);
		Message message = mMainHandler.obtainMessage(MESSAGE_SHOW_SETTINGS);
		message.arg1 = show?1:0;
		message.sendToTarget();
	}
    
    /**
     * Delegates to the app UI, which chooses the selected or unselected color.
     */
    private void tintColor(View view,boolean isSelect){
    	mApp.getAppUi().tintViewColor(view, isSelect);
    }

    /**
     * Reapplies the theme colors to an open beauty panel and does nothing when it is closed.
     * focuseView must already be set.
     */
    public void updateBeautyResource() {
      if(mBeautyParameterView == null) {
        return;
      }
      clearSeletor();
      setSeletor(focuseView);
      ViewGroup settingsLayout = (ViewGroup) mBeautyParameterView.findViewById(R.id.beautiful_control_layout);
      settingsLayout.setBackgroundColor(mApp.getAppUi().getBackgroundColor());
      tintColor(mBeautyLevelTextView,false);
    }

    /**
     * Reapplies the background and text tint to an open blur panel and does nothing when it is
     * closed.
     */
    public void updateBlurResource() {
      if(mAllBlurLayout == null) {
        return;
      }
      mBlurViewContainer.setBackgroundColor(mApp.getAppUi().getBackgroundColor());
      tintColor(mBlurLevelTextView,false);
      tintColor(mBlurTitleText,false);
    }

}
