package com.activity.ctrl;

import static com.activity.ctrl.Screens.await;
import static com.activity.ctrl.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.almeDor.lxSclSlider;
import com.almeDor.lxVTextBtn1;
import com.mjx.deercgo.R;
import com.velneRia.LogManager;
import com.velneRia.lxCalibrationView;
import com.velneRia.lxConfirmSlider;
import com.velneRia.lxConfirmView;
import com.velneRia.lxTextImg;

import java.io.File;

import drone.DroneSim;
import unnamed.CameraDevice;
import unnamed.FileUtils;
import unnamed.FlightProtocol;
import unnamed.FlyLogRecorder;
import unnamed.GeoMath;

/** Jobs of the GPS flight screen against the stand-in drone on loopback, opened from the chooser and tapped as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ActGpsCtrlJobsTest {
    DroneSim sim;
    ActivityController<ActGpsCtrl> controller;
    ActGpsCtrl act;

    @Before
    public void setUp() throws Exception {
        sim = new DroneSim(8080, 9001, 8001, 18554);
        sim.start();
        Screens.roomOnPhone();
        controller = Screens.open(ActGpsCtrl.class);   // the screen links by itself
        act = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (!act.isDestroyed()) controller.pause().stop().destroy();
        } finally {
            sim.stop();
        }
        await(() -> unnamed.SdCardManager.getInstance().state != CameraDevice.CmdResult.Ed);   // else the next class starts with a stale Ed
    }

    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger drawn across a shown view along y, from x0 to x1. */
    static void drag(View v, float x0, float x1, float y) {
        assertTrue("shown", v.isShown());
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x1, y));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y));
        Screens.idle();
    }

    /** Slides the thumb of the confirm window that is showing to its end. */
    static void slide(ActGpsCtrl act) {
        assertTrue(act.confirmPopup.isShowing());
        ViewGroup layout = (ViewGroup) act.confirmPopup.getContentView();
        lxConfirmSlider s = ((lxConfirmView) layout.getChildAt(layout.getChildCount() - 1)).slider;
        assertTrue(s.isShown());
        drag(s, s.thumbView.getX() + s.thumbView.getWidth() / 2f, s.getWidth(), s.getHeight() / 2f);
    }

    /** Taps a card of the flight-mode window, which the function button opens. */
    static void modeCard(ActGpsCtrl act, int id) {
        tap(act.gpsFragment.funBtn);
        lxVTextBtn1 card = act.modeSelPopup.getContentView().findViewById(id);
        tap(card);
    }

    /**
     * Opens the camera panel as a user can: its button shows while the drone calibrates the compass
     * (fly settings on the ground, check tab, compass), once the calibration tip and the fly settings
     * (a tap beside the panel) are closed.
     */
    static void openCameraPanel(ActGpsCtrl act) throws Exception {
        await(() -> act.commandQueue.isConnected() && act.commandQueue.flightStatus.isIdle() && act.commandQueue.flightStatus.isFenceOn());
        tap(act.gpsFragment.settingsBtn);
        tap(act.flySetView.checkBtn);
        tap(act.flySetView.geoCheck.button);                               // the drone calibrates: the tip window opens
        await(() -> act.tipPopup != null && act.tipPopup.isShowing());
        ViewGroup tip = (ViewGroup) act.tipPopup.getContentView();
        tap(((lxCalibrationView) tip.getChildAt(tip.getChildCount() - 1)).closeButton);
        tap(act.flySetView.mainView);
        tap(act.gpsFragment.recBtn);                                       // shown while the drone calibrates
    }

    /**
     * The phone's GPS fix, handed three times 150 ms apart to the location listener the map presenter
     * registers with Play services (the app drops a fix too soon after the map attached, and a jump
     * once). The presenter then draws the fix's circle on the Google map, which is never ready here
     * (a NullPointerException once the fix is taken).
     */
    void phoneAt(double lat, double lng) throws Exception {
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            Thread.sleep(150);
            try {
                act.gpsManager.presenter.onLocationChanged(fix);
            } catch (NullPointerException noMap) {
            }
        }
        Screens.idle();
    }

    String bar() {
        return act.gpsFragment.noLinkText.getText().toString();
    }

    @Test
    public void takeoffReturnHomeCircleAndLandingReachTheDrone() throws Exception {
        await(() -> act.commandQueue.isConnected() && act.commandQueue.flightStatus.isIdle());
        tap(act.gpsFragment.takeoffBtn);                   // one-key take-off, slider confirm
        slide(act);
        await(() -> sim.flying && act.commandQueue.flightStatus.getFlightMode() == 1);   // altitude hold: no GPS
        tap(act.gpsFragment.goHomeBtn);                    // no GPS fix: refused with a tip
        assertEquals(act.getString(R.string.set_tip_DroneHmodeOrGpsLow), ShadowToast.getTextOfLatestToast());
        synchronized (sim) { sim.gpsOn = true; }
        await(() -> act.commandQueue.flightStatus.isGpsFixed());
        tap(act.gpsFragment.goHomeBtn);
        slide(act);
        await(() -> act.commandQueue.flightStatus.isTurningBack());
        await(() -> act.getString(R.string.bar_state_returning).equals(bar()));   // not "GPS off": the drone flies with GPS
        tap(act.gpsFragment.goHomeBtn);                    // cancel the return
        await(() -> sim.mode == 0 && act.commandQueue.flightStatus.getFlightMode() == 2);
        modeCard(act, R.id.ModeSelViewPointBtn);           // point-of-interest circle, then leave it
        slide(act);
        await(() -> sim.mode == 5 && act.commandQueue.flightStatus.getFlightMode() == 5);
        await(() -> act.getString(R.string.bar_state_circleMode).equals(bar()));
        tap(act.gpsFragment.funBtn);                       // in circle mode the function button leaves it
        await(() -> sim.mode == 0 && act.commandQueue.flightStatus.getFlightMode() == 2);
        tap(act.gpsFragment.takeoffBtn);                   // one-key landing
        slide(act);
        await(() -> !sim.flying);
    }

    @Test
    public void photoAndVideoGoToThePhoneAlbumAndTheCard() throws Exception {
        await(this::cardLinked);
        File pics = new File(FileUtils.getDirPath(act, "SkyCam PIC")), recs = new File(FileUtils.getDirPath(act, "SkyCam REC"));
        if (!act.gpsFragment.photoBtn.isShown()) tap(act.gpsFragment.switchBtn);
        tap(act.gpsFragment.photoBtn);
        assertEquals(1, pics.list().length);                  // phone snapshot in the album's folder
        await(() -> { synchronized (sim) { return !sim.photos.isEmpty(); } });   // card photo
        tap(act.gpsFragment.switchBtn);                       // video
        tap(act.gpsFragment.videoBtn);
        await(() -> { synchronized (sim) { return sim.recording; } });          // card recording
        assertTrue(recs.list().length >= 1);                  // phone mp4 (and its preview picture)
        tap(act.gpsFragment.videoBtn);
        await(() -> { synchronized (sim) { return !sim.recording; } });
    }

    @Test
    public void noviceModeSendsFenceAndRadiusToTheDrone() throws Exception {
        await(() -> act.deviceManager.isStarted() && act.commandQueue.isConnected() && act.commandQueue.flightStatus.isFenceOn());
        tap(act.gpsFragment.settingsBtn);                 // fly settings
        tap(act.flySetView.noviceBtn);
        tap(act.flySetView.mainView);                     // closing (a tap beside the panel) with novice on asks first
        tap(act.getPromitView().okButton);
        int alt = act.flySetView.altitudeValue(true), dist = act.flySetView.distanceValue(true), r = act.flySetView.radiusValue(true);
        await(() -> { synchronized (sim) { return sim.fenceAltitude == alt && sim.fenceDistance == dist && sim.radius == r; } });
        await(() -> act.commandQueue.flightStatus.getCircleRadius() == r);   // the drone reports it back
        await(() -> !act.getLoadView().isShowing());      // acked: the spinner goes, no time-out
        assertEquals(act.getString(R.string.set_tip_Ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telemetryShowsHeightStatusAndRecordsFlightPeaks() throws Exception {
        String disconnected = act.getString(com.mjx.deercgo.R.string.bar_state_disConnect);
        synchronized (sim) { sim.flying = true; sim.altitude = 12; }
        await(() -> act.flyInfoText.getText().toString().contains("H 12m"));
        await(() -> !disconnected.equals(bar()));
        // the flight record keeps the height peak (not the distance or fence values)
        await(() -> act.flyOpts.high == 12.0);
        synchronized (sim) { sim.altitude = 5; }
        await(() -> act.flyInfoText.getText().toString().contains("H 5m"));
        assertTrue(act.flyOpts.high == 12.0);
    }

    @Test
    public void liveVideoIsShownAndZoomsBySliderAndPinch() throws Exception {
        await(() -> act.lastFrame != null);                       // live frames reach the video view
        lxSclSlider z = act.zoomSlider;
        drag(z, z.height / 2, z.width / 2, z.height / 2);         // the thumb dragged to the middle
        assertEquals(3.45f, act.eglView.getScale(), 0.01f);
        assertEquals(0.5f, act.zoomButton.getPercent(), 0.01f);   // the other control follows
        act.eglView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        act.eglView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100));
        act.eglView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        assertEquals(1.725f, act.eglView.getScale(), 0.01f);     // span halved
        assertEquals(1.725f, act.zoomSlider.getValue(), 0.01f);
        assertTrue(act.altText.isShown() || act.altText.getVisibility() == android.view.View.VISIBLE);
        act.eglView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        assertEquals(android.view.View.GONE, act.altText.getVisibility());
        Screens.press(z);                                         // a tap resets
        assertEquals(1f, act.eglView.getScale(), 0.01f);
    }

    @Test
    public void backLeavesTheScreenStoppingWhatItStarted() throws Exception {
        await(this::cardLinked);
        if (act.gpsFragment.photoBtn.isShown()) tap(act.gpsFragment.switchBtn);
        tap(act.gpsFragment.videoBtn);                                    // a video running on the phone and the card
        assertTrue(act.eglView.getRecState() != 0);
        await(() -> { synchronized (sim) { return sim.recording; } });
        Thread sender = act.cmdSender, refresher = act.refreshThread, poll = act.gpsFragment.pollThread;
        assertTrue(sender.isAlive() && refresher.isAlive() && poll.isAlive());
        act.onBackPressed();
        assertTrue(act.isFinishing());
        controller.pause();
        assertEquals(0, act.eglView.getRecState());                      // the phone video stops with the screen, the card's too
        await(() -> { synchronized (sim) { return !sim.recording; } });
        controller.stop().destroy();
        sender.join(3000);
        refresher.join(3000);
        poll.join(3000);
        assertFalse(sender.isAlive() || refresher.isAlive() || poll.isAlive());
    }

    @Test
    public void flightLogCountsTimeKeepsRecordsAndReplaysOneOnTheMap() throws Exception {
        LogManager log = LogManager.getInstance();
        log.init(RuntimeEnvironment.getApplication());            // what lxApplication.onCreate does
        FlyLogRecorder.FlyStats stats = FlyLogRecorder.current.flyStats;
        long time0 = stats.getFlyTime();
        int count0 = stats.getFlyCount();
        phoneAt(22.5890, 113.9610);
        synchronized (sim) { sim.flying = true; sim.altitude = 12; sim.lat += 0.0005; }
        await(() -> log.size() == 1 && log.getRecords().get(0).high == 12.0 && log.getRecords().get(0).distance > 50);
        LogManager.FlightRecord rec = log.getRecords().get(0);
        assertTrue(rec.getPhonePos().lat != 0 && rec.getDronePos().lat > 22.5895);
        await(() -> stats.getFlyCount() == count0 + 1);          // one flight after 5 s in the air
        assertTrue(stats.getFlyTime() - time0 >= 5000);
        synchronized (sim) { sim.flying = false; sim.altitude = 0; }
        await(() -> !act.commandQueue.flightStatus.isFlightPhase());
        tap(act.gpsFragment.settingsBtn);                         // the fly-settings record list
        tap(act.flySetView.flyRecBtn);
        assertEquals(1, act.flySetView.recordList.getAdapter().getCount());
        act.flySetView.recordList.performItemClick(null, 0, 0);  // replay: map view, settings hidden
        assertEquals(ActGpsCtrl.ViewMode.Map, act.flyContainer.getTag());
        assertEquals(android.view.View.GONE, act.flySetView.getVisibility());
    }

    CameraDevice.StreamSettingsData info() {
        return act.deviceManager.getSourceInfo();
    }

    int media(String key) {
        synchronized (sim) { return sim.media.optInt(key); }
    }

    @Test
    public void cameraPanelSettingsReachTheDroneAndShowWhatItReports() throws Exception {
        await(() -> act.deviceManager.isStarted() && act.deviceManager.getOptions().present && act.deviceManager.getOptions().totalBytes > 0
                && unnamed.CameraController.getInstance().getPendingFlags() == 0
                && unnamed.CameraController.getInstance().getMediaAttr().enabled);   // attributes loaded (and not asked again): else setMediaAttr drops the change (-2)
        openCameraPanel(act);
        com.velneRia.lxSettingViewOld v = act.settingViewOld;          // this camera offers no EIS: the panel without it
        assertTrue(v.isShown());
        String used = v.sdCapacityText.getText().toString();
        assertFalse(used, used.contains("--"));                        // SD space read since the screen opened
        tap(v.sd4kBtn);                                                // resolution
        await(() -> media("resolution") == 0 && info().resolutionZero);   // set, then read back by the app
        tap(v.imgModeBtn);
        tap(v.sunnyDayText);                                           // colour effect
        await(() -> media("specialeffects") == 3 && info().effect3);
        com.almeDor.lx2ImgSlider b = v.brightnessSlider;              // the thumb taken where it is drawn, dragged right
        int[] at = new int[2], thumb = new int[2];
        b.getLocationOnScreen(at);
        b.thumbView.getLocationOnScreen(thumb);
        float x0 = thumb[0] - at[0] + b.thumbView.getWidth() / 2f;
        drag(b, x0, x0 + b.bgView.getWidth() / 4f, b.getHeight() / 2f);
        int sent = (int) b.value;
        await(() -> media("brightness") == sent && info().brightness == sent);
        assertEquals(sent, (int) b.value);                            // the camera's value stays, no preset snaps back
        tap(act.gpsFragment.eyeBtn);                                   // mirror, from the top menu
        tap(act.gpsFragment.mirrorBtn);
        await(() -> { synchronized (sim) { return sim.mirror; } });
        await(() -> info().mirrorFlag == 1);                           // read back from the camera
        assertTrue(act.gpsFragment.isMirror());                        // the button shows the camera's mirror
        sim.takePicture();                                             // SD format after the prompt's OK
        assertTrue(v.isShown());                                       // the panel stays open
        tap(v.stmModeBtn);
        tap(v.formatText);
        tap(act.getPromitView().okButton);
        await(() -> { synchronized (sim) { return sim.photos.isEmpty(); } });
        await(() -> act.deviceManager.getOptions().usedBytes == 0);   // the space is read again after the format
        controller.pause().stop().destroy();                           // reopened: shown mirrored as it opens, and one tap turns it off
        controller = Screens.open(ActGpsCtrl.class);
        act = controller.get();
        assertTrue(act.gpsFragment.isMirror());
        await(this::cardLinked);
        tap(act.gpsFragment.eyeBtn);
        tap(act.gpsFragment.mirrorBtn);
        await(() -> { synchronized (sim) { return !sim.mirror; } });
    }

    void slide() {
        slide(act);
    }

    /** Flying with a GPS fix, location allowed and on. */
    void readyForMission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        synchronized (sim) { sim.flying = true; sim.gpsOn = true; }
        await(() -> act.deviceManager.isPrepared() && act.commandQueue.isConnected()
                && act.commandQueue.flightStatus.getFlightMode() == 2 && act.commandQueue.flightStatus.isGpsFixed());
    }

    @Test
    public void waypointMissionUploadsStartsAndStopsTheCruise() throws Exception {
        readyForMission();
        tap(act.flyContainer);                                            // the map full screen
        tap(act.btnThird);                                                // GPS row without a phone fix: refused
        assertEquals(act.getString(R.string.set_tip_PhoneGpsLow), ShadowToast.getTextOfLatestToast());
        phoneAt(22.5890, 113.9610);
        tap(act.btnThird);                                                // GPS row out
        tap(act.pointBtn);                                                // waypoints: tap points on the map
        assertFalse(act.rightTextBtn.mainView.hasOnClickListeners());     // submit waits for points
        // The points live as Google map markers, and the map is never ready under this host: what
        // submit does once the map holds five points, with the two segments forEachSegment hands on.
        act.submitTrackData();
        assertTrue(act.getLoadView().isShowing());
        GeoMath.LatLng2[] p = new GeoMath.LatLng2[5];
        for (int i = 0; i < 5; i++) p[i] = new GeoMath.LatLng2(22.5901 + i * 0.0001, 113.9620);
        ActGpsCtrl.forwardSendCommandDelayed(act, "submit", 350, 1, FlightProtocol.CommandType.UpCruise,
                act.commandQueue.buildUpCruise(0, 5, act.circleState, p[0], p[1], p[2]));
        ActGpsCtrl.forwardSendCommandDelayed(act, "submit", 1000, 1, FlightProtocol.CommandType.UpCruise,
                act.commandQueue.buildUpCruise(1, 5, act.circleState, p[3], p[4]));
        await(() -> Screens.shown(com.velneRia.lxSubmitView.class));      // the upload-ok popup
        synchronized (sim) {                                              // every point reached the drone first
            assertEquals(5, sim.waypoints.size());
            assertEquals(22.5905, sim.waypoints.get(4)[0], 1e-6);
        }
        assertFalse(act.getLoadView().isShowing());                      // the spinner went with the last ack
        View tip = act.confirmPopup.getContentView().getRootView();      // a tap beside it closes it
        tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, -1, 0));
        Screens.idle();
        assertFalse(Screens.shown(com.velneRia.lxSubmitView.class));
        slide();                                                          // then the cruise confirm
        await(() -> sim.mode == 6 && act.commandQueue.flightStatus.getFlightMode() == 6);
        tap(act.pointBtn);                                                // the point button's stop
        await(() -> sim.mode == 0 && act.commandQueue.flightStatus.getFlightMode() == 2);
    }

    @Test
    public void drawnTrackIsTakenFromThePathView() throws Exception {
        readyForMission();
        phoneAt(22.5890, 113.9610);
        tap(act.flyContainer);                                            // the map full screen
        tap(act.btnThird);                                                // GPS row out
        tap(act.btnFirst);                                                // track mode: draw on the map
        assertEquals(ActGpsCtrl.GpsMode.Track, act.gpsMode);
        assertEquals(android.view.View.VISIBLE, act.pathView.getVisibility());
        act.pathView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        act.pathView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 120));
        act.pathView.onTouchEvent(touch(MotionEvent.ACTION_UP, 200, 160));
        // the path went to the map (markers from screen points need the Google map) and the view is put away
        assertEquals(android.view.View.GONE, act.pathView.getVisibility());
        assertTrue(act.pathView.getPointList() == null);        // cleared
    }

    void modeButton(int id) {
        modeCard(act, id);
    }

    @Test
    public void appControlFollowMeAndHeadlessFromTheModePopup() throws Exception {
        readyForMission();
        phoneAt(22.5890, 113.9610);
        modeButton(R.id.ModeSelViewCtrlBtn);                              // app control, confirmed on the tip window
        slide();
        assertTrue(act.circleOn);
        act.gpsFragment.hrSlider.setValueY(1f);                           // virtual sticks reach the drone
        act.gpsFragment.eaSlider.setValueY(1f);
        await(() -> { synchronized (sim) { return sim.throttle > 200; } });
        act.gpsFragment.hrSlider.setValueY(0.5f);
        act.gpsFragment.eaSlider.setValueY(0.5f);
        modeButton(R.id.ModeSelViewFollowBtn);                            // follow me: phone position first
        slide();
        await(() -> sim.mode == 4 && act.commandQueue.flightStatus.getFlightMode() == 4);
        synchronized (sim) { assertEquals(22.5890, sim.phone[0], 1e-4); assertEquals(113.9610, sim.phone[1], 1e-4); }
        tap(act.gpsFragment.funBtn);                                      // in follow mode the function button leaves it
        await(() -> sim.mode == 0 && act.gpsFragment.getFunMode() == com.activity.ctrl.fragment.FrgmGpsCtrl.FunMode.Nil);
        modeButton(R.id.ModeSelViewHeadlessBtn);                          // headless on
        slide();
        await(() -> { synchronized (sim) { return sim.headless; } });
        drain();                                                          // acked
        modeButton(R.id.ModeSelViewHeadlessBtn);                          // and off again
        await(() -> { synchronized (sim) { return !sim.headless; } });
        await(() -> !act.headlessMode);                                   // the drone's report clears it
        act.modeSelPopup.dismiss();
        tap(act.gpsFragment.funBtn);                                      // the card shows it off: the next tap asks first
        assertFalse(((lxVTextBtn1) act.modeSelPopup.getContentView().findViewById(R.id.ModeSelViewHeadlessBtn)).isChecked());
    }

    /** Video started, flight link up, and the card's status read over the stream link (records and photos reach it). */
    boolean cardLinked() {
        CameraDevice.DeviceStatus options = act.deviceManager.getOptions();
        return act.deviceManager.isStarted() && act.commandQueue.isConnected() && options != null && options.present && options.linkState == 1;
    }

    /** Waits until the send queue is empty (an ack drops every queued item of its command type). */
    void drain() throws Exception {
        await(() -> { synchronized (act.cmdSender.pending) { return act.cmdSender.pending.isEmpty(); } });
    }

    boolean sent(int cmd, int value) {
        synchronized (sim) {
            for (byte[] f : sim.received) if (f.length > 4 && (f[0] & 0xFF) == 0xAA && f[1] == cmd && f[4] == value) return true;
        }
        return false;
    }

    @Test
    public void flySettingsCalibrationReachesTheDrone() throws Exception {
        await(() -> act.deviceManager.isPrepared() && act.commandQueue.isConnected() && act.commandQueue.flightStatus.isIdle()
                && act.commandQueue.flightStatus.isFenceOn());
        tap(act.gpsFragment.settingsBtn);
        assertEquals(View.GONE, act.flySetView.gpsView.getVisibility());  // no GPS or throttle-hand rows: the camera reports no device flag
        assertEquals(View.GONE, act.flySetView.ctrlModeView.getVisibility());
        tap(act.flySetView.checkBtn);
        tap(act.flySetView.geoCheck.button);                                // compass calibration: the drone's level step, then the upright one
        await(() -> act.tipPopup != null && act.tipPopup.isShowing());    // the calibration tip window opens
        await(() -> act.getString(R.string.lxFlySetView_ceoTipx2).equals(act.flySetView.geoCheck.tipView.getText().toString()));
        await(() -> !act.tipPopup.isShowing() && !act.flySetView.isShown());   // done: the window and the check view close
        tap(act.gpsFragment.settingsBtn);
        tap(act.flySetView.checkBtn);
        synchronized (sim) { sim.flying = true; sim.received.clear(); }    // rule: no calibration in flight
        await(() -> act.commandQueue.flightStatus.isFlightPhase());
        tap(act.flySetView.geoCheck.button);
        drain();
        assertFalse(sent(0x1D, 4));
    }

    @Test
    public void handGesturesTakeAPhotoAndStartAVideoAfterTheCountdown() throws Exception {
        await(this::cardLinked);
        java.io.File pics = new java.io.File(unnamed.FileUtils.getDirPath(act, "SkyCam PIC"));
        sim.hand = 3;                                                      // an upright hand in view
        boolean[] counted = {false};
        await(() -> {                                                      // detections every 300 ms, then a 3 s countdown
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            counted[0] |= act.delayView.getVisibility() == android.view.View.VISIBLE;
            return pics.list() != null && pics.list().length > 0;
        });
        assertTrue(counted[0]);
        await(() -> { synchronized (sim) { return !sim.photos.isEmpty(); } });   // and one on the card
        sim.hand = 2;                                                      // a flat hand: video after the countdown
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return act.eglView.getRecState() != 0;
        });
        sim.hand = 0;
    }

    @Test
    public void aSmallPortraitPictureIsSearchedForTheHandAsItCame() throws Exception {
        sim.videoWidth = 90;                                               // a portrait camera: shown turned, searched unturned
        sim.videoHeight = 160;
        controller.pause().stop().destroy();
        controller = Screens.open(ActGpsCtrl.class);
        act = controller.get();
        await(this::cardLinked);
        java.io.File pics = new java.io.File(unnamed.FileUtils.getDirPath(act, "SkyCam PIC"));
        sim.hand = 3;
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return pics.list() != null && pics.list().length > 0;
        });
        sim.hand = 0;
    }

    @Test
    public void videoAndMapSwapAndTheMapTypeAndProviderChange() throws Exception {
        assertEquals(ActGpsCtrl.ViewMode.Play, act.flyContainer.getTag());
        tap(act.flyContainer);                                             // tap the small window: map full screen
        assertEquals(ActGpsCtrl.ViewMode.Map, act.flyContainer.getTag());
        assertEquals(android.view.View.VISIBLE, act.backButton.getVisibility());
        tap(act.bottomBar2);                                               // satellite map
        assertTrue(act.gpsManager.presenter.satelliteMode);
        tap(act.flyPanel);                                                 // normal map
        assertFalse(act.gpsManager.presenter.satelliteMode);
        int type = act.gpsManager.getMapType();
        assertTrue(act.flyContainer.isShown());
        act.flyContainer.performLongClick();                               // next map provider, named in a tip
        assertEquals((type + 1) % 3, act.gpsManager.getMapType());
        assertEquals(new String[]{"Automatic", "Gaode", "Google"}[type], ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.VISIBLE, act.mapScaleView.getVisibility());   // scale bar on the (Google) map view
        act.gpsManager.switchMapType(false);                               // the choice is kept: put it back
        tap(act.flyContainer);                                             // and back to the video
        assertEquals(ActGpsCtrl.ViewMode.Play, act.flyContainer.getTag());
    }

    @Test
    public void unlockRidesInTheAppControlSticks() throws Exception {
        synchronized (sim) { sim.locked = true; }                         // on the ground with the motors locked
        await(() -> act.deviceManager.isPrepared() && act.commandQueue.isConnected() && act.commandQueue.flightStatus.isLockMode());
        modeButton(R.id.ModeSelViewCtrlBtn);                              // app control
        slide();
        await(() -> act.getString(R.string.bar_state_appctrl).equals(bar()));   // the drone reports it
        await(() -> act.gpsFragment.lockBtn.isShown());                   // shown in app control while the drone is locked
        tap(act.gpsFragment.lockBtn);                                     // unlock the motors, slider confirm
        slide();
        await(() -> { synchronized (sim) { return sim.motorsOn; } });
    }

    @Test
    public void remoteCameraKeysAndTheStorageFullWarning() throws Exception {
        await(this::cardLinked);
        java.io.File pics = new java.io.File(unnamed.FileUtils.getDirPath(act, "SkyCam PIC"));
        sim.pressPhotoButton();                                            // the camera key on the remote
        await(() -> pics.list() != null && pics.list().length == 1);
        sim.pressRecordButton();                                           // record key: video on the phone and the card
        await(() -> act.eglView.getRecState() != 0);
        await(() -> { synchronized (sim) { return sim.recording; } });
        await(() -> act.isTfRecording());                                  // the TF badge: the card records
        drain();                                                           // the record command sent its count of times
        sim.pressRecordButton();                                           // the second press stops both
        await(() -> act.eglView.getRecState() == 0);
        await(() -> { synchronized (sim) { return !sim.recording; } });
        await(() -> !act.isTfRecording());
        drain();
        sim.pressRecordButton();
        await(() -> { synchronized (sim) { return sim.recording; } });
        drain();
        java.io.File dir = act.getExternalFilesDir(null) != null ? act.getExternalFilesDir(null) : act.getFilesDir();
        org.robolectric.shadows.ShadowStatFs.registerStats(dir, 100, 0, 0);   // phone storage full
        await(() -> act.getString(R.string.phoneMemoryIsFull).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> { synchronized (sim) { return act.eglView.getRecState() == 0 && !sim.recording; } });   // both recordings stop
    }

    @Test
    public void flySettingsOpenOnlyOnTheGround() throws Exception {
        await(() -> act.commandQueue.isConnected() && act.deviceManager.isPrepared()
                && act.commandQueue.flightStatus.isIdle() && act.commandQueue.flightStatus.isFenceOn());
        tap(act.gpsFragment.settingsBtn);                                  // on the ground with a fence: no refusal
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(act.flySetView.isShown());
        tap(act.flySetView.mainView);
        synchronized (sim) { sim.fenceAltitude = 0; sim.fenceDistance = 0; }   // the fence cleared: the drone reports no limits
        await(() -> act.commandQueue.flightStatus.getFenceAltitudeM() == 0 && act.commandQueue.flightStatus.getFenceDistanceM() == 0);
        tap(act.gpsFragment.settingsBtn);                                  // the settings still open
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(act.flySetView.isShown());
        tap(act.flySetView.mainView);
        synchronized (sim) { sim.flying = true; }                          // flying
        await(() -> act.commandQueue.flightStatus.isFlightPhase());
        tap(act.gpsFragment.settingsBtn);
        assertEquals(act.getString(R.string.ShowMsg_flyingIsContSetFence), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutFlightProtocolTheHyTelemetryDrivesTheScreen() throws Exception {
        await(() -> act.commandQueue.isConnected() && act.flyInfoText.getText().toString().contains("D 0m"));
        sim.speaksFp = false;                                              // a drone that only speaks HY
        synchronized (sim) { sim.flying = true; sim.altitude = 7; sim.elevator = 255; }   // flying forward at 5 m/s
        await(() -> !act.commandQueue.isConnected() && act.flyInfoText.getText().toString().contains("H 7m")
                && act.flyInfoText.getText().toString().contains("HS 5.0m/s"));
        assertTrue(act.flyInfoText.getText().toString().contains("D 0m"));   // HY tells no distance: not the speed
        lxTextImg battery = act.gpsFragment.planeBattery;
        java.util.concurrent.Callable<Integer> level = () -> battery.stateIcons.indexOf(shadowOf(battery.img.getDrawable()).getCreatedFromResId());
        synchronized (sim) { sim.voltage = 12.5; }                         // full
        await(() -> level.call() == 4);
        synchronized (sim) { sim.voltage = 10.6; }                         // nearly empty: a lower level
        await(() -> level.call() == 2);
    }
}
