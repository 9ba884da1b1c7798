/*
 * One-method callback given an lxPtzHTimView and the PtzButton for the event.
 */
package com.velneRia;

public interface OnPtzListener {
    void onPtzEvent(lxPtzHTimView view, PtzButton eClick);
}
