/*
 * Callbacks from lxFreeActionView: a chosen GiftAction with its four string values, and changes of
 * visibility.
 */
package com.almeDor;

public interface ActionListener
{
    void onGiftAction(lxFreeActionView view, GiftAction giftAction, String subject, String to, String give1, String give2);
    void onVisibilityChanged(lxFreeActionView view, boolean visible);
}
