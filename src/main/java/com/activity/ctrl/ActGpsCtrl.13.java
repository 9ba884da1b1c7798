package com.activity.ctrl;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.google.android.gms.maps.MapView;
import com.lxProLib.lxEglView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxLoadView;
import com.almeDor.lxPathView;
import com.mjx.deercgo.R;
import com.velneRia.LogManager;
import com.velneRia.lxConfirmView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.AppLog;
import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FlightProtocol;
import unnamed.GeoMath;
import unnamed.GpsManager;
import unnamed.HyGpsProProtocol;
import unnamed.PlayerManager;
import unnamed.SyntheticMarker;
import unnamed.UiUtils;

public class ActGpsCtrl extends ActBasic implements com.velneRia.OnPtzListener, HyGpsProProtocol.UpdateListener, com.velneRia.FlySetCallback, View.OnClickListener, com.velneRia.Listener, lxSettingViewOld.Callback, FrgmGpsCtrl.GpsListener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, ConnectionListener.ConnectionCallback, PlayerManager.StateListener, PlayerManager.EventListener, PlayerManager.DataListener, PlayerManager.CloseListener, PlayerManager.InfoListener, ControlListener.HubListener {
    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";
    public static int frameCounter;
    public static final int MIN_HITS = 2;
    public FrameLayout mapContainer;
    public MapView mapView;
    public FrameLayout mapPanel;
    public FrameLayout actionLayout;
    public lxHTextBtn leftTextBtn;
    public lxHTextBtn rightTextBtn;
    public ControlListener controller = null;
    public boolean autoRefresh = true;
    public boolean allowPrompt = true;
    public PlayerManager deviceManager = PlayerManager.getInstance();
    public final HyGpsProProtocol cmdSender2 = new HyGpsProProtocol();
    public final FlightProtocol commandQueue = new FlightProtocol();
    public LogManager deviceManager2 = LogManager.getInstance();
    public final LogManager.FlightRecord flyOpts = new LogManager.FlightRecord();
    public ViewGroup mainPanel = null;
    public ViewGroup sidePanel = null;
    public ViewGroup topPanel = null;
    public ViewGroup bottomPanel = null;
    public ViewGroup overlayPanel = null;
    public GpsManager gpsManager = GpsManager.getInstance();
    public lxPathView pathView = null;
    public ImageView previewImage = null;
    public int lastPointIndex = -1;
    public GpsMode gpsMode = GpsMode.Close;
    public Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            // This touches a view, so the runnable has to be posted to the UI thread.
            ActGpsCtrl.getTipView(ActGpsCtrl.this).setVisibility(View.GONE);
        }
    };
    public int tapCount = 0;
    public long lastTapTime = 0L;
    public long lastUpdateTime = 0L;
    public int signalLevel = 3;
    public int satelliteCount = 3;
    public int lastFlightMode = -1;
    public int lastGpsState = -1;
    public long lastStatusTime = 0L;
    public long lastSyncTime = 0L;
    public int lastLevel = -1;
    public String deviceVersion = "N/A";
    public String remoteVersion = "N/A";
    /**
     * The default video size is 640 x 480.
     */
    public final PointF videoSize = new PointF(640.0F, 480.0F);
    public Bitmap snapshotBitmap = null;
    public long lastSnapshotTime = 0L;
    public final boolean isLandscape;
    public String recordPath;
    public int recordSeconds;
    public boolean recording;
    public boolean mapShown;
    public boolean zooming;
    public int zoomLevel;
    public boolean locked;
    public boolean landed;
    public long lastLandTime;
    public boolean headless;
    public boolean lowBattery;
    public boolean gpsLost;
    public boolean aroundAck;
    public boolean fenceEnabled;
    public int flightStage;
    public boolean syncing;
    public long lastSendTime;
    public PopupWindow tipPopup;
    public PopupWindow modeSelPopup;
    public PopupWindow confirmPopup;
    public boolean isRouting;
    public boolean fenceSetPending;
    public boolean fenceQueryPending;
    public boolean exitRequested;
    public boolean hovering;
    public SendThread cmdSender;
    public FlightProtocol.AckListener circleState;

    public enum ViewMode {
        Play,
        Map;

        /**
         * Returns a new array on every call, so callers may change it without affecting other
         * callers.
         */
        public static ViewMode[] all() {
            return new ViewMode[]{Play, Map};
        }
    }

    public static class BarInfo {
        public static final String BAR_1 = "1";
        public static final String BAR_2 = "2";
        public static final String BAR_3 = "3";
        public static final String BAR_4 = "4";
        public static final String BAR_5 = "5";
        public static final String BAR_9 = "9";
        public static final String BAR_10 = "10";
        public static final String BAR_11 = "11";
        public static final String BAR_12 = "12";
        public static final String BAR_13 = "13";
        public static final String BAR_14 = "14";
        public static final String BAR_15 = "15";
        public static final String BAR_16 = "16";
        public static final String BAR_17 = "17";
        public static final String BAR_18 = "18";
        public static final String BAR_19 = "19";
        public static final String BAR_20 = "20";
        public static final String BAR_21 = "21";
        public static final String BAR_22 = "22";
        public static final String BAR_23 = "23";
        public static final String BAR_24 = "24";
        public int rid;
        public int sid;

        public BarInfo(int sid, int rid) {
            this.sid = sid;
            this.rid = rid;
        }

        public String toString() {
            return "lxBarInfo{Sid=" + this.sid + ", Rid=" + this.rid + '}';
        }
    }

    public static class DataPacket {
        public int index;
        public int[] ints;
        public byte[] bytes;

        public byte[] getBytes() {
            return this.bytes;
        }

        public int[] getInts() {
            return this.ints;
        }

        public int getIndex() {
            return this.index;
        }

        public DataPacket() {
            this.ints = null;
            this.index = -1;
            this.bytes = null;
        }

        /**
         * Every field starts as null or -1 and only the supplied ones are replaced. The byte array
         * stays null here.
         */
        public DataPacket(int[] ints, int index) {
            this.ints = null;
            this.index = -1;
            this.bytes = null;
            this.ints = ints;
            this.index = index;
        }

        /**
         * The int array stays null and the index stays -1 in this constructor.
         */
        public DataPacket(byte[] bytes) {
            this.ints = null;
            this.index = -1;
            this.bytes = null;
            this.bytes = bytes;
        }
    }

    public interface Callback {
        void onResult(Dimensions dimensions);
    }

    /**
     * Leaves cruise locally first by resetting the map and closing GPS mode. Only after that is
     * the drone told to exit.
     */
    public final void stopCruise() {
        Objects.toString(this.gpsMode);
        resetMapState();
        switchGpsMode(GpsMode.Close, false, 0L);
        // The exit needs a live commandQueue link.
        if (commandQueue.isConnected()) {
            // The exit command is only sent when the drone reports flight mode 6. In any other
            // mode, nothing is sent.
            if (commandQueue.status
                    .getFlightMode() == 6) {
                queueCountEvent("退出巡航模式", FlightProtocol.CommandType.ExitCruise, commandQueue
                        .buildExitCruise(circleState));
                return;
            }
            return;
        }
        // With no commandQueue link, the exit is only recorded in exitRequested.
        this.exitRequested = true;
    }

    @Override
    public void onHomeChange(boolean go_home) {
        if (!checkConnected()) {
            return;
        }
        boolean noActivate_gps;
        if (go_home) {
            // When the commandQueue link is down, return home needs channel index 7 or more and
            // throttle mode 2.
            if (cmdSender2.getChannelIndex() >= 7 && cmdSender2.getThrottleMode() == 2) {
                noActivate_gps = false;
            } else {
                noActivate_gps = true;
            }
            // When commandQueue is connected, its status replaces the check above. Return home
            // then needs at least 7 satellites and a GPS-ready state.
            if (commandQueue.isConnected()) {
                noActivate_gps = commandQueue.status
                        .getSatelliteCount() < 7 || !
                        commandQueue.status
                                .isGpsReady();
            }
            if (noActivate_gps) {
                UiUtils.showToast(this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
                return;
            }
            showConfirmWindow(R.mipmap.tipgohome_b_cion, getString(R.string.confirm_view_return_tip1), getString(R.string.confirm_view_return_tip2), getString(R.string.confirm_view_return_slider), getString(R.string.confirm_view_return_botm_l), getString(R.string.confirm_view_return_botm_r), R.mipmap.tipgohome_s_icon, new com.velneRia.ConfirmActionListener() {
                @Override
                public void onAction(lxConfirmView inthis, int arg) {
                    getPopupSecond(ActGpsCtrl.this).dismiss();
                    // An action value of 0 only closes the dialog. Any other value confirms.
                    switch (arg) {
                        case 0:
                            return;
                        default:
                            if (getMapController(ActGpsCtrl.this).isConnected()) {
                                forwardCommand(ActGpsCtrl.this, "进入返航", FlightProtocol.CommandType.SetTurnBack, getMapController(ActGpsCtrl.this).buildSetTurnBack(getGestureListener(ActGpsCtrl.this)));
                                return;
                            } else {
                                // With no commandQueue link, only the routing flag is set. The
                                // dispatch loop clears it again after 1200 ms.
                                setIsRouting(ActGpsCtrl.this, true);
                                return;
                            }
                    }
                }
            });
        } else if (commandQueue.isConnected()) {
            queueCountEvent("退出返航", FlightProtocol.CommandType.ExitTurnBack, commandQueue.buildExitTurnBack(circleState));
        } else {
            // Leaving return home follows the same rule: with commandQueue connected an exit
            // command is queued, otherwise only the routing flag is set.
            this.isRouting = true;
        }
    }

    public final void setMapMode(boolean arg) {
        // true selects the satellite background and satellite map mode. false selects the normal
        // ones.
        this.mapPanel.setBackgroundResource(arg ? R.mipmap.map_wx_type : R.mipmap.map_nom_type);
        this.gpsManager.setSatelliteMode(arg);
    }

    public void setTouchEnabled(boolean enable) {
        this.leftTextBtn.setEnableTouch(enable);
        this.rightTextBtn.setEnableTouch(enable);
    }

    @Override
    public void onLockChange(boolean other) {
        showConfirmWindow(R.mipmap.tipunlock_b_icon, getString(R.string.confirm_view_unlock_tip1), getString(R.string.confirm_view_unlock_tip2), getString(R.string.confirm_view_unlock_slider), null, null, 0, new com.velneRia.ConfirmActionListener() {
            @Override
            public void onAction(lxConfirmView inthis, int arg) {
                getPopupSecond(ActGpsCtrl.this).dismiss();
                // An action value of 0 cancels. Otherwise the fragment is locked, if there is one.
                // The boolean parameter is not used.
                switch (arg) {
                    case 0:
                        return;
                    default:
                        if (getGpsFragment(ActGpsCtrl.this) != null) {
                            getGpsFragment(ActGpsCtrl.this).lockState(true);
                            return;
                        }
                        return;
                }
            }
        });
    }

    public final void refreshControls() {
        // This is true while the play view is shown, despite its name. The action layout is hidden
        // in the play view, while GPS mode is Close, or while landing.
        boolean mapMode = isMode(ViewMode.Play);
        // Without a commandQueue link, landing is system status 4. With a link, landing is flight
        // mode 6 instead.
        boolean landingMode = this.cmdSender2.getSystemStatus() == 4;
        if (commandQueue.isConnected()) {
            landingMode = commandQueue
                    .status.getFlightMode() == 6;
        }
        this.actionLayout.setVisibility((mapMode || this.gpsMode == GpsMode.Close || landingMode) ? View.GONE : View.VISIBLE);
        // The side buttons only accept touch when at least one point is stored.
        setTouchEnabled(this.gpsManager.getPointCount() > 0);
    }

    public enum GpsMode {
        Close,
        Point,
        Track;

        /**
         * Returns a new array on every call, so callers may change it without affecting other
         * callers.
         */
        public static GpsMode[] all() {
            return new GpsMode[]{Close, Point, Track};
        }
    }

    public class RefreshThread extends Thread {
        public boolean running = false;

        @Override
        public void run() {
            long lastTime = 0;
            // The loop keeps going while running is false, so setting it to true ends the thread.
            // An interrupt during the sleep also ends it.
            while (!this.running) {
                try {
                    Thread.sleep(2L);
                } catch (InterruptedException ex) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // The resolution buttons are refreshed at most once every 500 ms, and only while
                // the player is prepared and the GPS fragment exists and is active.
                if (getDeviceManager(ActGpsCtrl.this) == null || !getDeviceManager(ActGpsCtrl.this).isPrepared() || currentTime - lastTime <= 500 || getGpsFragment(ActGpsCtrl.this) == null || !getGpsFragment(ActGpsCtrl.this).isActive()) {
                    continue;
                } else {
                    if (getSettingView(ActGpsCtrl.this) != null) {
                        // View updates must run on the UI thread, so they are posted there from
                        // this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getSettingView(ActGpsCtrl.this).updateResolutionButtons(getDeviceManager(ActGpsCtrl.this).isSeekable() && getDeviceManager(ActGpsCtrl.this).isBuffering(), true);
                            }
                        });
                    }
                    lastTime = currentTime;
                }
            }
        }
    }

    public class SendThread extends Thread {
        public final List<Dimensions> pending = new ArrayList<>();
        public int lastMode = -1;
        public int maxDepth = 3;
        public boolean enabled = true;
        public int lastFlag = -1;
        public int lastMapFlag = -1;
        public long lastTrackTime = 0;
        public long lastHintTime = 0;
        public long lastPollTime = 0;
        public long nextDelay = 0;
        public long lastDeliverTime = 0;
        public long lastSnapTime = 0;
        public long lastRetryTime = 0;
        public long lastLinkTime = 0;
        public long lastFlagTime = 0;
        public long lastCheckTime = 0;
        public long lastBlinkTime = 0;
        public long lastHeartbeatTime = 0;
        public long lastAliveTime = 0;
        public byte[] lastPayload = null;
        public int lastMemoryState = -1;
        public long lastModeTime = 0;
        public long lastMemoryCheckTime = 0;
        public long lastFrameDrawTime = 0;
        public long lastPlayingTime = 0;
        public long lastFullscreenTime = 0;
        public long lastRotatingTime = 0;
        public long lastHoverTime = 0;
        public long lastSyncingTime = 0;
        public long lastLocationTime = 0;
        public long lastSampleTime = 0;
        public long lastLockedTime = 0;
        public long lastPowerTime = 0;
        public long lastNavigatingTime = 0;
        public long pendingTime = 0;
        public long lastRoutingTime = 0;
        public String[] statusNames = {"断开", "连接中", "已经连接", "校验中", "校验错误", "校验成功", "未定义"};
        public long lastFenceSetTime = 0;
        public long lastUploadTime = 0;
        public long endTime = 0;

        private SendThread() {
        }

        /**
         * The marker is ignored. This only delegates to the private constructor.
         */
        public SendThread(SyntheticMarker marker) {
            this();
        }

        /**
         * Returns the live pending list itself, so changes made through it change the thread's
         * queue.
         */
        public static List getPending(SendThread inthis) {
            return inthis.pending;
        }

        public final void dispatchPending() {
            long nowTime = System.currentTimeMillis();
            if (getIsNavigating(ActGpsCtrl.this)) {
                // Each flag below is cleared once it has stayed set for longer than its timeout.
                // While a flag is false its timestamp follows the current time, so the timeout
                // counts from the moment the flag was set. Most use 400 * 3 = 1200 ms.
                if (nowTime - this.lastNavigatingTime > 400 * 3) {
                    setIsNavigating(ActGpsCtrl.this, false);
                }
            } else {
                this.lastNavigatingTime = nowTime;
            }
            if (getIsScanning(ActGpsCtrl.this)) {
                if (nowTime - this.pendingTime > 400 * 3) {
                    setIsScanning(ActGpsCtrl.this, false);
                }
            } else {
                this.pendingTime = nowTime;
            }
            if (getIsRouting(ActGpsCtrl.this)) {
                if (nowTime - this.lastRoutingTime > 400 * 3) {
                    setIsRouting(ActGpsCtrl.this, false);
                }
            } else {
                this.lastRoutingTime = nowTime;
            }
            if (getIsPlaying(ActGpsCtrl.this)) {
                if (nowTime - this.lastPlayingTime > 400 * 3) {
                    setIsPlaying(ActGpsCtrl.this, false);
                }
            } else {
                this.lastPlayingTime = nowTime;
            }
            if (getIsFullscreen(ActGpsCtrl.this)) {
                if (nowTime - this.lastFullscreenTime > 400 * 3) {
                    setIsFullscreen(ActGpsCtrl.this, false);
                }
            } else {
                this.lastFullscreenTime = nowTime;
            }
            if (getIsRotating(ActGpsCtrl.this)) {
                // Rotating uses a shorter timeout of 1000 ms.
                if (nowTime - this.lastRotatingTime > 1000) {
                    setIsRotating(ActGpsCtrl.this, false);
                }
            } else {
                this.lastRotatingTime = nowTime;
            }
            if (getIsHovering(ActGpsCtrl.this)) {
                if (nowTime - this.lastHoverTime > 400 * 3) {
                    // Hovering also restarts its timestamp when it is cleared. The other flags get
                    // the same restart on the next tick through their else branch.
                    this.lastHoverTime = nowTime;
                    setIsHovering(ActGpsCtrl.this, false);
                }
            } else {
                this.lastHoverTime = nowTime;
            }
            if (getIsSyncing(ActGpsCtrl.this)) {
                // Syncing stays set longer than the others, for 2200 ms.
                if (nowTime - this.lastSyncingTime > 2200) {
                    setIsSyncing(ActGpsCtrl.this, false);
                }
            } else {
                this.lastSyncingTime = nowTime;
            }
            if (getIsLocked(ActGpsCtrl.this)) {
                if (nowTime - this.lastLockedTime > 400 * 3) {
                    setIsLocked(ActGpsCtrl.this, false);
                }
            } else {
                this.lastLockedTime = nowTime;
            }
            // The fence packet is resent every 300 ms until its reply callback clears the ack
            // flag. Without that reply, sending never stops.
            if (getFenceAck(ActGpsCtrl.this) && nowTime - this.lastFenceSetTime > 300) {
                this.lastFenceSetTime = nowTime;
                float returnValue = getFlySetView(ActGpsCtrl.this).returnValue(false);
                float altitudeValue = getFlySetView(ActGpsCtrl.this).altitudeValue(false);
                float distanceValue = getFlySetView(ActGpsCtrl.this).distanceValue(false);
                float radiusValue = getFlySetView(ActGpsCtrl.this).radiusValue(false);
                byte[] rangeData = getEventDispatcher(ActGpsCtrl.this).buildFencePacket(null, returnValue, radiusValue, 0, 0.0f, altitudeValue, distanceValue, new HyGpsProProtocol.InfoListener() {
                    @Override
                    public void onInfo(HyGpsProProtocol cmdSender) {
                        setFenceAck(ActGpsCtrl.this, false);
                        AppLog.log("ActGpsCtrl", "设置围栏回复: 高度:%.1f  距离:%.1f", getEventDispatcher(ActGpsCtrl.this).getMinRange(), getEventDispatcher(ActGpsCtrl.this).getMaxRange());
                    }
                });
                getDeviceManager(ActGpsCtrl.this).sendData(rangeData);
            }
            if (getFenceQueryAck(ActGpsCtrl.this) && nowTime - this.lastUploadTime > 300) {
                this.lastUploadTime = nowTime;
                // Passing all-zero values builds the fence query packet. Its reply clears the
                // query flag and ends the 300 ms resends.
                byte[] rangeData2 = getEventDispatcher(ActGpsCtrl.this).buildFencePacket(null, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0.0f, new HyGpsProProtocol.InfoListener() {
                    @Override
                    public void onInfo(HyGpsProProtocol cmdSender) {
                        setFenceQueryAck(ActGpsCtrl.this, false);
                        AppLog.log("ActGpsCtrl", "获取围栏回复: 高度:%.1f  距离:%.1f", getEventDispatcher(ActGpsCtrl.this).getMinRange(), getEventDispatcher(ActGpsCtrl.this).getMaxRange());
                    }
                });
                getDeviceManager(ActGpsCtrl.this).sendData(rangeData2);
            }
            // The power packet goes out every 120 ms, whatever state the other flags are in.
            if (nowTime - this.lastPowerTime > 120) {
                this.lastPowerTime = nowTime;
                byte[] powerData = getEventDispatcher(ActGpsCtrl.this).buildPowerPacket(false);
                getDeviceManager(ActGpsCtrl.this).sendData(powerData);
            }
            // Checked every 220 ms. The location is only sent when the dispatcher is ready and is
            // either initializing or zooming.
            if (nowTime - this.lastLocationTime > 220) {
                this.lastLocationTime = nowTime;
                if (getEventDispatcher(ActGpsCtrl.this).isReady() && (getEventDispatcher(ActGpsCtrl.this).isInitializing() || getIsZooming(ActGpsCtrl.this))) {
                    GeoMath.LatLng2 locData = getPrefsManager(ActGpsCtrl.this).getCurrentLocation();
                    byte[] locData2 = getEventDispatcher(ActGpsCtrl.this).buildLocationPacket(locData.lat, locData.lng);
                    getDeviceManager(ActGpsCtrl.this).sendData(locData2);
                }
            }
            // A page index above zero starts the around sequence. Each 300 ms tick adds one and
            // sends a packet, and passing 5 wraps to 0. Starting from 1, that gives five sends (2,
            // 3, 4, 5, then 0) before it stops. The packet is still sent on the tick that wraps.
            if (getPageIndex(ActGpsCtrl.this) > 0 && nowTime - this.lastSampleTime > 300) {
                this.lastSampleTime = nowTime;
                setPageIndex(ActGpsCtrl.this, getPageIndex(ActGpsCtrl.this) + 1);
                if (getPageIndex(ActGpsCtrl.this) > 5) {
                    setPageIndex(ActGpsCtrl.this, 0);
                }
                GeoMath.LatLng2 over = getPrefsManager(ActGpsCtrl.this).getAroundCenter();
                byte[] overData = getEventDispatcher(ActGpsCtrl.this).buildAroundPacket(over.lat, over.lng, 8.0f, getEventDispatcher(ActGpsCtrl.this).getAltitude(), getFlySetView(ActGpsCtrl.this).radiusValue(true), 0, new HyGpsProProtocol.ByteListener() {
                    @Override
                    public void onByte(HyGpsProProtocol cmdSender, byte value) {
                        int byteValue = value & 255;
                        // A reply byte of 1 ends the sequence early and sets the locked flag. The
                        // locked flag is then cleared again by the 1200 ms timeout above.
                        if (byteValue == 1) {
                            setPageIndex(ActGpsCtrl.this, 0);
                            setIsLocked(ActGpsCtrl.this, true);
                        }
                    }
                });
                getDeviceManager(ActGpsCtrl.this).sendData(overData);
            }
            // Checked every 200 ms. Zeroing the timestamp in the reply below makes the next tick
            // send right away, instead of waiting out the interval.
            if (nowTime - getTimestamp(ActGpsCtrl.this) > 200) {
                setTimestamp(ActGpsCtrl.this, nowTime);
                if (getSatelliteCount(ActGpsCtrl.this) == 1) {
                    // The route packet is built and sent from the UI thread, not from this thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The point index is taken from getSignalLevel. When getPoint returns
                            // null, nothing is sent on this tick.
                            GeoMath.LatLng2 robotData = getPrefsManager(ActGpsCtrl.this).getPoint(getSignalLevel(ActGpsCtrl.this));
                            if (robotData != null) {
                                byte[] robotData2 = getEventDispatcher(ActGpsCtrl.this).buildRoutePacket(robotData.lat, robotData.lng, getSignalLevel(ActGpsCtrl.this), getEventDispatcher(ActGpsCtrl.this).getAltitude(), 5.0f, 0, new HyGpsProProtocol.ByteListener() {
                                    @Override
                                    public void onByte(HyGpsProProtocol cmdSender, byte value) {
                                        // A reply equal to the current error code counts as a
                                        // repeat and is ignored. This keeps a duplicate ack from
                                        // advancing the upload twice.
                                        if (getErrorCode(ActGpsCtrl.this) == value) {
                                            return;
                                        }
                                        setAckIndex(ActGpsCtrl.this, value);
                                        getPrefsManager(ActGpsCtrl.this).getPointCount();
                                        // While more points remain, the counter moves on and the
                                        // load text is refreshed. Once the last point is
                                        // acknowledged, the flight stage becomes 2, syncing is set
                                        // and the load view is hidden.
                                        if (getErrorCode(ActGpsCtrl.this) + 1 < getPrefsManager(ActGpsCtrl.this).getPointCount()) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lxLoadView mloadView = getLoadView();
                                                    if (mloadView.isShowing()) {
                                                        mloadView.setText(getString(R.string.ShowMsg_Setting));
                                                    }
                                                }
                                            });
                                            setErrorCode(ActGpsCtrl.this, getErrorCode(ActGpsCtrl.this) + 1);
                                            setTimestamp(ActGpsCtrl.this, 0L);
                                            return;
                                        }
                                        setFlightStage(ActGpsCtrl.this, 2);
                                        setIsSyncing(ActGpsCtrl.this, true);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getLoadView().hide();
                                                UiUtils.showToast(ActGpsCtrl.this, getString(R.string.set_tip_Ok));
                                            }
                                        });
                                    }
                                });
                                getDeviceManager(ActGpsCtrl.this).sendData(robotData2);
                                UiUtils.logBytes("HyGps RoutData: ", true, robotData2, robotData2.length);
                            }
                            if (getSelectedIndex(ActGpsCtrl.this) != -1) {
                                updateSelectedPoint(ActGpsCtrl.this);
                            }
                        }
                    });
                }
            }
            // Tracking runs on the shortest interval, 65 ms, at the end of every dispatch pass.
            if (nowTime - this.lastFrameDrawTime > 65) {
                this.lastFrameDrawTime = nowTime;
                sendTracking();
            }
        }

    }

}
