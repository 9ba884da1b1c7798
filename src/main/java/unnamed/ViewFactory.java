package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almeDor.ClickListener;
import com.almeDor.lxBtn;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxHraeSlider;
import com.almeDor.lxImg;
import com.almeDor.lxLineBtn;
import com.almeDor.lxTrimSlider;
import com.almeDor.lxVTextBtn;

/**
 * Builds the views the screens lay out by hand. Each add/create method adds the new view to parent
 * and returns it; setFrame then gives it an exact pixel frame, which the lx* views use to
 * lay out their own children in setLayoutParams.
 */
public class ViewFactory {

    /** Frame of v inside a FrameLayout parent: left x, top y, width w, height h in pixels.
     *  Negative w/h pass through as MATCH_PARENT (-1) or WRAP_CONTENT (-2). */
    public static void setFrame(float x, float y, float w, float h, View v) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size(w), size(h), Gravity.TOP | Gravity.START);
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        v.setLayoutParams(lp);
    }


    /** Width and height only, keeping the LayoutParams class the view already has (a LinearLayout
     *  child stays LinearLayout.LayoutParams). */
    public static void setSize(float w, float h, View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) lp = new ViewGroup.LayoutParams(size(w), size(h));
        lp.width = size(w);
        lp.height = size(h);
        v.setLayoutParams(lp);
    }

    static int size(float s) {
        return s < 0 ? (s <= -2f ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT) : (int) s;
    }

    private static <T extends View> T add(ViewGroup parent, T v) {
        if (parent != null) parent.addView(v);
        return v;
    }

    /** Text view; gravitySign < 0 start, 0 centre, > 0 end (all centred vertically). */
    public static TextView addTextView(Context context, ViewGroup parent, String text, int textColor, int gravitySign, View.OnClickListener listener) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setTextColor(textColor);
        v.setGravity(Gravity.CENTER_VERTICAL | (gravitySign < 0 ? Gravity.START : gravitySign > 0 ? Gravity.END : Gravity.CENTER_HORIZONTAL));
        v.setIncludeFontPadding(false);
        if (listener != null) v.setOnClickListener(listener);
        return add(parent, v);
    }

    /** Text view whose text turns pressedColor while pressed. */
    public static TextView addTextButton(Context context, ViewGroup parent, String text, int color, int pressedColor, int gravitySign, View.OnClickListener listener) {
        TextView v = addTextView(context, parent, text, color, gravitySign, listener);
        UiUtils.setTextColors(context, v, color, pressedColor);
        return v;
    }

    /** Icon-and-text button (lxHTextBtn). */
    public static lxHTextBtn addTextButton(Context context, ViewGroup parent, int norRes, int selRes, String text, int color, int selColor, ClickListener listener) {
        lxHTextBtn v = new lxHTextBtn(context);
        v.setContentColors(norRes, selRes, text, color, selColor);
        v.setOnClick(listener);
        return add(parent, v);
    }

    /** Image button showing norRes, or selRes while pressed or selected. */
    public static lxImg addImageButton(Context context, ViewGroup parent, boolean sel, int norRes, int selRes, View.OnClickListener listener) {
        lxImg v = new lxImg(context);
        v.setImages(sel, norRes, selRes);
        if (listener != null) v.setOnClickListener(listener);
        return add(parent, v);
    }

    /** Button whose background images swap on press. */
    public static lxBtn addButton(Context context, ViewGroup parent, boolean sel, int norRes, int selRes, View.OnClickListener listener) {
        lxBtn v = new lxBtn(context);
        v.setSelectedBackgrounds(sel, norRes, selRes);
        v.setOnClickListener(listener);
        return add(parent, v);
    }

    /** Plain text button, transparent, text pressed-highlighted. */
    public static Button addButton(Context context, ViewGroup parent, String text, int textColor, View.OnClickListener listener) {
        Button v = new Button(context);
        v.setAllCaps(false);
        v.setText(text);
        v.setBackgroundColor(Color.TRANSPARENT);
        v.setPadding(0, 0, 0, 0);
        v.setTextColor(textColor);
        if (listener != null) v.setOnClickListener(listener);
        return add(parent, v);
    }

    /** lxBtn with text colours (normal, selected). */
    public static lxBtn addLxBtn(Context context, ViewGroup parent, boolean sel, String text, int colN, int colS, View.OnClickListener listener) {
        lxBtn v = new lxBtn(context);
        v.setTextWithColors(sel, false, text, colN, colS);
        v.setOnClickListener(listener);
        return add(parent, v);
    }

    /** Frame layout filled with bgColor (0 = none). */
    public static FrameLayout addFrameLayout(Context context, ViewGroup parent, int bgColor) {
        FrameLayout v = new FrameLayout(context);
        v.setBackgroundColor(bgColor);
        return add(parent, v);
    }

    /** Image; fit true keeps the aspect (FIT_CENTER, for icons), false stretches to the frame (FIT_XY). res 0 = none. */
    public static ImageView addImageView(Context context, ViewGroup parent, int res, boolean fit) {
        ImageView v = new ImageView(context);
        v.setScaleType(fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        if (res != 0) v.setImageResource(res);
        return add(parent, v);
    }

    /** Tab button with icon over text (lxVTextBtn). */
    public static lxVTextBtn createVTextButton(Context context, ViewGroup parent, int norRes, int selRes, String text, int color, int selColor, lxVTextBtn.OnBtnClickListener listener) {
        lxVTextBtn v = new lxVTextBtn(context);
        v.setup(norRes, selRes, text, color, selColor);
        v.listener = listener;
        return add(parent, v);
    }

    /** Underlined text tab (lxLineBtn). */
    public static lxLineBtn createLineBtn(Context context, ViewGroup parent, String text, View.OnClickListener listener) {
        lxLineBtn v = new lxLineBtn(context);
        v.setText(text);
        v.setOnClickListener(listener);
        return add(parent, v);
    }

    /** Virtual stick pad with values from min to max. */
    public static lxHraeSlider addHraeSlider(Context context, ViewGroup parent, float min, float max, lxHraeSlider.Listener listener) {
        lxHraeSlider v = new lxHraeSlider(context);
        v.minValue = min;
        v.maxValue = max;
        v.listener = listener;
        return add(parent, v);
    }

    /** Trim bar. */
    public static lxTrimSlider addTrimSlider(Context context, ViewGroup parent, lxTrimSlider.Listener listener) {
        lxTrimSlider v = new lxTrimSlider(context);
        v.listener = listener;
        return add(parent, v);
    }
}
