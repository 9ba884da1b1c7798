/*
 * Builds one horizontal slider row: a title label, a description label, a draggable thumb on a
 * rounded track with a filled progress bar, and a right-side control that is either an on/off icon
 * or a reset text. setLayoutParams stores an explicit size and calls layoutViews, which derives
 * every child frame from the height and width ratios and then re-applies the current value through
 * setValue. Touches are turned into a track-relative x, clamped, mapped into
 * minValue..getmaxLimtValue and passed to setValue, which places the thumb, its label and the
 * progress bar. Drags, icon toggles, resets and label taps are reported through SliderListener.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mjx.deercgo.R;

import java.util.Locale;

import unnamed.IconSpan;
import unnamed.UiUtils;
import unnamed.ViewFactory;
import unnamed.AppLog;

public class lxTBSlider extends FrameLayout
{
    public static final String TAG = "lxTBSlider";
    /**
     * Callback for every reported interaction; the event tells which control or drag phase caused
     * it.
     */
    public interface SliderListener {
        void onSliderEvent(lxTBSlider tBSlider, SliderEvent event);
    }

    /**
     * Nil means nothing to report; LBtn comes from the left text, OnOff from the icon, ReDef from
     * the reset text, and TDown, TMove and TUp from a drag that started on the thumb.
     */
    public enum SliderEvent { Nil,LBtn,OnOff,TDown,TMove,TUp,ReDef};

    public Context     context = null;
    public View        root= null;
    public FrameLayout mainView = null;
    public FrameLayout sliderView = null;
    public View        bgView = null;
    public View        qjView = null;
    public ImageView   thumbImg = null; //THumb
    public TextView     thumbText = null; //THumb
    public TextView    titleText = null; //指定类型
    public TextView    leftText = null;  //指定功能描述内容  ///slider hide txt
    public ImageView   rightImg = null; //开关图标
    public TextView     rightText = null; //重置 按钮
    public FrameLayout topLine= null;
    public FrameLayout bottomLine= null;
    public FrameLayout maxLine=null;
    public TextView  maxText=null;

    /**
     * When true, getmaxLimtValue extends past maxValue into the zone beyond the max line; setLge
     * sets it together with showInfinity.
     */
    public boolean scaled=false;
    public boolean reserved=false;
    /**
     * isChanged compares these two; resetChanged sets both to the same value.
     */
    public boolean flagCurrent=false;
    public boolean flagSaved=false;
    public SliderListener  listener=null;

    public float thumbRatio=0.7f;
    public float marginRatio=5.0f/100.0f;
    /**
     * layoutViews sizes the thumb diameter as viewHeight * trackRatio, and the bar height as
     * viewHeight * paddingRatio.
     */
    public float trackRatio=0.3f;
    public float leftRatio=37.0f/100.0f;
    /**
     * iconRatio, gapRatio and rightScale are the widths of the title, the description and the
     * right control as fractions of viewWidth; the track takes what is left.
     */
    public float iconRatio=31.0f/164.0f;
    public float gapRatio=45.0f/164.0f;
    public float rightScale =26.0f/164.0f;
    public float paddingRatio =12.0f/190.0f;
    /**
     * Geometry fields below are written by setLayoutParams and layoutViews and stay zero until an
     * explicit size arrives.
     */
    public float  viewWidth =0;
    public float  viewHeight =0;
    public float  trackWidth =0;
    public float  trackHeight =0;
    public float lineLength=0;
    public float  barHeight =0;
    public float  thumbSize  =0;
    public float  leftPad  =0;
    public float  rightPad=0;
    public float cornerRadius=0;
    public int hidLineMask=0;
    /**
     * Holds the last result of getmaxLimtValue.
     */
    public float cachedMax=100.0f;

    public float maxValue=100.0f;
    public float minValue=00.0f;
    public float defaultValue=00.0f;
    /**
     * Starts at 50 with the default range of 0 to 100.
     */
    public float value=(maxValue-minValue)/2.0f;
    public boolean    enabled=true;
    public boolean     dragging=false;
    public boolean onOff=true;
    public boolean showInfinity=false;
    /**
     * Multiplies values before they are shown as whole numbers in the thumb and description
     * labels.
     */
    public float unitScale =1;
    public int offIcon,onIcon;
    /**
     * Stays 1 until layoutViews computes lineLength / (trackWidth - thumbSize).
     */
    public float scaleFactor=1.0f;

    public static boolean isOnOff(lxTBSlider tBSlider){return tBSlider.onOff;}
    /**
     * Maps a touch x in track space to a value, using the measured widths of thumbImg and bgView.
     * Example: track 378 and thumb 57 give a travel of 321; x 160.5 is 0.5 of it, so with min 0
     * and a limit of 112.3 the value is about 56.1, stored as 56.
     */
    private  void setOfsetX(float x){

        float startX = 0.0f;
        float endX =0.0f;
        float thumbSize=thumbImg.getWidth();
        float TrackWidth=bgView.getWidth();
        float lineLen=TrackWidth-thumbSize;
        {
            startX = 0.0f;
            endX =lineLen;
        }
        // Clamps the touch to the ends of the thumb travel.
        if(x<=startX)x=startX;
        else if(x>=endX)x=endX;
        float percent =(x-startX)/(endX-startX);
        // Scales to the extended limit rather than maxValue, so dragging to the far end reaches
        // the area past the max line when scaled is set.
        percent = minValue +percent*(getmaxLimtValue()-minValue);
        setValue(percent);
        return ;
    }

    private  void setValueText(float v)
    {
        // The infinity sign appears only with showInfinity and a value above maxValue; otherwise v
        // * unitScale is truncated, e.g. 56 with unitScale 0.1 shows "5".
        if(showInfinity&&v>maxValue)thumbText.setText("∞");
        else thumbText.setText(String.format(Locale.ENGLISH, "%d",(int)(v*unitScale)));
    }
    /**
     * Switches the right control to icon mode and shows the icon for the current onOff state.
     */
    public void setIcons(int offIcon, int onIcon)
    {
        this.offIcon=offIcon;
        this.onIcon=onIcon;
        rightText.setVisibility(GONE);
        rightImg.setVisibility(VISIBLE);
        updateIcon(onOff);
    }
    /**
     * Switches the right control to text mode; that text resets to defaultValue when tapped.
     */
    public void showText(String txt)
    {
        rightImg.setVisibility(GONE);
        rightText.setVisibility(VISIBLE);
        rightText.setText(txt);
    }

    /**
     * Since setValue stores whole numbers, this is true only when the value is within 0.1 of the
     * default.
     */
    public boolean isNearDefault() {
        return (Math.abs((defaultValue - value)) < 0.1f);
    }

    public boolean isChanged() {
        return flagCurrent!=flagSaved;
    }

    public boolean isSliderEnabled() {
        return enabled;
    }

    public boolean getOnOff() {
        return onOff;
    }
    /**
     * Uses maxValue, not the extended limit, so a value of 112 in a 0 to 100 range gives 1.12.
     */
    public float getPercent() {
        return (value-minValue)/(maxValue-minValue);
    }

    public float getValue() {
        return value;
    }
    // Upper value the thumb can reach; scaled down when the track reserves space past the max line
    public float getmaxLimtValue() {
        // Before layout lineLength is 0, so the limit is plain maxValue.
        if(lineLength<=0)return maxValue;
        // After layout, scaleFactor is lineLength / (trackWidth - thumbSize), between 0 and 1, so
        // dividing raises the limit. Example: maxValue 100 with scaleFactor 0.89 gives about 112.
        float limtLIne=scaled?maxValue/scaleFactor:maxValue;
        cachedMax=limtLIne;
        return cachedMax;
    }

    public lxTBSlider(@NonNull Context context)
    {
        super(context);//Constructor
        initViews(context);
    }

    public lxTBSlider(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);//Constructor from XML
        initViews(context);
    }

    public lxTBSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);//Constructor from XML with style
        initViews(context);
    }
    /**
     * Ties the infinity label to the extended range, so values past maxValue can appear only when
     * they display as the infinity sign.
     */
    public void setLge(boolean abl)
    {
        showInfinity=abl;
        scaled=abl;
    }
    /**
     * Inflates the row into this view, looks up each child by id and wires the three click
     * handlers; every constructor calls it.
     */
    public final void initViews(Context context1)
    {
        this.context = context1;
        root= LayoutInflater.from(context1).inflate(R.layout.lx_tb_slder, this, true);
        mainView = root.findViewById(R.id.lxTBSliderMainView);
        sliderView = root.findViewById(R.id.lxTBSliderView);
        bgView=root.findViewById(R.id.lxTBSliderViewBg);
        qjView=root.findViewById(R.id.lxTBSliderViewQj);
        thumbImg = root.findViewById(R.id.lxTBSliderViewThImg);
        thumbText = root.findViewById(R.id.lxTBSliderViewThText);
        titleText= root.findViewById(R.id.lxTBSliderViewTitleText);
        leftText = root.findViewById(R.id.lxTBSliderViewLText);
        rightImg = root.findViewById(R.id.lxTBSliderViewRimg);
        rightText= root.findViewById(R.id.lxTBSliderViewRText);
        topLine = root.findViewById(R.id.lxTBSliderViewTLine);
        bottomLine = root.findViewById(R.id.lxTBSliderViewBLine);
        maxLine = root.findViewById(R.id.lxTBSliderViewMaxLine);
        maxText=root.findViewById(R.id.lxTBSliderViewMaxText);
        maxText.setVisibility(GONE);
        rightImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon flips onOff and updates its image before the listener hears OnOff.
                setOnOff(!isOnOff(lxTBSlider.this));
                if(listener!=null)listener.onSliderEvent(lxTBSlider.this,SliderEvent.OnOff);
            }
        });

        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled slider ignores reset taps; setValue still clamps the default into
                // range.
                if(enabled) {
                    setValue(defaultValue);
                    if(listener!=null)listener.onSliderEvent(lxTBSlider.this,SliderEvent.ReDef);
                }
            }
        });
        leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description tap is reported whether or not the slider is enabled.
                if(listener!=null)listener.onSliderEvent(lxTBSlider.this,SliderEvent.LBtn);
            }
        });
        // Mask 1 shows the top line and hides the bottom one.
        setHidLine(1);
    }

    public void setMaxLineVisible(boolean ml)
    {
        maxLine.setVisibility(ml?VISIBLE:GONE);
    }

    public void setMaxTextVisible(boolean ml)
    {
        maxText.setVisibility(ml?VISIBLE:GONE);
    }
    public final void updateIcon(boolean abl)
    {
        // Before setIcons both ids are 0.
        rightImg.setImageResource(abl?onIcon:offIcon);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int layoutWidth = params.width;
        int layoutHeight = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so those sizes store nothing and
        // skip layout.
        if(layoutWidth<0||layoutHeight<0)return;
        viewWidth=layoutWidth;
        viewHeight=layoutHeight;
        layoutViews();
    }

    public void resetChanged(boolean selected)
    {
        flagCurrent=selected;
        flagSaved=selected;
    }

    /**
     * Dims the whole row to 30% alpha; setSliderEnable below dims only the track and reset text.
     * Both set enabled, which gates dragging and reset.
     */
    public void setEnable(boolean abl)//draw alpha
    {
        enabled=abl;
        setAlpha(enabled?1.0f:0.3f);
        setClickable(enabled);
        rightImg.setClickable(enabled);
    }
    public void setSliderEnable(boolean abll)
    {
        enabled=abll;
        sliderView.setAlpha(enabled?1.0f:0.3f);
        rightText.setAlpha(enabled?1.0f:0.3f);
        setClickable(enabled);
        rightImg.setClickable(enabled);
    }
    public  void setRtextScl(float scl)
    {
        rightScale =scl;
        layoutViews();
    }
    /**
     * Stores the ratios without calling layoutViews.
     */
    public void setRatios(float thumbWR,float marginWR,float trackHR,float leftWR){
        thumbRatio=thumbWR;
        marginRatio=marginWR;
        trackRatio=trackHR;
        leftRatio=leftWR;
    }

    // Bit 1 shows the top line, bit 2 the bottom line
    public void setHidLine(int line)
    {
        hidLineMask=line;
        topLine.setVisibility((hidLineMask&1)==1?VISIBLE:GONE);
        bottomLine.setVisibility((hidLineMask&2)==2?VISIBLE:GONE);
    }

    public void setVTxtHidden(boolean flag)
    {
        thumbText.setVisibility(flag?GONE:VISIBLE);
    }

    /**
     * Sets the description and right-control widths, then lays the row out again.
     */
    public void setScales(float scale1, float scale2){
        gapRatio=scale1;
        rightScale =scale2;
        layoutViews();
    }

    public void setRange(float maxV,float minV,float defV)
    {
        // Accepts the bounds in either order, e.g. setRange(10, 50, 20) gives min 10 and max 50.
        maxValue=Math.max(maxV,minV);
        minValue=Math.min(maxV,minV);
        defaultValue=defV;
        // The default is not clamped here; setValue clamps the stored value.
        value=defV;
        setValue(defV);
    }

    public void setOnOff(boolean flag) {
        onOff=flag;
        updateIcon(onOff);
    }

    /**
     * Values above maxValue jump straight to the extended limit, e.g. 105 becomes 112 with a limit
     * of 112.3, where setValue alone would give 100.
     */
    public void setValueLimt(float v) {
        float maxVl = getmaxLimtValue();
        if(v>maxValue)setValue(maxVl);
        else setValue(v);
    }

    public void setValue(float v)
    {
        float maxVl = getmaxLimtValue();
        // Values at or below min become min, values between maxValue and the limit snap down to
        // maxValue, and values at or above the limit become the limit, so the zone between them is
        // never a resting value.
        float vl=(v<=minValue)?minValue:(v>maxValue&&v<maxVl)?maxValue:(v>=maxVl)?maxVl:v;
        AppLog.info(TAG, "setValue: limtmax:%.2f   MaxValue:%.2f   vl:%.2f    tmpvl:%.2f", maxVl, maxValue, vl, v);
        // Truncates to a whole number, e.g. 112.3 becomes 112.
        value=(int)vl;
        float LineStartX=0;
        float LineEndX=trackWidth-thumbSize;
        // Places the thumb proportionally over a travel of trackWidth - thumbSize with the limit
        // as full scale; with travel 321, limit 112.3 and value 100, x is about 285.8.
        float thx=LineStartX+((LineEndX-LineStartX)/(maxVl-minValue))*(value-minValue);

        thumbImg.setX(thx);
        // Centers the label, 3 * thumbSize wide, on the thumb center, shifted by leftPad +
        // rightPad, the left edge that layoutViews gives sliderView.
        thumbText.setX(thx+leftPad+rightPad-thumbSize*1.5f+thumbSize/2);
        // The progress bar ends at the thumb center.
        ViewFactory.setFrame(0, (trackHeight-barHeight)/2.0f, thx+thumbSize/2, barHeight, qjView);//Draw progress line
        setValueText(value);
        // The reset text gets the blue outline when the value is within 0.05 of the default.
        setRoundBg(Math.abs((defaultValue-value))<0.05,rightText);
    }


    public final void setRoundBg(boolean flag,View v){
        // The border is blue when flag is set and white otherwise, with corners of half
        // cornerRadius.
        UiUtils.setRoundBackground(Color.TRANSPARENT, 2, flag?0xff3eb2db:Color.WHITE, cornerRadius * 0.5f, v);
    }
    /**
     * Derives all frames from viewWidth and viewHeight, so it must run after setLayoutParams and
     * again after any ratio change that should take effect.
     */
    public final void layoutViews() {



        if (viewWidth <= 0 || viewHeight <= 0) return;
        // Example: a 1000 x 190 view gives a thumb of 57, a bar of 12, a title width of about 189,
        // a description width of about 274 and a right width of about 159.
        float thumbSizeX = viewHeight * trackRatio;
        float TrackHeightX = viewHeight * paddingRatio;
        float leftLableWidth = viewWidth * iconRatio;
        float gapWidthX = viewWidth * gapRatio;
        float rightlableWidth = viewWidth * rightScale;

        // With that example the track keeps about 378 of the width.
        float RemineWidth = viewWidth - leftLableWidth - gapWidthX - rightlableWidth;
        float barHeiX = TrackHeightX;
        // Equals 100 at a height of 190; it also sets the height of the reset text.
        float cornerX=100.0f*viewHeight/190.0f;
        leftPad = leftLableWidth;
        thumbSize = thumbSizeX;
        trackWidth = RemineWidth;
        trackHeight = viewHeight;
        // Leaves three bar heights at the end of the thumb travel for the max marker. With the
        // example above, lineLength is about 285 and scaleFactor about 0.89.
        lineLength=trackWidth-thumbSize-(barHeiX*3);
        barHeight = barHeiX;
        rightPad = gapWidthX;
        cornerRadius=cornerX;
        // With the example, min(350, 158.5) * 0.9 gives a reset text about 143 wide.
        float textWidthX=Math.min(cornerRadius*3.5f,rightlableWidth)*0.9f;
        scaleFactor=lineLength/(trackWidth-thumbSize);
        // Height of the max marker, 80% of the thumb.
        float marX = thumbSize * 0.8f;
        {
            ViewFactory.setFrame(0, 0, viewWidth, 1, topLine);
            ViewFactory.setFrame(0, viewHeight - 1, viewWidth, 1, bottomLine);
            ViewFactory.setFrame(0, 0, viewWidth, viewHeight, mainView);

            // The track starts after the title and description, so touch x is measured from this
            // left edge.
            ViewFactory.setFrame(leftPad + gapWidthX, 0, trackWidth, viewHeight, sliderView);
            ViewFactory.setFrame(0, (viewHeight - barHeight) / 2, trackWidth, barHeight, bgView);
            ViewFactory.setFrame(0, (viewHeight - barHeight) / 2, trackWidth, barHeight, qjView);

            // The max marker sits 1.5 bar heights past lineLength, about 303 in the example.
            ViewFactory.setFrame(lineLength + barHeight * 1.5f, (viewHeight - marX) / 2, barHeight, marX, maxLine);

            ViewFactory.setFrame(0, (viewHeight - thumbSize) / 2, thumbSize, thumbSize, thumbImg);
            ViewFactory.setFrame(0, viewHeight - thumbSize * 1.2f, thumbSize * 3, thumbSize, thumbText);
            ViewFactory.setFrame(trackWidth - thumbSize, viewHeight - thumbSize * 1.2f, thumbSize, thumbSize, maxText);

            ViewFactory.setFrame(0, 0, leftLableWidth, viewHeight, titleText);
            ViewFactory.setFrame(leftLableWidth, 0, gapWidthX, viewHeight, leftText);

            // The icon and reset text share the right area; setIcons and showText keep only one
            // visible.
            ViewFactory.setFrame(viewWidth - rightlableWidth, 0, rightlableWidth, viewHeight, rightImg);

            ViewFactory.setFrame(viewWidth - textWidthX, (viewHeight - cornerRadius) / 2.0f, textWidthX, cornerRadius, rightText);

            float thumb_txtSize=0.7f*thumbSize;
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.25f*viewHeight);
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.2f*viewHeight);
            thumbText.setTextSize(TypedValue.COMPLEX_UNIT_PX,thumb_txtSize);
            maxText.setTextSize(TypedValue.COMPLEX_UNIT_PX,thumb_txtSize);
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.2f*viewHeight);
            int txtpadx=(int)(viewHeight*0.08f);
            rightText.setPadding(txtpadx,0,txtpadx,0);
            leftText.setPadding(txtpadx,0,txtpadx,0);//设置边距 和 文字大小
            {
                UiUtils.setRoundBackground(Color.WHITE, 0, 0, thumbSize / 2, thumbImg);
                UiUtils.setRoundBackground(0xffb6b6b6, 0, 0, barHeight / 2, bgView);
                UiUtils.setRoundBackground(0xff3eb2db, 0, 0, barHeight / 2, qjView);
                UiUtils.setRoundBackground(0xffb6b6b6, 0, 0, barHeight / 2, maxLine);
                UiUtils.setTextColors(context, rightText, Color.WHITE, 0xff3eb2db);
            }
            // Re-applies the current value so the thumb, label and progress bar follow the new
            // track size.
            setValue(value);
        }
    }


    /**
     * Reads the current range and default, so it belongs after setRange; with name "Speed",
     * default 50, range 0 to 100 and unit "%", it shows "Speed 50%\n(0~100%)".
     */
    public void setDetailText(float unit, String itemTxt,String stName,String unitTxt){
        unitScale =unit;
        setValueText(value);
        titleText.setText(itemTxt);
        String hideTxt=String.format(Locale.ENGLISH,"%s %d%s\n(%d~%d%s)",stName,(int)(defaultValue*unitScale),unitTxt
                ,(int)(minValue*unitScale),(int)(maxValue*unitScale),unitTxt);
        leftText.setText(hideTxt);
    }

    /**
     * Same as setDetailText but shows only the lower bound, e.g. "(≥0%)".
     */
    public void setMinDetailText(float unit, String itemTxt,String stName,String unitTxt){
        unitScale =unit;
        setValueText(value);
        titleText.setText(itemTxt);
        String hideTxt=String.format(Locale.ENGLISH,"%s %d%s\n(≥%d%s)",stName,(int)(defaultValue*unitScale),unitTxt
                ,(int)(minValue*unitScale),unitTxt);
        leftText.setText(hideTxt);
    }

    /**
     * Null name or unit text becomes empty; with thapInfo, the trailing "*" is drawn as the help
     * icon by a span over the last character.
     */
    public void setRangeText(float unit, String stName, String unitTxt,boolean thapInfo){
        unitScale =unit;
        setValueText(value);
        if(!thapInfo) {
            String hideTxt = String.format(Locale.ENGLISH, "%s(%d~%d%s)",
                    (stName != null ? stName : ""), (int) (minValue * unitScale), (int) (maxValue * unitScale),
                    (unitTxt != null ? unitTxt : ""));
            leftText.setText(hideTxt);
        }else{
            String hideTxt = String.format(Locale.ENGLISH, "%s(%d~%d%s) *",
                    (stName != null ? stName : ""), (int) (minValue * unitScale), (int) (maxValue * unitScale),
                    (unitTxt != null ? unitTxt : ""));
            IconSpan imageSpan = new IconSpan(context, R.mipmap.carmersethelp_nor);
            SpannableString imgSpan = new SpannableString(hideTxt);
            imgSpan.setSpan(imageSpan, hideTxt.length() - 1, hideTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            leftText.setText(imgSpan);
        }
    }


    @Override

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning false for a disabled slider means the rest of the gesture is not delivered
        // here.
        if (!enabled)
        return false;
        SliderEvent ev=SliderEvent.Nil;
        // Shifts x into the track's space, the same space as the thumb's x.
        float posX = event.getX() - sliderView.getLeft();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                 {
                     float coverw = thumbImg.getWidth();
                     float tracww = bgView.getWidth();
                     float px = thumbImg.getX() + coverw / 2f;
                     dragging = false;
                     // A drag starts only within 1.5 thumb widths of the thumb center; with center
                     // 314 and width 57 that is between 228.5 and 399.5, so taps elsewhere do not
                     // move the value.
                     if (posX > px - coverw * 1.5f && posX < px + coverw * 1.5f)
                        dragging = true;
                     getParent().requestDisallowInterceptTouchEvent(dragging);//!!! 这句决定能不能连续拖动(不会被父容器拦截)
                     ev=SliderEvent.TDown;
                 }
                 break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                // Gestures that began off the thumb are consumed without changing the value or
                // notifying.
                if (!dragging)
                    return true;
                    // The release or cancel point is applied as the final value before the parent
                    // may intercept again.
                    setOfsetX(posX);
                    getParent().requestDisallowInterceptTouchEvent(false);
                ev=SliderEvent.TUp;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!dragging)
                return true;
                setOfsetX(posX);
                ev=SliderEvent.TMove;
                }
                break;
        }
        // Only gestures that started on the thumb are reported.
        if(listener!=null&&dragging&&ev!=SliderEvent.Nil)listener.onSliderEvent(this,ev);
        return true;

    }
}
