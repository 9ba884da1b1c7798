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
import unnamed.GpsUtil;
import unnamed.SdCardManager;
import unnamed.GpsManager;
import unnamed.FlightProtocol;
import unnamed.HyGpsProProtocol;
import unnamed.ControlListener;
import unnamed.FlyLogRecorder;
import unnamed.CameraDevice;
import unnamed.AppLog;
import unnamed.PlayerManager;
import android.annotation.SuppressLint;
import android.os.Handler;
import com.lgProLib.lxGesture;
import com.velneRia.lxConfirmView;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import unnamed.GeoMath;
import android.graphics.BitmapFactory;
import com.lgProLib.lxRect;
import java.io.File;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import com.activity.basic.lxApplication;
import java.util.Date;
import unnamed.AnimUtils;
import unnamed.FileUtils;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import com.almeDor.lx2ImgSlider;
import com.velneRia.lxCtrlSetView;
import com.velneRia.lxSubmitView;
import unnamed.RoundOutlineProvider;
import unnamed.ViewFactory;
import android.graphics.Color;
import androidx.fragment.app.FragmentTransaction;
import unnamed.CameraController;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import com.activity.basic.FrgmBasic;
import com.velneRia.lxCalibrationView;
import android.text.SpannableString;
import android.util.TypedValue;
import unnamed.IconSpan;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import com.lgProLib.lgPro;
import org.json.JSONObject;
import unnamed.MediaUtils;
import unnamed.StatusCallback;
import android.os.Bundle;
import androidx.annotation.NonNull;
import unnamed.PrefStore;
import unnamed.FeatureUtil;
import java.util.Iterator;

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
    public FrameLayout actionLayout = null;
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
    /**
     * Static, so it is shared across instances. It is incremented once per instance, on that
     * instance's first telemetry update.
     */
    public static int frameCounter;

    public ViewGroup rootLayout = null;

    public ViewGroup fragmentContainer = null;
    public ViewGroup bottomLayout = null;
    public ViewGroup layerFour = null;
    public ViewGroup bottomBar     = null;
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

    public enum GpsMode {
        Close, Point, Track;

        /**
         * Returns a new array on every call, so a caller can change it without affecting other
         * callers.
         */
        public static GpsMode[] all() {
            return new GpsMode[]{
                    Close, Point, Track
            };
        }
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
     * The format gives seventeen digits down to milliseconds, and Locale.ENGLISH keeps the digits
     * ASCII whatever the device locale.
     */
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyyMMddHHmmssSSS", Locale.ENGLISH
    );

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
        public static final String BAR_CODE1 = "1";
        public static final String BAR_CODE2 = "2";
        public static final String BAR_CODE3 = "3";
        public static final String BAR_CODE4 = "4";
        public static final String BAR_CODE5 = "5";
        public static final String BAR_CODE9 = "9";
        public static final String BAR_CODE10 = "10";
        public static final String BAR_CODE11 = "11";
        public static final String BAR_CODE12 = "12";
        public static final String BAR_CODE13 = "13";
        public static final String BAR_CODE14 = "14";
        public static final String BAR_CODE15 = "15";
        public static final String BAR_CODE16 = "16";
        public static final String BAR_CODE17 = "17";
        public static final String BAR_CODE18 = "18";
        public static final String BAR_CODE19 = "19";
        public static final String BAR_CODE20 = "20";
        public static final String BAR_CODE21 = "21";
        public static final String BAR_CODE22 = "22";
        public static final String BAR_CODE23 = "23";
        public static final String BAR_CODE24 = "24";
    }

    public int stateCode;
    public CameraDevice.CmdResult deviceStatus;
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
    public lxVTextBtn1.SelectListener textBtnCallback;
    public boolean batteryWarned;


    public static class IntPacket extends DataPacket {
        public IntPacket(int[] ints, int pts) {
            super(ints, pts);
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
    public boolean confirming = false;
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
                            UiUtils.showTip(context, context.getString(R.string.ShowMsg_Timeout));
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
            doStateChangedNoop(ActGpsCtrl.this, true);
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

            float altitude = s.getAltitudeM();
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

            doUpdateFragmentMap(ActGpsCtrl.this, isPtzEnabled);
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

            getGpsFragment(ActGpsCtrl.this).updateFunMode(funMode,
                    isPreviewReady(ActGpsCtrl.this) && getDeviceManager(ActGpsCtrl.this).isSeeking());

            // The delay control is usable only while no track state is active.
            doUpdateFragmentGps(ActGpsCtrl.this, recState == 0);

            getGpsFragment(ActGpsCtrl.this).setLampSel(s.isLampOn());
            // the drone reports its own headless state (heading lock), which the mode popup shows
            setHeadlessMode(ActGpsCtrl.this, s.isHeadingLocked());

            getGpsFragment(ActGpsCtrl.this).setRecState(recState);

            if (getFlySetView(ActGpsCtrl.this).getVisibility() == View.VISIBLE) {
                if (getDeviceManager(ActGpsCtrl.this).isMuted()) {
                    getFlySetView(ActGpsCtrl.this).onRecordingChanged(s.isRecording());
                    getFlySetView(ActGpsCtrl.this).setGpsState(s.getFlightPhaseCode());
                    getFlySetView(ActGpsCtrl.this).setCtrlModeIndex(s.getPowerState());
                }

                getFlySetView(ActGpsCtrl.this).showCeoTip(recState);
                // Once the fly-set view is in check mode, a drop from track state 2 straight to 0
                // closes it. Other changes only update the stored state.
                if (getFlySetView(ActGpsCtrl.this).isCheckMode() && getCurrentIndex(ActGpsCtrl.this) != recState) {
                    if (getCurrentIndex(ActGpsCtrl.this) == 2 && recState == 0) {
                        getFlySetView(ActGpsCtrl.this).setVisibility(View.GONE);
                    }
                    setTrackState(ActGpsCtrl.this, recState);
                }
            }

            // A non-zero track state goes to the main popup (a new state opens or changes it), and
            // an open popup closes when the state returns to 0. While no popup is shown and the
            // state is 0, the stored direction is reset to -1.
            if (getPopupMain(ActGpsCtrl.this) != null && getPopupMain(ActGpsCtrl.this).isShowing() || recState != 0) {
                if (recState != 0) {
                    updatePopupMain(ActGpsCtrl.this, recState);
                } else {
                    getPopupMain(ActGpsCtrl.this).dismiss();
                }
            } else {
                setLastDirection(ActGpsCtrl.this, -1);
            }

            getGpsFragment(ActGpsCtrl.this).setTakeoffState(achieve, isClose);

            // Acts only on the edge into or out of circle mode, so the warning is not repeated on
            // every frame.
            if (lastCircle != isCircle) {
                lastCircle = isCircle;

                if (isCircle && getGpsEnabled(ActGpsCtrl.this)) {
                    setGpsEnabled(ActGpsCtrl.this, false);
                    // Uses fewer than 7 satellites as the low-signal threshold. The aircraft's own
                    // count overrides the local GPS count when a flight status exists.
                    boolean tmpBoo = getEventDispatcher(ActGpsCtrl.this).getSatelliteCount() < 7;
                    if (getFlightProtocol(ActGpsCtrl.this).isConnected()) {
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
                    doResetMapState(ActGpsCtrl.this);
                    switchGpsMode(GpsMode.Close, false, 0L);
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

            doRefreshControls(ActGpsCtrl.this);

            // Leaving self-drive, or a first frame without it, clears the target and closes GPS
            // mode.
            if (followState != selfDrive) {
                followState = selfDrive;
                if (followState == 0) {
                    doResetMapState(ActGpsCtrl.this);
                    switchGpsMode(GpsMode.Close, false, 0L);
                }
            }

            getGpsFragment(ActGpsCtrl.this).setGpsCount(ctrlCount);
            getGpsFragment(ActGpsCtrl.this).setRockerBattery(batteryPercent);
            // Aircraft battery and control signal read as 0 unless the link is up and the high
            // status bits are non-zero.
            getGpsFragment(ActGpsCtrl.this).setPlaneBattery((!s.isStale() && (mode > 0)) ? gpsLevel : 0);
            getGpsFragment(ActGpsCtrl.this).setCtrlSignal((!s.isStale() && (mode > 0)) ? 1 : 0);

            // Evaluates to (int)(5 - altitude / 100), truncated toward zero. 0 gives 5, 250 gives
            // 2, and 600 gives -1.
            getGpsFragment(ActGpsCtrl.this).setWifiState((int) (4.0F - altitude / 100.0F + 1.0F));

            updateTopBar(4);

            refreshBars(ActGpsCtrl.this);

            updateFlyInfo(distance, altitude, speed, s.getVoltage());

            getMapHelper(ActGpsCtrl.this).updateLocation(s.getLatitude(), s.getLongitude(), s.getFenceAltitudeM(), angle);

            // A record is stored only in flight phase, and only when the flight record reports
            // that its update produced a new entry.
            if (s.isFlightPhase() && getFlightRecord(ActGpsCtrl.this).update(ActGpsCtrl.this, s.getLatitude(),
                    s.getLongitude(), altitude, distance, speed)) {
                getLogManager(ActGpsCtrl.this).addOrUpdate(getFlightRecord(ActGpsCtrl.this));
            }

            // One-shot on the first frame after autoRefresh is set: it leaves any follow or circle
            // mode the aircraft is still in, and restores the route if self-drive is active.
            if (getAutoRefresh(ActGpsCtrl.this)) {
                setAutoRefresh(ActGpsCtrl.this, false);

                setGlobalCounter(getGlobalCounter() + 1);
                if (funMode == FrgmGpsCtrl.FunMode.Follow) {
                    queueCountEvent("退出跟随", FlightProtocol.CommandType.ExitFollow,
                            getFlightProtocol(ActGpsCtrl.this).buildExitFollow(getFlightParams(ActGpsCtrl.this)));
                } else if (funMode == FrgmGpsCtrl.FunMode.Point) {
                    queueCountEvent("退出环绕", FlightProtocol.CommandType.ExitCircle,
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

                FlyLogRecorder.FlyLogEntry instance = FlyLogRecorder.current;
                instance.addFlyTime(ActGpsCtrl.this, tmpTime);

                // A segment is counted as one flight only after more than 5 s of continuous
                // frames. Each segment that follows a gap over 1.5 s is counted again.
                if (isWaiting(ActGpsCtrl.this) && (now - getTouchTimeout(ActGpsCtrl.this)) > 5000L) {
                    setWaiting(ActGpsCtrl.this, false);
                    setTouchTimeout(ActGpsCtrl.this, now);
                    instance.addFlyCount(ActGpsCtrl.this, 1L);
                }

                AppLog.d("ActGpsCtrl", "onlxMjxCtrlProFlyInFoCbk: %s", instance.flyStats.toString());
                // Skips resetTimers, which runs only for frames outside flight phase.
                return;
            }
            resetGpsState();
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
    public ViewGroup containerView = null;
    public ImageView iconView = null;
    public long lastActionTime = 0L;
    public int flightMode = 3;
    public int heightProtect = 3;
    public int calibrationState = -1;
    public String infoText = "N/A";

    public enum ViewMode {
        Play,
        Map;

        /**
         * Returns a new array on each call, in the same order as values(), so a caller may change
         * it without affecting others.
         */
        public static ViewMode[] all() {
            return new ViewMode[]{Play, Map};
        }
    }

    public interface Callback {
        void onResult(Dimensions dims);
    }

    /**
     * Double-brace initialisation makes an anonymous HashMap subclass that holds a reference to
     * this activity. Keys are decimal strings, so a numeric bar state must be turned into its
     * string form before lookup. Codes 6, 7 and 8 have no entry, so looking them up returns null.
     * Codes 1 to 5 use topbg_1, 9 to 11 use topbg_2, and 12 to 24 use topbg_3.
     */
    public final Map<String, BarInfo> barInfoMap = new HashMap<String, BarInfo>() {{
        put(BarInfo.BAR_CODE1, new BarInfo(R.string.bar_state_disConnect, R.mipmap.topbg_1));
        put(BarInfo.BAR_CODE2, new BarInfo(R.string.bar_state_gyoCheck, R.mipmap.topbg_1));
        put(BarInfo.BAR_CODE3, new BarInfo(R.string.bar_state_geoCheck, R.mipmap.topbg_1));
        put(BarInfo.BAR_CODE4, new BarInfo(R.string.bar_state_ctrlNoSingle, R.mipmap.topbg_1));
        put(BarInfo.BAR_CODE5, new BarInfo(R.string.bar_state_lowReturn, R.mipmap.topbg_1));
        put(BarInfo.BAR_CODE9, new BarInfo(R.string.bar_state_gpsLowSignal, R.mipmap.topbg_2));
        put(BarInfo.BAR_CODE10, new BarInfo(R.string.bar_state_gpsClose, R.mipmap.topbg_2));
        put(BarInfo.BAR_CODE11, new BarInfo(R.string.bar_state_lowPower, R.mipmap.topbg_2));
        put(BarInfo.BAR_CODE12, new BarInfo(R.string.bar_state_flightPath, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE13, new BarInfo(R.string.bar_state_circleMode, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE14, new BarInfo(R.string.bar_state_follow, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE15, new BarInfo(R.string.bar_state_returning, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE16, new BarInfo(R.string.bar_state_landing, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE17, new BarInfo(R.string.bar_state_headless, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE18, new BarInfo(R.string.title_Photography_mode, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE19, new BarInfo(R.string.title_SlowGear, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE20, new BarInfo(R.string.title_MindMode, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE21, new BarInfo(R.string.title_FastGear_SportMode, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE22, new BarInfo(R.string.bar_state_rcctrl, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE23, new BarInfo(R.string.bar_state_appctrl, R.mipmap.topbg_3));
        put(BarInfo.BAR_CODE24, new BarInfo(R.string.bar_state_connected, R.mipmap.topbg_3));
    }};
    public int snapshotCount = 0;
    public String deviceName;
    public PointF lastPoint;
    public int flightStage;
    public CameraDevice.CmdResult connectionInfo;
    public boolean isStarted;
    public int frameIndex;
    public Handler handler;
    public lxGesture gestureDetector;
    public int lastPopupWidth;
    public Runnable pendingRunnable;
    public int[] gimbalAngles;
    public boolean followOn;
    public boolean routeMode;
    public long lastGpsTime = 0L;
    public boolean calibrationPending;
    public boolean calibrationDone;
    public boolean hasGpsFix;
    public int frameCount;
    public boolean isLocked;
    public boolean isMoving;
    public boolean isRecordingMode;
    public int lastBarState;
    public boolean isDirty = false;
    public long lastBarTime;
    public int rxFrameCount;
    public int altitudeIndex;
    public int confLevel;
    public boolean isWaiting;
    public boolean followStarted;
    public PopupWindow tipPopup;
    public PopupWindow confirmPopup;
    public PopupWindow modeSelPopup;
    public boolean confirmVisible;
    public boolean showRouteTrail;
    public boolean exitRequested;
    public boolean backPressed;

    public lxVTextBtn1.SelectListener buttonListener;
    public boolean isZooming;
    public boolean circleArmed;
    /**
     * 命令发送线程
     */
    public SendThread cmdSender;
    public int selectedIndex = -1;
    public FlightProtocol.AckListener circleState;

    public ActGpsCtrl() {
        isLandscape = false;
        deviceName = null;
        deviceId = null;
        lastPoint = null;
        flightStage = 0;
        connectionInfo = null;
        playerState = lxAVPlayer.Ste.Nil;
        isStarted = false;
        isRecording = false;
        lastError = -1;
        heightLevel = 0;
        frameIndex = 0;
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // anything posted to it runs on that thread.
        handler = new Handler();
        gestureDetector = null;
        // Gesture detection starts ready. pendingRunnable only ever sets the flag back to true.
        gestureEnabled = true;
        countdownTicks = 0;
        lastPopupWidth = 0;
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                setGestureEnabled(ActGpsCtrl.this, true);
            }
        };
        gimbalAngles = new int[3];
        followOn = false;
        routeMode = false;
        calibrating = false;
        lastGpsTime = 0L;
        calibrationPending = false;
        calibrationDone = false;
        hasGpsFix = false;
        frameCount = 0;
        isLocked = false;
        isMoving = false;
        isRecordingMode = true;
        lastBarState = -1;
        isDirty = false;
        lastBarTime = 0L;
        rxFrameCount = 0;
        altitudeIndex = 0;
        confLevel = 0;
        isWaiting = false;
        followStarted = false;
        tipPopup = null;
        confirmPopup = null;
        modeSelPopup = null;
        confirmVisible = false;
        confirming = false;
        showRouteTrail = false;
        cmdRunning = false;
        followEnabled = false;
        headlessMode = false;
        exitRequested = false;
        backPressed = false;
        buttonListener = new lxVTextBtn1.SelectListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onBtnClick(lxVTextBtn1 btn) {
                // The third popup is dismissed on every click, before the id is checked, even for
                // ids that then do nothing.
                getPopupThird(ActGpsCtrl.this).dismiss();
                boolean checked = btn.isChecked();
                switch (btn.getId()) {
                    case R.id.ModeSelViewCtrlBtn:
                    {
                        // This button only acts in Play mode. In Map mode the click only dismisses
                        // the popup above.
                        if (isViewModeActive(ActGpsCtrl.this, ViewMode.Play)) {
                            // While routing, no confirmation is shown. The map is hidden only when
                            // the flight status is idle, otherwise the click is ignored.
                            if (getMapVisible(ActGpsCtrl.this)) {
                                if (getFlightProtocol(ActGpsCtrl.this).flightStatus.isIdle()) {
                                    setMapVisible(ActGpsCtrl.this, false);
                                    refreshMode(getMapVisible(ActGpsCtrl.this));
                                }
                                break;
                            }
                            setConfirmVisible(ActGpsCtrl.this, true);
                            showControlConfirm(ActGpsCtrl.this, new com.velneRia.ConfirmActionListener() {
                                @Override
                                public void onAction(lxConfirmView view, int result) {
                                    // The confirm flag is cleared and the second popup dismissed
                                    // before any result is handled. 1 shows the map, 2 resets
                                    // state, and any other value cancels.
                                    setConfirmVisible(ActGpsCtrl.this, false);
                                    getPopupSecond(ActGpsCtrl.this).dismiss();
                                    if (result == 1) {
                                        setMapVisible(ActGpsCtrl.this, true);
                                        refreshMode(getMapVisible(ActGpsCtrl.this));
                                    } else if (result == 2) {
                                        forwardResetState(ActGpsCtrl.this);
                                    } else {
                                        setConfirmVisible(ActGpsCtrl.this, false);
                                    }
                                }
                            });
                            return;
                        }
                        break;
                    }

                    case R.id.ModeSelViewPointBtn: {
                        if (isConnectedState(ActGpsCtrl.this)) {
                            // A checked button means the mode is already on, so tapping it leaves
                            // the mode at once without asking.
                            if (checked)
                            {
                                exitCircleMode(btn);
                                return;
                            }

                            // Entering circle mode needs both canCircle and isSafeToFollow. If
                            // either fails the click does nothing.
                            if (isPointMode(ActGpsCtrl.this) && isFlyAllowed(ActGpsCtrl.this)) {
                                setConfirmVisible(ActGpsCtrl.this, true);
                                forwardShowConfirm(ActGpsCtrl.this,
                                        R.mipmap.tipround_b_icon,
                                        getString(R.string.confirm_view_point_tip1),
                                        String.format(Locale.ENGLISH, getString(R.string.confirm_view_point_tip2),
                                                Float.valueOf(lxFlySetView.toDisplayAltitude(getFlySetView(ActGpsCtrl.this).getIsMetric(), 5.0F)),
                                                lxFlySetView.speedUnitLabel(getFlySetView(ActGpsCtrl.this).getIsMetric(), ActGpsCtrl.this)),
                                        getString(R.string.confirm_view_point_slider),
                                        getString(R.string.confirm_view_point_botm_l),
                                        getString(R.string.confirm_view_point_botm_r),
                                        R.mipmap.tipround_s_icon,
                                        new com.velneRia.ConfirmActionListener() {
                                            @Override
                                            public void onAction(lxConfirmView view, int result) {
                                                // Only 0 cancels here. Any nonzero result accepts,
                                                // unlike the 1/2 split used by the mode-switch
                                                // confirm.
                                                if (result == 0) {
                                                    setConfirmVisible(ActGpsCtrl.this, false);
                                                } else {
                                                    setConfirmVisible(ActGpsCtrl.this, false);
                                                    // With no map connection no command is sent and the
                                                    // button stays unchecked. Instead the lock is
                                                    // released and the frame count is set to 1.
                                                    if (!getFlightProtocol(ActGpsCtrl.this).isConnected()) {
                                                        setIsLocked(ActGpsCtrl.this, false);
                                                        setPageIndex(ActGpsCtrl.this, 1);
                                                    } else {
                                                        // The button is checked before the command goes out,
                                                        // so the UI shows the mode as on before any
                                                        // acknowledgement arrives.
                                                        btn.setChecked(true);
                                                        queueCountEvent("进入环绕",
                                                                FlightProtocol.CommandType.SetCircle,
                                                                getFlightProtocol(ActGpsCtrl.this).buildSetCircle(getFlightParams(ActGpsCtrl.this)));
                                                    }
                                                }
                                                // Runs for every result, including cancel.
                                                getPopupSecond(ActGpsCtrl.this).dismiss();
                                            }
                                        });
                                return;
                            }
                        }
                        break;
                    }

                    case R.id.ModeSelViewFollowBtn: {
                        // Unlike the circle case, the connection check comes first, so a checked
                        // follow button cannot be turned off while disconnected.
                        if (!isConnectedState(ActGpsCtrl.this)) {
                            break;
                        }

                        if (checked) {
                            exitFollowMode(btn);
                            return;
                        }
                        if (!isPointMode(ActGpsCtrl.this) || !isFlyAllowed(ActGpsCtrl.this)) {
                            break;
                        }
                        setConfirmVisible(ActGpsCtrl.this, true);
                        forwardShowConfirm(ActGpsCtrl.this,
                                R.mipmap.tipfollowme_b_icon,
                                getString(R.string.confirm_view_follow_tip1),
                                getString(R.string.confirm_view_follow_tip2),
                                getString(R.string.confirm_view_follow_slider),
                                getString(R.string.confirm_view_follow_botm_l),
                                getString(R.string.confirm_view_follow_botm_r),
                                R.mipmap.tipfollowme_s_icon,
                                new com.velneRia.ConfirmActionListener() {
                                    @Override
                                    public void onAction(lxConfirmView view, int result) {
                                        if (result != 0) {
                                            setConfirmVisible(ActGpsCtrl.this, false);
                                            // These flags and the checked state are set even when
                                            // the map controller is disconnected and no command is
                                            // sent.
                                            setIsZooming(ActGpsCtrl.this, true);
                                            setIsHovering(ActGpsCtrl.this, true);
                                            btn.setChecked(true);
                                            // When the device is not ready, or not routing,
                                            // SetFollow is sent directly. Otherwise a GPS info
                                            // command goes first and SetFollow is sent only from
                                            // its callback.
                                            if (!getDeviceManager(ActGpsCtrl.this).isReady() || !getMapVisible(ActGpsCtrl.this)) {
                                                if (getFlightProtocol(ActGpsCtrl.this).isConnected()) {
                                                    // The label concatenates to "进入跟随0", which keeps it
                                                    // apart from "进入跟随1" in the chained path below.
                                                    queueCountEvent("进入跟随" + 0, FlightProtocol.CommandType.SetFollow,
                                                            getFlightProtocol(ActGpsCtrl.this).buildSetFollow(getFlightParams(ActGpsCtrl.this)));
                                                }
                                            } else {
                                                setFollowStarted(ActGpsCtrl.this, true);
                                                if (getFlightProtocol(ActGpsCtrl.this).isConnected()) {
                                                    GeoMath.LatLng2 p = getMapHelper(ActGpsCtrl.this).getLocation();
                                                    // A missing saved point is replaced by a default
                                                    // LatLng2, so the GPS info command is still sent.
                                                    // Its flag then follows that default's isValid.
                                                    if (p == null) {
                                                        p = new GeoMath.LatLng2();
                                                    }
                                                    // 0 marks a valid point and 3 an invalid one.
                                                    int flag = p.isValid() ? 0 : 3;
                                                    sendCommandThen(ActGpsCtrl.this,
                                                            "跟随提前标记", 3,
                                                            FlightProtocol.CommandType.GPSInFo,
                                                            getFlightProtocol(ActGpsCtrl.this).buildGpsInfo(p.lat, p.lng, (byte) flag),
                                                            new Callback() {
                                                                @Override
                                                                public void onResult(Dimensions dimensions) {
                                                                    queueCountEvent("进入跟随1",
                                                                            FlightProtocol.CommandType.SetFollow,
                                                                            getFlightProtocol(ActGpsCtrl.this).buildSetFollow(getFlightParams(ActGpsCtrl.this)));
                                                                }
                                                            });
                                                }
                                            }
                                        } else {
                                            setConfirmVisible(ActGpsCtrl.this, false);
                                        }
                                        getPopupSecond(ActGpsCtrl.this).dismiss();
                                    }
                                });
                        return;
                    }

                    case R.id.ModeSelViewHeadlessBtn: {
                        if (!isConnectedState(ActGpsCtrl.this)) {
                            break;
                        }

                        if (checked) {
                            exitHeadless(btn);
                            return;
                        }
                        setConfirmVisible(ActGpsCtrl.this, true);
                        forwardShowConfirm(ActGpsCtrl.this,
                                R.mipmap.tipnohead_b_icon,
                                getString(R.string.confirm_view_headless_tip1),
                                getString(R.string.confirm_view_headless_tip2),
                                getString(R.string.confirm_view_headless_slider),
                                getString(R.string.confirm_view_headless_botm_l),
                                getString(R.string.confirm_view_headless_botm_r),
                                R.mipmap.tipnohead_s_icon,
                                new com.velneRia.ConfirmActionListener() {
                                    @Override
                                    public void onAction(lxConfirmView view, int result) {
                                        if (result != 0) {
                                            // The alarm flag and the checked state are set before
                                            // the connection check, so they change even when
                                            // nothing is sent.
                                            setHeadlessMode(ActGpsCtrl.this, true);
                                            setConfirmVisible(ActGpsCtrl.this, false);
                                            btn.setChecked(true);
                                            if (getFlightProtocol(ActGpsCtrl.this).isConnected()) {
                                                // The two SetCmd commands differ only in their first
                                                // byte (1 here, 0 below) and go through different
                                                // send helpers. The 1 goes through
                                                // sendCommandDelayed with 200L; the 0 goes through
                                                // sendCommandRepeated. Changing which byte uses
                                                // which helper changes what is sent and when.
                                                forwardSendCommandDelayed(ActGpsCtrl.this, "进入无头", 200L, 2, FlightProtocol.CommandType.SetCmd,
                                                        getFlightProtocol(ActGpsCtrl.this).buildSetCmd((byte) 1, getFlightParams(ActGpsCtrl.this)));
                                                postCommand(ActGpsCtrl.this, "进入无头", 3, FlightProtocol.CommandType.SetCmd,
                                                        getFlightProtocol(ActGpsCtrl.this).buildSetCmd((byte) 0, getFlightParams(ActGpsCtrl.this)));
                                            } else {
                                                // When disconnected, only cmdRunning is set; no
                                                // SetCmd is built or sent.
                                                setCmdRunning(ActGpsCtrl.this, true);
                                            }
                                        } else {
                                            setConfirmVisible(ActGpsCtrl.this, false);
                                        }
                                        getPopupSecond(ActGpsCtrl.this).dismiss();
                                    }
                                }
                        );
                        return;
                    }

                    default:
                        break;
                }
            }
        };
        isZooming = false;
        circleArmed = false;
        cmdSender = null;
        selectedIndex = -1;
        // Handles every command acknowledgement, despite the field name.
        circleState = new FlightProtocol.AckListener() {
            // Starts as null, so the first ack is never treated as a repeat.
            public FlightProtocol.CommandType lastCommand = null;
            public long lastTime = 0L;

            @Override
            public void onAck(FlightProtocol.CommandType command, boolean success, byte result) {
                // The update thread is told of every ack, including repeats that the check below
                // then drops.
                if (getUpdateThread(ActGpsCtrl.this) != null) {
                    getUpdateThread(ActGpsCtrl.this).onAck(command);
                }
                // Each uploaded segment is acked: the cruise can start (or the upload is offered
                // again) once the last one is answered, so these acks skip the repeat check.
                if (command == FlightProtocol.CommandType.UpCruise) {
                    if (!success && getUpdateThread(ActGpsCtrl.this) != null) {
                        getUpdateThread(ActGpsCtrl.this).removeByType(command);
                    }
                    if (!success || !hasPending(command)) {
                        getLoadView().hide();
                        // "Points uploaded" first: the cruise confirm comes once it is closed
                        if (success) showUploadOkTip();
                        else updateCruiseState(ActGpsCtrl.this, success);
                    }
                    return;
                }
                long now = System.currentTimeMillis();
                long elapsed = now - lastTime;
                // lastTime is updated before the repeat check. A run of identical acks, each
                // arriving within 1.5 times the limit of the one before, keeps being dropped
                // however long the run lasts.
                lastTime = now;
                // a repeated ack of the same command within 1.5 periods is ignored
                if (lastCommand == command && elapsed < Dimensions.defaultLimit * 1.5F) {
                    return;
                }
                lastCommand = command;
                // The refresh timer is reset only for acks that pass the repeat filter.
                ActGpsCtrl.this.getRefreshTimer().reset();
                // A nonzero result is a string resource to show, and the ack handling ends there.
                // 0 lets processing continue.
                int resId = FlightProtocol.getTipResId(command, success, result, (byte) 0xFF);
                if (resId != 0) {
                    // the settings spinner goes with the answer to the last queued command
                    if (!hasPending(null)) getLoadView().hide();
                    // Fence messages get a dialog that either button closes. Every other message
                    // is a toast.
                    if (FlightProtocol.isFenceString(resId)) {
                        ActGpsCtrl.this.getPromitView().showWithTipColor(getString(R.string.promitview_title),
                                getString(resId),
                                getString(R.string.promitview_cancel),
                                getString(R.string.promitview_determine),
                                -1L, new com.almeDor.PromitListener() {
                                    @Override
                                    public void onResult(lxPromitView view, com.almeDor.PromitResult promitResult) {
                                        view.hide();
                                    }

                                    @Override
                                    public void onShow(lxPromitView view, TextView text) {}
                                });
                        return;
                    }
                    Context context = ActGpsCtrl.this;
                    UiUtils.showTip(context, context.getString(resId));
                    return;
                }
                // onCruiseSet runs only when assertAck returned 0 for SetCruise.
                if (FlightProtocol.CommandType.SetCruise == command) {
                    getMapHelper(ActGpsCtrl.this).onCruiseSet();
                }
                Objects.toString(command);
            }
        };
    }
    public static final int MAX_PERCENT = 100;
    public static final boolean TEST_MODE = false;
    public static final int REPEAT_COUNT = 2;
    public static final int MIN_REPEAT = 2;
    /**
     * This pattern yields a 17-digit stamp down to milliseconds. Locale.ENGLISH keeps the digits
     * ASCII whatever the device locale.
     */
    public static SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
    public long lastDetectTime = 0L;
    public long firstFlyTime = 0L;
    public int gpsLevel = 3;
    public int satLevel = 3;
    public RefreshThread refreshThread;
    public int reconnectCount;
    public int videoWidth;
    public int videoHeight;
    public boolean gestureEnabled;
    public int lastState = -1;
    public int historyIndex;
    public Runnable pendingTask;
    public int[] stateHistory;
    public boolean calibrateFlag;
    public boolean circleOn;
    public boolean strictMode;
    public boolean usCompass;
    public int mapMode;
    public boolean isRotating;
    public long lastTipTime;
    public int pathMode;
    public int recordingState;
    public boolean isRouting;
    public boolean calibrateConfirmed;
    public lxVTextBtn1.SelectListener btnListener;
    public boolean tipsShown;
    public boolean isMirrored;
    public SendThread sendThread;
    public int sendCount;

    public static class BytePacket extends DataPacket {
        public BytePacket(byte[] bytes) {
            super(bytes);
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
            fragment.showLockBtn(enable && this.deviceManager.isReady() && this.circleOn);
        }
    }

    private void showPtzView(boolean show) {
        // The show flag only reaches the log. The PTZ view is hidden whether show is true or
        // false.
        AppLog.info("ActGpsCtrl", "onSetPtzViewVisibility: %d  %d  %d", show ? 1 : 0, 0, this.deviceManager.isPlayable() ? 1 : 0);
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
        this.deviceManager.isContinuousGesture();
        // The threshold works out to two, so this is true once the state sits in at least two
        // slots anywhere in the history. For example, {1,0,1} gives true for state 1.
        return count >= Math.max(2, 1);
    }

    // In strict mode only a run of the state at the end of the history counts.
    private boolean isStateStable(int state) {
        if (this.deviceManager.isContinuousGesture()) {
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
        this.deviceManager.isContinuousGesture();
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
        this.deviceManager.isContinuousGesture();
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
    public ViewGroup containerGroup = null;
    public boolean isPtzEnabled = true;
    public int baseState = -1;
    public int flyState = -1;
    public long lastEventTime = 0L;
    public int lastSatellites = -1;
    public int lastHeight = -1;
    public int lastDistance = -1;
    public String speedText = "N/A";
    public int retryCount;
    public Runnable refreshRunnable;
    public boolean headlessMode;
    public long lastCmdTime;
    public int cmdState;
    public int lastTouchX;
    public int lastTouchY;
    public int touchAction;
    public boolean popupShown;
    public boolean waitingReply;
    public boolean stickLocked;
    public boolean stickMoved;
    public boolean wasConnected;
    public boolean mapReady;
    public boolean pendingExit;
    public boolean pendingEnter;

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

    /**
     * The static methods below pass straight through to fields and methods of the given instance.
     * They add no checks, and a null ctrl throws.
     */
    public static boolean getPtzEnabled(ActGpsCtrl ctrl) {
        return ctrl.isPtzEnabled;
    }

    public static void setLastPopupWidth(ActGpsCtrl ctrl, int width) {
        ctrl.lastPopupWidth = width;
    }

    public static boolean isFlyAllowed(ActGpsCtrl ctrl) {
        return ctrl.checkFlyAllowed();
    }

    /**
     * Clears refreshThread, so a second call finds null and does nothing.
     */
    private void stopTrackThread() {
        RefreshThread thread = refreshThread;
        if (thread != null) {
            thread.running = true;
            thread.interrupt();
            refreshThread = null;
        }
    }

    public static boolean getExitRequested(ActGpsCtrl ctrl) {
        return ctrl.exitRequested;
    }

    public static void setRetryCount(ActGpsCtrl ctrl, int count) {
        ctrl.retryCount = count;
    }

    public static boolean isConnectedState(ActGpsCtrl ctrl) {
        return ctrl.checkConnected();
    }

    public static boolean getHeadlessMode(ActGpsCtrl ctrl) {
        return ctrl.headlessMode;
    }

    public static void setAutoRefresh(ActGpsCtrl ctrl, boolean enable) {
        ctrl.autoRefresh = enable;
    }

    public static boolean isPointMode(ActGpsCtrl ctrl) {
        return ctrl.checkPointMode();
    }

    /**
     * Requests a snapshot of the current frame into the "SkyCam PIC" folder and returns true once
     * it is requested. Returns false, mostly with a toast, when permissions are missing, phone
     * storage is full, or the device is not both prepared and started. When sendRemoteCommand is
     * true and the TF card has room, an AppPhoto command is also queued.
     */
    private boolean takePhoto(boolean sendRemoteCommand) {
        // Only a result of 1 lets the capture go ahead.
        if (checkPermissions(true) != 1) {
            return false;
        }

        int tdValue = UiUtils.getMemoryState(this, 0);
        if (tdValue == 1) {
            UiUtils.showTip(this, getString(com.mjx.deercgo.R.string.phoneMemoryIsFull));
            return false;
        }

        deviceManager.isPrepared();
        if (deviceManager.isPrepared() == false || !deviceManager.isStarted()) {
            UiUtils.showTip(this, getString(com.mjx.deercgo.R.string.plsConnect));
            return false;
        }

        lastFrameTime = System.currentTimeMillis();

        final int USE_APP = 0;
        final int USE_PHONE = 1;
        final int USE_TF = 2;

        gpsFragment.isSwitchSel();
        gpsFragment.isVideoSel();
        // If neither the switch nor the video button is selected, the switch is turned on before
        // capturing.
        if (!(gpsFragment.isSwitchSel() || gpsFragment.isVideoSel())) {
            gpsFragment.toggleSwitch(true); // 自动打开按钮
        }

        // Phone is the default source. It holds when there is no device status, when the status is
        // invalid, or when no TF card is present.
        int photoSource = USE_PHONE;
        CameraDevice.DeviceStatus info = deviceManager.getOptions();

        if (info != null) {
            if (info.valid && info.present) {

                boolean full = info.full;
                if (full) {
                    UiUtils.showTip(this, getString(com.mjx.deercgo.R.string.stPlay_TF_full));
                    // A full TF card still gets the local snapshot, but the app photo toast for it
                    // is delayed.
                    photoSource = USE_TF;

                } else {
                    if (sendRemoteCommand) {
                        deviceManager.setSpeed(1);

                        // The AppPhoto command is queued only while the flight protocol is
                        // connected. Otherwise only the local snapshot is taken.
                        if (commandQueue.isConnected()) {
                            queueCountEvent("抓拍命令", FlightProtocol.CommandType.AppPhoto, commandQueue.buildAppPhoto());
                        }
                    }

                    UiUtils.showTip(this, getString(com.mjx.deercgo.R.string.stPlay_TF_photo));
                    // With room on the TF card, the TF photo toast is shown and no app photo toast
                    // follows.
                    photoSource = USE_APP;
                }

            }
        }

        // 4K snapshot when either device flag is set, else 1080p
        boolean seekable = deviceManager.isSeekable();
        boolean muted = deviceManager.isMuted();

        String tt = FileUtils.getDirPath(this, "SkyCam PIC");

        FileUtils.makeDirs(tt);

        Date date = new Date();
        // Names carry 17 digits down to the millisecond, so shots within the same second still get
        // distinct file names. Shots within the same millisecond would share a name.
        String name = timestampFormat.format(date);
        String strFileName = name + ".jpg";

        String pathFileName = new File(tt, strFileName)
                .getAbsolutePath();

        Point res = seekable || muted ? new Point(3840, 2160)
                : new Point(1920, 1080);

        eglView.snapshot(res.x, res.y, 1, pathFileName);

        lxApplication.report(0, 0);

        if (photoSource == USE_PHONE || photoSource == USE_TF) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    UiUtils.showTip(ActGpsCtrl.this, getString(com.mjx.deercgo.R.string.stPlay_APP_photo));
                }
            };
            // In the TF case, the app toast waits 500 ms so it comes after the TF-full toast
            // instead of with it.
            handler.postDelayed(
                    runnable,
                    photoSource == USE_PHONE ? 0 : 500);

        }

        UiUtils.onPhotoTaken();
        if (info != null) {
            info.toString();
        }
        return true;
    }

    public static boolean getFollowStarted(ActGpsCtrl ctrl) {
        return ctrl.followStarted;
    }

    public static void setPendingEnter(ActGpsCtrl ctrl, boolean pending) {
        ctrl.pendingEnter = pending;
    }

    public static boolean isViewModeActive(ActGpsCtrl ctrl, ViewMode mode) {
        return ctrl.isMode(mode);
    }

    public static boolean getConfirmVisible(ActGpsCtrl ctrl) {
        return ctrl.confirmVisible;
    }

    public static void setPopupShown(ActGpsCtrl ctrl, boolean shown) {
        ctrl.popupShown = shown;
    }

    public static boolean isPlaybackState(ActGpsCtrl ctrl) {
        return ctrl.isPlaybackActive();
    }

    /**
     * Does nothing while the fragment is null.
     */
    private void setGpsFragmentState(boolean e) {
        FrgmGpsCtrl fragment = gpsFragment;
        if (fragment != null) {
            fragment.ignoreSave(e);
        }
    }

    public static boolean getAutoRetry(ActGpsCtrl ctrl) {
        return ctrl.autoRetry;
    }

    public static void setPendingExit(ActGpsCtrl ctrl, boolean pending) {
        ctrl.pendingExit = pending;
    }

    public static void doResetMapState(ActGpsCtrl ctrl) {
        ctrl.resetMapState();
    }

    public static long getLastGpsTime(ActGpsCtrl ctrl) {
        return ctrl.lastGpsTime;
    }

    public static void setCmdState(ActGpsCtrl ctrl, int state) {
        ctrl.cmdState = state;
    }

    public static void doStopCruise(ActGpsCtrl ctrl) {
        ctrl.stopCruise();
    }

    public static TextView getStatusText(ActGpsCtrl ctrl) {
        return ctrl.statusText;
    }

    public static void setLastTouchX(ActGpsCtrl ctrl, int x) {
        ctrl.lastTouchX = x;
    }

    public static void doSetMapMode(ActGpsCtrl ctrl, boolean mapVisible) {
        ctrl.setMapMode(mapVisible);
    }

    private void restoreMirrorState() {
        // Does nothing until the fragment exists.
        if (gpsFragment == null) {
            return;
        }
        // A missing or non-Boolean stored value counts as false.
        Object val = PrefStore.get(this, "eMirrorStateKey", Boolean.FALSE);
        boolean flag = val instanceof Boolean && (Boolean) val;
        gpsFragment.requestMirror(flag, false);
    }

    public static lxDelayTimsView getDelayView(ActGpsCtrl ctrl) {
        return ctrl.delayView;
    }

    public static void setLastTouchY(ActGpsCtrl ctrl, int y) {
        ctrl.lastTouchY = y;
    }

    public static void doRefreshControls(ActGpsCtrl ctrl) {
        ctrl.refreshControls();
    }

    public static lxFlySetView getFlySetView(ActGpsCtrl ctrl) {
        return ctrl.flySetView;
    }

    public static void setLastCmdTime(ActGpsCtrl ctrl, long time) {
        ctrl.lastCmdTime = time;
    }

    public static void doSwitchGpsMode(ActGpsCtrl ctrl, GpsMode mode, boolean simpleAnim, long delay) {
        ctrl.switchGpsMode(mode, simpleAnim, delay);
    }

    public static int getCurrentIndex(ActGpsCtrl ctrl) {
        return ctrl.currentIndex;
    }

    public static void setPtzEnabled(ActGpsCtrl ctrl, boolean enable) {
        ctrl.isPtzEnabled = enable;
    }

    public static void doUpdateFragmentGps(ActGpsCtrl ctrl, boolean enable) {
        ctrl.updateFragmentGps(enable);
    }

    public static lxEglView getEglView(ActGpsCtrl ctrl) {
        return ctrl.eglView;
    }

    public static void setExitRequested(ActGpsCtrl ctrl, boolean requested) {
        ctrl.exitRequested = requested;
    }

    public static void doUpdateFragmentMap(ActGpsCtrl ctrl, boolean enable) {
        ctrl.updateFragmentMap(enable);
    }

    public static boolean getMapReady(ActGpsCtrl ctrl) {
        return ctrl.mapReady;
    }

    public static void setHeadlessMode(ActGpsCtrl ctrl, boolean enable) {
        ctrl.headlessMode = enable;
    }

    public static void doStateChangedNoop(ActGpsCtrl ctrl, boolean state) {
        ctrl.onStateChangedNoop(state);
    }

    public static long getFirstFlyTime(ActGpsCtrl ctrl) {
        return ctrl.firstFlyTime;
    }

    public static void setFollowStarted(ActGpsCtrl ctrl, boolean started) {
        ctrl.followStarted = started;
    }

    public static void doShowPtzView(ActGpsCtrl ctrl, boolean show) {
        ctrl.showPtzView(show);
    }

    @Override
    public void onEffectValues(lxSettingViewOld old, CameraDevice.CmdCallback param, float value) {
        int flag = deviceManager.setParam(param, value);
        String info = String.format(Locale.ENGLISH, "滤镜设置:0x%08x  %s  %.1f", flag, param, value);
    }

    public final void switchGpsMode(final GpsMode newMode, final boolean simpleAnim, final long delay) {

        isPaused = simpleAnim;
        gpsMode = newMode;
        pointBtn.setSel(gpsMode == GpsMode.Point);
        btnFirst.setSel(gpsMode == GpsMode.Track);
        refreshControls();
        // The path overlay shows only in map view, in Track mode, with map type 0. Every other
        // combination sets it to GONE, so it takes no layout space.
        pathView.setVisibility(isMode(ViewMode.Map) && gpsMode == GpsMode.Track && gpsManager.getMapType() == 0 ? View.VISIBLE : View.GONE);
        float w = getScreenWidth();
        float h = getScreenHeight();
        // The button side is 8.5% of the shorter screen dimension, so it is the same in portrait
        // and landscape.
        float side = Math.min(getScreenWidth(), getScreenHeight()) * 0.085f;
        // All three buttons keep zoomStart as their y; only x is animated.
        float fy = zoomStart;
        // gap equals 1.25 times side, so a quarter side of space separates neighbouring buttons.
        // With a shorter screen side of 1080 px, side is 91.8 and gap is 114.75, so the three
        // slots start at w minus 114.75, 229.5 and 344.25.
        float gap = (1.5f * side - side) / 2 + side;
        View v = btnThird;
        View p = pointBtn;
        View f = btnFirst;
        AnimUtils.Pos from3 = new AnimUtils.Pos(v.getLeft(), fy);
        AnimUtils.Pos fromP = new AnimUtils.Pos(p.getLeft(), fy);
        AnimUtils.Pos fromF = new AnimUtils.Pos(f.getLeft(), fy);
        AnimUtils.Pos to3 = new AnimUtils.Pos(w - gap, fy);
        AnimUtils.Pos toP = new AnimUtils.Pos(w - 2 * gap, fy);
        AnimUtils.Pos toF = new AnimUtils.Pos(w - 3 * gap, fy);
        AnimUtils.animate(delay, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator va) {
                        AnimUtils.Pos value = (AnimUtils.Pos) va.getAnimatedValue();
                        ViewFactory.setFrame(value.x, value.y, side, side, v);
                    }
                },
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getBtnThird(ActGpsCtrl.this).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        boolean refreshButtons = isViewModeActive(ActGpsCtrl.this, ViewMode.Map);
                        // The third button stays visible only in map view, and then only with GPS
                        // closed or when the row is spread out.
                        getBtnThird(ActGpsCtrl.this).setVisibility(refreshButtons && (getGpsMode(ActGpsCtrl.this) == GpsMode.Close || simpleAnim) ?
                                View.VISIBLE : View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }, from3, to3);
        AnimUtils.animate(delay, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator va) {
                        AnimUtils.Pos value = (AnimUtils.Pos) va.getAnimatedValue();
                        ViewFactory.setFrame(value.x, value.y, side, side, p);
                    }
                },
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getBtnSecond(ActGpsCtrl.this).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        boolean refreshButtons = isPlaybackState(ActGpsCtrl.this) || isViewModeActive(ActGpsCtrl.this, ViewMode.Map);
                        // The point button stays visible only in playback or map view, and then
                        // only in Point mode or when the row is spread out.
                        getBtnSecond(ActGpsCtrl.this).setVisibility((!refreshButtons) || getGpsMode(ActGpsCtrl.this) != GpsMode.Point && !simpleAnim ? View.INVISIBLE : View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }, fromP, simpleAnim ? toP : to3);
        AnimUtils.animate(delay, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator va) {
                        AnimUtils.Pos value = (AnimUtils.Pos) va.getAnimatedValue();
                        ViewFactory.setFrame(value.x, value.y, side, side, f);
                    }
                },
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getBtnFirst(ActGpsCtrl.this).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        boolean refreshButtons = isPlaybackState(ActGpsCtrl.this) || isViewModeActive(ActGpsCtrl.this, ViewMode.Map);
                        // This follows the same rule as the point button, keyed on Track mode.
                        getBtnFirst(ActGpsCtrl.this).setVisibility((!refreshButtons) || getGpsMode(ActGpsCtrl.this) != GpsMode.Track && !simpleAnim ? View.INVISIBLE : View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }, fromF, simpleAnim ? toF : to3);
    }

    @Override
    public void onFunClick(boolean res) {
        if (res) {
            FrgmGpsCtrl fragment = gpsFragment;
            if (fragment != null) {
                FrgmGpsCtrl.FunMode mode = fragment.getFunMode();
                if (mode == FrgmGpsCtrl.FunMode.Follow) {
                    exitFollowMode(null);
                    return;
                }
                if (mode == FrgmGpsCtrl.FunMode.Point) {
                    exitCircleMode(null);
                    return;
                }
                // Headless exit is checked only after Follow and Point, so those two take
                // priority. If none applies, nothing happens.
                if (headlessMode && deviceManager.isSeeking()) {
                    exitHeadless(null);
                }
                return;
            }
        }
        showModeSelectWindow();
    }

    /**
     * At most one of the two setting views is visible: the newer one when the device is seekable,
     * the older one otherwise. The other is always GONE, even when enable is true.
     */
    public final void updateSettingViews(boolean enable) {
        deviceManager.isSeekable();
        boolean isFlyKitSeek = deviceManager.isSeekable();

        if (isFlyKitSeek) {
            settingView.setVisibility(enable ? View.VISIBLE : View.GONE);
            settingViewOld.setVisibility(View.GONE);
            return;
        }
        settingViewOld.setVisibility(enable ? View.VISIBLE : View.GONE);
        settingView.setVisibility(View.GONE);
    }

    public static final int DEFAULT_STEP = 2;

    public ViewGroup rootLayer = null;
    public int currentLevel = 3;
    public boolean pointConfirming;
    public boolean gyroCalibrating;
    public boolean compassCalibrating;
    public boolean ctrlSetShown;

    /**
     * The flying flag false means a takeoff request and true means a landing request. The command
     * is sent only after the slider confirmation reports a non-zero state.
     */
    @Override
    public void onTakeoffClick(boolean flying) {
        if(!checkConnected())return;

        if(!flying){
            // Without commandQueue, takeoff is refused unless throttle mode is 1. With
            // commandQueue, flight status must be exactly 12.
            boolean check = cmdSender2.getThrottleMode() != 1;
            if (!commandQueue.isConnected()) {
                if (check) {
                    UiUtils.showTip(ActGpsCtrl.this, getString(com.mjx.deercgo.R.string.set_tip_UnableTakeroff));
                    return;
                }
            } else if (commandQueue.flightStatus.getFlightMode() != 12) {
                UiUtils.showTip(ActGpsCtrl.this, getString(com.mjx.deercgo.R.string.set_tip_UnableTakeroff));
                return;
            }
            String summary = getString(com.mjx.deercgo.R.string.confirm_view_takeoff_tip1);
            String prompt = String.format(Locale.ENGLISH,
                    getString(com.mjx.deercgo.R.string.confirm_view_takeoff_tip2),
                    Float.valueOf(lxFlySetView.toDisplayAltitude(flySetView.getIsMetric(), 1.5f)),
                    lxFlySetView.distanceUnitLabel(flySetView.getIsMetric(), ActGpsCtrl.this));
            String slider = getString(com.mjx.deercgo.R.string.confirm_view_takeoff_slider);
            showConfirmWindow(com.mjx.deercgo.R.mipmap.tiptakeoff_b_icon, summary, prompt, slider, null, null, 0, new com.velneRia.ConfirmActionListener() {
                @Override
                public void onAction(lxConfirmView v, int state) {
                    getPopupSecond(ActGpsCtrl.this).dismiss();
                    if(state != 0) {
                        if (getFlightProtocol(ActGpsCtrl.this).isConnected()) {
                            // Byte 8 goes first as step 2, then byte 0 as step 3, under the same
                            // label. Landing below sends the identical pair.
                            postCommand(ActGpsCtrl.this, "一键起飞", 2, FlightProtocol.CommandType.SetCmd, getFlightProtocol(ActGpsCtrl.this).buildSetCmd((byte) 8, getFlightParams(ActGpsCtrl.this)));
                            postCommand(ActGpsCtrl.this, "一键起飞", 3, FlightProtocol.CommandType.SetCmd, getFlightProtocol(ActGpsCtrl.this).buildSetCmd((byte) 0, getFlightParams(ActGpsCtrl.this)));
                        } else {
                            // Without the map controller, takeoff and landing only flip the
                            // navigating and scanning flags, in opposite directions.
                            setIsNavigating(ActGpsCtrl.this, true);
                            setIsScanning(ActGpsCtrl.this, false);
                        }
                    }
                }
            });
        }else {
            if (!checkFlightReady()) return;

            String summary = getString(com.mjx.deercgo.R.string.confirm_view_landing_tip1);
            String prompt = getString(com.mjx.deercgo.R.string.confirm_view_landing_tip2);
            String slider = getString(com.mjx.deercgo.R.string.confirm_view_landing_slider);
            showConfirmWindow(com.mjx.deercgo.R.mipmap.tipland_b_icon, summary, prompt, slider, null, null, 0, new com.velneRia.ConfirmActionListener() {
                @Override
                public void onAction(lxConfirmView v, int state) {
                    getPopupSecond(ActGpsCtrl.this).dismiss();
                    if(state != 0){
                        if(getFlightProtocol(ActGpsCtrl.this).isConnected()) {
                            postCommand(ActGpsCtrl.this, "一键降落", 2, FlightProtocol.CommandType.SetCmd, getFlightProtocol(ActGpsCtrl.this).buildSetCmd((byte) 8, getFlightParams(ActGpsCtrl.this)));
                            postCommand(ActGpsCtrl.this, "一键降落", 3, FlightProtocol.CommandType.SetCmd, getFlightProtocol(ActGpsCtrl.this).buildSetCmd((byte) 0, getFlightParams(ActGpsCtrl.this)));
                        }else {
                            setIsNavigating(ActGpsCtrl.this, false);
                            setIsScanning(ActGpsCtrl.this, true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onRecordVideo(boolean isEnabled, int method) {
        String methodName = null;
        String[] methods = new String[]{
                "0.离开页面",
                "1.按钮点击",
                "2.遥控器",
                "3.断开连接",
                "4.手势"
        };
        if(method < 0 || method > 4){
            methodName = "未定义:" + method;
        }else methodName = methods[method];
        if (isEnabled){
           return startRecord(method);
        }else {
           stopRecord(method);
           return isEnabled;
        }
    }

    @Override
    public void onSliderValueChanged(lxSettingView s, CameraDevice.CmdCallback command, float progress) {
        int resultCode = deviceManager.setParam(command, progress);
        String value = String.format(Locale.ENGLISH,"滤镜设置EIS:0x%08x  %s  %.1f", Integer.valueOf(resultCode), command, Float.valueOf(progress));
    }

    public final void updateFlyState(boolean enabled) {}

    /**
     * Returns 0 when the check is refused. Otherwise it returns defaultLimit * defaultRetries +
     * 100 as a non-zero value. Positions 0, 1 and 2 are handled; other positions return 0 when
     * commandQueue is connected.
     */
    @Override
    public long onCheckRequested(lxFlySetView v, int position) {
        String opName;
        if(position == 0){
            opName = "地磁校准";
        }else if(position == 1){
            opName = "陀螺仪校准";
        }else if(position == 2){
            opName = "云台校准";
        }else opName = position + ".null";
        if(!checkConnected()) return 0;
        // No check starts while flying. Positions 0 and 1 also require the standby unlocked state,
        // and position 2 does not.
        if(commandQueue.isConnected()){
            if (commandQueue.flightStatus.isFlightPhase()) {
                return 0;
            }
            if(position == 0 || position == 1) {
                if (!commandQueue.flightStatus.isIdle()) {
                    UiUtils.showTip(ActGpsCtrl.this, ActGpsCtrl.this.getString(com.mjx.deercgo.R.string.set_tip_KeepStandbyUnlocked));
                    return 0;
                }
                // The step and the command byte swap between the two positions: position 0 sends
                // step 2 with byte 4, and position 1 sends step 4 with byte 2. Step 3 with byte 0
                // always follows.
                int p0 = position == 0 ? 2 : 4;
                byte b0 = (byte) (position == 0 ? 4 : 2);
                sendCommand(opName, p0, FlightProtocol.CommandType.SetCmd, commandQueue.buildSetCmd(b0, circleState));
                sendCommand(opName, 3, FlightProtocol.CommandType.SetCmd, commandQueue.buildSetCmd((byte) 0, circleState));
            }else if(position == 2){
                sendCommand(opName, 2, FlightProtocol.CommandType.SetCmd, commandQueue.buildSetCmd((byte) 32, circleState));
                sendCommand(opName, 3, FlightProtocol.CommandType.SetCmd, commandQueue.buildSetCmd((byte) 0, circleState));
            } else return 0;
        }else {
            // Without commandQueue, this branch only sets flags. Any position other than 0 or 1
            // clears both flags.
            if (cmdSender2.isUnhealthy()) return 0;
            compassCalibrating = position == 0;
            gyroCalibrating = position == 1;
        }
        return Dimensions.defaultLimit * Dimensions.defaultRetries + 100;
    }

    /**
     * Lays out both views for the given mode. The side unit sw is 9% of the shorter screen side,
     * capped at 110. For example, a 1080 short side gives sw 97.2, a 165.2 x 140.0 corner window
     * and a 14.6 margin. A 1440 short side is capped at 110, giving 187 x 158.4.
     */
    public final void switchDisplayMode(ViewMode mode, boolean usePointNav) {
        final float width = this.getScreenWidth();
        final float height = this.getScreenHeight();
        final float viewRatio = 0.72F;
        final float sw;
        {
            final float baseWidth = Math.min(width, height) * 0.09F;
            final float maxWidth = 110F;
            sw = Math.min(baseWidth, maxWidth);
        }
        final float childWidth = 2F * sw;
        // The corner window is 1.7 * sw wide and 1.44 * sw tall, inset 0.15 * sw from the left and
        // bottom edges.
        final float viewWidth = childWidth - 0.15F * sw * 2F;
        final float viewHeight = childWidth * viewRatio;

        // The tag records which view is currently full screen.
        this.flyContainer.setTag(mode);
        // Clipping is enabled on both views because either may carry the rounded 25-pixel outline
        // below.
        this.eglView.setClipToOutline(true);
        this.mapContainer.setClipToOutline(true);
        final boolean mapMode = mode.equals(ViewMode.Map);

        if (mapMode) {
            ViewFactory.setFrame(0, 0, width, height, this.mapContainer);
            ViewFactory.setFrame(0.15F * sw, height - viewHeight - 0.15F * sw, viewWidth, viewHeight, this.eglView);
            // Raised so the corner window draws above the full-screen view.
            this.eglView.bringToFront();
            RoundOutlineProvider roundOutlineProvider = new RoundOutlineProvider(25F);
            this.eglView.setOutlineProvider(roundOutlineProvider);
            // The full-screen view gets no outline, so only the corner window is rounded.
            this.mapContainer.setOutlineProvider(null);
        } else {
            ViewFactory.setFrame(0, 0, width, height, this.eglView);
            ViewFactory.setFrame(0.15F * sw, height - viewHeight - 0.15F * sw, viewWidth, viewHeight, this.mapContainer);
            this.mapContainer.bringToFront();
            RoundOutlineProvider roundOutlineProvider = new RoundOutlineProvider(25F);
            this.mapContainer.setOutlineProvider(roundOutlineProvider);
            this.eglView.setOutlineProvider(null);
        }

        if(gpsFragment != null) gpsFragment.setSliderPanel(deviceManager.isReady() && !mapMode && circleOn);
        this.showPtzView(!mapMode);
        // Resetting scale to 1 puts both zoom controls at 0. The controls map scale 1..5.9 onto
        // 0..1, so a scale of 3.45 would read 0.5.
        this.eglView.setScale(1F);
        this.eglView.requestRender();
        this.zoomSlider.setValue((this.eglView.getScale() - 1F) / 4.9F);
        this.zoomButton.setValue((this.eglView.getScale() - 1F) / 4.9F);
        updateZoomControls(mapMode);
        setButtonsVisible(!mapMode);
        updateMapButtons(gpsFragment != null && gpsFragment.isMenuOpen());
        backButton.setVisibility(mapMode ? View.VISIBLE : View.GONE);
        mapScaleView.setVisibility(mapMode && gpsManager.isMapType(GpsManager.MapType.Google) ? View.VISIBLE : View.GONE);
        if(usePointNav) {
            gpsManager.locate();
        }
        gpsManager.setSmallWindow(!mapMode);
        // Reapplies the current GPS mode so it matches the new layout.
        switchGpsMode(gpsMode, false, 0);
        mode.toString();
    }

    @Override
    public void onOpened(CameraDevice dev) {
        takePhoto(false);
    }

    /**
     * Splits the width into eight equal columns along a bottom strip 12% of the height. For
     * example, 1920 x 1080 gives 240-wide labels, 129.6 tall, with their top at 950.4.
     */
    public final void layoutBar(float width, float height) {
        float labelHeight = height * 0.12F;
        float labelWidth = width / 8.0F;
        float top = height - labelHeight;
        // distText gets column 3.5, half way between bar4Label and bar5Label.
        setupLabel(distText, 3.5F, top, labelWidth, labelHeight);
        ViewFactory.setFrame(0.0F, 0.0F, width, height, barLayout);
        setupLabel(bar1Label, 0.0F, top, labelWidth, labelHeight);
        setupLabel(bar2Label, 1.0F, top, labelWidth, labelHeight);
        setupLabel(bar3Label, 2.0F, top, labelWidth, labelHeight);
        setupLabel(bar4Label, 3.0F, top, labelWidth, labelHeight);
        setupLabel(bar5Label, 4.0F, top, labelWidth, labelHeight);
        setupLabel(bar6Label, 5.0F, top, labelWidth, labelHeight);
        setupLabel(bar7Label, 6.0F, top, labelWidth, labelHeight);
        setupLabel(bar8Label, 7.0F, top, labelWidth, labelHeight);
    }

    @Override
    public void onSliderAction(lxSettingViewOld s, lx2ImgSlider seek, com.almeDor.SliderAction a) {
        deviceManager.setPosition((int) seek.value);
    }

    @Override
    public void onAudio(CameraDevice dev, byte[] data) {
        // Packets shorter than 5 bytes are dropped before parsing. onVideo additionally keeps
        // parsePacket's result in pendingCount.
        if (data != null && data.length >= 5) {
            cmdSender2.parsePacket(data);
            commandQueue.handlePacket(data);
        }
    }

    /**
     * rc 0 shows "L" with the low text, and rc 1 shows "H" with the high text. Any other value
     * hides bottomLayer.
     */
    public final void showRcHint(int rc) {
        int top = com.mjx.deercgo.R.string.rcHlTipText_H;
        int bot = com.mjx.deercgo.R.string.rcHlTipText_L;
        final String text0, text1;
        switch (rc) {
            case 0:
                text0 = "L";
                text1 = getString(bot);
                break;
            case 1:
                text0 = "H";
                text1 = getString(top);
                break;
            default:
                text0 = text1 = null;
        }
        if (text0 == null || text1 == null) {
            bottomLayer.setVisibility(View.GONE);
        } else {
            String text2 = String.format(Locale.ENGLISH, "%s\n%s", text0, text1);
            SpannableStringBuilder span = new SpannableStringBuilder(text2);

            // text0 always begins the formatted string, so start is 0 and end is 1. Only that
            // letter is drawn double size and bold.
            int start = text2.indexOf(text0);
            int end = start + text0.length();

            span.setSpan(new RelativeSizeSpan(2f), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(new RelativeSizeSpan(1f), end, text2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tipText.setText(span);
            bottomLayer.setVisibility(View.VISIBLE);
            // Removing the pending hide first means repeated calls restart the 1500 ms timer
            // instead of stacking hides.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 1500);
        }
    }

    @Override
    public void onVideo(CameraDevice dev, byte[] data) {
        if (data != null && data.length >= 5) {
            pendingCount = cmdSender2.parsePacket(data);
            commandQueue.handlePacket(data);
        }
    }

    /**
     * At most one zoom control is visible, and neither is shown in map mode or while the menu is
     * open. The button is for compact layouts and the slider for the others.
     */
    public void updateZoomControls(boolean mapMode) {
        boolean compact = deviceManager.isCompact();
        boolean menuOpen = gpsFragment != null && gpsFragment.isMenuOpen();
        zoomButton.setVisibility(!mapMode && compact && !menuOpen ? View.VISIBLE : View.GONE);
        zoomSlider.setVisibility(mapMode || compact || menuOpen ? View.GONE : View.VISIBLE);
    }

    public final void updateAltitudeDisplay(boolean show) {
        boolean compact = deviceManager.isCompact();
        // Compact layouts use altLayout for altitude, and the others use altText.
        altLayout.setVisibility(show && compact ? View.VISIBLE : View.GONE);
        altText.setVisibility(show && !compact ? View.VISIBLE : View.GONE);
    }

    /** The refresh thread, or an idle one while none runs, so a reset is always safe. */
    public RefreshThread getRefreshTimer() {
        RefreshThread thread = refreshThread;
        return thread != null ? thread : new RefreshThread();
    }

    public void onSettingSelected(int index) {
        showSetting(index);
    }

    /** Index 1 shows the status view and any other index hides it, as the long-press toggle does. */
    public void showSetting(int index) {
        selectedIndex = index;
        statusText.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
    }

    public final void openCtrlSetView() {
        ctrlSetShown = true;
        showCtrlSetWindow(new lxCtrlSetView.OnModeListener() {
            @Override
            public void onClose(lxCtrlSetView view) {
                getPopupSecond(ActGpsCtrl.this).dismiss();
            }

            @Override
            public void onModeChanged(lxCtrlSetView view, int mode) {
                if (getGpsFragment(ActGpsCtrl.this) != null) {
                    getGpsFragment(ActGpsCtrl.this).onModeChanged(mode);
                }
            }
        });
    }

    @Override
    public void onRecClick(int index) {
        updateSettingViews(index != 0);
    }

    /**
     * With show true, a confirmation is required before the cruise command goes out. With show
     * false, the submit window opens instead, and only state 1 submits.
     */
    public final void confirmPointMode(boolean show) {
        if (show) {
            pointConfirming = true;
            showConfirmWindow(com.mjx.deercgo.R.mipmap.tippoint_b_icon,
                    getString(com.mjx.deercgo.R.string.confirm_view_gps_point_tip1),
                    getString(com.mjx.deercgo.R.string.confirm_view_gps_point_tip2),
                    getString(com.mjx.deercgo.R.string.confirm_view_gps_point_slider),
                    getString(com.mjx.deercgo.R.string.confirm_view_gps_botm_l),
                    getString(com.mjx.deercgo.R.string.confirm_view_gps_botm_r),
                    com.mjx.deercgo.R.mipmap.tippoint_s_icon, new com.velneRia.ConfirmActionListener() {
                @Override
                public void onAction(lxConfirmView v, int state) {
                    getPopupSecond(ActGpsCtrl.this).dismiss();
                    if (state != 0) {
                        Objects.toString(GpsMode.Point);
                        // Step 5 of the cruise command carries a callback that only shows a
                        // timeout toast.
                        sendCommandThen(ActGpsCtrl.this, "进入巡航模式", 5, FlightProtocol.CommandType.SetCruise,
                                getFlightProtocol(ActGpsCtrl.this).buildSetCruise(getFlightParams(ActGpsCtrl.this)), new Callback() {
                            @Override
                            public void onResult(Dimensions result) {
                                Context context = ActGpsCtrl.this;
                                UiUtils.showTip(context, context.getString(com.mjx.deercgo.R.string.ShowMsg_Timeout));
                            }
                        });
                        // Advances lastUpdateTime by 2000 from its stored value, not from the
                        // clock. Cancelling sets it to 0.
                        setLastUpdateTime(ActGpsCtrl.this, getLastUpdateTime(ActGpsCtrl.this) + 2000L);
                    } else {
                        setLastUpdateTime(ActGpsCtrl.this, 0L);
                    }
                    // pointConfirming is cleared and the cruise state refreshed whether the user
                    // confirmed or cancelled.
                    setPointConfirming(ActGpsCtrl.this, false);
                    doRefreshControls(ActGpsCtrl.this);
                }
            });
            return;
        }
        lastUpdateTime = 0L;
        showUploadAgainWindow(new com.velneRia.SubmitCallback() {
            @Override
            public void onSelect(lxSubmitView view, int state) {
                getPopupSecond(ActGpsCtrl.this).dismiss();
                if (state == 1) {
                    forwardCloseMenu(ActGpsCtrl.this);
                }
            }
        });
    }

    @Override
    public void onSliderAction(lxSettingView s, lx2ImgSlider seek, com.almeDor.SliderAction a) {
        deviceManager.setPosition((int) seek.value);
    }

    public ViewGroup topLayer      = null;
    public int gpsLevelState = -1;

    /**
     * Sends the stored GPS points once checkGpsReady passes, branching on whether the flight
     * protocol is connected.
     */
    public final void submitTrackData() {
        if (!checkGpsReady()) {
            return;
        }
        // Without a flight-protocol connection the points go through a confirm dialog, and with
        // one they are sent as cruise segments below. Nothing happens when no points are stored.
        if (!commandQueue.isConnected()) {
            if (gpsManager.getPointCount() < 1) {
                gpsManager.getPointCount();
            } else {
                // The flag stays true while the confirm dialog is open, and the dialog callback
                // resets it.
                batteryLow = true;
                showConfirmWindow(R.mipmap.tippoint_b_icon, getString(R.string.confirm_view_gps_point_tip1), getString(R.string.confirm_view_gps_point_tip2),
                        getString(R.string.confirm_view_gps_point_slider), getString(R.string.confirm_view_gps_botm_l), getString(R.string.confirm_view_gps_botm_r),
                        R.mipmap.tippoint_s_icon, new com.velneRia.ConfirmActionListener() {
                            @Override
                            public void onAction(lxConfirmView view, int action) {
                                getPopupSecond(ActGpsCtrl.this).dismiss();
                                if (action != 0) {
                                    setPointIndex(ActGpsCtrl.this, -1);
                                    setCountdown(ActGpsCtrl.this, 0);
                                    // The timeout allows 300 ms per stored point plus one extra
                                    // slot, so four points give 1500 ms. The same value goes to
                                    // setAltitudeIndex.
                                    final int realMs = (getMapHelper(ActGpsCtrl.this).getPointCount() + 1) * 300;
                                    getLoadView().show(getString(R.string.ShowMsg_Setting), realMs, new lxLoadView.TimeoutListener() {
                                        @Override
                                        public void onTimeout(lxLoadView view) {
                                            view.hide();
                                            setPopupState(ActGpsCtrl.this, 0);
                                            UiUtils.showTip(ActGpsCtrl.this, getString(R.string.ShowMsg_Timeout));
                                        }
                                    });
                                    // Popup state 1 is set while the upload runs, and the timeout
                                    // handler puts it back to 0.
                                    setPopupState(ActGpsCtrl.this, 1);
                                    setAltitudeIndex(ActGpsCtrl.this, realMs);
                                    // Points are forwarded only when a selection index is set.
                                    // Otherwise only the loading view and state changes happen.
                                    if (getSelectedIndex(ActGpsCtrl.this) != -1) {
                                        forwardSubmitPoints(ActGpsCtrl.this);
                                    }
                                }
                                // This runs whatever action was chosen, so the flag set before the
                                // dialog opened is always cleared once the dialog is answered.
                                setBatteryLow(ActGpsCtrl.this, false);
                                getBatteryLow(ActGpsCtrl.this);
                            }
                        });
            }
            return;
        }
        int count = gpsManager.forEachSegment(5, new GpsManager.SegmentCallback() {
            @Override
            public void onSegment(int start, int total, GeoMath.LatLng2... points) {
                // A segment whose start lies within three of total waits 1000 ms. Every earlier
                // segment waits 350 ms.
                long wait = (start + 3 >= total) ? 1000L : 350L;
                forwardSendCommandDelayed(ActGpsCtrl.this, "提交巡航数据", wait, 1,
                        FlightProtocol.CommandType.UpCruise,
                        getFlightProtocol(ActGpsCtrl.this).buildUpCruise(start / 3, total, getFlightParams(ActGpsCtrl.this), points));
            }
        });
        // The load timeout grows with the segment count in steps of three. Integer division means
        // 0 to 2 segments give one unit of defaultLimit times defaultRetries and 7 give three
        // units, with 5000 ms always added on top. The same value is kept in lastUpdateTime.
        lastUpdateTime = Dimensions.defaultLimit * Dimensions.defaultRetries * (count / 3 + 1) + 5000;
        getLoadView().show(getString(R.string.ShowMsg_Setting),
                Dimensions.defaultLimit * Dimensions.defaultRetries * (count / 3 + 1) + 5000,
                new lxLoadView.TimeoutListener() {
                    @Override
                    public void onTimeout(lxLoadView loadView) {
                        loadView.hide();
                        UiUtils.showTip(ActGpsCtrl.this, getString(R.string.ShowMsg_Timeout));
                    }
                });
    }

    /**
     * Turns GPS on or off from the flight settings view, but only after the connection, signal and
     * unlock checks pass.
     */
    @Override
    public void onGpsToggled(lxFlySetView settingView, boolean enabled) {
        // The flight state is refreshed before the checks below read the satellite count and
        // unlock state.
        commandQueue.flightStatus.refresh();
        String cmd = enabled ? "开GPS" : "关GPS";
        if (!checkConnected()) {
            return;
        }
        // These are the defaults when the flight protocol is not connected. Only the channel index
        // decides low signal, and the unlock check always passes.
        boolean fcLow = false;
        boolean hubBusy = true;
        if (cmdSender2.getChannelIndex() < 7) {
            fcLow = true;
        }
        // When connected, flight state replaces both values. Fewer than 7 satellites counts as low
        // signal, and sending requires the craft to be unlocked.
        if (commandQueue.isConnected()) {
            fcLow = commandQueue.flightStatus.getSatellites() < 7;
            hubBusy = !commandQueue.flightStatus.isLockMode();
        }
        // Low signal is reported ahead of the unlock check, so only one toast appears.
        if (fcLow) {
            UiUtils.showTip(this, getString(R.string.bar_state_gpsLowSignal));
            return;
        }
        if (!hubBusy) {
            UiUtils.showTip(this, getString(R.string.set_tip_KeepStandbyUnlocked));
            return;
        }
        // Without a flight-protocol connection the checks can pass but no command is sent.
        if (commandQueue.isConnected()) {
            sendCommand(cmd, 3,
                    FlightProtocol.CommandType.GpsOnOffCmd,
                    commandQueue.buildGpsOnOff(enabled, circleState));
        }
    }

    /**
     * Shows the given fragment in fragmentContainer and hides the current one. A positive
     * direction slides in from the right and a negative one from the left.
     */
    public final void switchFragment(FrgmGpsCtrl fragment, int direction) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Animations are set before the hide, add and show calls because a transaction applies
        // them only to operations added afterwards. A direction of 0 leaves the change unanimated.
        if (direction > 0) {
            transaction.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
        } else if (direction < 0) {
            transaction.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);
        }
        if (!fragment.isAdded()) {
            if (gpsFragment != null) {
                transaction.hide(gpsFragment);
            }
            // The fragment is tagged with its class name.
            transaction.add(fragmentContainer.getId(), fragment, fragment.getClass().getName());
        } else if (gpsFragment != fragment) {
            transaction.hide(gpsFragment).show(fragment);
        }
        // This is updated even when the same fragment is passed, in which case the committed
        // transaction holds no operations.
        gpsFragment = fragment;
        transaction.commit();
    }

    /**
     * Builds the four layers and every view on the screen. Because child order sets stacking, the
     * order of additions matters.
     */
    @Override
    public void initViews() {
        this.topLayer = getContainer(0);
        this.fragmentContainer = getContainer(1);
        this.bottomLayout = getContainer(2);
        this.layerFour = getContainer(3);
        // Building stops before any view is created if the top, fragment or bottom layer is
        // missing.
        if (this.topLayer == null || this.bottomLayout == null || this.fragmentContainer == null) {
            return;
        }
        this.topLayer.setVisibility(View.VISIBLE);
        this.topLayer.setBackgroundColor(Color.BLACK);
        anchorView = topLayer;   // full-screen anchor the popups are centred on
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.fragmentContainer.setVisibility(View.VISIBLE);
        this.layerFour.setVisibility(View.VISIBLE);
        bottomBar = ViewFactory.addFrameLayout(this, topLayer, 0);

        // 地图
        mapContainer = ViewFactory.addFrameLayout(this, bottomBar, 0);
        // The map is added first inside bottomBar and the GL view after it, so the GL view is
        // drawn above the map.
        mapView = new MapView(this);
        mapContainer.addView(mapView);
        mapView.setBackgroundColor(0xff999999);

        flyContainer = ViewFactory.addFrameLayout(this, bottomLayout, 0);
        flyContainer.setOnClickListener(this);
        flyContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int type = getMapHelper(ActGpsCtrl.this).getMapType();
                forwardSwitchMapType(ActGpsCtrl.this, true);
                // Types 0, 1 and 2 have names, and any other value shows "null".
                UiUtils.showTip(ActGpsCtrl.this, type == 0 ? "Automatic" : type == 1 ? "Gaode" : type == 2 ? "Google" : "null");
                return true;
            }
        });
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ctrlbgimg);
        eglView = new lxEglView(this);
        bottomBar.addView(eglView);
        // Rendering happens only on requestRender, which is why every scale change below calls it.
        eglView.bAutoRander = false;
        eglView.mGestureCbk = this;
        // The zoom limits span 4.9. The slider maps scale to 0..1 as (scale - 1) / 4.9, so 1 gives
        // 0, 3.45 gives 0.5 and 5.9 gives 1.
        eglView.setLimtScale(1f, 5.9f);
        eglView.set(backgroundBitmap);
        eglView.setRotate(0f);

        pathView = new lxPathView(this);
        topLayer.addView(pathView);
        pathView.setVisibility(View.GONE);
        pathView.setStroke(6f, Color.RED);
        pathView.pathListener = new lxPathView.PathListener() {
            @Override
            public void onPathEvent(lxPathView view, int index) {
                List<PointF> points;
                // Only events 1 and 3 that carry a point list store the path. The view is then
                // cleared and hidden, and all other events are ignored.
                if ((index == 3 || index == 1) && (points = view.getPointList()) != null) {
                    getMapHelper(ActGpsCtrl.this).setPathPoints(points);
                    view.clear();
                    view.setVisibility(View.GONE);
                }
            }
        };

        altText = ViewFactory.addTextView(this, bottomLayout, null, Color.WHITE, 0, null);
        altText.setVisibility(View.GONE);
        zoomSlider = new lxSclSlider(this);
        bottomLayout.addView(zoomSlider);
        zoomButton = new lxSclBtn(this);
        bottomLayout.addView(zoomButton);
        zoomSlider.slideListener = new lxSclSlider.SlideListener() {
            @Override
            public void onSlide(lxSclSlider slider, lxSclSlider.SlideAction action) {
                // A click resets the slider to zero. On Down the slider is first synced to the
                // current scale so that dragging starts from the zoom already shown.
                if (action == lxSclSlider.SlideAction.Click) {
                    slider.setValue(0f);
                    forwardSetEnabled(ActGpsCtrl.this, false);
                    getEglView(ActGpsCtrl.this).setScale(slider.getValue());
                    getEglView(ActGpsCtrl.this).requestRender();
                } else {
                    if (action == lxSclSlider.SlideAction.Down) {
                        slider.setValue((getEglView(ActGpsCtrl.this).getScale() - 1f) / 4.9f);
                        forwardSetEnabled(ActGpsCtrl.this, true);
                    } else if (action == lxSclSlider.SlideAction.Up) {
                        forwardSetEnabled(ActGpsCtrl.this, false);
                    }
                    // Both labels show the display value rounded to a whole number, with English
                    // digits.
                    getInfoText(ActGpsCtrl.this).setText(String.format(Locale.ENGLISH, "%.0f", slider.toDisplayValue(slider.getValue())));
                    getStatusText(ActGpsCtrl.this).setText(String.format(Locale.ENGLISH, "%.0f", slider.toDisplayValue(slider.getValue())));
                    getEglView(ActGpsCtrl.this).setScale(slider.getValue());
                    getEglView(ActGpsCtrl.this).requestRender();
                }
            }
        };
        zoomButton.listener = new com.almeDor.SclListener() {
            @Override
            public void onEvent(lxSclBtn button, com.almeDor.SclAction action) {
                if (action == com.almeDor.SclAction.Click) {
                    getEglView(ActGpsCtrl.this).setScale(button.getValue());
                    getEglView(ActGpsCtrl.this).requestRender();
                }
            }
        };

        altLayout = ViewFactory.addFrameLayout(this, bottomLayout, 0);
        altIcon = ViewFactory.addImageView(this, altLayout, R.mipmap.scl_icon, true);
        compassText = ViewFactory.addTextView(this, altLayout, null, Color.WHITE, 0, null);
        altLayout.setVisibility(View.GONE);

        mapScaleView = new MapScaleView(this);
        topLayer.addView(mapScaleView);

        backButton = ViewFactory.addButton(this, bottomLayout, false, R.mipmap.map_center_nor, R.mipmap.map_center_sel, this);
        backButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                getMapHelper(ActGpsCtrl.this).moveToCenter();
                return true;
            }
        });
        statusText2 = flyInfoText = ViewFactory.addTextView(this, bottomLayout, null, Color.WHITE, -1, null);
        // currentMode is still -1 unless it is set before initViews runs, so this long-press
        // toggle is attached only in that case.
        if (currentMode != -1) {
            statusText2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The index flips between 0 and 1, and any value other than 0 becomes 0.
                    setSelectedIndex(ActGpsCtrl.this, getSelectedIndex(ActGpsCtrl.this) == 0 ? 1 : 0);
                    getStatusView(ActGpsCtrl.this).setVisibility(getSelectedIndex(ActGpsCtrl.this) == 1 ? View.VISIBLE : View.GONE);
                    return true;
                }
            });
        }
        statusText = ViewFactory.addTextView(this, bottomLayout, null, Color.RED, 0, null);
        // The red status text shows only in mode 1.
        statusText.setVisibility(currentMode == 1 ? View.VISIBLE : View.GONE);
        btnFirst = ViewFactory.addButton(this, bottomLayout, false, R.mipmap.track_nor, R.mipmap.track_sel, this);
        pointBtn = ViewFactory.addButton(this, bottomLayout, false, R.mipmap.point_nor, R.mipmap.point_sel, this);
        btnThird = ViewFactory.addButton(this, bottomLayout, false, R.mipmap.path_nor, R.mipmap.path_sel, this);
        actionLayout = ViewFactory.addFrameLayout(this, bottomLayout, Integer.MIN_VALUE);
        leftTextBtn = ViewFactory.addTextButton(this, actionLayout, R.mipmap.deletep_nor, R.mipmap.deletep_sel, getString(R.string.act_stplay_gpsinfo_del), Color.WHITE, 0xFF5F97ED, new com.almeDor.ClickListener() {
            @Override
            public void onItemClick(lxHTextBtn view) {
                // Flight mode 6 counts as airborne unless the event dispatcher is supported, in
                // which case system status 4 decides instead.
                boolean isAirborne = getFlightProtocol(ActGpsCtrl.this).flightStatus.getFlightMode() == 6;
                if (getEventDispatcher(ActGpsCtrl.this).isSupported()) {
                    isAirborne = getEventDispatcher(ActGpsCtrl.this).getSystemStatus() == 4;
                }
                // Points cannot be deleted while airborne.
                if (isAirborne) {
                    UiUtils.showTip(ActGpsCtrl.this, getString(R.string.set_tip_DontDelPoint));
                    return;
                }
                forwardClearPoints(ActGpsCtrl.this);
                // In Track mode the path view is emptied and shown again so a new track can be
                // drawn straight away.
                if (getGpsMode(ActGpsCtrl.this) == GpsMode.Track) {
                    getPathView(ActGpsCtrl.this).clear();
                    getPathView(ActGpsCtrl.this).setVisibility(View.VISIBLE);
                }
                // After a delete the GPS mode always ends as Close.
                doSwitchGpsMode(ActGpsCtrl.this, GpsMode.Close, false, 0L);
            }
        });
        rightTextBtn = ViewFactory.addTextButton(this, actionLayout, R.mipmap.submit_nor, R.mipmap.submit_sel, getString(R.string.act_stplay_gpsinfo_sub), Color.WHITE, 0xFF5F97ED, new com.almeDor.ClickListener() {
            @Override
            public void onItemClick(lxHTextBtn view) {
                forwardCloseMenu(ActGpsCtrl.this);
            }
        });

        mapPanel = ViewFactory.addFrameLayout(this, bottomLayout, 0);
        flyPanel = ViewFactory.addFrameLayout(this, mapPanel, 0);
        bottomBar2 = ViewFactory.addFrameLayout(this, mapPanel, 0);
        flyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSetMapMode(ActGpsCtrl.this, false);
            }
        });
        bottomBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSetMapMode(ActGpsCtrl.this, true);
            }
        });
        eislineImage = ViewFactory.addImageView(this, topLayer, R.mipmap.eislineimg, false);
        centerImage = ViewFactory.addImageButton(this, layerFour, false, R.mipmap.parameter_l, R.mipmap.parameter_h, this);

        // The buttons are shown only in Play view mode.
        setButtonsVisible(isMode(ViewMode.Play));
        delayView = new lxDelayTimsView(this);
        topLayer.addView(delayView);

        // The list is cleared first so that calling initViews again does not add a second
        // fragment.
        fragments.clear();
        fragments.add(new FrgmGpsCtrl());
        for (FrgmGpsCtrl fragment : fragments) {
            fragment.listener = this;
        }
        settingView = new lxSettingView(this);
        layerFour.addView(settingView);
        settingView.callback = this;
        settingView.setVisibility(View.GONE);
        settingViewOld = new lxSettingViewOld(this);
        layerFour.addView(settingViewOld);
        settingViewOld.callback = this;
        settingViewOld.setVisibility(View.GONE);
        flySetView = new lxFlySetView(this);
        layerFour.addView(flySetView);
        flySetView.callback = this;
        flySetView.setVisibility(View.GONE);
        ptzTimView = new lxPtzHTimView(this);
        layerFour.addView(ptzTimView);
        ptzTimView.listener = this;
        ptzTimView.setVisibility(View.GONE);

        // This layer is added after the setting views, so it lies above them in layerFour. Being
        // clickable, it takes taps that would otherwise reach the views beneath it.
        bottomLayer = ViewFactory.addFrameLayout(this, layerFour, Integer.MIN_VALUE);
        bottomLayer.setClickable(true);

        tipText = ViewFactory.addTextView(this, bottomLayer, null, Color.WHITE, 0, null);
        bottomLayer.setVisibility(View.VISIBLE);

        showRcHint(-1);
        initPtzMenu();
        // A direction of 0 shows the first fragment without animation. This relies on
        // fragmentContainer, which is created above.
        switchFragment(fragments.get(0), 0);
        setFlyInfo(null, null, null, null);
    }

    /**
     * This always returns true for this screen.
     */
    public boolean isGpsControl() {
        return true;
    }
    public ViewGroup contentLayout = null;
    public ViewGroup fragmentContainer2 = null;
    public int lastCode2 = -1;
    public long frameDelta = 0;
    public int counterK2;
    public boolean flagL2;
    public int barRid;
    public int barSid;

    /**
     * Runs once per telemetry update and pushes protocol state into the fragment, the setting
     * views and the logs. It can return early in two places: after the first take-off prompt, and
     * during throttle mode 2. In both cases the steps after that point are skipped for that
     * update.
     */
    public final void updateFlyState() {
        long currentTimeMillis = System.currentTimeMillis();
        // On the first call the interval is measured against itself, so frameDelta starts at 0.
        if (lastEventTime == 0) {
            lastEventTime = currentTimeMillis;
        }
        frameDelta = currentTimeMillis - lastEventTime;
        lastEventTime = currentTimeMillis;
        cmdSender2.getPitch();
        cmdSender2.getRoll();
        float yaw = cmdSender2.getYaw();
        boolean gpsValid = cmdSender2.isGpsValid();
        cmdSender2.isCompassValid();
        cmdSender2.isImuValid();
        cmdSender2.isBaroValid();
        cmdSender2.isMagValid();
        cmdSender2.isVisionValid();
        boolean flowValid = cmdSender2.isFlowValid();
        boolean lidarValid = cmdSender2.isLidarValid();
        cmdSender2.getFlightMode();
        cmdSender2.getHeading();
        cmdSender2.getGpsFixType();
        cmdSender2.getThrottleModeFlag();
        cmdSender2.getMotorState();
        int throttleMode = cmdSender2.getThrottleMode();
        int systemStatus = cmdSender2.getSystemStatus();
        cmdSender2.getErrorCode();
        boolean sensorFault = cmdSender2.isSensorFault();
        int airborne = cmdSender2.isAirborne() ? 1 : 0;
        boolean returnHome = cmdSender2.isReturnHome();
        cmdSender2.isArmed();
        cmdSender2.isCalibrated();
        cmdSender2.isDataLinked();
        int channelIndex = cmdSender2.getChannelIndex();
        cmdSender2.isReady();
        cmdSender2.getFrameCount();
        int rssi = cmdSender2.getRssi();
        int sensorMode = cmdSender2.getSensorMode();
        cmdSender2.getSensorState();
        boolean remoteControl = throttleMode == 0;
        boolean autoControl = throttleMode == 1;

        double longitude = cmdSender2.getLongitude();
        double latitude = cmdSender2.getLatitude();
        float altitude = cmdSender2.getAltitude();
        float speed = cmdSender2.getSpeed();
        float climbRate = cmdSender2.getClimbRate();
        cmdSender2.getTemperature();
        cmdSender2.getTimeStamp();
        float gpsAccuracy = cmdSender2.getGpsAccuracy();
        float voltage = cmdSender2.getVoltage();
        float speedValue = cmdSender2.getSpeedValue();
        boolean useSpeed = cmdSender2.isUseSpeedOverride();
        cmdSender2.isCommandAck();
        int gpsFixType = cmdSender2.getGpsFixType();
        if (useSpeed) {
            speed = speedValue;
        }


        // Edge-triggered: a photo is taken only when the sensor fault flag turns on, not on every
        // update while it stays on.
        if (checkingFlag != sensorFault) {
            checkingFlag = sensorFault;
            if (sensorFault) {
                takePhoto(true);
            }
        }

        // hoverState starts at -1, so the first airborne value is only stored. It does not trigger
        // setVideoRecording.
        if (hoverState != airborne) {
            if (hoverState != -1 && gpsFragment != null) {
                gpsFragment.setVideoRecording(returnHome, 2);
            }
            hoverState = airborne;
        }
        if (gpsFragment != null) {
            gpsFragment.setStateTip(gpsFixType);
        }
        updateFragmentMap(remoteControl);
        if (settingView != null) {
            settingView.setPtzCheckEnable(remoteControl);
        }


        FrgmGpsCtrl.FunMode mode = FrgmGpsCtrl.FunMode.Nil;
        if (systemStatus == 2) {
            mode = FrgmGpsCtrl.FunMode.Follow;
        } else if (systemStatus == 3) {
            mode = FrgmGpsCtrl.FunMode.Point;
        }
        gpsFragment.updateFunMode(mode, cmdRunning && deviceManager.isSeeking());


        // Compass state is 0 when flow and lidar are both valid and 1 when only flow is invalid.
        // An invalid lidar forces 2, whatever the flow flag says.
        int value1 = flowValid ? 0 : 1;
        if (!lidarValid) {
            value1 = 2;
        }

        updateFragmentGps(false);
        gpsFragment.setBusy(false);
        gpsFragment.setCompassState(value1);
        if (flySetView.getVisibility() == View.VISIBLE) {
            if (deviceManager.isMuted()) {
                flySetView.onRecordingChanged(remoteControl);
                flySetView.setGpsState(channelIndex < 7 ? -1 : (rssi == 1 ? 1 : 0));
            }
            flySetView.showCeoTip(value1);
            // With auto-hide on, the panel closes only on a change from state 2 straight to 0.
            // Every change still updates currentIndex.
            if (flySetView.isCheckMode() && currentIndex != value1) {
                if (currentIndex == 2 && value1 == 0) {
                    flySetView.setVisibility(View.GONE);
                }
                currentIndex = value1;

            }
        }

        // A non-zero state goes to the tip popup (a new state opens or changes it), and 0 closes
        // an open one. calibrationState returns to -1 while no tip popup is shown and the state
        // is 0, so the next time it opens the state is applied again.
        if (tipPopup != null && tipPopup.isShowing() || value1 != 0) {
            if (value1 != 0) {
                updateCalibrationTip(value1);
            } else {
                tipPopup.dismiss();
            }
        } else {
            calibrationState = -1;
        }

        gpsFragment.setTakeoffState(throttleMode == 2, throttleMode != 2);

        // The take-off prompt is checked only on a change into auto control, and at most once
        // while allowPrompt stays false.
        if (isRouteDrawn != autoControl) {
            isRouteDrawn = autoControl;
            if (autoControl) {
                if (allowPrompt) {
                    allowPrompt = false;
                    String second = null;
                    if (cmdSender2.getChannelIndex() < 7) {
                        second = getString(R.string.ShowMsg_takeroff_tip_gpslow);
                    }
                    // When flight status is present, its satellite count overrides the
                    // channel-index result. A previous gpsState of 0 then overrides both.
                    if (commandQueue.isConnected()) {
                        if (commandQueue.flightStatus.getSatellites() < 7) {
                            second = getString(R.string.ShowMsg_takeroff_tip_gpslow);
                        } else {
                            second = null;
                        }
                    }
                    if (gpsState == 0) {
                        second = getString(R.string.ShowMsg_takeroff_tip_gpsoff);
                    }
                    if (second != null) {
                        getPromitView().showWithTipColor(getString(R.string.promitview_title), second,
                                getString(R.string.promitview_cancel), getString(R.string.promitview_determine),  //取消 和 确定
                                -1L, new com.almeDor.PromitListener() {
                                    @Override
                                    public void onShow(lxPromitView promitview, TextView tv_content) {

                                    }

                                    @Override
                                    public void onResult(lxPromitView promitview, com.almeDor.PromitResult result) {
                                        promitview.hide();
                                    }
                                });
                    }
                    // This return happens whether or not a message was shown. The rest of this
                    // update is skipped, including the turn-back handling and telemetry.
                    return;
                }
            }
        }

        // gpsState is written only after the prompt check, so that check always sees the rssi from
        // the previous update.
        gpsState = rssi;
        boolean turnBack = systemStatus == 1;
        gpsFragment.setGoHomeSel(turnBack);
        if (gpsFixType == 0) {
            if (turnBack) {
                gpsFragment.setStateTip(3);
            }
        }

        // lastCode starts at -1, so the first update always sends either SetTurnBack or
        // ExitTurnBack, provided cmdSender is set. After that, a command goes out only when the
        // turn-back state flips.
        if (lastCode != (turnBack ? 1 : 0)) {
            lastCode = turnBack ? 1 : 0;
            if (turnBack) {
                resetMapState();
                switchGpsMode(GpsMode.Close, false, 0);
                if (modeSelPopup != null && modeSelPopup.isShowing()) {
                    modeSelPopup.dismiss();
                }
            }

            if (cmdSender != null) {
                cmdSender.removeByType(turnBack ? FlightProtocol.CommandType.SetTurnBack :
                        FlightProtocol.CommandType.ExitTurnBack);


            }
        }
        refreshControls();


        boolean cruise = systemStatus == 4;
        // lastCode2 starts at -1. If the first update is not cruising, it still resets the map and
        // closes GPS mode once.
        if (lastCode2 != (cruise ? 1 : 0)) {
            lastCode2 = cruise ? 1 : 0;
            if (!cruise) {
                resetMapState();
                switchGpsMode(GpsMode.Close, false, 0);
            }
        }


        // The battery level, 0 to 4, for the plane-battery icon: a battery voltage (the value
        // getGpsAccuracy reads) above 8.3 gives 4, below 6.8 gives 0, and in between it scales
        // linearly and truncates. For example, 7.55 gives (0.75 / 1.5) * 4 = 2.
        int satelliteLevel = (int) ((gpsAccuracy > 8.3f ? 1 :
                (gpsAccuracy < 6.8 ? 0 : (gpsAccuracy - 6.8f) / 1.5f)) * 4); // (0, 4)
        // A reading of about zero switches to a voltage-based level. voltage / 100 is clamped to
        // 0..1, so 50 gives 0.5 and level 3. This branch never yields 0, because a rate below 0.01
        // still gives 1.
        if (Math.abs(gpsAccuracy - 0.0f) < 0.0001f) {
            float rate = Math.max(0, voltage / 100.0f);
            rate = Math.min(1f, rate);
            satelliteLevel = (int) (rate < 0.01f ? 1 : (rate < 0.2f ? 2 : (rate < 0.6f ? 3 : 4)));
        }
        gpsFragment.setChannelIndex(channelIndex);
        gpsFragment.setSatelliteLevel(satelliteLevel);
        gpsFragment.setGpsIcon(sensorMode == 3 ? 0 : (gpsValid ? 1 : 4));
        gpsFragment.setCtrlSignal(sensorMode == 3 ? 0 : 1);
        // Speed level is 5 - speed / 100, truncated. Speed 0 gives 5 and speed 250 gives 2. Speeds
        // above 500 give 0 or a negative level.
        gpsFragment.setWifiState((int) ((4.0f - (speed / 100.0f)) + 1f));

        updateTopBar(5);
        stopRecordingIfRunning();
        updateTelemetry(speed, altitude, climbRate, gpsAccuracy);
        // On an RC mode change, currentMode2 keeps the previous value and batteryLevel takes the
        // new one. Mode 2 shows hint 1, modes 0 and 1 show hint 0, and other modes show nothing.
        if (sensorMode != batteryLevel) {
            if (sensorMode == 2) {
                showRcHint(1);
            } else if (sensorMode == 0 || sensorMode == 1) {
                showRcHint(0);
            }
            currentMode2 = batteryLevel;
            batteryLevel = sensorMode;
        }
        if (currentMode != -1) {
            updateFlyInfoText();
        }
        int newCompass = flySetView.altitudeValue(false);
        gpsManager.updateLocation(latitude, longitude, newCompass, yaw);
        if (throttleMode == 2) {
            if (flyOpts.update(this, latitude, longitude, altitude, speed, climbRate)) {
                deviceManager2.addOrUpdate(flyOpts);
            }
        }


        // Runs once per instance, on the first update. It sends exit commands for any follow or
        // circle mode that is active and resumes cruise if it is active.
        if (autoRefresh) {
            autoRefresh = false;
            frameCounter++;
            if (mode == FrgmGpsCtrl.FunMode.Follow) {
                queueCountEvent("退出跟随", FlightProtocol.CommandType.ExitFollow, commandQueue.buildExitFollow(circleState));
            } else if (mode == FrgmGpsCtrl.FunMode.Point) {
                queueCountEvent("退出环绕", FlightProtocol.CommandType.ExitCircle, commandQueue.buildExitCircle(circleState));
            }
            if (cruise) {
                resumeCruise();
            }
        }
        long now = System.currentTimeMillis();
        if (throttleMode == 2) {
            // A gap of more than 1500 ms between updates starts a new timing run. The time added
            // to the fly log is therefore the delta since the last update, and the time spent in
            // the gap is not counted.
            if (lastGpsTime == 0 || now - lastGpsTime > 1500) {
                lastGpsTime = now;
                firstFlyTime = now;
                isPtzEnabled = true;
            }
            if (firstFlyTime == 0) {
                firstFlyTime = now;
                isPtzEnabled = true;
            }
            long delta = now - lastGpsTime;
            lastGpsTime = now;
            FlyLogRecorder.FlyLogEntry flyLogEntry = FlyLogRecorder.current;
            flyLogEntry.addFlyTime(this, delta);
            // A flight is counted once after more than 5000 ms of continuous updates. The counter
            // is armed again only after a gap restarts the run.
            if (isPtzEnabled && now - firstFlyTime > 5000) {
                isPtzEnabled = false;
                firstFlyTime = now;
                flyLogEntry.addFlyCount(this, 1L);
            }
            AppLog.info("ActGpsCtrl", "onlxMjxCtrlProFlyInFoCbk: %s", flyLogEntry.flyStats.toString());
            return;
        }
        // Reached only when throttle mode is not 2, because the flying branch returns before this
        // line.
        resetGpsState();


    }

    @Override
    public void onInfo(CameraDevice camInfo, int id, String msg) {

    }

    @Override
    public void layoutViews(float width, float height) {
        // The base unit is 9% of the shorter side, capped at 110 px. A 1080-high screen gives
        // 97.2, while 1440 would give 129.6 and is capped at 110.
        float baseSize = Math.min(Math.min(width, height) * 0.09f, 110.0f);
        float panelMargin = 2.0f * baseSize;
        float buttonSize = 1.5f * baseSize;
        float margin = 0.15f * baseSize;
        float panelHeight = panelMargin * 0.72f;
        ViewFactory.setFrame(0.0f, 0.0f, width, height, bottomBar);
        ViewFactory.setFrame(0.0f, 0.0f, width, height, delayView);
        ViewFactory.setFrame(0.0f, 0.0f, width, height, settingView);
        ViewFactory.setFrame(0.0f, 0.0f, width, height, settingViewOld);
        ViewFactory.setFrame(0.0f, 0.0f, width, height, flySetView);
        ViewFactory.setFrame(0.0f, 0.0f, width, height, layerFour);
        ViewFactory.setFrame(0.0f, 0.0f, width, height, ptzTimView);
        ViewFactory.setFrame(0.0f, 0.0f, width, height, eglView);
        ViewFactory.setFrame(0.0f, 0.0f, width, height, pathView);
        ViewFactory.setFrame(0.0f, 0.0f, width, height, bottomLayer);
        float panelTop = (height - panelHeight) - margin;
        float panelWidth = panelMargin - 2.0f * margin;
        ViewFactory.setFrame(margin, panelTop, panelWidth, panelHeight, flyContainer);
        ViewFactory.setFrame(margin, panelTop, panelWidth, panelHeight, mapContainer);
        float barTop = height - baseSize;
        float barHeight = barTop - margin;
        ViewFactory.setFrame(panelMargin, barHeight, baseSize, baseSize, backButton);
        float barLeft = width / 2.0f;
        ViewFactory.setFrame(panelMargin * 2.0f, barHeight, barLeft, baseSize, statusText2);
        // Unit 0 is pixels (TypedValue.COMPLEX_UNIT_PX), so the text scales with the computed
        // frame rather than with the density.
        statusText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 0.48f);
        ViewFactory.setFrame(0.15f * width, height - panelMargin, width * 0.7f, baseSize, statusText);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 0.48f);
        // Alpha 0x80 gives a half-transparent grey behind the debug line.
        statusText.setBackgroundColor(0x80999999);
        updateFlyInfoText();
        float iconSize = 0.8f * baseSize;
        // Keeps a 350:80 width-to-height ratio. With baseSize 97.2, iconSize is 77.76 and the
        // width is 340.2.
        float rightButtonWidth = iconSize * 350.0f / 80.0f;
        float rightButtonLeft = barLeft + (width / 8.0f) + (iconSize / 2.0f);
        ViewFactory.setFrame(rightButtonLeft, barHeight, rightButtonWidth, iconSize, zoomSlider);
        ViewFactory.setFrame(rightButtonLeft, barHeight, rightButtonWidth, iconSize, zoomButton);
        float numberWidth = rightButtonWidth / 2.0f;
        float numberLeft = (width - numberWidth) / 2.0f;
        float numberTop = (height - iconSize) / 2.0f;
        ViewFactory.setFrame(numberLeft, numberTop, numberWidth, iconSize, altText);
        UiUtils.setRoundBackground(0xBB333333, 1, 0xFFB5B5B6, iconSize / 4.0f, altText);
        altText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.45f);
        float imageHeight = height * 0.7f;
        // Height is 70% of the view and width keeps a ratio of 1.568082. The compass text is
        // placed by fixed fractions of that image, so these factors must change together.
        float imageWidth = imageHeight * 1.568082f;
        float arrowSize = 0.07320644f * imageHeight;
        float layoutLeft = (width - imageWidth) / 2.0f;
        float imageTop = (height - imageHeight) / 2.0f;
        ViewFactory.setFrame(layoutLeft, imageTop, imageWidth, imageHeight, altLayout);
        ViewFactory.setFrame(0.0f, 0.0f, imageWidth, imageHeight, altIcon);
        float textLeft = (imageWidth * 0.41549954f) - arrowSize;
        float textTop = 0.59736454f * imageHeight;
        ViewFactory.setFrame(textLeft, textTop, arrowSize * 2.0f, arrowSize, compassText);
        compassText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.6f * arrowSize);
        // Each action row is 90/1063 of the view height, minus half a margin. For a height of 1063
        // and a margin of 15, that is 90 - 7.5 = 82.5.
        float actionHeight = ((90.0f * height) / 1063.0f) - (margin / 2.0f);
        float actionWidth = buttonSize * 1.1f;
        float radius = actionHeight * 0.1f;
        ViewFactory.setFrame((width - actionWidth) - 1.3f * baseSize, barTop, baseSize, baseSize, mapScaleView);
        ViewFactory.setFrame((width - actionWidth) + 2.0f, height - (2.0f * actionHeight), actionWidth, 2.0f * actionHeight, actionLayout);
        ViewFactory.setFrame(0.0f, 0.0f, actionWidth, actionHeight, leftTextBtn);
        ViewFactory.setFrame(0.0f, actionHeight, actionWidth, actionHeight, rightTextBtn);

        UiUtils.setRoundBackground(0xBB333333, 0, 0, new float[]{radius, radius, 0.0f, 0.0f, 0.0f, 0.0f, radius, radius}, actionLayout);
        // The three buttons sit just above the two action rows, which are stacked at the bottom
        // right.
        zoomStart = ((height - (2.0f * actionHeight)) - baseSize) - (margin / 3.0f);
        btnX = (width - (buttonSize - baseSize) / 2.0f) - baseSize;
        // All three buttons share one frame.
        ViewFactory.setFrame(btnX, zoomStart, baseSize, baseSize, btnFirst);
        ViewFactory.setFrame(btnX, zoomStart, baseSize, baseSize, pointBtn);
        ViewFactory.setFrame(btnX, zoomStart, baseSize, baseSize, btnThird);
        float panelLabelHeight = 0.6f * baseSize;
        // Each panel label keeps a 109:75 ratio. The map panel holds two labels side by side.
        float panelLabelWidth = (109.0f * panelLabelHeight) / 75.0f;
        float mapPanelWidth = panelLabelWidth * 2.0f;
        float mapPanelLeft = ((width - buttonSize) - baseSize) - mapPanelWidth - (margin * 1.5f * 3.0f);
        ViewFactory.setFrame(mapPanelLeft, 2.0f * margin + baseSize, mapPanelWidth, panelLabelHeight, mapPanel);
        ViewFactory.setFrame(0.0f, 0.0f, panelLabelWidth, panelLabelHeight, flyPanel);
        ViewFactory.setFrame(panelLabelWidth, 0.0f, panelLabelWidth, panelLabelHeight, bottomBar2);
        ViewFactory.setFrame(panelMargin, 0.0f, (width - panelMargin) - buttonSize, height, eislineImage);
        ViewFactory.setFrame((width - baseSize) / 2.0f, baseSize + margin, baseSize, baseSize, centerImage);
        float centerTipSize = 0.2f * height;
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTipSize * 0.3f * 0.5f);
        // The tip is wide enough for the wider of the two hint strings plus four margins. It is
        // never narrower than its own height, which is 20% of the view.
        float tipMin = Math.max(centerTipSize, UiUtils.measureTextWidth(tipText, getString(R.string.rcHlTipText_H)));
        float tipTextSize = Math.max(centerTipSize, UiUtils.measureTextWidth(tipText, getString(R.string.rcHlTipText_L)));
        float tipWidth = Math.max(tipMin + (4.0f * margin), tipTextSize + (4.0f * margin));
        ViewFactory.setFrame((width - tipWidth) / 2.0f, (height - centerTipSize) / 2.0f, tipWidth, centerTipSize, tipText);
        UiUtils.setRoundBackground(0xFF060608, 2, -1, centerTipSize * 0.15f, tipText);
        layoutBar(width, height);
    }

    public final void updateStatusText() {
        StringBuilder stringBuilder = new StringBuilder();
        // The counter wraps to 0..99 so the prefix stays short. detectIndex keeps growing.
        stringBuilder.append(String.format(Locale.ENGLISH, "(%d) ", detectIndex++ % 100));
        stringBuilder.append(String.format(Locale.ENGLISH, "TCP:[%s]   ", deviceManager.isPrepared() ? "\u8fde\u63a5" : "\u65ad\u5f00"));
        stringBuilder.append(String.format(Locale.ENGLISH, "UDP[%d]:[%dms]   ",
                CameraController.getInstance().getLastResult(),
                CameraController.getInstance().getRecvElapsedMillis()));
        stringBuilder.append(String.format(Locale.ENGLISH, "\u98de\u63a7[%d]:[%dms]", pendingCount, cmdSender2.getElapsedSinceRx()));
        statusText.setText(stringBuilder.toString());
    }

    public final void updateFlyInfoText() {
        String format = String.format(Locale.ENGLISH, "\u822a\u70b9[%d]:%d / %d  submitType:%d  RC:%d/%d   upflyDur:%4dms",
                altitudeIndex, counterK2, gpsManager.getPointCount(), barSid, currentMode2, batteryLevel, frameDelta);
        statusText.setText(format);
    }

    @Override
    public void onMetaInfo(CameraDevice camInfo, byte[] data) {

    }

    /** The camera reports a gimbal. */
    public boolean isPtzSupported() {
        return deviceManager.isPtzEnabled();
    }

    public final void refreshPtzState() {
        // PTZ controls are enabled only when the fragment exists, video is not selected and the
        // device is prepared. Otherwise both setting views are hidden.
        boolean flag = gpsFragment != null && !gpsFragment.isVideoSel() && deviceManager.isPrepared();
        if (!flag) {
            settingView.setVisibility(View.GONE);
            settingViewOld.setVisibility(View.GONE);
        }

        if (gpsFragment != null) {
            gpsFragment.setPtzEnable(flag);
            //是否显示[P T H C]云台操作按钮
            gpsFragment.setPtzVisible(deviceManager.isLgcType() || isPtzSupported());
        }

    }

    @Override
    public void onPlayerStep(CameraDevice camInfo, lxAVPlayer.Ste state) {
        updateTopBar(1);
        playerState = state;
    }
    public FrameLayout playFrame;
    public FrameLayout mapFrame;
    public FrameLayout topFrame;
    public TextView flyInfoText = null;
    public TextView hintText = null;
    public int flyMode = 3;
    public String heightText = "N/A";
    public boolean onDisplay;

    public void updateTopBar(int frameType) {
        boolean connected = deviceManager.isReady();
        boolean panTiltReset = deviceManager.isStarted();
        boolean connectedPrepared = deviceManager.isPrepared();
        int systemStatus = cmdSender2.getSystemStatus();
        boolean headless = cmdSender2.isHeadless();
        int ptzFault = systemStatus == 1 ? 1 : 0;
        int inAir = systemStatus == 2 ? 1 : 0;
        int onGround = systemStatus == 3 ? 1 : 0;
        int takeoffFault = systemStatus == 4 ? 1 : 0;
        int unknownStatus = cmdSender2.isFlowValid() && cmdSender2.isLidarValid() ? 0 : 1;
        boolean needCalibration = !cmdSender2.isVisionValid();
        boolean notObstacle;
        if (cmdSender2.getSensorMode() != 3) {
            notObstacle = true;
        } else {
            notObstacle = false;
        }
        boolean isObstacle;
        if (cmdSender2.getSensorMode() == 3) {
            isObstacle = true;
        } else {
            isObstacle = false;
        }
        boolean hasSignal;
        if (cmdSender2.getRssi() != 1) {
            hasSignal = true;
        } else {
            hasSignal = false;
        }
        boolean gpsFault = cmdSender2.getGpsFixType() == 1;
        boolean gpsRedundant = cmdSender2.getGpsFixType() == 2;
        int channelIndex = cmdSender2.getChannelIndex();
        cmdSender2.isPendingRead();
        cmdSender2.isPendingRead();
        boolean protocolConnected = commandQueue.isConnected();
        int channelLimit = 8;
        boolean batteryLow;
        if (protocolConnected) {
            // 飞控协议已连接时以飞控状态为准
            int flightState = commandQueue.flightStatus.getFlightMode() & 0xff;
            headless = flightState == 11;
            ptzFault = flightState == 3 ? 1 : 0;
            inAir = flightState == 4 ? 1 : 0;
            onGround = flightState == 5 ? 1 : 0;
            takeoffFault = flightState == 6 ? 1 : 0;
            unknownStatus = flightState != 9 && flightState != 10 ? 0 : 1;
            needCalibration = flightState == 8;
            notObstacle = commandQueue.flightStatus.isObstacleOff();
            isObstacle = commandQueue.flightStatus.isObstacleOn();
            hasSignal = commandQueue.flightStatus.hasSignal();
            batteryLow = commandQueue.flightStatus.getBatteryLevel() < 1;
            gpsFault = commandQueue.flightStatus.isGpsLost();
            gpsRedundant = commandQueue.flightStatus.isGpsOk();
            channelIndex = commandQueue.flightStatus.getSatellites();
            channelLimit = 7;
        } else {
            batteryLow = isObstacle;
        }
        // 后面的判断优先级更高,会覆盖前面的结果
        BarInfo info;
        // Checks run from lowest to highest priority; each later match overwrites info, so "not
        // connected" (Code1) always wins and Code24 only shows if nothing else matches.
        if (connected && panTiltReset) {
            info = findBarInfo(BarInfo.Code24);
        } else {
            info = null;
        }
        if (connectedPrepared && hasDevice && notObstacle) {
            info = findBarInfo(BarInfo.Code22);
        }
        if (connectedPrepared && hasDevice && isObstacle) {
            info = findBarInfo(BarInfo.Code23);
        }
        if (headlessMode) {
            info = findBarInfo(BarInfo.Code17);
        }
        if (headless) {
            info = findBarInfo(BarInfo.Code16);
        }
        if (ptzFault != 0) {
            info = findBarInfo(BarInfo.Code15);
        }
        if (inAir != 0) {
            info = findBarInfo(BarInfo.Code14);
        }
        if (onGround != 0) {
            info = findBarInfo(BarInfo.Code13);
        }
        if (takeoffFault != 0) {
            info = findBarInfo(BarInfo.Code12);
        }
        if (gpsFault) {
            info = findBarInfo(BarInfo.Code11);
        }
        if (notObstacle && hasSignal) {
            info = findBarInfo(BarInfo.Code10);
        }
        if (channelIndex < channelLimit && !hasSignal) {
            info = findBarInfo(BarInfo.Code9);
        }
        if (gpsRedundant) {
            info = findBarInfo(BarInfo.Code5);
        }
        if (notObstacle && batteryLow) {
            info = findBarInfo(BarInfo.Code4);
        }
        if (unknownStatus != 0) {
            info = findBarInfo(BarInfo.Code3);
        }
        if (needCalibration) {
            info = findBarInfo(BarInfo.Code2);
        }
        if (!connected) {
            info = findBarInfo(BarInfo.Code1);
        }
        // findBarInfo returns null for an unknown key, and a null result leaves the top bar as it
        // was.
        if (info != null) {
            try {
                final String sid = getString(info.sid);
                FrgmGpsCtrl fragment = gpsFragment;
                if (fragment != null) {
                    // The bar image (rid) is used only when connected and started; otherwise the
                    // fixed background is shown with the message text. A failing string lookup is
                    // swallowed and leaves the bar unchanged.
                    fragment.setNoLinkText(sid, connected && panTiltReset ? info.rid : com.mjx.deercgo.R.mipmap.topbg_1);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onActionRequested(lxSettingViewOld old, lxSettingViewOld.ActionType item) {
        CameraDevice.CmdCallback nil = CameraDevice.CmdCallback.eNil;
        CameraDevice.CmdCallback param;
        switch (item) {
            case eFormat:
                getPromitView().showWithTipColor(getString(com.mjx.deercgo.R.string.promitview_title),
                        getString(com.mjx.deercgo.R.string.set_SdFormatTip),
                        getString(com.mjx.deercgo.R.string.promitview_cancel),
                        getString(com.mjx.deercgo.R.string.promitview_determine), -1L, new com.almeDor.PromitListener() {
                    @Override
                    public void onResult(lxPromitView view, com.almeDor.PromitResult result) {
                        if (result == com.almeDor.PromitResult.Ok) {
                            view.hide();
                            int ret = deviceManager.formatSdCard();
                            // The settings panel is hidden only on a positive result; on failure
                            // it stays open.
                            if (ret > 0) {
                                settingView.setVisibility(View.GONE);
                            }
                            String.format(Locale.ENGLISH, "SD\u5361\u683c\u5f0f\u5316: ret = 0x%08x",
                                    Integer.valueOf(ret));
                        }
                    }

                    @Override
                    public void onShow(lxPromitView view, TextView textView) {}
                });
                param = nil;
                break;
            case ePhoto:
                {
                    takePhoto(true);
                    param = nil;
                    break;
                }
            case eRecode:
                {
                    FrgmGpsCtrl fragment = gpsFragment;
                    if (fragment != null) {
                        fragment.toggleVideo(1);
                    }
                    param = nil;
                    break;
                }
            case eSd4K:
                param = CameraDevice.CmdCallback.eVideo4K;
                break;
            case eSd2_5K:
                param = CameraDevice.CmdCallback.eVideo2p5K;
                break;
            case eEffBlackWhite:
                param = CameraDevice.CmdCallback.eEffBlackWhite;
                break;
            case eEffOvercast:
                param = CameraDevice.CmdCallback.eEffOvercast;
                break;
            case eEffSunny:
                param = CameraDevice.CmdCallback.eEffSunny;
                break;
            case eEffHighcontrast:
                param = CameraDevice.CmdCallback.eEffHighcontrast;
                break;
            case eEffNostalgia:
                param = CameraDevice.CmdCallback.eEffNostalgia;
                break;
            case eEffNomal:
                param = CameraDevice.CmdCallback.eEffNomal;
                break;
            default:
                param = nil;
                break;
        }
        // Photo, record and format are handled directly; only items that map to a camera Param
        // reach setParam.
        if (param != nil) {
            deviceManager.setParam(param, null);
            Objects.toString(param);
        }
    }

    /**
     * 启动命令线程
     */
    public final void startCommandThread() {
        // Stopping first keeps at most one sender thread; cmdSender is always null afterwards, so
        // a new thread is always started.
        stopCommandThread();
        if (cmdSender == null) {
            cmdSender = new SendThread();
            cmdSender.start();
        }
    }

    public final void setupLabel(TextView label, float left, float top, float width, float height) {
        UiUtils.setTextColors(this, label, Color.WHITE, 0xff666666);
        // The x position is left multiplied by width (left 2, width 100 gives 200), while top is
        // used as given.
        ViewFactory.setFrame(left * width, top, width, height, label);
        label.setBackgroundColor(0xff333333);
    }

    @Override
    public void onSdkTypeChanged(PlayerManager.SdkType sdkType) {
        Objects.toString(sdkType);
        if (gpsFragment != null) gpsFragment.onTelemetry(sdkType);
    }

    /**
     * 停止命令发送线程
     */
    public final void stopCommandThread() {
        if (cmdSender != null) {
            // Clearing the flag and interrupting lets a thread that is sleeping or waiting exit at
            // once; the field is dropped so later calls build a fresh thread.
            cmdSender.enabled = false;
            cmdSender.interrupt();
            cmdSender = null;
        }
    }

    public void resetGpsState() {
        isPtzEnabled = true;
        firstFlyTime = 0L;
        lastGpsTime = 0L;
    }

    @Override
    public void onUpdate(HyGpsProProtocol protocol) {
        if (commandQueue.isConnected()) return;   // every caller takes the FlightProtocol path first; HY is the fallback
        // Protocol updates can arrive off the main thread, and views may only be touched on the
        // main thread.
        if (UiUtils.isMainThread()) {
            updateFlyState();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActGpsCtrl.runProtocolUpdate(ActGpsCtrl.this);
            }
        });
    }

    public final void exitCircleMode(lxVTextBtn1 circleBtn) {
        if (commandQueue.isConnected()) {
            if (circleBtn != null) circleBtn.setChecked(false);
            // Without the flight protocol nothing is sent; exitRequested is only recorded and the
            // button stays as it is.
            queueCountEvent("\u9000\u51fa\u73af\u7ed5", FlightProtocol.CommandType.ExitCircle, commandQueue.buildExitCircle(circleState));
            return;
        }
        exitRequested = true;
    }

    /**
     * 根据设备连接状态
     */
    public void refreshMode(boolean connected) {
        // gpsFragment must already exist; it is used here without a null check.
        gpsFragment.setSliderPanel(deviceManager.isPrepared() && connected);
        final boolean isDel = cmdSender2.getThrottleMode() == 0;
        // The throttle state comes from the flight protocol while it is connected; otherwise it is
        // true only when the older protocol reports throttle mode 0.
        updateFragmentMap(commandQueue.isConnected() ? commandQueue.flightStatus.isThrottleDefault() : isDel);
        updateFragmentGps(connected);
    }

    @Override
    public void onBitrateSelected(lxSettingViewOld old, int value) {}

    /**
     * 开关跟随
     */
    public final void exitFollowMode(lxVTextBtn1 followBtn) {
        // Local follow state is cleared even when no command can be sent.
        exitRequested = true;
        followEnabled = false;
        backPressed = false;
        if (followBtn != null) followBtn.setChecked(false);
        if (commandQueue.isConnected()) {
            queueCountEvent("\u9000\u51fa\u8ddf\u968f", FlightProtocol.CommandType.ExitFollow, commandQueue.buildExitFollow(circleState));
        }
    }

    /** HY telemetry carries no distance: the line keeps the last one and adds the speed. */
    public final void updateTelemetry(float speed, float altitude, float climbRate, float gpsAccuracy) {
        boolean isMetric = flySetView.getIsMetric();
        setFlyInfoWithSpeed(null, String.format(Locale.ENGLISH, "%.0f%s", Float.valueOf(lxFlySetView.toDisplayAltitude(isMetric, altitude)), lxFlySetView.distanceUnitSuffix(isMetric)),
                String.format(Locale.ENGLISH, "%.1f%s/s", Float.valueOf(lxFlySetView.toDisplayAltitude(isMetric, speed)), lxFlySetView.distanceUnitSuffix(isMetric)), null);
    }

    public final void updateFlyInfo(float distance, float height, float speed, float voltage) {
        boolean isMetric = flySetView.getIsMetric();
        Locale locale = Locale.ENGLISH;
        setFlyInfo(String.format(locale, "%.0f%s", Float.valueOf(lxFlySetView.toDisplayAltitude(isMetric, distance)), lxFlySetView.distanceUnitSuffix(isMetric)),
                String.format(locale, "%.0f%s", Float.valueOf(lxFlySetView.toDisplayAltitude(isMetric, height)), lxFlySetView.distanceUnitSuffix(isMetric)),
                String.format(locale, "%.1f%s/s", Float.valueOf(lxFlySetView.toDisplayAltitude(isMetric, speed)), lxFlySetView.distanceUnitSuffix(isMetric)),
                String.format(locale, "%.2fv", Float.valueOf(voltage)));
    }

    @Override
    public void onMenuClose(boolean hidden) {
        if (gpsFragment != null) {
            try {
                // commit() throws IllegalStateException once the activity state is saved. That is
                // swallowed, and onSettingPanelChanged is then skipped.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (hidden) {
                    transaction.hide(gpsFragment);
                } else {
                    transaction.show(gpsFragment);
                }
                transaction.commit();
                updateMapButtons(hidden);
            } catch (Exception ignored) {
            }
        }
    }

    public final void exitHeadless(lxVTextBtn1 headlessBtn) {
        cmdRunning = false;
        if (headlessBtn != null) headlessBtn.setChecked(false);
        if (commandQueue.isConnected()) {
            FlightProtocol.CommandType cmdType = FlightProtocol.CommandType.SetCmd;
            // The value 1 command is queued on a timer first, then value 0 is queued three times,
            // and the queue sends them in that order. Without the flight protocol only the local
            // flag is cleared.
            queueTimedEvent("\u9000\u51fa\u65e0\u5934", 200L, 2, cmdType, commandQueue.buildSetCmd((byte) 1, circleState));
            sendCommand("\u9000\u51fa\u65e0\u5934", 3, cmdType, commandQueue.buildSetCmd((byte) 0, circleState));
            return;
        }
        headlessMode = false;
    }

    public final void setFlyInfo(String distance, String height, String speed, String voltage) {
        // An empty or null value keeps the last shown value, which starts as "N/A".
        if (!TextUtils.isEmpty(distance)) {
            this.distanceText = distance;
        }
        if (!TextUtils.isEmpty(height)) {
            this.heightText = height;
        }
        if (!TextUtils.isEmpty(speed)) {
            this.speedText = speed;
        }
        // %-7s pads each value to at least 7 characters so the columns stay put. "12m" and "5m"
        // give "D 12m     H 5m     ", with the height label at index 10.
        String text = String.format(Locale.ENGLISH, "D %-7s H %-7s", this.distanceText, this.heightText);
        Spannable spannable = new SpannableStringBuilder(text);
        int distanceLabelStart = text.indexOf("D ");
        int distanceValueStart = distanceLabelStart + 2;
        // Positions come from indexOf, so a value must not contain the text "H "; otherwise the
        // spans land on the wrong characters.
        int heightLabelStart = text.indexOf("H ");
        int heightValueStart = heightLabelStart + 2;
        // 标签用小号灰色字,数值用大号字
        spannable.setSpan(new AbsoluteSizeSpan(30), distanceLabelStart, distanceValueStart, 18);
        spannable.setSpan(new AbsoluteSizeSpan(50), distanceValueStart, heightLabelStart, 18);
        spannable.setSpan(new AbsoluteSizeSpan(30), heightLabelStart, heightValueStart, 18);
        spannable.setSpan(new AbsoluteSizeSpan(50), heightValueStart, text.length(), 18);
        spannable.setSpan(new ForegroundColorSpan(-6710887), distanceLabelStart, distanceValueStart, 34);
        spannable.setSpan(new ForegroundColorSpan(-6710887), heightLabelStart, heightValueStart, 34);
        flyInfoText.setText(spannable);
    }

    @Override
    public boolean onMirror(boolean mirror, boolean sendToDevice) {
        boolean softMirror = deviceManager.isSoftMirror();
        boolean result = true;
        // Soft mirror flips the picture locally and saves the choice; it returns false only when
        // there is no view to flip.
        if (softMirror) {
            lxEglView view = eglView;
            if (view != null) {
                view.setMirror(mirror, mirror);
                eglView.requestRender();
                PrefStore.put(this, "eMirrorStateKey", mirror);
                return true;
            }
            return false;
        }
        lxEglView view = eglView;
        if (view != null) {
            // In device mirror mode the local flip is reset so the image is not mirrored twice.
            view.setMirror(false, false);
        }
        // Returns false only when sendToDevice is true and the device returns 0 or less; with
        // sendToDevice false nothing is sent and true is returned.
        return sendToDevice && deviceManager.setMirror(mirror) <= 0 ? false : result;
    }

    public BarInfo findBarInfo(String key) {
        if (barInfoMap.containsKey(key)) {
            return barInfoMap.get(key);
        }
        return null;
    }

    public final void setFlyInfoBold(String distance, String height, String speed, String voltage) {
        if (!TextUtils.isEmpty(distance)) {
            this.distanceText = distance;
        }
        if (!TextUtils.isEmpty(height)) {
            this.heightText = height;
        }
        if (!TextUtils.isEmpty(speed)) {
            this.speedText = speed;
        }
        String text = String.format(Locale.ENGLISH, "D:%-7s H:%-7s H.S:%-7s", this.distanceText, this.heightText, this.speedText);
        Spannable spannable = new SpannableStringBuilder(text);
        // StyleSpan(1) is bold. Only the label letters are bolded: "D", "H" and the three
        // characters "H.S".
        spannable.setSpan(new StyleSpan(1), 0, text.indexOf("D:") + 1, 18);
        spannable.setSpan(new StyleSpan(1), text.indexOf("H:"), text.indexOf("H:") + 1, 18);
        spannable.setSpan(new StyleSpan(1), text.indexOf("H.S:"), text.indexOf("H.S:") + 3, 18);
        flyInfoText.setText(spannable);
    }

    @Override
    public boolean onCtrlStop() {
        return false;
    }

    /**
     * 设备状态回调
     */
    @Override
    public void onStateChange(CameraDevice src, CameraDevice.CmdResult state) {
        if (src == null) return;
        Objects.toString(src.getState());
        Objects.toString(state);
        CameraDevice.CmdResult ed = CameraDevice.CmdResult.Ed;
        if (state == ed) {
            commandQueue.ptzState.step = 0;
            // The device is released first, then the UI falls back to its disconnected state.
            src.release();
            deviceManager.startPreview();
            setGpsFragmentState(false);
            stopRecordingIfRunning();
            gpsManager.clear();
            showPtzView(isMode(ViewMode.Play));
            settingView.setDelayingCache(src.getPreviewWidth(), src.getPreviewHeight());
            settingViewOld.setCacheValue(src.getPreviewWidth(), src.getPreviewHeight());
            if (gpsFragment != null) gpsFragment.showTakeoffBtn(deviceManager.isAvailable());
            // the GPS controls follow the link as on resume, so a screen opened before it takes taps
            if (gpsFragment != null) gpsFragment.setGpsEnabled(deviceManager.isGpsSupported() || isReady());
        } else if (state == CameraDevice.CmdResult.Dis) {
            lastError = -1;
        }
        if (state == ed || state == CameraDevice.CmdResult.Dis) {
            updateTopBar(0);
            refreshPtzState();
        }
        // The fragment is reset only when the state actually changes, so repeated reports of the
        // same state do nothing here.
        if (connectionInfo != state) {
            connectionInfo = state;
            autoRetry = true;
            if (state == CameraDevice.CmdResult.Dis) {
                // On disconnect the recording indicator is stopped before the full reset.
                FrgmBasic fragment = gpsFragment;
                if (fragment != null && fragment.isShowing())
                    gpsFragment.setVideoRecording(false, 3);
            }
            FrgmBasic fragment = gpsFragment;
            if (fragment != null && fragment.isShowing())
                gpsFragment.resetAll();
        }
    }

    public final void setFlyInfoWithSpeed(String distance, String height, String speed, String voltage) {
        if (!TextUtils.isEmpty(distance)) {
            this.distanceText = distance;
        }
        if (!TextUtils.isEmpty(height)) {
            this.heightText = height;
        }
        if (!TextUtils.isEmpty(speed)) {
            this.speedText = speed;
        }
        String text = String.format(Locale.ENGLISH, "D %-7s H %-7s HS %-7s", this.distanceText, this.heightText, this.speedText);
        Spannable spannable = new SpannableStringBuilder(text);
        int distanceLabelStart = text.indexOf("D ");
        int distanceValueStart = distanceLabelStart + 2;
        int heightLabelStart = text.indexOf("H ");
        int heightValueStart = heightLabelStart + 2;
        // "HS " does not contain "H ", so the height lookup still finds the height label.
        int speedLabelStart = text.indexOf("HS ");
        int speedValueStart = speedLabelStart + 3;
        spannable.setSpan(new AbsoluteSizeSpan(30), distanceLabelStart, distanceValueStart, 18);
        spannable.setSpan(new AbsoluteSizeSpan(50), distanceValueStart, heightLabelStart, 18);
        spannable.setSpan(new AbsoluteSizeSpan(30), heightLabelStart, heightValueStart, 18);
        spannable.setSpan(new AbsoluteSizeSpan(50), heightValueStart, speedLabelStart, 18);
        spannable.setSpan(new AbsoluteSizeSpan(30), speedLabelStart, speedValueStart, 18);
        spannable.setSpan(new AbsoluteSizeSpan(50), speedValueStart, text.length(), 18);
        spannable.setSpan(new ForegroundColorSpan(-6710887), distanceLabelStart, distanceValueStart, 34);
        spannable.setSpan(new ForegroundColorSpan(-6710887), heightLabelStart, heightValueStart, 34);
        spannable.setSpan(new ForegroundColorSpan(-6710887), speedLabelStart, speedValueStart, 34);
        flyInfoText.setText(spannable);
    }

    @Override
    public void onStickHold(boolean locked) {
        controller.setGyroEnabled(locked);
        if (locked) {
            // 锁定为当前的横屏方向
            setRequestedOrientation(((WindowManager) getSystemService("window")).getDefaultDisplay().getRotation() == 3
                    ? 8 : 0);
            return;
        }
        setRequestedOrientation(11);
    }

    /**
     * Queues a counted command for the sender thread; it is not sent on the calling thread.
     */
    public final void sendCommand(String name, int count, Object tag, byte[] data) {
        Dimensions cmd = new Dimensions(Dimensions.TransferMode.Count, tag);
        cmd.update(count, Dimensions.defaultLimit, name, data, null);
        // The pending list is shared with the sender thread, so every add must hold its lock.
        synchronized (SendThread.getPending(cmdSender)) {
            SendThread.getPending(cmdSender).add(cmd);
        }
    }

    /** True while the sender still queues a command of this type (null: any command). */
    public final boolean hasPending(FlightProtocol.CommandType type) {
        if (cmdSender == null) return false;
        synchronized (SendThread.getPending(cmdSender)) {
            for (Object item : SendThread.getPending(cmdSender)) {
                if (type == null || type.equals(((Dimensions) item).payload)) return true;
            }
        }
        return false;
    }

    public final void showCalibrationWindow(int type, String title, String message, com.velneRia.OnCalibrationCloseListener callback) {
        // Without an anchor view the popup cannot be placed, so nothing is shown.
        if (bottomLayout == null) {
            return;
        }
        ViewGroup group = (FrameLayout) getLayoutInflater().inflate(com.mjx.deercgo.R.layout.lx_confirm_window, null);
        lxCalibrationView view = new lxCalibrationView(this);
        group.addView(view);
        view.setContentWithCallback(type, title, message, callback);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        // The popup is half the screen high and twice as wide as high. A screen of 2340x1080 gives
        // a popup of 1080x540.
        float popupHeight = 0.5F * screenHeight;
        float popupWidth = 1000.0F * popupHeight / 500.0F;
        ViewFactory.setFrame(0.0F, 0.0F, popupWidth, popupHeight, view);
        (this.tipPopup = new PopupWindow(group, (int) popupWidth, (int) popupHeight))
                .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        this.tipPopup.setFocusable(true);
        this.tipPopup.setOutsideTouchable(true);
        this.tipPopup.update();
        this.tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {}
        });
        // 居中显示在屏幕上
        this.tipPopup.showAsDropDown(bottomLayout, (int) (screenWidth - popupWidth) / 2,
                (int) (-screenHeight + (screenHeight - popupHeight) / 2.0F));
    }

    @Override
    public void onVrMode(boolean enabled) {
        lxEglView view = eglView;
        if (view != null) {
            view.setVr3d(enabled);
        }
    }

    @Override
    public void onSwitchToggled(lxSettingView view, boolean enabled) {
        int ret = deviceManager.setParam(CameraDevice.CmdCallback.eStEis, enabled);
        String.format(Locale.ENGLISH, "EIS\u5f00\u5173\u8bbe\u7f6e:0x%08x  %d", Integer.valueOf(ret),
                Integer.valueOf(enabled ? 1 : 0));
    }

    public final void sendCommandWithCallback(String name, int count, Object tag, byte[] data, Callback callback) {
        Dimensions cmd = new Dimensions(Dimensions.TransferMode.Count, tag);
        cmd.update(count, Dimensions.defaultLimit, name, data, callback);
        synchronized (SendThread.getPending(cmdSender)) {
            SendThread.getPending(cmdSender).add(cmd);
        }
    }

  // 弹窗锚点
  public ViewGroup anchorView = null;

    public final void showConfirmWindow(
            final int iconResId,
            final String titleText,
            String confirmText,
            String specialPrefix,
            String message,
            final String cancelText,
            final int cancelColor,
            com.velneRia.ConfirmActionListener listener) {
        ViewGroup confirmLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxConfirmView confirmDelayView = new lxConfirmView(this);
        confirmLayout.addView(confirmDelayView);
        confirmDelayView.showBottomText(iconResId, titleText, confirmText, specialPrefix, message, cancelText, cancelColor);
        confirmDelayView.setCallback(listener);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        // 计算视图尺寸
        float viewHeight = Math.min(screenHeight * 0.6f, 600);
        float viewWidth = viewHeight * 1000f / 640f;
        ViewFactory.setFrame(0, 0, viewWidth, viewHeight, confirmDelayView);
        // 创建popupWindow
        confirmPopup = new PopupWindow(confirmLayout, (int) viewWidth, (int) viewHeight);
        // Dismissing on outside touch relies on a background drawable being set. A transparent one
        // leaves the layout's own look unchanged.
        confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        // Every dismissal, by a button or an outside touch, clears the battery-low flag. It also
        // forwards to the H5 page when the menu is open. The other two confirm-style popups repeat
        // this.
        confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(getBatteryLow(ActGpsCtrl.this)) {
                    setBatteryLow(ActGpsCtrl.this, false);
                }
                if(getIsMenuOpen(ActGpsCtrl.this)) {
                    forwardH5(ActGpsCtrl.this);
                }
            }
        });
        // showAsDropDown offsets count from just below the anchor. The y offset lifts the popup a
        // full screen height, then lowers it by half the free space, which centres it. Example: a
        // 1080 px screen and a 600 px view give y = -1080 + 240 = -840. The x value is cast before
        // halving, so (2340 - 937.5) becomes 1402, then 701.
        confirmPopup.showAsDropDown(anchorView, (int)(screenWidth-viewWidth) / 2, (int) (-screenHeight + (screenHeight - viewHeight) / 2.f));
    }

    @Override
    public boolean onSwitchRequest(boolean bShow) {
        return true;
    }

    @Override
    public void onMediaEvent(final CameraDevice streamPlay, final CameraDevice.DeviceStatus devState) {
        // Both setting views must exist before media events arrive, since either one being null
        // throws here.
        settingView.updateStorage(devState);

        settingViewOld.updateStreamInfo(devState);
    }

    public final void queueCountEvent(String command, Object deviceId, byte[] bytes) {
        Dimensions dm = new Dimensions(Dimensions.TransferMode.Count, deviceId);
        dm.update(Dimensions.defaultRetries, Dimensions.defaultLimit, command, bytes, null);
        // The pending list serves as its own lock, so this add doesn't interleave with other code
        // locking the same list. This helper uses Count mode with the default retry count and
        // limit.
        synchronized (SendThread.getPending(cmdSender)) {
            SendThread.getPending(cmdSender).add(dm);
        }
    }

    public final void showCtrlPointTipWindow(com.velneRia.ConfirmActionListener listener) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        float viewHeight = Math.min(screenHeight * 0.6f, 600f);
        float viewWidth = viewHeight * 980f / 620f;
        float topHeight = viewHeight * 0.28f;
        ViewGroup confirmLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxConfirmView confirmView = new lxConfirmView(this);
        confirmLayout.addView(confirmView);

        // 第二行起标红
        String tipText = getString(R.string.confirm_view_ctrl_point_tip2);
        SpannableString tipSpan = new SpannableString(tipText);
        // The tip string must contain a line break, or indexOf returns -1 and setSpan throws.
        // Everything from the break to the end is red.
        int lineBreak = tipText.indexOf("\n");
        tipSpan.setSpan(new ForegroundColorSpan(Color.RED), lineBreak, tipSpan.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

        // "*1"、"*2" 替换为图标
        int[] icons = {R.mipmap.ctrl_s_icon, R.mipmap.tipsappctl_s_icon};
        String bottomText = getString(R.string.confirm_view_ctrl_botm);
        SpannableString bottomSpan = new SpannableString(bottomText);
        // Three top heights are 0.84 of the view, so each icon is 8% of the view height. A 600 px
        // view gives 48 px squares.
        float iconSize = (viewHeight - topHeight - topHeight * 2.0f) * 0.5f;
        for (int i = 0; i < 2; i++) {
            String star = String.format(Locale.ENGLISH, "*%d", i + 1);
            // Both "*1" and "*2" must occur in the text, or setSpan gets a negative start and
            // throws. Each marker is replaced by the icon at the same position in the icons array.
            int index = bottomText.indexOf(star);
            Bitmap iconBmp = BitmapFactory.decodeResource(getResources(), icons[i]);
            int size = (int) iconSize;
            iconBmp = IconSpan.scaleBitmap(iconBmp, size, size);
            bottomSpan.setSpan(new IconSpan(this, iconBmp), index, index + star.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        }
        confirmView.showWithSpannable(R.mipmap.tipsappctl_rl_top, getString(R.string.confirm_view_ctrl_point_tip1), tipSpan,
                getString(R.string.confirm_view_ctrl_point_slider), bottomSpan, listener);
        ViewFactory.setFrame(0, 0, viewWidth, viewHeight, confirmView);
        confirmPopup = new PopupWindow(confirmLayout, (int) viewWidth, (int) viewHeight);
        confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(getBatteryLow(ActGpsCtrl.this)) {
                    setBatteryLow(ActGpsCtrl.this, false);
                }
                if(getIsMenuOpen(ActGpsCtrl.this)) {
                    forwardH5(ActGpsCtrl.this);
                }
            }
        });
        confirmPopup.showAsDropDown(anchorView, (int)(screenWidth-viewWidth) / 2, (int) (-screenHeight + (screenHeight - viewHeight) / 2.f));
    }

    @Override
    public boolean isCtrlEnabled() {
        PlayerManager manager = deviceManager;
        // With no manager, the device counts as not connected.
        return manager != null && manager.isConnected();
    }

    @Override
    public void onAccelerate(float x, float y) {
        FrgmGpsCtrl fragment = gpsFragment;
        if(fragment != null && fragment.isGravityCtrl()) {
            // Rotation 3 is reverse landscape, so both axes are negated to give the same signs as
            // the other landscape. All other rotations pass through unchanged.
            int rotation = ((WindowManager) getSystemService("window")).getDefaultDisplay().getRotation();
            if(rotation == 3) {
                x = -x;
                y = -y;
            }
            Locale locale = Locale.ENGLISH;
            String.format(locale, "onAccelerateCallback 0: %3d %4.1f %4.1f", rotation, x, y);
            // 忽略 (-1, 1) 范围内的抖动
            float offsetX = -((y < 1.0f && y > -1.0f ? 0.0f : y) * 10.0f);
            float offsetY = (x < 1.0f && x > -1.0f ? 0.0f : x) * 10.0f;
            String.format(locale, "onAccelerateCallback 1: %4.1f %4.1f %4.1f", 50.0f, offsetX, offsetY);
            gpsFragment.setGravityPosition(50.0f - offsetX, 50.0f - offsetY);
        }
    }

    /**
     * Same as queueCountEvent, but the caller supplies the retry count and the limit (times).
     */
    public final void queueTimedEvent(String command, long times, int maxRetry, Object deviceId, byte[] bytes) {
        Dimensions dm = new Dimensions(Dimensions.TransferMode.Count, deviceId);
        dm.update(maxRetry, times, command, bytes, null);
        synchronized (SendThread.getPending(cmdSender)) {
            SendThread.getPending(cmdSender).add(dm);
        }
    }

    public final void showCtrlSetWindow(lxCtrlSetView.OnModeListener listener) {
        ViewGroup ctrlSetLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxCtrlSetView ctrlSetView = new lxCtrlSetView(this);
        ctrlSetLayout.addView(ctrlSetView);
        ctrlSetView.listener = listener;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        float viewHeight = Math.min(screenHeight * 0.8f, 800f);
        // Height is 80% of the screen, capped at 800 px, with a 1560:915 ratio.
        float viewWidth = viewHeight * 1560f / 915f;
        // 宽度超出屏幕时按宽度缩放
        if(viewWidth >= screenWidth) {
            viewWidth = screenWidth * 0.8f;
            viewHeight = 915f * viewWidth / 1560f;
        }
        ViewFactory.setFrame(0, 0, viewWidth, viewHeight, ctrlSetView);
        confirmPopup = new PopupWindow(ctrlSetLayout, (int) viewWidth, (int) viewHeight);
        confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(getBatteryLow(ActGpsCtrl.this)) {
                    setBatteryLow(ActGpsCtrl.this, false);
                }
                if(getIsMenuOpen(ActGpsCtrl.this)) {
                    forwardH5(ActGpsCtrl.this);
                }
            }
        });
        confirmPopup.showAsDropDown(anchorView, (int)(screenWidth-viewWidth) / 2, (int) (-screenHeight + (screenHeight - viewHeight) / 2.f));
    }

    @Override
    public long getRecordTime() {
        // Returns elapsed recording ms only while getRecState() is 2. It returns -1 otherwise, or
        // when there is no view.
        return eglView != null ? (eglView.getRecState() == 2 ? eglView.getRecTimeMs() : -1L) : -1L;
    }

    /**
     * Uses the default retry count with a limit supplied by the caller.
     */
    public final void queueEvent(String command, long times, Object deviceId, byte[] bytes) {
        TextUtils.isEmpty(command);
        Dimensions dm = new Dimensions(Dimensions.TransferMode.Count, deviceId);
        dm.update(Dimensions.defaultRetries, times, command, bytes, null);
        synchronized (SendThread.getPending(cmdSender)) {
            SendThread.getPending(cmdSender).add(dm);
        }
    }

    public final void updateCalibrationTip(int state) {
        // A repeated state is ignored so the popup isn't rebuilt. calibrationState starts at -1,
        // so the first call goes through unless it also passes -1.
        if(calibrationState == state) {
            return;
        }
        calibrationState = state;
        // Only the low two bits decide. Both clear hides the tip, and state 2 shows the vertical
        // tip. Any other value with a low bit set, such as 1 or 3, shows the horizontal tip.
        if((state & 3) == 0) {
            if(tipPopup != null && tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
        } else {
            boolean vertical = state == 2;
            // Any tip on screen is dismissed before the new one is shown, so only one stays
            // visible.
            if(tipPopup != null && tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            showCalibrationWindow(vertical ? R.mipmap.tipcalib_v_icon : R.mipmap.tipcalib_h_icon, null,
                    getString(vertical ? R.string.calibration_v_tp2 : R.string.calibration_h_tp2),
                    new com.velneRia.OnCalibrationCloseListener() {
                        @Override
                        public void onClose(lxCalibrationView view, int result) {
                            // Closing the calibration view dismisses the popup returned by
                            // getPopupMain.
                            getPopupMain(ActGpsCtrl.this).dismiss();
                        }
                    });
        }
    }

    @Override
    public PointF getSeekPositions() {
        // Without a detector the threshold is (0, 0).
        if(gestureDetector != null) {
            lxGesture gesture = gestureDetector;
            return new PointF(gesture.mThresholdV1, gesture.mThresholdV2);
        }
        return new PointF(0.0f, 0.0f);
    }

    @Override
    public void onEisIndexSelected(lxSettingView view, int iso) {
        int result = deviceManager.setParam(CameraDevice.CmdCallback.eStExpISO, iso);
        String.format(Locale.ENGLISH, "ISO\u8bbe\u7f6e:0x%08x  %d", result, iso);
    }

    // 返航、降落状态，禁用飞机跟随和兴趣点以及无头模式
    public final boolean checkModeSwitchAllowed() {
        if(commandQueue.isConnected()) {
            // 11: 降落中, 3: 返航中
            if(commandQueue.flightStatus.getFlightMode() == 11) {
                UiUtils.showTip(this, getString(R.string.bar_state_Landing_notUse));
                return false;
            }
            if(commandQueue.flightStatus.getFlightMode() == 3) {
                UiUtils.showTip(this, getString(R.string.bar_state_returning_notUse));
                return false;
            }
        } else {
            // Without a flight-protocol connection, cmdSender2 decides instead. isCalibrated
            // blocks with the landing tip, and a nonzero error code blocks with the returning tip.
            if(cmdSender2.isCalibrated()) {
                UiUtils.showTip(this, getString(R.string.bar_state_Landing_notUse));
                return false;
            }
            if(cmdSender2.getErrorCode() != 0) {
                UiUtils.showTip(this, getString(R.string.bar_state_returning_notUse));
                return false;
            }
            double longitude = cmdSender2.getLongitude();
            double latitude = cmdSender2.getLatitude();
            GeoMath.LatLng2 currentLocation = gpsManager.getLocation();
            GeoMath.LatLng2 targetLocation = new GeoMath.LatLng2(latitude, longitude);
            if(currentLocation.isValid() && targetLocation.isValid()) {
                float distanceMeters = (float)GeoMath.distance(currentLocation, targetLocation);
                if(distanceMeters < 5.0F || distanceMeters > 30.0F) {
                    UiUtils.showTip(this, getString(R.string.set_tip_setfollowError1));
                    return false;
                }
            }
        }

        return true;
    }

    public final void showModeSelectWindow() {
        ViewGroup modeSelLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_modesel_window, null);
        FrameLayout mainView = modeSelLayout.findViewById(R.id.ActStPlayModeSelMainView);
        TextView titleText = modeSelLayout.findViewById(R.id.ModeSelViewTitleText);
        View topLene = modeSelLayout.findViewById(R.id.ModeSelViewTopLene);
        View midLene1 = modeSelLayout.findViewById(R.id.ModeSelViewMidLene1);
        View midLene2 = modeSelLayout.findViewById(R.id.ModeSelViewMidLene2);
        View midLene3 = modeSelLayout.findViewById(R.id.ModeSelViewMidLene3);

        lxVTextBtn1 ctrlBtn = modeSelLayout.findViewById(R.id.ModeSelViewCtrlBtn);
        ctrlBtn.selectListener = buttonListener;

        lxVTextBtn1 followBtn = modeSelLayout.findViewById(R.id.ModeSelViewFollowBtn);
        followBtn.selectListener = buttonListener;

        lxVTextBtn1 pointBtn = modeSelLayout.findViewById(R.id.ModeSelViewPointBtn);
        pointBtn.selectListener = buttonListener;

        lxVTextBtn1 headLessBtn = modeSelLayout.findViewById(R.id.ModeSelViewHeadlessBtn);
        headLessBtn.selectListener = buttonListener;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        boolean deviceReady = deviceManager.isReady();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        // Example at 1080 px high: the border is 21.6 and a button is 124, so three buttons plus
        // borders come to 415, capped at 380. The title takes 22% (83.6 px), and each button
        // becomes a square of the remaining 296.4 px.
        float borderWidth = 0.02f * screenHeight;
        float buttonSize = 122f * screenHeight / 1063f;
        float dialogHeight = Math.min(3 * buttonSize + 2 * borderWidth, 380f);
        float titleHeight = dialogHeight * .22f;
        buttonSize = dialogHeight - titleHeight;
        // Four square buttons sit side by side when the device is ready, three otherwise because
        // the ctrl button is hidden. At the example size that is 1185.6 or 889.2 px.
        float dialogWidth = buttonSize + buttonSize + (deviceReady ? buttonSize : 0) + buttonSize;

        String ctrlText = getString(R.string.act_stplay_modesel_ctrl);
        SpannableString specialPrefix = new SpannableString(ctrlText);
        String star = String.format(Locale.ENGLISH, "*%d", 1);
        // The ctrl text must contain "*1", which is replaced by an icon 12% of the button size.
        int index = ctrlText.indexOf(star);
        Bitmap iconBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.tipsappctl_s_icon);
        int i = (int) (buttonSize * .15f * 0.8f);
        iconBmp = IconSpan.scaleBitmap(iconBmp, i, i);
        specialPrefix.setSpan(new IconSpan(this, iconBmp), index, index + star.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        ctrlBtn.setImageText(R.mipmap.tipsappctl_nor, R.mipmap.tipsappctl_sel, specialPrefix, -1, 0xFF5F97ED);
        followBtn.setImageText(R.mipmap.tipsfollow_nor, R.mipmap.tipsfollow_sel
                , getString(R.string.act_stplay_modesel_follow), -1, 0xFF5F97ED);
        pointBtn.setImageText(R.mipmap.tipsround_nor, R.mipmap.tipsround_sel
                , getString(R.string.act_stplay_modesel_point), -1, 0xFF5F97ED);
        headLessBtn.setImageText(R.mipmap.tipnohead_nor, R.mipmap.tipnohead_sel
                , getString(R.string.act_stplay_modesel_headless), -1, 0xFF5F97ED);
        FrgmGpsCtrl.FunMode curFunMode = gpsFragment != null ? gpsFragment.getFunMode() : FrgmGpsCtrl.FunMode.Nil;
        ctrlBtn.setSelectTextstatus(false);
        ctrlBtn.setChecked(circleOn);
        followBtn.setChecked(curFunMode == FrgmGpsCtrl.FunMode.Follow);
        pointBtn.setChecked(curFunMode == FrgmGpsCtrl.FunMode.Point);
        headLessBtn.setChecked(headlessMode);
        // Tapping the ctrl text clears the confirm flag, hides the popup from getPopupThird and
        // resets state.
        ctrlBtn.setTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConfirmVisible(ActGpsCtrl.this, false);
                getPopupThird(ActGpsCtrl.this).dismiss();
                forwardResetState(ActGpsCtrl.this);
            }
        });
        ctrlBtn.setImgSel(.85f);
        ctrlBtn.setOffsetTextYScale(-0.1f * buttonSize, 1.8f);
        followBtn.setImgSel(.85f);
        followBtn.setOffsetTextY(-0.1f*buttonSize);
        pointBtn.setImgSel(.85f);
        pointBtn.setOffsetTextY(-0.1f*buttonSize);
        headLessBtn.setImgSel(.85f);
        headLessBtn.setOffsetTextY(-0.1f*buttonSize);

        // 设置view的大小
        ViewFactory.setFrame(0, 0, dialogWidth, dialogHeight, mainView);
        ViewFactory.setFrame(0, 0, dialogWidth, titleHeight, titleText);
        ViewFactory.setFrame(0, titleHeight, dialogWidth, 1, topLene);
        // When the device isn't ready, the ctrl button and its divider are GONE rather than
        // invisible, which matches the narrower width.
        int visibility1 = deviceReady ? View.VISIBLE : View.GONE;
        ctrlBtn.setVisibility(visibility1);
        midLene1.setVisibility(visibility1);
        midLene3.setVisibility(View.VISIBLE);
        headLessBtn.setVisibility(View.VISIBLE);
        // Buttons are laid out left to right from this offset. Each 1 px divider sits on the last
        // pixel of the button before it.
        float offset = 0;
        if(deviceReady) {
            ViewFactory.setFrame(offset, titleHeight, buttonSize, buttonSize, ctrlBtn);
            offset += buttonSize;
            ViewFactory.setFrame(offset - 1, titleHeight, 1, buttonSize, midLene1);
        }
        ViewFactory.setFrame(offset, titleHeight, buttonSize, buttonSize, followBtn);
        offset += buttonSize;
        ViewFactory.setFrame(offset - 1, titleHeight, 1, buttonSize, midLene2);
        ViewFactory.setFrame(offset, titleHeight, buttonSize, buttonSize, pointBtn);
        offset += buttonSize;
        ViewFactory.setFrame(offset - 1, titleHeight, 1, buttonSize, midLene3);
        ViewFactory.setFrame(offset, titleHeight, buttonSize, buttonSize, headLessBtn);
        // Title text is 40% of the title band high. Corners below are rounded at 7% of the dialog
        // height.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * .40f);

        // 设置圆角
        UiUtils.setRoundBackground(0xDD000000, 1, 0xFF999999, dialogHeight * .07f, mainView);

        //创建弹出窗口
        modeSelPopup = new PopupWindow(modeSelLayout, (int) dialogWidth, (int) dialogHeight);
        modeSelPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        modeSelPopup.setFocusable(true);
        modeSelPopup.setOutsideTouchable(true);
        modeSelPopup.update();
        modeSelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        modeSelPopup.showAsDropDown(anchorView, (int)(screenWidth-dialogWidth) / 2, (int) (-screenHeight + (screenHeight - dialogHeight) / 2.f));
        confirmVisible = false;
    }

    @Override
    public boolean onTakePhoto() {
        return takePhoto(true);
    }

  @Override
  public void onErrorInfo(CameraDevice dev, int what, int code, String msg)
  {
    AppLog.info("ActGpsCtrl", "onLgcCfigCbk: 0x%x   0x%x   %s", what, code, msg);

    if (lgPro.lgExtendCfg.getKId() == code) {
      try {
        // 解析配置数据
        JSONObject jsonObj = new JSONObject(msg);
        int cmd = -1;
        if( jsonObj.has(lgPro.lgExtendCfg.keyCmd) ) {
          cmd = jsonObj.getInt( lgPro.lgExtendCfg.keyCmd);
        }
        int result = -1;
        if( jsonObj.has(lgPro.lgExtendCfg.keyResult) ) {
          result = jsonObj.getInt( lgPro.lgExtendCfg.keyResult);
        }

        if( jsonObj.has(lgPro.lgExtendCfg.keyData) ) {
          jsonObj.getJSONObject( lgPro.lgExtendCfg.keyData );
        }

        // A non-zero result returns from the whole method, so showPtzView below is skipped; a
        // parse exception instead falls through and showPtzView still runs.
        if(0 != result) {
          return;
        }

        // 状态获取
        if( cmd == lgPro.lgExtendCfg.eSupState ) {
          String.format(Locale.ENGLISH, "扩展 配置回调: cmd:0x%08x  %s", cmd, msg);
          deviceManager.isReady();
          // 判断是否在板状态
          if(!deviceManager.isReady()) {
            circleOn = false;
            refreshMode(false);
          }

        } else
        // 设置应答
        if( cmd == lgPro.lgExtendCfg.eSetState ) {
          String.format(Locale.ENGLISH, "扩展 设置回复: cmd:0x%08x  %s", cmd, msg);
          deviceManager.isReady();
        }

        settingView.applyConfig(deviceManager.getSourceInfo());
        settingViewOld.onStreamInfo(deviceManager.getSourceInfo());

        updateSettingViews( settingView.getVisibility() == View.VISIBLE || settingViewOld.getVisibility() == View.VISIBLE );

      } catch (Exception unused) {
      }

      // 刷新设置菜单的扩展显示
      boolean supCfg = this.isMode(ViewMode.Play);
      showPtzView(supCfg);

    } else
    if( lgPro.lgStrSet.getKId() == code ) {
      refreshMirror();
    }
  }

  /**
   * ======================= 工具检查 =======================
   */
  public final boolean checkFlightReady() {
    // When the flight link is up, only its states 1 and 2 pass (11 is rejected first with the same
    // tip); otherwise the fallback protocol must report throttle mode 2.
    if( commandQueue.isConnected() ){  // 判断飞行器连接状态
      if ( commandQueue.flightStatus.getFlightMode() == 11 ) {
        UiUtils.showTip(this, getString(R.string.bar_state_unLanding));
        return false;
      }
      if (   commandQueue.flightStatus.getFlightMode() != 1
          && commandQueue.flightStatus.getFlightMode() != 2 ) {
        UiUtils.showTip(this, getString(R.string.bar_state_unLanding));
        return false;
      }

    } else
    if ( cmdSender2.getThrottleMode() != 2 ) {
      UiUtils.showTip(this, getString(R.string.bar_state_unLanding));
      return false;
    }
    return true;
  }

  public final void showUploadAgainWindow(com.velneRia.SubmitCallback callback) {
    FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
    lxSubmitView submitView = new lxSubmitView(this);
    layout.addView(submitView);
    submitView.showConfirm(getString(R.string.gps_upload_again), callback);

    // 弹窗高为屏高一半，宽高比 2:1
    DisplayMetrics dm = getResources().getDisplayMetrics();
    float width  = dm.widthPixels;
    float height = dm.heightPixels;
    float menuH  = 0.5f * height;
    float menuW  = 1000.0f * menuH / 500.0f;
    ViewFactory.setFrame(0, 0, menuW, menuH, submitView);
    //
    confirmPopup = new PopupWindow(layout,(int)menuW, (int)menuH);
    confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    confirmPopup.setFocusable(true);
    confirmPopup.setOutsideTouchable(true);  //是否点击外部 关闭
    confirmPopup.update();
    confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {

      }
    });
    // 显示
    confirmPopup.showAsDropDown(anchorView,(int)(width - menuW) / 2, (int)(-height + (height - menuH) / 2.0f));
  }

  @Override
  public void onSeekChanged(float originalSpeed, float currentSpeed) {
    // 实时更新手势阈值
    if (gestureDetector != null) {
      gestureDetector.setThreshold(
          originalSpeed,
          currentSpeed
      );
    }
  }


  /**
   * Checks run in a fixed order and stop at the first failure, each showing its own tip: link,
   * location permission, location service, aircraft mode with at least 7 satellites, then the
   * phone's location fix.
   */
  public final boolean checkGpsReady() {
    if( !checkConnected() ){     // 判断飞行器连接是否正常
      return false;
    }

    // 判断手机 定位权限是否开启
    if( getLocationState(false) == 0 ) {
      UiUtils.showTip(this, getString(R.string.set_tip_PlsEnableLocationPermission));
      return false;
    }

    // 判断手机 是否打开定位服务
    if( !GpsUtil.isLocationEnabled(this) ) {
      UiUtils.showTip(this, getString(R.string.set_tip_PlsOpenLocationService));
      return false;
    }

    // 判断飞行器状态
    if( commandQueue.isConnected() ){  // 判断飞行器连接状态
      if( commandQueue.flightStatus.getFlightMode() == 2
          && commandQueue.flightStatus.getSatellites() >= 7
      ){
        // success
      } else {
        // 提示 当前飞行器模式或定位不达上传条件
        UiUtils.showTip(this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
        return false;
      }

    } else {
      if( cmdSender2.getErrorCode() == 1
          && cmdSender2.getSatelliteCount() >= 7
      ){
        // success
      } else {
        // 提示 当前飞行器模式或定位不达上传条件
        UiUtils.showTip(this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
        return false;
      }
    }

    // 手机定位要求
    if (!gpsOn) {   // the phone's fix (onLocationUpdate)
      UiUtils.showTip(this, getString(R.string.set_tip_PhoneGpsLow));
      return false;
    }

    return true;
  }

  public final void showUploadOkTip() {
    FrameLayout layout = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
    lxSubmitView submitView = new lxSubmitView(this);
    layout.addView(submitView);
    submitView.showTip(getString(R.string.gps_upload_ok_tip), R.mipmap.tippointsuccess_icon);

    // 弹窗高为屏高一半，宽高比 2:1
    DisplayMetrics dm = getResources().getDisplayMetrics();
    float width  = dm.widthPixels;
    float height = dm.heightPixels;
    float menuH  = 0.5f * height;
    float menuW  = 1000.0f * menuH / 500.0f;
    ViewFactory.setFrame(0, 0, menuW, menuH, submitView);
    //
    confirmPopup = new PopupWindow(layout,(int)menuW, (int)menuH);
    confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    confirmPopup.setFocusable(true);
    confirmPopup.setOutsideTouchable(true);  //是否点击外部 关闭
    confirmPopup.update();
    confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        updateCruiseState(ActGpsCtrl.this, true);
      }
    });
    // 显示
    confirmPopup.showAsDropDown(anchorView,(int)(width - menuW) / 2, (int)(-height + (height - menuH) / 2.0f));
  }

  @Override
  public boolean isTfRecording() {
    CameraDevice.DeviceStatus status = deviceManager.getOptions();
    // The card's own record state (its tail data): 1 while it records.
    return status != null && status.recordState == 1;
  }

  @Override
  public void onPtzEvent(lxPtzHTimView view,  com.velneRia.PtzButton which) {
    // region -------------------- lxPtz --------------------
    if (commandQueue.isConnected()) {
      // With the flight link up, the left/right turn is stored as 1 / -1 on commandQueue.ptzState;
      // without it the fallback protocol uses 1 / 2. A turn is written only while the slot is 0,
      // so a pending turn is never overwritten by a second press.
      switch (which) {
        case eExit:
          if (gpsFragment != null) {
            gpsFragment.setMenuOpen(false);
          }
          view.setVisibility(View.GONE);
          break;

        case eLbtn:
          if (commandQueue.ptzState.zoom == 0) {
            commandQueue.ptzState.zoom = 1;
          }
          break;

        case eRbtn:
          if (commandQueue.ptzState.zoom == 0) {
            commandQueue.ptzState.zoom = -1;
          }
          break;

        // Reset exists only on the flight-link path; the fallback switch has no case for it.
        case eReset:
          if (!commandQueue.ptzState.controlBit0) {
            commandQueue.ptzState.controlBit0 = true;
          }
          break;
      }
    } else {
      switch (which) {
        case eExit:
          if (gpsFragment != null) {
            gpsFragment.setMenuOpen(false);
          }
          view.setVisibility(View.GONE);
          break;

        case eLbtn:
          if (cmdSender2.byte10Bits4Value == 0) {
            cmdSender2.byte10Bits4Value = 1;
          }
          break;

        case eRbtn:
          if (cmdSender2.byte10Bits4Value == 0) {
            cmdSender2.byte10Bits4Value = 2;
          }
          break;
      }
    }
    Objects.toString(which);
    // endregion
  }

  /**
   * Rejects landing or returning: states 11 and 3 on the flight link, the calibrated flag or a
   * non-zero return state on the fallback protocol.
   */
  public final boolean checkFlyAllowed() {
    if (commandQueue.isConnected()) {
      if (commandQueue.flightStatus.getFlightMode() == 11) {
        // 提示降落中，禁止操作
        UiUtils.showTip(this, getString(R.string.bar_state_Landing_notUse));
        return false;

      } else
      if (commandQueue.flightStatus.getFlightMode() == 3) {
        // 提示返航中，禁止操作
        UiUtils.showTip(this, getString(R.string.bar_state_returning_notUse));
        return false;
      }

    } else {
      if (cmdSender2.isCalibrated()) {
        // 提示降落中，禁止操作
        UiUtils.showTip(this, getString(R.string.bar_state_Landing_notUse));
        return false;

      } else
      if (cmdSender2.isReturnHome()) {
        // 提示返航中，禁止操作
        UiUtils.showTip(this, getString(R.string.bar_state_returning_notUse));
        return false;
      }

      // 围栏检查：手机与飞行器距离超出围栏半径时提示
      float  fenceR = cmdSender2.getMaxRange();
      double fenceLon = cmdSender2.getLongitude();
      double fenceLat = cmdSender2.getLatitude();
      GeoMath.LatLng2 plane = new GeoMath.LatLng2(fenceLat, fenceLon);
      GeoMath.LatLng2 phone = gpsManager.getLocation();
      if (!plane.isZero()
        && !phone.isZero()
        && (float) GeoMath.distance(phone, plane) > fenceR) {
          UiUtils.showTip(this, getString(R.string.ShowMsg_SetFence));
          return false;
      }
    }

    return true;
  }

  @Override
  public void onInfo(int what, StatusCallback.StatusInfo info) {

  }

