/*
 * Draws a rounded panel with a title, a divider, a message and either an image or a Yes/No pair of
 * buttons. showTip selects mode 0, an image with a caption and no callback, while showConfirm
 * selects mode 1, a message with buttons and a callback. Frames, text sizes and visibility are
 * only computed in layoutViews, which runs when setLayoutParams receives non-negative pixel sizes,
 * so a mode change takes effect on the next such call. Pressing Yes reports 1 and No reports 0 to
 * the SubmitCallback.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mjx.deercgo.R;

import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * 显示：标题+图片/文本 和 是/否按钮
 */
public class lxSubmitView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "lxCalibrationView";

    public Context context = null;

    public View rootView = null;
    public TextView tipTitle = null;
    public View topLine = null;
    public ImageView tipImage = null;
    public TextView tipText = null;
    public TextView btnNo = null;
    public TextView btnYes = null;
    public SubmitCallback callback = null;

    /**
     * 0 shows the image and hides the buttons; 1 hides the image and shows the buttons.
     */
    public int mode = 0;
    /**
     * Stay 0 until setLayoutParams receives explicit sizes.
     */
    public float viewHeight = 0;
    public float viewWidth = 0;

    public lxSubmitView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxSubmitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxSubmitView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;

        // Inflating with attachToRoot true makes this frame the parent, so the returned view is
        // this layout itself.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.lx_submit_view, this, true);
        this.tipTitle = this.rootView.findViewById(R.id.lxSubmitViewTipTitle);
        this.topLine = this.rootView.findViewById(R.id.lxSubmitViewTopLine);
        this.tipText = this.rootView.findViewById(R.id.lxSubmitViewTipText);
        this.tipImage = this.rootView.findViewById(R.id.lxSubmitViewTipImg);
        this.btnNo = this.rootView.findViewById(R.id.lxSubmitViewBtnNo);
        this.btnYes = this.rootView.findViewById(R.id.lxSubmitViewBtnYes);

        // Both buttons share onClick, which tells them apart by view id.
        this.btnNo.setOnClickListener(this);
        this.btnYes.setOnClickListener(this);
    }

    /**
     * Clears any callback, so a tip view reports no button presses.
     */
    public void showTip(String message, int drawableId) {
        this.tipText.setText(message);
        this.tipImage.setImageResource(drawableId);
        this.callback = null;
        this.mode = 0;
    }

    /**
     * The message shares the image area, so layout gives it the full middle band.
     */
    public void showConfirm(String message, SubmitCallback callback) {
        this.tipText.setText(message);
        this.callback = callback;
        this.mode = 1;
    }

    public final void layoutViews(float width, float height) {
        // All sizes derive from one sixth of the height; for height 600, size is 100, tipHeight
        // 500, textHeight 120, imageHeight 380, buttonWidth 300.
        float size = height / 6.0f;

        float tipHeight = height - size;
        float textHeight = size * 1.2f;
        float imageHeight = tipHeight - textHeight;
        float buttonWidth = size * 3.0f;

        ViewFactory.setFrame(0, 0, width, size, this.tipTitle);
        ViewFactory.setFrame(0, size, width, 2, this.topLine);
        ViewFactory.setFrame(0, size, width, imageHeight, this.tipImage);
        // Mode 0 puts the caption under the image, y 480 to 600 in the example; mode 1 stretches
        // the text from 100 to 450, where the buttons begin.
        if (this.mode == 0) {
            // 模式：显示一副图片
            ViewFactory.setFrame(0, size + imageHeight, width, textHeight, this.tipText);
        } else {
            // 模式：询问用户
            ViewFactory.setFrame(0, size, width, tipHeight - size * 1.5f, this.tipText);
        }
        // Buttons sit one and a half sizes above the bottom, each 3 sizes wide with a 1.5-size
        // gap, centred; for height 600 Yes spans w/2-375 to w/2-75 and No w/2+75 to w/2+375.
        ViewFactory.setFrame(width / 2.0f - buttonWidth * 1.25f, height - size * 1.5f, buttonWidth, size, this.btnYes);
        ViewFactory.setFrame(width / 2.0f + buttonWidth * 0.25f, height - size * 1.5f, buttonWidth, size, this.btnNo);

        this.tipTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.5f);
        this.tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.5f);
        this.btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.5f);
        this.btnYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.5f);
        this.topLine.setBackgroundColor(0xFF999999);
        UiUtils.setRoundBackground(0xCC000000, 2, 0xFF999999, height * 0.07f, this.rootView);
        UiUtils.setRoundBackground(0, 2, 0xFF700000, size * 0.3f, this.btnNo);
        UiUtils.setRoundBackground(0, 2, 0xFF5F97ED, size * 0.3f, this.btnYes);

        // Half a size, 50 px at height 600, used as side padding for text and all-round padding
        // for the image.
        int padding = (int) (size / 2.0f);
        this.tipText.setPadding(padding, 0, padding, 0);
        this.tipImage.setPadding(padding, padding, padding, padding);
        this.tipImage.setVisibility(this.mode == 0 ? VISIBLE : GONE);
        this.btnNo.setVisibility(this.mode == 1 ? VISIBLE : GONE);
        this.btnYes.setVisibility(this.mode == 1 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Yes sets 1 and falls through to the break shared with No, which keeps 0; any other id
        // returns without calling back.
        int item = 0;
        switch (v.getId()) {
            case R.id.lxSubmitViewBtnYes:
                item = 1;
            case R.id.lxSubmitViewBtnNo:
                break;
            default:
                return;
        }

        // No callback after showTip, so presses do nothing then.
        if (this.callback != null) {
            this.callback.onSelect(this, item);
        }
    }

    public void setCallback(SubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes trigger layout.
        if (params.width >= 0 && params.height >= 0) {
            this.viewWidth = params.width;
            this.viewHeight = params.height;
            layoutViews(this.viewWidth, this.viewHeight);
        }
    }
}
