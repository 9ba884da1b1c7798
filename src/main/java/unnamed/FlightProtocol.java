/*
 * Builds and parses the frames of a byte protocol spoken with a flight controller. Every frame
 * starts with the marker 0xAA, then a command byte and the total length, with an additive checksum
 * at index 3 and the payload from index 4; multi-byte values are little-endian. The build methods
 * fill a fresh array and, for commands that are acknowledged, store the caller's AckListener in a
 * per-command field. handlePacket validates each incoming frame with checkPacket, looks up its
 * CommandType and either parses it into the shared flightStatus or ptzState objects and reports
 * them through realListener, or passes the ack byte to the listener stored earlier, so a build
 * call must come before its ack arrives. The last parsed status also decides the payload layout
 * buildSetFence writes.
 */
package unnamed;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.mjx.deercgo.R;

import java.util.Locale;

public class FlightProtocol {
    public static final byte VALUE_ON = 1;
    public static final byte VALUE_OFF = 0;
    public static final byte BIT_0 = 1;
    public static final byte BIT_1 = 2;
    public static final byte BIT_2 = 4;
    public static final byte BIT_3 = 8;
    public static final byte BIT_4 = 16;
    public static final byte BIT_5 = 32;
    public static final String RULE_TAG = "FlightRule";
    public static final boolean DEBUG = false;
    /**
     * Signed form of the 0xAA marker: fillHeader writes it as 170, and checkPacket compares index
     * 0 against -86.
     */
    public static final byte HEADER = -86;
    public static final byte LENGTH_INDEX = 2;
    public static final PointF FIRST_REFERENCE_POINT = new PointF(22.589312F, 113.961235F);
    public static final PointF SECOND_REFERENCE_POINT = new PointF(23.44073F, 116.80224F);
    /**
     * Degrees are sent as integers in units of 1e-7 degree; for example 22.589312 becomes
     * 225893120 when multiplied and truncated by buildUpCruise or buildGpsInfo.
     */
    public static double COORD_SCALE = 1E07;
    /**
     * Each ack slot is set by its build method, replaced by the next call to that method, and read
     * by handlePacket when the matching ack frame arrives, so only the most recent caller per
     * command hears the result.
     */
    public AckListener fenceAckListener = null;
    public AckListener radiusAckListener = null;
    public AckListener followAckListener = null;
    public AckListener exitFollowAckListener = null;
    public AckListener circleAckListener = null;
    public AckListener exitCircleAckListener = null;
    public AckListener cruiseAckListener = null;
    public AckListener exitCruiseAckListener = null;
    public AckListener upCruiseAckListener = null;
    public AckListener turnBackAckListener = null;
    public AckListener exitTurnBackAckListener = null;
    public AckListener gpsOnOffAckListener = null;
    /**
     * Status frames are parsed even when this is null, but PTZ frames are parsed only when a
     * listener is set.
     */
    public StateListener realListener = null;
    /**
     * A single instance is reused: each status frame overwrites it in place, and onStatus receives
     * this same object every time, so a listener that keeps values must copy them.
     */
    public final FlightStatus flightStatus = new FlightStatus();
    public final ControlState controlState = new ControlState();
    public final PtzState ptzState = new PtzState();
    public final Device device = new Device();
    /**
     * Set by handlePacket only after a frame passes checkPacket and carries a known command;
     * isConnected measures its age.
     */
    public long lastReceiveTime = 0L;
    /**
     * -1 until buildUpCruise has run; afterwards it holds the command byte that call wrote, 16
     * plus the cruise type.
     */
    public byte lastCruiseCommand = -1;
    public long lastHeartbeat = 0L;

    /** The flight controller; its frames carry no version, so version stays as set (0). */
    public static class Device {
        public int version = 0;

        public int getVersion() {
            return version;
        }
    }

    /**
     * Telemetry decoded from status frames. Fields that a shorter frame does not reach keep their
     * values from an earlier frame, and the getters and flag tests read the raw bytes directly.
     */
    public static class FlightStatus {
        public static final byte FLIGHT_MODE_6 = 6;
        public static final byte FLIGHT_MODE_7 = 7;
        public static final byte FLIGHT_MODE_8 = 8;
        public static final byte FLIGHT_MODE_9 = 9;
        public static final byte FLIGHT_MODE_10 = 10;
        public static final byte FLIGHT_MODE_11 = 11;
        public static final byte FLIGHT_MODE_12 = 12;
        public static final byte FLIGHT_MODE_13 = 13;
        public static final byte FLIGHT_MODE_0 = 0;
        public static final byte FLIGHT_MODE_1 = 1;
        public static final byte FLIGHT_MODE_2 = 2;
        public static final byte FLIGHT_MODE_3 = 3;
        public static final byte FLIGHT_MODE_4 = 4;
        public static final byte FLIGHT_MODE_5 = 5;
        /**
         * Coordinates in 1e-7 degree units; getLatitude and getLongitude divide by COORD_SCALE.
         */
        public int latitudeRaw;
        public int longitudeRaw;
        public short distance;
        public short fenceDistance;
        public short fenceAltitude;
        public byte returnAltitude;
        public byte altitude;
        public byte flightMode;
        /**
         * Tenths of a volt held in a signed byte, so getVoltage covers -12.8 to 12.7 V.
         */
        public byte voltageRaw;
        public byte status1;
        public byte signal;
        public byte speedRaw;
        public byte status2;
        /**
         * Only the low 5 bits of the packed byte, so 0 to 31; bit 5 of the same byte goes to
         * powerState.
         */
        public int satellites;
        public int circleRadius;
        public short yawAngle;
        /**
         * True when the last accepted frame was longer than 26 bytes, which selects the one-byte
         * return-altitude and circle-radius layout in parse and the split fence payload in
         * buildSetFence.
         */
        public boolean extended = false;
        public int powerState = 0;
        public long lastUpdateMs = 0L;
        /**
         * 0 until getBatteryLevel first runs without GPS fix or home; it then becomes 2 or 3, and
         * once it is 3 it stays 3.
         */
        public int batteryLevelState = 0;

        public FlightStatus() {}

        public static boolean hasExtended(FlightStatus status) {
            return status.extended;
        }

        public byte getFlightMode() {
            return this.flightMode;
        }

