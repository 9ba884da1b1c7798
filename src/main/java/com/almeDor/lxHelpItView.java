/*
 * Draws a two-line help row on a light gray background: a title in the top half, a detail text in
 * the bottom half, and a thin divider line between them. setLayoutParams sizes all three children
 * from explicit pixel dimensions using the horizontal inset stored by setIdn. onClick reports a
 * tap on the title as index 0 and a tap on the detail as index 1.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;

public class lxHelpItView extends FrameLayout implements View.OnClickListener
{
    public Context context = null;
    public TextView titleView = null;
    public TextView detailView = null;
    public FrameLayout divider = null;
    public ItemClickListener listener = null;
    public float spacing = 0;
    public final static String TAG = "lxVTextBtn";


    public void setTexts(String title, String detail)
    {
        titleView.setText(title);
        detailView.setText(detail);
    }

    public final void init(Context context)
    {
        this.context = context;
        titleView = ViewFactory.addTextView( this.context, this, null, 0xff343434, Color.WHITE, this);
        detailView = ViewFactory.addTextView( this.context, this, null, 0xff343434, Color.WHITE, this);
        divider = ViewFactory.addFrameLayout( this.context, this, 0x30333333);
        this.setBackgroundColor(0xfff7f7f7);
    }

    @Override
    public void onClick(View view)
    {
        // -1 marks a click from any other view, which is dropped.
        int id = -1;

        if (view == titleView)
            id = 0;
        else if (view == detailView)
            id = 1;

        if (id != -1 && this.listener != null)
            this.listener.onItemClick(this, id);
    }

    public void setIdn(float indent)
    {
        // Only stored here; it takes effect at the next setLayoutParams call.
        this.spacing = indent;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        super.setLayoutParams(layoutParams);

        float width = layoutParams.width;
        float height = layoutParams.height;
        // A zero or negative size (MATCH_PARENT, WRAP_CONTENT) leaves the children where they
        // were.
        if (width <= 0 || height <= 0)
            return;

        // Example 400x120 with spacing 20: half is 60, both texts are 360 wide with 18px text, and
        // the 1px divider sits at y 60, the top edge of the detail area.
        float half = height / 2.f;
        ViewFactory.setFrame(this.spacing, 0, width - this.spacing * 2.f, half, this.titleView);
        ViewFactory.setFrame(this.spacing, half, width - this.spacing * 2.f, half, this.detailView);
        ViewFactory.setFrame(this.spacing, half, width - 2.f * this.spacing, 1, this.divider);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, half * 0.3f);
        this.detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, half * 0.3f);
    }

    public lxHelpItView(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
