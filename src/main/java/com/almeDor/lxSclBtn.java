/*
 * Implements a three-segment stepper: add, reset and subtract image buttons sit side by side with
 * a number drawn over the top of the control. The state is `percent`, clamped to 0–1. Add and
 * subtract move it by 0.1, reset sets it to 0, and setValue clamps it and shows percentToValue of
 * it, rounded down. setRange changes the bounds and redisplays the same percent. After every
 * button click the listener receives Click.
 */
package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mjx.deercgo.R;

import java.util.Locale;

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxSclBtn extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "lxSclBtn";

    public Context context = null;
    public lxImg  addButton    = null;
    public lxImg  subButton   = null;
    public lxImg  resetButton = null;
    public TextView  valueText     = null;

    public SclListener listener = null;

    public float textSize      = 0 ;
    public float segmentWidth  = 0 ;
    /**
     * With the default range of 1 to 5.9, percentToValue gives 1 at percent 0 and 50 at percent 1.
     */
    public float maxValue      = 1.9f + 4f;
    public float minValue      = 1;
    public float percent   = 0 ;
    public boolean enabled = true ;

    public lxSclBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxSclBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxSclBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init( Context context ) {
        this.context = context;
        addButton   = ViewFactory.addImageButton(this.context, this, false, R.mipmap.ic_sld_add_nor, R.mipmap.ic_sld_add_sel, this);
        subButton   = ViewFactory.addImageButton(this.context, this, false, R.mipmap.ic_sld_sub_nor, R.mipmap.ic_sld_sub_sel, this);
        resetButton = ViewFactory.addImageButton(this.context, this, false, R.mipmap.ic_sld_reset_nor, R.mipmap.ic_sld_reset_sel, this);
        valueText   = ViewFactory.addTextView(this.context, this, null, 0x80FFFFFF, 0, null);
    }

    /**
     * Inverse of percentToValue without clamping: 50 becomes 1 + 49/10 = 5.9 and maps to 1, and 1
     * maps to 0.
     */
    public float valueToPercent(float value) {
        float min = minValue;
        value = 1 + ( value - 1 ) / 10f;
        return (value - min) / ((maxValue) - min);
    }

    public boolean isEnable() {
        return enabled;
    }

    // minValue 取两者较小值，maxValue 取较大值
    public void setRange(float first, float second) {
        minValue = Math.min(first, second);
        maxValue = Math.max(first, second);
        setValue(percent);
    }

    public float percentToValue( float percen ) {
        // For percent 0.5 with the default range: 0.5 × 4.9 + 1 = 3.45, and 1 + 2.45 × 10 = 25.5.
        percen = percen <= 0 ? 0 : percen >= 1 ? 1 : percen;
        return 1 + ((percen * (maxValue - minValue) + minValue) - 1) * 10f;
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Returns the unscaled point in the range, not the displayed number: at percent 0.5 this is
     * 3.45, while the label shows 25.
     */
    public float getValue() {
        return percent  * (maxValue - minValue) + minValue;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (v == addButton) {
            // Steps past the ends are clamped by setValue. Click is still reported when the value
            // does not change.
            setValue(percent + 0.1f);
        } else if (v == resetButton) {
            setValue(0);
        } else if (v == subButton){
            setValue(percent - 0.1f);
        }
        if (listener != null) {
            listener.onEvent(lxSclBtn.this, SclAction.Click);
        }
    }

    public void setEnable(boolean isE) {
        enabled = isE;
        setAlpha( enabled ? 1 : 0.3f );
        setClickable( enabled );
        // Each button is switched separately, so the three buttons follow the enabled state
        // together.
        addButton.setClickable(enabled);
        subButton.setClickable(enabled);
        resetButton.setClickable(enabled);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) {
            return;
        }
        float widt = params.width;
        float hith = params.height;
        // For a 300×109 control: each button is 100 wide, textSize is about 41, and the label band
        // is 41 tall at the top, about 279.5 wide, with a font of about 26.7 px.
        segmentWidth = widt / 3;
        textSize = hith * 0.3761468f;
        ViewFactory.setFrame(0               , 0, segmentWidth, hith, addButton);
        ViewFactory.setFrame(segmentWidth * 1, 0, segmentWidth, hith, resetButton);
        ViewFactory.setFrame(segmentWidth * 2, 0, segmentWidth, hith, subButton);
        ViewFactory.setFrame(0                           , 0, widt - (textSize / 2), textSize, valueText);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.65f);
        // Redisplays the current percent.
        setValue(percent);
    }

    public void setValue(float percen) {
        percen = percen <= 0 ? 0 : percen >= 1 ? 1 : percen;
        this.percent = percen;
        float value = percentToValue(percen);
        // Math.floor before the "%.0f" format means 25.5 shows as 25 rather than being rounded up.
        // Locale.ENGLISH keeps the digits ASCII.
        valueText.setText(String.format(Locale.ENGLISH,"%.0f", Math.floor(value)));
    }
}
