package com.activity.ctrl;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.MapView;
import com.lxProLib.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxDelayTimsView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxImg;
import com.almeDor.lxLoadView;
import com.almeDor.lxPathView;
import com.almeDor.lxSclBtn;
import com.almeDor.lxSclSlider;
import com.mjx.deercgo.R;
import com.velneRia.LogManager;
import com.velneRia.lxConfirmView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FlightProtocol;
import unnamed.GeoMath;
import unnamed.GpsManager;
import unnamed.HyGpsProProtocol;
import unnamed.PlayerManager;
import unnamed.UiUtils;
import unnamed.ViewFactory;

// Sets up the GPS control screen's views, wires their listeners,
// and handles track submission and the GPS on/off toggle.
public class ActGpsCtrl extends ActBasic implements com.velneRia.OnPtzListener, HyGpsProProtocol.UpdateListener, com.velneRia.FlySetCallback, View.OnClickListener, com.velneRia.Listener, lxSettingViewOld.Callback, FrgmGpsCtrl.GpsListener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, ConnectionListener.ConnectionCallback, PlayerManager.StateListener, PlayerManager.EventListener, PlayerManager.DataListener, PlayerManager.CloseListener, PlayerManager.InfoListener, ControlListener.HubListener {

    public static final int DEFAULT_MODE = 2;

