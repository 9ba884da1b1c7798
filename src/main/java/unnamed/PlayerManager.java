/*
 * Routes one app-wide camera and player API to whichever of three device back ends is current, and
 * funnels their callbacks to app listeners. The players map binds Uav, Mjx and Lgc to device
 * singletons; Null, Fld and Jl have no entry, so with those types the lookups return their
 * fallback values. init registers this object as listener on each device. A device callback that
 * reports a live link (onSwitch true, or an onStateChanged with Ed) then makes its type current
 * through setSdkType, which persists the type and tells the StateListener. Queries and commands
 * look up the current device under the players lock, while lifecycle hooks, stop, pause and
 * release go to every device; a MonitorThread started by the constructor re-connects dropped
 * devices every two seconds once init has run.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lgProLib.lgPro;
import com.lxProLib.lxAVPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * 统一管理全部类型的播放器
 */

public class PlayerManager extends CameraDevice implements StatusCallback.StatusListener, SdCardManager.SdCardListener, LgcDevice.LgcListener {
    /**
     * Tag passed to AppLog by calcPreviewSize.
     */
    public static final String LOG_TAG = "lxSdkUtil";
    /**
     * Preference key under which setSdkType stores the current type and readSdkType reads it back.
     */
    public static final String SDK_TYPE_KEY = "SdkType";

    /**
     * Created when the class loads, so its constructor's monitor thread starts at that moment;
     * setSdkType, getCurrentSdkType, setStereoPan and startPlayback read state through this field
     * rather than through this.
     */
    public static final PlayerManager instance = new PlayerManager();

    /**
     * Only Uav, Mjx and Lgc have devices in players; with any of the other three current, each
     * delegating method takes its fallback path.
     */
    public enum SdkType {Null, Uav, Fld, Jl, Mjx, Lgc;
        /**
         * Builds a new array on each call, holding all six constants in declaration order, so a
         * caller may change it without touching the next caller's copy.
         */
        public static SdkType[] getAll() {
            return new SdkType[]{Null, Uav, Fld, Jl, Mjx, Lgc};
        }
    }

    /**
     * Fed by onSwitch and both onStateChanged overloads (onStateChange), by onPlayerState
     * (onPlayerStep), and by setSdkType when the type or the audio-only flag changes
     * (onSdkTypeChanged).
     */
    public interface StateListener {
        void onStateChange(CameraDevice sender, CmdResult state);
        void onPlayerStep(CameraDevice sender, lxAVPlayer.Ste step);
        void onSdkTypeChanged(SdkType type);
    }

    public interface ProgressListener {
        void onProgress(CameraDevice sender, int type, float value);
    }

    /**
     * Device callbacks are renamed on the way here: snapshots arrive as onVideo, subtitles as
     * onAudio, record start and stop as onOpened and onCompletion, SD card errors as onMessageInfo
     * and tail info as onEventInfo.
     */
    public interface EventListener {
        void onOpened(CameraDevice sender);
        void onMetaInfo(CameraDevice sender, byte[] data);
        void onData(CameraDevice sender, byte[] data);
        void onAudio(CameraDevice sender, byte[] data);
        void onVideo(CameraDevice sender, byte[] data);
        void onRawFrame(CameraDevice sender, byte[] data);
        void onMediaEvent(CameraDevice sender, DeviceStatus options);
        void onCompletion(CameraDevice sender);

        void onErrorInfo(CameraDevice sender, int event, int code, String message);
        void onMessageInfo(CameraDevice sender, String message);
        void onEventInfo(CameraDevice sender, SdCardManager.SdInfo info);
    }

    /**
     * Receives each frame the devices hand up, wrapped in a FrameInfo built per call, plus the
     * status reports of StatusCallback through onInfo.
     */
    public interface DataListener {
        void onFrameInfo(CameraDevice sender, FrameInfo info);
        void onInfo(int event, StatusCallback.StatusInfo info);
    }

    public interface InfoListener {
        void onInfo(CameraDevice device, int type, String info);
    }

    /**
     * Both onFileList from the SD card manager and onTracks from any device end here with the same
     * list.
     */
    public interface TracksListener {
        void onTracksUpdated(CameraDevice device, List<CardFolder> list);
    }
    
    /**
     * Called from onConnected of the SD card manager.
     */
    public interface CloseListener {
        void onClosed(CameraDevice sender);
    }

    public interface StatsListener {
        void onTransferProgress(String name, int code, CameraController.TransferState state, float progress, int extra);
    }

    /**
     * Current back end; it starts as Null, and setSdkType ignores Null, so once a device has been
     * selected that method can switch between types but never clear the choice.
     */
    public SdkType sdkType = SdkType.Null;

