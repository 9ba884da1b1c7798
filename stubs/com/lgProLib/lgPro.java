package com.lgProLib;

import java.io.File;

/**
 * Stand-in for the vendor's Lgc device SDK object (com.lgProLib.lgPro): only the members the app
 * calls. The Lgc link itself is absent, so the device info keeps its defaults; recording writes
 * an (empty) file at the given path and times itself.
 * Key ids: lgStrSet is 1, lgExtendCfg 2; ext commands eSupState 1, eSetState 2.
 */
public class lgPro {

    public static class lgStrSet {
        public static int getKId() { return 1; }
        public static String keyBrightness() { return "brightness"; }
        public static String keyContrasts() { return "contrasts"; }
        public static String keySaturation() { return "saturation"; }
        public static String keySharpness() { return "sharpness"; }
    }

    public static class lgExtendCfg {
        public static final String keyCmd = "cmd";
        public static final String keyResult = "result";
        public static final String keyData = "data";
        public static final int eSupState = 1;
        public static final int eSetState = 2;

        public static int getKId() { return 2; }

        public static class Mjx {
            public String curSdRlt = null;
        }
    }

    public static class StreamCfig {
        public int StBrightness, StContrasts, StSaturation, StSharpness, StMinorBps, StCurRltIdx, StMinorFps;
    }

    /** Device online state and SD card bytes used / capacity. */
    public static class lgDevInFo {
        public boolean IsOnline;
        public long SdUse, SdCap;
    }

    public final StreamCfig mStreamCfig = new StreamCfig();
    public int ListCount = 0;
    private int recState = 0;
    private long recStart = 0;

    /** 0 idle, 2 recording. */
    public int RecState() {
        return recState;
    }

    public long RecTimes() {
        return recState == 2 ? System.currentTimeMillis() - recStart : 0;
    }

    public int RecStart(boolean audio, String path) {
        if (recState != 0) return -1;
        try {
            File f = new File(path);
            if (!f.exists() && !f.createNewFile()) return -2;
        } catch (Exception e) {
            return -2;
        }
        recStart = System.currentTimeMillis();
        recState = 2;
        return 0;
    }

    public int RecStop() {
        recState = 0;
        return 0;
    }
}
