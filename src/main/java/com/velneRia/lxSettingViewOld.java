/*
 * A camera settings panel. A full-size FrameLayout holds a control area on its right with three
 * parts: a column of three mode tabs, whichever of the three panels the selected tab shows, and a
 * side column of photo, record and settings buttons. Resolution, bitrate, quality index, image
 * effect, the four effect sliders and the cache slider are each kept in a field or slider and
 * drawn as tinted buttons. User taps call the setters with notify true, which report through
 * Callback. Device data arrives through applyStreamConfig, onStreamInfo, setVideoOptions,
 * updateStreamInfo and updateSdCard, which either pass notify false or do not notify, so nothing
 * echoes back. No child is placed or sized until setLayoutParams receives an absolute width and
 * height.
 */
package com.velneRia;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lgProLib.lgPro;
import com.almeDor.lx2ImgSlider;
import com.almeDor.lxBtn;
import com.almeDor.lxImg;
import com.mjx.deercgo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.AppLog;
import unnamed.CameraDevice;
import unnamed.IconSpan;
import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * Implements the slider listener for all five sliders. The OnClickListener half is attached only
 * to formatText, and only while setViewEnabled has it enabled.
 */
public class lxSettingViewOld extends FrameLayout
        implements com.almeDor.OnSliderListener, View.OnClickListener {

    /**
     * Used as the AppLog tag in onStreamInfo.
     */
    public static final String TAG = "lxSettingView";
    public static final boolean DEBUG = false;
    /**
     * The two quality indices, for hdBtn and fluentBtn. The same constants are also passed as
     * plain ints to setLeftContentText, showTip and UiUtils.setRoundBackground.
     */
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;

    /**
     * Searched in list order by findPreset (all four values) and by findPresetByType. The six
     * entries have distinct value sets, so a value lookup finds at most one. eCustom has no entry,
     * so a type lookup for it returns null. Every value lies inside the slider ranges set in
     * initViews.
     */
    public static final List<EffectPreset> PRESETS = new ArrayList<EffectPreset>() {{
        add(new EffectPreset(EffectPreset.EffectType.eDefault, 128, 120, 72, 50));
        add(new EffectPreset(EffectPreset.EffectType.eGrayscale, 142, 127, 1, 32));
        add(new EffectPreset(EffectPreset.EffectType.eCloudyDay, 216, 120, 72, 32));
        add(new EffectPreset(EffectPreset.EffectType.eSunnyDay, 65, 120, 72, 32));
        add(new EffectPreset(EffectPreset.EffectType.eBright, 128, 136, 133, 32));
        add(new EffectPreset(EffectPreset.EffectType.eNostalgic, 100, 120, 72, 32));
    }};

    /**
     * The instances are shared through PRESETS and their fields are public and mutable, so
     * changing one changes what every later lookup matches.
     */
    public static class EffectPreset {
        public enum EffectType {
            eCustom,
            eDefault,
            eGrayscale,
            eCloudyDay,
            eSunnyDay,
            eBright,
            eNostalgic;
            /**
             * Returns a new array on each call, in declaration order.
             */
            public static EffectType[] allTypes() {
                return new EffectType[]{
                        eCustom,
                        eDefault,
                        eGrayscale,
                        eCloudyDay,
                        eSunnyDay,
                        eBright,
                        eNostalgic
                };
            }
        }

        public EffectType type;
        public int brightness;
        public int contrast;
        public int saturation;
        public int sharpness;

        public EffectPreset(EffectType type, int brightness, int contrast, int saturation, int sharpness) {
            this.type = type;
            this.brightness = brightness;
            this.contrast = contrast;
            this.saturation = saturation;
            this.sharpness = sharpness;
        }

        /**
         * Exact equality on all four values. Callers pass slider floats cast to int, so a slider
         * at 127.9 is compared as 127.
         */
        public boolean matches(int brightness, int contrast, int saturation, int sharpness) {
            return this.brightness == brightness
                    && this.contrast == contrast
                    && this.saturation == saturation
                    && this.sharpness == sharpness;
        }
    }

    /**
     * Selects which of setPanel, imgPanel and stmPanel setMode shows.
     */
    public enum ViewMode {
        Set,
        Img,
        Stm;
        public static ViewMode[] allModes() {
            return new ViewMode[]{
                    Set,
                    Img,
                    Stm
            };
        }
    }

    /**
     * Values passed to Callback.onActionRequested. setResolution sends eNull when the resolution
     * string is neither of the two it knows.
     */
    public enum ActionType {
        eNull,
        eFormat,
        ePhoto,
        eRecode,
        eSd4K,
        eSd2_5K,
        eEffBlackWhite,
        eEffOvercast,
        eEffSunny,
        eEffHighcontrast,
        eEffNostalgia,
        eEffNomal;
        public static ActionType[] allActions() {
            return new ActionType[]{
                    eNull,
                    eFormat,
                    ePhoto,
                    eRecode,
                    eSd4K,
                    eSd2_5K,
                    eEffBlackWhite,
                    eEffOvercast,
                    eEffSunny,
                    eEffHighcontrast,
                    eEffNostalgia,
                    eEffNomal
            };
        }
    }

    /**
     * setMode(mode) in initViews uses this initial value, so the panel opens on setPanel.
     */
    public ViewMode mode = ViewMode.Set;

    public Context context = null;
    public FrameLayout mainView;
    public View vLine;
    public View hLine1;
    public View hLine2;
    public FrameLayout ctrlView;
    public lxImg setModeBtn;
    public lxImg imgModeBtn;
    public lxImg stmModeBtn;

    public FrameLayout setPanel;
    public FrameLayout imgPanel;
    public FrameLayout stmPanel;
    public TextView helpTipText;

    public TextView setTitleText;
    public TextView sd4kBtn;
    public TextView sd2p5kBtn;
    public lx2ImgSlider brightnessSlider;
    public lx2ImgSlider contrastSlider;
    public lx2ImgSlider saturationSlider;
    public lx2ImgSlider sharpnessSlider;
    public TextView exposureText;
    public TextView sunnyDayText;
    public TextView cloudyDayText;
    public TextView effectText;
    public TextView grayscaleText;
    public TextView brightText;
    public TextView nostalgicText;
    public TextView restoreText;
    public TextView bitrateLabel;
    public TextView bps1MBtn;
    public TextView bps2MBtn;
    public TextView bps05MBtn;
    public TextView qualityLabel;
    public TextView hdBtn;
    public TextView fluentBtn;
    public lx2ImgSlider cacheSlider;
    public TextView sdInfoText;
    public TextView sdCapacityText;
    public TextView formatText;

    public FrameLayout btnLayout;
    public TextView valueText;
    public lxBtn photoBtn;
    public lxBtn recordBtn;
    public lxBtn imgSetBtn;
    public View rightVLine;

    /**
     * Bitrate in kbit/s, always one of 512, 1024 or 2048 once it has passed through setBitrate.
     */
    public int bitrate = 1024;
    /**
     * Index -1 tints neither hdBtn nor fluentBtn.
     */
    public int qualityIndex = -1;
    public String resolution = "2560x1440";
    /**
     * May be null. Every notifying path checks it before calling.
     */
    public Callback callback = null;
    /**
     * The used fraction of the SD card, clamped to 0..1 by updateStreamInfo and read by
     * refreshSdInfo.
     */
    public float ratio = 0.0f;
    /**
     * The total SD size from updateStreamInfo, never negative. A value of 0 makes refreshSdInfo
     * show the placeholder.
     */
    public long sdCapacity = 0L;
    /**
     * The last absolute size given to setLayoutParams. A layoutHeight of 0 or less means no layout
     * yet, and tintSelected derives its corner size from layoutHeight.
     */
    public float layoutWidth = 0.0f;
    public float layoutHeight = 0.0f;
    public float spareA = 0.0f;
    public float spareB = 0.0f;
    public float spareC = 0.0f;

    public lxSettingViewOld(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxSettingViewOld(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxSettingViewOld(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Order matters here. Views are found and given their static texts and ranges first, then
     * setMode and resetEffect(false) put in the initial tab and default preset. bindListeners runs
     * last, so the sliders have no listener while resetEffect writes to them.
     */
    private void initViews(@NonNull Context context) {
        this.context = context;

        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        View root = LayoutInflater.from(context).inflate(R.layout.lx_setting_view_old, this, true);
        mainView = (FrameLayout) root.findViewById(R.id.lxSettingViewMainView);
        vLine = root.findViewById(R.id.lxSettingViewVLine);
        hLine1 = root.findViewById(R.id.lxSettingViewHLine1);
        hLine2 = root.findViewById(R.id.lxSettingViewHLine2);
        ctrlView = (FrameLayout) root.findViewById(R.id.lxSettingViewCtrlView);
        setModeBtn = (lxImg) root.findViewById(R.id.lxSettingViewSetMode);
        setModeBtn.setImages(false, R.mipmap.set_set_icon, R.mipmap.set_set_icon);
        imgModeBtn = (lxImg) root.findViewById(R.id.lxSettingViewImgMode);
        imgModeBtn.setImages(false, R.mipmap.set_img_icon, R.mipmap.set_img_icon);
        stmModeBtn = (lxImg) root.findViewById(R.id.lxSettingViewStmMode);
        stmModeBtn.setImages(false, R.mipmap.set_stm_icon, R.mipmap.set_stm_icon);

        setPanel = (FrameLayout) root.findViewById(R.id.lxSettingViewSetView);
        imgPanel = (FrameLayout) root.findViewById(R.id.lxSettingViewImgView);
        stmPanel = (FrameLayout) root.findViewById(R.id.lxSettingViewStmView);
        helpTipText = (TextView) root.findViewById(R.id.lxSettingViewHelpTipText);
        // Lets tip text longer than the fixed frame scroll.
        helpTipText.setMovementMethod(ScrollingMovementMethod.getInstance());

        setTitleText = (TextView) root.findViewById(R.id.lxSettingViewSetTitle);
        sd4kBtn = (TextView) root.findViewById(R.id.lxSettingViewSet4KBtn);
        sd2p5kBtn = (TextView) root.findViewById(R.id.lxSettingViewSet2p5KBtn);
        brightnessSlider = (lx2ImgSlider) root.findViewById(R.id.lxSettingViewBrightness);
        brightnessSlider.setLeftContentText(R.mipmap.set_brig_icon, context.getString(R.string.set_Brightness), OPTION_ONE);
        contrastSlider = (lx2ImgSlider) root.findViewById(R.id.lxSettingViewContrast);
        contrastSlider.setLeftContentText(R.mipmap.set_contrast_icon, context.getString(R.string.set_Contrast), OPTION_ONE);
        saturationSlider = (lx2ImgSlider) root.findViewById(R.id.lxSettingViewSaturation);
        saturationSlider.setLeftContentText(R.mipmap.set_saturation_icon, context.getString(R.string.set_Saturation), OPTION_ONE);
        sharpnessSlider = (lx2ImgSlider) root.findViewById(R.id.lxSettingViewSharpness);
        sharpnessSlider.setLeftContentText(R.mipmap.set_sharpness_icon, context.getString(R.string.set_Sharpness), OPTION_ONE);
        brightnessSlider.text = lgPro.lgStrSet.keyBrightness();
        // The data object is what onSliderEvent passes to Callback.onEffectValues when the slider
        // is released.
        brightnessSlider.data = CameraDevice.CmdCallback.eBrightness;
        contrastSlider.text = lgPro.lgStrSet.keyContrasts();
        contrastSlider.data = CameraDevice.CmdCallback.eContrasts;
        saturationSlider.text = lgPro.lgStrSet.keySaturation();
        saturationSlider.data = CameraDevice.CmdCallback.eSaturation;
        sharpnessSlider.text = lgPro.lgStrSet.keySharpness();
        sharpnessSlider.data = CameraDevice.CmdCallback.eSharpness;
        exposureText = (TextView) root.findViewById(R.id.lxSettingViewExposure);
        sunnyDayText = (TextView) root.findViewById(R.id.lxSettingViewSunnyDay);
        cloudyDayText = (TextView) root.findViewById(R.id.lxSettingViewCloudyDay);
        effectText = (TextView) root.findViewById(R.id.lxSettingViewEffect);
        grayscaleText = (TextView) root.findViewById(R.id.lxSettingViewGrayscale);
        brightText = (TextView) root.findViewById(R.id.lxSettingViewBright);
        nostalgicText = (TextView) root.findViewById(R.id.lxSettingViewNostalgic);
        restoreText = (TextView) root.findViewById(R.id.lxSettingViewRestore);
        bitrateLabel = (TextView) root.findViewById(R.id.lxSettingViewBitrateTextL);
        bps1MBtn = (TextView) root.findViewById(R.id.lxSettingViewBps1MBtn);
        bps2MBtn = (TextView) root.findViewById(R.id.lxSettingViewBps2MBtn);
        bps05MBtn = (TextView) root.findViewById(R.id.lxSettingViewBps05MBtn);
        qualityLabel = (TextView) root.findViewById(R.id.lxSettingViewQualityTextL);
        hdBtn = (TextView) root.findViewById(R.id.lxSettingViewHD);
        fluentBtn = (TextView) root.findViewById(R.id.lxSettingViewFluent);
        cacheSlider = (lx2ImgSlider) root.findViewById(R.id.lxSettingViewCache);
        sdInfoText = (TextView) root.findViewById(R.id.lxSettingViewSdInFo);
        sdCapacityText = (TextView) root.findViewById(R.id.lxSettingViewSdCapacity);
        formatText = (TextView) root.findViewById(R.id.lxSettingViewFormat);
        btnLayout = (FrameLayout) root.findViewById(R.id.lxSettingViewBtnView);
        valueText = (TextView) root.findViewById(R.id.lxSettingViewValueText);
        // Hidden until a slider is dragged; see onSliderEvent.
        valueText.setVisibility(GONE);
        photoBtn = (lxBtn) root.findViewById(R.id.lxSettingViewPhotoBtn);
        photoBtn.setSelectedBackgrounds(false, R.mipmap.pic_nor, R.mipmap.pic_sel);
        recordBtn = (lxBtn) root.findViewById(R.id.lxSettingViewRecodeBtn);
        recordBtn.setSelectedBackgroundsMode(false, true, R.mipmap.video_nor, R.mipmap.video_sel);
        imgSetBtn = (lxBtn) root.findViewById(R.id.lxSettingViewImgSetBtn);
        imgSetBtn.setSelectedBackgrounds(false, R.mipmap.parameter_l, R.mipmap.parameter_h);
        rightVLine = root.findViewById(R.id.lxSettingViewRVLine);

        String delayingText = context.getString(R.string.set_DelayingCache);
        cacheSlider.setLeftContentText(0, delayingText, 0);

        // The "*" in each label is replaced by a help icon
        String bitrateText = context.getString(R.string.set_BitRate_text) + " * :";
        // The star is always present because it is appended, so the index is never -1. If the
        // resource text itself contains a star, indexOf picks that earlier one.
        int bitrateStarIndex = bitrateText.indexOf("*");
        IconSpan bitrateSpan = new IconSpan(context, R.mipmap.carmersethelp_nor);
        SpannableString bitrateLabelText = new SpannableString(bitrateText);
        // The span covers exactly the one star character.
        bitrateLabelText.setSpan(bitrateSpan, bitrateStarIndex, bitrateStarIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        bitrateLabel.setText(bitrateLabelText);

        String qualityText = context.getString(R.string.set_ImgQuality) + " * :";
        int qualityStarIndex = qualityText.indexOf("*");
        IconSpan qualitySpan = new IconSpan(context, R.mipmap.carmersethelp_nor);
        SpannableString qualityLabelText = new SpannableString(qualityText);
        qualityLabelText.setSpan(qualitySpan, qualityStarIndex, qualityStarIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        qualityLabel.setText(qualityLabelText);

        setTitleText.setText(context.getString(R.string.set_SetTitel));
        exposureText.setText(context.getString(R.string.set_Exposure));
        sunnyDayText.setText(context.getString(R.string.set_SunnyDay));
        cloudyDayText.setText(context.getString(R.string.set_CloudyDay));
        effectText.setText(context.getString(R.string.set_Effect));
        grayscaleText.setText(context.getString(R.string.set_Grayscale));
        brightText.setText(context.getString(R.string.set_Bright));
        nostalgicText.setText(context.getString(R.string.set_Nostalgic));
        restoreText.setText(context.getString(R.string.set_Restore));
        bps1MBtn.setText(context.getString(R.string.set_Bps1MBtn));
        bps2MBtn.setText(context.getString(R.string.set_Bps2MBtn));
        bps05MBtn.setText(context.getString(R.string.set_Bps05MBtn));
        hdBtn.setText(context.getString(R.string.set_HD));
        fluentBtn.setText(context.getString(R.string.set_Fluent));
        sdInfoText.setText(context.getString(R.string.set_SdInFo));
        // Placeholder shown until updateSdCard or updateStreamInfo supplies real sizes.
        sdCapacityText.setText("--/--");
        formatText.setText(context.getString(R.string.set_Format));
        // Brightness and contrast start at 50, while saturation and sharpness start at 0. Every
        // preset value fits these ranges.
        brightnessSlider.setBottomRange(50.0f, 255.0f, null, null);
        contrastSlider.setBottomRange(50.0f, 255.0f, null, null);
        saturationSlider.setBottomRange(0.0f, 255.0f, null, null);
        sharpnessSlider.setBottomRange(0.0f, 255.0f, null, null);
        // The cache slider has two scales: integer FPS on top and fractional seconds on the
        // bottom. applyStreamConfig later replaces the 0..60 top range with the stream fps times
        // bottomMax.
        cacheSlider.setTopRange(0.0f, 60.0f, "FPS", "FPS");
        cacheSlider.setBottomRange(0.0f, 3.0f, "S", "S");
        cacheSlider.setTopIsFloat(false);
        cacheSlider.setBomIsFloat(true);
        cacheSlider.setValue(0.0f);
        // The bitrate and quality rows start hidden. Their setters still store and tint their
        // selection.
        bitrateLabel.setVisibility(GONE);
        bps1MBtn.setVisibility(GONE);
        bps2MBtn.setVisibility(GONE);
        bps05MBtn.setVisibility(GONE);
        qualityLabel.setVisibility(GONE);
        hdBtn.setVisibility(GONE);
        fluentBtn.setVisibility(GONE);
        setMode(mode);
        resetEffect(false);
        bindListeners();
    }

    private void bindListeners() {
        brightnessSlider.listener = this;
        contrastSlider.listener = this;
        saturationSlider.listener = this;
        sharpnessSlider.listener = this;
        cacheSlider.listener = this;
        // A tap on the area outside the control view hides the whole panel. It goes through the
        // overridden setVisibility, which also closes any open tip.
        mainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        // Swallows clicks so they do not reach the main view, which hides this panel
        ctrlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setModeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode(ViewMode.Set);
            }
        });
        imgModeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode(ViewMode.Img);
            }
        });
        stmModeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode(ViewMode.Stm);
            }
        });
        // Both resolution buttons notify, so Callback receives eSd4K or eSd2_5K.
        sd4kBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResolution("3840x2160", true);
            }
        });
        sd2p5kBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResolution("2560x1440", true);
            }
        });
        // exposureText and effectText get no listener; they only label the two rows of effect
        // buttons.
        grayscaleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEffect(EffectPreset.EffectType.eGrayscale, true);
            }
        });
        cloudyDayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEffect(EffectPreset.EffectType.eCloudyDay, true);
            }
        });
        sunnyDayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEffect(EffectPreset.EffectType.eSunnyDay, true);
            }
        });
        brightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEffect(EffectPreset.EffectType.eBright, true);
            }
        });
        nostalgicText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEffect(EffectPreset.EffectType.eNostalgic, true);
            }
        });
        // Passes exact supported values, so snapBitrate leaves them unchanged.
        bps05MBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBitrate(512, true);
            }
        });
        bps1MBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBitrate(1024, true);
            }
        });
        bps2MBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBitrate(2048, true);
            }
        });
        hdBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQualityIndex(OPTION_ONE, true);
            }
        });
        fluentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQualityIndex(OPTION_TWO, true);
            }
        });
        restoreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetEffect sends eEffNomal once. Its inner applyEffect call uses notify false,
                // so no second action is sent.
                resetEffect(true);
            }
        });
        // Only forwards the request. The record button's look is set from outside through
        // setRecordState.
        photoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onActionRequested(lxSettingViewOld.this, ActionType.ePhoto);
                }
            }
        });
        recordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onActionRequested(lxSettingViewOld.this, ActionType.eRecode);
                }
            }
        });
        // Closes the panel, the same as tapping outside the control area.
        imgSetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(GONE);
            }
        });
        bitrateLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip is formatted with Locale.ENGLISH, so numbers are not localized. Tip type
                // 0 keeps this tip's show/hide toggle separate from the quality tip (1) and the
                // cache tip (3).
                boolean showMetric = lxFlySetView.readMetricPref(context);
                showTip(0, String.format(Locale.ENGLISH, context.getString(R.string.bar_state_connected1),
                        lxFlySetView.toDisplayAltitude(showMetric, 100.0f),
                        lxFlySetView.speedUnitLabel(showMetric, context)));
            }
        });
        qualityLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTip(OPTION_ONE, context.getString(R.string.bar_state_connected2));
            }
        });
    }

    /**
     * Null is accepted and turns off all reporting.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRecordState(boolean selected, boolean enabled) {
        recordBtn.setSel(selected);
        recordBtn.setEnable(enabled);
    }

    /**
     * Acts only when both arguments are non-null. A preset whose four values match the device is
     * highlighted, and applyEffect rewrites the sliders with those same values. With no match,
     * eCustom has no preset, so the sliders keep the device values. The bitrate is snapped, and
     * the quality index is stored as given.
     */
    public void applyStreamConfig(lgPro.lgExtendCfg.Mjx config, lgPro lgDevInFo) {
        if (config != null) {
            if (lgDevInFo != null) {
                brightnessSlider.setValue(lgDevInFo.mStreamCfig.StBrightness);
                contrastSlider.setValue(lgDevInFo.mStreamCfig.StContrasts);
                saturationSlider.setValue(lgDevInFo.mStreamCfig.StSaturation);
                sharpnessSlider.setValue(lgDevInFo.mStreamCfig.StSharpness);
                EffectPreset matched = findPreset(lgDevInFo.mStreamCfig.StBrightness, lgDevInFo.mStreamCfig.StContrasts, lgDevInFo.mStreamCfig.StSaturation, lgDevInFo.mStreamCfig.StSharpness);
                applyEffect(matched != null ? matched.type : EffectPreset.EffectType.eCustom, false);
                setResolution(config.curSdRlt, false);
                setBitrate(lgDevInFo.mStreamCfig.StMinorBps, false);
                setQualityIndex(lgDevInFo.mStreamCfig.StCurRltIdx, false);
                // A missing or non-positive fps is replaced with 10.
                int fpsSource = lgDevInFo.mStreamCfig.StMinorFps;
                if (fpsSource <= 0) {
                    fpsSource = 10;
                }
                // Example: with fps 10 and a bottomMax of 3, maxFps is 30. A ListCount of 15 gives
                // ratioOf 0.5, and the slider is set to 0.5 × 3 = 1.5.
                float maxFps = fpsSource * cacheSlider.bottomMax;
                cacheSlider.setTopRange(0.0f, maxFps, "FPS", "FPS");
                float cacheRatio = ratioOf(lgDevInFo.ListCount, 0, (int) maxFps);
                cacheSlider.setValue(cacheRatio * cacheSlider.bottomMax);
            }
        }
    }

    /**
     * Shows used/total only while the device reports itself online, else the placeholder. Unlike
     * updateStreamInfo, it does not change whether formatText is enabled.
     */
    public void updateSdCard(lgPro.lgDevInFo lgDevInFo) {
        String sdText = "--/--";
        if (lgDevInFo != null && lgDevInFo.IsOnline) {
            sdText = UiUtils.formatSize(lgDevInFo.SdUse, null) + "/" + UiUtils.formatSize(lgDevInFo.SdCap, null);
        }
        sdCapacityText.setText(sdText);
    }

    /**
     * A null status clears the size text and disables formatting. Otherwise the used ratio is
     * clamped, for example 1.2 to 1.0 and -0.1 to 0.0. refreshSdInfo then enables formatting only
     * for a positive capacity and a present card.
     */
    public void updateStreamInfo(CameraDevice.DeviceStatus status) {
        if (status == null) {
            sdCapacityText.setText("--/--");
            setViewEnabled(formatText, false);
        } else {
            sdCapacity = Math.max(0L, status.totalBytes);
            ratio = status.usedRatio() > 1.0f ? 1.0f : Math.max(0.0f, status.usedRatio());
            refreshSdInfo(status.present);
        }
    }

    public void onStreamInfo(CameraDevice.StreamSettingsData settings) {
        if (settings == null) {
            return;
        }
        // The flags are tested in order, and the first true one wins. With none set, the default
        // preset is highlighted.
        EffectPreset.EffectType effectType = EffectPreset.EffectType.eDefault;
        if (settings.effect1) {
            effectType = EffectPreset.EffectType.eGrayscale;
        } else if (settings.effect2) {
            effectType = EffectPreset.EffectType.eCloudyDay;
        } else if (settings.effect3) {
            effectType = EffectPreset.EffectType.eSunnyDay;
        } else if (settings.effect4) {
            effectType = EffectPreset.EffectType.eBright;
        } else if (settings.effect5) {
            effectType = EffectPreset.EffectType.eNostalgic;
        }
        // notify is false, so nothing goes back through the callback. The sliders then show the
        // brightness, contrast, saturation and sharpness the camera reports, not the preset's.
        applyEffect(effectType, false);
        applyEffectValues(settings.brightness, settings.contrast, settings.saturation, settings.sharpness);
        AppLog.info(TAG, "onSetStreamInFo type:%s   brig:%d  contrasts:%d  saturation:%d  sharpness:%d", effectType, settings.brightness, settings.contrast, settings.saturation, settings.sharpness);
        // Only two resolutions can result: resolutionZero selects 4K, anything else 2.5K.
        setResolution(settings.resolutionZero ? "3840x2160" : "2560x1440", false);
    }

    /**
     * Highlights the preset matching these exact values, or none (eCustom), then moves the
     * sliders. It never notifies Callback.
     */
    public void applyEffectValues(int brightness, int contrast, int saturation, int sharpness) {
        EffectPreset match = findPreset(brightness, contrast, saturation, sharpness);
        setEffectState(match != null ? match.type : EffectPreset.EffectType.eCustom);
        brightnessSlider.setValue(brightness);
        contrastSlider.setValue(contrast);
        saturationSlider.setValue(saturation);
        sharpnessSlider.setValue(sharpness);
    }

    /**
     * The help tip is a child whose visibility persists, so hiding it here keeps it from
     * reappearing when the panel is shown again.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            helpTipText.setVisibility(GONE);
        }
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT are negative, so only absolute pixel sizes reach the layout
     * below. Example for 2000×1000: btnSpace is 20, btnSize about 114.8, ctrlW 1200, sideWidth
     * about 154.8, modeColW 100, modeBtnH about 333.3, panelW about 945.2 and panelPad about 33.1.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) {
            return;
        }
        layoutWidth = params.width;
        // Read before layoutHeight is overwritten. Only the first absolute size counts as the
        // first layout.
        boolean firstLayout = layoutHeight <= 0.0f;
        layoutHeight = params.height;
        float btnSpace = layoutHeight * 0.02f;
        float btnSize = (layoutHeight * 122.0f) / 1063.0f;
        float ctrlW = layoutWidth * 0.6f;
        float sideWidth = btnSpace * 2.0f + btnSize;
        float modeColW = layoutHeight * 0.1f;
        float modeBtnH = layoutHeight / 3.0f;
        float panelW = (ctrlW - modeColW) - sideWidth;
        float panelPad = panelW * 0.035f;

        float helpTipH = layoutHeight * 0.45f;
        float helpTipW = (layoutWidth - ctrlW) * 0.9f;
        // Centres the tip in the area left of the control view. For 2000×1000, helpTipW is 720,
        // helpTipH is 450, x is 40 and y is 275.
        float qtX = (layoutWidth - ctrlW - helpTipW) / 2.0f;
        float qtY = (layoutHeight - helpTipH) / 2.0f;
        ViewFactory.setFrame(qtX, qtY, helpTipW, helpTipH, helpTipText);
        helpTipText.setPadding((int) panelPad, (int) panelPad, (int) panelPad, (int) panelPad);

        UiUtils.setRoundBackground(-15066598, 2, -1, helpTipH * 0.08f, helpTipText);

        // The control view is pinned to the right edge at full height. The mode tabs split its
        // height into three equal cells, with a one-pixel line at each boundary.
        ViewFactory.setFrame(layoutWidth - ctrlW, 0.0f, ctrlW, layoutHeight, ctrlView);
        ViewFactory.setFrame(0.0f, 0.0f, 1.0f, layoutHeight, vLine);
        ViewFactory.setFrame(0.0f, modeBtnH, modeColW, 1.0f, hLine1);
        ViewFactory.setFrame(0.0f, modeBtnH * 2.0f, modeColW, 1.0f, hLine2);
        ViewFactory.setFrame(0.0f, 0.0f, modeColW, modeBtnH, setModeBtn);
        ViewFactory.setFrame(0.0f, modeBtnH, modeColW, modeBtnH, imgModeBtn);
        ViewFactory.setFrame(0.0f, modeBtnH * 2.0f, modeColW, modeBtnH, stmModeBtn);
        ViewFactory.setFrame(modeColW, 0.0f, panelW, layoutHeight, setPanel);
        ViewFactory.setFrame(modeColW, 0.0f, panelW, layoutHeight, imgPanel);
        ViewFactory.setFrame(modeColW, 0.0f, panelW, layoutHeight, stmPanel);

        float titleH = modeBtnH * 0.4f;
        float qkBtnW = panelW * 0.26f;
        // For panelW 945.2: qkBtnW is about 245.8, and qkSpace = ((945.2 − 491.6) / 3) × 0.6 / 2,
        // about 45.4.
        float qkSpace = ((panelW - qkBtnW * 2.0f) / 3.0f) * 0.6f / 2.0f;
        ViewFactory.setFrame(0.0f, panelPad, panelW, titleH, setTitleText);
        float qkBtnRowY = panelPad + (titleH + qkSpace);
        // The two resolution buttons sit symmetrically, each qkSpace from the panel's centre line.
        ViewFactory.setFrame((panelW / 2.0f) - qkSpace - qkBtnW, qkBtnRowY, qkBtnW, titleH, sd4kBtn);
        ViewFactory.setFrame((panelW / 2.0f) + qkSpace, qkBtnRowY, qkBtnW, titleH, sd2p5kBtn);

        float sliderH = modeColW;
        float sliderW = panelW - qkSpace * 2.0f;
        float sliderX = qkSpace;
        float sliderY = qkSpace;
        // Each slider row is one modeColW tall, followed by a gap of 0.6 qkSpace. For the example
        // size that is a step of about 127.2.
        float sliderSpace = qkSpace * 0.6f + modeColW;
        ViewFactory.setFrame(sliderX, sliderY, sliderW, sliderH, brightnessSlider);
        sliderY = sliderY + sliderSpace;
        ViewFactory.setFrame(sliderX, sliderY, sliderW, sliderH, contrastSlider);
        sliderY = sliderY + sliderSpace;
        ViewFactory.setFrame(sliderX, sliderY, sliderW, sliderH, saturationSlider);
        sliderY = sliderY + sliderSpace;
        ViewFactory.setFrame(sliderX, sliderY, sliderW, sliderH, sharpnessSlider);

        // Effect buttons sit in two rows under the sliders, each row led by its label. The second
        // row has a fourth column for nostalgicText, and the restore button is centred below both
        // rows.
        float rowH = layoutHeight * 0.07f;
        float rowW = panelW * 0.2f;
        float rowY = sliderY + (sliderH + qkSpace);
        float rowStep = qkSpace / 2.0f + rowW;
        float rowX2 = qkSpace + rowStep;
        float rowX3 = rowX2 + rowStep;
        float rowGap = rowH + qkSpace;
        float rowY2 = rowY + rowGap;
        ViewFactory.setFrame(qkSpace, rowY, rowW, rowH, exposureText);
        ViewFactory.setFrame(rowX2, rowY, rowW, rowH, sunnyDayText);
        ViewFactory.setFrame(rowX3, rowY, rowW, rowH, cloudyDayText);
        ViewFactory.setFrame(qkSpace, rowY2, rowW, rowH, effectText);
        ViewFactory.setFrame(rowX2, rowY2, rowW, rowH, grayscaleText);
        ViewFactory.setFrame(rowX3, rowY2, rowW, rowH, brightText);
        ViewFactory.setFrame(rowX3 + rowStep, rowY2, rowW, rowH, nostalgicText);
        float restoreW = rowW * 1.8f;
        ViewFactory.setFrame((panelW - restoreW) / 2.0f, rowY2 + rowGap, restoreW, rowH, restoreText);
        float cacheSlideW = panelW * 0.3f;
        float cacheSlideRx = panelW * 0.25f;
        ViewFactory.setFrame(0.0f, qkSpace * 2.0f, panelW * 0.95f, sliderH, cacheSlider);
        // The SD info row sits two row heights plus qkSpace above the bottom of the panel.
        float cacheY = layoutHeight - rowH * 2.0f - qkSpace;
        ViewFactory.setFrame(0.0f, cacheY, cacheSlideW, rowH, sdInfoText);
        float capacityX = cacheSlideW + qkSpace;
        ViewFactory.setFrame(capacityX, cacheY, cacheSlideRx, rowH, sdCapacityText);
        ViewFactory.setFrame(capacityX + (qkSpace + cacheSlideRx), cacheY, cacheSlideRx, rowH, formatText);
        // The side column starts 2 pixels to the right of ctrlW − sideWidth. The 2-pixel
        // rightVLine is drawn at its left edge.
        ViewFactory.setFrame(ctrlW - sideWidth + 2.0f, 0.0f, sideWidth, layoutHeight, btnLayout);
        float qkBtnX = (sideWidth - btnSize) / 2.0f;

        ViewFactory.setFrame(qkBtnX, rowH * 0.4f, btnSize, rowH, valueText);
        // The photo button starts 1.5 button heights above the vertical centre. The record button
        // follows after a btnSpace gap, and the settings button follows directly below with no
        // gap. For height 1000, photo is at about 327.8.
        float qkBtnY = (layoutHeight / 2.0f) - (btnSize * 1.5f);
        ViewFactory.setFrame(qkBtnX, qkBtnY - 0.3f, btnSize, btnSize, photoBtn);
        float recordY = qkBtnY + (btnSpace + btnSize);
        ViewFactory.setFrame(qkBtnX, recordY, btnSize, btnSize, recordBtn);
        ViewFactory.setFrame(qkBtnX, recordY + btnSize, btnSize, btnSize, imgSetBtn);
        ViewFactory.setFrame(0.0f, 0.0f, 2.0f, layoutHeight, rightVLine);

        // All text here is in pixels proportional to the view height.
        helpTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.03f);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.035f);
        // tintSelected reads layoutHeight, so backgrounds drawn before the first layout are
        // redrawn here. That is also why setResolution, setBitrate and setQualityIndex are re-run
        // with their stored values and notify false.
        tintSelected(false, valueText);
        setTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.035f);
        sd4kBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        setResolution(resolution, false);
        sd2p5kBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        exposureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        sunnyDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        cloudyDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        effectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        grayscaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        brightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        nostalgicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        // The first absolute size is the first time the sliders can hold values, so they get the
        // default preset. Later calls redraw the highlight for the values shown and keep them.
        restoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        if (firstLayout) {
            applyEffect(EffectPreset.EffectType.eDefault, false);
        } else {
            EffectPreset shown = findPreset((int) brightnessSlider.value, (int) contrastSlider.value, (int) saturationSlider.value, (int) sharpnessSlider.value);
            setEffectState(shown != null ? shown.type : EffectPreset.EffectType.eCustom);
        }
        bitrateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        setBitrate(bitrate, false);
        bps1MBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        bps2MBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        bps05MBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        qualityLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        hdBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        fluentBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        setQualityIndex(qualityIndex, false);
        sdInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        sdCapacityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        formatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
        tintSelected(false, formatText);
        // Replaces the resolution button texts with sized spans, after their base text size has
        // been set.
        applyTitleSpans((int) (layoutHeight * 0.025f));
        cacheSlider.getLText().setGravity(Gravity.CENTER);
        cacheSlider.getLText().setPadding(0, 0, 0, 0);
        cacheSlider.setLViewW(0.35f);
        cacheSlider.getLText().setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutHeight * 0.025f);
    }

    /**
     * A null slider is ignored. For the cache slider, the LBtn action only toggles tip 3. Touch
     * actions show the live value (one decimal for cache, whole numbers otherwise), and TUp or any
     * other action hides it.
     */
    @Override
    public void onSliderEvent(lx2ImgSlider slider, com.almeDor.SliderAction action) {
        if (slider == null) {
            return;
        }
        if (slider == cacheSlider && action == com.almeDor.SliderAction.LBtn) {
            showTip(3, context.getString(R.string.bar_state_connected3));
            return;
        }
        if (action == com.almeDor.SliderAction.TDown || action == com.almeDor.SliderAction.TMove || action == com.almeDor.SliderAction.TUp) {
            valueText.setText(String.format(Locale.ENGLISH, slider == cacheSlider ? "%.1f" : "%.0f", slider.value));
            valueText.setVisibility(action == com.almeDor.SliderAction.TUp ? GONE : VISIBLE);
        } else {
            valueText.setVisibility(GONE);
        }
        // The cache slider reports every remaining action. The four effect sliders report only on
        // release: they recompute the highlight from all four values cast to int and send their
        // own command and value.
        if (slider == cacheSlider) {
            Objects.toString(action);
            if (callback != null) {
                callback.onSliderAction(this, slider, action);
            }
        } else if ((brightnessSlider == slider || contrastSlider == slider || saturationSlider == slider || sharpnessSlider == slider) && action == com.almeDor.SliderAction.TUp) {
            EffectPreset matched = findPreset((int) brightnessSlider.value, (int) contrastSlider.value, (int) saturationSlider.value, (int) sharpnessSlider.value);
            setEffectState(matched != null ? matched.type : EffectPreset.EffectType.eCustom);
            // The instanceof test is also false when data is null, so nothing is sent in that
            // case.
            if (callback != null && (slider.data instanceof CameraDevice.CmdCallback)) {
                callback.onEffectValues(this, (CameraDevice.CmdCallback) slider.data, slider.value);
            }
        }
    }

    /**
     * Only formatText triggers an action, and only while setViewEnabled has attached this
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (v == formatText && callback != null) {
            callback.onActionRequested(this, ActionType.eFormat);
        }
    }

    /**
     * Disabling also detaches the click listener and dims the view to 30% opacity, so it ignores
     * taps even if clickability changes elsewhere.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setClickable(enabled);
        view.setFocusable(enabled);
        view.setEnabled(enabled);
        view.setOnClickListener(enabled ? this : null);
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Shows exactly one panel and tints its tab. An open tip survives only when switching to Stm.
     */
    private void setMode(ViewMode mode) {
        this.mode = mode;
        setPanel.setVisibility(mode == ViewMode.Set ? VISIBLE : GONE);
        imgPanel.setVisibility(mode == ViewMode.Img ? VISIBLE : GONE);
        stmPanel.setVisibility(mode == ViewMode.Stm ? VISIBLE : GONE);
        setModeBtn.setBackgroundColor(mode == ViewMode.Set ? -9240576 : -14738148);
        imgModeBtn.setBackgroundColor(mode == ViewMode.Img ? -9240576 : -14738148);
        stmModeBtn.setBackgroundColor(mode == ViewMode.Stm ? -9240576 : -14738148);
        if (this.mode != ViewMode.Stm) {
            helpTipText.setVisibility(GONE);
        }
    }

    // Showing the same tip again while it is visible hides it
    private void showTip(int type, String content) {
        // The tag holds the type of the last tip. Example: the first tap on the quality label
        // shows tip 1. A second tap finds tag 1 visible and hides it. A tap on the bitrate label
        // then shows type 0 with the new text.
        boolean visible = !(helpTipText.getTag() instanceof Integer) || ((Integer) helpTipText.getTag()) != type || helpTipText.getVisibility() != VISIBLE;
        helpTipText.setVisibility(visible ? VISIBLE : GONE);
        helpTipText.setText(content);
        helpTipText.setTag(type);
    }

    /**
     * The corner value is 2% of layoutHeight, so it is 0 until the first layout.
     */
    private void tintSelected(boolean selected, View view) {
        UiUtils.setRoundBackground(0, OPTION_ONE, selected ? -12668197 : -1, layoutHeight * 0.02f, view);
    }

    /**
     * Example: a base of 25 gives 50 px for the first 2 characters of the 4K label and the first 4
     * characters of the 2.5K label. The label strings must be at least that long, or setSpan
     * throws IndexOutOfBoundsException.
     */
    private void applyTitleSpans(int baseTextSize) {
        int largeSize = baseTextSize * 2;
        String fourText = context.getString(R.string.set_Set4KBtn);
        String twoText = context.getString(R.string.set_Set2p5KBtn);
        Spannable s1 = new SpannableStringBuilder(fourText);
        s1.setSpan(new AbsoluteSizeSpan(largeSize), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s1.setSpan(new AbsoluteSizeSpan(baseTextSize), 2, fourText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        Spannable s2 = new SpannableStringBuilder(twoText);
        s2.setSpan(new AbsoluteSizeSpan(largeSize), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s2.setSpan(new AbsoluteSizeSpan(baseTextSize), 4, twoText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sd4kBtn.setText(s1);
        sd2p5kBtn.setText(s2);
    }

    /**
     * The used size is ratio × capacity, truncated to long; a ratio of 0.25 on 64000 gives 16000.
     * The parameter receives the card-present flag from updateStreamInfo.
     */
    private void refreshSdInfo(boolean recording) {
        float ratio2 = this.ratio;
        long sdCap = sdCapacity;
        if (sdCap <= 0L) {
            sdCapacityText.setText("--/--");
        } else {
            String usedText = UiUtils.formatSize((long) (ratio2 * sdCap), null);
            String totalText = UiUtils.formatSize(sdCapacity, null);
            sdCapacityText.setText(usedText + "/" + totalText);
        }
        boolean enabled = sdCapacity > 0L && recording;
        sdInfoText.setAlpha(enabled ? 1.0f : 0.3f);
        sdCapacityText.setAlpha(enabled ? 1.0f : 0.3f);
        setViewEnabled(formatText, enabled);
    }

    /**
     * Any int is stored. Only 1 and 2 tint a button, so -1 or any other value clears both, and the
     * raw value is reported.
     */
    public void setQualityIndex(int index, boolean notify) {
        qualityIndex = index;
        tintSelected(index == OPTION_ONE, hdBtn);
        tintSelected(qualityIndex == OPTION_TWO, fluentBtn);
        if (notify && callback != null) {
            callback.onQualitySelected(this, qualityIndex);
        }
    }

    /**
     * Any string is stored. A string that is neither of the two known values clears both buttons,
     * and with notify set it sends eNull.
     */
    public void setResolution(String value, boolean notify) {
        resolution = value;
        tintSelected("3840x2160".equals(value), sd4kBtn);
        tintSelected("2560x1440".equals(resolution), sd2p5kBtn);
        if (notify && callback != null) {
            ActionType action = ActionType.eNull;
            if ("3840x2160".equals(resolution)) {
                action = ActionType.eSd4K;
            } else if ("2560x1440".equals(resolution)) {
                action = ActionType.eSd2_5K;
            }
            Objects.toString(action);
            callback.onActionRequested(this, action);
        }
    }

    /**
     * Null is treated as eCustom, which tints none of the effect buttons. eDefault tints the
     * restore button.
     */
    public void setEffectState(EffectPreset.EffectType effect) {
        EffectPreset.EffectType effectType = effect != null ? effect : EffectPreset.EffectType.eCustom;
        tintSelected(effectType == EffectPreset.EffectType.eDefault, restoreText);
        tintSelected(effectType == EffectPreset.EffectType.eGrayscale, grayscaleText);
        tintSelected(effectType == EffectPreset.EffectType.eCloudyDay, cloudyDayText);
        tintSelected(effectType == EffectPreset.EffectType.eSunnyDay, sunnyDayText);
        tintSelected(effectType == EffectPreset.EffectType.eBright, brightText);
        tintSelected(effectType == EffectPreset.EffectType.eNostalgic, nostalgicText);
    }

    /**
     * The sliders are set here and again, to the same values, by applyEffect, which also redraws
     * the highlight. eEffNomal is sent only when notify is set.
     */
    public void resetEffect(boolean notify) {
        EffectPreset matched = findPresetByType(EffectPreset.EffectType.eDefault);
        if (matched != null) {
            Objects.toString(matched.type);
            brightnessSlider.setValue(matched.brightness);
            contrastSlider.setValue(matched.contrast);
            saturationSlider.setValue(matched.saturation);
            sharpnessSlider.setValue(matched.sharpness);
            applyEffect(matched.type, false);
            if (notify && callback != null) {
                callback.onActionRequested(this, ActionType.eEffNomal);
            }
        }
    }

    /**
     * The tint always changes, even for eCustom. Slider values and the reported action change only
     * when the type has a preset, so eCustom leaves the sliders as they are.
     */
    public void applyEffect(EffectPreset.EffectType type, boolean notify) {
        EffectPreset matched;
        setEffectState(type);
        matched = findPresetByType(type);
        Objects.toString(matched == null ? "null" : matched.type);
        Objects.toString(type);
        if (matched != null) {
            brightnessSlider.setValue(matched.brightness);
            contrastSlider.setValue(matched.contrast);
            saturationSlider.setValue(matched.saturation);
            sharpnessSlider.setValue(matched.sharpness);
            if (notify && callback != null) {
                ActionType action = null;
                Objects.toString(type);
                switch (matched.type) {
                    case eBright:
                        action = ActionType.eEffHighcontrast;
                        break;
                    case eCloudyDay:
                        action = ActionType.eEffOvercast;
                        break;
                    case eDefault:
                        action = ActionType.eEffNomal;
                        break;
                    case eGrayscale:
                        action = ActionType.eEffBlackWhite;
                        break;
                    case eNostalgic:
                        action = ActionType.eEffNostalgia;
                        break;
                    case eSunnyDay:
                        action = ActionType.eEffSunny;
                        break;
                }
                if (action != null) {
                    callback.onActionRequested(this, action);
                }
            }
        }
    }

    // Rounds up to one of the supported bitrates: 512, 1024 or 2048
    private int snapBitrate(int value) {
        // Values above 2048 also map to 2048; for example 4096 gives 2048, 600 gives 1024, and 0
        // or less gives 512.
        return value > 1024 ? 2048 : (value > 512 ? 1024 : 512);
    }

    /**
     * The snapped value, not the argument, is stored, tinted and reported.
     */
    public void setBitrate(int kbit, boolean notify) {
        bitrate = snapBitrate(kbit);
        tintSelected(bitrate == 2048, bps2MBtn);
        tintSelected(bitrate == 1024, bps1MBtn);
        tintSelected(bitrate == 512, bps05MBtn);
        if (notify && callback != null) {
            callback.onBitrateSelected(this, bitrate);
        }
    }

    /**
     * Returns the first preset in list order whose four values all match, or null.
     */
    public final EffectPreset findPreset(int brightness, int contrast, int saturation, int sharpness) {
        for (EffectPreset item : PRESETS) {
            if (item.matches(brightness, contrast, saturation, sharpness)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null for eCustom, which has no preset.
     */
    public final EffectPreset findPresetByType(@NonNull EffectPreset.EffectType type) {
        for (EffectPreset effectPreset : PRESETS) {
            if (effectPreset.type == type) {
                return effectPreset;
            }
        }
        return null;
    }

    /**
     * The stream's resolution code (0 4K, 2 2.5K as the camera numbers them) and its bitrate in
     * kbit/s select their buttons silently; a mode without a button (or -1, none reported) and
     * a bitrate of 0 leave the panel as it is.
     */
    public void setVideoOptions(int mode, int quality) {
        if (mode == 0 || mode == 2) {
            setResolution(mode == 0 ? "3840x2160" : "2560x1440", false);
        }
        // The bitrate is snapped, so 1500 selects the 2048 button.
        if (quality > 0) {
            setBitrate(quality, false);
        }
    }

    /**
     * The value goes to the slider as given, on the slider's own scale, with no clamping here.
     */
    public void setCacheValue(boolean enabled, int value) {
        cacheSlider.setEnable(enabled);
        cacheSlider.setValue(value);
    }

    /**
     * Clamps value into min..max, then maps it to 0..1. With min 0 and max 30, 45 gives 1.0 and 15
     * gives 0.5.
     */
    private float ratioOf(int value, int min, int max) {
        int point = value < min ? min : (value > max ? max : value);
        return (1.0f * (point - min)) / (max - min);
    }

    /**
     * Each method receives this view. Actions, bitrate and quality arrive only from paths with
     * notify true or from user taps. Effect values arrive on slider release, and the cache slider
     * reports every action except LBtn.
     */
    public interface Callback {
        void onActionRequested(lxSettingViewOld view, ActionType action);

        void onBitrateSelected(lxSettingViewOld view, int bitrate);

        void onEffectValues(lxSettingViewOld view, CameraDevice.CmdCallback cmdCallback, float value);

        void onQualitySelected(lxSettingViewOld view, int bitrateIndex);

        void onSliderAction(lxSettingViewOld view, lx2ImgSlider slider, com.almeDor.SliderAction action);
    }
}
