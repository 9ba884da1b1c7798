package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lxProLib.lxAVPlayer;

import drone.DroneSim;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The device jobs through PlayerManager against the stand-in drone on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceJobsTest {
    static {
        System.setProperty("camera.ip", "127.0.0.1");
        System.setProperty("camera.rtsp", "rtsp://127.0.0.1:18554/");
    }

    DroneSim sim;
    PlayerManager pm;
    Context ctx;
    final List<CameraDevice.CmdResult> states = new ArrayList<>();
    final List<PlayerManager.FrameInfo> frames = new ArrayList<>();
    final List<String> events = new ArrayList<>();
    final List<byte[]> telemetry = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        sim = new DroneSim(8080, 9001, 8001, 18554);
        sim.start();
        ctx = RuntimeEnvironment.getApplication();
        pm = PlayerManager.getInstance();
        pm.init(ctx);
        pm.stateListener = new PlayerManager.StateListener() {
            public void onStateChange(CameraDevice sender, CameraDevice.CmdResult state) { states.add(state); }
            public void onPlayerStep(CameraDevice sender, lxAVPlayer.Ste step) { }
            public void onSdkTypeChanged(PlayerManager.SdkType type) { }
        };
        pm.dataListener = new PlayerManager.DataListener() {
            public void onFrameInfo(CameraDevice sender, PlayerManager.FrameInfo info) { frames.add(info); }
            public void onInfo(int event, StatusCallback.StatusInfo info) { }
        };
        pm.eventListener = new PlayerManager.EventListener() {
            public void onOpened(CameraDevice sender) { events.add("photo"); }
            public void onMetaInfo(CameraDevice sender, byte[] data) { }
            public void onData(CameraDevice sender, byte[] data) { }
            public void onAudio(CameraDevice sender, byte[] data) { }
            public void onVideo(CameraDevice sender, byte[] data) { synchronized (telemetry) { telemetry.add(data); } }
            public void onRawFrame(CameraDevice sender, byte[] data) { }
            public void onMediaEvent(CameraDevice sender, CameraDevice.DeviceStatus options) { }
            public void onCompletion(CameraDevice sender) { events.add("record"); }
            public void onErrorInfo(CameraDevice sender, int event, int code, String message) { }
            public void onMessageInfo(CameraDevice sender, String message) { }
            public void onEventInfo(CameraDevice sender, SdCardManager.SdInfo info) { events.add("tail"); }
        };
        pm.onRestoreState(ctx, null);
        pm.connect();
        await(() -> pm.getState() == CameraDevice.CmdResult.Ed);
    }

    @After
    public void tearDown() {
        pm.disconnect();
        try {
            await(() -> SdCardManager.getInstance().state != CameraDevice.CmdResult.Ed);
        } catch (Exception ignored) { }
        pm.onDestroy(ctx);
        sim.stop();
    }

    /** Waits (main looper idled) until the condition holds; fails after 8 s. */
    static void await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void connectShowsLinkState() throws Exception {
        assertEquals(PlayerManager.SdkType.Mjx, pm.getSdkType());
        assertTrue(pm.isConnected());
        await(() -> states.contains(CameraDevice.CmdResult.Ed));   // told on the main thread, maybe after setUp saw the link
        pm.disconnect();
        await(() -> states.get(states.size() - 1) == CameraDevice.CmdResult.Dis);
        assertEquals(CameraDevice.CmdResult.Dis, pm.getState());
    }

    @Test
    public void statusPollAndTimeSync() throws Exception {
        await(() -> CameraController.getInstance().getPendingFlags() == 0 && pm.getOptions().valid);
        assertTrue(sim.lastTime.startsWith(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
        CameraDevice.DeviceStatus st = pm.getOptions();
        assertTrue(st.present);
        assertEquals(8L * 1024 * 1024 * 1024, st.totalBytes);
        assertTrue(pm.isDualBand() || SdCardManager.getInstance().isDualBand());
        assertTrue(SdCardManager.getInstance().hasPtz());
    }

    @Test
    public void liveFramesReachDataListener() throws Exception {
        pm.startPreview();
        await(() -> frames.size() >= 2 && events.contains("tail"));
        PlayerManager.FrameInfo f = frames.get(0);
        assertEquals(1, f.type);          // stream type 0 (encoded picture)
        assertEquals(160, f.width);
        assertEquals(90, f.height);
        assertTrue(f.data.length > 100);
        assertTrue(pm.getOptions().linkState == 1);
    }

    @Test
    public void photoAndRecordOnTheCard() throws Exception {
        pm.startPreview();
        await(() -> !CameraController.getInstance().hasNoRtspName());
        pm.setSpeed(1);
        await(() -> sim.photos.size() == 1);
        pm.setMute(true);
        await(() -> sim.recording);
        pm.setMute(false);
        await(() -> sim.videos.size() == 1);
        assertFalse(events.contains("photo") || events.contains("record"));   // no event for the app's own commands
        sim.pressPhotoButton();
        sim.pressRecordButton();
        await(() -> events.contains("photo") && events.contains("record"));
    }

    @Test
    public void flipAndMirror() throws Exception {
        pm.setLooping(true);
        pm.setMirror(true);
        await(() -> sim.flip && sim.mirror);
        pm.setMirror(false);
        await(() -> !sim.mirror);
    }

    @Test
    public void mediaAttributesAndSettings() throws Exception {
        await(() -> pm.getSourceInfo().hasInit);
        assertEquals(0, pm.setParam(CameraDevice.CmdCallback.eBrightness, 77) > 0 ? 0 : 1);
        await(() -> sim.media.getInt("brightness") == 77 && pm.getSourceInfo().brightness == 77);
        pm.setParam(CameraDevice.CmdCallback.eEffSunny, 1);
        await(() -> pm.getSourceInfo().effect3);
        assertEquals(77, sim.media.getInt("brightness"));   // untouched fields are sent as -1 and kept
        pm.setParam(CameraDevice.CmdCallback.eSharpness, 30);
        await(() -> sim.media.getInt("sharpness") == 30);
    }

    @Test
    public void sdSpaceFileListsDownloadDeleteFormat() throws Exception {
        sim.takePicture();
        sim.takePicture();
        sim.setRecording(true);
        sim.setRecording(false);
        final String photo = sim.photos.keySet().iterator().next();
        pm.setTransferMode(0);
        // asked once the status poll is quiet: a list record read between two JSON replies is dropped
        await(() -> CameraController.getInstance().getPendingFlags() == 0);
        assertTrue(pm.requestFileList(3) > 0);
        await(() -> pm.getTracks().get(0).getFiles().size() == 3);
        // photos are fetched to the album folder: preview, then the whole file with progress
        final MediaFile file = find(photo);
        await(() -> file.downloadState == 2);
        assertEquals(1f, file.progress, 0f);
        assertTrue(file.fullPath.startsWith(FileUtils.getDirPath(ctx, "SkyCam SD")));
        assertTrue(Arrays.equals(sim.photos.get(photo), Files.readAllBytes(new File(file.fullPath).toPath())));
        assertTrue(new File(file.getPreviewSize()).length() > 0);

        pm.deleteFile(photo, CameraController.FILE_TYPE_SD_PHOTO);
        await(() -> !sim.photos.containsKey(photo));
        pm.formatSdCard();
        await(() -> sim.photos.isEmpty() && sim.videos.isEmpty());
        sim.takePicture();   // an empty list is never sent on, so the card gets one new photo
        final String next = sim.photos.keySet().iterator().next();
        pm.requestFileList(3);
        await(() -> {
            int photos = 0;
            for (MediaFile f : pm.getTracks().get(0).getFiles()) photos += f.getPhotoFlag();
            return photos == 1 && find(next) != null;
        });
    }

    MediaFile find(String name) {
        for (MediaFile f : pm.getTracks().get(0).getFiles()) if (f.name.equals(name)) return f;
        return null;
    }

    @Test
    public void controlFramesOutTelemetryIn() throws Exception {
        pm.startPreview();
        final FlightProtocol fp = new FlightProtocol();
        final HyGpsProProtocol hy = new HyGpsProProtocol();
        final boolean[] ack = {false};
        FlightProtocol.ControlState cs = fp.controlState;
        setStick(cs, 1f);
        for (int i = 0; i < 100 && !(fp.flightStatus.altitude >= 2 && hy.altitude >= 2f); i++) {
            pm.sendData(fp.buildCtrlCmd(cs));
            await(() -> { synchronized (telemetry) { return !telemetry.isEmpty(); } });
            synchronized (telemetry) {
                for (byte[] d : telemetry) { fp.handlePacket(d); hy.parsePacket(d); }
                telemetry.clear();
            }
            Thread.sleep(50);
        }
        assertTrue(fp.flightStatus.altitude >= 2);
        assertTrue(hy.altitude >= 2f);
        assertTrue(fp.isConnected());
        pm.sendData(fp.buildSetCmd((byte) 8, (type, ok, reason) -> ack[0] = ok));
        await(() -> {
            synchronized (telemetry) { for (byte[] d : telemetry) fp.handlePacket(d); telemetry.clear(); }
            return ack[0];
        });
        assertTrue(sim.flying);
    }

    /** Other sticks centred, throttle as given. */
    static void setStick(FlightProtocol.ControlState cs, float throttle) {
        cs.aileron = cs.elevator = cs.rudder = 0.5f;
        cs.throttle = throttle;
    }
}
