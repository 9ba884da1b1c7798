/*
 * A top banner holding a greeting line, a row of item buttons inside a horizontal scroll view, and
 * a next button in the bottom-right corner. initViews builds the fixed children and addButton
 * appends BtnItem views. setLayoutParams records the size and runs layoutItems, which places the
 * greeting and every item, and places the next button through updateNextButton. topOffset and
 * maxShowCount are read only by layoutItems, so changes to them take effect at the next
 * setLayoutParams. Taps come back through OnTopViewListener with code 0 for the next button, or
 * code 1 plus the item's position for an item.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mjx.deercgo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.AppLog;
import unnamed.IconSpan;
import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxCenterTopView extends FrameLayout implements View.OnClickListener, BtnItem.OnItemClickListener {
    public static final String TAG = "lxCenterTopView";
    public OnTopViewListener callback = null;
    public Context context = null;
    public TextView hiText = null;
    public FrameLayout contentLayout = null;
    public Button nextButton = null;
    public HorizontalScrollView scrollView = null;
    /**
     * Items in insertion order, which is also their left-to-right order; adding and lookup lock on
     * this list.
     */
    public final List<BtnItem> items = new ArrayList();
    public float width = 0.0f;
    public float height = 0.0f;
    public final TextFrame textFrame = new TextFrame();
    /**
     * Number of items that share the banner width; setMaxShowCount keeps it at 1 or more.
     */
    public int maxShowCount = 3;
    public float topOffset = 0.0f;
    public String nextText = null;

    public interface OnTopViewListener {
        void onTopButtonClick(lxCenterTopView lxcenterTopView, int i, int i2);
    }

    public static class TextFrame {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    public lxCenterTopView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxCenterTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxCenterTopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override // com.velneRia.BtnItem.OnItemClickListener
    public void onItemClick(BtnItem item) {
        if (this.callback != null) {
            // Only clickable items are wired to this method, so unclickable items never report.
            this.callback.onTopButtonClick(this, 1, item.position);
        }
    }

    /**
     * The new item is added and stored but gets no frame until layoutItems runs again.
     */
    public void addButton(int imgRes, String title, String subtitle, boolean clickable, int position) {
        synchronized (this.items) {
            BtnItem btnItem = new BtnItem(this.context);
            btnItem.setData(imgRes, title, subtitle, clickable);
            btnItem.position = position;
            if (clickable) {
                btnItem.listener = this;
            }
            this.contentLayout.addView(btnItem);
            this.items.add(btnItem);
        }
    }

    public void initViews(@NonNull Context context) {
        // Children are built with the application context, not the context passed in.
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
        this.hiText = ViewFactory.addTextView(applicationContext, this, null, -1, -1, null);
        this.scrollView = new HorizontalScrollView(this.context);
        addView(this.scrollView);
        this.contentLayout = new FrameLayout(this.context);
        this.scrollView.addView(this.contentLayout);
        Button button = ViewFactory.addButton(this.context, this, null, -1, this);
        this.nextButton = button;
        UiUtils.setTextColors(this.context, button, -1, -65536);
        this.nextButton.setBackgroundColor(0);
    }

    public final void layoutItems() {
        float w = this.width;
        float h = this.height;
        // The base unit is 13% of h. For w = 900, h = 1000, topOffset 0 and three items per view:
        // itemH is 130 and pad is 65; the greeting sits at (65, 0), 770 wide, with 65 px text;
        // items start at y 130 with height 1000 − 325 = 675.
        float itemH = h * 0.13f;
        float pad = itemH * 0.5f;
        ViewFactory.setFrame(0.0f, 0.0f, w, h, this.scrollView);
        ViewFactory.setFrame(pad, this.topOffset, w - (2.0f * pad), itemH, this.hiText);
        this.hiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pad);
        updateNextButton();
        float itemTop = this.topOffset + itemH;
        float itemH2 = (h - this.topOffset) - (2.5f * itemH);
        float x = 0.0f;
        // Each slot is w / maxShowCount wide, and the item inside it is pad narrower with half of
        // pad on each side. In the example, slots are 300 apart and items are 235 wide at x 32.5,
        // 332.5 and 632.5. Items beyond maxShowCount are placed past w.
        float itemW = w / this.maxShowCount;
        for (BtnItem item : this.items) {
            AppLog.info(TAG, "onUpdataUi:%.0f %.0f %d   %f  %f", Float.valueOf(w), Float.valueOf(h), Integer.valueOf(this.items.size()), Float.valueOf(itemW - pad), Float.valueOf(x));
            ViewFactory.setFrame((pad / 2.0f) + x, itemTop, itemW - pad, itemH2, item);
            x += itemW;
        }
    }

    public final void updateNextButton() {
        float w = this.width;
        float h = this.height;
        // Returns early until a positive size is known, so calling setNextText before layout only
        // stores the text.
        if (w <= 0.0f || h <= 0.0f) {
            return;
        }
        float btnH = h * 0.13f;
        // The trailing placeholder character is replaced by the arrow icon
        String text = (this.nextText != null ? this.nextText : "") + "1";
        SpannableString spannableString = new SpannableString(text);
        int size = (int) btnH;
        // The arrow bitmap is scaled to a btnH square, 130 px for h = 1000.
        Bitmap icon = IconSpan.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.next), size, size);
        // The span covers only the appended character, from index length − 1 to length.
        spannableString.setSpan(new IconSpan(this.context, icon), text.length() - 1, text.length(), 18);
        this.nextButton.setText(spannableString);
        this.nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.35f);
        // The width fits the measured text plus btnH and 10 px. The button is right-aligned with
        // its top at h − 1.5 × btnH, which is 805 for h = 1000.
        float btnW2 = UiUtils.measureTextWidth(this.nextButton) + btnH + 10.0f;
        ViewFactory.setFrame(w - btnW2, h - btnH - (btnH * 0.5f), btnW2, btnH, this.nextButton);
        Objects.toString(this.nextButton.getText());
    }

    /**
     * Updates only the first item with that position; later items with the same position are
     * untouched, and an unknown position does nothing.
     */
    public void setItemTitle(int position, String title) {
        synchronized (this.items) {
            for (BtnItem item : this.items) {
                if (item.position == position) {
                    item.title.setText(title);
                    return;
                }
            }
        }
    }

    /**
     * Uses the same lookup as setItemTitle, applied to the subtitle.
     */
    public void setItemSubtitle(int position, String subtitle) {
        synchronized (this.items) {
            for (BtnItem item : this.items) {
                if (item.position == position) {
                    item.subtitle.setText(subtitle);
                    return;
                }
            }
        }
    }

    public void setHiText(String name) {
        this.hiText.setText("Hi~" + name);
    }

    public void setHiTextShow(boolean show) {
        this.hiText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setNextText(String nextText) {
        this.nextText = nextText;
        updateNextButton();
    }

    public boolean getShowNextBtn() {
        return this.nextButton.getVisibility() == View.VISIBLE;
    }

    public void setShowNextBtn(boolean show) {
        this.nextButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override // android.view.View
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Stores the requested size in pixels and lays out at once; a non-positive size makes
        // updateNextButton skip the next button.
        this.width = params.width;
        this.height = params.height;
        layoutItems();
    }

    public TextFrame getTopTxtFrame() {
        return this.textFrame;
    }

    public void setMaxShowCount(int maxShowCount) {
        // The floor of 1 keeps w / maxShowCount in layoutItems from dividing by zero; no relayout
        // is triggered here.
        this.maxShowCount = Math.max(maxShowCount, 1);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v == this.nextButton && this.callback != null) {
            this.callback.onTopButtonClick(this, 0, 0);
        }
    }

    public void setTopOfsty(float offset) {
        // The offset is only stored; it moves the greeting and items at the next layoutItems.
        this.topOffset = offset;
    }
}
