/*
 * Shows a tuning screen: a picture fills the top, and a bottom panel holds reset and exit text
 * buttons, a centre image with a tip below it, and left and right arrow buttons. init builds all
 * children in code and sends their clicks to onClick, which turns them into PtzButton events for
 * an OnPtzListener. setLayoutParams sizes everything from the bottom panel height, which is a
 * fixed share of the view height.
 */
package com.velneRia;

import android.content.Context;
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

import com.almeDor.lxImg;
import com.mjx.deercgo.R;

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxPtzHTimView extends FrameLayout implements View.OnClickListener {

    public final static String TAG = "lxPtzHTimView";
    public Context context = null;
    public ImageView bgImage = null;
    public ViewGroup bottomPanel = null;
    public TextView resetBtn = null;
    public TextView exitBtn = null;
    public ImageView midImage = null;
    public TextView tipText = null;
    public lxImg leftBtn = null;
    public lxImg rightBtn = null;

    public OnPtzListener listener = null;

    public final void init(Context context) {
        this.context = context;

        bgImage = ViewFactory.addImageView(this.context, this, R.mipmap.ptz_checkimg, true);
        bottomPanel = ViewFactory.addFrameLayout(this.context, this, 0xFF202123);
        resetBtn = ViewFactory.addTextButton(this.context, bottomPanel, this.context.getString(R.string.ptzSetView_ptzTimResetBtn), 0xFFFFFFFF, 0xFF3EB2DB, 0, this);
        exitBtn = ViewFactory.addTextButton(this.context, bottomPanel, this.context.getString(R.string.ptzSetView_ptzTimExitBtn), 0xFFFFFFFF, 0xFF3EB2DB, 0, this);
        midImage = ViewFactory.addImageView(this.context, bottomPanel, R.mipmap.ptz_midimg, true);
        tipText = ViewFactory.addTextView(this.context, bottomPanel, this.context.getString(R.string.ptzSetView_ptzTimTip), 0xFFFFFFFF, 0, this);
        leftBtn = ViewFactory.addImageButton(this.context, bottomPanel, false, R.mipmap.ptz_lbtn_nor, R.mipmap.ptz_lbtn_sel, this);
        rightBtn = ViewFactory.addImageButton(this.context, bottomPanel, false, R.mipmap.ptz_rbtn_nor, R.mipmap.ptz_rbtn_sel, this);
        resetBtn.setSingleLine(false);
        exitBtn.setSingleLine(false);
        tipText.setSingleLine(false);

        // Registering a listener on the view itself makes it clickable, so taps on empty areas are
        // consumed here and onClick ignores them.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // tipText also sends its clicks here, but no branch matches it, so tapping the tip does
        // nothing.
        if(v == this) {

        } else  if(v == resetBtn) {
            if(listener != null) { listener.onPtzEvent(lxPtzHTimView.this, PtzButton.eReset); }
        } else if(v == exitBtn) {
            if(listener != null) { listener.onPtzEvent(lxPtzHTimView.this, PtzButton.eExit); }
        } else if(v == leftBtn) {
            if(listener != null) { listener.onPtzEvent(lxPtzHTimView.this, PtzButton.eLbtn); }
        } else if(v == rightBtn) {
            if(listener != null) { listener.onPtzEvent(lxPtzHTimView.this, PtzButton.eRbtn); }
        }
    }

    /**
     * Each ratio is taken from the bottom panel height or from the size computed just before it;
     * fBtnShadow at 0 leaves no gap between the tip and the right button.
     */
    float   fBottomHSR = 0.15f, fSideSR = 0.3f,
            fMidImgHSR = 0.66f, fMidImgWSR = 1.66f, fTipWSR = 2.0f,
            fButtonHSR = 0.55f, fTextSR = 0.33f, fTextHSR = 0.33f,
            fBtnShadow = 0f;
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        int layoutWidth = params.width;
        int layoutHeight = params.height;
        if(layoutWidth < 0 || layoutHeight < 0) { return; }

        // Example for 1200x600: the panel is 90 tall under a top image of 510, the centre image is
        // 59.4 by about 98.6, the tip is about 197.2 by 30.6 and the buttons are 49.5 tall.
        float  fBottomH = layoutHeight*fBottomHSR;
        float  fTopImgH = layoutHeight-fBottomH;
        float  fMidImgH = fBottomH*fMidImgHSR;
        float  fMidImgW = fMidImgH*fMidImgWSR;
        float  fTipH  = fBottomH-fMidImgH;
        float  fTipW = fMidImgW*fTipWSR;
        float  fButtonH = fBottomH*fButtonHSR;
        float  fSide = fBottomH*fSideSR;

        ViewFactory.setFrame(0, 0, layoutWidth, fTopImgH, bgImage);
        ViewFactory.setFrame(0, fTopImgH, layoutWidth, fBottomH, bottomPanel);

        ViewFactory.setFrame( (layoutWidth-fMidImgW)/2.0f, 0, fMidImgW, fMidImgH, midImage);
        ViewFactory.setFrame( (layoutWidth-fTipW)/2.0f, fMidImgH, fTipW, fTipH, tipText);

        // Square arrow buttons, one panel height on a side, border the tip on each side: with the
        // numbers above the left one starts at about 411.4 and the right one at about 698.6.
        ViewFactory.setFrame(  (layoutWidth)/2.0f-fTipW/2.0f-fBottomH,     0, fBottomH, fBottomH, leftBtn);
        ViewFactory.setFrame(  (layoutWidth)/2.0f+fTipW/2.0f+fBottomH*fBtnShadow, 0, fBottomH, fBottomH, rightBtn);

        float fButtonTextOffSetY = (fBottomH-fButtonH)/2.0f;
        // The reset button is two panel heights wide from the left inset of 27; the exit button is
        // 1.2 panel heights wide and ends 27 px from the right edge.
        ViewFactory.setFrame(  fSide,  fButtonTextOffSetY, fBottomH*2, fButtonH, resetBtn);
        float fExitBtnW = fBottomH*1.2f;
        ViewFactory.setFrame(  layoutWidth-fSide-fExitBtnW, fButtonTextOffSetY, fExitBtnW, fButtonH, exitBtn);
        // Text sizes are pixels, e.g. 49.5*0.33 is about 16.3 px for the buttons, and the corners
        // are 9.9 px.
        resetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fButtonH*fTextSR);
        exitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fButtonH*fTextSR);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTipH*fTextHSR);
        float fCorner = fButtonH*0.2f;
        UiUtils.setRoundBackground(0, 2, 0xFFFFFFFF, fCorner, resetBtn);
        UiUtils.setRoundBackground(0, 2, 0xFFFFFFFF, fCorner, exitBtn);
    }

    public lxPtzHTimView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxPtzHTimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPtzHTimView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
