/*
 * A tappable tile that stacks an icon, a title and a subtitle inside a FrameLayout and reports
 * taps to a listener. Each constructor builds the three child views through initViews, setData
 * fills them, and setLayoutParams splits the given height among them and sizes the text.
 * onTouchEvent dims the tile while pressed and calls listener.onItemClick only when the tile is
 * enabled, setData marked it clickable, and the finger lifts within 5 pixels of where it went
 * down.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;

public class BtnItem extends FrameLayout
{
    public static final String TAG = "BtnItem";
    /**
     * Set directly by the owner; while it is null, taps still dim the tile but notify nobody.
     */
    public OnItemClickListener listener = null;
    public Context    context = null;
    public ImageView  icon    = null;
    public TextView   title   = null;
    public TextView   subtitle= null;
    public int        position= -1;
    /**
     * Separate from View's own enabled state; only setEnable changes it, and onTouchEvent checks
     * it.
     */
    public boolean    enabled = true;
    public boolean    clickable = false;
    /**
     * Press position from the last ACTION_DOWN, compared with the release position to tell a tap
     * from a drag.
     */
    public PointF     downPoint = new PointF(0.0f, 0.0f);

    ///////////////////////////////////////////////////////////////////////////////////////////

    public interface OnItemClickListener
    {
        public void onItemClick(BtnItem item);
    }

    public BtnItem(@NonNull Context context)
    {
        super(context);
        initViews(context);
    }

    public BtnItem(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public BtnItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(@NonNull Context context)
    {
        // Keeps the application context rather than the one passed in, and the child views below
        // are created with it.
        this.context = context.getApplicationContext();

        icon     = ViewFactory.addImageView(this.context, this, 0, true);
        title    = ViewFactory.addTextView(this.context, this, null, Color.WHITE, 0, null);
        subtitle = ViewFactory.addTextView(this.context, this, null, Color.WHITE, 0, null);
    }


    public void setData(final int iconResId, final String tittleText, final String subTittleText, boolean isClickable)
    {
        clickable = isClickable;

        icon.setImageResource(iconResId);
        title.setText(tittleText);
        subtitle.setText(subTittleText);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);

        // Disabled or non-clickable tiles still return true, so the gesture is consumed with no
        // alpha change and no callback.
        if(!enabled || !clickable)
            return true;

        int   action = event.getAction();
        PointF upPoint = new PointF(event.getX(), event.getY());
        double dis = 0.0;
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                downPoint = upPoint;
                setAlpha(0.5f);
                break;

            case MotionEvent.ACTION_UP:
                // Straight-line distance in pixels: down at (10,10) and up at (13,14) gives
                // sqrt(9+16) = 5, which still counts as a click, while up at (14,14) gives about
                // 5.66 and does not.
                dis = Math.sqrt(Math.pow(upPoint.x - downPoint.x, 2) + Math.pow(upPoint.y - downPoint.y, 2));

                // only a release close to the press point counts as a click
                if(listener!=null && dis<=5.0)
                {
                    listener.onItemClick(this);
                }
                setAlpha(1.0f);
                break;

            // A cancelled gesture only restores full opacity and never reaches the listener.
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
        }

        return true;
    }

    public void  setEnable(boolean isEnabled)
    {
        enabled = isEnabled;
        // Alpha 0.3 marks a disabled tile; re-enabling restores 1.0.
        setAlpha(enabled?1.0f:0.3f);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        {
            // Uses params.width and params.height directly as pixel sizes.
            float width   = params.width;
            float height  = params.height;
            // Rows take 70%, 10% and 15% of the height, leaving 5% empty at the bottom; with
            // height 200 the icon gets 0 to 140, the title 140 to 160 and the subtitle 160 to 190,
            // with text sizes 16 px and 24 px.
            float hIcon   = height * 0.70f;
            float htitle  = height * 0.10f;
            float hSub    = height * 0.15f;

            ViewFactory.setFrame(0, 0.0f,               width, hIcon,  icon);
            ViewFactory.setFrame(0, hIcon,              width, htitle, title);
            ViewFactory.setFrame(0, hIcon + htitle,     width, hSub,   subtitle);

            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, htitle * 0.8f);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,hSub * 0.8f);
        }
    }
}
