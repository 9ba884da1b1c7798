package com.almeDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** One short run per view group of com.almeDor, through the views' own touch and timer code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewsTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    static MotionEvent ev(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void frame(View v, int w, int h) {
        v.setLayoutParams(new FrameLayout.LayoutParams(w, h));
    }

    @Test
    public void promptReportsOkNoAndTimeout() {
        lxPromitView p = new lxPromitView(ctx);
        final List<PromitResult> got = new ArrayList<>();
        PromitListener l = new PromitListener() {
            public void onResult(lxPromitView v, PromitResult r) { got.add(r); }
            public void onShow(lxPromitView v, TextView tip) { tip.setText("shown"); }
        };
        p.showWithTipColor("t", "x", "No", "Ok", 0, l);
        assertEquals("shown", p.getTipV().getText().toString());
        p.okButton.performClick();
        assertTrue(p.showing);
        p.noButton.performClick();
        assertFalse(p.showing);
        p.showWithTipColor("t", "x", "No", "Ok", 1000, l);
        idle(1100);
        assertEquals(View.GONE, p.getVisibility());
        assertEquals(List.of(PromitResult.Ok, PromitResult.No, PromitResult.TimOut), got);
    }

    @Test
    public void loadViewShowsThenTimesOut() {
        lxLoadView v = new lxLoadView(ctx);
        final int[] timeouts = {0};
        v.show("wait", 500, new lxLoadView.TimeoutListener() {
            public void onTimeout(lxLoadView view) { timeouts[0]++; }
        });
        assertTrue(v.isShowing());
        idle(400);
        assertTrue(v.isShowing());
        idle(200);
        assertFalse(v.isShowing());
        assertEquals(1, timeouts[0]);
        v.show("again", 500, null);
        v.hide();
        idle(600);
        assertEquals(View.GONE, v.getVisibility());
    }

    @Test
    public void countdownShowsSecondsAndFinishesOnce() {
        lxDelayTimsView d = new lxDelayTimsView(ctx);
        final List<String> finished = new ArrayList<>();
        d.start(2999, 0xFF00BB00, new lxDelayTimsView.Listener() {
            public void onFinish(lxDelayTimsView v) { finished.add("done"); }
            public String getText(lxDelayTimsView v, long remaining) {
                return String.format(Locale.ENGLISH, "%d", (int) (remaining / 1000) + 1);
            }
        });
        assertEquals("3", d.textView.getText().toString());
        idle(1600);
        assertEquals("2", d.textView.getText().toString());
        idle(2000);
        assertEquals(List.of("done"), finished);
        assertEquals(View.GONE, d.getVisibility());

        lxStopTimsView s = new lxStopTimsView(ctx);
        final int[] up = {0};
        lxStopTimsView.Listener sl = new lxStopTimsView.Listener() {
            public void onTimeUp(lxStopTimsView v) { up[0]++; }
        };
        s.start(500, sl);
        idle(300);
        s.cancel();
        idle(500);
        assertEquals(0, up[0]);
        s.start(500, sl);
        idle(600);
        assertEquals(1, up[0]);
    }

    @Test
    public void buttonsAndMenuReportTaps() {
        lxVTextBtn tab = new lxVTextBtn(ctx);
        final List<Object> got = new ArrayList<>();
        tab.listener = new lxVTextBtn.OnBtnClickListener() {
            public void onButtonClick(lxVTextBtn b) { got.add(b); }
        };
        tab.setup(0, 0, "album", 0xFFFFFFFF, 0xFF37B6F5);
        tab.performClick();
        tab.setSel(true);
        assertEquals(0xFF37B6F5, tab.label.getCurrentTextColor());

        lxVTextBtn1 card = new lxVTextBtn1(ctx);
        card.selectListener = new lxVTextBtn1.SelectListener() {
            public void onBtnClick(lxVTextBtn1 b) { got.add(b.isChecked()); b.setChecked(true); }
        };
        card.performClick();
        assertTrue(card.isChecked());

        lxCenterItemView item = new lxCenterItemView(ctx);
        item.listener = new lxCenterItemView.OnItemClickListener() {
            public void onItemClicked(lxCenterItemView v) { v.toggleSel(); got.add(v.getSel()); }
        };
        item.performClick();
        item.setEnable(false);
        item.performClick();

        lxMenuView menu = new lxMenuView(ctx);
        menu.listener = new lxMenuView.OnItemSelectedListener() {
            public void onItemSelected(lxMenuView v, lxMenuView.Item i) { got.add(i.value); }
        };
        menu.setItems(0, Locale.GERMAN, new lxMenuView.Item("English", Locale.ENGLISH), new lxMenuView.Item("Deutsch", Locale.GERMAN));
        assertEquals("Deutsch", menu.titleText.getText().toString());
        menu.itemViews.get(0).performClick();
        assertEquals("English", menu.titleText.getText().toString());
        assertEquals(List.of(tab, false, true, Locale.ENGLISH), got);

        lxLineBtn line = new lxLineBtn(ctx);
        line.setLabel("photo", 0xFF666666, 0xFFFFFFFF);
        line.setSel(true);
        assertTrue(line.isSel());
        assertEquals(View.VISIBLE, line.lineView.getVisibility());
    }

    @Test
    public void stickPathAndSeekReportPositions() {
        lxHraeSlider s = new lxHraeSlider(ctx);
        frame(s, 200, 200);   // pad 180 at (10,10), thumb 54, travel 126
        final List<lxHraeSlider.Event> events = new ArrayList<>();
        s.listener = new lxHraeSlider.Listener() {
            public void onSliderEvent(lxHraeSlider v, lxHraeSlider.Event e) { events.add(e); }
        };
        s.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        s.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 163, 37));
        assertEquals(1f, s.getValueX(), 0.001f);
        assertEquals(1f, s.getValueY(), 0.001f);
        s.onTouchEvent(ev(MotionEvent.ACTION_UP, 163, 37));
        assertEquals(0.5f, s.getValueX(), 0.001f);
        assertEquals(List.of(lxHraeSlider.Event.Down, lxHraeSlider.Event.Move, lxHraeSlider.Event.Up), events);

        lxPathView p = new lxPathView(ctx);
        final List<PointF> moves = new ArrayList<>();
        p.listener = new lxPathView.Listener() {
            public void onPathMove(lxPathView v, PointF o) { moves.add(o); }
        };
        p.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 50));
        p.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 20, 40));
        p.onTouchEvent(ev(MotionEvent.ACTION_UP, 20, 40));
        assertEquals(2, p.getPointList().size());
        idle(200);
        assertEquals(2, moves.size());
        assertEquals(10f, moves.get(0).x, 0f);
        assertEquals(10f, moves.get(0).y, 0f);
        assertEquals(0f, moves.get(1).x, 0f);
        p.clear();
        assertNull(p.getPointList());

        lgTouchView t = new lgTouchView(ctx);
        t.layout(0, 0, 400, 40);
        final float[] last = {-1, 0};
        t.progressListener = new lgTouchView.OnProgressTouchListener() {
            public void onProgressTouch(float value, int flag) { last[0] = value; last[1] = flag; }
        };
        assertFalse(t.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 10)));
        t.progressReady = true;
        t.maxValue = 60000f;
        t.onTouchEvent(ev(MotionEvent.ACTION_UP, 100, 10));
        assertEquals(15000f, last[0], 0.1f);
        assertEquals(3f, last[1], 0f);
    }
}
