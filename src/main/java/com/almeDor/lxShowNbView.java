/*
 * setNumber and setText fill the two text views made in init. setLayoutParams splits the height
 * 65/35 between them and sizes each text to its own band, so both follow the view's size. Nothing
 * is laid out until pixel sizes arrive.
 */
package com.almeDor;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import unnamed.ViewFactory;

/**
 * A big number with an optional small unit after it, and a caption below (flight time, flight
 * count).
 */
public class lxShowNbView extends FrameLayout {
    public TextView numberText = null;
    public TextView captionText = null;

    public lxShowNbView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxShowNbView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxShowNbView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        numberText = ViewFactory.addTextView(context, this, null, 0xFFFFFFFF, 0, null);
        captionText = ViewFactory.addTextView(context, this, null, 0xB0FFFFFF, 0, null);
    }

    /**
     * The unit is drawn at 40% of the number's size; null shows the number alone.
     */
    public void setNumber(String number, String unit) {
        // A null number counts as empty, so a unit alone still gets the small span.
        String n = number == null ? "" : number;
        if (unit == null) {
            numberText.setText(n);
            return;
        }
        SpannableString s = new SpannableString(n + unit);
        // The span covers exactly the unit's characters: for "12" with "min" it runs from index 2
        // to 5.
        s.setSpan(new RelativeSizeSpan(0.4f), n.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberText.setText(s);
    }

    public void setText(String text) {
        captionText.setText(text);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        // Example for height 200: the number band is 130 with 91 px text, and the caption band
        // runs 70 from y 130 with 42 px text.
        float numH = params.height * 0.65f;
        ViewFactory.setFrame(0, 0, params.width, numH, numberText);
        ViewFactory.setFrame(0, numH, params.width, params.height - numH, captionText);
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, numH * 0.7f);
        captionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (params.height - numH) * 0.6f);
    }
}
