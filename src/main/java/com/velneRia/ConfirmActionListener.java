/*
 * Receives the action code a lxConfirmView reports, with the view itself.
 */
package com.velneRia;

public interface ConfirmActionListener{
    void onAction(lxConfirmView view, int action);
}
