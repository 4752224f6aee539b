/*
 * Drives the on-screen controls of a timelapse recording: the stop, pause/resume and slow-down
 * buttons, a text showing elapsed capture time next to the length of the resulting video, a
 * recording indicator, and a quick-switcher picker for the capture speed. showView and hideView
 * post messages 0 and 1 to a handler on the main looper, which inflates or removes the layout.
 * startRecording starts message 2 ticking once a second to refresh the time and stop when storage
 * is full; while paused the tick blinks the text every 500 ms instead. The tick reads views that
 * initView creates, so the layout must be shown before recording starts. User actions go out
 * through TimeLapseViewCallback, and a chosen speed is stored and written to
 * TimeLapseDevice2Controller.VIDEO_FPS as 30 divided by the speed.
 */
package com.mireto.camera.feature.mode.timelapse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediatek.camera.common.ICameraContext;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.common.widget.ScaleAnimationButton;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mediatek.camera.prize.PrizePluginModeManager;
import com.mitaren.prialert.R;

import java.util.Locale;

/**
 * Click handling covers stop, pause/resume, the speed entry icon and the speed options; touch
 * handling is used only for the slow-down button so it can act while held.
 */
public class TimeLapseViewController implements View.OnClickListener, View.OnTouchListener {
    /**
     * Implemented by the owner of the recording; getFrameCount feeds the time display and the
     * other methods receive the button actions.
     */
    interface TimeLapseViewCallback {
        void onStopClicked();

        void onPauseClicked(boolean isPaused);
        
        /**
         * Called with true while the slow-down button is held, and with false on release, on
         * cancel and on every pause or resume.
         */
        void onSlowDown(boolean slowdown);

        /**
         * Frames captured so far; updateTime divides this by 30 to get the resulting video length.
         */
        int getFrameCount();
    }

    private static final LogUtil.Tag TAG = new LogUtil.Tag(TimeLapseViewController
            .class
            .getSimpleName());

    private RelativeLayout mRootView;
    /**
     * elapsedRealtime at the start of the current running segment; reset on start and on each
     * resume.
     */
    private long mStartTime;
    /**
     * Milliseconds recorded in earlier segments, summed at each pause, so paused time is left out
     * of the elapsed time.
     */
    private long mPrePartTime;
    private boolean mIsRecording;
    private boolean mIsPause = false;
    /**
     * Set on the first slow-down press and cleared only by start and stop; once set, updateTime
     * stops deriving elapsed time from the frame count.
     */
    private boolean mHasSlowDown;
    private MainHandler mMainHandler;
    private View mChoiceViewLayout;
    private TimeLapseViewCallback mStateCallback;

    private IApp mApp;
    private ICameraContext mICameraContext;
    private View mShutterRoot;
    private ScaleAnimationButton mBtnStop;
    private ScaleAnimationButton mBtnPauseResume;
    private ImageView mBtnSlowDown;
    private ImageView mRecordIndicator;
    
	/**
	 * TIMELAPSE_VALUES, both icon arrays and mTimelapseImageViews are indexed together. They must
	 * keep the same length and order for each brand variant.
	 */
	private static final int[] TIMELAPSE_VALUES = "BLU".equals(FeatureSwitcher.getBrandCustomerName())? new int[]{4, 10, 60, 120, 480, 960}
	: new int[]{10, 60, 120, 480, 960};
    
    private static final int[] TIMELAPSE_ICONS_NORMAL ="BLU".equals(FeatureSwitcher.getBrandCustomerName())? new int[] {R.drawable.svg_topbar_timelapse4_normal,
			R.drawable.svg_topbar_timelapse10_normal, R.drawable.svg_topbar_timelapse60_normal,
			R.drawable.svg_topbar_timelapse120_normal, R.drawable.svg_topbar_timelapse480_normal,
			R.drawable.svg_topbar_timelapse960_normal}
	: new int[] {R.drawable.svg_topbar_timelapse10_normal, R.drawable.svg_topbar_timelapse60_normal,
			R.drawable.svg_topbar_timelapse120_normal, R.drawable.svg_topbar_timelapse480_normal,
			R.drawable.svg_topbar_timelapse960_normal};
	
