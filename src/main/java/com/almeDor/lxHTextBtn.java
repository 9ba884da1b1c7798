/*
 * Displays an icon and a label side by side in one clickable row inflated from lx_h_text_btn,
 * swapping their colors or images with a selected flag and placing the children by hand. The
 * setContent methods store a normal/selected pair and call applyState, which passes the pair to
 * UiUtils in an order that depends on selection and then relays out with the stored size. The
 * stored width and height start at -1, so layoutContent does nothing until setLayoutParams
 * supplies explicit pixel sizes; setTextScl and setIndScl rerun layoutContent. Clicks and long
 * clicks on the inflated main view go to the two listener fields.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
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

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxHTextBtn extends FrameLayout implements View.OnClickListener, View.OnLongClickListener
{
    public final static String TAG = "lxVTextBtn";

    public Context context = null;
    public View mainView = null;
    public ImageView icon = null;
    public TextView label = null;
    public boolean autoSize = true;
    public boolean selected = false;
    public int normalColor = Color.WHITE;
    public int selectedColor = Color.WHITE;
    public int normalTextColor = Color.TRANSPARENT;
    public int selectedTextColor = Color.TRANSPARENT;
    public ClickListener clickListener = null;
    public LongClickListener longClickListener = null;
    /**
     * Stays -1 until setLayoutParams receives non-negative sizes, and layoutContent ignores
     * negative values.
     */
    public float width = -1;
    public float height = -1;
    public float iconSize = 0;
    public float textHeight = 0;
    /**
     * Text pixel size as a fraction of iconSize.
     */
    public float textScale = 0.66f;
    /**
     * In auto-size mode, half of iconSize times this value is used as the offset that splits icon
     * and text apart. Otherwise it is the share of the shorter side removed from the icon square.
     */
    public float indicatorScale = 1.f/4.f;

    public interface LongClickListener
    {
        boolean onLongClick2(lxHTextBtn view);
    }


    public String getText()
    {
        // Returns an empty string when the inflated layout had no label.
        if ( label == null )
            return "";
        return label.getText().toString();
    }

    public final void init(Context context)
    {
        this.context = context;
        // attachToRoot is true, so the returned view is this FrameLayout and the lookups search
        // its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.lx_h_text_btn, this, true);
        this.mainView = view.findViewById(R.id.lxHTextBtn_mainView);
        icon = (ImageView) view.findViewById(R.id.lxHTextBtn_img);
        label = (TextView) view.findViewById(R.id.lxHTextBtn_text);

        // Listeners are attached to mainView rather than to this view, which is why onClick checks
        // that id.
        mainView.setOnClickListener(this);
        mainView.setOnLongClickListener(this);
    }

    public void setContent(int imageResId, int imageResId2, String textStr)
    {
        // Silently does nothing when the inflated children were not found. Reapplying the current
        // selection makes the new pair show immediately.
        if (icon == null || label == null)
            return;

        this.normalColor = imageResId;
        this.selectedColor = imageResId2;
        this.label.setText(textStr);
        this.applyState(this.selected);
    }

    public void setContentColors(int imageResId, int imageResId2, String textStr, int textColor, int textColor2)
    {
        if (icon == null || label == null)
            return;

        this.normalColor = imageResId;
        this.selectedColor = imageResId2;
        this.normalTextColor = textColor;
        this.selectedTextColor = textColor2;
        this.label.setText(textStr);
        this.applyState(this.selected);
    }

    public void setContentWithColor(int imageResId, String textStr, int textColor, boolean autoSize)
    {
        if (this.icon == null || this.label == null)
            return;

        // Uses one value for both states, so selecting the button makes no visible difference
        // afterwards.
        this.autoSize = autoSize;
        this.normalColor = imageResId;
        this.selectedColor = imageResId;
        this.normalTextColor = textColor;
        this.selectedTextColor = textColor;
        this.label.setText(textStr);
        this.applyState(this.selected);
    }

    public boolean getSel()
    {
        return this.selected;
    }

    public void applyState(boolean sel)
    {
        this.selected = sel;

        // When selected, each UiUtils call gets the selected value first and the normal one
        // second; when not selected, the order is reversed.
        if (this.selected)
        {
            UiUtils.setImageStates(this.context, this.icon, this.selectedColor, this.normalColor);
            UiUtils.setTextColors(this.context, this.label, this.selectedTextColor, this.normalTextColor);
        }
        else
        {
            UiUtils.setImageStates(this.context, this.icon, this.normalColor, this.selectedColor);
            UiUtils.setTextColors(this.context, this.label, this.normalTextColor, this.selectedTextColor);
        }

        this.layoutContent(this.width, this.height);
    }

    public void setEnableTouch(boolean isEnable)
    {
        if(mainView!=null)
        {
            // Disabling dims the view to 30% and removes the click listener. The long-click
            // listener attached in init stays in place.
            mainView.setAlpha(isEnable?1.f:0.3f);
            mainView.setOnClickListener(isEnable?this:null);
        }
        if (label != null)
            label.setEnabled(isEnable);
        if (icon != null)
            icon.setEnabled(isEnable);
    }

    public final void layoutContent(float width, float height)
    {
        if (this.icon == null || this.label == null || width < 0 || height < 0)
            return;

        float halfDistance = 0;
        float centerY = 0;
        float targetSize = Math.min(width, height);

        // Auto mode centers icon and text as a pair. Example: 300x100 with a measured text width
        // of 120 gives iconSize = min(150, 50) = 50 and text size 33px. halfDistance = (300 −
        // 170)/2 = 65 and the offset is 6.25, so the icon goes at (58.75, 25) and the label at x
        // 121.25, 120 wide and 50 high.
        if (this.autoSize)
        {
            // The half-width cap reads the stored width field, not the width argument.
            this.iconSize = Math.min(this.width / 2.f, 0.5f * targetSize);
            this.textHeight = this.iconSize;
            this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.iconSize * this.textScale);

            targetSize = UiUtils.measureTextWidth(this.label);

            halfDistance = (width - (this.iconSize + targetSize)) / 2.f;
            centerY = this.iconSize * this.indicatorScale / 2.f;
            ViewFactory.setFrame(halfDistance - centerY, (height - this.iconSize) / 2.f, this.iconSize, this.iconSize, this.icon);
            ViewFactory.setFrame(halfDistance + this.iconSize + centerY, (height - this.textHeight) / 2.f, targetSize, this.textHeight, this.label);
            this.label.setGravity(Gravity.CENTER);
            // A negative top padding (about −6 for textHeight 50) nudges the text upward.
            this.label.setPadding(0, (int) (-this.textHeight * 0.2f * this.textScale), 0, 0);
            return;
        }

        // Icon in a square of the shorter side on the left, text fills the rest
        float side = targetSize;
        // Example for 300x100: side 100 and a 75px icon square inset by 12.5. The label starts at
        // x 100 and spans 200x100 with 49.5px text.
        targetSize -= targetSize * this.indicatorScale;
        this.iconSize = targetSize;
        centerY = (side - targetSize) / 2.f;
        ViewFactory.setFrame(centerY, centerY, targetSize, targetSize, this.icon);
        ViewFactory.setFrame(side, 0, width - side, side, this.label);
        this.label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.iconSize * this.textScale);
    }

    @Override
    public void onClick(View view)
    {
        // Only mainView is registered, so the id check rejects anything else, and nothing happens
        // without a listener.
        if (view.getId() == R.id.lxHTextBtn_mainView && this.clickListener != null)
            this.clickListener.onItemClick(this);
    }

    @Override
    public boolean onLongClick(View view)
    {
        // The listener's answer tells Android whether the long press was consumed. Without a
        // listener it returns false, so default handling continues.
        if (this.longClickListener != null)
            return this.longClickListener.onLongClick2(this);

        return false;
    }

    public void setIndScl(float textScale)
    {
        // Despite the parameter name, this sets indicatorScale, then relays out.
        this.indicatorScale = textScale;
        this.layoutContent(this.width, this.height);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        super.setLayoutParams(layoutParams);

        int width = layoutParams.width;
        int height = layoutParams.height;
        // Negative sizes (MATCH_PARENT, WRAP_CONTENT) are ignored, and the previously stored size
        // is kept.
        if (width < 0 || height < 0)
            return;

        this.width = width;
        this.height = height;
        this.layoutContent(this.width, this.height);
    }

    public void setOnClick(ClickListener listener)
    {
        this.clickListener = listener;
    }

    public void setOnLongClick(LongClickListener listener)
    {
        this.longClickListener = listener;
    }


    public void setText(String text)
    {
        // Changes only the text and does not relay out, so an auto-size label keeps the width
        // measured earlier.
        this.label.setText(text);
    }

    public void setTextScl(float textScale)
    {
        this.textScale = textScale;
        this.layoutContent(this.width, this.height);
    }


    public lxHTextBtn(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
