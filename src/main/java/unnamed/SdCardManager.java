/*
 * Singleton SD-card camera device that joins a CameraController session (commands, file lists,
 * transfers, status messages) with an lxAVPlayer stream player and reports everything to one
 * SdCardListener. init must run first: it installs this object as the session listener and player
 * interface, and resets the folder list to one root folder. connect starts a monitor thread that
 * starts pending previews and downloads one at a time. onCreate starts a dispatch thread that
 * trims the one-second frame-timestamp window, restarts the stream after a player error and passes
 * queued frames to the listener. Tail data from the player is parsed into tailInfo and copied into
 * sdStatus, while most callbacks reach the listener through mainHandler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lxProLib.lgAVPlayer;
import com.lxProLib.lxAVPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Receives session callbacks and the callbacks of both player types; init creates and registers
 * only the lxAVPlayer, so lgAVPlayer callbacks arrive only if another player is pointed at this
 * object.
 */
public class SdCardManager extends CameraDevice implements
        CameraController.CameraListener, lgAVPlayer.AVPlayerInterface, lxAVPlayer.AVPlayerInterface{
    public static final String LOG_TAG = "lxMjxSdk";

    /**
     * Success code returned by init, reconnect, disconnect and startPreview, and the "no usable
     * card" result of getSdState.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Bits of the camera's "capability" in its video status: a compact camera, one whose
     * settings offer EIS, ISO and white balance (the newer camera panel), and the device flag
     * isMuted.
     */
    public static final int CAP_COMPACT = 1;
    public static final int CAP_EIS_PANEL = 2;
    public static final int CAP_MUTED = 4;
    public static final String SD_CARD_NAME = "SD Card";
    /**
     * Created once when the class loads, so every caller of getInstance shares the same session,
     * player, folders and threads.
     */
    public static final SdCardManager INSTANCE = new SdCardManager();
    /**
     * Directory that onFileList passes to each added file; it stays null until init runs.
     */
    public String sdCardPath = null;
    public CameraController session = CameraController.getInstance();
    /**
     * Latest decoded tail data from the player; prevTailInfo holds the copy from the packet before
     * it, used to tell whether anything changed.
     */
    public final SdInfo tailInfo = new SdInfo();
    public lxAVPlayer  player = null;
    public lgAVPlayer avPlayer = null;
    /**
     * The media file whose transfer the monitor thread started most recently; onDownloadProgress
     * forwards every progress report to it alone, and it is replaced each time a new transfer
     * starts.
     */
    public PlayerManager.StatsListener commandListener = null;
    public SdCardListener listener = null;
    public Context appContext = null;
    /**
     * The no-argument Handler binds to the looper of the thread that runs this initializer, so the
     * class must first be touched on a thread with a looper; posts through it run on that thread.
     */
    public Handler mainHandler = new Handler();

    /**
     * Each received frame appends its arrival time, and the dispatch thread removes entries older
     * than 1000 ms, so the size is roughly the number of frames seen in the last second, shown by
     * getDebugInfo.
     */
    public final List<Long> frameTimestamps = new ArrayList<>();    // 缓存帧时间戳
    public FrameDispatchThread frameThread = null;
    public StorageMonitorThread monitorThread = null;  // 下载线程
    /**
     * Zero means no restart is pending; a player Error or Stop while connected sets it once, and
     * the dispatch thread restarts the stream when more than 1000 ms have passed.
     */
    public long lastErrorTime = 0;           // 播放错误时间
    /**
     * Last connection result sent to the listener, used to send onStateChanged only when the
     * result changes.
     */
    public CmdResult state = CmdResult.Dis;
    public final SdInfo prevTailInfo = new SdInfo();
    public boolean firstFrameSeen = true;

    public boolean started = true;
    /** When the player last started, 0 while it is not playing. */
    public long playStartTime = 0;

    public static SdCardManager getInstance() {
        return INSTANCE;
    }

    @Override
    public int init(Context context) {
        // The application context is held because this singleton outlives any activity; the
        // monitor thread reads it for the memory check.
        this.appContext = context.getApplicationContext();
        session.listener = this;
        player = new lxAVPlayer(context);
        player.bIFrameTailData = 8;
        player.Interface = this;
        // The folder list is locked on itself because the monitor thread and onFileList also walk
        // it; the root folder added here is the one onFileList finds by its title.
        synchronized (folders) {
            folders.clear();
            CardFolder rootFolder = new CardFolder(SD_CARD_NAME, null);
            folders.add(rootFolder);
        }
        sdCardPath = FileUtils.getDirPath(context, "SkyCam SD");
        return DEFAULT_VALUE;
    }

    @Override
    public int reconnect() {
        // Only the session is cycled; the monitor thread and the player are left as they are.
        session.disconnect();
        session.connect();
        return DEFAULT_VALUE;
    }

    @Override
    public int disconnect() {
        // The monitor thread is stopped first so it cannot start a transfer on a session that is
        // shutting down.
        stopMonitorThread();
        stopPreview();
        session.disconnect();
        return DEFAULT_VALUE;
    }

    @Override
    public int connect() {
        // The monitor thread may start before the session is up, because each pass does nothing
        // while isConnected is false.
        startMonitorThread();
        return session.connect();
    }

    @Override
    public int startPreview() {
        // linkState stays 0 until tail data arrives from a connected session; playback itself
        // starts later, when onMessage receives "streamvideo_res".
        sdStatus.linkState = 0;
        startAvPlay2(0);
        return DEFAULT_VALUE;
    }

    @Override
    public int stopPreview() {
        // Interface is cleared before StopPlay so the resulting Stop state cannot arm
        // lastErrorTime and trigger the dispatch thread's automatic restart; onMessage installs it
        // again for the next stream.
        player.Interface = null;
        player.StopPlay();
        int rc = session.sendFontFile();
        this.sdStatus.linkState = 0;
        return rc;
    }

    @Override
    public CmdResult getState() {
        // Read from the session on each call, not from the cached state field.
        return session.isConnected() ? CmdResult.Ed : CmdResult.Dis;
    }

    @Override
    public boolean isPlaying() {
        return player.PlayState() == lxAVPlayer.Ste.Start;
    }

    @Override
    public int getSdState() {
        // Returns 0 when offline or no card, 1 for a card that is present, 2 for a full one; for
        // example, connected with bStatus true and bFull false gives 1.
        return isConnected() && tailInfo.bStatus ? (tailInfo.bFull ? 2 : 1) : DEFAULT_VALUE;
    }

    @Override
    public int capturePhoto(String path) {
        return 0;
    }

    @Override
    public int capture(int eModel) {
        // eModel is only logged; the session takes the picture the same way for every model.
        int rc = session.takePicture();
        AppLog.d(LOG_TAG, "xxh SdCapture: %d  %d", rc, eModel);
        return rc;
    }


    @Override
    public int record(boolean bStart) {
        int rc = session.setRecordStatus(bStart);
        AppLog.d(LOG_TAG, "xxh SdRecode: %d  %d", rc, bStart ? 1 : 0);
        return rc;
    }

    @Override
    public int startLocalRecord(String rec_path) {
        return 0;
    }

    @Override
    public boolean supportsLocalRecord() {
        return false;
    }

    @Override
    public int requestFileList(int eType) {
        // Bit 0 asks for the index file and bit 1 for the video list. The result is 1 only when
        // both were asked for and both returned a positive code, so eType 1 gives -1 even when its
        // request succeeds.
        int rc_index = ((eType & 0x01) == 0x01) ? session.requestIndexFile(1L) : -1;
        int rc_file = ((eType & 0x02) == 0x02) ? session.requestVideoList() : -1;
        return (rc_index > 0) && (rc_file > 0) ? 1 : -1;
    }

    @Override
    public List<CardFolder> getFolders() {
        return folders;
    }

    @Override
    public Point mapPoint(int w, int h, int mode) {
        return null;
    }


    /**
     * Decoded tail data: bytes 0–1 form a little-endian marker, byte 2 holds eight flag bits, byte
     * 7 is the temperature, and the first five raw bytes are kept in buf.
     */
    public static class SdInfo {
        /**
         * parseHeader rejects any buffer whose first two bytes do not form this value.
         */
        public static final short MAGIC = 0x4E53;
        public short start = 0;
        public boolean bStatus = false;
        public boolean bRec = false;
        public boolean bFull = false;
        public boolean bFormat = false;
        public boolean bSnap = false;
        public boolean bByte = false;
        public boolean save1 = false;
        public boolean save2 = false;
        public int temperature = 0;
        public final byte[] buf = new byte[5];
        public boolean flag = false;

        /**
         * Compares every field except flag, and buf element by element; a null argument counts as
         * different.
         */
        public boolean isSameAs(SdInfo info) {
            if (info == null) {
                return false;
            }
            if ((start != info.start)
                    || (bStatus != info.bStatus)
                    || (bRec != info.bRec)
                    || (bFull != info.bFull)
                    || (bFormat != info.bFormat)
                    || (bSnap != info.bSnap)
                    || (bByte != info.bByte)
                    || (save1 != info.save1)
                    || (save2 != info.save2)
                    || (temperature != info.temperature)) {
                return false;
            }

            for (int i = 0; i < buf.length; i++) {
                if (buf[i] != info.buf[i]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Copies the same fields isSameAs compares, so after a copy the two compare equal; buf is
         * copied into this object's own array, and a null source leaves everything unchanged and
         * returns -1.
         */
        public int copyFrom(SdInfo info) {
            if (info == null) {
                return -1;
            }
            start = info.start;
            bStatus = info.bStatus;
            bRec = info.bRec;
            bFull = info.bFull;
            bFormat = info.bFormat;
            bSnap = info.bSnap;
            bByte = info.bByte;
            save1 = info.save1;
            save2 = info.save2;
            temperature = info.temperature;
            System.arraycopy(info.buf, 0, buf, 0, buf.length);
            return 0;
        }

        /**
         * Returns -1 for fewer than 8 bytes and -2 when the marker does not match; in that case
         * only start has been overwritten. Example: byte 2 = 0x05 with valid true sets bStatus and
         * bFull and clears bRec; with valid false those three are all false.
         */
        public int parseHeader(byte[] buffer, boolean valid) {
            if (buffer.length < 8) {
                return -1;
            }
            // Byte 1 is the high byte and byte 0 the low byte; the short cast keeps a 16-bit value
            // for the comparison with MAGIC.
            start = (short)((buffer[1] & 0xFF) << 8 | buffer[0] & 0xFF);
            if (start != MAGIC) {
                AppLog.error(LOG_TAG, "Error set: 0x%04x != 0x%04x", start, MAGIC);
                return -2;
            }
            // The four card flags count only while connected, so a stale packet from an offline
            // link reports no card, recording, full or format state.
            bStatus = (buffer[2] & 0x01) != 0 && valid;
            bRec = (buffer[2] & 0x02) != 0 && valid;
            bFull = (buffer[2] & 0x04) != 0 && valid;
            bFormat = (buffer[2] & 0x08) != 0 && valid;
            bSnap = (buffer[2] & 0x10) != 0;
            bByte = (buffer[2] & 0x20) != 0;
            save1 = (buffer[2] & 0x40) != 0;
            save2 = (buffer[2] & 0x80) != 0;
            // Masking with 0xFF gives an unsigned reading from 0 to 255.
            temperature = buffer[7] & 0xFF;
            // Only the first buf.length (five) bytes are kept, which covers the marker and the
            // flag byte but not the temperature byte.
            System.arraycopy(buffer, 0, buf, 0, buf.length);
            return 0;
        }

        /**
         * Clears exactly the four flags that parseHeader ties to the connection; resetTailInfo2
         * calls it with false when the link stops.
         */
        public void clearStatusIfOffline(boolean valid) {
            if (!valid) {
                bStatus = false;
                bRec = false;
                bFull = false;
                bFormat = false;
            }
        }

        @Override
        public String toString() {
            String hex = String.format(Locale.ENGLISH, "0x%04x", start);
            return "lxSdInfo_t{start=" + start +
                    "(" + hex + ")" +
                    ", bStatus=" + bStatus +
                    ", bRec=" + bRec +
                    ", bFull=" + bFull +
                    ", bFormat=" + bFormat +
                    ", bSnap=" + bSnap +
                    ", bByte=" + bByte +
                    ", save1=" + save1 +
                    ", save2=" + save2 +
                    ", temperature=" + temperature +
                    ", buf=" + Arrays.toString(buf) +
                    "  (其中有的参数需要连接状态下有效)" +
                    '}';
        }
    }

    @Override
    public int deleteFile(String fileName, int type) {
        return session.deleteFile(fileName, type);
    }

    /**
     * Polls about every 5 ms, re-reads the memory state at most once a second, and at most once
     * every 100 ms starts one transfer, only when no folder has one active, so transfers run one
     * after another.
     */
    public class StorageMonitorThread extends Thread {
        public boolean running = true;
        public boolean active = true;
        public int lastIndex = -1;
        public long lastSendTime = 0;
        public long lastCheckTime = 0;
        public long lastSpaceCheckTime = 0;
        public boolean hasSpace = false;

        @Override
        public void run() {
            while (running) {
                try {
                    // stopMonitorThread interrupts this sleep, which ends the loop at once instead
                    // of waiting for the next check of running.
                    sleep(5);
                } catch (Exception e) {
                    break;
                }

                long currentTime = System.currentTimeMillis();
                // 每秒刷新一次 hasSpace 标志，为真时不下载
                if (currentTime - lastSpaceCheckTime > 1000) {
                    // Without a context (before init) the check is skipped, hasSpace keeps its
                    // value and the timer does not advance, so the check is tried again on the
                    // next pass.
                    if (appContext != null) {
                        int rc;
                        lastSpaceCheckTime = currentTime;
                        rc = UiUtils.getMemoryState(appContext, 0);
                        hasSpace = rc == 1;
                    }
                }
                // 每100ms处理一次下载
                if (currentTime - lastCheckTime > 100 && isConnected() && !hasSpace && session.isIdle()) {
                    lastCheckTime = currentTime;
                    synchronized (folders) {
                        Iterator<CardFolder> folderIterator = folders.iterator();
                        boolean found = false;
                        // 查找是否有正在下载的文件
                        while (folderIterator.hasNext()) {
                            // First pass: any folder with an active transfer in the current mode
                            // blocks starting a new one.
                            if (folderIterator.next().hasActiveTransfer(transferMode)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            folderIterator = folders.iterator();
                            while (folderIterator.hasNext()) {
                                CardFolder currentFolder = folderIterator.next();
                                // Second pass: the first folder that has a pending file wins, and
                                // the break below ends the pass after that one file whatever was
                                // started.
                                MediaFile mediaFile = currentFolder.nextPending(transferMode);
                                if (mediaFile != null) {
                                    // For a pending file, the preview is fetched before the full
                                    // file; the two modes use different type codes for each kind
                                    // of request, and a mode other than 0 or 1 starts nothing.
                                    if (transferMode == 0) {
                                        if (mediaFile.needsPreview()) {
                                            mediaFile.transferId = session.downloadFile(mediaFile.name, 8, 0, mediaFile.getPreviewSize());
                                            // Only a positive transfer id marks the file as
                                            // started and makes it the progress target; otherwise
                                            // its state is unchanged and it is picked again on a
                                            // later pass.
                                            if (mediaFile.transferId > 0) {
                                                mediaFile.previewState = mediaFile.transferId < 0 ? 0 : 1;
                                                commandListener = mediaFile;
                                            }
                                        } else if(mediaFile.needsDownload()) {
                                            mediaFile.transferId = session.downloadFile(mediaFile.name, 2, 0, mediaFile.fullPath);
                                            if (mediaFile.transferId > 0) {
                                                mediaFile.downloadState = mediaFile.transferId < 0 ? -1 : 1;
                                                commandListener = mediaFile;
                                            }
                                        }
                                    } else if (transferMode == 1) {
                                        if (mediaFile.needsPreview()) {
                                            mediaFile.transferId = session.downloadFile(mediaFile.name, 4, 0, mediaFile.getPreviewSize());
                                            if (mediaFile.transferId > 0) {
                                                mediaFile.previewState = mediaFile.transferId < 0 ? 0 : 1;
                                                commandListener = mediaFile;
                                            }
                                        } else if(mediaFile.needsDownload()) {
                                            mediaFile.transferId = session.downloadFile(mediaFile.name, 0, 0, mediaFile.fullPath);
                                            if (mediaFile.transferId > 0) {
                                                mediaFile.downloadState = mediaFile.transferId < 0 ? -1 : 1;
                                                commandListener = mediaFile;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stopping first guarantees the null check passes, so a fresh thread replaces any running one.
     */
    private void startMonitorThread() {
        stopMonitorThread();
        if (monitorThread == null) {
            monitorThread = new StorageMonitorThread();
            monitorThread.start();
        }
    }

    /**
     * Signals and interrupts the thread, then returns without waiting for it to end.
     */
    private void stopMonitorThread() {
        if (monitorThread != null) {
            monitorThread.running = false;
            monitorThread.interrupt();
            monitorThread = null;
        }
    }



    /**
     * Each pass of about 5 ms trims old frame timestamps, checks the restart timer, and posts at
     * most one queued frame to the main thread.
     */
    public class FrameDispatchThread extends Thread {

        public boolean running = true;
        public boolean active = true;
        public int lastIndex = -1;
        public long lastSendTime = 0;
        public long lastCheckTime = 0;
        public long lastFrameTime = 0;

        @Override
        public void run() {
            while (running) {
                try {
                    sleep(5);
                } catch (Exception e) {
                    break;
                }
                final long currentTime = System.currentTimeMillis();
                synchronized (frameTimestamps) {
                    // Walking from the end keeps indexes that are not yet visited valid while
                    // entries are removed.
                    int i = SdCardManager.this.frameTimestamps.size() - 1;
                    while (i >= 0) {
                        Long time = frameTimestamps.get(i);
                        if (currentTime - time > 1000) {
                            frameTimestamps.remove(time);
                        }
                        i--;
                    }
                }

                // Example: an error at 10 000 ms is restarted by the first pass after 11 000 ms;
                // startAvPlay2 clears lastErrorTime again, so one error gives one restart.
                if (lastErrorTime != 0 && currentTime - lastErrorTime > 1000) {
                    lastErrorTime = 0;
                    startAvPlay2(1);
                }

                // The frame is captured in a final local so the posted runnable delivers that
                // frame even though the thread polls again meanwhile.
                final PlayerFrame frame = frameQueue.poll();
                if (frame != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStreamData(SdCardManager.this, frame.streamType, frame.data, frame.offset, frame.length);
                            }
                        }
                    });
                }
            }
            // Frames still queued when the loop ends are dropped, so a later dispatch thread does
            // not deliver stale video.
            frameQueue.clear();
        }
    }

    /**
     * Same replace-then-start pattern as the monitor thread; onCreate and onDestroy bracket its
     * life.
     */
    private void startFrameThread() {
        stopFrameThread();
        if (frameThread == null) {
            frameThread = new FrameDispatchThread();
            frameThread.start();
        }
    }

    /**
     * Returns without waiting for the thread; its loop exits at the interrupted sleep or the next
     * running check.
     */
    private void stopFrameThread() {
        if (frameThread != null) {
            frameThread.running = false;
            frameThread.interrupt();
            frameThread = null;
        }
    }

    @Override
    public String getDebugInfo() {
        // Labels are firmware, temperature, stream name, queued frames and frames received in the
        // last second.
        return String.format(Locale.ENGLISH, "固件:%s 温度:%d strp:%s 缓存:%d 帧(%d)",
                session.getFwVersion(), tailInfo.temperature,
                session.getRtspName(), frameQueue.size(), frameTimestamps.size());
    }

    @Override
    public int requestMediaAttr() {
        return session.requestMediaAttr();
    }

    @Override
    public void onStateChanged(CameraController session, final CameraController.TransferState state) {
        if (state == CameraController.TransferState.Cnted) {
            started = true;
            firstFrameSeen = true;
        }
        if (state != CameraController.TransferState.Cnted) {
            this.sdStatus.recordState = -1;
            cameraInfo.hasPtz = false;
            this.sdStatus.linkState = 0;
        }
        final SdCardManager manager = this;
        mainHandler.post(new Runnable() {
            public void run() {
                CmdResult newState = null;

                // Error and Stop clear the link-dependent tail flags and the folder caches; states
                // other than the four listed leave newState null.
                switch (state) {
                    case Error:
                    case Stop:
                        resetTailInfo2();
                        newState = CmdResult.Dis;
                        clearCardCaches2();
                        break;
                    case Cnted:
                    case Data:
                        newState = CmdResult.Ed;
                        break;
                }

                // The listener hears only a real change, but a null newState is still stored, so
                // the next Ed or Dis after such a state is reported even if it repeats the earlier
                // one.
                if (newState != null && SdCardManager.this.state != newState) {
                    if (listener != null) {
                        listener.onStateChanged(manager, newState);
                    }
                }
                SdCardManager.this.state = newState;
            }
        });
    }

    @Override
    public void onDownloadProgress(CameraController session, String fileName, int type,
                               CameraController.TransferState state, float progress, int code) {
        if (commandListener != null) {
            commandListener.onTransferProgress(fileName, type, state, progress, code);
        }
    }

    @Override
    public void onFileList(CameraController session, List<String> files, int type) {
        if (files != null) {
            synchronized (folders) {
                CardFolder sdFolder = null;
                for (CardFolder folder : folders) {
                    if (SD_CARD_NAME.equals(folder.getTitle())) {
                        sdFolder = folder;
                        break;
                    }
                }
                if (sdFolder != null) {
                    for (String fileName : files) {
                        sdFolder.addFile(fileName, sdCardPath);
                    }
                    // 剔除设备列表中已不存在的文件
                    for (int i = sdFolder.getFiles().size() - 1; i >= 0; i--) {
                        MediaFile mediaFile = (MediaFile) sdFolder.getFiles().get(i);
                        if ((type == 1 && mediaFile.getVideoFlag() == 1 || type == 0 && mediaFile.getPhotoFlag() == 1)
                                && !files.contains(mediaFile.name)) {
                            AppLog.d(LOG_TAG, "剔除 %s   %d,%d", mediaFile.name, type, mediaFile.getPhotoFlag());
                            sdFolder.getFiles().remove(mediaFile);
                        }
                    }
                    Collections.sort(sdFolder.getFiles());
                }
                for (CardFolder folder : folders) {
                    for (Object item : folder.getFiles()) {
                        MediaFile mediaFile = (MediaFile) item;
                        // Every photo whose downloadState is not 2 goes back to state 0 with no
                        // transfer id and no progress, which makes it eligible for the monitor
                        // thread again.
                        if (mediaFile.getPhotoFlag() == 1 && mediaFile.downloadState != 2) {
                            mediaFile.transferId = 0;
                            mediaFile.downloadState = 0;
                            mediaFile.progress = 0.0F;
                            mediaFile.notifyChanged();
                        }
                    }
                }
            }
            // Called directly on the session's callback thread, not through mainHandler.
            if (listener != null) {
                listener.onFileList(this, folders);
            }
        }
    }

    @Override
    public void setRegion(int sIndex, int eIndex, int ePos, int lockJPRsp) {

    }

    /**
     * The stream argument is only logged; clearing lastErrorTime stops the dispatch thread from
     * restarting again, and playback begins when "streamvideo_res" arrives.
     */
    private void startAvPlay2(int stream) {
        AppLog.d(LOG_TAG, "StartAvPly: type:%d", stream);
        lastErrorTime = 0;
        session.startStream(1);
    }

    private void  clearCardCaches2() {
        synchronized (folders) {
            for (CardFolder cardFolder : folders) {
                cardFolder.clearCache();
            }
        }
    }

    /**
     * Copying into prevTailInfo makes the next packet compare against the cleared state, so a card
     * that is still present after reconnecting counts as a change.
     */
    private void resetTailInfo2() {
        tailInfo.clearStatusIfOffline(false);
        sdStatus.present = tailInfo.bStatus;   // the card status the screens read goes with the link
        prevTailInfo.copyFrom(tailInfo);
    }

    @Override
    public int stopAll() {
        return session.stopChannels();
    }

    @Override
    public int requestSdSpace() {
        return session.requestSdSpace();
    }

    @Override
    public void startCalibration() {

    }

    @Override
    public void onPhotoStatus(CameraController session, byte[] bytes) {
        final SdCardManager manager = this;
        this.mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onRecordStart(manager);
                }
            }
        });
    }

    @Override
    public boolean isStreamReady() {
        // The exact inverse of lacksRtspName.
        return !session.hasNoRtspName();
    }

    @Override
    public int setMute(boolean enable) {
        return record(enable);
    }

    @Override
    public boolean supportsCapture() {
        return true;
    }

    @Override
    public int setExposure(int crisp) {
        return -1;
    }

    @Override
    public boolean supportsSdCard() {
        return true;
    }

    @Override
    public boolean supportsWifiSwitch() {
        return false;
    }

    @Override
    public void onFrameData(CameraController session, byte[] bytes, final int size) {
        final SdCardManager manager = this;
        this.mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onSnapshot(manager, bytes, size);
                }
            }
        });
    }

    @Override
    public boolean hasPtz() {
        return session.hasPtz();
    }

    @Override
    public int getCameraCount() {
        return 1;
    }

    @Override
    public void stopCalibration() {

    }

    @Override
    public void setTransferMode(int mode) {
        // Read by the monitor thread on each pass, so the new mode applies from the next transfer
        // it starts.
        this.transferMode = mode;
    }

    @Override
    public int setParam(@NonNull CmdCallback param, @NonNull Object value) {
        // The session's cached attributes are reset before one field is set, so each call sends a
        // single change; any parameter not listed sends the reset attributes unchanged.
        CameraController.MediaAttributes attr = session.getMediaAttr();
        attr.reset();
        switch (param) {
            case eContrasts:
                attr.contrast = toIntValue(value);
                // Each picture adjustment also sets the effect field to 6 along with its value.
                attr.specialEffects = 6;
                break;
            case eSaturation:
                attr.saturation = toIntValue(value);
                attr.specialEffects = 6;
                break;
            case eBrightness:
                attr.brightness = toIntValue(value);
                attr.specialEffects = 6;
                break;
            case eSharpness:
                attr.sharpness = toIntValue(value);
                attr.specialEffects = 6;
                break;
            case eStAwb:
                attr.awb = toIntValue(value);
                break;
            case eStExpISO:
                attr.iso = toIntValue(value);
                break;
            case eStEis:
                attr = null;
                break;
            case eVideo4K:
                attr.resolution = 0;
                break;
            case eVideo2p5K:
                attr.resolution = 2;
                break;
            // Both 1080p choices send resolution 1; the frame rate is not part of the attributes
            // sent here.
            case eVideo1080P60F:
                attr.resolution = 1;
                break;
            case eVideo1080P:
                attr.resolution = 1;
                break;
            case eEffBlackWhite:
                attr.specialEffects = 1;
                break;
            case eEffOvercast:
                attr.specialEffects = 2;
                break;
            case eEffSunny:
                attr.specialEffects = 3;
                break;
            case eEffHighcontrast:
                attr.specialEffects = 4;
                break;
            case eEffNostalgia:
                attr.specialEffects = 5;
                break;
            case eEffNomal:
                attr.specialEffects = 0;
                break;
            default:
                break;
        }
        return session.setMediaAttr(attr);
    }

    @Override
    public void onMessage(CameraController session, String message) {
        boolean empty = TextUtils.isEmpty(message);
        try {
            if (empty) {
                return;
            }
            JSONObject jSONObject = new JSONObject(message);
            String str = jSONObject.has("type") ? jSONObject.getString("type") : null;
            if (str == null) {
                return;
            }
            if (str.equals("streamvideo_res")) {
                player.Interface = this;
                player.StartPlay(false, 1, session.getRtspUrl());
                return;
            } else if (str.equals("getsdspace_res")) {
                double space, spaceDecimals, sdspace, sdspaceDecimals;
                // When errorcode is absent, 3 is used, so present below becomes false.
                int errorcode = jSONObject.has("errorcode") ? jSONObject.getInt("errorcode") : 3;
                space = jSONObject.has("totalspace") ? jSONObject.getDouble("totalspace") : 0.0;

                spaceDecimals = jSONObject.has("totalspace_decimals")
                        ? jSONObject.getDouble("totalspace_decimals") : 0.0;
                sdspace = jSONObject.has("sdspace") ? jSONObject.getDouble("sdspace") : 0.0;

                sdspaceDecimals = jSONObject.has("sdspace_decimals")
                        ? jSONObject.getDouble("sdspace_decimals") : 0.0;

                // Each value is sent as a whole part plus a decimal part. Example: totalspace 29
                // with 0.72 gives 29.72 GB, and sdspace 40 with 0.5 gives 40.5, which yields
                // usedBytes = 0.595 × totalBytes.
                float totalSpace = (float) (space + spaceDecimals);
                float sdPercent = (float) (sdspace + sdspaceDecimals);

                if (sdPercent > 100.0f) {
                    sdPercent = 100.0f;
                } else if (sdPercent < 0.0f) {
                    sdPercent = 0.0f;
                }
                AppLog.d(LOG_TAG, "totalspace:%.2fGB, sdspace:%.2f%%", totalSpace, sdPercent);

                // GB is turned into bytes with 1024³ in float arithmetic, so the byte count is
                // approximate.
                this.sdStatus.totalBytes = (long)(totalSpace * 1024.0f * 1024.0f * 1024.0f);
                this.sdStatus.usedBytes = (long)(this.sdStatus.totalBytes * (1.0f - sdPercent / 100.0f));
                this.sdStatus.present = (((float) this.sdStatus.totalBytes) > 0.01f) && (errorcode == 0);
                // Full only when usedBytes equals totalBytes, which happens when the clamped
                // percentage is 0.
                this.sdStatus.full = this.sdStatus.present && (this.sdStatus.totalBytes == this.sdStatus.usedBytes);
                this.sdStatus.valid = true;
            } else if (str.equals("getversioninfo")) {
                cameraInfo.hasPtz = session.hasPtz();
            } else if (str.equals("getdeviceparameter_res")) {
                cameraInfo.hasPtz = session.hasPtz();
            } else if (str.equals("getmediaattr_res")) {
                session.syncMediaAttrTo(cameraInfo);
            } else if (str.equals("setmediaattr_res")) {
                session.syncMediaAttrTo(cameraInfo);
            } else if (str.equals("setsdformat_res") || str.equals("takepicture_res")
                    || str.equals("setrecordstatus_res") || str.equals("deletefile_res")) {
                // the card's contents changed, so its space (and after a delete its file list) is read again
                requestSdSpace();
                if (str.equals("deletefile_res")) requestFileList(3);
            }
        } catch (Exception e) {
        }

        // Runs after every parsed message except the early returns above, and delivers the raw
        // text on the main thread.
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onError(SdCardManager.this, message);
                }
            }
        });
    }

    @Override
    public boolean supportsAudio() {
        return false;
    }

    public void setListener(SdCardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRecordStatus(CameraController session, byte[] bytes) {
        final SdCardManager manager = this;
        this.mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onRecordStop(manager);
                }
            }
        });
    }

    @Override
    public int getFlags() {
        return session.getPendingFlags();
    }

    @Override
    public int sendRawData(byte[] values) {
        // values must not be null, because its length is read before the call.
        return session.sendRawCommand(values, values.length);
    }

    @Override
    public boolean hasVersionInfo() {
        return session.isVersionReceived();
    }

    @Override
    public boolean isFlipped() {
        return session.videoInfo.flip;
    }

    @Override
    public boolean hasDeviceInfo() {
        return session.isVersionReceived();
    }

    @Override
    public int getFrameDelay() {
        return frameQueue.delay;
    }

    @Override
    public void setFrameDelay(int index) {
        // Negative delays are clamped to 0.
        frameQueue.delay = Math.max(0, index);
    }

    @Override
    public void onCreate(Context context, Bundle bundle) {
        startFrameThread();
    }

    @Override
    public boolean setZoomRange(float min, float max) {
        return false;
    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onDestroy(Context context) {
        stopFrameThread();
    }

    @Override
    public int setOsdText(int intensity, String text) {
        return -1;
    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onRestart(Context context) {

    }

    @Override
    public String getParamText(int type) {
        return null;
    }

    @Override
    public boolean lacksRtspName() {
        return session.hasNoRtspName();
    }

    @Override
    public boolean supportsZoom() {
        return false;
    }


    @Override
    public PlayerManager.SdkType getSdkType() {
        return PlayerManager.SdkType.Mjx;
    }

    @Override
    public int setFlip(boolean card) {
        return session.setFlip(card);
    }

    @Override
    public int setMirror(boolean mirror) {
        return session.setMirror(mirror);
    }

    @Override
    public boolean isMirror() {
        return session.videoInfo.mirror;
    }

    @Override
    public boolean isSoftMirror() {
        return false;
    }

    @Override
    public int getWidth() {
        return session.videoInfo.width;
    }

    @Override
    public int getHeight() {
        return session.videoInfo.height;
    }

    @Override
    public boolean isCompact() {
        return (session.videoInfo.capability & CAP_COMPACT) != 0;
    }

    @Override
    public boolean isSeekable() {
        return (session.videoInfo.capability & CAP_EIS_PANEL) != 0;
    }

    @Override
    public boolean isMuted() {
        return (session.videoInfo.capability & CAP_MUTED) != 0;
    }

    @Override
    public String getFirmwareVersion() {
        return session.getFwVersion();
    }

    @Override
    public int getVideoMode() {
        return session.videoInfo.resolution;
    }

    @Override
    public int getVideoQuality() {
        return session.videoInfo.bitrate;
    }

    @Override
    public int getPtzMode() {
        return session.ptzState;
    }

    @Override
    public int getDuration() {
        // The start time is read once into a local because player callbacks may reset it
        // meanwhile; the result is milliseconds since Start, or 0 when not playing.
        long start = playStartTime;
        return start == 0 || !isPlaying() ? 0 : (int) (System.currentTimeMillis() - start);
    }

    @Override
    public boolean setLowLight(boolean enable) {
        return false;
    }

    @Override
    public int formatSdCard() {
        return session.formatSdCard();
    }

    @Override
    public boolean isConnected() {
        return session.isConnected();
    }

    @Override
    public boolean isDualBand() {
        return session.isDualBand();
    }

    @Override
    public boolean supportsGimbal() {
        return false;
    }

    @Override
    public void onVideoStatus(CameraController session, CameraController.VideoInfo videoInfo) {
        cameraInfo.flip = videoInfo.flip ? 1 : 0;
        cameraInfo.mirrorFlag = videoInfo.mirror ? 1 : 0;
        frameQueue.setFps(this.session.videoInfo.fps);
        if (listener != null) {
            listener.onConnected(this);
        }
    }


    /**
     * onError, onRecordStart, onRecordStop, onSnapshot, onStateChanged and lxAVPlayer stream data
     * arrive through mainHandler; the other calls come on the thread that produced them.
     */
    public interface SdCardListener {
        void onError(SdCardManager manager, String message);

        void onConnected(SdCardManager manager);

        void onRecordStart(SdCardManager manager);

        void onFileList(SdCardManager manager, List<CardFolder> roots);

        void onTailInfo(SdCardManager manager, SdInfo tailInfo);

        void onStreamData(SdCardManager manager, int streamType, byte[] data, int offset, int length);

        void onRecordStop(SdCardManager manager);

        void onStateChanged(SdCardManager manager, CmdResult state);

        void onPlayerState(SdCardManager manager, lxAVPlayer.Ste state);

        void onSnapshot(SdCardManager manager, byte[] data, int length);
    }

    @Override
    public void lgAVPlayerSateCallback(lxAVPlayer player, lxAVPlayer.Ste state) {
        if (state == lxAVPlayer.Ste.Start) {
            this.sdStatus.linkState = 0;
            playStartTime = System.currentTimeMillis();
        } else if (state != lxAVPlayer.Ste.Pause) {
            playStartTime = 0;
        }
        if (isConnected() && ((state == lxAVPlayer.Ste.Error) || (state == lxAVPlayer.Ste.Stop))
                && lastErrorTime == 0) {
            lastErrorTime = System.currentTimeMillis();
        }
        if (listener != null) {
            listener.onPlayerState(this, state);
        }
    }

    @Override
    public void lgAVPlayerStreamCallback(lxAVPlayer player, long timestampMs, byte[] data, int offset, int length, int streamType) {
        synchronized (frameTimestamps) {
            frameTimestamps.add(Long.valueOf(System.currentTimeMillis()));
        }
        this.frameQueue.push(timestampMs, data, offset, length, streamType);
    }

    @Override
    public void lgAVPlayerTailDataCbk(lxAVPlayer player, byte[] bytes) {
        // sdStatus is updated only when parsing returns 0. recordState is 1 only when a card is
        // present, recording and not full; for example, bStatus, bRec and bFull all true give -1.
        if (this.tailInfo.parseHeader(bytes, isConnected()) == 0) {
            prevTailInfo.isSameAs(tailInfo);
            prevTailInfo.copyFrom(tailInfo);

            sdStatus.linkState = session.isConnected() ? 1 : 0;
            sdStatus.valid = true;
            sdStatus.present = tailInfo.bStatus;
            sdStatus.full = tailInfo.bFull;
            sdStatus.busy = tailInfo.bFormat;
            sdStatus.recordState = (!tailInfo.bStatus || !tailInfo.bRec || tailInfo.bFull) ? -1 : 1;

            if (listener != null) {
                listener.onTailInfo(this, tailInfo);
            }
        }
    }


    @Override
    public void lgAVPlayerSateCallback(lgAVPlayer player, lgAVPlayer.Ste ste) {
        if (isConnected() && ((ste == lgAVPlayer.Ste.Error) || (ste == lgAVPlayer.Ste.Stop))
                && lastErrorTime == 0) {
            lastErrorTime = System.currentTimeMillis();
        }
        AppLog.d(LOG_TAG, "AvPly state:%8s  reStartAvPlyPts:%d", ste, lastErrorTime);
        lxAVPlayer.Ste newState = lxAVPlayer.Ste.Nil;
        switch (ste) {
            case Error:
                newState = lxAVPlayer.Ste.Error;
                break;
            case Open:
                newState = lxAVPlayer.Ste.Open;
                break;
            case Start:
                newState = lxAVPlayer.Ste.Start;
                break;
            case Pause:
                newState = lxAVPlayer.Ste.Pause;
                break;
            case Stop:
                newState = lxAVPlayer.Ste.Stop;
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onPlayerState(this, newState);
        }
    }

    @Override
    public void lgAVPlayerStreamCallback(lgAVPlayer player, long ts, byte[] data, int streamType, int offset, int length) {
        synchronized (frameTimestamps) {
            frameTimestamps.add(Long.valueOf(System.currentTimeMillis()));
        }
        if (listener != null) {
            listener.onStreamData(this, streamType, data, offset, length);
        }
    }

    @Override
    public void lgAVPlayerTailDataCbk(lgAVPlayer player, byte[] bytes) {
        tailInfo.parseHeader(bytes, isConnected());
        boolean sameAs = prevTailInfo.isSameAs(tailInfo);
        prevTailInfo.copyFrom(tailInfo);

        sdStatus.linkState = session.isConnected() ? 1 : 0;
        sdStatus.valid = true;
        sdStatus.present = tailInfo.bStatus;
        sdStatus.full = tailInfo.bFull;
        sdStatus.busy = tailInfo.bFormat;
        sdStatus.recordState = (tailInfo.bStatus && tailInfo.bRec && !tailInfo.bFull) ? 1 : -1;
        if (!sameAs && listener != null) {
            listener.onTailInfo(this, tailInfo);
        }
    }
}
