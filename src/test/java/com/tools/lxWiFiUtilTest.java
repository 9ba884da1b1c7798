package com.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Scans through WifiManager keep only the SSIDs that match the filter prefixes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class lxWiFiUtilTest {

    static ScanResult result(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        return r;
    }

    @Test
    public void scanKeepsFilteredResults() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Arrays.asList(result("Mjx-1234"), result("Home"), result("Mjx-9")));
        lxWiFiUtil util = lxWiFiUtil.getInstance();
        util.setSsidFilters("Mjx");
        util.startMonitoring(app);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, util.scanResults.size());
        util.stopMonitoring();
    }
}
