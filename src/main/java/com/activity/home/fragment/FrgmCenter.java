/*
 * Builds the account centre screen: a header image with a greeting and two number panels for
 * flight time and flight count, then a scrolling column of six rows, two of which open inline
 * panels for help and phone content. layoutViews(float, float) places the header and stores its
 * height in headerHeight, then calls the no-argument layoutViews, which stacks the rows below that
 * height. Row toggles rerun only the no-argument pass, so it relies on headerHeight already being
 * set. refreshText fills every text from FlyLogRecorder.current. Row taps arrive in onItemClicked
 * and help-panel taps arrive in onItemClick.
 */
package com.activity.home.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activity.basic.FrgmBasic;
import com.activity.login.ActLogin;
import com.activity.setting.ActSetInFo;
import com.activity.setting.ActSetPwd;
import com.almeDor.lxCenterItemView;
import com.almeDor.lxHelpItView;
import com.almeDor.lxPhoneItView;
import com.almeDor.lxPromitView;
import com.almeDor.lxShowNbView;
import com.mjx.deercgo.R;

import java.util.Locale;

import unnamed.FlyLogRecorder;
import unnamed.PrefStore;
import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * Listens to its own rows through lxCenterItemView.OnItemClickListener and to the help panel
 * through ItemClickListener, so every tap on this screen comes back into this fragment.
 */
public class FrgmCenter extends FrgmBasic implements lxCenterItemView.OnItemClickListener, com.almeDor.ItemClickListener
{
    public static final String TAG = "FrgmCenter";
    
    public ImageView           topImage    = null;
    public TextView            greetingText= null;
    public lxShowNbView        flightTimeView = null;
    public lxShowNbView        flightCountView= null;
    public ScrollView          scrollView  = null;
    public FrameLayout         contentLayout = null;
    public lxCenterItemView    pwdItem     = null;
    public lxCenterItemView    infoItem    = null;
    public lxCenterItemView    helpItem    = null;
    public lxCenterItemView    actionItem  = null;
    public lxCenterItemView    phoneItem   = null;
    public lxCenterItemView    exitItem    = null;
    public lxHelpItView        helpView    = null;
    public lxPhoneItView       phoneView   = null;
    
    /**
     * Set by layoutViews(float, float) and read by the no-argument layoutViews as the top of the
     * scroll area; it stays 0 until the first full layout pass.
     */
    public float               headerHeight = 0;
    
    @Override
    public void onCreateViews(ViewGroup container) {
        container.setBackgroundColor(0xFFFFFFFF);
        
        topImage = ViewFactory.addImageView(activity, container, R.mipmap.center_topimg, false);
        greetingText = ViewFactory.addTextView(activity, container, null, -1, -1, null);
        flightTimeView = createShowNbView(activity, container);
        flightCountView= createShowNbView(activity, container);
        
        // The scroll view holds one FrameLayout, so all rows and both panels share one content
        // area that scrolls as a whole.
        container.addView(scrollView = new ScrollView(activity));
        contentLayout = ViewFactory.addFrameLayout(activity, scrollView, Color.TRANSPARENT);
        //添加帮助和电话控制 View
        contentLayout.addView(helpView = new lxHelpItView(activity));
        contentLayout.addView(phoneView= new lxPhoneItView(activity));
        
        pwdItem     = createItemView(activity, contentLayout, R.mipmap.center_pwd);
        infoItem    = createItemView(activity, contentLayout, R.mipmap.center_info);
        helpItem    = createItemView(activity, contentLayout, R.mipmap.center_help);
        actionItem  = createItemView(activity, contentLayout, R.mipmap.center_action);
        phoneItem   = createItemView(activity, contentLayout, R.mipmap.center_phone);
        exitItem    = createItemView(activity, contentLayout, R.mipmap.center_exit);
        // Only the help panel gets a listener, and its item taps return through onItemClick.
        helpView.listener = this;
    }
    