// ====================== 连接事件监听 ======================
  @Override
  public void onMessageInfo(CameraDevice dev, String msg) {
    AppLog.d("ActGpsCtrl", "回复命令: %s", msg);
    if( dev == null ){
      return;
    }

    if( TextUtils.isEmpty(msg) ){
      return;
    }

    try {
      JSONObject jsonObj = new JSONObject(msg);

      String type = null;
      if( jsonObj.has("type") ) {
        type = jsonObj.getString("type");
      }

      if( type == null ){
        return;
      }

      //////////////////////////////////////////////////////////////////////////
      if( type.equals("getsdspace_res") ){

        settingView.updateStorage(deviceManager.getOptions());
        settingViewOld.updateStreamInfo(deviceManager.getOptions());
      } else

        //////////////////////////////////////////////////////////////////////////
      if( type.equals("getmediaattr_res") ){
        settingView.applyConfig(deviceManager.getSourceInfo());
        settingViewOld.onStreamInfo(deviceManager.getSourceInfo());


        updateSettingViews( settingView.getVisibility() == View.VISIBLE || settingViewOld.getVisibility() == View.VISIBLE );
      } else
      if( type.equals("setmediaattr_res") ){

      } else

        //////////////////////////////////////////////////////////////////////////
      if( type.equals("getversioninfo") ){
        // 系统软件 版本获取
        refreshMirror();

        showPtzView(isMode(ViewMode.Play));
      }

      // Evaluated after every message that carries a type, even an unrecognised one. lastError
      // caches 1 or 0 and changes only while gpsFragment exists, so a change seen before the
      // fragment is attached is applied on a later message.
      boolean supported = deviceManager.isAvailable();
      if (lastError != ((supported) ? 1 : 0)) {
        if (gpsFragment != null) {
          lastError = ((supported) ? 1 : 0);
          gpsFragment.showTakeoffBtn(lastError != 0);
        }
      }

    } catch (Exception unused) {
    }
  }

  // ====================== 其他 ======================

  public final boolean checkConnected() {
    boolean result = true;
    if( !deviceManager.isPrepared() ){
      UiUtils.showTip(this, getString(R.string.set_tip_Disconnect));
      result = false;
    }
    return result;
  }

  // 开始录制（外观 + 逻辑）
  public final boolean startRecord(int kind) {
    int state = checkPermissions(true);
    if (state != 1) {
      return false;
    }

    if (UiUtils.getMemoryState(this, 0) == 1) {  // 1:full
      UiUtils.showTip(this, getString(R.string.phoneMemoryIsFull));
      return false;
    }

    if (!this.deviceManager.isPrepared()
      || !this.deviceManager.isStarted()
    ) {
      UiUtils.showTip(this, getString(R.string.plsConnect));
      return false;
    }

    CameraDevice.DeviceStatus options = this.deviceManager.getOptions();
    if (options == null || !options.present || options.linkState != 1) {

    } else if (options.full) {
      UiUtils.showTip(this, getString(R.string.stPlay_TF_full));
    } else if (kind == 2
      && !deviceManager.isLgcType()
      && !cmdSender2.isSupported()
    ) {
    } else {
      deviceManager.setMute(true);
      if (commandQueue.isConnected()) {
        queueCountEvent("开始录像命令", FlightProtocol.CommandType.AppRecord, commandQueue.buildAppRecord(true));
      }
    }

    if (gpsFragment.isSwitchSel()) {
      gpsFragment.toggleSwitch(false);
    }

    // Kinds 1, 2 and 4 also record locally. The "full" branch above only shows a tip and still
    // reaches here, and the method returns true whether or not local recording started.
    if (kind == 1
      || kind == 2
      || kind == 4
    ) {
      eglView.getRecState();
      // 已在录制
      if (eglView.getRecState() != 0) {
        return true;
      }

      Point size = new Point(1280, 720);
      String path = FileUtils.getDirPath(this, "SkyCam REC");
      FileUtils.makeDirs(path);
      Date   date = new Date();
      String name = timestampFormat.format(date);
      // deviceId holds the full .mp4 path; stopRecord reads it for the media scan and then clears
      // it.
      deviceId = new File(path, name + ".mp4").getAbsolutePath();
      int result = this.eglView.startARecord(size.x, size.y, this.deviceName, this.deviceId, false, this);
      if (result == 0) {
        // 录像缩略图：短边缩放到 480
        float scale = 480.0f / Math.min(size.x, size.y);
        eglView.snapshot((int) (size.x * scale), (int) (size.y * scale), 1, deviceId + ".pic");

        lxApplication.report(3, 0);
      }
    }

    this.settingViewOld.setRecordState(this.eglView.getRecState() != 0, gpsFragment.isVideoEnabled());
    return true;
  }


  /**
   * 视图缩放回调
   * @param eglView
   * @param eventType
   */
  @Override
  public void lxEglViewScaleChangeCbk(lxEglView eglView, int eventType) {
    // 缩放比例反向绑定
    zoomSlider.setValue( (eglView.getScale() - 1.0f)/4.9f );
    zoomButton.setValue( (eglView.getScale() - 1.0f)/4.9f );
    compassText.setText(
      String.format(Locale.ENGLISH, "%.0f",zoomSlider.toDisplayValue(zoomSlider.getValue()))
    );

    altText.setText(
      String.format(Locale.ENGLISH, "%.0f",zoomSlider.toDisplayValue(zoomSlider.getValue()))
    );

    //
    if( eventType == 0x0001 ){
      updateAltitudeDisplay(true);
    } else
    if( eventType == 0x0000 ){
      updateAltitudeDisplay(false);
    }
  }

  @Override
  public void lxEglViewTouchEvenCbk(lxEglView view, int eventType){
    // 视图流控制交互1： 点击屏幕快速关闭菜单栏操作
    if (eventType == 1) {
      if (gpsFragment != null) {
        if (gpsFragment.isMenuOpen()) {
          gpsFragment.setMenuOpen(false);
          return;
        } else {
          if (gpsFragment.isVrSel()) {
            gpsFragment.setVrMode(false);
          }
        }
      }
    }
  }

  @Override
  public void onEventInfo(CameraDevice dev, final SdCardManager.SdInfo info) {
    if (gpsFragment != null) {
      CameraDevice.DeviceStatus status = deviceManager.getOptions();
      gpsFragment.onGpsUpdate(status, "Acme");
    }
  }

  /**
   * Uses the same point-mode values as checkGpsReady: state 2 on the flight link, error code 1 on
   * the fallback protocol.
   */
  public final boolean checkPointMode() {
    if (commandQueue.isConnected()) {
      if (commandQueue.flightStatus.getFlightMode() != 2) {
        UiUtils.showTip(this, getString(R.string.set_tip_TheModeNeedPointMode));
        return false;
      }

    } else {
      if (cmdSender2.getErrorCode() != 1) {
        UiUtils.showTip(this, getString(R.string.set_tip_TheModeNeedPointMode));
        return false;
      }
    }

    return true;
  }


  @Override
  public void onData(CameraDevice dev, byte[] data) {

  }

  @Override
  public void onSettingsClick() {
    boolean connected = this.deviceManager.isPrepared();
    if (!this.deviceManager.isMuted() && commandQueue.isConnected()) {
      // The fence preconditions apply only when the device is not muted and the flight link is up.
      if (connected && !this.commandQueue.flightStatus.isFenceOn()) {
        UiUtils.showTip(this, getString(R.string.ShowMsg_unSetting));
        return;
      }

      if (connected && !this.commandQueue.flightStatus.isContSetFence()) {
        // 飞行中不允许设置围栏
        UiUtils.showTip(this, getString(R.string.ShowMsg_flyingIsContSetFence));
        return;
      }
    }

    // 飞行设置
    if( commandQueue.isConnected() ){
      // Fence data is passed only when the status reports a fence; otherwise the view receives
      // null.
      flySetView.showStatusState(
        commandQueue.flightStatus.isFenceOn()?commandQueue.flightStatus:null,
        deviceManager.isMuted()
      );

    } else {
      flySetView.showFlightState(cmdSender2, deviceManager.isMuted());
    }

    commandQueue.isConnected();
    cmdSender2.isSupported();
  }

  /**
   * The mode lives in flyContainer's tag; a null tag or one that is not a ViewMode matches no
   * mode.
   */
  public final boolean isMode(ViewMode mode) {
    Object tag = this.flyContainer.getTag();
    if (tag instanceof ViewMode) {
      return ((ViewMode) tag).equals(mode);
    }
    return false;
  }

  // 停止录制
  public final void stopRecord(int kind) {
    CameraDevice.DeviceStatus options = this.deviceManager.getOptions();
    if (options == null || !options.present || options.linkState != 1) {

    } else
    if (options.full) {

    } else
    // =====================停止本地录像 ===================
    if (this.deviceManager.isLgcType()) {
      // Remote recording is stopped with the phone's, except on a lost link (kind 3).
      if (kind == 1
        || kind == 2
        || kind == 4
        || kind == 0
      ) {
        this.deviceManager.setMute(false);
        if (commandQueue.isConnected()) {
          queueCountEvent("Lg 停止录像命令", FlightProtocol.CommandType.AppRecord, commandQueue.buildAppRecord(false));
        }
      }
    } else {
      if (kind == 1
        || kind == 2
        || kind == 4
        || kind == 0
      ) {
        this.deviceManager.setMute(false);
        if (commandQueue.isConnected()) {
          queueCountEvent("Xb 停止录像命令", FlightProtocol.CommandType.AppRecord, commandQueue.buildAppRecord(false));
        }
      }
    }

    if (this.eglView.getRecState() != 0) {
      this.eglView.stopRecord();
      if (!TextUtils.isEmpty(this.deviceId)) {
        lxApplication.report(4, 0);

        // Android 10 及以上直接扫描文件，其余走广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          String file = this.deviceId;
          MediaUtils.scanFile(this, new File(file));
        } else {
          try {
            String file = this.deviceId;
            Uri uri = Uri.parse("file://" + file);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // Cleared only after a local recording was stopped, so a second stop does not scan the same
      // file again.
      this.deviceId = null;

      this.eglView.getRecState();
    }

    this.settingViewOld.setRecordState(this.eglView.getRecState() != 0, gpsFragment.isVideoEnabled());
  }


  @Override
  public void onCompletion(CameraDevice dev) {
    this.deviceManager.getOptions();
    if (gpsFragment != null) {
      gpsFragment.toggleVideo(2);
    }
  }

  @Override
  public void onParamClick(boolean linkOn) {
    // Views are refreshed from the device only on link up, but updateSettingViews is told about
    // both transitions.
    if (linkOn) {
      this.deviceManager.getCurrentTrack();
      this.deviceManager.getCameraCount();

      settingView.updateStorage(this.deviceManager.getOptions());
      settingViewOld.updateStreamInfo(this.deviceManager.getOptions());

      settingView.applyConfig(deviceManager.getSourceInfo());
      settingViewOld.onStreamInfo(deviceManager.getSourceInfo());
    }
    updateSettingViews(linkOn);
  }

  public final boolean isPlaybackActive() {
    boolean isPlayMode  = isMode(ViewMode.Play);
    // When the flight link is up, its state 6 replaces the fallback system status 4 as the
    // playback test.
    boolean isPlayState = cmdSender2.getSystemStatus() == 4;

    // 已连接飞控时以飞控状态为准
    if( commandQueue.isConnected() ){
      isPlayState = commandQueue.flightStatus.getFlightMode() == 6;
    }

    return isPlayMode && isPlayState;
  }

  @Override
  public void onActivityResult(int request, int result, Intent data) {
    // Request 100 re-reads the location state with the true flag; the base handler still sees
    // every result.
    if (request == 100) {
      getLocationState(true);
    }
    super.onActivityResult(request, result, data);
  }

  /**
   * 当物理返回键按下时调用
   */
  @Override
  public void onBackPressed() {
    if (gpsFragment != null) {
      boolean consumed = gpsFragment.onBackPressed();
      if (consumed)
        // 如果 gpsFragment 消耗了返回事件，则不执行默认的返回操作
        return;
    }

    // 执行默认的返回操作
    super.onBackPressed();
  }
    public TextView menuText = null;
    public int depth = -1;
    public int detectStep = 0;

    /**
     * 根据视图接口回调处理各种视图事件（如显示切换、GPS模式切换等）
     */
    @Override
    public void onClick(View v) {
        // 显示[播放视图，地图视图]切换
        if (v == flyContainer) {
            // A tap while the GPS menu is open only closes the menu and is consumed.
            if (gpsFragment != null && gpsFragment.isMenuOpen()) {
                gpsFragment.setMenuOpen(false);
                return;
            }
            // The tap is ignored unless the tag holds a ViewMode; otherwise it toggles between Map
            // and Play.
            if (flyContainer.getTag() instanceof ViewMode) {
                ViewMode cur = (ViewMode) flyContainer.getTag();
                Objects.toString(cur);
                ViewMode next = cur == ViewMode.Map ? ViewMode.Play : ViewMode.Map;
                switchDisplayMode(next, true);
            }
        }

        else if (v == btnFirst) {
            // While paused this enters Track mode; otherwise it stops the cruise.
            if (isPaused) {
                switchGpsMode(GpsMode.Track, false, 150);
            } else {
                stopCruise();
            }
        }

        else if (v == pointBtn) {
            if (isPaused) {
                switchGpsMode(GpsMode.Point, false, 150);
            } else {
                stopCruise();
            }
        }

        else if (v == btnThird) {
            // planToPause is the inverse of the current pause state. Entering it requires flight
            // to be allowed and GPS to be ready, while leaving it requires only a connection. The
            // target mode is always Close.
            boolean planToPause = !isPaused;
            GpsMode next = GpsMode.Close;
            Objects.toString(next);
            boolean isOn = planToPause ? (checkFlyAllowed() && checkGpsReady()) : checkConnected();
            if (isOn) {
                switchGpsMode(next, planToPause, 150);
            }
        }

        else if (v == backButton) {
            gpsManager.handleBack();
        }

        else if (v == centerImage) {
            centerImage.toggleSel();
            // The EIS line is visible only while the center image is unselected.
            eislineImage.setVisibility(centerImage.getSel() ? View.GONE : View.VISIBLE);
        }

        /* 进入GPS设置菜单 */
        else if (v == menuText) {
            if (gpsFragment != null) {
                gpsFragment.setMenuOpen(true);
            }
            barLayout.setVisibility(View.VISIBLE);
            switchDisplayMode(ViewMode.Play, true);
        }

        else if (v == bar1Label) {
            // Bar labels select a PTZ index only while the command queue is active. The mapping
            // descends from bar1 to 6 down to bar7 to 0; bar8 closes the menu instead.
            if (commandQueue.isConnected()) {
                commandQueue.ptzState.setPosition(6);
            }

        } else if (v == bar2Label) {
            if (commandQueue.isConnected()) {
                commandQueue.ptzState.setPosition(5);
            }
        } else if (v == bar4Label) {
            if (commandQueue.isConnected()) {
                commandQueue.ptzState.setPosition(3);
            }
        } else if (v == bar3Label) {
            if (commandQueue.isConnected()) {
                commandQueue.ptzState.setPosition(4);
            }
        } else if (v == bar5Label) {
            if (commandQueue.isConnected()) {
                commandQueue.ptzState.setPosition(2);
            }
        } else if (v == bar6Label) {
            if (commandQueue.isConnected()) {
                commandQueue.ptzState.setPosition(1);
            }
        } else if (v == bar7Label) {
            if (commandQueue.isConnected()) {
                commandQueue.ptzState.setPosition(0);
            }
        } else if (v == bar8Label) {
            // 关闭GPS设置菜单
            if (gpsFragment != null) {
                gpsFragment.setMenuOpen(false);
            }
            barLayout.setVisibility(View.GONE);
        }
    }

    /** Activity创建时的初始化操作 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the tag is already in place during base initialization.
        logTag = "ActGpsCtrl";
        super.onCreate(savedInstanceState);
        gestureDetector = new lxGesture(this);   // nothing created the detector or its sample ring (ring of 3 as in ActCtrl)
        stateHistory = new int[3];

        flyOpts.reset();

        // 时间戳
        flyOpts.setStartTime(System.currentTimeMillis());
        // Player state is restored and then stopped; playback resumes from onResume once
        // connected.
        deviceManager.onRestoreState(this, savedInstanceState);
        deviceManager.stop();
        controller = new ControlListener(this);

        gpsManager.create(this, savedInstanceState, mapContainer, mapView, getMapConfig());

        gpsManager.setOnMapListener(new GpsManager.MapEvents() {

            @Override
            public void onMapStateChanged(int state) {
                // Touch is enabled only for a positive map state.
                setTouchEnabled(state > 0);
            }

            @Override
            public void onMapClick(double lat, double lng) {
                // As with the video container, a map tap while the menu is open only closes it.
                if (ActGpsCtrl.getGpsFragment(ActGpsCtrl.this) != null
                        && ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).isMenuOpen()) {
                    ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setMenuOpen(false);
                    return;
                }
                // Map taps are ignored while the map controller is active in flight mode 6, or
                // while the HY dispatcher is supported and on standby.
                if ((ActGpsCtrl.getFlightProtocol(ActGpsCtrl.this).isConnected() && ActGpsCtrl.getFlightProtocol(ActGpsCtrl.this).flightStatus.getFlightMode() == 6)
                        || (ActGpsCtrl.getEventDispatcher(ActGpsCtrl.this).isSupported() && ActGpsCtrl.getEventDispatcher(ActGpsCtrl.this).isStandby())) {
                    return;
                }

                // Only Point mode adds a waypoint. The refresh below runs in every mode.
                switch (ActGpsCtrl.getGpsMode(ActGpsCtrl.this)) {
                    case Point:
                        ActGpsCtrl.getMapHelper(ActGpsCtrl.this).addPoint(lat, lng);
                        break;

                    default:
                        break;
                }
                Objects.toString(ActGpsCtrl.getGpsMode(ActGpsCtrl.this));
                ActGpsCtrl.getMapHelper(ActGpsCtrl.this).refresh();

            }

            @Override
            public void onMapTypeChanged(GpsManager.MapType type) {
                // 地图显示且为Google地图时才显示比例尺
                boolean show = ActGpsCtrl.isViewModeActive(ActGpsCtrl.this, ViewMode.Map);
                // The scale bar shows only in Map view with the Google map type.
                ActGpsCtrl.getMapScaleView(ActGpsCtrl.this).setVisibility((show && ActGpsCtrl.getMapHelper(ActGpsCtrl.this).isMapType(GpsManager.MapType.Google)) ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onLocationUpdate(double lat, double lng, boolean ok, String why) {
                // The first valid fix recenters the map once, after which the flag is cleared. A
                // fix with zero or negative latitude or longitude never triggers the recenter.
                if (ActGpsCtrl.getControlsEnabled(ActGpsCtrl.this) && lat > 0 && lng > 0 && ok) {
                    ActGpsCtrl.setControlsEnabled(ActGpsCtrl.this, false);
                    ActGpsCtrl.getMapHelper(ActGpsCtrl.this).moveTo(lat, lng);
                }

                // The tracking flag follows the fix status, and locations are recorded only while
                // it is true.
                ActGpsCtrl.setIsTracking(ActGpsCtrl.this, ok);
                updateTopBar(2);
                if (ActGpsCtrl.getIsTracking(ActGpsCtrl.this)) {
                    ActGpsCtrl.getFlightRecord(ActGpsCtrl.this).setPhoneCoords(lat, lng, why);
                }
            }

            @Override
            public void onCameraChanged(double lat, double lng, float zoom, float bearing) {
                ActGpsCtrl.getMapScaleView(ActGpsCtrl.this).g(zoom, lat);
            }

        });

        startRefreshThread();
        startCommandThread();
        // The screen always starts in Play view with the cruise stopped.
        setMapMode(false);
        switchDisplayMode(ViewMode.Play, true);
        stopCruise();

        // 定位未开启时提示跳转到系统设置
        if (GpsUtil.isLocationEnabled(this)) {
            enableLocation(true);
        } else {
            getPromitView().showWithTipColor(getString(R.string.promitview_title), getString(R.string.lcPermissionGpsRqTip),
                    getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting),
                    -1L, new com.almeDor.PromitListener() {

                        @Override
                        public void onResult(lxPromitView promitView, com.almeDor.PromitResult type) {
                            if (type == com.almeDor.PromitResult.Ok) {
                                promitView.hide();
                                Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(i, 100);
                            }
                        }

                        @Override
                        public void onShow(lxPromitView promitView, TextView t) {
                        }
                    });
        }
    }

    /** Activity销毁时 */
    @Override
    public void onDestroy() {
        // The map is torn down first. The worker threads are stopped before the device is
        // disconnected and detached, so no thread uses a released player.
        gpsManager.destroy();

        stopTrackThread();
        stopCommandThread();
        deviceManager.disconnect();
        releasePlayer();
        // Drops a pending hide so it cannot run against a destroyed view.
        handler.removeCallbacks(hideRunnable);
        super.onDestroy();
    }

    /**
     * Activity内存不足时操作
     */
    @Override
    public void onLowMemory() {
        // 地图内存不足
        gpsManager.lowMemory();
        super.onLowMemory();
    }

    /** Activity暂停(从前台退到后台)时操作 */
    @Override
    public void onPause() {
        // These listener fields must be cleared in the same set that onResume assigns. If one is
        // left behind, callbacks keep arriving while the activity is paused.
        PlayerManager manager = deviceManager;
        manager.stateListener = null;
        manager.closeListener = null;
        manager.eventListener = null;
        manager.infoListener = null;
        manager.dataListener = null;
        controller.listener = null;
        commandQueue.realListener = null;
        cmdSender2.updateListener = null;

        gpsManager.pause();

        deviceManager.pause();
        super.onPause();
    }

    /**
     * 动态权限申请结果回调
     *
     * @param greq 请求码
     * @param perm 权限集合
     * @param results 动态权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(
            int greq,
            @NonNull String[] perm,
            @NonNull int[] results) {

        super.onRequestPermissionsResult(greq, perm, results);
        if (greq == 100 && results.length > 0) {
            int result = results[0];
        }
    }

    /** Activity重新显示(从后台回到前台)时操作 */
    @Override
    public void onResume() {
        super.onResume();

        // 命令队列
        commandQueue.realListener = flyInfoCallback;

        // Listeners are attached after super.onResume and before playback starts, so the first
        // player events are not lost.
        cmdSender2.updateListener = this;
        PlayerManager manager = deviceManager;
        manager.stateListener = this;
        manager.closeListener = this;
        manager.eventListener = this;
        manager.infoListener = this;
        manager.dataListener = this;
        manager.onForeground(this);

        controller.listener = this;
        gpsManager.resume();
        Objects.toString(deviceManager.getCurrentSdkType());

        deviceManager.isConnected();

        // Playback restarts only when connected, because onCreate stopped the player after
        // restoring its state.
        if (deviceManager.isConnected()) {
            deviceManager.startPreview();
            setGpsFragmentState(false);
        }

        // 未连接时显示静态图片
        if (!deviceManager.isConnected() && eglView != null) {
            eglView.set(backgroundBitmap);
            eglView.setRotate(0.0F);
            eglView.requestRender();
            if (backgroundBitmap != null) {
                screenSize.set(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            }

        }

        updateTopBar(3);
        refreshPtzState();
        refreshMirror();

        if (gpsFragment != null) {
            gpsFragment.showFirmwareVersion(deviceManager.getFirmwareVersion());
        }

        // The new and old setting views receive identical options so either can be shown.
        settingView.setVideoOptions(deviceManager.getVideoMode(), deviceManager.getVideoQuality());
        settingViewOld.setVideoOptions(deviceManager.getVideoMode(), deviceManager.getVideoQuality());
        settingView.updateStorage(deviceManager.getOptions());
        settingViewOld.updateStreamInfo(deviceManager.getOptions());
        settingView.applyConfig(deviceManager.getSourceInfo());
        settingViewOld.onStreamInfo(deviceManager.getSourceInfo());
        if (gpsFragment != null) {
            gpsFragment.onGpsUpdate(deviceManager.getOptions(), "Vendor onResume");
            // GPS controls are enabled when the device supports GPS or isReady holds.
            gpsFragment.setGpsEnabled(deviceManager.isGpsSupported() || isReady());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is written into the same bundle that onCreate passes to gpsManager.create.
        gpsManager.saveState(outState);
    }

    @Override
    public void onSnapshotCbk(int i, int i1, int i2, int i3, int i4, int i5, int[] ints, String s) {

    }

    /** Activity可视化(刚看见)时操作 */
    @Override
    public void onStart() {
        super.onStart();
        // The map starts after super.onStart and stops before super.onStop, mirroring the activity
        // lifecycle.
        gpsManager.start();
    }

    /** Activity隐藏(完全看不见但并未销毁)时操作 */
    @Override
    public void onStop() {
        gpsManager.stop();
        super.onStop();
    }

    @Override
    public void onConnectChanged(ConnectionListener hub) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * 切换左右手油门，发送对应指令
     *
     * @param w 飞行设置视图
     * @param qg 是否切换为模式2
     * @return 未连接时返回 false
     */
    @Override
    public boolean onCtrlModeSelected(lxFlySetView w, boolean qg) {
        // The log label is 2 when qg is true and 1 otherwise.
        String who = "切换左右手油门:" + (qg ? 2 : 1);
        // Returns false only when disconnected. It returns true even if the queue is inactive and
        // nothing was sent.
        if (!checkConnected())
            return false;
        if (commandQueue.isConnected()) {
            FlightProtocol.CommandType type = FlightProtocol.CommandType.SetCmd;
            // Two SetCmd commands are sent in this order, 16 then 0x00.
            sendCommand(who, 3, type, commandQueue.buildSetCmd((byte) 16, circleState));
            sendCommand(who, 3, type, commandQueue.buildSetCmd((byte) 0x00, circleState));
        }
        return true;
    }

    /**
     * 按全屏状态和当前显示视图更新地图相关控件
     *
     * @param full 是否全屏
     */
    public final void updateMapButtons(boolean full) {
        // The map panel and the third button show only outside full screen and in Map view;
        // statusText2 hides in full screen regardless of view.
        boolean show = flyContainer.getTag() instanceof ViewMode
                && ((ViewMode) flyContainer.getTag()).equals(ViewMode.Map);
        mapPanel.setVisibility(!full && show ? View.VISIBLE : View.GONE);
        btnThird.setVisibility(!full && show ? View.VISIBLE : View.GONE);
        statusText2.setVisibility(full ? View.GONE : View.VISIBLE);
        updateZoomControls(show);
    }

    /**
     * 更新画面镜像状态
     */
    public final void refreshMirror() {
        // Without a display view there is nothing to mirror.
        if (eglView == null)
            return;
        if (deviceManager.isEisDevice()) {
            // EIS devices take the mirror state from preferences. A missing or non-Boolean value
            // counts as false and is written back, and both axes are mirrored together.
            Object mirror = PrefStore.get(this, "eMirrorStateKey", Boolean.FALSE);
            boolean isMirror = mirror instanceof Boolean && (boolean) mirror;
            eglView.setMirror(isMirror, isMirror);
            eglView.requestRender();

            PrefStore.put(this, "eMirrorStateKey", isMirror);
            if (gpsFragment != null) {
                gpsFragment.setMirrorState(isMirror);
            }

        } else {
            // Non-EIS devices are never mirrored in the view; the button only reflects a nonzero
            // device mirror flag.
            boolean big = deviceManager.getSourceInfo().mirrorFlag != 0;
            eglView.setMirror(false, false);
            eglView.requestRender();
            if (gpsFragment != null) {
                gpsFragment.setMirrorState(big);
            }

        }

        AppLog.d(ActGpsCtrl.TAG, "update bEisDev:%d  btn.selected:%d",
                (deviceManager.isEisDevice() ? 1 : 0),
                (gpsFragment != null
                        ? (gpsFragment.isMirror() ? 1 : 0)
                        : -1));
    }

    @Override
    public void onQualitySelected(lxSettingViewOld w, int mode) {
    }

    /**
     * 新手模式切换确认后，发送围栏与环绕半径设置指令
     *
     * @param w 飞行设置视图
     * @param hyNovice 是否切换为新手模式
     */
    @Override
    public void onNoviceToggled(lxFlySetView w, boolean hyNovice) {
        // Only switching novice mode on is handled here; switching it off sends nothing.
        if (!hyNovice)
            return;
        getPromitView().showWithTipColor(getString(R.string.promitview_title), getString(R.string.set_DroneSetChange),
                getString(R.string.promitview_cancel), getString(R.string.promitview_determine),
                -1L, new com.almeDor.PromitListener() {

                    @Override
                    public void onResult(lxPromitView promitView, com.almeDor.PromitResult type) {
                        if (type == com.almeDor.PromitResult.Ok) {
                            promitView.hide();
                            boolean active = ActGpsCtrl.getFlightProtocol(ActGpsCtrl.this).isConnected();
                            int qty = 0;
                            // With the map controller inactive, the fence goes out at once as raw
                            // HY protocol bytes and the method returns, so none of the queued
                            // commands below are sent and no loading view is shown.
                            if (!active) {
                                // The fence-sending flag is set before the send and cleared only
                                // in the reply callback, so it stays set if no reply arrives.
                                ActGpsCtrl.setFenceAck(ActGpsCtrl.this, true);
                                byte[] eid = ActGpsCtrl.getEventDispatcher(ActGpsCtrl.this).buildConfigPacket(null, w.returnValue(false),
                                        w.radiusValue(false), 0, 0.0f, w.altitudeValue(false), w.distanceValue(false),
                                        new HyGpsProProtocol.InfoListener() {

                                            @Override
                                            public void onInfo(HyGpsProProtocol sender) {
                                                ActGpsCtrl.setFenceAck(ActGpsCtrl.this, false);
                                                AppLog.d(TAG, "HY 设置围栏回复: 高度:%.1f  距离:%.1f", ActGpsCtrl.getEventDispatcher(ActGpsCtrl.this).getMinRange(),
                                                        ActGpsCtrl.getEventDispatcher(ActGpsCtrl.this).getMaxRange());
                                            }
                                        });
                                String info = "设置围栏 发码: ";
                                UiUtils.logBytes(info, true, eid, eid.length);
                                ActGpsCtrl.getDeviceManager(ActGpsCtrl.this).sendData(eid);
                                return;
                            }

                            // Novice mode reads the fence and radius values with true; the custom
                            // and closed branches read them with false.
                            if (w.isNoviceSelected()) {
                                // 1、设置新手 围栏
                                ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置新手 围栏", 430L,
                                        FlightProtocol.CommandType.SetFence, ActGpsCtrl.getFlightProtocol(ActGpsCtrl.this).buildSetFence((byte) w.altitudeValue(true), (short) w.distanceValue(true),
                                                (byte) w.returnValue(true), null));

                                // 2、设置新手环绕半径
                                ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置新手 环绕半径", 430L,
                                        FlightProtocol.CommandType.SetRadius, ActGpsCtrl.getFlightProtocol(ActGpsCtrl.this).buildSetRadius((short) w.radiusValue(true),
                                                ActGpsCtrl.getFlightParams(ActGpsCtrl.this)));
                                qty = 2;
                            } else {
                                boolean hasRange = !w.altitudeSlider.flagCurrent;
                                boolean hasDist = !w.distanceSlider.flagCurrent;
                                // A custom fence is sent only when limits are not disabled and at
                                // least one of the height or distance limits is on. The gesture
                                // listener is attached to the fence ack only when the distance
                                // limit is off.
                                if (!w.isFlyLimitOff() && (hasRange || hasDist)) {
                                    // 1、设置自定义 围栏
                                    ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置自定义 围栏", 430L,
                                            FlightProtocol.CommandType.SetFence, ActGpsCtrl.getFlightProtocol(ActGpsCtrl.this).buildSetFence((byte) w.altitudeValue(false), (short) w.distanceValue(false),
                                                    (byte) w.returnValue(false), hasDist ? null : ActGpsCtrl.getFlightParams(ActGpsCtrl.this)));

                                    // 2、设置自定义 环绕半径
                                    ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置自定义 环绕半径", 430L,
                                            FlightProtocol.CommandType.SetRadius, ActGpsCtrl.getFlightProtocol(ActGpsCtrl.this).buildSetRadius(
                                                    (short) w.radiusValue(false), ActGpsCtrl.getFlightParams(ActGpsCtrl.this)));
                                    int interval = Dimensions.defaultLimit;
                                    int repeat = Dimensions.defaultRetries;
                                    qty = 2;
                                } else if (w.areSlidersEnabled()) {
                                    // 1、关闭 围栏
                                    ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置关闭 围栏", 430L,
                                            FlightProtocol.CommandType.SetFence, ActGpsCtrl.getFlightProtocol(ActGpsCtrl.this).buildSetFence((byte) 0, (short) 0, (byte) 0x0f, null));

                                    // 2、设置关闭 环绕半径
                                    ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置关闭 环绕半径", 430L,
                                            FlightProtocol.CommandType.SetRadius, ActGpsCtrl.getFlightProtocol(ActGpsCtrl.this).buildSetRadius((short) 5,
                                                    ActGpsCtrl.getFlightParams(ActGpsCtrl.this)));
                                    qty = 2;
                                }
                            }

                            // qty stays 0 when no branch above matched, and then no loading view
                            // appears. The timeout covers every queued command plus 5000 ms. For
                            // example, an interval of 100 ms, 3 repeats and qty 2 give
                            // 100*3*2+5000 = 5600 ms.
                            if (qty > 0) {
                                getLoadView()
                                        .show(getString(R.string.ShowMsg_Setting),
                                                Dimensions.defaultLimit * Dimensions.defaultRetries * qty + 5000,
                                                new lxLoadView.TimeoutListener() {

                                                    @Override
                                                    public void onTimeout(lxLoadView loadView) {
                                                        UiUtils.showTip(ActGpsCtrl.this,
                                                                getString(R.string.ShowMsg_Timeout));
                                                    }
                                                });
                            }
                        }
                    }

                    @Override
                    public void onShow(lxPromitView promitView, TextView t) {
                    }
                });

    }
    public ViewGroup layerOne = null;
    public boolean stateFlag = false;
    public int lastCode1 = -1;
    public int lastCode3 = -1;
    public String deviceInfo = "N/A";
    public Bitmap lastFrame = null;
    public long snapshotTime = 0L;
    /**
     * Latches for the command 102 states, so each press fires only once.
     */
    public boolean photoTriggered;
    public boolean videoTriggered;
    /**
     * Frame index from the previous detection call, used to count skipped frames.
     */
    public int lastFrameNo;
    public boolean optionEnabled;
    public boolean touchActive;
    public boolean viewReady;
    public boolean gpsReady;
    public boolean lockFlag;
    public int stepCount;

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
                        output = ActGpsCtrl.getGestureDetector(ActGpsCtrl.this).Detect(data.getInts(), width, height, data.getIndex() == 1);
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
                                    ActGpsCtrl.getDelayView(ActGpsCtrl.this).start(2999, -4474112, new lxDelayTimsView.Listener() {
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
                                    ActGpsCtrl.getDelayView(ActGpsCtrl.this).start(2999, -16729344, new lxDelayTimsView.Listener() {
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
                        output = ActGpsCtrl.getGestureDetector(ActGpsCtrl.this).Detect(data.getInts(), width, height, data.getIndex() == 1);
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
                        boolean rotate = cameraDevice.isPortrait();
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
                        if (gestureEnabled) {   // one detection at a time; pendingRunnable re-arms it
                            gestureEnabled = false;
                            int bw = decodeByteArray.getWidth();
                            int bh = decodeByteArray.getHeight();
                            int[] argb = new int[bw * bh];
                            decodeByteArray.getPixels(argb, 0, bw, 0, 0, bw, bh);
                            startGestureDetect(new IntPacket(argb, 1), bw, bh, frameInfo.index);
                        }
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
        this.distText = ViewFactory.addTextView(this, this.bottomLayout, "云台测试", -1, 0, this);
        (this.barLayout = ViewFactory.addFrameLayout(this, this.layerFour, 0)).setVisibility(View.GONE);
        this.bar1Label = ViewFactory.addTextView(this, this.barLayout, "地磁校准", -1, 0, this);
        this.bar2Label = ViewFactory.addTextView(this, this.barLayout, "航向校准", -1, 0, this);
        this.bar5Label = ViewFactory.addTextView(this, this.barLayout, "下", -1, 0, this);
        this.bar6Label = ViewFactory.addTextView(this, this.barLayout, "上", -1, 0, this);
        this.bar4Label = ViewFactory.addTextView(this, this.barLayout, "右", -1, 0, this);
        this.bar3Label = ViewFactory.addTextView(this, this.barLayout, "左", -1, 0, this);
        this.bar7Label = ViewFactory.addTextView(this, this.barLayout, "陀螺校准", -1, 0, this);
        this.bar8Label = ViewFactory.addTextView(this, this.barLayout, "退出", -1, 0, this);
        this.distText.setVisibility(!FeatureUtil.isDebugMode() ? View.GONE : View.VISIBLE);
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
                getPromitView().showWithTipColor(getString(com.mjx.deercgo.R.string.promitview_title),
                        getString(com.mjx.deercgo.R.string.set_SdFormatTip),
                        getString(com.mjx.deercgo.R.string.promitview_cancel),
                        getString(com.mjx.deercgo.R.string.promitview_determine), -1L, new com.almeDor.PromitListener() {
                    @Override
                    public void onResult(lxPromitView po, com.almeDor.PromitResult result) {
                        if (result == com.almeDor.PromitResult.Ok) {
                            po.hide();
                            // After OK, the settings view is hidden only when the call returns a
                            // value above 0.
                            int ret = ActGpsCtrl.getDeviceManager(ActGpsCtrl.this).getBufferPercent();
                            if (ret > 0) {
                                ActGpsCtrl.getSettingView(ActGpsCtrl.this).setVisibility(View.GONE);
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
                    UiUtils.showTip(this, getString(com.mjx.deercgo.R.string.plsConnect));
                    return;
                }
                if (this.commandQueue.isConnected()) {
                    FlightProtocol.PtzState ptzState = this.commandQueue.ptzState;
                    if (!ptzState.controlBit5) {
                        ptzState.controlBit5 = true;
                    }
                    // The loader gives up after 30000 ms with a timeout toast. The timeout handler
                    // does not reset checkPending.
                    getLoadView().show(getString(com.mjx.deercgo.R.string.ptzSetView_ptzCheckingTip), 30000L, new lxLoadView.TimeoutListener() {
                        @Override
                        public void onTimeout(lxLoadView loadView) {
                            Context context = ActGpsCtrl.this;
                            UiUtils.showTip(context, context.getString(com.mjx.deercgo.R.string.ShowMsg_Timeout));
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
                    this.settingView.setVisibility(View.GONE);
                    this.ptzTimView.setVisibility(View.VISIBLE);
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
                    ActGpsCtrl.getMapHelper(ActGpsCtrl.this).showRecord(flightRecord);
                }
            }, 1000L);
        }
        this.flySetView.setVisibility(View.GONE);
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
        this.eislineImage.setVisibility(visible && FeatureUtil.isDebugMode() ? View.VISIBLE : View.GONE);
        this.centerImage.setVisibility(visible && FeatureUtil.isDebugMode() ? View.VISIBLE : View.GONE);
    }
    public ViewGroup mainPanel = null;
    public ViewGroup sidePanel = null;
    public ViewGroup topPanel = null;
    public ViewGroup bottomPanel = null;
    public ViewGroup overlayPanel = null;
    public ImageView previewImage = null;
    public int lastPointIndex = -1;
    public int tapCount = 0;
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
     * Default video size until the real size is known.
     */
    public final PointF videoSize = new PointF(640.0F, 480.0F);
    public Bitmap snapshotBitmap = null;
    public long lastSnapshotTime = 0L;
    public String recordPath;
    public int recordSeconds;
    public boolean recording;
    public boolean mapShown;
    public int zoomLevel;
    public boolean locked;
    public boolean landed;
    public long lastLandTime;
    public boolean lowBattery;
    public boolean gpsLost;
    public boolean aroundAck;
    public boolean fenceEnabled;
    public boolean syncing;
    public boolean fenceSetPending;
    public boolean fenceQueryPending;
    public boolean hovering;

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
            if (commandQueue.flightStatus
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
    public void onGoHome(boolean go_home) {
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
                noActivate_gps = commandQueue.flightStatus
                        .getSatellites() < 7 || !
                        commandQueue.flightStatus
                                .isGpsFixed();
            }
            if (noActivate_gps) {
                UiUtils.showTip(this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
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
                            if (getFlightProtocol(ActGpsCtrl.this).isConnected()) {
                                forwardCommand(ActGpsCtrl.this, "进入返航", FlightProtocol.CommandType.SetTurnBack, getFlightProtocol(ActGpsCtrl.this).buildSetTurnBack(getFlightParams(ActGpsCtrl.this)));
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
    public void onLockClick(boolean other) {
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
                    .flightStatus.getFlightMode() == 6;
        }
        this.actionLayout.setVisibility((mapMode || this.gpsMode == GpsMode.Close || landingMode) ? View.GONE : View.VISIBLE);
        // The side buttons only accept touch when at least one point is stored.
        setTouchEnabled(this.gpsManager.getPointCount() > 0);
    }

    public class RefreshThread extends Thread {
        public boolean running = false;
        public long lastTime = 0;

        /** The next pass refreshes at once, without waiting out the 500 ms. */
        public void reset() {
            lastTime = 0;
        }

        @Override
        public void run() {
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
                if (getDeviceManager(ActGpsCtrl.this) == null || !getDeviceManager(ActGpsCtrl.this).isPrepared() || currentTime - lastTime <= 500 || getGpsFragment(ActGpsCtrl.this) == null || !getGpsFragment(ActGpsCtrl.this).isShowing()) {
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

    // Background loop that polls device and player state and refreshes the UI
    public class SendThread extends Thread {

        /**
         * Work items for this loop. Debug passes hand them to dispatchPending instead of calling
         * poll.
         */
        public final List<Dimensions> pending = new ArrayList<>();

        public long lastSendTime = 0;
        public Dimensions delivered = null;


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
                    int memoryState = UiUtils.getMemoryState(ActGpsCtrl.this, 0);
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
                                    UiUtils.showTip(ActGpsCtrl.this, getString(com.mjx.deercgo.R.string.phoneMemoryIsFull));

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
                                doShowPtzView(ActGpsCtrl.this, isViewModeActive(ActGpsCtrl.this, ViewMode.Play));
                            }
                        });
                    }

                    // Unlike the flag updates, the debug text is posted every 200 ms whether or
                    // not anything changed. It only writes text while debug is enabled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (FeatureUtil.isDebugMode()) {
                                String ss = getFlightProtocol(ActGpsCtrl.this).flightStatus.describeStatus();
                                String info = String.format(Locale.ENGLISH,
                                        "SDK:%s  连接:%s  Ply:%s  SSID:%s  %s",
                                        getDeviceManager(ActGpsCtrl.this).getCurrentSdkType(),
                                        getDeviceManager(ActGpsCtrl.this).getState(),
                                        getPlayerState(ActGpsCtrl.this),
                                        UiUtils.getWifiSsid(ActGpsCtrl.this),
                                        getDeviceManager(ActGpsCtrl.this).getSdkVersion());

                                if (getGpsFragment(ActGpsCtrl.this) != null) {
                                    getGpsFragment(ActGpsCtrl.this).setTipText(ss + "  " + info);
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

                // Work is done only once the device is prepared and its live video has played
                // for a moment (getDuration counts from the player's start). In debug mode pending items are dispatched and poll is skipped for that pass.
                if (getDeviceManager(ActGpsCtrl.this).isPrepared() && getDeviceManager(ActGpsCtrl.this).getDuration() != 0) {
                    if (FeatureUtil.isDebugMode()) {
                        dispatchPending();
                        continue;
                    }
                    tick();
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
        public int lastMode = -1;
        public int maxDepth = 3;
        public int lastMapFlag = -1;
        public long lastTrackTime = 0;
        public long lastHintTime = 0;
        public long nextDelay = 0;
        public long lastDeliverTime = 0;
        public long lastSnapTime = 0;
        public long lastRetryTime = 0;
        public long lastFlagTime = 0;
        public long lastBlinkTime = 0;
        public long lastHeartbeatTime = 0;
        public byte[] lastPayload = null;
        public long lastModeTime = 0;
        public long lastFrameDrawTime = 0;
        public long lastPlayingTime = 0;
        public long lastFullscreenTime = 0;
        public long lastRotatingTime = 0;
        public long lastHoverTime = 0;
        public long lastSyncingTime = 0;
        public long lastLocationTime = 0;
        public long lastLockedTime = 0;
        public long lastPowerTime = 0;
        public long lastNavigatingTime = 0;
        public long pendingTime = 0;
        public long lastRoutingTime = 0;
        public String[] statusNames = {"断开", "连接中", "已经连接", "校验中", "校验错误", "校验成功", "未定义"};
        public long lastFenceSetTime = 0;
        public long lastUploadTime = 0;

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
                byte[] rangeData = getEventDispatcher(ActGpsCtrl.this).buildConfigPacket(null, returnValue, radiusValue, 0, 0.0f, altitudeValue, distanceValue, new HyGpsProProtocol.InfoListener() {
                    @Override
                    public void onInfo(HyGpsProProtocol cmdSender) {
                        setFenceAck(ActGpsCtrl.this, false);
                        AppLog.info("ActGpsCtrl", "设置围栏回复: 高度:%.1f  距离:%.1f", getEventDispatcher(ActGpsCtrl.this).getMinRange(), getEventDispatcher(ActGpsCtrl.this).getMaxRange());
                    }
                });
                getDeviceManager(ActGpsCtrl.this).sendData(rangeData);
            }
            if (getFenceQueryAck(ActGpsCtrl.this) && nowTime - this.lastUploadTime > 300) {
                this.lastUploadTime = nowTime;
                // Passing all-zero values builds the fence query packet. Its reply clears the
                // query flag and ends the 300 ms resends.
                byte[] rangeData2 = getEventDispatcher(ActGpsCtrl.this).buildConfigPacket(null, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0.0f, new HyGpsProProtocol.InfoListener() {
                    @Override
                    public void onInfo(HyGpsProProtocol cmdSender) {
                        setFenceQueryAck(ActGpsCtrl.this, false);
                        AppLog.info("ActGpsCtrl", "获取围栏回复: 高度:%.1f  距离:%.1f", getEventDispatcher(ActGpsCtrl.this).getMinRange(), getEventDispatcher(ActGpsCtrl.this).getMaxRange());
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
                    GeoMath.LatLng2 locData = getMapHelper(ActGpsCtrl.this).getLocation();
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
                GeoMath.LatLng2 over = getMapHelper(ActGpsCtrl.this).getLocation();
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
                            GeoMath.LatLng2 robotData = getMapHelper(ActGpsCtrl.this).getPoint(getSignalLevel(ActGpsCtrl.this));
                            if (robotData != null) {
                                byte[] robotData2 = getEventDispatcher(ActGpsCtrl.this).buildRangePacket(robotData.lat, robotData.lng, getSignalLevel(ActGpsCtrl.this), getEventDispatcher(ActGpsCtrl.this).getAltitude(), 5.0f, 0, new HyGpsProProtocol.ByteListener() {
                                    @Override
                                    public void onByte(HyGpsProProtocol cmdSender, byte value) {
                                        // A reply equal to the current error code counts as a
                                        // repeat and is ignored. This keeps a duplicate ack from
                                        // advancing the upload twice.
                                        if (getErrorCode(ActGpsCtrl.this) == value) {
                                            return;
                                        }
                                        setAckIndex(ActGpsCtrl.this, value);
                                        getMapHelper(ActGpsCtrl.this).getPointCount();
                                        // While more points remain, the counter moves on and the
                                        // load text is refreshed. Once the last point is
                                        // acknowledged, the flight stage becomes 2, syncing is set
                                        // and the load view is hidden.
                                        if (getErrorCode(ActGpsCtrl.this) + 1 < getMapHelper(ActGpsCtrl.this).getPointCount()) {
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
                                                UiUtils.showTip(ActGpsCtrl.this, getString(R.string.set_tip_Ok));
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
        public long lastStickTime = 0L;
        public long retryResetTime = 0L;
        public long waitResetTime = 0L;
        public long timeoutStart = 0L;
        public int lastCode = -1;
        public long createTime = 0L;
        public long handleTime = 0L;
        public long lastHandleTime = 0L;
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
                    setLastUpdateTime(ActGpsCtrl.this, 0L);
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
                // The lock is held while the head is delivered. finishItem locks pending again,
                // which works because Java monitors are reentrant.
                synchronized (pending) {
                    Dimensions sendItem = (pending.size() > 0 ? pending.get(0) : null);
                    // The head's start position is re-stamped whenever the queue size changes, so
                    // a timed item's window starts about when it reaches the head. For example,
                    // with times 2000 stamped at 10000 it is dropped on the first pass after
                    // 12000.
                    if (lastQueueSize != pending.size()) {
                        lastQueueSize = pending.size();
                        if (sendItem != null) {
                            Dimensions.setPosition(sendItem, System.currentTimeMillis());
                        }
                    }
                    // With an empty queue a periodic GPS info frame is sent instead
                    if (sendItem == null) {
                        if (getBatteryLow(ActGpsCtrl.this) || getLastUpdateTime(ActGpsCtrl.this) > 0L
                                || getFlightProtocol(ActGpsCtrl.this).flightStatus.getFlightMode() == 6
                                || getFlightProtocol(ActGpsCtrl.this).flightStatus.getFlightMode() == 5) {
                            // This return leaves the whole tick, not just the block, so the flag
                            // watchdogs, PTZ sending and stick sending below are skipped on this
                            // pass.
                            return;
                        }
                        if (getFlightProtocol(ActGpsCtrl.this).flightStatus.getFlightMode() == 3) {
                            return;
                        }
                        sendItem = new Dimensions(Dimensions.TransferMode.Times, FlightProtocol.CommandType.GPSInFo);
                        GeoMath.LatLng2 gps = getMapHelper(ActGpsCtrl.this).getLocation();
                        // With no stored last location, a default LatLng2 is sent.
                        if (gps == null) {
                            gps = new GeoMath.LatLng2();
                        }
                        // While routing, outside connection state 4 and not waiting, orientation 0
                        // is sent. Otherwise it is 0 for a valid fix and 3 if the fix is not
                        // valid.
                        if (getMapVisible(ActGpsCtrl.this) && getFlightProtocol(ActGpsCtrl.this).flightStatus.getFlightMode() != 4
                                && !getIsWaiting(ActGpsCtrl.this)) {
                            setOrientation(ActGpsCtrl.this, 0);
                        } else {
                            setOrientation(ActGpsCtrl.this, gps.isValid() ? 0 : 3);
                        }
                        byte[] gpsPacket = getFlightProtocol(ActGpsCtrl.this).buildGpsInfo(gps.lat, gps.lng, (byte) getOrientation(ActGpsCtrl.this));
                        sendItem.update(0L, Dimensions.defaultLimit, "GpsData", gpsPacket, null);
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
            if (getFlightProtocol(ActGpsCtrl.this).ptzState.zoom != 0) {
                if (curTime - stopResetTime > 300L) {
                    getFlightProtocol(ActGpsCtrl.this).ptzState.zoom = 0;
                }
            } else {
                stopResetTime = curTime;
            }
            // ackState 1 moves to 2 after more than 500 ms.
            if (getFlightProtocol(ActGpsCtrl.this).ptzState.mode == 1) {
                if (curTime - ackResetTime > 500L) {
                    getFlightProtocol(ActGpsCtrl.this).ptzState.mode = 2;
                }
            } else {
                ackResetTime = curTime;
            }
            if (getFlightProtocol(ActGpsCtrl.this).ptzState.controlBit0) {
                if (curTime - lockResetTime > 500L) {
                    getFlightProtocol(ActGpsCtrl.this).ptzState.controlBit0 = false;
                }
            } else {
                lockResetTime = curTime;
            }
            if (getFlightProtocol(ActGpsCtrl.this).ptzState.controlBit5) {
                if (curTime - detectResetTime > 500L) {
                    getFlightProtocol(ActGpsCtrl.this).ptzState.controlBit5 = false;
                }
            } else {
                detectResetTime = curTime;
            }
            // A pending PTZ change is cleared once it is older than 500 ms.
            if (getFlightProtocol(ActGpsCtrl.this).ptzState.isPtzActive()) {
                if (curTime - getFlightProtocol(ActGpsCtrl.this).ptzState.positionTimeMs > 500L) {
                    getFlightProtocol(ActGpsCtrl.this).ptzState.reset();
                }
            } else {
                getFlightProtocol(ActGpsCtrl.this).ptzState.positionTimeMs = curTime;
            }
            // PTZ frames are sent at most every 200 ms, and only while PTZ is enabled.
            if (curTime - lastPtzTime > 200L && getDeviceManager(ActGpsCtrl.this).isPtzEnabled()) {
                lastPtzTime = curTime;
                float fPercent = 0.0F;
                if (getGpsFragment(ActGpsCtrl.this) != null) {
                    fPercent = getGpsFragment(ActGpsCtrl.this).getPtzPercent();
                }
                FlightProtocol.PtzState ptzState = getFlightProtocol(ActGpsCtrl.this).ptzState;
                // There is a dead band of ±0.01 around centre: 0.505 gives 0, 0.52 gives 1 and
                // 0.48 gives -1.
                ptzState.pan = (Math.abs(fPercent - 0.5F) < 0.01F) ? 0 : (fPercent > 0.5F) ? 1 : -1;
                byte[] ptzCmd;
                // While the overlay is shown, a stop frame is sent in place of a move frame.
                if (getOverlayLayout(ActGpsCtrl.this).getVisibility() == View.VISIBLE) {
                    ptzCmd = getFlightProtocol(ActGpsCtrl.this).buildPtzPosition(getFlightProtocol(ActGpsCtrl.this).ptzState);
                } else {
                    // A camera reporting a gimbal mode above the plain gimbal (1) takes the 7-byte frame.
                    ptzCmd = getFlightProtocol(ActGpsCtrl.this).buildPtzCmd(getFlightProtocol(ActGpsCtrl.this).ptzState, getDeviceManager(ActGpsCtrl.this).getPtzMode() > 1);
                }
                if (ptzCmd != null && ptzCmd.length > 0 && getDeviceManager(ActGpsCtrl.this) != null) {
                    getDeviceManager(ActGpsCtrl.this).sendData(ptzCmd);
                }
            }
            // Stick packets go out only while routing with an empty queue, so queued items take
            // priority over them.
            if (getDeviceManager(ActGpsCtrl.this) != null && getDeviceManager(ActGpsCtrl.this).isReady()
                    && getMapVisible(ActGpsCtrl.this) && pending.size() == 0) {
                if (getIsPlaying(ActGpsCtrl.this)) {
                    if (curTime - retryResetTime > 500L) {
                        retryResetTime = curTime;
                        setIsPlaying(ActGpsCtrl.this, false);
                    }
                } else {
                    retryResetTime = curTime;
                }
                // Stick packets are sent at most once every 65 ms.
                if (curTime - lastStickTime >= 65L && getGpsFragment(ActGpsCtrl.this) != null) {
                    lastStickTime = curTime;
                    byte[] gpsPayload = getGpsFragment(ActGpsCtrl.this).buildControl(getFlightProtocol(ActGpsCtrl.this));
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

        public final void deliver(Dimensions pendingTask) {
            // Null or empty payloads are dropped without a send attempt.
            if (pendingTask == null || pendingTask.data == null || pendingTask.data.length == 0)
                return;
            delivered = pendingTask;
            int retCode = -1;
            if (getDeviceManager(ActGpsCtrl.this) != null)
                retCode = getDeviceManager(ActGpsCtrl.this).sendData(pendingTask.data);
            if (retCode > 0) {
                // Plain periodic GPS info frames are not logged unless a listener is attached,
                // which keeps the log from filling with them.
                if (pendingTask.payload != FlightProtocol.CommandType.GPSInFo || pendingTask.listener != null) {
                    String reportString = String.format(Locale.ENGLISH, "发码[%d] %s", Integer.valueOf(retCode), pendingTask.name);
                    UiUtils.logBytes(reportString, true, pendingTask.data, pendingTask.data.length);
                }
            }
        }

        /**
         * Removes the task under the lock and then runs its listener on the UI thread. The
         * listener runs even if the task was no longer in the queue.
         */
        public final void finishItem(Dimensions pendingTask) {
            synchronized (pending) {
                if (pendingTask != null && pending.size() > 0) {
                    pending.remove(pendingTask);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pendingTask != null) {
                        Callback listener = pendingTask.listener;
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
                    float percent = getGpsFragment(ActGpsCtrl.this).getPtzPercent();
                    long millis = System.currentTimeMillis();
                    getEventDispatcher(ActGpsCtrl.this).channel3 = getGpsFragment(ActGpsCtrl.this).getTrimValue();
                    getEventDispatcher(ActGpsCtrl.this).channel4 = getGpsFragment(ActGpsCtrl.this).getSliderAValue();
                    getEventDispatcher(ActGpsCtrl.this).channel1 = getGpsFragment(ActGpsCtrl.this).getStickX() + getGpsFragment(ActGpsCtrl.this).getOffsetX();
                    getEventDispatcher(ActGpsCtrl.this).channel2 = getGpsFragment(ActGpsCtrl.this).getStickY() + getGpsFragment(ActGpsCtrl.this).getOffsetY();
                    getEventDispatcher(ActGpsCtrl.this).channel1Trim = 0.5f;
                    getEventDispatcher(ActGpsCtrl.this).channel2Trim = 0.5f;
                    getEventDispatcher(ActGpsCtrl.this).channel3Trim = 0.5f;
                    getEventDispatcher(ActGpsCtrl.this).channel4Trim = 0.5f;
                    getEventDispatcher(ActGpsCtrl.this).byte9Bit0Flag = getIsNavigating(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).byte9Bit1Flag = getIsScanning(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).byte9Bit2Flag = false;
                    getEventDispatcher(ActGpsCtrl.this).byte9Bit3Flag = false;
                    getEventDispatcher(ActGpsCtrl.this).byte9Bit4Flag = getIsRouting(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).byte9Bit5Flag = getHeadlessMode(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).byte9Bit6Flag = getIsDirty(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).byte9Bit7Flag = getIsFullscreen(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).byte10Bit0Flag = true;
                    getEventDispatcher(ActGpsCtrl.this).byte8Bit4State = 1;
                    getEventDispatcher(ActGpsCtrl.this).byte11Bit2Flag = false;
                    getEventDispatcher(ActGpsCtrl.this).byte11Value = 0;
                    getEventDispatcher(ActGpsCtrl.this).channel3 = getGpsFragment(ActGpsCtrl.this).getTrimValue();
                    getEventDispatcher(ActGpsCtrl.this).byte14Value = 0;
                    // Unlike the PTZ direction in tick, there is no dead band here: only exactly
                    // 0.5 gives 0, and values below centre map to 2, not -1.
                    getEventDispatcher(ActGpsCtrl.this).byte10Bits6Value = percent > 0.5F ? 1 : (percent < 0.5F ? 2 : 0);
                    getEventDispatcher(ActGpsCtrl.this).byte10Bit2Flag = getIsHovering(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).byte10Bit3Flag = getIsTracking(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).byte11Bit0Flag = getIsCircling(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).byte11Bit1Flag = getIsLanding(ActGpsCtrl.this);
                    getEventDispatcher(ActGpsCtrl.this).byte11Bit4State = getGpsFragment(ActGpsCtrl.this).getSpeedMode();
                    if (getDeviceManager(ActGpsCtrl.this).isConnected()) {
                        byte[] trackCmd = getEventDispatcher(ActGpsCtrl.this).buildStatusPacket();
                        if (trackCmd != null) {
                            getDeviceManager(ActGpsCtrl.this).sendData(trackCmd);
                        }
                    }
                }
            }
        }

        public final void handleCount(Dimensions sendTask) {
            // A negative count is skipped without sending or removing.
            if (sendTask != null && Dimensions.getCount(sendTask) >= 0) {
                // With a positive count the item is sent that many times and then removed. For
                // example, count 3 is sent on three passes, and the third one finishes it. A count
                // of 0 is sent on every pass and is never finished here.
                if (Dimensions.getCount(sendTask) > 0) {
                    Dimensions.setCount(sendTask, Dimensions.getCount(sendTask) - 1L);
                    deliver(sendTask);
                    if (Dimensions.getCount(sendTask) == 0L) {
                        Dimensions.setCount(sendTask, -1L);
                        finishItem(sendTask);
                    }
                } else {
                    deliver(sendTask);
                }
            }
        }

        public final void handleTimed(Dimensions sendTask) {
            if (sendTask == null || Dimensions.getTimes(sendTask) < 0L) return;
            long curTime = System.currentTimeMillis();
            // A times of 0 means no time limit. Otherwise the pass after the window ends removes
            // the item without sending it.
            if (Dimensions.getTimes(sendTask) != 0L && curTime - Dimensions.getPosition(sendTask) > Dimensions.getTimes(sendTask)) {
                // -1 marks the item as finished, so a later pass that still sees it is ignored by
                // the guard above.
                Dimensions.setTimes(sendTask, -1L);
                finishItem(sendTask);
                return;
            }
            deliver(sendTask);
        }

        /**
         * Appends to the tail. Only the head is handled on each pass, so items are sent in order
         * of addition.
         */
        public void addCountItem(int count, String name, Object type, @NonNull byte[] param, Callback listener) {
            synchronized (pending) {
                Dimensions sendTask = new Dimensions(Dimensions.TransferMode.Count, type);
                sendTask.update(count, Dimensions.defaultRetries, name, param, null);
                pending.add(sendTask);
            }
        }

        /**
         * Same as addCountItem, but the item is limited by time in ms counted from when it reaches
         * the head, not by a number of sends.
         */
        public void addTimedItem(long times, String name, Object type, @NonNull byte[] param, Callback listener) {
            synchronized (pending) {
                Dimensions sendTask = new Dimensions(Dimensions.TransferMode.Times, type);
                sendTask.update(times, Dimensions.defaultLimit, name, param, null);
                pending.add(sendTask);
            }
        }

        /**
         * The drone acked the item sent last: it leaves the queue (an item already sent its count
         * of times is gone), and the next one is not dropped unsent.
         */
        public void onAck(FlightProtocol.CommandType commandType) {
            synchronized (pending) {
                if (delivered != null && commandType.equals(delivered.payload)) pending.remove(delivered);
            }
        }

        /**
         * Removes every queued item with the given type. A null type clears the whole queue.
         */
        public void removeByType(FlightProtocol.CommandType commandType) {
            synchronized (pending) {
                if (commandType != null) {
                    Iterator<Dimensions> iterator = pending.iterator();
                    while (iterator.hasNext()) {
                        if (commandType.equals(iterator.next().payload)) {
                            iterator.remove();
                        }
                    }
                    return;
                }
                pending.clear();
            }
        }
    }
    public FrameLayout videoLayout;
    public FrameLayout menuLayout;
    public FrameLayout settingLayout;
    public FrameLayout mapLayout;
    public lxHTextBtn modeButton;
    public lxBtn leftButton;
    public lxBtn rightButton;
    public ViewGroup topLayout = null;
    public ViewGroup centerLayout = null;
    public ImageView markerImage = null;
    public int barSelectIndex = 0;
    /**
     * curMode and prevMode both start at 3.
     */
    public int curMode = 3;
    public int prevMode = 3;
    public int curState = -1;
    public long lastTime = 0L;
    public long startTime = 0L;
    public int selectedId = -1;
    public String versionText = "N/A";
    public String deviceModel;
    public PointF touchPoint;
    public boolean cameraReady;
    public long flashStartTime;
    public boolean metadataSent;
    public boolean cameraCharsReceived;
    public boolean touchPending;
    public boolean isVisible;
    public int zoomValue;
    public boolean subscribed;
    public boolean gimbalEnabled;

    public ViewGroup rootContainer = null;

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
    public static void forwardSendCommandDelayed(ActGpsCtrl ctrl, String name, long delay, int count, FlightProtocol.CommandType type, byte[] data) {
        ctrl.queueTimedEvent(name, delay, count, type, data);
    }

    public static void queueCommand(ActGpsCtrl ctrl, String name, long delay, FlightProtocol.CommandType type, byte[] data) {
        ctrl.queueEvent(name, delay, type, data);
    }

    public static void forwardCommand(ActGpsCtrl ctrl, String name, FlightProtocol.CommandType type, byte[] data) {
        ctrl.queueCountEvent(name, type, data);
    }

    public static void postCommand(ActGpsCtrl ctrl, String name, int count, FlightProtocol.CommandType type, byte[] data) {
        ctrl.sendCommand(name, count, type, data);
    }

    public static void sendCommandThen(ActGpsCtrl ctrl, String name, int count, FlightProtocol.CommandType type, byte[] data, Callback callback) {
        ctrl.sendCommandWithCallback(name, count, type, data, callback);
    }

    public static void forwardShowConfirm(ActGpsCtrl ctrl, int icon, String tip1, String tip2, String slider, String left, String right, int smallIcon, com.velneRia.ConfirmActionListener listener) {
        ctrl.showConfirmWindow(icon, tip1, tip2, slider, left, right, smallIcon, listener);
    }

    public static void showControlConfirm(ActGpsCtrl ctrl, com.velneRia.ConfirmActionListener listener) {
        ctrl.showCtrlPointTipWindow(listener);
    }

    public static void forwardResetState(ActGpsCtrl ctrl) {
        ctrl.openCtrlSetView();
    }

    public static boolean checkRepeatedSample(ActGpsCtrl ctrl, int state) {
        return ctrl.isStateRepeated(state);
    }

    public static boolean checkSampleStable(ActGpsCtrl ctrl, int state) {
        return ctrl.isStateStable(state);
    }

    public static void forwardClearSamples(ActGpsCtrl ctrl) {
        ctrl.resetStateHistory();
    }

    public static void forwardCloseMenu(ActGpsCtrl ctrl) {
        ctrl.submitTrackData();
    }

    public static void refreshBars(ActGpsCtrl ctrl) {
        ctrl.stopRecordingIfRunning();
    }

    public static void forwardTakePhoto(ActGpsCtrl ctrl, boolean b) {
        ctrl.takePhoto(b);
    }

    public static void updateCruiseState(ActGpsCtrl ctrl, boolean success) {
        ctrl.confirmPointMode(success);
    }

    public static void forwardSetEnabled(ActGpsCtrl ctrl, boolean b) {
        ctrl.updateAltitudeDisplay(b);
    }

    public static void updatePopupMain(ActGpsCtrl ctrl, int state) {
        ctrl.updateCalibrationTip(state);
    }

    public static void runProtocolUpdate(ActGpsCtrl ctrl) {
        ctrl.updateFlyState();
    }

    public static boolean getIsMenuOpen(ActGpsCtrl ctrl) {
        return ctrl.gpsFragment != null && ctrl.gpsFragment.isMenuOpen();
    }

    public static void forwardH5(ActGpsCtrl ctrl) {
        ctrl.onMenuClose(true);
    }

    public static void restoreRoute(ActGpsCtrl ctrl) {
        ctrl.resumeCruise();
    }

    public static void updateSelectedPoint(ActGpsCtrl ctrl) {
        ctrl.gpsManager.refresh();
    }

    public static void forwardClearPoints(ActGpsCtrl ctrl) {
        ctrl.gpsManager.clear();
    }

    public static void forwardSwitchMapType(ActGpsCtrl ctrl, boolean next) {
        ctrl.gpsManager.switchMapType(next);
    }

    public static void forwardSubmitPoints(ActGpsCtrl ctrl) {
        ctrl.lastSendTime = 0L;
    }

    public static void updateRecording(ActGpsCtrl ctrl, boolean b) {
        ctrl.isRecording = b;
    }

    public static boolean getGpsEnabled(ActGpsCtrl ctrl) {
        return ctrl.allowPrompt;
    }

    public static void setGpsEnabled(ActGpsCtrl ctrl, boolean value) {
        ctrl.allowPrompt = value;
    }

    public static void setAltitudeIndex(ActGpsCtrl ctrl, int value) {
        ctrl.altitudeIndex = value;
    }

    public static boolean getAutoRefresh(ActGpsCtrl ctrl) {
        return ctrl.autoRefresh;
    }

    public static boolean getBatteryLow(ActGpsCtrl ctrl) {
        return ctrl.batteryLow;
    }

    public static void setBatteryLow(ActGpsCtrl ctrl, boolean value) {
        ctrl.batteryLow = value;
    }

    public static lxBtn getBtnFirst(ActGpsCtrl ctrl) {
        return ctrl.btnFirst;
    }

    public static lxBtn getBtnSecond(ActGpsCtrl ctrl) {
        return ctrl.pointBtn;
    }

    public static lxBtn getBtnThird(ActGpsCtrl ctrl) {
        return ctrl.btnThird;
    }

    public static void setLastDirection(ActGpsCtrl ctrl, int value) {
        ctrl.calibrationState = value;
    }

    public static boolean getMapVisible(ActGpsCtrl ctrl) {
        return ctrl.circleOn;
    }

    public static void setMapVisible(ActGpsCtrl ctrl, boolean value) {
        ctrl.circleOn = value;
    }

    public static FlightProtocol.AckListener getFlightParams(ActGpsCtrl ctrl) {
        return ctrl.circleState;
    }

    public static void setCmdRunning(ActGpsCtrl ctrl, boolean value) {
        ctrl.cmdRunning = value;
    }

    public static SendThread getUpdateThread(ActGpsCtrl ctrl) {
        return ctrl.cmdSender;
    }

    public static HyGpsProProtocol getEventDispatcher(ActGpsCtrl ctrl) {
        return ctrl.cmdSender2;
    }

    public static FlightProtocol getFlightProtocol(ActGpsCtrl ctrl) {
        return ctrl.commandQueue;
    }

    public static TextView getInfoText(ActGpsCtrl ctrl) {
        return ctrl.compassText;
    }

    public static PopupWindow getPopupSecond(ActGpsCtrl ctrl) {
        return ctrl.confirmPopup;
    }

    public static void setConfirmVisible(ActGpsCtrl ctrl, boolean value) {
        ctrl.confirmVisible = value;
    }

    public static boolean getControlsEnabled(ActGpsCtrl ctrl) {
        return ctrl.controlsEnabled;
    }

    public static void setControlsEnabled(ActGpsCtrl ctrl, boolean value) {
        ctrl.controlsEnabled = value;
    }

    public static void setTrackState(ActGpsCtrl ctrl, int value) {
        ctrl.currentIndex = value;
    }

    public static PlayerManager getDeviceManager(ActGpsCtrl ctrl) {
        return ctrl.deviceManager;
    }

    public static LogManager getLogManager(ActGpsCtrl ctrl) {
        return ctrl.deviceManager2;
    }

    public static boolean getFenceQueryAck(ActGpsCtrl ctrl) {
        return ctrl.fenceQueryPending;
    }

    public static void setFenceQueryAck(ActGpsCtrl ctrl, boolean value) {
        ctrl.fenceQueryPending = value;
    }

    public static boolean getFenceAck(ActGpsCtrl ctrl) {
        return ctrl.fenceSetPending;
    }

    public static void setFenceAck(ActGpsCtrl ctrl, boolean value) {
        ctrl.fenceSetPending = value;
    }

    public static void setFlightStage(ActGpsCtrl ctrl, int value) {
        ctrl.flightStage = value;
    }

    public static LogManager.FlightRecord getFlightRecord(ActGpsCtrl ctrl) {
        return ctrl.flyOpts;
    }

    public static void setFollowEnabled(ActGpsCtrl ctrl, boolean value) {
        ctrl.followEnabled = value;
    }

    public static int getPageIndex(ActGpsCtrl ctrl) {
        return ctrl.frameCount;
    }

    public static void setPageIndex(ActGpsCtrl ctrl, int value) {
        ctrl.frameCount = value;
    }

    public static lxGesture getGestureDetector(ActGpsCtrl ctrl) {
        return ctrl.gestureDetector;
    }

    public static FrgmGpsCtrl getGpsFragment(ActGpsCtrl ctrl) {
        return ctrl.gpsFragment;
    }

    public static GpsManager getMapHelper(ActGpsCtrl ctrl) {
        return ctrl.gpsManager;
    }

    public static GpsMode getGpsMode(ActGpsCtrl ctrl) {
        return ctrl.gpsMode;
    }

    public static boolean getIsHovering(ActGpsCtrl ctrl) {
        return ctrl.hovering;
    }

    public static void setIsHovering(ActGpsCtrl ctrl, boolean value) {
        ctrl.hovering = value;
    }

    public static int getSampleIndex(ActGpsCtrl ctrl) {
        return ctrl.stepCount;
    }

    public static int[] getSampleBuffer(ActGpsCtrl ctrl) {
        return ctrl.stateHistory;
    }

    public static boolean getIsDirty(ActGpsCtrl ctrl) {
        return ctrl.isDirty;
    }

    public static boolean getIsLocked(ActGpsCtrl ctrl) {
        return ctrl.isLocked;
    }

    public static void setIsLocked(ActGpsCtrl ctrl, boolean value) {
        ctrl.isLocked = value;
    }

    public static void setGestureEnabled(ActGpsCtrl ctrl, boolean value) {
        ctrl.gestureEnabled = value;
    }

    public static boolean getIsRotating(ActGpsCtrl ctrl) {
        return ctrl.isRotating;
    }

    public static void setIsRotating(ActGpsCtrl ctrl, boolean value) {
        ctrl.isRotating = value;
    }

    public static boolean getIsRouting(ActGpsCtrl ctrl) {
        return ctrl.isRouting;
    }

    public static void setIsRouting(ActGpsCtrl ctrl, boolean value) {
        ctrl.isRouting = value;
    }

    public static boolean getIsWaiting(ActGpsCtrl ctrl) {
        return ctrl.isWaiting;
    }

    public static void setLinkState(ActGpsCtrl ctrl, boolean value) {
        ctrl.isWaiting = value;
    }

    public static boolean getIsZooming(ActGpsCtrl ctrl) {
        return ctrl.isZooming;
    }

    public static void setIsZooming(ActGpsCtrl ctrl, boolean value) {
        ctrl.isZooming = value;
    }

    public static long getTimestamp(ActGpsCtrl ctrl) {
        return ctrl.lastSendTime;
    }

    public static void setTimestamp(ActGpsCtrl ctrl, long value) {
        ctrl.lastSendTime = value;
    }

    public static long getLastTapTime(ActGpsCtrl ctrl) {
        return ctrl.lastTapTime;
    }

    public static void setLastTapTime(ActGpsCtrl ctrl, long value) {
        ctrl.lastTapTime = value;
    }

    public static long getLastUpdateTime(ActGpsCtrl ctrl) {
        return ctrl.lastUpdateTime;
    }

    public static void setLastUpdateTime(ActGpsCtrl ctrl, long value) {
        ctrl.lastUpdateTime = value;
    }

    public static MapScaleView getMapScaleView(ActGpsCtrl ctrl) {
        return ctrl.mapScaleView;
    }

    public static PopupWindow getPopupThird(ActGpsCtrl ctrl) {
        return ctrl.modeSelPopup;
    }

    public static lxPathView getPathView(ActGpsCtrl ctrl) {
        return ctrl.pathView;
    }

    public static Runnable getPendingRunnable(ActGpsCtrl ctrl) {
        return ctrl.pendingRunnable;
    }

    public static lxAVPlayer.Ste getPlayerState(ActGpsCtrl ctrl) {
        return ctrl.playerState;
    }

    public static void setPointConfirming(ActGpsCtrl ctrl, boolean value) {
        ctrl.pointConfirming = value;
    }

    public static int getSatelliteCount(ActGpsCtrl ctrl) {
        return ctrl.satelliteCount;
    }

    public static void setPopupState(ActGpsCtrl ctrl, int value) {
        ctrl.satelliteCount = value;
    }

    public static int getSelectedIndex(ActGpsCtrl ctrl) {
        return ctrl.selectedIndex;
    }

    public static void setSelectedIndex(ActGpsCtrl ctrl, int value) {
        ctrl.selectedIndex = value;
    }

    public static lxSettingView getSettingView(ActGpsCtrl ctrl) {
        return ctrl.settingView;
    }

    public static int getSignalLevel(ActGpsCtrl ctrl) {
        return ctrl.signalLevel;
    }

    public static int getErrorCode(ActGpsCtrl ctrl) {
        return ctrl.signalLevel;
    }

    public static void setErrorCode(ActGpsCtrl ctrl, int value) {
        ctrl.signalLevel = value;
    }

    public static void setCountdown(ActGpsCtrl ctrl, int value) {
        ctrl.signalLevel = value;
    }

    public static TextView getStatusView(ActGpsCtrl ctrl) {
        return ctrl.statusText;
    }

    public static void setStepCount(ActGpsCtrl ctrl, int value) {
        ctrl.stepCount = value;
    }

    public static boolean getIsSyncing(ActGpsCtrl ctrl) {
        return ctrl.syncing;
    }

    public static void setIsSyncing(ActGpsCtrl ctrl, boolean value) {
        ctrl.syncing = value;
    }

    public static PopupWindow getPopupMain(ActGpsCtrl ctrl) {
        return ctrl.tipPopup;
    }

    public static long getTouchTimeout(ActGpsCtrl ctrl) {
        return ctrl.touchTimeout;
    }

    public static void setTouchTimeout(ActGpsCtrl ctrl, long value) {
        ctrl.touchTimeout = value;
    }

    public static Handler getUiHandler(ActGpsCtrl ctrl) {
        return ctrl.handler;
    }

    public static View getOverlayLayout(ActGpsCtrl ctrl) {
        return ctrl.barLayout;   // the debug PTZ bar, whose labels pick the positions buildPtzPosition sends
    }

    public static boolean getIsCircling(ActGpsCtrl ctrl) {
        return ctrl.circleArmed;
    }

    public static boolean getIsLanding(ActGpsCtrl ctrl) {
        return ctrl.landed;
    }

    public static boolean getIsTracking(ActGpsCtrl ctrl) {
        return ctrl.gpsOn;
    }

    public static void setIsTracking(ActGpsCtrl ctrl, boolean value) {
        ctrl.gpsOn = value;
    }

    public static void setPointMode(ActGpsCtrl ctrl, boolean value) {
        ctrl.hasDevice = value;
    }

    public static void setPointIndex(ActGpsCtrl ctrl, int value) {
        ctrl.lastPointIndex = value;
    }

    public static void setAckIndex(ActGpsCtrl ctrl, byte value) {
        ctrl.lastPointIndex = value;
    }

    public static boolean getIsFullscreen(ActGpsCtrl ctrl) {
        return ctrl.isFullscreen;
    }

    public static void setIsFullscreen(ActGpsCtrl ctrl, boolean value) {
        ctrl.isFullscreen = value;
    }

    public static boolean getIsNavigating(ActGpsCtrl ctrl) {
        return ctrl.isNavigating;
    }

    public static void setIsNavigating(ActGpsCtrl ctrl, boolean value) {
        ctrl.isNavigating = value;
    }

    public static boolean getIsPlaying(ActGpsCtrl ctrl) {
        return ctrl.isPlaying;
    }

    public static void setIsPlaying(ActGpsCtrl ctrl, boolean value) {
        ctrl.isPlaying = value;
    }

    public static boolean getIsScanning(ActGpsCtrl ctrl) {
        return ctrl.isScanning;
    }

    public static void setIsScanning(ActGpsCtrl ctrl, boolean value) {
        ctrl.isScanning = value;
    }

    public static int getOrientation(ActGpsCtrl ctrl) {
        return ctrl.orientation;
    }

    public static void setOrientation(ActGpsCtrl ctrl, int value) {
        ctrl.orientation = value;
    }

    public static ViewGroup getContainerView(ActGpsCtrl ctrl) {
        return ctrl.bottomLayer;
    }

    public static boolean isPreviewReady(ActGpsCtrl ctrl) {
        return ctrl.cmdRunning;
    }

    public static boolean isWaiting(ActGpsCtrl ctrl) {
        return ctrl.waiting;
    }

    public static void setWaiting(ActGpsCtrl ctrl, boolean value) {
        ctrl.waiting = value;
    }

    public static int getGlobalCounter() {
        return frameCounter;
    }

    public static void setGlobalCounter(int value) {
        frameCounter = value;
    }

    public boolean isFullscreen;
    public boolean isNavigating;
    public boolean isPlaying;
    public boolean isScanning;
    public int orientation = 3;

    /**
     * After a reconnect, shows the route's GPS row again while waypoints are stored.
     */
    public final void resumeCruise() {
        if (gpsManager.getPointCount() > 0) switchGpsMode(gpsMode == GpsMode.Close ? GpsMode.Point : gpsMode, false, 0L);
    }

    public void onStateChangedNoop(boolean state) {
    }

    public boolean isReady() {
        return deviceManager.isReady();
    }

    public int getMapConfig() {
        return gpsManager.getMapType();
    }

    public void enableLocation(boolean enable) {
        gpsManager.setLocationEnabled(enable && getLocationState(false) == 1);
    }
}
