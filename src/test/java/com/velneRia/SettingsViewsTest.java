package com.velneRia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.almeDor.SliderAction;
import com.almeDor.lx2ImgSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraDevice;
import unnamed.ViewFactory;

/** Both camera settings panels inflate from their layouts and raise each setting through their callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsViewsTest {
    final List<String> got = new ArrayList<>();

    FrameLayout root() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(act);
        act.setContentView(root);
        return root;
    }

    @Test
    public void settingViewRaisesEachSetting() {
        FrameLayout root = root();
        lxSettingView v = new lxSettingView(root.getContext());
        root.addView(v);
        ViewFactory.setFrame(0, 0, 1600, 900, v);
        v.callback = new Listener() {
            public void onSwitchToggled(lxSettingView s, boolean b) { got.add("eis " + b); }
            public void onEisIndexSelected(lxSettingView s, int i) { got.add("iso " + i); }
            public void onAction(lxSettingView s, SettingAction a) { got.add(a.name()); }
            public void onSliderValueChanged(lxSettingView s, CameraDevice.CmdCallback c, float f) { got.add(c.name()); }
            public void onSliderAction(lxSettingView s, lx2ImgSlider sl, SliderAction a) { got.add("cache " + a); }
            public void onItemSelected(lxSettingView s, int wb) { got.add("awb " + wb); }
        };
        CameraDevice.DeviceStatus st = new CameraDevice.DeviceStatus();
        st.present = true; st.totalBytes = 1000; st.usedBytes = 250;
        v.updateStorage(st);
        CameraDevice.StreamSettingsData p = new CameraDevice.StreamSettingsData();
        p.hasInit = true; p.awb = 5200; p.iso = 3; p.resolutionZero = true;
        v.applyConfig(p);
        assertEquals(true, v.daylightItem.selected);
        assertEquals(2, v.iosSlider.getIndex());
        v.formatText.performClick();
        v.set1080PButton.performClick();
        v.grayscaleText.performClick();
        v.onAction(v.eisSwitch, 1);
        v.onIndexChanged(v.iosSlider, TouchAction.TouchUp);
        v.cloudyItem.performClick();
        v.onSliderEvent(v.brightnessSlider, SliderAction.TUp);
        v.onSliderEvent(v.cacheSlider, SliderAction.TUp);
        assertEquals(List.of("eFormat", "eVideo1080P", "eEffBlackWhite", "eis true", "iso 3", "awb 6000",
                "eBrightness", "cache TUp"), got);
        v.mainView.performClick();
        assertEquals(View.GONE, v.getVisibility());
    }

    @Test
    public void oldSettingViewRaisesEachSetting() {
        FrameLayout root = root();
        lxSettingViewOld v = new lxSettingViewOld(root.getContext());
        root.addView(v);
        ViewFactory.setFrame(0, 0, 1600, 900, v);
        v.callback = new lxSettingViewOld.Callback() {
            public void onActionRequested(lxSettingViewOld s, lxSettingViewOld.ActionType a) { got.add(a.name()); }
            public void onBitrateSelected(lxSettingViewOld s, int b) { got.add("bps " + b); }
            public void onEffectValues(lxSettingViewOld s, CameraDevice.CmdCallback c, float f) { got.add(c.name()); }
            public void onQualitySelected(lxSettingViewOld s, int q) { got.add("q " + q); }
            public void onSliderAction(lxSettingViewOld s, lx2ImgSlider sl, SliderAction a) { got.add("cache " + a); }
        };
        CameraDevice.DeviceStatus st = new CameraDevice.DeviceStatus();
        st.present = true; st.totalBytes = 1000;
        v.updateStreamInfo(st);
        CameraDevice.StreamSettingsData p = new CameraDevice.StreamSettingsData();
        p.resolutionZero = true;
        v.onStreamInfo(p);
        assertEquals("3840x2160", v.resolution);
        v.sd2p5kBtn.performClick();
        v.nostalgicText.performClick();
        v.formatText.performClick();
        v.onSliderEvent(v.saturationSlider, SliderAction.TUp);
        assertEquals(List.of("eSd2_5K", "eEffNostalgia", "eFormat", "eSaturation"), got);
    }
}
