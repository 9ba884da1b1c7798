package com.activity.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.lgProLib.lxGesture;
import com.lxProLib.lxEglView;
import com.almeDor.lxDelayTimsView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxImg;
import com.almeDor.lxLoadView;
import com.almeDor.lxPathView;
import com.almeDor.lxPromitView;
import com.velneRia.LogManager;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import unnamed.CameraDevice;
import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FeatureUtil;
import unnamed.FlightProtocol;
import unnamed.GpsManager;
import unnamed.HyGpsProProtocol;
import unnamed.PlayerManager;
import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * Player screen that draws camera frames, turns raw device messages and hand gestures into photo
 * and video actions, and passes setting actions to the camera.
 */
public class ActGpsCtrl extends ActBasic implements com.velneRia.OnPtzListener, HyGpsProProtocol.UpdateListener, com.velneRia.FlySetCallback, View.OnClickListener, com.velneRia.Listener, lxSettingViewOld.Callback, FrgmGpsCtrl.GpsListener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, ConnectionListener.ConnectionCallback, PlayerManager.StateListener, PlayerManager.EventListener, PlayerManager.DataListener, PlayerManager.CloseListener, PlayerManager.InfoListener, ControlListener.HubListener {
    public FrameLayout mapContainer;
    public FrameLayout flyContainer;
    public lxHTextBtn leftTextBtn;
    public PlayerManager deviceManager = PlayerManager.getInstance();
    public final FlightProtocol commandQueue = new FlightProtocol();
    public ViewGroup layerOne = null;
    public ViewGroup bottomLayout = null;
    public ViewGroup layerFour = null;
    public GpsManager gpsManager = GpsManager.getInstance();
    public lxPathView pathView = null;
    public ImageView altIcon = null;
    public lxImg centerImage = null;
    public ImageView eislineImage = null;
    public TextView distText = null;
    public FrameLayout barLayout = null;
    public TextView bar1Label = null;
    public TextView bar2Label = null;
    public TextView bar3Label = null;
    public TextView bar4Label = null;
    public TextView bar5Label = null;
    public TextView bar6Label = null;
    public TextView bar7Label = null;
    public TextView bar8Label = null;
    public int currentMode = -1;
    public TextView statusText = null;
    public ViewGroup bottomLayer = null;
    public lxEglView eglView = null;
    public lxSettingView settingView = null;
    public lxFlySetView flySetView = null;
    public lxPtzHTimView ptzTimView = null;
    public int pendingCount = 0;
    public long detectIndex = 0L;
    public float zoomStart = 0.0F;
    public FrgmGpsCtrl gpsFragment = null;
    public long lastGpsTime = 0L;
    public int batteryLevel = 3;
    public boolean stateFlag = false;
    public int lastCode2 = -1;
    public int lastCode1 = -1;
    public int lastCode3 = -1;
    public int gpsState = -1;
    public String deviceInfo = "N/A";
    /**
     * Last displayed frame size. It stays 640x480 until a frame with positive sides arrives.
     */
    public final PointF screenSize = new PointF(640.0F, 480.0F);
    public Bitmap lastFrame = null;
    public long snapshotTime = 0L;
    /**
     * Latches for the command 102 states, so each press fires only once.
     */
    public boolean photoTriggered;
    public boolean videoTriggered;
    public int stateCode;
    public Handler uiHandler;
    public lxGesture gestureDetector;
    /**
     * Frame index from the previous detection call, used to count skipped frames.
     */
    public int lastFrameNo;
    public boolean optionEnabled;
    public long lastActionTime;
    public boolean touchActive;
    public boolean viewReady;
    public boolean mapReady;
    public boolean gpsReady;
    public int frameCounter;
    public boolean lockFlag;
    public int stepCount;

    public enum ViewMode {
        Play,
        Map
    }

    public static class BarInfo {

        public static final String Code1 = "1";
        public static final String Code10 = "10";
        public static final String Code11 = "11";
        public static final String Code12 = "12";
        public static final String Code13 = "13";
        public static final String Code14 = "14";
        public static final String Code15 = "15";
        public static final String Code16 = "16";
        public static final String Code17 = "17";
        public static final String Code18 = "18";
        public static final String Code19 = "19";
        public static final String Code2 = "2";
        public static final String Code20 = "20";
        public static final String Code21 = "21";
        public static final String Code22 = "22";
        public static final String Code23 = "23";
        public static final String Code24 = "24";
        public static final String Code3 = "3";
        public static final String Code4 = "4";
        public static final String Code5 = "5";
        public static final String Code9 = "9";

