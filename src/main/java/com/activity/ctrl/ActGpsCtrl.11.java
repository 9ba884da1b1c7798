package com.activity.ctrl;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.google.android.gms.maps.MapView;
import com.lgProLib.lxGesture;
import com.lxProLib.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxImg;
import com.almeDor.lxLoadView;
import com.almeDor.lxPathView;
import com.almeDor.lxPromitView;
import com.mjx.deercgo.R;
import com.velneRia.LogManager;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.Objects;

import unnamed.AppLog;
import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FlightProtocol;
import unnamed.GpsManager;
import unnamed.GpsUtil;
import unnamed.HyGpsProProtocol;
import unnamed.PlayerManager;
import unnamed.PrefStore;
import unnamed.UiUtils;

/**
 * Hosts the flight video view and the GPS map in one screen. Player, control, protocol and
 * command-queue listeners are attached in onResume and cleared in onPause, so callbacks reach this
 * activity only while it is in the foreground.
 */
public class ActGpsCtrl extends ActBasic
        implements com.velneRia.OnPtzListener, // 航向与云台视图事件
        HyGpsProProtocol.UpdateListener,
        com.velneRia.FlySetCallback, // 飞行参数配置消息
        View.OnClickListener,
        com.velneRia.Listener, // 设置能力选项
        lxSettingViewOld.Callback, // 设置能力旧选项
        FrgmGpsCtrl.GpsListener, // GPS控制
        lxEglView.GestureCbk, // egl控件回调
        lxEglView.SnapshotCbk, // egl控件截图回调
        ConnectionListener.ConnectionCallback,
        PlayerManager.StateListener,
        PlayerManager.EventListener,
        PlayerManager.DataListener,
        PlayerManager.CloseListener,
        PlayerManager.InfoListener,
        ControlListener.HubListener {
    public static final String TAG = "ActGpsCtrl";
    public FrameLayout mapContainer; // 地图基本布局
    public MapView mapView;
    public FrameLayout flyContainer;
    public FrameLayout mapPanel;
    public lxHTextBtn leftTextBtn;
    public lxHTextBtn rightTextBtn;
    public lxBtn backButton;
    public lxBtn btnFirst;
    public lxBtn pointBtn;
    public lxBtn btnThird;
    public ControlListener controller = null;
    public PlayerManager deviceManager = PlayerManager.getInstance();
    public final HyGpsProProtocol cmdSender2 = new HyGpsProProtocol();
    public final FlightProtocol commandQueue = new FlightProtocol();
    public final LogManager.FlightRecord flyOpts = new LogManager.FlightRecord();
    public ViewGroup containerView = null;
    public GpsManager gpsManager = GpsManager.getInstance(); // GPS数据管理
    public lxPathView pathView = null;
    public TextView statusText2 = null;
    public TextView statusText = null;
    public FrameLayout altLayout = null;
    public lxImg centerImage = null;
    public ImageView eislineImage = null;
    public TextView menuText = null;
    public FrameLayout barLayout = null;
    public TextView bar1Label = null;
    public TextView bar2Label = null;
    public TextView bar3Label = null;
    public TextView bar4Label = null;
    public TextView bar5Label = null;
    public TextView bar6Label = null;
    public TextView bar7Label = null;
    public TextView bar8Label = null;
    public int lastCode = -1;
    public TextView distText = null;
    public GpsMode gpsMode = GpsMode.Close;
    public boolean isPaused = false;
    public Bitmap backgroundBitmap = null;
    public lxEglView eglView = null; // 显示控件
    public lxSettingView settingView = null;
    public lxSettingViewOld settingViewOld = null;
    public Runnable hideIntRun = new Runnable() {
        @Override
        public void run() {
            ActGpsCtrl.getContainerView(ActGpsCtrl.this).setVisibility(View.GONE);
        }
    };
    public int pendingCount = 0;
    public long lastEventTime = 0L;
    public FrgmGpsCtrl gpsFragment = null;
    public int depth = -1;
    public long detectIndex = 0L;
    public int lastState = -1;
    public String statusText3 = "N/A";
    /**
     * Defaults to 640x480 until a background bitmap supplies its size.
     */
    public final PointF screenSize = new PointF(640.0F, 480.0F);
    public int detectStep = 0;
    public int frameCount;
    public Handler uiHandler;
    public lxGesture gestureDetector;
    public int countdownTicks;
    public Runnable pendingRunnable;
    public boolean followOn;
    public boolean calibrateFlag;
    public long lastUpdateTime;
    public boolean calibrating2;
    public boolean confirmVisible;
    public boolean batteryLow;
    public int heightLevel;
    public boolean circleOn;
    public boolean circleArmed;
    public boolean confirming;
    public boolean gpsOn;
    public FlightProtocol.AckListener circleState;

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
            if (commandQueue.isActive()) {
                commandQueue.ptzState.select(6);
            }

        } else if (v == bar2Label) {
            if (commandQueue.isActive()) {
                commandQueue.ptzState.select(5);
            }
        } else if (v == bar4Label) {
            if (commandQueue.isActive()) {
                commandQueue.ptzState.select(3);
            }
        } else if (v == bar3Label) {
            if (commandQueue.isActive()) {
                commandQueue.ptzState.select(4);
            }
        } else if (v == bar5Label) {
            if (commandQueue.isActive()) {
                commandQueue.ptzState.select(2);
            }
        } else if (v == bar6Label) {
            if (commandQueue.isActive()) {
                commandQueue.ptzState.select(1);
            }
        } else if (v == bar7Label) {
            if (commandQueue.isActive()) {
                commandQueue.ptzState.select(0);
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
                if ((ActGpsCtrl.getMapController(ActGpsCtrl.this).isActive() && ActGpsCtrl.getMapController(ActGpsCtrl.this).flightState.getMode() == 6)
                        || (ActGpsCtrl.getEventDispatcher(ActGpsCtrl.this).isSupported() && ActGpsCtrl.getEventDispatcher(ActGpsCtrl.this).isStandby())) {
                    return;
                }

                // Only Point mode adds a waypoint. The refresh below runs in every mode.
                switch (ActGpsCtrl.getGpsMode(ActGpsCtrl.this)) {
                    case Point:
                        ActGpsCtrl.getPrefsManager(ActGpsCtrl.this).addPoint(lat, lng);
                        break;

                    default:
                        break;
                }
                Objects.toString(ActGpsCtrl.getGpsMode(ActGpsCtrl.this));
                ActGpsCtrl.getPrefsManager(ActGpsCtrl.this).refresh();

            }

            @Override
            public void onMapTypeChanged(GpsManager.MapType type) {
                // 地图显示且为Google地图时才显示比例尺
                boolean show = ActGpsCtrl.isViewModeActive(ActGpsCtrl.this, ViewMode.Map);
                // The scale bar shows only in Map view with the Google map type.
                ActGpsCtrl.getMapScaleView(ActGpsCtrl.this).setVisibility((show && ActGpsCtrl.getPrefsManager(ActGpsCtrl.this).isMapType(GpsManager.MapType.Google)) ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onLocationUpdate(double lat, double lng, boolean ok, String why) {
                // The first valid fix recenters the map once, after which the flag is cleared. A
                // fix with zero or negative latitude or longitude never triggers the recenter.
                if (ActGpsCtrl.getControlsEnabled(ActGpsCtrl.this) && lat > 0 && lng > 0 && ok) {
                    ActGpsCtrl.setControlsEnabled(ActGpsCtrl.this, false);
                    ActGpsCtrl.getPrefsManager(ActGpsCtrl.this).moveTo(lat, lng);
                }

                // The tracking flag follows the fix status, and locations are recorded only while
                // it is true.
                ActGpsCtrl.setIsTracking(ActGpsCtrl.this, ok);
                updateTopBar(2);
                if (ActGpsCtrl.getIsTracking(ActGpsCtrl.this)) {
                    ActGpsCtrl.getSettingsState(ActGpsCtrl.this).addLocation(lat, lng, why);
                }
            }

            @Override
            public void onCameraChanged(double lat, double lng, float zoom, float bearing) {
                ActGpsCtrl.getMapScaleView(ActGpsCtrl.this).g(zoom, lat);
            }

        });

        startTrackThread();
        startCommandThread();
        // The screen always starts in Play view with the cruise stopped.
        setMapMode(false);
        switchDisplayMode(ViewMode.Play, true);
        stopCruise();

        // 定位未开启时提示跳转到系统设置
        if (GpsUtil.isLocationEnabled(this)) {
            enableLocation(true);
        } else {
            getPromitView().show(getString(R.string.promitview_title), getString(R.string.lcPermissionGpsRqTip),
                    getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting),
                    -1L, new lxPromitView.Callback() {

                        @Override
                        public void onResult(lxPromitView promitView, lxPromitView.Result type) {
                            if (type == lxPromitView.Result.Ok) {
                                promitView.dismiss();
                                Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(i, 100);
                            }
                        }

                        @Override
                        public void onText(lxPromitView promitView, TextView t) {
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
        deviceManager.detach(this);
        releasePlayer();
        // Drops a pending hide so it cannot run against a destroyed view.
        uiHandler.removeCallbacks(hideIntRun);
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
        commandQueue.infoCallback = null;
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
        commandQueue.infoCallback = flyInfoCallback;

        // Listeners are attached after super.onResume and before playback starts, so the first
        // player events are not lost.
        cmdSender2.updateListener = this;
        PlayerManager manager = deviceManager;
        manager.stateListener = this;
        manager.closeListener = this;
        manager.eventListener = this;
        manager.infoListener = this;
        manager.dataListener = this;

        controller.listener = this;
        gpsManager.resume();
        Objects.toString(deviceManager.getDeviceType());

        deviceManager.isConnected();

        // Playback restarts only when connected, because onCreate stopped the player after
        // restoring its state.
        if (deviceManager.isConnected()) {
            deviceManager.startPlay();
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

        if (gpsFragment != null) {
            gpsFragment.showFirmwareVersion(deviceManager.getFirmwareVersion());
        }

        // The new and old setting views receive identical options so either can be shown.
        settingView.setVideoOptions(deviceManager.getVideoMode(), deviceManager.getVideoQuality());
        settingViewOld.setVideoOptions(deviceManager.getVideoMode(), deviceManager.getVideoQuality());
        settingView.setCtrlConfig(deviceManager.getCtrlConfig());
        settingViewOld.setCtrlConfig(deviceManager.getCtrlConfig());
        settingView.setDeviceInfo(deviceManager.getDeviceInfo());
        settingViewOld.setDeviceInfo(deviceManager.getDeviceInfo());
        if (gpsFragment != null) {
            gpsFragment.applyCtrlConfig(deviceManager.getCtrlConfig(), "Vendor onResume");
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
    public void onConnectionChanged(ConnectionListener hub) {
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
        if (commandQueue.isActive()) {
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
                gpsFragment.setMirrorSelected(isMirror);
            }

        } else {
            // Non-EIS devices are never mirrored in the view; the button only reflects a nonzero
            // device mirror flag.
            boolean big = deviceManager.getDeviceInfo().mirrorFlag != 0;
            eglView.setMirror(false, false);
            eglView.requestRender();
            if (gpsFragment != null) {
                gpsFragment.setMirrorSelected(big);
            }

        }

        AppLog.d(ActGpsCtrl.TAG, "update bEisDev:%d  btn.selected:%d",
                (deviceManager.isEisDevice() ? 1 : 0),
                (gpsFragment != null
                        ? (gpsFragment.isMirrorSelected() ? 1 : 0)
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
        getPromitView().show(getString(R.string.promitview_title), getString(R.string.set_DroneSetChange),
                getString(R.string.promitview_cancel), getString(R.string.promitview_determine),
                -1L, new lxPromitView.Callback() {

                    @Override
                    public void onResult(lxPromitView promitView, lxPromitView.Result type) {
                        if (type == lxPromitView.Result.Ok) {
                            promitView.dismiss();
                            boolean active = ActGpsCtrl.getMapController(ActGpsCtrl.this).isActive();
                            int qty = 0;
                            // With the map controller inactive, the fence goes out at once as raw
                            // HY protocol bytes and the method returns, so none of the queued
                            // commands below are sent and no loading view is shown.
                            if (!active) {
                                // The fence-sending flag is set before the send and cleared only
                                // in the reply callback, so it stays set if no reply arrives.
                                ActGpsCtrl.setFenceSending(ActGpsCtrl.this, true);
                                byte[] eid = ActGpsCtrl.getEventDispatcher(ActGpsCtrl.this).buildFenceCmd(null, w.getFenceMode(false),
                                        w.getRadius(false), 0, 0.0f, w.getFenceHeight(false), w.getFenceDistance(false),
                                        new HyGpsProProtocol.InfoListener() {

                                            @Override
                                            public void onReply(HyGpsProProtocol sender) {
                                                ActGpsCtrl.setFenceSending(ActGpsCtrl.this, false);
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
                            if (w.isNoviceMode()) {
                                // 1、设置新手 围栏
                                ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置新手 围栏", 430L,
                                        FlightProtocol.CommandType.SetFence, ActGpsCtrl.getMapController(ActGpsCtrl.this).buildFence((byte) w.getFenceHeight(true), (short) w.getFenceDistance(true),
                                                (byte) w.getFenceMode(true), null));

                                // 2、设置新手环绕半径
                                ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置新手 环绕半径", 430L,
                                        FlightProtocol.CommandType.SetRadius, ActGpsCtrl.getMapController(ActGpsCtrl.this).buildRadius((short) w.getRadius(true),
                                                ActGpsCtrl.getGestureListener(ActGpsCtrl.this)));
                                qty = 2;
                            } else {
                                boolean hasRange = w.isHeightLimitOn();
                                boolean hasDist = w.isDistanceLimitOn();
                                // A custom fence is sent only when limits are not disabled and at
                                // least one of the height or distance limits is on. The gesture
                                // listener is attached to the fence ack only when the distance
                                // limit is off.
                                if (!w.isLimitDisabled() && (hasRange || hasDist)) {
                                    // 1、设置自定义 围栏
                                    ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置自定义 围栏", 430L,
                                            FlightProtocol.CommandType.SetFence, ActGpsCtrl.getMapController(ActGpsCtrl.this).buildFence((byte) w.getFenceHeight(false), (short) w.getFenceDistance(false),
                                                    (byte) w.getFenceMode(false), hasDist ? null : ActGpsCtrl.getGestureListener(ActGpsCtrl.this)));

                                    // 2、设置自定义 环绕半径
                                    ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置自定义 环绕半径", 430L,
                                            FlightProtocol.CommandType.SetRadius, ActGpsCtrl.getMapController(ActGpsCtrl.this).buildRadius(
                                                    (short) w.getRadius(false), ActGpsCtrl.getGestureListener(ActGpsCtrl.this)));
                                    int interval = CommandTiming.intervalMs;
                                    int repeat = CommandTiming.repeatCount;
                                    qty = 2;
                                } else if (w.isLimitClosed()) {
                                    // 1、关闭 围栏
                                    ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置关闭 围栏", 430L,
                                            FlightProtocol.CommandType.SetFence, ActGpsCtrl.getMapController(ActGpsCtrl.this).buildFence((byte) 0, (short) 0, (byte) 0x0f, null));

                                    // 2、设置关闭 环绕半径
                                    ActGpsCtrl.queueCommand(ActGpsCtrl.this, "设置关闭 环绕半径", 430L,
                                            FlightProtocol.CommandType.SetRadius, ActGpsCtrl.getMapController(ActGpsCtrl.this).buildRadius((short) 5,
                                                    ActGpsCtrl.getGestureListener(ActGpsCtrl.this)));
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
                                                CommandTiming.intervalMs * CommandTiming.repeatCount * qty + 5000,
                                                new lxLoadView.TimeoutCallback() {

                                                    @Override
                                                    public void onTimeout(lxLoadView loadView) {
                                                        UiUtils.showToast(ActGpsCtrl.this,
                                                                getString(R.string.ShowMsg_Timeout));
                                                    }
                                                });
                            }
                        }
                    }

                    @Override
                    public void onText(lxPromitView promitView, TextView t) {
                    }
                });

    }

    /** 显示视图 */
    public enum ViewMode {
        Play, Map
    }

    /** GPS模式 */
    public enum GpsMode {

        Close, Point, Track
    }

}