    /**
     * Filled once at construction with three device singletons; it is also the lock for every
     * lookup and broadcast and for the monitor's reconnect pass, so device calls made through this
     * class never overlap with that pass.
     */
    public final Map<SdkType, CameraDevice> players = new HashMap<SdkType, CameraDevice>() {{
        put(SdkType.Uav, StatusCallback.getInstance());
        put(SdkType.Mjx, SdCardManager.getInstance());
        put(SdkType.Lgc, LgcDevice.getInstance());
    }};

    public static PlayerManager getInstance() {
        return instance;
    }
    /**
     * Returns true whatever context is passed.
     */
    public static boolean isSupported(@NonNull Context context) {
        return true;
    }
    /**
     * Returns the stored type by its name; a missing key yields the Null default, and a value that
     * is not a String or an unknown name (valueOf throws, and the catch swallows it) also yields
     * Null.
     */
    public static SdkType readSdkType(@NonNull Context context) {
        try {
            Object value = PrefStore.get(context, SDK_TYPE_KEY, SdkType.Null.name());
            if (value instanceof String) return SdkType.valueOf((String)value);
        }
        catch (Exception ignored) { }
        return SdkType.Null;
    }

    /**
     * Application context kept by init; null until then, and setSdkType and calcPreviewSize pass
     * it on as is.
     */
    public Context appContext = null;

    /**
     * Set by init; while it is false the monitor makes no connect attempts.
     */
    public boolean initialized = false;
    public StateListener stateListener = null;
    public DataListener dataListener = null;
    public EventListener eventListener = null;
    public CloseListener closeListener = null;

    public ProgressListener progressListener = null;
    public InfoListener infoListener = null;
    public TracksListener tracksListener = null;

    /**
     * The running watcher, replaced by initMonitor and cleared by stopMonitor; its paused flag is
     * set by onBackground and pause and cleared by onForeground.
     */
    public MonitorThread monitor = null;
    /**
     * Audio-only flag recorded at the last persisted change; setSdkType compares against it, so a
     * change of that flag alone still causes a save and a notification.
     */
    public boolean wasEnabled = false;

    /**
     * Starts the monitor thread at once, before init has run; it stays idle until initialized is
     * set.
     */
    public PlayerManager() {
        initMonitor();
    }

    /**
     * Stops any existing watcher first, which leaves monitor null at the check, so a fresh thread
     * is always created and started.
     */
    private void initMonitor() {
        stopMonitor();
        if (monitor == null) {
            monitor = new MonitorThread();
            monitor.start();
        }
    }

    /**
     * Clearing running ends the loop at its next check, and the interrupt wakes the 10 ms sleep,
     * whose catch returns at once; the reference is dropped without waiting for the thread to
     * finish.
     */
    private void stopMonitor() {
        if (monitor != null) {
            monitor.running = false;
            monitor.interrupt();
            monitor = null;
        }
    }

    /** 统一回调接口 */

    @Override
    public void onSwitch(StatusCallback sender, boolean switcher) {
        // Only a switch-on selects Uav; a switch-off leaves the current type as it was and just
        // reports Dis.
        if (switcher) setSdkType(SdkType.Uav);
        if (stateListener != null) stateListener.onStateChange(sender, switcher ? CmdResult.Ed : CmdResult.Dis);
    }

    @Override
    public void onStatusInfo(StatusCallback sender, int keyType, StatusCallback.StatusInfo object) {
        if (dataListener != null) dataListener.onInfo(keyType, object);
    }

    /**
     * Only type, width, height and data are filled; the other FrameInfo fields keep their defaults
     * of 0.
     */
    @Override
    public void onFrame(CameraDevice sender, int type, byte[] data, int width, int height) {
        if (dataListener != null) {
            FrameInfo frameInfo = new FrameInfo();
            frameInfo.type = type;
            frameInfo.width = width;
            frameInfo.height = height;
            frameInfo.data = data;
            dataListener.onFrameInfo(sender, frameInfo);
        }
    }

    @Override
    public void onAudioData(StatusCallback sender, byte[] data) {
        if (dataListener != null) {
            FrameInfo frameInfo = new FrameInfo();
            // StatusCallback audio is tagged frame type 1, the same type onStreamData gives stream
            // type 0, with width and height left at 0.
            frameInfo.type = 1;
            frameInfo.data = data;
            dataListener.onFrameInfo(sender, frameInfo);
        }
    }

    @Override
    public void onRawData(StatusCallback sender, byte[] data) {
        if (eventListener != null) eventListener.onRawFrame(sender, data);
    }

    /**
     * SD card errors reach the EventListener as a plain message through onMessageInfo, apart from
     * the coded onErrorInfo path used by the CameraDevice overload.
     */
    @Override
    public void onError(SdCardManager sender, String data) {
        if (eventListener != null) eventListener.onMessageInfo(sender, data);
    }

