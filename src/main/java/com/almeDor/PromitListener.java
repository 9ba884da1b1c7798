/*
 * Callbacks from lxPromitView: its result, and, in onShow, the TextView passed with it.
 */
package com.almeDor;

import android.widget.TextView;

public interface PromitListener {
    void onResult(lxPromitView view, PromitResult result);
    void onShow(lxPromitView view, TextView tipView);
}
