package com.lgProLib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's gesture detector (com.lgProLib.lxGesture).
 * Rule: a pixel is "hand" when its brightness (0..1) is at least mThresholdV1; the detector returns
 * one box around all hand pixels when they fill at least (1 - mThresholdV2) of that box, else none.
 * Bytes are grey levels; ints are ARGB (brightness = mean of R, G, B).
 * The box's class: wider than tall = 2 (record gesture), else 3 (photo gesture); 0 = none.
 * Its score is the fraction of the box filled with hand pixels.
 */
public class lxGesture {
    public static class lxBox {
        public int x, y, w, h;
        public float score = 0f;
        public int classname = 0;

        public String getClasName() {
            return classname == 2 ? "record" : classname == 3 ? "photo" : "none";
        }
    }

    public float mThresholdV1 = 0.9f;
    public float mThresholdV2 = 0.9f;

    public lxGesture(Context context) {
    }

    public void setThreshold(float v1, float v2) {
        mThresholdV1 = v1;
        mThresholdV2 = v2;
    }

    public List<lxBox> Detect(byte[] grey, int w, int h) {
        float[] v = new float[w * h];
        for (int i = 0; i < v.length && i < grey.length; i++) v[i] = (grey[i] & 0xFF) / 255f;
        return detect(v, w, h);
    }

    public List<lxBox> Detect(int[] argb, int w, int h, int format) {
        float[] v = new float[w * h];
        for (int i = 0; i < v.length && i < argb.length; i++) {
            int p = argb[i];
            v[i] = (((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF)) / 765f;
        }
        return detect(v, w, h);
    }

    public List<lxBox> Detect(int[] argb, int w, int h, boolean rgba) {
        return Detect(argb, w, h, rgba ? 1 : 0);
    }

    private List<lxBox> detect(float[] v, int w, int h) {
        List<lxBox> out = new ArrayList<>();
        int minX = w, minY = h, maxX = -1, maxY = -1, count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (v[y * w + x] >= mThresholdV1) {
                    count++;
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (count == 0) return out;
        lxBox box = new lxBox();
        box.x = minX;
        box.y = minY;
        box.w = maxX - minX + 1;
        box.h = maxY - minY + 1;
        box.classname = box.w > box.h ? 2 : 3;
        box.score = count / (float) (box.w * box.h);
        if (count >= (1f - mThresholdV2) * box.w * box.h) out.add(box);
        return out;
    }
}
