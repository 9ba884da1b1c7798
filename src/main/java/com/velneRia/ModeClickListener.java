/*
 * One-method callback whose onModeClick receives the lxCtrlModeView concerned.
 */
package com.velneRia;

public interface ModeClickListener{
    void onModeClick(lxCtrlModeView view);
}