        /**
         * Maps the mode byte to a label; any value outside 0 to 13 yields the number followed by
         * an unknown-mode label.
         */
        public String describeMode() {
            switch (this.flightMode) {
                case 0:
                    return " 0.上锁 模式(无GPS)";
                case 1:
                    return " 1.定高模式";
                case 2:
                    return " 2.定点模式";
                case 3:
                    return " 3.返航";
                case 4:
                    return " 4.跟随";
                case 5:
                    return " 5.环绕";
                case 6:
                    return " 6.轨迹";
                case 7:
                    return " 7.关机,关闭录像";
                case 8:
                    return " 8.陀螺仪校准";
                case 9:
                    return " 9.罗盘水平校正";
                case 10:
                    return "10.罗盘垂直校正";
                case 11:
                    return "11.下降中";
                case 12:
                    return "12.怠速模式";
                case 13:
                    return "13.上锁 模式(有GPS)";
                default:
                    return (int) this.flightMode + ".未知";
            }
        }

        public float getAltitudeM() {
            return this.altitude;
        }

        public float getReturnAltitude() {
            return this.returnAltitude;
        }

        public float getFenceDistanceM() {
            return this.fenceDistance;
        }

        public float getFenceAltitudeM() {
            return this.fenceAltitude;
        }

        public float getCircleRadius() {
            return this.circleRadius;
        }

        /**
         * False only for modes 7 through 12; every other value, including unknown ones, counts as
         * active.
         */
        public boolean isFlightActive() {
            byte b = this.flightMode;
            return (b == 7 || b == 8 || b == 9 || b == 10 || b == 11 || b == 12) ? false : true;
        }

        public float getDistanceM() {
            return this.distance;
        }

        public boolean hasExtendedData() {
            return this.extended;
        }

        /**
         * For example voltageRaw 118 gives 11.8 V; getSpeed uses the same tenths scaling.
         */
        public float getVoltage() {
            return this.voltageRaw / 10.0f;
        }

        public float getSpeed() {
            return this.speedRaw / 10.0f;
        }

        public double getLatitude() {
            return this.latitudeRaw / FlightProtocol.COORD_SCALE;
        }

        public double getLongitude() {
            return this.longitudeRaw / FlightProtocol.COORD_SCALE;
        }

        public int getSatellites() {
            return this.satellites;
        }

        /**
         * Returns 1 when bit 5 of the satellite byte was set and 2 when it was clear.
         */
        public int getPowerState() {
            return this.powerState != 0 ? 1 : 2;
        }

        public FlightStatus(@NonNull byte[] buf) {
            parse(buf);
        }

        /**
         * Yields a value from 0 to 999999 and depends on no field.
         */
        public final int randomId() {
            return (int) (Math.random() * 1000000.0d);
        }

        /**
         * Walks the payload from index 4, reading a field only when the frame still has bytes for
         * it, so a short frame fills a prefix of the fields and leaves the rest as they were.
         * Returns -1 without touching any field when the frame is rejected, otherwise 0.
         */
        public int parse(@NonNull byte[] data) {
            byte b;
            int len;
            // Rejects frames of 4 bytes or fewer, frames whose length byte at index 2 differs from
            // the array length, and 16-byte frames, the size buildGpsInfo produces.
            if (data.length <= 4 || data.length != data[2] || data.length == 16) {
                return -1;
            }
            // The layout is chosen once here: for a 30-byte frame the extended branch below is
            // taken and the yaw is reached; for a 26-byte frame the short branch is taken.
            this.extended = data.length > 26;
            int offset = 4;
            if (data.length >= 8) {
                this.longitudeRaw = FlightProtocol.readInt(data, 4);
                offset = 8;
            }
            if (data.length >= offset + 4) {
                this.latitudeRaw = FlightProtocol.readInt(data, offset);
                offset += 4;
            }
            if (data.length >= offset + 2) {
                this.distance = FlightProtocol.readShort(data, offset);
                offset += 2;
            }
            if (data.length >= offset + 2) {
                this.fenceDistance = FlightProtocol.readShort(data, offset);
                offset += 2;
            }
            // Extended layout: return altitude as a signed byte at 16 and circle radius as an
            // unsigned byte at 17, so a radius byte 0xC8 reads as 200 rather than -56.
            if (data.length > 26) {
                if (data.length >= offset + 1) {
                    this.returnAltitude = data[offset];
                    b = 1;
                    offset += 1;
                } else {
                    b = 1;
                }
                if (data.length >= b + offset) {
                    this.circleRadius = data[offset] & 255;
                    offset++;
                }
            } else {
                // Short layout: no return altitude, so it is zeroed, and the circle radius is a
                // 16-bit value at 16 and 17. Both layouts then continue at index 18 with the fence
                // altitude.
                this.returnAltitude = 0;
                if (data.length >= offset + 2) {
                    this.circleRadius = FlightProtocol.readShort(data, offset);
                    offset += 2;
                }
            }
            if (data.length >= offset + 2) {
                this.fenceAltitude = FlightProtocol.readShort(data, offset);
                offset += 2;
            }
            if (data.length >= offset + 1) {
                this.altitude = data[offset];
                offset++;
            }
            if (data.length >= offset + 1) {
                this.flightMode = data[offset];
                offset++;
            }
            if (data.length >= offset + 1) {
                this.voltageRaw = data[offset];
                offset++;
            }
            if (data.length >= offset + 1) {
                byte b2 = data[offset];
                // low 5 bits: satellite count, bit 5: power state
                this.satellites = b2 & 31;
                this.powerState = (b2 >> 5) & 1;
                offset++;
            }
            if (data.length >= offset + 1) {
                this.status1 = data[offset];
                offset++;
            }
            if (data.length >= offset + 1) {
                this.signal = data[offset];
                offset++;
            }
            if (data.length >= offset + 1) {
                this.speedRaw = data[offset];
                offset++;
            }
            // In the extended layout status2 sits at 27 and the yaw at 28 and 29, so status2 needs
            // at least 28 bytes and the yaw 30; the short layout ends at the signal byte at 25.
            if (data.length >= offset + 1) {
                this.status2 = data[offset];
                len = offset + 1;
            } else {
                len = offset;
            }
            if (data.length >= len + 2) {
                this.yawAngle = FlightProtocol.readShort(data, len);
            }
            // Stamped only for accepted frames; isStale compares against it.
            this.lastUpdateMs = System.currentTimeMillis();
            return 0;
        }

        public float getYawAngle() {
            return this.yawAngle;
        }

        /**
         * Bits 4 to 6 of the signal byte; signal 0x5B gives 5 here, 3 from getStatusLow3 and 8
         * from getFenceFlag.
         */
        public int getStatusHigh3() {
            return (this.signal >> 4) & 7;
        }

        public int getStatusLow3() {
            return this.signal & 7;
        }

