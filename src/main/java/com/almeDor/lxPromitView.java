/*
 * Shows a modal prompt overlay: a dimmed full-size view centres a card that holds an optional
 * title, a scrollable message and a bottom row with two text buttons. Callers use one of the show
 * variants. Each variant sets the texts and stores the listener. It then lets the listener restyle
 * the message through onShow, arms an optional timeout on the handler and makes the view visible.
 * hide cancels that timeout and sets the view GONE. All sizes come from setLayoutParams, which
 * derives `unit` from the smaller side. show reuses `unit` for the message padding, so the view
 * should get its layout params before it is first shown.
 */
package com.almeDor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import unnamed.UiUtils;
import unnamed.ViewFactory;

// 弹出提示
public class lxPromitView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "lxPromitView";
    /**
     * Static and mutable, so a change here affects every instance built afterwards. whiteColor
     * fills the card in layoutSizes, tipColor is the default text colour, and buttonBgColor paints
     * the two divider frames.
     */
    public static       int    whiteColor   = 0xffFFFFFF;
    public static       int    tipColor     = 0xff303030;
    public static       int    buttonBgColor     = 0x80999999;

    /**
     * Replaced on every show call, so results always go to the listener of the most recent show.
     */
    public com.almeDor.PromitListener  listener = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so the
     * timeout runs on that thread.
     */
    public Handler   handler = new Handler();

    public Context context = null;

    public LinearLayout contentLayout = null;
    public TextView     titleView     = null;
    public TextView     tipView       = null;

    public FrameLayout buttonRow   = null;
    public TextView    noButton    = null;
    public TextView    okButton    = null;
    public FrameLayout noBg        = null;
    public FrameLayout okBg        = null;

    /**
     * Lets hide return early when nothing is shown, so repeated hides do nothing.
     */
    public boolean showing     = false;

    /**
     * Reports TimOut before hiding, so the listener still sees the overlay on screen during the
     * callback.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onResult(lxPromitView.this, PromitResult.TimOut);
            }
            hide();
        }
    };

    public float lastWidth = 0;
    public float lastHeight = 0;
    /**
     * Stays at 30 until layoutSizes runs with positive sizes; show uses it only for the message
     * padding.
     */
    public float unit = 30;

    public lxPromitView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Children are added in order, so the vertical card stacks title, message and then the button
     * row. Inside the row FrameLayout, the two background frames come after the buttons and are
     * drawn above them as thin lines.
     */
    public final void init(Context context ) {
        this.context = context;
        contentLayout = newLinear(0x00000000, true, this);
        titleView = newTextView(null, tipColor, 0, contentLayout);
        tipView = newTextView(null, tipColor, 0, contentLayout);

        buttonRow = newFrame(0x00000000, contentLayout);
        noButton = newTextView(null, tipColor, 0, buttonRow);
        noButton.setOnClickListener(this);

        okButton = newTextView(null, tipColor, 0, buttonRow);
        okButton.setOnClickListener(this);

        noBg = newFrame(buttonBgColor, buttonRow);
        okBg = newFrame(buttonBgColor, buttonRow);

        // Together with the max height set in layoutSizes, this lets a long message scroll inside
        // the card instead of stretching it.
        tipView.setVerticalScrollBarEnabled(true);
        tipView.setMovementMethod(ScrollingMovementMethod.getInstance());
        styleNoButton(tipColor, 0xff999999);
        styleOkButton(0xffdd5555, 0xff999999);

        // Being clickable, the dimmed backdrop takes taps that would otherwise reach views
        // underneath; the overlay starts hidden.
        setClickable(true);
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
        setGravity(Gravity.CENTER);
    }

    /**
     * Forwards both colours to UiUtils.setTextColors for the left button; init passes tipColor and
     * a grey.
     */
    public void styleNoButton( int bgColor, int selColor ) {
        UiUtils.setTextColors(context, noButton, bgColor, selColor);
    }
    /**
     * show calls this again with the default colours, so a colour set before show does not last.
     */
    public void styleOkButton( int bgColor, int selColor ) {
        UiUtils.setTextColors(context, okButton, bgColor, selColor);
    }

    /**
     * Each helper adds the new view to parent before returning it, so stacking order follows call
     * order.
     */
    public final FrameLayout newFrame( int color , ViewGroup parent  ) {
        FrameLayout ret = new FrameLayout(context);
        ret.setBackgroundColor(color);
        parent.addView(ret);
        return ret;
    }

    public final LinearLayout newLinear( int color, boolean isV, ViewGroup parent ) {
        LinearLayout ret = new LinearLayout(context);
        ret.setBackgroundColor(color);
        ret.setOrientation( isV?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL );
        parent.addView(ret);
        return ret;
    }

    public final TextView newTextView(String text, int color, int gravity, ViewGroup parent ) {
        // Maps the sign of gravity: below 0 gives start-aligned, above 0 gives end-aligned, and 0
        // gives centred text; init always passes 0.
        gravity = gravity < 0 ? Gravity.START|Gravity.CENTER_VERTICAL : gravity > 0 ? Gravity.END|Gravity.CENTER_VERTICAL : Gravity.CENTER ;
        TextView ret = new TextView(context);
        ret.setBackgroundColor(0x00000000);
        ret.setPadding(0, 0, 0, 0);
        ret.setAllCaps(false);
        ret.setSingleLine(false);
        ret.setText(text);
        ret.setTextColor(color);
        ret.setGravity(gravity);
        // Makes text alignment follow the gravity set just above.
        ret.setTextAlignment( View.TEXT_ALIGNMENT_GRAVITY );
        parent.addView(ret);
        return ret;
    }

    public TextView getTipV() {
        return tipView;
    }

    public void hide() {
        if (!showing) return;
        // Removing the callback stops a pending timeout from later reporting TimOut for a prompt
        // that is already closed.
        handler.removeCallbacks(timeoutRunnable);
        showing = false;
        setVisibility(GONE);
    }

    /**
     * Same as show, with a fixed red title colour.
     */
    public void showInfo(String title, String text,
                         String noText, String yesText,
                         long timeout, PromitListener listener) {
        this.show(
                0xffdd5555,
                title,
                text,
                noText,
                yesText,
                timeout,
                listener
        );
    }

    public void show(int titleColor,
                     String title, String text,
                     String noText, String yesText,
                     long timeout, PromitListener listener) {

        this.listener = listener;

        titleView.setText(title);
        titleView.setTextColor(titleColor);
        // An empty or null title takes no space in the card.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);

        tipView.setText(text);
        noButton.setText(noText);
        okButton.setText(yesText);

        // Cancels any timer from an earlier show, so showing again restarts the countdown rather
        // than adding a second one.
        handler.removeCallbacks(timeoutRunnable);

        // These defaults are reset on every show, which undoes setTextGy from a previous prompt;
        // onShow runs afterwards, so it can override them.
        tipView.setGravity(Gravity.CENTER);
        styleOkButton(0xffdd5555, 0xff999999);

        // For example, with the default unit of 30, padd is 7: the top padding is 3 when there is
        // no title and 0 when a title sits above.
        int padd = (int)(unit / 4);
        tipView.setPadding(padd, TextUtils.isEmpty(title) ? padd / 2 : 0, padd, padd);

        if (listener != null) {
            listener.onShow(this, tipView);
        }

        // Timeout is in milliseconds; zero or a negative value means the prompt stays until a
        // button or hide closes it.
        if (timeout > 0) {
            handler.postDelayed(timeoutRunnable, timeout);
        }

        showing = true;
        bringToFront();
        // Checks the view's text after onShow, so text set by the listener decides whether the
        // message row is shown.
        tipView.setVisibility(TextUtils.isEmpty(tipView.getText()) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showWithTipColor(String title, String text,
                                 String noText, String yesText,
                                 long timeout, PromitListener listener) {
        show(tipColor, title, text, noText, yesText, timeout, listener);
    }

    /**
     * Same as show, with a yellow title colour.
     */
    public void showWarning(String title, String text, String noText, String yesText, long timeout, PromitListener listener) {
        this.show(0xfffff000, title, text, noText, yesText, timeout, listener);
    }

    @Override
    public void onClick(View v) {
        // The left button hides first and then reports No. The right button only reports Ok and
        // leaves closing to the listener. Without a listener, a click does nothing.
        if (v == noButton) {
            if (listener != null) {
                hide();
                listener.onResult(this, PromitResult.No);
            }
        } else if (v == okButton) {
            if (listener != null) {
                listener.onResult(this, PromitResult.Ok);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        lastWidth = params.width;
        lastHeight = params.height;
        layoutSizes(lastWidth, lastHeight);
    }

    public final void layoutSizes( float widt, float hith ) {
        if (widt <= 0 || hith <= 0) {
            return;
        }
        // For a 1080×1920 view: smal is 756 and unio is min(83.16, 110) = 83.16. The message
        // height is then between 166 and 415, the title font is about 35.8 px and the other fonts
        // about 31.6 px.
        float smal = Math.min(widt, hith);
        smal = smal * 0.7f;
        float unio = Math.min(smal * 0.11f, 110f);
        float half = smal / 2;
        unit = unio;
        tipView.setMinHeight((int)(unio * 2));
        tipView.setMaxHeight((int) Math.min(unio * 5, hith * 0.8f));
        titleView.setMinHeight((int)(unio));
        ViewFactory.setSize(smal, -2f, contentLayout);
        ViewFactory.setSize(smal, -2f, titleView);
        ViewFactory.setSize(smal, -2f, tipView);
        ViewFactory.setSize(smal, unio, buttonRow);
        // Each button takes half of the row. noBg becomes a 1-pixel line across the top of the
        // row, and okBg a 1-pixel vertical divider at the midpoint.
        ViewFactory.setFrame(0, 0, half, unio, noButton);
        ViewFactory.setFrame(half, 0, half, unio, okButton);
        ViewFactory.setFrame(0, 0, smal, 1, noBg);
        ViewFactory.setFrame(half, 0, 1, unio, okBg);
        int padd = (int) (unio / 4);
        titleView.setPadding(padd, 0, padd, 0);
        // show later replaces the top value of this padding depending on whether a title is
        // present.
        tipView.setPadding(padd, 0, padd, padd);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unio * 0.43f );
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unio * 0.38f );
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, unio * 0.38f );
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, unio * 0.38f );

        UiUtils.setRoundBackground( whiteColor, 2, 0x80FFFFFF, unio / 4 , contentLayout );
    }

    /**
     * Uses the same sign mapping as newTextView. Because show resets gravity, call this after show
     * or from onShow.
     */
    public void setTextGy( int gravity ){
        tipView.setGravity(gravity < 0 ? Gravity.START|Gravity.CENTER_VERTICAL : gravity > 0 ? Gravity.END|Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }
}
