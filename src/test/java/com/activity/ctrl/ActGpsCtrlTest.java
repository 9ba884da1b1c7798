package com.activity.ctrl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the GPS flight screen starts and shows its map, video and control overlay. */
@RunWith(RobolectricTestRunner.class)
public class ActGpsCtrlTest {

    @Test
    public void gpsScreenStartsWithMapVideoAndControls() {
        ActGpsCtrl act = Robolectric.buildActivity(ActGpsCtrl.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(act.gpsFragment);
        assertTrue(act.gpsFragment.isAdded());
        assertSame(act.mapContainer, act.mapView.getParent());
        assertTrue(act.mapContainer.isShown() || act.flyContainer.isShown());
        assertSame(act, act.gpsFragment.listener);
    }
}
