/*
 * One-method callback given an lxIosSliderView together with a TouchAction value.
 */
package com.velneRia;

public interface OnIndexChangeListener {
    void onIndexChanged(lxIosSliderView sliderView, TouchAction mAction);
}
