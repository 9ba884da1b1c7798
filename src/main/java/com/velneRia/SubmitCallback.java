/*
 * One-method callback given an lxSubmitView sender and an int item.
 */
package com.velneRia;

public interface SubmitCallback {
    void onSelect(lxSubmitView sender, int item);
}
