/*
 * A control made of a square Button with a selection flag next to a TextView, both built in code
 * by initViews. Tapping the button toggles the selection, which swaps its background between two
 * drawable resources, and then reports part 0 to OnPartClickListener. Tapping the text reports
 * part 1 and leaves the selection unchanged. Child sizes come from the explicit pixel size given
 * to setLayoutParams.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxBtnTextView extends FrameLayout {
	public static final String TAG = "lxBtnTextView";
	public Context context = null;
	public Button button = null;
	public TextView textView = null;
	public boolean selected = false;
	public OnPartClickListener listener = null;
	public int normalBackground = 0;
	public int selectedBackground = 0;
	/**
	 * Text size as a fraction of the height, read only in setLayoutParams, so setTextSizeScl takes
	 * effect at the next explicit layout.
	 */
	public float textSizeScale = 0.4f;

	public boolean getSel(){
		return selected;
	}

	public static boolean isSelected(lxBtnTextView lx){
		return lx.selected;
	}

	public lxBtnTextView(@NonNull Context context) {
		super(context);
		initViews(context);
	}

	public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public final void initViews(@NonNull Context context){
		this.context = context;
		button = new Button(context);
		addView(button);
		button.setAllCaps(false);
		button.setPadding(0,0,0,0);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toggle happens before the listener call, so the listener already sees the
				// new state.
				setSel(!lxBtnTextView.isSelected(lxBtnTextView.this));
				if(listener != null){listener.onPartClick(lxBtnTextView.this, 0);}
			}
		});
		textView = new TextView(context);
		addView(textView);
		textView.setTextColor(Color.BLACK);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){listener.onPartClick(lxBtnTextView.this, 1);}
			}
		});
	}

	public void setBackgroundsAndText(int normalBck, int selectedBck, CharSequence text, int txtGravity){
		normalBackground = normalBck;
		selectedBackground = selectedBck;
		// Applies the current selection again, so the new drawables show at once.
		setSel(selected);
		textView.setText(text);
		textView.setGravity(txtGravity);
	}
	/**
	 * The button is a square as tall as the view, centered in a 1.1×height slot, and the text
	 * fills the rest. Example for 300×40: pads 44, button at x 2 and 40×40, text at x 44 and 256
	 * wide, text size 16 px, left padding 4. MATCH_PARENT and WRAP_CONTENT are negative and skip
	 * this layout.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if(params.width < 0 || params.height < 0){return;}
		float fWidth = params.width, fHeight = params.height;
		// button 是一个方形，按钮 加其他文字
		float pads= fHeight * 1.1f;
		ViewFactory.setFrame((pads - fHeight) / 2, 0, fHeight,  fHeight, button);
		float textW = fWidth - pads;
		ViewFactory.setFrame(pads, 0, textW, fHeight, textView);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fHeight * textSizeScale);
		textView.setPadding((int)(fHeight * 0.1f), 0, 0, 0);

	}

    /**
     * Until backgrounds are set both resources are 0, and setBackgroundResource(0) clears the
     * button background.
     */
    public void setSel(boolean sel){
    	selected = sel;
    	this.button.setBackgroundResource(selected ? selectedBackground : normalBackground);
	}
	public void setTextColor(int c){
		this.textView.setTextColor(c);
	}
	public void setText(String s){
		this.textView.setText(s);
	}

	public void setTextSizeScl(float w){
		this.textSizeScale = w;
	}
	public TextView getTextView(){return textView;}


	/**
	 * o is 0 for a tap on the button and 1 for a tap on the text.
	 */
	public interface OnPartClickListener{
		void onPartClick(lxBtnTextView view, int o);
	}
}
