/*
 * Four-constant enum; getAll builds a fresh array in declaration order each call.
 */
package com.velneRia;

public enum TouchAction {
    TouchDown, TouchMove, TouchUp, Click;
    public static TouchAction[] getAll() {
        return new TouchAction[] { TouchDown, TouchMove, TouchUp, Click }; }
}
