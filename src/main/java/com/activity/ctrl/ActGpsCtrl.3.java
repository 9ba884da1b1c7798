package com.activity.ctrl;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.lgProLib.lxGesture;
import com.lgProLib.lxRect;
import com.lxProLib.lxAVPlayer;
import com.lxProLib.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxPathView;
import com.almeDor.lxVTextBtn1;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import unnamed.ConnectionListener;
import unnamed.GpsManager;
import unnamed.FlightProtocol;
import unnamed.HyGpsProProtocol;
import unnamed.ControlListener;
import unnamed.CameraDevice;
import unnamed.AppLog;
import unnamed.PlayerManager;

public class ActGpsCtrl extends ActBasic implements com.velneRia.OnPtzListener, HyGpsProProtocol.UpdateListener, com.velneRia.FlySetCallback, View.OnClickListener, com.velneRia.Listener, lxSettingViewOld.Callback, FrgmGpsCtrl.GpsListener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, ConnectionListener.ConnectionCallback, PlayerManager.StateListener, PlayerManager.EventListener, PlayerManager.DataListener, PlayerManager.CloseListener, PlayerManager.InfoListener, ControlListener.HubListener {
    public static final String TAG = "ActGpsCtrl";
    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";
    public static final boolean DEBUG = false;
    public static int frameCounter;
    public static final int MAX_PERCENT = 100;
    public static final boolean TEST_MODE = false;
    public static final int REPEAT_COUNT = 2;
    public static final int MIN_REPEAT = 2;
    /**
     * This pattern yields a 17-digit stamp down to milliseconds. Locale.ENGLISH keeps the digits
     * ASCII whatever the device locale.
     */
    public static SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
    public lxBtn btnFirst;
    public lxBtn pointBtn;
    public lxBtn btnThird;
    public boolean autoRefresh = true;
    public boolean allowPrompt = true;
    public PlayerManager deviceManager = PlayerManager.getInstance();
    public final HyGpsProProtocol cmdSender2 = new HyGpsProProtocol();
    public final FlightProtocol commandQueue = new FlightProtocol();
    public com.velneRia.ViewHelper viewHelper = com.velneRia.ViewHelper.getInstance();
    public final com.velneRia.ViewHelper.Config viewConfig = new com.velneRia.ViewHelper.Config();
    public GpsManager gpsManager = GpsManager.getInstance();
    public lxPathView pathView = null;
    public MapScaleView mapScaleView = null;
    public TextView altText = null;
    public TextView compassText = null;
    public FrameLayout barLayout = null;
    public int currentMode = -1;
    public ViewGroup bottomLayer = null;
    public GpsMode gpsMode = GpsMode.Close;
    public lxSettingView settingView = null;
    public lxAVPlayer avPlayer = null;
    public boolean controlsEnabled = true;
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // bottomLayer starts as null, so it must be set before this runnable is posted.
            bottomLayer.setVisibility(View.GONE);
        }
    };
    public int detectIndex = 0;
    public long lastDetectTime = 0L;
    public float zoomStart = 0.0F;
    public float btnX = 0.0F;
    public FrgmGpsCtrl gpsFragment = null;
    public int currentIndex = 0;
    public boolean confirming = false;
    public long lastGpsTime = 0L;
    public long firstFlyTime = 0L;
    public int gpsLevel = 3;
    public int satLevel = 3;
    public boolean isDirty = false;
    public int selectedIndex = -1;
    public String distanceText = "N/A";
    public final PointF screenSize = new PointF(640.0F, 480.0F);
    public Bitmap snapshot = null;
    public long lastFrameTime = 0L;
    public int snapshotCount = 0;
    public final boolean isLandscape;
    public String deviceName;
    public String deviceId;
    public PointF lastPoint;
    public RefreshThread refreshThread;
    public int reconnectCount;
    public CameraDevice.CmdResult connectionInfo;
    public lxAVPlayer.Ste playerState;
    public boolean isLocked;
    public boolean isRecording;
    public int lastError;
    public int videoWidth;
    public int videoHeight;
    public Handler handler;
    public lxGesture gestureDetector;
    public boolean gestureEnabled;
    public int lastState;
    public int historyIndex;
    public Runnable pendingTask;
    public int[] stateHistory;
    public boolean calibrateFlag;
    public boolean circleOn;
    public boolean gpsOn;
    public long lastCheckTime;
    public boolean strictMode;
    public boolean usCompass;
    public boolean calibrating;
    public int batteryLevel;
    public boolean followEnabled;
    public boolean circleArmed;
    public boolean headlessEnabled;
    public int mapMode;
    public boolean isRotating;
    public long lastTipTime;
    public int pathMode;
    public int recordingState;
    public int flightStage;
    public PopupWindow tipPopup;
    public PopupWindow confirmPopup;
    public PopupWindow modeSelPopup;
    public boolean isWaiting;
    public boolean cmdRunning;
    public boolean isPaused;
    public boolean isRouting;
    public boolean calibrating3;
    public boolean hasDevice;
    public boolean checkingFlag;
    public boolean calibrateConfirmed;
    public lxVTextBtn1.Callback btnListener;
    public boolean tipsShown;
    public boolean isMirrored;
    public SendThread sendThread;
    public int sendCount;
    public FlightProtocol.Task flightTask;

    public enum GpsMode {
        Close,
        Point,
        Track;

        GpsMode() {
        }

        /**
         * This returns a new array in declaration order on every call, so callers may change it
         * freely.
         */
        public static GpsMode[] all() {
            return new GpsMode[]{Close, Point, Track};
        }
    }

    public enum ViewMode {
        Play,
        Map;

        ViewMode() {
        }

        public static ViewMode[] all() {
            return new ViewMode[]{Play, Map};
        }
    }

    public static class BarInfo {
        public static final String Code1 = "1";
        public static final String Code2 = "2";
        public static final String Code3 = "3";
        public static final String Code4 = "4";
        public static final String Code5 = "5";
        public static final String Code9 = "9";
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
        public static final String Code20 = "20";
        public static final String Code21 = "21";
        public static final String Code22 = "22";
        public static final String Code23 = "23";
        public static final String Code24 = "24";
        public int barSid;
        public int barRid;

        public BarInfo(int sid, int rid) {
            this.barSid = sid;
            this.barRid = rid;
        }

        @Override
        public String toString() {
            // The text keeps the lxBarInfo prefix rather than the class name.
            return "lxBarInfo{Sid=" + this.barSid + ", Rid=" + this.barRid + "}";
        }
    }

    public interface Callback {
        void onResult(Dimensions size);
    }

    public static class BytePacket extends DataPacket {
        public BytePacket(byte[] data) {
            super(data);
        }
    }

    private void updateFragmentGps(boolean enable) {
        FrgmGpsCtrl fragment = this.gpsFragment;
        if (fragment != null) {
            // The lamp button call gets true only when enable is set, the device is ready and
            // circleOn is on. Without a fragment nothing happens.
            fragment.hideLampBtn(enable && this.deviceManager.isReady() && this.circleOn);
        }
    }

    private void updateFragmentMap(boolean enable) {
        FrgmGpsCtrl fragment = this.gpsFragment;
        if (fragment != null) {
            // The lock gets the same three-way condition as the lamp button.
            fragment.setLockVisible(enable && this.deviceManager.isReady() && this.circleOn);
        }
    }

    private void showPtzView(boolean show) {
        // The show flag only reaches the log. The PTZ view is hidden whether show is true or
        // false.
        AppLog.log("ActGpsCtrl", "onSetPtzViewVisibility: %d  %d  %d", show ? 1 : 0, 0, this.deviceManager.isPlayable() ? 1 : 0);
        FrgmGpsCtrl fragment = this.gpsFragment;
        if (fragment != null) {
            fragment.setPtzVisible(false);
        }
    }

    private void releasePlayer() {
        lxAVPlayer player = this.avPlayer;
        if (player != null) {
            // Playback is stopped before the player is released. The field is cleared so that a
            // second call is a no-op.
            player.StopPlay();
            this.avPlayer.lgAvRelease();
            this.avPlayer = null;
        }
    }

    private void startPlayer() {
        (this.avPlayer = new lxAVPlayer(this)).Interface = new lxAVPlayer.AVPlayerInterface() {
            @Override
            public void lgAVPlayerSateCallback(lxAVPlayer player, lxAVPlayer.Ste st) {
                Objects.toString(st);
            }

            @Override
            public void lgAVPlayerStreamCallback(lxAVPlayer player, long timestamp, byte[] data, int type, int width, int height) {
                // Type 0 carries an encoded image for BitmapFactory, which returns null for bytes
                // it cannot decode. Types 1 and 2 are raw frames passed on with their size and
                // that type as the format flag.
                if (type == 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    ActGpsCtrl.getEglView(ActGpsCtrl.this).set(bitmap);
                } else if (type == 1) {
                    ActGpsCtrl.getEglView(ActGpsCtrl.this).set(data, width, height, 1);
                } else if (type == 2) {
                    ActGpsCtrl.getEglView(ActGpsCtrl.this).set(data, width, height, 2);
                }
                // A render is requested for every callback, including types that set no new frame.
                ActGpsCtrl.getEglView(ActGpsCtrl.this).requestRender();
            }

            @Override
            public void lgAVPlayerTailDataCbk(lxAVPlayer player, byte[] data) {
            }
        };
        File cacheDir = this.getExternalFilesDir("X-DRONE REC");
        String Path = cacheDir != null ? cacheDir.getPath() : null;
        this.avPlayer.StartPlay(false, -1, Path + "/20210416213935713.mp4");
    }

    // Counts how often the given state occurs in the state history.
    private boolean isStateRepeated(int state) {
        int i = 0;
        int count = 0;
        while (true) {
            int[] history = this.stateHistory;
            if (i >= history.length) {
                break;
            }
            if (history[i] == state) {
                count++;
            }
            i++;
        }
        this.deviceManager.isStrictCheck();
        // The threshold works out to two, so this is true once the state sits in at least two
        // slots anywhere in the history. For example, {1,0,1} gives true for state 1.
        return count >= Math.max(2, 1);
    }

    // In strict mode only a run of the state at the end of the history counts.
    private boolean isStateStable(int state) {
        if (this.deviceManager.isStrictCheck()) {
            int i = 0;
            int count = 0;
            while (true) {
                int[] history = this.stateHistory;
                if (i >= history.length) {
                    break;
                }
                if (history[i] == state) {
                    count++;
                } else {
                    // Any other state resets the run, so count ends as the length of the run at
                    // the end of the array. With {2,2,0,2}, state 2 counts 1 here and is not
                    // stable.
                    count = 0;
                }
                i++;
            }
            // Strict mode needs the last two entries to both equal the state.
            return count >= 2;
        }
        int i = 0;
        int count = 0;
        while (true) {
            int[] history = this.stateHistory;
            if (i >= history.length) {
                break;
            }
            if (history[i] == state) {
                count++;
            }
            i++;
        }
        this.deviceManager.isStrictCheck();
        // Outside strict mode, order is ignored. The same {2,2,0,2} counts 3 and passes.
        return count >= Math.max(2, 1);
    }

    private boolean isStateConfirmed(int state) {
        int i = 0;
        int count = 0;
        while (true) {
            int[] history = this.stateHistory;
            if (i >= history.length) {
                break;
            }
            if (history[i] == state) {
                count++;
            }
            i++;
        }
        // State 2 is accepted after a single occurrence. Every other state needs two.
        if (state == 2) {
            return count >= 1;
        }
        this.deviceManager.isStrictCheck();
        return count >= Math.max(2, 1);
    }

    private void resetStateHistory() {
        // After a reset, every slot holds 0. State 0 then counts as repeated whenever the array
        // has two or more slots.
        this.historyIndex = 0;
        int i = 0;
        while (true) {
            // stateHistory must be allocated before any of the history checks run. A null array
            // throws on the length read.
            int[] history = this.stateHistory;
            if (i >= history.length) {
                return;
            }
            history[i] = 0;
            i++;
        }
    }

    private List<lxRect> toRects(List<lxGesture.lxBox> boxes) {
        // A null list maps to null and an empty list maps to an empty list. Boxes keep their
        // order, one rect per box.
        if (boxes == null) {
            return null;
        }
        List<lxRect> rects = new ArrayList<>();
        for (lxGesture.lxBox box : boxes) {
            rects.add(new lxRect(box.x, box.y, box.w, box.h));
        }
        return rects;
    }

    private void startRefreshThread() {
        // The thread is created and started at most once. The field stays set afterwards, so later
        // calls do nothing.
        if (this.refreshThread == null) {
            (this.refreshThread = new RefreshThread()).start();
        }
    }
}
