/*
 * Shows the hotline text from a string resource in dark grey on a light grey panel, with a
 * one-pixel divider along the bottom. setIdn stores a side indent, and setLayoutParams then places
 * the text and divider from the given width and height. Since spacing is read only during layout,
 * the indent must be set before layout params are applied.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mjx.deercgo.R;

import unnamed.ViewFactory;

/**
 * Hotline panel shown under the phone item (sibling of lxHelpItView): the service text, indented
 * like the item text above it, with a divider at the bottom.
 */
public class lxPhoneItView extends FrameLayout
{
    public Context context = null;
    public TextView phoneText = null;
    public FrameLayout divider = null;
    public float spacing = 0;

    public final void init(Context context)
    {
        this.context = context;
        phoneText = ViewFactory.addTextView(this.context, this, context.getString(R.string.center_phone_txt), 0xff343434, -1, null);
        phoneText.setGravity(Gravity.START | Gravity.TOP);
        divider = ViewFactory.addFrameLayout(this.context, this, 0x30333333);
        this.setBackgroundColor(0xfff7f7f7);
    }

    public void setIdn(float indent)
    {
        // Nothing is re-laid out here; the new indent shows only at the next setLayoutParams.
        this.spacing = indent;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        super.setLayoutParams(layoutParams);

        float width = layoutParams.width;
        float height = layoutParams.height;
        // Sizes of zero or below, including the negative match/wrap constants, skip layout and
        // leave the children unplaced.
        if (width <= 0 || height <= 0)
            return;

        // The panel is six item heights tall, so one sixth is the line unit.
        float unit = height / 6.f;
        // Example: height 600 gives unit 100, a text box 30 px down and 540 tall, and 30 px text;
        // width 1000 with indent 50 gives a box 900 wide.
        ViewFactory.setFrame(this.spacing, unit * 0.3f, width - this.spacing * 2.f, height - unit * 0.6f, this.phoneText);
        ViewFactory.setFrame(this.spacing, height - 1, width - 2.f * this.spacing, 1, this.divider);
        this.phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 0.3f);
    }

    public lxPhoneItView(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lxPhoneItView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPhoneItView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
