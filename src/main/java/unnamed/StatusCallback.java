package unnamed;

/**
 * 设备类型 Uav. Its vendor link is not part of this build, so it never reports connected;
 * PlayerManager still registers it and forwards calls to it while the type is Uav.
 */
public class StatusCallback extends CameraDevice {
    public static final StatusCallback INSTANCE = new StatusCallback();
    public StatusListener listener = null;

    public interface StatusListener {
        void onSwitch(StatusCallback sender, boolean switcher);
        void onStatusInfo(StatusCallback sender, int keyType, StatusInfo info);
        void onAudioData(StatusCallback sender, byte[] data);
        void onRawData(StatusCallback sender, byte[] data);
        void onFrame(CameraDevice sender, int type, byte[] data, int width, int height);
    }

    /** 状态信息 */
    public static class StatusInfo {
    }

    public static StatusCallback getInstance() {
        return INSTANCE;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public PlayerManager.SdkType getSdkType() {
        return PlayerManager.SdkType.Uav;
    }
}
