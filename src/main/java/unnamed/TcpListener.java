package unnamed;

/**
 * TCP 通道回调. state: 1 connected, 0 closed (by the peer or by close), -1 error.
 */
public interface TcpListener {
    void onTcpStateChanged(TcpChannel channel, int state);

    void onTcpReceived(TcpChannel channel, byte[] data, int length);
}
