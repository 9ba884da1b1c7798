/*
 * Builds a camera settings panel as a FrameLayout whose child positions and font sizes are all
 * computed from pixel dimensions. initViews inflates the layout, adds the PTZ rows in code and
 * wires labels and listeners; setLayoutParams then frames every child from the width and height it
 * receives. Host code pushes device state in through setCallback, applyConfig, updateStorage,
 * setDelayingCache, setVideoOptions and setSliderValues. Touches on sliders, effect buttons,
 * white-balance items, the EIS switch and resolution buttons become Listener calls. The effect
 * buttons and four image sliders share effectState and EFFECT_PRESETS, so a preset tap moves the
 * sliders and a manual slider release marks the state eCustom.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lgProLib.lgPro;
import com.almeDor.lx2ImgSlider;
import com.almeDor.lxCenterItemView;
import com.almeDor.lxImg;
import com.almeDor.lxTSwitchView;
import com.mjx.deercgo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.CameraDevice;
import unnamed.FeatureUtil;
import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * Acts as the listener for its own switch, sliders, index slider, white-balance items and
 * clickable text views, so every interaction funnels into the override methods below, which
 * compare the source view by identity against the fields.
 */
public class lxSettingView extends FrameLayout implements lxTSwitchView.ActionListener,
        View.OnClickListener,
        com.almeDor.OnSliderListener,
        com.velneRia.OnIndexChangeListener,
        lxCenterItemView.OnItemClickListener {

    public static final String TAG = "lxSettingView";
    // 配置常量
    public static final int RES_HIGH = 2048;
    /**
     * RES_HIGH, RES_MID and RES_LOW are the three buckets and the two thresholds
     * getNearestResolution snaps a value to.
     */
    public static final int RES_MID = 1024;
    public static final int RES_LOW = 512;

    /**
     * Index values taken by setEisResolution; setVideoOptions maps stream codes 0 and 1 onto them.
     */
    public static final int INDEX_4K = 0;
    public static final int INDEX_1080P = 1;
    public static final boolean DEFAULT_FLAG = false;

    /**
     * Selects which of the two scroll areas setMode shows; Img is the initial mode passed to
     * setMode at the end of initViews.
     */
    public enum ViewMode {
        Img, Stm;
        /**
         * Returns a fresh array in declaration order on each call.
         */
        public static ViewMode[] getValues() {
            return new ViewMode[]{ Img, Stm };
        }
    }

    /**
     * Corner styles for setRoundedCorners: STYLE_LEFT rounds the left side, STYLE_RIGHT (or any
     * other non-zero value) rounds the right side, and 0 gives square corners.
     */
    public static final int STYLE_LEFT = 1;
    public static final int STYLE_RIGHT = 2;


    // 预设配置
    public static class EffectPreset {
        /**
         * eCustom stands for slider values that match no preset and has no row in EFFECT_PRESETS,
         * so lookups for it return null.
         */
        public enum EffectType {
            eCustom, eDefault, eGrayscale, eCloudyDay, eSunnyDay, eBright, eNostalgic;
            public static EffectType[] getValues() {
                return new EffectType[]{ eCustom, eDefault, eGrayscale, eCloudyDay, eSunnyDay, eBright, eNostalgic};
            }
        }

        /**
         * The four ints are slider positions on the 0 to 100 range that initViews gives the image
         * sliders.
         */
        public EffectType effect;
        public int brightness;
        public int contrast;
        public int saturation;
        public int sharpness;

        public EffectPreset(EffectType effect, int brightness, int contrast, int saturation, int sharpness) {
            this.effect = effect;
            this.brightness = brightness;
            this.contrast = contrast;
            this.saturation = saturation;
            this.sharpness = sharpness;
        }

        // 判断预设是否匹配给定参数
        public boolean matches(int brightness, int contrast,
                               int saturation, int sharpness) {
            // Compares only the four values and ignores effect, so findPreset identifies a preset
            // purely from slider positions.
            return this.brightness == brightness &&
                    this.contrast == contrast &&
                    this.saturation == saturation &&
                    this.sharpness == sharpness;
        }
    }

    /**
     * One row per EffectType except eCustom. All six value tuples differ, so findPreset matches at
     * most one row; for example (50, 47, 28, 20) resolves to eDefault while (50, 47, 28, 12)
     * matches nothing and becomes eCustom.
     */
    public static final List<EffectPreset> EFFECT_PRESETS = new ArrayList<EffectPreset>() {{
        add(new EffectPreset(EffectPreset.EffectType.eDefault, 50, 47, 28, 20));
        add(new EffectPreset(EffectPreset.EffectType.eGrayscale, 50, 50, 0, 12));
        add(new EffectPreset(EffectPreset.EffectType.eCloudyDay, 85, 47, 28, 12));
        add(new EffectPreset(EffectPreset.EffectType.eSunnyDay, 65, 47, 28, 12));
        add(new EffectPreset(EffectPreset.EffectType.eBright, 50, 53, 100, 12));
        add(new EffectPreset(EffectPreset.EffectType.eNostalgic, 59, 47, 30, 12));
    }};

    /**
     * Current mode; written only by setMode.
     */
    public ViewMode mode = ViewMode.Img;
    public Context context = null;
    /**
     * The FrameLayouts come from the inflated layout except ptzFrame, which initViews creates in
     * code inside stmView.
     */
    public FrameLayout mainView, ctrlView, ptzFrame, sdIfView, sdLine, sdCapacityView, sdFreeView, imgView1, imgView2, imgView3, sclvFrame = null, stmSetView = null, stmView = null;
    public lxImg imgModeButton, stmModeButton;
    public lxCenterItemView  automaticItem = null, daylightItem = null, shadowItem = null, cloudyItem = null, tungstenItem = null, incandescentItem = null;
    public View vLine1, vLine2;
    public ScrollView stillScroll = null, stSclv = null;
    public TextView imgTitle1 = null, imgTitle2 = null, stmViewTitle, imgTitle3 = null, videoTip, videoTitle, set4KButton, set1080PButton, set2p5KButton, ptzCheckText, ptzCheckButton, ptzTimeText, ptzTimeButton, ptzTitleText, helpTipText;
    public TextView valueText, exposureText, sunnyDayText, cloudyDayText, effectText, grayscaleText, brightText, nostalgicText, restoreText, sdInfoText, formatText;
    public lxIosSliderView iosSlider = null;
    public lxTSwitchView eisSwitch = null;
    public lx2ImgSlider brightnessSlider, contrastSlider, saturationSlider, sharpnessSlider, cacheSlider;
    /**
     * Copied from StreamSettingsData in applyConfig; while true, applyEffect leaves the four
     * slider values untouched.
     */
    public boolean customEffect = false;
    /**
     * The effect whose button is highlighted; setLayoutParams re-applies it after a relayout so
     * the highlight picks up the new corner radius.
     */
    public EffectPreset.EffectType effectState = EffectPreset.EffectType.eDefault;
    /**
     * Receives every outgoing event; each call site checks it for null, so the panel works
     * silently before setCallback.
     */
    public Listener callback = null;
    /**
     * Fraction of the card in use, clamped to 0..1 by updateStorage; scales the filled bar width
     * in updateSdInfoView.
     */
    public float sdUsedRatio = 0;
    /**
     * Card size in bytes, never negative after updateStorage; zero keeps the format button
     * disabled.
     */
    public long sdTotal = 0;
    /** 视图总宽度 */
    public float layoutWidth = 0;
    /** 视图总高度 */
    public float layoutHeight = 0;
    public float ptzSizeUnused = 0, unusedWidth = 0, unusedHeight = 0;
    /** PTZ 按钮高度；最近一次布局的高度 */
    public float ptzButtonSize = 0, layoutHeightCopy = 0;
    /** SD 容量条的位置与尺寸 */
    public float sdBarX = 0, sdBarTop = 0, sdBarWidth = 0, sdBarHeight = 0;

    //**********************************************************************************************
    @Override
    public void onIndexChanged(lxIosSliderView view, com.velneRia.TouchAction act){
        // Only the index slider's events reach the callback, and only on a finger release or a
        // click, so dragging across positions sends nothing until the touch ends.
        if(view == iosSlider && callback != null)
        {
            if (act == com.velneRia.TouchAction.TouchUp || act == com.velneRia.TouchAction.Click ){
                int index = view.getIndex();
                // Shifts the zero-based slider index to one-based: index 2 sends 3 and any
                // negative index sends 0. setEisIndex applies the inverse shift.
                callback.onEisIndexSelected(this, (index < 0 ? -1 : index) + 1);
            }
        }
    }
    /**
     * The switch is toggled here rather than by itself, and the new checked state is what reaches
     * the callback.
     */
    @Override
    public void onAction(lxTSwitchView view, int s) {
        if(view == eisSwitch){
            view.toggle();
            if(callback != null) callback.onSwitchToggled(this, view.isChecked());
        }
    }
    @Override
    public void onSliderEvent(lx2ImgSlider slider, com.almeDor.SliderAction act) {
        // A cache slider left-button event only toggles help tip 3 and skips the value display and
        // callback steps below.
        if (slider == null) return;
        if(slider == cacheSlider && act == com.almeDor.SliderAction.LBtn){
            showHelpTip(3, context.getString(R.string.bar_state_connected3));
            return;
        }

        // 显示/隐藏数值文本
        if (act == com.almeDor.SliderAction.TDown ||
                act == com.almeDor.SliderAction.TMove ||
                act == com.almeDor.SliderAction.TUp) {
            // The cache slider shows one decimal and the others show integers, so 1.25 prints
            // "1.3" and 47.6 prints "48".
            valueText.setText(String.format(Locale.ENGLISH, slider == cacheSlider ? "%.1f" : "%.0f", slider.value));
            // The value bubble stays visible during touch down and move and hides on release; any
            // other action hides it.
            valueText.setVisibility((act == com.almeDor.SliderAction.TUp) ? View.GONE : View.VISIBLE);
        } else {
            valueText.setVisibility(View.GONE);
        }

        // 处理参数调整回调
        if (slider == cacheSlider) {
            // The cache slider forwards every action, including drags, unlike the image sliders
            // below.
            if(callback != null) callback.onSliderAction(this, slider, act);
        } else if (brightnessSlider == slider ||
                contrastSlider == slider ||
                saturationSlider == slider ||
                sharpnessSlider == slider) {
            // Only a release counts for the image sliders. Any release marks the effect as eCustom
            // even if the values happen to equal a preset, and the command sent is the CmdCallback
            // that initViews stored in the slider's data field.
            if (act == com.almeDor.SliderAction.TUp) {
                setEffectState(EffectPreset.EffectType.eCustom);
                if(callback != null && slider.data instanceof CameraDevice.CmdCallback) {
                    callback.onSliderValueChanged(this, (CameraDevice.CmdCallback)(slider.data), slider.value);
                }
            }
        }

    }
    /**
     * Linear search in table order; returns null when no preset has all four values, which callers
     * treat as eCustom.
     */
    public final EffectPreset findPreset(int brightness, int contrast,
                                         int saturation, int sharpness) {
        for (EffectPreset preset : EFFECT_PRESETS) {
            if (preset.matches(brightness, contrast, saturation, sharpness)) {
                return preset;
            }
        }
        return null;
    }

    /**
     * Highlights the effect, moves the sliders to its preset values unless customEffect is set,
     * and, when react is true and a callback exists, sends the matching SettingAction. For eCustom
     * no preset exists, so only the highlight changes and nothing is sent.
     */
    public void applyEffect(EffectPreset.EffectType effect, boolean react) {
        setEffectState(effect);
        // Null only for eCustom, because every other EffectType has a row in EFFECT_PRESETS.
        EffectPreset preset =  findPresetByEffect(effect);

        if(preset != null){
            if(preset.effect != EffectPreset.EffectType.eCustom) {
                // Setting slider values here goes through setValue rather than a touch release, so
                // this step is not treated as a manual change by onSliderEvent.
                if(!this.customEffect) {
                    brightnessSlider.setValue((float)(preset.brightness));
                    contrastSlider.setValue((float)(preset.contrast));
                    saturationSlider.setValue((float)(preset.saturation));
                    sharpnessSlider.setValue((float)(preset.sharpness));
                }
            }


            // react is false when the state comes from the device (applyConfig, first layout,
            // initViews) so the device is not told to apply what it already reports.
            if(react && callback != null) {
                SettingAction act = null;
                switch (preset.effect){
                    case eDefault:      act = SettingAction.eEffNomal; break;
                    case eGrayscale:    act = SettingAction.eEffBlackWhite; break;
                    case eCloudyDay:    act = SettingAction.eEffOvercast; break;
                    case eSunnyDay:     act = SettingAction.eEffSunny; break;
                    case eBright:       act = SettingAction.eEffHighcontrast; break;
                    case eNostalgic:    act = SettingAction.eEffNostalgia; break;
                    default:
                        break;
                }
                if(act != null){
                    callback.onAction(this, act);
                }
            }
        }

    }

    /**
     * Returns the first row whose effect matches, or null for eCustom.
     */
    public final EffectPreset findPresetByEffect(@NonNull EffectPreset.EffectType effect){
        for (EffectPreset preset : EFFECT_PRESETS) {
            if (preset.effect == effect) {
                return preset;
            }
        }
        return null;
    }

    /**
     * Dispatches by identity. Effect buttons go through applyEffect with react true, the
     * resolution buttons through setEisResolution with react true, and format and the two PTZ
     * buttons send their SettingAction directly.
     */
    @Override
    public void onClick(View mView) {
        // formatText only has this view as listener while setViewEnabled enabled it, which needs a
        // non-zero card size and a present card.
        if(mView == formatText){
            if(callback != null) callback.onAction(this, SettingAction.eFormat);
        } else if(mView == cloudyDayText){
            applyEffect(EffectPreset.EffectType.eCloudyDay, true);
        } else if(mView == sunnyDayText){
            applyEffect(EffectPreset.EffectType.eSunnyDay, true);
        } else if(mView == grayscaleText){
            applyEffect(EffectPreset.EffectType.eGrayscale, true);
        } else if(mView == brightText){
            applyEffect(EffectPreset.EffectType.eBright, true);
        } else if(mView == nostalgicText){
            applyEffect(EffectPreset.EffectType.eNostalgic, true);
        } else if(mView == restoreText){
            resetEffect(true);
        } else if(mView == set4KButton){
            setEisResolution(INDEX_4K, true);
        } else if(mView == set1080PButton){
            setEisResolution(INDEX_1080P, true);
        } else if(mView == set2p5KButton){
            // 2.5K 按钮不触发任何动作
        } else if(mView == ptzCheckButton){
            if(callback != null) callback.onAction(this, SettingAction.ePtzCheck);
        } else if(mView == ptzTimeButton){
            if(callback != null) callback.onAction(this, SettingAction.ePtzTim);
        }
    }

    //**********************************************************************************************

    public lxSettingView(@NonNull Context context) {
        // Each constructor finishes with initViews, so every child field is bound before any other
        // method can run.
        super(context);
        initViews(context);
    }

    public lxSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxSettingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    //**********************************************************************************************region

    public static void switchMode(lxSettingView view, ViewMode mode) {
         // Static entry point used by the mode button listeners in bindListeners; it just forwards
         // to setMode.
         view.setMode(mode);
    }

    /**
     * Shows stillScroll in Stm mode and stSclv in Img mode, gives the selected mode button a dark
     * fill, and hides the divider next to the selected button.
     */
    private void setMode(ViewMode mode){
        this.mode = mode;
        // 更新模式按钮状态
        stillScroll.setVisibility(mode == ViewMode.Stm ? View.VISIBLE : View.GONE);
        stSclv.setVisibility(mode == ViewMode.Img ? View.VISIBLE : View.GONE);
        imgModeButton.setBackgroundColor(mode == ViewMode.Img ? 0xFF262626 : Color.TRANSPARENT);
        stmModeButton.setBackgroundColor(mode == ViewMode.Stm ? 0xFF262626 : Color.TRANSPARENT);
        vLine1.setVisibility(mode == ViewMode.Img ? View.GONE : View.VISIBLE);
        vLine2.setVisibility(mode == ViewMode.Stm ? View.GONE : View.VISIBLE);
        // The help tip belongs to the image panel, so it is hidden whenever the mode leaves Img.
        if(this.mode != ViewMode.Img) helpTipText.setVisibility(GONE);
    }

    /**
     * Highlights the button for index, left-rounded for 1080P and right-rounded for 4K, so
     * together they form one pill. With react true the callback gets eVideo4K or eVideo1080P, or
     * eNull for any other index.
     */
    public void setEisResolution(int index, boolean react) {
        setRoundedCorners(index == INDEX_1080P, set1080PButton, STYLE_LEFT);
        setRoundedCorners(index == INDEX_4K, set4KButton, STYLE_RIGHT);
        if(react && callback != null) {
            SettingAction act  = SettingAction.eNull;
            if(index == INDEX_4K) {
                act = SettingAction.eVideo4K;
            } else if (index == INDEX_1080P){
                act  = SettingAction.eVideo1080P;
            }
            callback.onAction(this, act);
        }
    }

    /**
     * Disabling also drops the click listener and dims to 0.3 alpha; enabling re-attaches this
     * view as listener, so onClick resumes receiving that view.
     */
    public final void setViewEnabled(View view, boolean enable) {
        view.setClickable(enable);
        view.setFocusable(enable);
        view.setEnabled(enable);
        view.setOnClickListener(enable ?  this : null);
        view.setAlpha(enable ? 1.0f : 0.3f);
    }

    /**
     * Snaps to the nearest bucket from above: 3000 and 1025 give 2048, 600 gives 1024, and 512 or
     * anything lower gives 512.
     */
    public final int getNearestResolution(int value){
        return value > RES_MID ? RES_HIGH : value > RES_LOW ? RES_MID : RES_LOW;
    }

    public final float normalize(int value, int min, int max) {
        // Clamps into [min, max] first, so out-of-range input gives 0 or 1.
        value = value<min ? min : value > max ? max : value;
        // Linear position within the range: 75 in 0..100 gives 0.75, and 20 in 10..30 gives 0.5.
        return (value - min) * 1.0f / (max - min);
    }
    //************************************************************************************************endregion

    public final void initViews(@NonNull Context context) {
        this.context = context;
        // Inflates with attachToRoot true, so the layout's root becomes this view's child and all
        // lookups go through the returned view.
        View mView = LayoutInflater.from(context).inflate(R.layout.lx_setting_view, this, true);
        //region 主视图控件
        mainView = mView.findViewById(R.id.lxSettingViewMainView);
        vLine1 = mView.findViewById(R.id.lxSettingViewVLine1);
        vLine2 = mView.findViewById(R.id.lxSettingViewVLine2);
        ctrlView = mView.findViewById(R.id.lxSettingViewCtrlView);
        sclvFrame = mView.findViewById(R.id.lxSettingViewSclvFrame);
        imgModeButton = mView.findViewById(R.id.lxSettingViewImgMode);
        // The image mode button uses the same icon for both states.
        imgModeButton.setImages(false, R.mipmap.set_img_icon, R.mipmap.set_img_icon);
        stmModeButton = mView.findViewById(R.id.lxSettingViewStmMode);
        stmModeButton.setImages(false, R.mipmap.setstrm_nor, R.mipmap.setstrm_sel);
        stillScroll = mView.findViewById(R.id.lxSettingViewSclv);
        imgTitle1 = mView.findViewById(R.id.lxSettingViewImgVTitle1);
        imgView1 = mView.findViewById(R.id.lxSettingViewImgView1);
        imgTitle2 = mView.findViewById(R.id.lxSettingViewImgVTitle2);
        imgView2 = mView.findViewById(R.id.lxSettingViewImgView2);
        iosSlider = mView.findViewById(R.id.lxSettingViewIosSlider);
        // The index slider reports through onIndexChanged.
        iosSlider.listener = this;
        imgTitle3 = mView.findViewById(R.id.lxSettingViewImgVTitle3);
        imgView3 = mView.findViewById(R.id.lxSettingViewImgView3);
        helpTipText = mView.findViewById(R.id.lxSettingViewHelpTipText);
        helpTipText.setMovementMethod(ScrollingMovementMethod.getInstance());
        stmViewTitle = mView.findViewById(R.id.lxSettingViewStmViewTitle);
        videoTitle = mView.findViewById(R.id.lxSettingViewSetVideoTitle);
        videoTip = mView.findViewById(R.id.lxSettingViewSetVideoTip);
        stmSetView = mView.findViewById(R.id.lxSettingViewStmSetView);
        set4KButton = mView.findViewById(R.id.lxSettingViewSet4KBtn);
        set1080PButton = mView.findViewById(R.id.lxSettingViewSet1080PBtn);
        set2p5KButton = mView.findViewById(R.id.lxSettingViewSet2p5KBtn);
        eisSwitch = mView.findViewById(R.id.lxSettingViewEisOnOffIt);
        // The EIS switch is removed from the layout when the feature check fails, but
        // setLayoutParams still frames it.
        eisSwitch.setVisibility(FeatureUtil.isEisSupported() ? View.VISIBLE : View.GONE);
        brightnessSlider = mView.findViewById(R.id.lxSettingViewBrightness);
        brightnessSlider.setLeftContentText(R.mipmap.set_brig_icon, this.context.getString(R.string.set_Brightness), 1);
        contrastSlider= mView.findViewById(R.id.lxSettingViewContrast);
        contrastSlider.setLeftContentText(R.mipmap.set_contrast_icon, this.context.getString(R.string.set_Contrast), 1);
        saturationSlider = mView.findViewById(R.id.lxSettingViewSaturation);
        saturationSlider.setLeftContentText(R.mipmap.set_saturation_icon, this.context.getString(R.string.set_Saturation), 1);
        sharpnessSlider = mView.findViewById(R.id.lxSettingViewSharpness);
        sharpnessSlider.setLeftContentText(R.mipmap.set_sharpness_icon, this.context.getString(R.string.set_Sharpness), 1);
        brightnessSlider.text = lgPro.lgStrSet.keyBrightness();
        // The data field carries the device command that onSliderEvent sends on release, so each
        // image slider must keep its own CmdCallback here.
        brightnessSlider.data = CameraDevice.CmdCallback.eBrightness;
        contrastSlider.text = lgPro.lgStrSet.keyContrasts();
        contrastSlider.data = CameraDevice.CmdCallback.eContrasts;
        saturationSlider.text = lgPro.lgStrSet.keySaturation();
        saturationSlider.data = CameraDevice.CmdCallback.eSaturation;
        sharpnessSlider.text = lgPro.lgStrSet.keySharpness();
        sharpnessSlider.data = CameraDevice.CmdCallback.eSharpness;
        // Hidden rows are skipped by setLayoutParams, which checks these visibilities when
        // stacking sliders and sizing imgView1.
        contrastSlider.setVisibility(GONE);
        sharpnessSlider.setVisibility(GONE);
        exposureText = mView.findViewById(R.id.lxSettingViewExposure);
        // The exposure, sunny day and cloudy day labels start hidden; the visible effect row is
        // effectText plus grayscale, bright and nostalgic.
        exposureText.setVisibility(GONE);
        sunnyDayText = mView.findViewById(R.id.lxSettingViewSunnyDay);
        sunnyDayText.setVisibility(GONE);
        cloudyDayText = mView.findViewById(R.id.lxSettingViewCloudyDay);
        cloudyDayText.setVisibility(GONE);
        effectText = mView.findViewById(R.id.lxSettingViewEffect);
        grayscaleText = mView.findViewById(R.id.lxSettingViewGrayscale);
        brightText = mView.findViewById(R.id.lxSettingViewBright);
        nostalgicText = mView.findViewById(R.id.lxSettingViewNostalgic);
        restoreText = mView.findViewById(R.id.lxSettingViewRestore);

        automaticItem = mView.findViewById(R.id.lxSettingViewAutomaticIt);
        daylightItem = mView.findViewById(R.id.lxSettingViewDaylightIt);
        shadowItem = mView.findViewById(R.id.lxSettingViewShadowIt);
        cloudyItem = mView.findViewById(R.id.lxSettingViewCloudyIt);
        tungstenItem = mView.findViewById(R.id.lxSettingViewTungstenIt);
        incandescentItem = mView.findViewById(R.id.lxSettingViewIncandescentIt);
        stSclv = mView.findViewById(R.id.lxSettingViewStSclv);
        stmView = mView.findViewById(R.id.lxSettingViewStmView);



        cacheSlider = mView.findViewById(R.id.lxSettingViewCache);
        sdLine = mView.findViewById(R.id.lxSettingViewSdLine);
        sdIfView = mView.findViewById(R.id.lxSettingViewSdIfView);
        sdInfoText = mView.findViewById(R.id.lxSettingViewSdInFo);
        sdCapacityView = mView.findViewById(R.id.lxSettingViewSdCapacity);
        sdFreeView = mView.findViewById(R.id.lxSettingViewSdFree);
        formatText = mView.findViewById(R.id.lxSettingViewFormat);
        //value text
        valueText = mView.findViewById(R.id.lxSettingViewValueText);
        valueText.setVisibility(View.GONE);

        //endregion

        //region 代码创建的控件
        ptzFrame = ViewFactory.addFrameLayout(this.context, stmView, 0xFF141414);
        // The last argument of each addTextView call is the click listener; only the two PTZ
        // buttons get this view, matching their onClick branches.
        ptzTitleText = ViewFactory.addTextView(this.context, stmView, this.context.getString(R.string.ptzSetView_ptzTitle), 0xFF666666, Color.WHITE, null);
        ptzCheckText = ViewFactory.addTextView(this.context, ptzFrame, this.context.getString(R.string.ptzSetView_ptzChtckTxt), Color.WHITE, Color.WHITE, null);
        ptzCheckButton = ViewFactory.addTextView(this.context, ptzFrame, this.context.getString(R.string.ptzSetView_ptzChtckBtn), Color.WHITE, Color.TRANSPARENT, this);
        ptzTimeText = ViewFactory.addTextView(this.context, ptzFrame, this.context.getString(R.string.ptzSetView_ptzTimTxt), Color.WHITE, Color.WHITE, null);
        ptzTimeButton = ViewFactory.addTextView(this.context, ptzFrame, this.context.getString(R.string.ptzSetView_ptzTimBtn), Color.WHITE, Color.TRANSPARENT, this);
        // Multi-line wrapping is allowed for the PTZ texts because their frames have a fixed width
        // and height.
        ptzCheckText.setSingleLine(false);
        ptzCheckButton.setSingleLine(false);
        ptzTimeText.setSingleLine(false);
        ptzTimeButton.setSingleLine(false);
        UiUtils.setTextColors(this.context, formatText, 0xFF3EB2DB, 0xFF666666);
        UiUtils.setTextColors(this.context, restoreText, 0xFF3EB2DB, 0xFF666666);
        //endregion
        setupItem(automaticItem, 0, true, R.mipmap.it_automatic_nor, this.context.getString(R.string.lxCamerSetView_Automatic));
        setupItem(daylightItem, 5200, false, R.mipmap.it_daylight_nor, this.context.getString(R.string.lxCamerSetView_Daylight));
        setupItem(shadowItem, 7000, false, R.mipmap.it_shadow_nor, this.context.getString(R.string.lxCamerSetView_Shadow));
        setupItem(cloudyItem, 6000, false,R.mipmap.it_cloudy_nor, this.context.getString(R.string.lxCamerSetView_Cloudy));
        setupItem(tungstenItem, 3200, false,R.mipmap.it_tungsten_nor, this.context.getString(R.string.lxCamerSetView_Tungsten));
        setupItem(incandescentItem, 4000, false, R.mipmap.it_incandescent_nor, this.context.getString(R.string.lxCamerSetView_Incandescent));
        // The switch reports through onAction.
        eisSwitch.setup(R.mipmap.set_off_0, R.mipmap.set_on_0,"EIS稳像开关", -1);
        eisSwitch.listener = this;
        cacheSlider.setLeftContentText(0, context.getString(R.string.set_DelayingCache), 0);
        iosSlider.setRText(this.context.getString(R.string.ios_auto_txt));
        videoTitle.setText(
                this.context.getString(R.string.lxCamerSetView_sreSizeTx)
                        + "\n(" + this.context.getString(R.string.lxCamerSetView_defRecTip) + ")"
        );
        exposureText.setText(this.context.getString(R.string.set_Exposure));
        sunnyDayText.setText(this.context.getString(R.string.set_SunnyDay));
        cloudyDayText.setText(this.context.getString(R.string.set_CloudyDay));
        effectText.setText(this.context.getString(R.string.set_Effect));
        grayscaleText.setText(this.context.getString(R.string.set_Grayscale));
        brightText.setText(this.context.getString(R.string.set_Bright));
        nostalgicText.setText(this.context.getString(R.string.set_Nostalgic));
        restoreText.setText(this.context.getString(R.string.set_Restore));
        // Runs with sdTotal 0 and a zero-sized bar, so the SD info starts dimmed and format
        // disabled until updateStorage and the first layout.
        updateSdInfoView(false);
        formatText.setText(this.context.getString(R.string.set_Format));
        brightnessSlider.setBottomRange(0, 100, null, null);
        contrastSlider.setBottomRange(0, 100, null, null);
        saturationSlider.setBottomRange(0, 100, null, null);
        sharpnessSlider.setBottomRange(0, 100, null, null);
        // The cache slider shows 0..60 FPS on top as an integer and 0..3 seconds below with
        // decimals, matching the one-decimal bubble in onSliderEvent.
        cacheSlider.setTopRange(0, 60, "FPS", "FPS");
        cacheSlider.setBottomRange(0, 3, "S", "S");
        cacheSlider.setTopIsFloat(false);
        cacheSlider.setBomIsFloat(true);
        cacheSlider.setValue(0);

        // Applies the initial Img mode to visibilities and button fills.
        setMode(this.mode);
        // Moves the sliders to the eDefault preset without a callback; layoutHeight is still 0
        // here, so the highlight radii are 0 until setLayoutParams redraws them.
        resetEffect(false);
        // Listeners are set after the initial slider values above.
        bindListeners();
        // Passing false hides the 2.5K button only if it is currently visible; otherwise the early
        // return leaves the layout's visibilities as they are.
        updateResolutionButtons(false, false);
    }


    //region 按钮监听
    public final void bindListeners() {
        // All five sliders report to onSliderEvent.
        brightnessSlider.listener = this;
        contrastSlider.listener = this;
        saturationSlider.listener = this;
        sharpnessSlider.listener = this;
        cacheSlider.listener = this;
        // A tap on the backdrop hides the whole panel; the setVisibility override then also hides
        // the help tip.
        mainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        // 拦截控制区域的点击，避免关闭面板
        ctrlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 设置图像/视频模式按钮点击事件
        imgModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(lxSettingView.this, ViewMode.Img);
            }
        });
        // Each mode button goes through switchMode so both paths share setMode.
        stmModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(lxSettingView.this, ViewMode.Stm);
            }
        });
    }

    @Override
    public void onItemClicked(lxCenterItemView selView){
        // The item's value is both the selection key and the callback argument.
        setSelectedItem(selView.value, true);
    }

    //endregion

    @Override
    public void setVisibility(int visibility) {
        // Hiding the panel also hides the help tip, so it does not reappear when the panel is
        // shown again.
        super.setVisibility(visibility);
        if(visibility != VISIBLE) {
            helpTipText.setVisibility(View.GONE);
        }
    }

    public final void showHelpTip(int id, String text){
        Object mTag = helpTipText.getTag();
        // The tip counts as open for this id only if the tag matches and it is visible.
        boolean isVisible = ((mTag instanceof Integer && ((int)mTag) == id) && helpTipText.getVisibility() == View.VISIBLE);
        // Toggles: a second call with the same id while shown hides it, while a different id or a
        // hidden tip shows the new text. The tag is then set to id so the next call can compare.
        helpTipText.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        helpTipText.setText(text);
        helpTipText.setTag(id);
    }

    public void updateResolutionButtons(boolean show2p5K, boolean fullOfScreen){
        // Nothing happens when these views are absent.
        if(set2p5KButton == null || videoTip == null) return;
        boolean realIs2p5K = set2p5KButton.getVisibility() == VISIBLE;
        // Returns early when the requested state is already shown, so repeated calls do not reset
        // the title text.
        if(show2p5K == realIs2p5K)
            return;
        set1080PButton.setVisibility(show2p5K ? View.GONE : VISIBLE);
        set4KButton.setVisibility(show2p5K ? View.GONE : VISIBLE);
        videoTip.setVisibility(show2p5K ? View.GONE : VISIBLE);
        set2p5KButton.setVisibility(show2p5K ? VISIBLE : GONE);

        if(show2p5K){
            videoTitle.setText(this.context.getString(R.string.lxCamerSetView_sreSizeTx));
        } else {
            // The note in brackets is restored only if a layout has happened, because the title
            // size comes from layoutHeightCopy. At height 500 it is set to (int)(500 * 0.035) = 17
            // px.
            if(fullOfScreen && layoutHeightCopy > 0) {
                videoTitle.setText(
                        this.context.getString(R.string.lxCamerSetView_sreSizeTx)
                                + "\n(" + this.context.getString(R.string.lxCamerSetView_defRecTip) + ")"
                );
                setDateTextSize((int)(layoutHeightCopy * 0.035f));
            }
        }
    }

    /**
     * Computes all child frames and text sizes from the given pixel size. Worked numbers below use
     * width 1000 and height 500.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only explicit pixel sizes
        // trigger the layout pass.
        if(params.width < 0 || params.height < 0) return;
        layoutWidth = params.width;
        // True only before the first pixel layout, because layoutHeight starts at 0 and is
        // overwritten on the next line.
        boolean firstLayout = layoutHeight <= 0;
        layoutHeight = params.height;
        float width = params.width;
        float height = params.height;
        // Kept so updateResolutionButtons can size the title text later without new layout params.
        layoutHeightCopy = height;

        // Row height scales with the panel height: 122 * 500 / 1063 gives about 57.4. The control
        // column takes 60% of the width (600), unitHeight is 50, and the scroll content is 600 -
        // 50 = 550 wide with 19.25 padding.
        float imgViewItemHeight = 122f * height / 1063f;
        float ctrlViewWidth = width * 0.6f;
        float unitHeight = height * 0.1f;
        float halfHeight = height / 2f;
        float sclObjWidth = ctrlViewWidth - unitHeight - 0;
        float padding = sclObjWidth * 0.035f;
        float rowHeight = 0.07f * height;
        float effectButtonWidth = sclObjWidth * 0.2f;
        float brdrH = height * 0.45f;
        float outsideWidth = width - ctrlViewWidth;
        float brdrW = outsideWidth * 0.9f;

        //region 帮助提示与数值文本
        ViewFactory.setFrame((outsideWidth - brdrW) / 2f, (height - brdrH) / 2f, brdrW, brdrH, helpTipText);
        // For 1000 by 500 the tip box is 360 by 225, placed at (20, 137.5) in the 400-wide area
        // left of the controls.
        int padding1full = (int) padding;
        helpTipText.setPadding(padding1full, padding1full, padding1full, padding1full);
        UiUtils.setRoundBackground(0xFF1A1A1A, 2, Color.WHITE, brdrH * 0.08f, helpTipText);
        // The value bubble sits against the right edge of that outer area, vertically centred.
        ViewFactory.setFrame(outsideWidth - imgViewItemHeight - padding, (height - rowHeight) / 2f, imgViewItemHeight, rowHeight, valueText);
        //endregion

        //region 模式按钮
        ViewFactory.setFrame(outsideWidth + 1, 0, ctrlViewWidth, height, ctrlView);
        // The mode buttons fill a column unitHeight wide, each half the height, with a 2 px
        // divider at its right edge.
        float lineX = unitHeight - 2;
        ViewFactory.setFrame(lineX, 0, 2, halfHeight, vLine1);
        ViewFactory.setFrame(0, 0, unitHeight, halfHeight, imgModeButton);
        float stmModeTop = halfHeight + 0;
        ViewFactory.setFrame(lineX, stmModeTop, 2, halfHeight, vLine2);
        ViewFactory.setFrame(0, stmModeTop, unitHeight, halfHeight, stmModeButton);
        // Both scroll areas share the same frame; setMode shows only one at a time.
        ViewFactory.setFrame(unitHeight, 0, sclObjWidth, height, stillScroll);
        ViewFactory.setFrame(unitHeight, 0, sclObjWidth, height, stSclv);
        //endregion

        float rowSpace = padding * 0.6f;
        // Slider width leaves padding on both sides: 550 - 38.5 = 511.5.
        float doublePadding = padding * 2f;
        float sliderWidth = sclObjWidth - doublePadding;
        // Three equal parts after the effect label and a padding: (511.5 - 110 - 19.25) / 3 =
        // 127.4, truncated to 127.
        int effectPartWidth = (int) ((sliderWidth - effectButtonWidth - padding) / 3f);
        // Read here so that rows hidden in initViews take no space in the stacking below.
        boolean contrastVisible = contrastSlider.getVisibility() == VISIBLE;
        boolean sharpnessVisible = sharpnessSlider.getVisibility() == VISIBLE;
        // Two PTZ rows plus padding: 38.5 + 114.8 = 153.3.
        float ptzFrameHeight = doublePadding + imgViewItemHeight * 2f;
        float rowStep = rowHeight + padding;
        float twoRows = rowStep * 2f;
        // Two sliders, one gap, paddings and the two effect rows: 100 + 11.55 + 19.25 + 108.5 +
        // 19.25 = 258.55, plus 61.55 for each visible optional slider.
        float imgView1Height = unitHeight * 2f + rowSpace + padding + twoRows + padding
                + (contrastVisible ? unitHeight + rowSpace : 0) + (sharpnessVisible ? unitHeight + rowSpace : 0);
        // Fits six white-balance rows and the EIS switch: 200 + 34.65 + 9.625 + 108.5 = 352.8 at
        // height 500.
        float stmSetHeight = 4f * unitHeight + rowSpace * 3f + 0.5f * padding + twoRows;
        float iosSliderHeight = unitHeight * 1.4f;

        //region 标题与分区
        ViewFactory.setFrame(0, rowHeight, sclObjWidth, unitHeight, stmViewTitle);
        // The stream and image panels share the title slot at top rowHeight, since only one scroll
        // area is visible.
        ViewFactory.setFrame(0, rowHeight, sclObjWidth, unitHeight, imgTitle1);
        float contentTop = rowHeight + unitHeight;
        // The stream panel stacks the settings block, the PTZ title and the PTZ frame below it.
        ViewFactory.setFrame(0, contentTop, sclObjWidth, stmSetHeight, stmSetView);
        // Bottom padding keeps the last PTZ row clear of the scroll end.
        stmView.setPadding(0, 0, 0, (int) imgViewItemHeight);
        float ptzTitleTop = contentTop + stmSetHeight + padding;
        ViewFactory.setFrame(padding, ptzTitleTop, sclObjWidth, rowHeight, ptzTitleText);
        ViewFactory.setFrame(0, ptzTitleTop + rowHeight, sclObjWidth, ptzFrameHeight, ptzFrame);
        // The image panel stacks imgView1, title 2, imgView2 with the index slider, title 3 and
        // imgView3, each top derived from the one above.
        ViewFactory.setFrame(0, contentTop, sclObjWidth, imgView1Height, imgView1);
        // One rowHeight gap separates imgView1 from the next title: 85 + 258.55 + 35 = 378.55.
        float imgTitle2Top = contentTop + (imgView1Height + rowHeight);
        ViewFactory.setFrame(0, imgTitle2Top, sclObjWidth, unitHeight, imgTitle2);
        float imgView2Top = imgTitle2Top + unitHeight;
        float imgView2Height = iosSliderHeight + doublePadding;
        ViewFactory.setFrame(0, imgView2Top, sclObjWidth, imgView2Height, imgView2);
        float imgTitle3Top = imgView2Top + (imgView2Height + padding);
        // The index slider is framed inside imgView2, so its origin is that view's padding corner.
        ViewFactory.setFrame(padding, padding, sliderWidth, iosSliderHeight, iosSlider);
        ViewFactory.setFrame(0, imgTitle3Top, sclObjWidth, unitHeight, imgTitle3);
        // The last block gets the full panel height so the scroll area can reach it.
        ViewFactory.setFrame(0, imgTitle3Top + unitHeight, sclObjWidth, height, imgView3);
        float titleTextSize = unitHeight * 0.4f;
        stmViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        stmViewTitle.setPadding(padding1full, 0, 0, 0);
        imgTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        imgTitle1.setPadding(padding1full, 0, 0, 0);
        imgTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        imgTitle2.setPadding(padding1full, 0, 0, 0);
        imgTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        imgTitle3.setPadding(padding1full, 0, 0, 0);
        //endregion

        //region 图像参数与特效
        ViewFactory.setFrame(padding, padding, sliderWidth, unitHeight, brightnessSlider);
        // Each slider row is one unitHeight plus a gap: 61.55 at height 500. The contrast slider,
        // when visible, pushes the saturation slider one step down.
        float sliderStep = unitHeight + rowSpace;
        float sliderTop = padding + sliderStep;
        // Contrast occupies the second row only when visible; otherwise saturation moves up into
        // it.
        if(contrastVisible){
            ViewFactory.setFrame(padding, sliderTop, sliderWidth, unitHeight, contrastSlider);
            sliderTop += sliderStep;
        }
        // The effect row starts one step after saturation.
        ViewFactory.setFrame(padding, sliderTop, sliderWidth, unitHeight, saturationSlider);
        float effectTop = sliderTop + sliderStep;
        float exposureLeft;
        // A visible sharpness slider takes the effect row's place and pushes the effect buttons
        // down by one row.
        if(sharpnessVisible){
            ViewFactory.setFrame(padding, effectTop, sliderWidth, unitHeight, sharpnessSlider);
            effectTop += unitHeight + padding;
            exposureLeft = padding;
        } else {
            // The hidden exposure, sunny day and cloudy day labels are still framed starting at
            // exposureLeft.
            exposureLeft = 0;
        }
        // These three frames belong to labels hidden in initViews; they overlap the visible effect
        // row.
        ViewFactory.setFrame(exposureLeft, effectTop, effectButtonWidth, rowHeight, exposureText);
        float effectStep = padding / 2f + effectButtonWidth;
        float sunnyDayLeft = exposureLeft + effectStep;
        ViewFactory.setFrame(sunnyDayLeft, effectTop, effectButtonWidth, rowHeight, sunnyDayText);
        ViewFactory.setFrame(sunnyDayLeft + effectStep, effectTop, effectButtonWidth, rowHeight, cloudyDayText);
        // Visible effect row: label at padding, then grayscale at 138.875, bright at 265.875 and
        // nostalgic at 392.875, each 127 wide at height 500.
        ViewFactory.setFrame(padding, effectTop, effectButtonWidth, rowHeight, effectText);
        // Starts after the label width plus half and full padding: 9.625 + 110 + 19.25.
        float grayscaleLeft = effectStep + padding;
        float partWidth = effectPartWidth;
        ViewFactory.setFrame(grayscaleLeft, effectTop, partWidth, rowHeight, grayscaleText);
        float brightLeft = grayscaleLeft + partWidth;
        ViewFactory.setFrame(brightLeft, effectTop, partWidth, rowHeight, brightText);
        ViewFactory.setFrame(brightLeft + partWidth, effectTop, partWidth, rowHeight, nostalgicText);
        // The restore button is centred one row below the effect buttons and 1.8 label widths wide
        // (198 at height 500).
        float restoreWidth = 1.8f * effectButtonWidth;
        ViewFactory.setFrame((sclObjWidth - restoreWidth) / 2f, effectTop + rowStep, restoreWidth, rowHeight, restoreText);
        //endregion

        //region 白平衡选项与 EIS 开关
        float itemWidth = sliderWidth - rowHeight;
        // The white-balance items are indented by one row step and stacked at sliderStep intervals
        // inside stSclv's content; the EIS switch goes one step plus a gap below the last item, at
        // 15% of the width.
        float itemTop = 0;
        // Each item is sliderWidth minus rowHeight wide: 511.5 - 35 = 476.5.
        ViewFactory.setFrame(rowStep, itemTop, itemWidth, unitHeight, automaticItem);
        itemTop += sliderStep;
        ViewFactory.setFrame(rowStep, itemTop, itemWidth, unitHeight, daylightItem);
        itemTop += sliderStep;
        ViewFactory.setFrame(rowStep, itemTop, itemWidth, unitHeight, shadowItem);
        itemTop += sliderStep;
        ViewFactory.setFrame(rowStep, itemTop, itemWidth, unitHeight, cloudyItem);
        itemTop += sliderStep;
        ViewFactory.setFrame(rowStep, itemTop, itemWidth, unitHeight, tungstenItem);
        itemTop += sliderStep;
        ViewFactory.setFrame(rowStep, itemTop, itemWidth, unitHeight, incandescentItem);
        // With six items at 61.55 spacing, the last item is at 307.75 and the switch at about
        // 380.85.
        ViewFactory.setFrame(0.15f * sclObjWidth, itemTop + sliderStep + rowSpace, 0.7f * sclObjWidth, unitHeight, eisSwitch);
        //endregion

        //region 录像分辨率
        float videoTitleHeight = height / 3f * 0.4f;
        // Two buttons each 30% wide, so 165 each and 330 together at width 550.
        float btnWidth = 0.3f * sclObjWidth;
        float twoBtnWidth = btnWidth * 2f;
        // Side margin is 30% of a third of the leftover width: (550 - 330) / 3 * 0.3 = 22.
        float sideMargin = (sclObjWidth - twoBtnWidth) / 3f * 0.6f / 2f;
        ViewFactory.setFrame(sideMargin, padding, sclObjWidth, videoTitleHeight, videoTitle);
        float btnRight = sclObjWidth - sideMargin;
        float btnLeft = btnRight - twoBtnWidth;
        // The 2.5K button is centred over the pair: 82.5 + 198 = 280.5.
        ViewFactory.setFrame(btnWidth / 2f + btnLeft, padding, btnWidth, videoTitleHeight, set2p5KButton);
        ViewFactory.setFrame(btnLeft, padding, btnWidth, videoTitleHeight, set1080PButton);
        // 1080P sits at 198 and 4K at 528 - 165 - 1 = 362; the 1 px overlap joins the two rounded
        // halves.
        ViewFactory.setFrame(btnRight - btnWidth - 1, padding, btnWidth, videoTitleHeight, set4KButton);
        float videoTipTop = padding + videoTitleHeight;
        float doubleMargin = sideMargin * 2f;
        float videoTipHeight = videoTitleHeight * 0.8f;
        ViewFactory.setFrame(sideMargin, videoTipTop, sclObjWidth - doubleMargin, videoTipHeight, videoTip);
        // The cache slider sits below the resolution tip, one side margin down.
        float cacheTop = videoTipTop + (videoTipHeight + sideMargin);
        // The 2.5K button is coloured here once because setEisResolution does not style it.
        UiUtils.setRoundBackground(0xFF3EB2DB, 0, 0, layoutHeight * 0.02f, set2p5KButton);
        //endregion

        //region 延时缓存与 SD 卡信息
        float sdInfoWidth = sclObjWidth * 0.6f;
        // The SD area ends at 95% of the width (522.5); the bar runs from the side margin to
        // there, so it is 500.5 wide.
        float sdBarRight = sclObjWidth * 0.95f;
        float fontSize = height * 0.035f;
        formatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // Measured after the font size is set, so the format button fits its text plus one margin.
        float formatWidth = UiUtils.measureTextWidth(formatText) + sideMargin;
        float sdInfoHeight = height * 0.08f;
        // Bar geometry is kept in fields because updateStorage later redraws the bars through
        // updateSdInfoView without layout params.
        sdBarTop = sdInfoHeight;
        sdBarX = sideMargin;
        sdBarWidth = sdBarRight - sideMargin;
        sdBarHeight = 0.05f * height;
        // The SD info block sits one unitHeight plus two margins below the cache slider and is
        // tall enough for the text row, the 2 px line and the bar.
        ViewFactory.setFrame(0, cacheTop, sdBarRight, unitHeight, cacheSlider);
        ViewFactory.setFrame(0, cacheTop + (unitHeight + doubleMargin), sdBarRight, sdInfoHeight + 2 + sdBarHeight, sdIfView);
        ViewFactory.setFrame(sideMargin, 0, sdBarWidth, 2, sdLine);
        ViewFactory.setFrame(sideMargin, 0, sdInfoWidth, sdInfoHeight, sdInfoText);
        // The format button is right-aligned at sdBarRight in the info text row.
        ViewFactory.setFrame(sdBarRight - formatWidth, 0, formatWidth, sdInfoHeight, formatText);
        // Redraws the bars with the new geometry. Passing false disables the format button on
        // every relayout until updateStorage reports a present card again.
        updateSdInfoView(false);
        //endregion

        //region 云台
        this.ptzButtonSize = imgViewItemHeight * 0.8f;
        // PTZ buttons take a quarter of the SD width and are right-aligned, so at height 500 they
        // are about 130.6 wide starting at 391.9; the text to their left is shortened by 1.2
        // margins.
        float ptzButtonWidth = 0.25f * sdBarRight;
        float ptzButtonLeft = sdBarRight - ptzButtonWidth;
        // Keeps a gap of 0.2 side margins between the PTZ text and its button.
        float ptzTextWidth = ptzButtonLeft - 1.2f * sideMargin;
        ViewFactory.setFrame(sideMargin, sideMargin, ptzTextWidth, imgViewItemHeight, ptzCheckText);
        // A 10% row offset centres the 80%-high button in its row.
        float ptzButtonOffset = imgViewItemHeight * 0.1f;
        ViewFactory.setFrame(ptzButtonLeft, sideMargin + ptzButtonOffset, ptzButtonWidth, ptzButtonSize, ptzCheckButton);
        float ptzTimeTop = sideMargin + imgViewItemHeight;
        ViewFactory.setFrame(sideMargin, ptzTimeTop, ptzTextWidth, imgViewItemHeight, ptzTimeText);
        ViewFactory.setFrame(ptzButtonLeft, ptzTimeTop + ptzButtonOffset, ptzButtonWidth, ptzButtonSize, ptzTimeButton);
        UiUtils.setRoundBackground(0, 2, Color.WHITE, ptzButtonSize * 0.2f, ptzCheckButton);
        UiUtils.setRoundBackground(0, 2, Color.WHITE, ptzButtonSize * 0.2f, ptzTimeButton);
        UiUtils.setTextColors(this.context, ptzCheckButton, Color.WHITE, 0xFF3EB2DB);
        UiUtils.setTextColors(this.context, ptzTimeButton, Color.WHITE, 0xFF3EB2DB);
        //endregion

        //region FONT SIZE
        float tipTextSize = 0.03f * height;
        // Text sizes scale with the height: 0.03 for the tip (15 px at 500), 0.035 for body text
        // (17.5) and 0.025 for small labels (12.5).
        helpTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // Gives the value bubble a rounded white outline at 2% of the height.
        setTextShadow(false, valueText);
        stmViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        videoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        float smallTextSize = 0.025f * height;
        videoTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        set4KButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        // Resets the resolution highlight to 1080P on every layout, after layoutHeight is known so
        // the corners are rounded.
        setEisResolution(INDEX_1080P, false);
        set1080PButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        set2p5KButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        exposureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        sunnyDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        cloudyDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        effectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        grayscaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        brightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        nostalgicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        // The first layout sets the effect highlight to eDefault and, while customEffect is false,
        // moves the four sliders to the eDefault preset (50, 47, 28, 20), without notifying the
        // callback. Later layouts keep the shown effect. Both redraw the highlight now that
        // layoutHeight gives a non-zero corner radius.
        if (firstLayout) applyEffect(EffectPreset.EffectType.eDefault, false);
        else setEffectState(effectState);
        // The restore button uses the tip size rather than the small label size.
        restoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
        sdInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ptzTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ptzCheckText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ptzCheckButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ptzTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ptzTimeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // Integer pixel sizes feed the span-based helpers, which build AbsoluteSizeSpan values in
        // pixels.
        int fontSizePx = (int) fontSize;
        setPtzTimeTextSize(fontSizePx);
        setDateTextSize(fontSizePx);
        setEisButtonTextSize((int) smallTextSize);
        // The cache slider's left label is left-aligned with the side margin and takes 35% of the
        // slider width.
        cacheSlider.getLText().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        cacheSlider.getLText().setPadding((int) sideMargin, 0, 0, 0);
        cacheSlider.setLViewW(0.35f);

        // A smaller label size applies when the language resource reads "de".
        boolean datLanguage = "de".equals(this.context.getString(R.string.help_language));
        cacheSlider.getLText().setTextSize(TypedValue.COMPLEX_UNIT_PX, height * (datLanguage ? 0.028f : 0.035f));
        //endregion
    }

    /**
     * Styles the PTZ time label so the part before the first "(" uses fontSize and everything from
     * "(" onward is grey at 75% size; 17 gives 12 for the bracket part.
     */
    public final void setPtzTimeTextSize(int fontSize){
        int frFontSize =(int)(fontSize*0.75f);
        String ptxText = this.context.getString(R.string.ptzSetView_ptzTimTxt);
        int frStr = ptxText.indexOf("(");
        // A label without "(" is left as set in initViews, unsized by spans.
        if(frStr < 0 ) return;
        SpannableString fpStr = new SpannableString(ptxText);
        // Grey colour and the smaller size both start at "(" and run to the end of the text.
        fpStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), frStr, fpStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fpStr.setSpan(new AbsoluteSizeSpan(fontSize), 0, frStr, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        fpStr.setSpan(new AbsoluteSizeSpan(frFontSize), frStr, ptxText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ptzTimeText.setText(fpStr);
    }

    /**
     * flatFont selects a blue outline, otherwise white; the radius depends on layoutHeight, so
     * before the first layout it is 0.
     */
    public final void setTextShadow(boolean flatFont, View comp){
        UiUtils.setRoundBackground(0, 1, flatFont ? 0xFF5F97ED : Color.WHITE, layoutHeight*0.02f, comp);
    }

    /**
     * Same split as setPtzTimeTextSize but reads videoTitle's current text, so it only restyles
     * while the title still carries the bracketed note added by initViews or
     * updateResolutionButtons.
     */
    public final void setDateTextSize(int fontSize){
        int frFontSize =(int)(fontSize*0.75f);
        String ptxText = videoTitle.getText().toString();
        int frStr = ptxText.indexOf("(");
        // The 2.5K title has no note and returns here unchanged.
        if(frStr < 0 ) return;
        SpannableString fpStr = new SpannableString(ptxText);
        fpStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), frStr, fpStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fpStr.setSpan(new AbsoluteSizeSpan(fontSize), 0, frStr, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        fpStr.setSpan(new AbsoluteSizeSpan(frFontSize), frStr, ptxText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        videoTitle.setText(fpStr);
    }

    /**
     * Fills the view with blue when governOk is true and dark grey otherwise, with a radius of 2%
     * of the layout height.
     */
    public final void setBorder(boolean governOk, View view){
        UiUtils.setRoundBackground(governOk ? 0xFF3FB2DE : 0xFF404040, 0, 0, layoutHeight*0.02f, view);
    }

    // type: 0 无圆角，STYLE_LEFT 左侧圆角，其他为右侧圆角
    public final void setRoundedCorners(boolean governOk, View comp, int type) {
        // Type 0 gives no rounding; STYLE_LEFT rounds the left pairs of the eight-value radius
        // array, and any other value rounds the right pairs. At height 500 the radius is 10.
        boolean isLeft = type == STYLE_LEFT;
        float radius = type == 0 ? 0 : layoutHeight*0.02f;
        float leftRadius = isLeft ? radius : 0;
        float rightRadius = isLeft ? 0 : radius;
        // Selected state gets the blue fill, unselected a dark grey fill.
        UiUtils.setRoundBackground(governOk ? 0xFF3EB2DB : 0xFF404040, 0,0, new float[]{
                leftRadius, leftRadius, rightRadius, rightRadius, rightRadius, rightRadius, leftRadius, leftRadius
        }, comp);

    }

    /**
     * Configures one white-balance item. The default-label style (setNens true) shows a right-side
     * text; the other style shows selection images. Each item gets its value and this view as
     * listener.
     */
    public final lxCenterItemView setupItem(lxCenterItemView layout, int value, boolean setNens, int img, String desc) {
            if(setNens) {
                layout.setContentWithRText(img, desc, null, Color.WHITE, Color.WHITE);
                layout.setRText(context.getString(R.string.configure_DefaultTx));
                layout.setEnableRtxtSel(true);
                layout.setRTextGGravity(0);
                layout.setRtextColor(Color.WHITE);
            } else {
                layout.setContent(img, desc, Color.WHITE, Color.WHITE);
                layout.setChNimgFlag(true);
                layout.setSelImages(R.mipmap.it_sel_nor, R.mipmap.it_sel_sel);
            }
            // The value identifies the item for setSelectedItem and is what the callback receives.
            layout.value = value;
            layout.listener = this;
            layout.setTextScl(0.35f);
            layout.setBtmLineShow(true);
            return layout;
    }

    /**
     * Redraws the SD text and bars from sdTotal, sdUsedRatio and the bar fields, then enables
     * format only when a card size is known and formatEnabled is true.
     */
    public final void updateSdInfoView(boolean formatEnabled){
            float usedRatio = sdUsedRatio;
            // Used bytes are derived from the ratio: a total of 32,000,000,000 at ratio 0.25 gives
            // 8,000,000,000.
            String used = UiUtils.formatSize((long)(sdTotal * usedRatio), null);
            String total  = UiUtils.formatSize(sdTotal, null);
            sdInfoText.setText(this.context.getString(R.string.set_SdInFo) + " " + used + "/" + total);
            ViewFactory.setFrame(sdBarX, sdBarTop, sdBarWidth, sdBarHeight, sdCapacityView);
            // The filled bar spans the used ratio of the full width: 0.25 of 500.5 is about 125.1.
            ViewFactory.setFrame(sdBarX, sdBarTop, sdBarWidth * usedRatio, sdBarHeight, sdFreeView);

            float radus = sdBarHeight *0.2f;
            UiUtils.setRoundBackground(0xFF666666, 0, 0,radus, sdCapacityView);
            UiUtils.setRoundBackground(0xFF999999, 0, 0, radus, sdFreeView);

            // Both conditions are needed, so a present card of size 0 still leaves format
            // disabled.
            boolean enableFormat = sdTotal > 0 && formatEnabled ;
            setViewEnabled(formatText, enableFormat);
            // The format text's own alpha is reset to full, and the whole SD block is dimmed
            // instead when format is unavailable.
            formatText.setAlpha(1);
            sdIfView.setAlpha(enableFormat ? 1f : 0.3f);
    }

    /**
     * Restore goes through applyEffect with eDefault, so it moves the sliders only while
     * customEffect is false and sends eEffNomal when react is true.
     */
    public void resetEffect(boolean react) {
        applyEffect(EffectPreset.EffectType.eDefault, react);
    }

    //region provided API
    public void setCallback(Listener callback){
        // Stores the callback; events before this call are dropped by the null checks.
        this.callback = callback;
    }

    /**
     * Derives the effect from the values, so values equal to a preset highlight that preset and
     * any others highlight none. It does not notify the callback.
     */
    public void setSliderValues(int b, int c, int s, int s2) {
        // For example (85, 47, 28, 12) highlights eCloudyDay.
        EffectPreset preset = findPreset(b, c, s, s2);
        EffectPreset.EffectType eft = (preset == null) ? EffectPreset.EffectType.eCustom : preset.effect;
        setEffectState(eft);
        brightnessSlider.setValue((float)(b));
        contrastSlider.setValue((float)(c));
        saturationSlider.setValue((float)(s));
        sharpnessSlider.setValue((float)(s2));
    }

    /**
     * Highlights only the effect button for eft and inverts the restore button's colours when eft
     * is eDefault; eCustom highlights no button.
     */
    public void setEffectState(EffectPreset.EffectType eft) {

        // Null is treated as eCustom so the stored state is never null.
        if(eft == null) eft = EffectPreset.EffectType.eCustom;
        effectState = eft;

        // Grayscale and nostalgic are the rounded ends of the visible row, and the middle buttons
        // are square.
        setRoundedCorners(eft ==  EffectPreset.EffectType.eGrayscale, grayscaleText, STYLE_LEFT);
        setRoundedCorners(eft ==  EffectPreset.EffectType.eCloudyDay, cloudyDayText, 0);
        setRoundedCorners(eft ==  EffectPreset.EffectType.eSunnyDay, sunnyDayText, 0);
        setRoundedCorners(eft ==  EffectPreset.EffectType.eBright, brightText, 0);
        setRoundedCorners(eft ==  EffectPreset.EffectType.eNostalgic, nostalgicText, STYLE_RIGHT);

        // The restore button acts as the eDefault indicator since eDefault has no button of its
        // own.
        boolean isOK = (eft == EffectPreset.EffectType.eDefault);
        UiUtils.setTextColors(this.context, restoreText,isOK ? 0xFF3EB2DB : Color.WHITE, isOK ? Color.WHITE : 0xFF3EB2DB);
    }

    /**
     * Makes the leading part of each resolution label twice fontSize: the first 2 characters for
     * 4K, 5 for 1080P and 4 for 2.5K. Each string must be at least that long or setSpan throws.
     */
    public final void setEisButtonTextSize(int fontSize) {
        //Set4kButton style: 4K with larger font
        String text4K = String.valueOf(context.getString(R.string.set_EisSet4KBtn));
        // At height 500, fontSize 12 gives the leading part 24 px and the rest 12 px.
        SpannableStringBuilder spanStr1 = new SpannableStringBuilder(text4K);
        spanStr1.setSpan(new AbsoluteSizeSpan(fontSize*2),
                0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr1.setSpan(new AbsoluteSizeSpan(fontSize),
                2, text4K.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        set4KButton.setText(spanStr1);

        //Set1080PButton styles: 1080P with larger font
        String text1080P = String.valueOf(context.getString(R.string.set_EisSet1080PBtn));
        SpannableStringBuilder spanStr2 = new SpannableStringBuilder(text1080P);
        spanStr2.setSpan(new AbsoluteSizeSpan(fontSize*2),
                0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr2.setSpan(new AbsoluteSizeSpan(fontSize),
                5, text1080P.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        set1080PButton.setText(spanStr2);

        //Set2p5KButton styles with larger font
        String text2p5K = String.valueOf(context.getString(R.string.set_EisSet2p5KBtn));
        SpannableStringBuilder spanStr3 = new SpannableStringBuilder(text2p5K);
        spanStr3.setSpan(new AbsoluteSizeSpan(fontSize*2),
                0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr3.setSpan(new AbsoluteSizeSpan(fontSize),
                4, text2p5K.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        set2p5KButton.setText(spanStr3);
    }

    /**
     * The stream's resolution code (0 4K, 1 1080P as the camera numbers them; -1 none reported)
     * selects its button silently. The quality (bitrate) has no control on this panel.
     */
    public void setVideoOptions(int mode, int quality){
        // Codes 0 and 1 map to INDEX_4K and INDEX_1080P without a callback; any other code leaves
        // the highlight unchanged.
        if(mode == 0 || mode == 1) setEisResolution(mode == 0 ? INDEX_4K : INDEX_1080P, false);
    }

    /**
     * Sets both enabled state and value on the cache slider directly, without passing through
     * onSliderEvent's callback path.
     */
    public void setDelayingCache(boolean enable, int delay){
        cacheSlider.setEnable(enable);
        cacheSlider.setValue(delay);
    }

    public void updateStorage(CameraDevice.DeviceStatus status) {
        // A missing status disables only the format button, leaving the last size and bar in
        // place.
        if(status == null){
            setViewEnabled(formatText, false);
        } else {
            // A negative total is stored as 0, which keeps format disabled.
            sdTotal = Math.max(0, status.totalBytes);
            // Clamps the ratio to 0..1: 1.4 becomes 1 and -0.2 becomes 0, so the filled bar never
            // exceeds or inverts the full bar.
            sdUsedRatio = status.usedRatio() > 1 ? 1 : Math.max(0, status.usedRatio());
            // The present flag decides whether format may be enabled.
            updateSdInfoView(status.present);
        }
    }

    /**
     * Dims the check text and button to 0.3 alpha and detaches the click listener, so onClick
     * stops receiving ptzCheckButton until re-enabled.
     */
    public void setPtzCheckEnable(boolean enable){
        ptzCheckText.setAlpha(enable ? 1f : 0.3f);
        ptzCheckButton.setAlpha(enable ? 1f : 0.3f);
        ptzCheckButton.setFocusable(enable);
        ptzCheckButton.setOnClickListener(enable ?  this : null);
    }

    /**
     * Switches the PTZ check button outline between blue and white with a radius of 20% of
     * ptzButtonSize.
     */
    public void setPtzCheckStyle(boolean fitOk){
        UiUtils.setRoundBackground(0, 2, fitOk ? 0xFF3EB2DB : Color.WHITE, ptzButtonSize * 0.2f, ptzCheckButton);
    }

    /**
     * Applies a full device snapshot: enable states, PTZ visibility, effect and slider values,
     * resolution, white-balance selection and EIS index, all without callbacks. A null snapshot
     * changes nothing.
     */
    public void applyConfig(CameraDevice.StreamSettingsData p){
        if(p == null ) return;
        // p.hasInit gates the resolution, white-balance, image and EIS controls. PTZ visibility is
        // driven separately by ptzSupported.
        setViewEnabled(set2p5KButton, p.hasInit);
        setViewEnabled(set1080PButton, p.hasInit);
        setViewEnabled(set4KButton, p.hasInit);
        automaticItem.setEnable(p.hasInit);
        daylightItem.setEnable(p.hasInit);
        shadowItem.setEnable(p.hasInit);
        cloudyItem.setEnable(p.hasInit);
        tungstenItem.setEnable(p.hasInit);
        incandescentItem.setEnable(p.hasInit);
        brightnessSlider.setEnable(p.hasInit);
        contrastSlider.setEnable(p.hasInit);
        saturationSlider.setEnable(p.hasInit);
        sharpnessSlider.setEnable(p.hasInit);
        iosSlider.setEnable(p.hasInit);
        setViewEnabled(grayscaleText, p.hasInit);
        setViewEnabled(brightText, p.hasInit);
        setViewEnabled(nostalgicText, p.hasInit);
        setViewEnabled(restoreText, p.hasInit);

        // PTZ title and frame are shown or removed from the stream panel as a pair.
        boolean supportPTZ = p.hasPtz;
        ptzTitleText.setVisibility(supportPTZ ? VISIBLE : GONE);
        ptzFrame.setVisibility(supportPTZ ? VISIBLE : GONE);
            // Stored before the branches so applyEffect below sees the new value.
            customEffect = p.customEffect;
            // In custom mode the device's own slider values are shown next to the highlighted
            // effect, so the highlight may name a preset whose values differ from the sliders.
            if(customEffect ){
                EffectPreset.EffectType effectType = EffectPreset.EffectType.eCustom;
                // Flags are checked in a fixed priority order, so if several are set the first one
                // (effect1) wins, and none set leaves eCustom.
                if(p.effect1)             effectType = EffectPreset.EffectType.eGrayscale;
                else if(p.effect2)   effectType = EffectPreset.EffectType.eCloudyDay;
                else if(p.effect3)   effectType = EffectPreset.EffectType.eSunnyDay;
                else if(p.effect4)        effectType = EffectPreset.EffectType.eBright;
                else if(p.effect5)    effectType = EffectPreset.EffectType.eNostalgic;
                else if(p.effect0)        effectType = EffectPreset.EffectType.eDefault;
                setEffectState(effectType);
                brightnessSlider.setValue((float)(p.brightness));
                contrastSlider.setValue((float)(p.contrast));
                saturationSlider.setValue((float)(p.saturation));
                sharpnessSlider.setValue((float)(p.sharpness));
            } else  {
                // Without custom mode a set flag makes applyEffect move the sliders to that
                // preset's values, discarding the reported values.
                EffectPreset.EffectType effectType = EffectPreset.EffectType.eCustom;
                if(p.effect1)             effectType = EffectPreset.EffectType.eGrayscale;
                else if(p.effect2)   effectType = EffectPreset.EffectType.eCloudyDay;
                else if(p.effect3)   effectType = EffectPreset.EffectType.eSunnyDay;
                else if(p.effect4)        effectType = EffectPreset.EffectType.eBright;
                else if(p.effect5)    effectType = EffectPreset.EffectType.eNostalgic;
                else if(p.effect0)        effectType = EffectPreset.EffectType.eDefault;
                else {
                    // Only when no flag is set are the reported values shown; applyEffect with
                    // eCustom then finds no preset and keeps them.
                    brightnessSlider.setValue((float) (p.brightness));
                    contrastSlider.setValue((float) (p.contrast));
                    saturationSlider.setValue((float) (p.saturation));
                    sharpnessSlider.setValue((float) (p.sharpness));
                }
                // customEffect is false here, so a preset found for effectType moves the sliders.
                applyEffect(effectType, false);
            }

            // Any resolution other than the zero flag is shown as 1080P.
            setEisResolution(p.resolutionZero ? INDEX_4K : INDEX_1080P, false);
            videoTitle.setAlpha(p.hasInit ? 1f : 0.3f);
            // The white-balance value must equal one of the values given in initViews to select an
            // item; otherwise none is selected.
            setSelectedItem(p.awb, false);
            // Keeps the switch's current checked state while moving the index slider.
            setEisIndex(p.iso, eisSwitch.isChecked());
    }
    //endregion

    public final void setSelectedItem(int i, boolean react){
        // Selects every item whose value equals i and deselects the rest; the values set in
        // initViews are distinct, so at most one is selected.
        automaticItem.setSel(automaticItem.value == i);
        daylightItem.setSel(daylightItem.value == i);
        shadowItem.setSel(shadowItem.value == i);
        cloudyItem.setSel(cloudyItem.value == i);
        tungstenItem.setSel(tungstenItem.value == i);
        incandescentItem.setSel(incandescentItem.value == i);
        // With react true the callback receives i even if no item matched.
        if(react && callback != null) callback.onItemSelected(this, i);
    }

    /**
     * p is one-based, matching onIndexChanged, so p 3 selects slider index 2 and p 0 gives -1.
     */
    public final void setEisIndex(int p, boolean b) {
        // The b flag goes to the switch's selected state, separate from the index.
        iosSlider.setIndex(p - 1);
        eisSwitch.applySelected(b);
    }

}