	private static final int[] TIMELAPSE_ICONS_SELECT = "BLU".equals(FeatureSwitcher.getBrandCustomerName())? new int[] {R.drawable.svg_topbar_timelapse4_select,
			R.drawable.svg_topbar_timelapse10_select, R.drawable.svg_topbar_timelapse60_select,
			R.drawable.svg_topbar_timelapse120_select, R.drawable.svg_topbar_timelapse480_select,
			R.drawable.svg_topbar_timelapse960_select}
	: new int[] {R.drawable.svg_topbar_timelapse10_select, R.drawable.svg_topbar_timelapse60_select,
			R.drawable.svg_topbar_timelapse120_select, R.drawable.svg_topbar_timelapse480_select,
			R.drawable.svg_topbar_timelapse960_select};
	/**
	 * Filled by initializeTimelapseChoiceView, so its elements are null until the picker has been
	 * opened once.
	 */
	private ImageView[] mTimelapseImageViews = new ImageView[TIMELAPSE_VALUES.length];
    private ImageView mTimelapseEntryView;
    /**
     * Speed multiplier, normally one of TIMELAPSE_VALUES; VIDEO_FPS becomes 30 / speed, so 60
     * gives 0.5 frames per second.
     */
    private int mTimelapseSpeed;
    
    /**
     * Read once when the class loads; when false, no speed entry icon is created and VIDEO_FPS is
     * not set by this class.
     */
    private static boolean IS_SUPPORT_SPEEDSETTING = FeatureSwitcher.isTimelapseSpeedSetting();
    private TextView mTimeTextView;

    public TimeLapseViewController(IApp app, ICameraContext context, TimeLapseViewCallback callback) {
		mApp = app;
		mICameraContext = context;
		// Bound to the main looper so layout changes and ticks run on the UI thread whichever
		// thread calls in.
		mMainHandler = new MainHandler(app.getActivity()
				                             .getMainLooper());
		mStateCallback = callback;
	}

