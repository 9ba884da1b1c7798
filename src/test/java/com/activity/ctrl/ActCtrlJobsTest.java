package com.activity.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.activity.album.ActAlbum;
import com.activity.ctrl.fragment.FrgmCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import drone.DroneSim;
import unnamed.CameraDevice;
import unnamed.FileUtils;
import unnamed.FlyLogRecorder;
import unnamed.PlayerManager;
import unnamed.SdCardManager;

/** Jobs of the flight screen without GPS (ActCtrl + FrgmCtrl) against the stand-in drone on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ActCtrlJobsTest {
    static {
        System.setProperty("camera.ip", "127.0.0.1");
        System.setProperty("camera.rtsp", "rtsp://127.0.0.1:18554/");
    }

    DroneSim sim;
    PlayerManager pm;
    ActivityController<ActCtrl> controller;
    ActCtrl act;
    FrgmCtrl frag;

    @Before
    public void setUp() throws Exception {
        sim = new DroneSim(8080, 9001, 8001, 18554);
        sim.start();
        pm = PlayerManager.getInstance();
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 100000, 100000, 100000);
        controller = Robolectric.buildActivity(ActCtrl.class).setup();
        act = controller.get();
        idle();
        frag = act.mCurrentFragment;
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        pm.disconnect();
        sim.stop();
        await(() -> SdCardManager.getInstance().state != CameraDevice.CmdResult.Ed);   // else the next class starts with a stale Ed
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (main looper idled) until the condition holds; fails after 8 s. */
    static void await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle();
            if (cond.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** What the home screen does before the flight screen: connect and start the live video. */
    void connect(boolean preview) throws Exception {
        pm.connect();
        await(() -> pm.getState() == CameraDevice.CmdResult.Ed && pm.getOptions().valid);
        if (preview) {
            pm.startPreview();
            await(() -> pm.isStarted() && act.mLastFrame != null);
        }
    }

    static File[] files(String folder, String ext) {
        File dir = new File(FileUtils.getDirPath(RuntimeEnvironment.getApplication(), folder));
        File[] list = dir.listFiles((d, n) -> n.endsWith(ext));
        return list == null ? new File[0] : list;
    }

    int ctrlPackets() {
        synchronized (sim) {
            int n = 0;
            for (byte[] f : sim.received) if (f.length == 17 && f[0] == 0x66) n++;
            return n;
        }
    }

    @Test
    public void liveVideoShowsWithZoomLimits() throws Exception {
        connect(true);
        assertEquals(160, (int) act.mPreviewSize.x);
        act.mGlView.setScale(9f);
        assertEquals(5.9f, act.mGlView.getScale(), 0.001f);
        act.mGlView.setScale(0.3f);
        assertEquals(1.0f, act.mGlView.getScale(), 0.001f);
    }

    @Test
    public void sticksAndTakeOffReachTheDroneEvery55ms() throws Exception {
        connect(false);
        frag.udrlBtn.performClick();
        assertTrue(frag.isUdrlOn());
        frag.getPrimarySlider().setValueY(1.0f);
        await(() -> ctrlPackets() > 0);   // the link carries control packets before the 1 s take-off pulse
        frag.takeLandBtn.performClick();
        await(() -> sim.flying);   // a packet of the 1 s take-off pulse reached the drone
        assertEquals(255, sim.lastCtrl[3] & 0xFF);
        int before = ctrlPackets();
        Thread.sleep(1000);
        int packets = ctrlPackets() - before;
        assertTrue("packets in 1 s: " + packets, packets >= 10 && packets <= 19);
        frag.gyroCtrlBtn.performClick();
        act.onAccelerate(0.5f, 3.0f);
        assertEquals(0.8f, frag.getPrimarySlider().getValueY(), 0.01f);
        assertEquals(0.5f, frag.getSecondarySlider().getValueX(), 0.01f);
    }

    @Test
    public void telemetryShowsFlightStateSpeedHeadlessAndLowVoltage() throws Exception {
        connect(true);
        frag.udrlBtn.performClick();
        frag.speedBtn.performClick();
        frag.handBtn.performClick();
        sim.ctrlVoltage = 2;
        frag.takeLandBtn.performClick();
        await(() -> frag.takeLandBtn.getSel() && frag.lastState.speed == 1);
        assertTrue(frag.handBtn.getSel());
        assertEquals(View.VISIBLE, frag.lowTipText.getVisibility());
        assertTrue(frag.lockBtn.getVisibility() == View.VISIBLE);
        long flown = FlyLogRecorder.current.flyStats.getFlyTime();
        Thread.sleep(300);
        idle();
        assertTrue(FlyLogRecorder.current.flyStats.getFlyTime() > flown);
    }

    @Test
    public void photoWritesJpegIntoAlbumAndTellsTheCard() throws Exception {
        connect(true);
        int before = files("SkyCam PIC", ".jpg").length;
        frag.photoBtn.performClick();
        assertEquals(before + 1, files("SkyCam PIC", ".jpg").length);
        await(() -> sim.photos.size() == 1);
        sim.pressKey(1);
        await(() -> files("SkyCam PIC", ".jpg").length == before + 2);
    }

    @Test
    public void recordWritesVideoWithCoverAndTellsGallery() throws Exception {
        connect(true);
        frag.recBtn.performClick();
        assertTrue(frag.isRecording());
        String path = act.mVideoPath;
        assertTrue(path.contains("SkyCam REC"));
        assertTrue(new File(path + ".pic").length() > 0);
        await(() -> sim.recording && new File(path).length() > 0);
        frag.recBtn.performClick();
        assertFalse(frag.isRecording());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        await(() -> !sim.recording);
    }

    @Test
    public void photoGestureStartsCountdown() throws Exception {
        frag.gestureBtn.performClick();
        act.getPromitView().okButton.performClick();
        assertTrue(frag.isGestureOn());
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLACK);
        android.graphics.Paint p = new android.graphics.Paint();
        p.setColor(Color.WHITE);
        c.drawRect(24, 8, 40, 56, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        PlayerManager.FrameInfo info = new PlayerManager.FrameInfo();
        info.type = 1;
        info.data = out.toByteArray();
        for (int i = 0; i < 6 && !act.mCountdownView.running; i++) {
            act.onFrameInfo(pm, info);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        }
        assertTrue(act.mCountdownView.running);
    }

    @Test
    public void voiceWordsDriveTheSticks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        frag.speakerBtn.performClick();
        await(() -> act.mRecognizer != null && act.mRecognizer.getSearchName() != null && frag.speakerBtn.getSel());
        String[] en = {"fly", "land", "forward", "backward", "right", "left"};
        act.mRecognizer.feed(en[0]);
        idle();
        assertEquals(1, frag.takeLandBtn.extra);
        act.mRecognizer.feed(en[1]);
        idle();
        assertEquals(2, frag.takeLandBtn.extra);
        act.mRecognizer.feed(en[2]);
        idle();
        assertEquals(1, frag.pitchMode);
        act.mRecognizer.feed(en[5]);
        idle();
        assertEquals(-1, frag.rollMode);
    }

    @Test
    public void mirrorVrAndMoreMenu() throws Exception {
        connect(false);
        frag.mirrorBtn.performClick();
        assertTrue(frag.isMirrorOn());
        await(() -> sim.flip);
        frag.vrBtn.performClick();
        assertTrue(frag.isVrOn());
        frag.moreBtn.performClick();
        assertEquals(View.VISIBLE, frag.pathBtn.getVisibility());
        assertEquals(View.VISIBLE, frag.gestureBtn.getVisibility());
    }

    @Test
    public void albumOpensAndReturnAndBackClose() {
        frag.albumBtn.performClick();
        assertEquals(ActAlbum.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        frag.returnBtn.performClick();
        assertTrue(act.isFinishing());
        ActivityController<ActCtrl> oc = Robolectric.buildActivity(ActCtrl.class).setup();
        ActCtrl other = oc.get();
        idle();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        oc.pause().stop().destroy();
    }

    @Test
    public void fullPhoneStopsRecordingAndSaysSo() throws Exception {
        connect(true);
        frag.recBtn.performClick();
        assertTrue(frag.isRecording());
        File dir = act.getExternalFilesDir(null);
        ShadowStatFs.registerStats(dir, 1000, 1, 1);
        await(() -> !frag.isRecording());
        assertEquals(act.getString(com.mjx.deercgo.R.string.phoneMemoryIsFull), ShadowToast.getTextOfLatestToast());
        assertNotNull(act.mCurrentFragment);
    }
}
