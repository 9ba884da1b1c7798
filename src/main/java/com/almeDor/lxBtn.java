/*
 * A Button with a selected flag that switches between two background drawables and two text
 * colors, and that can be disabled without losing its click listener. setSel, setMode and
 * setEnable all end in applyStyle, which reads sel, mode and the stored drawables and colors. The
 * grouped setters store those fields first and call setSel last, so the style is applied once with
 * the new values.
 */
package com.almeDor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.UiUtils;

public class lxBtn extends Button {
	public static final String TAG = "lxBtn";
	public boolean sel = false;
	public boolean mode = false;
	public boolean enable = true;
	public int selBg = 0;
	public int normalBg = 0;
	/**
	 * Time in milliseconds when the button was last selected; 0 while unselected.
	 */
	public long selTime = 0;
	public boolean bBar = false;
	public Object data = null;

	public Context context;

	public int normalTextColor = 0;
	public int selectTextColor = 0;

	/**
	 * Last listener given to setOnClickListener, kept so that setEnable(true) can attach it again.
	 */
	public View.OnClickListener clk = null;
	
	public boolean toggleSel(){
		setSel(!sel);	
		return sel;
	}
	public boolean getIsEnable(){
		return enable;
	}
	public boolean getSel(){return sel;}
	
	public lxBtn(@NonNull Context context) {
		super(context);
		this.context = context;
	}

	public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
	/**
	 * The early return compares only the selection and both drawables, so a new mode alone is not
	 * stored when those three match.
	 */
	public void setSelectedBackgroundsMode(boolean s, boolean m,  int b1, int b2){
		if(sel == s && b1 == normalBg && selBg == b2){return;}
		normalBg = b1;
		selBg = b2;
		mode = m;
		setSel(s);
		
	}
    public void setSel(boolean ps){
    	sel = ps;
    	selTime = sel ? System.currentTimeMillis() : 0 ;
    	// Styling is skipped while context is still unset.
    	if(context == null){return;}
    	setMode(mode);
    }
    /**
     * Disabling removes the listener from the base Button but keeps it in clk.
     */
    public void setEnable(boolean b){
    	enable = b;
    	super.setOnClickListener(enable ? clk : null);
    	this.setAlpha(enable ? 1f : 0.3f);
    	applyStyle(mode);
    }
    public void setModeAndTextColors(boolean s, boolean m, int n, int d){
    	this.setAllCaps(false);
    	mode = m;
    	normalTextColor = n;
    	selectTextColor = d;
    	setSel(s);
    }
    public void setTextWithColors(boolean s, boolean m, String n, int colN, int colD){
		this.setText(n);
		setModeAndTextColors(s, m, colN, colD);
	}

	public void setMode(boolean m){
		mode = m;
		applyStyle(m);
	}

	/**
	 * 刷新背景和文字颜色
	 * @param m 为 true 时直接设置背景图片，否则使用状态背景
	 */
		public final void applyStyle(boolean m){
			// Backgrounds change only when at least one drawable is set; in state mode the
			// drawable for the current state is passed first and the other one second. Text color
			// changes only when the text is non-empty.
			if(selBg != 0 || normalBg != 0) {
				if (m) {
					if(sel) {
						this.setBackgroundResource(selBg);
					} else{
						this.setBackgroundResource(normalBg);
					}
				} else {
					if(sel){
						UiUtils.setStateBackground(context, this, selBg, normalBg);
					} else{
						UiUtils.setStateBackground(context, this, normalBg, selBg);
					}
				}
			}
			if(!TextUtils.isEmpty(this.getText())){
				this.setTextColor(sel ? selectTextColor: normalTextColor);
			}
	}

	
	/**
	 * The listener is always remembered but attached only while enabled.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener cc){
		super.setOnClickListener(enable ? cc : null);
		clk = cc;
	}

   public void setSelectedBackgrounds(boolean s, int b1, int b2){
    	if(sel == s && b1 == normalBg && selBg == b2){return;}
    	normalBg = b1;
    	selBg = b2;
    	setSel(s);
    }
}
