/*
 * Gets each datagram, already copied, on UdpChannel's receive thread.
 */
package unnamed;

/**
 * UDP 数据接收回调
 */
public interface UdpListener {
    void onUdpReceived(UdpChannel channel, byte[] data, int length);
}
