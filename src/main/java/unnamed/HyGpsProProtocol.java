/*
 * Encodes outgoing control packets for a remote device and decodes its reply frames into public
 * state fields. Each frame has a header byte, a command byte, a payload length, the payload and a
 * trailing XOR checksum, and computeChecksum serves both directions. parsePacket checks an
 * incoming frame and routes its payload to one parser per command. Each parser unpacks
 * little-endian bit fields into the fields and then calls infoListener or updateListener.
 * buildAroundPacket, buildRangePacket and buildConfigPacket each store the callback they are
 * given, so a reply parsed before its builder has run finds no listener.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Extends BaseController, whose channel, trim and flag fields buildStatusPacket packs; each
 * accepted frame overwrites the matching public fields in place.
 */
public class HyGpsProProtocol extends BaseController {
    // Protocol command IDs.
    public static final byte CMD_POWER = 0x0B;
    public static final byte CMD_LOCATION = 0x02;
    /**
     * No fields are decoded for this ID: parsePacket passes the first payload byte to
     * firstByteListener, which buildAroundPacket installs.
     */
    public static final byte CMD_RESP_SIGNAL = (byte)0x83;
    public static final byte CMD_JOYSTICK = 0x05;
    public static final byte CMD_GPS_AROUND = 0x03;
    public static final byte CMD_GPS_RANGE = 0x04;
    public static final byte CMD_STATUS = 0x01;
    public static final byte CMD_CONFIG = 0x0A;
    public static final byte CMD_SETTINGS = 0x06;
    // Parser command IDs.
    public static final byte CMD_LINK_INFO = 0x7D;
    public static final byte CMD_LINK_ACK = 0x7E;
    public static final byte CMD_RESP_EMPTY = (byte)0x8D;
    public static final byte CMD_RESP_DEVICE_NAME = (byte)0xFE;
    public static final byte CMD_RESP_STATUS_C = (byte)0x9C;
    public static final byte CMD_RESP_STATUS_B = (byte)0x8F;
    public static final byte CMD_RESP_INFO = (byte)0x8A;
    public static final byte CMD_RESP_GPS_INFO = (byte)0x8E;
    /**
     * The first payload byte of this reply goes to secondByteListener, which buildRangePacket
     * installs.
     */
    public static final byte CMD_RESP_RANGE = (byte)0x84;
    public static final byte CMD_RESP_POSITION = (byte)0x8C;
    public static final byte CMD_RESP_ATTITUDE = (byte)0x8B;
    public static final byte CMD_RESP_UNUSED = (byte)0xFD;
    public static final int SUB_LEN = 2;
    /**
     * MAX_U8, MAX_6BIT, MAX_5BIT and SUB_LEN reach this file's code only through the
     * BaseController constructor.
     */
    public static final float MAX_U8  = 0xFF;
    public static final float MAX_6BIT = 63f;
    public static final float MAX_5BIT = 32f;

    // registered data listener.
    public ByteListener firstByteListener = null;
    public ByteListener secondByteListener = null;
    /**
     * Called at the end of parseInfo after all info fields are stored; buildConfigPacket replaces
     * it with its own callback.
     */
    public InfoListener infoListener = null;
    /**
     * Called after each attitude, position, GPS, status B, status C and device-name frame; this
     * class never assigns it, so callers set the public field directly.
     */
    public UpdateListener updateListener = null;

    public interface InfoListener {
        public void onInfo(HyGpsProProtocol protocol);
    }

    public interface UpdateListener {
        public void onUpdate(HyGpsProProtocol protocol);
    }

    /**
     * called when data available.
     * @param value data value.
     */
    public interface ByteListener {
        /**
         * value is the raw signed first payload byte; a listener that wants 0 to 255 has to mask
         * it with 0xFF.
         */
        public void onByte(HyGpsProProtocol protocol, byte value);
    }

    public interface EventListener {
        public void onEvent(HyGpsProProtocol protocol);
    }

    // Parsed info fields
    public String deviceName = "";
    /**
     * maxRange and minRange keep their defaults of 5000 and 500 until the first info frame.
     */
    public float maxRange = DEFAULT_MAX_RANGE;
    // Fence values the app last sent (buildConfigPacket); the drone does not report them
    public float radius = 0f;
    public float returnHeight = 0f;
    public float minRange = DEFAULT_MIN_RANGE;
    public int batteryLevel = 0;
    public int satelliteCount = 0;
    public float roll = 0;
    public float pitch = 0;
    public float yaw = 0;
    /**
     * The eight validity flags start true, so isUnhealthy reports false until an attitude frame
     * clears a bit.
     */
    public boolean gpsValid = true;
    public boolean compassValid = true;
    public boolean imuValid = true;
    public boolean baroValid = true;
    public boolean magValid = true;
    public boolean visionValid = true;
    public boolean flowValid = true;
    public boolean lidarValid = true;
    public int flightMode = 0;
    public int headingTenth = 0;
    public int gpsFixType = 0;
    public boolean airborne = false;
    public boolean returnHome = false;
    /**
     * -1 means no GPS or status frame has been parsed yet; decoded values are 10 bits, 0 to 1023.
     */
    public int timeStamp = -1;
    public int voltage = 0;
    public boolean armed = false;
    public int motorState = 0;
    public int throttleMode = 0;
    public int systemStatus = 0;
    public boolean ready = false;
    public boolean sensorFault = false;
    public boolean lowBattery = false;
    public boolean calibrated = false;
    public boolean dataLinked = false;
    /**
     * -1 until the first attitude frame, then 0 to 31.
     */
    public int channelIndex = -1;
    public int frameCount = 0;
    public int rssi = 0;
    public int sensorMode = 0;
    public int sensorState = 0;
    public float altitude = 0;
    public float speed = 0;
    public float climbRate = 0;
    public float temperature = 0;
    public boolean commandAck = false;
    public boolean useSpeedOverride = false;
    public float overrideSpeed = 0;
    public int gpsAccuracy = 0;
    public int gpsSeconds = 0;
    public boolean altValid = false;
    public int pulse = 0;
    public boolean sensorAlarm = false;
    public boolean sensorWarning = false;
    public boolean sensorError = false;
    public boolean ledOn = false;
    public boolean beepOn = false;
    public boolean alarmOn = false;
    public boolean lockOn = false;
    public int rollTrim = 0;
    public boolean remoteOn = false;
    public boolean pendingRead = false;
    public boolean resetFlag = false;
    public String deviceSerial = "";
    public int batteryPercent = 0;
    /**
     * 0 means nothing has been accepted yet, which getElapsedSinceRx relies on.
     */
    public long lastRxTime = 0;          // System.currentTimeMillis of last RX packet
    public int lastSequence = -1;
    public int sequence = 0;
    public double latitude = 0.0;
    public double longitude = 0.0;
    /**
     * Packed airborne and returnHome from the last attitude frame, airborne in bit 8; -1 means
     * none yet.
     */
    public int lastFlags = -1;
    public boolean pendingQuery = false;
    public boolean pendingAck = false;
    // error code.
    public int errorCode = 0;

