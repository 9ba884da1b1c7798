package unnamed;

/**
 * Stick packet and telemetry codec of the drone without GPS (the GPS drone uses FlightProtocol).
 * <p>
 * Control packet, app to drone, 17 bytes: [0] 0x66, [1] length, [2..7] roll, pitch, throttle,
 * yaw, channel5, channel6 (0..1 scaled to 0..stickScale, centre 0.5 gives 128 for 255), [8..9]
 * trimAile, trimElev (0..1 scaled to 0..trimMax), [10] bit0 takeOff, 1 land, 2 stop, 3 flip,
 * 4 headless, 5 gyroCheck, 6 lock, 7 udrl, [11] bit0 photo, 1 record, 2 active, 3 extraFlag,
 * 4 paused, 5 reservedFlag1, 6 reservedFlag2, [12] speed | reservedMode << 4, [13] flipDir
 * (signed), [14..15] reservedValue1, reservedValue2, [16] checksum.
 * <p>
 * Telemetry frame, drone to app: [0] 0x88, [1] type, [2] length, payload, last byte checksum.
 * Type 1 status (9 bytes): [3] flyState (0 landed, 1 flying, 2 flying and locked), [4] speed,
 * [5] bit0 headless, 1 photo key held, 2 recording, [6] caps bit0 gyro, 1 udrl, 2 lock, [7]
 * voltage (0 ok, 1 low, 2 very low). Type 2 key (6 bytes): [3] key (1 photo, 2 record), [4] value.
 * <p>
 * Checksum of both: sum of every byte from [1] up to the checksum, low 8 bits.
 */
public class FlyController {
    public static final byte CTRL_HEADER = 0x66;
    public static final byte INFO_HEADER = (byte) 0x88;
    public static final int CTRL_LENGTH = 17;
    public static final int TYPE_STATUS = 1;
    public static final int TYPE_KEY = 2;
    public static final int STATUS_LENGTH = 9;
    public static final int KEY_LENGTH = 6;
    public static final int KEY_PHOTO = 1;
    public static final int KEY_RECORD = 2;

    public interface FlyInfoListener {
        void onFlyInfo(FlyController controller, FlyInfo info);
    }

    public interface KeyListener {
        void onPhotoKey(byte value);

        void onRecordKey(byte value);
    }

    /**
     * One status frame of the drone.
     */
    public static class FlyInfo {
        public int speed = 0;
        public boolean headless = false;
        public boolean udrlState = false;
        public boolean photoKey = false;
        public boolean recording = false;
        public int flyState = 0;

        public boolean isFlying() {
            return flyState == 1 || flyState == 2;
        }

        public boolean isLocked() {
            return flyState == 2;
        }

        public void copyFrom(FlyInfo info) {
            speed = info.speed;
            headless = info.headless;
            udrlState = info.udrlState;
            photoKey = info.photoKey;
            recording = info.recording;
            flyState = info.flyState;
        }
    }

    /**
     * What the drone reported it can do, from the last status frame.
     */
    public static class Caps {
        public int flags = 0;
        public int voltage = 0;

        public boolean supportsGyro() {
            return (flags & 1) != 0;
        }

        public boolean supportsUdrl() {
            return (flags & 2) != 0;
        }

        public boolean supportsLock() {
            return (flags & 4) != 0;
        }

        public boolean isLowVoltage() {
            return voltage > 0;
        }

        // Red when the voltage is very low, orange when it is only low
        public int getTipColor() {
            return voltage >= 2 ? 0xFFFF0000 : 0xFFFF8800;
        }
    }

    public float yaw = 0.5F;
    public float throttle = 0.5F;
    public float pitch = 0.5F;
    public float roll = 0.5F;
    public float channel5 = 0.5F;
    public float channel6 = 0.5F;
    public float trimAile = 0.5F;
    public float trimElev = 0.5F;
    public boolean takeOff, land, stop, flip, headless, gyroCheck, active, lock, photo, record, udrl;
    public boolean extraFlag, paused, reservedFlag1, reservedFlag2;
    public int speed, flipDir, reservedMode, reservedValue1, reservedValue2;

    public final Caps caps = new Caps();
    public FlyInfoListener flyInfoListener = null;
    public KeyListener keyListener = null;
    public long lastDataTime = 0L;

