/*
 * Shows one row with a text label across its full width and an on/off image at its right edge.
 * create builds a ready row with the switch icons and a 1.5 image scale, optionally adding it to a
 * parent. setLayoutParams stores an explicit size and layoutChildren sizes the text and image from
 * the height. The selected flag picks the image through applySelected and updateImage. Taps reach
 * ActionListener as code 1 for the image and 0 for a short touch on the row; neither path changes
 * selected, so the listener decides, for example by calling toggle.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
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

public class lxTSwitchView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "lxTSwitchView";
    public static lxTSwitchView create(@NonNull Context context, ViewGroup parent, String text, ActionListener lis1) {
        lxTSwitchView view1=new lxTSwitchView(context);
        view1.setup(R.mipmap.set_off_0, R.mipmap.set_on_0, text, Color.BLACK);
        // Before an explicit size exists, the relayout inside setImgSel does nothing; the scale is
        // used once setLayoutParams runs.
        view1.setImgSel(1.5f);
        view1.listener=lis1;
        if(parent!=null)parent.addView(view1);
        return view1;

    }


    public interface ActionListener{
        /**
         * evt is 1 for an image click and 0 for a short touch on the row.
         */
        void onAction(lxTSwitchView iv, int evt);
    };

    public Context context = null;
    public TextView textView = null;
    public ImageView imageView = null;
    public Object extra=null;
    public int defaultRes=-1;
    public boolean selected=false;
    public int offRes=-1;
    public int onRes=-1;
    public ActionListener listener=null;

    /**
     * setSize stores these, then relayouts with viewWidth and viewHeight.
     */
    public float measuredWidth=0;
    public float measuredHeight=0;
    public float imageScale =1.0f;
    public float viewWidth=0;
    public float viewHeight=0;
    /**
     * Counts move events since the last press, capped at 200.
     */
    public int pressTicks=0;

    public String getText()
    {
        return textView==null?"":textView.getText().toString();
    }
    public void applySelected(boolean sel)
    {
        selected=sel;
        updateImage(selected);
    }

    public void setText(String txt)
    {
        textView.setText(txt);
    }

    public void setTextColor(int col)
    {
        textView.setTextColor(col);
    }
    public void setup(int offId,int onId,String txt1,int col)
    {
        // Does nothing when the children are missing; otherwise reapplies the current state so the
        // new image ids show.
        if(imageView==null||textView==null)return;
        offRes=offId;
        onRes=onId;
        textView.setTextColor(col);
        textView.setText(txt1);
        applySelected(selected);
    }
    public boolean isChecked()
    {
        return selected;
    }

    public boolean toggle() {
        applySelected(!selected);
        return selected;
    }

    public lxTSwitchView(@NonNull Context context)
    {
        super(context);//Constructor
        initViews(context);
    }

    public lxTSwitchView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);//Constructor from XML
        initViews(context);
    }

    public lxTSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);//Constructor from XML with style
        initViews(context);
    }
    public final void initViews(Context context1)
    {
        this.context = context1;
        // The text is added after the image, so in this FrameLayout it is drawn above it.
        addView(imageView=new ImageView(context));
        addView(textView=new TextView(context));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        imageView.setOnClickListener(this);
    }

    public final void updateImage(boolean selected)
    {
        int resId=selected?onRes:offRes;
        // The default id of -1 or any id at or below zero clears the image.
        if(resId>0) {
            imageView.setImageResource(resId);
        }else{
            imageView.setImageResource(0);
        }
    }
    public  void setImgSel(float scl)
    {
        imageScale =scl;
        layoutChildren(viewWidth,viewHeight);
    }



    public void setSize(float w,float h){
        measuredWidth=w;
        measuredHeight=h;
        layoutChildren(viewWidth,viewHeight);
    }
    public void setLabel(String labelTxt,int col){
        textView.setText(labelTxt);
        textView.setTextColor(col);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int layoutWidth = params.width;
        int layoutHeight = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit sizes trigger layout.
        if(layoutWidth<0||layoutHeight<0)return;
        viewWidth=layoutWidth;
        viewHeight=layoutHeight;
        layoutChildren(viewWidth,viewHeight);
    }
    // Text fills the whole view; the image sits at the right edge, sized by imageScale
    public final void layoutChildren(float vw,float vh)
    {
        if(vw<=0||vh<=0)return;
        // Example: height 100 and scale 1.5 give an image 150 wide at vw - 150, text size 35 and
        // padding 20.
        float imageWidth=vh*imageScale;
        float textpadding=vh*0.2f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh * 0.35f);
        ViewFactory.setFrame(0,0,vw,vh,textView);
        ViewFactory.setFrame(vw-imageWidth,0,imageWidth,vh,imageView);
        textView.setPadding((int)textpadding,0,(int)textpadding,0);
    }
    @Override
    public void onClick(View v) {
        if(v==imageView&&listener!=null)listener.onAction(this,1);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true below so the whole gesture reaches this view.
        super.onTouchEvent(event);
        switch (event.getAction())
        {
            case  MotionEvent.ACTION_DOWN:
                pressTicks=0;
                break;
            case MotionEvent.ACTION_MOVE:
                pressTicks=pressTicks<200?pressTicks+1:pressTicks;
            break;
            case MotionEvent.ACTION_UP:
                // Fewer than 18 move events between press and release count as a tap and report
                // code 0.
                if(pressTicks<18)
            {
                if(listener!=null)listener.onAction(this,0);
            }
            break;
        }
        return  true;
    }


}
