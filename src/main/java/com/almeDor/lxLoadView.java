/*
 * The overlay is built once in init and afterwards only switches between VISIBLE and GONE through
 * show and hide, and the showing flag follows that switch. One Handler holds at most one pending
 * timeoutRunnable, and show and hide both remove it before doing anything else. The card, spinner,
 * text size and corner radius are worked out only in setLayoutParams, from the smaller side of the
 * pixel size given. Because the timeout path runs through hide, a timeout listener finds the
 * overlay already gone.
 */
package com.almeDor;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import unnamed.UiUtils;
import unnamed.ViewFactory;

// 加载提示
/**
 * Full-screen busy overlay: a spinner and a message over a translucent backdrop that takes every
 * touch. show() starts an optional timeout; when it runs out the overlay hides itself and then
 * reports onTimeout.
 */
public class lxLoadView extends FrameLayout {
    public interface TimeoutListener {
        void onTimeout(lxLoadView view);
    }

    public TimeoutListener listener = null;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * view, which means the timeout runs on that thread.
     */
    public Handler handler = new Handler();
    public FrameLayout cardView = null;
    public ProgressBar progressBar = null;
    public TextView textView = null;
    public boolean showing = false;

    /**
     * The listener is copied before hide() because hide clears the field; without the copy the
     * timeout would never be reported. Since the report comes after hide, onTimeout may call show
     * again and the overlay stays up.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            TimeoutListener l = listener;
            hide();
            if (l != null) {
                l.onTimeout(lxLoadView.this);
            }
        }
    };

    public lxLoadView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxLoadView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxLoadView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        cardView = ViewFactory.addFrameLayout(context, this, 0xE0303030);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        cardView.addView(progressBar);
        textView = ViewFactory.addTextView(context, cardView, null, 0xFFFFFFFF, 0, null);
        textView.setGravity(Gravity.CENTER);
        // Being clickable, the backdrop consumes taps so that views underneath don't receive them
        // while the overlay shows.
        setClickable(true);
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
    }

    /**
     * A timeout of 0 or less waits until hide(). A new show() replaces the listener and restarts
     * the timeout.
     */
    public void show(String text, long timeout, TimeoutListener listener) {
        this.listener = listener;
        // Removing first keeps at most one timeout pending, so a show with timeout 0 after a timed
        // show also drops the old timer.
        handler.removeCallbacks(timeoutRunnable);
        textView.setText(text);
        if (timeout > 0) {
            handler.postDelayed(timeoutRunnable, timeout);
        }
        showing = true;
        // Raises the overlay above siblings that were added after it, so it draws on top of them.
        bringToFront();
        setVisibility(VISIBLE);
    }

    public void hide() {
        handler.removeCallbacks(timeoutRunnable);
        listener = null;
        showing = false;
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes are MATCH_PARENT or WRAP_CONTENT constants, not pixels, so the layout
        // waits until concrete sizes arrive.
        if (params.width < 0 || params.height < 0) return;
        // Example for 1080x1920: smal 540 and unit 135 give a 540x324 card at (270, 798), a 135 px
        // spinner at (202.5, 40.5), text from y 189 with height 135 at 47.25 px, and a corner
        // radius of 33.75.
        float smal = Math.min(params.width, params.height) * 0.5f;
        float unit = smal / 4;
        ViewFactory.setFrame((params.width - smal) / 2, (params.height - smal * 0.6f) / 2, smal, smal * 0.6f, cardView);
        ViewFactory.setFrame((smal - unit) / 2, unit * 0.3f, unit, unit, progressBar);
        ViewFactory.setFrame(0, unit * 1.4f, smal, smal * 0.6f - unit * 1.4f, textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 0.35f);
        UiUtils.setRoundBackground(0xE0303030, 0, 0, unit / 4, cardView);
    }
}
