/*
 * Shows an icon with an optional caption, where the icon is picked by a state index from a list of
 * drawable ids. setContent and setStateIcons load the list and select state 0, and setState clamps
 * the index, swaps the image and colours the text red for state 0 and white otherwise.
 * layoutContent sizes both children from the smaller side, centring the icon when there is no text
 * and moving it left of a text column otherwise. Layout needs the pixel size recorded by
 * setLayoutParams, and each setter that changes text or scale lays out again.
 */
package com.velneRia;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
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

import java.util.ArrayList;
import java.util.List;

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxTextImg extends FrameLayout {

    public static final String TAG = "lxTextImg";

    public Context context = null;

    public View mainView = null;
    public ImageView img = null;
    public TextView text = null;

    /**
     * Drawable resource ids indexed by state; empty means setState changes nothing.
     */
    public final List<Integer> stateIcons = new ArrayList<>();

    /**
     * -1 until setLayoutParams receives explicit sizes; layoutContent skips negative sizes, so
     * earlier calls draw nothing.
     */
    public float viewWidth = -1;
    public float viewHeight = -1;
    public float indicatorSize = 0;
    public float indicatorRadius = 0;
    /**
     * Text size as a fraction of the icon size, so 0.28 on a 100 px icon gives 28 px text.
     */
    public float textScale = 0.28f;
    /**
     * Fraction of the icon size by which the centred icon is moved left, half of it applied; 0.2
     * on 100 px moves it 10 px.
     */
    public float indScale = 0;

    public lxTextImg(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxTextImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxTextImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    // 获取显示文本
    public String getText() {
        // Returns an empty string rather than null when there is no text view.
        if (this.text == null) {
            return "";
        }
        return this.text.getText().toString();
    }

    // 初始化内容
    public final void initView(Context context) {
        this.context = context;

        View root = LayoutInflater.from(this.context).inflate(R.layout.lx_h_text_btn, this, true);
        this.mainView = root.findViewById(R.id.lxHTextBtn_mainView);
        this.img = root.findViewById(R.id.lxHTextBtn_img);
        this.text = root.findViewById(R.id.lxHTextBtn_text);
        this.mainView.setPadding(0, 0, 0, 0);
        this.text.setGravity(Gravity.START | Gravity.BOTTOM);
    }

    // 设置显示文本
    public void setContent(String text, int textColor, int... stateIcons) {
        if (this.img == null || this.text == null) {
            return;
        }

        // Text is set before layout because layoutContent picks its branch by whether the text is
        // empty.
        this.text.setText(text);
        this.text.setTextColor(textColor);
        // Lays out before the icon list is replaced, then setState(0) recolours the text red
        // whenever icons are supplied, overriding textColor.
        layoutContent(viewWidth, viewHeight);
        this.stateIcons.clear();
        if (stateIcons != null) {
            for (int val : stateIcons) {
                this.stateIcons.add(val);
            }
        }
        setState(0);
    }

    // 设置显示图标
    public void setStateIcons(int... stateIcons) {
        if (this.img == null || this.text == null) {
            return;
        }

        // Clearing the text with a transparent colour leaves only the icon; layout is not
        // recomputed here, so frames stay as last set.
        this.text.setText(null);
        this.text.setTextColor(0);
        this.stateIcons.clear();
        if (stateIcons != null) {
            for (int val : stateIcons) {
                this.stateIcons.add(val);
            }
        }
        // Shows the first icon, if any.
        setState(0);
    }

    // 文本排版
    public final void layoutContent(float width, float height) {
        if (this.img == null || this.text == null) {
            return;
        }
        // Guards against the -1 defaults before setLayoutParams.
        if (width < 0 || height < 0) {
            return;
        }

        // The icon is a square of the smallest of width, height and viewWidth, and the text band
        // is half of it.
        this.indicatorSize = Math.min(width, height);
        this.indicatorSize = Math.min(viewWidth, indicatorSize);
        this.indicatorRadius = indicatorSize * 0.5f;

        // For 200x100 the icon is 100 with radius 50; without text the band sits at y 25 to 75 and
        // the icon at x 50 minus half the shift.
        if (TextUtils.isEmpty(this.text.getText())) {
            float shift = indicatorSize * indScale;
            // 无文本：图标垂直居中
            ViewFactory.setFrame(
                    0,
                    (height - indicatorRadius) / 2.0f,
                    width,
                    indicatorRadius,
                    text
            );
            ViewFactory.setFrame(
                    (width - indicatorSize) / 2.0f - shift / 2,
                    (height - indicatorSize) / 2.0f,
                    indicatorSize,
                    indicatorSize,
                    img
            );
        } else {
            // 显示文本：图标往左移动位置
            ViewFactory.setFrame(0, height - indicatorRadius - indicatorRadius * 0.1f, width, indicatorRadius, text);
            float col = width / 2.0f;
            // With text the icon starts 0.7 icon sizes left of centre, x 30 for width 200, and is
            // vertically centred.
            ViewFactory.setFrame(col - indicatorSize * 0.7f, (height - indicatorSize) / 2.0f, indicatorSize, indicatorSize, img);
            this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, indicatorSize * textScale);
            UiUtils.adjustTextView(this.text);
            // Left padding starts the text just left of centre, at 95 px for width 200, so text
            // stays right of the icon's left part.
            this.text.setPadding((int) (col - indicatorRadius * 0.1f), 0, 0, 0);
        }
    }

    // 设置图标缩放比例
    public void setIndScl(float scl) {
        this.indScale = scl;

        layoutContent(this.viewWidth, this.viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (params.width >= 0 && params.height >= 0) {
            this.viewWidth = params.width;
            this.viewHeight = params.height;
            layoutContent(viewWidth, this.viewHeight);
        }
    }

    // 设置图标选择
    public void setState(int state) {
        // With no icons the state is ignored and the text colour left unchanged.
        if (this.stateIcons.size() < 1) {
            return;
        }

        // Out-of-range states are clamped, so -3 selects the first icon and 99 the last.
        if (state < 0) {
            state = 0;
        } else if (state >= this.stateIcons.size()) {
            state = this.stateIcons.size() - 1;
        }

        this.img.setImageResource(this.stateIcons.get(state));
        // Only state 0 uses red text; every other state uses white.
        this.text.setTextColor(state == 0 ? 0xFFFF0000 : 0xFFFFFFFF);
    }

    // 设置文本到按钮
    public void setText(String text) {
        this.text.setText(text);

        // Re-layout so the icon moves between the centred and left-shifted positions as the text
        // becomes empty or not.
        layoutContent(viewWidth, viewHeight);
    }

    // 设置文本缩放比例
    public void setTextScl(float scl) {
        this.textScale = scl;

        layoutContent(viewWidth, viewHeight);
    }
}
