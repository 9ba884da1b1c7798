package com.activity.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: choose the kind of drone; back closes the chooser. */
@RunWith(RobolectricTestRunner.class)
public class ActSelectDevTest {

    @Test
    public void choiceOpensScreenOfThatDroneAndBackCloses() {
        ActSelectDev act = Robolectric.buildActivity(ActSelectDev.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        act.gpsButton.performClick();
        Intent gps = shadowOf(act).getNextStartedActivity();
        assertEquals(ActGpsCtrl.class.getName(), gps.getComponent().getClassName());

        act.noGpsButton.performClick();
        Intent noGps = shadowOf(act).getNextStartedActivity();
        assertEquals(ActCtrl.class.getName(), noGps.getComponent().getClassName());

        act.backButton.performClick();
        assertTrue(act.isFinishing());
    }
}
