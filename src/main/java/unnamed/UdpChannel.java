/*
 * Binds a UDP socket to a local port with address reuse and runs one receive thread that copies
 * each datagram into a new array and passes it to the listener until the socket closes. send uses
 * the same socket, so datagrams leave from the bound port. start and close are synchronized, and
 * start first closes any earlier socket, which ends that socket's thread.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * UDP 通道: binds a local port, hands every datagram to the listener from its receive thread,
 * and sends datagrams from the same socket.
 */
public class UdpChannel {
    public DatagramSocket socket = null;
    public Thread recvThread = null;

    public synchronized void start(int localPort, final UdpListener listener) {
        close();
        DatagramSocket opened = null;
        try {
            final DatagramSocket s = new DatagramSocket(null);
            opened = s;
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(localPort));
            socket = s;
            recvThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // One 64 KB buffer is reused for every receive, so each packet is copied out
                    // before the listener sees it; otherwise the next datagram would overwrite it.
                    byte[] buf = new byte[64 * 1024];
                    while (!s.isClosed()) {
                        try {
                            DatagramPacket packet = new DatagramPacket(buf, buf.length);
                            s.receive(packet);
                            byte[] data = new byte[packet.getLength()];
                            System.arraycopy(buf, 0, data, 0, data.length);
                            if (listener != null) listener.onUdpReceived(UdpChannel.this, data, data.length);
                        } catch (Exception e) {
                            // Any failure ends the thread, including the exception receive throws
                            // once close shuts the socket.
                            break;
                        }
                    }
                }
            }, "UdpChannel:" + localPort);
            recvThread.start();
        } catch (Exception e) {
            // Closes the new socket only if it was never stored in socket, so a failed bind leaves
            // nothing open.
            if (opened != null && opened != socket) opened.close();
            AppLog.error("UdpChannel", "bind %d: %s", localPort, e.toString());
        }
    }

    public boolean send(String ip, int port, byte[] data) {
        // The field is read once, so a concurrent close cannot null it between the check and the
        // send.
        DatagramSocket s = socket;
        if (s == null || s.isClosed() || data == null) return false;
        try {
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void close() {
        if (socket != null) socket.close();
        socket = null;
        recvThread = null;
    }
}
