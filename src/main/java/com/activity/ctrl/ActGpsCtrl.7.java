package com.activity.ctrl;
import android.graphics.Bitmap;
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
import com.almeDor.lxPathView;
import com.almeDor.lxPromitView;
import com.almeDor.lxSclBtn;
import com.almeDor.lxSclSlider;
import com.mjx.deercgo.R;
import com.velneRia.LogManager;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import unnamed.AppLog;
import unnamed.CameraController;
import unnamed.CameraDevice;
import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FlightProtocol;
import unnamed.FlyLogRecorder;
import unnamed.GpsManager;
import unnamed.HyGpsProProtocol;
import unnamed.PlayerManager;
import unnamed.UiUtils;
import unnamed.ViewFactory;

public class ActGpsCtrl extends ActBasic implements com.velneRia.OnPtzListener, HyGpsProProtocol.UpdateListener, com.velneRia.FlySetCallback,
        View.OnClickListener, com.velneRia.Listener, lxSettingViewOld.Callback, FrgmGpsCtrl.GpsListener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, ConnectionListener.ConnectionCallback,
        PlayerManager.StateListener, PlayerManager.EventListener, PlayerManager.DataListener, PlayerManager.CloseListener, PlayerManager.InfoListener, ControlListener.HubListener {
    /**
     * Static, so it is shared across instances. It is incremented once per instance, on that
     * instance's first telemetry update.
     */
    public static int frameCounter;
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
    public ControlListener controller = null;
    public boolean autoRefresh = true;
    public boolean allowPrompt = true;
    public PlayerManager deviceManager = PlayerManager.getInstance();
    public final HyGpsProProtocol cmdSender2 = new HyGpsProProtocol();
    public final FlightProtocol commandQueue = new FlightProtocol();
    public LogManager deviceManager2 = LogManager.getInstance();
    public final LogManager.FlightRecord flyOpts = new LogManager.FlightRecord();
    public ViewGroup contentLayout = null;
    public ViewGroup fragmentContainer2 = null;
    public ViewGroup bottomLayout = null;
    public ViewGroup layerFour = null;
    public ViewGroup bottomBar = null;
    public GpsManager gpsManager = GpsManager.getInstance();
    public lxPathView pathView = null;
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
    public TextView bar6Label = null;
    public int currentMode = -1;
    public TextView statusText = null;
    public ViewGroup bottomLayer = null;
    public TextView tipText = null;
    public lxEglView eglView = null;
    public lxDelayTimsView delayView = null;
    public lxSettingView settingView = null;
    public lxSettingViewOld settingViewOld = null;
    public lxFlySetView flySetView = null;
    public lxPtzHTimView ptzTimView = null;
    public final List<FrgmGpsCtrl> fragments = new ArrayList<>();
    public int pendingCount = 0;
    public long detectIndex = 0;
    public float zoomStart = 0;
    public float btnX = 0;
    public FrgmGpsCtrl gpsFragment = null;
    public int currentIndex = 0;
    public long lastGpsTime = 0;
    public long firstFlyTime = 0;
    public boolean isPtzEnabled = true;
    public int currentMode2 = 3;
    public int batteryLevel = 3;
    public boolean checkingFlag = false;
    public boolean isRouteDrawn = false;
    public int hoverState = -1;
    public int gpsState = -1;
    public int lastCode = -1;
    public int lastCode2 = -1;
    public long lastEventTime = 0;
    public long frameDelta = 0;
    public int baseState = -1;
    public int calibrationState = -1;
    public Bitmap snapshot = null;
    public long lastFrameTime = 0;
    public int snapshotCount = 0;
    public final boolean isLandscape;
    public String deviceId;
    public int flightStage;
    public lxAVPlayer.Ste playerState;
    public boolean isRecording;
    public boolean calibrateFlag;
    public int counterK2;
    public boolean flagL2;
    public int barRid;
    public int barSid;
    public int altitudeIndex;
    public PopupWindow tipPopup;
    public PopupWindow modeSelPopup;
    public boolean cmdRunning;
    public CmdSender cmdSender;
    public FlightProtocol.AckListener circleState;

    public enum GpsMode {
        Close, Point, Track;

        /**
         * Returns a new array on each call, in the order Close, Point, Track.
         */
        public static GpsMode[] all() {
            return new GpsMode[]{Close, Point, Track};
        }

    }

    /**
     * The codes are held as strings. Sid and Rid are the two ids set through the constructor.
     */
    public static class BarInfo {
        public static final String Code3 = "3";
        public static final String Code1 = "1";
        public static final String Code10 = "10";
        public static final String Code11 = "11";
        public static final String Code17 = "17";
        public static final String Code18 = "18";
        public static final String Code19 = "19";
        public static final String Code20 = "20";
        public static final String Code21 = "21";
        public static final String Code22 = "22";
        public static final String Code23 = "23";
        public static final String Code24 = "24";
        public static final String Code2 = "2";
        public static final String Code12 = "12";
        public static final String Code13 = "13";
        public static final String Code14 = "14";
        public static final String Code15 = "15";
        public static final String Code16 = "16";
        public static final String Code4 = "4";
        public static final String Code5 = "5";
        public static final String Code9 = "9";
        public int Rid;
        public int Sid;

        public BarInfo(int sid, int rid) {
            this.Sid = sid;
            this.Rid = rid;
        }

        @Override
        public String toString() {
            return "lxBarInfo{Sid=" + this.Sid + ", Rid=" + this.Rid + '}';
        }
    }

    /**
     * A packet built from bytes keeps index -1 and ints null. A packet built from ints keeps bytes
     * null.
     */
    public static class DataPacket {
        public int index = -1;
        public int[] ints = null;
        public byte[] bytes = null;


        public DataPacket() {

        }

        public byte[] getBytes() {
            return this.bytes;
        }

        public int[] getInts() {
            return this.ints;
        }

        public int getIndex() {
            return this.index;
        }

        public DataPacket(int[] ints, int pts) {
            this.ints = ints;
            this.index = pts;
        }

        public DataPacket(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    public interface Callback {
        void onResult(Dimensions dimensions);
    }

    public static class BytePacket extends DataPacket {
        public BytePacket(byte[] bytes) {
            super(bytes);
        }
    }


    public static class IntPacket extends DataPacket {
        public IntPacket(int[] ints, int pts) {
            super(ints, pts);
        }
    }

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
        boolean useSpeed = cmdSender2.isSpeedValueUsed();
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
        gpsFragment.setFunMode(mode, cmdRunning && deviceManager.isSeeking());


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
                flySetView.setRemoteMode(remoteControl);
                flySetView.setRssiState(channelIndex < 7 ? -1 : (rssi == 1 ? 1 : 0));
            }
            flySetView.setCompassState(value1);
            // With auto-hide on, the panel closes only on a change from state 2 straight to 0.
            // Every change still updates currentIndex.
            if (flySetView.isAutoHide() && currentIndex != value1) {
                if (currentIndex == 2 && value1 == 0) {
                    flySetView.setVisibility(View.GONE);
                }
                currentIndex = value1;

            }
        }

        // calibrationState returns to -1 whenever the tip popup is not showing, so the next time
        // it opens the state is applied again.
        if (tipPopup != null && tipPopup.isShowing()) {
            if (value1 != 0) {
                setCalibrationState(value1);
            } else {
                tipPopup.dismiss();
            }
        } else {
            calibrationState = -1;
        }

        gpsFragment.setFlyButtons(throttleMode == 2, throttleMode != 2);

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
                    if (commandQueue.hasFlightStatus()) {
                        if (commandQueue.flightStatus.getSatelliteCount() < 7) {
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
        gpsFragment.setTurnBack(turnBack);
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
                cmdSender.send(turnBack ? FlightProtocol.CommandType.SetTurnBack :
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


        // Maps GPS accuracy to a level from 0 to 4. Above 8.3 it gives 4, below 6.8 it gives 0,
        // and in between it scales linearly and truncates. For example, 7.55 gives (0.75 / 1.5) *
        // 4 = 2.
        int satelliteLevel = (int) ((gpsAccuracy > 8.3f ? 1 :
                (gpsAccuracy < 6.8 ? 0 : (gpsAccuracy - 6.8f) / 1.5f)) * 4); // (0, 4)
        // An accuracy of about zero switches to a voltage-based level. voltage / 100 is clamped to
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
        gpsFragment.setRcIcon(sensorMode == 3 ? 0 : 1);
        // Speed level is 5 - speed / 100, truncated. Speed 0 gives 5 and speed 250 gives 2. Speeds
        // above 500 give 0 or a negative level.
        gpsFragment.setSpeedLevel((int) ((4.0f - (speed / 100.0f)) + 1f));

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
        int newCompass = flySetView.getCompass(false);
        gpsManager.updateLocation(latitude, longitude, newCompass, yaw);
        if (throttleMode == 2) {
            if (flyOpts.update(this, latitude, longitude, altitude, speed, climbRate)) {
                deviceManager2.addRecord(flyOpts);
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
            FlyLogRecorder.FlyLogEntry flyLogEntry = FlyLogRecorder.flyLog;
            flyLogEntry.addFlyTime(this, delta);
            // A flight is counted once after more than 5000 ms of continuous updates. The counter
            // is armed again only after a gap restarts the run.
            if (isPtzEnabled && now - firstFlyTime > 5000) {
                isPtzEnabled = false;
                firstFlyTime = now;
                flyLogEntry.addFlyCount(this, 1L);
            }
            AppLog.log("ActGpsCtrl", "onlxMjxCtrlProFlyInFoCbk: %s", flyLogEntry.stats.toString());
            return;
        }
        // Reached only when throttle mode is not 2, because the flying branch returns before this
        // line.
        resetTimers();


    }

    @Override
    public void onDeviceMessage(CameraDevice camInfo, int id, String msg) {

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
        statusText2.setTextSize(0, baseSize * 0.48f);
        ViewFactory.setFrame(0.15f * width, height - panelMargin, width * 0.7f, baseSize, statusText);
        statusText.setTextSize(0, baseSize * 0.48f);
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
        UiUtils.setBorderBackground(0xBB333333, 1, 0xFFB5B5B6, iconSize / 4.0f, altText);
        altText.setTextSize(0, iconSize * 0.45f);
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
        compassText.setTextSize(0, 0.6f * arrowSize);
        // Each action row is 90/1063 of the view height, minus half a margin. For a height of 1063
        // and a margin of 15, that is 90 - 7.5 = 82.5.
        float actionHeight = ((90.0f * height) / 1063.0f) - (margin / 2.0f);
        float actionWidth = buttonSize * 1.1f;
        float radius = actionHeight * 0.1f;
        ViewFactory.setFrame((width - actionWidth) - 1.3f * baseSize, barTop, baseSize, baseSize, mapScaleView);
        ViewFactory.setFrame((width - actionWidth) + 2.0f, height - (2.0f * actionHeight), actionWidth, 2.0f * actionHeight, actionLayout);
        ViewFactory.setFrame(0.0f, 0.0f, actionWidth, actionHeight, leftTextBtn);
        ViewFactory.setFrame(0.0f, actionHeight, actionWidth, actionHeight, rightTextBtn);

        UiUtils.setCornerBackground(0xBB333333, 0, 0, new float[]{radius, radius, 0.0f, 0.0f, 0.0f, 0.0f, radius, radius}, actionLayout);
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
        tipText.setTextSize(0, centerTipSize * 0.3f * 0.5f);
        // The tip is wide enough for the wider of the two hint strings plus four margins. It is
        // never narrower than its own height, which is 20% of the view.
        float tipMin = Math.max(centerTipSize, UiUtils.measureTextWidth(tipText, getString(R.string.rcHlTipText_H)));
        float tipTextSize = Math.max(centerTipSize, UiUtils.measureTextWidth(tipText, getString(R.string.rcHlTipText_L)));
        float tipWidth = Math.max(tipMin + (4.0f * margin), tipTextSize + (4.0f * margin));
        ViewFactory.setFrame((width - tipWidth) / 2.0f, (height - centerTipSize) / 2.0f, tipWidth, centerTipSize, tipText);
        UiUtils.setBorderBackground(0xFF060608, 2, -1, centerTipSize * 0.15f, tipText);
        layoutBottomBar(width, height);
    }

    public final void updateStatusText() {
        StringBuilder stringBuilder = new StringBuilder();
        // The counter wraps to 0..99 so the prefix stays short. detectIndex keeps growing.
        stringBuilder.append(String.format(Locale.ENGLISH, "(%d) ", detectIndex++ % 100));
        stringBuilder.append(String.format(Locale.ENGLISH, "TCP:[%s]   ", deviceManager.isPrepared() ? "\u8fde\u63a5" : "\u65ad\u5f00"));
        stringBuilder.append(String.format(Locale.ENGLISH, "UDP[%d]:[%dms]   ",
                CameraController.getInstance().getLastResult(),
                CameraController.getInstance().getLastResultDelay()));
        stringBuilder.append(String.format(Locale.ENGLISH, "\u98de\u63a7[%d]:[%dms]", pendingCount, cmdSender2.getElapsedSinceRx()));
        statusText.setText(stringBuilder.toString());
    }

    public final void updateFlyInfoText() {
        String format = String.format(Locale.ENGLISH, "\u822a\u70b9[%d]:%d / %d  submitType:%d  RC:%d/%d   upflyDur:%4dms",
                altitudeIndex, counterK2, gpsManager.getWaypointCount(), barSid, currentMode2, batteryLevel, frameDelta);
        statusText.setText(format);
    }

    @Override
    public void onDeviceData(CameraDevice camInfo, byte[] data) {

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
            gpsFragment.setPtzButtonsVisible(deviceManager.isLgcType() || isPtzSupported());
        }

    }

    @Override
    public void onPlayerStep(CameraDevice camInfo, lxAVPlayer.Ste state) {
        updateTopBar(1);
        playerState = state;
    }

}