        /**
         * Returns the masked bit itself, 8 or 0, not 1 or 0; isFenceOn and isFenceOff test the
         * same bit.
         */
        public int getFenceFlag() {
            return this.signal & 8;
        }

        /**
         * Masks the sign away, so a signal byte of -1 reads as 255.
         */
        public int getSignalValue() {
            return this.signal & 255;
        }

        /**
         * Returns 1 when home is set and 2 when only GPS is fixed. With neither, it grades the
         * voltage as 3 or 4, using a higher threshold once a reading above 9 V has been seen.
         */
        public int getBatteryLevel() {
            float v = getVoltage();
            if (!isGpsFixed() && !isHomeSet()) {
                int i = this.batteryLevelState;
                if (i == 0) {
                    // The first call latches 3 above 9 V and 2 otherwise; later calls can only
                    // raise 2 to 3.
                    this.batteryLevelState = v > 9.0f ? 3 : 2;
                } else if (v > 9.0f) {
                    this.batteryLevelState = 3;
                }
                // For example 11.5 V after the latch gives 3 and 12.0 V gives 4; without the
                // latch, 8.0 V gives 4 and 7.5 V gives 3.
                if (this.batteryLevelState == 3) {
                    if (v > 11.8d) {
                        return 4;
                    }
                    return 3;
                } else if (v >= 7.9d) {
                    return 4;
                } else {
                    return 3;
                }
            } else if (isHomeSet()) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "lat:%f lon:%f  altitude:%d  distance:%d  return_altitude:%d  fence_altitude:%d  fence_distance:%d  circle_radius:%d, flight_mode:%d, voltage:%d, numSV:%d, status1:%d, signal:(0x%02x)%d, speed:%d, status2:%02x", Double.valueOf(this.latitudeRaw / FlightProtocol.COORD_SCALE), Double.valueOf(this.longitudeRaw / FlightProtocol.COORD_SCALE), Byte.valueOf(this.altitude), Short.valueOf(this.distance), Byte.valueOf(this.returnAltitude), Short.valueOf(this.fenceAltitude), Short.valueOf(this.fenceDistance), Integer.valueOf(this.circleRadius), Byte.valueOf(this.flightMode), Byte.valueOf(this.voltageRaw), Integer.valueOf(this.satellites), Byte.valueOf(this.status1), Byte.valueOf(this.signal), Byte.valueOf(this.signal), Byte.valueOf(this.speedRaw), Byte.valueOf(this.status2));
        }

        public String describeStatus() {
            // The status bytes are masked to show as unsigned hex, and voltage and speed are shown
            // in volts and m/s through the tenths getters.
            return String.format(Locale.ENGLISH, "经纬[%f,%f] H:%d  D:%d  返航H:%d  围栏[H:%d  D:%d  R:%d], 模式:%d, 电量:%.1fv, GPS:%d, 状态1:0x%x, 信号:(0x%02x)%d, 速度:%.1fm/s, 状态2:0x%x  偏航角:%d", Double.valueOf(this.latitudeRaw / FlightProtocol.COORD_SCALE), Double.valueOf(this.longitudeRaw / FlightProtocol.COORD_SCALE), Byte.valueOf(this.altitude), Short.valueOf(this.distance), Byte.valueOf(this.returnAltitude), Short.valueOf(this.fenceAltitude), Short.valueOf(this.fenceDistance), Integer.valueOf(this.circleRadius), Byte.valueOf(this.flightMode), Float.valueOf(getVoltage()), Integer.valueOf(this.satellites), Integer.valueOf(this.status1 & 255), Byte.valueOf(this.signal), Byte.valueOf(this.signal), Float.valueOf(getSpeed()), Integer.valueOf(this.status2 & 255), Short.valueOf(this.yawAngle));
        }

        /**
         * True for modes 8, 9 and 10 only.
         */
        public boolean isTrackMode() {
            byte b = this.flightMode;
            return b == 8 || b == 9 || b == 10;
        }

        public boolean isFenceOn() {
            return (this.signal & 8) == 8;
        }

        // Named readings used by the GPS flight screen (mode numbers as in describeMode).
        public boolean isTurningBack() { return this.flightMode == 3; }
        public boolean isIdle() { return this.flightMode == 12; }
        /** A fence can be set: the drone is not in a flight phase. */
        public boolean isContSetFence() { return !isFlightPhase(); }
        public boolean isRecording() { return isStatus2Bit5(); }
        /** The recording this status reports is over (until the next frame says otherwise). */
        public void stop() { this.status2 &= ~32; }
        public boolean isLampOn() { return isStatus2Bit4(); }
        public boolean isObstacleOn() { return isStatus2Bit2(); }
        public boolean isObstacleOff() { return !isStatus2Bit2(); }
        /** The drone flies without GPS (modes 0, 1): the status bar's "GPS off", as rssi != 1 on the HY link. */
        public boolean hasSignal() { return this.flightMode == 0 || this.flightMode == 1; }
        public boolean isThrottleDefault() { return !isStatus1Bit4(); }
        /** A stale status cannot vouch for its satellites: they drop to 0 until the next frame. */
        public void refresh() { if (isStale()) this.satellites = 0; }

        public boolean isLocked() {
            return (this.status1 & 32) == 32;
        }

        /**
         * False only for modes 4, 5 and 6.
         */
        public boolean isNotGroundMode() {
            byte b = this.flightMode;
            return (b == 4 || b == 5 || b == 6) ? false : true;
        }

        public boolean isTimedOut() {
            return this.lastUpdateMs != 0;
        }

        public boolean isAutoMode() {
            byte b = this.flightMode;
            return b == 0 || b == 8 || b == 9 || b == 10 || b == 13;
        }

        public boolean isManualMode() {
            byte b = this.flightMode;
            return b == 0 || b == 1;
        }

        public boolean isHeadingLocked() {
            return (this.status1 & 64) == 64;
        }

        /**
         * Stale when no frame has been accepted yet or the last one is older than 3000 ms.
         */
        public boolean isStale() {
            return this.lastUpdateMs == 0 || System.currentTimeMillis() - this.lastUpdateMs > 3000;
        }

        public boolean isStatus1Bit7() {
            return (this.status1 & 128) == 128;
        }

        public boolean isStatus1Bit4() {
            return (this.status1 & 16) == 16;
        }

        public boolean isStatus2Bit5() {
            return (this.status2 & 32) == 32;
        }

        public boolean isStatus1Bit3() {
            return (this.status1 & 8) == 8;
        }

        public boolean isStatus2Bit4() {
            return (this.status2 & 16) == 16;
        }

