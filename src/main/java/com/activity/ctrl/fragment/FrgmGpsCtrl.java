/*
 * Builds and lays out a flight-control screen: a top status bar, a left column of flight buttons,
 * a right shoot panel, two stick sliders with trim bars, a gimbal slider and two hidden seek bars.
 * Taps and slider changes are passed to a host-supplied GpsListener, and the host pushes drone
 * state back through setters for battery, signal, satellite count, record state and take-off
 * state. A background PollThread, started in onCreate and stopped in onDestroy, wakes every 25 ms
 * to refresh the centre badge and to clear short-lived press flags kept in the buttons' extra
 * fields. buildControl reads the two sliders according to ctrlMode and writes them into a
 * FlightProtocol control state. The control mode and both trims are stored through PrefStore.
 */
package com.activity.ctrl.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activity.album.ActAlbum;
import com.activity.basic.FrgmBasic;
import com.almeDor.lxHraeSlider;
import com.almeDor.lxImg;
import com.almeDor.lxPathView;
import com.almeDor.lxPtzSlider;
import com.almeDor.lxTrimSlider;
import com.mjx.deercgo.R;
import com.velneRia.lxFlySetView;
import com.velneRia.lxTextImg;

import java.util.Locale;

import unnamed.AppLog;
import unnamed.CameraDevice;
import unnamed.FlightData;
import unnamed.FlightProtocol;
import unnamed.IconSpan;
import unnamed.PlayerManager;
import unnamed.UiUtils;
import unnamed.PrefStore;
import unnamed.ViewFactory;

/**
 * Passes itself as the click, slider, path and trim callback to every view it creates in
 * onCreateViews, so all of those events arrive in the methods below.
 */
public class FrgmGpsCtrl extends FrgmBasic implements View.OnClickListener, lxHraeSlider.Listener, lxPathView.Listener, lxTrimSlider.Listener {

	public static final String LOG_TAG = "FrgmCtrl";

	public boolean blinkState = false;

	/**
	 * Callbacks to the host; each call site in this class checks listener for null first, so with
	 * no listener set, taps change only local view state.
	 */
	public interface GpsListener {

		/**
		 * Its return value becomes videoBtn's selection in setVideoRecording, so returning false
		 * leaves the video button unselected.
		 */
		boolean onRecordVideo(boolean s, int mode);

		void onMenuClose(boolean open);

		void onVrMode(boolean b);

		void onStickHold(boolean b);

		void onFunClick(boolean b);

		void onGoHome(boolean b);

		void onRecClick(int type);

		void onSettingsClick();

		void onTakeoffClick(boolean b);

		void onParamClick(boolean b);

		/**
		 * Polled about every 500 ms by PollThread and passed to UiUtils.formatDuration.
		 */
		long getRecordTime();

		void onLockClick(boolean b);

		boolean onCtrlStop();

		/**
		 * A true result makes requestMirror store the requested value in mirrorBtn.locked.
		 */
		boolean onMirror(boolean b, boolean b1);

		/**
		 * A true result makes requestSwitch call onPending with the same value.
		 */
		boolean onSwitchRequest(boolean b);

		/**
		 * Both values are seek-bar progress divided by PROGRESS_SCALE, so with SeekBar's default
		 * maximum of 100 each lies between 0 and 1.
		 */
		void onSeekChanged(float horizontal, float vertical);

		/**
		 * Read once in onCreateViews as horizontal and vertical fractions for the two seek bars.
		 */
		PointF getSeekPositions();

		boolean isTfRecording();

		/**
		 * Its result sets photoBtn.extra to 1 or 0, and PollThread clears a 1 about a second
		 * later.
		 */
		boolean onTakePhoto();

		boolean isCtrlEnabled();
	}

	/**
	 * PrefStore keys; the speed and mode are read back as Integer (defaults 0 and 2), the two
	 * trims as Float.
	 */
	public static final String CTRL_SPEED_KEY = "eCtrlSpeedKey";
	public static final String CTRL_MODE_KEY = "eCtrlModeKey";
	public static final String TRIM_ELEV_KEY = "eTrimElevKey";
	public static final String TRIM_AILE_KEY = "eTrimAileKey";


	public static final boolean DEBUG_OFF = false;
	
	public static final boolean ENABLE_ON_CREATE = true;
	public static final boolean USE_GPS_MODE = false;
	public static final boolean SHOW_DEBUG = false;
	public static final boolean ALWAYS_LOCKED = false;

	// fixed
	public static final int REFRESH_INTERVAL_MS = 500;
	/**
	 * Scale between 0..1 fractions and integer progress: a fraction of 0.99 becomes progress 99.
	 */
	public static final int PROGRESS_SCALE = 100;
	/**
	 * Idle value for the press flags, the game commands and pendingFlag; PollThread resets flags
	 * to it once they expire.
	 */
	public static final int INITIAL_STATE = 0;

	/**
	 * Mode shown on the fun button
	 */
	public enum FunMode {

		Nil,

		Follow,

		Point;

		/**
		 * Builds a new array on each call, in declaration order.
		 */
		public static FunMode[] all() {
			return new FunMode[]{FunMode.Nil, FunMode.Follow, FunMode.Point};
		}
	}

	/**
	 * Runs off the UI thread yet reads and resets fields of the enclosing fragment directly; view
	 * changes are posted with runOnUiThread.
	 */
	public class PollThread extends Thread {

		public boolean stopped = false;

		/**
		 * One-element arrays so checkTimeout can update the caller's timestamp in place.
		 */
		public long[] lastLinkTimes = {0L};
		public long[] lastGpsTimes = {0L};
		public long[] lastVideoTimes = {0L};
		public long[] lastPhotoTimes = {0L};
		public long[] lastRecTimes = {0L};

		/**
		 * Each holds the last loop time at which its flag was idle, so a flag expires a fixed time
		 * after it was set. Example: takeoffBtn.extra becomes 1 just after endTime was stamped at
		 * 4980; it is cleared on the first loop after 5980.
		 */
		public long endTime = 0;
		public long homeTime = 0;
		public long refreshTime = 0;
		public long lampTime = 0;
		public long lockTime = 0;
		public long leftTime = 0;
		public long rightTime = 0;
		public Activity activity;

		/**
		 * While img is unselected it stamps now into pArray[0]; once it has been selected for more
		 * than delta ms past that stamp, it is deselected on the UI thread. Example: last
		 * unselected at 1000 with delta 3000 means it is cleared on the first check after 4000.
		 */
		public final void checkTimeout(lxImg img, long[] pArray, long delta) {
			if (img == null || pArray == null) {
				return;
			}
			long now = System.currentTimeMillis();
			if (img.getSel()) {
				if ((now - pArray[0]) > delta) {
					clearSel(img);
				}
			} else {
				pArray[0] = now;
			}
		}

