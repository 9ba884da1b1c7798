/*
 * setItems rebuilds two parallel lists, items and itemViews, with the row for each item at the
 * same index, and refills the popup's layout with those rows. onClick relies on that index match
 * to tell a row tap from a tap on the view itself. setLayoutParams stores the size and
 * layoutContent applies it, and setItems also calls layoutContent, so rows added after sizing
 * still get their height and text size. selected holds the shown item on both paths.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ViewFactory;

/**
 * Drop-down menu: an icon and the current item's title. A tap opens the list below it; choosing
 * an item shows its title, closes the list and reports onItemSelected. setItems only preselects
 * and reports nothing.
 */
public class lxMenuView extends FrameLayout implements View.OnClickListener {
    public static class Item {
        public String title;
        /**
         * setItems matches this with equals against the current locale; null never matches.
         */
        public Locale value;

        public Item(String title, Locale value) {
            this.title = title;
            this.value = value;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(lxMenuView view, Item item);
    }

    public OnItemSelectedListener listener = null;

    public Context context = null;
    public ImageView icon = null;
    public TextView titleText = null;
    public LinearLayout listLayout = null;
    public PopupWindow popup = null;
    public final List<Item> items = new ArrayList<>();
    public final List<TextView> itemViews = new ArrayList<>();
    public Item selected = null;
    /**
     * These stay at -1 until setLayoutParams supplies pixel sizes, and layoutContent does nothing
     * until then.
     */
    public float width = -1, height = -1;

    public lxMenuView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxMenuView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxMenuView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        icon = ViewFactory.addImageView(context, this, 0, true);
        titleText = ViewFactory.addTextView(context, this, null, 0xFFFFFFFF, -1, null);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(0xE0303030);
        popup = new PopupWindow(listLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // The same handler serves the view itself and every row that setItems adds; onClick tells
        // them apart.
        setOnClickListener(this);
    }

    /**
     * The item whose value equals current is shown; with no match the first one is.
     */
    public void setItems(int iconRes, Locale current, Item... list) {
        icon.setImageResource(iconRes);
        // All three are cleared together so items and itemViews stay aligned index by index, which
        // onClick depends on.
        items.clear();
        itemViews.clear();
        listLayout.removeAllViews();
        selected = null;
        for (Item item : list) {
            items.add(item);
            TextView tv = new TextView(context);
            tv.setText(item.title);
            tv.setTextColor(0xFFFFFFFF);
            tv.setOnClickListener(this);
            listLayout.addView(tv);
            itemViews.add(tv);
            // Only the first match is kept: with two items valued Locale.US, the earlier one is
            // shown.
            if (selected == null && item.value != null && item.value.equals(current)) selected = item;
        }
        // Example: with current Locale.FRENCH and items for English and Chinese, English is shown.
        // An empty list leaves selected null and the title empty.
        if (selected == null && !items.isEmpty()) selected = items.get(0);
        titleText.setText(selected == null ? "" : selected.title);
        layoutContent();
    }

    @Override
    public void onClick(View v) {
        // indexOf gives -1 for the view itself, since it is not a row, so that path opens the
        // list; an empty menu does not open.
        int index = itemViews.indexOf(v);
        if (index < 0) {
            if (!items.isEmpty()) popup.showAsDropDown(this);
            return;
        }
        // The index is valid for items because itemViews was filled in step with it.
        selected = items.get(index);
        titleText.setText(selected.title);
        popup.dismiss();
        // The listener is called after dismiss, so it runs with the list already closed.
        if (listener != null) listener.onItemSelected(this, selected);
    }

    public final void layoutContent() {
        if (width < 0 || height < 0) return;
        // Example for 400x100: a 70 px icon at y 15, the title from x 90 with width 310 and 40 px
        // text, and rows of 400x100 whose 90 px left padding lines the row text up with the title.
        ViewFactory.setFrame(0, height * 0.15f, height * 0.7f, height * 0.7f, icon);
        ViewFactory.setFrame(height * 0.9f, 0, width - height * 0.9f, height, titleText);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);
        for (TextView tv : itemViews) {
            tv.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) height));
            tv.setPadding((int) (height * 0.9f), 0, 0, 0);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);
        }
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
