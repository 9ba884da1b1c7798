package com.activity.ctrl;

import static com.activity.ctrl.Screens.await;
import static org.junit.Assert.assertTrue;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.view.ViewGroup;

import com.almeDor.lxVTextBtn1;
import com.mjx.deercgo.R;
import com.velneRia.lxConfirmView;

import org.robolectric.shadows.ShadowToast;

import java.io.File;

import drone.DroneSim;
import unnamed.FileUtils;
import unnamed.CameraDevice;

/** Jobs of the GPS flight screen against the stand-in drone on loopback. */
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

    /** Completes the slider of the confirm window that is showing. */
    void slide() {
        assertTrue(act.confirmPopup.isShowing());
        ViewGroup layout = (ViewGroup) act.confirmPopup.getContentView();
        ((lxConfirmView) layout.getChildAt(layout.getChildCount() - 1)).onSlideComplete(null);
    }

    @Test
    public void takeoffReturnHomeCircleAndLandingReachTheDrone() throws Exception {
        await(() -> act.commandQueue.isConnected() && act.commandQueue.flightStatus.isIdle());
        act.onTakeoffClick(false);                        // one-key take-off, slider confirm
        slide();
        await(() -> sim.flying && act.commandQueue.flightStatus.getFlightMode() == 2);
        act.onGoHome(true);                               // no GPS fix: refused with a tip
        assertTrue(ShadowToast.getTextOfLatestToast().equals(act.getString(R.string.set_tip_DroneHmodeOrGpsLow)));
        synchronized (sim) { sim.gpsOn = true; }
        await(() -> act.commandQueue.flightStatus.isGpsFixed());
        act.onGoHome(true);
        slide();
        await(() -> act.commandQueue.flightStatus.isTurningBack());
        act.onGoHome(false);
        await(() -> sim.mode == 0 && act.commandQueue.flightStatus.getFlightMode() == 2);
        // flight-mode popup: point-of-interest circle, then leave it
        act.onFunClick(false);
        lxVTextBtn1 point = act.modeSelPopup.getContentView().findViewById(R.id.ModeSelViewPointBtn);
        point.selectListener.onBtnClick(point);
        slide();
        await(() -> sim.mode == 5 && act.commandQueue.flightStatus.getFlightMode() == 5);
        act.exitCircleMode(null);                         // what the function button does in circle mode
        await(() -> sim.mode == 0 && act.commandQueue.flightStatus.getFlightMode() == 2);
        act.onTakeoffClick(true);                         // one-key landing
        slide();
        await(() -> !sim.flying);
    }

    @Test
    public void photoAndVideoGoToThePhoneAlbumAndTheCard() throws Exception {
        await(() -> act.deviceManager.isStarted() && act.commandQueue.isConnected()
                && act.deviceManager.getOptions() != null && act.deviceManager.getOptions().present);
        File pics = new File(FileUtils.getDirPath(act, "SkyCam PIC")), recs = new File(FileUtils.getDirPath(act, "SkyCam REC"));
        assertTrue(act.onTakePhoto());
        assertTrue(pics.list().length == 1);                  // phone snapshot in the album's folder
        await(() -> { synchronized (sim) { return !sim.photos.isEmpty(); } });   // card photo
        assertTrue(act.startRecord(1));
        await(() -> { synchronized (sim) { return sim.recording; } });          // card recording
        assertTrue(recs.list().length >= 1);                  // phone mp4 (and its preview picture)
        act.stopRecord(1);
        await(() -> { synchronized (sim) { return !sim.recording; } });
    }

    @Test
    public void noviceModeSendsFenceAndRadiusToTheDrone() throws Exception {
        await(() -> act.deviceManager.isStarted() && act.commandQueue.isConnected());
        act.flySetView.noviceBtn.setSel(true);
        act.onNoviceToggled(act.flySetView, true);        // closing the fly-settings view with novice on
        act.getPromitView().onClick(act.getPromitView().okButton);
        int alt = act.flySetView.altitudeValue(true), dist = act.flySetView.distanceValue(true), r = act.flySetView.radiusValue(true);
        await(() -> { synchronized (sim) { return sim.fenceAltitude == alt && sim.fenceDistance == dist && sim.radius == r; } });
        await(() -> act.commandQueue.flightStatus.getCircleRadius() == r);   // the drone reports it back
    }

    @Test
    public void telemetryShowsHeightStatusAndRecordsFlightPeaks() throws Exception {
        String disconnected = act.getString(com.mjx.deercgo.R.string.bar_state_disConnect);
        synchronized (sim) { sim.altitude = 12; }
        await(() -> act.flyInfoText.getText().toString().contains("H 12m"));
        await(() -> !disconnected.equals(act.gpsFragment.noLinkText.getText().toString()));
        // the flight record keeps the height peak (not the distance or fence values)
        await(() -> act.flyOpts.high == 12.0);
        synchronized (sim) { sim.altitude = 5; }
        await(() -> act.flyInfoText.getText().toString().contains("H 5m"));
        assertTrue(act.flyOpts.high == 12.0);
    }
}
