/*
 * One-method callback given the lxCheckSensor instance that onSensorClick concerns.
 */
package com.velneRia;

public interface OnSensorClickListener {
    void onSensorClick(lxCheckSensor lxchecksensor);
}
