/*
 * Runs the album's drone-card screen end to end against a DroneSim started for each test, so each
 * test seeds the drone's card before ActHome starts. Each test opens the album through openCard.
 * openCard waits until the PlayerManager singleton is connected, CameraController has no pending
 * flags and the options report a present card, and only then taps the card button. Teardown goes
 * in a set order: destroy the home screens, disconnect, wait for the SdCardManager state to leave
 * Ed, call onDestroy on the player manager, and stop DroneSim last.
 */
package com.activity.home;

import static com.activity.ctrl.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.activity.home.fragment.FrgmAlbum;
import com.activity.home.lgphotoview.ActPhoto;
import com.mjx.deercgo.R;

import org.junit.After;
import org.junit.Before;

import com.activity.ctrl.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import drone.DroneSim;
import unnamed.CameraController;
import unnamed.CameraDevice;
import unnamed.MediaFile;
import unnamed.PlayerManager;
import unnamed.SdCardManager;

/** The drone's card in the album, against the stand-in drone on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    /**
     * Replaced in each startDrone, so no test sees another test's card contents or stall setting.
     */
    DroneSim sim;
    /**
     * A singleton shared by all tests; stopDrone disconnects it and calls onDestroy on it, so the
     * next test connects from scratch.
     */
    final PlayerManager pm = PlayerManager.getInstance();

    @Before
    public void startDrone() throws Exception {
        // The same four ports in every test, so the previous test's DroneSim has to be stopped
        // first, which stopDrone does.
        sim = new DroneSim(8080, 9001, 8001, 18554);
        sim.start();
        Screens.roomOnPhone();
    }

    @After
    public void stopDrone() throws Exception {
        // The home screens and their threads end before the connection is dropped.
        HomeJobsTest.destroyStarted();
        pm.disconnect();
        // Waits for the card manager to leave Ed after the disconnect, so onDestroy does not run
        // while it is still in that state.
        await(() -> SdCardManager.getInstance().state != CameraDevice.CmdResult.Ed);
        pm.onDestroy(RuntimeEnvironment.getApplication());
        // Stopped only after the app side has let go of its connection.
        sim.stop();
    }

    /** Opens the album tab, waits for the drone's card and shows it. */
    FrgmAlbum openCard(ActHome act) throws Exception {
        // All three conditions must hold at once; noCardTipSaysSo waits on valid instead of
        // present, because there the drone has no card.
        FrgmAlbum album = AlbumJobsTest.openAlbum(act);
        await(() -> pm.isConnected() && CameraController.getInstance().getPendingFlags() == 0 && pm.getOptions().present);
        await(() -> album.sdCardBtn.getVisibility() == View.VISIBLE);
        // Switches the album to the drone's card; callers then wait on the adapter counts for the
        // list to arrive.
        album.sdCardBtn.performClick();
        return album;
    }

    @Test
    public void cardFilesListDownloadOpenAndCancel() throws Exception {
        // One photo and two recordings go on the card before the app starts, so the photo tab
        // lists one file and the video tab two.
        sim.takePicture();
        sim.setRecording(true);
        sim.setRecording(false);
        sim.setRecording(true);
        sim.setRecording(false);
        ActHome act = HomeJobsTest.start();
        FrgmAlbum album = openCard(act);
        await(() -> album.adapter.getCurrentCount() == 1);
        // photos come to the phone by themselves, and lose their download mark (cell() lets the grid's clock run)
        await(() -> album.adapter.shownFiles.get(0).get(0).transferState == 2);
        await(() -> AlbumJobsTest.cell(album, 0).stateView.getVisibility() == View.GONE);

        album.videoTab.performClick();
        await(() -> album.adapter.getCurrentCount() == 2);
        MediaFile video = album.adapter.shownFiles.get(0).get(0);
        MediaFile other = album.adapter.shownFiles.get(0).get(1);
        // A video is not fetched by itself: it stays at -1 until it is tapped.
        assertEquals(-1, video.transferState);
        AlbumJobsTest.cell(album, 1).itemView.performClick();
        // A tap moves the other video to 0 at once, and a second tap puts it back to -1, before
        // any download finishes.
        assertEquals(0, other.transferState);
        AlbumJobsTest.cell(album, 1).itemView.performClick();
        assertEquals(-1, other.transferState);

        // Tapping the first video downloads it until its state is 2, its progress is 1 and the
        // file exists at fullPath.
        AlbumJobsTest.cell(album, 0).itemView.performClick();
        await(() -> video.transferState == 2);
        assertEquals(1f, video.progress, 0f);
        assertTrue(new File(video.fullPath).exists());
        // Once the file is downloaded, a tap opens ActPhoto for result instead of downloading
        // again.
        AlbumJobsTest.cell(album, 0).itemView.performClick();
        assertEquals(ActPhoto.class.getName(),
                shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void downloadCutMidwayIsNotKept() throws Exception {
        // Only one video is on the card.
        sim.setRecording(true);
        sim.setRecording(false);
        ActHome act = HomeJobsTest.start();
        FrgmAlbum album = openCard(act);
        album.videoTab.performClick();
        // The preview also has to reach state 2 before the download is started.
        await(() -> album.adapter.getCurrentCount() == 1 && album.adapter.shownFiles.get(0).get(0).previewState == 2);
        MediaFile video = album.adapter.shownFiles.get(0).get(0);
        // A stallAfter of 100 holds the transfer partway, so progress rises above zero but the
        // download cannot finish before sim.stop().
        sim.stallAfter = 100;
        AlbumJobsTest.cell(album, 0).itemView.performClick();
        await(() -> video.progress > 0);
        // the drone goes out of range midway
        sim.stop();
        // Losing the drone sets the download back to -1 and hides the card button.
        await(() -> video.transferState == -1 && album.sdCardBtn.getVisibility() == View.GONE);
        // After leaving and reopening, the album is empty and no partial file is left at fullPath.
        HomeJobsTest.tap(act, 1);
        AlbumJobsTest.openAlbum(act);
        assertEquals(0, album.adapter.getCurrentCount());
        assertFalse(new File(video.fullPath).exists());
    }

    @Test
    public void photoTakenAfterAnEmptyListIsListed() throws Exception {
        // Only a video is on the card at first, so the photo list comes back empty.
        sim.setRecording(true);
        sim.setRecording(false);
        ActHome act = HomeJobsTest.start();
        FrgmAlbum album = openCard(act);
        // the drone answers the (empty) photo list before the video list
        album.videoTab.performClick();
        await(() -> album.adapter.getCurrentCount() == 1);
        album.photoTab.performClick();
        // The photo tab shows the empty list the drone already sent.
        assertEquals(0, album.adapter.getCurrentCount());
        // A photo added after that empty answer must appear once the album is reopened and the
        // card button tapped again, so the empty list is not kept.
        sim.takePicture();
        HomeJobsTest.tap(act, 1);
        AlbumJobsTest.openAlbum(act);
        album.sdCardBtn.performClick();
        await(() -> album.adapter.getCurrentCount() == 1);
    }

    @Test
    public void selectedCardFilesAreDeletedOnTheDrone() throws Exception {
        sim.takePicture();
        sim.setRecording(true);
        sim.setRecording(false);
        ActHome act = HomeJobsTest.start();
        FrgmAlbum album = openCard(act);
        await(() -> album.adapter.getCurrentCount() == 1);
        // Enters edit mode, selects the photo cell, deletes it and confirms the prompt.
        Screens.tap(album.modeBtn);
        Screens.tap(AlbumJobsTest.cell(album, 0).itemView);
        Screens.tap(album.deleteBtn);
        Screens.tap(act.getPromitView().okButton);
        // the drone's card drops the photo and the list read again shows it gone, the video stays
        await(() -> sim.photos.isEmpty() && album.adapter.getTotalCount() == 1);
        // The photo tab is now empty, while the total still counts the video that remains.
        assertEquals(0, album.adapter.getCurrentCount());
        assertEquals(1, sim.videos.size());
    }

    @Test
    public void noCardTipSaysSo() throws Exception {
        sim.card = false;                                   // a drone without a card
        ActHome act = HomeJobsTest.start();
        FrgmAlbum album = AlbumJobsTest.openAlbum(act);
        // Waits on valid options rather than present, as openCard would, since here the drone has
        // no card.
        await(() -> pm.isConnected() && CameraController.getInstance().getPendingFlags() == 0 && pm.getOptions().valid);
        await(() -> album.sdCardBtn.getVisibility() == View.VISIBLE);
        Screens.tap(album.sdCardBtn);
        // With no card, tapping the button gives the SdOffLine toast instead of opening a list.
        assertEquals(act.getString(R.string.SdOffLine), ShadowToast.getTextOfLatestToast());
    }
}
