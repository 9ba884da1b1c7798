/*
 * Drawing and play-back share points. onTouchEvent appends each touch sample to both points and
 * path. After release, the handler walks points one pair per tick through playStep, with playIndex
 * marking where the next step starts and -1 meaning idle. A new ACTION_DOWN calls clear, which
 * stops any play-back in progress and empties both. getPointList returns a new list, or null when
 * nothing is recorded.
 */
package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Finger-drawn path. While drawing, the points are recorded and drawn. pathListener gets the
 * touch phases (0 down, 2 move, 3 up, 1 cancel; 1 and 3 close the path). listener gets the path
 * flown back after release: every TICK_MS the step to the next recorded point as an offset
 * (x right, y up), then (0, 0) at the end.
 */
public class lxPathView extends FrameLayout {
    public static final long TICK_MS = 50;

    public interface Listener {
        void onPathMove(lxPathView view, PointF offset);
    }

    public interface PathListener {
        void onPathEvent(lxPathView view, int event);
    }

    public Listener listener = null;
    public PathListener pathListener = null;

    /**
     * points and path hold the same stroke; clear is the only place that resets them.
     */
    public final List<PointF> points = new ArrayList<>();
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Handler handler = new Handler();
    /**
     * -1 while idle; otherwise the index of the point the next step starts from.
     */
    public int playIndex = -1;

    public Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            playStep();
        }
    };

    public lxPathView(@NonNull Context context) {
        super(context);
        init();
    }

    public lxPathView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public lxPathView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setStroke(4f, 0xFFFFFFFF);
        // FrameLayout skips onDraw by default; without this the path would never be drawn.
        setWillNotDraw(false);
    }

    public void setStroke(float width, int color) {
        paint.setStrokeWidth(width);
        paint.setColor(color);
        invalidate();
    }

    public List<PointF> getPointList() {
        // Returns a new list each call, so later strokes don't change what the caller holds, and
        // null rather than an empty list.
        return points.isEmpty() ? null : new ArrayList<>(points);
    }

    /**
     * Drops the path and stops a running play-back without reporting.
     */
    public void clear() {
        handler.removeCallbacks(playRunnable);
        playIndex = -1;
        points.clear();
        path.reset();
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                points.add(new PointF(x, y));
                path.moveTo(x, y);
                report(0);
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(new PointF(x, y));
                path.lineTo(x, y);
                report(2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                report(up ? 3 : 1);
                // Play-back needs at least two points, that is one step, so a plain tap plays
                // nothing. It starts only if a listener is set at release.
                if (listener != null && points.size() > 1) {
                    playIndex = 0;
                    handler.postDelayed(playRunnable, TICK_MS);
                }
                break;
            default:
                // Other actions, such as extra pointers, are consumed without a redraw.
                return true;
        }
        invalidate();
        // Returning true for ACTION_DOWN is what keeps the following move and up events coming to
        // this view.
        return true;
    }

    public final void report(int event) {
        if (pathListener != null) pathListener.onPathEvent(this, event);
    }

    public final void playStep() {
        if (playIndex < 0 || listener == null) return;
        if (playIndex + 1 >= points.size()) {
            playIndex = -1;
            // The zero offset marks the end of play-back.
            listener.onPathMove(this, new PointF(0, 0));
            return;
        }
        PointF a = points.get(playIndex), b = points.get(playIndex + 1);
        playIndex++;
        // Screen y grows downward, so a.y - b.y turns it to y up: from (100, 200) to (110, 180)
        // gives (10, 20). With n points there are n-1 steps plus the final zero, so 5 points take
        // 5 ticks, 250 ms.
        listener.onPathMove(this, new PointF(b.x - a.x, a.y - b.y));
        handler.postDelayed(playRunnable, TICK_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
