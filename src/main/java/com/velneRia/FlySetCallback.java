/*
 * Callbacks a lxFlySetView raises for control mode, novice and GPS switches, flight record picks
 * and check requests.
 */
package com.velneRia;

/** === 回调接口 === */
public interface FlySetCallback {
    /**
     * Returning false refuses the selected control mode.
     */
    boolean onCtrlModeSelected(lxFlySetView view , boolean mode); // TRUE 接受
    void onNoviceToggled(lxFlySetView view, boolean isOn);
    void onGpsToggled(lxFlySetView view, boolean isOn);
    void onRecordSelected(lxFlySetView view, LogManager.FlightRecord item);
    long onCheckRequested(lxFlySetView view, int idx);//返回检测间隔

}
