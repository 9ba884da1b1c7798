/*
 * Keeps the device joined to a chosen Wi-Fi network and keeps a filtered list of nearby networks,
 * through one shared instance. startMonitoring registers WifiBroadcastReceiver and starts
 * ScanThread, which asks for a scan at most once a second while it is not paused. When scan
 * results arrive, the receiver calls refreshScanResults, which keeps only SSIDs starting with a
 * filter prefix and, while connectPending is set, joins targetSsid as an open network via
 * connectToNetwork. Connection broadcasts pause scanning while connecting and resume it once
 * connected or disconnected, and connectPending is re-armed on disconnect or when Wi-Fi is
 * re-enabled.
 */
package com.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import unnamed.UiUtils;

/**
 * Wifi连接管理
 */
public class lxWiFiUtil {

    public static final String TAG = "lxWiFiUtil";

    /**
     * Built eagerly when the class loads; it does nothing until startMonitoring supplies a
     * context.
     */
    public static final lxWiFiUtil instance = new lxWiFiUtil();

    public static lxWiFiUtil getInstance() {
        return lxWiFiUtil.instance;
    }

    // 定时扫描WIFI
    public class ScanThread extends Thread {

        /**
         * Cleared by stopScanThread to end the loop; paused is set from the receiver and from
         * connect calls on other threads.
         */
        public boolean running = true;
        public boolean paused = false;

        public long lastScanTime = 0;

        public long lastCheckTime = 0;
        public int lastResult = -1;
        public long startTime = 0;
        public long elapsedTime = 0;
        public long lastUpdateTime = 0;

        public final String[] connectStates = new String[]{"断开", "连接中", "已经连接", "校验中", "校验错误", "校验成功", "未定义"};
        public final String[] codecNames = new String[]{"h264", "jpeg", "yuv420", "未知"};
        public final String[] transmitStates = new String[]{"未图传", "停止中", "图传中"};

        @Override
        public void run() {
            long curTime;

            // Polls every 10 ms but only requests a scan once more than 1000 ms have passed since
            // the last one, for example at 0, about 1010, about 2020 ms.
            while (running) {
                try {
                    sleep(10);
                } catch (Exception e) {
                    // stopScanThread interrupts the thread, so sleep throws and the loop ends at
                    // once instead of on its next check.
                    break;
                }

                curTime = System.currentTimeMillis();

                // The scan is skipped, without moving lastScanTime, while paused or while fine
                // location is not granted, so it runs on the first tick after either condition
                // clears.
                if (paused || !hasFineLocationPermission() || curTime - lastScanTime <= 1000) {
                    continue;
                }

                lastScanTime = curTime;
                startWifiScan();
            }
        }
    }

