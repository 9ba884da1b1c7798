package com.activity.ctrl;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.google.android.gms.maps.MapView;
import com.lxProLib.lxEglView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxImg;
import com.almeDor.lxPathView;
import com.almeDor.lxSclSlider;
import com.velneRia.LogManager;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import unnamed.ConnectionListener;
import unnamed.UiUtils;
import unnamed.HyGpsProProtocol;
import unnamed.ControlListener;
import unnamed.PlayerManager;

public class ActGpsCtrl extends ActBasic implements
        com.velneRia.OnPtzListener,
        HyGpsProProtocol.UpdateListener,
        com.velneRia.FlySetCallback,
        View.OnClickListener,
        com.velneRia.Listener,
        lxSettingViewOld.Callback,
        FrgmGpsCtrl.GpsListener,
        lxEglView.GestureCbk,
        lxEglView.SnapshotCbk,
        ConnectionListener.ConnectionCallback,
        PlayerManager.StateListener,
        PlayerManager.EventListener,
        PlayerManager.DataListener,
        PlayerManager.CloseListener,
        PlayerManager.InfoListener,
        ControlListener.HubListener {

    public MapView mapView;
    public lxHTextBtn rightTextBtn;

    public LogManager deviceManager2 = LogManager.getInstance();

    public FrameLayout mapContainer;        //地图等布局

    public ViewGroup rootContainer = null;

    public lxPathView pathView = null;
    public lxSclSlider zoomSlider = null;
    public lxImg centerImage = null;
    public FrameLayout barLayout = null;

    public enum ViewMode {
        Play,
        Map;

        /**
         * Returns a new array on each call, so a caller may change it without affecting other
         * callers. TransferMode.allValues works the same way.
         */
        public static ViewMode[] all() {
            return new ViewMode[] {Play, Map};
        }
    }

    public ViewGroup bottomLayer = null;

    public int pendingCount = 0;
    public long detectIndex = 0;

    public int currentMode2 = 3;
    public int batteryLevel = 3;
    public boolean isRecording;
    public boolean checkingFlag = false;

    public Handler handler;

    public int gpsState = -1;
    public int hoverState = -1;
    public int baseState = -1;

    public boolean isFirstResume;
    public boolean isMapReady;
    public boolean isGpsLocked;
    public long lastClickTime;
    public boolean isTakingPhoto;
    public boolean isPtzShown;
    public boolean isSettingShown;
    public int selectedTab;
    public boolean isFlying;
    public boolean isCalibrating;

    public boolean isRestored;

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
        public int Sid;
        public int Rid;

        public BarInfo(int sid, int rid) {
            Sid = sid;
            Rid = rid;
        }

        @Override
        public String toString() {
            return "lxBarInfo{" +
                    "Sid=" + Sid +
                    ", Rid=" + Rid +
                    '}';
        }
    }

    public PopupWindow tipPopup;

    // Background loop that polls device and player state and refreshes the UI
    public class SendThread extends Thread {

        /**
         * Work items for this loop. Debug passes hand them to dispatchPending instead of calling
         * poll.
         */
        public final List<Dimensions> pending = new ArrayList<>();

        public long lastSendTime = 0;


        /**
         * Clearing this ends the loop. It is read once per pass, so the thread stops after at most
         * one more sleep and pass.
         */
        public boolean enabled = true;



        @Override
        public void run() {
            // Zeroing the timestamp makes the first pass run the storage check at once, since
            // nowMs - 0 is always over 1000.
            lastMemoryCheckTime = 0;

            while (enabled) {
                // Any exception from the 5 ms sleep, such as an interrupt, ends the thread for
                // good. The loop does not retry.
                try {
                    Thread.sleep(5);
                } catch (Exception ignored) {
                    return;
                }

                // Nothing below runs until a device manager and a ready GPS fragment exist. The
                // loop keeps spinning every 5 ms meanwhile.
                if (getDeviceManager(ActGpsCtrl.this) == null) {
                    continue;
                }

                if (!getGpsFragment(ActGpsCtrl.this).isReady()) {
                    continue;
                }

                long nowMs = System.currentTimeMillis();

                // The storage check runs at most once per second.
                if (nowMs - lastMemoryCheckTime > 1000) {
                    lastMemoryCheckTime = nowMs;
                    // state 1 means the phone storage is full
                    int memoryState = UiUtils.getStorageState(ActGpsCtrl.this, 0);
                    boolean isAlert = (memoryState == 1);
                    int alertIndex = isAlert ? 1 : 0;
                    // The toast fires only on a change into the full state. A storage that stays
                    // full gives one toast, not one per second. Because lastMemoryState starts at
                    // -1, a storage already full on the first check also gives a toast.
                    if (alertIndex != lastMemoryState) {
                        lastMemoryState = alertIndex;
                        if (alertIndex == 1) {
                            // The toast and recording change go through runOnUiThread because
                            // views may only be touched on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.showToast(ActGpsCtrl.this, getString(com.mjx.deercgo.R.string.phoneMemoryIsFull));

                                    if (getGpsFragment(ActGpsCtrl.this)!= null) {
                                        // Recording is stopped only while video is the selected
                                        // capture mode. Photo mode is left alone.
                                        if (getGpsFragment(ActGpsCtrl.this).isVideoSel()) {
                                            getGpsFragment(ActGpsCtrl.this).setVideoRecording(false, 0);
                                        }

                                    }
                                }
                            });
                        }
                    }
                }

                // Seekable, playable and debug-text updates run every 200 ms.
                if (nowMs - lastCheckTime > 200) {
                    lastCheckTime = nowMs;

                    boolean seekable = getDeviceManager(ActGpsCtrl.this).isSeekable();
                    int flag = seekable ? 1 : 0;

                    // Starting at -1, this flag differs from both 0 and 1. The first pass always
                    // refreshes the zoom controls and parameter panel, and later passes only
                    // refresh on a change.
                    if (lastFlag != flag) {
                        lastFlag = flag;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateZoomControls(isViewModeActive(ActGpsCtrl.this, ViewMode.Map));
                                // The parameter panel is enabled for the lgc type device even when
                                // isReady() is false.
                                boolean btnFlag = getDeviceManager(ActGpsCtrl.this).isLgcType() || isReady();
                                getGpsFragment(ActGpsCtrl.this).resetParamPanel(btnFlag);
                            }
                        });
                    }

                    boolean playable = getDeviceManager(ActGpsCtrl.this).isPlayable();
                    int playableFlag = playable ? 1 : 0;

                    // Same change-only rule as the seekable flag. The play controls are refreshed
                    // on the first pass and on each flip.
                    if (lastPlayableFlag != playableFlag) {
                        lastPlayableFlag = playableFlag;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayControls(ActGpsCtrl.this, isViewModeActive(ActGpsCtrl.this, ViewMode.Play));
                            }
                        });
                    }

                    // Unlike the flag updates, the debug text is posted every 200 ms whether or
                    // not anything changed. It only writes text while debug is enabled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getMapController(ActGpsCtrl.this).isDebugEnabled()) {
                                String ss = getMapController(ActGpsCtrl.this).status.getDescription();
                                String info = String.format(Locale.ENGLISH,
                                        "SDK:%s  连接:%s  Ply:%s  SSID:%s  %s",
                                        getDeviceManager(ActGpsCtrl.this).getCurrentSdkType(),
                                        getDeviceManager(ActGpsCtrl.this).getState(),
                                        getPlayerState(ActGpsCtrl.this),
                                        UiUtils.getSsid(ActGpsCtrl.this),
                                        getDeviceManager(ActGpsCtrl.this).getSdkVersion());

                                if (getGpsFragment(ActGpsCtrl.this) != null) {
                                    getGpsFragment(ActGpsCtrl.this).setTopText(ss + "  " + info);
                                }
                            }
                        }
                    });
                }

                if (getSelectedIndex(ActGpsCtrl.this) == 1 && nowMs - lastSendTime > 300) {
                    lastSendTime = nowMs;
                    getUiHandler(ActGpsCtrl.this).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                // Work is done only once the device is prepared and reports a non-zero duration.
                // In debug mode pending items are dispatched and poll is skipped for that pass.
                if (getDeviceManager(ActGpsCtrl.this).isPrepared() && getDeviceManager(ActGpsCtrl.this).getDuration() != 0) {
                    if (getMapController(ActGpsCtrl.this).isDebugEnabled()) {
                        dispatchPending();
                        continue;
                    }
                    poll();
                }

            }

        }

        public int index = -1;
        public int mode = 3;

        public long lastCheckTime = 0;
        public int lastFlag = -1;
        public int lastPlayableFlag = -1;

        public long lastPollTime = 0;
        public long lastLinkTime = 0;
        public long lastAliveTime = 0;

        public int lastMemoryState = -1;
        public long lastMemoryCheckTime = 0;

        public long lastSampleTime = 0;
        public long endTime = 0;
        public long lastStatTime = 0;
        public long lastUpdateTime = 0;

        public SendThread() {}
    }

    /**
     * Holds either ints with an index, or bytes. The other array stays null, and byte packets keep
     * index -1.
     */
    public static class DataPacket {
        public int index = -1;
        public int[] ints = null;
        public byte[] bytes = null;

        public DataPacket() {

        }

        public DataPacket(int[] vals, int idx) {
            ints = vals;
            index = idx;
        }

        public DataPacket(byte[] vals) {
            bytes = vals;
        }

        public int getIndex() {
            return index;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public int[] getInts() {
            return ints;
        }
    }

    public static class IntPacket extends DataPacket {
        public IntPacket(int[] vals, int idx) {
            super(vals, idx);
        }
    }

    public static class BytePacket extends DataPacket {
        public BytePacket(byte[] vals) {
            super(vals);
        }
    }

    public static class Dimensions {
        /**
         * These statics are read when each Dimensions is built. Changing them affects only
         * instances created afterwards, and only the 350 default of length is applied here.
         */
        public static int defaultLimit = 350;
        public static int defaultRetries = 5;

        public long length = defaultLimit;
        public Object payload = null;
        public byte[] data = null;
        public String name = null;
        public Callback listener = null;

        public enum TransferMode {
            Times,
            Count;

            public static TransferMode[] allValues() {
                return new TransferMode[] {Times, Count};
            };
        }

        public TransferMode mode;
        public long count = 0;
        public long times = 0;
        public long position = 0;

        public Dimensions(@NonNull TransferMode method, Object obj) {
            mode = method;
            payload = obj;
        }

        public static long getTimes(Dimensions instance) {
            return instance.times;
        }

        public static long getPosition(Dimensions instance) {
            return instance.position;
        }

        public static long getCount(Dimensions instance) {
            return instance.count;
        }

        public static void setTimes(Dimensions instance, long value) {
            instance.times = value;
        }

        public static void setPosition(Dimensions instance, long value) {
            instance.position = value;
        }

        public static void setCount(Dimensions instance, long value) {
            instance.count = value;
        }

        /**
         * countVal goes into times or count depending on mode. The other counter keeps its old
         * value. The length, name, data and callback are replaced on every call.
         */
        public void update(long countVal, long lengthVal, String nameVal, @NonNull byte[] dataBlock, Callback callback) {
            switch (mode) {
                case Times:
                    times = countVal;
                    break;

                case Count:
                    count = countVal;
                    break;

                default:
                    break;
            }

            this.length = lengthVal;
            this.name = nameVal;
            this.data = dataBlock;
            this.listener = callback;
        }
    }

    public interface Callback {
        void onResult(Dimensions dims);
    }
}
