/*
 * Base fragment that builds a FrameLayout root, lets subclasses fill it, and passes size changes,
 * back and tab events down to them. onCreateView reads barHeight from the listener, calls
 * onCreateViews, adds a layout listener that posts layoutViews only when the size changes, then
 * calls refreshText. showing is true only while the fragment is resumed and not hidden, kept by
 * onResume, onPause and onHiddenChanged.
 */
package com.activity.basic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 功能：Fragment基类，持有根视图，把尺寸变化交给子类布局
 */
public class FrgmBasic extends Fragment {
    /**
     * Set in onAttach only when the host is an ActBasic; stays null otherwise.
     */
    public ActBasic activity = null;
    public FragmentListener listener = null;
    public int position = 0;
    public int mode = 0;
    public float barHeight = 0;

    public ViewGroup rootView = null;
    public float layoutWidth = 0;
    public float layoutHeight = 0;
    /** Written on the UI thread, read by worker threads. */
    public volatile boolean showing = false;

    public interface FragmentListener {
        void setBarHidden(boolean isHidden);

        float getBarHeight();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ActBasic) {
            activity = (ActBasic) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        // The listener has to be assigned before the view is created, otherwise barHeight stays 0.
        if (listener != null) {
            barHeight = listener.getBarHeight();
        }
        onCreateViews(rootView);
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                final float w = r - l, h = b - t;
                // An unchanged size is skipped; posting runs layoutViews after the current layout
                // pass instead of inside it.
                if (w == layoutWidth && h == layoutHeight) {
                    return;
                }
                layoutWidth = w;
                layoutHeight = h;
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutViews(w, h);
                    }
                });
            }
        });
        refreshText();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden does not count as showing.
        showing = !isHidden();
    }

    @Override
    public void onPause() {
        showing = false;
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing again after being hidden counts only if the fragment is also resumed.
        showing = !hidden && isResumed();
    }

    /** Builds the page's views into the root. */
    public void onCreateViews(ViewGroup root) {
    }

    /** Called with the root's size in px whenever it changes. */
    public void layoutViews(float w, float h) {
    }

    /** Re-reads the page's strings, e.g. after a language change. */
    public void refreshText() {
    }

    public void reload() {
    }

    /** The host offers the back key; true = consumed. */
    public boolean onBackPressed() {
        return false;
    }

    /** A host button or tab event (id, tag). */
    public void onTabSelected(int id, Object tag) {
    }

    public boolean isShowing() {
        return showing;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }
}