    // protocol static fields.
    public static final double COORD_SCALE = 10000000.0f;
    public static final float DEFAULT_MAX_RANGE = 5000f;
    public static final float DEFAULT_HALF = 50f;
    public static final float DEFAULT_SMALL = 20f;
    public static final float DEFAULT_TENTHS = 10f;
    public static final float DEFAULT_MIN_RANGE = 500f;
    public static final float ZERO_LIMIT = 0f;
    public static final String TAG = "HyGpsPro";
    public static final byte ERR_CODE = -0x10;
    /**
     * 0x68 leads every outgoing packet; incoming frames must start with RESP_HEADER, 0x58, or
     * parsePacket rejects them.
     */
    public static final byte HEADER = 104;
    public static final byte RESP_HEADER = 88;

    public HyGpsProProtocol() {
        super(MAX_U8, MAX_6BIT, MAX_5BIT, SUB_LEN);
    }

    /**
     * check if unhealthy.
     */
    public boolean isUnhealthy() {
        // True when any of the vision, flow or lidar bits (attitude byte 6, bits 5 to 7) is clear;
        // the other five validity bits do not count.
        return !isVisionValid()
                || !isFlowValid()
                || !isLidarValid();
    }

    // Mode getters (for callers to inspect current states)
    public boolean getThrottleModeFlag() {
        // Returns the armed bit (attitude byte 9, bit 0).
        return armed;
    }
    public boolean isStandby() {
        // systemStatus is the 4-bit value from parseAttitude; only 4 counts as standby and only 2
        // as initializing.
        return systemStatus == 4;
    }
    public boolean isInitializing() {
        return systemStatus == 2;
    }

    public boolean isUseSpeedOverride() {
        return useSpeedOverride;
    }
    public float getSpeedValue() {
        // While the latest status B or C frame has useSpeedOverride set, the override value wins
        // over the speed from parsePosition.
        return useSpeedOverride ? overrideSpeed : speed;
    }

    @Override
    public int parsePacket(byte[] recvData) {
        // Frame layout: [0] RESP_HEADER, [1] command, [2] payload length n, [3..n+2] payload,
        // [n+3] checksum, so even an empty payload needs 4 bytes. Returns -1 for shape errors, -2
        // for a checksum mismatch and 0 otherwise.
        if ((recvData == null) || (recvData.length < 4)) {
            return -1;
        }
        // The length byte is read as a signed byte, so only payload lengths 0 to 127 can match;
        // for example n = 12 needs a 16-byte array.
        if (recvData.length != (recvData[2] + 4)) {
            return -1;
        }
        if (recvData[0] != RESP_HEADER) {
            return -1;
        }
        // computeChecksum skips index 0 and the last slot, so the received checksum is compared
        // with the XOR of the bytes between them.
        if (computeChecksum(recvData) != recvData[recvData.length - 1]) { // checksum check.
            return -2;
        }
        // packet length.
        int packetLen = recvData[2];
        byte[] payloadBytes = new byte[packetLen];
        // mark receive timestamp.
        lastRxTime = System.currentTimeMillis();
        // copy payload data.
        System.arraycopy(recvData, 3, payloadBytes, 0, packetLen);
        // Unknown IDs, CMD_RESP_UNUSED among them, fall to default and still return 0; each parser
        // checks its own minimum payload size and returns without change if it is short.
        switch (recvData[1]) { // command type.
            case CMD_RESP_INFO:
                parseInfo(payloadBytes);
                break;
            case CMD_RESP_POSITION:
                parsePosition(payloadBytes);
                break;
            case CMD_RESP_ATTITUDE:
                parseAttitude(payloadBytes);
                break;
            case CMD_RESP_EMPTY:
                parseEmpty(payloadBytes);
                break;
            case CMD_RESP_DEVICE_NAME:
                parseDeviceName(payloadBytes);
                break;
            case CMD_RESP_STATUS_C:
                parseStatusC(payloadBytes);
                break;
            case CMD_RESP_STATUS_B:
                parseStatusB(payloadBytes);
                break;
            case CMD_RESP_GPS_INFO:
                parseGpsInfo(payloadBytes);
                break;
            case CMD_RESP_SIGNAL:
                dispatchFirstByte(payloadBytes);
                break;
            case CMD_RESP_RANGE:
                dispatchSecondByte(payloadBytes);
                break;
            default:
                break;
        }
        return 0;
    }

    public void parseEmpty(byte[] payloadBytes) {

    }

    public void dispatchFirstByte(byte[] payloadBytes) {
        // An empty payload or a missing listener drops the frame without any state change.
        if ((payloadBytes != null) && (payloadBytes.length >= 1)) {
            if (this.firstByteListener != null) {
                firstByteListener.onByte(this, payloadBytes[0]);
            }
        }
    }

