/*
 * Five-constant enum; getAll returns a new array in declaration order, Null first.
 */
package com.velneRia;

public enum PtzButton {
    Null, eReset, eExit, eLbtn, eRbtn;
    public static PtzButton[] getAll() {
        return new PtzButton[] {Null, eReset, eExit, eLbtn, eRbtn}; }
}
