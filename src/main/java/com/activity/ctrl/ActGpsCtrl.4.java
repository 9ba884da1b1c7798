package com.activity.ctrl;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.basic.lxApplication;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.MapView;
import com.lxProLib.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxDelayTimsView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxPathView;
import com.almeDor.lxSclBtn;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import unnamed.AnimUtils;
import unnamed.CameraDevice;
import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FileUtils;
import unnamed.FlightProtocol;
import unnamed.GpsManager;
import unnamed.HyGpsProProtocol;
import unnamed.PlayerManager;
import unnamed.PrefUtils;
import unnamed.UiUtils;

public class ActGpsCtrl extends ActBasic implements
        com.velneRia.OnPtzListener, HyGpsProProtocol.UpdateListener,
        com.velneRia.FlySetCallback, View.OnClickListener,
        com.velneRia.Listener, lxSettingViewOld.Callback,
        FrgmGpsCtrl.GpsListener, lxEglView.GestureCbk, lxEglView.SnapshotCbk,
        ConnectionListener.ConnectionCallback, PlayerManager.StateListener, PlayerManager.EventListener, PlayerManager.DataListener, PlayerManager.CloseListener, PlayerManager.InfoListener, ControlListener.HubListener {

    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);

    public FrameLayout mapContainer;
    public MapView mapView;
    public FrameLayout flyContainer;
    public lxHTextBtn rightTextBtn;
    public lxBtn btnFirst;
    public lxBtn pointBtn;
    public lxBtn viewThird;

    public boolean autoRefresh = true;
    public PlayerManager deviceManager = PlayerManager.getInstance();
    public final FlightProtocol commandQueue = new FlightProtocol();
    public ViewGroup containerGroup = null;
    public GpsManager gpsManager = GpsManager.getInstance();
    public lxPathView pathView = null; // 轨迹视图
    public MapScaleView mapScaleView = null; // 比例尺
    public lxSclBtn zoomButton = null;
    public TextView bar5Label = null;
    public TextView statusText = null;
    public TextView tipText = null;
    public GpsMode gpsMode = GpsMode.Close;
    public boolean isPaused = false;
    public lxEglView eglView = null;
    public lxDelayTimsView delayView = null;
    public lxSettingView settingView = null;
    public lxSettingViewOld settingViewOld = null;
    public lxFlySetView flySetView = null;
    public int pendingCount = 0;
    public long detectIndex = 0L;
    public float zoomStart = 0.0F;
    public FrgmGpsCtrl gpsFragment = null;
    public int currentIndex = 0;
    public boolean hasDevice = false;
    public long lastGpsTime = 0L;
    public long firstFlyTime = 0L;
    public boolean isPtzEnabled = true;
    public boolean isDirty = false;
    public int calibrationState = -1;
    public int hoverState = -1;
    public int baseState = -1;
    public int flyState = -1;
    public long lastEventTime = 0L;
    public long lastCheckTime = 0L;
    public int lastBattery = -1;
    public int lastSignal = -1;
    public int lastSatellites = -1;
    public int lastHeight = -1;
    public int lastDistance = -1;
    public String distanceText = "N/A";
    public String emptyLabel = "N/A";
    public String speedText = "N/A";
    public long lastFrameTime = 0L;
    public RefreshThread trackThread;
    public Handler handler;
    public int retryCount;
    public Runnable refreshRunnable;
    public boolean headlessMode;
    public long lastCmdTime;
    public boolean cmdRunning;
    public int cmdState;
    public boolean confirmVisible;
    public boolean followStarted;
    public boolean exitRequested;
    public int lastPopupWidth;
    public boolean autoRetry;
    public long lastUpdateTime;
    public int lastTouchX;
    public int lastTouchY;
    public int touchAction;
    public boolean calibrating;
    public boolean confirming;
    public PopupWindow tipPopup;
    public PopupWindow confirmPopup;
    public PopupWindow modeSelPopup;
    public boolean popupShown;
    public boolean waitingReply;
    public boolean stickLocked;
    public boolean stickMoved;
    public boolean wasConnected;
    public boolean mapReady;
    public boolean pendingExit;
    public boolean pendingEnter;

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

    public enum ViewMode {
        Play, Map;

        public static ViewMode[] all() {
            return new ViewMode[]{
                    Play, Map
            };
        }
    }

    /**
     * Holds either an int array with an index or a byte array. Each constructor leaves the other
     * array null, and an index of -1 means no index was given.
     */
    public static class DataPacket {
        public int index;
        public int ints[];
        public byte bytes[];

        public DataPacket() {
            index = -1;
            ints = null;
            bytes = null;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public int[] getInts() {
            return ints;
        }

        public int getIndex() {
            return index;
        }

        public DataPacket(int d[], int id) {
            bytes = null;
            ints = d;
            index = id;
        }

        public DataPacket(byte d[]) {
            index = -1;
            ints = null;
            bytes = d;
        }

    }

    public static class BytePacket extends DataPacket {
        public BytePacket(byte d[]) {
            super(d);
        }
    }

    public static class IntPacket extends DataPacket {
        public IntPacket(int d[], int id) {
            super(d, id);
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
     * Clears trackThread, so a second call finds null and does nothing.
     */
    private void stopTrackThread() {
        RefreshThread thread = trackThread;
        if (thread != null) {
            thread.running = true;
            thread.interrupt();
            trackThread = null;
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
     * Requests a snapshot of the current frame into the "FlyCam PIC" folder and returns true once
     * it is requested. Returns false, mostly with a toast, when permissions are missing, phone
     * storage is full, or the device is not both prepared and started. When sendRemoteCommand is
     * true and the TF card has room, an AppPhoto command is also queued.
     */
    private boolean takePhoto(boolean sendRemoteCommand) {
        // Only a result of 1 lets the capture go ahead.
        if (checkPermissions(true) != 1) {
            return false;
        }

        int tdValue = UiUtils.getStorageState(this, 0);
        if (tdValue == 1) {
            UiUtils.showToast(this, getString(com.mjx.deercgo.R.string.phoneMemoryIsFull));
            return false;
        }

        deviceManager.isPrepared();
        if (deviceManager.isPrepared() == false || !deviceManager.isStarted()) {
            UiUtils.showToast(this, getString(com.mjx.deercgo.R.string.plsConnect));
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
            if (info.valid && info.hasTfCard) {

                boolean full = info.tfCardFull;
                if (full) {
                    UiUtils.showToast(this, getString(com.mjx.deercgo.R.string.stPlay_TF_full));
                    // A full TF card still gets the local snapshot, but the app photo toast for it
                    // is delayed.
                    photoSource = USE_TF;

                } else {
                    if (sendRemoteCommand) {
                        deviceManager.setSpeed(1);

                        // The AppPhoto command is queued only while the flight protocol is
                        // connected. Otherwise only the local snapshot is taken.
                        if (commandQueue.isConnected()) {
                            queueCountEvent("抓拍命令", FlightProtocol.RemoteCommandType.AppPhoto, commandQueue.buildAppPhoto());
                        }
                    }

                    UiUtils.showToast(this, getString(com.mjx.deercgo.R.string.stPlay_TF_photo));
                    // With room on the TF card, the TF photo toast is shown and no app photo toast
                    // follows.
                    photoSource = USE_APP;
                }

            }
        }

        // 4K snapshot when either device flag is set, else 1080p
        boolean seekable = deviceManager.isSeekable();
        boolean muted = deviceManager.isMuted();

        String tt = FileUtils.getDirPath(this, "FlyCam PIC");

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

        lxApplication.notifyCapture(0, 0);

        if (photoSource == USE_PHONE || photoSource == USE_TF) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    UiUtils.showToast(ActGpsCtrl.this, getString(com.mjx.deercgo.R.string.stPlay_APP_photo));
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
        Object val = PrefUtils.get(this, "eMirrorStateKey", Boolean.FALSE);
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
        View v = viewThird;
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
                        UiUtils.layoutView(value.x, value.y, side, side, v);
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
                        UiUtils.layoutView(value.x, value.y, side, side, p);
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
                        UiUtils.layoutView(value.x, value.y, side, side, f);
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
    public void onFunChange(boolean res) {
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

}
