/*
 * Shows a settings-style row with a label on the left, a value on the right and a 1-pixel divider
 * along the bottom. Both text views span the whole row. The label is padded in from the left, and
 * the value's left padding is the label's measured width plus a margin, so the two never overlap.
 * applyLayout redoes this from the size stored by setLayoutParams and also runs on setLabels.
 * setText and setValue change only the text, so a label changed through setText keeps the old
 * value padding.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.UiUtils;
import unnamed.ViewFactory;

//标题靠左、值靠右的文本行，底部带分隔线
public class lxRlTextBtn extends FrameLayout {

   public static final String TAG = "lxRlTextBtn";
    public Context  context   = null;
    public TextView valueView = null;
    public TextView labelView = null;
    public FrameLayout   divider   = null;
    public Object        tag       = null;
    public int           flags     = -1;
    public float         width     = 0;
    public float         height    = 0;

    public lxRlTextBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxRlTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxRlTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init( Context context ) {
        this.context = context;
        // The value view is added first, so the label is drawn above it.
        valueView = ViewFactory.addTextView(this.context, this, null, 0x80333333, 1,  null);
        labelView = ViewFactory.addTextView(this.context, this, null, 0xff333333, -1,   null);
        divider   = ViewFactory.addFrameLayout(this.context, this, 0x30333333);
    }

    public void setLabels(String lb, String vl ) {
       labelView.setText(lb);
       valueView.setText(vl);
       applyLayout(width, height);
    }

    public final void applyLayout( float wi, float hi ) {
       // Does nothing until positive sizes are known, for example while layout params use
       // MATCH_PARENT or WRAP_CONTENT.
       if (wi <= 0 || hi <= 0) {
          return;
       }
       ViewFactory.setFrame(0, 0, wi, hi, valueView);
       ViewFactory.setFrame(0, 0, wi, hi, labelView);
       // For a 600×60 row: both fonts are 24 px and the label starts 20 pixels in. The value's
       // left padding is 30 plus the label width and its right padding is 20. The divider runs
       // from x 20 to 580 at y 59.
       valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hi * 0.4f);
       labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hi * 0.4f);
       int padd = (int) (hi / 3);
       labelView.setPadding(padd, 0, 0, 0);
       // Measured after the label's text and font size are set, so the padding matches the current
       // label.
       padd = (int) (hi / 2f + UiUtils.measureTextWidth(labelView));
       valueView.setPadding(padd, 0, (int) (hi / 3), 0);
       ViewFactory.setFrame((int) (hi / 3), hi - 1, wi - (int) (hi / 3) * 2, 1, divider);
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
       super.setLayoutParams(params);
       // Negative sizes keep the last stored size and skip the layout.
       if (params.width < 0 || params.height < 0) {
          return;
       }
       width = params.width;
       height = params.height;
       applyLayout(width, height);
    }

    public void setText( String text ) {
       labelView.setText(text);
    }

    public void setValue(String valu) {
       valueView.setText(valu);
    }
}
