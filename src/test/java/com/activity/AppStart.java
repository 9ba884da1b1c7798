/*
 * The one test resolves the launcher activity through the package manager rather than naming a
 * class, runs it through its whole start, and drains the main looper. It then draws the decor view
 * into a bitmap and walks the view tree for visible text. The simulator is started before anything
 * else and stopped in finally, so its ports are freed even when a step throws.
 */
package com.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.activity.ctrl.Screens;

import drone.DroneSim;

/**
 * The program's start under Robolectric, as Android starts it: the drone stand-in comes up on
 * loopback, the manifest's launcher activity is launched, and the screen is written to
 * target/start.png with the texts it shows printed. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-xhdpi")
public class AppStart {
    static {
        // These are set when the test class is initialized, before the test method starts.
        System.setProperty("camera.ip", "127.0.0.1");
        System.setProperty("camera.rtsp", "rtsp://127.0.0.1:18554/");
    }

    @Test
    public void start() throws Exception {
        // The last port matches the RTSP address set in the static block.
        DroneSim sim = new DroneSim(8080, 9001, 8001, 18554);
        sim.start();
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            Screens.roomOnPhone();   // the host has no disk figures
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            String name = ctx.getPackageManager().resolveActivity(main, 0).activityInfo.name;
            Activity act = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
            // Runs tasks posted to the main thread during setup, so the drawn screen includes
            // them.
            shadowOf(Looper.getMainLooper()).idle();
            View root = act.getWindow().getDecorView();
            // w800dp-h400dp at xhdpi (2 pixels per dp) is a 1600x800 pixel screen, the size the
            // decor view is laid out to.
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("target/start.png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("START " + name + " " + b.getWidth() + "x" + b.getHeight() + " -> target/start.png");
            System.out.println("TEXTS " + texts);
            // The test's only check: at least one visible, non-empty text was found.
            assertFalse(texts.isEmpty());
        } finally {
            sim.stop();
        }
    }

    static void collect(View v, List<String> out) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are collected too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
