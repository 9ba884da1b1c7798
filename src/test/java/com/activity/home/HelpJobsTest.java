/*
 * Drives the help tab of ActHome. In Chinese its video row starts ActPlayerHelp with a bundled
 * clip; in other languages it fires a view intent for a link. Its photo row opens ActHelp's
 * two-page pager. The Chinese test builds the player screen itself from the intent ActHome
 * started, feeds the surface callbacks by hand, and has ShadowMediaPlayer give the clip a duration
 * of 125400 ms. The player's controller is kept in a field so the teardown can pause, stop and
 * destroy it along with the home screens.
 */
package com.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.activity.home.fragment.FrgmMyHelpOld;
import com.activity.other.ActHelp;
import com.activity.other.ActPlayerHelp;
import com.mjx.deercgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The help tab's video and photo rows, the player and the picture pager. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {
    /**
     * Set only by the Chinese test and null otherwise, hence the null check in the teardown.
     */
    ActivityController<ActPlayerHelp> playerScreen;

    @After
    public void destroyScreens() {   // ends the player's progress thread and the home screens' threads
        if (playerScreen != null) playerScreen.pause().stop().destroy();
        HomeJobsTest.destroyStarted();
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseVideoRowPlaysBundledVideo() {
        ActHome act = HomeJobsTest.start();
        // Tab index 2 is the help tab, the third entry in act.fragments.
        HomeJobsTest.tap(act, 2);
        FrgmMyHelpOld help = (FrgmMyHelpOld) act.fragments.get(2);
        help.videoButton.performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(ActPlayerHelp.class.getName(), intent.getComponent().getClassName());
        // The raw resource id travels under PLAY_RID_KEY; 0 is the default read when the extra is
        // absent.
        assertEquals(R.raw.help_zh_video, intent.getIntExtra(ActPlayerHelp.PLAY_RID_KEY, 0));

        // A duration of 125400 ms with no preparation delay, so the clip's length reads as 02:05
        // in the time label.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(125400, 0));
        // As on a device, a start() before the clip is prepared is an ignored invalid call.
        android.media.MediaPlayer[] made = new android.media.MediaPlayer[1];
        // Keeps the MediaPlayer that the screen creates in a one-slot array, because the lambda
        // cannot assign a local, so isPlaying can be checked at the end.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            made[0] = mp;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        ActPlayerHelp player = (playerScreen = Robolectric.buildActivity(ActPlayerHelp.class, intent).setup()).get();
        View surface = player.findViewById(R.id.surfaceView);
        SurfaceHolder holder = ((android.view.SurfaceView) surface).getHolder();
        // Calls surfaceCreated on each callback the screen registered, as a real surface would
        // once it exists.
        for (SurfaceHolder.Callback cb : shadowOf((android.view.SurfaceView) surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // Runs queued main-thread work so preparation completes and the loading spinner is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, player.findViewById(R.id.lgPlayerLoadProgress).getVisibility());
        View play = player.findViewById(R.id.lgPlayerPlayBtn);
        play.performClick();
        play.performClick();
        com.almeDor.lgTouchView touch = player.findViewById(R.id.lgPlayerTouchView);
        // Sets the touch bar's range to the clip's duration, so its values are milliseconds.
        touch.maxValue = 125400;
        // onProgressTouch is called with phases 1, 2 and 3 in turn. At phase 2 with 65000 the
        // label reads 01:05 of 02:05: 65000 ms is 65 s and 125400 ms rounds down to 125 s.
        player.onProgressTouch(0, 1);
        touch.currentValue = 65000;
        player.onProgressTouch(65000, 2);
        assertEquals("01:05/02:05", ((android.widget.TextView) player.findViewById(R.id.lgPlayerTimeText)).getText().toString());
        player.onProgressTouch(65000, 3);
        // One tap on the surface hides the top bar and a second tap shows it again.
        surface.performClick();
        assertEquals(View.GONE, player.findViewById(R.id.lgPlayerTobBar).getVisibility());
        surface.performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.lgPlayerTobBar).getVisibility());
        playerScreen.pause().resume();                                 // covered for a moment: the surface stays, so does playback
        assertTrue(made[0].isPlaying());
    }

    @Test
    public void otherLanguageOpensLinkAndPhotoRowOpensPager() {
        // Without the zh qualifier, the video row starts a view intent for a link instead of the
        // player.
        ActHome act = HomeJobsTest.start();
        HomeJobsTest.tap(act, 2);
        FrgmMyHelpOld help = (FrgmMyHelpOld) act.fragments.get(2);
        help.videoButton.performClick();
        Intent link = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://youtu.be/q7PPAWQ7bEs", link.getDataString());

        help.photoButton.performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(ActHelp.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent; idling runs queued main-thread work before the counts are
        // read.
        ActHelp photos = Robolectric.buildActivity(ActHelp.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Two pages, with one dot per page.
        assertEquals(2, photos.helpFragment.pager.getAdapter().getCount());
        assertEquals(2, photos.helpFragment.dotViews.size());
        assertFalse(photos.isFinishing());
        // The back button finishes ActHelp.
        photos.helpFragment.backButton.performClick();
        assertTrue(photos.isFinishing());
    }
}
