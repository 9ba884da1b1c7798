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
 * Mode card of the mode-select window: an icon over a text. A tap is reported to selectListener,
 * which decides whether the mode is entered; setChecked shows the mode as on (selected image and
 * colour).
 */
public class lxVTextBtn1 extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "lxVTextBtn1";

    public interface SelectListener {
        void onBtnClick(lxVTextBtn1 btn);
    }

    public SelectListener selectListener = null;

    public ImageView icon = null;
    public TextView label = null;
    public int norRes = 0, selRes = 0;
    public int textColorN = 0xFFFFFFFF, textColorS = 0xFFFFFFFF;
    public boolean checked = false;
    // false keeps the text in its normal colour whatever the state
    public boolean textFollowsSel = true;
    public float imgScale = 0.6f;
    public float textOffsetY = 0;
    public float textScale = 1f;
    public float width = -1, height = -1;

    public lxVTextBtn1(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxVTextBtn1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxVTextBtn1(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        icon = ViewFactory.addImageView(context, this, 0, true);
        label = ViewFactory.addTextView(context, this, null, textColorN, 0, null);
        label.setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    public void setImageText(int nor, int sel, CharSequence text, int colN, int colS) {
        norRes = nor;
        selRes = sel;
        textColorN = colN;
        textColorS = colS;
        label.setText(text);
        setChecked(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean b) {
        checked = b;
        icon.setImageResource(checked ? selRes : norRes);
        label.setTextColor(checked && textFollowsSel ? textColorS : textColorN);
    }

    public void setSelectTextstatus(boolean follows) {
        textFollowsSel = follows;
        setChecked(checked);
    }

    /**
     * A separate listener for taps on the text; the rest of the card still reports to
     * selectListener.
     */
    public void setTextClick(View.OnClickListener l) {
        label.setOnClickListener(l);
    }

    public void setImgSel(float scale) {
        imgScale = scale;
        layoutContent();
    }

    public void setOffsetTextY(float dy) {
        setOffsetTextYScale(dy, 1f);
    }

    /**
     * dy moves the text up (negative) or down; scale enlarges the text box for longer texts.
     */
    public void setOffsetTextYScale(float dy, float scale) {
        textOffsetY = dy;
        textScale = scale;
        layoutContent();
    }

    @Override
    public void onClick(View v) {
        if (selectListener != null) selectListener.onBtnClick(this);
    }

    public final void layoutContent() {
        if (width < 0 || height < 0) return;
        float side = Math.min(width, height) * imgScale;
        ViewFactory.setFrame((width - side) / 2, (height - side) / 2 * 0.5f, side, side, icon);
        float textH = height * 0.15f * textScale;
        float textY = Math.min(height - textH, (height - side) / 2 * 0.5f + side + textOffsetY);
        ViewFactory.setFrame(0, textY, width, textH, label);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.15f * 0.6f);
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
