package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FlyControllerTest {

    private static byte[] frame(int... bytes) {
        byte[] data = new byte[bytes.length + 1];
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
            if (i > 0) sum += bytes[i] & 0xFF;
        }
        data[bytes.length] = (byte) sum;
        return data;
    }

    private final List<FlyController.FlyInfo> infos = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();

    private FlyController listened() {
        FlyController c = new FlyController(255.0F, 63.0F, 32.0F, 2);
        c.flyInfoListener = (controller, info) -> infos.add(info);
        c.keyListener = new FlyController.KeyListener() {
            @Override
            public void onPhotoKey(byte value) {
                keys.add("photo" + value);
            }

            @Override
            public void onRecordKey(byte value) {
                keys.add("record" + value);
            }
        };
        return c;
    }

    @Test
    public void packetScalesSticksTrimsAndFlagsWithChecksum() {
        FlyController c = new FlyController(255.0F, 63.0F, 32.0F, 2);
        c.roll = 0.5F;
        c.pitch = 1.3F;
        c.throttle = -0.2F;
        c.yaw = 0.25F;
        c.trimAile = c.getTrimCenter() / 63.0F;
        c.trimElev = 1.0F;
        c.takeOff = true;
        c.headless = true;
        c.udrl = true;
        c.record = true;
        c.active = true;
        c.paused = true;
        c.speed = 3;
        c.flipDir = -2;
        byte[] p = c.buildPacket();
        assertEquals(17, p.length);
        assertEquals(0x66, p[0]);
        assertEquals(17, p[1]);
        assertEquals(128, p[2] & 0xFF);
        assertEquals(255, p[3] & 0xFF);
        assertEquals(0, p[4] & 0xFF);
        assertEquals(64, p[5] & 0xFF);
        assertEquals(32, p[8] & 0xFF);
        assertEquals(63, p[9] & 0xFF);
        assertEquals(0x91, p[10] & 0xFF);
        assertEquals(0x16, p[11] & 0xFF);
        assertEquals(3, p[12]);
        assertEquals(-2, p[13]);
        int sum = 0;
        for (int i = 1; i < 16; i++) sum += p[i] & 0xFF;
        assertEquals(sum & 0xFF, p[16] & 0xFF);
    }

    @Test
    public void statusFrameGivesFlyInfoAndCaps() {
        FlyController c = listened();
        assertFalse(c.hasRecentData(2000L));
        c.parseData(frame(0x88, 1, 9, 2, 3, 0x05, 0x07, 2));
        assertEquals(1, infos.size());
        FlyController.FlyInfo info = infos.get(0);
        assertEquals(3, info.speed);
        assertTrue(info.headless);
        assertFalse(info.photoKey);
        assertTrue(info.recording);
        assertTrue(info.isFlying());
        assertTrue(info.isLocked());
        assertTrue(info.udrlState);
        assertTrue(c.caps.supportsGyro() && c.caps.supportsLock());
        assertTrue(c.caps.isLowVoltage());
        assertEquals(0xFFFF0000, c.caps.getTipColor());
        assertTrue(c.hasRecentData(2000L));

        c.parseData(frame(0x88, 1, 9, 0, 0, 0, 0, 1));
        assertFalse(infos.get(1).isFlying());
        assertFalse(infos.get(1).udrlState);
        assertEquals(0xFFFF8800, c.caps.getTipColor());
    }

    @Test
    public void keyFramesGoToKeyListener() {
        FlyController c = listened();
        c.parseData(frame(0x88, 2, 6, 1, 5));
        c.parseData(frame(0x88, 2, 6, 2, 1));
        assertEquals("[photo5, record1]", keys.toString());
        assertTrue(infos.isEmpty());
    }

    @Test
    public void badFramesAreDropped() {
        FlyController c = listened();
        byte[] good = frame(0x88, 1, 9, 1, 0, 0, 0, 0);
        byte[] badSum = good.clone();
        badSum[8]++;
        c.parseData(badSum);
        byte[] badHeader = good.clone();
        badHeader[0] = (byte) 0xAA;
        c.parseData(badHeader);
        c.parseData(frame(0x88, 1, 10, 1, 0, 0, 0, 0));
        c.parseData(new byte[]{(byte) 0x88});
        c.parseData(null);
        assertTrue(infos.isEmpty());
        assertFalse(c.hasRecentData(2000L));
        c.parseData(good);
        assertEquals(1, infos.size());
    }
}
