package com.almeDor;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import unnamed.ViewFactory;

// 倒计时
/**
 * Countdown overlay before a gesture photo or video. start() shows the view and, every tick,
 * asks the listener for the text of the remaining time (e.g. "3", "2", "1"), drawn large in the
 * given colour. When the time is up the view hides and onFinish is called once.
 */
public class lxDelayTimsView extends FrameLayout {
    public static final long TICK_MS = 100;

    public interface Listener {
        void onFinish(lxDelayTimsView view);
        String getText(lxDelayTimsView view, long remaining);
    }

    public Listener listener = null;
    public Handler handler = new Handler();
    public TextView textView = null;
    public long endTime = 0;
    public boolean running = false;

    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public lxDelayTimsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxDelayTimsView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxDelayTimsView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        textView = ViewFactory.addTextView(context, this, null, 0xFFFFFFFF, 0, null);
        textView.setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /**
     * A new start() replaces a running countdown; the replaced one never finishes.
     */
    public void start(long duration, int color, Listener listener) {
        handler.removeCallbacks(tickRunnable);
        this.listener = listener;
        textView.setTextColor(color);
        endTime = SystemClock.uptimeMillis() + duration;
        running = true;
        setVisibility(VISIBLE);
        tick();
    }

    public void cancel() {
        handler.removeCallbacks(tickRunnable);
        running = false;
        setVisibility(GONE);
    }

    public final void tick() {
        if (!running) return;
        long remaining = endTime - SystemClock.uptimeMillis();
        if (remaining <= 0) {
            cancel();
            if (listener != null) listener.onFinish(this);
            return;
        }
        if (listener != null) textView.setText(listener.getText(this, remaining));
        handler.postDelayed(tickRunnable, Math.min(TICK_MS, remaining));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        ViewFactory.setFrame(0, 0, params.width, params.height, textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(params.width, params.height) * 0.3f);
    }
}
