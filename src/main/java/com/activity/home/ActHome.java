/*
 * Hosts three tab fragments (album, home, help) in container 1, a bottom tab bar in container 2
 * and a free-action view in container 3. A tab change from the bar arrives in onTabSwitch, which
 * shows the fragment at that index through switchFragment and picks a slide animation from the
 * direction of the change. Every lifecycle callback is also forwarded to the PlayerManager
 * singleton. Gift actions from the free-action view are sent on as email through
 * FrgmAlbum.sendEmailVia. Each creation also raises a stored start counter, which stops at 10.
 */
package com.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.activity.basic.ActBasic;
import com.activity.basic.FrgmBasic;
import com.activity.home.fragment.FrgmAlbum;
import com.activity.home.fragment.FrgmHome;
import com.activity.home.fragment.FrgmMyHelpOld;
import com.almeDor.lxFreeActionView;
import com.mjx.deercgo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.PlayerManager;
import unnamed.PrefStore;
import unnamed.ViewFactory;

/**
 * 功能：HomeActivity
 */
public class ActHome extends ActBasic implements
        lxFuntionBtnView.OnTabSelectListener,
        FrgmBasic.FragmentListener,
        com.almeDor.ActionListener {
    public static final String TAG = "ActHome";

    /**
     * Preference key for the start counter kept by updateStartCount.
     */
    public static final String START_COUNT_KEY = "eStartCountKey";
    /**
     * Bar height is this share of the screen height, clamped to the min and max below by
     * calcBarHeight.
     */
    public static final float BAR_RATIO = 0.11f;
    public static final float MAX_BAR_HEIGHT = 220.0f;
    public static final float MIN_BAR_HEIGHT = 80.0f;

    public PlayerManager mManager = PlayerManager.getInstance();
    public final Handler mHandler = new Handler();

    public ViewGroup contentView = null;
    public ViewGroup topContainer = null;
    public ViewGroup freeActionContainer = null;
    public lxFuntionBtnView bottomBar = null;

    /**
     * List order must match the tab indices of lxFuntionBtnView: 0 album, 1 home, 2 help.
     */
    public final List<FrgmBasic> fragments = new ArrayList<>();
    public lxFreeActionView freeActionView = null;
    public float barHeight = 0;
    /**
     * The fragment shown now; switchFragment hides it before it shows or adds the next one.
     */
    public FrgmBasic currentFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainPage = true;
        // Player state is restored from the saved bundle before the player is stopped.
        mManager.onRestoreState(this, savedInstanceState);
        mManager.stop();
        updateStartCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        mManager.onForeground(this);
    }

    @Override
    public void onPause() {
        // The state listener is cleared after the player is told about the background and before
        // the base class pauses.
        mManager.onBackground(this);
        mManager.stateListener = null;
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        mManager.onPause(this);
        super.onLowMemory();
    }

    @Override
    public void onStart() {
        super.onStart();
        mManager.onStart(this);
    }

    @Override
    public void onStop() {
        mManager.onConfigChanged(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mManager.release();
        mManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        contentView = getContainer(1);
        topContainer = getContainer(2);
        freeActionContainer = getContainer(3);
        if (contentView == null || topContainer == null) {
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        topContainer.setVisibility(View.VISIBLE);
        freeActionContainer.setVisibility(View.VISIBLE);

        // After a recreation the fragment manager brings back the old fragment instances, so they
        // are removed here; otherwise they would sit next to the new instances created below.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FrgmBasic) {
                restored.remove(fragment);
            }
        }
        restored.commit();
        fragments.clear();
        fragments.add(new FrgmAlbum());
        fragments.add(new FrgmHome());
        fragments.add(new FrgmMyHelpOld());
        for (FrgmBasic fb : fragments) {
            fb.listener = this;
            fb.position = 0;
        }
        // The listener must be set before selectTab, because selectTab returns at once while the
        // listener is null; the first selection of tab 1 then shows FrgmHome.
        bottomBar = new lxFuntionBtnView(this);
        topContainer.addView(bottomBar);
        bottomBar.listener = this;
        bottomBar.setBackgroundColor(0x00000000);
        bottomBar.selectTab(1);
        freeActionView = lxFreeActionView.create(this, freeActionContainer, this);
    }

    @Override
    public void layoutViews(float width, float height) {
        // Kept in a field so fragments can read it through getBarHeight.
        barHeight = calcBarHeight(height);
        ViewFactory.setFrame(0, 0, width, height, contentView);
        ViewFactory.setFrame(0, 0, width, height, freeActionView);
        // The bar is pinned to the bottom edge and overlays the full-screen content rather than
        // shrinking it.
        ViewFactory.setFrame(0, height - barHeight, width, barHeight, bottomBar);
    }

    @Override
    public void refreshTexts() {
        super.refreshTexts();
        bottomBar.updateTexts();
        if (getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FrgmBasic) {
                    ((FrgmBasic) fragment).refreshText();
                }
            }
        }
    }

    public float getBottomBarHeight() {
        return barHeight;
    }

    @Override
    public void setBarHidden(boolean isHidden) {
        bottomBar.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public float getBarHeight() {
        return barHeight;
    }

    @Override
    public boolean onTabSwitch(lxFuntionBtnView barView, int o, int n) {
        // Indices outside the list are ignored, but true is still returned, so the bar always
        // updates its selection.
        if (n >= 0 && n < fragments.size()) {
            FrgmBasic frgm = fragments.get(n);
            // Opening the album tab raises the free-action view's show count.
            if (frgm instanceof FrgmAlbum) {
                lxFreeActionView.incrementShowCount(this);
            }
            // The sign of n - o gives the slide direction; on the first selection o equals n, so
            // no animation is used.
            switchFragment(frgm, n - o);
        }
        return true;
    }

    @Override
    public void onTabReselect(lxFuntionBtnView barView, int index) {
        // Only a repeat tap on the home tab is passed on to its fragment.
        if (index == 1) {
            FrgmBasic frgm = fragments.get(index);
            if (frgm != null) {
                frgm.onTabSelected(1, null);
            }
        }
    }

    public final void switchFragment(FrgmBasic target, int o) {
        if (target == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Moving to a higher tab slides in from the right, a lower one from the left, and a zero
        // offset uses no custom animation.
        if (o > 0) {
            ft.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
        } else if (o < 0) {
            ft.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);
        }
        if (!target.isAdded()) {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            // On first use the fragment is added under its class name as the tag; later switches
            // only hide and show it.
            ft.add(contentView.getId(), target, target.getClass().getName());
        } else {
            if (currentFragment != target) {
                ft.hide(currentFragment).show(target);
            }
        }
        // Recorded before commit so the next switch hides this fragment.
        currentFragment = target;
        ft.commit();
    }

    public final void updateStartCount() {
        final Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        //英文
        boolean isEnglish = false;
        if (!TextUtils.isEmpty(language)) {
            final String english = Locale.ENGLISH.getLanguage();
            isEnglish = (language.startsWith(english));
        }
        //德文
        boolean isGerman = false;
        if (!TextUtils.isEmpty(language)) {
            final String german = Locale.GERMAN.getLanguage();
            isGerman = (language.startsWith(german));
        }
        //日文
        boolean isJapanese = false;
        if (!TextUtils.isEmpty(language)) {
            final String japanese = Locale.JAPANESE.getLanguage();
            isJapanese = (language.startsWith(japanese));
        }
        // The stored count starts at 1 when absent and only rises while below 10, so it stops at
        // 10 and no further writes happen.
        int count = (int) PrefStore.get(this, START_COUNT_KEY, 1);
        if (count < 10) {
            count++;
            PrefStore.put(this, START_COUNT_KEY, count);
        }
    }

    /**
     * Examples: height 1080 gives 118.8, height 600 gives 66 which rises to 80, and height 2400
     * gives 264 which drops to 220.
     */
    public static float calcBarHeight(float height) {
        float s = height * BAR_RATIO;
        float m = Math.max(s, MIN_BAR_HEIGHT);
        m = Math.min(m, MAX_BAR_HEIGHT);
        return m;
    }

    @Override
    public void onVisibilityChanged(lxFreeActionView view, boolean isVisible) {
    }

    @Override
    public void onGiftAction(
            lxFreeActionView view,
            com.almeDor.GiftAction action,
            String email,
            String title,
            String msg,
            String attach) {
        // Refund, Drone, Warranty and Emaile all send the same email with the given fields, while
        // Close does nothing.
        if (action == com.almeDor.GiftAction.Refund) {
            FrgmAlbum.sendEmailVia(this, title, msg, attach, email);
        } else if (action == com.almeDor.GiftAction.Drone) {
            FrgmAlbum.sendEmailVia(this, title, msg, attach, email);
        } else if (action == com.almeDor.GiftAction.Warranty) {
            FrgmAlbum.sendEmailVia(this, title, msg, attach, email);
        } else if (action == com.almeDor.GiftAction.Close) {

        } else if (action == com.almeDor.GiftAction.Emaile) {
            FrgmAlbum.sendEmailVia(this, title, msg, attach, email);
        }
    }
}
