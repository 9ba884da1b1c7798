/*
 * Controls a network camera over a TCP command channel, two further TCP channels for file lists
 * and downloads, and a UDP channel, and exposes one shared instance. connect starts the UDP and
 * command channels. Bytes from the command channel collect in recvBuffer, are cut into
 * brace-balanced JSON replies and go to handleJsonMessage, which updates fields, opens the list
 * and download channels on ports named in replies, and forwards results to the single
 * CameraListener. When the command channel connects, setState marks six status queries as pending,
 * and StatusPollThread resends each one about every 300 ms for up to six rounds until its reply
 * clears the bit. UDP packets with a checksummed 12-byte header carry photo status, record status
 * and frames, and are handled only after a streamvideo reply has set rtspName.
 */
package unnamed;

import android.text.TextUtils;

import com.lxProLib.lxEglView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 无人机设备厂商为Mjx的无人机控制器
 */
public class CameraController implements UdpListener, TcpListener {

    /**
     * Passed as the tag to every AppLog call in this class; UiUtils.logBytes calls use their own
     * labels.
     */
    public static final String LOG_TAG = "lx" + "MjxPro";


    // 状态数据标志位
    public static final int FLAG_SYNC_TIME     = 1;    // 同步时间
    /**
     * Each bit is set for every query when setState enters Cnted and cleared by the matching reply
     * in handleJsonMessage. StatusPollThread resends the request for every bit still set, so a
     * query whose reply never arrives stays pending until the retry limit.
     */
    public static final int FLAG_VIDEO_STATUS  = 2;    // 视频状态
    public static final int FLAG_SD_SPACE      = 4;    // SD卡空间
    public static final int FLAG_VERSION       = 8;    // 版本信息
    public static final int FLAG_MEDIA_ATTR    = 16;   // 媒体属性
    public static final int FLAG_DEVICE_PARAM  = 32;   // 设备参数
    // 组合标志
    public static final int FLAGS_ALL          = FLAG_SYNC_TIME |
                                                 FLAG_VIDEO_STATUS |
                                                 FLAG_SD_SPACE |
                                                 FLAG_VERSION |
                                                 FLAG_MEDIA_ATTR |
                                                 FLAG_DEVICE_PARAM; // 0x3F

    // 魔术头标识 ("[Rt>" in little-endian)
    public static final int MAGIC_HEADER       = 0x3E74525B;


    // 命令类型
    public static final int CMD_PHOTO_STATUS   = 0x11; // 拍照状态
    /**
     * Compared with the 16-bit command id that onUdpReceived reads low byte first from bytes 8 and
     * 9 of a UDP packet. CMD_CONTROL is the only one written into outgoing packets, by
     * sendRawCommand.
     */
    public static final int CMD_RECORD_STATUS  = 0x12; // 录像状态
    public static final int CMD_FRAME_DATA     = 0xD0; // 帧数据
    public static final int CMD_CONTROL        = 0xE0; // 控制命令

    // 厂商ID标识
    public static final int CUSTOMER_ID        = 0x80E0; // 32992


    // 地址可由系统属性 camera.ip / camera.rtsp 指定 (本机替身设备用 127.0.0.1), 每次 connect 时重新读取
    public static String RTSP_PREFIX     = System.getProperty("camera.rtsp", "rtsp://" + System.getProperty("camera.ip", "192.168.99.1") + ":554/");

    // JSON字段
    public static final String JSON_KEY_TYPE   = "type";
    public static final String JSON_KEY_STATUS = "status";

    // 本地存储目录
    public static final String DIR_SD_TMP      = "SdTmp";      // SD卡临时目录
    public static final String DIR_SD_PHOTO    = "SdPhoto";    // SD卡照片目录
    public static final String DIR_SD_VIDEO    = "SdVideo";    // SD卡视频目录
    public static final String DIR_LC_PHOTO    = "LcPhoto";    // 本地照片目录
    public static final String DIR_LC_VIDEO    = "LcVideo";    // 本地视频目录

    // SD卡文件类型 (用于 downloadfile 命令)
    public static final int FILE_TYPE_LC_VIDEO = 0;    // 本地视频
    /**
     * downloadFile accepts only 0, 2, 4 and 8 and returns -1 for any other type. requestFileList
     * uses 7 for the list file, a value outside this set.
     */
    public static final int FILE_TYPE_SD_PHOTO = 2;    // SD卡照片
    public static final int FILE_TYPE_SD_VIDEO = 4;    // SD卡视频
    public static final int FILE_TYPE_LC_PHOTO = 8;    // 本地照片

    // JSON命令类型常量 (Mjx协议)
    public static final String TAKE_PICTURE_RES        = "takepicture_res";
    /**
     * Only some of these types have a branch in handleJsonMessage. A reply whose type matches none
     * of the handled types, such as takepicture_res, setrecordstatus_res or deletefile_res,
     * reaches the listener through onMessage. GET_VERSION_INFO is matched without a _res suffix.
     */
    public static final String SET_RECORD_STATUS_RES   = "setrecordstatus_res";
    public static final String GET_INDEX_FILE_RES      = "getindexfile_res";
    public static final String DOWNLOAD_FILE_RES       = "downloadfile_res";
    public static final String DOWNLOAD_FILE_FINISH_RES = "downloadfilefinish_res";
    public static final String DELETE_FILE_RES         = "deletefile_res";
    public static final String GET_SD_SPACE_RES        = "getsdspace_res";
    public static final String GET_VIDEO_STATUS_RES    = "getvideostatus_res";
    public static final String SET_MIRROR_RES          = "setmirror_res";
    public static final String SET_FLIP_RES            = "setflip_res";
    public static final String SET_SD_FORMAT_RES       = "setsdformat_res";
    public static final String STREAM_VIDEO_RES        = "streamvideo_res";
    public static final String STREAM_VIDEO_FINISH_RES = "streamvideofinish_res";
    public static final String SYNC_TIME_RES           = "synctime_res";
    public static final String GET_DEVICE_PARAM_RES    = "getdeviceparameter_res";
    public static final String GET_VERSION_INFO        = "getversioninfo";
    public static final String GET_MEDIA_ATTR_RES      = "getmediaattr_res";
    public static final String SET_MEDIA_ATTR_RES      = "setmediaattr_res";

    // 网络地址常量
    public static String CAMERA_IP               = System.getProperty("camera.ip", "192.168.99.1");  // 相机IP
    /**
     * connect starts udpChannel with PORT_STATUS and connects cmdChannel to PORT_CMD on CAMERA_IP.
     * sendRawCommand sends its UDP packets to PORT_CONTROL on the same address. The list and
     * download channels use ports taken from camera replies instead.
     */
    public static final int PORT_CMD                   = 8080;       // 命令端口
    public static final int PORT_STATUS                = 8001;       // 状态接收端口
    public static final int PORT_CONTROL               = 9001;       // 发送端口

    // 文件列表名称
    public static final String FILE_LIST_NAME          = "filelist.txt";  // 文件列表

    // 双频段型号名称
    public static final String BAND_2G                 = "2.4G_B1";  // 2.4G频段
    /**
     * isDualBand compares the curmodel value from the version reply with these two names by exact,
     * case-sensitive equality.
     */
    public static final String BAND_5G                 = "5G_B2";    // 5G频段


    // UDP 通道 (用于接收状态数据和发送控制包)
    public static final UdpChannel udpChannel = new UdpChannel();

    // TCP 命令通道 (用于发送JSON命令和接收响应)
    public static final TcpChannel cmdChannel = new TcpChannel();

    // TCP 文件列表通道 (用于接收文件列表)
    public static final TcpChannel imageChannel = new TcpChannel();

    // TCP 文件下载通道 (用于下载文件)
    public static final TcpChannel downloadChannel = new TcpChannel();

    // 单例实例
    public static final CameraController INSTANCE = new CameraController();

    /**
     * The four channels are static, so any other instance of this class would share them with
     * INSTANCE. The command channel's callbacks also check identity against the static cmdChannel.
     */
    public static CameraController getInstance() {
        return INSTANCE;
    }


    /**
     * 传输状态枚举
     */
    public enum TransferState {
        /**
         * onTcpStateChanged maps TCP state 1 to Cnted, 0 to Stop and -1 to Error. Data is reported
         * only for download chunks through onDownloadProgress.
         */
        Error,      // 错误
        Stop,       // 停止
        Cnting,     // 连接中
        Cnted,      // 已连接
        Data;       // 数据传输中

        // 获取所有枚举值
        public static TransferState[] allStates() {
            // Builds a new array on each call, in declaration order, so callers may change the
            // result without affecting later calls.
            return new TransferState[]{Error, Stop, Cnting, Cnted, Data};
        }
    }

    /**
     * 相机事件监听接口
     */
    public interface CameraListener {
        // 帧数据回调
        void onFrameData(CameraController camera, byte[] data, int length);

        // 录像状态回调
        void onRecordStatus(CameraController camera, byte[] status);

        // 拍照状态回调
        void onPhotoStatus(CameraController camera, byte[] status);

        // 状态变化回调
        void onStateChanged(CameraController camera, TransferState state);

        // 视频状态回调
        void onVideoStatus(CameraController camera, VideoInfo info);

        // 文件列表回调
        void onFileList(CameraController camera, List<String> files, int count);

