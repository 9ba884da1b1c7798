package com.activity.ctrl;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.lxProLib.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxPathView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FlightProtocol;
import unnamed.GpsInfo;
import unnamed.HyGpsProProtocol;
import unnamed.PlayerManager;
import unnamed.UiUtils;

public class ActGpsCtrl extends ActBasic implements com.velneRia.OnPtzListener, HyGpsProProtocol.UpdateListener, com.velneRia.FlySetCallback, View.OnClickListener, com.velneRia.Listener, lxSettingViewOld.Callback, FrgmGpsCtrl.GpsListener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, ConnectionListener.ConnectionCallback, PlayerManager.StateListener, PlayerManager.EventListener, PlayerManager.DataListener, PlayerManager.CloseListener, PlayerManager.InfoListener, ControlListener.HubListener {

    public FrameLayout rootLayout;
    public FrameLayout videoLayout;
    public FrameLayout menuLayout;
    public FrameLayout settingLayout;
    public FrameLayout mapLayout;
    public lxHTextBtn modeButton;
    public lxBtn leftButton;
    public lxBtn rightButton;
    public ViewGroup topLayout = null;
    public ViewGroup centerLayout = null;
    public ViewGroup bottomLayout = null;
    public lxPathView pathView = null;
    public TextView statusText = null;
    public ImageView markerImage = null;
    public FrameLayout actionLayout = null;
    /**
     * Hides the container view; it can be posted to run later.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            getContainerView(ActGpsCtrl.this).setVisibility(View.GONE);
        }
    };
    public int barSelectIndex = 0;
    public FrgmGpsCtrl gpsFragment = null;
    /**
     * curMode and prevMode both start at 3.
     */
    public int curMode = 3;
    public int prevMode = 3;
    public int lastState = -1;
    public int curState = -1;
    public long lastTime = 0L;
    public long startTime = 0L;
    public int selectedId = -1;
    public String versionText = "N/A";
    /**
     * Default video size until the real size is known.
     */
    public final PointF videoSize = new PointF(640.0F, 480.0F);
    public Bitmap snapshot = null;
    public final boolean isLandscape;
    public String deviceId;
    public String deviceModel;
    public PointF touchPoint;
    public int batteryLevel;
    public int signalLevel;
    public boolean cameraReady;
    public long flashStartTime;
    public boolean metadataSent;
    public boolean cameraCharsReceived;
    public boolean touchPending;
    public boolean hasDevice;
    public boolean mapReady;
    public boolean isVisible;
    public int zoomValue;
    public boolean subscribed;
    public boolean gimbalEnabled;

    public enum GpsMode {
        Close,
        Point,
        Track
    }

    public static class lxBarInfo {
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
        public int sid;
        public int rid;

        public lxBarInfo(int sid, int rid) {
            this.sid = sid;
            this.rid = rid;
        }

        @Override
        public String toString() {
            return "lxBarInfo{Sid=" + sid + ", Rid=" + rid + "}";
        }
    }

    public interface SendCallback {
        void onResult(SendTask task);
    }

    public class SendThread extends Thread {
        public final List<SendTask> sendItems = new ArrayList<>();
        public int lastQueueSize = -1;
        /**
         * Number of retries; 3 by default.
         */
        public int maxRetries = 3;
        public boolean onTask = true;
        public int lastPointState = -1;
        public int pointState = -1;
        public long baseTime = 0L;
        public long lastPtzTime = 0L;
        public long lockResetTime = 0L;
        public long stopResetTime = 0L;
        public long ackResetTime = 0L;
        public long detectResetTime = 0L;
        public long sendInterval = 0L;
        public long lastSendTime = 0L;
        public long lastStickTime = 0L;
        public long lastCheckTime = 0L;
        public long retryResetTime = 0L;
        public long waitResetTime = 0L;
        public long timeoutStart = 0L;
        public byte[] lastPayload = null;
        public int lastCode = -1;
        public long createTime = 0L;
        public long handleTime = 0L;
        public long lastHandleTime = 0L;
        public long endTime = 0L;
        public String[] socketState = new String[]{"断开", "连接中", "已经连接", "校验中", "校验错误", "校验成功", "未定义"};
        public long timeTrack = 0L;

