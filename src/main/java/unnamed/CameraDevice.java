/*
 * Gives most device hooks a default that reports failure or absence (-1, false, null or 0), so a
 * subclass overrides only what its hardware offers. It also owns the state shared with callers: SD
 * card status, image settings, the card folder list and a frame queue between player and dispatch.
 * Facade and lifecycle aliases call the device hooks virtually, so overriding one hook changes
 * every alias built on it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 设备基类: PlayerManager 与各设备(SdCardManager, StatusCallback, LgcDevice)共用的接口。
 * Where the facade and a device name one hook twice, the facade's name defaults to the device's
 * (setSpeed = capture, setMute = record, sendData = sendRawData,
 * setLooping = setMirror (isMirror reads it back), getBufferPercent = formatSdCard,
 * isPrepared = isConnected, isAvailable = hasDeviceInfo, isPlayable = isStreamReady,
 * onRestoreState = onCreate, onForeground = onResume, onBackground = onPause,
 * onConfigChanged = onStop).
 */
public abstract class CameraDevice {

    /** 连接状态 */
    public enum CmdResult {Ed, Dis}

    /** 参数设置项 */
    public enum CmdCallback {
        /**
         * Passed to setParam as its what argument; the value there is an untyped Object, which
         * toIntValue can turn into an int.
         */
        eNil, eBrightness, eContrasts, eSaturation, eSharpness, eStAwb, eStExpISO, eStEis,
        eVideo4K, eVideo2p5K, eVideo1080P, eVideo1080P60F,
        eEffBlackWhite, eEffOvercast, eEffSunny, eEffHighcontrast, eEffNostalgia, eEffNomal
    }

    /** SD卡与链路状态 */
    public static class DeviceStatus {
        public boolean valid = false;
        public boolean present = false;
        public boolean full = false;
        /** The card is being formatted. */
        public boolean busy = false;
        public int linkState = 0;
        public int recordState = -1;
        public long totalBytes = 0;
        public long usedBytes = 0;

        /**
         * Avoids division by zero: with no total reported the ratio is 0 rather than NaN; 3 GB
         * used of 16 GB gives 0.1875.
         */
        public float usedRatio() {
            return totalBytes > 0 ? (float) usedBytes / totalBytes : 0f;
        }
    }

    /** 图像参数 */
    public static class StreamSettingsData {
        public boolean hasInit = false;
        public boolean imgSetInfoOk = false;
        public int contrast, saturation, brightness, hue, iso, awb;
        public int sharpness;
        public boolean resolutionZero, resolutionOne, resolutionOneAlt, resolutionTwo, resolutionThree;
        public boolean effect0, effect1, effect2, effect3, effect4, effect5;
        public boolean hasPtz = false;
        public int flip = 0;
        public int mirrorFlag = 0;
        /** Effect 6: the image sliders were set one by one rather than by a preset. */
        public boolean customEffect = false;
    }

    /**
     * Frames from the player wait here for the dispatch thread. poll hands out the oldest frame
     * only while more than delay frames are queued; setFps caps the queue at one second of frames.
     */
    public static class FrameQueue {
        /**
         * Frames held back: poll returns nothing until more than delay frames are queued, so delay
         * 3 always keeps three frames buffered.
         */
        public int delay = 0;
        /**
         * Cap on queued frames; push trims to max(capacity, delay + 1), so with capacity 30 and
         * delay 40 the queue grows to 41 and poll can still hand out one frame.
         */
        public int capacity = 30;
        private final LinkedList<PlayerFrame> frames = new LinkedList<>();

        /**
         * Trimming removes from the head, so under overload the newest frames survive and the lag
         * stays bounded.
         */
        public synchronized void push(long ts, byte[] data, int offset, int length, int streamType) {
            frames.add(new PlayerFrame(ts, data, offset, length, streamType));
            while (frames.size() > Math.max(capacity, delay + 1)) frames.removeFirst();
        }

        /**
         * Null means wait: it comes back whenever the queue holds delay frames or fewer, empty
         * included.
         */
        public synchronized PlayerFrame poll() {
            return frames.size() > delay ? frames.removeFirst() : null;
        }

        public synchronized void clear() {
            frames.clear();
        }

        public synchronized int size() {
            return frames.size();
        }

        /**
         * One second of frames; 0 or negative fps still gives 1. The new cap only trims on the
         * next push, so extra frames stay queued until then.
         */
        public synchronized void setFps(int fps) {
            capacity = Math.max(1, fps);
        }
    }

