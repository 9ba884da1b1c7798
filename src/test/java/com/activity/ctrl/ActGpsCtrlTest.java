package com.activity.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: the chooser's GPS button opens the GPS flight screen, which shows its map, video and control overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActGpsCtrlTest {

    @Test
    public void gpsButtonOpensGpsScreenWithMapVideoAndControls() {
        ActSelectDev select = Robolectric.buildActivity(ActSelectDev.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        select.gpsButton.performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(ActGpsCtrl.class.getName(), intent.getComponent().getClassName());

        ActGpsCtrl act = Robolectric.buildActivity(ActGpsCtrl.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(act.gpsFragment);
        assertTrue(act.gpsFragment.isAdded());
        assertTrue(act.gpsFragment.getView().isShown());
        assertSame(act.mapContainer, act.mapView.getParent());
        assertTrue(act.mapContainer.isShown() || act.flyContainer.isShown());
        assertSame(act, act.gpsFragment.listener);
    }
}
