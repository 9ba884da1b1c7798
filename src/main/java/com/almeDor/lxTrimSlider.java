/*
 * value is the only state. setValue clamps and rounds into it, getSeekPrecent normalises it, and
 * layoutContent places the thumb from that fraction. onTouchEvent turns each down or move x into a
 * value through setValue and reports only when the rounded value changes, so a slow drag fires
 * once per step. midValue is a fixed mark drawn on the track.
 */
package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * Trim bar: whole steps from minValue to maxValue (0..63) with the neutral value 32 marked in the
 * middle. Dragging moves the thumb and reports every new step to listener. getSeekPrecent gives
 * the position as 0..1 for the control packet.
 */
public class lxTrimSlider extends FrameLayout {
    public interface Listener {
        void onTrimChanged(lxTrimSlider slider, float value);
    }

    public Listener listener = null;
    public float minValue = 0f;
    public float maxValue = 63f;
    public float midValue = 32f;
    public float value = 32f;

    public View trackView = null;
    public View midView = null;
    public View thumbView = null;
    public float width = -1, height = -1;

    public lxTrimSlider(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxTrimSlider(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxTrimSlider(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        trackView = ViewFactory.addFrameLayout(context, this, 0x80FFFFFF);
        midView = ViewFactory.addFrameLayout(context, this, 0xFFFFFFFF);
        thumbView = ViewFactory.addFrameLayout(context, this, 0xFF5F97ED);
    }

    public void setValue(float v) {
        // Math.round snaps to whole steps: 31.6 gives 32, -5 gives 0 and 70 gives 63.
        value = Math.round(v < minValue ? minValue : v > maxValue ? maxValue : v);
        layoutContent();
    }

    public float getValue() {
        return value;
    }

    public float getMidValue() {
        return midValue;
    }

    public float getSeekPrecent() {
        return (value - minValue) / (maxValue - minValue);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A slider that is unsized (both -1) or no wider than tall declines the touch, which also
        // avoids dividing by a zero width - height.
        if (width <= height) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float old = value;
            // Example for 740x100, where the range is 640: x 50 gives 0, x 690 gives 63, and x 370
            // gives 31.5, which rounds to 32.
            setValue(minValue + (event.getX() - height / 2) / (width - height) * (maxValue - minValue));
            if (value != old && listener != null) listener.onTrimChanged(this, value);
        }
        // Every action is consumed so that a drag keeps delivering moves.
        return true;
    }

    public final void layoutContent() {
        if (width < 0 || height < 0) return;
        float range = width - height;
        float th = height * 0.2f;
        ViewFactory.setFrame(height / 2, (height - th) / 2, range, th, trackView);
        // The mark is 2 px wide and centred on its track position: at 740x100 it starts near x
        // 374.1.
        ViewFactory.setFrame(height / 2 + (midValue - minValue) / (maxValue - minValue) * range - 1, height * 0.2f, 2, height * 0.6f, midView);
        // The thumb's left edge is fraction × range + 0.2h and its side is 0.6h, so its centre is
        // fraction × range + h/2, the same point as on the track; a radius of 0.3h makes it round.
        ViewFactory.setFrame(getSeekPrecent() * range + height * 0.2f, height * 0.2f, height * 0.6f, height * 0.6f, thumbView);
        UiUtils.setRoundBackground(0xFF5F97ED, 0, 0, height * 0.3f, thumbView);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        width = params.width;
        height = params.height;
        layoutContent();
    }
}
