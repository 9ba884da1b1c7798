package com.lgProLib;

/**
 * Stand-in for the vendor's rectangle type (com.lgProLib.lxRect): a box in frame pixels.
 */
public class lxRect {
    public int x, y, w, h;

    public lxRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
