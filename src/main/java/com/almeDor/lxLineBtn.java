/*
 * Places its text and underline by hand from the exact pixel size given to setLayoutParams. Text
 * changes re-run layoutContent so the underline width follows the measured text. Selection only
 * swaps the text colour and the line's visibility, and the line is drawn in the selected colour.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * Text tab with an underline under the text while selected. Clicks go to the plain
 * OnClickListener; setIsEnable(false) dims the tab and stops them.
 */
public class lxLineBtn extends FrameLayout {
    public TextView textView = null;
    public FrameLayout lineView = null;
    /**
     * colorN colours unselected text; colorS colours selected text and the underline.
     */
    public int colorN = 0x80999999, colorS = 0xFFFFFFFF;
    public boolean selected = false;
    public float width = -1, height = -1;

    public lxLineBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        textView = ViewFactory.addTextView(context, this, null, colorN, 0, null);
        lineView = ViewFactory.addFrameLayout(context, this, colorS);
        setClickable(true);
        // Applies colorN and hides the line with INVISIBLE, so it keeps its place in the layout.
        setSel(false);
    }

    public void setTextColors(int normal, int sel) {
        colorN = normal;
        colorS = sel;
        setSel(selected);
    }

    public void setLabel(String text, int normal, int sel) {
        textView.setText(text);
        setTextColors(normal, sel);
        layoutContent();
    }

    public void setText(String text) {
        textView.setText(text);
        layoutContent();
    }

    public void setSel(boolean sel) {
        selected = sel;
        textView.setTextColor(selected ? colorS : colorN);
        lineView.setBackgroundColor(colorS);
        lineView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    public boolean isSel() {
        return selected;
    }

    public void setIsEnable(boolean b) {
        setEnabled(b);
        setAlpha(b ? 1.f : 0.3f);
    }

    public final void layoutContent() {
        if (width < 0 || height < 0) return;
        // Text size is 40% of height and is set before the text width is measured below.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);
        ViewFactory.setFrame(0, 0, width, height, textView);
        // The underline matches the text width but never exceeds the tab. For example, width 200
        // and text width 120 give a 120 px line at x 40.
        float lineW = Math.min(width, UiUtils.measureTextWidth(textView));
        // The line is at least 2 px thick and sits one thickness above the bottom. For example,
        // height 60 gives thickness 3 at y 54.
        float lineH = Math.max(2, height * 0.05f);
        ViewFactory.setFrame((width - lineW) / 2, height - lineH * 2, lineW, lineH, lineView);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes such as WRAP_CONTENT skip layout and keep the stored size.
        if (params.width < 0 || params.height < 0) return;
        width = params.width;
        height = params.height;
        layoutContent();
    }
}
