package com.activity.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.PlayerManager;

/** Job: the chooser's GPS button opens the GPS flight screen, which shows its map, video and control overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActGpsCtrlTest {
    ActivityController<ActGpsCtrl> screen;

    @After
    public void destroyScreen() {   // ends its send, refresh and poll threads before the next test's drone
        if (screen != null) screen.pause().stop().destroy();
    }

    @Before
    public void initDevices() {   // what lxApplication.onCreate does
        PlayerManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gpsButtonOpensGpsScreenWithMapVideoAndControls() {
        ActSelectDev select = Robolectric.buildActivity(ActSelectDev.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        select.gpsButton.performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(ActGpsCtrl.class.getName(), intent.getComponent().getClassName());

        ActGpsCtrl act = (screen = Robolectric.buildActivity(ActGpsCtrl.class, intent).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(act.gpsFragment);
        assertTrue(act.gpsFragment.isAdded());
        assertTrue(act.gpsFragment.getView().isShown());
        assertSame(act.mapContainer, act.mapView.getParent());
        assertTrue(act.mapContainer.isShown() || act.flyContainer.isShown());
        assertSame(act, act.gpsFragment.listener);
    }

    @Test
    public void statusBarShowsDisconnectedFirstAndTelemetryFollowsUnits() {
        ActGpsCtrl act = (screen = Robolectric.buildActivity(ActGpsCtrl.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();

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

    @Test
    public void albumButtonOpensAlbumAndBackLeaves() {
        ActGpsCtrl act = (screen = Robolectric.buildActivity(ActGpsCtrl.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();

        act.gpsFragment.albumBtn.performClick();
        assertEquals(com.activity.album.ActAlbum.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}
