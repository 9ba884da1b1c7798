/*
 * Plays a video bundled as a raw resource, whose id comes from the launching intent, full screen
 * in landscape, with a top bar and a bottom seek bar over it. Playback starts when the video
 * surface is created, and the prepared listener resumes any saved position. While the activity is
 * resumed, a background ProgressTicker posts messages to uiHandler to refresh the time label and
 * progress bar and to hide the controls after four idle seconds. Touch callbacks from lgTouchView
 * pause playback during a drag and seek when the drag ends. onPause saves the position and stops
 * the ticker.
 */
package com.activity.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almeDor.lgTouchView;
import com.mjx.deercgo.R;

import java.util.Locale;

import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * 播放raw资源中的帮助视频
 */
public class ActPlayerHelp extends Activity implements View.OnClickListener, lgTouchView.OnProgressTouchListener {
	private static final String TAG = "ActPlayerHelp";

	public static final String PLAY_RID_KEY = "PlayRidKey";
	public static final String PLAY_PATH_KEY = "PlayPathKey";
	public static final String PLAY_TITLE_KEY = "PlayTitleKey";
	public static final int MSG_HIDE_CONTROLS = 1, MSG_SHOW_CONTROLS = 2, MSG_UPDATE_PROGRESS = 3;
	/**
	 * Static, so every instance of this activity shares it; onCreate sets it back to true through
	 * updatePlayState.
	 */
	private static boolean playing = true;
	/**
	 * Stays 0 when the extra is missing, in which case opening the resource in startPlayer throws,
	 * the loader is hidden and the error is logged.
	 */
	private int rawResourceId = 0;
	private DisplayMetrics displayMetrics = null;
	private int spareInt1 = 0, spareInt2 = 0;
	private ProgressTicker progressTicker = null;

	private SurfaceView videoSurface = null;
	private ProgressBar loadingProgress = null;
	private FrameLayout topBar = null;
	private Button backButton = null;
	private TextView titleText = null;
	private Button photoButton = null;

	private FrameLayout stateView = null;
	private Button playButton = null;
	private lgTouchView touchView = null;
	private TextView timeText = null;
	private ProgressBar timeProgress = null;

	private MediaPlayer mediaPlayer = null;
	private int resumePosition = 0;
	private boolean surfaceAlive = false;

