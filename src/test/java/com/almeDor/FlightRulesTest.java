/*
 * Checks three flight-screen widgets on their own under a bare Application: the stick
 * lxHraeSlider, the trim bar lxTrimSlider and the hold-to-stop lxStopTimsView. Touches go straight
 * to onTouchEvent as MotionEvents made by ev. The stop view's timing is driven by advancing the
 * main looper with idleFor.
 */
package com.almeDor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Rules the flight screens rest on that their job tests pass by: sticks under the finger, trim steps, the held stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlightRulesTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    static MotionEvent ev(int action, float x, float y) {
        // Builds an event at (x, y) with zero times and no meta state.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void stickFollowsTheFingerAndSpringsBackUnlessHeld() {
        lxHraeSlider s = new lxHraeSlider(ctx);
        s.setLayoutParams(new FrameLayout.LayoutParams(200, 200));   // pad 180 at (10,10), thumb 54, travel 126
        s.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        // 163 is 63 right of the centre at 100, and 37 is 63 above it. 63 is half the 126 of
        // travel, so both axes reach 1, with Y rising upward.
        s.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 163, 37));
        assertEquals(1f, s.getValueX(), 0.001f);
        assertEquals(1f, s.getValueY(), 0.001f);
        // Release springs both axes back to 0.5.
        s.onTouchEvent(ev(MotionEvent.ACTION_UP, 163, 37));
        assertEquals(0.5f, s.getValueX(), 0f);
        assertEquals(0.5f, s.getValueY(), 0f);
        // a held Y (gyro control) keeps its value through a touch and the release
        s.holdMode = 2;
        s.setValueY(0.8f);
        // A touch at the pad's bottom-left corner, (10, 190).
        s.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 190));
        s.onTouchEvent(ev(MotionEvent.ACTION_UP, 10, 190));
        // Y keeps 0.8 while X springs back, so holdMode 2 holds Y only.
        assertEquals(0.8f, s.getValueY(), 1e-6f);
        assertEquals(0.5f, s.getValueX(), 0f);
    }

    @Test
    public void trimStepsAroundMidAndReportsChanges() {
        lxTrimSlider t = new lxTrimSlider(ctx);
        t.setLayoutParams(new FrameLayout.LayoutParams(326, 11));  // travel 315 = 5 px per step
        final List<Float> got = new ArrayList<>();
        t.listener = new lxTrimSlider.Listener() {
            public void onTrimChanged(lxTrimSlider v, float value) { got.add(value); }
        };
        // The trim starts at step 32 of 63.
        assertEquals(32f / 63f, t.getSeekPrecent(), 1e-6f);
        // Step 0 sits at 5.5 and each step is 5 px, so 5.5 + 200 is step 40, reported as the first
        // change from 32.
        t.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 5.5f + 40 * 5, 5));
        t.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 5.5f + 40 * 5 + 1, 5));   // same step: no report
        // A move far past the end clamps to step 63, so only the changes to 40 and 63 are
        // reported.
        t.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 1000, 5));
        assertEquals(List.of(40f, 63f), got);
    }

    @Test
    public void stopFiresOnlyAfterTheWholeHold() {
        lxStopTimsView s = new lxStopTimsView(ctx);
        final int[] up = {0};
        lxStopTimsView.Listener l = new lxStopTimsView.Listener() {
            public void onTimeUp(lxStopTimsView v) { up[0]++; }
        };
        // Starting a 500 ms hold and cancelling at 300 ms must not fire, even after the rest of
        // the time passes.
        s.start(500, l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        s.cancel();   // finger lifted early
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, up[0]);
        // A full 500 ms hold with 600 ms elapsed fires exactly once.
        s.start(500, l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, up[0]);
    }
}
