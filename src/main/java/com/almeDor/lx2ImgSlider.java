/*
 * A horizontal slider with a left image-and-label panel and a thumb that shows two readouts: a
 * bottom value clamped to [bottomMin, bottomMax], and a top value mapped linearly from it onto
 * [topMin, topMax]. Sizing starts in setLayoutParams, which stores the explicit pixel width and
 * height and calls layoutViews. layoutViews computes the track geometry and then calls setValue,
 * which places the thumb and the filled bar and rewrites all six value texts. Touches that begin
 * on the thumb drag it through setOfsetX, and both drags and taps on the left label are reported
 * to OnSliderListener with a SliderAction.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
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

import java.util.Locale;

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lx2ImgSlider extends FrameLayout implements View.OnClickListener{
	public final static String TAG = "lx2bSlider";
	public Context context = null;
	public View rootView = null;
	public FrameLayout mainView = null;
	public FrameLayout sliderView = null;
	public View bgView = null;
	public View qjView = null;
	public FrameLayout thumbView = null;
	public ImageView thumbImage = null;		//滑块中间的小图
	public TextView thumbTopText = null;		// 滑块上方的数值
	public TextView thumbBottomText = null;	// 滑块下方的数值

	public TextView topLeftText = null;        //上方数值的左侧文字
	public TextView topRightText = null;       //右侧
	public TextView bottomLeftText = null;     //下方数值的左侧文字
	public TextView bottomRightText = null;

	public FrameLayout leftView = null;
	public ImageView leftImage = null;
	public TextView leftText = null;
	public int position = -1;
	public String text = null;
	public Object data = null;

	public OnSliderListener listener = null;
	/**
	 * When true, the top readout and the top range labels show one decimal place; otherwise they
	 * show none.
	 */
	public boolean topIsFloat = false;
	public boolean bottomIsFloat = false;
	public float viewWidth = 0;
	public float viewHeight = 0;
	/**
	 * trackWidth, trackStartX, trackHeight, bgHeight and thumbWidth are written only by
	 * layoutViews and read by setValue; trackWidth stays 0 until a positively sized layout, which
	 * makes setValue return early.
	 */
	public float trackWidth = 0;
	public float trackStartX = 0;
	public float trackHeight = 0;
	public float bgHeight = 0;
	public float thumbWidth = 0;

	public float topMax = 200;
	public float topMin = 000;
	/**
	 * Recomputed from value on every setValue, so this initial value is only seen before the first
	 * drawn update.
	 */
	public float topValue = (200-000)/2;
	public float bottomMax = 100;
	public float bottomMin = 000;
	public float value = 000;

	public boolean enabled = true;
	public boolean dragging = false;

	public String topMinSuffix = null;
	public String topMaxSuffix = null;
	public String bottomMinSuffix = null;
	public String bottomMaxSuffix = null;
	/**
	 * Fraction of the total width given to the left panel; the main view gets the rest.
	 */
	public float leftViewWidthRatio = 0.2f;
	/**
	 * Left label text size as a fraction of the view height, read only in layoutViews.
	 */
	public float leftTextScale = 0.2f;

	/**
	 * Takes effect immediately by laying out again, whereas setLtextScl below only applies at the
	 * next layoutViews.
	 */
	public void setLViewW( float ratio){
		leftViewWidthRatio = ratio;
		layoutViews();
	}
	public void setLtextScl(float w){
		leftTextScale = w;
	}
	/**
	 * A negative argument aligns the left label to the start, a positive one to the end, and zero
	 * centers it; every case is vertically centered.
	 */
	public void setLTextGravity(int gb){
		int g = Gravity.CENTER;
		if(gb < 0){ g = Gravity.START | Gravity.CENTER_VERTICAL;}
		else if(gb > 0){g = Gravity.END | Gravity.CENTER_VERTICAL;}
		leftText.setGravity(g);
	}
	public ImageView getLImg(){return leftImage;}

	public TextView getLText(){return leftText;}

	public boolean isEnable(){return enabled;}
	public lx2ImgSlider(@NonNull Context context) {
		super(context);
		initViews(context);
	}

	public lx2ImgSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public lx2ImgSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	/**
	 * Runs from every constructor and inflates with attachToRoot true, so the looked-up children
	 * hang under this FrameLayout. Only the left label gets a click listener; the slider itself is
	 * driven by onTouchEvent.
	 */
	public final void initViews(Context context){
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.lx_2img_slder, this, true);
		mainView = rootView.findViewById(R.id.lx2imgSlderMainView);
		sliderView = rootView.findViewById(R.id.lx2imgSlderView);
		bgView = rootView.findViewById(R.id.lx2imgSlderViewBg);
		qjView = rootView.findViewById(R.id.lx2imgSlderViewQj);
		thumbView = rootView.findViewById(R.id.lx2imgSlderThView);
		thumbImage = rootView.findViewById(R.id.lx2imgSlderViewThImg);
		thumbTopText = rootView.findViewById(R.id.lx2imgSlderViewThTText);
		thumbBottomText = rootView.findViewById(R.id.lx2imgSlderViewThBText);
		topLeftText = rootView.findViewById(R.id.lx2imgSlderViewTLText);
		topRightText = rootView.findViewById(R.id.lx2imgSlderViewTRText);
		bottomLeftText = rootView.findViewById(R.id.lx2imgSlderViewBLText);
		bottomRightText = rootView.findViewById(R.id.lx2imgSlderViewBRText);
		leftView = rootView.findViewById(R.id.lx2ImgSlderViewLView);
		leftImage = rootView.findViewById(R.id.lx2ImgSlderViewLViewImg);
		leftText = rootView.findViewById(R.id.lx2ImgSlderViewLViewText);

		topLeftText.setText("Tl");
		topRightText.setText("Tr");

		bottomLeftText.setText("Bl");
		bottomRightText.setText("Br");

		thumbTopText.setText("Tht");
		thumbBottomText.setText("Thb");

		leftText.setOnClickListener(this);
	}

	/**
	 * With gravity 0 the top row (thumb top text and both top range labels) is shown and the
	 * bottom range labels sit at the bottom. Any other value hides the top row and centers the
	 * bottom labels vertically, giving a single-row slider. setLeftContentText below does the same
	 * for a String.
	 */
	public void setLeftContent(int img, CharSequence str, int gravity){
		leftText.setText(str);
		leftImage.setImageResource(img);
		leftText.setTextColor(Color.WHITE);

		thumbTopText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		thumbBottomText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

		thumbTopText.setVisibility(gravity == 0 ? VISIBLE:GONE);
		topLeftText.setVisibility(gravity == 0 ? VISIBLE:GONE);
		topRightText.setVisibility(gravity == 0 ? VISIBLE:GONE);

		topLeftText.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.TOP);
		topRightText.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.TOP);

		bottomLeftText.setGravity(Gravity.CENTER_HORIZONTAL | (gravity == 0 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL));
		bottomRightText.setGravity(Gravity.CENTER_HORIZONTAL | (gravity == 0 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL));
	}
	public void setLeftContentText(int img, String str, int gravity){
		leftText.setText(str);
		leftImage.setImageResource(img);
		leftText.setTextColor(Color.WHITE);

		thumbTopText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		thumbBottomText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

		thumbTopText.setVisibility(gravity == 0 ? VISIBLE:GONE);
		topLeftText.setVisibility(gravity == 0 ? VISIBLE:GONE);
		topRightText.setVisibility(gravity == 0 ? VISIBLE:GONE);

		topLeftText.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.TOP);
		topRightText.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.TOP);

		bottomLeftText.setGravity(Gravity.CENTER_HORIZONTAL | (gravity == 0 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL));
		bottomRightText.setGravity(Gravity.CENTER_HORIZONTAL | (gravity == 0 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL));
	}
	/**
	 * The bounds may come in either order: setTopRange(100, 10, ...) stores min 10 and max 100.
	 * setValue(value) redraws the texts, or does nothing before the first layout, where
	 * layoutViews redraws them later.
	 */
	public void setTopRange(float min, float max, String minSuffix, String maxSuffix){
		topMinSuffix = minSuffix;
		topMaxSuffix = maxSuffix;
		topMax = Math.max(min, max);
		topMin = Math.min(min, max);
		setValue(value);
	}
	public void setBottomRange(float min, float max, String minSuffix, String maxSuffix){
		bottomMinSuffix = minSuffix;
		bottomMaxSuffix = maxSuffix;
		bottomMax = Math.max(min, max);
		bottomMin = Math.min(min, max);
		setValue(value);
	}

	public void setSliderBgColor(int c){
		mainView.setBackgroundColor(c);
	}

	public void setBomIsFloat(boolean id){
		bottomIsFloat = id;
		setValue(value);
	}
	public void setTopIsFloat(boolean id){
		topIsFloat = id;
		setValue(value);
	}

	/**
	 * Besides dimming, this makes onTouchEvent return false, so no drag and no listener events
	 * happen while disabled.
	 */
	public void setEnable(boolean b){
		enabled = b;
		setAlpha( b ? 1f : 0.3f);
		setClickable(enabled);
	}

	/**
	 * Clamps to the bottom range, then centers the thumb over the value's spot on the track.
	 * Example with bottom 0..100, value 25, trackWidth 580, trackStartX 110 and thumbWidth 132:
	 * offsetW = 0.25*580 = 145 and thumb x = 110 + 145 - 66 = 189; with top 0..200 the top readout
	 * is 50.
	 */
	public void setValue(final float newValue){
		// This return also leaves value untouched, so a value set before the first sized layout is
		// dropped and the earlier value is drawn later.
		if(trackWidth <= 0){return;} // 布局还没开始
		float pxValue = newValue;
		if(pxValue <= bottomMin){ pxValue = bottomMin;}
		else if(pxValue >= bottomMax){pxValue = bottomMax;}
		value = pxValue;
		float thumbW = thumbWidth;
		float offsetW = (value - bottomMin) / (bottomMax - bottomMin) * trackWidth;
		thumbView.setX(trackStartX + offsetW - thumbW / 2);
		// 然后需要设置文字
		topValue = (value - bottomMin) / (bottomMax - bottomMin) * (topMax - topMin) + topMin;
		if(topIsFloat){
			thumbTopText.setText(String.format(Locale.ENGLISH, "%.1f", topValue));
			topLeftText.setText(String.format(Locale.ENGLISH, "%.1f%s", topMin, topMinSuffix == null ? "":topMinSuffix));
			topRightText.setText(String.format(Locale.ENGLISH, "%.1f%s", topMax, topMaxSuffix == null ? "":topMaxSuffix));
		} else {
			thumbTopText.setText(String.format(Locale.ENGLISH, "%.0f", topValue));
			topLeftText.setText(String.format(Locale.ENGLISH, "%.0f%s", topMin, topMinSuffix == null ? "":topMinSuffix));
			topRightText.setText(String.format(Locale.ENGLISH, "%.0f%s", topMax, topMaxSuffix == null ? "":topMaxSuffix));
		}
		if(bottomIsFloat){
			thumbBottomText.setText(String.format(Locale.ENGLISH, "%.1f", value));
			bottomLeftText.setText(String.format(Locale.ENGLISH, "%.1f%s", bottomMin, bottomMinSuffix == null ? "":bottomMinSuffix));
			bottomRightText.setText(String.format(Locale.ENGLISH, "%.1f%s", bottomMax, bottomMaxSuffix == null ? "":bottomMaxSuffix));
		}else{
			thumbBottomText.setText(String.format(Locale.ENGLISH, "%.0f", value));
			bottomLeftText.setText(String.format(Locale.ENGLISH, "%.0f%s", bottomMin, bottomMinSuffix == null ? "":bottomMinSuffix));
			bottomRightText.setText(String.format(Locale.ENGLISH, "%.0f%s", bottomMax, bottomMaxSuffix == null ? "":bottomMaxSuffix));
		}
		// The filled bar is offsetW wide, so it grows from the track start to the thumb center,
		// vertically centered like bgView.
		ViewFactory.setFrame(0, (trackHeight - bgHeight) / 2, offsetW, bgHeight, qjView);
	}

	/**
	 * Takes a fraction from 0 to 1 and clamps anything outside it; 0.5 with bottom 0..100 calls
	 * setValue(50).
	 */
	public void setPercent(float newPercent){
		float pxValue = newPercent;
		if(pxValue > 1){pxValue = 1;}
		else if(pxValue < 0){pxValue = 0;}
		setValue(pxValue * (bottomMax - bottomMin) + bottomMin);
	}
	/**
	 * Inverse of setPercent, applied to the stored value, which setValue has already clamped.
	 */
	public float getPercent(){
		return (value - bottomMin) / (bottomMax - bottomMin);
	}

	/**
	 * Same mapping as setPercent, but it only returns the value and leaves the slider unchanged.
	 */
	public float percentToValue(float percent){
		float pxValue = percent;
		if(pxValue > 1){pxValue = 1;}
		else if(pxValue < 0){pxValue = 0;}
		return pxValue * (bottomMax - bottomMin) + bottomMin;
	}
	/**
	 * Splits the width into the left panel and the main view, then reserves a 1.1×height margin on
	 * each side of the main view for the range labels; the track gets the rest. Example for
	 * 1000×100 px with ratio 0.2: leftW 200, slideOfX 110, sliderW 1000-200-220 = 580, bar height
	 * 13, thumb 132 wide, thumb image 33.3 px square.
	 */
	public final void layoutViews(){
		float viewW = viewWidth, viewH = viewHeight;
		float leftW = viewW * leftViewWidthRatio;
		// 主视图的宽度
		ViewFactory.setFrame(leftW, 0, viewW - leftW, viewHeight, mainView);
		ViewFactory.setFrame(0, 0, leftW, viewHeight, leftView);
		ViewFactory.setFrame(0, 0, leftW, viewHeight, leftImage);
		ViewFactory.setFrame(0, 0, leftW, viewHeight, leftText);
		float sliderW = viewW - leftW - viewH * 1.1f * 2;
		float slideOfX = viewH * 1.1f;
		ViewFactory.setFrame(slideOfX, 0, sliderW, viewHeight, sliderView);
		float bgW = sliderW, bgH = viewH * 0.13f;
		ViewFactory.setFrame(0, (viewH - bgH) / 2, bgW, bgH,  bgView);
		ViewFactory.setFrame(0, (viewH - bgH) / 2, bgW, bgH,  qjView);// 成就条依照背景条为参考
		// At 1.2 times the margin, the thumb is a little wider than the label area, so at either
		// end it overlaps the labels.
		thumbWidth = slideOfX * 1.2f;
		ViewFactory.setFrame(0, 0, thumbWidth, viewHeight, thumbView);
		float imgW  = viewH / 3;
		ViewFactory.setFrame((thumbWidth -  imgW) / 2, (viewHeight - imgW) / 2, imgW, imgW, thumbImage);
		ViewFactory.setFrame(0, 0, thumbWidth, viewHeight, thumbTopText);
		ViewFactory.setFrame(0, 0, thumbWidth, viewHeight, thumbBottomText);
		ViewFactory.setFrame(0, 0, slideOfX, viewHeight, topLeftText);
		// Right labels sit at the right edge of the main view, whose width is viewW - leftW, one
		// margin in from the end.
		ViewFactory.setFrame(viewW - leftW - slideOfX, 0, slideOfX, viewHeight, topRightText);
		ViewFactory.setFrame(0, 0, slideOfX, viewHeight, bottomLeftText);
		ViewFactory.setFrame(viewW - leftW - slideOfX, 0, slideOfX, viewHeight, bottomRightText);

		thumbTopText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.2f);
		thumbBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.2f);
		topLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.2f);
		topRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX , viewHeight * 0.2f);
		bottomLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.2f);
		bottomRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight * 0.2f);
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight * leftTextScale);
		// The geometry fields are stored before the final setValue, so the thumb is placed on the
		// new track.
		trackWidth = sliderW;
		trackStartX = slideOfX;
		trackHeight = viewHeight;
		bgHeight = bgH;
		UiUtils.setRoundBackground(0xFFFFFFFF, 0, 0, imgW / 2, thumbImage);
		UiUtils.setRoundBackground(0xFFB6B6B6, 0, 0, bgH / 2,  bgView);
		UiUtils.setRoundBackground(0xFF3EB2DB, 0, 0, bgH / 2,  qjView);// 成就条依照背景条为参考
		setValue(value);
	}
	/**
	 * Only explicit pixel sizes drive layout; MATCH_PARENT and WRAP_CONTENT are negative and skip
	 * it. The paddings put the image in the upper part of the left panel and push the label down
	 * to its lowest 30%.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if(params.width < 0 || params.height < 0){return;}
		viewWidth = params.width;
		viewHeight = params.height;
		leftImage.setPadding(0, (int)(viewHeight * 0.15f), 0, (int) (viewHeight * 0.3f));
		leftText.setPadding(0, (int)(viewHeight * 0.7f), 0, 0);
		layoutViews();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.lx2ImgSlderViewLViewText){
			if(listener != null){listener.onSliderEvent(this, SliderAction.LBtn);}
		}
	}

	/**
	 * super.onTouchEvent runs first for every event, so the base view's own handling is kept.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if(!enabled){return false;}
		SliderAction action = SliderAction.Nil;
		// Shifts the x into main-view coordinates, because the left panel moves the main view
		// right by leftW.
		float offsetX = event.getX() - mainView.getLeft();
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				float thumbW = thumbView.getWidth();            //滑块宽度
				float thumbOfsX = thumbView.getX() + thumbW/2;          //滑块中心位置
				// Dragging starts only when the press lands horizontally inside the thumb; a press
				// elsewhere on the track does not move it.
				dragging = offsetX > (thumbOfsX  - thumbW /2) && offsetX < (thumbOfsX + thumbW / 2);
				String.format(Locale.ENGLISH, "按下 %d  %6.1f [%5.1f, %5.1f|%5.1f,%5.1f] %5.1f",
						dragging ? 1 : 0,
						offsetX,
						thumbOfsX  - thumbW * 2, Float.valueOf(thumbView.getX()), thumbOfsX , thumbOfsX + thumbW/2,thumbW);

				// While dragging, the parent is asked not to intercept, so a scrolling container
				// cannot take over the gesture.
				getParent().requestDisallowInterceptTouchEvent(dragging);
				action = SliderAction.TDown;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Returning true without notifying keeps the gesture coming to this view but
				// ignores it.
				if(!dragging){return true;}
				setOfsetX(offsetX);
				// The interception lock is released only after the final position is set.
				getParent().requestDisallowInterceptTouchEvent(false);
				action = SliderAction.TUp;
				break;
			case MotionEvent.ACTION_MOVE:
				if(!dragging){return true;}
				setOfsetX(offsetX);
				action = SliderAction.TMove;
				break;
		}
		// Events, TDown included, are reported only for gestures that began on the thumb.
		if(listener != null && dragging){
			if(SliderAction.Nil != action){listener.onSliderEvent(this, action);}
		}
		return true;
	}
	/**
	 * Turns a main-view x into a position along the background bar, clamps it to the bar, and maps
	 * the fraction onto the bottom range. Example: bar 580 wide, valX 290 → 0.5 → value 50 for
	 * 0..100; any x left of the track gives bottomMin.
	 */
	private void setOfsetX(float offset){
		float valX = offset - sliderView.getLeft();
		float intervalW = bgView.getWidth() - 0;
		if(valX <= 0.f){valX = 0;}
		else if(valX >= intervalW){valX = intervalW;}
		float pc = (valX - 0) / intervalW;
		setValue(pc * (bottomMax - bottomMin) + bottomMin);
	}
}