    // 接收WIFI变化
    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch acts only when the reported state differs from the last one seen;
            // wifiState starts at -1 so the first broadcast always counts as a change.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (wifiState != status) {
                    wifiState = status;
                    switch (status) {
                        // Re-arming connectPending lets the next filtered scan try targetSsid
                        // again.
                        case WifiManager.WIFI_STATE_ENABLED:    // Wi-Fi 已开启
                            // 启用则重连
                            connectPending = true;
                            startWifiScan();
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:   // Wi-Fi 正在启用中
                            break;
                        // Wi-Fi is switched back on whenever it is seen turned off.
                        case WifiManager.WIFI_STATE_DISABLED:   // Wi-Fi 关闭
                            // 恢复开启
                            wifiManager.setWifiEnabled(true);
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:  // Wi-Fi 正在关闭中
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:    // 未知
                            break;
                    }
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The label from detailedStateText is not stored; only the coarse state drives the
                // switch below.
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                detailedStateText(netInfo.getDetailedState());
                if (networkState != netInfo.getState()) {
                    networkState = netInfo.getState();
                    Objects.toString(netInfo.getState());
                    netInfo.toString();
                    switch (netInfo.getState()) {
                        // A drop re-arms the reconnect attempt and resumes scanning so results
                        // arrive to trigger it.
                        case DISCONNECTED:
                            // 当前网络已断开,需要重连
                            connectPending = true;
                            setScanPaused(false);
                            break;
                        // Scans are held off while the system is joining a network.
                        case CONNECTING:
                            // 停止扫描操作
                            // 正在尝试连接一个网络,挂起定时器操作
                            setScanPaused(true);
                            break;
                        // Scanning resumes after a join, which also resumes refreshScanResults on
                        // later result broadcasts.
                        case CONNECTED:
                            // 已连接到网络,启动定时器扫描
                            UiUtils.getWifiSsid(appContext);
                            setScanPaused(false);
                            break;
                        case DISCONNECTING:
                        case SUSPENDED:
                        case UNKNOWN:
                        default:
                            break;
                    }
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Results are only copied and filtered when a scan thread exists and is not
                // paused, so nothing is refreshed during a connect attempt.
                UiUtils.onWifiScanResults();
                if (scanThread != null && !scanThread.paused) {
                    refreshScanResults();
                }
            }
        }
    }

    public Context appContext = null;
    public WifiManager wifiManager = null;
    public final List<String> ssidFilters = new ArrayList<>();
    public String targetSsid = null;

    public ScanThread scanThread = null;
    public WifiBroadcastReceiver wifiReceiver = null;
    /**
     * Starts true so the first matching scan after startup attempts the connection; set false once
     * connectToNetwork accepts a request.
     */
    public boolean connectPending = true;
    public int wifiState = -1;
    public NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;

    /**
     * Text "(kept/total)" written by refreshScanResults, for example "(1/3)", with total -1 when
     * the system returned no list.
     */
    public String scanSummary = null;
    /**
     * Guarded by its own monitor; it holds the results left after filtering.
     */
    public final List<ScanResult> scanResults = new ArrayList<>();

    // 设置SSID过滤器
    public void setSsidFilters(String... filters) {
        // Locks the same monitor refreshScanResults holds while filtering, so a filter change
        // never lands mid-iteration; null clears all filters.
        synchronized (ssidFilters) {
            ssidFilters.clear();
            if (filters != null) {
                ssidFilters.addAll(Arrays.asList(filters));
            }
        }
    }

    public void startMonitoring(@NonNull Context context) {
        updateMonitoring(context, true);
    }

    /**
     * Must follow startMonitoring, since it reuses the appContext and receiver set up there.
     */
    public void stopMonitoring() {
        updateMonitoring(this.appContext, false);
    }

    // 启动定时器
    public final void startScanThread() {
        // After stopScanThread the field is null, so any running thread is stopped and a new one
        // replaces it.
        stopScanThread();
        if (scanThread != null) {
            return;
        }

        scanThread = new ScanThread();
        scanThread.start();
    }

    // 停止定时器
    public final void stopScanThread() {
        if (scanThread == null) {
            return;
        }

        // Both steps are needed: running ends the loop and interrupt cuts short the current 10 ms
        // sleep.
        scanThread.running = false;
        scanThread.interrupt();
        scanThread = null;
    }

    // 是否有精确位置权限
    public final boolean hasFineLocationPermission() {
        // Needs appContext, so it only works after startMonitoring; the scan thread calls it on
        // every eligible tick.
        return ContextCompat.checkSelfPermission(this.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // 重置状态
    public void resetState() {
        // Clears the target and every filter, so later scans keep nothing and attempt no
        // connection until both are set again.
        instance.targetSsid = null;
        synchronized (ssidFilters) {
            ssidFilters.clear();
        }
    }

    // 连接某个WiFi
    @SuppressLint("WifiManagerLeak")
    public final int connectToNetwork(String ssid, String password, String encryption) {
        // Returns -1 without doing anything when the SSID is empty or equals the one currently
        // joined, else 0 once the background attempt is started; the 0 does not mean the join
        // succeeded.
        String ssid0 = UiUtils.getWifiSsid(appContext);
        if (TextUtils.isEmpty(ssid) || ssid.equals(ssid0)) {
            return -1;
        }

        // 停止扫描操作
        // 正在尝试连接一个网络,挂起定时器操作
        setScanPaused(true);

        // Work runs off the caller's thread; scanning stays paused until a connection broadcast or
        // an exception resumes it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long beforeConnectTime = System.currentTimeMillis();
                // Wi-Fi configurations expect SSID and passphrase wrapped in double quotes, so
                // MyNet becomes "MyNet"; the same quoted form is matched below.
                String realSsid = "\"" + ssid + "\"";
                String realPassword = "\"" + password + "\"";

                WifiConfiguration wifiConfig = new WifiConfiguration();
                wifiConfig.SSID = realSsid;

                // Only "WEP", "WPA" and "OPEN" add settings; any other string leaves a config
                // carrying just the SSID.
                switch (encryption) {
                    case "WEP":
                        // 创建WEP配置
                        wifiConfig.wepKeys[0] = realPassword;
                        wifiConfig.wepTxKeyIndex = 0;
                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        break;
                    case "WPA":
                        // 创建WPA配置
                        wifiConfig.preSharedKey = realPassword;
                        break;
                    case "OPEN":
                        // 创建Open网络配置
                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        break;
                }

                @SuppressLint("WifiManagerLeak")
                WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // The network is added first, then looked up again in the configured list to get
                // its networkId.
                wifiManager.addNetwork(wifiConfig);
                // A one-pass loop so the null list check can leave early with break.
                do {
                    try {
                        List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();

                        // 遍历配置,找到目标网络配置
                        if (wifiConfigs == null) {
                            break;
                        }

                        // The break leaves only the for loop, after the first configured entry
                        // whose quoted SSID matches.
                        for (WifiConfiguration config : wifiConfigs) {
                            if (config.SSID != null && config.SSID.equals(realSsid)) {
                                wifiManager.disconnect();
                                // Passing true disables the other configured networks so the
                                // device joins this one, and reconnect starts the join.
                                wifiManager.enableNetwork(config.networkId, true);
                                wifiManager.reconnect();
                                break;
                            }
                        }
                    } catch (Exception ei) {
                        // On failure scanning resumes at once, since no connection broadcast would
                        // otherwise unpause it.
                        setScanPaused(false);
                    }
                } while (false);

                long afterConnectTime = System.currentTimeMillis();
            }
        }).start();
        return 0;
    }

    // 网络详细状态文本
    public final String detailedStateText(NetworkInfo.DetailedState state) {
        // Maps each detailed state to a Chinese label; CAPTIVE_PORTAL_CHECK and any state not
        // listed yield null.
        switch (state) {
            case IDLE:
                return "空闲";
            case SCANNING:
                return "正在扫描";
            case CONNECTING:
                return "连接中";
            case AUTHENTICATING:
                return "正在身份验证";
            case OBTAINING_IPADDR:
                return "获取Ip地址";
            case CONNECTED:
                return "已连接";
            case SUSPENDED:
                return "已暂停";
            case DISCONNECTING:
                return "正在断开连接";
            case DISCONNECTED:
                return "已断开";
            case FAILED:
                return "失败";
            case BLOCKED:
                return "已阻止";
            case VERIFYING_POOR_LINK:
                return "暂时关闭";
            case CAPTIVE_PORTAL_CHECK:
            default:
                return null;
        }
    }

    // 挂起扫描
    public void pauseScan() {
        // No-op when no scan thread exists; pauseScan, resumeScan and setScanPaused all write the
        // same flag.
        if (scanThread != null) {
            scanThread.paused = true;
        }
    }

    // 恢复扫描
    public void resumeScan() {
        if (scanThread != null) {
            scanThread.paused = false;
        }
    }

    // 启动控制
    public final void updateMonitoring(@NonNull Context context, boolean enabled) {
        // Stores the application context, not the caller's, so a short-lived Activity passed in is
        // not held.
        this.appContext = context.getApplicationContext();

        // Enabling again replaces wifiReceiver without unregistering the earlier one, so a second
        // start means two receivers.
        if (enabled) {
            this.wifiManager = (WifiManager) this.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // 动态注册wifi接收广播
            this.wifiReceiver = new WifiBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // Listens for radio on/off, connection state and scan completion, the three actions
            // the receiver handles.
            this.appContext.registerReceiver(this.wifiReceiver, filter);
            startScanThread();
        } else {
            // The thread is stopped before the manager is nulled, so a scan tick does not meet a
            // half-torn-down state.
            stopScanThread();
            resetState();
            // Needs the receiver registered by the enabling call.
            this.appContext.unregisterReceiver(wifiReceiver);
            this.wifiManager = null;
        }
    }

    // 刷新WIFI信息
    public final void refreshScanResults() {
        synchronized (scanResults) {
            // Runs on the receiver's thread while holding scanResults.
            List<ScanResult> results = this.wifiManager.getScanResults();
            // A null result list is recorded as -1 so the summary can tell "no list" from an empty
            // one.
            int total = results == null ? -1 : results.size();

            // 直接复制所有扫描结果
            scanResults.clear();
            if (results != null) {
                scanResults.addAll(results);
            }

            // 保留有效WiFi
            if (scanResults.size() > 0) {
                // A result stays only if its SSID is non-empty and starts with some filter; with
                // no filters every result is removed.
                boolean keep = false;
                synchronized (ssidFilters) {
                    Iterator<ScanResult> iterator = scanResults.iterator();
                    while (iterator.hasNext()) {
                        ScanResult scanResult = iterator.next();
                        keep = false;
                        if (!TextUtils.isEmpty(scanResult.SSID)) {
                            for (String filter : ssidFilters) {
                                // Prefix match, so filter "CAM_" keeps "CAM_01" and "CAM_XY" but
                                // drops "MyCAM_01".
                                if (scanResult.SSID.startsWith(filter)) {
                                    keep = true;
                                    break;
                                }
                            }
                        }
                        if (!keep) {
                            iterator.remove();
                        }
                    }
                }
            }
            // For example with filter "CAM_" and scans "CAM_01", "Home", "" this gives "(1/3)".
            scanSummary = "(" + scanResults.size() + "/" + total + ")";

            // 连接指定的WiFi
            String ssid0 = UiUtils.getWifiSsid(appContext);

            // Attempts a join only when a target is set, it is not the joined network, and
            // connectPending is still armed.
            if (!TextUtils.isEmpty(targetSsid) && !targetSsid.equals(ssid0)) {
                if (connectPending) {
                    // The target is always joined as an open network with no password; a 0 return
                    // clears connectPending so later scans do not repeat the request.
                    connectPending = connectToNetwork(targetSsid, null, "OPEN") != 0;
                }
            }
        }
    }

    // 启动扫描WiFi
    public final void startWifiScan() {
        // Does nothing before startMonitoring or after stopMonitoring, when wifiManager is null.
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    // 设置扫描挂起状态
    public final void setScanPaused(boolean paused) {
        // Silently ignored when no scan thread is running.
        if (scanThread != null) {
            scanThread.paused = paused;
        }
    }
}
