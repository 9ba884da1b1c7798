/*
 * Bottom tab bar: a FrameLayout holding a background image and three lxVTextBtn tabs for album,
 * home and help. A button click goes to onButtonClick and then to selectTab, which drops clicks
 * that come too fast, then asks the listener whether to switch and marks the chosen button as
 * selected. Placement is done in setLayoutParams, which splits the width evenly between the tabs
 * and raises the middle tab.
 */
package com.activity.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxVTextBtn;
import com.mjx.deercgo.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewFactory;

/**
 * 功能：底部栏目
 */
public class lxFuntionBtnView extends FrameLayout implements lxVTextBtn.OnBtnClickListener {
    public static final String TAG = "lxBtmView";

    public static final float BAR_RATIO = 0.11f;

    public Context mContext = null;
    //背景
    public ImageView background = null;
    //按钮
    public final List<lxVTextBtn> buttons = new ArrayList<>();
    //回调
    public OnTabSelectListener listener = null;
    //点击时间
    public long lastClickTime = 0;

    public interface OnTabSelectListener {
        /**
         * o is the previously selected index and n the requested one; returning false keeps the
         * current selection.
         */
        boolean onTabSwitch(lxFuntionBtnView barView, int o, int n);

        void onTabReselect(lxFuntionBtnView barView, int index);
    }

    /**
     * -1 until the first accepted switch.
     */
    public int selectedIndex = -1;

    public lxFuntionBtnView(@NonNull Context context) {
        super(context);
        setupViews(context);
    }

    public lxFuntionBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public lxFuntionBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    public final void setupViews(@NonNull Context context) {
        mContext = context;
        background = ViewFactory.addImageView(context, this, R.mipmap.btm_bg_ic, false);
        // The tab number given to each button equals its position in the list, which selectTab and
        // the listener's fragment list rely on.
        buttons.add(addTab(0, R.mipmap.bar_album_nor, R.mipmap.bar_album_sel, R.string.homebar_album, 0.6f));
        buttons.add(addTab(1, R.mipmap.bar_home_nor, R.mipmap.bar_home_sel, R.string.homebar_home, 0.6f));
        buttons.add(addTab(2, R.mipmap.bar_help_nor, R.mipmap.bar_help_sel, R.string.homebar_help, 0.6f));
    }

    public final lxVTextBtn addTab(int tab, int nor, int sel, int msg, float tScl) {
        lxVTextBtn btn = new lxVTextBtn(mContext);
        btn.setup(nor, sel, mContext.getString(msg), 0xFFFFFFFF, 0xFF37B6F5);
        btn.listener = this;
        btn.index = tab;
        // Holds the string resource id, so updateTexts can reload the label later.
        btn.textTag = msg;
        btn.setImgSel(0.5f);
        btn.setTextScl(tScl);
        addView(btn);
        return btn;
    }

    public void selectTab(int tab) {
        // Without a listener nothing happens, so the listener has to be set before the first
        // selection.
        if (tab < 0 || tab >= buttons.size() || listener == null) {
            return;
        }
        long cTime = System.currentTimeMillis();
        //防连续点击
        if (cTime - lastClickTime < 250L) {
            return;
        }
        lastClickTime = cTime;
        if (selectedIndex == tab) {
            listener.onTabReselect(this, selectedIndex);
        } else {
            // On the first selection the old index is passed as the new tab itself, so the offset
            // seen by the listener is zero.
            boolean allowSwitch = listener.onTabSwitch(this, (selectedIndex < 0 ? tab : selectedIndex), tab);
            if (allowSwitch) {
                // Every button is updated, so exactly the button at tab is selected and
                // selectedIndex follows it.
                for (lxVTextBtn btn : buttons) {
                    btn.setSel(btn.index == tab);
                    if (btn.isSel()) {
                        selectedIndex = tab;
                    }
                }
            }
        }
    }

    @Override
    public void onButtonClick(lxVTextBtn btn) {
        if (btn == null) {
            return;
        }
        selectTab(btn.index);
    }

    public void updateTexts() {
        for (lxVTextBtn btn : buttons) {
            if (btn.textTag instanceof Integer) {
                int msgID = (int) btn.textTag;
                btn.setText(mContext.getString(msgID));
            }
        }
    }

    public int getSelIndx() {
        int index = -1;
        // Returns the index of the last selected button in list order, or -1 if none is selected.
        for (lxVTextBtn btn : buttons) {
            if (btn.isSel()) {
                index = btn.index;
            }
        }
        return index;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        super.setLayoutParams(lp);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only exact pixel sizes are laid out here.
        if (lp.width < 0 || lp.height < 0) {
            return;
        }
        // For a 1080x150 bar: iconW = 22.5, textY is about 39.1, each tab is 360 wide and tH is
        // about 110.9.
        final float iconW = lp.height * 0.15f;
        final float textY = lp.height * 0.26086956f;
        final float w = (float) lp.width / buttons.size();
        float x = 0;
        float tH = lp.height - textY;
        ViewFactory.setFrame(0, 0, lp.width, lp.height, background);
        for (lxVTextBtn btn : buttons) {
            btn.setImgOffset(iconW * 0.5f, iconW * 0.5f);
            // The middle tab starts at the top and is textY * 0.3 taller than the others (about
            // 122.6 in the example), so it stands higher than the side tabs.
            ViewFactory.setFrame(x, btn.index == 1 ? 0.0f : textY, w, btn.index == 1 ? (tH + textY * 0.3f) : tH, btn);
            x += w;
        }
    }
}