    /**
     * These shared objects are final, so subclasses update their fields in place and references
     * held elsewhere stay valid.
     */
    public final DeviceStatus sdStatus = new DeviceStatus();
    public final StreamSettingsData cameraInfo = new StreamSettingsData();
    /**
     * getFolders and getTracks both return this same list, so changes made through either are seen
     * by all holders.
     */
    public final List<CardFolder> folders = new ArrayList<>();
    public final FrameQueue frameQueue = new FrameQueue();
    public int transferMode = 0;
    public int cacheSize = 0;
    /** No device reports a seek; nothing sets it yet. */
    public boolean seeking = false;

    /**
     * A Number is truncated by intValue (2.9 gives 2), a Boolean maps to 1 or 0, and anything else
     * is parsed from its trimmed text; text that does not parse, such as "2.5", and null (which
     * String.valueOf turns into "null") give 0.
     */
    public int toIntValue(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ===== 生命周期 =====
    public void onCreate(Context context, Bundle bundle) {}
    public void onStart(Context context) {}
    public void onResume(Context context) {}
    public void onPause(Context context) {}
    public void onStop(Context context) {}
    public void onDestroy(Context context) {}
    public void onRestart(Context context) {}
    /**
     * The lifecycle aliases forward by default, so overriding onCreate also covers onRestoreState;
     * overriding the alias itself bypasses the forward.
     */
    public void onRestoreState(Context context, Bundle bundle) { onCreate(context, bundle); }
    public void onForeground(Context context) { onResume(context); }
    public void onBackground(Context context) { onPause(context); }
    public void onConfigChanged(Context context) { onStop(context); }

    // ===== 设备 =====
    public int init(Context context) { return 0; }
    public int connect() { return -1; }
    public int disconnect() { return -1; }
    public int reconnect() { return -1; }
    public boolean isConnected() { return false; }
    /**
     * Derived from isConnected, so a subclass normally overrides only isConnected;
     * getCurrentStatus, isPrepared and isReady follow the same answer.
     */
    public CmdResult getState() { return isConnected() ? CmdResult.Ed : CmdResult.Dis; }
    public int startPreview() { return -1; }
    public int stopPreview() { return -1; }
    public boolean isPlaying() { return false; }
    public int getSdState() { return 0; }
    public int capturePhoto(String path) { return -1; }
    public int capture(int mode) { return -1; }
    public int record(boolean start) { return -1; }
    public int startLocalRecord(String path) { return -1; }
    public boolean supportsLocalRecord() { return false; }
    public int requestFileList(int type) { return -1; }
    public List<CardFolder> getFolders() { return folders; }
    /**
     * Null by default, so callers must handle a null point.
     */
    public Point mapPoint(int w, int h, int mode) { return null; }
    public int deleteFile(String name, int type) { return -1; }
    public String getDebugInfo() { return ""; }
    public int requestMediaAttr() { return -1; }
    public void setRegion(int sIndex, int eIndex, int ePos, int lock) {}
    public int stopAll() { return -1; }
    public int requestSdSpace() { return -1; }
    public void startCalibration() {}
    public void stopCalibration() {}
    public boolean isStreamReady() { return false; }
    public boolean supportsCapture() { return false; }
    public boolean supportsSdCard() { return false; }
    public boolean supportsWifiSwitch() { return false; }
    public boolean supportsAudio() { return false; }
    public boolean supportsZoom() { return false; }
    public boolean supportsGimbal() { return false; }
    public int setExposure(int value) { return -1; }
    public boolean hasPtz() { return false; }
    public int getCameraCount() { return 0; }
    /**
     * The one device hook with stored state: an override that skips super leaves transferMode
     * unchanged.
     */
    public void setTransferMode(int mode) { transferMode = mode; }
    public int setParam(@NonNull CmdCallback what, Object value) { return -1; }
    public int getFlags() { return 0; }
    public int sendRawData(byte[] data) { return -1; }
    public boolean hasVersionInfo() { return false; }
    public boolean isFlipped() { return false; }
    public boolean isMirror() { return false; }
    public boolean hasDeviceInfo() { return false; }
    /**
     * Reads the queue's delay directly, so getPreviewHeight reports whatever setFrameDelay last
     * stored.
     */
    public int getFrameDelay() { return frameQueue.delay; }
    /**
     * Negative delays clamp to 0, and poll then hands out a frame as soon as one is queued.
     */
    public void setFrameDelay(int delay) { frameQueue.delay = Math.max(0, delay); }
    public boolean setZoomRange(float min, float max) { return false; }
    public int setOsdText(int intensity, String text) { return -1; }
    public String getParamText(int type) { return null; }
    public boolean lacksRtspName() { return true; }
    public PlayerManager.SdkType getSdkType() { return PlayerManager.SdkType.Null; }
    public int setFlip(boolean flip) { return -1; }
    public int setMirror(boolean mirror) { return -1; }
    public boolean setLowLight(boolean enable) { return false; }
    public int formatSdCard() { return -1; }
    public boolean isDualBand() { return false; }
    /** The device's video is taller than wide (its video status size). */
    public boolean isPortrait() { return getHeight() > getWidth(); }
    /** A device without its own mirror command is mirrored in the view. */
    public boolean isSoftMirror() { return true; }
    /** An EIS device is one mirrored in the view: its mirror is the app's, not the camera's. */
    public boolean isEisDevice() { return isSoftMirror(); }
    public boolean isCompact() { return false; }
    public String getFirmwareVersion() { return null; }
    public int getVideoMode() { return -1; }
    public int getVideoQuality() { return 0; }
    /**
     * 1 when hasPtz, 0 otherwise, so overriding hasPtz alone also changes this.
     */
    public int getPtzMode() { return hasPtz() ? 1 : 0; }
    /** The frame delay the settings' cache slider shows: usable once linked, and its value. */
    public boolean getPreviewWidth() { return isConnected(); }
    public int getPreviewHeight() { return getFrameDelay(); }

    // ===== 播放器命名 (facade names) =====
    public int getInt(String key, int value) { return value; }
    /**
     * 1 when getState reports Ed, 0 otherwise.
     */
    public int getCurrentStatus() { return getState() == CmdResult.Ed ? 1 : 0; }
    public String getSdkVersion() { return ""; }
    public int setDataSource(String path) { return -1; }
    public int setOption(int key, String value) { return -1; }
    /**
     * A subclass overriding record also changes what setMute does; override setMute itself to keep
     * the two apart.
     */
    public int setMute(boolean enable) { return record(enable); }
    public int setSpeed(int speed) { return capture(speed); }
    public int setBufferSize(int size) { return -1; }
    public int setLooping(boolean enable) { return setMirror(enable); }
    public int setWindow(int w, int h, int pixelFmt) { return -1; }
    /**
     * Overloads the four-argument setRegion; the argument count picks which one runs, and only
     * this form returns a value (-1).
     */
    public int setRegion(int x, int y, int size) { return -1; }
    public int sendData(byte[] data) { return sendRawData(data); }
    public int selectTrack(int id) { return 0; }
    public int enableSubtitle(boolean enable) { return -1; }
    public int selectSource(String source) { return -1; }
    public void setViewport(int l, int t, int w, int h) {}
    public void setPosition(int pos) {}
    public void setRotation(int degree) {}
    public void reset() {}
    public void releaseSurface() {}
    public boolean setStereoPan(float l, float r) { return false; }
    /**
     * Delegates to stopPreview, so a device implementing preview stop handles stop too.
     */
    public int stop() { return stopPreview(); }
    public boolean startPlayback(boolean autoPlay) { return false; }
    public int pause() { return -1; }
    public int release() { return -1; }
    public Point getPreviewSize(int w, int h, int defType) { return null; }
    public boolean isStarted() { return isPlaying(); }
    public boolean isPrepared() { return isConnected(); }
    public boolean isBuffering() { return false; }
    public boolean isPaused() { return false; }
    public boolean isSeeking() { return seeking; }
    public boolean isFinished() { return false; }
    public boolean isReady() { return isConnected(); }
    public boolean isMuted() { return false; }
    public boolean isDecoding() { return false; }
    public boolean isAudioOnly() { return false; }
    public boolean isAvailable() { return hasDeviceInfo(); }
    public boolean isSeekable() { return false; }
    public boolean isCompleted() { return false; }
    public boolean isCustomSizeSupported() { return false; }
    public boolean isPlayable() { return isStreamReady(); }
    public boolean isPending() { return false; }
    public boolean isRunning() { return false; }
    public int getDuration() { return 0; }
    public int getPosition() { return -1; }
    public int getBufferTime() { return -1; }
    public int getBitrate() { return -1; }
    public int getVolume() { return -1; }
    /**
     * In a subclass that implements formatSdCard, calling this runs formatSdCard.
     */
    public int getBufferPercent() { return formatSdCard(); }
    public int getCurrentTrack() { return -1; }
    /**
     * Width and height default to 0, so isPortrait is false for a device reporting no size; 720 by
     * 1280 (width by height) counts as portrait.
     */
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public int getRotation() { return 0; }
    public int getFrameRate() { return 0; }
    public String getTrackName(int index) { return null; }
    public int getTrackCount(int type) { return 0; }
    /**
     * Returns the same folder list as getFolders, through that overridable hook.
     */
    public List<CardFolder> getTracks() { return getFolders(); }
    public PlayerManager.SdkType getCurrentSdkType() { return getSdkType(); }
}
