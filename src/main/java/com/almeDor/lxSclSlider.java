/*
 * percent is the only value state. setValue clamps into it and redraws, getValue maps it linearly
 * onto minValue..maxValue, and onTouchEvent turns finger x into a percent through setValue.
 * layoutContent places the track, fill and thumb from percent, using the width and height saved by
 * setLayoutParams. Half a height is left at each end, so the thumb centre travels width - height
 * pixels. downX and moved carry one gesture from down to up.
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
import androidx.annotation.Nullable;

import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * Continuous zoom slider, the dragging sibling of lxSclBtn: a horizontal track with a thumb.
 * setValue takes the position 0..1, getValue returns the scale minValue..maxValue (1..5.9), and
 * toDisplayValue gives the ×10 figure shown to the user (1..50). Touches report Down, Move and Up;
 * a touch that never moves reports Click instead of Up.
 */
public class lxSclSlider extends FrameLayout {
    public enum SlideAction { Down, Move, Up, Click }

    public interface SlideListener {
        void onSlide(lxSclSlider slider, SlideAction action);
    }

    public SlideListener slideListener = null;

    public View trackView = null;
    public View fillView = null;
    public View thumbView = null;
    /**
     * Example: percent 0.5 gives getValue 0.5 × 4.9 + 1 = 3.45.
     */
    public float maxValue = 1.9f + 4f;
    public float minValue = 1;
    public float percent = 0;
    public float width = -1, height = -1;
    public float downX = 0;
    public boolean moved = false;

    public lxSclSlider(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxSclSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxSclSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        trackView = ViewFactory.addFrameLayout(context, this, 0x80FFFFFF);
        fillView = ViewFactory.addFrameLayout(context, this, 0xFF5F97ED);
        thumbView = ViewFactory.addFrameLayout(context, this, 0xFFFFFFFF);
    }

    public void setValue(float percen) {
        // Out-of-range input is clamped: -0.2 becomes 0 and 1.3 becomes 1.
        percent = percen <= 0 ? 0 : percen >= 1 ? 1 : percen;
        layoutContent();
    }

    public float getValue() {
        return percent * (maxValue - minValue) + minValue;
    }

    /**
     * The figure shown for a scale: 1 gives 1, 5.9 gives 50.
     */
    public float toDisplayValue(float scale) {
        // Midway, scale 3.45 gives 1 + 2.45 × 10 = 25.5.
        return 1 + (scale - 1) * 10f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or not yet sized slider returns false and takes no part of the gesture.
        if (!isEnabled() || width <= 0) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                moved = false;
                report(SlideAction.Down);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A few pixels of jitter still count as a tap.
                if (!moved && Math.abs(x - downX) < height * 0.2f) return true;
                moved = true;
                // Maps x so the thumb centre sits under the finger. With width 500 and height 100,
                // x 50 gives 0, x 250 gives 0.5 and x 450 gives 1, and setValue clamps anything
                // further out. The jitter threshold there is 20 px.
                setValue((x - height / 2) / (width - height));
                report(SlideAction.Move);
                return true;
            case MotionEvent.ACTION_UP:
                // A cancelled gesture reports Up even if it never moved, so only a real lift can
                // produce Click.
                report(moved ? SlideAction.Up : SlideAction.Click);
                return true;
            case MotionEvent.ACTION_CANCEL:
                report(SlideAction.Up);
                return true;
        }
        // Actions not handled above, such as extra pointers, go to the FrameLayout default.
        return super.onTouchEvent(event);
    }

    public final void report(SlideAction action) {
        if (slideListener != null) slideListener.onSlide(this, action);
    }

    public final void layoutContent() {
        if (width < 0 || height < 0) return;
        float th = height * 0.1f;
        // thumbX is the fill length. The thumb is a half-height square at thumbX + 0.25h, so its
        // centre is thumbX + h/2, the track point for percent. With 500x100 at 0.5: the track
        // starts at x 50, is 400 long and 10 thick at y 45, the fill is 200, and the 50 px thumb
        // sits at (225, 25) with its centre at 250; the radius of 25 makes it round.
        float thumbX = percent * (width - height);
        ViewFactory.setFrame(height / 2, (height - th) / 2, width - height, th, trackView);
        ViewFactory.setFrame(height / 2, (height - th) / 2, thumbX, th, fillView);
        ViewFactory.setFrame(thumbX + height * 0.25f, height * 0.25f, height * 0.5f, height * 0.5f, thumbView);
        UiUtils.setRoundBackground(0xFFFFFFFF, 0, 0, height * 0.25f, thumbView);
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