    public void dispatchSecondByte(byte[] payloadBytes) {
        if ((payloadBytes != null) && (payloadBytes.length >= 1)) {
            if (this.secondByteListener != null) {
                secondByteListener.onByte(this, payloadBytes[0]);
            }
        }
    }

    public void parseInfo(byte[] payloadBytes) {
        // Layout: bytes 0-7 device name, then minRange 10 bits (byte 8 plus the low 2 bits of byte
        // 9), maxRange 12 bits (byte 9 bits 2-7 plus the low 6 of byte 10), batteryLevel 8 bits
        // (byte 10 bits 6-7 plus the low 6 of byte 11).
        int targetLen = 12;
        if ((payloadBytes == null) || (payloadBytes.length < targetLen)) {
            return;
        }
        // Decoded with the platform default charset; zero padding stays in the string.
        deviceName = new String(payloadBytes, 0, 8);
        int idx = 0;
        int bite = (payloadBytes[idx + 8] & 255);
        // Example: byte 8 = 0xF4 and byte 9 = 0x01 give 0x1F4 = 500.
        minRange = (float) (bite | ((payloadBytes[idx + 9] & 3) << 8));
        int byteVal10 = payloadBytes[idx + 10];
        int byteVal9 = payloadBytes[idx + 9];
        int byteVal11 = payloadBytes[idx + 11];
        // Example: byte 9 = 0x21 and byte 10 = 0x4E give 8 | (78 << 6) = 5000; the masks with 63
        // drop the sign extension of the signed bytes.
        maxRange = ((byteVal9 >> 2) & 63) | ((byteVal10 & 63) << 6);
        int batLevel = (byteVal11 & 63) << 2;
        batteryLevel = (((byteVal10 & 0xFF) >> 6) & 3) | batLevel;
        // A 13th byte adds an 8-bit satellite count from byte 11 bits 6-7 (low) and byte 12 bits
        // 0-5 (high); a 12-byte payload resets the count to 0.
        if (payloadBytes.length > (targetLen +  0)) { // satellite count.
            satelliteCount = ((payloadBytes[targetLen] & 63) << 2) |
                    (((payloadBytes[targetLen - 1] & 0xFF) >> 6) & 3);
        } else {
            satelliteCount = 0;
        }
        // Runs after every field is stored, so the callback sees the whole frame.
        if (this.infoListener != null) {
            infoListener.onInfo(this);
        }
    }

    public void parseAttitude(byte[] payloadBytes) {
        // Fourteen bytes: pitch, roll and yaw as unsigned little-endian hundredths (bytes 0-5),
        // then packed flags. For example bytes 0x10, 0x27 give 10000, so pitch is 100.0; as
        // unsigned values the angles range from 0 to 655.35.
        int payloadLen = 14;
        if ((payloadBytes == null) || (payloadBytes.length < payloadLen)) {
            return;
        }
        // pitch angle.
        int pitchVal = payloadBytes[0] & 255;
        int rollVal = payloadBytes[1] & 255;
        int rollBit = (rollVal << 8) | pitchVal;
        this.pitch = (float)rollBit / 100.0f;
        this.roll = (float)((payloadBytes[3] & 255) << 8 | payloadBytes[2] & 255) / 100.0f;
        this.yaw = (float)((payloadBytes[5] & 255) << 8 | payloadBytes[4] & 255) / 100.0f;
        // Byte 6 holds one validity bit per sensor, from gps in bit 0 to lidar in bit 7.
        gpsValid = (payloadBytes[6] & 1) == 1;
        compassValid = (payloadBytes[6] & 2) == 2;
        imuValid = (payloadBytes[6] & 4) == 4;
        baroValid = (payloadBytes[6] & 8) == 8;
        magValid = (payloadBytes[6] & 16) == 16;
        visionValid = (payloadBytes[6] & 32) == 32;
        flowValid = (payloadBytes[6] & 64) == 64;
        lidarValid = (payloadBytes[6] & 128) == 128;
        flightMode = payloadBytes[7] & 127;
        // 7-bit heading in tenths: byte 7 bit 7 is the low bit and byte 8 bits 0-5 are the rest,
        // so 0 to 127, which getHeading turns into 0 to 12.7.
        headingTenth = (payloadBytes[8] & 63) << 1 | payloadBytes[7] >> 7 & 1;
        gpsFixType = payloadBytes[8] >> 6 & 3;
        int armInt = payloadBytes[9];
        armed = (armInt & 1) == 1;
        motorState = (armInt >> 1) & 3;  // motor
        throttleMode = (armInt >> 3) & 3;
        // 4-bit status: byte 9 bits 5-7 form the low three bits and byte 10 bit 0 the top bit. For
        // example byte 9 = 0x80 and byte 10 = 0 give 4, which isStandby reports.
        systemStatus = ((payloadBytes[10] & 1) << 3) | (armInt >> 5) & 7;
        errorCode = (payloadBytes[10] >> 1) & 7;
        // The signed shift does no harm because only bits 0-3 of the result, which are byte 10
        // bits 4-7, are tested.
        int testCode = ((int)payloadBytes[10]) >> 4;
        sensorFault = (testCode & 1) == 1;
        airborne = (testCode >> 1 & 1) == 1;
        returnHome = (testCode >> 2 & 1) == 1;
        lowBattery = (testCode >> 3 & 1) == 1;
        calibrated = (payloadBytes[11] & 1) == 1;
        dataLinked = (payloadBytes[11] >> 1 & 1) == 1;
        // Byte 11 bits 2-6, giving 0 to 31.
        channelIndex = payloadBytes[11] >> 2 & 31;
        ready = (payloadBytes[11] >> 7 & 1) == 1;
        frameCount = payloadBytes[12] & 127;
        // 2-bit value: byte 13 bit 0 is the high bit and byte 12 bit 7 the low bit.
        rssi = (payloadBytes[13] & 1) << 1 | payloadBytes[12] >> 7 & 1;
        sensorMode = payloadBytes[13] >> 1 & 3;
        sensorState = payloadBytes[13] >> 3 & 3;
        // The listener fires before lastFlags is refreshed, so during the callback lastFlags still
        // holds the previous frame's value.
        if (updateListener != null) {
            updateListener.onUpdate(this);
        }
        // airborne goes to bit 8 and returnHome to bit 0, so airborne and not returning gives 256.
        int value = airborne ? 1 : 0;
        int statusFlags = value << 8 | (returnHome ? 1 : 0);
        if (lastFlags != statusFlags) {
            lastFlags = statusFlags;
        }
    }

