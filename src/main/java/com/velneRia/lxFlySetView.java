/*
 * Implements a flight-limit settings overlay: it inflates a layout, binds a tabbed control panel
 * (drone safety settings, sensor check, flight log list) and positions most children by hand in
 * setLayoutParams from the view's pixel size. Drone state comes in through syncFromStatus or
 * syncFromFlight, which clamp values into the four sliders, snapshot them into the saved* fields
 * and derive novice mode; hasPendingChanges later compares the sliders against that snapshot. User
 * actions such as tab taps, unit choice, novice and GPS toggles, control-mode picks, sensor
 * checks, record picks and taps outside the panel are handled here or reported through the
 * FlySetCallback given to setCallback. The unit choice is stored in SharedPreferences under
 * PREF_NAME and UNIT_KEY, which readMetricPref also reads without an instance.
 */
package com.velneRia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxImgBtn;
import com.almeDor.lxLineBtn;
import com.almeDor.lxTBSlider;
import com.mjx.deercgo.R;

import java.util.Locale;

import unnamed.AppLog;
import unnamed.FlightProtocol;
import unnamed.HyGpsProProtocol;
import unnamed.PrefStore;
import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * The view is its own listener for the sliders, the sensor check views and the record adapter;
 * initView and setupRecordList assign this to each of them, so all of their events arrive in the
 * methods below.
 */
