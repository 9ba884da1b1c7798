/*
 * Exercises ActHome itself: starting it, switching tabs through the bottom bar, picking a language
 * from the home menu, the support button, and the way into the two flight screens. It also holds
 * helpers the other test classes here use. start builds an ActHome, records its controller in the
 * static started list and idles the main looper. tap resets the bar's click time and selects a
 * tab. destroyStarted pauses, stops and destroys every recorded screen. Because started is static
 * and shared, each class that calls start must call destroyStarted in its teardown.
 */
package com.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.activity.ctrl.ActCtrl;
import com.activity.ctrl.ActGpsCtrl;
import com.activity.ctrl.ActSelectDev;
import com.activity.ctrl.Screens;
import com.activity.home.fragment.FrgmAlbum;
import com.activity.home.fragment.FrgmHome;
import com.almeDor.lxVTextBtn;
import com.mjx.deercgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.LanguageUtils;
import unnamed.PrefStore;

/** The launcher: start, tabs, language, support button, control entry. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Captured when the test instance is made, before any test changes the default locale.
     */
    private final Locale saved = Locale.getDefault();
    /** Home screens started by the running test; destroyStarted ends them (and their threads) after it. */
    static final List<ActivityController<ActHome>> started = new ArrayList<>();

    /**
     * Clears the list after destroying, so a later teardown does not destroy the same screen
     * twice.
     */
    static void destroyStarted() {
        for (ActivityController<ActHome> c : started) c.pause().stop().destroy();
        started.clear();
    }

    @After
    public void restoreLocale() {
        destroyStarted();
        Locale.setDefault(saved);
        LanguageUtils.current = null;   // the language menu test applied Chinese
    }

    static ActHome start() {
        // setup takes the screen through create, start and resume.
        ActivityController<ActHome> c = Robolectric.buildActivity(ActHome.class).setup();
        started.add(c);
        ActHome act = c.get();
        // Idling runs posted work such as fragment commits, so the tabs are in place when start
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    static void tap(ActHome act, int tab) {
        // Reset before each selectTab so that calls in quick succession, as in the loops of other
        // tests, act like fresh taps.
        act.bottomBar.lastClickTime = 0;
        act.bottomBar.selectTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsBarAndHomeTabAndCountsStarts() {
        ActHome act = start();
        assertEquals(View.VISIBLE, act.bottomBar.getVisibility());
        // Index 1 is the home tab; the other tests use 0 for the album and 2 for help.
        assertEquals(1, act.bottomBar.getSelIndx());
        assertTrue(act.fragments.get(1).isVisible());
        // The read defaults to 1; one start leaves 2 stored and a second leaves 3, so the count
        // rises by one per start.
        assertEquals(2, (int) PrefStore.get(act, ActHome.START_COUNT_KEY, 1));
        start();
        assertEquals(3, (int) PrefStore.get(act, ActHome.START_COUNT_KEY, 1));
    }

    @Test
    public void tabsSwitchWithSlideAndAlbumEditModeHidesBar() {
        ActHome act = start();
        tap(act, 0);
        FrgmAlbum album = (FrgmAlbum) act.fragments.get(0);
        assertTrue(album.isVisible());
        assertTrue(act.fragments.get(1).isHidden());
        assertEquals(0, act.bottomBar.getSelIndx());
        // Edit mode hides the bottom bar, and leaving edit mode shows it again.
        album.setEditMode(true);
        assertEquals(View.GONE, act.bottomBar.getVisibility());
        album.setEditMode(false);
        assertEquals(View.VISIBLE, act.bottomBar.getVisibility());
        tap(act, 2);
        assertTrue(act.fragments.get(2).isVisible());
        assertTrue(album.isHidden());
    }

    @Test
    public void languagePickReloadsShownTextsOnceAndLeavesSupportToSystemLocale() {
        Locale.setDefault(Locale.ENGLISH);
        ActHome act = start();
        FrgmHome home = (FrgmHome) act.fragments.get(1);
        lxFuntionBtnView bar = act.bottomBar;
        // Picking the same language twice checks that the reload happens once: the bar object
        // stays the same and only one fragment is attached.
        for (int i = 0; i < 2; i++) {   // 中文, then 中文 again
            home.menuView.performClick();
            home.menuView.itemViews.get(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The expected label comes from a Chinese configuration context, so the check does not
        // hard-code any text.
        Configuration zh = new Configuration();
        zh.setLocale(Locale.CHINESE);
        assertEquals(act.createConfigurationContext(zh).getString(R.string.homebar_home),
                bar.buttons.get(1).label.getText().toString());
        // help_language resolving to zh shows the app's resources now follow Chinese.
        assertEquals("zh", act.getString(R.string.help_language));
        assertSame(bar, act.bottomBar);
        assertEquals(1, act.getSupportFragmentManager().getFragments().size());
        // A new ActHome still shows the support button, which follows the system locale (English
        // here) and not the picked language.
        assertEquals(View.VISIBLE, ((FrgmHome) start().fragments.get(1)).supportButton.getVisibility());
        RuntimeEnvironment.setQualifiers("+land");   // the phone turned: ActHome made anew with the system's configuration
        act = started.get(0).configurationChange().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, act.getSupportFragmentManager().getFragments().size());   // the restored tab made way for the new one
        // After the rotation the picked Chinese labels are kept, not reset to the system locale.
        assertEquals(act.createConfigurationContext(zh).getString(R.string.homebar_home),
                act.bottomBar.buttons.get(1).label.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real fonts: CJK glyphs come from a taller fallback font
    public void tabLabelsFitTheirLineAfterPickingChinese() {
        Locale.setDefault(Locale.ENGLISH);
        ActHome act = start();
        FrgmHome home = (FrgmHome) act.fragments.get(1);
        Screens.tap(home.menuView);
        Screens.tap(home.menuView.itemViews.get(0));   // 中文
        for (lxVTextBtn btn : act.bottomBar.buttons) {
            // Each label's text layout must be no taller than the view; the assert message names
            // the label that overflowed.
            assertTrue(btn.label.getText().toString(), btn.label.getLayout().getHeight() <= btn.label.getHeight());
        }
    }

    @Test
    public void supportButtonOpensChatAfterPromptOrLineDirectly() {
        // Under English the button asks first, and the prompt's OK opens a web chat through a view
        // intent.
        Locale.setDefault(Locale.ENGLISH);
        ActHome act = start();
        FrgmHome home = (FrgmHome) act.fragments.get(1);
        assertEquals(View.VISIBLE, home.supportButton.getVisibility());
        home.supportButton.performClick();
        assertTrue(act.getPromitView().showing);
        act.getPromitView().okButton.performClick();
        Intent chat = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("https://webchat.7moor.com/"));

        // Under Japanese the same button opens FrgmHome.LINE_URL straight away, with no prompt.
        Locale.setDefault(Locale.JAPANESE);
        ActHome ja = start();
        ((FrgmHome) ja.fragments.get(1)).supportButton.performClick();
        assertEquals(FrgmHome.LINE_URL, shadowOf(ja).getNextStartedActivity().getDataString());
    }

    @Test
    public void controlEntryOpensSelectDevThenBothFlightScreens() {
        ActHome act = start();
        // Tapping the home tab while it is already selected starts ActSelectDev.
        tap(act, 1);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(ActSelectDev.class.getName(), intent.getComponent().getClassName());
        ActSelectDev sel = Robolectric.buildActivity(ActSelectDev.class, intent).setup().get();
        // The GPS button leads to ActGpsCtrl, the other button to ActCtrl, and back finishes the
        // picker.
        sel.gpsButton.performClick();
        assertEquals(ActGpsCtrl.class.getName(), shadowOf(sel).getNextStartedActivity().getComponent().getClassName());
        sel.noGpsButton.performClick();
        assertEquals(ActCtrl.class.getName(), shadowOf(sel).getNextStartedActivity().getComponent().getClassName());
        sel.backButton.performClick();
        assertTrue(sel.isFinishing());
    }
}
