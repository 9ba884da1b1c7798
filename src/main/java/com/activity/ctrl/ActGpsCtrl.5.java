package com.activity.ctrl;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.lxProLib.lxEglView;
import com.almeDor.lx2ImgSlider;
import com.almeDor.lxBtn;
import com.almeDor.lxPathView;
import com.almeDor.lxSclBtn;
import com.almeDor.lxSclSlider;
import com.velneRia.lxConfirmView;
import com.velneRia.lxCtrlSetView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import com.velneRia.lxSubmitView;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import unnamed.CameraDevice;
import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FlightProtocol;
import unnamed.GpsManager;
import unnamed.HyGpsProProtocol;
import unnamed.PlayerManager;
import unnamed.RoundOutlineProvider;
import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * Flight control screen. It swaps the video view and the map between full screen and a rounded
 * corner window, confirms takeoff, landing and point cruise, and starts calibrations. Every device
 * packet of at least 5 bytes is fed to both cmdSender2 and commandQueue.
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
        PlayerManager.DataListener,
        PlayerManager.CloseListener,
        PlayerManager.EventListener,
        PlayerManager.InfoListener,
        PlayerManager.StateListener,
        ControlListener.HubListener {

    public static final int DEFAULT_STEP = 2;
    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale. The pattern yields a
     * fixed-width, sortable string down to milliseconds.
     */
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);

    public FrameLayout mapContainer;
    public FrameLayout flyContainer;
    public lxBtn backButton;

    public ControlListener controller = null;
    public PlayerManager deviceManager = PlayerManager.getInstance();

    public final HyGpsProProtocol cmdSender2 = new HyGpsProProtocol();
    public final FlightProtocol commandQueue = new FlightProtocol();

    public ViewGroup rootLayer = null;
    public GpsManager gpsManager = GpsManager.getInstance();
    public lxPathView pathView = null;
    public MapScaleView mapScaleView = null;
    public lxSclSlider zoomSlider = null;
    public lxSclBtn zoomButton = null;
    public TextView altText = null;
    public FrameLayout altLayout = null;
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
    public ViewGroup bottomLayer = null;
    public TextView tipText = null;
    public GpsMode gpsMode = GpsMode.Close;
    public lxEglView eglView = null;
    public lxFlySetView flySetView = null;

    /**
     * Posted by showRcHint and hides the view returned by getContainerView.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            getContainerView(ActGpsCtrl.this).setVisibility(View.GONE);
        }
    };

    public int pendingCount = 0;
    public long detectIndex = 0L;
    public FrgmGpsCtrl gpsFragment = null;
    public long lastGpsTime = 0L;
    public int currentLevel = 3;
    public PointF lastPoint;
    public boolean isLocked;
    public Handler handler;
    public boolean followOn;
    public boolean circleOn;
    public long lastUpdateTime;
    public boolean pointConfirming;
    public boolean gyroCalibrating;
    public boolean compassCalibrating;
    public boolean batteryLow;
    public boolean ctrlSetShown;
    public PollThread pollThread;
    public FlightProtocol.AckListener circleState;

    public enum GpsMode {

        Close, Point, Track;

        /**
         * Returns the constants in declaration order.
         */
        public static GpsMode[] all() {
            return new GpsMode[]{Close, Point, Track};
        }
    }

    public enum ViewMode {

        Play, Map;

        public static ViewMode[] all() {
            return new ViewMode[]{Play, Map};
        }
    }

    public interface Callback {
        void onResult(Dimensions result);
    }

    /**
     * The flying flag false means a takeoff request and true means a landing request. The command
     * is sent only after the slider confirmation reports a non-zero state.
     */
    @Override
    public void onTakeoffChange(boolean flying) {
        if(!checkConnected())return;

        if(!flying){
            // Without commandQueue, takeoff is refused unless throttle mode is 1. With
            // commandQueue, flight status must be exactly 12.
            boolean check = cmdSender2.getThrottleMode() != 1;
            if (!commandQueue.isConnected()) {
                if (check) {
                    UiUtils.showToast(ActGpsCtrl.this, getString(com.mjx.deercgo.R.string.set_tip_UnableTakeroff));
                    return;
                }
            } else if (commandQueue.flightStatus.getStatus() != 12) {
                UiUtils.showToast(ActGpsCtrl.this, getString(com.mjx.deercgo.R.string.set_tip_UnableTakeroff));
                return;
            }
            String summary = getString(com.mjx.deercgo.R.string.confirm_view_takeoff_tip1);
            String prompt = String.format(Locale.ENGLISH,
                    getString(com.mjx.deercgo.R.string.confirm_view_takeoff_tip2),
                    Float.valueOf(lxFlySetView.convertHeight(flySetView.getIsMetric(), 1.5f)),
                    lxFlySetView.getHeightUnit(flySetView.getIsMetric(), ActGpsCtrl.this));
            String slider = getString(com.mjx.deercgo.R.string.confirm_view_takeoff_slider);
            showConfirmWindow(com.mjx.deercgo.R.mipmap.tiptakeoff_b_icon, summary, prompt, slider, null, null, 0, new com.velneRia.ConfirmActionListener() {
                @Override
                public void onAction(lxConfirmView v, int state) {
                    getPopupSecond(ActGpsCtrl.this).dismiss();
                    if(state != 0) {
                        if (getMapController(ActGpsCtrl.this).isConnected()) {
                            // Byte 8 goes first as step 2, then byte 0 as step 3, under the same
                            // label. Landing below sends the identical pair.
                            postCommand(ActGpsCtrl.this, "一键起飞", 2, FlightProtocol.CommandType.SetCmd, getMapController(ActGpsCtrl.this).buildSetCmd((byte) 8, getGestureListener(ActGpsCtrl.this)));
                            postCommand(ActGpsCtrl.this, "一键起飞", 3, FlightProtocol.CommandType.SetCmd, getMapController(ActGpsCtrl.this).buildSetCmd((byte) 0, getGestureListener(ActGpsCtrl.this)));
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
                        if(getMapController(ActGpsCtrl.this).isConnected()) {
                            postCommand(ActGpsCtrl.this, "一键降落", 2, FlightProtocol.CommandType.SetCmd, getMapController(ActGpsCtrl.this).buildSetCmd((byte) 8, getGestureListener(ActGpsCtrl.this)));
                            postCommand(ActGpsCtrl.this, "一键降落", 3, FlightProtocol.CommandType.SetCmd, getMapController(ActGpsCtrl.this).buildSetCmd((byte) 0, getGestureListener(ActGpsCtrl.this)));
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
    public boolean onVideoToggle(boolean isEnabled, int method) {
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
    public void onSliderValueChanged(lxSettingView s, CameraDevice.CommandCallback command, float progress) {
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
            if (commandQueue.flightStatus.isFlying()) {
                return 0;
            }
            if(position == 0 || position == 1) {
                if (!commandQueue.flightStatus.isStandbyUnlocked()) {
                    UiUtils.showToast(ActGpsCtrl.this, ActGpsCtrl.this.getString(com.mjx.deercgo.R.string.set_tip_KeepStandbyUnlocked));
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
        layoutBarLabel(distText, 3.5F, top, labelWidth, labelHeight);
        ViewFactory.setFrame(0.0F, 0.0F, width, height, barLayout);
        layoutBarLabel(bar1Label, 0.0F, top, labelWidth, labelHeight);
        layoutBarLabel(bar2Label, 1.0F, top, labelWidth, labelHeight);
        layoutBarLabel(bar3Label, 2.0F, top, labelWidth, labelHeight);
        layoutBarLabel(bar4Label, 3.0F, top, labelWidth, labelHeight);
        layoutBarLabel(bar5Label, 4.0F, top, labelWidth, labelHeight);
        layoutBarLabel(bar6Label, 5.0F, top, labelWidth, labelHeight);
        layoutBarLabel(bar7Label, 6.0F, top, labelWidth, labelHeight);
        layoutBarLabel(bar8Label, 7.0F, top, labelWidth, labelHeight);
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
        int progress = pollThread.progress;
        // Compact layouts use altLayout for altitude, and the others use altText.
        altLayout.setVisibility(show && compact ? View.VISIBLE : View.GONE);
        altText.setVisibility(show && !compact ? View.VISIBLE : View.GONE);
    }

    public final void openCtrlSetView() {
        ctrlSetShown = true;
        showCtrlSetWindow(new com.velneRia.Listener() {
            @Override
            public void onClose(lxCtrlSetView view) {
                getPopupSecond(ActGpsCtrl.this).dismiss();
            }

            @Override
            public void onModeSelected(lxCtrlSetView view, int mode) {
                if (getGpsFragment(ActGpsCtrl.this) != null) {
                    getGpsFragment(ActGpsCtrl.this).setCtrlMode(mode);
                }
            }
        });
    }

    @Override
    public void onSettingSelected(int index) {
        showSetting(index);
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
                        sendCommandWithTimeout(ActGpsCtrl.this, "进入巡航模式", 5, FlightProtocol.CommandType.SetCruise,
                                getMapController(ActGpsCtrl.this).buildCruiseCmd(getGestureListener(ActGpsCtrl.this)), new Callback() {
                            @Override
                            public void onResult(Dimensions result) {
                                Context context = ActGpsCtrl.this;
                                UiUtils.showToast(context, context.getString(com.mjx.deercgo.R.string.ShowMsg_Timeout));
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
                    refreshCruiseState(ActGpsCtrl.this);
                }
            });
            return;
        }
        lastUpdateTime = 0L;
        showSubmitWindow(new lxSubmitView.SubmitListener() {
            @Override
            public void onSubmit(lxSubmitView view, int state) {
                getPopupSecond(ActGpsCtrl.this).dismiss();
                if (state == 1) {
                    submitCruise(ActGpsCtrl.this);
                }
            }
        });
    }

    @Override
    public void onSliderAction(lxSettingView s, lx2ImgSlider seek, com.almeDor.SliderAction a) {
        deviceManager.setPosition((int) seek.value);
    }

}
