/*
 * Holds one frame: its timestamp, stream type, and a slice of a byte array marked by offset and
 * length.
 */
package unnamed;

/**
 * 一帧播放器数据, 由 CameraDevice.FrameQueue 缓存。
 */
public class PlayerFrame {
    public final long timestamp;
    public final byte[] data;
    public final int offset;
    public final int length;
    public final int streamType;

    public PlayerFrame(long timestamp, byte[] data, int offset, int length, int streamType) {
        this.timestamp = timestamp;
        // The array is stored as given, not copied.
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.streamType = streamType;
    }
}
