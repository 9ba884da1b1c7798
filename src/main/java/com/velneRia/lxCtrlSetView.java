/*
 * Shows a control-mode settings panel: a layout is inflated, two mode cards let the user pick mode
 * 1 or mode 2, and the choice is stored in SharedPreferences and reported to an OnModeListener.
 * Each constructor calls init, which wires the children and restores the saved mode (default 2)
 * without writing it back. A tap on a card that is not selected goes through applyMode and
 * updateMode, which flip both cards, save the mode and notify the listener. setLayoutParams places
 * every child by hand, scaled from a reference height of 915, and rebuilds the icon-marked tip
 * texts at the new size.
 */
package com.velneRia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxBtn;
import com.mjx.deercgo.R;

import java.util.Locale;

import unnamed.IconSpan;
import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxCtrlSetView extends FrameLayout {

    /**
     * getSavedMode, saveMode and init all use this store and key, and all read with a default of
     * 2, so a fresh install shows mode 2.
     */
    public final static String PREFS_NAME = "lxCtrlModeView";
    public final static String KEY_MODE = "ModeKey";
    public Context context = null;
    public SharedPreferences prefs = null;
    public FrameLayout mainLayout = null;
    public lxBtn closeBtn = null;
    public TextView titleText, topTipText, modeText, modeTipText;
    public lxCtrlModeView mode1View, mode2View;
    public View dividerLine;
    public TextView explainText, explainTipText;
    public TextView cancelBtnText;

    public OnModeListener listener = null;
    public interface OnModeListener {
        void onModeChanged(lxCtrlSetView view, int nMode);
        void onClose(lxCtrlSetView view);
    }

    /**
     * Reads the stored mode without building a view, with the same file, key and default that init
     * uses, so the result matches what a new view would select.
     */
    public static int getSavedMode(@NonNull Context context){
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_MODE, 2); }
    /**
     * Writes synchronously with commit; it does nothing until init has set prefs. updateMode only
     * ever passes 1 or 2.
     */
    public final void saveMode(int mode) {
        if(prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(KEY_MODE, mode);
            ed.commit();
        }
    }

    /**
     * The icon for marker "*n" sits at index n-1, and the array length sets how many markers are
     * replaced, so each marker in the string needs an entry here.
     */
    public final int[] modeIconIds = new int[]{
        R.mipmap.lock_s_icon,
        R.mipmap.tipsappctl_s_icon
    };

    public final int[] explainIconIds = new int[]{
        R.mipmap.lock_s_icon,
        R.mipmap.tiptakeoff_s_icon,
        R.mipmap.tiptakeoff_s_icon,
        R.mipmap.land_s_icon,
        R.mipmap.ctrl_s_icon,
        R.mipmap.lamp_s_icon
    };

    // Replaces the "*1".."*6" markers in the explain tip with icons
    public final void applyExplainIcons(float fScale) {
        // Each marker must be present in the string, because indexOf returns -1 for a missing one
        // and that would make a negative span start; only the first match of each marker is
        // replaced.
        String tip = context.getString(R.string.lxCtrlSetView_ExplainTip);
        SpannableString spannableString = new SpannableString(tip);
        for(int i=0; i<explainIconIds.length; ++i){
            String flag = String.format(Locale.ENGLISH, "*%d", i + 1);
            int pos = tip.indexOf(flag);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources() ,explainIconIds[i]);
            // The icon is scaled to a square of the truncated size, e.g. 42.5 becomes 42 px.
            bitmap = IconSpan.scaleBitmap(bitmap, (int) fScale, (int) fScale);
            spannableString.setSpan(new IconSpan(context, bitmap), pos ,pos + flag.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        explainTipText.setText(spannableString);
    }

    // Replaces the "*1".."*2" markers in the mode tip with icons
    public final void applyModeTipIcons(float fScale) {
        // Same marker scheme as applyExplainIcons, with "*1" and "*2" for the mode tip.
        String tip = context.getString(R.string.lxCtrlSetView_ModeTip);
        SpannableString spannableString = new SpannableString(tip);
        for(int i=0; i<modeIconIds.length; ++i){
            String flag = String.format(Locale.ENGLISH, "*%d", i + 1);
            int pos = tip.indexOf(flag);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources() ,modeIconIds[i]);
            bitmap = IconSpan.scaleBitmap(bitmap, (int) fScale, (int) fScale);
            spannableString.setSpan(new IconSpan(context, bitmap), pos ,pos + flag.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        modeTipText.setText(spannableString);
    }

    /**
     * Both closeBtn and cancelBtnText use this, so either one reports onClose; the view does
     * nothing more, and hiding it is up to the listener.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(listener != null) {
                listener.onClose(lxCtrlSetView.this);
            }
        }
    };

    /**
     * Runs from every constructor after the field initializers, so clickListener already exists.
     * listener is still null at this point, so the initial mode set at the end is never reported.
     */
    public final void init(@NonNull Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.lx_ctrlset_view, this, true);
        mainLayout = contentView.findViewById(R.id.lxCtrlSetViewMain);

        closeBtn = contentView.findViewById(R.id.lxCtrlSetViewCloseBtn);
        titleText = contentView.findViewById(R.id.lxCtrlSetViewTitle);
        topTipText = contentView.findViewById(R.id.lxCtrlSetViewTopTip);
        modeText = contentView.findViewById(R.id.lxCtrlSetViewModeText);
        modeTipText = contentView.findViewById(R.id.lxCtrlSetViewModeTip);
        mode1View = contentView.findViewById(R.id.lxCtrlSetViewMode1);
        mode2View = contentView.findViewById(R.id.lxCtrlSetViewMode2);
        dividerLine = contentView.findViewById(R.id.lxCtrlSetViewLine);
        explainText = contentView.findViewById(R.id.lxCtrlSetViewExplainText);
        explainTipText = contentView.findViewById(R.id.lxCtrlSetViewExplainTip);
        cancelBtnText = contentView.findViewById(R.id.lxCtrlSetViewCancelBtn);

        modeTipText.setVerticalScrollBarEnabled(true);
        modeTipText.setMovementMethod(ScrollingMovementMethod.getInstance());
        explainTipText.setVerticalScrollBarEnabled(true);
        explainTipText.setMovementMethod(ScrollingMovementMethod.getInstance());

        closeBtn.setSelectedBackgrounds(false, R.mipmap.tipclose_nor, R.mipmap.tipclose_sel);
        // A clickable panel takes the taps that land inside it, so they do not fall through to
        // views behind it.
        mainLayout.setClickable(true);

        closeBtn.setOnClickListener(clickListener);
        cancelBtnText.setOnClickListener(clickListener);
        // A tap on the card that is already selected does nothing, so nothing is saved and the
        // listener is not called.
        mode1View.callback = new com.velneRia.ModeClickListener() {
            @Override
            public void onModeClick(lxCtrlModeView mView) {
                if(!isMode1Selected()){
                    applyMode(lxCtrlSetView.this, 1, true);
                }
            }
        };
        mode2View.callback = new com.velneRia.ModeClickListener() {
            @Override
            public void onModeClick(lxCtrlModeView mView) {
                if(isMode1Selected()){
                    applyMode(lxCtrlSetView.this, 2, true);
                }
            }
        };
        mode1View.setItem(R.mipmap.ctrl_mode1, this.context.getString(R.string.lxCtrlSetView_mode1));
        mode2View.setItem(R.mipmap.ctrl_mode2, this.context.getString(R.string.lxCtrlSetView_mode2));
        prefs =  context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // bWrite is false, so the value that was just read is not written back.
        applyMode(this, prefs.getInt(KEY_MODE, 2), false);
    }

    public boolean isMode1Selected(){ return mode1View.isModeSelected(); }
    /**
     * Any value other than 1 selects mode2 and is stored as 2, e.g. 0 or 3 both store 2, but the
     * listener still gets the raw nMode.
     */
    public final void updateMode(int nMode, boolean bWrite){
        mode1View.setSel(nMode == 1);
        mode2View.setSel(nMode != 1);

        if(bWrite) { saveMode(nMode == 1?1:2); }
        if(listener != null) {  listener.onModeChanged(lxCtrlSetView.this, nMode); }
    }

    /**
     * Static entry point used by the card callbacks and by init; it only forwards to updateMode.
     */
    public static void applyMode(lxCtrlSetView v, int nMode, boolean bWrite){ v.updateMode(nMode, bWrite); }

    public float layoutWidth = 100;
    public float layoutHeight = 100;
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // The fields are kept even when negative. MATCH_PARENT (-1) and WRAP_CONTENT (-2) then
        // return early, so layout only happens with explicit pixel sizes.
        layoutWidth = params.width;
        layoutHeight = params.height;
        if(layoutWidth < 0 || layoutHeight < 0) { return; }

        float fHeight = layoutHeight;
        // Every height is scaled from a reference height of 915. At 915 px this gives a pad of 33,
        // a close button of 110, a title of 71, a top tip of 85 and a body of 620.
        float fPadd = 33.0f *fHeight/915.0f;
        float fPadd2 = fPadd/2.0f;

        float closeBtnH = 110.0f *fHeight/915.0f;
        float titleTextH = 71.0f *fHeight/915.0f;
        float topTipTextH = 85.0f *fHeight/915.0f;
        float mainTextH = 620.0f *fHeight/915.0f;

        float nextY = 0.0f;
        // The close button sits at the top right, inset by half a pad, and overlaps the title row
        // that starts at fPadd.
        ViewFactory.setFrame(layoutWidth-closeBtnH-fPadd2, nextY, closeBtnH, closeBtnH, closeBtn);
        nextY += fPadd;
        ViewFactory.setFrame(0, nextY, this.layoutWidth, titleTextH, titleText);
        nextY += titleTextH;
        ViewFactory.setFrame(0, nextY, this.layoutWidth, topTipTextH, topTipText);
        nextY += topTipTextH;

        ViewFactory.setFrame(0, nextY, this.layoutWidth/2.0f, titleTextH, modeText);                               //模式文字
        ViewFactory.setFrame(this.layoutWidth/2.0f, nextY, this.layoutWidth/2.0f, titleTextH, explainText);         //说明文字
        // The divider starts half a pad below the header row and is one pad shorter than the body.
        ViewFactory.setFrame( this.layoutWidth/2.0f, nextY+fPadd2, 1, mainTextH-fPadd, dividerLine);   //分割线
        nextY += titleTextH;

        // Simplifies to 330*h/915, so each mode card is 330 wide and 340 tall at 915 px.
        float cwidth = 330.0f * (340.0f *fHeight/915.0f)/340.0f;
        // With width 1560 and height 915, the half is 780 and this gives (780-660)/5 = 24, so the
        // other pads are 48 and 96.
        float rightExplainLeftPadd = (this.layoutWidth/2.0f - cwidth*2.0f)/5.0f;
        float leftExplainRightPadd = rightExplainLeftPadd * 2.0f;
        float rightExplainRightPadd = rightExplainLeftPadd * 4.0f;

        // mode2View is on the left and mode1View on the right: with the numbers above they start
        // at 390-330-12 = 48 and at 390+12 = 402, and both sit at y 260.
        ViewFactory.setFrame( this.layoutWidth/4.0f - cwidth - rightExplainLeftPadd/2.0f, nextY,
                cwidth, 340.0f *fHeight/915.0f ,
                mode2View);

        ViewFactory.setFrame(this.layoutWidth/4.0f  + rightExplainLeftPadd/2.0f, nextY,
                cwidth, 340.0f *fHeight/915.0f ,
                mode1View);

        // The explain tip fills the right half from x 828 with width 684 and height 620-71 = 549.
        ViewFactory.setFrame(this.layoutWidth/2.0f  + leftExplainRightPadd, nextY,
                this.layoutWidth/2.0f - rightExplainRightPadd,    //说明文字
                mainTextH-titleTextH,
                explainTipText);

        ViewFactory.setFrame(leftExplainRightPadd, nextY + 340.0f *fHeight/915.0f,  //模式提示
                this.layoutWidth/2.0f - rightExplainRightPadd,
                mainTextH-titleTextH-340.0f *fHeight/915.0f,
                modeTipText);
        // This equals nextY + mainTextH - titleTextH, e.g. 260+549 = 809.
        float yPos = nextY + 340.0f *fHeight/915.0f + (mainTextH-titleTextH-340.0f *fHeight/915.0f);

        float btnW = 130.0f *this.layoutWidth/1560.0f;
        float btnH = 60.0f *fHeight/915.0f;
        // The cancel button is centred in the space left below, e.g. 809 + (915-809-60)/2 = 832,
        // with btnW 130 at width 1560.
        yPos = yPos+ (this.layoutHeight-yPos-btnH) / 2.0f;
        ViewFactory.setFrame( (this.layoutWidth-btnW)/2.0f, yPos, btnW, btnH, cancelBtnText);


        // Text sizes are raw pixels taken from the row heights, e.g. the title is 71*0.7 = 49.7 px
        // at 915.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextH*0.7f);
        topTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTipTextH*0.28f);
        modeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextH*0.6f);
        modeTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTipTextH*0.26f);
        explainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextH*0.6f);
        explainTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTipTextH*0.26f);
        cancelBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH*0.6f);

        UiUtils.setRoundBackground(Color.TRANSPARENT, 1, 0xFF5F97ED, btnH/4.0f, cancelBtnText);
        // The corner radius grows with height, e.g. about 56.5 px at 915.
        float cornerR = layoutHeight*21.0f/340.0f;
        UiUtils.setRoundBackground(Color.BLACK, 2, 0xFFB2B2B2, cornerR, mainLayout);

        // Icon sizes depend on the height, so both tips are rebuilt on every layout, and this
        // replaces whatever text they held before.
        applyModeTipIcons(topTipTextH*0.5f);
        applyExplainIcons(topTipTextH*0.5f);
    }

    public lxCtrlSetView(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lxCtrlSetView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public lxCtrlSetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
