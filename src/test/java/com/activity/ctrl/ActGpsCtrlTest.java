package com.activity.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Rules of the GPS flight screen's status bar and telemetry text, with no drone in reach. */
@RunWith(RobolectricTestRunner.class)
public class ActGpsCtrlTest {
    ActivityController<ActGpsCtrl> screen;

    @After
    public void destroyScreen() {   // ends its send, refresh and poll threads before the next test's drone
        if (screen != null) screen.pause().stop().destroy();
    }

    @Test
    public void statusBarShowsDisconnectedFirstAndTelemetryFollowsUnits() {
        ActGpsCtrl act = (screen = Screens.open(ActGpsCtrl.class)).get();

        // not connected outranks every other status code
        act.headlessMode = true;
        act.updateTopBar(3);
        assertEquals(act.getString(com.mjx.deercgo.R.string.bar_state_disConnect), act.gpsFragment.noLinkText.getText().toString());

        // telemetry text (distance D, height H): metres, or feet (x3.28) when the metric switch is off
        act.flySetView.isMetric = true;
        act.updateFlyInfo(150f, 20f, 3f, 11.1f);
        String metric = act.flyInfoText.getText().toString();
        assertTrue(metric, metric.contains("D 150m") && metric.contains("H 20m"));
        act.flySetView.isMetric = false;
        act.updateFlyInfo(150f, 20f, 3f, 11.1f);
        assertTrue(act.flyInfoText.getText().toString().contains("492ft"));
    }
}
