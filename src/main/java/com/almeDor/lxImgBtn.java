/*
 * Implements an image button with a normal/selected image pair that setSel swaps and that dims
 * while touched. Unlike lxImg, selection sets a plain image resource, so there is no pressed
 * image; touch feedback comes only from alpha changes in onTouchEvent.
 */
package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxImgBtn extends ImageView {

    public final static String TAG = "lxBtn";

    public boolean selected = false;
    public int normalResId = 0;
    public int selectedResId = 0;
    public boolean enabled = true;
    public Context context;

    public long selectTime = 0;
    public int extra = 0;
    public boolean locked = false;
    public Object tag = null;

    public boolean getIsEnable()
    {
        return this.enabled;
    }

    public boolean getSel()
    {
        return this.selected;
    }

    public void setEnable(boolean enable)
    {
        // Changes only clickability and alpha; the current image is kept.
        this.enabled = enable;
        setClickable(enable);
        setAlpha(enable? 1.f:0.3f);
    }

    public void setSel(boolean sel)
    {
        this.selected = sel;
        this.selectTime = sel ? System.currentTimeMillis() : 0;

        // An id of 0 counts as unset. With either id unset or no context, only the flag and the
        // time change.
        if (this.context != null && normalResId != 0 && selectedResId != 0)
            this.setImageResource(selected?selectedResId:normalResId);
    }

    public void setImages(boolean sel, int resId, int resId2)
    {
        // Returns early when nothing changed, which also skips the focusable and clickable setup.
        if (selected == sel && normalResId == resId && selectedResId == resId2)
            return; // Already a match

        normalResId = resId;
        selectedResId = resId2;

        setFocusable(true);
        setClickable(true);
        setSel(sel);
    }
    public void setImageIds(int resId, int resId2)
    {
        normalResId = resId;
        selectedResId = resId2;
        setSel(selected);
    }

    public boolean toggleSel()
    {
        setSel(! selected);
        return selected;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // super runs first, so standard click handling still happens for a clickable view, and the
        // alpha feedback follows. The method returns true for every event, consuming the whole
        // gesture even when disabled, and in that case alpha stays at the 0.3 set by setEnable.
        super.onTouchEvent(event);
        if (!enabled)
            return true;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.6f);
                break;
            // Cancel restores alpha just like up, so a gesture that is cancelled does not leave
            // the button dimmed.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setAlpha(1);
                break;
            default:
                break;
        }
        return true;
    }


    public lxImgBtn(@NonNull Context context)
    {
        super(context);
        this.context = context;
    }

    public lxImgBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public lxImgBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

}
