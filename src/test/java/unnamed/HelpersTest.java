package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    enum Sdk { Null, Lgc }

    @Test
    public void geoMathDistanceAndChinaShift() {
        GeoMath.LatLng2 a = new GeoMath.LatLng2(22.5, 113.9);
        // one degree of latitude is about 111.2 km on the mean sphere
        assertEquals(111195.0, GeoMath.distance(a, new GeoMath.LatLng2(23.5, 113.9)), 5.0);
        assertEquals(0.0, GeoMath.distance(a, a), 1e-9);
        // in China the map shift is a few hundred metres and toGps undoes it
        GeoMath.LatLng2 map = GeoMath.toMapCoords(a);
        double shift = GeoMath.distance(a, map);
        assertTrue(shift > 100 && shift < 1000);
        assertEquals(0.0, GeoMath.distance(a, GeoMath.toGps(map)), 0.5);
        // outside China the coordinates stay as they are
        GeoMath.LatLng2 paris = new GeoMath.LatLng2(48.85, 2.35);
        assertEquals(0.0, GeoMath.distance(paris, GeoMath.toMapCoords(paris)), 1e-9);
        assertFalse(new GeoMath.LatLng2().isValid());
        assertTrue(a.isValid());
    }

    @Test
    public void prefsRoundTripKeepTypes() {
        assertEquals(2, PrefStore.get(context, "eCtrlModeKey", 2));
        PrefStore.put(context, "eCtrlModeKey", 1);
        PrefStore.put(context, "eTrimAileKey", 0.25f);
        PrefStore.put(context, "eMirrorStateKey", true);
        PrefStore.put(context, "sdk", Sdk.Lgc);
        assertEquals(1, (int) PrefStore.get(context, "eCtrlModeKey", 2));
        assertEquals(0.25f, (Float) PrefStore.get(context, "eTrimAileKey", 0.5f), 0f);
        assertEquals(Boolean.TRUE, PrefStore.get(context, "eMirrorStateKey", Boolean.FALSE));
        assertEquals("Lgc", PrefStore.get(context, "sdk", Sdk.Null.name()));
    }

    @Test
    public void frameIsExactAndSizeKeepsParentsParams() {
        FrameLayout parent = new FrameLayout(context);
        View v = new View(context);
        parent.addView(v);
        ViewFactory.setFrame(10.7f, 20f, 100f, 50.9f, v);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(100, lp.width);
        assertEquals(50, lp.height);
        ViewFactory.setFrame(0, 0, -1f, -2f, v);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, v.getLayoutParams().height);

        LinearLayout row = new LinearLayout(context);
        View t = new View(context);
        row.addView(t);
        ViewGroup.LayoutParams before = t.getLayoutParams();
        ViewFactory.setSize(80f, -2f, t);
        assertSame(before, t.getLayoutParams());
        assertTrue(t.getLayoutParams() instanceof LinearLayout.LayoutParams);
        assertEquals(80, t.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, t.getLayoutParams().height);
    }

    @Test
    public void albumFolderAndLocale() {
        String dir = FileUtils.getDirPath(context, "DeercGO PIC");
        assertFalse(FileUtils.isAvailable(dir));
        assertTrue(FileUtils.makeDirs(dir));
        assertTrue(FileUtils.isAvailable(dir));
        assertTrue(new File(dir).getParentFile().equals(context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)));

        assertEquals(Locale.ENGLISH, LanguageUtils.getCurrentLocale(context, Locale.ENGLISH));
        LanguageUtils.setLocale(context, Locale.GERMAN, true);
        assertEquals(Locale.GERMAN, context.getResources().getConfiguration().getLocales().get(0));
        assertEquals("de", PrefStore.get(context, LanguageUtils.LANGUAGE_KEY, ""));
        assertNotEquals(Locale.ENGLISH, LanguageUtils.getCurrentLocale(context, Locale.ENGLISH));
    }
}
