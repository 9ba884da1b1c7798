package unnamed;

import com.lgProLib.lgPro;

import java.util.List;

/**
 * 设备类型 Lgc, driven through the vendor lgPro object. The vendor link is not part of this
 * build, so it never reports connected.
 */
public class LgcDevice extends CameraDevice {
    public static final LgcDevice INSTANCE = new LgcDevice();
    public final lgPro lgPro = new lgPro();
    public LgcListener listener = null;

    public interface LgcListener {
        void onTracks(CameraDevice sender, List<CardFolder> list);
        void onStateChanged(CameraDevice sender, CmdResult state);
        void onMediaInfo(CameraDevice sender, DeviceStatus status);
        void onError(CameraDevice sender, int keyType, int keyValue, String message);
        void onSubtitle(CameraDevice sender, byte[] data);
    }

    public static LgcDevice getInstance() {
        return INSTANCE;
    }

    public void setListener(LgcListener listener) {
        this.listener = listener;
    }

    public lgPro getLgPro() {
        return lgPro;
    }

    @Override
    public PlayerManager.SdkType getSdkType() {
        return PlayerManager.SdkType.Lgc;
    }
}
