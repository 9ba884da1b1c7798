/*
 * Callbacks a lxSettingView raises for switches, EIS index, actions, slider values and slider
 * actions, and item selection; every call passes the view.
 */
package com.velneRia;

import androidx.annotation.NonNull;
import com.almeDor.lx2ImgSlider;
import unnamed.CameraDevice;

// 回调接口
public interface Listener {
    void onSwitchToggled(lxSettingView v, boolean toggled);

    void onEisIndexSelected(lxSettingView v, int index);

    void onAction(lxSettingView v, @NonNull SettingAction act);

    void onSliderValueChanged(lxSettingView v, CameraDevice.CmdCallback cmd, float value);

    void onSliderAction(lxSettingView v, lx2ImgSlider slider, com.almeDor.SliderAction act);

    void onItemSelected(lxSettingView v, int s);
}
