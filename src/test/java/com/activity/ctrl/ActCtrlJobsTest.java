/*
 * Robolectric tests that drive the flight screen without GPS against a simulated drone listening
 * on local ports, checking both what the screen shows and what bytes reach the simulator. Each
 * test gets a fresh simulator from setUp, then opens the screen through open or through the real
 * home and chooser screens. Most checks poll with await, because the simulator's replies and the
 * screen's packets arrive on other threads. The helpers read the simulator's received frames under
 * its monitor, the same lock the tests take around other sim fields. tearDown takes the screen
 * through its lifecycle before stopping the simulator, then waits on the card manager's shared
 * state.
 */
package com.activity.ctrl;

import static com.activity.ctrl.Screens.await;
import static com.activity.ctrl.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;

import com.activity.album.ActAlbum;
import com.activity.ctrl.fragment.FrgmCtrl;
import com.activity.home.ActHome;
import com.almeDor.lxPathView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import drone.DroneSim;
import unnamed.CameraDevice;
import unnamed.FileUtils;
import unnamed.FlyLogRecorder;
import unnamed.SdCardManager;

/** Jobs of the flight screen without GPS (ActCtrl + FrgmCtrl) against the stand-in drone on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ActCtrlJobsTest {
    /**
     * One simulator per test; linkComesBackWhenTheDroneReturns replaces it, so tearDown stops
     * whichever instance the field holds last.
     */
    DroneSim sim;
    /**
     * Stays null until a test opens the screen, which is why tearDown checks it before tearing
     * anything down.
     */
    ActivityController<ActCtrl> controller;
    ActCtrl act;
    /**
     * Taken from the activity each time open runs, so a reopened screen gets its own fragment
     * reference.
     */
    FrgmCtrl frag;

    @Before
    public void setUp() throws Exception {
        // The same four ports are used again when a test recreates the simulator, so the screen
        // can reach it without being reopened.
        sim = new DroneSim(8080, 9001, 8001, 18554);
        sim.start();
        Screens.roomOnPhone();
    }

    @After
    public void tearDown() throws Exception {
        // The screen is paused, stopped and destroyed before the simulator stops.
        if (controller != null) controller.pause().stop().destroy();
        sim.stop();
        await(() -> SdCardManager.getInstance().state != CameraDevice.CmdResult.Ed);   // else the next class starts with a stale Ed
    }

    /** Opens the screen from the chooser and waits for the app's own link and live video. */
    void open(boolean linked) throws Exception {
        controller = Screens.open(ActCtrl.class);
        act = controller.get();
        frag = act.mCurrentFragment;
        // With linked false the test goes on before any link exists; the voice and album tests use
        // this because they need no reply from the drone.
        if (linked) await(() -> act.mDevice.isStarted() && act.mLastFrame != null);
    }

    static File[] files(String folder, String ext) {
        File dir = new File(FileUtils.getDirPath(RuntimeEnvironment.getApplication(), folder));
        // listFiles returns null when the folder does not exist yet, so a folder with no photos
        // yet counts as 0 files instead of throwing.
        File[] list = dir.listFiles((d, n) -> n.endsWith(ext));
        return list == null ? new File[0] : list;
    }

    int ctrlPackets() {
        synchronized (sim) {
            int n = 0;
            // Only frames that are 17 bytes long and start with 0x66 count as control packets;
            // other frames the drone receives are ignored.
            for (byte[] f : sim.received) if (f.length == 17 && f[0] == 0x66) n++;
            return n;
        }
    }

    /** Byte i of the last 0x66 packet the drone got (2 aileron, 3 elevator; 128 centre), -1 before any. */
    int ctrlByte(int i) {
        byte[] f = sim.lastCtrl;
        // The mask turns the signed byte into 0..255, so byte -1 reads as 255, which is full
        // deflection against a centre of 128.
        return f == null ? -1 : f[i] & 0xFF;
    }

    @Test
    public void homeRetapOpensScreenThatLinksShowsVideoAndSendsSticks() throws Exception {
        ActivityController<ActHome> home = Robolectric.buildActivity(ActHome.class).setup();
        home.get().bottomBar.lastClickTime = 0;
        tap(home.get().bottomBar.buttons.get(1));                    // re-tap of the home tab
        Intent chooser = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ActSelectDev.class.getName(), chooser.getComponent().getClassName());
        home.pause();                                                 // covered by the chooser and the screen
        ActSelectDev sel = Robolectric.buildActivity(ActSelectDev.class, chooser).setup().get();
        tap(sel.noGpsButton);
        // The intent the chooser started is reused to build the screen, so the screen gets
        // whatever extras the chooser put in it.
        controller = Robolectric.buildActivity(ActCtrl.class, shadowOf(sel).getNextStartedActivity()).setup();
        act = controller.get();
        frag = act.mCurrentFragment;
        await(() -> act.mLastFrame != null);                        // live frames from the drone
        assertEquals(160, (int) act.mPreviewSize.x);
        // Zoom is clamped to the screen's range: 9 is cut to 5.9 and 0.3 is raised to 1.0.
        act.mGlView.setScale(9f);                                     // pinch: the screen's zoom limits hold
        assertEquals(5.9f, act.mGlView.getScale(), 0.001f);
        act.mGlView.setScale(0.3f);
        assertEquals(1.0f, act.mGlView.getScale(), 0.001f);
        await(() -> frag.udrlBtn.getIsEnable());                      // the drone's caps allow the sticks
        tap(frag.udrlBtn);
        // The count is taken after the tap, and the wait needs it to grow strictly, so only
        // packets sent after the sticks were switched on count.
        int before = ctrlPackets();
        await(() -> ctrlPackets() > before);
        // The home activity was only paused earlier and tearDown handles just controller, so it is
        // finished here.
        home.stop().destroy();
    }

    @Test
    public void sticksAndTakeOffReachTheDrone() throws Exception {
        open(true);
        await(() -> frag.udrlBtn.getIsEnable());
        tap(frag.udrlBtn);
        assertTrue(frag.isUdrlOn());
        frag.getPrimarySlider().setValueY(1.0f);
        // A primary slider Y of 1.0 must arrive as 255 in byte 3, the elevator byte.
        await(() -> sim.lastCtrl != null && (sim.lastCtrl[3] & 0xFF) == 255);   // the stick reached the drone
        // the 1 s take-off pulse ends on the tick thread's clock; if no packet carried it, the user taps again
        for (int i = 0; i < 5 && !sim.flying; i++) {
            // Each attempt waits until the drone flies or the button's extra returns to 0, meaning
            // the pulse has ended, and there are at most five attempts.
            tap(frag.takeLandBtn);
            await(() -> sim.flying || frag.takeLandBtn.extra == 0);
        }
        assertTrue(sim.flying);
        int shown = ctrlPackets();
        await(() -> ctrlPackets() > shown + 5);                       // packets keep flowing while the screen is shown
        tap(frag.gyroCtrlBtn);
        act.onAccelerate(0.5f, 3.0f);
        assertEquals(0.8f, frag.getPrimarySlider().getValueY(), 0.01f);
        assertEquals(0.5f, frag.getSecondarySlider().getValueX(), 0.01f);
        controller.pause();                                           // leaving the screen stops them
        await(() -> !frag.isShowing());
        // The first 200 ms lets packets already sent arrive; then any new packet in the next 300
        // ms would fail the equality check.
        Thread.sleep(200);
        int left = ctrlPackets();
        Thread.sleep(300);
        assertEquals(left, ctrlPackets());
    }

    @Test
    public void telemetryShowsFlightStateSpeedHeadlessAndLowVoltage() throws Exception {
        open(true);
        await(() -> frag.udrlBtn.getIsEnable());
        tap(frag.udrlBtn);
        tap(frag.speedBtn);
        tap(frag.handBtn);
        sim.voltage = 10.4;                                           // below battery level 1: very low
        tap(frag.takeLandBtn);
        // The speed tap shows up as lastState.speed 1 only once the drone's telemetry reports it,
        // so both conditions are awaited together.
        await(() -> frag.takeLandBtn.getSel() && frag.lastState.speed == 1);
        assertTrue(frag.handBtn.getSel());
        assertEquals(View.VISIBLE, frag.lowTipText.getVisibility());
        assertTrue(frag.lockBtn.getVisibility() == View.VISIBLE);
        long flown = FlyLogRecorder.current.flyStats.getFlyTime();
        await(() -> FlyLogRecorder.current.flyStats.getFlyTime() > flown);   // flight time grows while flying
    }

    @Test
    public void photoWritesJpegIntoAlbumAndTellsTheCard() throws Exception {
        open(true);
        int before = files("SkyCam PIC", ".jpg").length;
        tap(frag.photoBtn);
        // The phone snapshot is written before the tap returns, so it is counted without waiting;
        // the card photo and the remote key are awaited.
        assertEquals(before + 1, files("SkyCam PIC", ".jpg").length);
        await(() -> sim.photos.size() == 1);
        sim.pressKey(1);
        await(() -> files("SkyCam PIC", ".jpg").length == before + 2);
    }

    @Test
    public void recordWritesVideoWithCoverAndTellsGallery() throws Exception {
        open(true);
        tap(frag.recBtn);
        assertTrue(frag.isRecording());
        String path = act.mVideoPath;
        assertTrue(path.contains("SkyCam REC"));
        // The cover picture sits next to the video at path plus ".pic" and must already hold data
        // as recording starts.
        assertTrue(new File(path + ".pic").length() > 0);
        await(() -> sim.recording && new File(path).length() > 0);
        tap(frag.recBtn);
        assertFalse(frag.isRecording());
        // Stopping hands the finished path to the media scanner, which Robolectric's shadow
        // records.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        await(() -> !sim.recording);
    }

    @Test
    public void photoGestureStartsCountdown() throws Exception {
        open(true);
        tap(frag.moreBtn);
        tap(frag.gestureBtn);
        // Gesture mode turns on only after the prompt's OK is tapped.
        tap(act.getPromitView().okButton);
        assertTrue(frag.isGestureOn());
        sim.hand = 3;                                                 // an upright hand in the drone's video
        await(() -> act.mCountdownView.running);
    }

    @Test
    public void voiceWordsDriveTheSticks() throws Exception {
        open(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(frag.udrlBtn);                                            // the master switch enables the voice button
        tap(frag.speakerBtn);
        await(() -> act.mRecognizer != null && act.mRecognizer.getSearchName() != null && frag.speakerBtn.getSel());
        // Only indices 0, 1, 2 and 5 are fed: fly gives extra 1, land gives extra 2, forward gives
        // pitchMode 1 and left gives rollMode -1.
        String[] en = {"fly", "land", "forward", "backward", "right", "left"};
        act.mRecognizer.feed(en[0]);
        // Idling the main looper lets the recognized word be handled before the assertion reads
        // the fragment.
        Screens.idle();
        assertEquals(1, frag.takeLandBtn.extra);
        act.mRecognizer.feed(en[1]);
        Screens.idle();
        assertEquals(2, frag.takeLandBtn.extra);
        act.mRecognizer.feed(en[2]);
        Screens.idle();
        assertEquals(1, frag.pitchMode);
        act.mRecognizer.feed(en[5]);
        Screens.idle();
        assertEquals(-1, frag.rollMode);
    }

    @Test
    public void mirrorVrAndMoreMenu() throws Exception {
        open(true);
        tap(frag.mirrorBtn);
        assertTrue(frag.isMirrorOn());
        await(() -> sim.mirror);
        controller.pause().stop().destroy();                          // leave the screen and open it again
        open(true);
        // The reopened screen must link before it can show the drone's mirror state, so this is
        // awaited, not asserted.
        await(() -> frag.isMirrorOn());                               // the camera is still mirrored
        tap(frag.mirrorBtn);
        await(() -> !sim.mirror);
        tap(frag.moreBtn);
        tap(frag.vrBtn);
        assertTrue(frag.isVrOn());
        assertEquals(View.VISIBLE, frag.pathBtn.getVisibility());
        assertEquals(View.VISIBLE, frag.gestureBtn.getVisibility());
    }

    @Test
    public void albumOpensAndReturnAndBackClose() throws Exception {
        open(false);
        tap(frag.albumBtn);
        assertEquals(ActAlbum.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        tap(frag.returnBtn);
        assertTrue(act.isFinishing());
        controller.pause().stop().destroy();
        open(false);
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void fullPhoneStopsRecordingAndSaysSo() throws Exception {
        open(true);
        tap(frag.recBtn);
        assertTrue(frag.isRecording());
        File dir = act.getExternalFilesDir(null);
        // Registered as 1000 blocks with 1 free and 1 available, so the files folder looks almost
        // full while recording.
        ShadowStatFs.registerStats(dir, 1000, 1, 1);
        await(() -> !frag.isRecording());
        assertEquals(act.getString(com.mjx.deercgo.R.string.phoneMemoryIsFull), ShadowToast.getTextOfLatestToast());
        // Running out of space stops the recording, but the fragment is still attached afterwards.
        assertNotNull(act.mCurrentFragment);
    }

    @Test
    public void linkComesBackWhenTheDroneReturns() throws Exception {
        open(true);
        await(() -> "TF".contentEquals(frag.statusText.getText()));
        sim.stop();                                                   // the drone goes out of range
        await(() -> !act.mDevice.isConnected());
        await(() -> frag.statusText.getText().length() == 0);        // the card badge goes with the link
        // Holding the last frame lets the wait tell frames from the new simulator apart from a
        // frame kept from before the drop.
        Bitmap held = act.mLastFrame;
        // The field is reassigned so that tearDown stops this new simulator.
        sim = new DroneSim(8080, 9001, 8001, 18554);
        sim.start();
        await(() -> act.mDevice.isStarted() && act.mLastFrame != held);   // new frames from the drone that came back
    }

    @Test
    public void pathDrawnRightThenUpFliesRightThenForward() throws Exception {
        open(true);
        await(() -> frag.udrlBtn.getIsEnable());
        tap(frag.udrlBtn);
        tap(frag.moreBtn);
        tap(frag.pathBtn);
        assertTrue(frag.pathView.isShown());
        long t = SystemClock.uptimeMillis();
        // The finger moves 100 px right from (100,300) to (200,300), then 100 px up to (200,200);
        // the equal lengths are why both offsets end equal at the last assertion.
        int[][] touches = {{MotionEvent.ACTION_DOWN, 100, 300}, {MotionEvent.ACTION_MOVE, 200, 300},
                {MotionEvent.ACTION_MOVE, 200, 200}, {MotionEvent.ACTION_UP, 200, 200}};   // far right, then as far up
        for (int[] e : touches) frag.pathView.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[2], 0));
        // The main looper is advanced by one tick of the path view per segment, so the two
        // segments are checked one after the other.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lxPathView.TICK_MS));   // the path is flown back
        // During the rightward segment the aileron rises above the centre of 128 while the
        // elevator stays at 128.
        await(() -> ctrlByte(2) > 128 && ctrlByte(3) == 128);       // aileron: right
        int right = ctrlByte(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lxPathView.TICK_MS));
        await(() -> ctrlByte(3) > 128 && ctrlByte(2) == 128);       // elevator: forward
        assertEquals(right, ctrlByte(3));                             // both offsets end at the same bound
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                           // real fonts: the badge's text is measured
    public void statusBadgeShowsCardAndRecordingTimeInItsFrame() throws Exception {
        open(true);
        await(() -> "TF".contentEquals(frag.statusText.getText()));  // the drone's card is ready
        tap(frag.recBtn);
        // After recording starts, the badge text becomes TF, a dash, then a two-digit mm:ss timer
        // such as TF-00:03.
        await(() -> frag.statusText.getText().toString().matches("TF-\\d\\d:\\d\\d"));
        Layout text = frag.statusText.getLayout();
        // The text must fit on one line no wider than the view, which native graphics make
        // measurable.
        assertTrue(text.getLineCount() == 1 && text.getLineWidth(0) <= frag.statusText.getWidth());
    }

    @Test
    public void statusBadgeStaysHiddenWithNoCardAndNoRecording() throws Exception {
        // Set before the screen opens, so the first card state the app reads reports no card.
        sim.card = false;                                             // a drone without a card
        open(true);
        await(() -> SdCardManager.getInstance().sdStatus.linkState == 1);   // the app has read the drone's card state
        // Waiting for a different drawable instance proves the badge refreshed after the card
        // state was read.
        Drawable seen = frag.statusText.getBackground();
        await(() -> frag.statusText.getBackground() != seen);         // the badge's next refresh
        // A fill colour of 0 is fully transparent, so the badge shows nothing.
        assertEquals(0, ((GradientDrawable) frag.statusText.getBackground()).getColor().getDefaultColor());
    }
}