        public int Sid;
        public int Rid;

        public BarInfo(int sid, int rid) {
            this.Sid = sid;
            this.Rid = rid;
        }

        @Override
        public String toString() {
            return "lxBarInfo{Sid=" + this.Sid + ", Rid=" + this.Rid + '}';
        }
    }

    // A frame handed to the gesture detector, either as ARGB pixels or as encoded bytes.
    public static class DataPacket {
        public int type;
        public int[] argb;
        public byte[] bytes;

        /**
         * Type -1 with no data; detection treats this as no result.
         */
        public DataPacket() {
            this.type = -1;
            this.argb = null;
            this.bytes = null;
        }

        public byte[] getBytes() {
            return this.bytes;
        }

        public int[] getArgb() {
            return this.argb;
        }

        public int getType() {
            return this.type;
        }

        public DataPacket(int[] argb, int type) {
            this.bytes = null;
            this.argb = argb;
            this.type = type;
        }

        /**
         * Byte packets keep type -1, since only IntPacket's type is read.
         */
        public DataPacket(byte[] bytes) {
            this.type = -1;
            this.argb = null;
            this.bytes = bytes;
        }
    }

    public static class BytePacket extends DataPacket {
        public BytePacket(byte[] bytes) {
            super(bytes);
        }
    }

    public static class IntPacket extends DataPacket {
        public IntPacket(int[] argb, int type) {
            super(argb, type);
        }
    }

