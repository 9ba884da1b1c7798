/*
 * Each set call replaces the held frame and goes through onFrame, which appends it as a JPEG to
 * the open video file while recState is 2 and then schedules a redraw; onDraw, snapshot and the
 * record calls all read or write that frame and the recording stream under the view's lock.
 * startARecord ignores its size, audio and context arguments, and setVr3d ignores its flag and
 * only redraws.
 */
package com.lxProLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the vendor's GL video view (com.lxProLib.lxEglView): a plain View that draws the
 * last frame it was given (scaled, rotated, mirrored), writes real JPEG snapshots of it, and
 * "records" by appending each frame as a JPEG to the video file (motion JPEG) while recording.
 * Raw frames: format 2 is YUV (the Y plane is shown as grey), anything else RGBA bytes.
 */
public class lxEglView extends View {

    public interface GestureCbk {
        void lxEglViewScaleChangeCbk(lxEglView view, int id);

        void lxEglViewTouchEvenCbk(lxEglView view, int id);
    }

    public interface SnapshotCbk {
        void onSnapshotCbk(int err, int fw, int fh, int irotate, int nrotate, int types, int[] datas, String errMsg);
    }

    /** Broken-down time; tm_year since 1900, tm_mon 0-11, tz_minuteswest e.g. -480 for GMT+8. */
    public static class lxTm {
        public int tm_year, tm_mon, tm_mday, tm_hour, tm_min, tm_sec, tz_minuteswest;
    }

    public static lxTm getTm(boolean utc) {
        TimeZone tz = utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        Calendar c = Calendar.getInstance(tz);
        lxTm tm = new lxTm();
        tm.tm_year = c.get(Calendar.YEAR) - 1900;
        tm.tm_mon = c.get(Calendar.MONTH);
        tm.tm_mday = c.get(Calendar.DAY_OF_MONTH);
        tm.tm_hour = c.get(Calendar.HOUR_OF_DAY);
        tm.tm_min = c.get(Calendar.MINUTE);
        tm.tm_sec = c.get(Calendar.SECOND);
        tm.tz_minuteswest = -tz.getOffset(c.getTimeInMillis()) / 60000;
        return tm;
    }

    public GestureCbk mGestureCbk = null;
    public boolean bAutoRander = true;
    private Bitmap frame = null;
    private float rotate = 0f, scale = 1f, minScale = 0f, maxScale = Float.MAX_VALUE;   // no limits until the app sets them
    private boolean mirrorH = false, mirrorV = false;
    private int recState = 0;
    private long recStart = 0;
    private OutputStream recOut = null;

    public lxEglView(Context context) {
        super(context);
    }

    public synchronized void set(Bitmap bitmap) {
        if (bitmap != null) frame = bitmap;
        onFrame();
    }

    public void set(byte[] data, int w, int h) {
        set(data, w, h, 1);
    }

