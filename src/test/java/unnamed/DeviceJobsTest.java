package unnamed;

import static com.activity.ctrl.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.activity.home.ActHome;

import drone.DroneSim;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device jobs through PlayerManager that no screen test reaches, against the stand-in drone on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    DroneSim sim;
    PlayerManager pm;
    Context ctx;
    ActivityController<ActHome> home;

    @Before
    public void setUp() throws Exception {
        sim = new DroneSim(8080, 9001, 8001, 18554);
        sim.start();
        ctx = RuntimeEnvironment.getApplication();
        pm = PlayerManager.getInstance();
        home = Robolectric.buildActivity(ActHome.class).setup();   // the app as the launcher starts it
        await(() -> pm.getState() == CameraDevice.CmdResult.Ed);   // links by itself
    }

    @After
    public void tearDown() throws Exception {
        home.pause().stop().destroy();
        sim.stop();
        await(() -> SdCardManager.getInstance().state != CameraDevice.CmdResult.Ed);
    }

    @Test
    public void statusPollAndTimeSync() throws Exception {
        await(() -> CameraController.getInstance().getPendingFlags() == 0 && pm.getOptions().valid);
        assertTrue(sim.lastTime.startsWith(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
        CameraDevice.DeviceStatus st = pm.getOptions();
        assertTrue(st.present);
        assertEquals(8L * 1024 * 1024 * 1024, st.totalBytes);
        assertTrue(pm.isDualBand() || SdCardManager.getInstance().isDualBand());
        assertTrue(SdCardManager.getInstance().hasPtz());
    }

    @Test
    public void mediaAttributesAndSettings() throws Exception {
        await(() -> pm.getSourceInfo().hasInit);
        assertEquals(0, pm.setParam(CameraDevice.CmdCallback.eBrightness, 77) > 0 ? 0 : 1);
        await(() -> sim.media.getInt("brightness") == 77 && pm.getSourceInfo().brightness == 77);
        pm.setParam(CameraDevice.CmdCallback.eEffSunny, 1);
        await(() -> pm.getSourceInfo().effect3);
        assertEquals(77, sim.media.getInt("brightness"));   // untouched fields are sent as -1 and kept
        pm.setParam(CameraDevice.CmdCallback.eSharpness, 30);
        await(() -> sim.media.getInt("sharpness") == 30);
    }

    @Test
    public void sdSpaceFileListsDownloadDeleteFormat() throws Exception {
        sim.takePicture();
        sim.takePicture();
        sim.setRecording(true);
        sim.setRecording(false);
        final String photo = sim.photos.keySet().iterator().next();
        pm.setTransferMode(0);
        // asked once the status poll is quiet: a list record read between two JSON replies is dropped
        await(() -> CameraController.getInstance().getPendingFlags() == 0);
        assertTrue(pm.requestFileList(3) > 0);
        await(() -> pm.getTracks().get(0).getFiles().size() == 3);
        // photos are fetched to the album folder: preview, then the whole file with progress
        final MediaFile file = find(photo);
        await(() -> file.downloadState == 2);
        assertEquals(1f, file.progress, 0f);
        assertTrue(file.fullPath.startsWith(FileUtils.getDirPath(ctx, "SkyCam SD")));
        assertTrue(Arrays.equals(sim.photos.get(photo), Files.readAllBytes(new File(file.fullPath).toPath())));
        assertTrue(new File(file.getPreviewSize()).length() > 0);

        pm.deleteFile(photo, CameraController.FILE_TYPE_SD_PHOTO);
        await(() -> !sim.photos.containsKey(photo));
        pm.formatSdCard();
        await(() -> sim.photos.isEmpty() && sim.videos.isEmpty());
        sim.takePicture();   // an empty list is never sent on, so the card gets one new photo
        final String next = sim.photos.keySet().iterator().next();
        pm.requestFileList(3);
        await(() -> {
            int photos = 0;
            for (MediaFile f : pm.getTracks().get(0).getFiles()) photos += f.getPhotoFlag();
            return photos == 1 && find(next) != null;
        });
    }

    MediaFile find(String name) {
        for (MediaFile f : pm.getTracks().get(0).getFiles()) if (f.name.equals(name)) return f;
        return null;
    }
}
