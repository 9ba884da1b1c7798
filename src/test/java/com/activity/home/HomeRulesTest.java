/*
 * Checks smaller rules under ActHome and FrgmAlbum that need no drone. These are the bottom bar
 * height formula, grouping files into date folders by their names, the limits on the free-offer
 * button, and that a card item cannot start a transfer while nothing is connected. The album tests
 * build ActHome through HomeJobsTest.start, so the teardown destroys those screens.
 */
package com.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.activity.home.fragment.FrgmAlbum;
import com.mjx.deercgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CardFolder;
import unnamed.FileUtils;
import unnamed.MediaFile;
import unnamed.PrefStore;

/** Rules the launcher's jobs rest on: bar height, date sections, free-offer limits, download states. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @After
    public void destroyScreens() {
        HomeJobsTest.destroyStarted();
    }

    @Test
    public void barHeightIsElevenPercentClamped() {
        // 11% of 600 is 66, raised to the 80 floor; 11% of 1080 is 118.8 and kept; 11% of 2400 is
        // 264, cut to the 220 cap.
        assertEquals(80f, ActHome.calcBarHeight(600), 0.01f);
        assertEquals(118.8f, ActHome.calcBarHeight(1080), 0.01f);
        assertEquals(220f, ActHome.calcBarHeight(2400), 0.01f);
    }

    @Test
    public void filesGroupByDateNewestFirstUndatedUnderDefault() throws Exception {
        FrgmAlbum album = new FrgmAlbum();
        // A 17-digit name yields the date in its first eight digits, 2024-01-02; a name with an
        // underscore yields null.
        assertEquals("2024-01-02", album.parseDateFromName("20240102101010123.jpg"));
        assertNull(album.parseDateFromName("20240102_1010.jpg"));

        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // The first folder gets a dated jpg, an undated jpg and a txt; the second gets one dated
        // jpg.
        File a = AlbumJobsTest.put(ctx, "SkyCam PIC", "20240102101010123.jpg");
        AlbumJobsTest.put(ctx, "SkyCam PIC", "IMG_0001.jpg");
        AlbumJobsTest.put(ctx, "SkyCam PIC", "notes.txt");
        AlbumJobsTest.put(ctx, "SkyCam REC", "20240102111111123.jpg");
        List<CardFolder> folders = new ArrayList<>();
        // Only jpg and mp4 are kept. Dated names from both scans join one folder named by the date
        // and the rest go to Album, giving 2024-01-02 with two files and Album with IMG_0001.jpg.
        album.scanFolder(a.getParent(), "Album", folders, "jpg", "mp4");
        album.scanFolder(FileUtils.getDirPath(ctx, "SkyCam REC"), "Album", folders, "jpg", "mp4");
        assertEquals(2, folders.size());
        assertEquals(2, album.findAlbumByName("2024-01-02", folders).getFiles().size());
        assertEquals(1, album.findAlbumByName("Album", folders).getFiles().size());
    }

    @Test
    public void freeOfferButtonFollowsItsLimits() throws Exception {
        java.util.Locale saved = java.util.Locale.getDefault();
        // Runs under English; the finally block puts the previous default back even when an assert
        // fails.
        java.util.Locale.setDefault(java.util.Locale.ENGLISH);
        try {
            ActHome act = HomeJobsTest.start();
            FrgmAlbum album = AlbumJobsTest.openAlbum(act);
            assertEquals(View.VISIBLE, album.freeBatteryBtn.getVisibility());
            // Each visit of the album tab counts; past ten the offer is gone.
            for (int i = 0; i < 10; i++) {
                // Each round leaves the album and comes back, adding one visit.
                HomeJobsTest.tap(act, 1);
                HomeJobsTest.tap(act, 0);
            }
            assertEquals(View.GONE, album.freeBatteryBtn.getVisibility());
            // With eGetFreeShowKey set to 0 and eGetFreeCountKey to 5, onResume still leaves the
            // button hidden.
            PrefStore.put(act, "eGetFreeShowKey", 0);
            PrefStore.put(act, "eGetFreeCountKey", 5);
            album.onResume();
            assertEquals(View.GONE, album.freeBatteryBtn.getVisibility());
        } finally {
            java.util.Locale.setDefault(saved);
        }
    }

    @Test
    public void cardItemTransferStates() throws Exception {
        ActHome act = HomeJobsTest.start();
        FrgmAlbum album = AlbumJobsTest.openAlbum(act);
        MediaFile file = new MediaFile("20240102101010123.jpg", FileUtils.getDirPath(act, "SkyCam SD"));
        file.transferState = -1;
        // Without a drone nothing starts.
        album.onItemAction(album.adapter, null, null, 0, file, 0);
        assertEquals(-1, file.transferState);
        // The only effect is the plsConnect toast, and the state stays -1.
        assertEquals(act.getString(R.string.plsConnect), ShadowToast.getTextOfLatestToast());
    }
}
