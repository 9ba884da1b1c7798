package com.activity.ctrl;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;

import com.activity.basic.ActBasic;
import com.activity.basic.FrgmBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.MapView;
import com.lxProLib.lxEglView;
import com.almeDor.lxPathView;
import com.almeDor.lxPromitView;
import com.almeDor.lxVTextBtn1;
import com.velneRia.lxCalibrationView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.Locale;
import java.util.Objects;
import unnamed.CameraDevice;
import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FlightProtocol;
import unnamed.GpsManager;
import unnamed.HyGpsProProtocol;
import unnamed.PlayerManager;
import unnamed.PrefUtils;
import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * 航图
 */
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
    public FrameLayout playFrame;
    public MapView mapView;
    public FrameLayout mapFrame;
    public FrameLayout topFrame;
    public ControlListener mController = null;
    /**
     * 设备SDK
     */
    public PlayerManager deviceManager = PlayerManager.getInstance();
    public final HyGpsProProtocol cmdSender2 = new HyGpsProProtocol();
    public final FlightProtocol commandQueue = new FlightProtocol();
    public ViewGroup mapPanel = null;
    public ViewGroup bottomLayout = null;
    public ViewGroup mapContainer = null;
    public GpsManager gpsManager = GpsManager.getInstance();
    public lxPathView pathView = null;
    public MapScaleView lxMapScaleView = null;
    public TextView flyInfoText = null;
    public TextView hintText = null;
    public lxEglView eglView = null;
    public lxSettingView settingView = null;
    public lxSettingViewOld settingViewOld = null;
    public lxFlySetView flySetView = null;
    public FrgmGpsCtrl gpsFragment = null;
    public boolean hasDevice = false;
    public long lastGpsTime = 0L;
    public long firstFlyTime = 0L;
    public boolean isPtzEnabled = true;
    public int flyMode = 3;
    public int batteryLevel = 3;
    public String distanceText = "N/A";
    public String heightText = "N/A";
    public String speedText = "N/A";
    public long lastUpdateTime = 0L;
    /**
     * 设备连接状态
     */
    public CameraDevice.CmdResult connectionInfo;
    public int lastError;
    public boolean headlessOn;
    public long lastCmdTime;
    public boolean onDisplay;
    public boolean calibrating;
    public boolean calibrateFlag;
    public boolean autoRetry;
    public PopupWindow tipPopup;
    public boolean cmdRunning;
    public boolean followEnabled;
    public boolean exitRequested;
    public boolean backPressed;
    /**
     * 命令发送线程
     */
    public SendThread cmdSender;
    public FlightProtocol.AckListener circleState;

    public enum ViewMode {
        Play,
        Map;

        ViewMode() {}

        /**
         * Returns a new array on every call, so callers may change it freely.
         */
        public static ViewMode[] all() {
            return new ViewMode[]{Play, Map};
        }
    }

    /**
     * sid is a string resource for the bar message and rid the image shown when the device is
     * connected and started.
     */
    public static class BarInfo {
        public static final String Code1  = "1";
        public static final String Code2  = "2";
        public static final String Code3  = "3";
        public static final String Code4  = "4";
        public static final String Code5  = "5";
        public static final String Code9  = "9";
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
        void onResult(Dimensions cmd);
    }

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
            int flightState = commandQueue.flightStatus.getFlightState() & 0xff;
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
            gpsFault = commandQueue.flightStatus.isGpsFault();
            gpsRedundant = commandQueue.flightStatus.isGpsRedundant();
            channelIndex = commandQueue.flightStatus.getChannelIndex();
            commandQueue.flightStatus.getVoltageState();
            commandQueue.flightStatus.getMotorState();
            commandQueue.flightStatus.getImuState();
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
        if (headlessOn) {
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
    public void onSettingItemClick(lxSettingViewOld old, lxSettingViewOld.SettingItem item) {
        CameraDevice.Param nil = CameraDevice.Param.eNil;
        CameraDevice.Param param;
        switch (item) {
            case eFormat:
                getPromitView().show(getString(com.mjx.deercgo.R.string.promitview_title),
                        getString(com.mjx.deercgo.R.string.set_SdFormatTip),
                        getString(com.mjx.deercgo.R.string.promitview_cancel),
                        getString(com.mjx.deercgo.R.string.promitview_determine), -1L, new lxPromitView.Callback() {
                    @Override
                    public void onResult(lxPromitView view, lxPromitView.Result result) {
                        if (result == lxPromitView.Result.Ok) {
                            view.dismiss();
                            int ret = deviceManager.formatSdCard();
                            // The settings panel is hidden only on a positive result; on failure
                            // it stays open.
                            if (ret > 0) {
                                settingView.setVisibility(8);
                            }
                            String.format(Locale.ENGLISH, "SD\u5361\u683c\u5f0f\u5316: ret = 0x%08x",
                                    Integer.valueOf(ret));
                        }
                    }

                    @Override
                    public void onInput(lxPromitView view, TextView textView) {}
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
                        fragment.toggleRecord(1);
                    }
                    param = nil;
                    break;
                }
            case eSd4K:
                param = CameraDevice.Param.eVideo4K;
                break;
            case eSd2_5K:
                param = CameraDevice.Param.eVideo2p5K;
                break;
            case eEffBlackWhite:
                param = CameraDevice.Param.eEffBlackWhite;
                break;
            case eEffOvercast:
                param = CameraDevice.Param.eEffOvercast;
                break;
            case eEffSunny:
                param = CameraDevice.Param.eEffSunny;
                break;
            case eEffHighcontrast:
                param = CameraDevice.Param.eEffHighcontrast;
                break;
            case eEffNostalgia:
                param = CameraDevice.Param.eEffNostalgia;
                break;
            case eEffNomal:
                param = CameraDevice.Param.eEffNomal;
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
        UiUtils.applyTextStyle(this, label, Color.WHITE, 0xff666666);
        // The x position is left multiplied by width (left 2, width 100 gives 200), while top is
        // used as given.
        ViewFactory.placeView(left * width, top, width, height, label);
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
    public void onProtocolUpdate(HyGpsProProtocol protocol) {
        // Protocol updates can arrive off the main thread, and views may only be touched on the
        // main thread.
        if (UiUtils.isMainThread()) {
            updateProtocolViews();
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
            if (circleBtn != null) circleBtn.setActive(false);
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
    public void onSettingValueChanged(lxSettingViewOld old, int value) {}

    /**
     * 开关跟随
     */
    public final void exitFollowMode(lxVTextBtn1 followBtn) {
        // Local follow state is cleared even when no command can be sent.
        exitRequested = true;
        followEnabled = false;
        backPressed = false;
        if (followBtn != null) followBtn.setActive(false);
        if (commandQueue.isConnected()) {
            queueCountEvent("\u9000\u51fa\u8ddf\u968f", FlightProtocol.CommandType.ExitFollow, commandQueue.buildExitFollow(circleState));
        }
    }

    public final void updateFlyInfo(float distance, float height, float speed, float voltage) {
        boolean isMetric = flySetView.getIsMetric();
        Locale locale = Locale.ENGLISH;
        setFlyInfo(String.format(locale, "%.0f%s", Float.valueOf(lxFlySetView.convertLength(isMetric, distance)), lxFlySetView.lengthUnit(isMetric)),
                String.format(locale, "%.0f%s", Float.valueOf(lxFlySetView.convertLength(isMetric, height)), lxFlySetView.lengthUnit(isMetric)),
                String.format(locale, "%.1f%s/s", Float.valueOf(lxFlySetView.convertLength(isMetric, speed)), lxFlySetView.lengthUnit(isMetric)),
                String.format(locale, "%.2fv", Float.valueOf(voltage)));
    }

    @Override
    public void onSettingPanelVisible(boolean hidden) {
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
                onSettingPanelChanged(hidden);
            } catch (Exception ignored) {
            }
        }
    }

    public final void exitHeadless(lxVTextBtn1 headlessBtn) {
        cmdRunning = false;
        if (headlessBtn != null) headlessBtn.setActive(false);
        if (commandQueue.isConnected()) {
            FlightProtocol.CommandType cmdType = FlightProtocol.CommandType.SetCmd;
            // The value 1 command is queued on a timer first, then value 0 is queued three times,
            // and the queue sends them in that order. Without the flight protocol only the local
            // flag is cleared.
            queueTimedEvent("\u9000\u51fa\u65e0\u5934", 200L, 2, cmdType, commandQueue.buildSetCmd((byte) 1, circleState));
            sendCommand("\u9000\u51fa\u65e0\u5934", 3, cmdType, commandQueue.buildSetCmd((byte) 0, circleState));
            return;
        }
        headlessOn = false;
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
                PrefUtils.putBoolean(this, "eMirrorStateKey", mirror);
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
        if (barInfos.containsKey(key)) {
            return barInfos.get(key);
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
    public boolean isBusy() {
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
            setGpsFragmentState(false);
            stopRecordingIfRunning();
            gpsManager.clear();
            showPtzView(isMode(ViewMode.Play));
            settingView.setDelayingCache(src.getPreviewWidth(), src.getPreviewHeight());
            settingViewOld.setCacheValue(src.getPreviewWidth(), src.getPreviewHeight());
            if (gpsFragment != null) gpsFragment.showTakeoffBtn(deviceManager.isAvailable());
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
                if (fragment != null && fragment.isActive())
                    gpsFragment.setVideoRecording(false, 3);
            }
            FrgmBasic fragment = gpsFragment;
            if (fragment != null && fragment.isActive())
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
    public void onOrientationLock(boolean locked) {
        mController.setOrientationLocked(locked);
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

    public final void showCalibrationWindow(int type, String title, String message, lxCalibrationView.Callback callback) {
        // Without an anchor view the popup cannot be placed, so nothing is shown.
        if (bottomLayout == null) {
            return;
        }
        ViewGroup group = (FrameLayout) getLayoutInflater().inflate(com.mjx.deercgo.R.layout.lx_confirm_window, null);
        lxCalibrationView view = new lxCalibrationView(this);
        group.addView(view);
        view.setup(type, title, message, callback);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        // The popup is half the screen high and twice as wide as high. A screen of 2340x1080 gives
        // a popup of 1080x540.
        float popupHeight = 0.5F * screenHeight;
        float popupWidth = 1000.0F * popupHeight / 500.0F;
        UiUtils.setViewFrame(0.0F, 0.0F, popupWidth, popupHeight, view);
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
    public void onVr3d(boolean enabled) {
        lxEglView view = eglView;
        if (view != null) {
            view.setVr3d(enabled);
        }
    }

    @Override
    public void onEisChanged(lxSettingView view, boolean enabled) {
        int ret = deviceManager.setParam(CameraDevice.Param.eStEis, enabled);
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
}
