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
}