public class lxFlySetView extends FrameLayout implements lxTBSlider.SliderListener ,
        com.velneRia.OnSensorClickListener , FlightLogAdapter.OnSearchClickListener{

    // ===== SharedPreferences key / 常量 =====
    public static final String PREF_NAME = "lxConfigureView";
    /**
     * Stores isMetric; both initView and readMetricPref default to true (metric) when the key is
     * absent.
     */
    public static final String UNIT_KEY  = "eUnitKey";

    /**
     * Starts at -1 so the first setCtrlModeIndex call in initView always applies a selection; 2
     * selects ctrlMode2View and any other value selects ctrlMode1View.
     */
    public int ctrlModeIntex=-1;
    /**
     * Cleared by any touch or reset event in onSliderEvent and set to the inverse of the novice
     * choice in setNoviceState; read only through isManualOverride, which is logged when the panel
     * closes.
     */
    public boolean manualModeFlg=false;
    /**
     * Holds -1 (unavailable), 0 (off) or 1 (on). Because it starts at -1, the setGpsState(-1)
     * issued by the initial null sync changes nothing on gpsBtn.
     */
    public int gpsState =-1;
    public SharedPreferences prefs = null;
    public Context context=null;

    /**
     * Kinds used to tag sliders through SliderTag; initView attaches only Radius and ReturnH.
     * all() builds a new array on each call.
     */
    public enum SliderKind {
        Null,
        Radius,   // 半径
        ReturnH,   // 返航高度
        HelpLog,
        ;
        public static SliderKind[] all() {
            return new SliderKind[]{Null, Radius,  ReturnH,HelpLog};
        }
    }
    /**
     * Wrapper stored with View.setTag so a slider's kind can be read back from the view.
     */
    public static class SliderTag {
        public SliderKind kind = SliderKind.Null;
        public SliderTag( SliderKind kind) {
            this.kind = kind;
        }
    }

    /**
     * Novice state derived by the last sync; isGpsChanged compares it with the novice button, so
     * toggling the button after a sync counts as a pending change.
     */
    public boolean noviceMode  = false;
    // 上次同步的值
    public int savedAltitude = 0;
    /**
     * Taken through distanceValue(false), so a distance beyond the slider maximum is stored as 0
     * and compares equal to any later over-max value.
     */
    public int savedDistance = 0;
    public int savedRadius = 0;
    public int savedReturn = 0;

    // ===== UI：主区 + 控制区 =====
    public FrameLayout mainView = null, ctrlView = null;

    // ===== 关键控件引用 =====
    public TextView valueText,tipText;
    // --- 控制按钮（中区） ---
    public lxLineBtn droneBtn, checkBtn, flyRecBtn;

    public FrameLayout droneView,checkView,flyRecView,lineView;
    /**
     * Page shown for ViewMode.Drone; it holds the unit row, novice row, sliders, GPS row and
     * control-mode block laid out in setLayoutParams.
     */
    public ScrollView droneScroll=null;
    /**
     * Page shown for ViewMode.FlyRec; it holds the record list and its column headers.
     */
    public HorizontalScrollView configScroll;

    public TextView appUnitText,metricText,britishText;//界面单位
    public TextView noviceText,noviceTip;//新手
    public lxImgBtn noviceBtn;//新手

    public FrameLayout gpsView,gpsLine;
    public TextView gpsText,gpsTip;
    public lxImgBtn gpsBtn;

    public FrameLayout ctrlModeView,ctrlModeLine;//模式控制
    public TextView ctrlModeText;
    public lxCtrlModeView ctrlMode1View,ctrlMode2View;

    /**
     * Column headers of the record list; setLayoutParams sizes them with the same widths it passes
     * to the adapter as column weights, so headers line up with rows.
     */
    public TextView dateText,distText,heightText, latText,longText;
    public ListView recordList;
    /**
     * Shared LogManager instance; setupRecordList hands its record list to the adapter once.
     */
    public LogManager recordStore = LogManager.getInstance();

    public FlightLogAdapter recordAdapter;//历史记录适配器

    // ===== CheckView 两个传感器控件 =====
    public lxCheckSensor geoCheck, gyoCheck;

    /**
     * lastUpTime and intervalMS throttle geo sensor checks in onSensorClick.
     */
    public long lastUpTime = 0L, tA=0,tb=0;
    /**
     * Returned by callback.onCheckRequested; while it is still 0 the first geo check is always
     * forwarded when a callback exists.
     */
    public long intervalMS =0;//检测间隔

    /** 单位按钮圆角 */
    public float lineRatio= 10;

    /**
     * Ranges are set in initView; onSliderEvent keeps radius no larger than distance and return
     * height no larger than altitude.
     */
    public lxTBSlider  altitudeSlider  /* 高度 */,
            distanceSlider      /*距离*/,
            radiusSlider/*半径*/,
            returnSlider/*返航高度*/;

    /**
     * Each constructor goes straight to initView, so code and XML inflation get the same setup.
     */
    public lxFlySetView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxFlySetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxFlySetView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * 模式切换
     */
    public enum ViewMode {
        /**
         * One mode per tab button; setMode shows only the page that matches.
         */
        Drone, Check, FlyRec;
        public static ViewMode[] all() { return new ViewMode[]{ Drone, Check, FlyRec }; }
    }

    /**
     * Starts on the drone tab; initView applies it through setMode before binding the tab
     * listeners.
     */
    public ViewMode viewMode = ViewMode.Drone;

    /**
     * Overwritten from preferences in initView and changed only by applyUnit; it decides the feet
     * conversion of the slider value bubble.
     */
    public boolean isMetric = false;

    /**
     * Every call site checks for null, so the view still works without a callback; events are then
     * just dropped.
     */
    public FlySetCallback callback = null;

    public void setCallback(FlySetCallback cb) { this.callback = cb; }

    /**
     * Logs each change flag for diagnosis, then reports a change when altitude, distance or return
     * height differ from the snapshot, when radius differs, or when the novice button differs from
     * the synced novice mode. While the novice button is selected the first two checks return
     * false, so only the novice toggle itself can count. Example: sync leaves noviceMode false,
     * the user selects novice, and isGpsChanged makes this return true.
     */
    public boolean hasPendingChanges() {
        AppLog.info(PREF_NAME, "围栏 检测 {围栏:%d D:%d A:%d H:%d  半径:%d R:%d  开关:%d  滑动:D:%d A:%d H:%d R:%d} 新手:%d  围栏关:%d" ,
                this.isDirty()?1:0,
                this.distanceSlider.flagCurrent?1:0,
                this.altitudeSlider.flagCurrent?1:0,
                this.returnSlider.flagCurrent?1:0,

                this.isRadiusChanged()?1:0,
                this.radiusSlider.flagCurrent?1:0,

                this.isGpsChanged()?1:0,

                this.distanceSlider.isChanged()?1:0,
                this.altitudeSlider.isChanged()?1:0,
                this.returnSlider.isChanged()?1:0,
                this.radiusSlider.isChanged()?1:0,

                this.noviceBtn.getSel()?1:0,
                this.areSlidersEnabled()?1:0

        );

        return this.isDirty() || this.isRadiusChanged() || this.isGpsChanged()  ;
    }
    /**
     * True only while the sensor check tab is showing.
     */
    public boolean isCheckMode() { return viewMode == ViewMode.Check; }
    public boolean isFlyLimitOff() {
        return false;
    }

    /**
     * True only when both distance and altitude sliders have flagCurrent set; a touch or reset
     * event on either clears it in onSliderEvent, and setNoviceState(false) sets both.
     */
    public boolean areSlidersEnabled() {
        return this.distanceSlider.flagCurrent && this.altitudeSlider.flagCurrent;
    }

    public boolean isNoviceSelected() {
        return this.noviceBtn.getSel();
    }

    /**
     * 根据检查结果 更新 显示
     */
    public void showCeoTip(int idx) {
        int s;
        s=(idx==2)?
                R.mipmap.chk_ceo_2:
                R.mipmap.chk_ceo_1;

        geoCheck.setIconAndTip(s,context.getString((idx==2)?R.string.lxFlySetView_ceoTipx2:R.string.lxFlySetView_ceoTipx1));
    }


    /**
     * Setup order matters: views are bound first, slider ranges are set before the first sync
     * clamps against them, the record list is wired before setMode and the tab listeners, slider
     * listeners are attached before syncFromStatus(null,false), and that final sync loads every
     * slider default, hides the GPS and control-mode rows and takes the first snapshot.
     */
    public final void initView(@NonNull Context context) {
        this.context=context;
        // Inflating with attachToRoot true puts the layout inside this FrameLayout, so the
        // findViewById calls below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.lx_lxflysetview, this, true);

        mainView=(FrameLayout) findViewById(R.id.lxFlySetViewMainView);
        valueText=(TextView)findViewById(R.id.lxFlySetViewValueText);
        // Kept hidden until a slider is touched; onSliderEvent shows it while dragging.
        valueText.setVisibility(View.GONE);

        ctrlView=(FrameLayout) findViewById(R.id.lxFlySetViewCtrlView);
        droneBtn=(lxLineBtn)findViewById(R.id. lxFlySetViewDroneBtn);
        checkBtn=(lxLineBtn)findViewById(R.id. lxFlySetViewCheckBtn);
        flyRecBtn=(lxLineBtn)findViewById(R.id.lxFlySetViewFlyRecBtn);
        droneScroll=(ScrollView)findViewById(R.id.lxFlySetViewDroneScrolV);

        droneView=(FrameLayout)findViewById(R.id.lxFlySetViewDroneView);
        checkView=(FrameLayout)findViewById(R.id.lxFlySetViewCheckView);

        configScroll=(HorizontalScrollView)findViewById(R.id.lxConfigureViewHScrollView);
        // The log page and its list get dark backgrounds in code rather than from the layout.
        configScroll.setBackgroundColor(0xFF1A1A1A);

        flyRecView=(FrameLayout)findViewById(R.id.lxFlySetViewFlyRecView);
        appUnitText=(TextView)findViewById(R.id.lxFlySetViewAppUnit);
        metricText=(TextView)findViewById(R.id.lxFlySetViewMetricText);
        britishText=(TextView)findViewById(R.id.lxFlySetViewBritishText);
        lineView=(FrameLayout)findViewById(R.id. lxFlySetViewLineView);
        //新手界面
        noviceText=(TextView)findViewById(R.id.lxFlySetViewNoviceText);
        noviceTip=(TextView)findViewById(R.id.lxFlySetViewNoviceTip);
        noviceBtn=(lxImgBtn)findViewById(R.id.lxFlySetViewNoviceBtn);
        noviceBtn.setImages(false, R.mipmap.set_off_0, R.mipmap.set_on_0);
        altitudeSlider=(lxTBSlider)findViewById(R.id.lxFlySetViewAltitudeSl);
        altitudeSlider.showText(this.context.getString(R.string.configure_DefaultTx));

        distanceSlider=(lxTBSlider)findViewById(R.id.lxFlySetViewDistanceSl);
        distanceSlider.showText(this.context.getString(R.string.configure_DefaultTx));

        radiusSlider=(lxTBSlider)findViewById(R.id.lxFlySetViewRadiusSl);
        radiusSlider.showText(this.context.getString(R.string.configure_DefaultTx));
        returnSlider=(lxTBSlider)findViewById(R.id.lxFlySetViewReturnHSl);
        returnSlider.showText(this.context.getString(R.string.configure_DefaultTx));

        tipText=(TextView)findViewById(R.id.lxFlySetViewTipText);

        gpsView=(FrameLayout)findViewById(R.id.lxFlySetViewGpsView);

        gpsLine=(FrameLayout)findViewById(R.id.lxFlySetViewGpsLine);
        gpsText=(TextView)findViewById(R.id.lxFlySetViewGpsText);
        gpsTip=(TextView)findViewById(R.id.lxFlySetViewGpsTip);

        gpsBtn=(lxImgBtn)findViewById(R.id.lxFlySetViewGpsBtn);
        gpsBtn.setImages(false, R.mipmap.set_off_0, R.mipmap.set_on_0);

        ctrlModeView=(FrameLayout)findViewById(R.id.lxFlySetViewCtrlModeView);

        ctrlModeLine=(FrameLayout) findViewById(R.id.lxFlySetViewCtrlModeLine);
        ctrlModeText=(TextView)findViewById(R.id.lxFlySetViewCtrlModeText);

        ctrlMode2View=(lxCtrlModeView)findViewById(R.id. lxFlySetViewCtrlMode2);
        ctrlMode1View=(lxCtrlModeView)findViewById(R.id. lxFlySetViewCtrlMode1);

        // 记录列表表头
        dateText=(TextView)findViewById(R.id.lxConfigureViewDateTx);
        distText=(TextView)findViewById(R.id.lxConfigureViewDistTx);
        heightText=(TextView)findViewById(R.id.lxConfigureViewHeightx);
        latText=(TextView)findViewById(R.id.lxConfigureViewLatTx);
        longText=(TextView)findViewById(R.id.lxConfigureViewLongTx);

        recordList=(ListView)findViewById(R.id.lxConfigureViewRecListView);
        recordList.setBackgroundColor( 0xFF141414  );

        //---------    底部 两个选择控件-------------------
        ctrlMode2View.setColors(0xFF393A3A , 0xFF3EB2DB);
        ctrlMode1View.setColors(0xFF393A3A , 0xFF3EB2DB);

        // Mode 1 reports false only when the current index is 2, so a tap on the mode already
        // selected sends nothing; the selection itself changes only when setCtrlModeIndex is
        // called.
        ctrlMode1View.callback =new com.velneRia.ModeClickListener() {
            @Override
            public void onModeClick(lxCtrlModeView v) {
                    if (callback != null && ctrlModeIntex == 2)    callback.onCtrlModeSelected(lxFlySetView.this, false);
            }
        };

        // Mode 2 reports true only when the current index is not 2, mirroring the mode 1 listener.
        ctrlMode2View.callback =new com.velneRia.ModeClickListener() {
            @Override
            public void onModeClick(lxCtrlModeView v) {
                if (callback != null && ctrlModeIntex != 2)    callback.onCtrlModeSelected(lxFlySetView.this, true);
            }
        };

        final boolean bfit=true;
        ctrlMode1View.setImageFit(bfit);
        ctrlMode2View.setImageFit(bfit);

        ctrlMode1View.setItem(  R.mipmap.ctrl_mode1  ,
                this.context.getString(R.string.lxCtrlSetView_mode1) );
        ctrlMode2View.setItem(  R.mipmap.ctrl_mode2  ,
                this.context.getString(R.string.lxCtrlSetView_mode2) );

        // Restores the control mode from PrefStore key "eCtrlModeKey", with 2 as the default;
        // since ctrlModeIntex is still -1 this always updates both mode views.
        this.setCtrlModeIndex((Integer) PrefStore.get(this.context, "eCtrlModeKey",2));

        // 文本按比例（相对滑块高度）
        altitudeSlider.setRtextScl(0.21f);
        distanceSlider.setRtextScl(0.21f);
        distanceSlider.setLge(true);
        radiusSlider.setRtextScl(0.21f);
        returnSlider.setRtextScl(0.21f);

        // ---- 检测设备 ----
        geoCheck = findViewById(R.id.lxFlySetViewGeoCheckView);
        gyoCheck = findViewById(R.id.lxFlySetViewGyoCheckView);
        // The geo check starts with the first icon and tip, the same pair showCeoTip picks for any
        // index other than 2.
        geoCheck.update(this.context.getString( R.string.lxFlySetView_ceoTitx),R.mipmap.chk_ceo_1,
                this.context.getString(R.string.lxFlySetView_ceoTipx1),
                this.context.getString(  R.string.lxFlySetView_chkbtn) ,0xFF666666);

        gyoCheck.update(this.context.getString( R.string.lxFlySetView_gyoTitx), R.mipmap.chk_gyo,
                this.context.getString(R.string.lxFlySetView_gyoTipx),
                this.context.getString(  R.string.lxFlySetView_chkbtn) ,0xFFff0000);

        // Both check views report taps to onSensorClick, which tells them apart by identity.
        geoCheck.listener=this;
        gyoCheck.listener=this;
        // The gyro check is hidden, so on screen only the geo check can raise onCheckRequested.
        gyoCheck.setVisibility(View.GONE);

        /**
         * 控制区的按钮
         */
        droneBtn.setLabel(this.context.getString(R.string.lxFlySetView_Security)  ,0xFF666666 ,0xFFFFFFFF);
        checkBtn.setLabel(this.context.getString(R.string.lxFlySetView_Sensors)   ,0xFF666666 ,0xFFFFFFFF);
        flyRecBtn.setLabel(this.context.getString(R.string.configure_Title3) ,0xFF666666 ,0xFFFFFFFF);

        valueText.setText("");
        appUnitText.setText(this.context.getString(  R.string.configure_Unit));
        metricText.setText(this.context.getString(  R.string.configure_Metric));
        britishText.setText(this.context.getString(  R.string.configure_British));
        noviceText.setText(this.context.getString(R.string.title_MindMode));
        gpsText.setText(this.context.getString(R.string.lxFlySetView_gpsTitx));

        //------------  存储的时间距离等-------------
        dateText.setText(this.context.getString(R.string.configure_DateTx));
        distText.setText(this.context.getString(R.string.configure_DistTx));
        heightText.setText(this.context.getString(R.string.configure_HeighTx));
        latText.setText(this.context.getString(R.string.configure_LatTx));
        longText.setText(this.context.getString(R.string.configure_LongTx));

        // Kept in a field because applyUnit writes the unit choice through it.
        prefs=(this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)  );
        isMetric=prefs.getBoolean(UNIT_KEY,true); /*初始化*/
        // 初始化滑块的范围
        distanceSlider.setRange(15f, 150f, 15f);
        altitudeSlider.setRange(15f, 50f, 15f);
        returnSlider.setRange(15f, 30f, 15f);
        radiusSlider.setRange(5f, 30f, 5f);

        // Only radius and return height carry a tag; the other two sliders keep no tag.
        radiusSlider.setTag( new SliderTag( SliderKind.Radius));
        returnSlider.setTag(  new SliderTag( SliderKind.ReturnH));

        // Needs recordList and recordStore ready; it sets up row taps and the adapter in one
        // place.
        this.setupRecordList();

        // Applies the starting tab so only one page is visible before any layout happens.
        setMode(viewMode) ;//显示 切换 状态
        bindClickListeners();

        // Listeners are attached before the initial sync, so any slider callbacks raised by
        // setValue during syncFromStatus reach onSliderEvent.
        this.altitudeSlider.listener=this;
        this.distanceSlider.listener=this;
        this.radiusSlider.listener=this;
        this.returnSlider.listener=this;

        //加载默认值
        this.syncFromStatus(null,false);

    }

    /**
     * Returns the slider default when asked, otherwise 65535 when isFlyLimitOff is true, otherwise
     * the current slider value; it is truncated to int, so 29.7 gives 29.
     */
    public int altitudeValue(boolean isDefaultTrue)
    {
        float g= isDefaultTrue ?
                     this.altitudeSlider.defaultValue
                        :
                        this.isFlyLimitOff()?
                        65535
                                :this.altitudeSlider.value ;
        int r=(int)g;
        return   r;
    }
    /**
     * A value above maxValue is reported as 0; for example, with a max of 150 a value of 160
     * yields 0, and 150 itself stays 150.
     */
    public int distanceValue(boolean isDefaultTrue)
    {
        /*距离, 超过最大值视为不限*/
        float g= isDefaultTrue ?
                   this.distanceSlider.defaultValue
                           :(  this.distanceSlider.value >this.distanceSlider.maxValue ? 0f
                         :    this.distanceSlider.value  );

        return   (int)g;
    }
    /**
     * Truncated toward zero, so 15.9 gives 15.
     */
    public int returnValue(boolean isDefaultTrue)
    {//返航高度
        float g=(int)(isDefaultTrue?returnSlider.defaultValue:returnSlider.value);
        return   (int)g;
    }
    /**
     * Truncated like the other getters; isRadiusChanged compares this result with savedRadius.
     */
    public int radiusValue(boolean isDefaultTrue)
    {//半径
        float g=(isDefaultTrue?radiusSlider.defaultValue:radiusSlider.value);
        return   (int)g;
    }

    /**
     * Despite its name this compares the novice button with the novice mode derived at the last
     * sync.
     */
    public boolean isGpsChanged() { return this.noviceMode != this.noviceBtn.getSel(); }

    /** 从飞机状态 带入显示 */
    public void showStatusState(FlightProtocol.FlightStatus statusState, boolean visible /*GPS显示*/) {
        this.syncFromStatus(statusState , visible);
        setVisibility(View.VISIBLE);
    }
    /**
     * A null status loads each slider's default value and marks GPS as unavailable, which is how
     * initView sets up its starting state.
     */
    public void syncFromStatus(FlightProtocol.FlightStatus flightStatus, boolean visible /*GPS显示*/) {
            int curRad =       (int) ((flightStatus != null) ? flightStatus.getCircleRadius()   : radiusSlider.defaultValue);
           int curDist =      (int) ((flightStatus != null) ? flightStatus.getFenceDistanceM() : distanceSlider.defaultValue);
           int curAlt =       (int) ((flightStatus != null) ? flightStatus.getFenceAltitudeM() : altitudeSlider.defaultValue);
           int curReturn =    (int) ((flightStatus != null) ? flightStatus.getReturnAltitude() : returnSlider.defaultValue);
        // Out-of-range inputs are clamped: a distance outside min to max becomes
        // getmaxLimtValue(), and an altitude below min or at or above max becomes maxValue, so
        // with a maxValue of 50 both 60 and 10 become 50.
        AppLog.d(PREF_NAME,"围栏: altitude:%d" , curAlt );
            // 超出范围时修正

            if (curDist < (int)distanceSlider.minValue || curDist > (int)distanceSlider.maxValue)            curDist = (int) distanceSlider.getmaxLimtValue();
            if (curAlt < (int)altitudeSlider.minValue || curAlt >= (int)altitudeSlider.maxValue)            curAlt = (int) altitudeSlider.maxValue;

            radiusSlider.setValue((float) curRad);
            // The resetChanged flag is true when a value sits at its limit case: radius at or
            // below 5, distance equal to the limit value, altitude at max, return height at or
            // below 15.
            radiusSlider.resetChanged(curRad <= 5);

            distanceSlider.setValueLimt((float) curDist);
            distanceSlider.resetChanged((curDist == (int)distanceSlider.getmaxLimtValue()));

            altitudeSlider.setValue((float) curAlt);

            altitudeSlider.resetChanged((curAlt ==(int)altitudeSlider.maxValue));
            returnSlider.setValue((float) (curReturn));

            returnSlider.resetChanged(curReturn <= 15);
            // Only a status with extended data leaves the return slider eligible;
            // setSlidersEnabled keeps it disabled while reserved is false.
            returnSlider.reserved = flightStatus!=null &&  flightStatus.hasExtendedData();
            /**
             * 同步保存
             */
            savedRadius= (int)radiusSlider.value;//半径

            // Snapshots are read back from the sliders after setValue rather than from the raw
            // inputs, so later comparisons use the same source.
            savedDistance= this.distanceValue(false);
            savedAltitude= (int)altitudeSlider.value;

            savedReturn= (int)returnSlider.value;//返航

            // === 新手模式判定 ===
            this.noviceMode= !(this.areSlidersEnabled())
                            && radiusSlider.isNearDefault()
                            && distanceSlider.isNearDefault()
                            && altitudeSlider.isNearDefault()
                            && returnSlider.isNearDefault()
            ;
            // 同步按钮显示
            this.noviceBtn.setSel(this.noviceMode);
            // Novice mode locks the sliders; leaving it unlocks them, except the return slider,
            // which also needs reserved.
            this.setSlidersEnabled( !this.noviceMode);
            // The visible flag controls both the control-mode block and the GPS row together.
            this.ctrlModeView.setVisibility(visible? View.VISIBLE:View.GONE);
            this.gpsView.setVisibility(visible ? View.VISIBLE: View.GONE);

            this.onRecordingChanged( (flightStatus !=null  && flightStatus.isRecording() ));
            if(flightStatus ==null )
            {
                // A null status marks GPS as unavailable, which deselects and disables the GPS
                // button unless the state is already -1.
                this.setGpsState(-1);
            } else{
                this.setGpsState(flightStatus.getFlightPhaseCode() );
            }
        String C="围栏 同步: 半径:%-4d 距离:%-4d 高度:%-4d 返航:%-4d  新手:%d  围栏关:%d";
        AppLog.info(PREF_NAME ,C,
                curRad,
                curDist,
                curAlt,
                curReturn,
                this.noviceMode ? 1:0,
                this.areSlidersEnabled()? 1:0
            );
    }

    /**
     * 从飞机状态 带入显示
     */
    public void showFlightState(HyGpsProProtocol flightStatus, boolean visible /*GPS显示*/) {
        this.syncFromFlight(flightStatus  , visible); //进行同步

        setVisibility(View.VISIBLE);
    }
    /**
     * Same flow as syncFromStatus for the HyGpsProProtocol source, with three differences: the
     * return slider is always eligible, recording is derived from throttle mode 0, and GPS state
     * comes from the channel index and ready flag.
     */
    public void syncFromFlight(HyGpsProProtocol flightStatus, boolean visible /*GPS显示*/) {

        int curRad=(int)(flightStatus==null? radiusSlider.defaultValue:flightStatus.getRadius());//半径
        int curDist=(int)(flightStatus==null? distanceSlider.defaultValue: flightStatus.getMaxRange());//距离
        int curAlt=(int)(flightStatus==null? altitudeSlider.defaultValue: flightStatus.getAltitude());//高度
        int curReturn=(int)(flightStatus==null?returnSlider.defaultValue:flightStatus.getReturnHeight());//返航高度
        // 超出范围时修正
        if (curDist < (int)distanceSlider.minValue || curDist > (int)distanceSlider.maxValue) curDist = (int)distanceSlider.getmaxLimtValue();
        // As in syncFromStatus, the distance check just above and this altitude check replace
        // out-of-range inputs with the slider limit.
        if (curAlt < (int)altitudeSlider.minValue || curAlt >= (int)altitudeSlider.maxValue) curAlt = (int)altitudeSlider.maxValue;
        radiusSlider.setValue((float)curRad);
        radiusSlider.resetChanged(curRad <= 5);

        distanceSlider.setValueLimt((float)curDist);
        distanceSlider.resetChanged((curDist == (int)distanceSlider.getmaxLimtValue()));

        altitudeSlider.setValue((float)curAlt);
        altitudeSlider.resetChanged((curAlt == (int)altitudeSlider.maxValue));

        returnSlider.setValue((float)curReturn);
        returnSlider.resetChanged(curReturn <= 15);

            // This source always allows the return height slider, unlike syncFromStatus, which
            // requires extended data.
            returnSlider.reserved = true;
            // 保存界面值
            savedRadius=(int)radiusSlider.value;//半径
            savedDistance=this.distanceValue(false);//距离
            savedAltitude=(int)altitudeSlider.value;
            savedReturn=(int)returnSlider.value;

            this.noviceMode= !(this.areSlidersEnabled())
                            && radiusSlider.isNearDefault()
                           && distanceSlider.isNearDefault()
                            && altitudeSlider.isNearDefault()
                            && returnSlider.isNearDefault()
            ;
        String.format(Locale.ENGLISH, "围栏 新手: %d %d %d %d %d",
                (this.areSlidersEnabled())?1:0,
                radiusSlider.isNearDefault()?1:0,
                distanceSlider.isNearDefault()?1:0,
                altitudeSlider.isNearDefault()?1:0,
                returnSlider.isNearDefault()?1:0
        );

            // 同步按钮显示
            this.noviceBtn.setSel(this.noviceMode);
            this.setSlidersEnabled( !this.noviceMode);
            this.ctrlModeView.setVisibility(visible? View.VISIBLE:View.GONE);
            this.gpsView.setVisibility(visible? View.VISIBLE: View.GONE);

            this.onRecordingChanged( (flightStatus!=null &&
                                            flightStatus.getThrottleMode()==0
                                             ));
            // A channel index below 7, or no data, marks GPS as unavailable; from 7 upward,
            // isReady picks on (1) or off (0).
            if(flightStatus ==null || flightStatus.getChannelIndex()< 7)
            {
                this.setGpsState(-1);
            } else{
            if(flightStatus.isReady())  this.setGpsState(1);
            else  this.setGpsState(0);

            }
        String C="围栏 同步: 半径:%-4d 距离:%-4d 高度:%-4d 返航:%-4d  新手:%d  围栏关:%d";
        AppLog.info(PREF_NAME ,C,
                curRad,
                curDist,
                curAlt,
                curReturn,
                this.noviceMode?1:0,
                this.areSlidersEnabled()?1:0
            );
    }

    /**
     * Acts only when the enable state really changes; the button stays fully opaque while the
     * whole GPS row dims to 0.3 alpha when disabled.
     */
    private void setGpsBtnEnable( boolean arg)
    {
        if(this.gpsBtn !=null)
            if(arg != this.gpsBtn.getIsEnable())
            {
                this.gpsBtn.setEnable(arg);
                this.gpsBtn.setAlpha(    1.0f );
                this.gpsView.setAlpha(  arg?1.0f:  0.3f  );
            }
    }

    /** -1: 不可用, 0: 关, 1: 开 */
    public void setGpsState(int state)
    {
        // Repeated states are ignored. -1 deselects and disables the button, 0 and 1 set the
        // selection and enable it. Any other value is recorded in gpsState but leaves the button
        // untouched.
        lxImgBtn btn = this.gpsBtn;
        if (btn != null && this.gpsState != state) {
            this.gpsState = state;
            if (state != -1) {
                if (state == 0) {
                    btn.setSel(false);
                    setGpsBtnEnable(true);
                    return;
                }
                if (state == 1) {
                    btn.setSel(true);
                    setGpsBtnEnable(true);
                    return;
                }
            } else {
                btn.setSel(false);
                setGpsBtnEnable(false);
            }
        }
    }

    /**
     * Applies only on change, and exactly one of the two mode views ends up selected.
     */
    public void setCtrlModeIndex(int i)
    {
        if(this.ctrlModeIntex!=i) {
            this.ctrlModeIntex=i;
            this.ctrlMode1View.setSel((i!=2));
            this.ctrlMode2View.setSel((i==2));
        }
    }

    /** 传感器检测按钮 */
    @Override
    public void onSensorClick(lxCheckSensor sensor) {
        // Geo checks are throttled: a tap is forwarded only when a callback exists and at least
        // intervalMS has passed since the last forwarded tap; the callback's return value then
        // becomes the next interval. Example: a return of 3000 ignores further taps for 3 s. Gyro
        // checks are forwarded without throttling, and their return value is not used.
        if (sensor == geoCheck) {
            long now = System.currentTimeMillis();
            // 间隔未到时忽略
            if (callback != null && now - lastUpTime >= intervalMS) {
                intervalMS = callback.onCheckRequested(this, 0);
                lastUpTime = now;
                return;
            }
        } else if (sensor == gyoCheck) {
            if (callback != null) {
                callback.onCheckRequested(this, 1);
            }
        }
    }

    /**
     * 记录条目的按钮被点击, 转发给 callback.onRecordSelected(...)
     */
    @Override
    public void onSearchClick(FlightLogAdapter source, LogManager.FlightRecord item) {
        item.toString();
        // Forwards the adapter's search button to the same callback as a row tap in
        // setupRecordList.
        if (callback != null) {
            callback.onRecordSelected(lxFlySetView.this, item);
        }
    }

    @Override
    public void onSliderEvent(lxTBSlider slider, lxTBSlider.SliderEvent event) {
        // LBtn events and a null slider are ignored entirely: no constraint check, no flag change,
        // no value bubble.
        if (slider == null || event == lxTBSlider.SliderEvent.LBtn) {
            return;
        }
        // 半径不大于距离, 返航高度不大于限高
        if (slider != altitudeSlider && slider != returnSlider) {
            // After distance or radius moves, radius is pulled down to distance; for example,
            // dragging distance to 20 with radius at 30 sets radius to 20.
            if (slider == distanceSlider || slider == radiusSlider) {
                float distance = distanceSlider.value;
                if (distance < radiusSlider.value) {
                    radiusSlider.setValue(distance);
                }
            }
        } else {
            // After altitude or return height moves, return height is pulled down to altitude.
            float altitude = altitudeSlider.value;
            if (altitude < returnSlider.value) {
                returnSlider.setValue(altitude);
            }
        }
        // Touch and reset events clear flagCurrent on the moved slider and manualModeFlg, which
        // turns off areSlidersEnabled.
        if (event == lxTBSlider.SliderEvent.TDown || event == lxTBSlider.SliderEvent.TMove
                || event == lxTBSlider.SliderEvent.TUp || event == lxTBSlider.SliderEvent.ReDef) {
            slider.flagCurrent = false;
            manualModeFlg = false;
        }
        // Any event other than a touch hides the value bubble and stops here.
        if (event != lxTBSlider.SliderEvent.TDown && event != lxTBSlider.SliderEvent.TMove
                && event != lxTBSlider.SliderEvent.TUp) {
            valueText.setVisibility(View.GONE);
            return;
        }
        // The bubble shows the value in display units, truncated; in feet a value of 30 shows as
        // 98 (30 × 3.28 = 98.4), and it is hidden again on TUp.
        valueText.setText(String.format(Locale.ENGLISH, "%d", (int) toDisplayAltitude(isMetric, slider.value)));
        valueText.setVisibility(event == lxTBSlider.SliderEvent.TUp ? View.GONE : View.VISIBLE);
    }

    public final void setupRecordList() {
        // Row taps read the record from the adapter at the tapped position and forward it like
        // onSearchClick does.
        recordList.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                LogManager.FlightRecord item =    (LogManager.FlightRecord)    parent.getAdapter().getItem(pos);
                item.toString();
                if (callback != null)    callback.onRecordSelected(lxFlySetView.this, item);
            }
        });

        // The adapter receives the store's records once here; the text color and listener are set
        // before it is attached to the list.
        recordAdapter=new FlightLogAdapter(context, recordStore.getRecords());
        recordAdapter.setTextColor2(0xFFFFFFFF);

        recordAdapter.listener=  this  ;
        recordList.setAdapter(recordAdapter);
        // A zero divider height removes the list dividers.
        recordList.setDividerHeight(0);

    }


    /** 切换模式：自动显示/隐藏对应区域 */
    private void setMode(ViewMode mode) {
        // The tab buttons' selection and the page visibility follow the same mode, and the tip
        // line shows only on the drone page.
        this.viewMode = mode;
        this.droneBtn.setSel(   mode==ViewMode.Drone);
        this.checkBtn.setSel(   mode==ViewMode.Check);
        this.flyRecBtn.setSel(  mode ==ViewMode.FlyRec);


        this.droneScroll.setVisibility(this.viewMode ==ViewMode.Drone ?  View.VISIBLE:  View.GONE);
        this.checkView.setVisibility(this.viewMode == ViewMode.Check  ?    View.VISIBLE:  View.GONE);
        this.configScroll.setVisibility(this.viewMode == ViewMode.FlyRec  ?    View.VISIBLE:  View.GONE);
        this.tipText.setVisibility(this.viewMode != ViewMode.Drone ?    View.GONE:  View.VISIBLE);
    }

    /** 单位 */
    public final void applyUnit(boolean metric, boolean save) {
        // Called with save false from setLayoutParams to redraw with the new lineRatio, and with
        // save true when the user taps a unit.
        isMetric=metric;

        float lge=   lineRatio;
        // The two radius arrays are complementary: each button gets lineRatio on the entries the
        // other sets to 0.
        float []sz= new float[]{lge, lge,0,0,0,0,lge, lge};
        float []sz1= new float[]{0, 0,lge, lge,         lge, lge,0, 0};
        UiUtils.setRoundBackground( metric?  0xFF3EB2DB :0xFF404040,0,0,sz, metricText);
        UiUtils.setRoundBackground( !metric?  0xFF3EB2DB :0xFF404040,0,0,sz1, britishText);

        // Metric uses factor 1 and imperial uses 3.28; each slider receives the factor together
        // with its label and unit suffix for its detail text.
        float scl=distanceFactor(metric);

        String defPerTx=this.context.getString(R.string.lxFlySetView_DefPerTx);
        String str=distanceUnitSuffix(metric);
        altitudeSlider.   setDetailText( scl,
                this.context.getString(R.string.configure_AltitudeTx),
                defPerTx ,
                str );
        distanceSlider.setDetailText( scl,
                this.context.getString(R.string.configure_DistanceTx),
                defPerTx ,
                str );
        radiusSlider.    setDetailText( scl,
                this.context.getString(R.string.configure_RadiusTx),
                defPerTx ,
                str );
        returnSlider.setDetailText( scl,this.context.getString(R.string.configure_ReturnTx),
                defPerTx ,
                str );

        // commit writes synchronously, so readMetricPref sees the new unit right after a tap.
        if(save)
        {
            SharedPreferences.Editor e=prefs.edit();

            e.putBoolean(UNIT_KEY, this.isMetric);
            e.commit();
        }
        // The record list follows the same unit as the sliders.
        recordAdapter.setUseMetric(metric);

    }


    /**
     * The label comes from string resources, while distanceUnitSuffix returns fixed ASCII
     * suffixes.
     */
    public static String distanceUnitLabel( boolean useMetric,  Context con ) {
        return con.getString(  (useMetric ? R.string.unit_m : R.string.unit_ft));
    }
    public static String distanceUnitSuffix( boolean useMetric) {
        return useMetric ? "m" : "ft";
    }
    /**
     * Multiplies metres to get the display value; for example, 100 m shows as 328 ft.
     */
    public static float distanceFactor(boolean  useMetric) {
        return useMetric ? 1f : 3.28f;
    }
    /** 海拔换算（常用于海拔/高度显示） */
    public static float toDisplayAltitude(boolean  useMetric, float alt) {
        return alt * (useMetric ? 1f : 3.28f);
    }
    /** 速度单位标签（m/s；ft） */
    public static String speedUnitLabel( boolean useMetric,  Context con) {
        return con.getString( (useMetric ? R.string.unit_ms : R.string.unit_ft));
    }

    /** 不持有实例：从偏好读取单位（与 lxFlySetView 保存的键一致） */
    public static boolean readMetricPref( @NonNull Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(UNIT_KEY, true);
    }
    /**
     * The return slider is enabled only when reserved is set by the last sync as well as
     * requested.
     */
    public final void setSlidersEnabled(boolean en) {

        radiusSlider.setSliderEnable(en);

        distanceSlider.setSliderEnable(en);
        altitudeSlider.setSliderEnable(en);
        returnSlider.setSliderEnable(returnSlider.reserved && en);
    }
    public final void setNoviceState(boolean bNewMode)
    {
       // Changes only the button, slider values and flags, not noviceMode, so isGpsChanged then
       // reports the toggle as a pending change.
       this.noviceBtn.setSel(bNewMode);//按钮点亮

       this.setSlidersEnabled(!bNewMode);//滑块可用状态

       this.manualModeFlg=   !(bNewMode);

        // Turning novice on resets distance and altitude to defaults and clears their flags;
        // turning it off moves both to their max and sets the flags, which makes areSlidersEnabled
        // true.
        this.distanceSlider.setValue(bNewMode?distanceSlider.defaultValue:distanceSlider.maxValue);//距离默认值
        this.distanceSlider.flagCurrent=!(bNewMode);
        this.altitudeSlider.setValue(bNewMode?altitudeSlider.defaultValue:altitudeSlider.maxValue);//高度
        this.altitudeSlider.flagCurrent=!(bNewMode);

          // Radius and return height are reset to defaults only when entering novice mode; leaving
          // it keeps their current values.
          if(bNewMode){//半径, 返航高度
           this.radiusSlider.setValue(bNewMode?radiusSlider.defaultValue:radiusSlider.maxValue);

            this.radiusSlider.flagCurrent=!(bNewMode);

            this.returnSlider.setValue(bNewMode?returnSlider.defaultValue:returnSlider.maxValue);
            this.returnSlider.flagCurrent =!(bNewMode);
        }

    }

    public final void bindClickListeners() {

            // Tapping the backdrop hides the overlay, logs the final values and reports
            // hasPendingChanges to onNoviceToggled.
            mainView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(View.GONE);
                            String C="围栏 设置: 半径:%-4d 距离:%-4d 高度:%-4d 返航:%-4d  新手:%d  围栏关:%d   Zero:%d";
                AppLog.info(PREF_NAME,C,
                        (int)radiusSlider.value, (int)distanceSlider.value,
                        (int) altitudeSlider.value, (int)returnSlider.value,
                        noviceMode?1:0,
                        areSlidersEnabled()?1:0,
                        isManualOverride()?1:0
                );

                if (callback != null)   callback.onNoviceToggled(lxFlySetView.this, hasPendingChanges());
                }
            });

            // 屏蔽控制区触屏事件
            ctrlView.setOnClickListener(new OnClickListener() {  @Override public void onClick(View v) {}  });

            noviceBtn.setOnClickListener(  new OnClickListener()
            { @Override public void onClick(View v)
                {
                    // Toggles novice mode locally; nothing is sent to the callback until the panel
                    // is closed.
                    setNoviceState(!   (lxFlySetView.this.noviceBtn.getSel())  ) ;
                }
            });

            gpsBtn.setOnClickListener(new View.OnClickListener() {  public void onClick(View v)
                {
                    // The button does not flip itself; it reports the opposite of its current
                    // selection, and the shown state changes only through setGpsState.
                    boolean mode=!(  lxFlySetView.this.gpsBtn.getSel()    );
                    if (callback != null)            callback.onGpsToggled(lxFlySetView.this, mode);
                }
            });

            // --- 三个标签按钮切换 ---
            droneBtn.setOnClickListener (  new OnClickListener(){public void onClick(View v) { setMode(  ViewMode.Drone   ); } });
            checkBtn.setOnClickListener (  new OnClickListener() {public void onClick(View v) { setMode(   ViewMode.Check   ); } });
            flyRecBtn.setOnClickListener(  new OnClickListener() {public void onClick(View v) { setMode(   ViewMode.FlyRec  ); } });

            metricText.setOnClickListener(new OnClickListener() { @Override  public void onClick(View v)
            {
                // Unit taps apply and persist at once.
                applyUnit(true, true);
            }});
            britishText.setOnClickListener(new OnClickListener() {   @Override  public void onClick(View v)
            {
                applyUnit(false, true);
            }
            });
    }

    /** 控制模式标题: 括号部分缩小并变灰 */
    public final void updateCtrlModeTitle() {
        // The text from the first "(" to the end is drawn at 25 px in grey, and the part before it
        // keeps the TextView's own style.
        String title = context.getString(R.string.FlySetRcCtrlModeTiele);
        Spannable text = new SpannableStringBuilder(title);
        text.setSpan(new AbsoluteSizeSpan(25), title.indexOf("("), title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new ForegroundColorSpan(0xFF666666), title.indexOf("("), title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ctrlModeText.setText(text);
    }

    /**
     * Layout runs only when both width and height are explicit pixel sizes; MATCH_PARENT and
     * WRAP_CONTENT are negative and skip it. Sizes derive from height: everyRate is h/15 and rowH
     * is twice that. Example with 1920×1080: everyRate 72, rowH 144, margin 48, panel min(1536,
     * 1536) = 1536, which exceeds 0.7w = 1344, so the panel becomes 1344 + 48 = 1392 and each tab
     * is 464 wide.
     */
    @Override public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        int width = layoutParams.width;
        if (width >= 0) {
            int height = layoutParams.height;
            if (height >= 0) {
                float w = width;
                float h = height;
                float everyRate = h / 15f;
                float rowH = everyRate * 2f;
                float margin = rowH / 3f;
                float margin2 = margin * 2f;
                // 右侧面板宽度
                float panelW = Math.min(1900f * rowH / 190f + margin2, w * 0.8f);
                returnSlider.setHidLine(3);
                float maxPanelW = w * 0.7f;
                if (panelW > maxPanelW) {
                    panelW = maxPanelW + margin;
                    everyRate = rowH / 2f;
                    returnSlider.setHidLine(1);
                }
                // The three tab buttons share the top row equally; the pages start below it, and
                // the drone and check pages stop one everyRate above the bottom to leave room for
                // the tip line.
                float tabW = panelW / 3f;
                float contentH = h - rowH;
                float pageH = contentH - everyRate;
                float valueW = everyRate * 2f;
                float panelX = w - panelW;
                float tipY = h - everyRate;
                // The value bubble sits just left of the panel, vertically centered on the space
                // above the tip line.
                ViewFactory.setFrame(panelX - valueW * 1.2f, tipY / 2f, valueW, everyRate, valueText);
                UiUtils.setRoundBackground(0xFF1A1A1A, 2, 0xFFFFFFFF, 0.15f * everyRate, valueText);
                ViewFactory.setFrame(panelX + 1f, 0f, panelW, h, ctrlView);
                ViewFactory.setFrame(0f, rowH, panelW, pageH, droneScroll);
                ViewFactory.setFrame(0f, rowH, panelW, pageH, checkView);
                ViewFactory.setFrame(0f, rowH, panelW, contentH, configScroll);
                ViewFactory.setFrame(0f, 0f, tabW, rowH, droneBtn);
                ViewFactory.setFrame(tabW, 0f, tabW, rowH, checkBtn);
                ViewFactory.setFrame(tabW * 2f, 0f, tabW, rowH, flyRecBtn);
                float innerW = panelW - margin2;
                float unitBtnH = 125f * rowH / 190f;
                float unitBtnW = Math.min(unitBtnH * 4f, 430f * panelW / 1640f * 0.8f);
                // lineRatio must be set before the applyUnit call further down, which uses it for
                // the unit buttons' corner radii.
                lineRatio = unitBtnH * 0.2f;
                ViewFactory.setFrame(margin, tipY, innerW, everyRate, tipText);
                float tipTextSize = everyRate * 0.5f;
                tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
                ViewFactory.setFrame(margin, 0f, tabW, rowH, appUnitText);
                float unitRight = panelW - margin;
                float unitBtnY = (rowH - unitBtnH) / 2f + 0f;
                // The metric and British buttons sit side by side, ending one margin from the
                // panel's right edge and centered vertically in the first row.
                ViewFactory.setFrame(unitRight - unitBtnW * 2f, unitBtnY, unitBtnW, unitBtnH, metricText);
                ViewFactory.setFrame(unitRight - unitBtnW, unitBtnY, unitBtnW, unitBtnH, britishText);
                float rowY = rowH + 0f;
                ViewFactory.setFrame(margin, rowY, innerW, 1f, lineView);
                // The label column takes 310/1640 of the inner width, and the novice and GPS rows
                // reuse labelW and tipW so their columns line up.
                float labelW = 310f * innerW / 1640f;
                float tipW = innerW - labelW - rowH - margin;
                ViewFactory.setFrame(margin, rowY, labelW, rowH, noviceText);
                float tipX = margin + labelW;
                ViewFactory.setFrame(tipX, rowY, tipW, rowH, noviceTip);
                ViewFactory.setFrame(tipX + tipW, rowY, rowH, rowH, noviceBtn);
                // 滑块组
                rowY += rowH;
                ViewFactory.setFrame(margin, rowY, innerW, rowH, distanceSlider);
                rowY += rowH;
                ViewFactory.setFrame(margin, rowY, innerW, rowH, altitudeSlider);
                rowY += rowH;
                ViewFactory.setFrame(margin, rowY, innerW, rowH, returnSlider);
                rowY += rowH;
                ViewFactory.setFrame(margin, rowY, innerW, rowH, radiusSlider);
                rowY += rowH;
                ViewFactory.setFrame(margin, rowY, innerW, rowH, gpsView);
                ViewFactory.setFrame(0f, 0f, innerW, 1f, gpsLine);
                ViewFactory.setFrame(0f, 0f, labelW, rowH, gpsText);
                float gpsTipX = labelW + 0f;
                ViewFactory.setFrame(gpsTipX, 0f, tipW, rowH, gpsTip);
                ViewFactory.setFrame(gpsTipX + tipW, 0f, rowH, rowH, gpsBtn);
                // 控制模式
                float halfW = innerW * 0.5f;
                float modeW = halfW * 0.7f;
                float modeH = 0.64f * modeW;
                // The control-mode block starts one row below the GPS row and is four rows tall,
                // with mode 2 on the left half and mode 1 on the right.
                ViewFactory.setFrame(margin, rowY + rowH, innerW, rowH * 4f, ctrlModeView);
                ViewFactory.setFrame(0f, 0f, innerW, 1f, ctrlModeLine);
                ViewFactory.setFrame(0f, 0f, innerW, rowH, ctrlModeText);
                float modeX = (halfW - modeW) / 2f;
                ViewFactory.setFrame(modeX, rowH, modeW, modeH, ctrlMode2View);
                ViewFactory.setFrame(halfW + modeX, rowH, modeW, modeH, ctrlMode1View);
                ViewFactory.setFrame((panelW - panelW) / 2f, margin, panelW, (pageH - margin) * 0.94f, geoCheck);
                // Redraws the unit buttons with the new lineRatio without writing preferences.
                applyUnit(this.isMetric, false);//单位
                float titleSize = 0.25f * rowH;
                appUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                float smallSize = rowH * 0.2f;
                metricText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
                britishText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
                noviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                noviceTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
                gpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                gpsTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
                ctrlModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
                int pad = (int) margin;
                noviceTip.setPadding(pad, 0, 0, 0);
                gpsTip.setPadding(pad, 0, 0, 0);
                appUnitText.setPadding(0, 0, 0, 0);
                metricText.setPadding(0, 0, 0, 0);
                britishText.setPadding(0, 0, 0, 0);
                updateCtrlModeTitle();
                // 记录列表
                float colW = panelW / 4f;
                float firstColW = 0.12f * h * 1.2f * 0f;
                float dateW = 1.6f * colW;
                float headerH = 0.09f * h;
                ViewFactory.setFrame(margin, margin, dateW, headerH, dateText);
                float colX = margin + dateW;
                ViewFactory.setFrame(colX, margin, colW, headerH, distText);
                colX += colW;
                ViewFactory.setFrame(colX, margin, colW, headerH, heightText);
                colX += colW;
                ViewFactory.setFrame(colX, margin, colW, headerH, latText);
                colX += colW;
                ViewFactory.setFrame(colX, margin, colW, headerH, longText);
                float listW = colX + (colW + margin);
                float listY = margin + headerH;
                // The list starts below the header row and fills the rest of the log page height.
                ViewFactory.setFrame(0f, listY, listW, contentH - listY, recordList);
                float rowW = listW - margin2;
                recordAdapter.setDimensions(headerH, margin);
                float colRatio = colW / rowW;
                recordAdapter.setColumnWeights(firstColW / rowW, dateW / rowW, colRatio, colRatio, colRatio, colRatio);
                float headerTextSize = h * 0.03f;
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
                distText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
                heightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
                latText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
                longText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
            }
        }
    }

    /**
     * False while the novice button is selected; otherwise compares the truncated radius with the
     * snapshot.
     */
    public  boolean  isRadiusChanged() {
       return (  (this.isNoviceSelected() )
                ?  false    :  ( this.radiusValue(false) != (savedRadius) )    );
    }
     /**
      * False while the novice button is selected. The non-short-circuit | evaluates all three
      * getters, but the result is the same as with ||.
      */
     public  boolean  isDirty() {
        return (  (this.isNoviceSelected() )
                ? false :
                     ( (this.altitudeValue(false) != (savedAltitude))     )  |
                               ( (this.distanceValue(false) != (savedDistance) )   )  |
                               ( (this.returnValue(false) !=(savedReturn) )    )
               );
    }

    /**
     * Reflects the last slider touch or novice toggle; bindClickListeners only logs it.
     */
    public boolean isManualOverride() {
        return manualModeFlg;
    }

    /**
     * Reports the sliders' own isChanged flags for distance, altitude and return height; radius is
     * not included.
     */
    public  boolean  anySliderActive() {
    return    (this.distanceSlider.isChanged()) ||
              (this.altitudeSlider.isChanged()) ||
              (this.returnSlider.isChanged())   ;
    }

    public void onRecordingChanged(boolean isRecording) {
    }


    /**
     * Returns the unit last applied by applyUnit or read from preferences in initView.
     */
    public boolean getIsMetric()
    {
        return this.isMetric;
    }
}