    public void parsePosition(byte[] payloadBytes) {
        // Thirteen bytes: latitude, then longitude, as signed little-endian 32-bit integers in
        // units of 1e-7 degree, then altitude, speed, climb rate and temperature.
        int targetLen = 13;
        if ((payloadBytes == null) || (payloadBytes.length < targetLen)) {
            return;
        }
        int latRawInt = payloadBytes[0] & 255;
        // Shifting byte 3 into bit 24 lets int overflow supply the sign; raw 125000000 gives 12.5
        // and raw 0xFFFFFFFF gives -0.0000001.
        latRawInt = ((latRawInt | ((payloadBytes[1] & 255) << 8)) | ((payloadBytes[2] & 255) << 16)) | ((payloadBytes[3] & 255) << 24);
        this.latitude = latRawInt / COORD_SCALE;
        int longRawInt = payloadBytes[4] & 255;
        this.longitude = (((longRawInt | ((payloadBytes[5] & 255) << 8)) | ((payloadBytes[6] & 255) << 16)) | ((payloadBytes[7] & 255) << 24)) / COORD_SCALE;
        // 12-bit altitude from byte 8 and the low nibble of byte 9, offset by 1000 and in tenths:
        // raw 1250 gives 25.0 and raw 0 gives -100.0.
        int bit = ((payloadBytes[8] & 255) | ((payloadBytes[9] & 15) << 8)) - 1000;
        this.altitude = (float) bit / 10.0f;
        // Speed has 13 bits: byte 9's high nibble at the bottom, byte 10 in the middle and byte 11
        // bit 0 at bit 12, all in tenths, so the top value is 819.1.
        bit = (payloadBytes[10] & 255) << 4 | ((payloadBytes[9] & 255) >> 4) & 15;
        this.speed = (float)(((payloadBytes[11] & 1) << 12) | bit) / 10.0f;
        // Byte 11 bits 1-7 give 0 to 127, so the climb rate decoded here ranges from 0.0 to 12.7.
        int climbRateBits = payloadBytes[11] >> 1 & 127;
        this.climbRate = (float)climbRateBits / 10.0f;
        // The signed byte in tenths, so -12.8 to 12.7.
        this.temperature = (float)payloadBytes[12] / 10.0f;
        if (this.updateListener != null) {
            this.updateListener.onUpdate(this);
        }
    }

    public void parseGpsInfo(byte[] payloadBytes) {
        // Four bytes hold three fields back to back: timeStamp 10 bits, gpsAccuracy 12 bits
        // (hundredths, see getGpsAccuracy) and gpsSeconds 10 bits. Both status parsers start with
        // the same layout. Example: byte 0 = 0x10 and byte 1 = 0x05 give timeStamp 272 and put 1
        // in the low accuracy bits.
        if ((payloadBytes == null) || (payloadBytes.length < 4)) {
            return;
        }
        int firstByte = payloadBytes[0] & 255;
        this.timeStamp = firstByte | ((payloadBytes[1] & 3) << 8);
        firstByte = payloadBytes[2] & 63;
        this.gpsAccuracy = (firstByte << 6) | ((payloadBytes[1] & 255) >> 2 & 63);
        firstByte = (payloadBytes[3] & 255) << 2;
        this.gpsSeconds = firstByte | ((payloadBytes[2] & 255) >> 6) & 3;
        if (this.updateListener != null) {
            this.updateListener.onUpdate(this);
        }
    }

    public void parseStatusB(byte[] payloadBytes) {
        // Bytes 0-3 match parseGpsInfo; byte 4 gives altValid (bit 0) and a 7-bit voltage, and
        // bytes 5-6 give the override flag and a 13-bit overrideSpeed.
        int targetLen = 8;
        if ((payloadBytes == null) || (payloadBytes.length < targetLen)) {
            return;
        }
        int firstByte = payloadBytes[0] & 255;
        this.timeStamp = (payloadBytes[1] & 3) << 8 | firstByte;
        this.gpsAccuracy = ((payloadBytes[2] & 63) << 6) | ((payloadBytes[1] & 255) >> 2 & 63);
        firstByte = (payloadBytes[3] & 255) << 2;
        this.gpsSeconds = firstByte | ((payloadBytes[2] & 255) >> 6) & 3;
        this.altValid = (payloadBytes[4] & 1) == 1;
        firstByte = (payloadBytes[4] & 255) >> 1;
        this.voltage = firstByte & 127;
        this.useSpeedOverride = (payloadBytes[5] & 1) == 1;
        firstByte = (payloadBytes[6] & 63) << 7;
        // Byte 5 bits 1-7 plus byte 6 bits 0-5 shifted up 7, taken as whole units without tenths
        // scaling; byte 5 = 0x03 and byte 6 = 0x01 set the flag and give 1 | 128 = 129.
        this.overrideSpeed = (float)(firstByte | ((payloadBytes[5] & 255) >> 1) & 127);
        if (this.updateListener != null) {
            this.updateListener.onUpdate(this);
        }
    }

