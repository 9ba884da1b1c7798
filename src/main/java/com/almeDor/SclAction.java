/*
 * Touch phases reported through SclListener; allItems builds a new array in declaration order.
 */
package com.almeDor;

public enum SclAction {
    Down ,
    Move ,
    Up   ,
    Click;

    public static SclAction[] allItems()
    {
        return new SclAction[]
        {
            Down ,
            Move ,
            Up   ,
            Click
        };
    }
}
