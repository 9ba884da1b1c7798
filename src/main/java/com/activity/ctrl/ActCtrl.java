/*
 * Runs a camera-preview control screen. The activity registers itself as listener on the shared
 * PlayerManager and on a ControlListener, draws incoming frames into an lxEglView, and forwards
 * control byte packets to the one FrgmCtrl it shows. A MemoryMonitor thread checks phone memory
 * about once a second. While the device is prepared, that thread also asks the fragment for
 * control bytes and sends them, at most once per 55 ms, counting down mCountdown. Gesture
 * detection samples a frame whenever mSnapshotEnabled is true, runs lxGesture on a worker thread,
 * keeps the labels in a three-slot ring, and starts recording or a photo once a result is stable;
 * mScanTask re-enables sampling afterwards. Spoken words from a pocketsphinx recognizer, built
 * through InitTask, become fragment flight commands.
 */
package com.activity.ctrl;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.activity.basic.ActBasic;
import com.activity.basic.lxApplication;
import com.activity.ctrl.fragment.FrgmCtrl;
import com.lgProLib.lgPro;
import com.lgProLib.lxGesture;
import com.lgProLib.lxRect;
import com.lxProLib.lxAVPlayer;
import com.lxProLib.lxEglView;
import com.almeDor.lxDelayTimsView;
import com.almeDor.lxPromitView;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.StatusCallback;
import unnamed.ConnectionListener;
import unnamed.UiUtils;
import unnamed.SdCardManager;
import unnamed.ControlListener;
import unnamed.ViewFactory;
import unnamed.CameraDevice;
import unnamed.AppLog;
import unnamed.FileUtils;
import unnamed.MediaUtils;
import unnamed.PrefStore;
import unnamed.PlayerManager;

