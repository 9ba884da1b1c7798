/*
 * Choices passed to ActionListener.onGiftAction, declared in this order.
 */
package com.almeDor;

public enum GiftAction
{
    Refund,
    Drone,
    Warranty,
    Close,
    Emaile
}