	/**
	 * Built in a field initializer on the main thread, so messages sent by the ticker thread are
	 * handled on the UI thread, where views may be touched.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HIDE_CONTROLS:
				setControlsVisibility(View.GONE);
				break;
			case MSG_UPDATE_PROGRESS:
				// Refreshes only while playing, so a paused player keeps whatever position a drag
				// left on screen.
				if (mediaPlayer != null && mediaPlayer.isPlaying())
					updateProgressUi(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.act_playerhelp);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		bindViews();
		layoutViews(displayMetrics = getResources().getDisplayMetrics());

		Intent intent = getIntent();
		rawResourceId = intent.getIntExtra(PLAY_RID_KEY, 0);
		intent.getStringExtra(PLAY_PATH_KEY);
		String title = intent.getStringExtra(PLAY_TITLE_KEY);
		titleText.setText(title);
		timeText.setText("00:00/00:00");
		timeProgress.setProgress(0);
		touchView.currentValue = 0;

		mediaPlayer = new MediaPlayer();
		videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceholder) {
				surfaceAlive = false;
			}

			@Override
			public void surfaceCreated(SurfaceHolder surfaceholder) {
				surfaceAlive = true;
				// The player needs a live surface for setDisplay, so it is prepared here and not
				// in onCreate.
				startPlayer();
			}
		});
		videoSurface.setOnClickListener(this);

		// Sets playing to true and shows the play image, so onPrepared starts playback once the
		// surface exists.
		updatePlayState(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != intent) {
			setIntent(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		touchView.progressListener = this;
		// onPause always discards the ticker, so each resume starts a fresh thread.
		startProgressTicker();
		// If the surface survived the pause, surfaceCreated will not run again, so playback is
		// continued here.
		if (playing && surfaceAlive)
			updatePlayState(true);
	}

	@Override
	protected void onPause() {
		stopProgressTicker();
		touchView.progressListener = null;

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		// Saved so that, if the surface is rebuilt, onPrepared can seek back to this point.
		resumePosition = mediaPlayer.getCurrentPosition();

		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		displayMetrics = getResources().getDisplayMetrics();
		layoutViews(displayMetrics);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	@SuppressLint("NonConstantResourceId")
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lgPlayerPlayBtn:
			updatePlayState(!playing);
			break;
		case R.id.lgPlayerBreakBtn:
			stopPlayer();
			finish();
			break;
		case R.id.surfaceView:
			// The top bar's visibility stands for both bars, so a tap shows hidden controls and
			// hides visible ones.
			int v = (topBar.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE;
			setControlsVisibility(v);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		UiUtils.onActivityDestroy();
		super.onDestroy();
	}

	public final void startPlayer() {
		try {
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// A raw resource is stored inside the package file, so the player is given the shared
			// descriptor with this entry's start offset and length, not a path.
			AssetFileDescriptor asFD = getResources().openRawResourceFd(rawResourceId);
			if (asFD != null) {
				mediaPlayer.setDataSource(asFD.getFileDescriptor(), asFD.getStartOffset(), asFD.getLength());
				asFD.close();
				mediaPlayer.setDisplay(videoSurface.getHolder());
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						// 隐藏loading
						loadingProgress.setVisibility(View.GONE);
						// 开始播放
						if (playing)
							mediaPlayer.start();
						// 继续上次播放位置
						if (resumePosition > 0) {
							try {
								mediaPlayer.seekTo(resumePosition);
								// Cleared after use so a later prepare starts from the beginning
								// unless onPause saves a new position.
								resumePosition = 0;
							} catch (Exception e) { /* ignore */ }
						}
					}
				});

				// Blocks the calling thread until the data is ready; failures land in the catch
				// below.
				mediaPlayer.prepare();
			}
		} catch (Exception e) {
			loadingProgress.setVisibility(View.GONE);
			Log.e(TAG, "startPlayer error", e);
		}
	}

	private void stopPlayer() {
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();
	}

	private void updatePlayState(boolean _state) {
		if (null != mediaPlayer) {
			playing = _state;
			if (playing) {
				mediaPlayer.start();
				playButton.setBackgroundResource(R.mipmap.horizontal_play);
			} else {
				mediaPlayer.pause();
				playButton.setBackgroundResource(R.mipmap.horizontal_stop);
			}

			// Restarts the four-second idle countdown, so the controls stay up after a play or
			// pause.
			if (null != progressTicker)
				progressTicker.lastActivityTime = System.currentTimeMillis();
		}
	}

	private void updateProgressUi(int curMs, int totalMs) {
		// Minutes are not wrapped at 60: for example, 125000 ms gives 125 s, shown as 02:05, and
		// 3725000 ms is shown as 62:05.
		int curSeconds = (curMs / 1000) % 60, curMinutes = (curMs / 1000) / 60, totalSeconds = (totalMs / 1000) % 60, totalMinutes = (totalMs / 1000) / 60;
		timeText.setText(String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d", curMinutes, curSeconds, totalMinutes, totalSeconds));
		touchView.progressReady = true;
		// From the first update on, the touch view's range is in milliseconds, so its currentValue
		// can be passed straight to seekTo.
		touchView.maxValue = totalMs;
		touchView.minValue = 0f;
		touchView.currentValue = curMs;
		timeProgress.setMax(totalMs);
		timeProgress.setProgress(curMs);
	}

	private void setControlsVisibility(int v) {
		topBar.setVisibility(v);
		stateView.setVisibility(v);

		if (progressTicker != null)
			progressTicker.lastActivityTime = (v == View.VISIBLE ? System.currentTimeMillis() : -1);
	}

	private void layoutViews(DisplayMetrics dm) {
		float width = dm.widthPixels, height = dm.heightPixels;
		// Everything scales with screen height: at 1080 px high, the bar size is 118.8 px and
		// border is 27 px.
		float ratio = 0.11f, border = height * 0.025f, rawSize = height * ratio, adjSize = rawSize;

		// video
		ViewFactory.setFrame(0, 0, width, height, videoSurface);
		// progressbar
		ViewFactory.setFrame((width - adjSize) / 2, (height - adjSize) / 2, adjSize, adjSize, loadingProgress);
		// top bar
		ViewFactory.setFrame(0, 0, width, adjSize, topBar);
		// back button
		ViewFactory.setFrame(0, 0, adjSize, adjSize, backButton);
		// title
		ViewFactory.setFrame(adjSize, 0, width - (adjSize * 2), adjSize, titleText);
		// photo button
		ViewFactory.setFrame(width - adjSize, 0, adjSize, adjSize, photoButton);
		// state view
		ViewFactory.setFrame(0, height - adjSize, width, adjSize, stateView);
		// play button
		ViewFactory.setFrame(border / 2, 0, adjSize, adjSize, playButton);
		// time progress
		float x = border + adjSize;
		// The bar fills the width between the play button and the right edge; at 1920 by 1080, x
		// is 145.8, pwidth is 1747.2 and the bar is 14.85 px high, centred at y 51.975.
		float pwidth = width - border - adjSize - border, pheight = adjSize / 8;
		ViewFactory.setFrame(x, ((adjSize - pheight) / 2), pwidth, pheight, timeProgress);
		// touch view
		ViewFactory.setFrame(x, 0, pwidth, adjSize, touchView);
		// time text
		pheight = adjSize / 2;
		// pheight is reused as half the bar size, 59.4 px at 1080 high, which places the time text
		// in the lower half.
		ViewFactory.setFrame(0, pheight, width, pheight, timeText);

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjSize * 0.4f);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pheight * 0.6f);
	}

	private void bindViews() {
		videoSurface = findViewById(R.id.surfaceView);
		loadingProgress = findViewById(R.id.lgPlayerLoadProgress);
		topBar = findViewById(R.id.lgPlayerTobBar);
		backButton = findViewById(R.id.lgPlayerBreakBtn);
		titleText = findViewById(R.id.lgPlayerTitle);
		photoButton = findViewById(R.id.lgPlayerPhotoBtn);
		stateView = findViewById(R.id.lgPlayerStateView);
		playButton = findViewById(R.id.lgPlayerPlayBtn);
		touchView = findViewById(R.id.lgPlayerTouchView);
		timeText = findViewById(R.id.lgPlayerTimeText);
		timeProgress = findViewById(R.id.lgPlayerTimeProgress);

		backButton.setOnClickListener(this);
		photoButton.setVisibility(View.GONE);
		playButton.setOnClickListener(this);

		// This 0 to 1000 range only lasts until the first progress update switches both views to
		// milliseconds.
		touchView.maxValue = 1000f;
		touchView.minValue = 0f;
		touchView.currentValue = 0f;
		timeProgress.setMax(1000);
		timeProgress.setProgress(0);
	}

	@Override
	public void onProgressTouch(float max, int flag) {
		if (null == mediaPlayer)
			return;

		// Flag 1 pauses and stops auto-hide, flag 2 mirrors the drag on the bar and label, and
		// flag 3 seeks to the dragged value and resumes.
		if (flag == 1) {
			// Cannot be null here: the listener is set only in onResume after the ticker starts,
			// and onPause clears it.
			progressTicker.lastActivityTime = -1;
			updatePlayState(false);
		} else if (flag == 2) {
			timeProgress.setProgress((int) max);
			updateProgressUi((int) touchView.currentValue, (int) touchView.maxValue);
		} else if (flag == 3) {
			// A drag to the very end is pulled back one second, so with a maximum of 185500 the
			// seek goes to 184500; for 1000 ms or less it seeks to the maximum.
			if (touchView.currentValue >= touchView.maxValue)
				touchView.currentValue = (touchView.maxValue > 1000f) ? (touchView.maxValue - 1000f) : touchView.maxValue;
			mediaPlayer.seekTo((int) touchView.currentValue);
			updatePlayState(true);
			progressTicker.lastActivityTime = System.currentTimeMillis();
		}
	}

	private void startProgressTicker() {
		// Guards against a second thread if onResume runs again without an onPause in between.
		if (null == progressTicker) {
			progressTicker = new ProgressTicker();
			progressTicker.start();
		}
	}

	private void stopProgressTicker() {
		if (null != progressTicker) {
			progressTicker.stopRequested = true;
			// The interrupt ends a pending sleep at once, and the flag stops the loop if the
			// interrupt lands between sleeps. Clearing the field lets startProgressTicker make a
			// new thread, since a Thread cannot be started twice.
			progressTicker.interrupt();
			progressTicker = null;
		}
	}

	private class ProgressTicker extends Thread {
		/**
		 * Volatile because the UI thread writes it while this thread reads it; a value of -1 or
		 * lower means the controls are not waiting to be hidden.
		 */
		private volatile long lastActivityTime = System.currentTimeMillis();
		private volatile boolean stopRequested = false;
		private long lastProgressTime = 0L;

		@Override
		public void run() {
			long curTime;
			while (!stopRequested) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) { return; /* thread has been interrupted */ }

				curTime = System.currentTimeMillis();

				// With 50 ms sleeps, a progress message goes out about every quarter second, and
				// the first one on the first tick because lastProgressTime starts at 0.
				if (curTime - lastProgressTime > 200) {
					lastProgressTime = curTime;
					uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
				}

				if (lastActivityTime > 0L) {
					// If the clock has moved back, the countdown restarts from now instead of
					// stalling until the clock catches up.
					if (curTime < lastActivityTime) {//系统时间回拨
						lastActivityTime = curTime;
					}
					if (curTime - lastActivityTime > 4000L) {
						// Set to -1 so the hide message is sent once per idle period, not on every
						// tick.
						lastActivityTime = -1L;
						uiHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
					}
				}
			}
		}
	}

}
