package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;

/**
 * Vertical tab button: icon on top, label below. A tap reports to listener; the owner decides the
 * selection through setSel, which swaps the icon and the label colour.
 */
public class lxVTextBtn extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "lxVTextBtn";

    public interface OnBtnClickListener {
        void onButtonClick(lxVTextBtn btn);
    }

    public OnBtnClickListener listener = null;
    public int index = 0;
    public Object textTag = null;

    public ImageView icon = null;
    public TextView label = null;
    public int norRes = 0, selRes = 0;
    public int textColorN = 0xFFFFFFFF, textColorS = 0xFFFFFFFF;
    public boolean selected = false;
    // icon side and label size as shares of the height
    public float imgScale = 0.5f;
    public float textScale = 0.3f;
    public float offsetTop = 0, offsetGap = 0;
    public float width = -1, height = -1;

    public lxVTextBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        icon = ViewFactory.addImageView(context, this, 0, true);
        label = ViewFactory.addTextView(context, this, null, textColorN, 0, null);
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setOnClickListener(this);
    }

    public void setup(int nor, int sel, String text, int colN, int colS) {
        norRes = nor;
        selRes = sel;
        textColorN = colN;
        textColorS = colS;
        label.setText(text);
        setSel(selected);
    }

    public void setSel(boolean sel) {
        selected = sel;
        icon.setImageResource(selected ? selRes : norRes);
        label.setTextColor(selected ? textColorS : textColorN);
    }

    public boolean isSel() {
        return selected;
    }

    public void setText(String text) {
        label.setText(text);
        layoutContent();
    }

    public void setImgSel(float scale) {
        imgScale = scale;
        layoutContent();
    }

    public void setTextScl(float scale) {
        textScale = scale;
        layoutContent();
    }

    /**
     * top is the space above the icon, gap the space between the icon and the label.
     */
    public void setImgOffset(float top, float gap) {
        offsetTop = top;
        offsetGap = gap;
        layoutContent();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) listener.onButtonClick(this);
    }

    public final void layoutContent() {
        if (width < 0 || height < 0) return;
        float side = Math.min(height * imgScale, width);
        ViewFactory.setFrame((width - side) / 2, offsetTop, side, side, icon);
        float textY = offsetTop + side + offsetGap;
        float textH = Math.max(height - textY, 0);
        ViewFactory.setFrame(0, textY, width, textH, label);
        int box = label.getLayoutParams().height;
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textScale * 0.5f);
        // the label's line as laid out must fit its box as set, in whole pixels (CJK glyphs come from a
        // taller fallback font); line heights round to whole pixels, so a further pass or two may take the last one off
        for (int i = 0, line; i < 3 && (line = lineHeight()) > box; i++) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getTextSize() * box / line);
        }
    }

    /** Height of the label's text as the label lays it out in its width. */
    public final int lineHeight() {
        label.measure(MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return label.getMeasuredHeight();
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
