/*
 * Starts PlayerManager, LogManager and the flight log recorder when the app starts, and turns
 * capture reports into system camera sounds through one shared MediaActionSound.
 */
package com.activity.basic;

import android.app.Application;
import android.media.MediaActionSound;

import com.velneRia.LogManager;

import unnamed.AppLog;
import unnamed.FlyLogRecorder;
import unnamed.PlayerManager;

/**
 * 功能：应用入口，初始化设备管理，并接收拍照/录像的上报
 */
public class lxApplication extends Application {
    public static final String TAG = "lxApplication";

    public static MediaActionSound sound = null;

    @Override
    public void onCreate() {
        super.onCreate();
        PlayerManager.getInstance().init(this);
        LogManager.getInstance().init(this);
        FlyLogRecorder.current.load(this);
    }

    /**
     * Capture report: 0 photo taken, 3 recording started, 4 recording stopped. Each plays the
     * matching system camera sound.
     */
    public static void report(int event, int value) {
        AppLog.info(TAG, "report event %d value %d", event, value);
        // The sound player is created on the first report and reused; event codes other than 0, 3
        // and 4 are only logged.
        if (sound == null) {
            sound = new MediaActionSound();
        }
        if (event == 0) {
            sound.play(MediaActionSound.SHUTTER_CLICK);
        } else if (event == 3) {
            sound.play(MediaActionSound.START_VIDEO_RECORDING);
        } else if (event == 4) {
            sound.play(MediaActionSound.STOP_VIDEO_RECORDING);
        }
    }
}