    public void startRecording() {
    	LogHelper.d(TAG, "startRecording mIsRecording=" + mIsRecording);
        // A repeated start is ignored, so counters are not reset in the middle of a recording.
        if (mIsRecording) {
            return;
        }
        // Visibility changes are posted to the UI thread and skipped when the layout has not been
        // inflated.
        if (mShutterRoot != null) {
            mApp.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShutterRoot.setVisibility(View.VISIBLE);
                    mTimeTextView.setVisibility(View.VISIBLE);
                    mRecordIndicator.setImageResource(R.drawable.ic_recording_indicator);
                    mRecordIndicator.setVisibility(View.VISIBLE);
                    mBtnPauseResume.setImageResource(R.drawable.prize_selector_recording_pause);
                    mBtnSlowDown.setEnabled(true);
                }
            });
        }
        mIsRecording = true;
        mHasSlowDown = false;
        // Clearing the counters starts a fresh first segment; sending message 2 now lets the first
        // tick draw the time at once and schedule the next one.
        mPrePartTime = 0;
        mStartTime = SystemClock.elapsedRealtime();
        mIsPause = false;
        mMainHandler.sendEmptyMessage(2);
        mApp.getAppUi().updateCaptureOrVideoState(true,  "recording");
        // The screen stays on until stopRecording turns this off.
        mApp.enableKeepScreenOn(true);
        LogHelper.d(TAG, "startRecording-");
    }

    public void stopRecording() {
    	LogHelper.d(TAG, "stopRecording mIsRecording=" + mIsRecording);
        // Stopping when not recording is a no-op, so the app state and screen-on flag are not
        // reset twice.
        if (!mIsRecording) {
            return;
        }
        // Cancelling the tick ends the loop, which would otherwise reschedule itself and show the
        // time text and indicator again.
        mMainHandler.removeMessages(2);
        if (mShutterRoot != null) {
            mShutterRoot.post(new Runnable() {
                @Override
                public void run() {
                    mShutterRoot.setVisibility(View.GONE);
                    mTimeTextView.setVisibility(View.GONE);
                    mRecordIndicator.setVisibility(View.GONE);
                    mRecordIndicator.setImageResource(R.drawable.ic_recording_indicator);
                    mBtnPauseResume.setImageResource(R.drawable.prize_selector_recording_pause);
                }
            });
        }
        mIsRecording = false;
        mIsPause = false;
        mHasSlowDown = false;
        mMainHandler.removeMessages(2);
        mApp.getAppUi().updateCaptureOrVideoState(false,  "recording");
        mApp.enableKeepScreenOn(false);
        LogHelper.d(TAG, "stopRecording-");
    }

    /**
     * initView only inflates while mRootView is null, so repeated shows add the layout once.
     */
    public void showView() {
        mMainHandler.sendEmptyMessage(0);
    }

    public void hideView() {
        // Dropping a pending show keeps a quick show-then-hide from inflating a layout that is
        // removed right after.
        mMainHandler.removeMessages(0);
        mMainHandler.sendEmptyMessage(1);
    }

    private void updateTime() {
        if (mStateCallback != null) {
            int frameCount = mStateCallback.getFrameCount();
            
            float videoTimeSecond = frameCount / 30.0F;//length of the resulting video played at 30 fps.
            
            int recordTime = 0;
            // At speed 10 without slow-down, elapsed time comes from frames as frameCount /
            // VIDEO_FPS: 45 frames at VIDEO_FPS 3 gives 1.5 s of video and 1.5 × (30 / 3) = 15 s
            // of capture.
            if (!mHasSlowDown && mTimelapseSpeed == 10) {
            	// derive the elapsed capture time from the captured frames
            	recordTime = (int)(videoTimeSecond*(30.0F/TimeLapseDevice2Controller.VIDEO_FPS));
            }else {
            	// Otherwise wall-clock time for the current segment plus earlier segments, cut to
            	// whole seconds.
            	long cur = SystemClock.elapsedRealtime();
				recordTime = (int) ((cur - mStartTime + mPrePartTime) / 1000);
			}
            LogHelper.d(TAG, "updateTime cur=" + SystemClock.elapsedRealtime() + " mStartTime=" + mStartTime
					+ " recordTime=" + recordTime + " mPrePartTime=" + mPrePartTime + " frameCount=" + frameCount
					+ " realtime=" + (SystemClock.elapsedRealtime() - mStartTime + mPrePartTime));
            
            // Splits seconds into fields, e.g. 3725 gives 1, 2 and 5.
            int recordHours = recordTime / 3600;
			int recordMinute = recordTime % 3600 / 60;
			int recordSecond = recordTime % 60;

            // The video length is split the same way, but its seconds stay fractional for the
            // tenths digit.
            int videoHours = (int) (videoTimeSecond / 3600);
            int videoMinute = (int) (videoTimeSecond % 3600 / 60);
            float videoSecond = videoTimeSecond % 60;

            String secondText = String.valueOf(videoSecond);

            // The point and the first digit after it are taken from the float text, so 1.5 gives
            // ".5" and the value is truncated, not rounded; it is appended after the whole
            // seconds.
            int indexOfPoint = secondText.indexOf(".");
            String tenths = secondText.substring(indexOfPoint, indexOfPoint + 2);

            String displayTime;
			// The hours field appears on both sides only once capture time reaches an hour; 15 s
			// of capture and 45 frames show "00:15 -> 00:01.5".
			if(recordHours > 0){
				displayTime = String.format(
						Locale.ENGLISH,
						"%02d:%02d:%02d -> %02d:%02d:%02d",
						recordHours,
						recordMinute,
						recordSecond,
						videoHours,
						videoMinute,
						(int)videoSecond) + tenths;
						
			}else {
				displayTime = String.format(
						Locale.ENGLISH,
						"%02d:%02d -> %02d:%02d",
						recordMinute,
						recordSecond,
						videoMinute,
						(int)videoSecond) + tenths;
			}
            
            mTimeTextView.setText(displayTime);
        }
    }
    
    private void initView() {
    	if(mRootView == null) {
    		// The stored speed is reloaded each time the layout is inflated again after
    		// uninitView.
    		mTimelapseSpeed = PrizePluginModeManager.getTmelapseSpeed(mApp.getActivity().getApplicationContext());
			
            mRootView = (RelativeLayout) mApp.getActivity().getLayoutInflater().inflate(R.layout.timelapse_layout, null);
			mApp.getAppUi().getModeRootView().addView(mRootView);
			
			// On notch screens the overlay is pushed down by the notch height.
			if (FeatureSwitcher.isSupportNotchScreen() && mApp.getAppUi().isNotchScreen()) {
            	ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)mRootView.getLayoutParams();
            	lp.topMargin=(int)mApp.getActivity().getResources().getDimension(R.dimen.notch_screen_height);
            	mRootView.setLayoutParams(lp);
            }
            mShutterRoot = mRootView.findViewById(R.id.timelapse_shutter_root);
            mBtnSlowDown = (ImageView) mRootView.findViewById(R.id.btn_slowdown);
            // Lines the button row up with the app's shutter margin.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mShutterRoot.getLayoutParams();
			param.bottomMargin = mApp.getAppUi().getShutterMarginBottom();
			mShutterRoot.setLayoutParams(param);
			
			// On slow platforms and on those two board platforms the slow-down button is hidden
			// and gets no listener.
			if(FeatureSwitcher.isSlowPlatform() 
				|| "MT6762".equalsIgnoreCase(SystemProperties.get("ro.board.platform"))
				|| "MT6765".equalsIgnoreCase(SystemProperties.get("ro.board.platform"))) {
				mBtnSlowDown.setVisibility(View.GONE);
			} else {
				mBtnSlowDown.setOnTouchListener(this);
			}
            mBtnStop = (ScaleAnimationButton) mRootView.findViewById(R.id.timelapse_stop_shutter);
            mBtnPauseResume = (ScaleAnimationButton) mRootView.findViewById(R.id.btn_pause_resume);
            mRecordIndicator = (ImageView) mRootView.findViewById(R.id.recording_indicator);
            mTimeTextView = (TextView) mRootView.findViewById(R.id.recording_time);
            
            mBtnStop.setOnClickListener(this);
            mBtnPauseResume.setOnClickListener(this);
            
            // VIDEO_FPS is set from the stored speed before recording, e.g. speed 10 gives 3.0;
            // the entry icon shows that speed and opens the picker.
            if(IS_SUPPORT_SPEEDSETTING) {
                TimeLapseDevice2Controller.VIDEO_FPS = 30.0F / mTimelapseSpeed;
                mTimelapseEntryView = (ImageView) mApp.getActivity().getLayoutInflater().inflate(R.layout.hdr_icon, null);
                mTimelapseEntryView.setOnClickListener(this);
                updateTimelapseEntryView(mTimelapseSpeed);
                mApp.getAppUi().addToQuickSwitcher(mTimelapseEntryView, 9);
                mApp.getAppUi().updateQuickSwitcher();
            }
    	}
    }
    
    private void uninitView() {
    	if(mRootView != null) {
			mApp.getAppUi().getModeRootView().removeView(mRootView);
			// Clearing mRootView lets the next showView inflate a new layout; the other view
			// fields keep the old views until then.
			mRootView = null;
		}
		// The entry icon is taken out of the quick switcher, and initView inflates a new one
		// later.
		mApp.getAppUi().hideQuickSwitcherOption();
		if(mTimelapseEntryView != null) {
			mApp.getAppUi().removeFromQuickSwitcher(mTimelapseEntryView);
		}
    }
    
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.timelapse_stop_shutter) {
            if (mStateCallback != null) {
                // A stop within one second of the last start or resume is ignored, and this also
                // applies to the storage-full stop from the tick.
                if (SystemClock.elapsedRealtime() - mStartTime > 1000) {
                	mApp.getAppUi().vibrate();
                    mStateCallback.onStopClicked();
                }
            }
        }else if(v.getId() == R.id.btn_pause_resume) {
        	mIsPause = !mIsPause;
        	LogHelper.d(TAG, "pauseClick mIsPause=" + (mIsPause));
        	if(mIsPause) {
                // The time is drawn before mPrePartTime changes, so the frozen display shows the
                // moment of pausing.
                updateTime();
                mBtnPauseResume.setImageResource(R.drawable.prize_selector_recording_resume);
                mRecordIndicator.setImageResource(R.drawable.ic_pause_indicator);
            }else {
                mBtnPauseResume.setImageResource(R.drawable.prize_selector_recording_pause);
                mRecordIndicator.setImageResource(R.drawable.ic_recording_indicator);
            }
        	if (mStateCallback != null) {
			        // Slow-down is turned off on every pause or resume, and its button stays
			        // disabled and shows normal speed while paused.
			        mStateCallback.onSlowDown(false);
        	    mStateCallback.onPauseClicked(mIsPause);
                mBtnSlowDown.setEnabled(!mIsPause);
                mBtnSlowDown.setImageResource(R.drawable.ic_timelapse_normalspeed);
                // Start at 0, pause at 5000 gives mPrePartTime 5000; resume at 9000 sets
                // mStartTime 9000; at 12000 the time shows (12000 − 9000 + 5000) / 1000 = 8 s.
                if(mIsPause) {
                	mPrePartTime += SystemClock.elapsedRealtime() - mStartTime;
                }else {
                	mStartTime = SystemClock.elapsedRealtime();
                	LogHelper.d(TAG, "updateTime curonClick frameCount=" + mStateCallback.getFrameCount() + " mPrePartTime=" + mPrePartTime + " mStartTime=" + mStartTime);
					// Replaces the 500 ms blink loop with the one-second tick, which shows the
					// text and indicator again.
					mMainHandler.removeMessages(2);
					mMainHandler.sendEmptyMessageDelayed(2, 1* 1000);
                }
            }
        }else if(v.getId() == R.id.hdr_icon) {
        	if(!mIsRecording) {
                initializeTimelapseChoiceView();
                updateChoiceView();
        		mApp.getAppUi().showQuickSwitcherOption(mChoiceViewLayout);
        	}
        }else {
        	// falls back to the first speed when no option view matches
        	int index = 0;
        	for(int i = 0; i < mTimelapseImageViews.length; i++) {
        		if(v.getId() == mTimelapseImageViews[i].getId()) {
        			index = i;
        			break;
        		}
        	}
        	// A changed speed is stored, sets VIDEO_FPS (120 gives 0.25) and updates the entry
        	// icon; the picker closes either way.
        	int speed = TIMELAPSE_VALUES[index];
        	if(mTimelapseSpeed != speed) {
        		mTimelapseSpeed = speed;
                TimeLapseDevice2Controller.VIDEO_FPS = 30.0F / mTimelapseSpeed;
			    PrizePluginModeManager.setTmelapseSpeed(mApp.getActivity().getApplicationContext(), mTimelapseSpeed);
                updateTimelapseEntryView(mTimelapseSpeed);
        	}
        	mApp.getAppUi().hideQuickSwitcherOption();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every event, so this listener gets the whole press, including
        // the later up or cancel.
        if (view.getId() == R.id.btn_slowdown) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mStateCallback != null) {
			        mStateCallback.onSlowDown(true);
			        // mHasSlowDown is set only when a callback exists, but the icon changes in
			        // either case.
			        mHasSlowDown = true;
		        }
                mBtnSlowDown.setImageResource(R.drawable.ic_timelapse_slowspeed);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            	if (mStateCallback != null) {
			        mStateCallback.onSlowDown(false);
		        }
                mBtnSlowDown.setImageResource(R.drawable.ic_timelapse_normalspeed);
            }
        }
        return true;
    }
    
    private void updateTimelapseEntryView(int value) {
    	LogHelper.d(TAG, "updateTimelapseEntryView value:" + value);
    	// Before the entry icon exists, e.g. when speed setting is off, no icon update is made.
    	if(mTimelapseEntryView == null) {
    		LogHelper.d(TAG, "updateTimelapseEntryView null return");
    		return;
    	}
    	int index = findIndex(value);
    	mTimelapseEntryView.setImageResource(TIMELAPSE_ICONS_NORMAL[index]);
    }
    
    /**
     * Position of a speed in TIMELAPSE_VALUES, or 0 when absent: 480 gives 4 with the six-value
     * list and 3 with the five-value list.
     */
    private int findIndex(int value) {
    	for(int i = 0; i < TIMELAPSE_VALUES.length; i++) {
    		if(value == TIMELAPSE_VALUES[i]) {
    			return i;
    		}
    	}
    	return 0;
    }
    
    private void initializeTimelapseChoiceView() {
        // Inflated once and reused. The brand selects both the layout and how many slots are
        // filled, matching the array lengths.
        if (mChoiceViewLayout == null) {
            ViewGroup root = mApp.getAppUi().getModeRootView();
            if("BLU".equals(FeatureSwitcher.getBrandCustomerName())) {
                mChoiceViewLayout = mApp.getActivity().getLayoutInflater().inflate(R.layout.timelapse_option_blue, root, false);
                mTimelapseImageViews[0] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_4);
                mTimelapseImageViews[1] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_10);
                mTimelapseImageViews[2] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_60);
                mTimelapseImageViews[3] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_120);
                mTimelapseImageViews[4] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_480);
                mTimelapseImageViews[5] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_960);
            } else {
                mChoiceViewLayout = mApp.getActivity().getLayoutInflater().inflate(R.layout.timelapse_option, root, false);
                mTimelapseImageViews[0] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_10);
                mTimelapseImageViews[1] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_60);
                mTimelapseImageViews[2] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_120);
                mTimelapseImageViews[3] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_480);
                mTimelapseImageViews[4] = (ImageView) mChoiceViewLayout.findViewById(R.id.timelapse_960);
            }
            
            for(int i = 0; i < mTimelapseImageViews.length; i++) {
            	mTimelapseImageViews[i].setOnClickListener(this);
            }
            
            // Notch screens get a top margin of notch height plus 4 dp; screen type 3 gets a left
            // margin of the hole margin plus 4 dp instead.
            if (FeatureSwitcher.isSupportNotchScreen() && mApp.getAppUi().isNotchScreen()) {
            	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mChoiceViewLayout.getLayoutParams();
            	int margin = (int)mApp.getActivity().getResources().getDimension(R.dimen.notch_screen_height);
            	margin += CameraUtil.dpToPixel(mApp.getActivity(), 4);
            	lp.topMargin = margin;
            	mChoiceViewLayout.setLayoutParams(lp);
            }else if(FeatureSwitcher.getScreenType() == 3){
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mChoiceViewLayout.getLayoutParams();
                int margin = (int)mApp.getActivity().getResources().getDimension(R.dimen.prize_hole_screen_margin);
                margin += CameraUtil.dpToPixel(mApp.getActivity(), 4);
            	lp.leftMargin = margin;
            	mChoiceViewLayout.setLayoutParams(lp);
            }
	    }
    }

    /**
     * Gives the current speed its selected icon and every other option its normal icon, by shared
     * index.
     */
    private void updateChoiceView() {
    	int index = findIndex(mTimelapseSpeed);
    	for(int i = 0; i < mTimelapseImageViews.length; i++) {
    		if(i == index) {
	            mTimelapseImageViews[i].setImageResource(TIMELAPSE_ICONS_SELECT[i]);
	    	}else {
	    		mTimelapseImageViews[i].setImageResource(TIMELAPSE_ICONS_NORMAL[i]);
	    	}
    	}
    }

    private class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 inflates, 1 removes, and 2 is the recording tick.
            switch (msg.what) {
            case 0:
                initView();
                break;

            case 1:
                uninitView();
                break;

            case 2:
                // Removing queued copies first keeps a single loop running even after several
                // sends.
                mMainHandler.removeMessages(2);
                if (mIsPause){
                    // blink the time and indicator while paused
                    if (mTimeTextView.getVisibility() == View.GONE){
                        mTimeTextView.setVisibility(View.VISIBLE);
                        mRecordIndicator.setVisibility(View.VISIBLE);
                    } else {
                        mTimeTextView.setVisibility(View.GONE);
                        mRecordIndicator.setVisibility(View.GONE);
                    }
                    // The loop keeps running while paused, so no new message is needed when
                    // recording resumes.
                    mMainHandler.sendEmptyMessageDelayed(2, 500);
                } else {
                    // The next tick is queued before the update, so the loop keeps going at
                    // one-second steps.
                    mMainHandler.sendEmptyMessageDelayed(2, 1 * 1000);
                    updateTime();
                    mTimeTextView.setVisibility(View.VISIBLE);
                    mRecordIndicator.setVisibility(View.VISIBLE);
                    // Storage is checked on each running tick; the stop goes through performClick
                    // so it takes the same path as a user press, including vibration.
                    if (mICameraContext.getStorageService().getRecordStorageSpace() <= 0) {
                        LogHelper.e(TAG, "timelapse storage is full");
                        mBtnStop.performClick();
                    }
                }
                break;
            }
        }
    }
}
