package unnamed;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP 通道: connects on its own thread (with a timeout), then reads until the peer closes.
 * Reports 1 once connected, 0 when the stream ends or close() is called, -1 on error.
 */
public class TcpChannel {
    public String TAG = "TcpChannel";
    public volatile Socket socket = null;
    public volatile TcpListener listener = null;
    public volatile long lastRecvTime = 0;

    public void connect(final String ip, final int port, final int timeoutMs, final TcpListener l) {
        close();
        listener = l;
        lastRecvTime = 0;
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TcpChannel.this.run(s, l, ip, port, timeoutMs);
            }
        }, TAG).start();
    }

    /** Same as connect; the flag is not used. */
    public void open(String ip, int port, int timeoutMs, boolean flag, TcpListener l) {
        connect(ip, port, timeoutMs, l);
    }

    private void run(Socket s, TcpListener l, String ip, int port, int timeoutMs) {
        int end = 0;
        try {
            s.connect(new InetSocketAddress(ip, port), timeoutMs);
            report(s, l, 1);
            InputStream in = s.getInputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                lastRecvTime = System.currentTimeMillis();
                byte[] data = new byte[n];
                System.arraycopy(buf, 0, data, 0, n);
                if (listener == l && socket == s) l.onTcpReceived(this, data, n);
            }
        } catch (Exception e) {
            end = s.isClosed() ? 0 : -1;
        }
        try {
            s.close();
        } catch (Exception ignored) { }
        report(s, l, end);
        synchronized (this) {
            if (socket == s) socket = null;
        }
    }

    /** Only the current socket reports, and only to the listener it was opened with. */
    private void report(Socket s, TcpListener l, int state) {
        AppLog.info(TAG, "state %d", state);
        if (l != null && listener == l && socket == s) l.onTcpStateChanged(this, state);
    }

    /** 0 when all bytes were written, -1 otherwise. */
    public int send(byte[] data) {
        Socket s = socket;
        if (s == null || !s.isConnected() || s.isClosed() || data == null) return -1;
        try {
            synchronized (s) {
                s.getOutputStream().write(data);
                s.getOutputStream().flush();
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public long getLastRecvTime() {
        return lastRecvTime;
    }

    public void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) { }
        }
    }

    /** Closes the socket and drops the listener, so nothing more is reported. */
    public void release() {
        listener = null;
        close();
        socket = null;
    }
}
