package unnamed;

/**
 * 摇杆协议基类: holds the stick channels, trims and flag bits of the status frame.
 * Sticks (channel1..4) and trims (channelNTrim) are 0..1 with 0.5 at centre.
 * encodeTrim(t) = round(t * trimMax), 0..trimMax. encodeChannel(v, t, scale, centred) =
 * round(v * channelMax), plus for a centred channel the trim offset round((t - 0.5) * trimSpan * scale),
 * clamped to 0..channelMax. step is the smallest change a channel reports.
 */
public abstract class BaseController {
    public final float channelMax;
    public final float trimMax;
    public final float trimSpan;
    public final int step;

    public float channel1 = 0.5f, channel2 = 0.5f, channel3 = 0f, channel4 = 0.5f;
    public float channel1Trim = 0.5f, channel2Trim = 0.5f, channel3Trim = 0.5f, channel4Trim = 0.5f;
    public int byte8Bit4State = 0;
    public boolean byte8Bit5Flag, byte8Bit6Flag, byte8Bit7Flag;
    public boolean byte9Bit0Flag, byte9Bit1Flag, byte9Bit2Flag, byte9Bit3Flag, byte9Bit4Flag, byte9Bit5Flag, byte9Bit6Flag, byte9Bit7Flag;
    public boolean byte10Bit0Flag, byte10Bit1Flag, byte10Bit2Flag, byte10Bit3Flag;
    public int byte10Bits4Value = 0, byte10Bits6Value = 0;
    public boolean byte11Bit0Flag, byte11Bit1Flag, byte11Bit2Flag, byte11Bit3Flag;
    public int byte11Bit4State = 0;
    public int byte11Value = 0, byte13Value = 0, byte14Value = 0;

    public BaseController(float channelMax, float trimMax, float trimSpan, int step) {
        this.channelMax = channelMax;
        this.trimMax = trimMax;
        this.trimSpan = trimSpan;
        this.step = Math.max(1, step);
    }

    public abstract int parsePacket(byte[] data);

    public abstract byte[] buildStatusPacket();

    public int encodeTrim(float trim) {
        return Math.round(Math.max(0f, Math.min(1f, trim)) * trimMax);
    }

    public int encodeChannel(float value, float trim, int scale, boolean centred) {
        int v = Math.round(Math.max(0f, Math.min(1f, value)) * channelMax);
        if (centred) v += Math.round((Math.max(0f, Math.min(1f, trim)) - 0.5f) * trimSpan * scale);
        v = v / step * step;
        return (int) Math.max(0, Math.min(channelMax, v));
    }
}
