/*
 * Shows one of two images in an ImageView depending on a selected flag, and the image also swaps
 * while the view is pressed. setSel and setEnable rebuild a StateListDrawable through
 * applyStateDrawable, putting the selected or the normal resource first depending on state. When
 * disabled, a plain image of the current state is set instead, with no press swap. A resource id
 * of 0 counts as unset and turns the rebuild into a no-op.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxImg extends ImageView {

    public final static String TAG = "lxBtn";

    public boolean selected = false;
    public int normalResId = 0;
    public int selectedResId = 0;
    public boolean enabled = true;
    public Context context;

    /**
     * Time of the last selection in milliseconds; deselecting resets it to 0.
     */
    public long selectTime = 0;
    public int extra = 0;
    public boolean locked = false;
    public Object tag = null;

    public boolean getIsEnable()
    {
        return this.enabled;
    }

    public boolean getSel()
    {
        return this.selected;
    }

    public void setEnable(boolean enable)
    {
        this.enabled = enable;
        setClickable(enable);
        setAlpha(enable? 1.f : 0.3f);

        // Enabled restores the state list with the press swap. Disabled sets a single static
        // image, so pressing shows no change, and the view is dimmed to 30%.
        if(enable)
        {
            if(selected)
            {
                this.applyStateDrawable(context, selectedResId, normalResId);
            }
            else
            {
                this.applyStateDrawable(context, normalResId, selectedResId);
            }
        }
        else
        {
            if(selected)
                this.setImageResource(selectedResId);
            else
                this.setImageResource(normalResId);
        }

    }

    public void setSel(boolean sel)
    {
        this.selected = sel;
        this.selectTime = sel ? System.currentTimeMillis() : 0;

        // With no context or either id 0, only the flag and the time change.
        if (this.context != null && this.normalResId != 0 && this.selectedResId != 0)
        {
            if(this.selected)
            {
                applyStateDrawable(this.context, selectedResId, normalResId);
            }
            else
            {
                applyStateDrawable(this.context, normalResId, selectedResId);
            }
        }
    }

    public void setImages(boolean sel, int resId, int resId2)
    {
        // Returns early when nothing changed, which also skips the focusable and clickable setup.
        if (selected == sel && normalResId == resId && selectedResId == resId2)
            return; // Already a match

        normalResId = resId;
        selectedResId = resId2;

        setFocusable(true);
        setClickable(true);
        setSel(sel);
    }
    /**
     * Unlike setImages, this always reapplies the images and leaves the focus and click flags
     * alone.
     */
    public void setImageIds(int resId, int resId2)
    {
        normalResId = resId;
        selectedResId = resId2;
        setSel(selected);
    }

    public boolean toggleSel()
    {
        setSel(! selected);
        return selected;
    }

    /**
     * The first id is shown normally and the second while pressed, so a selected view shows the
     * selected image and flips to the normal one on press.
     */
    public void applyStateDrawable(Context context,int resId,int resId2)
    {
        if(context!=null&&resId!=0&&resId2!=0)
        {
            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable normalDrawable = null;
            Drawable pressedDrawable = null;

            // A negative id leaves that drawable null, so its state shows nothing.
            if(resId>=0)
                normalDrawable = context.getResources().getDrawable(resId);
            if(resId2>=0)
                pressedDrawable = context.getResources().getDrawable(resId2);
            // StateListDrawable uses the first entry that matches, so the pressed entry must come
            // before the plain enabled one or it would never be chosen. The empty set at the end
            // catches every other state.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled},pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled},normalDrawable);
            stateListDrawable.addState(new int[]{},normalDrawable);//默认状态
            setImageDrawable(stateListDrawable);
        }
    }


    public lxImg(@NonNull Context context)
    {
        super(context);
        this.context = context;
    }

    public lxImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public lxImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

}