        // 下载进度回调
        void onDownloadProgress(CameraController camera, String fileName,
                                int fileType, TransferState state,
                                float progress, int totalSize);

        // 消息回调
        void onMessage(CameraController camera, String message);
    }

    // 视频信息类
    public static class VideoInfo {
        /**
         * Filled by parseJson whenever a getvideostatus_res reply arrives. The same object is
         * passed to onVideoStatus each time, so a listener that keeps it sees later updates.
         */
        public int wdr;
        public boolean mirror;
        public boolean flip;
        public int width;
        public int height;
        public int fps;
        public int bitrate;
        public int resolution;
        public int capability;
        public int gop;
        public int subStatus;

        // 构造函数，初始化默认值
        public VideoInfo() {
            this.wdr = 0;
            this.mirror = false;
            this.flip = false;
            this.width = 0;
            this.height = 0;
            this.fps = 0;
            this.bitrate = 0;
            this.resolution = 0;
            this.capability = 0;
            this.gop = 0;
            this.subStatus = 0;
        }

        // ========== 业务方法 ==========

        /**
         * 从JSON字符串解析视频状态信息
         * @param jsonStr JSON格式的字符串
         * @return 解析结果: 0=成功, -1=输入为空, -2=解析失败
         */
        public int parseFromString(String jsonStr) {
            // Returns -1 for null or empty text before any parsing, leaving the fields unchanged.
            if (TextUtils.isEmpty(jsonStr)) {
                return -1;
            }

            try {
                // Malformed JSON throws here and is reported as -2. On that path the fields keep
                // their previous values, because parseJson is never reached.
                JSONObject json = new JSONObject(jsonStr);
                return parseJson(json);
            } catch (Exception e) {
                return -2;
            }
        }

        /**
         * 从JSONObject解析视频状态信息，缺少的字段取默认值
         * @param json JSONObject对象
         * @return 解析结果: 0=成功, -1=输入为空, -2=解析失败
         */
        public int parseJson(JSONObject json) {
            // A null object returns -1 without touching the fields.
            if (json == null) {
                return -1;
            }

            try {
                // 解析各个字段
                this.wdr = JsonUtils.hasValue(json, "wdr") ? json.getInt("wdr") : 0;
                // Any nonzero integer counts as on. For example, mirror 2 gives true and mirror 0
                // gives false.
                this.mirror = JsonUtils.hasValue(json, "mirror") && json.getInt("mirror") != 0;
                this.flip = JsonUtils.hasValue(json, "flip") && json.getInt("flip") != 0;
                this.width = JsonUtils.hasValue(json, "width") ? json.getInt("width") : 0;
                this.height = JsonUtils.hasValue(json, "height") ? json.getInt("height") : 0;
                this.fps = JsonUtils.hasValue(json, "fps") ? json.getInt("fps") : 0;
                this.bitrate = JsonUtils.hasValue(json, "bitrate") ? json.getInt("bitrate") : 0;
                this.resolution = JsonUtils.hasValue(json, "resolution") ? json.getInt("resolution") : 0;
                this.capability = JsonUtils.hasValue(json, "capability") ? json.getInt("capability") : 0;
                this.gop = JsonUtils.hasValue(json, "gop") ? json.getInt("gop") : 0;
                this.subStatus = JsonUtils.hasValue(json, "subStatus") ? json.getInt("subStatus") : 0;

                // Success depends only on no exception being thrown; an object with none of the
                // keys still returns 0 and zeroes everything.
                return 0; // 解析成功
            } catch (Exception e) {
                return -2; // 解析失败
            }
        }

    }



    /**
     * 媒体属性
     */
    public static class MediaAttributes {
        /**
         * Set only by parseJson and copyFrom. It gates toJsonString, setMediaAttr and syncTo, and
         * requestMediaAttr clears it until the next reply parses.
         */
        public boolean enabled = false;

        public int saturation = 0;
        public int hue = 0;
        public int brightness = 0;
        public int contrast = 0;
        public int specialEffects = 0;
        public int awb = 0;
        public int iso = 0;
        public int resolution = 0;
        /**
         * Starts at -1 while the other values start at 0. reset sets all nine to -1, and only
         * parseJson gives them camera values.
         */
        public int sharpness = -1;

        // 构造函数
        public MediaAttributes() {
        }

        // 克隆构造函数
        public MediaAttributes(MediaAttributes other) {
            // A null source leaves every field at its initializer, because copyFrom returns at
            // once. getMediaAttr uses this constructor to hand out a detached copy.
            copyFrom(other);
        }

        // ========== 业务方法 ==========

        /**
         * 重置所有值为默认值(-1)
         */
        public void reset() {
            // Leaves enabled untouched, so a reset object that was enabled still serializes, with
            // every value as -1.
            saturation = -1;
            hue = -1;
            brightness = -1;
            contrast = -1;
            specialEffects = -1;
            awb = -1;
            iso = -1;
            resolution = -1;
            sharpness = -1;
        }