    public synchronized void set(byte[] data, int w, int h, int format) {
        if (data == null || w <= 0 || h <= 0) return;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            if (format == 2) {
                int y = i < data.length ? data[i] & 0xFF : 0;
                px[i] = 0xFF000000 | y << 16 | y << 8 | y;
            } else if (i * 4 + 3 < data.length) {
                px[i] = (data[i * 4 + 3] & 0xFF) << 24 | (data[i * 4] & 0xFF) << 16 | (data[i * 4 + 1] & 0xFF) << 8 | (data[i * 4 + 2] & 0xFF);
            }
        }
        frame = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        onFrame();
    }

    private void onFrame() {
        if (recState == 2 && recOut != null && frame != null) {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, recOut);
        }
        if (bAutoRander) postInvalidate();
    }

    public void requestRender() {
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (frame == null) return;
        Matrix m = new Matrix();
        m.postScale((float) getWidth() / frame.getWidth() * scale * (mirrorH ? -1 : 1),
                (float) getHeight() / frame.getHeight() * scale * (mirrorV ? -1 : 1), 0, 0);
        m.postTranslate(mirrorH ? getWidth() * scale : 0, mirrorV ? getHeight() * scale : 0);
        m.postTranslate(getWidth() * (1 - scale) / 2, getHeight() * (1 - scale) / 2);
        m.postRotate(rotate, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(frame, m, null);
    }

    public void setRotate(float degrees) {
        rotate = degrees;
        requestRender();
    }

    public void setMirror(boolean horizontal, boolean vertical) {
        mirrorH = horizontal;
        mirrorV = vertical;
        requestRender();
    }

    public void setVr3d(boolean enable) {
        requestRender();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float s) {
        scale = Math.max(minScale, Math.min(maxScale, s));
        if (mGestureCbk != null) mGestureCbk.lxEglViewScaleChangeCbk(this, 0);
        requestRender();
    }

    private float pinchSpan = 0f, pinchScale = 1f;

    /** Two fingers pinch-zoom (reported with 1 while they move, 0 when they lift); a one-finger tap reports touch event 1. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (e.getPointerCount() >= 2) {
            float span = (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                pinchSpan = span;
                pinchScale = scale;
            } else if (action == MotionEvent.ACTION_MOVE && pinchSpan > 0) {
                scale = Math.max(minScale, Math.min(maxScale, pinchScale * span / pinchSpan));
                if (mGestureCbk != null) mGestureCbk.lxEglViewScaleChangeCbk(this, 1);
                requestRender();
            }
        } else if (action == MotionEvent.ACTION_UP && mGestureCbk != null) {
            if (pinchSpan > 0) mGestureCbk.lxEglViewScaleChangeCbk(this, 0);
            else mGestureCbk.lxEglViewTouchEvenCbk(this, 1);
            pinchSpan = 0f;
        }
        return true;
    }

    public void setLimtScale(float min, float max) {
        minScale = min;
        maxScale = max;
        scale = Math.max(minScale, Math.min(maxScale, scale));   // limits only: the gesture callback reports pinch/user changes
    }

    private synchronized Bitmap scaled(int w, int h) {
        if (frame == null) return null;
        return (w > 0 && h > 0) ? Bitmap.createScaledBitmap(frame, w, h, true) : frame;
    }

    /** Writes the last frame as a JPEG of w x h to path; 0 ok, -1 no frame, -2 write failed. */
    public int snapshot(int w, int h, int type, String path) {
        Bitmap b = scaled(w, h);
        if (b == null) return -1;
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return 0;
        } catch (Exception e) {
            return -2;
        }
    }

    /** With a path, as above; without one, hands the pixels (ARGB) to the callback. */
    public int snapshot(int w, int h, int type, String path, SnapshotCbk cbk) {
        if (path != null) return snapshot(w, h, type, path);
        Bitmap b = scaled(w, h);
        if (cbk == null) return -1;
        if (b == null) {
            cbk.onSnapshotCbk(-1, 0, 0, 0, 0, type, null, null);
            return -1;
        }
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        cbk.onSnapshotCbk(0, b.getWidth(), b.getHeight(), (int) rotate, 0, type, px, null);
        return 0;
    }

    /** 0 idle, 2 recording. */
    public int getRecState() {
        return recState;
    }

    public long getRecTimeMs() {
        return recState == 2 ? System.currentTimeMillis() - recStart : 0;
    }

    public synchronized int startARecord(int w, int h, String audioPath, String videoPath, boolean audio, Context context) {
        if (recState != 0) return -1;
        try {
            recOut = new FileOutputStream(videoPath);
        } catch (Exception e) {
            return -2;
        }
        recStart = System.currentTimeMillis();
        recState = 2;
        return 0;
    }

    public synchronized int stopRecord() {
        recState = 0;
        if (recOut != null) {
            try {
                recOut.close();
            } catch (Exception ignored) { }
            recOut = null;
        }
        return 0;
    }
}