public class ActCtrl extends ActBasic implements RecognitionListener, FrgmCtrl.FlightCallback,
        lxEglView.GestureCbk, lxEglView.SnapshotCbk, ConnectionListener.ConnectionCallback,
        PlayerManager.StateListener, PlayerManager.EventListener, PlayerManager.DataListener,
        PlayerManager.CloseListener, PlayerManager.InfoListener, ControlListener.HubListener {

    public static final String TAG = "ActCtrl";
    /**
     * Preference key for the mirror choice of devices that are neither Lgc nor Mjx type.
     * onMirrorRequest writes it and syncPhotoState reads it back.
     */
    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";

    /**
     * Request code passed to checkPermission for the microphone. onRequestPermissionsResult starts
     * recognizer setup only for this code.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;
    public static final int GESTURE_HIT_THRESHOLD = 2;
    /**
     * Minimum number of matching labels among the three recent results. hasStableResult,
     * hasStableResultFlagged and hasStableResultSimple (for labels other than 2) need this many to
     * call a gesture stable.
     */
    public static final int STABLE_HIT_COUNT = 2;
    /**
     * Produces a year-to-millisecond stamp with no separators. It is the base file name for
     * photos, videos and video thumbnails, so two captures in the same millisecond would get the
     * same name.
     */
    public static SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);

    /**
     * Created in onCreate. onResume, onGyroCtrl and onDestroy dereference it, so they depend on
     * onCreate having run first.
     */
    public ControlListener mDeviceHelper = null;
    /**
     * Process-wide PlayerManager instance. Its five listener fields are pointed at this activity
     * in onCreate and onResume and cleared in onDestroy.
     */
    public PlayerManager mDevice = PlayerManager.getInstance();
    public ViewGroup mTopView = null;
    public ViewGroup mPreviewContainer = null;
    public ViewGroup mFragmentContainer = null;
    public Bitmap mBackgroundBitmap = null;
    public lxEglView mGlView = null;
    public lxDelayTimsView mCountdownView = null;
    public final List<FrgmCtrl> mFragments = new ArrayList<>();
    /**
     * Counts photos for which setSpeed(1) returned a positive value. onResume and the Ed state
     * result reset it to zero.
     */
    public int mSnapshotCount = 0;
    /**
     * When true, the next refreshState call pushes the record state to the fragment even if SD
     * readiness has not changed.
     */
    public boolean mStateDirty = true;
    /**
     * Last SD readiness seen by refreshState (0 or 1). The starting value -1 matches neither, so
     * the first call always marks the state dirty.
     */
    public int mLastDeviceState = -1;
    public boolean mStarting = false;
    public lxAVPlayer mPlayer = null;
    public FrgmCtrl mCurrentFragment = null;
    /**
     * Size of the last displayed frame, 640x480 until a frame arrives. takePhoto and
     * startVideoRecord derive their output sizes from it.
     */
    public final PointF mPreviewSize = new PointF(640.0f, 480.0f);
    public Bitmap mLastFrame = null;
    public long mLastPhotoTime = 0;

    public final boolean mAudioEnabled;
    /**
     * Passed as the audio path to startARecord and never assigned a non-null value here.
     */
    public String mAudioPath;
    public String mVideoPath;
    /**
     * When non-null, its x and y replace the computed recording size in startVideoRecord.
     */
    public PointF mTouchPoint;
    /**
     * Starts at 10 and is reset to 10 on resume and on the Ed state. MemoryMonitor decrements it
     * once per control packet sent, and while it is positive packets are sent even if the
     * fragment's Udrl mode is off. Writes are synchronized on the activity.
     */
    public int mCountdown;
    public MemoryMonitor mMemoryMonitor;
    /**
     * Number of error-free snapshot callbacks, passed to detectGesture as the frame index.
     */
    public int mSnapshotIndex;
    /**
     * Last result seen by onStateChange. The fragment is notified only when the result differs
     * from this value.
     */
    public CameraDevice.CmdResult mDeviceStatus;
    /**
     * Edge latch for 0x66 packets with value 2, so a repeated packet takes only one photo. A
     * packet with any other value except 4 clears it.
     */
    public boolean mStartCmdSent;
    /**
     * Edge latch for 0x66 packets with value 4, so a repeated packet toggles recording only once.
     * It is cleared the same way as mStartCmdSent.
     */
    public boolean mStopCmdSent;
    public lxGesture mGesture;
    public Handler mHandler;
    /**
     * Gate for gesture sampling. A frame is sampled only while it is true, sampling sets it false,
     * and mScanTask sets it true again after a delay.
     */
    public boolean mSnapshotEnabled;
    /**
     * Index of the previous sampled frame. detectGesture subtracts it from the new index to count
     * skipped frames for its log text.
     */
    public int mLastSnapshotIndex;
    /**
     * Write position in mRecentResults. It advances before each store, and clearRecentResults
     * resets it to 0.
     */
    public int mFrameIndex;
    public Runnable mScanTask;
    /**
     * Three-slot ring of gesture class labels, where 0 means no gesture was detected in that
     * sample.
     */
    public int[] mRecentResults;
    public SpeechRecognizer mRecognizer;
    public static final String ADMIN_SEARCH = "admin";
    public static final String ADMIN_EN_SEARCH = "adminEn";
    /**
     * Set by setupRecognizer from the language resource. It chooses which grammar search
     * startListening runs.
     */
    public boolean mChineseMode;

    /**
     * mHandler is created in the constructor, which the framework runs on the main thread.
     * Runnables it posts, including mScanTask, therefore run on the main looper.
     */
    public ActCtrl() {
        this.mAudioEnabled = false;
        this.mAudioPath = null;
        this.mVideoPath = null;
        this.mTouchPoint = null;
        this.mCountdown = 10;
        this.mMemoryMonitor = null;
        this.mSnapshotIndex = 0;
        this.mDeviceStatus = null;
        this.mStartCmdSent = false;
        this.mStopCmdSent = false;
        this.mGesture = null;
        this.mHandler = new Handler();
        this.mSnapshotEnabled = true;
        this.mLastSnapshotIndex = 0;
        this.mFrameIndex = 0;
        this.mScanTask = new Runnable() {
            public void run() {
                ActCtrl.this.mSnapshotEnabled = true;
            }
        };
        this.mRecentResults = new int[3];
        this.mRecognizer = null;
        this.mChineseMode = false;
    }

    /**
     * Forwards the paused flag to the current fragment's onDisplayChanged. It does nothing when no
     * fragment is shown yet.
     */
    private void setFragmentPaused(boolean paused) {
        if (ActCtrl.this.mCurrentFragment != null)
            mCurrentFragment.onDisplayChanged(paused);
    }

    /**
     * Notifies the fragment only when SD readiness flips or something has set mStateDirty. For
     * example, if the card goes from ready (1) to full (0), the mismatch marks the state dirty.
     * The fragment then gets false unless a recording is running, in which case getFlightTime is
     * positive and it gets true.
     */
    public final void refreshState() {
        int sdReady = isSdReady() ? 1 : 0;
        if (mLastDeviceState != sdReady) {
            mLastDeviceState = sdReady;
            mStateDirty = true;
        }
        if (mStateDirty) {
            mStateDirty = false;
            if (mCurrentFragment != null) {
                mCurrentFragment.onRecordStateChanged(isSdReady() || getFlightTime() > 0);
            }
        }
    }

    /**
     * For Lgc and Mjx devices the fragment's mirror state is always set to false here; other
     * devices get the stored preference.
     */
    public final void syncPhotoState() {
        if (mCurrentFragment == null) {
            return;
        }
        // 仅普通设备使用本地保存的镜像状态
        boolean mirror = false;
        if (!mDevice.isLgcType() && !mDevice.isMjxType()) {
            // A stored value that is missing or not a Boolean falls back to false through the
            // instanceof test.
            Object value = PrefStore.get(this, MIRROR_STATE_KEY, Boolean.FALSE);
            mirror = value instanceof Boolean && (Boolean) value;
        }
        mCurrentFragment.requestMirror(mirror, false);
    }

    @Override
    public void initViews() {
        // Containers 0, 1 and 2 hold the backdrop, the video preview and the fragment UI
        // respectively.
        mTopView = getContainer(0);
        mPreviewContainer = getContainer(1);
        mFragmentContainer = getContainer(2);

        if (mTopView != null) {
            mTopView.setVisibility(View.VISIBLE);
            mTopView.setBackgroundColor(0xff1d1f21);
        }

        // The GL view, the countdown overlay and the fragment are created only when both the
        // preview and fragment containers exist. mGlView stays null otherwise.
        if (mPreviewContainer != null && mFragmentContainer != null) {
            mPreviewContainer.setVisibility(View.VISIBLE);
            mFragmentContainer.setVisibility(View.VISIBLE);

            mBackgroundBitmap = BitmapFactory.decodeResource(this.getResources(), com.mjx.deercgo.R.mipmap.ctrlbgimg);

            mGlView = new lxEglView(ActCtrl.this);
            mPreviewContainer.addView(mGlView);
            mGlView.mGestureCbk = ActCtrl.this;
            mGlView.setLimtScale(1.0f, 5.9f);
            // The background image stays on screen until the first frame replaces it. onResume
            // restores it when the device is not prepared.
            mGlView.set(mBackgroundBitmap);
            mGlView.setRotate(0);

            // The countdown view is added after the GL view, so it is drawn over the video in the
            // same container.
            mCountdownView = new lxDelayTimsView(this);
            mPreviewContainer.addView(mCountdownView);

            mFragments.clear();
            mFragments.add(new FrgmCtrl());

            // Each fragment gets this activity as its listener, which is how the fragment reaches
            // the FlightCallback methods below.
            Iterator<FrgmCtrl> it = mFragments.iterator();
            while (it.hasNext()) {
                it.next().listener = this;
            }
            FrgmCtrl frag = mFragments.get(0);
            // Direction 0 shows the first fragment without a slide animation.
            showFragment(frag, 0);
        }
    }

    @Override
    public void layoutViews(float width, float height) {
        ViewFactory.setFrame(0.0f, 0.0f, width, height, mGlView);
        ViewFactory.setFrame(0.0f, 0.0f, width, height, mCountdownView);
    }

    /**
     * A positive direction slides the new fragment in from the right, a negative one from the
     * left, and zero uses no animation. A fragment is added on first use and only shown
     * afterwards. Either way it becomes mCurrentFragment before the transaction is committed.
     */
    public final void showFragment(FrgmCtrl fragment, int direction) {
        if (fragment == null) return;
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        if (direction > 0) {
            transaction.setCustomAnimations(com.mjx.deercgo.R.anim.frgm_right_in, com.mjx.deercgo.R.anim.frgm_left_out);
        } else if (direction < 0) {
            transaction.setCustomAnimations(com.mjx.deercgo.R.anim.frgm_left_in, com.mjx.deercgo.R.anim.frgm_right_out);
        }

        // On the first showing the previous fragment, if any, is hidden and the new one is added
        // under its class name as tag.
        if (!fragment.isAdded()) {
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }
            transaction.add(mFragmentContainer.getId(), fragment, fragment.getClass().getName());
        } else if (mCurrentFragment != fragment) {
            transaction.hide(mCurrentFragment).show(fragment);
        }
        mCurrentFragment = fragment;
        transaction.commit();
    }

    /**
     * Handles camera command results. The Ed result fully restarts the session state. Any change
     * in result refreshes the fragment's controls, and a change to Dis also stops the flight UI.
     */
    @Override
    public void onStateChange(CameraDevice camera, CameraDevice.CmdResult result) {
        if (camera == null) return;
        camera.getState();

        // The countdown is reset under the activity lock because MemoryMonitor decrements it under
        // the same lock. After the reset the fragment is unpaused, the mirror state is reapplied
        // and the preview restarts.
        if (result == CameraDevice.CmdResult.Ed) {
            mStateDirty = true;
            synchronized (this) {
                this.mCountdown = 10;
            }
            this.mSnapshotCount = 0;
            camera.reset();
            setFragmentPaused(false);
            syncPhotoState();
            mDevice.startPreview();
        }

        // Comparing with the previous result avoids refreshing the fragment on every repeated
        // callback.
        if (this.mDeviceStatus != result) {
            this.mDeviceStatus = result;
            if (mDeviceStatus == CameraDevice.CmdResult.Dis) {
                if (mCurrentFragment != null && mCurrentFragment.isShowing())
                    mCurrentFragment.onFlightStopped();
            }
            if (mCurrentFragment != null && mCurrentFragment.isShowing())
                mCurrentFragment.refreshControls();
        }
    }

    /**
     * Lets the fragment adapt to the new SDK type, then re-evaluates the record state, since the
     * device options may differ.
     */
    @Override
    public void onSdkTypeChanged(PlayerManager.SdkType type) {
        if (mCurrentFragment != null)
            mCurrentFragment.onStateChanged(type);
        refreshState();
    }

    /**
     * Returns 1 only for Lgc or Mjx devices whose options are valid and report no card present.
     * Every other case, including missing options, returns 0.
     */
    @Override
    public int getFlightMode() {
        CameraDevice.DeviceStatus deviceStatus = mDevice.getOptions();
        if ((mDevice.isLgcType() || mDevice.isMjxType()) &&
                (deviceStatus != null) && (deviceStatus.valid) && deviceStatus.present == false) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onMediaEvent(CameraDevice camera, CameraDevice.DeviceStatus status) {
        refreshState();
    }

    /**
     * All five conditions must hold: options exist, are valid, a card is present, it is not full,
     * and it reports a positive total size.
     */
    @Override
    public boolean isSdReady() {
        CameraDevice.DeviceStatus deviceStatus = mDevice.getOptions();
        return ((deviceStatus != null) && (deviceStatus.valid) && (deviceStatus.present) &&
                (deviceStatus.full == false) && (deviceStatus.totalBytes > 0));
    }

    /**
     * Dispatches on the first byte. If the first byte is 0xaa, the frame has at least 5 bytes and
     * byte 4 is 0x88, the first four bytes are stripped: {aa,x,y,z,88,p} is forwarded as {88,p}.
     * Other frames starting with 0xaa or 0x88 are forwarded whole, and any other first byte is
     * dropped. The length test runs before data[4] is read, so short 0xaa frames are safe.
     */
    @Override
    public void onVideo(CameraDevice camera, byte[] data) {
        if ((data != null) && (data.length > 0)) {
            if (((data[0] & 0xff) == 0xaa) && (data.length >= 5) && ((data[4] & 0xff) == 0x88)) {
                byte ndata[] = new byte[data.length - 4];
                System.arraycopy(data, 4, ndata, 0, ndata.length);
                if (mCurrentFragment != null) {
                    mCurrentFragment.sendFrame(ndata);
                }
            } else if ((data[0] & 0xff) == 0xaa) {
                if (mCurrentFragment != null) {
                    mCurrentFragment.sendFrame(data);
                }
            } else if ((data[0] & 0xff) == 0x88) {
                if (mCurrentFragment != null) {
                    mCurrentFragment.sendFrame(data);
                }
            }
        }
    }

    /**
     * Same stripping rule as onVideo, but both forms need at least 5 bytes, so a shorter 0x88
     * frame is dropped. A frame starting with 0xaa without 0x88 at offset 4 is not forwarded here.
     */
    @Override
    public void onAudio(CameraDevice camera, byte[] meta) {
        if ((meta != null) && (meta.length >= 5)) {
            if (((meta[0] & 0xff) == 0xaa) && ((meta[4] & 0xff) == 0x88)) {
                // The raw packet is logged before the four leading bytes are removed.
                UiUtils.logBytes("飞控状态回调带0xAA", true, meta, meta.length);
                byte nmeta[] = new byte[meta.length - 4];
                System.arraycopy(meta, 4, nmeta, 0, nmeta.length);
                if (mCurrentFragment != null) {
                    mCurrentFragment.sendFrame(nmeta);
                }
            } else if ((meta[0] & 0xff) == 0x88) {
                UiUtils.logBytes("飞控状态回调0x88", true, meta, meta.length);
                if (mCurrentFragment != null) {
                    mCurrentFragment.sendFrame(meta);
                }
            }
        }
    }

    @Override
    public void onData(CameraDevice camera, byte[] data) {

    }

    @Override
    public void onInfo(int id, StatusCallback.StatusInfo info) {
    }

    /**
     * Shows one decoded frame and, when gesture mode is on and sampling is enabled, feeds that
     * frame to gesture detection. mPreviewSize ends up holding the displayed width and height.
     */
    @Override
    public void onFrameInfo(CameraDevice camera, PlayerManager.FrameInfo info) {
        if (camera != null && info != null) {
            int nWidth = info.width;
            int nHeight = info.height;
            int nType = info.type;
            // 1: 图片数据 2: 原始帧 3: YUV帧
            if (nType == 1) {
                byte data[] = info.data;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Data that does not decode returns early, which also skips the mPreviewSize
                // update.
                if (bitmap == null) return;
                if (mGlView != null) {
                    mLastFrame = bitmap;
                    nWidth = mLastFrame.getWidth();
                    nHeight = mLastFrame.getHeight();
                    // A small portrait frame is rotated and its size swapped. For example, a
                    // 240x320 frame from a portrait camera has a shortest side under 320, so the
                    // view rotates by -90 and mPreviewSize records 320x240.
                    boolean isLowRes = (Math.min(nHeight, nWidth) < 320);
                    boolean isPortrait = camera.isPortrait();

                    if (isLowRes && isPortrait) {
                        mGlView.setRotate(-90);
                        int temp = nWidth;
                        nWidth = nHeight;
                        nHeight = temp;
                    } else {
                        mGlView.setRotate(0);
                    }
                    mGlView.set(bitmap);

                    mGlView.requestRender();
                }
                // Clearing mSnapshotEnabled makes sure at most one detection is in flight.
                // mScanTask sets it back later.
                if (mSnapshotEnabled && mCurrentFragment != null && mCurrentFragment.isGestureOn()) {
                    mSnapshotEnabled = false;
                    // With mirroring on, the GL view renders a snapshot whose shortest side is
                    // 480, so detection sees the mirrored image. For example, 1280x720 gives scale
                    // 0.667 and a 853x480 snapshot. The pixels arrive in onSnapshotCbk.
                    if (mCurrentFragment.isMirrorOn()) {
                        float scale = 480.0f / Math.min(nHeight, nWidth);
                        mGlView.snapshot((int) (nWidth * scale), (int) (nHeight * scale), 1, null, this);
                    } else {
                        // Without mirroring, the bitmap's pixels are copied straight into an int
                        // array in native byte order, with no GL round trip. The frame's own index
                        // becomes the detection index.
                        long begin = System.currentTimeMillis();
                        ByteBuffer bb = ByteBuffer.allocate(bitmap.getByteCount());
                        bb.order(ByteOrder.nativeOrder());
                        bitmap.copyPixelsToBuffer(bb);
                        bb.rewind();
                        IntBuffer ib = bb.asIntBuffer();
                        int Idata[] = new int[ib.remaining()];
                        ib.get(Idata);

                        long end = System.currentTimeMillis();
                        String log = String.format(Locale.ENGLISH, "onGestureDetectDd  %d %s, %08x",
                                end - begin, bitmap.getConfig(), Idata[0]);

                        this.detectGesture(new IntFrame(Idata, 1),
                                bitmap.getWidth(), bitmap.getHeight(), info.index);
                    }
                }
            } else if (nType == 2) {
                if (mGlView != null) {
                    mGlView.set(info.data, nWidth, nHeight);
                    mGlView.requestRender();

                    if (mSnapshotEnabled && mCurrentFragment != null && mCurrentFragment.isGestureOn()) {
                        mSnapshotEnabled = false;
                        float scale = 480.0f / Math.min(nHeight, nWidth);
                        mGlView.snapshot((int) (nWidth * scale), (int) (nHeight * scale), 1, null, this);
                    }
                }
            } else if (nType == 3) {
                // Type 3 frames are uploaded with format 2 and are never sampled for gestures.
                if (mGlView != null) {
                    mGlView.set(info.data, nWidth, nHeight, 2);
                    mGlView.requestRender();
                }
            }
            // Only a positive size is stored, so a frame that reports 0x0 keeps the previous size.
            if ((nWidth > 0) && (nHeight > 0)) {
                mPreviewSize.set(nWidth, nHeight);
            }
        }
    }

    @Override
    public void onMetaInfo(CameraDevice camera, byte[] data) {
    }

    /**
     * Copies the camera's mirror flag into the fragment. onResume also calls this for a prepared
     * device.
     */
    @Override
    public void onClosed(CameraDevice camera) {
        if ((camera != null) && (mCurrentFragment != null)) {
            mCurrentFragment.setMirrorFlag(camera.isMirror());
        }
    }

    @Override
    public void onInfo(CameraDevice camera, int nErr, String msg) {
    }

    @Override
    public void onPlayerStep(CameraDevice camera, lxAVPlayer.Ste state) {
    }

    @Override
    public void onConnectChanged(ConnectionListener connection) {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Enabling asks for the microphone permission. A result of 0 returns false with nothing else
     * done. A result of -1 shows a prompt whose OK button opens the app settings, and also returns
     * false. Any other result starts speech recognition and returns true. Disabling stops
     * listening and always returns true.
     */
    @Override
    public boolean onSpeakerRequest(boolean enable) {
        if (enable) {
            int retVal = this.checkPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQUEST_CODE, true);
            boolean allowed;
            if (retVal == 0) {
                allowed = false;
            } else if (retVal == -1) {
                lxPromitView promptView = this.getPromitView();
                if (promptView != null) {
                    String title = getString(com.mjx.deercgo.R.string.promitview_title);
                    String msg = getString(com.mjx.deercgo.R.string.micPermissionRqTip);

                    promptView.showWithTipColor(title, msg, getString(com.mjx.deercgo.R.string.promitview_cancel),
                            getString(com.mjx.deercgo.R.string.gotoSystemSetting), -1, new com.almeDor.PromitListener() {
                                public void onShow(lxPromitView promitView, TextView textView) {

                                }

                                public void onResult(lxPromitView promitView, com.almeDor.PromitResult result) {
                                    if (result == com.almeDor.PromitResult.Ok) {
                                        promitView.hide();
                                        UiUtils.openAppSettings(ActCtrl.this);
                                    }
                                }
                            });
                }
                allowed = false;
            } else {
                // The recognizer is built lazily on first use. InitTask starts listening once the
                // build finishes, so only later requests call startListening directly.
                if (mRecognizer == null) {
                    this.initRecognizer();
                } else {
                    this.startListening();
                }
                allowed = true;
            }
            return allowed;
        }

        this.stopListening();
        return true;
    }

    @Override
    public void onVrChanged(boolean vrState) {
        if (mGlView != null) {
            this.mGlView.setVr3d(vrState);
        }
    }

    @Override
    public boolean isDroneReady() {
        return ((mDevice != null) && (mDevice.isPrepared()));
    }

    /**
     * Stopping always returns false, the value of enable, whatever stopVideoRecord did.
     */
    @Override
    public boolean setRecording(boolean enable) {
        if (enable)
            return this.startVideoRecord();

        this.stopVideoRecord(true);
        return enable;
    }

    /**
     * Lgc devices are asked through lgPro, and other devices through the GL view's recorder. A
     * recorder state of exactly 2 counts as recording and returns its elapsed time. Anything else
     * returns -1.
     */
    @Override
    public long getFlightTime() {
        if (mDevice.isLgcType()) {
            lgPro lxPro = mDevice.getLxPro();
            boolean is_recording = (lxPro.RecState() == 2);
            if (is_recording) return lxPro.RecTimes();
        } else if (mGlView != null) {
            boolean is_recording = mGlView.getRecState() == 2;
            if (is_recording) return mGlView.getRecTimeMs();
        }
        return -1;
    }

    /**
     * For Lgc and Mjx devices the on-screen mirror is always cleared. A flight request is passed
     * to setLooping and succeeds on a positive return, while other requests return true without
     * touching the device. Other devices mirror the GL view and store the choice; without a GL
     * view they return false.
     */
    @Override
    public boolean onMirrorRequest(boolean enable, boolean isFlightReq) {
        if (mDevice.isLgcType() || mDevice.isMjxType()) {
            if (mGlView != null) {
                this.mGlView.setMirror(false, false);
                mGlView.requestRender();
            }
            return !isFlightReq || mDevice.setLooping(enable) > 0;
        }

        if (mGlView != null) {
            this.mGlView.setMirror(enable, enable);
            mGlView.requestRender();
            PrefStore.put(this, MIRROR_STATE_KEY, enable);
            return true;
        }
        return false;
    }

    /**
     * Turning gyro control on stops speech listening and locks the screen to the landscape side it
     * currently shows. Rotation 3 (270 degrees) maps to reverse landscape, anything else to normal
     * landscape. Turning it off restores user-chosen landscape.
     */
    @Override
    public void onGyroCtrl(boolean on) {
        mDeviceHelper.setGyroEnabled(on);

        if (on) {
            this.stopListening();
            // 设置屏幕横屏
            int rotate = ((WindowManager) (this.getSystemService(WINDOW_SERVICE))).getDefaultDisplay().getRotation();
            this.setRequestedOrientation((rotate == 3) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    /**
     * Converts tilt into slider values around a centre of 50. A reverse-landscape screen negates
     * both axes first. Values within ±1 count as zero, and the rest are scaled by 10. For example,
     * nx=3.2 and ny=-0.5 give ny=0 and nx=32, so the sliders become (50, 18).
     */
    @Override
    public void onAccelerate(float nx, float ny) {
        if ((mCurrentFragment != null) && mCurrentFragment.isGyroCtrlOn()) {
            int rotate = ((WindowManager) (this.getSystemService(WINDOW_SERVICE))).getDefaultDisplay().getRotation();
            if (rotate == 3) {
                nx = -nx;
                ny = -ny;
            }
            ny = (ny < 1.0f && ny > -1.0f ? 0.0f : ny) * 10.0f;
            ny = -ny;
            nx = (nx < 1.0f && nx > -1.0f ? 0.0f : nx) * 10.0f;
            mCurrentFragment.setSliderValues(50 - ny, 50 - nx);
        }
    }

    @Override
    public boolean takePhoto() {
        return this.takePhoto(true);
    }

    /**
     * Reports the gesture thresholds as an x/y pair, or (0,0) before mGesture exists.
     * detectGesture also writes these fields on every run.
     */
    @Override
    public PointF getStickOffset() {
        if (mGesture != null)
            return (new PointF(this.mGesture.mThresholdV1, this.mGesture.mThresholdV2));
        return (new PointF(0, 0));
    }

    @Override
    public void onTrimChanged(float v1, float v2) {
        if (mGesture != null) {
            mGesture.setThreshold(v1, v2);
        }
    }

    /**
     * Takes a photo without notify, so no setSpeed command is sent and mSnapshotCount stays
     * unchanged.
     */
    @Override
    public void onOpened(CameraDevice camera) {
        this.takePhoto(false);
    }

    /**
     * A completion callback from the camera toggles the fragment's recording state.
     */
    @Override
    public void onCompletion(CameraDevice camera) {
        AppLog.error(TAG, "run recordBtn Mjx WiFi录像 -----");
        if (mCurrentFragment != null) {
            mCurrentFragment.toggleRecording();
        }
    }

    @Override
    public void onErrorInfo(CameraDevice camera, int id, int error, String msg) {
        AppLog.info(TAG, "onLgcCfigCbk: %d  %s", error, msg);
    }

    @Override
    public void onMessageInfo(CameraDevice camera, String message) {
    }

    /**
     * A null info is ignored. Otherwise the record state is re-evaluated.
     */
    @Override
    public void onEventInfo(CameraDevice camera, SdCardManager.SdInfo info) {
        if (info == null) return;
        info.toString();
        refreshState();
    }

    /**
     * Needs checkPermissions to return 1, phone memory not full, and the device prepared and started;
     * otherwise it returns false.
     */
    public final boolean takePhoto(boolean notify) {
        // Only a return value of exactly 1 from checkPermissions allows the capture.
        int msg_id = checkPermissions(true);
        if (msg_id != 1) {
            return false;
        }
        // A memory state of 1 means the phone storage is full. The user sees a tip and nothing is
        // captured.
        int postNum = UiUtils.getMemoryState(this, 0);
        if (postNum == 1) {
            UiUtils.showTip(this, getString(com.mjx.deercgo.R.string.phoneMemoryIsFull));
            return false;
        }
        mDevice.isPrepared();
        if (mDevice.isPrepared() && mDevice.isStarted()) {
            mLastPhotoTime = System.currentTimeMillis();
            String fileDir = FileUtils.getDirPath(this, "SkyCam PIC");

            FileUtils.makeDirs(fileDir);
            Date currDt = new Date();
            String strTime = TIMESTAMP_FORMAT.format(currDt);
            String picFileName = strTime + ".jpg";
            String savePath = new File(fileDir, picFileName).getAbsolutePath();
            // The GL view renders a snapshot at the size computed from mPreviewSize and writes it
            // to savePath. The file name is the timestamp plus .jpg.
            Point sz = mDevice.calcPreviewSize((int) mPreviewSize.x, (int) mPreviewSize.y, true, true);
            mGlView.snapshot(sz.x, sz.y, 1, savePath);

            AppLog.info(TAG, "takePhoto: %d  %d  %d",
                    notify ? 1 : 0, mDevice.isLgcType() ? 1 : 0,
                    isRecordingAllowed() ? 1 : 0);
            // For Lgc or Mjx devices with a card that is present and not full, a notified photo
            // also sends setSpeed(1). mSnapshotCount counts only positive replies.
            if (notify && ((mDevice.isLgcType() || mDevice.isMjxType()) && isRecordingAllowed())) {
                int speed = mDevice.setSpeed(1);
                if (speed > 0)
                    mSnapshotCount++;
            }

            lxApplication.report(0, 0);
            Toast.makeText(this, getString(com.mjx.deercgo.R.string.actctrl_snapshot), Toast.LENGTH_SHORT).show();
            return true;
        } else {
            UiUtils.showTip(this, getString(com.mjx.deercgo.R.string.plsConnect));
            return false;
        }
    }

    /**
     * A looser check than isSdReady: it ignores the valid flag and the total size, and only needs
     * a card present that is not full.
     */
    public final boolean isRecordingAllowed() {
        CameraDevice.DeviceStatus d_stat = mDevice.getOptions();
        return (d_stat != null && d_stat.present && !d_stat.full);
    }

    /**
     * Uses the same permission, memory and connection guards as takePhoto. If a recording is
     * already running it returns true without starting a new file. Otherwise it records to a new
     * .mp4 in the REC directory and writes a 480-shortest-side thumbnail next to it.
     */
    public final boolean startVideoRecord() {
        int msg_id = checkPermissions(true);
        if (msg_id != 1) {
            return (false);
        }

        int postNum = UiUtils.getMemoryState(this, 0);
        if (postNum == 1) {
            UiUtils.showTip(this, getString(com.mjx.deercgo.R.string.phoneMemoryIsFull));
            return false;
        }

        if (mDevice.isPrepared() && mDevice.isStarted()) {
            mGlView.getRecState();

            // Lgc devices report recording through lgPro, other devices through the GL view. Any
            // non-zero state counts as busy.
            boolean is_recording = (mDevice.isLgcType() ?
                    (mDevice.getLxPro().RecState() != 0) :
                    (mGlView.getRecState() != 0));
            if (is_recording)
                return (true);

            Point sz;
            if (mTouchPoint != null) {
                sz = new Point((int) mTouchPoint.x, (int) mTouchPoint.y);
            } else {
                sz = mDevice.calcPreviewSize((int) mPreviewSize.x, (int) mPreviewSize.y, false, false);
            }
            // A null size from calcPreviewSize aborts before any file or mute change.
            if (sz == null) return (false);

            String fileDir = FileUtils.getDirPath(this, "SkyCam REC");

            FileUtils.makeDirs(fileDir);
            Date currDt = new Date();
            String strTime = TIMESTAMP_FORMAT.format(currDt);
            String vedioFileName = strTime + ".mp4";
            mVideoPath = new File(fileDir, vedioFileName).getAbsolutePath();

            // Lgc and Mjx devices with a usable card are muted while the phone records. Each
            // failure path below unmutes them again before returning.
            boolean muted = (mDevice.isLgcType() || mDevice.isMjxType()) && isRecordingAllowed();
            if (muted) {
                mDevice.setMute(true);
            }

            int ern;
            if (mDevice.isLgcType() == true) {
                ern = mDevice.getLxPro().RecStart(
                        true, mVideoPath);

                if (ern != 0) {
                    if (muted) mDevice.setMute(false);
                    return false;
                }
            } else {
                ern = mGlView.startARecord(sz.x, sz.y, mAudioPath, mVideoPath, false, this);

                // A -2 result is retried once at 1280x720. A second -2 shows an error toast and
                // aborts.
                if (ern == -2) {
                    sz.x = 1280;
                    sz.y = 720;
                    ern = mGlView.startARecord(sz.x, sz.y, mAudioPath, mVideoPath, false, this);
                }

                if (ern == -2) {
                    Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                    if (muted) mDevice.setMute(false);
                    return false;
                }
            }

            // Thumbnail sizing example: a 1920x1080 recording gives scale 480/1080, so the
            // thumbnail is 853x480, saved as the video path plus .pic.
            float scale = 480.0f / Math.min(sz.x, sz.y);
            mGlView.snapshot((int) (sz.x * scale), (int) (sz.y * scale), 1, mVideoPath + ".pic");
            lxApplication.report(3, 0);
        } else {
            UiUtils.showTip(this, getString(com.mjx.deercgo.R.string.plsConnect));
            return (false);
        }

        return (true);
    }

    /**
     * Stops whichever recorder is active, the lgPro one, the GL one, or both. Unmuting happens
     * only on a manual stop. onFlightStop passes false, so the device stays muted.
     */
    public final void stopVideoRecord(boolean isManual) {
        if (mDevice.isLgcType() || mDevice.isMjxType()) {
            if (isRecordingAllowed() && isManual) {
                mDevice.setMute(false);
            }
        }

        boolean sto = false;
        lgPro lxPro = mDevice.getLxPro();
        boolean is_lgpro = lxPro.RecState() != 0;
        if (is_lgpro) {
            lxPro.RecStop();
            sto = true;
        }

        // Starts from the lgPro result, so the media scan below runs if either recorder was
        // stopped.
        boolean ngl = sto;
        boolean is_ngl = (mGlView.getRecState() != 0);
        if (is_ngl) {
            mGlView.stopRecord();
            ngl = true;
        }

        // mVideoPath is cleared only when a recorder was actually stopped. Otherwise the last path
        // is kept.
        if (ngl) {
            if (!TextUtils.isEmpty(mVideoPath)) {
                lxApplication.report(4, 0);

                // From Android Q the file is registered through MediaUtils.scanFile. Older
                // versions broadcast the legacy media-scanner intent with a file URI, and any
                // exception from that broadcast is printed and ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File video = new File(mVideoPath);
                    MediaUtils.scanFile(this, video);

                } else {
                    // 通知图库更新
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + mVideoPath));
                    try {
                        sendBroadcast(scanIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mVideoPath = null;
        }

        mGlView.getRecState();
        lxPro.RecState();
    }

    @Override
    public void onFlightStop() {
        this.stopVideoRecord(false);
    }

    @Override
    public void onSnapshotCbk(int err, int fw, int fh, int irotate, int nrotate, int types,
                              int datas[], String err_msg) {
        // Results matter only while gesture mode is on. mSnapshotIndex counts callbacks and serves
        // as the frame index. A snapshot that is not detected re-enables sampling after 300 ms.
        if (mCurrentFragment != null && mCurrentFragment.isGestureOn()) {
            if (err_msg != null) {
                mHandler.postDelayed(mScanTask, 300L);
                return;
            }

            mSnapshotIndex++;
            if (err != 0) {
                mHandler.postDelayed(mScanTask, 300L);
                return;
            }

            // Snapshot pixels arrive as ints, so the frame is wrapped with type 1, the same format
            // the direct bitmap path uses.
            this.detectGesture(new IntFrame(datas, 1),
                    fw, fh, mSnapshotIndex);
        } else {
            mHandler.postDelayed(mScanTask, 300L);
        }
    }

    @Override
    public void lxEglViewScaleChangeCbk(lxEglView lxGlView, int cbk_id) {
    }

    @Override
    public void lxEglViewTouchEvenCbk(lxEglView lxGlView, int cbk_id) {
    }

    /**
     * Handles command packets. A first byte of 0x00 carries a command in byte 1, and a first byte
     * of 0x01 carries text after two header bytes. Other packets are ignored.
     */
    @Override
    public void onRawFrame(CameraDevice camera, byte[] data) {
        if ((data == null) || (data.length < 1)) return;

        if (data[0] == 0x00) {
            if (data.length <= 1) return;
            int v = data[1] & 0xff;
            // Needs at least 5 bytes. The leading 0x00 is dropped and the rest forwarded, so
            // {00,88,a,b,c} goes to the fragment as {88,a,b,c}.
            if (v == 0x88) {
                if (data.length < 5)return;
                byte glas[] = new byte[data.length-1];
                System.arraycopy(data,1,glas,0, glas.length);
                if (mCurrentFragment != null) {
                    mCurrentFragment.sendFrame(glas);
                }
            } else
                if (v == 0x71) {//拍照指令
                // The photo and record commands act only when the packet is exactly two bytes
                // long.
                if (data.length == 2) {
                    this.takePhoto(true);
                }
            } else if (v == 0x72) {//录像指令
                if (data.length == 2) {
                    if (mCurrentFragment != null) {
                        mCurrentFragment.toggleRecording();
                    }
                }
            } else if (v == 0x66) {
                // Needs more than 5 bytes, and the length must exceed byte 2 read as a signed
                // value. Byte 5 then selects the action, and the latches make it edge-triggered.
                // For example, the values 2,2,2,0,2 take a photo on the first 2 and again on the
                // last, because the 0 re-arms both latches.
                if (data.length > 5 && data.length > data[2]) {
                    v = data[5];
                    if (v == 2) {
                        if (mStartCmdSent == false) {
                            mStartCmdSent = true;
                            this.takePhoto(true);
                        }
                    } else if (v == 4) {
                        if (mStopCmdSent == false) {
                            mStopCmdSent = true;
                            if (mCurrentFragment != null) {
                                mCurrentFragment.toggleRecording();
                            }
                        }
                    } else {
                        mStartCmdSent = false;
                        mStopCmdSent = false;
                    }
                }
            }
        } else if (data[0] == 0x01 && data.length > 1) {
            int op = data[1];
            if (op == 0x65) {
                // Both text commands decode bytes 2 onward with the platform default charset.
                String key = new String(data, 2, data.length - 2);
            } else if (op == 0x67) {
                String sTxt = new String(data, 2, data.length - 2);
            }
        }
    }

    /**
     * Takes the shared device back on each resume. The activity reassigns all listeners, resets
     * the counters and, depending on whether the device is prepared, restarts the live preview or
     * shows the background image again.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.mStateDirty = true;
        this.mSnapshotCount = 0;
        mDevice.onForeground(this);

        mDevice.stateListener = this;
        mDevice.eventListener = this;
        mDevice.dataListener = this;
        mDevice.closeListener = this;
        mDevice.infoListener = this;
        mDeviceHelper.listener = this;

        mDevice.getState();
        mDevice.isPrepared();

        // A prepared device gets its state reset and the countdown restarts at 10 so control
        // packets resume. The mirror button takes the camera's mirror state, as on a link.
        if (mDevice.isPrepared()) {
            mDevice.reset();
            setFragmentPaused(false);
            synchronized (this) {
                this.mCountdown = 10;
            }
            mDevice.startPreview();
            onClosed(mDevice);
        }

        // Without a prepared device the background image is shown again. mPreviewSize takes its
        // size, so photo and record sizing stay consistent with what is on screen.
        if (mDevice.isPrepared() != true) {
            // 恢复显示图片
            if (mGlView != null) {
                mGlView.set(mBackgroundBitmap);
                mGlView.setRotate(0);
                mGlView.requestRender();
                if (mBackgroundBitmap != null)
                    mPreviewSize.set(mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight());
            }
        }
        // Marks the end of the start-up phase that began in onCreate.
        mStarting = false;
    }

    @Override
    public void onPause() {
        // The device is told about the background state before the base class handles the pause.
        mDevice.onBackground(this);
        mDevice.getBitrate();

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume Back. The activity handles it only when
        // the fragment returns false.
        if (mCurrentFragment != null && mCurrentFragment.onBackPressed())
            return;
        super.onBackPressed();
    }

    /**
     * Builds the gesture detector before any frame can arrive. Then it restores device state,
     * takes over the device listeners, creates the ControlListener and starts the memory monitor
     * thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logTag = TAG;
        super.onCreate(savedInstanceState);
        mStarting = true;
        mGesture = new lxGesture(this);
        mDevice.onRestoreState(this, savedInstanceState);

        mDevice.stateListener = this;
        mDevice.eventListener = this;
        mDevice.dataListener = this;
        mDevice.closeListener = this;
        mDevice.infoListener = this;
        mDeviceHelper = new ControlListener(this);
        mDeviceHelper.listener = this;

        startMemoryMonitor();
    }

    /**
     * Listeners are detached first so the shared device stops calling into this activity. Then
     * listening stops, the recognizer is shut down, the monitor thread ends and the player is
     * released, all before the base class tears down.
     */
    @Override
    public void onDestroy() {
        mDevice.stateListener = null;
        mDevice.eventListener = null;
        mDevice.dataListener = null;
        mDevice.closeListener = null;
        mDevice.infoListener = null;
        mDeviceHelper.listener = null;
        stopListening();

        if (mRecognizer != null) {
            mRecognizer.shutdown();
            mRecognizer = null;
        }

        stopMemoryMonitor();
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    /**
     * Starts the monitor only once; a second call while one is running does nothing.
     */
    public final void startMemoryMonitor() {
        if (mMemoryMonitor == null) {
            mMemoryMonitor = new MemoryMonitor();
            mMemoryMonitor.start();
        }
    }

    /**
     * Sets the stop flag and interrupts the thread. The loop ends either at its next check or
     * through the InterruptedException from sleep.
     */
    public final void stopMemoryMonitor() {
        if (mMemoryMonitor != null) {
            mMemoryMonitor.stopped = true;
            mMemoryMonitor.interrupt();
            mMemoryMonitor = null;
        }
    }

    /**
     * Polling thread with a 2 ms step. It checks phone memory about every second, and while the
     * device is prepared and the fragment is showing it sends control packets at intervals longer
     * than 55 ms.
     */
    public class MemoryMonitor extends Thread {
        public boolean stopped = false;
        public int lastMemoryState = -1;

        @Override
        public void run() {
            long recentTime = 0;
            long sendTime = 0;
            long nowTime;
            boolean sent = false;

            while (stopped != true) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    break;
                }

                boolean conned = ((getDevice(ActCtrl.this) != null) && (getDevice(ActCtrl.this).isPrepared()));
                nowTime = System.currentTimeMillis();
                // The memory check runs when more than 1000 ms have passed. A tip is shown only on
                // the change to full, and a running recording is stopped on the UI thread. The
                // change back to not full only updates lastMemoryState.
                if ((nowTime - recentTime) > 500 * 2) { // 每秒检查一次内存
                    int full = UiUtils.getMemoryState(ActCtrl.this, 0) == 1 ? 1 : 0;
                    boolean diff = (lastMemoryState != full);
                    if (diff) {
                        lastMemoryState = full;
                        if (full == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.showTip(ActCtrl.this, getString(com.mjx.deercgo.R.string.phoneMemoryIsFull));
                                    if (getFragment(ActCtrl.this) != null && getFragment(ActCtrl.this).isRecording() == true)
                                        getFragment(ActCtrl.this).onFlightStopped();
                                }
                            });
                        }
                    }
                    recentTime = nowTime;
                }

                if (conned) {
                    boolean timeout = (nowTime - sendTime) > 55;

                    if (timeout && getFragment(ActCtrl.this) != null && getFragment(ActCtrl.this).isShowing()) {
                        // Packets are sent while the fragment's Udrl mode is on, while the
                        // countdown is positive, or always for Mjx and Lgc devices.
                        if (getFragment(ActCtrl.this).isUdrlOn() || (getCountdown(ActCtrl.this) > 0) || ((getDevice(ActCtrl.this) != null) && (getDevice(ActCtrl.this).isMjxType() || getDevice(ActCtrl.this).isLgcType()))) {
                            byte mdata[] = null;
                            // A positive level sets the first flag of buildControlBytes. A missing
                            // device counts as level -1.
                            int level = getDevice(ActCtrl.this) != null ? getDevice(ActCtrl.this).getLevel() : -1;
                            mdata = getFragment(ActCtrl.this).buildControlBytes(level > 0, isSdReady());

                            if (mdata != null) {
                                synchronized (ActCtrl.this) {
                                    // Decrementing under the activity lock pairs with the resets
                                    // in onStateChange and onResume. Starting from 10, the
                                    // countdown alone keeps ten packets going.
                                    if (getCountdown(ActCtrl.this) > 0)
                                        setCountdown(ActCtrl.this, getCountdown(ActCtrl.this) - 1);
                                }

                                getDevice(ActCtrl.this).sendData(mdata);
                                sent = true;
                            }
                        } else if ((getDevice(ActCtrl.this) != null) && (getDevice(ActCtrl.this).isPrepared())) {
                            // When sending conditions lapse after at least one packet went out, a
                            // single 8-byte zero packet is sent. Clearing sent afterwards stops it
                            // from repeating.
                            if (sent) {
                                // 发送数据清零
                                getDevice(ActCtrl.this).sendData(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                                sendTime = nowTime;
                                sent = false;
                                continue;
                            }
                        }

                        sendTime = nowTime;
                    }
                }
            }
        }
    }

    /**
     * The static accessors below let the anonymous runnables and worker threads read and write
     * activity state through an explicit instance.
     */
    public static int getFrameIndex(ActCtrl actCtrl) {
        return actCtrl.mFrameIndex;
    }

    public static int[] getRecentResults(ActCtrl actCtrl) {
        return actCtrl.mRecentResults;
    }

    public static Runnable getScanTask(ActCtrl actCtrl) {
        return actCtrl.mScanTask;
    }

    public static lxDelayTimsView getCountdownView(ActCtrl actCtrl) {
        return actCtrl.mCountdownView;
    }

    public static FrgmCtrl getFragment(ActCtrl actCtrl) {
        return actCtrl.mCurrentFragment;
    }

    public static lxEglView getGlView(ActCtrl actCtrl) {
        return actCtrl.mGlView;
    }

    public static int getCountdown(ActCtrl actCtrl) {
        return actCtrl.mCountdown;
    }

    public static lxGesture getGesture(ActCtrl actCtrl) {
        return actCtrl.mGesture;
    }

    public static Handler getHandler(ActCtrl actCtrl) {
        return actCtrl.mHandler;
    }

    public static PlayerManager getDevice(ActCtrl actCtrl) {
        return actCtrl.mDevice;
    }

    public static void setFrameIndex(ActCtrl actCtrl, int i) {
        actCtrl.mFrameIndex = i;
    }

    public static void setCountdown(ActCtrl actCtrl, int i) {
        actCtrl.mCountdown = i;
    }

    public static void setSnapshotEnabled(ActCtrl actCtrl, boolean z) {
        actCtrl.mSnapshotEnabled = z;
    }

    public static boolean isStableResult(ActCtrl actCtrl, int i) {
        return actCtrl.hasStableResult(i);
    }

    public static boolean isStableResultLimited(ActCtrl actCtrl, int i){
        return actCtrl.hasStableResultSimple(i);
    }

    public static void clearRecentResultsStatic(ActCtrl actCtrl) {
        actCtrl.clearRecentResults();
    }

    public static void setRecognizer(ActCtrl actCtrl, SpeechRecognizer speechRecognizer) {
        actCtrl.mRecognizer = speechRecognizer;
    }

    public static void onRecognizerReady(ActCtrl actCtrl) {
        actCtrl.startListening();
    }

    public static void onAssetsSynced(ActCtrl actCtrl, File file) throws IOException {
        actCtrl.setupRecognizer(file);
    }

    public static boolean takePhotoStatic(ActCtrl actCtrl, boolean z) {
        return actCtrl.takePhoto(z);
    }

    /**
     * Frame of int pixels. The type value is passed to Detect as the format flag, where 1 means
     * true.
     */
    public static class IntFrame extends GestureInput {
        public IntFrame(int[] iArr, int i) {
            super(iArr, i);
        }
    }

    /**
     * Carries either an int pixel array with a type, or a byte array with type -1. Detection
     * chooses its Detect overload by the concrete subclass, IntFrame or ByteFrame.
     */
    public static class GestureInput {
        public int type;
        public int[] ints;
        public byte[] bytes;

        public GestureInput() {
            type = -1;
            ints = null;
            bytes = null;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public int[] getInts() {
            return ints;
        }

        public int getType() {
            return type;
        }

        public GestureInput(int[] ints, int type) {
            this.bytes = null;
            this.ints = ints;
            this.type = type;
        }

        public GestureInput(byte[] bytes) {
            this.type = -1;
            this.ints = null;
            this.bytes = bytes;
        }
    }

    /**
     * Byte-array frame, which detection routes to the byte overload of Detect.
     */
    public static class ByteFrame extends GestureInput {
        public ByteFrame(byte[] bArr) {
            super(bArr);
        }
    }

    /**
     * 在子线程中进行手势识别，根据连续帧的稳定结果录像或拍照
     */
    public final void detectGesture(final GestureInput input, final int width, final int height,
            final int originIndex) {
        // Without a detector, input or positive size, no thread starts and sampling is simply
        // re-enabled after 300 ms.
        if (input != null && width > 0 && height > 0 && this.mGesture != null) {
            final int jumped = originIndex - this.mLastSnapshotIndex; // 跳帧
            this.mLastSnapshotIndex = originIndex;
            new Thread(new Runnable() {
                public void run() {
                    String msg = "";
                    long begin = System.currentTimeMillis();
                    
                    // 设置手势识别阈值
                    if (mDevice.isMjxType()) {
                        mGesture.mThresholdV1 = 0.90f;
                        mGesture.mThresholdV2 = 0.89f;
                    } else {
                        mGesture.mThresholdV1 = 0.99f;
                        mGesture.mThresholdV2 = 0.90f;
                    }

                    // 进行手势识别
                    List<lxGesture.lxBox> boxes = null;
                    if (input instanceof IntFrame) {
                        int type = input.getType();
                        boolean format = (type == 1);
                        boxes = mGesture.Detect(input.getInts() ,width, height, format);
                    } else if (input instanceof ByteFrame)
                        boxes = mGesture.Detect(input.getBytes(),width, height);

                    long end = System.currentTimeMillis();
                    
                    // 更新帧索引
                    mFrameIndex = (mFrameIndex + 1) % getRecentResults(ActCtrl.this).length;
	
                    // 处理手势识别结果
                    if (boxes != null && boxes.size() > 0) {
                        msg = String.format(Locale.ENGLISH,
                                "手势检测结果:%2d个  手势:%-5s  分:%8.5f  时间:%4dms  跳帧:%-3d   ",
                                boxes.size(), boxes.get(0).getClasName(),
                                Float.valueOf(boxes.get(0).score),
                                Long.valueOf(end - begin), Integer.valueOf(jumped));

                        // 缓存识别结果到固定大小的数组中
                        getRecentResults(ActCtrl.this)[getFrameIndex(ActCtrl.this)] = boxes
                                .get(0).classname;
                    } else {
                        getRecentResults(ActCtrl.this)[getFrameIndex(ActCtrl.this)] = 0; // 未检测到手势
                    }

                    long delay = 0L;
                    // 检查稳定的识别结果
                    if (getFrameIndex(ActCtrl.this) >= (getRecentResults(ActCtrl.this).length
                            - 1)) {
                        if (ActCtrl.isStableResultLimited(ActCtrl.this, 2)) {
                            // 录像
                            delay = 3000;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // If a recording is already running, label 2 stops it at once.
                                    // Otherwise recording starts after a 3-second countdown.
                                    if (getFragment(ActCtrl.this) != null &&
                                            getFragment(ActCtrl.this).isRecording() == true) {
                                        getFragment(ActCtrl.this).setRecordingSel(false);
                                    } else {
                                        getCountdownView(ActCtrl.this).start(2999, -4474112,
                                                new lxDelayTimsView.Listener() {
                                                    @Override
                                                    public void onFinish(lxDelayTimsView lxdtv) {
                                                        if (getFragment(ActCtrl.this) != null) {
                                                            getFragment(ActCtrl.this).toggleRecording();
                                                        }
                                                    }

                                                    @Override
                                                    public String getText(lxDelayTimsView lxdtv,
                                                    long progressTimestamp) {
                                                        // The countdown text is the progress timestamp in
                                                        // whole seconds plus one, so 1500 shows 2.
                                                        return (String.format(
                                                                Locale.ENGLISH,
                                                                "%d",
                                                                Integer.valueOf(
                                                                (int) (progressTimestamp / 1000) + 1)
                                                        ));
                                                    }
                                                });
                                    }
                                }
                            });
                        } else if (ActCtrl.isStableResult(ActCtrl.this, 3)) {
                            // 拍照
                            delay = 3000;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    getCountdownView(ActCtrl.this).start(2999, -16729344,
                                            new lxDelayTimsView.Listener() {
                                                @Override
                                                public void onFinish(lxDelayTimsView lxdtv) {
                                                    ActCtrl.takePhotoStatic(ActCtrl.this, true);
                                                }

                                                @Override
                                                public String getText(lxDelayTimsView lxdtv,
                                                        long progressTimestamp) {
                                                    return (String.format(
                                                            Locale.ENGLISH,
                                                            "%d",
                                                            Integer.valueOf(
                                                                    (int) (progressTimestamp / 1000) + 1)
                                                    ));
                                                }
                                            });
                                }
                            });
                        }
                        // The ring is cleared after every evaluated window, whether or not a
                        // gesture was recognised, so each decision uses exactly two fresh samples.
                        ActCtrl.clearRecentResultsStatic(ActCtrl.this);
                    }
                    
                    // 更新扫描任务
                    if (delay > 0) {
                        ActCtrl.clearRecentResultsStatic(ActCtrl.this);
                        getHandler(ActCtrl.this).postDelayed(getScanTask(ActCtrl.this), delay);
                    } else {
                        getHandler(ActCtrl.this).postDelayed(getScanTask(ActCtrl.this), 300L);
                    }
                }
            }).start();
        } else {
            mHandler.postDelayed(mScanTask, 300L);
        }
    }

    /**
     * 简化的手势识别：命中稳定结果时直接录像或拍照
     */
    public final void detectGestureSimple(final GestureInput input, final int width, final int height,
            final int originIndex) {
        // Variant that evaluates the ring after every single sample rather than every second one.
        // It acts without a countdown, then pauses sampling for 2 s after recording or 1 s after a
        // photo.
        if (input != null && width > 0 && height > 0 && this.mGesture != null) {
            this.mLastSnapshotIndex = originIndex;
            new Thread(new Runnable() {
                public void run() {
                    List<lxGesture.lxBox> boxes = null;
                    if (input instanceof IntFrame)
                        boxes = mGesture.Detect(input.getInts(),width, height, (input.getType() == 1));
                    else if (input instanceof ByteFrame)
                        boxes = mGesture.Detect(input.getBytes(),width, height);

                    mFrameIndex = (mFrameIndex + 1) % getRecentResults(ActCtrl.this).length;

                    long delay = 0;
                    if (boxes != null && boxes.size() > 0) {
                        getRecentResults(ActCtrl.this)[getFrameIndex(ActCtrl.this) % getRecentResults(ActCtrl.this).length] = boxes.get(0).classname;
                        // Here label 2 uses hasStableResult, so it needs two hits among the three
                        // slots, unlike the one hit detectGesture accepts.
                        if (isStableResult(ActCtrl.this, 2)) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (getFragment(ActCtrl.this) != null)
                                        getFragment(ActCtrl.this).toggleRecording();
                                }
                            });
                            delay = 2000;
                        } else if (isStableResult(ActCtrl.this, 3)) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    takePhotoStatic(ActCtrl.this, true);
                                }
                            });
                            delay = 1000;
                        }
                    } else {
                        getRecentResults(ActCtrl.this)[getFrameIndex(ActCtrl.this) % getRecentResults(ActCtrl.this).length] = 0;
                    }
                    if (delay > 0) {
                        clearRecentResultsStatic(ActCtrl.this);
                        getHandler(ActCtrl.this).postDelayed(getScanTask(ActCtrl.this), delay);
                    } else {
                        getHandler(ActCtrl.this).postDelayed(getScanTask(ActCtrl.this), 300);
                    }
                }
            }).start();
        }
    }

    /**
     * Stops and frees the local player. Calling it again after release does nothing.
     */
    public final void releasePlayer() {
        if (this.mPlayer != null) {
            this.mPlayer.StopPlay();
            this.mPlayer.lgAvRelease();
            this.mPlayer = null;
        }
    }

    /**
     * Plays a stored recording from the app's REC directory. Decoded frames go into the GL view:
     * type 0 is decoded into a bitmap, while types 1 and 2 are uploaded raw with that format
     * value.
     */
    public final void startPlayback() {
        mPlayer = new lxAVPlayer(this);
        mPlayer.Interface = new lxAVPlayer.AVPlayerInterface() {
            public void lgAVPlayerSateCallback(lxAVPlayer p, lxAVPlayer.Ste s) {
                String msg = Objects.toString(s);
            }

            public void lgAVPlayerTailDataCbk(lxAVPlayer p, byte[] data) {
            }

            public void lgAVPlayerStreamCallback(
                    lxAVPlayer p, long timeStamp, byte[] data, int type, int width, int height
            ) {
                if (type == 0) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    getGlView(ActCtrl.this).set(bmp);
                } else if (type == 1) {
                    getGlView(ActCtrl.this).set(data, width, height, 1);
                } else if (type == 2) {
                    getGlView(ActCtrl.this).set(data, width, height, 2);
                }
                getGlView(ActCtrl.this).requestRender();
            }
        };

        File savePath = this.getExternalFilesDir("SkyCam REC");
        String pathName = null, name = "20210416213935713.mp4";
        if (savePath != null) {
            pathName = savePath.getPath();
        }
        String strPath = pathName + "/" + name;

        mPlayer.StartPlay(false, -1, strPath);
    }

    /**
     * Asset sync and recognizer setup run off the main thread through InitTask.
     */
    public final void initRecognizer() {
        new InitTask(this).execute(new Void[0]);
    }

    /**
     * Holds the activity through a WeakReference so a pending task does not keep a closed activity
     * alive. The listening and UI steps happen in onPostExecute on the main thread.
     */
    public static class InitTask extends AsyncTask<Void, Void, Exception> {

        public WeakReference<ActCtrl> activityRef = null;

        public InitTask(ActCtrl activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        // 语音初始化在子线程完成，耗时操作
        @Override
        public Exception doInBackground(Void... voids) {
            // An IOException from asset sync or setup is returned, not thrown, so onPostExecute
            // can report it.
            try {
                ActCtrl act = activityRef.get();
                File assetDir = new Assets(act).syncAssets();
                ActCtrl.onAssetsSynced(act, assetDir);
            } catch (IOException e) {
                return e;
            }
            return (null);
        }

        @Override
        public void onPostExecute(Exception result) {
            ActCtrl act = activityRef.get();
            // If the activity was destroyed meanwhile, the new recognizer is shut down and
            // cleared, and listening never starts.
            if (act != null && act.isDestroyed()) {
                if (act.mRecognizer != null) {
                    act.mRecognizer.shutdown();
                    ActCtrl.setRecognizer(act, null);
                }
                return;
            }
            if (act != null) {
                // On success, listening starts and the fragment shows the speaker as active. On
                // failure, the recognizer is cleared, the error appears in a tip, and the speaker
                // indicator is turned off.
                if (result == null) {
                    ActCtrl.onRecognizerReady(act);
                    if (ActCtrl.getFragment(act) != null)
                        ActCtrl.getFragment(act).setSpeakerVisual(true);
                } else {
                    ActCtrl.setRecognizer(act, null);
                    UiUtils.showTip(act, act.getString(com.mjx.deercgo.R.string.speekerinitError) + ":" + result.getLocalizedMessage());
                    result.getLocalizedMessage();
                    result.printStackTrace();

                    if (ActCtrl.getFragment(act) != null)
                        ActCtrl.getFragment(act).setSpeakerVisual(false);
                }
            }
        }
    }

    /**
     * 初始化语音识别（中文或英文）
     */
    public final void setupRecognizer(File assetsDir) throws IOException {
        // The language resource decides the mode: exactly "zh" selects the Chinese model at the
        // assets root, and anything else selects the English model under en-us-ptm. Each mode
        // registers its own grammar search name.
        String language = getString(com.mjx.deercgo.R.string.SpeekerLanguage);
        mChineseMode = !TextUtils.isEmpty(language) && language.equals("zh");

        String model_mlatPath = mChineseMode ? "/" : "/en-us-ptm/";
        String dictModelPath = mChineseMode ? "/9635.dic" : "/en-us-ptm/5779.dic";

        if (mRecognizer != null) { // If we are setting up twice we need to cleanup
            mRecognizer.removeListener(this);
            mRecognizer.stop();
            mRecognizer.shutdown();
        }

        // The acoustic model, the dictionary and the raw log directory all resolve inside the
        // synced assets directory.
        mRecognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(new File(assetsDir, model_mlatPath))
                .setDictionary(new File(assetsDir, dictModelPath))
                .setRawLogDir(assetsDir)
                .getRecognizer();

        if (mChineseMode) {
            File ernAdmin = new File(assetsDir, ADMIN_SEARCH + ".gram");
            mRecognizer.addGrammarSearch(ADMIN_SEARCH, ernAdmin);
        } else {
            File ernAdmin = new File(assetsDir, model_mlatPath + "enadmin.gram");
            mRecognizer.addGrammarSearch(ADMIN_EN_SEARCH, ernAdmin);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's microphone request counts, and only a grant of its first permission
        // starts recognizer setup.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initRecognizer();
            }
        }
    }

    /**
     * Listening restarts after each utterance, after a timeout and after an error, so recognition
     * runs continuously until stopListening.
     */
    @Override
    public void onEndOfSpeech() {
        this.startListening();
    }

    /**
     * Keeps the recognizer for reuse. Only onDestroy and InitTask shut it down.
     */
    public final void stopListening() {
        if (mRecognizer != null) {
            mRecognizer.removeListener(this);
            mRecognizer.stop();
        }
    }

    /**
     * Stops any running search first, then starts the search that matches mChineseMode and re-adds
     * this activity as listener, which stopListening had removed.
     */
    public final void startListening() {
        if (mRecognizer == null) {
            return;
        }
        mRecognizer.stop();
        mRecognizer.startListening(this.mChineseMode ? ADMIN_SEARCH : ADMIN_EN_SEARCH);
        mRecognizer.addListener(this);
    }

    /**
     * Counts matching labels in any order. Label 2 needs one hit, and other labels need
     * STABLE_HIT_COUNT (2). For example, {0,2,0} is stable for 2, while {0,3,0} is not stable for
     * 3.
     */
    public final boolean hasStableResultSimple(int result) {
        int count = 0;
        for (int label : mRecentResults) {
            if (label == result)
                count++;
        }
        if (result == 2) {
            return count >= 1;
        } else {
            mDevice.isContinuousGesture();
            return count >= Math.max(STABLE_HIT_COUNT, 1);
        }
    }
    
    /**
     * For continuous-gesture devices only a trailing run counts. {0,3,3} gives a streak of 2 and
     * is stable, while {3,3,0} ends at 0 and is not. Otherwise any two matches anywhere suffice.
     */
    public final boolean hasStableResultFlagged(int target) {
        boolean isGestureTarget = mDevice.isContinuousGesture();
        if (isGestureTarget) {
            // 需要连续命中
            int streakCount = 0;
            for (int result : mRecentResults) {
                if (result == target) {
                    streakCount++;
                } else {
                    streakCount = 0;
                }
            }
            return streakCount >= STABLE_HIT_COUNT;
        } else {
            int hitCount = 0;
            for (int result : mRecentResults) {
                if (result == target) {
                    hitCount++;
                }
            }

            boolean isNatAso = mDevice.isContinuousGesture();
            return (hitCount >= Math.max(STABLE_HIT_COUNT, 1));
        }
    }

    /**
     * Counts matches anywhere in the ring, so {3,0,3} is stable for label 3. The device's
     * continuous-gesture setting does not change the result.
     */
    public final boolean hasStableResult(int target) {
        int count = 0;
        int index = 0;
        while (true) {
            int[] results = this.mRecentResults;
            if (index >= results.length) {
                break;
            }
            if (results[index] == target) {
                count++;
            }
            index++;
        }
        this.mDevice.isContinuousGesture();
        return count >= Math.max(STABLE_HIT_COUNT, 1);

    }

    /**
     * Resets the write index and zeroes every slot, so old labels cannot count toward the next
     * window.
     */
    public final void clearRecentResults() {
        this.mFrameIndex = 0;
        int index = 0;
        while (true) {
            int[] results = this.mRecentResults;
            if (index >= results.length) {
                return;
            }
            results[index] = 0;
            index++;
        }
    }

    /**
     * A null list maps to null. Otherwise each box becomes one lxRect, in the same order.
     */
    public final List<lxRect> toLxRects(List<lxGesture.lxBox> boxes) {
        if (boxes == null) {
            return null;
        }
        List<lxRect> list = new ArrayList<>();
        for (lxGesture.lxBox box : boxes) {
            list.add(new lxRect(box.x, box.y, box.w, box.h));
        }
        return list;
    }

    @Override
    public void onTimeout() {
        this.startListening();
    }

    @Override
    public void onError(Exception error) {
        this.startListening();
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        if (hypothesis != null) {
           String text = hypothesis.getHypstr();
        }
    }

    /**
     * Every non-empty hypothesis appears as a toast. It is mapped to a command only while the
     * fragment is showing. The Chinese or English words map as follows: take-off and land go to
     * setTakeLandMode(true/false), backward and forward to pitch -1 and 1, right and left to roll
     * 1 and -1. Exceptions from the fragment are caught and dropped.
     */
    @Override
    public void onResult(Hypothesis hypothesis) {
        if (hypothesis != null) {
            String ntext = hypothesis.getHypstr();
            if (TextUtils.isEmpty(ntext) == true) {
                return;
            }
            Toast.makeText(this, ntext, Toast.LENGTH_SHORT).show();
            try {
                final boolean avail = mCurrentFragment != null && mCurrentFragment.isShowing();
                if (!avail) {
                    return;
                }
                if (ntext.equals("起飞") || ntext.equals("fly")) {
                    mCurrentFragment.setTakeLandMode(true);
                } else if (ntext.equals("降落") || ntext.equals("land")) {
                    mCurrentFragment.setTakeLandMode(false);
                } else if (ntext.equals("向后") || ntext.equals("backward")) {
                    mCurrentFragment.setPitchMode(-1);
                } else if (ntext.equals("向前") || ntext.equals("forward")) {
                    mCurrentFragment.setPitchMode(1);
                } else if (ntext.equals("向右") || ntext.equals("right")) {
                    mCurrentFragment.setRollMode(1);
                } else if (ntext.equals("向左") || ntext.equals("left")) {
                    mCurrentFragment.setRollMode(-1);
                }
            } catch (Exception e) {
            }
            Looper.getMainLooper();
            Looper.myLooper();
        }
    }

}