    @Override
    public void onFileList(SdCardManager sender, List<CardFolder> list) {
        if (tracksListener != null) tracksListener.onTracksUpdated(sender, list);
    }

    /**
     * A connection report from the SD card manager is handed to the CloseListener as onClosed.
     */
    @Override
    public void onConnected(SdCardManager sender) {
        if (closeListener != null) closeListener.onClosed(sender);
    }

    @Override
    public void onRecordStart(SdCardManager sender) {
        if (eventListener != null) eventListener.onOpened(sender);
    }

    @Override
    public void onRecordStop(SdCardManager sender) {
        if (eventListener != null) eventListener.onCompletion(sender);
    }

    @Override
    public void onStreamData(SdCardManager sender, int type, byte[] data, int width, int height) {
        if (dataListener != null) {
            FrameInfo frameInfo = new FrameInfo();
            // stream types 0..2 are shifted to frame types 1..3, others pass through
            frameInfo.type = type == 0 ? 1 : type == 1 ? 2 : type == 2 ? 3 : type;
            frameInfo.width = width;
            frameInfo.height = height;
            frameInfo.data = data;
            dataListener.onFrameInfo(sender, frameInfo);
        }
    }

    @Override
    public void onSnapshot(SdCardManager sender, byte[] data, int length) {
        // Forwards only when length is positive and fits the buffer, and the whole array goes out,
        // not just its first length bytes. Example: a 100-byte array with length 80 is sent whole;
        // with length 0 or 120 nothing is sent.
        if (data != null && data.length >= length && length > 0) {
            if (eventListener != null) eventListener.onVideo(sender, data);
        }
    }

    @Override
    public void onStateChanged(SdCardManager sender, CmdResult state) {
        // The SD card manager overload selects Mjx on Ed; any other state is only reported.
        if (state == CmdResult.Ed) setSdkType(SdkType.Mjx);
        if (stateListener != null) stateListener.onStateChange(sender, state);
    }

    @Override
    public void onPlayerState(SdCardManager sender, lxAVPlayer.Ste step) {
        // Player steps are passed on as they are and never change the current type.
        if (stateListener != null) stateListener.onPlayerStep(sender, step);
    }

    @Override
    public void onTailInfo(SdCardManager sender, SdCardManager.SdInfo info) {
        if (eventListener != null) eventListener.onEventInfo(sender, info);
    }

    @Override
    public void onTracks(CameraDevice sender, List<CardFolder> list) {
        if (tracksListener != null) tracksListener.onTracksUpdated(sender, list);
    }

