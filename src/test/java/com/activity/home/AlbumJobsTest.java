/*
 * Drives the launcher's album tab in ActHome under Robolectric: files written into the app's
 * picture and video folders are scanned, grouped by day and filtered, then opened in the photo
 * viewer, selected and deleted in edit mode, and the free-battery offer starts a mail. The static
 * helpers build that state (put writes files, startWithFiles seeds three of them, openAlbum waits
 * out the scan, cell finds a laid-out grid cell), and each test begins from a fresh ActHome.
 * Teardown restores the default locale, which the last test changes.
 */
package com.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.activity.album.apt.lxHfvAdapter;
import com.activity.home.fragment.FrgmAlbum;
import com.activity.home.lgphotoview.ActPhoto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import unnamed.FileUtils;
import unnamed.MediaFile;
import unnamed.PrefStore;

/** The launcher's album: listing, viewer, edit mode, free-battery offer. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
    /**
     * JUnit builds a new instance for each test, so this holds the locale from before that test
     * changed it.
     */
    private final Locale saved = Locale.getDefault();

    /**
     * Runs HomeJobsTest's shared teardown before the locale is put back.
     */
    @After
    public void restoreLocale() {
        HomeJobsTest.destroyStarted();
        Locale.setDefault(saved);
    }

    /**
     * Writes a three-byte file into the folder FileUtils.getDirPath resolves, creating the
     * directory if needed; the returned File lets a test check later whether it was deleted.
     */
    static File put(android.content.Context act, String folder, String name) throws Exception {
        File dir = new File(FileUtils.getDirPath(act, folder));
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    /** Opens the album tab and waits for its background scan. */
    static FrgmAlbum openAlbum(ActHome act) throws Exception {
        HomeJobsTest.tap(act, 0);
        FrgmAlbum album = (FrgmAlbum) act.fragments.get(0);
        // Polls at most 100 times, 20 ms apart (about 2 s), while the load view is visible, idling
        // the main looper so work posted by the scan can run; if the view is still up after that,
        // it carries on without failing.
        for (int i = 0; i < 100 && act.getLoadView().getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted at the moment the load view was hidden.
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    /** The n-th item cell the grid has laid out. */
    static lxHfvAdapter.MyItemViewHolder cell(FrgmAlbum album, int n) {
        // Gives the main looper 100 ms so the RecyclerView lays out its cells; positions whose
        // holder is not an item cell, such as day headers, are skipped, and n counts down only on
        // item cells because of the &&, so n = 1 returns the second file cell. Positions that are
        // not laid out give null and are skipped too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < album.adapter.getItemCount(); i++) {
            Object vh = album.recyclerView.findViewHolderForAdapterPosition(i);
            if (vh instanceof lxHfvAdapter.MyItemViewHolder && n-- == 0) return (lxHfvAdapter.MyItemViewHolder) vh;
        }
        throw new AssertionError("no cell");
    }

    /**
     * Two pictures on different days plus one video on the later day: the tests below rely on two
     * day groups, two cells in the default view and one after the video filter.
     */
    static ActHome startWithFiles() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        put(ctx, "SkyCam PIC", "20240102101010123.jpg");
        put(ctx, "SkyCam PIC", "20240103101010123.jpg");
        put(ctx, "SkyCam REC", "20240103111111123.mp4");
        return HomeJobsTest.start();
    }

    @Test
    public void albumListsOwnFilesByDateWithFilterAndEmptyImage() throws Exception {
        FrgmAlbum empty = openAlbum(HomeJobsTest.start());
        assertEquals(View.VISIBLE, empty.emptyImage.getVisibility());

        FrgmAlbum album = openAlbum(startWithFiles());
        assertEquals(View.GONE, album.emptyImage.getVisibility());
        // The video shares its day with one picture, so two groups remain, and the newer day comes
        // first.
        assertEquals(2, album.adapter.shownFolders.size());
        assertEquals("2024-01-03", album.adapter.shownFolders.get(0).getTitle());
        assertEquals(2, album.adapter.getCurrentCount());
        album.videoTab.performClick();
        assertEquals(1, album.adapter.getCurrentCount());
        assertTrue(album.adapter.shownFiles.get(0).get(0).path.endsWith(".mp4"));
    }

    @Test
    public void viewerDeletesAndAlbumDropsTheFile() throws Exception {
        ActHome act = startWithFiles();
        FrgmAlbum album = openAlbum(act);
        MediaFile item = album.adapter.shownFiles.get(0).get(0);
        cell(album, 0).itemView.performClick();
        // The viewer is started for a result under REQUEST_PLAY, which is how the album learns
        // which paths were deleted.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ActPhoto.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(FrgmAlbum.REQUEST_PLAY, started.requestCode);

        ActPhoto photo = Robolectric.buildActivity(ActPhoto.class, started.intent).setup().get();
        assertEquals(2, photo.paths.size());
        photo.deleteButton.performClick();
        photo.promitView.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(item.fullPath).exists());
        Intent result = shadowOf(photo).getResultIntent();
        assertEquals(item.fullPath, result.getStringArrayExtra(ActPhoto.DEL_PATHS_KEY)[0]);

        // Handing the viewer's result back to ActHome makes the album drop the deleted file, so
        // the count falls from 2 to 1.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(1, album.adapter.getCurrentCount());
    }

    @Test
    public void editModeSelectsSharesAndDeletesAfterConfirm() throws Exception {
        ActHome act = startWithFiles();
        FrgmAlbum album = openAlbum(act);
        album.modeBtn.performClick();
        assertTrue(album.adapter.isEditMode());
        assertEquals(View.GONE, act.bottomBar.getVisibility());
        // Tapping one cell selects one file; select-all then raises the selection to both cells
        // shown.
        cell(album, 1).itemView.performClick();
        assertEquals(1, album.adapter.getSelectedCount());
        album.selectAllBtn.performClick();
        assertEquals(2, album.adapter.getSelectedCount());

        album.shareBtn.performClick();
        ShadowActivity.IntentForResult share = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        assertEquals(FrgmAlbum.REQUEST_SHARE, share.requestCode);

        String first = album.adapter.getSelectedPaths().get(0);
        // Deleting waits for the prompt's OK; after it the files are gone, edit mode ends, nothing
        // is left in the list and the bottom bar is shown again.
        album.deleteBtn.performClick();
        assertTrue(act.getPromitView().showing);
        act.getPromitView().okButton.performClick();
        assertFalse(new File(first).exists());
        assertFalse(album.adapter.isEditMode());
        assertEquals(0, album.adapter.getCurrentCount());
        assertEquals(View.VISIBLE, act.bottomBar.getVisibility());
    }

    @Test
    public void freeBatteryOfferSendsMail() throws Exception {
        // Under English the offer opens a mail chooser straight away; under German it shows a
        // prompt first.
        Locale.setDefault(Locale.ENGLISH);
        ActHome act = HomeJobsTest.start();
        FrgmAlbum album = openAlbum(act);
        assertEquals(View.VISIBLE, album.freeBatteryBtn.getVisibility());
        album.freeBatteryBtn.performClick();
        assertEquals(View.VISIBLE, album.freeActionView.getVisibility());
        album.freeActionView.batteryBtn.performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:gift@store.example?subject=Battery&body=Battery", mail.getDataString());
        // The preference counts the sends, so one tap stores 1.
        assertEquals(1, (int) PrefStore.get(act, "eGetFreeSendKey", 0));

        // German: a prompt instead of the chooser, OK sends the mail
        Locale.setDefault(Locale.GERMAN);
        ActHome de = HomeJobsTest.start();
        FrgmAlbum deAlbum = openAlbum(de);
        deAlbum.freeBatteryBtn.performClick();
        assertTrue(de.getPromitView().showing);
        de.getPromitView().okButton.performClick();
        Intent deMail = shadowOf(de).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The German subject has spaces, which appear as %20 in the mailto data.
        assertEquals("mailto:gift@store.example?subject=Gratis%20Batterie&body=Gratis%20Batterie", deMail.getDataString());
    }
}
