package com.activity.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.almeDor.lxImg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;

/** Flight screens as a user reaches them: the chooser that ActHome opens, then a tap on its button. */
public final class Screens {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (main looper idled) until the condition holds; fails after 20 s. */
    public static void await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (cond.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The host reports no disk: the phone gets room for what the app saves (else it reads as full). */
    public static void roomOnPhone() {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 100000, 100000, 100000);
    }

    /** A user's tap: only on a view that is shown and enabled. */
    public static void tap(View v) {
        assertTrue("shown", v.isShown());
        assertTrue("enabled", v.isEnabled() && (!(v instanceof lxImg) || ((lxImg) v).getIsEnable()));
        assertTrue("handled", v.performClick());
        idle();
    }

    /** Whether a view of this type is shown in one of the app's windows (popups included). */
    static boolean shown(Class<? extends View> type) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) if (holds(windows.getRootView(name), type)) return true;
        return false;
    }

    static boolean holds(View v, Class<? extends View> type) {
        if (type.isInstance(v) && v.isShown()) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holds(((ViewGroup) v).getChildAt(i), type)) return true;
        }
        return false;
    }

    /** A finger's tap by touch (down, up at the middle) on a view that handles touches itself. */
    static void press(View v) {
        assertTrue("shown", v.isShown());
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** ActSelectDev as ActHome starts it; its GPS or no-GPS button opens the screen. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ActivityController<ActSelectDev> chooser = Robolectric.buildActivity(ActSelectDev.class).setup();
        idle();
        tap(screen == ActGpsCtrl.class ? chooser.get().gpsButton : chooser.get().noGpsButton);
        Intent intent = shadowOf(chooser.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        chooser.pause();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }
}