        /**
         * 生成消息字符串
         */
        public String toJsonString() {
            // setMediaAttr rejects disabled objects first with -2, so this null is reached only by
            // direct callers. A null passed on to sendCommand would give -1.
            if (!enabled) {
                return null;
            }

            try {
                JSONObject json = new JSONObject();
                // Key names are lowercase, as parseJson reads them. For example, specialEffects is
                // written as specialeffects, so a reply in the same shape parses back into the
                // same fields.
                json.put(JSON_KEY_TYPE, "setmediaattr");
                // 准备数据
                json.put("saturation", saturation);
                json.put("hue", hue);
                json.put("brightness", brightness);
                json.put("contrast", contrast);
                json.put("specialeffects", specialEffects);
                json.put("awb", awb);
                json.put("iso", iso);
                json.put("resolution", resolution);
                json.put("sharpness", sharpness);
                return json.toString();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * 解析消息字符串
         */
        public int parseString(String message) {
            // Null or empty text gives -1. Malformed JSON gives -3, the same code parseJson uses
            // for a bad field value.
            if (TextUtils.isEmpty(message)) {
                return -1;
            }
            try {
                JSONObject json = new JSONObject(message);
                return parseJson(json);
            } catch (Exception e) {
                return -3;
            }
        }

        /**
         * 解析JSONObject
         */
        public int parseJson(JSONObject json) {
            if (json == null) {
                return -1;
            }
            try {
                // Counts only the eight fields before sharpness. This count decides enabled.
                int count = 0;
                // 使用has()检查要解析的字段
                if (json.has("saturation")) {
                    saturation = json.getInt("saturation");
                    count++;
                }
                if (json.has("hue")) {
                    hue = json.getInt("hue");
                    count++;
                }
                if (json.has("brightness")) {
                    brightness = json.getInt("brightness");
                    count++;
                }
                if (json.has("contrast")) {
                    contrast = json.getInt("contrast");
                    count++;
                }
                if (json.has("specialeffects")) {
                    specialEffects = json.getInt("specialeffects");
                    count++;
                }
                if (json.has("awb")) {
                    awb = json.getInt("awb");
                    count++;
                }
                if (json.has("iso")) {
                    iso = json.getInt("iso");
                    count++;
                }
                if (json.has("resolution")) {
                    resolution = json.getInt("resolution");
                    count++;
                }
                if (json.has("sharpness")) {
                    // Sharpness is read but not counted. For example, a reply holding only
                    // sharpness 3 updates sharpness, sets enabled to false and returns -2.
                    sharpness = json.getInt("sharpness");
                }
                // 更新hasInit
                enabled = (count > 0);
                AppLog.info(
                        LOG_TAG,
                        "init: [%d] %s",
                        enabled ? 1 : 0,
                        toString()
                );
                // Absent fields keep their earlier values, unlike VideoInfo.parseJson, which
                // zeroes them. The result is 0 when at least one counted field was present and -2
                // otherwise.
                return (enabled ? 0 : -2);
            } catch (Exception e) {
                // A non-integer value throws part way through. The fields assigned before it keep
                // their new values, and enabled keeps its old value, because the assignment to
                // enabled is skipped.
                e.printStackTrace();
                return -3;
            }
        }

        // ========== 特效判断方法 ==========

        public boolean isEffect1() {
            // syncTo turns each of the effect values 0 to 5 into its own boolean, and handles 6
            // separately as customEffect.
            return specialEffects == 1;
        }

        public boolean isEffect4() {
            return specialEffects == 4;
        }

        public boolean isEffect0() {
            return specialEffects == 0;
        }

        public boolean isEffect5() {
            return specialEffects == 5;
        }

        public boolean isEffect2() {
            return specialEffects == 2;
        }

        public boolean isEffect3() {
            return specialEffects == 3;
        }

        // ========== 分辨率判断方法 ==========

        public boolean isResolutionOne() {
            // For resolution 1, both this method and isResolutionOneAlt return true.
            // isResolutionTwo and isResolutionThree return false for every value.
            return resolution == 1;
        }

        public boolean isResolutionOneAlt() {
            return  resolution == 1;
        }

        public boolean isResolutionTwo() {
            return false;
        }

        public boolean isResolutionZero() {
            return resolution == 0;
        }

        public boolean isResolutionThree() {
            return false;
        }
        // ========== 工具方法 ==========

        /**
         * 从另一个对象复制所有值
         */
        public void copyFrom(MediaAttributes other) {
            // A null source is a no-op, so the target keeps all its current values, including
            // enabled.
            if (other == null) {
                return;
            }
            this.enabled = other.enabled;
            this.saturation = other.saturation;
            this.hue = other.hue;
            this.brightness = other.brightness;
            this.contrast = other.contrast;
            this.specialEffects = other.specialEffects;
            this.awb = other.awb;
            this.iso = other.iso;
            this.resolution = other.resolution;
            this.sharpness = other.sharpness;
        }

        /**
         * 同步到StreamSettingsData
         * @param st StreamSettingsData参数
         */
        public void syncTo(CameraDevice.StreamSettingsData st) {
            // 检查StreamSettingsData是否为null，或者尚未初始化
            if (st == null || !this.enabled) {
                // Nothing in st is changed when st is null or the attributes have not been filled
                // by a reply, so st may keep stale settings.
                AppLog.error(
                        LOG_TAG,
                        "Error syncToStInFo: st:%d  hasInit:%d",
                        (st == null) ? 1 : 0,
                        this.enabled ? 1 : 0
                );
                return;
            }

            // 将StreamSettingsData的hasInit和img_set_info_ok设置为true
            st.hasInit = true;
            st.imgSetInfoOk = true;
            // 设置st字段
            st.contrast = contrast;
            st.saturation = saturation;
            st.brightness = brightness;
            st.hue = hue;
            st.sharpness = sharpness;
            // Worked cases: resolution 0 sets only resolutionZero. Resolution 1 sets resolutionOne
            // and resolutionOneAlt. Resolution 2 leaves all five resolution flags false.
            st.resolutionZero = isResolutionZero();
            st.resolutionTwo = isResolutionTwo();
            st.resolutionOneAlt = isResolutionOneAlt();
            st.resolutionOne = isResolutionOne();
            st.resolutionThree = isResolutionThree();
            st.effect1 = isEffect1();
            st.effect2 = isEffect2();
            st.effect3 = isEffect3();
            st.effect4 = isEffect4();
            st.effect5 = isEffect5();
            st.effect0 = isEffect0();
            // Values outside 0 to 6, including the -1 left by reset, leave every effect flag and
            // customEffect false.
            st.customEffect = specialEffects == 6;
            st.iso = iso;
            st.awb = awb;
        }

        @Override
        public String toString() {
            // Used by parseJson's log line. The leading digit shows enabled as 1 or 0.
            return "Mediaattr[" + (enabled ? 1 : 0) + "]" +
                    "{" +
                    "saturation=" + saturation +
                    ", hue=" + hue +
                    ", brightness=" + brightness +
                    ", contrast=" + contrast +
                    ", specialeffects=" + specialEffects +
                    ", awb=" + awb +
                    ", iso=" + iso +
                    ", resolution=" + resolution +
                    '}';
        }

    }

// ========== 实例变量 ==========

    // RTSP流名称
    public String rtspName = null;

    // 视频状态信息对象
    public final VideoInfo videoInfo = new VideoInfo();

    // 用户回调监听器
    public CameraListener listener = null;

    // 命令序列号（0-255循环）
    public byte sequence = 0;

    // 传输状态，初始为null
    public TransferState state = null;

    // 最后接收UDP数据时间（毫秒时间戳）
    public long lastRecvMillis = 0;

    // 最后一次UDP包处理的结果码
    public int lastResult = 0;

    // 最后接收到的帧序列号，初始为-1表示未接收过
    public int lastFrameSeq = -1;

    // 接收数据缓冲区，512KB
    public final StreamBuffer recvBuffer = new StreamBuffer(512 * 1024);

    // 文件数据缓冲区，512KB
    public final StreamBuffer fileBuffer = new StreamBuffer(512 * 1024);

    // 下载会话管理
    public final DownloadSession downloadSession = new DownloadSession();

    // ========== 状态标志 ==========

    // 下载通道首包待处理（首包跳过前4字节）
    public boolean downloading = false;

    // 当前下载的文件名
    public String downloadFileName = null;

    // 本地保存路径
    public String localPath = null;

    // 下载文件类型（SD卡照片、SD卡视频等）
    public int downloadFileType = 0;

    // 下载起始位置偏移量
    public int downloadPos = 0;

    // 已下载的字节数
    public int downloadedBytes = 0;

    // 相机PTZ状态（Pan-Tilt-Zoom）
    public int ptzState = -1;

    // 相机固件版本号
    public String fwVersion = null;

    // 是否已接收到版本信息
    public boolean versionReceived = false;

    // 固件版本整数值
    public int firmwareVersion = 0;

    // 设备型号名称
    public String modelName = null;

    // 媒体属性对象
    public final MediaAttributes mediaAttr = new MediaAttributes();

    // 待应用的媒体属性（用于命令响应后更新）
    public MediaAttributes pendingMediaAttr = null;

    // 状态轮询线程
    public StatusPollThread pollThread = null;

    // 待执行的命令标志位（使用FLAG_*常量组合）
    public int pendingFlags = 0;

    // 当前轮询重试次数
    public int pollRetryCount = 0;

    /**
     * 打印流校验计算过程（不发送命令）
     */
    public static void printStreamCheck(long value1, long value2) {
        // Runs the same folding as sendStreamCheck but only logs the value and the JSON text; it
        // sends nothing and changes no state.
        long v1 = value1;
        long v2 = value2;

        long sum = 0;

        AppLog.d(
                LOG_TAG,
                "lxMjxPro streamcheck 0 buff1: %d (0x%X)  buff2: %d (0x%X)",
                v1, v1,
                v2, v2
        );

        // Each pass adds the high bits back onto the low byte and adds the folded value to sum. An
        // input that already fits in 8 bits adds nothing.
        while ((v1 >> 8) != 0) {
            v1 = (v1 & 0xFF) + (v1 >> 8);
            sum += v1;
        }

        while ((v2 >> 8) != 0) {
            v2 = (v2 & 0xFF) + (v2 >> 8);
            sum += v2;
        }


        AppLog.d(
                LOG_TAG,
                "lxMjxPro streamcheck 0 val: %d (0x%X)       customer_id: %d (0x%X)",
                sum, sum,
                value2, value2
        );
        // The logged text matches what sendStreamCheck would send for the same two inputs.
        AppLog.d(
                LOG_TAG,
                "{\"type\":\"streamcheck\",\"val\":\"%d\",\"customer_id\":\"12%X\"}",
                sum, value2
        );
    }

    /**
     * 启动轮询线程 - 定期检查并发送待执行的命令
     */
    public final void startPollThread() {
        // stopPollThread always leaves pollThread null, so the check below always passes and a
        // fresh thread starts each time.
        stopPollThread();  // 先停止已存在的轮询线程
        if (pollThread == null) {
            pollThread = new StatusPollThread();
            pollThread.start();
        }
    }
    public final void stopPollThread() {
        if (pollThread != null) {
            // Clearing running ends the loop at its next check, and the interrupt breaks a sleep
            // in progress so the thread exits without waiting.
            pollThread.running = false;
            pollThread.interrupt();
            pollThread = null;
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Clearing rtspName first makes onUdpReceived ignore UDP packets from here on.
        rtspName = null;
        stopPollThread();
        udpChannel.close();
        // The finish notice for the last download is sent before cmdChannel.close, because it
        // travels over the command channel and isConnected needs that channel still up.
        stopChannels();
        if (isConnected()){
            sendCurrentDownloadFinish();
        }
        cmdChannel.close();
        cmdChannel.isConnected();
    }
    /**
     * 检查相机是否已连接
     * @return true 如果已连接
     */
    public boolean isConnected() {
        // Both conditions are needed. The channel can report connected before setState has
        // recorded Cnted, and state keeps Cnted until a TCP callback replaces it.
        return cmdChannel.isConnected() && state == TransferState.Cnted;
    }

    /**
     * 获取PTZ（云台）信息
     * @return true 如果有PTZ
     */
    public boolean hasPtz() {
        // Evaluated as (isFirmwareOne() && ptzState == -1) || ptzState == 1. An explicit ptz value
        // of 1 always counts, and -1, meaning no ptz field, counts only on firmware 1.
        return isFirmwareOne() && ptzState == -1 || ptzState == 1;
    }
    /**
     * 获取rtsp名称
     * @return rtsp名称
     */
    public String getRtspName() {
        return rtspName;
    }
    public boolean hasNoRtspName() {
        return TextUtils.isEmpty(getRtspName());
    }
    /**
     * 获取rtsp地址
     * @return rtsp地址
     */
    public String getRtspUrl() {
        // Gives null until a streamvideo reply has set rtspName. Otherwise the result is
        // RTSP_PREFIX with the name appended, using the prefix computed at the latest connect.
        if (TextUtils.isEmpty(getRtspName())) {
            return null;
        }
        return  RTSP_PREFIX + getRtspName();
    }
    /**
     * 检查固件是否为版本1
     */
    public boolean isFirmwareOne() {
        // firmwareVersion is set to -1 by setState on any non-connected state and to 0 when the
        // reply lacks firmware, so only a reply carrying 1 passes.
        return versionReceived && firmwareVersion == 1;
    }
    /**
     * 检查设备是否空闲
     * @return true 如果空闲
     */
    public boolean isIdle() {
        // True when nothing is pending, or once all six retry rounds have run and pollRetryCount
        // has reached 6 while replies are still missing.
        return  pendingFlags == 0 ||  pollRetryCount > 5;
    }
    /**
     * 检查是否有待处理的命令
     * @return 非0表示有待处理命令
     */
    public int getPendingFlags() {
        return pendingFlags;
    }
    /**
     * 检查是否为双频段设备
     * 双频段型号: 2.4G_B1, 5G_B2
     */
    public boolean isDualBand() {
        // Requires a version reply since the last requestVersionInfo. A null or empty curmodel
        // fails.
        return versionReceived && !TextUtils.isEmpty(modelName) &&
                (modelName.equals(BAND_2G) || modelName.equals(BAND_5G));
    }

    /**
     * 获取相机固件版本字符串
     */
    public String getFwVersion() {
        return fwVersion;
    }

    /**
     * 获取媒体属性副本
     */
    public MediaAttributes getMediaAttr() {
        // Returns a copy, so callers cannot change the live object that replies update.
        return new MediaAttributes(mediaAttr);
    }

    /**
     * 获取最后一次UDP包处理的结果码
     */
    public int getLastResult() {
        return lastResult;
    }

    /**
     * 距最后一次接收UDP数据的毫秒数，未接收过时返回0
     */
    public long getRecvElapsedMillis() {
        // A value of 0 means no packet has arrived. Any callback updates the timestamp, including
        // one whose packet is then rejected.
        if (lastRecvMillis == 0L) {
            return 0L;
        }
        return System.currentTimeMillis() - lastRecvMillis;
    }

    /**
     * 是否已接收到版本信息
     */
    public boolean isVersionReceived() {
        return versionReceived;
    }

    // ========== 命令发送方法 ==========
    public int connect() {
        // The tags only label the channels; the actual setup follows.
        imageChannel.TAG = "Mjx图片列表";
        cmdChannel.TAG = "Mjx命令";
        downloadChannel.TAG = "Mjx下载";
        rtspName = null;
        // CAMERA_IP keeps its previous value as the default, so a property set once persists for
        // later connects until it is changed. RTSP_PREFIX is rebuilt from the current address each
        // time.
        CAMERA_IP = System.getProperty("camera.ip", CAMERA_IP);
        RTSP_PREFIX = System.getProperty("camera.rtsp", "rtsp://" + CAMERA_IP + ":554/");
        // 启动UDP通道
        udpChannel.start(PORT_STATUS, this);
        // 启动TCP命令通道
        cmdChannel.connect(CAMERA_IP, PORT_CMD, 500, this);
        // 启动轮询线程
        startPollThread();
        // Always returns 0. Whether the link came up is reported later through onTcpStateChanged
        // and setState.
        return 0;
    }
    /**
     * 发送命令到相机
     * @param command 命令字符串
     * @return 发送结果 >0:成功发送长度, <0:错误码
     */
    public int sendCommand(String command) {
        // Returns -1 for null or empty text, the character count of the command when the channel's
        // send returns 0, and -2 for any other send result.
        int result = -1;
        if (TextUtils.isEmpty(command)) {
            return result;
        }
        // getBytes uses the platform default charset. For non-ASCII text the byte count can differ
        // from the character count returned as the result.
        if (cmdChannel.send((command).getBytes())==0){
            result = command.length();
        }else {
            result = -2;
        }
        AppLog.info(
                LOG_TAG,
                "发送命令(%d) [%d]:%s",
                result,
                command.length(),
                command
        );
        return result;
    }



    /**
     * 发送原始命令到相机
     * @param cmdData 命令数据
     * @param dataLen 数据长度
     * @return 发送结果 >0:成功发送长度, <0:错误码
     */
    public int sendRawCommand(byte[] cmdData, int dataLen) {
        // Returns -1 for null data, a non-positive length, or a length longer than the array.
        if (cmdData == null || dataLen <= 0 || cmdData.length < dataLen) {
            return -1;
        }
        // 构建完整数据包：包头(12字节) + 命令数据(dataLen字节)
        int totalLength = 12 + dataLen;
        byte[] packet = new byte[totalLength];
        // 填充头部信息
        packet[0] = '[';                                    // 包头标识1
        packet[1] = 'R';                                    // 包头标识2
        packet[2] = 't';                                    // 包头标识3
        packet[3] = '>';                                    // 包头标识4
        // The total length, header included, goes low byte first. For example, 8 bytes of data
        // give 20, written as 0x14 then 0x00. Only the low 16 bits are stored.
        packet[4] = (byte)(totalLength & 0xFF);             // 包长度低字节
        packet[5] = (byte)((totalLength >> 8) & 0xFF);      // 包长度高字节
        packet[6] = 1;                                      // 包头版本号
        // sequence is a signed byte. It wraps from 127 to -128, which goes on the wire as 0x80, so
        // the sequence numbers cycle through all 256 values.
        packet[7] = sequence++;                             // 序列号
        packet[8] = (byte)CMD_CONTROL;                      // 命令类型
        packet[9] = 0;                                      // 命令类型高字节
        packet[10] = 0;                                     // 校验和
        packet[11] = 0;                                     // 保留
        // 复制命令数据
        System.arraycopy(cmdData, 0, packet, 12, dataLen);
        // Computed after the data is copied, because the checksum covers every byte of the packet
        // except index 10.
        packet[10] = computeChecksum(packet);
        // Sent by UDP to PORT_CONTROL on CAMERA_IP. The result is the full packet length or -1.
        if (udpChannel.send(CAMERA_IP, PORT_CONTROL, packet)) {
            return totalLength;  // 成功，返回总长度
        }
        return -1;
    }


    /**
     * 发送时间同步命令到相机
     * @return 发送结果 >0:成功发送长度, <0:错误码
     */
    public int syncTime() {
        // The code adds 1900 to tm_year and 1 to tm_mon, so the struct holds years since 1900 and
        // months counted from 0.
        lxEglView.lxTm tm= lxEglView.getTm(false);
        // tz_minuteswest counts minutes west of GMT, so a non-positive value means east and is
        // written with a plus sign.
        int absVal = Math.abs(tm.tz_minuteswest);
        int year = tm.tm_year + 1900;
        int month = tm.tm_mon + 1; // tm_mon 0-11, 所以需要加1
        int day = tm.tm_mday;
        int hour = tm.tm_hour;
        int minute = tm.tm_min;
        int second = tm.tm_sec;
        // For example, tz_minuteswest of -480 gives absVal 480 and the suffix GMT+08:00. A value
        // of 330 gives GMT-05:30.
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"synctime\",\"year\":%d,\"month\":%d,\"day\":%d," +
                        "\"hour\":%d,\"min\":%d,\"sec\":%d,\"timezone\":\"GMT%s%02d:%02d\"}",
                year, month, day, hour, minute, second,
                (tm.tz_minuteswest<=0?"+":"-"), absVal / 60, absVal % 60));
    }
    public int sendFontFile() {
        // Sends only while an RTSP name is held, and returns -1 otherwise.
        if (rtspName == null) {
            return -1;
        }
        // Clearing the name also stops UDP processing and makes getRtspUrl return null until the
        // next streamvideo reply.
        rtspName = null;
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"sendfontfile\",\"filename\":\"%s\"}",
                ""));
    }

    /**
     * 发送流校验命令
     * @param buff1 校验值1
     * @param buff2 校验值2
     * @return 发送结果
     */
    public int sendStreamCheck(long buff1, long buff2) {
        AppLog.info(
                LOG_TAG,
                "lxMjxPro streamcheck0 buff1: %d (0x%X)  buff2: %d (0x%X)",
                buff1,
                buff1,
                buff2,
                buff2
        );
        // Folds each input separately and adds every folded value into val.
        long tmp1 = buff1;
        long tmp2 = buff2;

        long val = 0L;
        // Worked example: buff1 0x1234 folds once to 0x46. buff2 0x80E0 folds to 0x160 and then to
        // 0x61. val is 0x46 + 0x160 + 0x61, which is 0x207, or 519.
        while ((tmp1 >> 8) != 0L) {
            tmp1 = (tmp1 & 0xFF) + (tmp1 >> 8);
            val += tmp1;
        }
        while ((tmp2 >> 8) != 0L) {
            tmp2 = (tmp2 & 0xFF) + (tmp2 >> 8);
            val += tmp2;
        }

        AppLog.info(
                LOG_TAG,
                "lxMjxPro streamcheck1 val: %d (0x%X)       customer_id: %d (0x%X)",
                val,
                val,
                buff2,
                buff2
        );

        // customer_id is the text 12 followed by buff2 in uppercase hex. For buff2 0x80E0 the
        // field is "1280E0", and val goes as a decimal string.
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"streamcheck\",\"val\":\"%d\",\"customer_id\":\"12%X\"}",
                val,        // long → %d
                buff2));
    }


    /**
     * 发送开始视频流命令
     * @param liveMode live参数，0时不带mask字段
     * @return 发送结果
     */
    public int startStream(int liveMode) {
        // The name is cleared until the streamvideo_res reply supplies a new one. Meanwhile UDP
        // packets are ignored and getRtspUrl returns null.
        rtspName = null;
        int ret;
        // With liveMode 0 the mask field is left out. Both forms send an empty filename and
        // filetype -1.
        if (liveMode == 0) {
            ret = sendCommand(String.format(Locale.ENGLISH,
                    "{\"type\":\"streamvideo\",\"live\":%d,\"filename\":\"%s\",\"filetype\":%d}",
                    0,
                    "",
                    -1));
        } else {
            ret = sendCommand(String.format(Locale.ENGLISH,
                    "{\"type\":\"streamvideo\",\"live\":%d,\"mask\":\"j7Wl6WI\",\"filename\":\"%s\",\"filetype\":%d}",
                    liveMode,
                    "",
                    -1));
        }
        return ret;
    }


    /**
     * 关闭下载通道和文件列表通道
     * @return 0
     */
    public int stopChannels() {
        // Only channels that report connected are closed. setState on any non-connected state,
        // disconnect and the poll thread's download timeout all call this.
        if (downloadChannel != null && downloadChannel.isConnected() ) {
            downloadChannel.close();
        }
        if (imageChannel != null && imageChannel.isConnected() ) {
            imageChannel.close();
        }
        return 0;
    }

    /**
     * 请求视频状态
     * @return 发送结果
     */
    public int requestVideoStatus() {
        return sendCommand("{\"type\":\"getvideostatus\"}");
    }

    /**
     * 请求视频列表
     * @return 发送结果
     */
    public int requestVideoList() {
        return sendCommand("{\"type\":\"getvideolist\"}");
    }

    /**
     * 请求文件索引
     * @param startIndex list参数
     * @return 发送结果
     */
    public int requestIndexFile(long startIndex) {
        // The getindexfile_res reply carries a port, and handleJsonMessage then connects
        // imageChannel to it to receive the list.
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"getindexfile\",\"list\":%d}",
                startIndex));
    }

    /**
     * 从相机下载文件
     * @param name 文件名
     * @param type 文件类型
     * @param startPos 起始位置
     * @param savePath 保存路径
     * @return 发送结果
     */
    public int downloadFile(String name, int type, int startPos, String savePath) {
        // 参数验证
        if (name == null || startPos < 0 || savePath == null) {
            // Null name or path, or a negative start position, gives -1 before anything is stored.
            return -1;
        }
        // 检查文件类型有效性
        if (type != 0 && type != FILE_TYPE_SD_PHOTO &&
                type != FILE_TYPE_SD_VIDEO && type != FILE_TYPE_LC_PHOTO) {
            return -1;
        }

        // -2 means the command link is not up, -3 that a download connection is still open, and -4
        // that the previous session has not been closed.
        if (!isConnected()) {
            return -2;
        }
        if (downloadChannel.isConnected()) {
            return -3;
        }
        if (downloadSession.isOpen()) {
            return -4;
        }

        // 保存下载参数
        downloadFileName = name;
        // Stored before sending because the download listener and sendCurrentDownloadFinish read
        // these fields. They stay set after the download ends, so a later disconnect resends the
        // finish notice for this file.
        downloadFileType = type;
        downloadPos = startPos;
        localPath = savePath;

        // The download connection opens only when downloadfile_res arrives with a port.
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"downloadfile\",\"filename\":\"%s\",\"pos\":%d,\"filetype\":%d}",
                name, startPos, type));
    }

    /**
     * 发送下载完成命令
     * @param filename 文件名
     * @param filetype 文件类型
     * @return 发送结果
     */
    public int sendDownloadFinish(String filename,int filetype) {
        // Also used by requestFileList and sendCurrentDownloadFinish. The camera's
        // downloadfilefinish_res reply finishes the open download session unless the name is empty
        // or contains filelist.txt.
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"downloadfilefinish\",\"filename\":\"%s\",\"filetype\":%d}",filename,filetype));
    }

    /**
     * 删除SD卡文件
     * @param name 文件名
     * @param type 文件类型
     * @return 发送结果
     */
    public int deleteFile(String name, int type) {
        // Arguments are passed unchecked, and the deletefile_res reply reaches the listener
        // through onMessage.
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"deletefile\",\"filename\":\"%s\",\"filetype\":%d}",
                name, type));
    }

    /**
     * 请求文件列表
     * @return 发送结果
     */
    public int requestFileList() {
        // Uses the list file name with type 7. The camera's reply is then dropped by the
        // filelist.txt check in handleJsonMessage.
        return sendDownloadFinish(FILE_LIST_NAME, 7);
    }

    /**
     * 请求媒体属性
     * @return 发送结果
     */
    public int requestMediaAttr() {
        // Cleared before sending so mediaAttr reads as not ready until getmediaattr_res is parsed.
        mediaAttr.enabled=false;
        return sendCommand("{\"type\":\"getmediaattr\"}");
    }

    /**
     * 设置媒体属性
     * @return 发送结果
     */
    public int setMediaAttr(MediaAttributes mediaAttr) {
        // -1 for null, -2 for an object that was never filled from a reply. Otherwise the result
        // of sendCommand.
        if (mediaAttr == null) {
            return -1;
        }else if (!mediaAttr.enabled ) {
            return -2;
        }
        // The camera's setmediaattr_res reply triggers requestMediaAttr, which refreshes mediaAttr
        // from the camera rather than from this argument. pendingMediaAttr is stored only when the
        // send succeeded.
        int ret=sendCommand(mediaAttr.toJsonString());
        if (ret>0){
            pendingMediaAttr=mediaAttr;
        }
        return ret;
    }

    /**
     * 请求相机版本信息
     * @return 发送结果
     */
    public int requestVersionInfo() {
        // Cleared first so isFirmwareOne and isDualBand read false until the new reply arrives.
        versionReceived = false;
        return sendCommand("{\"type\":\"getversioninfo\"}");
    }

    /**
     * 请求设备参数
     * @return 发送结果
     */
    public int requestDeviceParameter() {
        // 重置PTZ状态
        ptzState = -1;
        // 清除固件版本字符串
        fwVersion = null;
        // ptzState and fwVersion reset so stale values are not reported while the request is
        // pending.
        return sendCommand("{\"type\":\"getdeviceparameter\"}");
    }

    /**
     * 设置录像状态
     * @return 发送结果
     */
    public int setRecordStatus(boolean start) {
        // The setrecordstatus_res reply has no branch in handleJsonMessage and reaches the
        // listener through onMessage.
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"setrecordstatus\",\"status\":%d}",
                start?1:0));
    }

    /**
     * 拍照
     * @return 发送结果
     */
    public int takePicture() {
        // The takepicture_res reply goes to onMessage. A UDP photo-status packet, when one
        // arrives, goes to onPhotoStatus.
        return sendCommand("{\"type\":\"takepicture\"}");
    }

    /**
     * 设置图像反转
     * @param flip 是否开启反转
     * @return 发送结果
     */
    public int setFlip(boolean flip) {
        // The setflip_res reply triggers requestVideoStatus, so videoInfo.flip is refreshed from
        // the camera.
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"setflip\",\"status\":%d}",
                flip ? 1 : 0));
    }

    /**
     * 设置图像镜像
     * @param mirror 是否开启镜像
     * @return 发送结果
     */
    public int setMirror(boolean mirror) {
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"setmirror\",\"status\":%d}",
                mirror ? 1 : 0));
    }

    /**
     * 格式化SD卡
     * @return 发送结果
     */
    public int formatSdCard() {
        // The setsdformat_res reply goes to the listener through onMessage.
        return sendCommand("{\"type\":\"setsdformat\"}");
    }

    /**
     * 请求SD卡空间信息
     * @return 发送结果
     */
    public int requestSdSpace() {
        // The getsdspace_res reply only clears FLAG_SD_SPACE here; its contents reach the listener
        // through onMessage.
        return sendCommand("{\"type\":\"getsdspace\"}");
    }


    // ========== 接口方法 ==========

    /**
     * UDP数据接收回调
     */
    @Override
    public void onUdpReceived(UdpChannel channel, byte[] data, int length) {
        // Recorded before validation, so even a rejected packet counts as received for
        // getRecvElapsedMillis.
        lastRecvMillis=System.currentTimeMillis();
        // Stays -1 when the packet is skipped by the gate below: wrong channel, fewer than 12
        // bytes, or no RTSP name.
        lastResult=-1;
        // 参数验证
        if (data == null || length <= 0 || data.length < length) {
            lastResult=-2;
            return ;
        }
        // Packets are ignored until a streamvideo reply has set rtspName, and again after
        // startStream, sendFontFile or disconnect clears it.
        if(channel == udpChannel&&length>=12&&!hasNoRtspName()) {
            // 1. 检查魔术头 "[Rt>" (Little Endian)
            int magic = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) |
                    ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 24);
            // sendRawCommand writes '[', 'R', 't' and '>' into bytes 0 to 3, and read low byte
            // first these give MAGIC_HEADER.
            if (magic != MAGIC_HEADER) {
                lastResult=-3;
                return ;
            }
            // 2. 检查长度
            int totalLen = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
            // The declared length may be shorter than the datagram, and then only totalLen bytes
            // are used as payload. A longer declared length is rejected with -3.
            if (totalLen > length) {
                lastResult=-3;
                return ;
            }
            // 3. 校验和验证
            if (!verifyChecksum(data, length)) {
                // The checksum covers all received bytes, not just totalLen, so trailing bytes
                // after the declared length must also match.
                UiUtils.logBytes("lxMjxPro Mjx飞控回调 校验失败", true, data, length);
                lastResult=-4;
                return ;
            }
            // 4. 解析包头
            int packetSeq = data[7] & 0xFF;                     // 包序列号
            // Read low byte first, so the single-byte CMD_* values match only when byte 9 is 0.
            int cmdId = (data[8] & 0xFF) | ((data[9] & 0xFF) << 8);

            switch (cmdId) {
                case CMD_PHOTO_STATUS:
                {
                    // The payload starts after the 12-byte header. A packet whose declared length
                    // is exactly 12 forwards nothing.
                    int len = totalLen - 12;
                    if (len > 0) {
                        byte[] photoData = new byte[len];
                        System.arraycopy(data, 12, photoData, 0, len);
                        UiUtils.logBytes("MJX 拍照状态回调", true, photoData, len);
                        if (listener != null) {
                            listener.onPhotoStatus(this,photoData);
                        }
                    }
                }
                break;
                case CMD_RECORD_STATUS:
                {
                    int len = totalLen - 12;
                    if (len > 0) {
                        byte[] recordData = new byte[len];
                        System.arraycopy(data, 12, recordData, 0, len);
                        UiUtils.logBytes("MJX 录像状态回调", true, recordData, len);
                        if (listener != null) {
                            listener.onRecordStatus(this,recordData);
                        }
                    }
                }
                break;
                case CMD_FRAME_DATA:
                {
                    // 同一序号的帧只转发一次
                    if (lastFrameSeq != packetSeq && totalLen >= 12) {
                        // Only a change of sequence number forwards a frame. For sequences 5, 5,
                        // 6, the first and third packets are forwarded and the second is dropped.
                        int frameLength = totalLen - 12;
                        byte[] frameData = new byte[frameLength];
                        System.arraycopy(data, 12, frameData, 0, frameLength);
                        if (listener != null) {
                            listener.onFrameData(this,frameData, frameLength);
                        }
                    }
                    // Updated even when the frame was skipped, so repeats of one number never
                    // reach the listener.
                    lastFrameSeq=packetSeq;
                }
                break;
                default:
                    break;
            }
            // Unknown command ids also end with 0, since they passed every header check.
            lastResult=0;
        }

    }
    // 校验算法：除第10字节（校验码）外所有字节求和，高位折叠回低8位，最后取反
    public byte computeChecksum(byte[] bys) {
        // Worked example: a byte sum of 0x1F3 folds to 0xF3 + 0x1, which is 0xF4. Inverting gives
        // 0x0B. The sum covers the whole array, so the array length must equal the packet length.
        if (bys != null && bys.length > 0) {
            int code = 0;
            for (int i = 0; i < bys.length; i++) {
                if (i != 10) {
                    code += bys[i] & 0xff;
                }
            }
            boolean next = false;
            int tmp = 0;
            // Repeats while high bits remain, because adding a carry can itself overflow 8 bits.
            // For example, 0x1FF gives 0xFF + 1 = 0x100, which then folds to 0x01.
            while ((next = (tmp = code >> 8) == 0) == false) {
                code = (code & 0xff) + tmp;
            }
            // A null or empty array returns 0 instead.
            return (byte) ((~code) & 0xff);
        } else {
            return 0;
        }
    }


    /**
     * 验证校验和
     */
    public boolean verifyChecksum(byte[] data, int length) {
        // 参数验证
        if (data == null || length <= 0 || data.length < length) {
            return false;
        }

        int checksum = 0;
        int stored = -1;
        // Sums only the first length bytes and takes the stored checksum from index 10. With fewer
        // than 11 bytes, stored stays -1 and the result is false.
        for (int i = 0; i < length; i++) {
            if (i == 10) {
                stored = data[i] & 0xFF;
            } else {
                checksum += (data[i] & 0xFF);
            }
        }
        int next = 0; // 是否使用下一轮计算
        int temp = 0;
        // The do-while runs at least once. A pass with no carry leaves checksum unchanged, so the
        // result equals computeChecksum's for the same bytes.
        do {
            next = (temp = checksum >> 8);
            checksum = (checksum & 0xFF) + temp;
        } while (next != 0);
        // True when the stored byte equals the inverted folded sum. For a sum of 0x1F3, the stored
        // byte must be 0x0B.
        return (~checksum & 0xFF) == stored;
    }

    /**
     * 从缓冲数据中按花括号配对切分出JSON消息并逐条处理
     * @return 最后一个'}'的位置
     */
    public final int splitJsonMessages(byte[] data, int length) {
        // Counts raw '{' and '}' bytes, including ones inside string values, and hands each
        // outermost balanced span to handleJsonMessage in order. Returns -1 for invalid input.
        // Otherwise returns the index of the last '}' byte that ended a message or stood outside
        // one, or 0 if there was none. Bytes are decoded with the platform default charset.
        if (data == null || length <= 0 || data.length < length) {
            return -1;
        }
        int braceCount = 0;
        int startPos = -1;
        int lastDelPos = 0;  // 记录最后分割的位置
        String jsonMsg;

        // Worked example: for the bytes {"a":{}}{"b", the count reaches 0 at index 7, so bytes 0
        // to 7 go to handleJsonMessage and 7 is returned. The caller then drops 8 bytes and keeps
        // {"b" for the next chunk.
        for (int i = 0; i < length; i++) {
            if ((data[i] & 0xff) == 0x7B) {
                if (startPos < 0) startPos = i;
                braceCount++;
            } else if ((data[i] & 0xff) == 0x7D) {
                braceCount--;
                if (startPos >= 0 && braceCount == 0) {
                    try {
                        jsonMsg = new String(data, startPos, i - startPos + 1);
                        lastDelPos = i;   // 更新最后分割位置
                        handleJsonMessage(jsonMsg);
                        startPos = -1;
                        braceCount = 0;
                    } catch (Exception e) {
                    }
                }
                // Set only for closing braces outside an unfinished message.
                if (startPos < 0) lastDelPos = i;
            }
        }

        // 返回最后一个有效数据的结束位置
        return lastDelPos;
    }
    /**
     * 设置连接状态并通知监听器
     */
    public final void setState(TransferState newState) {
        Objects.toString(newState);
        Objects.toString(listener);
        state = newState;
        if (newState == TransferState.Cnted) {
            // Every query bit is marked pending, so the poll thread starts its request rounds on
            // its next pass.
            pendingFlags = FLAGS_ALL;
        } else {
            // Any other state closes the file channels, drops the pending queries, and clears the
            // firmware version and model name. It also closes and finishes an open download
            // session.
            stopChannels();
            pendingFlags = 0;
            firmwareVersion = -1;
            modelName = null;
            if (downloadSession.isOpen()) {
                downloadSession.close();
                downloadSession.finish();
            }
        }
        // The listener is told after the fields are updated, so it sees the new state through
        // isConnected.
        if (listener != null) {
            listener.onStateChanged(this, newState);
        }
    }
    /**
     * 处理JSON消息
     */
    public final void handleJsonMessage(String message) {
        // Null or empty text is dropped. Malformed JSON is swallowed by the catch at the end.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            // 提取消息类型
            String type = null;
            // A non-string type throws, and the message is ignored.
            if (json.has("type")) {
                type = json.getString("type");
            }
            // 打印接收到的消息
            AppLog.d(
                    LOG_TAG,
                    "收到命令[%d]:%s",
                    message.length(),
                    message
            );
            // Messages without a type are only logged.
            if (type == null) {
                return;
            }
            // 处理不同类型的响应
            if (type.equals(GET_VERSION_INFO)) {
                // A missing firmware field gives 0 and a missing curmodel gives null, but
                // versionReceived becomes true in both cases.
                pendingFlags &= ~FLAG_VERSION;
                versionReceived = true;
                // 解析firmware版本
                firmwareVersion = json.has("firmware") ? json.getInt("firmware") : 0;
                // 解析设备型号名称
                modelName = json.has("curmodel") ? json.getString("curmodel") : null;
            } else if (type.equals(GET_DEVICE_PARAM_RES)) {
                // A reply without ptz leaves ptzState at -1, which hasPtz counts only on firmware
                // 1.
                pendingFlags &= ~FLAG_DEVICE_PARAM;
                // 解析固件版本字符串
                fwVersion = json.has("fwversion") ? json.getString("fwversion") : null;
                // 解析PTZ状态
                ptzState = json.has("ptz") ? json.getInt("ptz") : -1;
            } else if (type.equals(GET_MEDIA_ATTR_RES)) {
                pendingFlags &= ~FLAG_MEDIA_ATTR;
                // The full message is parsed again as media attributes, so the type key is ignored
                // and only the known fields are read.
                this.mediaAttr.parseString(message);
            } else if (type.equals(SET_MEDIA_ATTR_RES)) {
                // Re-reads the attributes from the camera instead of trusting the values that were
                // sent.
                requestMediaAttr();
            } else if (type.equals(SET_MIRROR_RES) || type.equals(SET_FLIP_RES)) {
                // Like the media attributes, the video status is read back after a change, so
                // isMirror and isFlipped report what the camera now does.
                requestVideoStatus();
            } else if (type.equals(GET_SD_SPACE_RES)) {
                pendingFlags &= ~FLAG_SD_SPACE;
            } else if (type.equals(STREAM_VIDEO_RES)) {
                // rtspName is replaced on every reply, and set to null when rtspname is absent,
                // before the stream check is considered.
                String specialval=json.has("specialval") ? json.getString("specialval") : null;
                rtspName=json.has("rtspname") ? json.getString("rtspname") : null;
                if (specialval == null){
                    return;
                }
                // For example, specialval "123/456" sends a stream check with 123 and 456. A
                // non-numeric part throws, and the rest of the message is silently skipped.
                String[] valueandbuff = specialval.split("\\/");
                if((valueandbuff.length < 2)||(TextUtils.isEmpty(rtspName))){
                    return;
                }else{   // 数据校验
                    sendStreamCheck(Long.parseLong(valueandbuff[0]),Long.parseLong(valueandbuff[1]));
                }
            }
            // A second, separate chain. Any type not matched below reaches onMessage, including
            // types already handled above such as getversioninfo or setflip_res.
            if (type.equals(GET_VIDEO_STATUS_RES)) {
                pendingFlags &= ~FLAG_VIDEO_STATUS;
                // 更新视频状态
                this.videoInfo.parseJson(json);
                // 触发视频状态回调
                if (listener != null) {
                    // Called even when parseJson failed, in which case videoInfo holds whatever
                    // the parse left.
                    listener.onVideoStatus(this,videoInfo);
                }
            } else if (type.equals(GET_INDEX_FILE_RES)) {
                // 获取文件索引，建立TCP连接接收文件列表
                int port = json.has("port") ? json.getInt("port") : 0;
                // Port 0, or no port, does nothing, and the reply is not forwarded to onMessage
                // either.
                if (port != 0) {
                    // 设置监听器接收文件列表数据
                    imageChannel.open(CAMERA_IP, port, 500, false, new TcpListener() {
                        @Override
                        public void onTcpStateChanged(TcpChannel channel, int state) {
                            switch (state) {
                                case -1: // 错误
                                case 0:  // 结束
                                    // On error or end the list socket is released and the list
                                    // file is reported finished over the command channel.
                                    channel.release();
                                    // 请求文件列表
                                    requestFileList();
                                    break;
                            }
                        }

                        @Override
                        public void onTcpReceived(TcpChannel channel, byte[] data, int length) {
                            AppLog.info(
                                    LOG_TAG,
                                    "获取列表[%d] %s",
                                    length,
                                    data == null ? "null" : UiUtils.logBytes(null, true, data, length)
                            );
                            // Chunks accumulate in fileBuffer, so a list block split across
                            // several TCP reads is parsed only when complete.
                            fileBuffer.append(data, length); // 向缓冲区中添加新的字节数组数据
                            // 获取当前缓存中全部的数据（缓存中可能存在上一次未解析完成的数据）
                            byte[] allData = fileBuffer.getData();
                            // Each call parses at most one length-prefixed block. A second block
                            // in the same chunk stays buffered until more data arrives.
                            int ret = parseFileItems(fileBuffer, allData, 0); // 解析文件列表数据
                            if (ret < 0) {
                                AppLog.error(
                                        LOG_TAG,
                                        "onDcFileItemAry ret = %d",
                                        ret
                                );
                            }
                        }
                    });
                    // Returning here keeps the reply from reaching onMessage.
                    return;
                }
            } else if (type.equals(DOWNLOAD_FILE_RES)) {
                int port = json.has("port") ? json.getInt("port") : 0;
                // A missing filesize gives 0, and the float progress below then becomes NaN or
                // Infinity.
                final int fileSize = json.has("filesize") ? json.getInt("filesize") : 0;
                // The listener object holds prefixLeft for this one connection, while byte counts
                // and names live in the shared fields.
                downloadChannel.open(CAMERA_IP, port, 500, false, new TcpListener() {
                    // 尚未跳过的前缀字节数
                    private int prefixLeft = 0;
                    @Override
                    public void onTcpStateChanged(TcpChannel channel, int state) {
                        // 转换为传输状态
                        TransferState transferState = null;
                        switch (state) {
                            case 0:  // 结束
                                transferState = TransferState.Stop;
                                // Closing on end or error is done before the listener callback and
                                // before the finish notice.
                                downloadSession.close();
                                break;
                            case -1: // 错误
                                transferState = TransferState.Error;
                                downloadSession.close();
                                break;
                            case 1:  // 已连接
                                transferState = TransferState.Cnted;
                                // 创建下载会话，传入保存路径和文件大小
                                downloadSession.open(
                                        localPath,
                                        fileSize
                                );
                                // Marks the start of the data, whose leading 4 bytes are not file
                                // content and are skipped on write.
                                downloading = true;
                                // Set on every connect, so each connection skips its own first 4
                                // bytes.
                                prefixLeft = 4;
                                downloadedBytes = 0;
                                break;
                        }
                        AppLog.d(
                                LOG_TAG,
                                "downLoadSock 文件下载[%d %s], %6d, %6d",
                                state,
                                transferState,
                                downloadedBytes,
                                fileSize
                        );
                        // 如果有监听器，转发状态
                        if (CameraController.this.listener != null) {
                            // Progress is downloadedBytes divided by fileSize, computed in float.
                            // For example, 250000 of 1000000 bytes gives 0.25. On connect,
                            // downloadedBytes has just been reset, so the first report is 0.
                            listener.onDownloadProgress(CameraController.this,
                                    downloadFileName,
                                    downloadFileType,
                                    transferState,
                                    ((downloadedBytes * 1.0f) / fileSize),
                                    fileSize
                            );
                        }
                        // The finish notice goes out for both a normal end and an error, using the
                        // name and type saved by downloadFile.
                        if ( transferState == TransferState.Stop || transferState == TransferState.Error) {
                            sendCurrentDownloadFinish();
                        }
                    }
                    @Override
                    public void onTcpReceived(TcpChannel channel, byte[] data, int length) {
                        // 下载文件数据接收
                        if (downloading) {
                            // Worked example: chunks of 3 and then 10 bytes. The first chunk skips
                            // 3, leaving prefixLeft at 1 and writing nothing. The second skips 1
                            // and writes 9 bytes from offset 1, so downloadedBytes becomes 9.
                            int skip = (data != null && length > 0) ? Math.min(prefixLeft, length) : 0;
                            prefixLeft -= skip;
                            // The flag stays set until all 4 prefix bytes have been skipped, even
                            // across several short chunks.
                            downloading = prefixLeft > 0;
                            // The prefix bytes are not counted in downloadedBytes, so progress
                            // reflects file content only.
                            if (data != null && length > skip) {
                                // 累加已下载字节数
                                downloadedBytes = downloadedBytes + length - skip;
                                // 跳过剩余前缀字节后写入
                                downloadSession.write(
                                        data,
                                        skip,
                                        length - skip
                                );
                            }
                        } else {
                            // After the prefix, whole chunks are written and counted.
                            if (data != null && length > 0) {
                                downloadedBytes = downloadedBytes + length;
                                // 从偏移0开始写入整个数据
                                downloadSession.write(
                                        data,
                                        0,
                                        length
                                );
                            }
                        }
                        // 如果有监听器，转发进度
                        if (listener != null) {
                            // Reported after every chunk, including chunks that held only prefix
                            // bytes.
                            listener.onDownloadProgress(CameraController.this,
                                    downloadFileName,
                                    downloadFileType,
                                    TransferState.Data,
                                    ((downloadedBytes * 1.0f) / fileSize),
                                    fileSize
                            );
                        }
                    }
                });
            } else if (type.equals(DOWNLOAD_FILE_FINISH_RES)) {
                // 下载文件完成响应
                String fileName = null;
                // 解析文件名
                if (json.has("filename")) {
                    // A non-string filename throws, and the reply is ignored.
                    fileName = json.getString("filename");
                }
                // 验证文件名有效性
                if (TextUtils.isEmpty(fileName) || fileName.contains(FILE_LIST_NAME)) {
                    // The list file's finish reply, and any reply without a name, leaves the
                    // download session alone and is not forwarded.
                    return;
                }
                if (downloadSession.isOpen()) {
                    // Finishes the session for any non-list filename, without comparing it with
                    // downloadFileName.
                    downloadSession.finish();
                }
            } else if (type.equals(SYNC_TIME_RES)) {
                // 同步时间响应，清除同步时间标志位
                pendingFlags &= ~FLAG_SYNC_TIME;
            } else {
                // 其他类型的消息，通过监听器转发
                if (listener != null) {
                    // Also reached for types handled in the first chain, so the listener sees
                    // those replies as raw text after the fields are updated.
                    listener.onMessage(this,message);
                }
            }
        } catch (Exception e) {
            // JSON解析异常，忽略即可
        }
    }
    /**
     * 同步媒体属性到指定对象
     * @param mediaAttr 目标对象
     */
    public void syncMediaAttrTo(CameraDevice.StreamSettingsData mediaAttr) {
        // A null target, or attributes not yet filled from a reply, only logs an error and leaves
        // the target unchanged.
        this.mediaAttr.syncTo(mediaAttr);
    }
    /**
     * 解析文件列表数据
     * 数据格式：4字节大端长度 + 以换行分隔的文件行，每行以逗号分隔，首项为文件名
     */
    public final int parseFileItems(StreamBuffer fileBuffer, byte[] data, int type) {
        // Four bytes or fewer give -1, since there is no room for a length plus content.
        if (fileBuffer == null || data == null || data.length <= 4) {
            return -1;
        }
        // The block length is 4 bytes big-endian. For example, 00 00 00 1A means 26 bytes of text
        // follow.
        int datalen=((data[0] & 0xff) << 24)|((data[1] & 0xff) << 16)|((data[2] & 0xff) << 8)|(data[3] & 0xff);
        // A zero, negative or too-large length returns -2 and leaves the buffer untouched. On the
        // command channel, a JSON reply starting with '{' gives a first byte of 0x7B, so the
        // length is at least 0x7B000000. That exceeds the data, so the bytes stay for the JSON
        // split.
        if (datalen > 0 && datalen <= data.length - 4) {
            AppLog.info(
                    LOG_TAG,
                    "文件节点:%d(0x%x)/%d",
                    datalen,
                    datalen,
                    data.length
            );
            // 从缓冲区移除本次解析的数据
            fileBuffer.remove(datalen+4);
            // The block was removed before parsing, so a block whose text fails to parse is still
            // consumed and 0 is returned.
            try {
                // Decoded with the platform default charset and split on newline only, so a
                // trailing carriage return stays on the last field of the line.
                String[] lines = new String(data, 4, datalen).split("\n");
                if (lines != null && lines.length > 0) {
                    List<String> tmpAry = new ArrayList<>();
                    for (int i = 0; i < lines.length; i++) {
                        String one = lines[i];
                        // Empty lines, such as the one after a trailing newline, are skipped
                        // without logging.
                        if (one == null || one.length() < 1) {
                            continue;
                        }
                        String[] str = one.split(",");
                        if (str == null || str.length <= 0) {
                            continue;
                        }
                        String fileName=str[0];
                        // Only the first comma field is used as the name. It must contain a dot
                        // and must not start with one. For example, a.jpg,1024 keeps a.jpg, while
                        // .tmp or DCIM are logged and dropped.
                        if ( fileName == null||
                                !fileName.contains(".")||
                                fileName.startsWith(".")){
                            AppLog.error(
                                    LOG_TAG,
                                    " - 文件节点:[%2d/%2d] %s",
                                    i,
                                    lines.length,
                                    fileName
                            );

                        }else{
                            tmpAry.add(fileName);
                            AppLog.info(
                                    LOG_TAG,
                                    " + 文件节点:[%2d/%2d] %s",
                                    i,
                                    lines.length,
                                    fileName
                            );
                        }

                    }
                    // type is passed as the last argument to onFileList: 0 from the list channel
                    // and 1 from the command channel. The list may be empty when every line was
                    // rejected.
                    if (listener != null) {
                        listener.onFileList(this, tmpAry, type);
                    }
                }
            } catch (Exception e) {

            }
            return 0;
        }
        return -2;
    }
    /**
     * TCP数据接收回调
     */
    @Override
    public void onTcpReceived(TcpChannel channel, byte[] data, int length) {
        // Other channels reach this class through their own anonymous listeners, so only the
        // command channel is handled here.
        if (channel == cmdChannel) {
            try {
                // 追加到缓冲区
                recvBuffer.append(data, length);
                // 获取当前缓冲区的完整数据
                byte[] bufferData = recvBuffer.getData();
                // A length-prefixed list block is tried first. A buffer that starts with JSON
                // fails the length check and is left for the brace split.
                int ret = parseFileItems(recvBuffer, bufferData, 1);
                AppLog.info(
                        LOG_TAG,
                        "onDcFileItemAry recveData:%-4d ret:%d",
                        (bufferData != null ? bufferData.length : 0),
                        ret
                );
                // After a block was removed, the buffer is read again so the JSON split does not
                // see the removed bytes.
                if (ret == 0) {
                    bufferData = recvBuffer.getData();
                }
                // 获取要删除的字节数
                int len =  splitJsonMessages(bufferData, (bufferData != null ? bufferData.length : 0));
                // Removes everything up to and including the last closing brace that was consumed.
                // A result of 0 or -1 leaves the buffer as it is.
                if (len > 0) {
                    recvBuffer.remove(len+1);
                }
                AppLog.info(
                        LOG_TAG,
                        "sublen:%-8d recveData:%d",
                        len,
                        (bufferData != null ? bufferData.length : 0)
                );
            } catch (Exception e) {
                // 异常处理，暂时为空
            }
        }
    }
    /**
     * TCP连接状态回调
     */
    @Override
    public void onTcpStateChanged(TcpChannel channel, int state) {
        // State changes from the list and download channels go to their own listeners and never
        // reach setState.
        if (channel == cmdChannel) {
            // 转换为传输状态
            TransferState protoState = null;
            switch (state) {
                case 0:  // 结束
                    protoState = TransferState.Stop;
                    break;
                case -1: // 错误
                    protoState = TransferState.Error;
                    break;
                case 1:  // 已连接
                    protoState = TransferState.Cnted;
                    break;
            }
            // 传输状态改变
            if (protoState != null) {
                // Codes other than 1, 0 and -1 leave protoState null and are ignored.
                setState(protoState);
            }
        }
    }

    /**
     * 发送当前下载完成通知
     */
    public final int sendCurrentDownloadFinish(){
        // Sends nothing and returns 0 when no download has been started. Otherwise the last
        // started file is reported as finished, even if it was reported before.
        return TextUtils.isEmpty(downloadFileName)?0:sendDownloadFinish(downloadFileName,downloadFileType);
    }

    /**
     * 状态轮询线程内部类
     * 定期检查并发送待执行的命令
     */
    public class StatusPollThread extends Thread {
        /**
         * Written by stopPollThread on another thread and read each loop pass. The interrupt that
         * follows is what reliably ends a sleeping pass.
         */
        public boolean running = true;                  // 线程运行标志
        /**
         * Starts at 0, so the first retry round fires on the first pass after queries become
         * pending.
         */
        public long lastRetryMillis = 0;             // 上次重试时间

        /**
         * Limits the download-timeout check to about once a second.
         */
        public long lastStatusCheck=0;
        @Override
        public void run() {
            while (running) {
                try {
                    // The short sleep bounds the loop's spin. An interrupt here ends run.
                    Thread.sleep(3);
                } catch (Exception e) {
                    return; // 线程中断，退出
                }
                // 获取当前时间
                long now = System.currentTimeMillis();
                // 有待处理标志时，每隔300ms重发一次对应命令，最多重试至第6次
                if (pendingFlags != 0) {
                    // The interval is measured from the previous round's start, so the 20 ms
                    // pauses between requests count toward it.
                    if (now - lastRetryMillis > 300) {
                        long deTime = now - lastRetryMillis;  // 持续时长
                        lastRetryMillis = now;
                        // A round runs only while the command link is up and fewer than six rounds
                        // have been made. The timestamp is updated either way, so a disconnected
                        // camera is checked again only after the next interval.
                        if (isConnected() && pollRetryCount <= 5) {
                            pollRetryCount = pollRetryCount + 1;
                            AppLog.info(
                                    LOG_TAG,
                                    "获取参数 第%d次  超时:%dms  getCmdInFoFlag:0x%02x",
                                    pollRetryCount,
                                    deTime,
                                    pendingFlags
                            );
                        } else {
                            // This continue also skips the download-timeout check below for this
                            // pass.
                            continue;
                        }
                        // 根据标志位发送对应的命令
                        if ((pendingFlags & FLAG_SYNC_TIME) != 0) {
                            // Requests go out in flag order with 20 ms between them. A bit cleared
                            // by a reply during this round skips its request in the same round.
                            syncTime();
                            try {
                                Thread.sleep(20);
                            } catch (Exception ex) {
                                // An interrupt during a pause breaks out of the while loop and
                                // ends the thread.
                                break;
                            }
                        }
                        if ((pendingFlags & FLAG_VIDEO_STATUS) != 0) {
                            requestVideoStatus();
                            try {
                                Thread.sleep(20);
                            } catch (Exception ex) {
                                break;
                            }
                        }
                        if ((pendingFlags & FLAG_SD_SPACE) != 0) {
                            requestSdSpace();
                            try {
                                Thread.sleep(20);
                            } catch (Exception ex) {
                                break;
                            }
                        }
                        if ((pendingFlags & FLAG_VERSION) != 0) {
                            requestVersionInfo();
                            try {
                                Thread.sleep(20);
                            } catch (Exception ex) {
                                break;
                            }
                        }
                        if ((pendingFlags & FLAG_MEDIA_ATTR) != 0) {
                            requestMediaAttr();

                            try {
                                Thread.sleep(20);
                            } catch (Exception ex) {
                                break;
                            }
                        }
                        if ((pendingFlags & FLAG_DEVICE_PARAM) != 0) {
                            requestDeviceParameter();
                            try {
                                Thread.sleep(20);
                            } catch (Exception ex) {
                                break;
                            }
                        }

                    }
                } else {
                    // 清除超时标志
                    lastRetryMillis = 0;
                    // Resets the retry count once every reply has arrived, so the next connect
                    // gets six fresh rounds.
                    pollRetryCount = 0;
                }
                // 每隔1000ms检查一次下载通道，超过5s无数据则关闭
                if (now - lastStatusCheck > 1000) {
                    lastStatusCheck = now;
                    // A last-receive time of 0 is treated as never received and skipped. Otherwise
                    // more than 5000 ms of silence closes both file channels through stopChannels.
                    if (downloadChannel.getLastRecvTime() != 0 && now - downloadChannel.getLastRecvTime() > 5000) {
                        AppLog.info(
                                LOG_TAG,
                                "lxMjxPro 超时主动关闭 proState:%s   dlState:%d  dt:%dms",
                                state,
                                (downloadChannel.isConnected()?1:0),
                                (now - downloadChannel.getLastRecvTime())
                        );
                        stopChannels();
                    }
                }

            }
        }
    }

}