    public void parseStatusC(byte[] payloadBytes) {
        // Same first seven bytes as parseStatusB except that byte 4 bit 0 becomes commandAck;
        // bytes 6-9 add a 7-bit pulse, three warning bits, four switch bits, a 5-bit rollTrim and
        // three more flags.
        if ((payloadBytes == null) || (payloadBytes.length < 10)) {
            return;
        }
        int firstByte = payloadBytes[0] & 255;
        this.timeStamp = firstByte | ((payloadBytes[1] & 3) << 8);
        firstByte = (payloadBytes[2] & 63) << 6;
        this.gpsAccuracy = firstByte | ((payloadBytes[1] & 255) >> 2 & 63);
        firstByte = (payloadBytes[3] & 255) << 2;
        this.gpsSeconds = firstByte | ((payloadBytes[2] & 255) >> 6) & 3;
        this.commandAck = (payloadBytes[4] & 1) == 1;
        firstByte = (payloadBytes[4] & 255) >> 1;
        this.voltage = firstByte & 127;
        this.useSpeedOverride = (payloadBytes[5] & 1) == 1;
        firstByte = (payloadBytes[6] & 63) << 7;
        this.overrideSpeed = (float)(firstByte | ((payloadBytes[5] & 255) >> 1) & 127);
        firstByte = (payloadBytes[7] & 31) << 2;
        // Byte 6 bits 6-7 are the low bits and byte 7 bits 0-4 the high bits, so 0 to 127.
        this.pulse = firstByte | ((payloadBytes[6] & 255) >> 6) & 3;
        this.sensorAlarm = (payloadBytes[7] >> 5 & 1) == 1;
        this.sensorWarning = (payloadBytes[7] >> 6 & 1) == 1;
        this.sensorError = (payloadBytes[7] >> 7 & 1) == 1;
        this.ledOn = (payloadBytes[8] & 1) == 1;
        this.beepOn = (payloadBytes[8] >> 1 & 1) == 1;
        this.alarmOn = (payloadBytes[8] >> 2 & 1) == 1;
        this.lockOn = (payloadBytes[8] >> 3 & 1) == 1;
        firstByte = (payloadBytes[9] & 1) << 4;
        // Byte 8's high nibble holds the low four bits and byte 9 bit 0 the fifth, so 0 to 31.
        this.rollTrim = firstByte | (payloadBytes[8] >> 4) & 15;
        this.remoteOn = (payloadBytes[9] >> 1 & 1) == 1;
        this.pendingRead = (payloadBytes[9] >> 2 & 1) == 1;
        this.resetFlag = (payloadBytes[9] >> 3 & 1) == 1;
        if (this.updateListener != null) {
            this.updateListener.onUpdate(this);
        }
    }

    public void parseDeviceName(byte[] payloadBytes) {
        // 25 bytes: two 12-byte strings in the platform default charset, then an unsigned battery
        // percent. This name overwrites the 8-byte one from parseInfo, so whichever frame came
        // last wins.
        if ((payloadBytes == null) || (payloadBytes.length < 25)) {
            return;
        }
        this.deviceName = new String(payloadBytes, 0, 12);
        this.deviceSerial = new String(payloadBytes, 12, 12);
        this.batteryPercent = payloadBytes[24] & 255;
        if (this.updateListener != null) {
            this.updateListener.onUpdate(this);
        }
    }

    public byte[] getPadBytes() {
        return null;
    }

    @Override
    public byte[] buildStatusPacket() {
        // Builds a 17-byte frame with 13 payload bytes from the BaseController control state; each
        // value is masked or cast into a fixed bit range, so out-of-range inputs lose their high
        // bits.
        int ctrl0 = 0, aux0, metrics;
        int value0 = encodeTrim(channel1Trim);
        int value1 = encodeTrim(channel2Trim);
        int bits0 = byte11Value;
        int bits1 = byte13Value;
        int bits2 = byte14Value;
        byte[] statusPkt = new byte[17];
        statusPkt[ctrl0 + 0] = HEADER;
        statusPkt[ctrl0 + 1] = CMD_STATUS;
        statusPkt[ctrl0 + 2] = 13;
        // Only channel3 passes false as the last encodeChannel argument.
        statusPkt[ctrl0 + 3] = (byte)encodeChannel(channel1, channel1Trim, 1, true);
        statusPkt[ctrl0 + 4] = (byte)encodeChannel(channel2, channel2Trim, 1, true);
        statusPkt[ctrl0 + 5] = (byte)encodeChannel(channel3, channel3Trim, 1, false);
        statusPkt[ctrl0 + 6] = (byte)encodeChannel(channel4, channel4Trim, 1, true);
        // Byte 7 holds the first trim code in bits 0-5 and the low 2 bits of the second; byte 8
        // takes the second code's bits 2-5 with four flags above them.
        int packed = (value0 & 63) | ((value1 & 3) << 6);
        statusPkt[ctrl0 + 7] = (byte)packed;
        aux0 = (value1 >> 2) & 15;
        int auxFlags = aux0 | (byte8Bit4State != 0 ? 16 : 0) | (byte8Bit5Flag ? 32 : 0) | (byte8Bit6Flag ? 64 : 0) | (byte8Bit7Flag ? 128 : 0);
        statusPkt[ctrl0 + 8] = (byte)auxFlags;
        metrics = (byte9Bit0Flag ? 1 : 0) | (byte9Bit1Flag ? 2 : 0) | (byte9Bit2Flag ? 4 : 0)
                | ((this.byte9Bit3Flag ? 8 : 0) | (byte9Bit4Flag ? 16 : 0))
                | ( (byte9Bit5Flag ? 32 : 0) | (byte9Bit6Flag ? 64 : 0) | (byte9Bit7Flag ? 128 : 0) );
        statusPkt[ctrl0 + 9] = (byte)metrics;
        int controlFlags = (byte10Bit0Flag ? 1 : 0)
                | (byte10Bit1Flag ? 2 : 0) | (byte10Bit2Flag ? 4 : 0) | (byte10Bit3Flag ? 8 : 0)
                | ((byte10Bits4Value & 3) << 4)
                | ((byte10Bits6Value & 3) << 6);
        statusPkt[ctrl0 + 10] = (byte)controlFlags;
        // byte11Value is a 12-bit field over three bytes: bits 0-2 here at bits 5-7, bits 3-10 in
        // byte 12, bit 11 in byte 13 bit 0.
        int stateFlags = (byte11Bit0Flag ? 1 : 0) | (byte11Bit1Flag ? 2 : 0) | (byte11Bit2Flag ? 4 : 0) | (byte11Bit3Flag ? 8 : 0) | (byte11Bit4State != 0 ? 16 : 0) | ((bits0 & 7) << 5);
        statusPkt[ctrl0 + 11] = (byte)stateFlags;
        statusPkt[ctrl0 + 12] = (byte)((bits0 >> 3) & 255);
        // byte13Value uses 12 bits: bits 0-6 fill byte 13 bits 1-7 and bits 7-11 fill byte 14 bits
        // 0-4.
        statusPkt[ctrl0 + 13] = (byte)(((bits0 >> 11) & 1) | ((bits1 & 127) << 1));
        // byte14Value uses 11 bits: bits 0-2 at the top of byte 14, bits 3-10 in all of byte 15.
        statusPkt[ctrl0 + 14] = (byte)((bits2 & 7) << 5 | (bits1 >> 7) & 31);
        statusPkt[ctrl0 + 15] = (byte)((bits2 >> 3) & 255);
        // Has to come last: computeChecksum reads indices 1 to 15, so a byte written after it
        // would not be covered.
        statusPkt[ctrl0 + 16] = (byte)computeChecksum(statusPkt);
        return statusPkt;
    }