    /**
     * Runs one detection on a new thread and records the top class in a sample ring. Once the ring
     * is full, a stable gesture starts a video or photo countdown. The pending runnable is always
     * reposted.
     */
    public final void startGestureDetect(final DataPacket data, final int width, final int height, int frameIndex) {
        if (data != null && width > 0 && height > 0 && this.gestureDetector != null) {
            // number of frames skipped since the previous detection
            final int skipped = frameIndex - this.lastFrameNo;
            this.lastFrameNo = frameIndex;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Thresholds depend on the device type and are written on the shared detector
                    // before each run. The quick variant reuses whatever was set last.
                    if (ActGpsCtrl.getDeviceManager(ActGpsCtrl.this).isMjxType()) {
                        ActGpsCtrl.getGestureDetector(ActGpsCtrl.this).mThresholdV1 = 0.9f;
                        ActGpsCtrl.getGestureDetector(ActGpsCtrl.this).mThresholdV2 = 0.89f;
                    } else {
                        ActGpsCtrl.getGestureDetector(ActGpsCtrl.this).mThresholdV1 = 0.99f;
                        ActGpsCtrl.getGestureDetector(ActGpsCtrl.this).mThresholdV2 = 0.9f;
                    }
                    DataPacket data2 = data;
                    List<lxGesture.lxBox> output;
                    // Only the two subclasses are detected. A plain DataPacket gives null output
                    // and is stored as a 0 sample. For IntPacket, type 1 is passed to Detect as
                    // true.
                    if (data2 instanceof IntPacket) {
                        output = ActGpsCtrl.getGestureDetector(ActGpsCtrl.this).Detect(data.getArgb(), width, height, data.getType() == 1);
                    } else if (data2 instanceof BytePacket) {
                        output = ActGpsCtrl.getGestureDetector(ActGpsCtrl.this).Detect(data.getBytes(), width, height);
                    } else {
                        output = null;
                    }
                    long currentTimeMillis2 = System.currentTimeMillis();
                    ActGpsCtrl ctrl = ActGpsCtrl.this;
                    // Advances the sample slot before writing to it. The new index is (current +
                    // 1) modulo the buffer length, so with 5 slots index 4 wraps to 0. The slot
                    // written below is the one just selected.
                    ActGpsCtrl.setStepCount(ctrl, (ActGpsCtrl.getSampleIndex(ctrl) + 1) % ActGpsCtrl.getSampleBuffer(ActGpsCtrl.this).length);
                    if (output != null && output.size() > 0) {
                        Locale locale = Locale.ENGLISH;
                        String str = "手势检测结果:%2d个  手势:%-5s  分:%8.5f  时间:%4dms  跳帧:%-3d   ";
                        Object[] objArr = {
                                Integer.valueOf(output.size()),
                                output.get(0).getClasName(),
                                Float.valueOf(output.get(0).score),
                                Long.valueOf(currentTimeMillis2 - currentTimeMillis),
                                Integer.valueOf(skipped)
                        };
                        String.format(locale, str, objArr);
                        ActGpsCtrl.getSampleBuffer(ActGpsCtrl.this)[ActGpsCtrl.getSampleIndex(ActGpsCtrl.this)] = output.get(0).classname;
                    } else {
                        ActGpsCtrl.getSampleBuffer(ActGpsCtrl.this)[ActGpsCtrl.getSampleIndex(ActGpsCtrl.this)] = 0;
                    }
                    long delay;
                    if (ActGpsCtrl.getSampleIndex(ActGpsCtrl.this) >= ActGpsCtrl.getSampleBuffer(ActGpsCtrl.this).length - 1) {
                        // Decisions are made only once the last slot is filled. A stable class 2
                        // wins over a repeated class 3. The delay starts at 3000 ms and drops to 0
                        // only when neither check passes, so the longer pause follows only a
                        // started countdown.
                        boolean stable = ActGpsCtrl.checkSampleStable(ActGpsCtrl.this, 2);
                        delay = 3000L;
                        if (stable) {
                            ActGpsCtrl.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // When the fragment reports video selected,
                                    // setVideoRecording(false, 4) is called at once with no
                                    // countdown. Otherwise a 2999 ms countdown ends in
                                    // toggleVideo(4).
                                    if (ActGpsCtrl.getGpsFragment(ActGpsCtrl.this) != null && ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).isVideoSel()) {
                                        ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setVideoRecording(false, 4);
                                        return;
                                    }
                                    ActGpsCtrl.getDelayView(ActGpsCtrl.this).start(2999, -4474112, new lxDelayTimsView.Callback() {
                                        @Override
                                        public void onFinish(lxDelayTimsView view) {
                                            if (ActGpsCtrl.getGpsFragment(ActGpsCtrl.this) != null) {
                                                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).toggleVideo(4);
                                            }
                                        }

                                        @Override
                                        public String getText(lxDelayTimsView view, long remaining) {
                                            // Counts down from 3. A remaining 2999 ms gives 2 + 1
                                            // = 3, 1500 ms gives 2 and 500 ms gives 1.
                                            return String.format(Locale.ENGLISH, "%d", Integer.valueOf(((int) (remaining / 1000L)) + 1));
                                        }
                                    });
                                }
                            });
                        } else if (ActGpsCtrl.checkRepeatedSample(ActGpsCtrl.this, 3)) {
                            ActGpsCtrl.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActGpsCtrl.getDelayView(ActGpsCtrl.this).start(2999, -16729344, new lxDelayTimsView.Callback() {
                                        @Override
                                        public void onFinish(lxDelayTimsView view) {
                                            ActGpsCtrl.forwardTakePhoto(ActGpsCtrl.this, true);
                                        }

                                        @Override
                                        public String getText(lxDelayTimsView view, long remaining) {
                                            return String.format(Locale.ENGLISH, "%d", Integer.valueOf(((int) (remaining / 1000L)) + 1));
                                        }
                                    });
                                }
                            });
                        } else {
                            delay = 0L;
                        }
                        // The buffer is cleared after every full pass, whether or not anything
                        // fired, so each decision needs a fresh run of samples.
                        ActGpsCtrl.forwardClearSamples(ActGpsCtrl.this);
                    } else {
                        delay = 0L;
                    }
                    // After a countdown starts, the pending runnable is reposted only after 3000
                    // ms. Otherwise it runs again after 300 ms.
                    if (delay > 0L) {
                        ActGpsCtrl.forwardClearSamples(ActGpsCtrl.this);
                        ActGpsCtrl.getUiHandler(ActGpsCtrl.this).postDelayed(ActGpsCtrl.getPendingRunnable(ActGpsCtrl.this), delay);
                        return;
                    }
                    ActGpsCtrl.getUiHandler(ActGpsCtrl.this).postDelayed(ActGpsCtrl.getPendingRunnable(ActGpsCtrl.this), 300L);
                }
            }).start();
        }
    }

    /**
     * Byte 0 selects the message group and byte 1 the command, read unsigned in group 0. Packets
     * shorter than the lengths checked below do nothing.
     */
    @Override
    public void onRawFrame(CameraDevice cameraDevice, byte[] bArr) {
        if (bArr != null && bArr.length >= 1) {
            byte head = bArr[0];
            if (head == 0 && bArr.length > 1) {
                int cmd = bArr[1] & 0xff;
                // Command 102 needs more than 5 bytes and more bytes than the value in byte 2,
                // which is read signed. Its state is in byte 5.
                if (cmd != 102) {
                    if (cmd != 136) {
                        if (cmd != 113) {
                            // Commands 113 and 114 act only on packets of exactly 2 bytes. 113
                            // takes a photo and 114 toggles video through the fragment.
                            if (cmd == 114 && bArr.length == 2) {
                                FrgmGpsCtrl fragment = this.gpsFragment;
                                if (fragment != null) {
                                    fragment.toggleVideo(2);
                                    return;
                                }
                            }
                        } else if (bArr.length == 2) {
                            takePhoto(true);
                            return;
                        }
                    } else if (bArr.length >= 5) {
                        int len = bArr.length - 1;
                        System.arraycopy(bArr, 1, new byte[len], 0, len);
                        return;
                    }
                } else if (bArr.length > 5 && bArr.length > bArr[2]) {
                    byte state = bArr[5];
                    // States 2 and 4 are edge-triggered. Each fires once and stays latched until a
                    // packet with any other state clears both latches, so repeated state packets
                    // do not take more photos or toggle video again.
                    if (state != 2) {
                        if (state != 4) {
                            this.photoTriggered = false;
                            this.videoTriggered = false;
                            return;
                        }
                        if (!this.videoTriggered) {
                            // The latch is set even when there is no fragment, so that press is
                            // used up.
                            this.videoTriggered = true;
                            FrgmGpsCtrl fragment = this.gpsFragment;
                            if (fragment != null) {
                                fragment.toggleVideo(2);
                                return;
                            }
                        }
                    } else if (!this.photoTriggered) {
                        this.photoTriggered = true;
                        takePhoto(true);
                        return;
                    }
                }
            } else if (head == 1 && bArr.length > 1) {
                byte b = bArr[1];
                if (b == 101) {
                    new String(bArr, 2, bArr.length - 2);
                    return;
                }
                if (b == 103) {
                    new String(bArr, 2, bArr.length - 2);
                }
            }
        }
    }

    /**
     * Reacts to a repeated gesture on any frame without a countdown and without changing the
     * detector thresholds.
     */
    public final void startQuickGestureDetect(final DataPacket data, final int width, final int height, int frameIndex) {
        if (data != null && width > 0 && height > 0 && this.gestureDetector != null) {
            this.lastFrameNo = frameIndex;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataPacket data2 = data;
                    List<lxGesture.lxBox> output;
                    if (data2 instanceof IntPacket) {
                        output = ActGpsCtrl.getGestureDetector(ActGpsCtrl.this).Detect(data.getArgb(), width, height, data.getType() == 1);
                    } else if (data2 instanceof BytePacket) {
                        output = ActGpsCtrl.getGestureDetector(ActGpsCtrl.this).Detect(data.getBytes(), width, height);
                    } else {
                        output = null;
                    }
                    ActGpsCtrl ctrl = ActGpsCtrl.this;
                    ActGpsCtrl.setStepCount(ctrl, (ActGpsCtrl.getSampleIndex(ctrl) + 1) % ActGpsCtrl.getSampleBuffer(ActGpsCtrl.this).length);
                    long delay;
                    if (output != null && output.size() > 0) {
                        ActGpsCtrl.getSampleBuffer(ActGpsCtrl.this)[ActGpsCtrl.getSampleIndex(ActGpsCtrl.this)
                                % ActGpsCtrl.getSampleBuffer(ActGpsCtrl.this).length] = output.get(0).classname;
                        // Every frame is checked here, with no full pass needed. A repeated class
                        // 2 toggles video and pauses 2000 ms. A repeated class 3 takes a photo and
                        // pauses 1000 ms. Class 2 is checked first.
                        if (ActGpsCtrl.checkRepeatedSample(ActGpsCtrl.this, 2)) {
                            ActGpsCtrl.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ActGpsCtrl.getGpsFragment(ActGpsCtrl.this) != null) {
                                        ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).toggleVideo(4);
                                    }
                                }
                            });
                            delay = 2000L;
                        } else if (ActGpsCtrl.checkRepeatedSample(ActGpsCtrl.this, 3)) {
                            ActGpsCtrl.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActGpsCtrl.forwardTakePhoto(ActGpsCtrl.this, true);
                                }
                            });
                            delay = 1000L;
                        } else {
                            delay = 0L;
                        }
                    } else {
                        ActGpsCtrl.getSampleBuffer(ActGpsCtrl.this)[ActGpsCtrl.getSampleIndex(ActGpsCtrl.this)
                                % ActGpsCtrl.getSampleBuffer(ActGpsCtrl.this).length] = 0;
                        delay = 0L;
                    }
                    // Samples are cleared only after an action. With no action the buffer keeps
                    // its samples and detection repeats after 300 ms.
                    if (delay > 0L) {
                        ActGpsCtrl.forwardClearSamples(ActGpsCtrl.this);
                        ActGpsCtrl.getUiHandler(ActGpsCtrl.this).postDelayed(ActGpsCtrl.getPendingRunnable(ActGpsCtrl.this), delay);
                        return;
                    }
                    ActGpsCtrl.getUiHandler(ActGpsCtrl.this).postDelayed(ActGpsCtrl.getPendingRunnable(ActGpsCtrl.this), 300L);
                }
            }).start();
        }
    }

    /**
     * Acts only when the player reports muted. Flight status is stopped only if the protocol is
     * connected, but the fragment gets mode 2 either way.
     */
    public final void stopRecordingIfRunning() {
        if (this.deviceManager.isMuted()) {
            if (this.commandQueue.isConnected()) {
                this.commandQueue.flightStatus.stop();
            }
            FrgmGpsCtrl fragment = this.gpsFragment;
            if (fragment != null) {
                fragment.onModeChanged(2);
            }
        }
    }

    /**
     * Renders each frame and keeps screenSize at the displayed size. A width or height that is not
     * positive leaves the previous size in place.
     */
    @Override
    public void onFrameInfo(CameraDevice cameraDevice, PlayerManager.FrameInfo frameInfo) {
        if (cameraDevice != null && frameInfo != null) {
            int width = frameInfo.width;
            int height = frameInfo.height;
            // For this device type the fragment gets the player options on every frame.
            if (this.deviceManager.isLgcType()) {
                FrgmGpsCtrl fragment = this.gpsFragment;
                if (fragment != null) {
                    fragment.onGpsUpdate(this.deviceManager.getOptions(), "Lgc");
                }
            }
            int type = frameInfo.type;
            // Type 0 updates nothing on screen, but screenSize still takes the frame's width and
            // height.
            if (type != 0) {
                if (type == 1) {
                    byte[] data = frameInfo.data;
                    Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // An image that fails to decode returns before screenSize is touched.
                    if (decodeByteArray == null) {
                        return;
                    }
                    if (this.eglView != null) {
                        this.lastFrame = decodeByteArray;
                        width = decodeByteArray.getWidth();
                        height = this.lastFrame.getHeight();
                        // When the smaller side is under 320 and the device asks for rotation, the
                        // view turns -90 degrees and the sides are swapped so screenSize matches
                        // what is shown. A 240x320 bitmap is stored as 320x240.
                        boolean small = Math.min(height, width) < 320;
                        boolean rotate = cameraDevice.needsRotate();
                        if (small && rotate) {
                            this.eglView.setRotate(-90.0f);
                            int swap = height;
                            height = width;
                            width = swap;
                        } else {
                            this.eglView.setRotate(0.0f);
                        }
                        this.eglView.set(decodeByteArray);
                        this.eglView.requestRender();
                    }
                } else if (type == 2) {
                    lxEglView lxegl = this.eglView;
                    if (lxegl != null) {
                        lxegl.set(frameInfo.data, frameInfo.width, frameInfo.height);
                        this.eglView.requestRender();
                    }
                } else if (type == 3) {
                    lxEglView lxegl = this.eglView;
                    if (lxegl != null) {
                        lxegl.set(frameInfo.data, frameInfo.width, frameInfo.height, 2);
                        this.eglView.requestRender();
                    }
                }
            }
            if (width > 0 && height > 0) {
                this.screenSize.set(width, height);
            }
        }
    }

    /**
     * The entry button shows only in debug mode and the button bar starts hidden (8 is View.GONE,
     * 0 is View.VISIBLE). Field numbers do not follow creation order: bar3 is left, bar4 right,
     * bar5 down and bar6 up.
     */
    public final void initPtzMenu() {
        this.distText = ViewFactory.createTextButton(this, this.bottomLayout, "云台测试", -1, 0, this);
        (this.barLayout = ViewFactory.createFrameLayout(this, this.layerFour, 0)).setVisibility(8);
        this.bar1Label = ViewFactory.createTextButton(this, this.barLayout, "地磁校准", -1, 0, this);
        this.bar2Label = ViewFactory.createTextButton(this, this.barLayout, "航向校准", -1, 0, this);
        this.bar5Label = ViewFactory.createTextButton(this, this.barLayout, "下", -1, 0, this);
        this.bar6Label = ViewFactory.createTextButton(this, this.barLayout, "上", -1, 0, this);
        this.bar4Label = ViewFactory.createTextButton(this, this.barLayout, "右", -1, 0, this);
        this.bar3Label = ViewFactory.createTextButton(this, this.barLayout, "左", -1, 0, this);
        this.bar7Label = ViewFactory.createTextButton(this, this.barLayout, "陀螺校准", -1, 0, this);
        this.bar8Label = ViewFactory.createTextButton(this, this.barLayout, "退出", -1, 0, this);
        this.distText.setVisibility(!FeatureUtil.isDebugMode() ? 8 : 0);
    }

    /**
     * The mirror is refreshed only when both a device and a fragment exist.
     */
    @Override
    public void onClosed(CameraDevice cameraDevice) {
        if (cameraDevice != null && this.gpsFragment != null) {
            refreshMirror();
        }
    }

    /**
     * Actions either do local UI work (format prompt, gimbal check, gimbal timing view) or map to
     * a camera command. Only the mapped ones reach setParam; eNil means nothing is sent.
     */
    @Override
    public void onAction(lxSettingView view, com.velneRia.SettingAction action) {
        CameraDevice.CmdCallback cmdNil = CameraDevice.CmdCallback.eNil;
        CameraDevice.CmdCallback cmdCallback;
        switch (action) {
            case eFormat:
                getPromitView().show(getString(com.mjx.deercgo.R.string.promitview_title),
                        getString(com.mjx.deercgo.R.string.set_SdFormatTip),
                        getString(com.mjx.deercgo.R.string.promitview_cancel),
                        getString(com.mjx.deercgo.R.string.promitview_determine), -1L, new com.velneRia.Listener() {
                    @Override
                    public void onResult(lxPromitView po, com.almeDor.PromitResult result) {
                        if (result == com.almeDor.PromitResult.Ok) {
                            po.hide();
                            // After OK, the settings view is hidden only when the call returns a
                            // value above 0.
                            int ret = ActGpsCtrl.getDeviceManager(ActGpsCtrl.this).getBufferPercent();
                            if (ret > 0) {
                                ActGpsCtrl.getSettingView(ActGpsCtrl.this).setVisibility(8);
                            }
                            String.format(Locale.ENGLISH, "SD卡格式化: ret = 0x%08x", Integer.valueOf(ret));
                        }
                    }

                    @Override
                    public void onShow(lxPromitView po, TextView msgText) {}
                });
                cmdCallback = cmdNil;
                break;
            case ePtzCheck:
                // The gimbal check needs a prepared player; without one a toast is shown and the
                // method returns. If the flight protocol is not connected, nothing more happens.
                if (!this.deviceManager.isPrepared()) {
                    UiUtils.showToast(this, getString(com.mjx.deercgo.R.string.plsConnect));
                    return;
                }
                if (this.commandQueue.isConnected()) {
                    FlightProtocol.PtzState ptzState = this.commandQueue.ptzState;
                    if (!ptzState.checkPending) {
                        ptzState.checkPending = true;
                    }
                    // The loader gives up after 30000 ms with a timeout toast. The timeout handler
                    // does not reset checkPending.
                    getLoadView().show(getString(com.mjx.deercgo.R.string.ptzSetView_ptzCheckingTip), 30000L, new lxLoadView.TimeoutListener() {
                        @Override
                        public void onTimeout(lxLoadView loadView) {
                            Context context = ActGpsCtrl.this;
                            UiUtils.showToast(context, context.getString(com.mjx.deercgo.R.string.ShowMsg_Timeout));
                        }
                    });
                }
                cmdCallback = cmdNil;
                break;
            case ePtzTim:
                {
                    FrgmGpsCtrl fragment = this.gpsFragment;
                    if (fragment != null) {
                        fragment.setMenuOpen(true);
                    }
                    // Shows the gimbal timing view in place of settings and forces the Play
                    // display.
                    this.settingView.setVisibility(8);
                    this.ptzTimView.setVisibility(0);
                    switchDisplayMode(ViewMode.Play, true);
                    cmdCallback = cmdNil;
                    break;
                }
            case eVideo4K:
                cmdCallback = CameraDevice.CmdCallback.eVideo4K;
                break;
            // The 1080P action is sent as eVideo1080P60F.
            case eVideo1080P:
                cmdCallback = CameraDevice.CmdCallback.eVideo1080P60F;
                break;
            case eEffBlackWhite:
                cmdCallback = CameraDevice.CmdCallback.eEffBlackWhite;
                break;
            case eEffOvercast:
                cmdCallback = CameraDevice.CmdCallback.eEffOvercast;
                break;
            case eEffSunny:
                cmdCallback = CameraDevice.CmdCallback.eEffSunny;
                break;
            case eEffHighcontrast:
                cmdCallback = CameraDevice.CmdCallback.eEffHighcontrast;
                break;
            case eEffNostalgia:
                cmdCallback = CameraDevice.CmdCallback.eEffNostalgia;
                break;
            case eEffNomal:
                cmdCallback = CameraDevice.CmdCallback.eEffNomal;
                break;
            default:
                cmdCallback = cmdNil;
                break;
        }
        if (cmdCallback != cmdNil) {
            this.deviceManager.setParam(cmdCallback, null);
            Objects.toString(cmdCallback);
        }
    }

    /**
     * If flyContainer's tag is already ViewMode.Map, the record is shown at once. Otherwise the
     * screen switches to Map and the record is shown 1000 ms later through a Handler on the
     * calling thread's looper. The fly set view is hidden either way.
     */
    @Override
    public void onRecordSelected(lxFlySetView view, final LogManager.FlightRecord flightRecord) {
        Object tag = this.flyContainer.getTag();
        if (tag instanceof ViewMode && ViewMode.Map.equals(tag)) {
            this.gpsManager.showRecord(flightRecord);
        } else {
            switchDisplayMode(ViewMode.Map, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActGpsCtrl.getPrefsManager(ActGpsCtrl.this).showRecord(flightRecord);
                }
            }, 1000L);
        }
        this.flySetView.setVisibility(8);
    }

    /**
     * Clears the shown record and turns touch off.
     */
    public final void resetMapState() {
        this.gpsManager.clearRecord();
        setTouchEnabled(false);
    }

    /**
     * The chosen value is sent as the eStAwb parameter.
     */
    @Override
    public void onItemSelected(lxSettingView view, int value) {
        int ret = this.deviceManager.setParam(CameraDevice.CmdCallback.eStAwb, value);
        String.format(Locale.ENGLISH, "白平衡设置:0x%08x  %d", Integer.valueOf(ret), Integer.valueOf(value));
    }

    /**
     * Both images appear only when asked for and debug mode is on.
     */
    public final void setButtonsVisible(boolean visible) {
        this.eislineImage.setVisibility(visible && FeatureUtil.isDebugMode() ? 0 : 8);
        this.centerImage.setVisibility(visible && FeatureUtil.isDebugMode() ? 0 : 8);
    }
}
