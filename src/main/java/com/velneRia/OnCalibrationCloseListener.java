/*
 * One-method callback given an lxCalibrationView and an int value.
 */
package com.velneRia;

public interface OnCalibrationCloseListener {
    void onClose(lxCalibrationView lxcalibrationview, int i);
}
