/*
 * Builds a row whose children are placed by hand from the exact pixel size given to
 * setLayoutParams. Until a non-negative size arrives, layoutContent does nothing and text sizes
 * stay at their defaults. The setters that touch colours, images or the highlight end by calling
 * setSel with the current state, so the look is rebuilt from selected, textColorN/S,
 * selNorRes/selSelRes and rightTextSel.
 */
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

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * List row: icon, label, and on the right either a text (setContentWithRText) or a selection
 * image (setChNimgFlag + setSelImages), with an optional bottom line. A tap reports to listener;
 * the owner sets the selection, which colours the label and swaps the right image.
 */
public class lxCenterItemView extends FrameLayout implements View.OnClickListener
{
    public interface OnItemClickListener
    {
        void onItemClicked(lxCenterItemView view);
    }

    /**
     * Called from onClick only while enabled is true.
     */
    public OnItemClickListener listener = null;
    public int value = 0;

    public ImageView icon = null;
    public TextView label = null;
    public TextView rightText = null;
    public ImageView selImage = null;
    public FrameLayout bottomLine = null;
    /**
     * Label colours when not selected (N) and when selected (S). Both start white, so selection
     * shows no colour change until setContent. The right text is created with textColorN, and
     * setSel never recolours it.
     */
    public int textColorN = 0xFFFFFFFF, textColorS = 0xFFFFFFFF;
    /**
     * Drawable resources for selImage; both stay 0 until setSelImages.
     */
    public int selNorRes = 0, selSelRes = 0;
    public boolean selected = false;
    /**
     * enabled only gates onClick and sets the alpha. It does not call View.setEnabled, so the view
     * still receives taps.
     */
    public boolean enabled = true;
    public boolean showSelImage = false;
    public boolean rightTextSel = false;
    /**
     * Label text size as a fraction of row height; the right text uses 0.8 of it. For example,
     * height 100 gives a 35 px label and a 28 px right text.
     */
    public float textScale = 0.35f;
    /**
     * -1 means no size yet; these are set only from setLayoutParams.
     */
    public float width = -1, height = -1;

    public lxCenterItemView(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lxCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public lxCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context)
    {
        icon = ViewFactory.addImageView(context, this, 0, true);
        label = ViewFactory.addTextView(context, this, null, textColorN, -1, null);
        rightText = ViewFactory.addTextView(context, this, null, textColorN, 1, null);
        selImage = ViewFactory.addImageView(context, this, 0, true);
        bottomLine = ViewFactory.addFrameLayout(context, this, 0x30FFFFFF);
        // The right text, selection image and bottom line start hidden; setContentWithRText,
        // setChNimgFlag and setBtmLineShow show them.
        rightText.setVisibility(GONE);
        selImage.setVisibility(GONE);
        bottomLine.setVisibility(GONE);
        // The whole row is the click target, so every tap goes through onClick.
        setOnClickListener(this);
    }

    public void setContent(int img, String text, int colN, int colS)
    {
        icon.setImageResource(img);
        // A null text keeps the current label, but the new colours still take effect at once
        // through setSel.
        if (text != null) label.setText(text);
        textColorN = colN;
        textColorS = colS;
        setSel(selected);
    }

    public void setContentWithRText(int img, String text, String rText, int colN, int colS)
    {
        setContent(img, text, colN, colS);
        setRText(rText);
        rightText.setVisibility(VISIBLE);
    }

    public void setText(String text)
    {
        label.setText(text);
    }

    public void setRText(String text)
    {
        rightText.setText(text);
    }

    /**
     * true marks the right text with a highlight while the row is selected.
     */
    public void setEnableRtxtSel(boolean b)
    {
        rightTextSel = b;
        // When height <= 0 there is nothing to clear, because setSel also draws the highlight only
        // when height > 0.
        if (!b && height > 0) UiUtils.setRoundBackground(0x00000000, 0, 0, height * 0.15f, rightText);
        setSel(selected);
    }

    public void setRTextGGravity(int g)
    {
        // Negative g aligns to the start and positive g to the end, both centred vertically; zero
        // centres both ways.
        rightText.setGravity(g < 0 ? Gravity.START | Gravity.CENTER_VERTICAL : g > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }

    public void setRtextColor(int color)
    {
        rightText.setTextColor(color);
    }

    public void setChNimgFlag(boolean b)
    {
        showSelImage = b;
        // setSel changes the image resource only while this flag is on.
        selImage.setVisibility(b ? VISIBLE : GONE);
        setSel(selected);
    }

    public void setSelImages(int nor, int sel)
    {
        selNorRes = nor;
        selSelRes = sel;
        setSel(selected);
    }

    public void setBtmLineShow(boolean b)
    {
        bottomLine.setVisibility(b ? VISIBLE : GONE);
    }

    public void setTextScl(float scale)
    {
        textScale = scale;
        layoutContent();
    }

    public boolean getSel()
    {
        return selected;
    }

    public void setSel(boolean sel)
    {
        selected = sel;
        label.setTextColor(selected ? textColorS : textColorN);
        if (showSelImage) selImage.setImageResource(selected ? selSelRes : selNorRes);
        // The corner radius is 0.15 of height, e.g. 15 px at height 100. Before the first layout
        // the highlight is skipped, because the radius depends on height.
        if (rightTextSel && height > 0) UiUtils.setRoundBackground(selected ? 0xFF3EB2DB : 0x00000000, 0, 0, height * 0.15f, rightText);
    }

    public void toggleSel()
    {
        setSel(!selected);
    }

    public void setEnable(boolean b)
    {
        enabled = b;
        // The 0.3 alpha is the only visible sign of disabling; taps still reach onClick and are
        // dropped there.
        setAlpha(b ? 1.f : 0.3f);
    }

    /**
     * The x where the label starts, so panels below can line up with it.
     */
    public float getIdn()
    {
        // Equals height because layoutContent puts the label at x = height; returns 0 before
        // layout.
        return height > 0 ? height : 0;
    }

    @Override
    public void onClick(View v)
    {
        if (enabled && listener != null) listener.onItemClicked(this);
    }

    public final void layoutContent()
    {
        // Both sizes are needed; this returns early until setLayoutParams has stored an exact
        // size.
        if (width < 0 || height < 0) return;
        float side = height * 0.5f;
        // The right part is capped at 30% of width or twice the height. At width 600 and height
        // 100: rightW = min(180, 200) = 180, the label sits at x 100 with width 320, the right
        // text at x 420 with width 160, selImage 60x60 at x 520, and the bottom line at y 99 with
        // width 500.
        float rightW = Math.min(width * 0.3f, height * 2.f);
        ViewFactory.setFrame((height - side) / 2, (height - side) / 2, side, side, icon);
        ViewFactory.setFrame(height, 0, width - height - rightW, height, label);
        ViewFactory.setFrame(width - rightW, height * 0.2f, rightW - height * 0.2f, height * 0.6f, rightText);
        ViewFactory.setFrame(width - height * 0.8f, height * 0.2f, height * 0.6f, height * 0.6f, selImage);
        ViewFactory.setFrame(height, height - 1, width - height, 1, bottomLine);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textScale);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textScale * 0.8f);
        // Re-applied so that the right-text highlight, which needs height, appears after the first
        // layout.
        setSel(selected);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // WRAP_CONTENT and MATCH_PARENT are negative, so only exact pixel sizes trigger a layout;
        // otherwise width and height keep their earlier values.
        if (params.width < 0 || params.height < 0) return;
        width = params.width;
        height = params.height;
        layoutContent();
    }
}
