/*
 * start stamps startTime and runs tick, which posts itself again every TICK_MS. Each tick either
 * invalidates, so that onDraw redraws the arc from the elapsed uptime, or, once duration has
 * passed, goes through cancel and then calls the listener. running gates both tick and onDraw, so
 * a tick left queued after cancel does nothing. ring gets its size only in setLayoutParams.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Hold-to-confirm timer over the flight screen. While the hold lasts, a ring in the middle fills
 * up; when the time is up the view hides and onTimeUp is called once. cancel() (finger lifted)
 * stops it without a call. It takes no touches, so the button below keeps receiving them.
 */
public class lxStopTimsView extends FrameLayout {
    public static final long TICK_MS = 30;

    public interface Listener {
        void onTimeUp(lxStopTimsView view);
    }

    public Listener listener = null;
    public Handler handler = new Handler();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF ring = new RectF();
    /**
     * Uptime doesn't count deep sleep and doesn't jump when the wall clock is changed.
     */
    public long startTime = 0;
    public long duration = 0;
    public boolean running = false;

    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public lxStopTimsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxStopTimsView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxStopTimsView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFDD5555);
        setWillNotDraw(false);
        setVisibility(GONE);
    }

    public void start(int ms, Listener listener) {
        handler.removeCallbacks(tickRunnable);
        this.listener = listener;
        duration = ms;
        startTime = SystemClock.uptimeMillis();
        running = true;
        setVisibility(VISIBLE);
        // The first tick runs immediately, so a duration of 0 or less reports before start
        // returns.
        tick();
    }

    public void cancel() {
        handler.removeCallbacks(tickRunnable);
        running = false;
        setVisibility(GONE);
    }

    public final void tick() {
        if (!running) return;
        // cancel comes before the call so the listener finds the view hidden, and a start made
        // from onTimeUp is not undone afterwards.
        if (SystemClock.uptimeMillis() - startTime >= duration) {
            cancel();
            if (listener != null) listener.onTimeUp(this);
            return;
        }
        invalidate();
        handler.postDelayed(tickRunnable, TICK_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running || duration <= 0) return;
        // Example: duration 1500 at 750 ms gives 0.5, a 180° sweep clockwise from the top, since
        // -90 points up. It is capped at 1 because a frame may land after the duration.
        float part = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        canvas.drawArc(ring, -90, part * 360f, false, paint);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        // Example for 1080x1920: r 162, stroke 24.3, and a ring square centred on (540, 960) from
        // x 378 to 702 and y 798 to 1122.
        float r = Math.min(params.width, params.height) * 0.15f;
        paint.setStrokeWidth(r * 0.15f);
        ring.set(params.width / 2f - r, params.height / 2f - r, params.width / 2f + r, params.height / 2f + r);
    }
}
