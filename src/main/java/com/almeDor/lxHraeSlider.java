package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * Two-axis virtual stick. getValueX (left 0, right 1) and getValueY (down 0, up 1) rest at 0.5.
 * The thumb follows the finger inside a square pad; on release every axis that is not held
 * springs back to 0.5. holdMode bit 1 holds X and bit 2 holds Y: a held axis ignores the finger
 * and keeps the value set from code. EnMg blocks single directions (the value then stops at the
 * centre). Values are stepped to 1/(maxValue - minValue), e.g. 0..100 gives steps of 0.01.
 */
public class lxHraeSlider extends FrameLayout {
    public enum Event { Down, Move, Up }

    public interface Listener {
        void onSliderEvent(lxHraeSlider slider, Event event);
    }

    /**
     * Which directions the finger may move the stick to.
     */
    public static class EnMg {
        public boolean up, down, left, right;

        public EnMg(boolean up, boolean down, boolean left, boolean right) {
            this.up = up;
            this.down = down;
            this.left = left;
            this.right = right;
        }
    }

    public Listener listener = null;
    public float minValue = 0f;
    public float maxValue = 100f;
    public int holdMode = 0;
    public EnMg enMg = new EnMg(true, true, true, true);

    public ImageView bgImage = null;
    public ImageView thumbImage = null;
    public float valueX = 0.5f, valueY = 0.5f;
    public float padX = 0, padY = 0, padSide = 0, thumbSide = 0;
    public float width = -1, height = -1;

    public lxHraeSlider(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxHraeSlider(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxHraeSlider(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        bgImage = ViewFactory.addImageView(context, this, 0, true);
        thumbImage = ViewFactory.addImageView(context, this, 0, true);
        UiUtils.setRoundBackground(0xC0FFFFFF, 2, 0xFF5F97ED, 1000f, thumbImage);
    }

    public float getValueX() {
        return valueX;
    }

    public float getValueY() {
        return valueY;
    }

    public void setValueX(float v) {
        valueX = step(v);
        refresh();
    }

    public void setValueY(float v) {
        valueY = step(v);
        refresh();
    }

    /** Sets the stick by a value on the minValue..maxValue scale, e.g. 75 of 0..100 gives 0.75. */
    public void setHorizontal(float value) {
        setValueX((value - minValue) / (maxValue - minValue));
    }

    public void setVertical(float value) {
        setValueY((value - minValue) / (maxValue - minValue));
    }

    public void setEnMg(EnMg mg) {
        enMg = mg;
    }

    public void setBgImg(int res) {
        bgImage.setImageResource(res);
    }

    /**
     * Side of the square pad, in pixels.
     */
    public float getSldViewHeight() {
        return padSide;
    }

    /**
     * Clamps to 0..1, keeps blocked directions at the centre and rounds to the step.
     */
    public final float step(float v) {
        v = v < 0 ? 0 : v > 1 ? 1 : v;
        float steps = maxValue - minValue;
        return steps > 0 ? Math.round(v * steps) / steps : v;
    }

    public final void moveTo(float x, float y) {
        if (padSide <= 0) return;
        if ((holdMode & 1) == 0) {
            float vx = 0.5f + (x - (padX + padSide / 2)) / (padSide - thumbSide);
            if ((vx < 0.5f && !enMg.left) || (vx > 0.5f && !enMg.right)) vx = 0.5f;
            valueX = step(vx);
        }
        if ((holdMode & 2) == 0) {
            float vy = 0.5f - (y - (padY + padSide / 2)) / (padSide - thumbSide);
            if ((vy > 0.5f && !enMg.up) || (vy < 0.5f && !enMg.down)) vy = 0.5f;
            valueY = step(vy);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Event ev;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moveTo(event.getX(), event.getY());
                ev = Event.Down;
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                ev = Event.Move;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if ((holdMode & 1) == 0) valueX = 0.5f;
                if ((holdMode & 2) == 0) valueY = 0.5f;
                ev = Event.Up;
                break;
            default:
                return true;
        }
        refresh();
        if (listener != null) listener.onSliderEvent(this, ev);
        return true;
    }

    /**
     * Places the thumb at the current values.
     */
    public void refresh() {
        if (padSide <= 0) return;
        float range = padSide - thumbSide;
        ViewFactory.setFrame(padX + valueX * range, padY + (1 - valueY) * range, thumbSide, thumbSide, thumbImage);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        width = params.width;
        height = params.height;
        padSide = Math.min(width, height) * 0.9f;
        thumbSide = padSide * 0.3f;
        padX = (width - padSide) / 2;
        padY = (height - padSide) / 2;
        ViewFactory.setFrame(padX, padY, padSide, padSide, bgImage);
        refresh();
    }
}
