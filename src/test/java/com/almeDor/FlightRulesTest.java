package com.almeDor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Rules the flight screens rest on: stick and trim value mapping, zoom slider range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlightRulesTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    static MotionEvent ev(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void stickStepsClampsHoldsAndBlocksDirections() {
        lxHraeSlider s = new lxHraeSlider(ctx);
        s.setLayoutParams(new FrameLayout.LayoutParams(200, 200));
        s.setValueX(0.123f);
        assertEquals(0.12f, s.getValueX(), 1e-6f);          // steps of 1/100
        s.setValueY(7f);
        assertEquals(1f, s.getValueY(), 0f);                 // clamped to 0..1
        // held Y keeps its value through a touch and the release
        s.holdMode = 2;
        s.setValueY(0.8f);
        s.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 190));
        s.onTouchEvent(ev(MotionEvent.ACTION_UP, 10, 190));
        assertEquals(0.8f, s.getValueY(), 1e-6f);
        assertEquals(0.5f, s.getValueX(), 0f);
        // a blocked direction stays at the centre, the other still moves
        s.holdMode = 0;
        s.setEnMg(new lxHraeSlider.EnMg(false, true, true, true));
        s.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 37));
        assertEquals(0.5f, s.getValueY(), 0f);
        s.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 100, 163));
        assertEquals(0f, s.getValueY(), 0f);
    }

    @Test
    public void trimStepsAroundMidAndReportsChanges() {
        lxTrimSlider t = new lxTrimSlider(ctx);
        t.setLayoutParams(new FrameLayout.LayoutParams(326, 11));  // travel 315 = 5 px per step
        final List<Float> got = new ArrayList<>();
        t.listener = new lxTrimSlider.Listener() {
            public void onTrimChanged(lxTrimSlider v, float value) { got.add(value); }
        };
        assertEquals(32f, t.getMidValue(), 0f);
        assertEquals(32f / 63f, t.getSeekPrecent(), 1e-6f);
        t.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 5.5f + 40 * 5, 5));
        t.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 5.5f + 40 * 5 + 1, 5));   // same step: no report
        t.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 1000, 5));
        assertEquals(List.of(40f, 63f), got);
        t.setValue(-4);
        assertEquals(0f, t.getValue(), 0f);
    }

    @Test
    public void zoomSliderRangeAndDisplay() {
        lxSclSlider z = new lxSclSlider(ctx);
        z.setLayoutParams(new FrameLayout.LayoutParams(500, 100));
        z.setValue(0);
        assertEquals(1f, z.getValue(), 1e-6f);
        z.setValue(2);
        assertEquals(5.9f, z.getValue(), 1e-5f);
        assertEquals(50f, z.toDisplayValue(z.getValue()), 1e-4f);
        final List<lxSclSlider.SlideAction> got = new ArrayList<>();
        z.slideListener = new lxSclSlider.SlideListener() {
            public void onSlide(lxSclSlider s, lxSclSlider.SlideAction a) { got.add(a); }
        };
        z.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 250, 50));
        z.onTouchEvent(ev(MotionEvent.ACTION_UP, 250, 50));
        z.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 250, 50));
        z.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 260, 50));   // jitter: still a tap
        z.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 450, 50));
        z.onTouchEvent(ev(MotionEvent.ACTION_UP, 450, 50));
        assertEquals(1f, (z.getValue() - 1) / 4.9f, 1e-5f);
        assertEquals(List.of(lxSclSlider.SlideAction.Down, lxSclSlider.SlideAction.Click,
                lxSclSlider.SlideAction.Down, lxSclSlider.SlideAction.Move, lxSclSlider.SlideAction.Up), got);
    }
}
