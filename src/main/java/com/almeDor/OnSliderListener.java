/*
 * Reports a SliderAction from an lx2ImgSlider to its listener.
 */
package com.almeDor;

public interface OnSliderListener{
	void onSliderEvent(lx2ImgSlider lv, SliderAction action);
}
