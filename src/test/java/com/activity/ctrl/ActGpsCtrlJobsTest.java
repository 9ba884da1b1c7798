package com.activity.ctrl;

import static com.activity.ctrl.Screens.await;
import static com.activity.ctrl.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.almeDor.lxVTextBtn1;
import com.mjx.deercgo.R;
import com.velneRia.lxConfirmSlider;
import com.velneRia.lxConfirmView;

import java.io.File;

import drone.DroneSim;
import unnamed.CameraDevice;
import unnamed.FileUtils;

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

    /** A finger drawn across a view along y, from x0 to x1. */
    static void drag(View v, float x0, float x1, float y) {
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

    String bar() {
        return act.gpsFragment.noLinkText.getText().toString();
    }

    @Test
    public void takeoffReturnHomeCircleAndLandingReachTheDrone() throws Exception {
        await(() -> act.commandQueue.isConnected() && act.commandQueue.flightStatus.isIdle());
        tap(act.gpsFragment.takeoffBtn);                   // one-key take-off, slider confirm
        slide(act);
        await(() -> sim.flying && act.commandQueue.flightStatus.getFlightMode() == 2);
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
        await(() -> act.deviceManager.isStarted() && act.commandQueue.isConnected()
                && act.deviceManager.getOptions() != null && act.deviceManager.getOptions().present);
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
    public void telemetryShowsHeightSpeedVoltageStatusAndRecordsFlightPeaks() throws Exception {
        String disconnected = act.getString(com.mjx.deercgo.R.string.bar_state_disConnect);
        synchronized (sim) { sim.altitude = 12; sim.voltage = 10.5; }
        await(() -> act.flyInfoText.getText().toString().contains("H 12m"));
        await(() -> act.flyInfoText.getText().toString().contains("V 10.50v"));
        assertTrue(act.flyInfoText.getText().toString().contains("HS 0.0m/s"));
        await(() -> !disconnected.equals(bar()));
        // the flight record keeps the height peak (not the distance or fence values)
        await(() -> act.flyOpts.high == 12.0);
        synchronized (sim) { sim.altitude = 5; }
        await(() -> act.flyInfoText.getText().toString().contains("H 5m"));
        assertTrue(act.flyOpts.high == 12.0);
    }
}
