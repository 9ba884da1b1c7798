package com.velneRia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import unnamed.UiUtils;
import unnamed.ViewFactory;

/** The confirm card inflates from its layout and reports close/cancel 0, slid 1, confirm 2. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmViewTest {
    @Test
    public void confirmCardReportsActions() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(act);
        act.setContentView(root);
        lxConfirmView v = new lxConfirmView(act);
        root.addView(v);
        final List<Integer> got = new ArrayList<>();
        v.showBottomTextWithCallback(0, "Circle", "around 5 m", "slide", "L", "R", 0, new ConfirmActionListener() {
            public void onAction(lxConfirmView view, int action) { got.add(action); }
        });
        ViewFactory.setFrame(0, 0, 1000, 600, v);
        shadowOf(Looper.getMainLooper()).idle();
        v.cancelButton.performClick();
        v.confirmButton.performClick();
        lxConfirmSlider s = v.slider;
        float thumb = s.thumbView.getX() + s.thumbView.getWidth() / 2f;
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, thumb, 5, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, s.getWidth() * 2f, 5, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, s.getWidth() * 2f, 5, 0));
        assertEquals(List.of(0, 2, 1), got);
    }
}
