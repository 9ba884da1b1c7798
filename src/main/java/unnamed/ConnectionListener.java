package unnamed;

/**
 * Link to the drone whose connection changes are reported to a ConnectionCallback.
 */
public class ConnectionListener {

    public interface ConnectionCallback {
        void onConnectChanged(ConnectionListener connection);
    }
}
