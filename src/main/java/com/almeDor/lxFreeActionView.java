/*
 * Shows a dimmed overlay with a white panel where the user picks one of three free gifts
 * (warranty, drone, battery) or closes it. It also keeps three counters in PrefStore that decide
 * whether the offer should still be available: SHOW_KEY counts displays, SEND_KEY counts claims
 * and COUNT_KEY counts prompts opened. checkGetFreeBtn, countSend and showPrompt report that
 * availability through the listener's onVisibilityChanged, while show and hide only toggle this
 * overlay. Every constructor runs init, so a new view starts hidden. Children are sized once
 * setLayoutParams receives explicit pixel dimensions.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mjx.deercgo.R;

import java.util.Objects;

import unnamed.AppLog;
import unnamed.PrefStore;
import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxFreeActionView extends FrameLayout implements View.OnClickListener
{
    public static final String TAG = "lxFreeActionView";
    public static final boolean DEBUG = false;
    /**
     * Preference keys for the three counters. The show count is compared with <= LIMIT_SHOW, while
     * the claim and prompt counts are compared with < their limits.
     */
    public static final String SHOW_KEY = "eGetFreeShowKey";
    public static final String SEND_KEY = "eGetFreeSendKey";
    public static final String COUNT_KEY = "eGetFreeCountKey";
    public static final int LIMIT_SHOW = 10;
    public static final int LIMIT_SEND = 5;
    public static final int LIMIT_COUNT = 5;

    public Context context = null;
    public ViewGroup layout = null;
    public ImageView giftIcon = null;
    public TextView hintText = null;
    public lxImg closeBtn = null;
    public lxImg batteryBtn;
    public lxImg droneBtn;
    public lxImg warrantyBtn;
    /**
     * Tracks visibility: show sets it true, and hide (also called from init) sets it false.
     */
    public boolean active = true;
    /**
     * When true, a gift button tap also records a claim through countSend. Only show sets it, so
     * show(true) from the English branch of showPrompt makes the later gift tap count.
     */
    public boolean sendOnAction = false;
    public float widthPx = 0.f;
    public float heightPx = 0.f;

    public ActionListener listener = null;

    /**
     * Writes stop once the stored value passes LIMIT_SHOW. For example, a stored 10 passes 10 <=
     * 10 and becomes 11; the next call sees 11 > 10 and writes nothing, and checkGetFreeBtn's 11
     * <= 10 test then fails from then on.
     */
    static public void incrementShowCount(@NonNull Context context)
    {
        int showCount = (int)PrefStore.get(context, SHOW_KEY, 0);
        if (showCount <= LIMIT_SHOW)
            PrefStore.put(context, SHOW_KEY, ++showCount);  // only record first several time

        Objects.toString(PrefStore.get(context, SHOW_KEY, 0));
    }

    /**
     * Records one claim on the given view; the prompt's OK handler calls it.
     */
    static public void triggerSend(lxFreeActionView view)
    {
        view.countSend();
    }



    /**
     * The constructor has already run init, so the returned overlay is hidden. With a null
     * container, attaching the view is left to the caller.
     */
    static public lxFreeActionView create(@NonNull Context context, ViewGroup containerView, ActionListener listener)
    {
        lxFreeActionView view = new lxFreeActionView(context);

        view.listener = listener;
        if (containerView != null)
            containerView.addView(view);

        return view;
    }

    public final void init(@NonNull Context context)
    {
        this.context = context;

        // The panel that every gift view is added into; layoutChildren later centers it and gives
        // it a white rounded background.
        layout = ViewFactory.addFrameLayout(context, this, 0x80000000);

        giftIcon = ViewFactory.addImageView(this.context, (FrameLayout) layout, R.mipmap.free_bonus_icon, true);
        closeBtn = ViewFactory.addImageButton(this.context, layout, false, R.mipmap.freeview_close_nor, R.mipmap.freeview_close_sel, this);

        hintText = ViewFactory.addTextView(this.context, layout, "Choose One by Tapping\nthe Corresponding Icon", Color.BLACK, Color.TRANSPARENT, null);
        batteryBtn = ViewFactory.addImageButton(this.context, layout, false, R.mipmap.free_battery_nor, R.mipmap.free_battery_sel, this);
        droneBtn = ViewFactory.addImageButton(this.context, layout, false, R.mipmap.free_drone_nor, R.mipmap.free_drone_sel, this);
        warrantyBtn = ViewFactory.addImageButton(this.context, layout, false, R.mipmap.free_warranty_nor, R.mipmap.free_warranty_sel, this);

        hintText.setSingleLine(false);
        hintText.getPaint().setFakeBoldText(true);

        // The overlay itself stays semi-transparent black and clickable, so taps on the dimmed
        // area land on this view instead of on views behind it.
        this.setBackgroundColor(0x80000000);
        this.setClickable(true);
        // Starts hidden and inactive until show is called.
        hide();
    }

    public void checkGetFreeBtn(boolean resumed)
    {
        int getFreeCount = (int)PrefStore.get(this.context,SEND_KEY,0);
        boolean get2 = getFreeCount<LIMIT_SEND;
        int getFreeCount3 = (int)PrefStore.get(this.context,COUNT_KEY,0);
        boolean get3 = getFreeCount3 < LIMIT_COUNT;//限次数
        int getFreeCount1 = (int)PrefStore.get(this.context,SHOW_KEY,0);
        boolean get1 = getFreeCount1<=LIMIT_SHOW; //限展示
        // All four conditions must hold. For example, counts of 11 shows, 0 claims and 0 prompts
        // make get1 false, so the listener is told false even when resumed. This only reports
        // availability and does not change this view's visibility.
        boolean show = resumed && get1 && get2 && get3;
        notifyVisibility(show);
        AppLog.info(TAG,"FreeCount checkGetFreeBtnShow: %d %d %d", getFreeCount3, getFreeCount, getFreeCount1);
    }

    public void hide()
    {
        active = false;
        this.setVisibility(View.GONE);
    }
    public boolean isActive()
    {
        return active;
    }

    public final void countSend()
    {
        // Each call adds one claim. Going from 4 to 5, and every later call, tells the listener to
        // hide the offer.
        int getFreeCount = (int)PrefStore.get(this.context, SEND_KEY, 0);
        PrefStore.put(this.context, SEND_KEY, ++getFreeCount);

        if (getFreeCount >= LIMIT_SEND)
            notifyVisibility(false);
    }

    /**
     * promitType
     * 1.English
     * 2.Japanese
     * 3.German
     */
    public int showPrompt(lxPromitView promitView, int promitType)
    {
        // With no prompt view, returns -1 and leaves the counters untouched. Otherwise it returns
        // 1 for type 1 and 0 for every other type.
        if (promitView == null)
            return -1;

        String desc = null;
        String cancel = null;
        String ok = null;
        String desc2 = null;
        String desc3 = null;
        // Default address. The type 2 branch replaces it, and any type outside 1–3 sets it to null
        // and leaves every text null.
        String email = "gift@store.example";

        switch (promitType)
        {
            case 1: // English
                desc2 = desc3 = "Battery";
                desc = "To CLAIM it, send \"FREE BATTERY\" to us.";
                cancel = "NO";
                ok = "YES";
                break;
            case 2: // Japanese
                desc = "\u30e1\u30fc\u30eb\u3092\u9001\u4fe1\u3057\u3066\u3001\u7121\u6599\u3067\u30d0\u30c3\u30c6\u30ea\u30fc\u3092\u3082\u3089\u3046";
                cancel = "\u3044\u3044\u3048";
                ok = "\u306f\u3044";
                desc2 = desc3 = "\u7121\u6599\u3067\u4e88\u5099\u306e\u30d0\u30c3\u30c6\u30ea\u30fc\u3092\u3082\u3089\u3046";
                email = "gift_jp@store.example";
                break;
            case 3: // German
                desc2 = desc3 = "Gratis Batterie";
                desc = "Um extra Akku zu haben, bitte schicken uns eine E-Mail mit \"Gratis Batterie\".";
                cancel = "Nein";
                ok = "Ja";
                break;
            default:
                email = null;
                break;
        }

        // Every call that gets past the null check adds one to COUNT_KEY before anything is shown,
        // unknown types included; the fifth call tells the listener to hide the offer.
        int getFreeCount = (int)PrefStore.get(this.context, COUNT_KEY, 0);
        PrefStore.put(this.context, COUNT_KEY, ++getFreeCount);	//记录总个数

        if (getFreeCount >= LIMIT_COUNT)
            notifyVisibility(false);

        // Type 1 skips the dialog and opens this overlay with sendOnAction true, so the gift tap
        // that follows records the claim.
        if (promitType == 1)
        {
            show(true);
            return 1;
        }

        // Copied into finals so the anonymous listener can read them.
        final String emailAddress = email;
        final String emailDescription = desc2;
        final String giftDescription = desc3;

        // The other types show a yes/no dialog. Only Ok records a claim, hides the dialog and
        // reports an Emaile action with that type's address and texts; any other result does
        // nothing here.
        promitView.showWithTipColor(null, desc, cancel, ok, -1L, new com.almeDor.PromitListener() {
            @Override
            public void onResult(lxPromitView promitView, com.almeDor.PromitResult result)
            {
                if (result == com.almeDor.PromitResult.Ok)
                {
                    triggerSend(lxFreeActionView.this);
                    promitView.hide();
                    
                    if (listener != null)
                        listener.onGiftAction(lxFreeActionView.this, GiftAction.Emaile, "Free Gift", emailAddress, emailDescription, giftDescription);
                }
            }
            @Override
            public void onShow(lxPromitView promitView, TextView textView)
            {
            }
        });

        return 0;
    }

    public final void notifyVisibility(boolean visible)
    {
        // Only informs the listener; this view's own visibility is left to show and hide.
        if (listener != null)
        {
            listener.onVisibilityChanged(this, visible);
        }
    }

    public void show(boolean sendOnAction)
    {
        this.sendOnAction = sendOnAction;
        active = true;
        this.setVisibility(View.VISIBLE);
    }

    public final void layoutChildren(float width, float height)
    {
        if (width <= 0 || height <= 0)
            return;

        float parentWidth = width;
        float parentHeight = height;

        float scale = 0.9f;

        // The panel is 90% of the shorter side. For a 1000x600 area: mainWidth 540 and mainHeight
        // ≈382.2, so the panel is placed at (230, ≈108.9).
        float mainWidth = Math.min(parentWidth, parentHeight) * scale;
        float mainHeight = mainWidth * 0.7076923f;
        float sx = (parentWidth - mainWidth) / 2.0f;
        float sy = (parentHeight - mainHeight) / 2.0f;

        // Continuing the example: cornerSize ≈132.9 is the height of both the icon band and the
        // button row. displayHeight ≈ 382.2 − 265.8 − 20.8 ≈ 95.5 goes to the hint text, which
        // leaves ≈20.8 below the buttons.
        float cornerSize = mainHeight * 0.3478261f;
        float displayHeight = mainHeight - cornerSize - cornerSize - mainHeight*0.054347824f;
        float closeBtnSize = mainHeight * 0.18478261f;
        // In the example, buttonSize ≈ (540 − 132.9)/3 ≈ 135.7, so the row is ≈407.1 wide.
        // buttonX0 ≈66.5 centers the row, and it starts at y ≈228.5.
        float buttonSize = (mainWidth - cornerSize) / 3.0f;
        float buttonWidth = buttonSize;
        float buttonX0 = (mainWidth - buttonSize*3.0f)/2.0f;
        float buttonY0 = cornerSize + displayHeight;

        ViewFactory.setFrame(sx, sy, mainWidth, mainHeight, layout);

        // Offsets below are from the panel's origin. The close button is a square in the top-right
        // corner, the icon spans the top band, and the hint is inset by 40% of buttonX0 on each
        // side.
        ViewFactory.setFrame(mainWidth-closeBtnSize, 0, closeBtnSize, closeBtnSize, closeBtn);
        ViewFactory.setFrame(0, 0, mainWidth, cornerSize, giftIcon);
        ViewFactory.setFrame(buttonX0*0.4f, cornerSize, mainWidth-buttonX0*0.8f, displayHeight, hintText);

        // Buttons are placed left to right: warranty, drone, battery.
        ViewFactory.setFrame(buttonX0, buttonY0, buttonWidth, cornerSize, warrantyBtn);
        ViewFactory.setFrame(buttonX0+buttonWidth, buttonY0, buttonWidth, cornerSize, droneBtn);
        ViewFactory.setFrame(buttonX0+buttonWidth+buttonWidth, buttonY0, buttonWidth, cornerSize, batteryBtn);

        UiUtils.setRoundBackground(Color.WHITE, 0, 0, mainHeight*0.08f, layout);

        // Text size is 40% of the hint area's height, ≈38px in the example.
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayHeight*0.4f);
        hintText.getPaint().setFakeBoldText(true);
    }


    public lxFreeActionView(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lxFreeActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxFreeActionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onClick(View v)
    {
        // Each gift button records a claim only when the overlay was opened with show(true). It
        // then hides the overlay and reports its action with fixed texts; the battery button
        // reports GiftAction.Refund.
        if (v == batteryBtn)
        {
            if (this.sendOnAction)
                countSend();
            this.hide();
            if (this.listener != null)
            {
                this.listener.onGiftAction(this, GiftAction.Refund, "Free Gift", "gift@store.example", "Battery", "Battery");
            }
        }
        else if (v == droneBtn)
        {
            if (this.sendOnAction)
                countSend();
            this.hide();
            if (this.listener != null)
            {
                this.listener.onGiftAction(this, GiftAction.Drone, "Free Gift", "gift@store.example", "Mini Drone", "Mini Drone");
            }
        }
        else if (v == warrantyBtn)
        {
            if (this.sendOnAction)
                countSend();
            this.hide();
            if (this.listener != null)
            {
                this.listener.onGiftAction(this, GiftAction.Warranty, "Free Gift", "gift@store.example", "1 Year Warranty", "1 Year Warranty");
            }
        }
        else if (v == closeBtn)
        {
            // Closing records no claim and passes a null address and null texts.
            this.hide();
            if (this.listener != null)
            {
                this.listener.onGiftAction(this, GiftAction.Close, "Free Gift", null, null, null);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams parameters)
    {
        super.setLayoutParams(parameters);

        int width = parameters.width;
        int height = parameters.height;

        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes reach
        // layoutChildren, and layoutChildren itself rejects a zero side.
        if (width < 0 || height < 0)
            return;

        widthPx = width;
        heightPx = height;
        layoutChildren(widthPx, heightPx);
    }


    
}