    public final float stickScale;
    public final float trimMax;
    public final float trimCenter;
    public final int speedLevels;

    public FlyController(float stickScale, float trimMax, float trimCenter, int speedLevels) {
        this.stickScale = stickScale;
        this.trimMax = trimMax;
        this.trimCenter = trimCenter;
        this.speedLevels = speedLevels;
    }

    public int getSpeedLevels() {
        return speedLevels;
    }

    /**
     * The trim centre in trim steps (0..trimMax), e.g. 32 of 63.
     */
    public float getTrimCenter() {
        return trimCenter;
    }

    public boolean hasRecentData(long ms) {
        return lastDataTime != 0L && System.currentTimeMillis() - lastDataTime < ms;
    }

    private static int scale(float value, float max) {
        float v = value < 0.0F ? 0.0F : (value > 1.0F ? 1.0F : value);
        return Math.round(v * max);
    }

    private static int bit(boolean b, int n) {
        return b ? (1 << n) : 0;
    }

    private static int checksum(byte[] data, int end) {
        int sum = 0;
        for (int i = 1; i < end; i++) {
            sum += data[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    public byte[] buildPacket() {
        byte[] data = new byte[CTRL_LENGTH];
        data[0] = CTRL_HEADER;
        data[1] = CTRL_LENGTH;
        data[2] = (byte) scale(roll, stickScale);
        data[3] = (byte) scale(pitch, stickScale);
        data[4] = (byte) scale(throttle, stickScale);
        data[5] = (byte) scale(yaw, stickScale);
        data[6] = (byte) scale(channel5, stickScale);
        data[7] = (byte) scale(channel6, stickScale);
        data[8] = (byte) scale(trimAile, trimMax);
        data[9] = (byte) scale(trimElev, trimMax);
        data[10] = (byte) (bit(takeOff, 0) | bit(land, 1) | bit(stop, 2) | bit(flip, 3)
                | bit(headless, 4) | bit(gyroCheck, 5) | bit(lock, 6) | bit(udrl, 7));
        data[11] = (byte) (bit(photo, 0) | bit(record, 1) | bit(active, 2) | bit(extraFlag, 3)
                | bit(paused, 4) | bit(reservedFlag1, 5) | bit(reservedFlag2, 6));
        data[12] = (byte) ((speed & 0x0F) | ((reservedMode & 0x0F) << 4));
        data[13] = (byte) flipDir;
        data[14] = (byte) reservedValue1;
        data[15] = (byte) reservedValue2;
        data[16] = (byte) checksum(data, CTRL_LENGTH - 1);
        return data;
    }

    /**
     * Frames with a wrong header, length or checksum are dropped. A status frame updates caps and
     * goes to flyInfoListener; a key frame goes to keyListener.
     */
    public void parseData(byte[] data) {
        if (data == null || data.length < 4 || data[0] != INFO_HEADER || (data[2] & 0xFF) != data.length
                || (data[data.length - 1] & 0xFF) != checksum(data, data.length - 1)) {
            return;
        }
        int type = data[1];
        if (type == TYPE_STATUS && data.length == STATUS_LENGTH) {
            lastDataTime = System.currentTimeMillis();
            FlyInfo info = new FlyInfo();
            info.flyState = data[3] & 0xFF;
            info.speed = data[4] & 0xFF;
            info.headless = (data[5] & 1) != 0;
            info.photoKey = (data[5] & 2) != 0;
            info.recording = (data[5] & 4) != 0;
            caps.flags = data[6] & 0xFF;
            caps.voltage = data[7] & 0xFF;
            info.udrlState = caps.supportsUdrl();
            FlyInfoListener l = flyInfoListener;
            if (l != null) {
                l.onFlyInfo(this, info);
            }
        } else if (type == TYPE_KEY && data.length == KEY_LENGTH) {
            lastDataTime = System.currentTimeMillis();
            KeyListener l = keyListener;
            if (l == null) {
                return;
            }
            if (data[3] == KEY_PHOTO) {
                l.onPhotoKey(data[4]);
            } else if (data[3] == KEY_RECORD) {
                l.onRecordKey(data[4]);
            }
        }
    }
}