    public byte[] getSpareBytes() {
        return null;
    }

    public byte[] getExtraBytes() {
        return null;
    }

    // Packet builders
    public byte[] buildLocationPacket(double latitude, double longitude) {
        // Degrees are scaled to 1e-7 units and truncated toward zero; 12.5 gives 125000000, and
        // values up to 180 still fit in the 32 bits sent.
        long latRawVal = (long)(latitude * COORD_SCALE);
        long longRawVal = (long)(longitude * COORD_SCALE);
        byte[] packet = new byte[12];
        int off = 0;
        packet[off + 0] = HEADER;
        packet[off + 1] = CMD_LOCATION;
        packet[off + 2] = (byte)(12 - 4);
        // Longitude goes first (bytes 3-6) and latitude second (bytes 7-10), the reverse of the
        // order parsePosition reads; both are little-endian.
        packet[off + 3] = (byte)(longRawVal & 255);
        packet[off + 4] = (byte)((longRawVal >> 8) & 255);
        packet[off + 5] = (byte)((longRawVal >> 16) & 255);
        packet[off + 6] = (byte)((longRawVal >> 24) & 255);
        packet[off + 7] = (byte)(latRawVal & 255);
        packet[off + 8] = (byte)((latRawVal >> 8) & 255);
        packet[off + 9] = (byte)((latRawVal >> 16) & 255);
        packet[off + 10] = (byte)((latRawVal >> 24) & 255);
        packet[off + 11] = (byte)computeChecksum(packet);
        return packet;
    }

    public byte[] buildJoystickPacket(float px, float py, int seq) {
        // Positions are clamped to 0..1 and seq to 0..255 before encoding.
        if (px < 0f) px = 0f; else if (px > 1f) px = 1f;
        if (py < 0f) py = 0f; else if (py > 1f) py = 1f;
        if (seq < 0) seq = 0; else if (seq > 255) seq = 255;
        // Maps 0..1 onto -32767..32767: 0 gives -32767, 0.5 gives 0 and 1 gives 32767; sent as
        // little-endian 16-bit two's complement.
        int valX = (int)(px * ((float)(0x7fff * 2)) - (float)0x7fff);
        int valY = (int)(py * ((float)(0x7fff * 2)) - (float)0x7fff);
        byte[] joyPkt = new byte[9];
        int off = 0;
        joyPkt[off + 0] = HEADER;
        joyPkt[off + 1] = CMD_JOYSTICK;
        joyPkt[off + 2] = (byte)(9 - 4);
        joyPkt[off + 3] = (byte)(valX & 255);
        joyPkt[off + 4] = (byte)((valX >> 8) & 255);
        joyPkt[off + 5] = (byte)(valY & 255);
        joyPkt[off + 6] = (byte)((valY >> 8) & 255);
        joyPkt[off + 7] = (byte)(seq & 255);
        joyPkt[off + 8] = (byte)computeChecksum(joyPkt);
        return joyPkt;
    }

    public byte[] buildPowerPacket(boolean enable) {
        byte[] powerPkt = new byte[12];
        int base = 0;
        powerPkt[base + 0] = HEADER;
        powerPkt[base + 1] = CMD_POWER;
        powerPkt[base + 2] = (byte)(12 - 4);
        // Only byte 3 carries data and bytes 4-10 stay zero, so enable = true gives checksum 0x0B
        // ^ 0x08 ^ 0x01 = 0x02.
        powerPkt[base + 3] = (byte)(enable ? 1 : 0);
        powerPkt[base + 4] = 0x00;
        powerPkt[base + 5] = 0x00;
        powerPkt[base + 6] = 0x00;
        powerPkt[base + 7] = 0x00;
        powerPkt[base + 8] = 0x00;
        powerPkt[base + 9] = 0x00;
        powerPkt[base + 10] = 0x00;
        powerPkt[base + 11] = (byte)computeChecksum(powerPkt);
        return powerPkt;
    }

