/*
 * A horizontal slide-to-confirm control: a press that lands on the thumb starts a drag, moves
 * convert the touch x into a value, and on release a value past 96% of the range snaps to the
 * maximum and notifies the listener, while anything less snaps back to the minimum. onTouchEvent
 * feeds setOfsetX, which maps x to a value and hands it to setValue; setValue clamps and stores
 * the value, then positions the thumb and stretches the fill view. All pixel sizes come from
 * setLayoutParams, so positions stay at zero until it receives a non-negative width and height.
 * Each constructor runs initView, which inflates the layout and looks up the child views.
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

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mjx.deercgo.R;

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxConfirmSlider extends FrameLayout {

    public static final String TAG = "lx2bSlider";
    public Context context = null;

    public View rootView = null;
    public View background = null;
    public View fillView = null;
    public TextView thumbView = null;

    public TextView labelView = null;
    public ImageView iconView = null;

    public SlideCompleteListener listener = null;
    /**
     * These five sizes are written only by setLayoutParams and stay 0 before it, so setValue then
     * places the thumb at x 0.
     */
    public float sliderWidth = 0;
    public float sliderHeight = 0;
    public float trackWidth = 0;
    public float trackHeight = 0;
    public float thumbSize = 0;


    public float maxValue = 100;
    public float minValue = 0;
    /**
     * Kept within minValue..maxValue by setValue and truncated to a whole number there.
     */
    public float value = 0;
    public boolean sliderEnabled = true;
    /**
     * True only when the ACTION_DOWN of the current gesture landed on the thumb; it gates both
     * moves and the release handling.
     */
    public boolean dragging = false;

    public lxConfirmSlider(@NonNull Context context) {
        super(context);
        initView(context);
    }
    public lxConfirmSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public lxConfirmSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public boolean isSliderEnabled() {
        return sliderEnabled;
    }

    /**
     * The smaller bound goes to minValue and the larger to maxValue. The current value is then
     * clamped again against the new bounds.
     */
    public void setRange(float start, float end) {
        this.minValue = Math.min(start,end);
        this.maxValue = Math.max(start,end);
        setValue(this.value);
    }

    public float getPercent() {
        return (this.value-this.minValue)/(this.maxValue-this.minValue);
    }

    /**
     * Maps a touch x to a value, with the thumb center allowed from half a thumb width to
     * sliderWidth minus half a thumb width. Example: sliderWidth 400, thumb width 80 gives f3 40
     * and f4 360; x 200 gives (200-40)/320 = 0.5, so value 50 in 0..100, and x 10 clamps to 40,
     * giving 0.
     */
    private void setOfsetX(float f) {
        int thumbWidth = thumbView.getWidth();

        float f2 = sliderWidth - thumbWidth;
        float f3 = thumbWidth / 2f;
        float f4 = f2 + f3;

        float thumbX = f;
        if (f <= f3) {
            thumbX = f3;
        } else if (f >= f4) {
            thumbX = f4;
        }

        float valPer = (thumbX-f3) / (f4-f3);
        float minVal = this.minValue;
        float val = ((this.maxValue - minVal) * valPer) + minVal;
        setValue(val);
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The base class still sees every event, but its result is ignored; the returns below
        // decide consumption.
        super.onTouchEvent(motionEvent);
        if (!this.sliderEnabled) {
            // While disabled the gesture is not consumed.
            return false;
        }
        float f = motionEvent.getX();

        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Releases of a gesture that did not start on the thumb are consumed without
                // touching the value.
                if (!dragging) {
                    return true;
                }
                dragging = false;

                float per = getPercent();
                // Example with range 0..100: releasing at 98 gives 0.98, jumps to 100 and
                // completes; releasing at 50 returns to 0.
                if (per > 0.96f) {
                    // The value is set to the maximum before the callback, so the listener sees
                    // the finished position.
                    setValue(maxValue);
                    if(listener!=null){
                        listener.onSlideComplete(this);
                    }
                } else {
                    setValue(minValue);
                }

            } else if (action == MotionEvent.ACTION_MOVE) {
                if (!dragging) {
                    return true;
                }
                setOfsetX(f);
            }
        }else {
            // Hit test on press: only x is checked, and it must lie within half a thumb width of
            // the thumb center. Example: thumb at x 0 with width 80 has center 40 and accepts
            // 0..80.
            float thumbWidth = thumbView.getWidth();
            //获取抖动当前位置,其实获取的是view左上角的坐标
            float thumbX = thumbView.getX()+ thumbWidth /2;
            float acrWidth = thumbWidth * 0.5f;
            this.dragging = f >= thumbX - acrWidth && f <= thumbX + acrWidth;
        }
        return true;
    }

    public void setThColor(int color){
        // The radius depends on sliderHeight, so it is 0 until setLayoutParams has run.
        UiUtils.setRoundBackground(color,0,0,this.sliderHeight/2f,thumbView);
    }

    public void setQjColor(int color){
        UiUtils.setRoundBackground(color,0,0,this.trackHeight/2f,fillView);
    }

    public void setBgColor(int color){
        UiUtils.setRoundBackground(color,0,0,this.trackHeight/2f,background);
    }

    public void setEnable(boolean enable) {
        sliderEnabled = enable;
        setAlpha((enable) ? 1f : 0.3f);
        setClickable(sliderEnabled);
    }

    public void setText(String txt){
        labelView.setText(txt);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes (such as MATCH_PARENT and WRAP_CONTENT) leave all sizes and frames
        // unchanged.
        if(params.width<0 || params.height<0){return;}

        float w = params.width;
        float h = params.height;

        sliderWidth = w;
        sliderHeight = h;

        // The thumb is a square of side h, and setValue ends the thumb's travel one thumbSize
        // before the right edge.
        thumbSize = h;

        // The inset is 2% of the height on each side. Example: 400 by 100 gives an inset of 2, so
        // the track is 396 by 96.
        float drawMinMargin = h*0.02f;
        drawMinMargin = drawMinMargin*2;
        trackWidth = w - drawMinMargin;
        trackHeight = h - drawMinMargin;

        ViewFactory.setFrame(0, 0, w, h, labelView);
        ViewFactory.setFrame((w-trackWidth)/2, (h-trackHeight)/2, trackWidth, trackHeight, background);
        ViewFactory.setFrame((w-trackWidth)/2, (h-trackHeight)/2, trackWidth, trackHeight, fillView);
        ViewFactory.setFrame(0, 0, h, h, thumbView);

        // The icon is 40% of the height tall with a 42:38 width-to-height ratio, and 0.3 icon
        // widths separate it from the right edge. Example: h 100 gives 40 by about 44.2.
        float imgHeight = h*0.4f;
        float imgWidth = imgHeight*42f/38;
        ViewFactory.setFrame(w-imgWidth*1.3f, (h-imgHeight)/2f, imgWidth, imgHeight, iconView);

        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h*0.25f);
        thumbView.setTextSize(TypedValue.COMPLEX_UNIT_PX,h*0.30f);

        int bgColor = UiUtils.getColor(context,R.color.colorSliderBg);
        UiUtils.setRoundBackground(bgColor,0,0,this.trackHeight/2f,background);
        int qjColor = UiUtils.getColor(context,R.color.colorSliderQj1);
        UiUtils.setRoundBackground(qjColor,0,0,this.trackHeight/2f,fillView);

        int thColor = -1;
        UiUtils.setRoundBackground(thColor,0,0, h/2f,thumbView);

        // Re-places thumb and fill for the new sizes.
        setValue(this.value);
    }

    public void setValue(float value) {
        if(value<=minValue){
            value = minValue;
        }else if(value>=maxValue) {
            value = maxValue;
        }

        // Truncated toward zero, so 57.8 is stored as 57.
        this.value = (int)value;

        float start = 0;
        // Example: width 400 and height 100 give thumbSize 100 and end 300; in 0..100 a value of
        // 50 puts the thumb at x 150.
        float end = sliderWidth - thumbSize;
        float thumbX = start + ((this.value - minValue)/(maxValue-minValue))*(end-start);
        thumbView.setX(thumbX);

        // The fill width follows the thumb and ends 5 px short of its right edge; thumbX 150 with
        // thumbSize 100 gives width 245.
        ViewFactory.setFrame((sliderWidth-trackWidth)/2,(sliderHeight-trackHeight)/2,(thumbX+thumbSize)-5,trackHeight,fillView);
    }

    public final void initView(@NonNull Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.lx_confirm_slder, this, true);
        background = rootView.findViewById(R.id.lxConfirmSliderBg);
        fillView = rootView.findViewById(R.id.lxConfirmSliderQj);
        thumbView = rootView.findViewById(R.id.lxConfirmSliderTh);
        iconView = rootView.findViewById(R.id.lxConfirmSliderImg);
        labelView = rootView.findViewById(R.id.lxConfirmSliderText);
        // The thumb starts with no text.
        thumbView.setText(null);
    }

}
