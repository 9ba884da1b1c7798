package com.activity.ctrl;

import static com.activity.ctrl.Screens.await;
import static com.activity.ctrl.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import drone.DroneSim;
import unnamed.CameraDevice;
import unnamed.SdCardManager;

/** The GPS screen's views that follow what the drone's camera reports. */
@RunWith(RobolectricTestRunner.class)
public class ActGpsCtrlSettingsTest {

    DroneSim sim;
    ActivityController<ActGpsCtrl> controller;
    ActGpsCtrl act;

    @Before
    public void setUp() throws Exception {
        sim = new DroneSim(8080, 9001, 8001, 18554);
        sim.start();
        Screens.roomOnPhone();
    }

    /** Opens the screen from the chooser once the drone is set up; it links by itself. */
    void open() throws Exception {
        controller = Screens.open(ActGpsCtrl.class);
        act = controller.get();
        await(() -> act.deviceManager.isPrepared() && act.deviceManager.isStarted());
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (act != null && !act.isDestroyed()) controller.pause().stop().destroy();
        } finally {
            sim.stop();
        }
        await(() -> SdCardManager.getInstance().state != CameraDevice.CmdResult.Ed);   // else the next class starts with a stale Ed
    }

    @Test
    public void aCompactCameraZoomsByTheButtons() throws Exception {
        sim.capability = SdCardManager.CAP_COMPACT;
        open();
        await(() -> act.deviceManager.isCompact());
        tap(act.flyContainer);                                            // map full screen, then back to the video
        tap(act.flyContainer);
        assertEquals(View.VISIBLE, act.zoomButton.getVisibility());
        assertEquals(View.GONE, act.zoomSlider.getVisibility());
        tap(act.zoomButton.addButton);                                    // + button: one tenth of the range
        assertEquals(1.49f, act.eglView.getScale(), 0.01f);
    }

    @Test
    public void theCameraPanelWithWhiteBalanceAndGimbalOpensWhereTheCameraOffersIt() throws Exception {
        sim.capability = SdCardManager.CAP_EIS_PANEL;
        open();
        await(() -> act.deviceManager.isSeekable() && act.deviceManager.getSourceInfo().hasInit
                && unnamed.CameraController.getInstance().getPendingFlags() == 0
                && unnamed.CameraController.getInstance().getMediaAttr().enabled);   // attributes loaded (and not asked again): else the change is dropped
        ActGpsCtrlJobsTest.openCameraPanel(act);
        assertEquals(View.VISIBLE, act.settingView.getVisibility());
        assertEquals(View.GONE, act.settingViewOld.getVisibility());
        tap(act.settingView.daylightItem);                                // white balance
        await(() -> { synchronized (sim) { return sim.media.optInt("awb") == 5200; } });
        synchronized (sim) { sim.locked = true; }                         // the gimbal is checked with the motors locked
        await(() -> act.commandQueue.flightStatus.isLockMode());
        tap(act.settingView.stmModeButton);
        tap(act.settingView.ptzCheckButton);                              // gimbal check, with a spinner
        assertTrue(act.getLoadView().isShowing());
        await(() -> ptzBit(32));
        await(() -> !act.getLoadView().isShowing());                       // the gimbal reports the check done
        tap(act.settingView.ptzTimeButton);                               // level trim view
        assertEquals(View.VISIBLE, act.ptzTimView.getVisibility());
        tap(act.ptzTimView.leftBtn);                                      // trim left, right, reset
        await(() -> ptzBit(8));
        await(() -> act.commandQueue.ptzState.zoom == 0);                  // a press is held ~300 ms
        int n = ptzFrames();                                               // the hold clock restarts on the pass after the release:
        await(() -> ptzFrames() >= n + 2);                                 // a press before it would be dropped unsent
        tap(act.ptzTimView.rightBtn);
        await(() -> ptzBit(16));
        tap(act.ptzTimView.resetBtn);
        await(() -> ptzBit(1));
    }

    /** A gimbal frame (0x1E) with this bit of its control byte set reached the drone. */
    boolean ptzBit(int bit) {
        synchronized (sim) {
            for (byte[] f : sim.received) if (f.length > 4 && (f[0] & 0xFF) == 0xAA && f[1] == 0x1E && (f[4] & bit) != 0) return true;
        }
        return false;
    }

    /** Gimbal frames (0x1E) that reached the drone so far. */
    int ptzFrames() {
        synchronized (sim) {
            int n = 0;
            for (byte[] f : sim.received) if (f.length > 4 && (f[0] & 0xFF) == 0xAA && f[1] == 0x1E) n++;
            return n;
        }
    }

    @Test
    public void flySettingsOfACameraWithTheDeviceFlagSetTheDronesGpsAndThrottleHand() throws Exception {
        sim.capability = SdCardManager.CAP_MUTED;                         // the flag shows the GPS and throttle-hand rows
        open();
        await(() -> act.deviceManager.isMuted() && act.commandQueue.isConnected());
        tap(act.gpsFragment.settingsBtn);
        tap(act.flySetView.droneBtn);
        assertTrue(act.flySetView.ctrlMode2View.selected);               // the drone's hand
        Screens.press(act.flySetView.ctrlMode1View);                      // the other hand
        assertEquals(2, act.gpsFragment.ctrlMode);                        // the sticks stay as the screen sets them
        await(() -> { synchronized (sim) { return sim.throttleHand == 1; } });
        await(() -> act.flySetView.ctrlMode1View.selected && !act.flySetView.ctrlMode2View.selected);   // the card follows the drone
        assertEquals(2, act.gpsFragment.ctrlMode);
        tap(act.flySetView.gpsBtn);                                       // GPS on
        await(() -> { synchronized (sim) { return sim.gpsOn; } });
    }
}