        /**
         * Runs one pass of the send loop. Each watchdog below keeps its reset stamp at curTime
         * while its flag is clear, so the elapsed time counts only how long the flag has stayed
         * set.
         */
        public final void tick() {
            long curTime = System.currentTimeMillis();
            // While no update time is set, timeoutStart follows the clock. Once it is positive,
            // the alive time is cleared after that many milliseconds.
            if (getLastUpdateTime(ActGpsCtrl.this) > 0L) {
                if (curTime - timeoutStart >= getLastUpdateTime(ActGpsCtrl.this)) {
                    setAliveTime(ActGpsCtrl.this, 0L);
                }
            } else {
                timeoutStart = curTime;
            }
            if (getIsWaiting(ActGpsCtrl.this)) {
                // While waiting, the link state is set to false again every 5 seconds.
                if (curTime - waitResetTime > 5000L) {
                    waitResetTime = curTime;
                    setLinkState(ActGpsCtrl.this, false);
                }
            } else {
                waitResetTime = curTime;
            }
            if (curTime - lastSendTime >= sendInterval) {
                lastSendTime = curTime;
                // The lock is held while the head is delivered. finishItem locks sendItems again,
                // which works because Java monitors are reentrant.
                synchronized (sendItems) {
                    SendTask sendItem = (sendItems.size() > 0 ? sendItems.get(0) : null);
                    // The head's start position is re-stamped whenever the queue size changes, so
                    // a timed item's window starts about when it reaches the head. For example,
                    // with times 2000 stamped at 10000 it is dropped on the first pass after
                    // 12000.
                    if (lastQueueSize != sendItems.size()) {
                        lastQueueSize = sendItems.size();
                        if (sendItem != null) {
                            SendTask.setPosition(sendItem, System.currentTimeMillis());
                        }
                    }
                    // With an empty queue a periodic GPS info frame is sent instead
                    if (sendItem == null) {
                        if (getBatteryLow(ActGpsCtrl.this) || getLastUpdateTime(ActGpsCtrl.this) > 0L
                                || getMapController(ActGpsCtrl.this).connection.getState() == 6
                                || getMapController(ActGpsCtrl.this).connection.getState() == 5) {
                            // This return leaves the whole tick, not just the block, so the flag
                            // watchdogs, PTZ sending and stick sending below are skipped on this
                            // pass.
                            return;
                        }
                        if (getMapController(ActGpsCtrl.this).connection.getState() == 3) {
                            return;
                        }
                        sendItem = new SendTask(SendTask.TransferMode.Times, FlightProtocol.CommandType.GPSInFo);
                        GpsInfo.LatLng2 gps = getPrefsManager(ActGpsCtrl.this).getLastLocation();
                        // With no stored last location, a default LatLng2 is sent.
                        if (gps == null) {
                            gps = new GpsInfo.LatLng2();
                        }
                        // While routing, outside connection state 4 and not waiting, orientation 0
                        // is sent. Otherwise it is 0 for a valid fix and 3 if the fix is not
                        // valid.
                        if (getIsRouting(ActGpsCtrl.this) && getMapController(ActGpsCtrl.this).connection.getState() != 4
                                && !getIsWaiting(ActGpsCtrl.this)) {
                            setOrientation(ActGpsCtrl.this, 0);
                        } else {
                            setOrientation(ActGpsCtrl.this, gps.isValid() ? 0 : 3);
                        }
                        byte[] gpsPacket = getMapController(ActGpsCtrl.this).buildGpsInfo(gps.lat, gps.lng, (byte) getOrientation(ActGpsCtrl.this));
                        sendItem.update(0L, SendTask.defaultLimit, "GpsData", gpsPacket, null);
                    }
                    // The head item's length becomes the wait before the next queue pass. A length
                    // of 0 means the queue is handled on every tick.
                    sendInterval = sendItem.length;
                    switch (sendItem.mode) {
                        case Count:
                            handleCount(sendItem);
                            break;
                        case Times:
                            handleTimed(sendItem);
                            break;
                        default:
                            break;
                    }
                }
            }
            // holdKey is cleared once it has been held for more than 300 ms.
            if (getMapController(ActGpsCtrl.this).ptzState.holdKey != 0) {
                if (curTime - stopResetTime > 300L) {
                    getMapController(ActGpsCtrl.this).ptzState.holdKey = 0;
                }
            } else {
                stopResetTime = curTime;
            }
            // ackState 1 moves to 2 after more than 500 ms.
            if (getMapController(ActGpsCtrl.this).ptzState.ackState == 1) {
                if (curTime - ackResetTime > 500L) {
                    getMapController(ActGpsCtrl.this).ptzState.ackState = 2;
                }
            } else {
                ackResetTime = curTime;
            }
            if (getMapController(ActGpsCtrl.this).ptzState.lockFlag) {
                if (curTime - lockResetTime > 500L) {
                    getMapController(ActGpsCtrl.this).ptzState.lockFlag = false;
                }
            } else {
                lockResetTime = curTime;
            }
            if (getMapController(ActGpsCtrl.this).ptzState.detectFlag) {
                if (curTime - detectResetTime > 500L) {
                    getMapController(ActGpsCtrl.this).ptzState.detectFlag = false;
                }
            } else {
                detectResetTime = curTime;
            }
            // A pending PTZ change is cleared once it is older than 500 ms.
            if (getMapController(ActGpsCtrl.this).ptzState.isChanged()) {
                if (curTime - getMapController(ActGpsCtrl.this).ptzState.changeTime > 500L) {
                    getMapController(ActGpsCtrl.this).ptzState.clearChange();
                }
            } else {
                getMapController(ActGpsCtrl.this).ptzState.changeTime = curTime;
            }
            // PTZ frames are sent at most every 200 ms, and only while PTZ is enabled.
            if (curTime - lastPtzTime > 200L && getDeviceManager(ActGpsCtrl.this).isPtzEnabled()) {
                lastPtzTime = curTime;
                float fPercent = 0.0F;
                if (getGpsFragment(ActGpsCtrl.this) != null) {
                    fPercent = getGpsFragment(ActGpsCtrl.this).getRotateValue();
                }
                FlightProtocol.PtzState ptzState = getMapController(ActGpsCtrl.this).ptzState;
                // There is a dead band of ±0.01 around centre: 0.505 gives 0, 0.52 gives 1 and
                // 0.48 gives -1.
                ptzState.direction = (Math.abs(fPercent - 0.5F) < 0.01F) ? 0 : (fPercent > 0.5F) ? 1 : -1;
                byte[] ptzCmd;
                // While the overlay is shown, a stop frame is sent in place of a move frame.
                if (getOverlayLayout(ActGpsCtrl.this).getVisibility() == View.VISIBLE) {
                    ptzCmd = getMapController(ActGpsCtrl.this).buildPtzStop(getMapController(ActGpsCtrl.this).ptzState);
                } else {
                    ptzCmd = getMapController(ActGpsCtrl.this).buildPtzMove(getMapController(ActGpsCtrl.this).ptzState, getDeviceManager(ActGpsCtrl.this).getPtzMode());
                }
                if (ptzCmd != null && ptzCmd.length > 0 && getDeviceManager(ActGpsCtrl.this) != null) {
                    getDeviceManager(ActGpsCtrl.this).sendData(ptzCmd);
                }
            }
            // Stick packets go out only while routing with an empty queue, so queued items take
            // priority over them.
            if (getDeviceManager(ActGpsCtrl.this) != null && getDeviceManager(ActGpsCtrl.this).isReady()
                    && getIsRouting(ActGpsCtrl.this) && sendItems.size() == 0) {
                if (getIsPlaying(ActGpsCtrl.this)) {
                    if (curTime - retryResetTime > 500L) {
                        retryResetTime = curTime;
                        setRetryFlag(ActGpsCtrl.this, false);
                    }
                } else {
                    retryResetTime = curTime;
                }
                // Stick packets are sent at most once every 65 ms.
                if (curTime - lastStickTime >= 65L && getGpsFragment(ActGpsCtrl.this) != null) {
                    lastStickTime = curTime;
                    byte[] gpsPayload = getGpsFragment(ActGpsCtrl.this).buildPacket(getMapController(ActGpsCtrl.this));
                    if (getDeviceManager(ActGpsCtrl.this) != null && gpsPayload != null) {
                        getDeviceManager(ActGpsCtrl.this).sendData(gpsPayload);
                    }
                    // Finds the first byte that differs from the previous payload; the result is not used
                    if (lastPayload != null) {
                        for (int i1 = 0; i1 < gpsPayload.length; i1++) {
                            if (i1 >= lastPayload.length || lastPayload[i1] != gpsPayload[i1]) {
                                break;
                            }
                        }
                    }
                    lastPayload = gpsPayload;
                }
            }
        }