        public boolean isLockMode() {
            byte b = this.flightMode;
            return b == 0 || b == 13;
        }

        public boolean isGpsFixed() {
            return (this.status1 & 1) == 1;
        }

        public boolean isHomeSet() {
            return (this.status1 & 2) == 2;
        }

        public boolean isGpsOk() {
            return isFenceAlarm() && isLowBattery();
        }

        public boolean isStatus2Bit2() {
            return (this.status2 & 4) == 4;
        }

        public boolean isStatus2Bit0() {
            return (this.status2 & 1) == 1;
        }

        public boolean isGpsLost() {
            return !isFenceAlarm() && isLowBattery();
        }

        public boolean isFenceOff() {
            return (this.signal & 8) == 0;
        }

        public boolean isFenceAlarmOnly() {
            return isFenceAlarm() && !isLowBattery();
        }

        /**
         * Modes 1 to 6 and 11; isContSetFence allows a fence only outside these.
         */
        public boolean isFlightPhase() {
            byte b = this.flightMode;
            return b == 1 || b == 2 || b == 3 || b == 4 || b == 5 || b == 6 || b == 11;
        }

        public boolean isStatus1Bit2() {
            return (this.status1 & 4) == 4;
        }

        public boolean isFenceAlarm() {
            return (this.status2 & 8) == 8;
        }

        public boolean isStatus2Bit3() {
            return (this.status2 & 8) == 8;
        }

        public boolean isLowBattery() {
            return (this.status2 & 128) == 128;
        }

        public boolean isStatus2Bit1() {
            return (this.status2 & 2) == 2;
        }

