/*
 * Setting actions covering format, video resolution, PTZ and picture effects.
 */
package com.velneRia;

public enum SettingAction {
    eNull, eFormat,
    eVideo4K,
    eVideo1080P,
    ePtzCheck, ePtzTim,
    eEffBlackWhite,
    eEffOvercast,
    eEffSunny,
    eEffHighcontrast,
    eEffNostalgia,
    eEffNomal;
    /**
     * Builds a new array on each call, in declaration order, so a caller may change it without
     * affecting other callers.
     */
    public static SettingAction[] getValues() {
        return new SettingAction[]{ eNull, eFormat, eVideo4K, eVideo1080P, ePtzCheck, ePtzTim, eEffBlackWhite,
                eEffOvercast, eEffSunny, eEffHighcontrast, eEffNostalgia, eEffNomal };
    }
}