        public final void deliver(SendTask pendingTask) {
            // Null or empty payloads are dropped without a send attempt.
            if (pendingTask == null || pendingTask.payload == null || pendingTask.payload.length == 0)
                return;
            int retCode = -1;
            if (getDeviceManager(ActGpsCtrl.this) != null)
                retCode = getDeviceManager(ActGpsCtrl.this).sendData(pendingTask.payload);
            if (retCode > 0) {
                // Plain periodic GPS info frames are not logged unless a listener is attached,
                // which keeps the log from filling with them.
                if (pendingTask.payloadType != FlightProtocol.CommandType.GPSInFo || pendingTask.listener != null) {
                    String reportString = String.format(Locale.ENGLISH, "发码[%d] %s", Integer.valueOf(retCode), pendingTask.name);
                    UiUtils.writeHex(reportString, true, pendingTask.payload, pendingTask.payload.length);
                }
            }
        }

        /**
         * Removes the task under the lock and then runs its listener on the UI thread. The
         * listener runs even if the task was no longer in the queue.
         */
        public final void finishItem(SendTask pendingTask) {
            synchronized (sendItems) {
                if (pendingTask != null && sendItems.size() > 0) {
                    sendItems.remove(pendingTask);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pendingTask != null) {
                        SendCallback listener = pendingTask.listener;
                        if (listener != null) {
                            listener.onResult(pendingTask);
                        }
                    }
                }
            });
        }

        /**
         * Sends only when connected and the GPS test state is 1. In remote mode, the frame is also
         * held back while the remote mode is 0.
         */
        public final void sendTracking() {
            if (getDeviceManager(ActGpsCtrl.this).isConnected()) {
                int gpsTest = getDeviceManager(ActGpsCtrl.this).getGpsTestState();
                if (gpsTest == 1) {
                    float percent = getGpsFragment(ActGpsCtrl.this).getRotateValue();
                    long millis = System.currentTimeMillis();
                    getEventDispatcher(ActGpsCtrl.this).trimValue = getGpsFragment(ActGpsCtrl.this).getTrimValue();
                    getEventDispatcher(ActGpsCtrl.this).sliderAValue = getGpsFragment(ActGpsCtrl.this).getSliderValue();
                    getEventDispatcher(ActGpsCtrl.this).sumX = getGpsFragment(ActGpsCtrl.this).getStickX() + getGpsFragment(ActGpsCtrl.this).getOffsetX();
                    getEventDispatcher(ActGpsCtrl.this).sumY = getGpsFragment(ActGpsCtrl.this).getStickY() + getGpsFragment(ActGpsCtrl.this).getOffsetY();
                    getEventDispatcher(ActGpsCtrl.this).scaleX = 0.5f;
                    getEventDispatcher(ActGpsCtrl.this).scaleY = 0.5f;
                    getEventDispatcher(ActGpsCtrl.this).scaleZ = 0.5f;
                    getEventDispatcher(ActGpsCtrl.this).scaleW = 0.5f;
                    getEventDispatcher(ActGpsCtrl.this).navigating = getIsNavigating(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).stageMode = getIsScanning(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).groundLocked = false;
                    getEventDispatcher(ActGpsCtrl.this).returning = false;
                    getEventDispatcher(ActGpsCtrl.this).routingFlag = getIsUploading(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).confirmFlag = getIsAlarming(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).hoverFlag = getIsDirty(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).fullFlag = getIsFullscreen(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).active = true;
                    getEventDispatcher(ActGpsCtrl.this).frameType = 1;
                    getEventDispatcher(ActGpsCtrl.this).paused = false;
                    getEventDispatcher(ActGpsCtrl.this).resetCount = 0;
                    getEventDispatcher(ActGpsCtrl.this).centerValue = getGpsFragment(ActGpsCtrl.this).getCenterValue();
                    getEventDispatcher(ActGpsCtrl.this).extraValue = 0;
                    // Unlike the PTZ direction in tick, there is no dead band here: only exactly
                    // 0.5 gives 0, and values below centre map to 2, not -1.
                    getEventDispatcher(ActGpsCtrl.this).direction = percent > 0.5F ? 1 : (percent < 0.5F ? 2 : 0);
                    getEventDispatcher(ActGpsCtrl.this).hovering = getHovering(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).tracking = getIsTracking(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).circling = getIsCircling(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).landing = getIsLanding(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).speedMode = getGpsFragment(ActGpsCtrl.this).getSpeedMode();
                    if (!getDeviceManager(ActGpsCtrl.this).isRemoteMode() || getDeviceManager(ActGpsCtrl.this).getRemoteInfo().mode != 0) {
                        byte[] trackCmd = getEventDispatcher(ActGpsCtrl.this).buildFrame();
                        if (trackCmd != null) {
                            getDeviceManager(ActGpsCtrl.this).sendData(trackCmd);
                        }
                    }
                }
            }
        }

        public final void handleCount(SendTask sendTask) {
            // A negative count is skipped without sending or removing.
            if (sendTask != null && SendTask.getCount(sendTask) >= 0) {
                // With a positive count the item is sent that many times and then removed. For
                // example, count 3 is sent on three passes, and the third one finishes it. A count
                // of 0 is sent on every pass and is never finished here.
                if (SendTask.getCount(sendTask) > 0) {
                    SendTask.setCount(sendTask, SendTask.getCount(sendTask) - 1L);
                    deliver(sendTask);
                    if (SendTask.getCount(sendTask) == 0L) {
                        SendTask.setCount(sendTask, -1L);
                        finishItem(sendTask);
                    }
                } else {
                    deliver(sendTask);
                }
            }
        }

        public final void handleTimed(SendTask sendTask) {
            if (sendTask == null || SendTask.getTimes(sendTask) < 0L) return;
            long curTime = System.currentTimeMillis();
            // A times of 0 means no time limit. Otherwise the pass after the window ends removes
            // the item without sending it.
            if (SendTask.getTimes(sendTask) != 0L && curTime - SendTask.getPosition(sendTask) > SendTask.getTimes(sendTask)) {
                // -1 marks the item as finished, so a later pass that still sees it is ignored by
                // the guard above.
                SendTask.setTimes(sendTask, -1L);
                finishItem(sendTask);
                return;
            }
            deliver(sendTask);
        }

        /**
         * Appends to the tail. Only the head is handled on each pass, so items are sent in order
         * of addition.
         */
        public void addCountItem(int count, String name, Object type, @NonNull byte[] param, SendCallback listener) {
            synchronized (sendItems) {
                SendTask sendTask = new SendTask(SendTask.TransferMode.Count, type);
                sendTask.update(count, SendTask.defaultRetries, name, param, null);
                sendItems.add(sendTask);
            }
        }

        /**
         * Same as addCountItem, but the item is limited by time in ms counted from when it reaches
         * the head, not by a number of sends.
         */
        public void addTimedItem(long times, String name, Object type, @NonNull byte[] param, SendCallback listener) {
            synchronized (sendItems) {
                SendTask sendTask = new SendTask(SendTask.TransferMode.Times, type);
                sendTask.update(times, SendTask.defaultLimit, name, param, null);
                sendItems.add(sendTask);
            }
        }

        /**
         * Removes every queued item with the given type. A null type clears the whole queue.
         */
        public void removeByType(FlightProtocol.CommandType commandType) {
            synchronized (sendItems) {
                if (commandType != null) {
                    Iterator<SendTask> iterator = sendItems.iterator();
                    while (iterator.hasNext()) {
                        if (commandType.equals(iterator.next().payloadType)) {
                            iterator.remove();
                        }
                    }
                    return;
                }
                sendItems.clear();
            }
        }
    }
}
