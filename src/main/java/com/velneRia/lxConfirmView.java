/*
 * A confirmation panel with a top image, title, subtitle, slide-to-confirm slider, confirm and
 * cancel buttons and a bottom text band, which reports results through
 * ConfirmActionListener.onAction with a code: 0 from close or cancel, 1 from completing the slider
 * and 2 from the confirm button. The show methods fill in content, pick whether the confirm button
 * appears and record the bottom values. setLayoutParams then computes every frame from the given
 * width and height, and its button row depends on the confirm button's visibility at that moment.
 * It stores viewWidth and bottomHeight for layoutBottomViews, then calls updateIconSpan, which
 * builds the bottom line from the stored icon and values.
 */
package com.velneRia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxBtn;
import com.mjx.deercgo.R;

import java.util.Locale;

import unnamed.IconSpan;
import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxConfirmView extends FrameLayout implements View.OnClickListener, com.velneRia.SlideCompleteListener {

    public static final String TAG = "lxConfirmView";
    public Context context = null;
    public View rootView = null;
    public ImageView topImage = null;
    public lxBtn closeButton = null;
    public TextView tipTitle = null;
    public TextView tipSubtitle = null;
    public lxConfirmSlider slider = null;
    public TextView confirmButton = null;
    public TextView cancelButton = null;
    public FrameLayout bottomView = null;
    public TextView bottomText = null;
    public TextView bottomLeftText = null;
    public ImageView bottomImage = null;
    public TextView bottomRightText = null;

    /**
     * Replaced by showWithSpannable, showBottomTextWithCallback and setCallback; showBottomText
     * leaves the current one in place.
     */
    public ConfirmActionListener callback = null;

    /**
     * Both are written by the layout methods and stay 0 before, which is what layoutBottomViews
     * then uses.
     */
    public float viewWidth = 0;
    public float bottomHeight = 0;
    /**
     * Together with the two values below, read by updateIconSpan; a 0 here makes updateIconSpan do
     * nothing.
     */
    public int bottomIconRes = 0;
    public String bottomLeftValue = null;
    public String bottomRightValue = null;

    public lxConfirmView(@NonNull Context context) {
        super(context);
        initView(context);
    }
    public lxConfirmView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public lxConfirmView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onSlideComplete(lxConfirmSlider slider) {
        if(callback !=null){
            callback.onAction(this, 1);
        }
    }

    /**
     * Shows the confirm button and hides the three bottom pieces. bottomText receives the given
     * spannable directly, and the stored icon and values are cleared, so a later layout pass does
     * not overwrite this text.
     */
    public void showWithSpannable(int imgRes, String title, SpannableString subtitle, String txt, SpannableString bomDes, ConfirmActionListener callback) {

        topImage.setImageResource(imgRes);
        tipTitle.setText(title);
        tipSubtitle.setText(subtitle);
        slider.setText(txt);

        this.callback = callback;
        this.confirmButton.setVisibility(View.VISIBLE);
        this.bottomImage.setVisibility(View.GONE);

        this.bottomLeftText.setVisibility(View.GONE);
        this.bottomRightText.setVisibility(View.GONE);
        this.bottomIconRes = 0;
        this.bottomLeftValue = null;
        this.bottomRightValue = null;
        this.bottomText.setText(bomDes);
    }

    public void showBottomText(int imgRes, String title, String subtitle, String slider, String leftValue, String rightValue, int bomIconRes) {

        // An icon resource of 0 means the bottom pieces are GONE during the layout below.
        int bomTxtShown = ((bomIconRes==0)?View.GONE:View.VISIBLE);

        topImage.setImageResource(imgRes);
        tipTitle.setText(title);
        tipSubtitle.setText(subtitle);
        this.slider.setText(slider);

        // With the confirm button GONE, the next setLayoutParams centers the cancel button alone.
        this.confirmButton.setVisibility(View.GONE);
        if(bomIconRes!=0){
            this.bottomImage.setImageResource(bomIconRes);
        }
        this.bottomImage.setVisibility(bomTxtShown);
        this.bottomLeftText.setVisibility(bomTxtShown);
        this.bottomRightText.setVisibility(bomTxtShown);
        this.bottomLeftText.setText(leftValue);
        this.bottomRightText.setText(rightValue);

        // The bottom pieces are measured and framed while they have the icon-dependent visibility.
        // Afterwards all three are set GONE, and the stored icon and values let updateIconSpan
        // show the same content as one line in bottomText at the next setLayoutParams.
        layoutBottomViews();

        this.bottomImage.setVisibility(View.GONE);
        this.bottomLeftText.setVisibility(View.GONE);
        this.bottomRightText.setVisibility(View.GONE);

        this.bottomIconRes = bomIconRes;
        this.bottomLeftValue = leftValue;
        this.bottomRightValue = rightValue;
    }

    /**
     * Same steps as showBottomText, but it also replaces the callback.
     */
    public void showBottomTextWithCallback(int imgRes, String title, String subtitle, String slider, String leftValue, String rightValue, int bomIconRes, ConfirmActionListener callback) {

        int bomTxtShown = ((bomIconRes==0)?View.GONE:View.VISIBLE);

        topImage.setImageResource(imgRes);
        tipTitle.setText(title);
        tipSubtitle.setText(subtitle);
        this.slider.setText(slider);

        this.callback = callback;
        this.confirmButton.setVisibility(View.GONE);
        if(bomIconRes!=0){
            this.bottomImage.setImageResource(bomIconRes);
        }
        this.bottomImage.setVisibility(bomTxtShown);
        this.bottomLeftText.setVisibility(bomTxtShown);
        this.bottomRightText.setVisibility(bomTxtShown);
        this.bottomLeftText.setText(leftValue);
        this.bottomRightText.setText(rightValue);

        layoutBottomViews();

        this.bottomImage.setVisibility(View.GONE);
        this.bottomLeftText.setVisibility(View.GONE);
        this.bottomRightText.setVisibility(View.GONE);

        this.bottomIconRes = bomIconRes;
        this.bottomLeftValue = leftValue;
        this.bottomRightValue = rightValue;
    }

    public final void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.lx_confirm_view, this, true);
        topImage = rootView.findViewById(R.id.lxConfirmViewTopImg);
        closeButton = rootView.findViewById(R.id.lxConfirmViewCloesBtn);
        tipTitle = rootView.findViewById(R.id.lxConfirmViewTip1);
        tipSubtitle = rootView.findViewById(R.id.lxConfirmViewTip2);
        slider = rootView.findViewById(R.id.lxConfirmViewSliderView);
        confirmButton = rootView.findViewById(R.id.lxConfirmViewSetBtn);
        cancelButton = rootView.findViewById(R.id.lxConfirmViewCancelBtn);

        bottomView = rootView.findViewById(R.id.lxConfirmViewBtomView);
        bottomText = rootView.findViewById(R.id.lxConfirmViewBtomText);
        bottomLeftText = rootView.findViewById(R.id.lxConfirmViewBtomViewTextL);
        bottomImage = rootView.findViewById(R.id.lxConfirmViewBtomViewImg);
        bottomRightText = rootView.findViewById(R.id.lxConfirmViewBtomViewTextR);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Routes slide completion from the slider to onSlideComplete.
        slider.listener = this;

        closeButton.setSelectedBackgrounds(false,R.mipmap.tipclose_nor,R.mipmap.tipclose_sel);
    }

    /**
     * Splits viewWidth into left text, a square image of side bottomHeight and right text, with
     * the image centered in the space the two texts leave. Example: viewWidth 600, bottomHeight
     * 40, texts 100 and 80 wide give centerW 380 and imgX 290; the left frame is 290 wide, the
     * image spans 290..330 and the right frame is 270 wide.
     */
    public final void layoutBottomViews() {
        float imgW = bottomHeight;
        float textL = UiUtils.measureTextWidth(bottomLeftText);
        float textR = UiUtils.measureTextWidth(bottomRightText);
        float centerW = (viewWidth - textL - textR - imgW);
        float imgX = textL+centerW/2;
        ViewFactory.setFrame(0,0,imgX, bottomHeight,bottomLeftText);
        ViewFactory.setFrame(imgX,0,imgW, bottomHeight,bottomImage);
        ViewFactory.setFrame(imgX+imgW,0,(viewWidth-imgX-imgW), bottomHeight,bottomRightText);
    }

    /**
     * Builds "left*right" and puts the scaled bitmap over the first '*'; for "10" and "20" the
     * text is "10*20" and the span covers index 2. A '*' inside the left value would take the icon
     * instead, and a null value prints as "null".
     */
    public final void updateIconSpan(float imgSize) {
        if(bottomIconRes!=0) {
            String txt = String.format(Locale.ENGLISH,"%s*%s",bottomLeftValue,bottomRightValue);
            int index = txt.indexOf("*");
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),bottomIconRes);
            Bitmap newBitmap = IconSpan.scaleBitmap(bitmap,(int)imgSize,(int)imgSize);
            IconSpan iconSpan = new IconSpan(context,newBitmap);
            SpannableString span = new SpannableString(txt);
            span.setSpan(iconSpan,index,index+1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            bottomText.setText(span);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Close and cancel share code 0; clicks from other ids do nothing.
        switch (v.getId()) {
            case R.id.lxConfirmViewCloesBtn:
            case R.id.lxConfirmViewCancelBtn: {
                if(callback!=null){
                    callback.onAction(this, 0);
                }
            }break;
            case R.id.lxConfirmViewSetBtn: {
                if(callback!=null){
                    callback.onAction(this, 2);
                }
            }break;
        }
    }

    public void setCallback(ConfirmActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes (MATCH_PARENT, WRAP_CONTENT) leave the children and stored sizes
        // unchanged.
        if(params.width<0 || params.height<0){return;}

        float width = params.width;
        float height = params.height;

        // The bottom band gets what is left after three top-sized bands, 16% of the height.
        // Example: height 500 gives topHeight 140, spHeight 80, tipHeight 42 and spBtnHeight 98.
        float topHeight = height*0.28f;
        float spHeight = height-topHeight-topHeight*2;

        float closeSize = height*0.2f;
        float tipHeight = topHeight*0.3f;
        float spBtnHeight = topHeight-tipHeight;
        float sliderWidth = width*50f/100f;
        float setBtnWidth = width*0.2f;


        // The top image is shifted up by a tenth of topHeight.
        float rootOfsetY = topHeight*0.1f;
        ViewFactory.setFrame(0,0-rootOfsetY,width,topHeight,topImage);
        ViewFactory.setFrame(width-closeSize,0,closeSize,closeSize,closeButton);

        // offsetY is 25% of topHeight, so with topHeight 140 the title starts at y 105 and the
        // subtitle at y 147, 133 tall.
        float	offsetY = rootOfsetY+topHeight*0.15f;
        ViewFactory.setFrame(0,0+topHeight-offsetY,width,tipHeight,tipTitle);
        ViewFactory.setFrame(0,tipHeight+topHeight-offsetY,width,spBtnHeight+offsetY,tipSubtitle);
        // topHeight+tipHeight+spBtnHeight equals 2*topHeight, so the half-width slider starts 3%
        // of topHeight below that; with topHeight 140 it sits at y 284.2, 72.8 tall.
        ViewFactory.setFrame((width-sliderWidth)/2,topHeight+tipHeight+spBtnHeight+topHeight*0.03f,sliderWidth,topHeight*0.52f,slider);

        // top of the bottom area; the buttons sit just above it
        float btnBottom = topHeight+tipHeight+spBtnHeight+topHeight;
        if(confirmButton.getVisibility()== View.GONE) {
            ViewFactory.setFrame((width-setBtnWidth)/2,btnBottom-tipHeight-5,setBtnWidth,tipHeight,cancelButton);
        }else {
            // The double-width confirm button and cancel button are separated by a gap of
            // tipHeight and centered as a group. Example: width 800 gives button width 160 and,
            // with tipHeight 42, offsetX (800-480-42)/2 = 139, so confirm spans 139..459 and
            // cancel 501..661.
            float offsetX = (width-3*setBtnWidth-tipHeight)/2;
            ViewFactory.setFrame(offsetX,btnBottom-tipHeight-5,setBtnWidth*2,tipHeight,confirmButton);
            ViewFactory.setFrame(width-offsetX-setBtnWidth,btnBottom-tipHeight-5,setBtnWidth,tipHeight,cancelButton);
        }

        // bottomText and bottomView share the same band.
        ViewFactory.setFrame(0,btnBottom,width,spHeight,bottomText);
        ViewFactory.setFrame(0,btnBottom,width,spHeight,bottomView);

        this.viewWidth = width;
        this.bottomHeight = spHeight;

        tipTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipHeight*0.65f);
        tipSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipHeight*0.65f);
        bottomLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spHeight*0.5f);
        bottomRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spHeight*0.5f);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipHeight*0.7f);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipHeight*0.7f);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipHeight*0.5f);

        // Corner radii scale with the sizes: 7% of the height for the panel and 30% of tipHeight
        // for the buttons.
        UiUtils.setRoundBackground(0xdd000000,1,0xff999999,height*0.07f, rootView);
        UiUtils.setRoundBackground(0x00000000,2,0xff22ad38,tipHeight*0.30f, confirmButton);
        UiUtils.setRoundBackground(0x00000000,2,0xff22ad38,tipHeight*0.30f, cancelButton);

        int pd = (int)(tipHeight/2);
        int pd1 = (int)(spHeight*0.1f);
        tipTitle.setPadding(pd, 0, pd, 0);
        tipSubtitle.setPadding(pd, 0, pd, 0);
        bottomImage.setPadding(pd1, pd1, pd1, pd1);

        // Re-lays out the bottom pieces with the new viewWidth and bottomHeight before the span is
        // rebuilt.
        layoutBottomViews();
        // The icon is sized like the bottom text.
        updateIconSpan(tipHeight*0.5f);
    }


    /**
     * An alternative layout, invoked directly rather than through setLayoutParams: topHeight is
     * 30%, which leaves a 10% bottom band (50 for height 500). The two-button row is centered on
     * 3.5 button widths without the tipHeight gap. Confirm button text size and background are not
     * set, bottomText is sized from spHeight, and no icon span is built.
     */
    public void setLayoutParams1(ViewGroup.LayoutParams params) {
        // Calls the FrameLayout version directly, so the override above does not run too.
        super.setLayoutParams(params);
        if(params.width<0 || params.height<0){return;}

        float width = params.width;
        float height = params.height;

        float topHeight = height*0.30f;
        float spHeight = height-topHeight-topHeight*2;

        float closeSize = height*0.2f;
        float tipHeight = topHeight*0.3f;
        float spBtnHeight = topHeight-tipHeight;
        float sliderWidth = width*50f/100f;
        float setBtnWidth = width*0.2f;


        float rootOfsetY = topHeight*0.1f;
        ViewFactory.setFrame(0,0-rootOfsetY,width,topHeight,topImage);
        ViewFactory.setFrame(width-closeSize,0,closeSize,closeSize,closeButton);

        float	offsetY = rootOfsetY+topHeight*0.15f;
        ViewFactory.setFrame(0,0+topHeight-offsetY,width,tipHeight,tipTitle);
        ViewFactory.setFrame(0,tipHeight+topHeight-offsetY,width,spBtnHeight+offsetY,tipSubtitle);
        ViewFactory.setFrame((width-sliderWidth)/2,topHeight+tipHeight+spBtnHeight+topHeight*0.03f,sliderWidth,topHeight*0.52f,slider);

        // top of the bottom area; the buttons sit just above it
        float btnBottom = topHeight+tipHeight+spBtnHeight+topHeight;
        if(confirmButton.getVisibility()== View.GONE) {
            ViewFactory.setFrame((width-setBtnWidth)/2,btnBottom-tipHeight-5,setBtnWidth,tipHeight,cancelButton);
        }else {
            float offsetX = (width-3.5f*setBtnWidth)/2;
            ViewFactory.setFrame(offsetX,btnBottom-tipHeight-5,setBtnWidth*2,tipHeight,confirmButton);
            ViewFactory.setFrame(width-offsetX-setBtnWidth,btnBottom-tipHeight-5,setBtnWidth,tipHeight,cancelButton);
        }

        ViewFactory.setFrame(0,btnBottom,width,spHeight,bottomText);
        ViewFactory.setFrame(0,btnBottom,width,spHeight,bottomView);

        this.viewWidth = width;
        this.bottomHeight = spHeight;

        tipTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipHeight*0.65f);
        tipSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipHeight*0.65f);
        bottomLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spHeight*0.5f);
        bottomRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spHeight*0.5f);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipHeight*0.7f);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spHeight*0.5f);

        UiUtils.setRoundBackground(0xdd000000,1,0xff999999,height*0.07f, rootView);
        UiUtils.setRoundBackground(0x00000000,2,0xff22ad38,tipHeight*0.30f, cancelButton);

        int pd = (int)(tipHeight/2);
        int pd1 = (int)(spHeight*0.1f);
        tipTitle.setPadding(pd, 0, pd, 0);
        tipSubtitle.setPadding(pd, 0, pd, 0);
        bottomImage.setPadding(pd1, pd1, pd1, pd1);


        layoutBottomViews();
    }
}
