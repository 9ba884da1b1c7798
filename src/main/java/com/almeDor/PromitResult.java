/*
 * Outcomes reported through PromitListener.onResult; allItems returns a new array in declaration
 * order.
 */
package com.almeDor;

public enum PromitResult {
    TimOut,
    No,
    Ok;

    public static PromitResult[] allItems() {
        return new PromitResult[]
        {
            TimOut,
            No,
            Ok
        };
    }
}