    public byte[] buildRangePacket(double top, double left, int count,
                                   float step, float unitA, int unitB,
                                   ByteListener sink) {
        // Replaces any earlier receiver of the first byte of 0x84 replies; the packet itself is
        // only returned, not sent, here.
        secondByteListener = sink;
        // Each input is clamped to its field width: count 5 bits, step 0 to 409.5 in tenths (up to
        // 4095, 12 bits), distance 0 to 12.7 in tenths (7 bits), unitB 8 bits.
        if (count < 0) count = 0; else if (count > 31) count = 31;
        float safeStep = step < 0f ? 0f : (step > 409.5f ? 409.5f : step);
        float safeDist = unitA < 0f ? 0f : (unitA > 12.7f ? 12.7f : unitA);
        if (unitB < 0) unitB = 0; else if (unitB > 255) unitB = 255;
        long latRaw = (long)(top * COORD_SCALE);
        long lonRaw = (long)(left * COORD_SCALE);
        int stepVal = (int)(safeStep * 10f);
        int distVal = (int)(safeDist * 10f);
        final int packetLen = 16;
        byte[] rangePkt = new byte[packetLen];
        int baseIdx = 0;
        rangePkt[baseIdx + 0] = HEADER;
        rangePkt[baseIdx + 1] = CMD_GPS_RANGE;
        rangePkt[baseIdx + 2] = (byte)(packetLen - 4);
        rangePkt[baseIdx + 3] = (byte)(lonRaw & 255);
        rangePkt[baseIdx + 4] = (byte)((lonRaw >> 8) & 255);
        rangePkt[baseIdx + 5] = (byte)((lonRaw >> 16) & 255);
        rangePkt[baseIdx + 6] = (byte)((lonRaw >> 24) & 255);
        rangePkt[baseIdx + 7] = (byte)(latRaw & 255);
        rangePkt[baseIdx + 8] = (byte)((latRaw >> 8) & 255);
        rangePkt[baseIdx + 9] = (byte)((latRaw >> 16) & 255);
        rangePkt[baseIdx + 10] = (byte)((latRaw >> 24) & 255);
        // stepVal is split: bits 0-2 share byte 11 with count, bits 3-10 fill byte 12 and bit 11
        // sits in byte 13 bit 0 below distVal. Count 3 with step 100.0 (1000 = 0x3E8) gives byte
        // 11 = 0x03 and byte 12 = 0x7D.
        rangePkt[baseIdx + 11] = (byte)((count & 31) | ((stepVal & 7) << 5));
        rangePkt[baseIdx + 12] = (byte)((stepVal >> 3) & 255);
        int spare2 = ((stepVal >> 11) & 1);
        rangePkt[baseIdx + 13] = (byte)(((distVal & 127) << 1) | spare2);
        rangePkt[baseIdx + 14] = (byte)(unitB & 255);
        rangePkt[baseIdx + 15] = (byte)computeChecksum(rangePkt);
        return rangePkt;
    }

    public byte[] buildAroundPacket(double top, double left, float unitA, float unitB, float unitC, int unitD, ByteListener sink) {
        // Replaces any earlier receiver of the first byte of 0x83 replies.
        firstByteListener = sink;
        // unitA may be negative: it is clamped to ±12.7 and sent as a signed tenths byte, so -1.5
        // becomes -15, written as 0xF1.
        float safeC = unitA < -12.7f ? -12.7f : (unitA > 12.7f ? 12.7f : unitA);
        float safeD = unitB < 0f ? 0f : (unitB > 409.5f ? 409.5f : unitB);
        // unitC up to 51.1 gives 0 to 511 tenths (9 bits); unitD is a 3-bit value.
        float safeE = unitC < 0f ? 0f : (unitC > 51.1f ? 51.1f : unitC);
        if (unitD < 0) unitD = 0; else if (unitD > 7) unitD = 7;
        long latRaw = (long)(top * COORD_SCALE);
        long lonRaw = (long)(left * COORD_SCALE);
        int valC = (int)(safeC * 10f);
        int valD = (int)(safeD * 10f);
        int valE = (int)(safeE * 10f);
        final int packetLen = 16;
        byte[] aroundPkt = new byte[packetLen];
        int baseIdx = 0;
        aroundPkt[baseIdx + 0] = HEADER;
        aroundPkt[baseIdx + 1] = CMD_GPS_AROUND;
        aroundPkt[baseIdx + 2] = (byte)(packetLen - 4);
        aroundPkt[baseIdx + 3] = (byte)(lonRaw & 255);
        aroundPkt[baseIdx + 4] = (byte)((lonRaw >> 8) & 255);
        aroundPkt[baseIdx + 5] = (byte)((lonRaw >> 16) & 255);
        aroundPkt[baseIdx + 6] = (byte)((lonRaw >> 24) & 255);
        aroundPkt[baseIdx + 7] = (byte)(latRaw & 255);
        aroundPkt[baseIdx + 8] = (byte)((latRaw >> 8) & 255);
        aroundPkt[baseIdx + 9] = (byte)((latRaw >> 16) & 255);
        aroundPkt[baseIdx + 10] = (byte)((latRaw >> 24) & 255);
        aroundPkt[baseIdx + 11] = (byte)(valC & 255);
        aroundPkt[baseIdx + 12] = (byte)(valD & 255);
        // Byte 13 takes valD bits 8-11 low and valE bits 0-3 high; byte 14 takes valE bits 4-8 low
        // and unitD in bits 5-7, so valE 511 puts 0xF in byte 13's top nibble and 31 in byte 14.
        aroundPkt[baseIdx + 13] = (byte)(((valD >> 8) & 15) | ((valE & 15) << 4));
        aroundPkt[baseIdx + 14] = (byte)(((valE >> 4) & 31) | ((unitD & 7) << 5));
        aroundPkt[baseIdx + 15] = (byte)computeChecksum(aroundPkt);
        // Logged after the checksum is in place, so the log shows the exact bytes returned.
        UiUtils.logBytes("cmdGpsAround", true, aroundPkt, aroundPkt.length);
        return aroundPkt;
    }

