/*
 * Draws a slider with 13 tick marks, every third one labelled 100, 200, 400, 800 and 1600, plus a
 * value box on the right. A touch is mapped to one of five label bands, and the selected label
 * gets a dot above it. Tapping the value box clears the selection to -1. setLayoutParams or
 * layoutParts must run before touches map correctly, since the spacing fields stay 0 until then. A
 * selection change goes through setValue, and updateIndex also notifies the listener.
 */
package com.velneRia;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxIosSliderView extends FrameLayout implements View.OnClickListener{

    public final static String TAG = "lxIosSliderView";
    public Context context = null;

    public List<View> tickViews = new ArrayList<>();
    public List<TextView> labelViews = new ArrayList<>();
    public View indicatorView = null;
    public TextView valueText = null;
    /**
     * Called on every touch event and value box tap when bNotice is set, even if the index did not
     * change.
     */
    public OnIndexChangeListener listener = null;
    @Override
    public void onClick(View view) {
        if(view == valueText){
            // A tap on the value box sets the index to -1, which hides the dot and turns the box
            // background blue.
            updateIndex(-1, TouchAction.Click, true);
        }
    }

    public final void init(Context context) {
        this.context = context;

        tickViews.clear();
        labelViews.clear();
        // Tick i is a main tick when i%3 is 0, so ticks 0, 3, 6, 9 and 12 get labels 2^(i/3)*100,
        // i.e. 100 to 1600, and label k belongs to tick 3k.
        for(int i=0; i<13; ++i){
            tickViews.add(ViewFactory.addFrameLayout(this.context, this, 0xFF666666));
            if((i%eTickCnt) == 0) {
                int v = (int) Math.pow(2, (float)i/eTickCnt) * eBaseCnt;
                labelViews.add(ViewFactory.addTextView(this.context, this, v+"", 0xFFFFFFFF, 0, null));
            }
        }
        indicatorView = ViewFactory.addFrameLayout(this.context, this, 0xFF666666);
        valueText = ViewFactory.addTextView(this.context, this, null, 0xFFFFFFFF, 0, this);
        UiUtils.setTextColors(this.context, valueText, 0xFFFFFFFF, 0xFF666666);
    }

    final int eBaseCnt = 100;
    final int eTickCnt = 3;
    public float layoutWidth = 0, layoutHeight = 0;//组合控件总体尺寸
    public float controlWidth = 0;         //容许用户拖动刻度线区域宽度
    public float indicatorWH = 0, indicatorY = 0;     //指示圆点宽高，Y坐标
    public float unitValue = 0;            //相邻刻度间距
    public float tickSpacing = 0;          //相邻数值标签间距
    public float fHeight = 0;              //数值文本框高度

    /**
     * -1 means nothing is selected; otherwise it is a label index from 0 to 4.
     */
    public int index = -1;
    public int getIndex() { return index; }
    /**
     * Clamps to -1 or to the last label, e.g. -5 becomes -1 and 7 becomes 4, then moves the dot
     * and changes the value box colour; it never notifies.
     */
    private void setValue(int idx) {
        if(idx < 0) {
            idx  = -1;
        } else if(idx >= labelViews.size()) {
            idx = labelViews.size()-1;
        }

        index = idx;
        if(index < 0) {
            indicatorView.setVisibility(GONE);
            UiUtils.setRoundBackground(0xFF3EB2DB, 0, 0, fHeight*0.2f, valueText);
            return;
        }

        indicatorView.setVisibility(VISIBLE);
        UiUtils.setRoundBackground(0xFF333333, 0, 0, fHeight*0.2f, valueText);
        //更新指示器圆点
        ViewFactory.setFrame( 1.5f*unitValue + index*3*unitValue - indicatorWH/2.0f, indicatorY, indicatorWH, indicatorWH, indicatorView);
        UiUtils.setRoundBackground(0xFF666666, 0, 0, indicatorWH/2.0f, indicatorView);
    }

    public boolean enable = true;
    public boolean touching = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // When disabled it still returns true, so touches are swallowed and not passed on.
        if(!enable) { return true; }

        float ptX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // tickSpacing is controlWidth/5, so x is cut into five bands for indexes 0 to 4. A
                // touch over the value box gives 5 or more, which updateIndex clamps to 4.
                updateIndex((int)(ptX/tickSpacing),  TouchAction.TouchDown, true);
                // This stops a scrolling parent from taking over the drag after the first touch.
                getParent().requestDisallowInterceptTouchEvent(true); //禁止父View拦截手势
                break;
            case MotionEvent.ACTION_MOVE:
                updateIndex((int)(ptX/tickSpacing),  TouchAction.TouchMove, true);
                break;
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
                updateIndex((int)(ptX/tickSpacing),  TouchAction.TouchUp, true);
                break;
        }
        return true;
    }

    public final void updateIndex(int idx, TouchAction action, boolean bNotice ) {
        // Only the upper bound is clamped here. A negative index reaches setValue and becomes -1,
        // and setValue is skipped when the index is unchanged.
        if(idx >= labelViews.size()) { idx = labelViews.size()-1; }
        if(idx != index){//更新数值
            setValue(idx);
        }
        if(listener != null && bNotice) { listener.onIndexChanged(lxIosSliderView.this,  action); }
    }

    //设置当前值获取值
    public int getCurValue() {
        // Index -1 gives 0, because (int)Math.pow(2,-1) is (int)0.5, which is 0. Index 4 gives
        // 1600.
        return (int) Math.pow(2, index) * eBaseCnt; }
    /**
     * Picks the last index whose computed value is at or below newValue. A value at or below
     * the first gives 0, never -1. The listener is not notified.
     */
    public void setCurValue(int newValue) {
        int curIdx = 0;
        for(int i=0; i<labelViews.size(); ++i) {
            if(newValue >= (int) Math.pow(2, i) * eBaseCnt){
                curIdx = i;
                continue;
            }
            break;
        }
        setValue(curIdx);
    }

    public void setIndex(int idx) {
        setValue(idx);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        int width = params.width;
        int height = params.height;
        if(width < 0 || height < 0) { return; }
        layoutWidth = width;
        layoutHeight = height;
        layoutParts(layoutWidth,  layoutHeight);
    }

    public final void layoutParts(float width, float height) {
        if(width <= 0 || height <= 0) { return; }

        // Example with width 590 and height 100: the box is 70 tall and about 185 wide,
        // controlWidth is about 405, unitValue is 27 and tickSpacing is 81, which is three units.
        fHeight = height*0.7f;
        float valueWidth = width*0.31355932f;
        controlWidth = width - valueWidth;
        unitValue = controlWidth/15;    //容许用户拖动刻度线区域宽度/15
        tickSpacing = controlWidth/5;   //用户拖动刻度线区域宽度/5

        float tickLen = height/3;
        indicatorWH = tickLen/2;
        float tickWidth =  indicatorWH*0.31578946f;
        float connectLineYOffset = height*0.58f;//刻度线和数值标签连接处Y线坐标偏移
        // With the same numbers, tickLen is about 33.3, the dot is about 16.7, the baseline is at
        // 58, and the dot top is about 58-38.7-16.7 = 2.7.
        indicatorY =  connectLineYOffset - 1.16f*tickLen  - indicatorWH;

        ViewFactory.setFrame(controlWidth, (height-fHeight)/2,
                valueWidth, fHeight, valueText);            //数值
        UiUtils.setRoundBackground(0xFF3EB2DB, 0, 0, fHeight*0.2f, valueText);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fHeight*0.4f);
        // Mixed sizes are applied only here, so text set later through setRText stays at one size
        // until the next layout.
        updateValueTextSize((int)(fHeight*0.4f));

        for(int i=0; i<tickViews.size(); ++i) {
            View tickView = tickViews.get(i);                       //刻度线
            boolean bMainTick = i%eTickCnt==0;
            float tickH = bMainTick?tickLen:tickLen/2;

            ViewFactory.setFrame(unitValue*1.5f + unitValue*i-tickWidth/2,
                    connectLineYOffset-tickH,
                    tickWidth, tickH, tickView);
            UiUtils.setRoundBackground(0xFF666666, 0, 0, tickWidth/2, tickView);
            if(bMainTick) {
                TextView labelView = labelViews.get(i/eTickCnt);    //显示数值
                // Each label is one tickSpacing wide and centred on its main tick, e.g. label 4 is
                // centred at 40.5+4*81 = 364.5, which is the position of tick 12.
                ViewFactory.setFrame(unitValue*1.5f + (float)i/eTickCnt*tickSpacing-tickSpacing/2,
                        connectLineYOffset, tickSpacing, tickLen,
                        labelView);

                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3*0.65f);
            }
        }

        // The dot position depends on unitValue, so it is placed again with the new sizes.
        setValue(index);
    }

    // Shrinks the part of the value text from "(" on
    public final void updateValueTextSize(int nBigFontSize) {
        // Example: a big size of 28 gives a small size of 16. Text without "(" is left as it is.
        int nSmallFontSize = (int)(nBigFontSize*0.6f);
        String str = valueText.getText().toString();

        int subPos = -1;
        if(str != null) {
            subPos = str.indexOf("(");
        }
        if(subPos < 0) { return; }
        SpannableStringBuilder ssbText = new SpannableStringBuilder(str);
        AbsoluteSizeSpan largeSpan = new AbsoluteSizeSpan(nBigFontSize);
        ssbText.setSpan(largeSpan, 0, subPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(nSmallFontSize);
        ssbText.setSpan(smallSpan, subPos, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        valueText.setText(ssbText);
    }

    public void setEnable(boolean newEnable) {
        enable = newEnable;
        valueText.setEnabled(newEnable);
        // With the listener removed, a disabled value box cannot clear the selection, and the
        // whole view fades to 0.3 alpha.
        valueText.setOnClickListener(newEnable?this:null);
        valueText.setClickable(newEnable);
        valueText.setFocusable(newEnable);
        setAlpha(newEnable?1.0f:0.3f);
    }

    public void setRText(String text) {
        valueText.setText(text);
    }

    public lxIosSliderView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxIosSliderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxIosSliderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
