package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Seek strip over the player's progress bar. Once progressReady is set, a touch maps its x across
 * the width onto minValue..maxValue, stores it in currentValue and reports it with flag 1 (down),
 * 2 (move) or 3 (up or cancel).
 */
public class lgTouchView extends FrameLayout {
    public interface OnProgressTouchListener {
        void onProgressTouch(float value, int flag);
    }

    public OnProgressTouchListener progressListener = null;
    public float minValue = 0f;
    public float maxValue = 1000f;
    public float currentValue = 0f;
    public boolean progressReady = false;

    public lgTouchView(@NonNull Context context) {
        super(context);
    }

    public lgTouchView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lgTouchView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!progressReady || getWidth() <= 0) return false;
        int flag;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: flag = 1; break;
            case MotionEvent.ACTION_MOVE: flag = 2; break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: flag = 3; break;
            default: return true;
        }
        float part = event.getX() / getWidth();
        part = part < 0 ? 0 : part > 1 ? 1 : part;
        currentValue = minValue + part * (maxValue - minValue);
        if (progressListener != null) progressListener.onProgressTouch(currentValue, flag);
        return true;
    }
}
