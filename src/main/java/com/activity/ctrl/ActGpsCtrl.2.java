package com.activity.ctrl;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.lgProLib.lxGesture;
import com.lxProLib.lxAVPlayer;
import com.lxProLib.lxEglView;
import com.almeDor.lxPathView;
import com.almeDor.lxPromitView;
import com.almeDor.lxVTextBtn1;
import com.mjx.deercgo.R;
import com.velneRia.lxConfirmView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import unnamed.CameraDevice;
import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FlightProtocol;
import unnamed.GeoMath;
import unnamed.HyGpsProProtocol;
import unnamed.PlayerManager;
import unnamed.UiUtils;

public class ActGpsCtrl extends ActBasic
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
        PlayerManager.StateListener,
        PlayerManager.EventListener,
        PlayerManager.DataListener,
        PlayerManager.CloseListener,
        PlayerManager.InfoListener,
        ControlListener.HubListener
{

    public static final boolean DEBUG = false;
    public static final int DEFAULT_LIMIT = 100;
    public ViewGroup containerView = null;
    public lxPathView pathView = null;
    public ImageView iconView = null;
    public int currentMode = -1;
    public TextView statusText = null;
    public long lastUpdateTime = 0L;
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

    public static class BarInfo {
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
        public int sid;
        public int rid;

        public BarInfo(int sid, int rid) {
            this.sid = sid;
            this.rid = rid;
        }

        @Override
        public String toString() {
            return "lxBarInfo{Sid=" + sid + ", Rid=" + rid + "}";
        }
    }

    public interface Callback {
        void onResult(Dimensions dimensions);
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
    public final PointF screenSize = new PointF(640.0F, 480.0F);
    public Bitmap snapshot = null;
    public long lastFrameTime = 0L;
    public int snapshotCount = 0;
    public final boolean isLandscape;
    public String deviceName;
    public String deviceId;
    public PointF lastPoint;
    public FlightState flightState;
    public int flightStage;
    public CameraDevice.CmdResult connectionInfo;
    public lxAVPlayer.Ste playerState;
    public boolean isStarted;
    public boolean isRecording;
    public int lastError;
    public int heightLevel;
    public int frameIndex;
    public Handler handler;
    public lxGesture gestureDetector;
    public boolean isPaused;
    public int countdownTicks;
    public int lastPopupWidth;
    public Runnable pendingRunnable;
    public int[] gimbalAngles;
    public boolean followOn;
    public boolean routeMode;
    public boolean calibrating;
    public long lastGpsTime;
    public boolean calibrationPending;
    public boolean calibrationDone;
    public boolean hasGpsFix;
    public int frameCount;
    public boolean isLocked;
    public boolean isMoving;
    public boolean isRecordingMode;
    public int lastBarState;
    public boolean isDirty;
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
    public boolean confirming;
    public boolean showRouteTrail;
    public boolean cmdRunning;
    public boolean followEnabled;
    public boolean headlessEnabled;
    public boolean exitRequested;
    public boolean backPressed;
    public com.velneRia.Listener buttonListener;
    public boolean isZooming;
    public boolean circleArmed;
    public CmdSender cmdSender;
    public int selectedIndex;
    public FlightProtocol.AckListener circleState;

    public ActGpsCtrl() {
        isLandscape = false;
        deviceName = null;
        deviceId = null;
        lastPoint = null;
        flightState = null;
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
        // Starts paused. pendingRunnable only ever sets the flag back to true, never to false.
        isPaused = true;
        countdownTicks = 0;
        lastPopupWidth = 0;
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                setIsPaused(ActGpsCtrl.this, true);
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
        headlessEnabled = false;
        exitRequested = false;
        backPressed = false;
        buttonListener = new com.velneRia.Listener() {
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
                            if (getIsRouting(ActGpsCtrl.this)) {
                                if (getMapController(ActGpsCtrl.this).flightStatus.isIdle()) {
                                    setMapVisible(ActGpsCtrl.this, false);
                                    refreshMode(getIsRouting(ActGpsCtrl.this));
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
                                        refreshMode(getIsRouting(ActGpsCtrl.this));
                                    } else if (result == 2) {
                                        forwardResetState(ActGpsCtrl.this);
                                    } else {
                                        cancelConfirm(ActGpsCtrl.this);
                                    }
                                }
                            });
                            return;
                        }
                        break;
                    }

                    case R.id.ModeSelViewPointBtn: {
                        if (isConnectedReady(ActGpsCtrl.this)) {
                            // A checked button means the mode is already on, so tapping it leaves
                            // the mode at once without asking.
                            if (checked)
                            {
                                exitCircleMode(ActGpsCtrl.this, btn);
                                return;
                            }

                            // Entering circle mode needs both canCircle and isSafeToFollow. If
                            // either fails the click does nothing.
                            if (canCircle(ActGpsCtrl.this) && isSafeToFollow(ActGpsCtrl.this)) {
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
                                                    cancelConfirm(ActGpsCtrl.this);
                                                } else {
                                                    setConfirmVisible(ActGpsCtrl.this, false);
                                                    // With no map connection no command is sent and the
                                                    // button stays unchecked. Instead the lock is
                                                    // released and the frame count is set to 1.
                                                    if (!getMapController(ActGpsCtrl.this).isConnected()) {
                                                        setIsLocked(ActGpsCtrl.this, false);
                                                        setFrameCount(ActGpsCtrl.this, 1);
                                                    } else {
                                                        // The button is checked before the command goes out,
                                                        // so the UI shows the mode as on before any
                                                        // acknowledgement arrives.
                                                        btn.setChecked(true);
                                                        sendCommand(ActGpsCtrl.this, "进入环绕",
                                                                FlightProtocol.CommandType.SetCircle,
                                                                getMapController(ActGpsCtrl.this).buildSetCircle(getGestureListener(ActGpsCtrl.this)));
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
                        if (!isConnectedReady(ActGpsCtrl.this)) {
                            break;
                        }

                        if (checked) {
                            exitFollowMode(ActGpsCtrl.this, btn);
                            return;
                        }
                        if (!canFollow(ActGpsCtrl.this) || !isSafeToFollow(ActGpsCtrl.this)) {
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
                                            if (!getDeviceManager(ActGpsCtrl.this).isReady() || !getIsRouting(ActGpsCtrl.this)) {
                                                if (getMapController(ActGpsCtrl.this).isConnected()) {
                                                    // The label concatenates to "进入跟随0", which keeps it
                                                    // apart from "进入跟随1" in the chained path below.
                                                    sendCommand(ActGpsCtrl.this, "进入跟随" + 0, FlightProtocol.CommandType.SetFollow,
                                                            getMapController(ActGpsCtrl.this).buildSetFollow(getGestureListener(ActGpsCtrl.this)));
                                                }
                                            } else {
                                                setFollowStarted(ActGpsCtrl.this, true);
                                                if (getMapController(ActGpsCtrl.this).isConnected()) {
                                                    GeoMath.LatLng2 p = getPrefsManager(ActGpsCtrl.this).getSavedPoint();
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
                                                            getMapController(ActGpsCtrl.this).buildGpsInfo(p.lat, p.lng, (byte) flag),
                                                            new Callback() {
                                                                @Override
                                                                public void onResult(Dimensions dimensions) {
                                                                    sendCommand(ActGpsCtrl.this,
                                                                            "进入跟随1",
                                                                            FlightProtocol.CommandType.SetFollow,
                                                                            getMapController(ActGpsCtrl.this).buildSetFollow(getGestureListener(ActGpsCtrl.this)));
                                                                }
                                                            });
                                                }
                                            }
                                        } else {
                                            cancelConfirm(ActGpsCtrl.this);
                                        }
                                        getPopupSecond(ActGpsCtrl.this).dismiss();
                                    }
                                });
                        return;
                    }

                    case R.id.ModeSelViewHeadlessBtn: {
                        if (!isConnectedReady(ActGpsCtrl.this)) {
                            break;
                        }

                        if (checked) {
                            exitHeadlessMode(ActGpsCtrl.this, btn);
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
                                            setIsAlarming(ActGpsCtrl.this, true);
                                            setConfirmVisible(ActGpsCtrl.this, false);
                                            btn.setChecked(true);
                                            if (getMapController(ActGpsCtrl.this).isConnected()) {
                                                // The two SetCmd commands differ only in their first
                                                // byte (1 here, 0 below) and go through different
                                                // send helpers. The 1 goes through
                                                // sendCommandDelayed with 200L; the 0 goes through
                                                // sendCommandRepeated. Changing which byte uses
                                                // which helper changes what is sent and when.
                                                sendCommandDelayed(ActGpsCtrl.this, "进入无头", 200L, 2, FlightProtocol.CommandType.SetCmd,
                                                        getMapController(ActGpsCtrl.this).buildSetCmd((byte) 1, getGestureListener(ActGpsCtrl.this)));
                                                sendCommandRepeated(ActGpsCtrl.this, "进入无头", 3, FlightProtocol.CommandType.SetCmd,
                                                        getMapController(ActGpsCtrl.this).buildSetCmd((byte) 0, getGestureListener(ActGpsCtrl.this)));
                                            } else {
                                                // When disconnected, only cmdRunning is set; no
                                                // SetCmd is built or sent.
                                                setCmdRunning(ActGpsCtrl.this, true);
                                            }
                                        } else {
                                            cancelConfirm(ActGpsCtrl.this);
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
                // UpCruise bypasses assertAck entirely. Its success flag goes straight to
                // updateCruiseState.
                if (command == FlightProtocol.CommandType.UpCruise) {
                    updateCruiseState(ActGpsCtrl.this, success);
                    return;
                }
                // A nonzero result is a string resource to show, and the ack handling ends there.
                // 0 lets processing continue.
                int resId = FlightProtocol.assertAck(command, success, result, (byte) 0xFF);
                if (resId != 0) {
                    // Fence messages get a dialog that either button closes. Every other message
                    // is a toast.
                    if (FlightProtocol.isFenceStringRes(resId)) {
                        ActGpsCtrl.this.getPromptView().showWithTipColor(getString(R.string.promitview_title),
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
                    UiUtils.showToast(context, context.getString(resId));
                    return;
                }
                // onCruiseSet runs only when assertAck returned 0 for SetCruise.
                if (FlightProtocol.CommandType.SetCruise == command) {
                    getPrefsManager(ActGpsCtrl.this).onCruiseSet();
                }
                Objects.toString(command);
            }
        };
    }
}
