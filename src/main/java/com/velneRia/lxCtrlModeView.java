/*
 * A selectable tile with a title, a divider line and an icon. While pressed it is dimmed, and a
 * short press reports ModeClickListener.onModeClick. setSel, setColors and setLayoutParams all end
 * up in setSel, which paints contentFrame with selectedColor or normalColor, a border and a corner
 * radius scaled from modeHeight. setLayoutParams stores the size, frames the children and
 * reapplies the current selection.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mjx.deercgo.R;

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxCtrlModeView extends FrameLayout {

    public static final String TAG = "lxCtrlModeView";
    public Context context = null;
    public FrameLayout contentFrame = null;
    public TextView titleView = null;
    public View lineView = null;
    public ImageView iconView = null;

    public ModeClickListener callback = null;

    /**
     * Defaults used by setSel before layout; height 100 gives a radius of about 6.18.
     */
    public float modeWidth = 100;
    public float modeHeight = 100;

    public int normalColor = 0xff393a3a;
    public int selectedColor = 0xff4a801f;
    public boolean selected = false;
    public boolean enabled = true;
    /**
     * Counts ACTION_MOVE events since the last press, capped at 200, to tell a tap from a drag.
     */
    public int pressTicks = 0;

    public lxCtrlModeView(@NonNull Context context) {
        super(context);
        initView(context);
    }
    public lxCtrlModeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public lxCtrlModeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public boolean isModeEnabled() {
        return enabled;
    }

    public boolean isModeSelected() {
        return selected;
    }

    public void setItem(int iconRes,String title) {
        this.titleView.setText(title);
        this.iconView.setImageResource(iconRes);
    }

    public void setColors(int normalColor,int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        setSel(selected);
    }

    public final void initView(@NonNull Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.lx_ctrlmode_view, this, true);
        contentFrame = rootView.findViewById(R.id.lxCtrlModeViewMain);
        titleView = rootView.findViewById(R.id.lxCtrlModeViewTitle);
        lineView = rootView.findViewById(R.id.lxCtrlModeViewLine);
        iconView = rootView.findViewById(R.id.lxCtrlModeViewImg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        if (!this.enabled) {
            // While disabled, events are consumed but cause no dimming or click.
            return true;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressTicks = 0;
                this.setAlpha(0.6f);
            }break;
            case MotionEvent.ACTION_MOVE: {
                if(pressTicks<200){
                    pressTicks++;
                }
            }break;
            case MotionEvent.ACTION_CANCEL: {
                this.setAlpha(1f);
            }break;
            case MotionEvent.ACTION_UP: {
                // A press counts as a click only with fewer than 18 moves; longer drags just
                // restore the alpha, as does a cancel.
                if(pressTicks<18 && callback!=null){
                    callback.onModeClick(this);
                }
                this.setAlpha(1f);
            }break;
        }
        motionEvent.getAction();
        return true;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
        this.setAlpha(((enable) ? 1f : 0.3f));
    }

    public void setImageFit(boolean fit) {
        iconView.setScaleType((fit)?ImageView.ScaleType.FIT_CENTER:ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        modeWidth = params.width;
        modeHeight = params.height;
        // The sizes are stored even when negative, but the child frames are then skipped.
        if(modeWidth<0 || modeHeight<0){return;}
        float rouWidth = modeWidth;
        float rouHeight = modeHeight;

        // The title takes 40/340 of the height. Example: height 340 gives a 40 px title, the 2 px
        // line at y 40, the icon from y 41 with height 299, and title text of 24 px.
        float	titleHeight = rouHeight*40f/340f;
        ViewFactory.setFrame(0,0,rouWidth,titleHeight,titleView);
        ViewFactory.setFrame(0,0+titleHeight,modeWidth,2,lineView);
        ViewFactory.setFrame(0,1+titleHeight,modeWidth,rouHeight-(1+titleHeight),iconView);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight*0.6f);
        setSel(selected);
    }

    public void setSel(boolean selected) {
        this.selected = selected;

        int selColor = selected? selectedColor : normalColor;

        float s = modeHeight;
        // Radius is 21/340 of the height, so 21 for a 340-high tile, with a border width of 2.
        float radius = s*21f/340f;
        UiUtils.setRoundBackground(selColor, 2,0xffb2b2b2,radius, contentFrame);
    }

}