		public final void clearSel(final lxImg img) {
			if (img == null) {
				return;
			}
			// setSel touches a view, so it is posted to the UI thread instead of run on this
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					img.setSel(false);
				}
			});
		}

		public PollThread(@NonNull Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {

			long now;

			// The loop ends when stopPoll sets stopped or interrupts the sleep.
			while (!stopped) {
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					// An interrupt from stopPoll ends the thread at once rather than finishing the
					// pass.
					return;
				}
				// While hidden, no timestamps advance, so a flag that was set before hiding may
				// expire on the first pass after the fragment shows again.
				if (!isShowing()) {
					continue;
				}
				now = System.currentTimeMillis();
				if (null != activity) {
					// With the 25 ms sleep, the badge refresh runs roughly every 500 ms, about one
					// pass in twenty.
					if ((now - refreshTime) > REFRESH_INTERVAL_MS) {
						refreshTime = now;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// -1 when no listener is set.
								long position = (null != listener ? listener.getRecordTime() : -1);
								String text = UiUtils.formatDuration(position);
								//
								boolean rec = (null != listener) ? listener.isTfRecording() : false;
								//
								final String headText = (rec ? "TF" : "");
								// tail becomes "-" only when recording with a positive position;
								// tail and text decide visibility but are not displayed.
								String tail = rec ? "-" : "";
								if (!(position > 0 && rec)) {
									tail = "";
								}

								// Visibility is decided on the joined strings, yet only headText
								// is handed to setCenterText.
								boolean vsb = !TextUtils.isEmpty(headText + tail + text);
								//
								setCenterText(vsb, headText);
							}
						});
					}
				}

				// takeoff press flag expires after 1s
				if (takeoffBtn.extra != INITIAL_STATE) {
					// endTime was stamped on the last idle pass, so the second is counted from
					// when the flag was set, to within one 25 ms tick.
					if ((now - endTime) > 1000) {
						takeoffBtn.extra = INITIAL_STATE;
					}
				} else {
					endTime = now;
				}

				// photo press flag expires after 1s
				if (photoBtn.extra != INITIAL_STATE) {
					if ((now - lampTime) > 1000) {
						photoBtn.extra = INITIAL_STATE;
					}
				} else {
					lampTime = now;
				}
				// lock press flag expires after 1s
				if (lockBtn.extra != INITIAL_STATE) {
					if ((now - lockTime) > 1000) {
						lockBtn.extra = INITIAL_STATE;
					}
				} else {
					lockTime = now;
				}

				// commands expire after 2s
				if (leftCmd != INITIAL_STATE) {
					// leftTime and rightTime play the same role for the two game commands, with a
					// 2 s limit instead of 1 s.
					if ((now - leftTime) > 2000) {
						leftCmd = INITIAL_STATE;
					}
				} else {
					leftTime = now;
				}
				if (rightCmd != INITIAL_STATE) {
					if ((now - rightTime) > 2000) {
						rightCmd = INITIAL_STATE;
					}
				} else {
					rightTime = now;
				}
				//
				if (pendingFlag != INITIAL_STATE) {
					lastPhotoTimes[0] = now;
				} else {
					lastVideoTimes[0] = now;
				}

				// lamp press flag expires after 1s
				if (lampBtn.extra != INITIAL_STATE) {
					// The lamp flag is timed with homeTime; requestLamp sets it, and buildControl
					// reads it as isLightOn until it is cleared here.
					if ((now - homeTime) > 1000) {
						lampBtn.extra = INITIAL_STATE;
					}
				} else {
					homeTime = now;
				}

			}
		}
	}

	/**
	 * Set by the host; while null, taps update only this fragment's views.
	 */
	public GpsListener listener = null;

	/**
	 * The indentation of these fields mirrors view parenting: children of rootLayout, then
	 * bottomLayout and its sliderLayout and shootLayout, then topMenuLayout.
	 */
	public FrameLayout rootLayout = null;
		
		public View dimView = null;
		public lxImg homeBtn = null;
		public lxImg eyeBtn = null;
		public lxImg settingsBtn = null;
		public TextView noLinkText = null;
		public lxImg noHeadBtn = null;

		public lxTextImg gpsText;
		public lxTextImg planeBattery;
		public lxTextImg rockerBattery;
		public lxTextImg ctrlSignal;
		public lxTextImg wifiSignal;

		public FrameLayout topMenuLayout = null;
			public lxImg menuCloseBtn = null;
			public lxImg vr3dBtn = null;
			public lxImg mirrorBtn = null;
			public View menuMaskTop;
			public View menuMaskBottom;

		public FrameLayout bottomLayout = null;
			public TextView stateText = null;
		
			public FrameLayout sliderLayout = null;
				public lxPathView pathView = null;
				public lxHraeSlider hrSlider = null;
				public lxHraeSlider eaSlider = null;
			public lxTrimSlider elevTrim = null;
			public lxTrimSlider aileTrim = null;
			public lxPtzSlider ptzSlider = null;

			public lxImg lampBtn = null;
			public lxImg recBtn = null;
			
			public lxImg funBtn = null;
			public lxImg goHomeBtn = null;
			public lxImg takeoffBtn = null;
			
			public lxImg lockBtn = null;

			public lxImg albumBtn = null;
			public FrameLayout shootLayout = null;
				public lxImg switchBtn = null;
				public lxImg photoBtn = null;
				public lxImg videoBtn = null;
				public lxImg paramBtn = null;

			public TextView tipText = null;
			public TextView lowTipText = null;
			public TextView centerText = null;
			
	// test
	public SeekBar leftSeek = null;
	public SeekBar rightSeek = null;

	public boolean ready = false;

	/**
	 * Only a released drag reports, and it sends both bars together rather than just the one that
	 * moved.
	 */
	public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			if (listener != null) {
				listener.onSeekChanged((float) leftSeek.getProgress() / PROGRESS_SCALE, (float) rightSeek.getProgress() / PROGRESS_SCALE);
			}
		}
	};

	/**
	 * Filled in by layoutViews; they stay 0 until the first layout pass.
	 */
	public float gapSize = 0.0f;
	public float bottomBtnSize = 0.0f;
	public float topBtnSize = 0.0f;
	public float iconSize = 0.0f;
	public float shadowOffset = 0.0f;
	public float textBtnSize = 0.0f;
	public float rowHeight = 0.0f;

	/**
	 * applyCtrlMode only ever stores 1 or 2, while the slider pickers below also handle 3 and 4.
	 */
	public int ctrlMode = 2;

	public final PointF stickPos = new PointF(0, 0);
	public final FlightData.Status flightData = new FlightData.Status();
	
	public int pendingFlag = INITIAL_STATE;


	public long gestureStartTime = 0;
	public long lastTapTime = 0;
	public long lastSendTime = 0;

	public boolean firstFrame = true;

	public long lastKeyTime = 0;

	/**
	 * -2 differs from any record state a status carries, so the first usable status always updates
	 * the video button.
	 */
	public int lastGpsCount = -2;
	public int lastGpsFlag = -2;

	public int spareState = 0;

	/**
	 * Icon i replaces the placeholder *(i+1) in setGestureTip.
	 */
	public final int[] gestureIcons = {
			R.mipmap.gesture_yes,
			R.mipmap.gesture_zhang,

	};

	// game command
	public int leftCmd = 0;
	public int rightCmd = 0;

	public int stateTipId = INITIAL_STATE;

	/*------------------------------------------------------------------------------------------*/
	public int lastState = -1;

	public PollThread pollThread = null;

	/**
	 * Asks the listener to stop recording with mode 0 and clears the stick before the base class
	 * pauses.
	 */
	@Override
	public void onPause() {
		//
		setVideoRecording(false, 0);

		ignoreLink(false);

		resetStick();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startPoll();

		resetTimers();
	}

	@Override
	public void onDestroy() {
		stopPoll();
		super.onDestroy();
	}

	/**
	 * After stopPoll nulls the field, a later call builds a fresh thread.
	 */
	private void startPoll() {
		if (null == pollThread) {
			// The poll thread is created in onCreate, so activity must already be set.
			// startPoll does nothing while a thread exists.
			pollThread = new PollThread(activity);
			pollThread.start();
		}
	}

	/**
	 * Setting stopped alone would let the thread finish its current 25 ms sleep; the interrupt
	 * ends that sleep at once. Dropping the reference lets startPoll create a new thread.
	 */
	private void stopPoll() {
		if (null != pollThread) {
			pollThread.stopped = true;
			pollThread.interrupt();
			pollThread = null;
		}
	}

	/**
	 * 重置时间
	 */
	public void resetTimers() {
		firstFrame = true;
		lastSendTime = 0;
		lastTapTime = 0;

	}

	public boolean isLinked() {
		return false;
	}

	private void ignoreLink(boolean linked) {

	}

	private void ignoreModeChange(int state) {

	}

	private void ignoreFlag(boolean linked) {

	}

	private void ignoreMode2(boolean linked) {

	}

	public void ignoreSave(boolean linked) {

	}

	private void ignoreState(boolean linked) {

	}

	/**
	 * Sets the lock flag to 1 whatever locked is; buildControl sends it as isLock until PollThread
	 * clears it about a second later.
	 */
	public void lockState(boolean locked) {
		lockBtn.extra = 1;
	}

	private void refreshSliders() {
		pickSliderA();
	}

	public float getStickX() {
		return stickPos.x;
	}

	public float getStickY() {
		return stickPos.y;
	}

	public void toggleSwitch(boolean b) {
		setSwitchMode(b);
	}

	public void onPending(boolean command) {

	}

	public void onTelemetry(PlayerManager.SdkType type) {

	}

	/**
	 * Requests the opposite of the current selection; the button's final state still depends on
	 * the listener's answer in setVideoRecording.
	 */
	public void toggleVideo(int state) {
		boolean val = !videoBtn.getSel();
		setVideoRecording(val, state);
	}

	public void setStickActive(boolean active) {

	}

	private void showPathView(boolean visible) {
		clearState();
		refreshSliders();
		pathView.setVisibility(visible ? View.VISIBLE : View.GONE);
		resetStick();
	}

	private void clearState() {

	}

	private void idleHook() {

	}

	/**
	 * Views are created first, then the saved mode and trims are applied, panels are hidden and
	 * the seek bars are added; ready stays false until all of this is done, so isReady reports
	 * false during construction.
	 */
	@Override
	public void onCreateViews(final ViewGroup root) {
		ready = false;

		root.setBackgroundColor(Color.TRANSPARENT); // 透明

		rootLayout = ViewFactory.addFrameLayout(activity, root, Integer.MIN_VALUE);
				
				homeBtn = ViewFactory.addImageButton(activity, rootLayout, false, R.mipmap.home_nor, R.mipmap.home_sel, this);
				eyeBtn = ViewFactory.addImageButton(activity, rootLayout, false, R.mipmap.topmenueyeclose_nor, R.mipmap.topmenueyeclose_sel, this);
				noLinkText = ViewFactory.addTextView(activity, rootLayout, "无人机未连接", Color.WHITE, -1, null);
				dimView = ViewFactory.addFrameLayout(activity, rootLayout, 0x30ffffff);
				noHeadBtn = ViewFactory.addImageButton(activity, rootLayout, false, R.mipmap.nohead_icon, R.mipmap.nohead_icon, this);

				gpsText = createTextImg(activity, rootLayout, "N/A", Color.WHITE, R.mipmap.topgpssing_off, R.mipmap.topgpssing_on);
				planeBattery = createTextImg(activity, rootLayout, null, Color.TRANSPARENT, R.mipmap.topplanebattery_0, R.mipmap.topplanebattery_1, R.mipmap.topplanebattery_2, R.mipmap.topplanebattery_3, R.mipmap.topplanebattery_4);
				rockerBattery = createTextImg(activity, rootLayout, null, Color.TRANSPARENT, R.mipmap.toprockerbattry_0, R.mipmap.toprockerbattry_1, R.mipmap.toprockerbattry_2, R.mipmap.toprockerbattry_3, R.mipmap.toprockerbattry_4);
				ctrlSignal = createTextImg(activity, rootLayout, null, Color.TRANSPARENT, R.mipmap.topctrlsing_0, R.mipmap.topctrlsing_3);
				wifiSignal = createTextImg(activity, rootLayout, null, Color.TRANSPARENT, R.mipmap.topwifi_0, R.mipmap.topwifi_1, R.mipmap.topwifi_2, R.mipmap.topwifi_3, R.mipmap.topwifi_4);

				settingsBtn = ViewFactory.addImageButton(activity, rootLayout, false, R.mipmap.topset_nor, R.mipmap.topset_sel, this);

				rockerBattery.setVisibility(View.GONE);

				// bottomLayout, topMenuLayout and centerText are added to root after rootLayout,
				// so they come later among root's children.
				bottomLayout = ViewFactory.addFrameLayout(activity, root, 0);
					//
					stateText = ViewFactory.addTextView(activity, bottomLayout, null, -1, -1, null);
                    //
                    sliderLayout = ViewFactory.addFrameLayout(activity, bottomLayout, 0);
                        pathView = createPathView(activity, sliderLayout, this);
                        hrSlider = ViewFactory.addHraeSlider(activity, sliderLayout, 0.0f, PROGRESS_SCALE, this);
                        eaSlider = ViewFactory.addHraeSlider(activity, sliderLayout, 0.0f, PROGRESS_SCALE, this);
                    //
                    elevTrim = ViewFactory.addTrimSlider(activity, sliderLayout, this);
                    aileTrim = ViewFactory.addTrimSlider(activity, sliderLayout, this);
                    //
                    ptzSlider = new lxPtzSlider(activity);
					bottomLayout.addView(ptzSlider);
					//
					tipText = ViewFactory.addTextView(activity, bottomLayout, "", 0xffff6666, 0, null);
					//
					tipText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					//
					lowTipText = ViewFactory.addTextView(activity, bottomLayout, getString(R.string.lowTipText), Color.RED, 0, null);
					//
                    lampBtn = ViewFactory.addImageButton(activity, bottomLayout, false, R.mipmap.lamp_nor, R.mipmap.lamp_sel, this);
                    recBtn = ViewFactory.addImageButton(activity, bottomLayout, false, R.mipmap.mailnul_sel, R.mipmap.mailnul_nor, this);
                    //
                    lockBtn = ViewFactory.addImageButton(activity, bottomLayout, false, R.mipmap.ctrl_lock_nor, R.mipmap.ctrl_lock_sel, this);
                    //
                    goHomeBtn = ViewFactory.addImageButton(activity, bottomLayout, false, R.mipmap.gohome_nor, R.mipmap.gohome_sel, this);
                    takeoffBtn = ViewFactory.addImageButton(activity, bottomLayout, false, R.mipmap.takeoff_nor, R.mipmap.takeoff_sel, this);
                    //
                    funBtn = ViewFactory.addImageButton(activity, bottomLayout, false, R.mipmap.menufun_nor, R.mipmap.menufun_sel, this);

                    //
                    shootLayout = ViewFactory.addFrameLayout(activity, bottomLayout, 0x80880000);
                        //
                        switchBtn = ViewFactory.addImageButton(activity, shootLayout, false, R.mipmap.swprbtn_nor, R.mipmap.swprbtn_sel, this);
                        photoBtn = ViewFactory.addImageButton(activity, shootLayout, false, R.mipmap.pic_nor, R.mipmap.pic_sel, this);
                        videoBtn = ViewFactory.addImageButton(activity, shootLayout, false, R.mipmap.video_nor, R.mipmap.video_sel, this);
                        //
                        paramBtn = ViewFactory.addImageButton(activity, shootLayout, false, R.mipmap.parameter_l, R.mipmap.parameter_h, this);
                        //
                        albumBtn = ViewFactory.addImageButton(activity, shootLayout, false, R.mipmap.album_nor, R.mipmap.album_sel, this);
                        //

                        //
                        paramBtn.setVisibility(View.GONE);
                        setTopRounding(false);

				topMenuLayout = ViewFactory.addFrameLayout(activity, root, Integer.MIN_VALUE);
				menuMaskTop = ViewFactory.addFrameLayout(activity, topMenuLayout, 0x80ffffff);
				menuMaskBottom = ViewFactory.addFrameLayout(activity, topMenuLayout, 0x80ffffff);
				menuCloseBtn = ViewFactory.addImageButton(activity, topMenuLayout, false, R.mipmap.topmenuclose_nor, R.mipmap.topmenuclose_sel, this);
				vr3dBtn = ViewFactory.addImageButton(activity, topMenuLayout, false, R.mipmap.gps_vr3d_nor, R.mipmap.gps_vr3d_sel, this);
				mirrorBtn = ViewFactory.addImageButton(activity, topMenuLayout, false, R.mipmap.gps_mirror_nor, R.mipmap.gps_mirror_sel, this);

					//
					centerText = ViewFactory.addTextView(activity, root, "", -1, 0, null);

		// Restores the saved mode; any stored value other than 1 ends up as mode 2.
		applyCtrlMode((Integer) PrefStore.get(activity, CTRL_MODE_KEY, 2));
		
		setTrimVisible(false);
		setSliderPanel(false);
		showTopMenu(false);
		hideTrimPanel();
		
		// A trim with no saved value starts at its slider's middle value.
		aileTrim.setValue((Float) PrefStore.get(activity, TRIM_AILE_KEY, aileTrim.getMidValue()));
		elevTrim.setValue((Float) PrefStore.get(activity, TRIM_ELEV_KEY, elevTrim.getMidValue()));
		
		takeoffBtn.extra = INITIAL_STATE;
		lockBtn.extra = INITIAL_STATE;
		stateTipId = INITIAL_STATE;
		
		//
		root.addView(leftSeek = new SeekBar(activity));
		leftSeek.setOnSeekBarChangeListener(seekListener);
		root.addView(rightSeek = new SeekBar(activity));
		rightSeek.setOnSeekBarChangeListener(seekListener);
        //
		PointF posf;
		if (null != listener) {
			posf = listener.getSeekPositions();
		} else {
			// Without a listener the bars start at progress 99 and 90.
			posf = new PointF(0.99f, 0.90f);
		}
		setSeekPositions(posf.x, posf.y);
		//
		leftSeek.setVisibility(View.GONE);
		rightSeek.setVisibility(View.GONE);
		//
		ptzSlider.setVisibility(View.GONE);

        lowTipText.setVisibility(View.GONE);
        lampBtn.setVisibility(View.GONE);
        recBtn.setVisibility(View.GONE);
        lockBtn.setVisibility(View.GONE);

        //
		topMenuLayout.setVisibility(View.GONE);

        //
		noHeadBtn.setVisibility(View.GONE);
        //
        takeoffBtn.setVisibility(View.VISIBLE);
        //
		PrefStore.get(activity, "DebugTxetKey", Boolean.FALSE);
		tipText.setVisibility(View.GONE);
		//
		setSwitchMode(false);

        //
		ready = true;
	}

	@Override
	public boolean onBackPressed() {
		// Finishes the activity whatever the base class returns, then passes that result on.
		boolean b = super.onBackPressed();
		finishActivity();
		return b;
	}

	private void finishActivity() {
		activity.finish();
	}

	/**
	 * Mode 2 selects the two-stick layout 2; any other value selects mode 1.
	 */
	public void onModeChanged(int mode) {
		setCtrlMode(mode == 2);
	}

	@Override
	public void onClick(View view) {

		if (view == homeBtn) {
			finishActivity();
		}
        else if (view == lockBtn) {
            if( null != listener ) {
                listener.onLockClick(!lockBtn.getSel());
            }
        }
		else if (view == menuCloseBtn) {
			// Passes true on every tap, so this button only opens the menu.
			setMenuOpen(true);
		}
        //
		else if (view == mirrorBtn) {
			requestMirror(!mirrorBtn.locked, true);
		}
        //
		else if (view == vr3dBtn) {
			showTopMenu(false);
			setVrMode(!vr3dBtn.getSel());
		}
		//
		else if (view == eyeBtn) {
			showTopMenu(!eyeBtn.getSel());
		}
        // 返航
		else if (view == goHomeBtn) {
			notifyGoHome(!goHomeBtn.getSel());
		}
        // 起飞/降落
		else if (view == takeoffBtn) {
			notifyTakeoff(!takeoffBtn.getSel());
		}
		// 切换拍照/录像
		else if (view == switchBtn) {
			setSwitchMode(!switchBtn.getSel());
		}
		// 照相
		else if (view == photoBtn) {
			long cur = System.currentTimeMillis();
			// Taps within a second of the last accepted one are dropped: with lastKeyTime 1000, a
			// tap at 1800 is ignored and one at 2001 is accepted.
			if ((cur - lastKeyTime) > 1000) {
				lastKeyTime = cur;
				syncPhotoState();
			}
		}
		// 录像
		else if (view == videoBtn) {
			setVideoRecording(!videoBtn.getSel(), 1);
		}

		//
		else if (view == albumBtn) {
			openAlbum();
		}

		else if (view == funBtn) {
            if( null != listener ) {
                // Unlike the other buttons, it passes the current selection, not its negation.
                listener.onFunClick(funBtn.getSel());
            }
		}

		// 参数
		else if (view == paramBtn) {
            notifyParamChange(!paramBtn.getSel());
		}
		//
		else if (view == recBtn) {
            if( null != listener ) {
                // Passes the value last given to setRecState.
                listener.onRecClick(recBtn.extra);
            }
		}
		//
		else if (view == lampBtn) {
			requestLamp(!lampBtn.getSel());
		}

		// 设置
		else if (view == settingsBtn) {
		    if( null != listener ) {
		        listener.onSettingsClick();
            }
		}

	}

	/**
	 * Records the listener's answer in photoBtn.extra; without a listener the flag is 0.
	 */
	private void syncPhotoState() {
		boolean b = false;
		if (null != listener) {
			b = listener.onTakePhoto();
		}
		photoBtn.extra = (b ? 1 : 0);
	}

	public final void notifyGoHome(boolean b) {
        if( null != listener ) {
            listener.onGoHome(b);
        }
	}

	/**
	 * The argument is not forwarded; the listener receives takeoffBtn.locked, which
	 * setTakeoffState sets to true while flying.
	 */
	public void notifyTakeoff(boolean b) {
        if( null != listener ) {
            listener.onTakeoffClick(takeoffBtn.locked);
        }
	}

	public final void notifyParamChange(boolean b) {
        if( null != listener ) {
            listener.onParamClick(b);
        }
	}

	public final boolean isCtrlEnabled() {
		return null != listener && listener.isCtrlEnabled();
	}

	private void requestSwitch(boolean b) {
		if (null != listener && listener.onSwitchRequest(b)) {
			onPending(b);
		}
	}

	/**
	 * The button is enabled only when both flags hold, and its icons switch to the landing pair
	 * while flying. Example: flying true and canTakeoff false shows the land icons on a disabled
	 * button.
	 */
	public void setTakeoffState(boolean flying, boolean canTakeoff) {
        boolean enable = canTakeoff && flying;
        takeoffBtn.locked = flying;
        takeoffBtn.setImages(enable, flying ? R.mipmap.land_nor : R.mipmap.takeoff_nor, flying ? R.mipmap.land_sel : R.mipmap.takeoff_sel);
	}

	public void requestMirror(boolean b, boolean notify) {
        if( null != listener ) {
            if(listener.onMirror(b, notify) ) {
                setMirrorState(b);
            }
        }
	}

	/** 设置Mirror状态 */
	public void setMirrorState(boolean b) {
		mirrorBtn.locked = b;
	}

	private void showTopMenu(boolean b) {
		eyeBtn.setSel(b);
		topMenuLayout.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opening also closes the top menu before the listener is told.
	 */
	public void setMenuOpen(boolean b) {
		menuCloseBtn.setSel(b);
		if (b) {
			showTopMenu(false);
		}
        //
        if( null != listener ) {
            listener.onMenuClose(b);
        }
	}

	public boolean isMenuOpen() {
		return (menuCloseBtn != null) ? menuCloseBtn.getSel() : false;
	}

	private void hideTrimPanel() {
		setSliderPanel(false);
	}

	/**
	 * Does nothing until the take-off button and slider layout exist; otherwise it stops control,
	 * releases hold mode on the sticks and clears the path and stick position before changing
	 * visibility.
	 */
	public void setSliderPanel(boolean b) {
		if (takeoffBtn != null && sliderLayout != null) {
			notifyListenerStop();
			flushListener();
			applyStickMode(false);
			clearState();
			resetStick();
			sliderLayout.setVisibility(b ? View.VISIBLE : View.GONE);
		}
	}

	private void notifyListenerStop() {
        if( null != listener ) {
            listener.onCtrlStop();
        }
	}

	/**
	 * The selection follows the listener's answer, and the parameter button is enabled only when
	 * not recording and the player reports it is prepared.
	 */
	public void setVideoRecording(boolean b, int mode) {
		boolean b2 = false;
        if( null != listener ) {
            b2 = listener.onRecordVideo(b, mode);
        }
		videoBtn.setSel(b2);
		setParamEnabled(!videoBtn.getSel() && PlayerManager.getInstance().isPrepared());
	}

	/**
	 * Zero hides the button; any other value shows it and is passed back by onClick.
	 */
	public void setRecState(int extra) {
		recBtn.extra = extra;
		recBtn.setVisibility((0 != extra) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Disabling also tells the listener the parameter panel is off.
	 */
	public void setParamEnabled(boolean enabled) {
		paramBtn.setEnable(enabled);
		if (!enabled) {
			notifyParamChange(false);
		}
	}

	/** The gimbal slider takes touches only while enabled. */
	public void setPtzEnable(boolean enable) {
        if( null != ptzSlider ) {
            ptzSlider.setEnable(enable);
        }
	}

	public void setPtzVisible(boolean visible) {
        if( null != ptzSlider ) {
            ptzSlider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
	}

	/**
	 * 0.5 stands for centre when there is no slider.
	 */
	public float getPtzPercent() {
		return ptzSlider != null ? ptzSlider.getPercent() : 0.5f;
	}

	/** 设置WiFi状态 */
	public void setWifiState(int state) {
        wifiSignal.setState(state);
	}

	public void setCtrlSignal(int state) {
        ctrlSignal.setState(state);
	}

	public void setRockerBattery(int level) {
		rockerBattery.setState(level);
	}

	public void setPlaneBattery(int level) {
		planeBattery.setState(level);
	}

	/**
	 * Counts above 19 show as 19: 25 gives "19". A count of 0 or less shows "N/A" with icon state
	 * 0.
	 */
	public void setGpsCount(int count) {
		gpsText.setState(count > 0 ? 1 : 0);
		gpsText.setText(count > 0 ? "" + Math.min(count, 19) : "N/A");
	}

	public void setGoHomeSel(boolean b) {
		goHomeBtn.setSel(b);
	}

	public void setLampSel(boolean b) {
		lampBtn.setSel(b);
	}

	public void showLockBtn(boolean b) {
		lockBtn.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	public boolean isLockActive() {
		return lockBtn.extra == 1;
	}

	public void setTipText(String text) {
		if (null != tipText) {
			tipText.setText(text);
		}
	}

	public PointF getSeekValues() {
		// Divides by 100, the same scale as PROGRESS_SCALE.
		return new PointF(leftSeek.getProgress() / 100.0f, rightSeek.getProgress() / 100.0f);
	}

	public void setRightCmd(int cmd) {
		rightCmd = cmd;
	}

	public void setLeftCmd(int cmd) {
		leftCmd = cmd;
	}

	/**
	 * Modes 3 and 4 read hrSlider, all others eaSlider; getSliderSecond uses hrSlider only in
	 * modes 1 and 3.
	 */
	public float getSliderFirst() {
		lxHraeSlider sw = hrSlider;
		if (ctrlMode != 3 && ctrlMode != 4) {
			sw = eaSlider;
		}
		return sw.getValueX();
	}

	public float getSliderSecond() {
		lxHraeSlider sw = hrSlider;
		if (ctrlMode != 1 && ctrlMode != 3) {
			sw = eaSlider;
		}
		return sw.getValueY();
	}

	/**
	 * Slider A is hrSlider in modes 1 and 3 and slider B in modes 3 and 4; in mode 2 both pickers
	 * return eaSlider, in mode 1 A is hrSlider and B is eaSlider.
	 */
	private lxHraeSlider pickSliderA() {
		lxHraeSlider sw = eaSlider;
		if (ctrlMode == 1 || ctrlMode == 3) {
			sw = hrSlider;
		}
		return sw;
	}

	private lxHraeSlider pickSliderB() {
		lxHraeSlider sw = eaSlider;
		if (ctrlMode == 3 || ctrlMode == 4) {
			sw = hrSlider;
		}
		return sw;
	}

	/**
	 * Uses hrSlider in modes 1 and 2, the only modes applyCtrlMode sets.
	 */
	public float getSliderAValue() {
		lxHraeSlider sw = eaSlider;
		if (ctrlMode == 1 || ctrlMode == 2) {
			sw = hrSlider;
		}
		return sw.getValueX();
	}

	public float getTrimValue() {
		if (hrSlider != null && eaSlider != null) {
			return ctrlMode == 2 || ctrlMode == 4 ? hrSlider.getValueY() : eaSlider.getValueY();
		}
		// Centre value returned before the sliders exist.
		return 0.5f;
	}

	/** 根据摇杆状态填充控制数据 */
	public byte[] buildControl(FlightProtocol protocol) {
		// Mode 1 swaps the vertical axes: hrSlider Y drives elevator and eaSlider Y throttle; in
		// mode 2 it is the reverse. Aileron and rudder come from the horizontal axes in both
		// modes.
		if (ctrlMode == 1) {
			protocol.controlState.elevator = hrSlider.getValueY();
			protocol.controlState.throttle = eaSlider.getValueY();
		} else {
			protocol.controlState.elevator = eaSlider.getValueY();
			protocol.controlState.throttle = hrSlider.getValueY();
		}
		protocol.controlState.aileron = eaSlider.getValueX();
		protocol.controlState.rudder = hrSlider.getValueX();
		FlightProtocol.ControlState control = protocol.controlState;
		control.isLock = lockBtn.extra == 1;
		control.isHSpeed = false;
		control.isStop = false;
		// True for device versions 7 and up.
		control.protocolV7 = protocol.device.getVersion() >= 7;
		control.isLightOn = lampBtn.extra == 1;
		// Above centre means up, below means down; exactly 0.5 sets neither.
		control.isPtzUp = ptzSlider.getPercent() > 0.5f;
		control.isPtzDown = ptzSlider.getPercent() < 0.5f;
		// The fields are written into protocol.controlState in place before encoding, so the same
		// Control object still holds these values after the call.
		return protocol.buildCtrlCmd(protocol.controlState);
	}

	/**
	 * Only a valid, linked and idle status can change the video button; paramStr plays no part.
	 */
	public void onGpsUpdate(CameraDevice.DeviceStatus status, String paramStr) {
		if (null != status) {
			if (status.valid && status.linkState == 1 && !status.busy) {
				if (null != videoBtn) {
					// The tracker starts at -2, so the first usable status always updates the
					// button; later statuses change it only when the record state differs.
					// Statuses that are invalid, without a stream link or busy are ignored.
					if (lastGpsFlag != status.recordState) {
						lastGpsFlag = status.recordState;
						videoBtn.setSel(status.recordState == 1);
					}
				}

			}
		}
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Clears the drawn path and centres the stick output.
	 */
	private void resetStick() {
		pathView.clear();
		stickPos.x = 0;
		stickPos.y = 0;
	}

	/**
	 * Every frame comes from w and h. Example w=1920, h=1080: gap is 30 (w/64), bh is min(97.2,
	 * 110)=97.2, lh is 982.8, homeW 194.4 and setW 145.8.
	 */
	@Override
	public void layoutViews(float w, float h) {
		float gap = 0.015625f * w;
		float bh = Math.min(Math.min(w, h) * 0.09f, 110.0f);
		AppLog.d(LOG_TAG, "layoutViews: x:%.0f  y:%.0f  btnh:%.0f ", w, h, bh);

		float lh = h - bh; // 除去顶部剩余高
		float homeW = bh * 2;
		float setW = 1.5f * bh;

		ViewFactory.setFrame(0, 0, w, bh, rootLayout);
		ViewFactory.setFrame(0, bh, w, lh, bottomLayout);
		ViewFactory.setFrame(0, 0, w, lh, sliderLayout);
		ViewFactory.setFrame(0, 0, w, lh, pathView);

		iconSize = 0.5f * bh;
		ViewFactory.setFrame(bh, 0, w - homeW - setW, bh, stateText);
		float textSize = bh * 0.4f;
		stateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		float halfW = w / 2;
		// (halfW - halfW)/2 is 0, so the two sliders split the width in half at x=0 and x=halfW.
		float jsw = (halfW - halfW) / 2;
		ViewFactory.setFrame(jsw, 0, halfW, lh, hrSlider);
		ViewFactory.setFrame(jsw + halfW, 0, halfW, lh, eaSlider);

		float ptzH = bh * 4;
		float setX = w - setW;
		float midY = h / 2;
		ViewFactory.setFrame(setX - bh - 0.6f * gap, midY - ptzH / 2 - bh, bh, ptzH, ptzSlider);

		float seekX = (w - halfW) / 2;
		ViewFactory.setFrame(seekX, midY - 60, halfW, 50, leftSeek);
		ViewFactory.setFrame(seekX, midY + 10, halfW, 50, rightSeek);

		float trimlen = hrSlider.getSldViewHeight();
		// The trim bar's thickness is 100/587 of the slider view height: a height of 587 gives
		// 100.
		float vv = 100 * trimlen / 587;
		float vqx = (w - trimlen) / 2;
		ViewFactory.setFrame(vqx, lh - vv - gap, trimlen, vv, aileTrim);
		ViewFactory.setFrame(vqx, lh - (trimlen - vv) - gap - bh, trimlen, vv, elevTrim);
		// Rotating 270 degrees turns the elevator trim upright around the view's centre, so its
		// frame is set as if horizontal.
		elevTrim.setRotation(270);

		float sgapa = gap + bh;

		ViewFactory.setFrame(0, bh - 1, w, 1, dimView);
		ViewFactory.setFrame(0, 0, homeW, bh, homeBtn);
		ViewFactory.setFrame(homeW, 0, halfW, bh, noLinkText);
		ViewFactory.setFrame(setX, 0, setW, bh, settingsBtn);

		// 顶部图标从右往左排列
		float eyeX = setX - sgapa;
		// Each icon sits one step of bh+gap left of the previous one: with the example sizes setX
		// is 1774.2 and eyeX 1647.
		ViewFactory.setFrame(eyeX, 0, bh, bh, eyeBtn);
		float sx = eyeX - sgapa;
		ViewFactory.setFrame(sx, 0, bh, bh, wifiSignal);
		sx -= sgapa;
		ViewFactory.setFrame(sx, 0, bh, bh, ctrlSignal);
		sx -= sgapa;
		ViewFactory.setFrame(sx, 0, bh, bh, planeBattery);
		sx -= (setW + gap);
		ViewFactory.setFrame(sx, 0, setW, bh, gpsText);
		ViewFactory.setFrame(sx - (0.8f * gap + bh), 0, bh, bh, noHeadBtn);

		int pd = (int) (0.2f * bh);
		noLinkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		noLinkText.setPadding(pd, 0, pd, 0);

		// topMenu
		float mmx = 0.15f * bh;
		float menuH = 3 * bh;
		// The menu hangs under the eye button, one button wide and three rows tall, with the close
		// button in the first row.
		ViewFactory.setFrame(eyeX, bh, bh, menuH, topMenuLayout);
		ViewFactory.setFrame(0, 0, bh, bh, menuCloseBtn);
		float my = bh;
		float maskW = bh - mmx * 2;
		ViewFactory.setFrame(mmx, my, maskW, 1, menuMaskTop);
		ViewFactory.setFrame(0, my, bh, bh, vr3dBtn);
		my += bh;
		ViewFactory.setFrame(mmx, my, maskW, 1, menuMaskBottom);
		ViewFactory.setFrame(0, my, bh, bh, mirrorBtn);

		float radius = 0.1f * bh;
		UiUtils.setRoundBackground(Integer.MIN_VALUE, 0, 0, new float[] {0, 0, 0, 0, radius, radius, radius, radius}, topMenuLayout);

		gapSize = gap;
		bottomBtnSize = bh;
		topBtnSize = bh;
		this.textBtnSize = 0.45f * bh;
		rowHeight = gap * 2 + bh;

		// 左侧
		float y1 = (h - 5 * bh - gap * 4) / 2 - bh;
		float xx = (homeW - bh) / 2;
		ViewFactory.setFrame(xx, y1, bh, bh, recBtn);
		ViewFactory.setFrame(xx, y1, bh, bh, lampBtn);
		float step = bh + gap;
		float y = y1 + step;
		ViewFactory.setFrame(xx, y, bh, bh, funBtn);
		y += step;
		ViewFactory.setFrame(xx, y, bh, bh, goHomeBtn);// 返航
		y += step;
		ViewFactory.setFrame(xx, y, bh, bh, takeoffBtn);// 起飞/降落
		ViewFactory.setFrame(xx, y + step, bh, bh, lockBtn);

		// 右侧拍摄面板
		float last = (setW - bh) / 2;
		// last is a quarter of bh, so shootH works out to 4*bh (388.8 for bh 97.2) and shootY to
		// (h - shootH)/2 - bh. photoBtn and videoBtn share a slot and setSwitchMode shows one of
		// them.
		float shootH = menuH + last * 4;
		float shootStep = bh + last;
		float shootY = (h - shootH) / 2 - shootStep - bh + shootStep;

		float tb = this.textBtnSize;
		ViewFactory.setFrame(w - shootStep + (bh - tb) / 2, bh + shootY - tb - gap / 2, tb, tb, centerText);

		ViewFactory.setFrame(setX, shootY, setW, shootH, shootLayout);
		ViewFactory.setFrame(last, last, bh, bh, switchBtn);
		float sy = last + shootStep;
		ViewFactory.setFrame(last, sy, bh, bh, photoBtn);// 拍照
		ViewFactory.setFrame(last, sy, bh, bh, videoBtn);// 录像
		ViewFactory.setFrame(last, sy + shootStep, bh, bh, albumBtn);

		// Reused as the corner radius in setTopRounding.
		shadowOffset = shootH * 0.08f;

		//
		centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textBtnSize * 0.4f);
		//
		setCenterText(false, null);
		
		//
		ViewFactory.setFrame(0, bh, w, bh, lowTipText);
		//
		ViewFactory.setFrame(0, 0, w, lh, tipText);

		float tipSize = bh * 0.35f;
		lowTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);
		int pad = (int) iconSize;
		tipText.setPadding(pad, pad, pad, pad);
	}

	/** 显示下部提示文字 */
	private void setCenterText(boolean vsb, String headText) {
		if (null == centerText) {
			return;
		}
		//
		blinkState = !blinkState;
		if (!vsb) {
			blinkState = false;
		}

		centerText.setText(vsb ? headText : "");
		UiUtils.setRoundBackground((vsb ? (blinkState ? 0xffff6666 : 0x80333333) : 0x0), 1, vsb ? 0xffffffff : 0x0, textBtnSize / 2, centerText);
	}

	private void setGestureTip(TextView view) {
		String tip = getString(R.string.openGestureTipText);
		SpannableString str = new SpannableString(tip);
		for (int i = 0; i < gestureIcons.length; i++) {
			// 占位符 *1, *2 ... 替换为手势图标
			String key = String.format(Locale.ENGLISH, "*%d", i + 1);
			int index = tip.indexOf(key);
			// The span covers the placeholder characters themselves, so each icon draws in their
			// place.
			str.setSpan(new IconSpan(activity, gestureIcons[i]), index, key.length() + index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		view.setText(str);
	}

	private void setTrimVisible(boolean b) {
        aileTrim.setVisibility(b ? View.VISIBLE : View.GONE);
        elevTrim.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * Writes the same value of 32 to both sliders and to both stored preferences.
	 */
	private void resetTrim() {
		Float mid = 32.0f;
		aileTrim.setValue(32.0f);
		elevTrim.setValue(32.0f);
		PrefStore.put(activity, TRIM_AILE_KEY, mid);
		PrefStore.put(activity, TRIM_ELEV_KEY, mid);
	}

	private void setCtrlMode(boolean b) {
		int mode = (b ? 2 : 1);
		// The preference is written only when the mode actually changes.
		if (ctrlMode != mode) {
			mode = applyCtrlMode(mode);
			PrefStore.put(activity, CTRL_MODE_KEY, mode);
		}
	}

	/**
	 * Re-enables all four directions on both sliders, sets their background images and returns the
	 * stored mode: 1 stays 1, any other value, such as 3, becomes 2.
	 */
	public int applyCtrlMode(int mode) {
		hrSlider.setEnMg(new lxHraeSlider.EnMg(true, true, true, true));
		eaSlider.setEnMg(new lxHraeSlider.EnMg(true, true, true, true));

		switch (mode) {
			case 1:
				ctrlMode = 1;

				hrSlider.setBgImg(R.mipmap.udrl_er);
				eaSlider.setBgImg(R.mipmap.udrl_ha);
				break;
			default:
				ctrlMode = 2;

				hrSlider.setBgImg(R.mipmap.udrl_hr);
				eaSlider.setBgImg(R.mipmap.udrl_ea);
				break;
		}

		return ctrlMode;
	}

	public boolean isMirror() {
		return mirrorBtn.locked;
	}

	public void setSeekPositions(float hp, float va) {
		// The cast truncates: 0.999 becomes 99, not 100.
		leftSeek.setProgress((int) (hp * PROGRESS_SCALE)); // 横向
		rightSeek.setProgress((int) (va * PROGRESS_SCALE)); // 纵向
	}

	private lxPathView createPathView(Context ctx, FrameLayout layout, lxPathView.Listener pathListener) {
		lxPathView pathView = new lxPathView(ctx);
		pathView.listener = pathListener;
		layout.addView(pathView);
		pathView.setVisibility(View.GONE);
		return pathView;
	}

	public final lxTextImg createTextImg(@NonNull Context c, ViewGroup parent, String label, int textColor, int... images) {
		lxTextImg img = new lxTextImg(c);
		img.setContent(label, textColor, images);
		parent.addView(img);
		return img;
	}

	public void setNoLinkText(String tip, int state) {
		noLinkText.setText(tip);
		// state is used as a background resource id.
		noLinkText.setBackgroundResource(state);
	}

	public boolean isVrSel() {
		return vr3dBtn.getSel();
	}

	/**
	 * Also swaps the eye button's icons so the top bar shows VR mode, then tells the listener.
	 */
	public void setVrMode(boolean b) {
		vr3dBtn.setSel(b);

		if (b) {
			eyeBtn.setImageIds(R.mipmap.ctrl_vr3d_nor, R.mipmap.ctrl_vr3d_nor);
		} else {
			eyeBtn.setImageIds(R.mipmap.topmenueyeclose_nor, R.mipmap.topmenueyeclose_sel);
		}
        //
        if( null != listener ) {
            listener.onVrMode(b);
        }
	}

	public void setSliderValues(float value, float value5) {
		// value5 goes to slider A's Y and value to slider B's X; in mode 2 both land on eaSlider.
		lxHraeSlider sw = pickSliderA();
		lxHraeSlider sw2 = pickSliderB();
		sw.setValueY(value5);
		sw2.setValueX(value);
	}

	/**
	 * 重置
	 */
	public void resetAll() {
		notifyListenerStop();
		idleHook();
		hideTrimPanel();
		clearState();
		flushListener();
		takeoffBtn.setSel(false);
	}

	private void flushListener() {
        if( null != listener ) {
            listener.onCtrlStop();
        }
	}

	public void requestLamp(boolean b) {
        // Only sets the lamp flag whatever b is; buildControl sends it as isLightOn until
        // PollThread clears it about a second later.
        lampBtn.extra = 1;
	}

	public void hideLampBtn(boolean b) {
		lampBtn.setVisibility(View.GONE);
	}


	@Override
    public void onPathMove(lxPathView pathView, PointF pf) {
		// x and y are scaled by 1/20, clamped to [-1,1], then multiplied by 0.26, so they stay in
		// [-0.26,0.26]: 10 gives 0.13 and 30 gives 0.26.
		stickPos.set(clampUnit(pf.x / 20) * 0.26f, clampUnit(pf.y / 20) * 0.26f);
    }

	private float clampUnit(float value) {
		if (value < -1.0f) {
			return -1.0f;
		}
		if (value > 1.0f) {
			return 1.0f;
		}
		return value;
	}

	@Override
    public void onSliderEvent(lxHraeSlider slider, lxHraeSlider.Event sliderEvent) {
    }

	/**
	 * Persists each trim under its own key as soon as it moves.
	 */
	@Override
	public void onTrimChanged(lxTrimSlider trimSlider, float value) {

		if (trimSlider == aileTrim) {
			PrefStore.put(activity, TRIM_AILE_KEY, trimSlider.getValue());
		} else if (trimSlider == elevTrim) {
			PrefStore.put(activity, TRIM_ELEV_KEY, trimSlider.getValue());
		}

	}

	@Override
	public void refreshText() {

	}

	public boolean isVideoEnabled() {
		return videoBtn.getIsEnable();
	}

	public void setTakeoffSel(boolean b) {
        takeoffBtn.setSel(b);
	}

	public void showTakeoffBtn(boolean b) {
		takeoffBtn.setVisibility(View.VISIBLE);
	}

	public FunMode getFunMode() {
		final Object tag = funBtn.tag;
		// Anything not set by updateFunMode reads as Nil.
		if (tag instanceof FunMode) {
			return (FunMode) tag;
		}
		return FunMode.Nil;
	}

    public void updateFunMode(FunMode mode, boolean noHead) {
		// noFun holds only for Nil without no-head. Follow and Point pick their icons first, then
		// no-head: (Nil, true) shows the no-head icons selected, (Follow, true) the follow icons.
		final boolean noFun = mode == FunMode.Nil && !noHead;
        funBtn.tag = mode;
		if (!noFun) {
        	if( mode == FunMode.Follow ) {
            	funBtn.setImageIds(R.mipmap.tipfollowme_s_icon, R.mipmap.tipfollowme_s_icon_sel);
	        } else if( mode == FunMode.Point ) {
    	        funBtn.setImageIds(R.mipmap.tipround_s_icon, R.mipmap.tipround_s_icon_sel);
        	} else if (noHead) {

				funBtn.setImageIds(R.mipmap.tipnohead_s_icon, R.mipmap.tipnohead_s_icon_sel);
			} else {
				funBtn.setImageIds(R.mipmap.menufun_nor, R.mipmap.menufun_sel);
			}
		}else{
			funBtn.setImageIds(R.mipmap.menufun_nor, R.mipmap.menufun_sel);
		}
		funBtn.setSel(!noFun);
		noHeadBtn.setVisibility(View.GONE);
    }

	public boolean isRecording() {
		return false;
	}

	public boolean isVideoSel() {
		return videoBtn.getSel();
	}

	public void resetParamPanel(boolean locked) {
		paramBtn.setVisibility(View.GONE);
		setTopRounding(false);
	}


	/**
	 * A gets holdMode 1 and B holdMode 2; in mode 2 both are eaSlider, so it ends with holdMode 2.
	 */
	private void applyStickMode(boolean anchored) {
		clearState();
		lxHraeSlider sw = pickSliderA();
		sw.holdMode = (anchored ? 1 : 0);
		lxHraeSlider sw2 = pickSliderB();
		sw2.holdMode = (anchored ? 2 : 0);
		sw.refresh();
		sw2.refresh();

		if (null != listener) {
			listener.onStickHold(anchored);
		}
	}

	public final void setTopRounding(boolean rounded) {
		// shadowOffset is 0 until layoutViews runs, so the call from onCreateViews gives square
		// corners.
		float radius = shadowOffset;
		int bgColor = rounded ? 0xbb333333 : Color.TRANSPARENT;
		UiUtils.setRoundBackground(bgColor, 0, 0, new float[] {radius, radius, 0, 0, 0, 0,
				radius, radius}, shootLayout);
	}

	private void openAlbum() {
		UiUtils.startActivity(activity, ActAlbum.class, null);
	}

	/**
	 * Selected shows the photo button, unselected the video button, in the slot they share.
	 */
	public final void setSwitchMode(boolean b) {
		switchBtn.setSel(b);
		photoBtn.setVisibility(b ? View.VISIBLE : View.GONE);
		videoBtn.setVisibility(b ? View.GONE : View.VISIBLE);
	}

	public boolean isSwitchSel() {
		return switchBtn.getSel();
	}

	/**
	 * State 1 shows a tip with 30 and 50 converted to the chosen distance unit, state 3 a fixed
	 * tip, and any other state clears the text.
	 */
	public void setStateTip(int flightState) {
		//
		boolean useMetric = lxFlySetView.readMetricPref(activity);

		String text = null;
		int color = Color.WHITE;
		int id = R.mipmap.state_low1_img;
		switch (flightState) {
            case 1:
				text = String.format(Locale.ENGLISH, getString(R.string.state_low1_tip),
						lxFlySetView.toDisplayAltitude(useMetric, 30.0f),
						lxFlySetView.distanceUnitSuffix(useMetric),
						lxFlySetView.toDisplayAltitude(useMetric, 50.0f),
						lxFlySetView.distanceUnitSuffix(useMetric));
                color = 0xfffff100;
				break;

            case 3:
				text = getString(R.string.state_wri_tip);
				color = Color.WHITE;
				break;
		}

		if (null != text) {
        	Bitmap b = BitmapFactory.decodeResource(getResources(), id);
        	// The icon side is iconSize, half the button height, so layoutViews must have run
        	// first.
        	b = IconSpan.scaleBitmap(b, (int) iconSize, (int) iconSize);

        	IconSpan span = new IconSpan(activity, b, 2);

        	// The first character is a placeholder the icon span draws over, followed by two
        	// spaces before the tip.
        	SpannableString str = new SpannableString("1  " + text);
        	str.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        	stateText.setText(str);
        	stateText.setTextColor(color);

		} else {
			stateText.setText(null);
		}
		
	}


	public boolean gravityCtrl = false;

	public void setGpsIcon(int state) {
		gpsText.setState(state);
	}

	/** While the drone is busy the take-off/land button takes no tap. */
	public void setBusy(boolean b) {
		takeoffBtn.setEnable(!b);
	}

	/** The compass state (0 valid, 1 and 2 to calibrate) on the calibration button, as setRecState does. */
	public void setCompassState(int state) {
		setRecState(state);
	}

	/** The HY link's satellite count (its channel index) is the satellites field's number. */
	public void setChannelIndex(int index) {
		setGpsCount(index);
	}

	/** The HY link's level (0..4) is the plane battery's, shown on its icon. */
	public void setSatelliteLevel(int level) {
		setPlaneBattery(level);
	}

	public boolean isGravityCtrl() {
		return gravityCtrl;
	}

	/** x and y run 0..100 with 50 as centre, like the phone-tilt offsets the host computes. */
	public void setGravityPosition(float x, float y) {
		// Example: 50 and 50 both become 0.5; x reaches slider B's X and y slider A's Y through
		// setSliderValues.
		setSliderValues(x / 100.0f, y / 100.0f);
	}

	/** Trim offsets added to the stick position; 0 while a trim sits at its middle. */
	public float getOffsetX() {
		// Example: a trim value of 40 with a middle of 32 gives 0.08.
		return aileTrim != null ? (aileTrim.getValue() - aileTrim.getMidValue()) / 100.0f : 0.0f;
	}

	public float getOffsetY() {
		return elevTrim != null ? (elevTrim.getValue() - elevTrim.getMidValue()) / 100.0f : 0.0f;
	}

	public int getSpeedMode() {
		return (Integer) PrefStore.get(activity, CTRL_SPEED_KEY, 0);
	}

	public void setGpsEnabled(boolean enabled) {
		// Uses the view's setEnabled rather than the setEnable used on other buttons.
		funBtn.setEnabled(enabled);
		goHomeBtn.setEnabled(enabled);
	}

	/** The camera's firmware version goes to the tip line; an unknown one leaves it. */
	public void showFirmwareVersion(String version) {
		if (!TextUtils.isEmpty(version)) {
			setTipText(version);
		}
	}
}