    /**
     * The format gives seventeen digits down to milliseconds, and Locale.ENGLISH keeps the digits
     * ASCII whatever the device locale.
     */
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyyMMddHHmmssSSS", Locale.ENGLISH
    );

    public PlayerManager deviceManager = PlayerManager.getInstance();
    public final HyGpsProProtocol cmdSender2 = new HyGpsProProtocol();
    public final FlightProtocol commandQueue = new FlightProtocol();
    public LogManager deviceManager2 = LogManager.getInstance();

    public ViewGroup topLayer      = null;
    public MapView mapView;
    public FrameLayout mapContainer;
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
    public ViewGroup fragmentContainer= null;
    public ViewGroup bottomLayout  = null;
    public ViewGroup layerFour     = null;
    public ViewGroup bottomBar     = null;

    public GpsManager gpsManager = GpsManager.getInstance();
    public lxPathView pathView = null;
    public MapScaleView mapScaleView = null;
    public TextView statusText2 = null;
    public lxSclBtn zoomButton = null;
    public lxSclSlider zoomSlider = null;
    public TextView altText = null;
    public FrameLayout altLayout = null;
    public ImageView altIcon = null;
    public TextView compassText = null;
    public lxImg centerImage = null;
    public ImageView eislineImage = null;
    public TextView bar1Label = null;
    public TextView bar3Label = null;

    public int currentMode = -1;
    public TextView statusText = null;

    public ViewGroup bottomLayer   = null;
    public TextView tipText        = null;

    public Bitmap backgroundBitmap = null;
    public lxEglView eglView       = null;
    public lxDelayTimsView delayView = null;
    public lxSettingView settingView    = null;
    public lxSettingViewOld settingViewOld = null;
    public lxFlySetView flySetView     = null;
    public lxPtzHTimView ptzTimView     = null;

    public final List<FrgmGpsCtrl> fragments = new ArrayList<>();
    public FrgmGpsCtrl gpsFragment = null;
    public int gpsLevelState = -1;
    public String distanceText = "N/A";
    /**
     * The size defaults to 640 by 480 until it is replaced.
     */
    public final PointF screenSize = new PointF(640f, 480f);
    public PointF lastPoint;
    public long detectIndex = 0L;

    public boolean isLocked;
    public boolean isRecording;
    public int countdownTicks;
    public Runnable pendingRunnable;
    public int[] gimbalAngles;
    public boolean followOn;
    public boolean calibrating;
    public long lastUpdateTime;
    public boolean batteryLow;
    public boolean calibrateFlag;
    public boolean calibrating2;
    public long lastActionTime;
    public PopupWindow confirmPopup;
    public PopupWindow modeSelPopup;
    public FlightProtocol.AckListener circleState;

    public enum GpsMode {
        Close,
        Point,
        Track
    }

    public enum ViewMode {
        Play,
        Map
    }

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
                                    final int realMs = (getPrefsManager(ActGpsCtrl.this).getPointCount() + 1) * 300;
                                    getLoadView().show(getString(R.string.ShowMsg_Setting), realMs, new lxLoadView.TimeoutListener() {
                                        @Override
                                        public void onTimeout(lxLoadView view) {
                                            view.hide();
                                            setPopupState(ActGpsCtrl.this, 0);
                                            UiUtils.showToast(ActGpsCtrl.this, getString(R.string.ShowMsg_Timeout));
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
                        getMapController(ActGpsCtrl.this).buildUpCruise(start / 3, total, getGestureListener(ActGpsCtrl.this), points));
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
                        UiUtils.showToast(ActGpsCtrl.this, getString(R.string.ShowMsg_Timeout));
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
        commandQueue.flightState.refresh();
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
            fcLow = commandQueue.flightState.getSatelliteCount() < 7;
            hubBusy = commandQueue.flightState.isUnlocked();
        }
        // Low signal is reported ahead of the unlock check, so only one toast appears.
        if (fcLow) {
            UiUtils.showToast(this, getString(R.string.bar_state_gpsLowSignal));
            return;
        }
        if (!hubBusy) {
            UiUtils.showToast(this, getString(R.string.set_tip_KeepStandbyUnlocked));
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
        this.topLayer = createLayer(0);
        this.fragmentContainer = createLayer(1);
        this.bottomLayout = createLayer(2);
        this.layerFour = createLayer(3);
        // Building stops before any view is created if the top, fragment or bottom layer is
        // missing.
        if (this.topLayer == null || this.bottomLayout == null || this.fragmentContainer == null) {
            return;
        }
        this.topLayer.setVisibility(View.VISIBLE);
        this.topLayer.setBackgroundColor(Color.BLACK);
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
                int type = getPrefsManager(ActGpsCtrl.this).getMapType();
                forwardSwitchMapType(ActGpsCtrl.this, true);
                // Types 0, 1 and 2 have names, and any other value shows "null".
                UiUtils.showToast(ActGpsCtrl.this, type == 0 ? "Automatic" : type == 1 ? "Gaode" : type == 2 ? "Google" : "null");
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
                    getPrefsManager(ActGpsCtrl.this).setPathPoints(points);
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
                getPrefsManager(ActGpsCtrl.this).moveToCenter();
                return true;
            }
        });
        statusText2 = ViewFactory.addTextView(this, bottomLayout, null, Color.WHITE, -1, null);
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
                boolean isAirborne = getMapController(ActGpsCtrl.this).flightState.getFlightMode() == 6;
                if (getEventDispatcher(ActGpsCtrl.this).isSupported()) {
                    isAirborne = getEventDispatcher(ActGpsCtrl.this).getSystemStatus() == 4;
                }
                // Points cannot be deleted while airborne.
                if (isAirborne) {
                    UiUtils.showToast(ActGpsCtrl.this, getString(R.string.set_tip_DontDelPoint));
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
                callSwitchGpsMode(ActGpsCtrl.this, GpsMode.Close, false, 0L);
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
                setSideAction(ActGpsCtrl.this, false);
            }
        });
        bottomBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSideAction(ActGpsCtrl.this, true);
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
            fragment.gpsListener = this;
        }
        settingView = new lxSettingView(this);
        layerFour.addView(settingView);
        settingView.settingListener = this;
        settingView.setVisibility(View.GONE);
        settingViewOld = new lxSettingViewOld(this);
        layerFour.addView(settingViewOld);
        settingViewOld.settingCallback = this;
        settingViewOld.setVisibility(View.GONE);
        flySetView = new lxFlySetView(this);
        layerFour.addView(flySetView);
        flySetView.flySetCallback = this;
        flySetView.setVisibility(View.GONE);
        ptzTimView = new lxPtzHTimView(this);
        layerFour.addView(ptzTimView);
        ptzTimView.ptzListener = this;
        ptzTimView.setVisibility(View.GONE);

        // This layer is added after the setting views, so it lies above them in layerFour. Being
        // clickable, it takes taps that would otherwise reach the views beneath it.
        bottomLayer = ViewFactory.addFrameLayout(this, layerFour, Integer.MIN_VALUE);
        bottomLayer.setClickable(true);

        tipText = ViewFactory.addLabel(this, bottomLayer, null, Color.WHITE, -1, 0, null);
        bottomLayer.setVisibility(View.VISIBLE);

        showRcHint(-1);
        initPtzMenu();
        // A direction of 0 shows the first fragment without animation. This relies on
        // fragmentContainer, which is created above.
        switchFragment(fragments.get(0), 0);
        setDistanceHeightText(null, null, null, null);
    }

    /**
     * This always returns true for this screen.
     */
    public boolean isGpsControl() {
        return true;
    }

}