    public byte[] buildConfigPacket(String deviceName, float maxR, float param3,
                                    int speedField, float yaw, float roll,
                                    float offset, InfoListener infoCb) {
        // Replaces the callback that parseInfo calls on the next 0x8A reply.
        infoListener = infoCb;
        float safeMaxR = maxR < 0f ? 0f : (maxR > 255f ? 255f : maxR);
        float safeParam3 = param3 < 0f ? 0f : (param3 > 1023f ? 1023f : param3);
        // Only yaw may be negative; it is clamped to ±127 and sent as 8-bit two's complement split
        // 3/5 over bytes 13 and 14. speedField is not clamped, so only its low 3 bits go out.
        float safeYaw = yaw < -127f ? -127f : (yaw > 127f ? 127f : yaw);
        float safeRoll = roll < 0f ? 0f : (roll > 1023f ? 1023f : roll);
        float safeOffset = offset < 0f ? 0f : (offset > 4095f ? 4095f : offset);
        // A null or empty name sends eight zero bytes; otherwise its default-charset bytes are
        // copied, cut to 8 or zero-padded.
        byte[] nameBytes = TextUtils.isEmpty(deviceName) ? null : deviceName.getBytes();
        int maxRInt = (int)safeMaxR;
        int param3Int = (int)safeParam3;
        int yawInt = (int)safeYaw;
        int rollInt = (int)safeRoll;
        int offInt = (int)safeOffset;
        // The fence the app sets is kept for the fly settings; a query (all zeros) leaves it.
        if (maxRInt != 0 || param3Int != 0 || rollInt != 0 || offInt != 0) {
            returnHeight = maxRInt;
            radius = param3Int;
        }
        final int packetLen = 19;
        byte[] cfgPkt = new byte[packetLen];
        int baseIdx = 0;
        cfgPkt[baseIdx + 0] = HEADER;
        cfgPkt[baseIdx + 1] = CMD_CONFIG;
        cfgPkt[baseIdx + 2] = (byte)(packetLen - 4);
        for (int i = 0; i < 8; i++) {
            cfgPkt[baseIdx + 3 + i] = (nameBytes != null && i < nameBytes.length) ? nameBytes[i] : 0;
        }
        cfgPkt[baseIdx + 11] = (byte)(maxRInt & 255);
        cfgPkt[baseIdx + 12] = (byte)(param3Int & 255);
        // param3 is 10 bits: the low 8 in byte 12 and bits 8-9 here; 1000 (0x3E8) gives byte 12 =
        // 0xE8 and 3 in bits 0-1.
        cfgPkt[baseIdx + 13] = (byte)(((param3Int >> 8) & 3) | ((speedField & 7) << 2) | ((yawInt & 7) << 5));
        cfgPkt[baseIdx + 14] = (byte)(((yawInt >> 3) & 31) | ((rollInt & 7) << 5));
        // roll takes 10 bits split 3/7 over bytes 14 and 15; offset takes 12 bits, with bit 0 in
        // byte 15 bit 7, bits 1-8 in byte 16 and bits 9-11 in byte 17.
        cfgPkt[baseIdx + 15] = (byte)(((rollInt >> 3) & 127) | ((offInt & 1) << 7));
        cfgPkt[baseIdx + 16] = (byte)((offInt >> 1) & 255);
        cfgPkt[baseIdx + 17] = (byte)((offInt >> 9) & 7);
        cfgPkt[baseIdx + 18] = (byte)computeChecksum(cfgPkt);
        return cfgPkt;
    }

    public final byte computeChecksum(byte[] arr) {
        // XOR of indices 1 to length-2, which leaves out the header and the checksum slot, so the
        // same routine fills outgoing checksums and checks incoming ones. Arrays shorter than 3
        // bytes give 0.
        byte sum = 0;
        if ((arr == null) || (arr.length < 3)) {
            return sum;
        }
        int i = 1;
        while (i <= (arr.length - 2)) {
            sum = (byte)(sum ^ arr[i]);
            i++;
        }
        return sum;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getYaw() {
        return yaw;
    }

    public float getHeading() {
        // Converts the 7-bit tenths value, so 95 gives 9.5.
        return headingTenth / DEFAULT_TENTHS;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public boolean isAirborne() {
        return airborne;
    }

    public boolean isReturnHome() {
        return returnHome;
    }

    public int getFlightMode() {
        return flightMode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isGpsValid() {
        return gpsValid;
    }

    public boolean isMagValid() {
        return magValid;
    }

    public boolean isVisionValid() {
        return visionValid;
    }

    public boolean isFlowValid() {
        return flowValid;
    }

    public boolean isBaroValid() {
        return baroValid;
    }

    public boolean isImuValid() {
        return imuValid;
    }

    public boolean isCompassValid() {
        return compassValid;
    }

    public boolean isLidarValid() {
        return lidarValid;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isArmed() {
        return armed;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    public int getMotorState() {
        return motorState;
    }

    public int getThrottleMode() {
        return throttleMode;
    }

    public boolean isDataLinked() {
        return dataLinked;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getRssi() {
        return rssi;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getSystemStatus() {
        return systemStatus;
    }

    public boolean isSensorFault() {
        return sensorFault;
    }

    public int getGpsFixType() {
        return gpsFixType;
    }

    public float getVoltage() {
        return voltage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        // Same choice as getSpeedValue.
        return useSpeedOverride ? overrideSpeed : speed;
    }

    public boolean isCommandAck() {
        return commandAck;
    }

    public boolean isPendingRead() {
        return pendingRead;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public float getMinRange() {
        return minRange;
    }

    public float getRadius() {
        return radius;
    }

    public float getReturnHeight() {
        return returnHeight;
    }

    /** Flight mode 11, which the top bar reads as headless on the flight protocol too. */
    public boolean isHeadless() {
        return flightMode == 11;
    }

    public float getMaxRange() {
        return maxRange;
    }

    public float getGpsAccuracy() {
        // Stored in hundredths, so raw 250 gives 2.5.
        return (float)gpsAccuracy / 100.0f;
    }

    public float getClimbRate() {
        return climbRate;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getSensorState() {
        return sensorState;
    }

    public int getSensorMode() {
        return sensorMode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getElapsedSinceRx() {
        // Returns 0 before the first accepted frame instead of the time since the epoch.
        if (lastRxTime == 0L) {
            return 0L;
        }
        return System.currentTimeMillis() - lastRxTime;
    }

    public void setSequence(int seq) {
        sequence = seq;
    }

    public boolean isSupported() {
        return true;
    }

    public void setPending(boolean pendingQuery, boolean pendingAck) {
        this.pendingQuery = pendingQuery;
        this.pendingAck = pendingAck;
    }
}
