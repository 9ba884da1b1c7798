package com.activity.basic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.AppLog;
import unnamed.LanguageUtils;
import unnamed.ViewFactory;

/**
 * 功能：Activity基类：叠放的全屏图层、共享的提示/加载浮层、尺寸变化时的布局回调、权限检查
 */
public class ActBasic extends FragmentActivity {
    public static final int LAYER_COUNT = 4;
    public static final int REQUEST_STORAGE = 99;
    public static final int REQUEST_LOCATION = 100;

    public String logTag = "ActBasic";
    public boolean isMainPage = false;

    public FrameLayout rootView = null;
    public final FrameLayout[] containers = new FrameLayout[LAYER_COUNT];
    public lxPromitView promitView = null;
    public lxLoadView loadView = null;
    public float screenWidth = 0;
    public float screenHeight = 0;
    public final Set<String> asked = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A screen made after a language pick, or made anew on turning, shows the picked language.
        if (LanguageUtils.current != null) {
            changeLocale(LanguageUtils.current, false);
        }
        super.onCreate(savedInstanceState);
        AppLog.info(logTag, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView = new FrameLayout(this);
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                final float w = r - l, h = b - t;
                if (w == screenWidth && h == screenHeight) {
                    return;
                }
                screenWidth = w;
                screenHeight = h;
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutAll();
                    }
                });
            }
        });
        setContentView(rootView);
        buildViews();
    }

    /** Stacked full-screen layers (hidden until a page shows them), then the shared overlays. */
    public final void buildViews() {
        rootView.removeAllViews();
        for (int i = 0; i < LAYER_COUNT; i++) {
            containers[i] = new FrameLayout(this);
            containers[i].setId(View.generateViewId());
            containers[i].setVisibility(View.GONE);
            rootView.addView(containers[i]);
        }
        loadView = new lxLoadView(this);
        rootView.addView(loadView);
        promitView = new lxPromitView(this);
        rootView.addView(promitView);
        initViews();
    }

    public final void layoutAll() {
        final float w = screenWidth, h = screenHeight;
        for (FrameLayout c : containers) {
            ViewFactory.setFrame(0, 0, w, h, c);
        }
        ViewFactory.setFrame(0, 0, w, h, loadView);
        ViewFactory.setFrame(0, 0, w, h, promitView);
        layoutViews(w, h);
    }

    public ViewGroup getContainer(int index) {
        return (index >= 0 && index < LAYER_COUNT) ? containers[index] : null;
    }

    /** Builds the page's views; runs inside onCreate. */
    public void initViews() {
    }

    /** Called with the content size in px whenever it changes. */
    public void layoutViews(float width, float height) {
    }

    /** Re-reads the page's strings after a language change. */
    public void refreshTexts() {
    }

    public lxPromitView getPromitView() {
        return promitView;
    }

    public lxLoadView getLoadView() {
        return loadView;
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    /** Applies the locale to the app's resources and, if save, keeps it for the next start. */
    public void changeLocale(Locale locale, boolean save) {
        LanguageUtils.setLocale(this, locale, save);
    }

    /** Lays out the page's views again and re-reads their strings in the current locale. */
    public void reloadViews() {
        if (screenWidth > 0 && screenHeight > 0) {
            layoutAll();
        }
        refreshTexts();
    }

    /**
     * Storage check before a photo or video is written: 1 = may write, 0 = not granted (with
     * request, the permission is asked for). From Android 10 the app's folders need no permission.
     */
    public int checkPermissions(boolean request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        if (request) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        return 0;
    }

    /**
     * Runtime permission: 1 = granted, 0 = asked now (the answer reaches onRequestPermissionsResult),
     * -1 = denied for good (asked before and the system will not ask again).
     */
    public int checkPermission(String permission, int requestCode, boolean request) {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        if (asked.contains(permission) && !shouldShowRequestPermissionRationale(permission)) {
            return -1;
        }
        if (request) {
            asked.add(permission);
            requestPermissions(new String[]{permission}, requestCode);
        }
        return 0;
    }

    /** Location permission: 1 = granted, 0 = missing (with request, asked for with code 100). */
    public int getLocationState(boolean request) {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        if (request) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        return 0;
    }

    /** The back key goes first to the shown pages; one that consumes it ends it there. */
    @Override
    public void onBackPressed() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FrgmBasic && f.isVisible() && ((FrgmBasic) f).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /** Results of activities started through the activity reach its pages. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FrgmBasic) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
