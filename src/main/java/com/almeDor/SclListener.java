/*
 * Reports a SclAction from an lxSclBtn to its listener.
 */
package com.almeDor;

public interface SclListener {
    void onEvent(lxSclBtn view, SclAction action );
}