        /**
         * Returns -1 when fewer than 7 satellites are reported, whatever the mode. Otherwise modes
         * 2 to 6 and 13 give 1, modes 0 and 1 give 0, and every other mode gives -2. For example,
         * mode 4 with 9 satellites gives 1, and mode 8 with 9 satellites gives -2.
         */
        public int getFlightPhaseCode() {
            byte b;
            int i;
            byte b2 = this.flightMode;
            int i2 = (b2 == 2 || b2 == 3 || b2 == 4 || b2 == 5 || b2 == 6 || b2 == 13) ? 1 : 0;
            if (b2 != 0 && b2 != 1) {
                i = 0;
            } else {
                i = 1;
            }
            if (this.satellites < 7) {
                return -1;
            }
            if (i2 != 0) {
                b = 1;
            } else if (i != 0) {
                b = 0;
            } else {
                b = -2;
            }
            return b;
        }
    }

    /**
     * True only for the resource getTipResId returns when a circle or cruise upload fails with
     * reason 2.
     */
    public static boolean isFenceString(int res) {
        return res == R.string.ShowMsg_SetFence;
    }

    /**
     * Gimbal state. parse fills flags and up from PTZ frames, while the caller sets pan, zoom, the
     * control bits and position for buildPtzCmd and buildPtzPosition to encode.
     */
    public static class PtzState {
        public static final int POSITION_6 = 6;
        public static final int POSITION_5 = 5;
        public static final int POSITION_4 = 4;
        public static final int POSITION_3 = 3;
        public static final int POSITION_2 = 2;
        public static final int POSITION_1 = 1;
        public static final int POSITION_0 = 0;
        public static final int POSITION_NONE = -1;
        public byte flags = 0;
        public boolean up = false;
        public boolean flagBit6 = false;
        public boolean flagBit4 = false;
        /**
         * Number of idle frames still to be sent after movement stops; each non-idle build resets
         * it to 3.
         */
        public int holdCount = 0;
        public int pan = 0;
        public int zoom = 0;
        public boolean controlBit0 = false;
        public boolean controlBit5 = false;
        public int mode = 0;
        public long receivedAt = 0;
        /**
         * -1 means no preset is selected; buildPtzPosition sends 0 for it, and 0 to 6 select a
         * bit.
         */
        public int position = -1;
        public long positionTimeMs = 0;
        public int step = 0;

        public PtzState() {}

        public static int getPtzPosition(PtzState p) {
            return p.position;
        }

        public boolean isPtzActive() {
            return this.position != -1;
        }

        public boolean isUp() {
            return this.up;
        }

        public boolean isTimed() {
            return this.receivedAt != 0;
        }

        public PtzState(@NonNull byte[] buf) {
            parse(buf);
        }

        /**
         * Decodes by the length byte: 6-byte frames carry flags at 4 and the up bit in bit 7 of
         * byte 5, while 7-byte frames carry up in bit 0 of byte 4. Any other length of at least 6
         * leaves the fields but still refreshes receivedAt and returns 0.
         */
        public int parse(@NonNull byte[] buf) {
            if (buf.length < 6) {
                return -1;
            }
            if ((buf[2] & 255) == 6) {
                this.flags = buf[4];
                this.up = (buf[5] & 128) == 128;
                this.flagBit6 = (buf[5] & 64) == 64;
                this.flagBit4 = (buf[5] & 16) == 16;
            } else if ((buf[2] & 255) == 7) {
                this.flags = (byte) 0;
                this.up = (buf[4] & 1) == 1;
                this.flagBit6 = false;
                this.flagBit4 = false;
            }
            this.receivedAt = System.currentTimeMillis();
            return 0;
        }

        public void reset() {
            this.position = -1;
        }

        /**
         * Records when the preset was chosen together with the preset.
         */
        public void setPosition(int position) {
            this.positionTimeMs = System.currentTimeMillis();
            this.position = position;
        }
    }

    /**
     * Stick and switch inputs that buildCtrlCmd packs: the four axes as fractions scaled to bytes
     * and the first seven flags as bits of one byte.
     */
    public static class ControlState {
        public float aileron;
        public float elevator;
        public float throttle;
        public float rudder;
        public boolean isLock;
        public boolean isHSpeed;
        public boolean isStop;
        public boolean isGpsMode;
        public boolean isLightOn;
        public boolean isPtzUp;
        public boolean isPtzDown;
        public boolean isReserved;
        /** The flight controller speaks protocol 7 or later (FlightProtocol.Device.version). */
        public boolean protocolV7;

        public int toInt(boolean b) {
            return b ? 1 : 0;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "Aile:%-4.2f Leve:%-4.2f Htro:%-4.2f Rudd:%-4.2f  isLock:%d, isHSpeed:%d, isStop:%d, isGpsMode:%d, isLightOn:%d, isPTZUp:%d, isPTZDonw:%d", Float.valueOf(this.aileron), Float.valueOf(this.elevator), Float.valueOf(this.throttle), Float.valueOf(this.rudder), Integer.valueOf(toInt(this.isLock)), Integer.valueOf(toInt(this.isHSpeed)), Integer.valueOf(toInt(this.isStop)), Integer.valueOf(toInt(this.isGpsMode)), Integer.valueOf(toInt(this.isLightOn)), Integer.valueOf(toInt(this.isPtzUp)), Integer.valueOf(toInt(this.isPtzDown)));
        }
    }

    public static class LatLng2 {
        public double lat;
        public double lng;

        public LatLng2(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * Maps val linearly onto vallow to valhigh, rounds, then clamps to low to high. With 0, 256,
     * 28, 253: val 0.5 gives 128, 0 gives 28, and 1.0 gives 256, which is clamped to 253 and
     * stored as the signed byte -3.
     */
    public byte scaleToByte(float val, int vallow, int valhigh, int low, int high) {
        int byteValue = Math.round((valhigh - vallow) * val + vallow);
        if (byteValue < low) {
            byteValue = low;
        } else if (byteValue > high) {
            byteValue = high;
        }
        return (byte) (byteValue & 255);
    }

    /**
     * Sets or clears the masked bits; for example setBit(0x05, 4, false) gives 0x01.
     */
    public byte setBit(byte oriByte, byte flag, boolean valid) {
        return valid ? (byte) (oriByte | flag) : (byte) (oriByte & (~flag));
    }

    // Checksum: sum of every byte except the header (index 0) and the checksum slot (index 3)
    public final void fillChecksum(byte[] bytes) {
        if (bytes == null || bytes.length < 4) {
            return;
        }
        // The slot is zeroed first because it is the accumulator; callers must fill every other
        // byte before this runs, since any later change breaks the sum. Example: AA 18 05 ?? 01
        // gives 0x18 + 0x05 + 0x01 = 0x1E.
        bytes[3] = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (i != 0 && i != 3) {
                bytes[3] = (byte) (bytes[3] + bytes[i]);
            }
        }
    }

    // Header layout: [0] marker, [1] command, [2] total length
    public final void fillHeader(byte[] bytes, byte command) {
        if (bytes == null || bytes.length < 3) {
            return;
        }
        bytes[0] = (byte) 170;
        bytes[1] = command;
        // The length byte is the array length modulo 256, so a frame's size is fixed by the array
        // the builder allocates.
        bytes[2] = (byte) (bytes.length & 255);
    }

    public boolean isFenceCommand(CommandType commandType) {
        return commandType == CommandType.SetFence || commandType == CommandType.SetRadius;
    }

    /**
     * Returns the message resource for an ack, or 0 when no message applies: every success except
     * fence and radius, a SetCmd failure whose state is not 1 or 8, and any command outside those
     * handled.
     */
    public static int getTipResId(CommandType commandType, boolean success, byte reason, byte state) {
        if (success) {
            if (commandType == CommandType.SetFence || commandType == CommandType.SetRadius) {
                return R.string.set_tip_Ok;
            }
        } else {
            switch (commandType) {
                // The state argument is consulted only for SetCmd; the other cases go by reason.
                case SetCmd:
                    if (state == 1 || state == 8) {
                        return R.string.ShowMsg_Fail;
                    }
                    break;
                case SetFence:
                case SetRadius:
                    return R.string.set_tip_Err;
                case SetFollow:
                    if (reason == 0) {
                        return R.string.set_tip_setfollowError0;
                    }
                    if (reason == 1) {
                        return R.string.set_tip_setfollowError1;
                    }
                    return R.string.set_tip_InFollowErr;
                case ExitFollow:
                    return R.string.set_tip_OutFollowErr;
                case SetCircle:
                    if (reason == 0) {
                        return R.string.set_tip_InCircleErr;
                    }
                    if (reason == 2) {
                        return R.string.ShowMsg_SetFence;
                    }
                    return R.string.set_tip_OutCircleErr;
                case ExitCircle:
                    return R.string.set_tip_OutCircleErr;
                case SetCruise:
                    return R.string.set_tip_InCruiseErr;
                case ExitCruise:
                    return R.string.set_tip_OutCruiseErr;
                case UpCruise:
                    if (reason == 0) {
                        return R.string.set_tip_SubmitPointErr;
                    }
                    if (reason == 2) {
                        return R.string.ShowMsg_SetFence;
                    }
                    // falls through
                case SetTurnBack:
                    return R.string.set_tip_InReturnErr;
                case ExitTurnBack:
                    return R.string.set_tip_OutReturnErr;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * 11-byte frame: aileron, elevator, throttle and rudder at 4 to 7, each a fraction scaled into
     * 28 to 253, then the flag byte at 8; indexes 9 and 10 stay zero.
     */
    public byte[] buildCtrlCmd(ControlState controlState) {
        byte[] buf = new byte[11];
        fillHeader(buf, CommandType.CtrlCmd.getValue());
        buf[4] = scaleToByte(controlState.aileron, 0, 256, 28, 253);
        buf[5] = scaleToByte(controlState.elevator, 0, 256, 28, 253);
        buf[6] = scaleToByte(controlState.throttle, 0, 256, 28, 253);
        buf[7] = scaleToByte(controlState.rudder, 0, 256, 28, 253);
        // The flag byte starts at zero in the new array; bits 0 to 6 take lock, high speed, stop,
        // GPS mode, light, PTZ up and PTZ down.
        buf[8] = setBit(buf[8], BIT_0, controlState.isLock);
        buf[8] = setBit(buf[8], BIT_1, controlState.isHSpeed);
        buf[8] = setBit(buf[8], BIT_2, controlState.isStop);
        buf[8] = setBit(buf[8], BIT_3, controlState.isGpsMode);
        buf[8] = setBit(buf[8], (byte) 16, controlState.isLightOn);
        buf[8] = setBit(buf[8], (byte) 32, controlState.isPtzUp);
        buf[8] = setBit(buf[8], (byte) 64, controlState.isPtzDown);
        // Bit 7 is always cleared, so isReserved is never sent.
        buf[8] = setBit(buf[8], (byte) -128, false);
        fillChecksum(buf);
        return buf;
    }

    /**
     * Returns null once an idle command has been repeated its allowed number of times, so callers
     * must skip sending on null. The 7-byte form only adds a zero byte at 6.
     */
    public byte[] buildPtzCmd(PtzState ptzState, boolean extended) {
        byte[] buf = new byte[extended ? 7 : 6];
        fillHeader(buf, CommandType.PtzCmd.getValue());
        int bits = (ptzState.controlBit0 ? 1 : 0) | (ptzState.mode == 1 ? 2 : 0);
        int zoom = ptzState.zoom;
        // Bit 0 control, bit 1 mode 1, bit 3 zoom in for a positive zoom, bit 4 for a negative
        // zoom, bit 5 the second control flag; for example controlBit0 with zoom -2 gives 0x11.
        buf[4] = (byte) (bits | (zoom == 0 ? 0 : zoom > 0 ? 8 : 16) | (ptzState.controlBit5 ? 32 : 0));
        int pan = ptzState.pan;
        // Pan is reduced to a fixed step: 25 for any positive value, -25 for any negative, 0 when
        // still.
        buf[5] = (byte) (pan != 0 ? pan < 0 ? -25 : 25 : 0);
        fillChecksum(buf);
        // an idle command is only repeated a limited number of times
        if (buf[4] == 0 && buf[5] == 0) {
            int holdCount = ptzState.holdCount;
            if (holdCount <= 0) {
                return null;
            }
            ptzState.holdCount = holdCount - 1;
            return buf;
        }
        // After movement the counter restarts at 3, so stopping produces three idle frames and
        // then null until the next movement.
        ptzState.holdCount = 3;
        return buf;
    }

    public byte[] buildPtzPosition(PtzState ptzState) {
        byte[] buf = new byte[7];
        fillHeader(buf, CommandType.PtzCmd.getValue());
        buf[4] = 0;
        buf[5] = 0;
        // Preset n is sent as the single bit 1 << n, so preset 3 gives 0x08; with no preset the
        // frame is idle and falls under the same repeat limit as buildPtzCmd.
        buf[6] = PtzState.getPtzPosition(ptzState) != -1 ? (byte) (1 << PtzState.getPtzPosition(ptzState)) : (byte) 0;
        fillChecksum(buf);
        if (buf[4] == 0 && buf[5] == 0 && buf[6] == 0) {
            int holdCount = ptzState.holdCount;
            if (holdCount <= 0) {
                return null;
            }
            ptzState.holdCount = holdCount - 1;
            return buf;
        }
        ptzState.holdCount = 3;
        return buf;
    }

    /**
     * Five bytes AA 18 05 1E 01: a fixed request with payload 1 and the checksum traced in
     * fillChecksum.
     */
    public byte[] buildAppPhoto() {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.AppPhoto.getValue());
        buf[4] = 1;
        fillChecksum(buf);
        return buf;
    }

    /**
     * Uses the same listener slot as buildGpsOnOff, and handlePacket routes acks of both commands
     * there, so a pending GPS on/off listener is replaced by this call and the reverse.
     */
    public byte[] buildSetCmd(byte cmd, AckListener listener) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.SetCmd.getValue());
        buf[4] = cmd;
        fillChecksum(buf);
        this.gpsOnOffAckListener = listener;
        return buf;
    }

    public byte[] buildGpsOnOff(boolean isOn, AckListener listener) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.GpsOnOffCmd.getValue());
        buf[4] = (byte) (isOn ? 1 : 0);
        fillChecksum(buf);
        this.gpsOnOffAckListener = listener;
        return buf;
    }

    public byte[] buildAppRecord(boolean isOn) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.AppRecord.getValue());
        buf[4] = (byte) (isOn ? 1 : 0);
        fillChecksum(buf);
        return buf;
    }

    public byte[] buildWiFiChannel() {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.WiFiChannel.getValue());
        buf[4] = 1;
        fillChecksum(buf);
        return buf;
    }

    /**
     * Follow, circle, cruise and turn-back entry and exit frames share this shape, a fixed payload
     * byte 1 with the listener stored in that command's slot.
     */
    public byte[] buildSetFollow(AckListener listener) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.SetFollow.getValue());
        buf[4] = 1;
        fillChecksum(buf);
        this.followAckListener = listener;
        return buf;
    }

    public byte[] buildExitFollow(AckListener listener) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.ExitFollow.getValue());
        buf[4] = 1;
        fillChecksum(buf);
        this.exitFollowAckListener = listener;
        return buf;
    }

    public byte[] buildSetCircle(AckListener listener) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.SetCircle.getValue());
        buf[4] = 1;
        fillChecksum(buf);
        this.circleAckListener = listener;
        return buf;
    }

    public byte[] buildExitCircle(AckListener listener) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.ExitCircle.getValue());
        buf[4] = 1;
        fillChecksum(buf);
        this.exitCircleAckListener = listener;
        return buf;
    }

    public byte[] buildExitCruise(AckListener listener) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.ExitCruise.getValue());
        buf[4] = 1;
        fillChecksum(buf);
        this.exitCruiseAckListener = listener;
        return buf;
    }

    public byte[] buildSetTurnBack(AckListener listener) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.SetTurnBack.getValue());
        buf[4] = 1;
        fillChecksum(buf);
        this.turnBackAckListener = listener;
        return buf;
    }

    public byte[] buildExitTurnBack(AckListener listener) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.ExitTurnBack.getValue());
        buf[4] = 1;
        fillChecksum(buf);
        this.exitTurnBackAckListener = listener;
        return buf;
    }

    public byte[] buildSetCruise(AckListener listener) {
        byte[] buf = new byte[5];
        fillHeader(buf, CommandType.SetCruise.getValue());
        buf[4] = 1;
        fillChecksum(buf);
        this.cruiseAckListener = listener;
        return buf;
    }

    /**
     * Little-endian: 0x12345678 gives 78 56 34 12.
     */
    public static byte[] intToBytes(int number) {
        byte[] byteNum = new byte[4];
        byteNum[3] = (byte) ((number >> 24) & 255);
        byteNum[2] = (byte) ((number >> 16) & 255);
        byteNum[1] = (byte) ((number >> 8) & 255);
        byteNum[0] = (byte) (number & 255);
        return byteNum;
    }

    public static byte[] shortToBytes(short number) {
        byte[] byteNum = new byte[2];
        byteNum[1] = (byte) ((number >> 8) & 255);
        byteNum[0] = (byte) (number & 255);
        return byteNum;
    }

    /**
     * Little-endian over up to four bytes: an empty or null array gives 0, and a two-byte array
     * {0x34, 0x12} gives 0x1234.
     */
    public static int bytesToInt(byte[] byteNum) {
        if (byteNum == null) {
            return 0;
        }
        int res = 0;
        if (byteNum.length > 0) {
            res = 0 | (byteNum[0] & 255);
        }
        if (1 < byteNum.length) {
            res |= (byteNum[1] & 255) << 8;
        }
        if (2 < byteNum.length) {
            res |= (byteNum[2] & 255) << 16;
        }
        if (3 < byteNum.length) {
            return res | ((byteNum[3] & 255) << 24);
        }
        return res;
    }

    public static short bytesToShort(byte[] byteNum) {
        if (byteNum == null) {
            return (short) 0;
        }
        short res = 0;
        if (byteNum.length > 0) {
            res = (short) (0 | (byteNum[0] & 255));
        }
        if (1 < byteNum.length) {
            return (short) (res | ((byteNum[1] & 255) << 8));
        }
        return res;
    }

    /**
     * Little-endian; bytes past the end of the array are silently skipped rather than raising an
     * exception.
     */
    public static byte[] writeShort(@NonNull byte[] bytes, int offset, short val) {
        if (bytes.length > offset) {
            bytes[offset] = (byte) (val & 255);
        }
        int offset2 = offset + 1;
        if (bytes.length > offset2) {
            bytes[offset2] = (byte) ((val >> 8) & 255);
        }
        return bytes;
    }

    public static byte[] writeInt(@NonNull byte[] bytes, int offset, int val) {
        if (bytes.length > offset) {
            bytes[offset] = (byte) (val & 255);
        }
        int offset2 = offset + 1;
        if (bytes.length > offset2) {
            bytes[offset2] = (byte) ((val >> 8) & 255);
        }
        int offset3 = offset2 + 1;
        if (bytes.length > offset3) {
            bytes[offset3] = (byte) ((val >> 16) & 255);
        }
        int offset4 = offset3 + 1;
        if (bytes.length > offset4) {
            bytes[offset4] = (byte) ((val >> 24) & 255);
        }
        return bytes;
    }

    /**
     * Missing bytes read as 0: at the last index, bytes {.., 0x7F} gives 0x007F instead of an
     * exception. Two bytes 0xFF 0xFF give -1.
     */
    public static short readShort(@NonNull byte[] bytes, int offset) {
        int offset2 = 0;
        if (offset < bytes.length) {
            offset2 = 0 | (bytes[offset] & 255);
        }
        int offset3 = offset + 1;
        if (offset3 < bytes.length) {
            return (short) (offset2 | ((bytes[offset3] & 255) << 8));
        }
        return (short) offset2;
    }

    /**
     * Little-endian with the same missing-byte rule; 0x00 0xE1 0xF5 0x05 reads as 100000000.
     */
    public static int readInt(@NonNull byte[] bytes, int offset) {
        int offset2 = 0;
        if (offset < bytes.length) {
            offset2 = 0 | (bytes[offset] & 255);
        }
        int offset3 = offset + 1;
        if (offset3 < bytes.length) {
            offset2 |= (bytes[offset3] & 255) << 8;
        }
        int offset4 = offset + 2;
        if (offset4 < bytes.length) {
            offset2 |= (bytes[offset4] & 255) << 16;
        }
        int offset5 = offset + 3;
        if (offset5 < bytes.length) {
            return offset2 | ((bytes[offset5] & 255) << 24);
        }
        return offset2;
    }

    /**
     * Returns -1 for a frame that fails checkPacket, -2 for an unknown command byte, and 0
     * otherwise, including when no listener was present.
     */
    public int handlePacket(byte[] data) {
        if (!checkPacket(data)) {
            return -1;
        }
        CommandType cmd = CommandType.fromValue(data[1]);
        if (cmd == null) {
            return -2;
        }
        this.lastReceiveTime = System.currentTimeMillis();
        // Dispatch is by enum ordinal, not by command byte, so reordering or inserting CommandType
        // constants changes which handler each command reaches. Ordinal 15 (CtrlCmd) gets no
        // handling here; SetCmd (16) and GpsOnOffCmd (18) acks go to gpsOnOffAckListener.
        switch (cmd.ordinal()) {
            // Ordinal 0 is GPSInFo: status frames are parsed into flightStatus, and the listener
            // hears only those that parse accepted.
            case 0:
                if (this.flightStatus.parse(data) == 0) {
                    if (this.realListener != null) {
                        this.realListener.onStatus(this.flightStatus);
                    }
                }
                break;
            case 1:
                notifyAck(cmd, this.fenceAckListener, data[4], (byte) 1);
                break;
            case 2:
                notifyAck(cmd, this.radiusAckListener, data[4], (byte) 1);
                break;
            case 3:
                // SetFollow succeeds when the ack byte is 2; every other ack shown succeeds on 1.
                notifyAck(cmd, this.followAckListener, data[4], (byte) 2);
                break;
            case 4:
                notifyAck(cmd, this.exitFollowAckListener, data[4], (byte) 1);
                break;
            case 5:
                notifyAck(cmd, this.circleAckListener, data[4], (byte) 1);
                break;
            case 6:
                notifyAck(cmd, this.exitCircleAckListener, data[4], (byte) 1);
                break;
            case 7:
                notifyAck(cmd, this.cruiseAckListener, data[4], (byte) 1);
                break;
            case 8:
                notifyAck(cmd, this.exitCruiseAckListener, data[4], (byte) 1);
                break;
            case 9:
                notifyAck(cmd, this.upCruiseAckListener, data[4], (byte) 1);
                break;
            case 10:
                notifyAck(cmd, this.turnBackAckListener, data[4], (byte) 1);
                break;
            case 11:
                notifyAck(cmd, this.exitTurnBackAckListener, data[4], (byte) 1);
                break;
            // Ordinals 12, 13 and 14 are AppPhoto, AppRecord and WiFiChannel; their byte at index
            // 4 goes to onRecordState, onFlightMode and onCameraState respectively.
            case 12:
                if (this.realListener != null) {
                    this.realListener.onRecordState(data[4]);
                    break;
                }
                break;
            case 13:
                if (this.realListener != null) {
                    this.realListener.onFlightMode(data[4]);
                    break;
                }
                break;
            case 14:
                if (this.realListener != null) {
                    this.realListener.onCameraState(data[4]);
                    break;
                }
                break;
            case 16:
            case 18:
                notifyAck(cmd, this.gpsOnOffAckListener, data[4], (byte) 1);
                break;
            case 17:
                if (this.realListener != null) {
                    this.ptzState.parse(data);
                    this.realListener.onPtzState(this.ptzState);
                    break;
                }
                break;
        }
        return 0;
    }

    /**
     * Eight-byte frame. When the last status frame was extended, byte 4 holds the fence radius and
     * byte 5 the hour value; otherwise the hour is written as a 16-bit value at 4 and 5 and the
     * radius is not sent. num goes to 6 and 7 in both layouts.
     */
    public byte[] buildSetFence(byte hour, short num, byte fenceRadius, AckListener l) {
        byte[] buf = new byte[8];
        fillHeader(buf, CommandType.SetFence.getValue());
        if (FlightStatus.hasExtended(this.flightStatus)) {
            buf[4] = fenceRadius;
            buf[5] = hour;
        } else {
            // The byte widens to a short with its sign, so 5 becomes 05 00 and -1 becomes FF FF.
            writeShort(buf, 4, hour);
        }
        writeShort(buf, 6, num);
        fillChecksum(buf);
        this.fenceAckListener = l;
        return buf;
    }

    public byte[] buildSetRadius(short radius, AckListener listener) {
        byte[] buf = new byte[6];
        fillHeader(buf, CommandType.SetRadius.getValue());
        writeShort(buf, 4, radius);
        fillChecksum(buf);
        this.radiusAckListener = listener;
        return buf;
    }

    /**
     * Returns null unless there are 1 to 3 waypoints and the type is 0 to 5; on success the frame
     * and listener are recorded for the ack.
     */
    public byte[] buildUpCruise(int type, int markCur, AckListener listener, GeoMath.LatLng2... waypoints) {
        if (waypoints == null || waypoints.length < 1 || waypoints.length > 3 || type < 0 || type > 5) {
            return null;
        }
        // Type 0 carries an extra count byte: one waypoint at type 0 gives 5 + 8 = 13 bytes, and
        // two at type 2 give 4 + 16 = 20.
        byte[] buf = new byte[(type == 0 ? 5 : 4) + (waypoints.length * 8)];
        int offset = 5;
        // The command byte is 16 plus the type, and it is remembered in lastCruiseCommand.
        fillHeader(buf, this.lastCruiseCommand = (byte) (CommandType.UpCruise.getValue() + type));
        if (type == 0) {
            // markCur divided by 3, rounded up: 7 gives 3 and 6 gives 2.
            buf[4] = (byte) (((markCur % 3 != 0 ? 1 : 0) + (markCur / 3)) & 255);
        } else {
            offset = 4;
        }
        for (GeoMath.LatLng2 waypoint : waypoints) {
            // Each waypoint takes 8 bytes, latitude then longitude, scaled and truncated toward
            // zero.
            writeInt(buf, offset, (int) (waypoint.lat * COORD_SCALE));
            writeInt(buf, offset + 4, (int) (waypoint.lng * COORD_SCALE));
            offset += 8;
        }
        fillChecksum(buf);
        this.upCruiseAckListener = listener;
        return buf;
    }

    public byte getLastCruiseCommand() {
        return this.lastCruiseCommand;
    }

    /**
     * Skips silently with no listener; otherwise success means the ack byte equals the expected
     * value, and the raw byte is passed on as the reason.
     */
    public final void notifyAck(CommandType type, AckListener listener, byte result, byte want) {
        if (listener == null) {
            return;
        }
        listener.onAck(type, want == result, result);
    }

    /**
     * Accepts only frames of at least 4 bytes whose length byte matches, whose first byte is 0xAA,
     * and whose byte 3 equals the sum modulo 256 of all other bytes except the marker.
     */
    public final boolean checkPacket(byte[] data) {
        if (data == null || data.length < 4 || data[2] != data.length) {
            return false;
        }
        byte checksum = -1;
        byte sum = 0;
        for (int i = 0; i < data.length; i++) {
            String.format(Locale.ENGLISH, "%02x ", Integer.valueOf(data[i] & 255));
            if (i == 0) {
                if (-86 != data[i]) {
                    return false;
                }
            } else if (i == 3) {
                checksum = data[i];
            } else {
                sum = (byte) (sum + data[i]);
            }
        }
        // Reached once the header matches, so the heartbeat time moves even for a frame whose
        // checksum then fails.
        long now = System.currentTimeMillis();
        if (this.lastHeartbeat == 0) {
            this.lastHeartbeat = now;
        }
        this.lastHeartbeat = now;
        if (checksum == sum) {
            return true;
        }
        return false;
    }

    /**
     * Connected while a valid frame arrived within the last 3 seconds, the window isStale uses.
     */
    public boolean isConnected() {
        return this.lastReceiveTime != 0 && System.currentTimeMillis() - this.lastReceiveTime <= 3000;
    }

    public interface AckListener {
        void onAck(CommandType commandType, boolean success, byte reason);
    }

    public interface StateListener {
        void onPtzState(PtzState ptzState);

        void onFlightMode(byte b);

        void onCameraState(byte b);

        void onRecordState(byte b);

        void onStatus(FlightStatus flightStatus);
    }

    /**
     * 16-byte frame: latitude at 4 to 7 and longitude at 8 to 11, in that order despite the
     * parameter order, then zero bytes up to 14 and the GPS flag at 15.
     */
    public byte[] buildGpsInfo(double lng, double lat, byte planeGpsIsOn) {
        byte[] buf = new byte[16];
        fillHeader(buf, CommandType.GPSInFo.getValue());
        writeInt(buf, 4, (int) (lat * COORD_SCALE));
        writeInt(buf, 8, (int) (lng * COORD_SCALE));
        buf[15] = planeGpsIsOn;
        fillChecksum(buf);
        return buf;
    }

    /**
     * Each constant's byte is what travels in index 1; handlePacket dispatches on the declaration
     * order, so the order here is part of the protocol.
     */
    public enum CommandType {
        GPSInFo((byte) 1),
        SetFence((byte) 2),
        SetRadius((byte) 3),
        SetFollow((byte) 4),
        ExitFollow((byte) 5),
        SetCircle((byte) 6),
        ExitCircle((byte) 7),
        SetCruise((byte) 8),
        ExitCruise((byte) 9),
        UpCruise((byte) 16),
        SetTurnBack((byte) 22),
        ExitTurnBack((byte) 23),
        AppPhoto((byte) 24),
        AppRecord((byte) 25),
        WiFiChannel((byte) 26),
        CtrlCmd((byte) 28),
        SetCmd((byte) 29),
        PtzCmd((byte) 30),
        GpsOnOffCmd((byte) 32);
        
        private byte Value;

        public byte getValue() {
            return this.Value;
        }

        /**
         * Linear search of the constants; null for any byte without a constant, which handlePacket
         * turns into -2.
         */
        public static CommandType fromValue(byte command2) {
            CommandType[] values2 = values();
            for (CommandType commandType : values2) {
                if (commandType.Value == command2) {
                    return commandType;
                }
            }
            return null;
        }

        CommandType(byte command) {
            this.Value = command;
        }
    }
}
