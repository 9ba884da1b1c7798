package unnamed;

/**
 * 接收缓冲区: bytes are appended at the end and consumed from the front. Bytes beyond the capacity
 * are dropped.
 */
public class StreamBuffer {
    private final byte[] buffer;
    private int size = 0;

    public StreamBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public synchronized void append(byte[] data, int length) {
        if (data == null || length <= 0) return;
        int n = Math.min(Math.min(length, data.length), buffer.length - size);
        System.arraycopy(data, 0, buffer, size, n);
        size += n;
    }

    public synchronized byte[] getData() {
        byte[] out = new byte[size];
        System.arraycopy(buffer, 0, out, 0, size);
        return out;
    }

    public synchronized void remove(int n) {
        n = Math.max(0, Math.min(n, size));
        System.arraycopy(buffer, n, buffer, 0, size - n);
        size -= n;
    }
}
