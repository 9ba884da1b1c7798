package com.velneRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import unnamed.HyGpsProProtocol;
import unnamed.ViewFactory;

/** The flight settings panel inflates, reports its taps, and keeps the fence rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlySetViewTest {
    final List<String> got = new ArrayList<>();

    lxFlySetView open() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(act);
        act.setContentView(root);
        lxFlySetView v = new lxFlySetView(act);
        root.addView(v);
        ViewFactory.setFrame(0, 0, 1600, 900, v);
        v.callback = new FlySetCallback() {
            public boolean onCtrlModeSelected(lxFlySetView w, boolean mode2) { got.add("mode2 " + mode2); return true; }
            public void onNoviceToggled(lxFlySetView w, boolean changed) { got.add("close " + changed); }
            public void onGpsToggled(lxFlySetView w, boolean on) { got.add("gps " + on); }
            public void onRecordSelected(lxFlySetView w, LogManager.FlightRecord r) { got.add("record"); }
            public long onCheckRequested(lxFlySetView w, int idx) { got.add("check " + idx); return 0; }
        };
        return v;
    }

    @Test
    public void panelReportsTaps() {
        lxFlySetView v = open();
        v.showStatusState(null, true);
        assertEquals(View.VISIBLE, v.getVisibility());
        v.gpsBtn.performClick();
        v.onSensorClick(v.geoCheck);
        v.noviceBtn.performClick();
        v.mainView.performClick();
        assertEquals(List.of("gps true", "check 0", "close true"), got);
        assertEquals(View.GONE, v.getVisibility());
    }

    @Test
    public void fenceRules() {
        lxFlySetView v = open();
        // The distance slider reaches "unlimited": past its max, shown as the infinity sign and sent as 0.
        v.distanceSlider.setValueLimt(1000);
        assertTrue(v.distanceSlider.value > v.distanceSlider.maxValue);
        assertEquals("∞", v.distanceSlider.thumbText.getText().toString());
        assertEquals(0, v.distanceValue(false));
        // An unlimited distance reported by the drone is no change of the user's on close.
        v.showFlightState(new HyGpsProProtocol(), true);
        v.mainView.performClick();
        assertEquals(List.of("close false"), got);
        // Re-tapping the selected mode card sends nothing; the other card reports its mode.
        got.clear();
        v.setCtrlModeIndex(2);
        v.ctrlMode2View.callback.onModeClick(v.ctrlMode2View);
        v.ctrlMode1View.callback.onModeClick(v.ctrlMode1View);
        v.setCtrlModeIndex(1);
        v.ctrlMode1View.callback.onModeClick(v.ctrlMode1View);
        v.ctrlMode2View.callback.onModeClick(v.ctrlMode2View);
        assertEquals(List.of("mode2 false", "mode2 true"), got);
    }
}