    @Override
    public void onRestoreState(Context context, Bundle bundle) {
        // Lifecycle and configuration hooks go to every mapped device, not only the current one,
        // each pass under the players lock.
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) device.onRestoreState(context, bundle);
            }
        }
    }

    @Override
    public void onStateChanged(CameraDevice sender, CmdResult curStep) {
        // Java picks this overload when the sender's static type is CameraDevice rather than
        // SdCardManager; on Ed it selects Lgc.
        if (curStep == CmdResult.Ed) setSdkType(SdkType.Lgc);
        if (stateListener != null) stateListener.onStateChange(sender, curStep);
    }

    @Override
    public void onConfigChanged(Context context) {
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) device.onConfigChanged(context);
            }
        }
    }

    @Override
    public void onMediaInfo(CameraDevice sender, DeviceStatus object) {
        if (eventListener != null) eventListener.onMediaEvent(sender, object);
    }

    @Override
    public void onResume(Context context) {
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) device.onResume(context);
            }
        }
    }

    @Override
    public void onPause(Context context) {
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) device.onPause(context);
            }
        }
    }

    @Override
    public void onBackground(Context context) {
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) device.onBackground(context);
            }
        }
        // Stops the monitor's reconnect passes while the app is in the background; the devices
        // were paused first.
        if (monitor != null) monitor.paused = true;
    }

    @Override
    public void onForeground(Context context) {
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) device.onForeground(context);
            }
        }
        if (monitor != null) monitor.paused = false;
    }

    @Override
    public void onDestroy(Context context) {
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) device.onDestroy(context);
            }
        }
    }

    @Override
    public void onError(CameraDevice sender, int keyType, int keyValue, String message) {
        if (eventListener != null) eventListener.onErrorInfo(sender, keyType, keyValue, message);
    }

    @Override
    public void onSubtitle(CameraDevice sender, byte[] data) {
        // Null or empty subtitle data is dropped; the rest reaches the EventListener as onAudio.
        if (data != null && data.length != 0) {
            if (eventListener != null) eventListener.onAudio(sender, data);
        }
    }

    /** 对象统一访问接口 */

    @Override
    public SdkType getCurrentSdkType() {
        // Reads the singleton's type, not this object's field, so another constructed manager
        // still reports the shared value.
        return instance.sdkType;
    }

    /**
     * Null for Null, Fld and Jl, which have no entry; unlike the other lookups it does not take
     * the players lock.
     */
    public CameraDevice getCurrentPlayer() {
        return players.get(sdkType);
    }

    /**
     * Always goes to the Lgc device, whatever type is current.
     */
    public lgPro getLxPro() {
        return LgcDevice.getInstance().getLgPro();
    }

    public SdkType getSdkType() {
        return sdkType;
    }

    /**
     * Null is ignored. The type is stored on the singleton first, so isAudioOnly then asks the new
     * current device. The save to PrefStore, the update of wasEnabled and the onSdkTypeChanged
     * call run only when the type changed or that flag differs from wasEnabled. Example: Uav to
     * Uav with audio-only going from false to true saves and notifies; Uav to Uav with no flag
     * change does nothing more.
     */
    public void setSdkType(SdkType type) {
        if (type != SdkType.Null) {
            boolean sdkChanged = instance.sdkType != type;
            Objects.toString(instance.sdkType);
            Objects.toString(type);
            instance.sdkType = type;
            if (sdkChanged || wasEnabled != instance.isAudioOnly()) {
                PrefStore.put(appContext, SDK_TYPE_KEY, instance.sdkType);
                wasEnabled = instance.isAudioOnly();
                UiUtils.getResolutionLabel(appContext);
                Objects.toString(instance.sdkType);
                Objects.toString(stateListener);
                if (stateListener != null) stateListener.onSdkTypeChanged(sdkType);
            }
        }
    }

    /**
     * Plain comparisons against this object's sdkType, with no lock taken.
     */
    public boolean isNullType() {
        return sdkType == SdkType.Null;
    }
    public boolean isUavType() {
        return sdkType == SdkType.Uav;
    }
    public boolean isJlType() {
        return sdkType == SdkType.Jl;
    }
    public boolean isMjxType() {
        return sdkType == SdkType.Mjx;
    }
    public boolean isFldType() {
        return sdkType == SdkType.Fld;
    }
    public boolean isLgcType() {
        return sdkType == SdkType.Lgc;
    }

    /** 需要分发的接口 */

    @Override
    public int init(Context context) {
        // Keeps the application context rather than the caller's, so a passed Activity is not
        // held; a null context is stored as null.
        appContext = (context != null ? context.getApplicationContext() : null);
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) {
                    // Each device gets the caller's context as passed, and then this manager
                    // registers as its listener; the instanceof chain picks the matching
                    // setListener overload.
                    device.init(context);
                    if (device instanceof StatusCallback) {
                        ((StatusCallback)device).setListener(this);
                    }
                    else if (device instanceof SdCardManager) {
                        ((SdCardManager)device).setListener(this);
                    }
                    else if (device instanceof LgcDevice) {
                        ((LgcDevice)device).setListener(this);
                    }
                }
            }
        }
        // From here on the monitor starts reconnecting dropped devices; the result is always 0.
        initialized = true;
        return 0;
    }

    /**
     * Pattern used by the forwarding methods from here on: under the players lock, look up the
     * device of the current type and forward the call, or else return a fallback, mostly -1,
     * false, 0, null or an empty string.
     */
    @Override
    public int setParam(@NonNull CmdCallback what, Object value) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.setParam(what, value) : -1);
        }
    }

    @Override
    public int getInt(String key, int value) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getInt(key, value) : -1);
        }
    }

    /** 1 while the device allows the GPS control frame (device key "gpsTest", 1 when it does not say). */
    public int getGpsTestState() {
        // With no current device this yields -1 through getInt, not the 1 passed as the default.
        return getInt("gpsTest", 1);
    }

    @Override
    public int getCurrentStatus() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            Objects.toString(sdkType);
            return (device != null ? device.getCurrentStatus() : -1);
        }
    }

    @Override
    public String getSdkVersion() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getSdkVersion() : "");
        }
    }

    @Override
    public int setDataSource(String path) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.setDataSource(path) : -1);
        }
    }

    @Override
    public int setOption(int key, String value) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.setOption(key, value) : -1);
        }
    }

    @Override
    public int setMute(boolean enable) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.setMute(enable) : -1);
        }
    }

    @Override
    public int setSpeed(int speed) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.setSpeed(speed) : -1);
        }
    }

    @Override
    public int setBufferSize(int size) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.setBufferSize(size) : -1);
        }
    }

    @Override
    public int setLooping(boolean enable) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.setLooping(enable) : -1);
        }
    }

    @Override
    public int setWindow(int w, int h, int pixelFmt) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.setWindow(w, h, pixelFmt) : -1);
        }
    }

    @Override
    public int setRegion(int x, int y, int size) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.setRegion(x, y, size) : -1);
        }
    }

    @Override
    public int sendData(byte[] data) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.sendData(data) : -1);
        }
    }

    @Override
    public int selectTrack(int id) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            // Falls back to 0 instead of the -1 that its neighbours use when no device is current.
            return (device != null ? device.selectTrack(id) : 0);
        }
    }

    @Override
    public int enableSubtitle(boolean enable) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.enableSubtitle(enable) : -1);
        }
    }

    @Override
    public int selectSource(String source) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.selectSource(source) : -1);
        }
    }

    @Override
    public void setViewport(int l, int t, int w, int h) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            if (device != null) device.setViewport(l, t, w, h);
        }
    }

    @Override
    public void setPosition(int pos) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            if (device != null) device.setPosition(pos);
        }
    }

    @Override
    public void setRotation(int degree) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            if (device != null) device.setRotation(degree);
        }
    }

    @Override
    public void reset() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            if (device != null) device.reset();
        }
    }

    @Override
    public void releaseSurface() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            if (device != null) device.releaseSurface();
        }
    }

    /**
     * Works only for a prepared Uav device. When this is the singleton, its isPrepared takes the
     * same players lock again, which a Java monitor allows for the thread that already holds it.
     */
    @Override
    public boolean setStereoPan(float l, float r) {
        synchronized (players) {
            PlayerManager self = instance;
            if (!self.isPrepared() || !self.isUavType()) return false;
            CameraDevice device = players.get(sdkType);
            return (device != null && device.setStereoPan(l, r));
        }
    }

    /**
     * Stops every device, not only the current one, and always returns 0; the current type is left
     * as it is.
     */
    @Override
    public int stop() {
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) device.stop();
            }
        }

        Objects.toString(sdkType);
        return 0;
    }

    /**
     * With autoPlay false, each mapped device gets startPlayback(false) and the call returns true
     * whatever they answer. With autoPlay true, only a prepared Uav device is started, and its
     * answer is returned.
     */
    @Override
    public boolean startPlayback(boolean autoPlay) {
        synchronized (players) {
            if (!autoPlay) {
                for (SdkType type : players.keySet()) {
                    players.get(type).startPlayback(false);
                }
                return true;
            }
            PlayerManager self = instance;
            if (!self.isPrepared() || !self.isUavType()) return false;
            CameraDevice device = players.get(sdkType);
            return (device != null && device.startPlayback(true));
        }
    }

    /**
     * Pauses every device, not only the current one, and returns -1 whatever they report.
     */
    @Override
    public int pause() {
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) device.pause();
            }
        }
        // as onBackground: the monitor stops linking until onForeground
        if (monitor != null) monitor.paused = true;

        return -1;
    }

    /**
     * Releases every device and returns -1; the monitor keeps running with initialized still true,
     * so any device that now reports no connection gets connect called on it at the next pass.
     */
    @Override
    public int release() {
        synchronized (players) {
            for (SdkType type : players.keySet()) {
                CameraDevice device = players.get(type);
                if (device != null) device.release();
            }
        }

        return -1;
    }

    @Override
    public Point getPreviewSize(int w, int h, int defType) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getPreviewSize(w, h, defType) : null);
        }
    }

    /**
     * Without a current device it returns this manager's own cameraInfo field rather than null.
     */
    public StreamSettingsData getSourceInfo() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.cameraInfo : cameraInfo);
        }
    }

    /**
     * Returns the device's sdStatus field directly, or null without a current device.
     */
    public DeviceStatus getOptions() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.sdStatus : null);
        }
    }

    @Override
    public boolean isStarted() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return device != null && device.isStarted();
        }
    }

    @Override
    public boolean isPrepared() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return device != null && device.isPrepared();
        }
    }

    @Override
    public boolean isBuffering() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return device != null && device.isBuffering();
        }
    }

    @Override
    public int getDuration() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getDuration() : 0);
        }
    }

    @Override
    public int getPosition() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getPosition() : -1);
        }
    }

    @Override
    public int getBufferTime() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getBufferTime() : -1);
        }
    }

    @Override
    public int getBitrate() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getBitrate() : -1);
        }
    }

    @Override
    public int getVolume() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getVolume() : -1);
        }
    }

    @Override
    public int getBufferPercent() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getBufferPercent() : -1);
        }
    }

    @Override
    public String getTrackName(int index) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getTrackName(index) : null);
        }
    }

    @Override
    public int getCurrentTrack() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getCurrentTrack() : -1);
        }
    }

    @Override
    public int getTrackCount(int type) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getTrackCount(type) : -1);
        }
    }

    @Override
    public List<CardFolder> getTracks() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getTracks() : null);
        }
    }

    @Override
    public int getWidth() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getWidth() : 0);
        }
    }

    @Override
    public int getHeight() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getHeight() : 0);
        }
    }

    @Override
    public int getRotation() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getRotation() : 0);
        }
    }

    @Override
    public int getFrameRate() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getFrameRate() : 0);
        }
    }

    @Override
    public boolean isPaused() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isPaused());
        }
    }

    @Override
    public boolean isSeeking() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isSeeking());
        }
    }

    @Override
    public boolean isFinished() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isFinished());
        }
    }

    @Override
    public boolean isReady() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isReady());
        }
    }

    @Override
    public boolean isMuted() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isMuted());
        }
    }

    @Override
    public boolean isDecoding() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isDecoding());
        }
    }

    @Override
    public boolean isAudioOnly() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isAudioOnly());
        }
    }

    @Override
    public boolean isAvailable() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isAvailable());
        }
    }

    @Override
    public boolean isSeekable() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isSeekable());
        }
    }

    @Override
    public boolean isCompleted() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isCompleted());
        }
    }

    @Override
    public boolean isCustomSizeSupported() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isCustomSizeSupported());
        }
    }

    @Override
    public boolean isPlayable() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isPlayable());
        }
    }

    @Override
    public boolean isPending() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isPending());
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null && device.isRunning());
        }
    }

    /**
     * Dis is the fallback state, the same value onSwitch reports on switch-off.
     */
    @Override
    public CmdResult getState() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getState() : CmdResult.Dis);
        }
    }

    /** 设备操作: forwarded to the device of the current type, like the calls above */

    /**
     * With no device for the current type, every device is asked to connect; the first one that
     * reports Ed becomes the current type.
     */
    @Override
    public int connect() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            // With a current device only that one is tried and its result returned; the broadcast
            // branch returns 0 whatever the devices report.
            if (device != null) return device.connect();
            for (CameraDevice each : players.values()) each.connect();
            return 0;
        }
    }

    @Override
    public int disconnect() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.disconnect() : -1);
        }
    }

    @Override
    public boolean isConnected() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return device != null && device.isConnected();
        }
    }

    @Override
    public int startPreview() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.startPreview() : -1);
        }
    }

    @Override
    public boolean supportsSdCard() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return device != null && device.supportsSdCard();
        }
    }

    @Override
    public void setTransferMode(int mode) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            if (device != null) device.setTransferMode(mode);
        }
    }

    @Override
    public int requestFileList(int type) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.requestFileList(type) : -1);
        }
    }

    @Override
    public int deleteFile(String name, int type) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.deleteFile(name, type) : -1);
        }
    }

    @Override
    public int formatSdCard() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.formatSdCard() : -1);
        }
    }

    @Override
    public int setMirror(boolean mirror) {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.setMirror(mirror) : -1);
        }
    }

    @Override
    public boolean isMirror() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return device != null && device.isMirror();
        }
    }

    @Override
    public boolean isCompact() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return device != null && device.isCompact();
        }
    }

    /**
     * The one query whose fallback is true: with no current device, soft mirroring is assumed.
     */
    @Override
    public boolean isSoftMirror() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return device == null || device.isSoftMirror();
        }
    }

    @Override
    public String getFirmwareVersion() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getFirmwareVersion() : null);
        }
    }

    @Override
    public int getVideoMode() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getVideoMode() : -1);
        }
    }

    /**
     * Falls back to 0, while getVideoMode above falls back to -1.
     */
    @Override
    public int getVideoQuality() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getVideoQuality() : 0);
        }
    }

    @Override
    public int getPtzMode() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getPtzMode() : 0);
        }
    }

    /** The camera reports a gimbal: its PTZ report, or a gimbal mode above none. */
    public boolean isPtzEnabled() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return device != null && (device.hasPtz() || device.getPtzMode() > 0);
        }
    }

    @Override
    public int getCameraCount() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.getCameraCount() : 0);
        }
    }

    /**
     * No device reports these; they are plain state for the code's own setters: gesture hits
     * must form an unbroken run (else they count anywhere in the history), the level whose
     * positive value sets the control packet's extra flag, and a device with GPS.
     */
    public boolean continuousGesture = false;
    public int level = 0;
    public boolean gpsSupported = false;

    public boolean isContinuousGesture() {
        return continuousGesture;
    }

    public int getLevel() {
        return level;
    }

    public boolean isGpsSupported() {
        return gpsSupported;
    }

    /**
     * Reads the device's cacheSize field directly; 0 without a current device.
     */
    public int getCacheSize() {
        synchronized (players) {
            CameraDevice device = players.get(sdkType);
            return (device != null ? device.cacheSize : 0);
        }
    }

    /**
     * Picks a preview size for a source of s1 by s2. A device that supports custom sizes answers
     * first; otherwise, or when its answer is unusable, the size comes from the app's resolution
     * label, with landscape and portrait handled as mirror images.
     */
    public Point calcPreviewSize(int s1, int s2, boolean isWH, boolean en4K) {
        Point curSize;

        // A missing or non-positive side gives the 16:9 default, which takes the landscape branch,
        // and since the smaller side is then under 480 the start size is 640x480.
        float aspectRatio = (s1 > 0 && s2 > 0) ? (float)s1 / (float)s2 : 1920f / 1080;
        boolean bSupDiy = isCustomSizeSupported();
        if (bSupDiy) {
            // defType is 1 when isWH is true, else 2; a null answer or a negative side falls
            // through to the label path.
            Point point = getPreviewSize(s1, s2, isWH ? 1 : 2);
            if (point != null && point.x > 0 && point.y > 0) {
                AppLog.info(LOG_TAG, "自定义差值: en4K:%d [%d, %d] -> [%d, %d]", en4K ? 1 : 0, s1, s2, point.x, point.y);
                return point;
            }
            // (0,0) means keep the source: the returned Point is overwritten with s1 and s2 and
            // returned. A single zero side still falls through.
            if (point != null && point.x == 0 && point.y == 0) {
                point.x = s1;
                point.y = s2;
                AppLog.info(LOG_TAG, "自定义默认: en4K:%d [%d, %d] -> [%d, %d]", en4K ? 1 : 0, s1, s2, point.x, point.y);
                return point;
            }
        }

        // When this label is empty the start size is returned as it is, with no rounding to 16.
        String resName = UiUtils.getResolutionLabel(appContext);
        Point MaxSizes = new Point();
        // All labels from 4K upward map to this one cap: 4096x2160 with en4K, else 1920x1080.
        MaxSizes.x = en4K ? 4096 : 1920;
        MaxSizes.y = en4K ? 2160 : 1080;
        // Only a ratio strictly above 1 counts as landscape; a square source goes to the portrait
        // branch.
        if (aspectRatio > 1.0f) {
            Point PreSizes = new Point();
            // A source whose smaller side is under 480 starts from 640x480; any other starts from
            // its own size.
            PreSizes.x = (Math.min(s1, s2) < 480) ? 640 : s1;
            PreSizes.y = (Math.min(s1, s2) < 480) ? 480 : s2;
            curSize = PreSizes;

            if (!TextUtils.isEmpty(resName)) {
                // Checked in order, and the first match wins. 720P and 1080P keep the source ratio
                // at that height; a label with none of these tokens keeps the start size, which is
                // still rounded below.
                if (resName.contains("720P")) {
                    curSize.x = (int)(720 * aspectRatio);
                    curSize.y = 720;
                }
                else if (resName.contains("1080P")) {
                    curSize.x = (int)(1080 * aspectRatio);
                    curSize.y = 1080;
                }
                else if (resName.contains("4K")) {
                    // The 4K through 10K branches differ only in the token; each takes the cap
                    // from MaxSizes.
                    curSize.x = MaxSizes.x;
                    curSize.y = MaxSizes.y;
                }
                else if (resName.contains("5K")) {
                    curSize.x = MaxSizes.x;
                    curSize.y = MaxSizes.y;
                }
                else if (resName.contains("6K")) {
                    curSize.x = MaxSizes.x;
                    curSize.y = MaxSizes.y;
                }
                else if (resName.contains("7K")) {
                    curSize.x = MaxSizes.x;
                    curSize.y = MaxSizes.y;
                }
                else if (resName.contains("8K")) {
                    curSize.x = MaxSizes.x;
                    curSize.y = MaxSizes.y;
                }
                else if (resName.contains("9K")) {
                    curSize.x = MaxSizes.x;
                    curSize.y = MaxSizes.y;
                }
                else if (resName.contains("10K")) {
                    curSize.x = MaxSizes.x;
                    curSize.y = MaxSizes.y;
                }

                Point tmpSize = new Point();
                // Width is rounded to the nearest multiple of 16 and height is kept. Example:
                // 1000x700 with 720P has ratio 1.4286, giving 1028x720, and 1028/16 = 64.25 rounds
                // to 64, so the result is 1024x720; 800x600 with 720P gives 960x720, already a
                // multiple.
                tmpSize.x = Math.round(curSize.x / 16.0f) * 16;
                tmpSize.y = curSize.y;
                curSize = tmpSize;
            }

            String.format(Locale.ENGLISH, "默认差值 w > h: [%4dx%4d]->[%4dx%4d]->[%4dx%4d]  %5.2f  %s  is4K:%d  bSupDiy:%d", s1, s2, PreSizes.x, PreSizes.y, curSize.x, curSize.y, aspectRatio, resName, en4K ? 1 : 0, bSupDiy ? 1 : 0);
        }
        else {
            // The inverse ratio scales heights from the fixed widths here. Example: 720x1280 with
            // 1080P has ratio2 1.7778, giving 1080x1920, which the rounding keeps.
            float aspectRatio2 = 1.0f / aspectRatio;
            Point PreSizes = new Point();
            // Small sources start from 480x640 in this branch.
            PreSizes.x = (Math.min(s1, s2) < 480) ? 480 : s1;
            PreSizes.y = (Math.min(s1, s2) < 480) ? 640 : s2;
            curSize = PreSizes;
            if (!TextUtils.isEmpty(resName)) {
                if (resName.contains("720P")) {
                    curSize.x = 720;
                    curSize.y = (int)(720 * aspectRatio2);
                }
                else if (resName.contains("1080P")) {
                    curSize.x = 1080;
                    curSize.y = (int)(1080 * aspectRatio2);
                }
                else if (resName.contains("4K")) {
                    // The cap is used swapped, giving 2160x4096 or 1080x1920.
                    curSize.x = MaxSizes.y;
                    curSize.y = MaxSizes.x;
                }
                else if (resName.contains("5K")) {
                    curSize.x = MaxSizes.y;
                    curSize.y = MaxSizes.x;
                }
                else if (resName.contains("6K")) {
                    curSize.x = MaxSizes.y;
                    curSize.y = MaxSizes.x;
                }
                else if (resName.contains("7K")) {
                    curSize.x = MaxSizes.y;
                    curSize.y = MaxSizes.x;
                }
                else if (resName.contains("8K")) {
                    curSize.x = MaxSizes.y;
                    curSize.y = MaxSizes.x;
                }
                else if (resName.contains("9K")) {
                    curSize.x = MaxSizes.y;
                    curSize.y = MaxSizes.x;
                }
                else if (resName.contains("10K")) {
                    curSize.x = MaxSizes.y;
                    curSize.y = MaxSizes.x;
                }

                Point tmpSize = new Point();
                tmpSize.x = curSize.x;
                // In this branch it is the height, not the width, that is rounded to a multiple of
                // 16.
                tmpSize.y = Math.round(curSize.y / 16.0f) * 16;
                curSize = tmpSize;
            }

            String.format(Locale.ENGLISH, "默认差值 w < h: [%4dx%4d]->[%4dx%4d]->[%4dx%4d]  %5.2f  %s  is4K:%d  bSupDiy:%d", s1, s2, PreSizes.x, PreSizes.y, curSize.x, curSize.y, aspectRatio2, resName, en4K ? 1 : 0, bSupDiy ? 1 : 0);
        }
        // The fallback path always returns a Point allocated in this method, never one from the
        // device.
        return curSize;
    }

    /**
     * Background watcher: a 10 ms sleep loop that, every two seconds while not paused, asks each
     * device that reports no connection to connect. As an inner class it reads players and
     * initialized of the manager that started it.
     */
    public class MonitorThread extends Thread {
        public boolean running = true;
        public boolean paused = false;
        /**
         * Starting at 0 lets the first wake-up pass the two-second gate, so the first check runs
         * about 10 ms after start.
         */
        public long lastCheckTime = 0;
        public long lastSample = 0;
        
        @Override
        public void run() {
            while (running) {
                try {
                    // The sleep sets the polling grain, so changes to paused and running are seen
                    // within about 10 ms; any interruption ends the whole thread, not just this
                    // sleep, and stopMonitor relies on that.
                    Thread.sleep(10L);
                }
                catch (Exception ignored) { return; }
                long now = System.currentTimeMillis();
                // walks the players every 2 seconds while not paused
                if (!this.paused && (now - lastCheckTime > 2000L)) {
                    lastCheckTime = now;
                    // Holding the players lock makes each reconnect pass wait for any forwarding
                    // call in progress, and makes those calls wait for it.
                    synchronized (players) {
                        for (SdkType type : players.keySet()) {
                            CameraDevice device = players.get(type);
                            // a device that lost (or never had) its link is asked to connect again
                            if (initialized && device != null && !device.isConnected()) device.connect();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Mutable value handed to DataListener.onFrameInfo; PlayerManager fills only type, width,
     * height and data, leaving index, codec, flags, timestamp, bitDepth, channels and durationMs
     * at 0.
     */
    public static class FrameInfo {
        /**
         * Set to 1 for StatusCallback audio and to 1..3 for stream types 0..2; onFrame passes its
         * type through unchanged.
         */
        public int type;
        public int index;
        public int codec;
        public int flags;
        public long timestamp;
        public int width;
        public int height;
        public int bitDepth;
        public int channels;
        public long durationMs;
        public byte[] data;

        @NonNull
        @Override
        public String toString() {
            // Prints width, height, codec, type, data length (0 when data is null) and timestamp,
            // in that order.
            return String.format(Locale.ENGLISH, "lxFrameInFo: %dx%d  %d  %d  %d  %d", width, height, codec, type, data == null ? 0 : data.length, timestamp);
        }
    }
}
