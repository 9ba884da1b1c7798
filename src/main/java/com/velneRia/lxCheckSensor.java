/*
 * A sensor check card built in code by initViews, with a title strip, a large icon, a multi-line
 * tip and a centred action button. create and update fill in the title, button text and
 * backgrounds, icon and tip, and setLayoutParams scales every child from the given height. Button
 * taps go to the OnSensorClickListener if one is set.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxBtn;
import com.mjx.deercgo.R;

import unnamed.ViewFactory;

public class lxCheckSensor extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "lxCheckSensor";
    public lxBtn button = null;
    public Context context = null;
    public boolean enabled = false;
    public ImageView iconView = null;
    public OnSensorClickListener listener = null;
    public TextView titleView = null;
    public TextView tipView = null;
    public int tipColor = -1;

    public lxCheckSensor(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxCheckSensor(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxCheckSensor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds a card with the shared button backgrounds, fills it, adds it to parent and returns it
     * so the caller can set layout params and a listener.
     */
    public static lxCheckSensor create(@NonNull Context context, ViewGroup parent, String title, int imgRes, String tip, String btnTxt, int tipColor) {
        lxCheckSensor obj = new lxCheckSensor(context);
        obj.setTitleAndButton(title, btnTxt, R.mipmap.chk_sensor_btn_nor, R.mipmap.chk_sensor_btn_sel);
        obj.setIconAndTip(imgRes, tip);
        obj.tipColor = tipColor;
        obj.setBackgroundColor(-15461356);
        parent.addView(obj);
        return obj;
    }

    public boolean isButtonEnabled() {
        return this.button.getIsEnable();
    }

    /**
     * Refills all content like create, and also applies the tip colour and sets the title and card
     * background colours.
     */
    public void update(String title, int imgRes, String tip, String btnTxt, int tipColor) {
        setTitleAndButton(title, btnTxt, R.mipmap.chk_sensor_btn_nor, R.mipmap.chk_sensor_btn_sel);
        setIconAndTip(imgRes, tip);
        this.tipColor = tipColor;
        this.tipView.setTextColor(tipColor);
        this.titleView.setBackgroundColor(-15066598);
        setBackgroundColor(-15461356);
    }

    public final void initViews(@NonNull Context context) {
        // Children are built with the application context.
        this.context = context.getApplicationContext();
        this.titleView = ViewFactory.addTextView(this.context, this, null, -6645094, 0, null);
        this.iconView = ViewFactory.addImageView(this.context, (ViewGroup) this, 0, true);
        this.tipView = ViewFactory.addTextView(this.context, this, null, -1, 0, null);
        this.button = ViewFactory.addLxBtn(this.context, this, false, null, -1, -10066330, this);
        // Lets the tip wrap across lines.
        this.tipView.setSingleLine(false);
    }

    public void setIconAndTip(int imgRes, String tip) {
        this.iconView.setImageResource(imgRes);
        this.tipView.setText(tip);
    }

    public void setTitleAndButton(String title, String btnTxt, int oriNor, int oriSel) {
        this.titleView.setText(title);
        this.button.setText(btnTxt);
        this.button.setSelectedBackgrounds(false, oriNor, oriSel);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Only the action button reports, and only when a listener is set.
        if (v == this.button && this.listener != null) {
            this.listener.onSensorClick(this);
        }
    }

    public void setEnableBtn(boolean enabled) {
        // Passes the flag to the button; onClick itself does not check it.
        this.button.setEnable(enabled);
    }

    @Override // android.view.View
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float w = params.width;
        float h = params.height;
        // Heights are proportions of a 1030-unit tall design; the button keeps a 538:121 aspect
        float titleHeight = 140.0f * h / 1030.0f;
        // For h = 1030 and w = 600, the title is 140 high, the icon 530, the tip 120 and the
        // button 130; the button is 130 × 538 / 121 ≈ 578 wide.
        float imgH = 530.0f * h / 1030.0f;
        float tipHeight = 120.0f * h / 1030.0f;
        float btnHeight = 130.0f * h / 1030.0f;
        float btnWidth = (btnHeight * 538.0f) / 121.0f;
        float tipTxtPad = (btnWidth * 48.0f) / 538.0f;
        ViewFactory.setFrame(0.0f, 0.0f, w, titleHeight, this.titleView);
        float imgTop = 0.0f + titleHeight;
        // The icon and tip are inset on each side by a tenth of the title height, 14 px, which
        // leaves them 572 wide.
        float itemX = 0.1f * titleHeight;
        float itemW = w - (2.0f * itemX);
        ViewFactory.setFrame(itemX, imgTop, itemW, imgH, this.iconView);
        float tipTop = imgTop + imgH;
        ViewFactory.setFrame(itemX, tipTop, itemW, tipHeight, this.tipView);
        float btnLeft = (w - btnWidth) / 2.0f;
        // Centres the button vertically in the space below the tip: 1030 − 790 = 240, minus the
        // button's 130 is 110, and half of that gives a top of 845.
        float btnTop = tipTop + tipHeight + (((h - (tipTop + tipHeight)) - btnHeight) / 2.0f);
        ViewFactory.setFrame(btnLeft, btnTop, btnWidth, btnHeight, this.button);
        // Text sizes are in pixels.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35f * titleHeight);
        this.tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35f * tipHeight);
        this.button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.33f * btnHeight);
        // Side padding is 48/538 of the button width, about 51 px in the example.
        int tipTxtPad2 = (int) tipTxtPad;
        this.button.setPadding(tipTxtPad2, 0, tipTxtPad2, 0);
    }

    public void setTipTxtColor(int color) {
        this.tipColor = color;
        this.tipView.setTextColor(color);
    }
}
