/*
 * One-method callback given the lxConfirmSlider that onSlideComplete reports on.
 */
package com.velneRia;

public interface SlideCompleteListener {
    void onSlideComplete(lxConfirmSlider slider);
}
