package com.velneRia;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.mjx.deercgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A flight record saved by LogManager survives a restart and is listed by FlightLogAdapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlightLogTest {
    @Test
    public void recordsAreSavedReloadedAndListed() {
        Application app = RuntimeEnvironment.getApplication();
        LogManager before = new LogManager();
        before.init(app);
        LogManager.FlightRecord r = new LogManager.FlightRecord(1700000000000L);
        r.setPhoneCoords(22.5, 113.9, "Town");
        r.updatePeak(22.51, 113.91, 30, 120.5, 6);
        assertEquals(0, before.addOrUpdate(r));

        LogManager after = new LogManager();   // a new process start
        after.init(app);
        assertEquals(1, after.size());
        assertEquals(120.5, after.getMaxDistance(), 1e-9);

        FlightLogAdapter a = new FlightLogAdapter(app, after.getRecords());
        a.setUseMetric(true);
        final List<LogManager.FlightRecord> picked = new ArrayList<>();
        a.listener = new FlightLogAdapter.OnSearchClickListener() {
            public void onSearchClick(FlightLogAdapter ad, LogManager.FlightRecord rec) { picked.add(rec); }
        };
        assertEquals(1, a.getCount());
        View row = a.getView(0, null, new FrameLayout(app));
        assertEquals("120.5m", ((TextView) row.findViewById(R.id.flightLogViewDist)).getText().toString());
        assertEquals("22.510000", ((TextView) row.findViewById(R.id.flightLogViewLat)).getText().toString());
        row.findViewById(R.id.flightLogViewSearch).performClick();
        assertEquals(1700000000000L, picked.get(0).getStartTimeMs());
    }
}