    @Override
    public void layoutViews(float parentW, float parentH) {
        // For a 1080x1920 parent: spaceH is 38.4, topImgH 576, and topImgW is max(576*490/300 =
        // 940.8, 1080) = 1080. The image keeps a 490:300 ratio unless that would be narrower than
        // the parent, in which case it is widened to the parent width.
        final float spaceH = parentH * 0.02f;
        final float topImgH= parentH * 0.3f;
        final float topImgW= Math.max(topImgH * 490.f / 300.f, parentW);
        final float tipTxtH= parentH * 0.03f;
        final float showNbW= parentW / 2;
        final float showNbH= topImgH * 0.38f;
        headerHeight = topImgH;
        
        ViewFactory.setFrame((parentW-topImgW)/2, 0, topImgW, topImgH, topImage);
        ViewFactory.setFrame((parentW-parentW)/2, spaceH, parentW, tipTxtH, greetingText);
        // The number panels sit side by side inside the header band, each half the width and
        // centered vertically; with the numbers above, showNbH is 218.88 and y = (576-218.88)/2 =
        // 178.56.
        ViewFactory.setFrame(0, (topImgH-showNbH)/2, showNbW, showNbH, flightTimeView);
        ViewFactory.setFrame(showNbW, (topImgH-showNbH)/2, showNbW, showNbH, flightCountView);
        
        // Must run after headerHeight is assigned, because the scroll view is placed at that
        // offset.
        layoutViews();
        
        greetingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTxtH * 0.6f);
        greetingText.setPadding((int) spaceH, 0, (int) spaceH, 0);
    }
    
    public final void layoutViews() {
        final float screenW = getLayoutWidth();
        // barHeight is taken off the usable height, but margin and row height scale with the full
        // layout height: at 1920, each row is 126.72 tall and each side margin is 57.6.
        final float screenH = getLayoutHeight() - barHeight;
        final float space   = getLayoutHeight() * 0.03f;
        final float itemH   = getLayoutHeight() * 0.066f;
        final float w = screenW - space * 2;
        final float h = screenH - headerHeight;
        
        ViewFactory.setFrame(0, headerHeight, screenW, h, scrollView);
        ViewFactory.setFrame(0, 0, screenW, -2, contentLayout);
        
        // Rows stack down from y 0, each advancing itemY by its height. An open panel is inserted
        // under its row and pushes every later row down.
        float itemY = 0;
        float itemX = (screenW - w) / 2;
        ViewFactory.setFrame(itemX, itemY, w, itemH, pwdItem);
        itemY += itemH;
        ViewFactory.setFrame(itemX, itemY, w, itemH, infoItem);
        itemY += itemH;
        ViewFactory.setFrame(itemX, itemY, w, itemH, helpItem);
        itemY += itemH;
        
        // Both panels are indented by the same amount: the outer margin plus the help row's getIdn
        // value.
        final float phoneIdnW = space + helpItem.getIdn();
        if (helpItem.getSel()) {
            helpView.setIdn(phoneIdnW);
            // An open help panel is 1.8 rows tall, adding 228.1 to itemY when itemH is 126.72.
            final float helpH = itemH * 1.8f;
            ViewFactory.setFrame(0, itemY, screenW, helpH, helpView);
            itemY += helpH;
        }
        
        ViewFactory.setFrame(itemX, itemY, w, itemH, actionItem);
        itemY += itemH;
        ViewFactory.setFrame(itemX, itemY, w, itemH, phoneItem);
        itemY += itemH;
        
        if (phoneItem.getSel()) {
            phoneView.setIdn(phoneIdnW);
            // The phone panel is six rows tall, so with both panels open the column spans 13.8
            // rows.
            final float phoneH  = itemH * 6.f;
            ViewFactory.setFrame(0, itemY, screenW, phoneH, phoneView);
            itemY += phoneH;
        }
        
        ViewFactory.setFrame(itemX, itemY, w, itemH, exitItem);
        
        // A closed panel keeps its last frame but is hidden; the selected state alone decides
        // visibility and whether itemY skips past it.
        helpView.setVisibility(helpItem.getSel() ? View.VISIBLE : View.GONE);
        phoneView.setVisibility(phoneItem.getSel() ? View.VISIBLE : View.GONE);
        
        // Adds two rows of empty space under the exit row at the end of the scrolled content.
        contentLayout.setPadding(0, 0, 0, (int)(itemH * 2));
    }
    
    @Override
    public void refreshText() {
        FlyLogRecorder.FlyLogEntry lm = FlyLogRecorder.current;
        String account = lm.getAccount();
        String mail = lm.getMail();
        // TextUtils.isEmpty treats null and "" alike, so a missing account name falls back to the
        // mail address.
        String showName= TextUtils.isEmpty(account)? mail : account;
        
        // Returns before any text is set when onCreateViews has not built the views yet.
        if (greetingText == null) return;
        
        // Flight time is turned from milliseconds into minutes with one decimal, so 150000 becomes
        // "2.5"; Locale.ENGLISH keeps a dot as the separator on every device locale.
        String flyStr = String.format(Locale.ENGLISH, "%.1f", lm.flyStats.getFlyTime() / 60000.0f);
        greetingText.setText("Hi~ " + showName);
        flightTimeView.setNumber(flyStr, getString(R.string.center_flytimeunit));
        flightTimeView.setText(getString(R.string.center_flytimetxt));
        flightCountView.setNumber("" + lm.flyStats.getFlyCount(), null);
        flightCountView.setText(getString(R.string.center_flycounttxt));
        
        pwdItem.setText(getString(R.string.center_pwdit));
        infoItem.setText(getString(R.string.center_infoit));
        helpItem.setText(getString(R.string.center_helpid));
        actionItem.setText(getString(R.string.center_actionid));
        phoneItem.setText(getString(R.string.center_phoneid));
        exitItem.setText(getString(R.string.center_exitid));
        helpView.setTexts(getString(R.string.center_help_txt0), "");
    }
    
    public final lxCenterItemView createItemView(Context context, ViewGroup p, int resId) {
        lxCenterItemView itemView = new lxCenterItemView(context);
        
        // Rows start without text, and refreshText fills it in later.
        itemView.setContent(resId, null, Color.WHITE, 0xFF37B6F5);
        itemView.listener = this;
        itemView.setTextScl(0.29f);
        
        // With a null parent, the row is built but not attached.
        if (p != null) p.addView(itemView);
        return itemView;
    }
    
    public final lxShowNbView createShowNbView(Context context, ViewGroup p) {
        lxShowNbView view = new lxShowNbView(context);
        
        if (p != null) p.addView(view);
        return view;
    }
    
    @Override
    public void onItemClicked(lxCenterItemView btnView) {
        // Rows are matched by identity against the stored fields, so any other view falls through
        // every branch and nothing happens.
        if (btnView == pwdItem) { //密码
            Bundle bundle = new Bundle();
            bundle.putBoolean("eSetPwdType", false);
            bundle.putLong("eUserIdKey", FlyLogRecorder.current.getUserId());
            UiUtils.startActivity(activity, ActSetPwd.class, bundle);
        } else if (btnView == infoItem) { //信息编辑
            UiUtils.startActivity(activity, ActSetInFo.class, null);
        } else if (btnView == helpItem) { //使用帮助
            // The help and phone rows only flip their selected state and rerun the row layout,
            // which opens or closes the panel under them.
            btnView.toggleSel();
            layoutViews();
        } else if (btnView == phoneItem) { //飞手热线
            btnView.toggleSel();
            layoutViews();
        } else if (btnView == actionItem) { //活动通知
            // 打开活动的连接
            String url = (String)PrefStore.get(activity, "eNotificationMsgInFoKey", "");
            // A non-empty stored notification value is opened as a link, and the return skips the
            // prompt; the default "" leads to the no-activity prompt instead.
            if (!TextUtils.isEmpty(url)) {
                FlyLogRecorder.openLink(activity, url);
                return;
            }

            // The prompt shows only when the activity supplies one, and on OK it just hides.
            lxPromitView promitView = (activity != null)? activity.getPromitView() : null;
            if (promitView != null) {
                promitView.showWithTipColor(getString(R.string.promitview_title), getString(R.string.center_NoActivity),
                        getString(R.string.promitview_cancel), getString(R.string.promitview_determine), 0L, new com.almeDor.PromitListener() {
                    @Override
                    public void onResult(lxPromitView promitView, com.almeDor.PromitResult result) {
                        if (result == com.almeDor.PromitResult.Ok) {
                            promitView.hide();
                        }
                    }
                    @Override
                    public void onShow(lxPromitView promitView, TextView contentTextView) { }
                });
            }
        } else if (btnView == exitItem) { //退出账号
            lxPromitView promitView = (activity != null) ? activity.getPromitView() : null;
            if (promitView != null) {
                promitView.showWithTipColor(getString(R.string.promitview_title), getString(R.string.promitview_exitLogin),
                        getString(R.string.promitview_cancel), getString(R.string.promitview_determine), 0L, new com.almeDor.PromitListener() {
                    @Override
                    public void onResult(lxPromitView promitView, com.almeDor.PromitResult result) {
                        // On OK the prompt hides, the login screen is started, IsLoginKey is
                        // stored as false, and only then does this activity finish.
                        if (result == com.almeDor.PromitResult.Ok) {
                            promitView.hide();
                            UiUtils.startActivity(activity, ActLogin.class, null);
                            PrefStore.put(activity, "IsLoginKey", false);
                            activity.finish();
                        }
                    }
                    @Override
                    public void onShow(lxPromitView promitView, TextView contentTextView) {}
                });
            }
        }
    }
    
    @Override
    public void onItemClick(lxHelpItView helpItView, int index) {
        // Only index 0 does anything: a help_language of "ja" opens one video and any other value
        // opens the other.
        if (index == 0) { //视频
            if ("ja".equals(activity.getString(R.string.help_language))) {
                UiUtils.openUrl(activity, "https://youtu.be/_3yoPOsOLxo");
            } else {
                UiUtils.openUrl(activity, "https://youtu.be/hHURCp88mCU");
            }
        }
    }
    
}
