package com.activity.ctrl;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.MapView;
import com.lxProLib.lxAVPlayer;
import com.lxProLib.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxDelayTimsView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxImg;
import com.almeDor.lxLoadView;
import com.almeDor.lxPathView;
import com.almeDor.lxPromitView;
import com.almeDor.lxSclBtn;
import com.almeDor.lxSclSlider;
import com.almeDor.lxVTextBtn1;
import com.mjx.deercgo.R;
import com.velneRia.LogManager;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import unnamed.ConnectionListener;
import unnamed.UiUtils;
import unnamed.GpsManager;
import unnamed.FlightProtocol;
import unnamed.HyGpsProProtocol;
import unnamed.ControlListener;
import unnamed.FlyLogRecorder;
import unnamed.CameraDevice;
import unnamed.AppLog;
import unnamed.PlayerManager;

// Flight-control activity with map overlay, telemetry and camera controls.
public class ActGpsCtrl
        extends ActBasic
        implements com.velneRia.OnPtzListener,
        HyGpsProProtocol.UpdateListener,
        com.velneRia.FlySetCallback,
        View.OnClickListener,
        com.velneRia.Listener,
        lxSettingViewOld.Callback,
        FrgmGpsCtrl.GpsListener,
        lxEglView.GestureCbk,
        lxEglView.SnapshotCbk,
        ConnectionListener.ConnectionCallback,
        PlayerManager.InfoListener,
        PlayerManager.CloseListener,
        PlayerManager.DataListener,
        PlayerManager.EventListener,
        PlayerManager.StateListener,
        ControlListener.HubListener {

    public static final String TAG = "ActGpsCtrl";
    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";

    public FrameLayout mapContainer;
    public MapView mapView;
    public FrameLayout flyContainer;
    public FrameLayout mapPanel;
    public FrameLayout flyPanel;

    public FrameLayout bottomBar2;

    public FrameLayout actionLayout;

    public lxHTextBtn leftTextBtn;
    public lxHTextBtn rightTextBtn;
    public lxBtn backButton;
    public lxBtn btnFirst;

    public lxBtn pointBtn;

    public lxBtn btnThird;

    public PopupWindow popupThird;
    public ControlListener controller = null;
    public boolean autoRefresh = true;
    public boolean allowPrompt = true;

    public PlayerManager deviceManager = PlayerManager.getInstance();

    public final HyGpsProProtocol cmdSender2 = new HyGpsProProtocol();

    public final FlightProtocol commandQueue = new FlightProtocol();

    public LogManager deviceManager2 = LogManager.getInstance();
    public final LogManager.FlightRecord flyOpts = new LogManager.FlightRecord();

    public static final boolean DEBUG = false;

    public static int frameCounter;

    public ViewGroup rootLayout = null;

    public ViewGroup fragmentContainer = null;

    public ViewGroup bottomLayout = null;

    public ViewGroup layerFour = null;

    public ViewGroup bottomBar = null;
    public GpsManager gpsManager = GpsManager.getInstance();
    public lxPathView pathView = null;
    public static final int MIN_HITS = 2;

    public MapScaleView mapScaleView = null;
    public TextView statusText2 = null;
    public lxSclSlider zoomSlider = null;
    public lxSclBtn zoomButton = null;
    public TextView altText = null;
    public FrameLayout altLayout = null;
    public ImageView altIcon = null;

    public TextView compassText = null;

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
    public static final int DEFAULT_MODE = 2;

    public int currentMode = -1;

    public TextView statusText = null;

    public ViewGroup bottomLayer = null;
    public TextView tipText = null;

    // ======= GPS 模式管理 =======
    public enum GpsMode {
        Close,
        Point,
        Track
    }

    public GpsMode gpsMode = GpsMode.Close;
    public static final boolean SHOW_TIPS = false;

    public boolean isPaused = false;
    public final PointF screenSize = new PointF(640.0F, 480.0F);
    public Bitmap backgroundBitmap = null;
    public Bitmap snapshot = null;

    public lxEglView eglView = null;

    public lxDelayTimsView delayView = null;

    public lxSettingView settingView = null;
    public lxSettingViewOld settingViewOld = null;

    public lxFlySetView flySetView = null;

    public lxPtzHTimView ptzTimView = null;

    public long lastFrameTime = 0L;
    public int pendingCount = 0;
    public static final int DEFAULT_LIMIT = 100;

    public final List<FrgmGpsCtrl> fragments = new ArrayList<>();

    public String deviceId;

    /**
     * The pattern yields 17 digits down to milliseconds. Locale.ENGLISH keeps ASCII digits
     * whatever the device locale. SimpleDateFormat instances are not thread-safe, so this shared
     * one must not be used from several threads at once.
     */
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);

    public lxAVPlayer avPlayer = null;

    public final boolean isLandscape;

    public boolean controlsEnabled = true;

    public int hideCounter = 0;

    /**
     * Posted to hide the container view later. It only hides the view and never shows it again.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            getContainerView(ActGpsCtrl.this).setVisibility(View.GONE);
        }
    };

    public int touchCount = 0;

    public long detectIndex = 0L;

    public float zoomStart = 0.0F;

    public float btnX = 0.0F;

    public FrgmGpsCtrl gpsFragment = null;

    public int currentIndex = 0;

    public boolean hasDevice = false;

    public static class BarInfo {
        public int sid;
        public int rid;

        public static final String Code1 = "1";
        public static final String Code2 = "2";
        public static final String Code3 = "3";
        public static final String Code4 = "4";

        public BarInfo(int sid, int rid) {
            this.sid = sid;
            this.rid = rid;
        }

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

        @Override
        public String toString() {
            return "lxBarInfo{" +
                    "Sid=" + sid +
                    ", Rid=" + rid +
                    '}';
        }
    }

    public CtrlInfo ctrlInfo;
    public int stateCode;
    public CameraDevice.State deviceStatus;
    public lxAVPlayer.Ste playerState;
    public boolean isRecording;
    public int modeCode;
    public int stepCode;
    public int delayValue;
    public int delayCount;
    public boolean gpsEnabled;
    public long lastSendTime;
    public boolean sending;
    public boolean ptzEnabled;
    public boolean followEnabled;
    public boolean calibrating;
    public boolean hasCalibrated;
    public lxVTextBtn1.OnClickCallback textBtnCallback;
    public boolean batteryWarned;

    public static class IntPacket extends CutIntPacket {

        public IntPacket(int[] input, int length) {
            super(input, length);
        }

    }

    public int heightLevel;

    public boolean gpsOn;

    public int currentMode2 = 3;
    public int batteryLevel = 3;

    public boolean checkingFlag = false;

    public boolean isRouteDrawn = false;

    public boolean cmdRunning;
    public boolean autoRetry;
    public int lastError;
    public int countdownTicks;

    public int hoverState = -1;

    public int gpsState = -1;

    public boolean batteryLow;

    public boolean confirming;

    public int lastCode = -1;

    // 主回调：实时遥测（FlightStatus）
    public FlightProtocol.StateListener flyInfoCallback = new FlightProtocol.StateListener() {

        public int turnBackState = -1;
        public int followState = -1;
        public int lastFlightMode = -1;
        public boolean lastRecording = false;
        public boolean lastCircle = false;
        public int lastState = -1;

        @Override
        public void onPtzState(FlightProtocol.PtzState ptzState) {
            // isUp maps to 1, anything else to 0. The first report only records the state, because
            // -1 matches neither transition below.
            int newState = (ptzState.isUp() ? 1 : 0);
            if (lastState != newState) {
                // A down-to-up edge starts the check spinner. If no up-to-down edge hides it
                // within 30 s, the timeout message is shown instead.
                if (lastState == 0 && newState == 1) {
                    getLoadView().show(getString(R.string.ptzSetView_ptzCheckingTip), 30000L, new lxLoadView.TimeoutListener() {
                        @Override
                        public void onTimeout(lxLoadView v) {
                            Context context = ActGpsCtrl.this;
                            UiUtils.showMessage(context, context.getString(R.string.ShowMsg_Timeout));
                        }
                    });
                }
                if (lastState == 1 && newState == 0) {
                    getLoadView().hide();
                }

                lastState = newState;

                // The settings view is refreshed only on a real change, not on every repeated
                // report.
                if (getSettingView(ActGpsCtrl.this) != null) {
                    getSettingView(ActGpsCtrl.this).setPtzCheckStyle(lastState != 0);
                }
            }
        }

        @Override
        public void onFlightMode(byte flightMode) {
            if (getGpsFragment(ActGpsCtrl.this) != null) {
                // Every flight-mode report switches the fragment to video mode 2, whatever the
                // mode value is.
                getGpsFragment(ActGpsCtrl.this).toggleVideo(2);
            }
        }

        @Override
        public void onCameraState(byte cameraState) {
        }

        @Override
        public void onRecordState(byte recordState) {
            // The reported state byte is ignored; the record state is always refreshed with true.
            updateRecordState(ActGpsCtrl.this, true);
        }

        @Override
        public void onStatus(FlightProtocol.FlightStatus s) {
            // Without a status or a GPS fragment the whole frame is dropped, including flight-time
            // accounting.
            if (s == null || getGpsFragment(ActGpsCtrl.this) == null) {
                return;
            }

            setPointMode(ActGpsCtrl.this, true);

            int batteryPercent = s.getBatteryLevel();
            int ctrlCount = s.getSatellites();
            boolean flag = s.isTurningBack();
            int gpsLevel = s.getStatusLow3();
            int mode = s.getStatusHigh3();

            float altitude = s.getFenceDistanceM();
            float distance = s.getDistanceM();
            float speed = s.getSpeed();
            boolean achieve = s.isFlightPhase();

            float angle = s.getYawAngle();

            FrgmGpsCtrl.FunMode funMode = FrgmGpsCtrl.FunMode.Nil;
            byte flightMode = s.getFlightMode();

            boolean isCircle = false;
            boolean isPtzEnabled = false;
            int recState = 0;
            boolean isClose = false;
            int selfDrive = 0;

            // Only these modes change the defaults. Mode 3 forces the return-home flag on even if
            // the status bit is clear. Modes 9 and 10 give track states 1 and 2, and every other
            // mode leaves the track state at 0.
            switch (flightMode) {
                case 0x00:
                case 0x0D:
                    isPtzEnabled = true;
                    break;
                case 0x03:
                    flag = true;
                    break;
                case 4:
                    funMode = FrgmGpsCtrl.FunMode.Follow;
                    setFollowEnabled(ActGpsCtrl.this, false);
                    break;
                case 5:
                    funMode = FrgmGpsCtrl.FunMode.Point;
                    break;
                case 0x06:
                    selfDrive = 1;
                    break;
                case 9:
                    recState = 1;
                    break;
                case 10:
                    recState = 2;
                    break;
                case 11:
                    isClose = true;
                    break;
                case 12:
                    isCircle = true;
                    break;
                default:
                    break;
            }

            int change_level;
            // A GPS fix outranks a set home point, so the tip level is 2 whenever a fix exists,
            // even without a home point.
            if (s.isGpsFixed()) {
                change_level = 2;
            } else if (s.isHomeSet()) {
                change_level = 1;
            } else {
                change_level = 0;
            }

            getGpsFragment(ActGpsCtrl.this).setStateTip(change_level);

            updatePtzCheck(ActGpsCtrl.this, isPtzEnabled);
            if (getSettingView(ActGpsCtrl.this) != null) {
                getSettingView(ActGpsCtrl.this).setPtzCheckEnable(isPtzEnabled);
            }

            boolean boo = s.isRecording();
            // A new recording value is applied only when two consecutive frames agree. A single
            // frame that differs from the last one is not shown.
            if (lastRecording == boo) {//说明状态没改变
                updateRecording(ActGpsCtrl.this, boo);
            }
            lastRecording = boo;

            getGpsFragment(ActGpsCtrl.this).setFunMode(funMode,
                    isPreviewReady(ActGpsCtrl.this) && getPlayerManager(ActGpsCtrl.this).isSeeking());

            // The delay control is usable only while no track state is active.
            setDelayEnabled(ActGpsCtrl.this, recState == 0);

            getGpsFragment(ActGpsCtrl.this).setLampSel(s.isLampOn());

            getGpsFragment(ActGpsCtrl.this).setRecState(recState);

            if (getFlySetView(ActGpsCtrl.this).getVisibility() == View.VISIBLE) {
                if (getPlayerManager(ActGpsCtrl.this).isMuted()) {
                    getFlySetView(ActGpsCtrl.this).onRecordingChanged(s.getRecordingFlag());
                    getFlySetView(ActGpsCtrl.this).setGpsState(s.getFlightPhaseCode());
                    getFlySetView(ActGpsCtrl.this).setCtrlModeIndex(s.getPowerState());
                }

                getFlySetView(ActGpsCtrl.this).showCeoTip(recState);
                // Once the fly-set view is in check mode, a drop from track state 2 straight to 0
                // closes it. Other changes only update the stored state.
                if (getFlySetView(ActGpsCtrl.this).isCheckMode() && getTrackState(ActGpsCtrl.this) != recState) {
                    if (getTrackState(ActGpsCtrl.this) == 2 && recState == 0) {
                        getFlySetView(ActGpsCtrl.this).setVisibility(View.GONE);
                    }
                    setTrackState(ActGpsCtrl.this, recState);
                }
            }

            // An open main popup follows the track state and closes when it returns to 0. While no
            // popup is shown, the stored direction is reset to -1.
            if (getPopupMain(ActGpsCtrl.this) != null && getPopupMain(ActGpsCtrl.this).isShowing()) {
                if (recState != 0) {
                    updatePopupMain(ActGpsCtrl.this, recState);
                } else {
                    getPopupMain(ActGpsCtrl.this).dismiss();
                }
            } else {
                setLastDirection(ActGpsCtrl.this, -1);
            }

            getGpsFragment(ActGpsCtrl.this).setFlightPhase(achieve, isClose);

            // Acts only on the edge into or out of circle mode, so the warning is not repeated on
            // every frame.
            if (lastCircle != isCircle) {
                lastCircle = isCircle;

                if (isCircle && getGpsEnabled(ActGpsCtrl.this)) {
                    setGpsEnabled(ActGpsCtrl.this, false);
                    // Uses fewer than 7 satellites as the low-signal threshold. The aircraft's own
                    // count overrides the local GPS count when a flight status exists.
                    boolean tmpBoo = getGpsSource(ActGpsCtrl.this).getSatelliteCount() < 7;
                    if (getFlightProtocol(ActGpsCtrl.this).hasFlightStatus()) {
                        tmpBoo = getFlightProtocol(ActGpsCtrl.this).flightStatus.getSatellites() < 7;
                    }
                    String msg = tmpBoo ? getString(R.string.ShowMsg_takeroff_tip_gpslow) : null;

                    // If the previous flight mode was 0, the GPS-off message replaces the
                    // low-signal message.
                    if (lastFlightMode == 0) {
                        msg = getString(R.string.ShowMsg_takeroff_tip_gpsoff);
                    }
                    if (msg != null) {
                        getPromitView().showWithTipColor(getString(R.string.promitview_title), msg,
                                getString(R.string.promitview_cancel), getString(R.string.promitview_determine),
                                -1L, new com.almeDor.PromitListener() {
                                    @Override
                                    public void onShow(lxPromitView v, TextView textView) {
                                    }

                                    @Override
                                    public void onResult(lxPromitView v, com.almeDor.PromitResult r) {
                                        v.hide();
                                    }
                                });
                    }
                    // Ends the frame early, so lastFlightMode and everything below keep their old
                    // values until the next report. lastCircle is already updated, so this branch
                    // runs once per entry into circle mode.
                    return;
                }
            }

            lastFlightMode = flightMode;

            // 设置回航状态
            getGpsFragment(ActGpsCtrl.this).setGoHomeSel(flag);

            // With no fix and no home point, an active return-home shows tip 3 instead of tip 0.
            if (change_level == 0 && flag) {
                getGpsFragment(ActGpsCtrl.this).setStateTip(3);
            }

            // Runs on the first frame as well, since turnBackState starts at -1. Starting
            // return-home clears the target, closes GPS mode and dismisses the third popup. Either
            // way, the queued command whose effect the aircraft now reports is removed:
            // SetTurnBack while returning, ExitTurnBack otherwise.
            if (turnBackState != (flag ? 1 : 0)) {
                turnBackState = (flag ? 1 : 0);
                if (turnBackState != 0) {
                    clearTarget(ActGpsCtrl.this);
                    switchGpsMode(ActGpsCtrl.this, GpsMode.Close, false, 0L);
                    if (getPopupThird(ActGpsCtrl.this) != null && getPopupThird(ActGpsCtrl.this).isShowing()) {
                        getPopupThird(ActGpsCtrl.this).dismiss();
                    }
                }

                if (getUpdateThread(ActGpsCtrl.this) != null) {
                    getUpdateThread(ActGpsCtrl.this).removeByType(
                            flag
                                    ? FlightProtocol.CommandType.SetTurnBack
                                    : FlightProtocol.CommandType.ExitTurnBack
                    );
                }
            }

            refreshMapState(ActGpsCtrl.this);

            // Leaving self-drive, or a first frame without it, clears the target and closes GPS
            // mode.
            if (followState != selfDrive) {
                followState = selfDrive;
                if (followState == 0) {
                    clearTarget(ActGpsCtrl.this);
                    switchGpsMode(ActGpsCtrl.this, GpsMode.Close, false, 0L);
                }
            }

            getGpsFragment(ActGpsCtrl.this).setGpsCount(ctrlCount);
            getGpsFragment(ActGpsCtrl.this).setRockerBattery(batteryPercent);
            // Aircraft battery and control signal read as 0 unless the link is up and the high
            // status bits are non-zero.
            getGpsFragment(ActGpsCtrl.this).setPlaneBattery((!s.isDisconnected() && (mode > 0)) ? gpsLevel : 0);
            getGpsFragment(ActGpsCtrl.this).setCtrlSignal((!s.isDisconnected() && (mode > 0)) ? 1 : 0);

            // Evaluates to (int)(5 - altitude / 100), truncated toward zero. 0 gives 5, 250 gives
            // 2, and 600 gives -1.
            getGpsFragment(ActGpsCtrl.this).setWifiState((int) (4.0F - altitude / 100.0F + 1.0F));

            updateTopBar(4);

            refreshBars(ActGpsCtrl.this);

            updateFlyInfo(ActGpsCtrl.this, altitude, distance, speed, s.getVoltage());

            getMapHelper(ActGpsCtrl.this).updatePosition(s.getLatitude(), s.getLongitude(), s.getFenceAltitudeM(), angle);

            // A record is stored only in flight phase, and only when the flight record reports
            // that its update produced a new entry.
            if (s.isFlightPhase() && getFlightRecord(ActGpsCtrl.this).update(ActGpsCtrl.this, s.getLatitude(),
                    s.getLongitude(), s.getDistanceM(), s.getFenceDistanceM(), s.getSpeed())) {
                getLogManager(ActGpsCtrl.this).addRecord(getFlightRecord(ActGpsCtrl.this));
            }

            // One-shot on the first frame after autoRefresh is set: it leaves any follow or circle
            // mode the aircraft is still in, and restores the route if self-drive is active.
            if (getAutoRefresh(ActGpsCtrl.this)) {
                setAutoRefresh(ActGpsCtrl.this, false);

                setGlobalCounter(getGlobalCounter() + 1);
                if (funMode == FrgmGpsCtrl.FunMode.Follow) {
                    sendCommand(ActGpsCtrl.this, "退出跟随", FlightProtocol.CommandType.ExitFollow,
                            getFlightProtocol(ActGpsCtrl.this).buildExitFollow(getFlightParams(ActGpsCtrl.this)));
                } else if (funMode == FrgmGpsCtrl.FunMode.Point) {
                    sendCommand(ActGpsCtrl.this, "退出环绕", FlightProtocol.CommandType.ExitCircle,
                            getFlightProtocol(ActGpsCtrl.this).buildExitCircle(getFlightParams(ActGpsCtrl.this)));
                }

                if (selfDrive != 0) {
                    restoreRoute(ActGpsCtrl.this);
                }
            }

            long now = System.currentTimeMillis();
            if (s.isFlightPhase()) {
                // A gap of more than 1.5 s between flight frames restarts timing. That frame then
                // adds 0 ms, so pauses are never counted as flight time. With frames 1000 ms
                // apart, each one adds 1000 ms.
                if (getLastTapTime(ActGpsCtrl.this) == 0L || (now - getLastTapTime(ActGpsCtrl.this)) > 1500L) {
                    setLastTapTime(ActGpsCtrl.this, now);
                    setTouchTimeout(ActGpsCtrl.this, now);
                    setWaiting(ActGpsCtrl.this, true);
                }

                if (getTouchTimeout(ActGpsCtrl.this) == 0L) {
                    setTouchTimeout(ActGpsCtrl.this, now);
                    setWaiting(ActGpsCtrl.this, true);
                }

                long tmpTime = now - getLastTapTime(ActGpsCtrl.this);
                setLastTapTime(ActGpsCtrl.this, now);

                FlyLogRecorder.Session instance = FlyLogRecorder.instance;
                instance.addFlyTime(ActGpsCtrl.this, tmpTime);

                // A segment is counted as one flight only after more than 5 s of continuous
                // frames. Each segment that follows a gap over 1.5 s is counted again.
                if (isWaiting(ActGpsCtrl.this) && (now - getTouchTimeout(ActGpsCtrl.this)) > 5000L) {
                    setWaiting(ActGpsCtrl.this, false);
                    setTouchTimeout(ActGpsCtrl.this, now);
                    instance.updateRecord(ActGpsCtrl.this, 1L);
                }

                AppLog.d("ActGpsCtrl", "onlxMjxCtrlProFlyInFoCbk: %s", instance.current.toString());
                // Skips resetTimers, which runs only for frames outside flight phase.
                return;
            }
            resetTimers();
        }
    };

    public long lastTapTime = 0L;

    public long touchTimeout = 0L;

    public boolean waiting = true;

    public boolean calibrating2;

    public boolean calibrating3;

    public int lastBarSid = -1;

    public long lastUpdateTime = 0L;

    public long lastCheckTime = 0L;

    public int lastAction = -1;

    public int lastSignal = -1;

    public int lastBattery = -1;

    public int lastGpsLevel = -1;

    public int lastFlyMode = -1;

    public String distanceText = "N/A";

    public String emptyLabel = "N/A";

    public String statusText3 = "N/A";

    public static final int DEFAULT_HITS_UNUSED_GUARD = 0;
}
