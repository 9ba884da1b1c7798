/*
 * Home screen fragment that builds a logo, a language menu, a connection-status button and a
 * language-dependent support button, lays them out as fractions of the screen height, and keeps
 * the status text in step with the shared PlayerManager. The fragment registers itself as the
 * manager's single stateListener only while it is resumed and not hidden, and refreshes the text
 * each time it registers. Choosing a menu language changes the activity locale and then reloads
 * every view. The support button's extra code, fixed in onCreateViews from the default locale,
 * decides in onClick whether a chat dialog or a direct link opens.
 */
package com.activity.home.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.basic.FrgmBasic;
import com.activity.ctrl.ActSelectDev;
import com.activity.home.ActHome;
import com.lxProLib.lxAVPlayer;
import com.almeDor.lxImg;
import com.almeDor.lxMenuView;
import com.almeDor.lxPromitView;
import com.almeDor.lxVTextBtn;
import com.mjx.deercgo.R;

import java.util.Locale;
import java.util.Objects;

import unnamed.CameraDevice;
import unnamed.LanguageUtils;
import unnamed.PlayerManager;
import unnamed.UiUtils;
import unnamed.ViewFactory;

//首页
@SuppressLint("StaticFieldLeak")
public class FrgmHome extends FrgmBasic implements View.OnClickListener,
        PlayerManager.StateListener, lxMenuView.OnItemSelectedListener {

    /**
     * When true, onItemSelected logs each accepted locale change.
     */
    public static final boolean            DEBUG = false;

    public static final String TAG = "FrgmHome";
    /**
     * Opened only from the English support dialog (extra 1) after the user taps OK.
     */
    public static final String WARRANTY_CHAT_EN_URL = "https://webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=http://warranty-en.example&urlTitle=Drone App EN Warranty&language=EN&otherParams={\"peerId\":\"YOUR_PEER_ID\"}";
    /**
     * Opened only from the German support dialog (extra 3) after the user taps OK.
     */
    public static final String WARRANTY_CHAT_DE_URL = "https://webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=http://warranty-de.example&urlTitle=Drone App DE Warranty&language=EN&otherParams={\"peerId\":\"YOUR_PEER_ID\"}";
    /**
     * Opened directly, with no dialog, when the support button's extra is 2 (Japanese locale).
     */
    public static final String LINE_URL = "https://lin.ee/YOUR_LINE_ID";

    //界面
    public ImageView         logoView = null;    //logo图标
    public Button            indevButton = null; //开发中功能按钮

    public TextView appNameView = null;
    public lxVTextBtn connectButton = null;
    public lxImg supportButton = null;

    public lxMenuView        menuView = null;    //语言菜单
    public int mode = 0;
    //控制变量
    public final Handler handler = new Handler( );
    public PlayerManager serviceManager;

    /**
     * Last accepted menu item; onItemSelected compares it by reference so picking the same item
     * again does not trigger a locale change and view reload.
     */
    public lxMenuView.Item selectedLanguage = null;


    //============================================================================================================
    public FrgmHome( ) {
        super( );
        // Shared singleton; the lifecycle methods below set and clear its single stateListener
        // field.
        serviceManager = PlayerManager.getInstance( );
    }


    @SuppressLint("DefaultLocale")
    //创建各种子控件
    @Override public void onCreateViews(final ViewGroup parent) {
        // The full-screen background image comes first so every child added afterwards draws over
        // it.
        parent.setBackgroundResource(R.mipmap.startimg);

        //logo
        this.logoView = ViewFactory.addImageView(this.activity,parent,R.mipmap.homelogo, true);
        parent.addView((this.menuView = new lxMenuView(activity)));
        this.menuView.listener = this;

        // The menu starts on the activity's current locale, falling back to English, followed by
        // five selectable languages; each item's value is the Locale passed to changeLocale.
        menuView.setItems(R.mipmap.language_icon,
                LanguageUtils.getCurrentLocale(this.activity, Locale.ENGLISH),
                new lxMenuView.Item("\u4E2D\u6587", Locale.CHINESE),
                new lxMenuView.Item("English", Locale.ENGLISH),
                new lxMenuView.Item("\u65E5\u672C\u8A9E", Locale.JAPANESE),
                new lxMenuView.Item("Deutsch", Locale.GERMAN),
                new lxMenuView.Item("\uD55C\uAD6D\uC5B4", Locale.KOREAN));

        this.appNameView = ViewFactory.addTextView(activity,parent,
                getString(R.string.app_name),
                Color.WHITE,
                0,
                null);

        this.connectButton = ViewFactory.createVTextButton(activity,parent,
                R.mipmap.cnted_icon, R.mipmap.cnted_icon,
                getString(R.string.plsConnect),
                Color.WHITE, Color.WHITE, null);

        //演示按钮
        this.indevButton = ViewFactory.addButton(activity, parent,
                getString(R.string.fragmhome_indevbtn),
                Color.WHITE,
                this);

        // These three views are still created and laid out, so refreshText and updateConnectText
        // can set their text without null checks, but they stay hidden on this screen.
        appNameView.setVisibility(View.GONE);
        connectButton.setVisibility(View.GONE);
        indevButton.setVisibility(View.GONE);

        Locale l = Locale.getDefault();
        final String language = l.getLanguage();
        // Only the language prefix is tested, so any region counts; for example "en" with a US or
        // UK region gives isEnglish true.
        final boolean isEnglish = !TextUtils.isEmpty( language ) &&
                language.startsWith( Locale.ENGLISH.getLanguage( ) );
        final boolean isGermany = !TextUtils.isEmpty( language ) &&
                language.startsWith( Locale.GERMAN.getLanguage( ) );
        final boolean isJapanese = !TextUtils.isEmpty( language ) &&
                language.startsWith( Locale.JAPANESE.getLanguage( ) );
        // Japanese uses the same image for the normal and selected states; the other languages get
        // separate pressed artwork.
        this.supportButton = ViewFactory.addImageButton(this.activity,parent,false,
                isJapanese ? R.mipmap.supportbtn_ja_nor : R.mipmap.supportbtn_nor,
                isJapanese ? R.mipmap.supportbtn_ja_nor : R.mipmap.supportbtn_sel,
                this);
        this.supportButton.setScaleType( ImageView.ScaleType.FIT_CENTER );
        // Any other language (for example Chinese or Korean) hides the button and leaves extra at
        // 0, which onClick ignores.
        this.supportButton.setVisibility((isEnglish || isGermany || isJapanese) ? View.VISIBLE : View.GONE);
        //1: 英文在线客服, 2: LINE, 3: 德文在线客服
        this.supportButton.extra = isEnglish ? 1 : (isJapanese ? 2 : (isGermany ? 3 : 0));
    }

    @Override public void layoutViews(final float w, final float h) {
        // Every size derives from the height; for h = 1000: h1 = 70, h2 = 50, h_menu = 40, h4 =
        // 100, h5_4 = 80, w_buffer = 25, h_logo ≈ 118.
        final float h1 = h * 0.07f;
        final float h2 = h * 0.05f;
        final float h_menu = h * 0.04f;
        final float h4 = h2 * 2f;
        final float h5_4 = h4 * 0.8f;
        final float w_buffer = h2 * 0.5f;
        final float w_temp = w - w_buffer * 2f;
        final float h_logo = h1 * 1.6867f;

        ViewFactory.setFrame(w_buffer, w_buffer, h_logo, h1, logoView );
        // The menu is 3.5 menu-heights wide, right-aligned with a w_buffer margin and vertically
        // centred on the logo row; with h = 1000 it is 140 x 40 at y = 40.
        ViewFactory.setFrame(w - 3.5f * h_menu - w_buffer, (h1 - h_menu) / 2f + w_buffer, 3.5f * h_menu, h_menu, menuView);

        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h2);
        // Rows stack downward from h_y0: with h = 1000 the app name is at y = 230, the connect
        // button at 430, and the indev button at 630 (175 x 50, text 17.5 px).
        final float h_y0 = h4 * 2.3f;
        ViewFactory.setFrame((w - w_temp) / 2f, h_y0,
                w_temp, h4, appNameView);

        ViewFactory.setFrame((w - w_temp) / 2f, h_y0 + h4 * 2f,
                w_temp, h5_4, connectButton);

        final float w2 = h2 * 3.5f;
        ViewFactory.setFrame((w - w2) / 2f, h_y0 + h4 * 2f + h4 * 2f,
                w2, h2, indevButton);
        indevButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, h2 * 0.35f);
        UiUtils.setRoundBackground(0x80333333, 0, 0, w_buffer, indevButton);

        final float h_bar = ActHome.calcBarHeight(h);
        // Width keeps the support image's 217:150 aspect ratio; with h2 = 50 it is about 72 x 50.
        final float w2_support = h2 * 217f / 150f;
        // Sits directly above the bottom bar whose height ActHome computes, inset w_buffer from
        // the right edge.
        ViewFactory.setFrame(w - w2_support - w_buffer, h - h_bar - h2,
                w2_support, h2, supportButton);
    }


    //刷新显示数据
    @Override public void refreshText() {
        // Text is reloaded here so it follows a locale change.
        updateConnectText( this.serviceManager.isPrepared( ) );

        // Skips the text update if the button has not been created yet.
        if ( indevButton != null ) {
            indevButton.setText( getString( R.string.fragmhome_indevbtn ) );
        }
    }


    //显示和隐藏
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged( hidden );

        // Listening only while visible stops a hidden fragment from receiving status callbacks;
        // because the field holds one listener, setting null also drops any other listener that
        // was registered meanwhile.
        this.serviceManager.stateListener = hidden ? null : this;
        // Re-reads the state because changes made while unregistered were never delivered.
        updateConnectText( this.serviceManager.isPrepared( ) );
    }

    @Override public void onPause() {
        super.onPause( );
        this.serviceManager.stateListener = null;
    }

    @Override public void onResume() {
        super.onResume( );
        this.serviceManager.stateListener = this;
        // Registration alone does not report the current state, so the text is synced immediately.
        updateConnectText( this.serviceManager.isPrepared( ) );
    }


    //回调代码，更新连接状态提示
    @SuppressLint("DefaultLocale")
    public final void updateConnectText(final boolean connected) {
        this.connectButton.setText(
                this.getString(connected ? R.string.connected : R.string.plsConnect));
    }


    @Override public void onStateChange(final CameraDevice device,
                                        final CameraDevice.CmdResult result) {
        // Only the Ed result counts as connected; every other result shows the please-connect
        // prompt.
        this.updateConnectText(result == CameraDevice.CmdResult.Ed);
    }
    @Override public void onPlayerStep(CameraDevice device, lxAVPlayer.Ste state) {}
    @Override public void onSdkTypeChanged(PlayerManager.SdkType sdkType) {}



    /**
     * Ignores null items, a missing activity, and reselection of the current item.
     */
    @Override public void onItemSelected(final lxMenuView titleView, final lxMenuView.Item bean) {
        if ( activity != null &&
                bean != null &&
                selectedLanguage != bean ) {
            selectedLanguage = bean;
            if ( DEBUG ) Log.e( TAG, "LocaleChanged= "+Objects.toString(bean.value) );
            // The locale must change before reloadViews so the reloaded views pick up the new
            // strings.
            activity.changeLocale( bean.value, false );
            // Rebuilds the views so they pick up strings for the new locale; see the ordering note
            // above.
            activity.reloadViews( );
        }
    }


    @Override public void onClick(final View view) {
        if ( view==indevButton ) {
            openCtrlActivity( );
        } else if ( view==supportButton ) {
            // Code set in onCreateViews: 1 opens the English dialog, 2 opens the link directly, 3
            // opens the German dialog, and 0 does nothing.
            final int extra = supportButton.extra;
            lxPromitView promitView = null;
            if ( extra == 1 ) {
                // With no activity or no prompt view, the tap is silently dropped.
                promitView = activity==null ? null : activity.getPromitView();
                if ( promitView != null ) promitView.showWithTipColor(null, null,
                        "CANCEL", "OK", 0L, new com.almeDor.PromitListener() {
                    @Override
                    public void onShow(lxPromitView view, final TextView contentView) {
                        String text = "You are connecting with our customer support agent."
                                +"\n"+"In order to save your time, please call us or contact us via Live Chat during our working hours. " +
                                "\nUS＆CA 4:30 PM to 12:00 PM(PST) \nDE＆UK 6:00 AM to 3:00 PM(GMT) " +
                                "\nYou can also send an email at any time, we will reply to you within 24hours.";
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        // 设置大小
                        builder.setSpan(new AbsoluteSizeSpan(50), 0, 51, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        builder.setSpan(new AbsoluteSizeSpan(37), 51 , text.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        contentView.setText(builder);
                        contentView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        view.styleOkButton( lxPromitView.tipColor, 0xFF999999 );
                    }

                    @Override
                    public void onResult(lxPromitView view, com.almeDor.PromitResult result) {
                        // Only OK opens the chat page and closes the dialog; other results do
                        // nothing here.
                        if (result == com.almeDor.PromitResult.Ok) {
                            UiUtils.openUrl(activity, WARRANTY_CHAT_EN_URL);
                            view.hide();
                        }
                    }
                });
            } else if ( extra == 2 ) {
                UiUtils.openUrl(this.activity, LINE_URL);
            } else if ( extra == 3 ) {
                promitView = activity==null ? null : activity.getPromitView();
                if ( promitView != null ) promitView.showWithTipColor(null, null,
                        "STORNIEREN", "OK", 0L, new com.almeDor.PromitListener() {
                    @Override
                    public void onShow(lxPromitView view, final TextView contentView) {
                        String text = "Sie haben unseren Kundenberater verbunden."
                                +"\n"+"Um Ihre Zeit zu sparen, kontaktieren Sie uns während unserer Geschäftszeiten per Live-Chat.\n" +
                                "USA＆CA 16:30 Uhr bis 12:00 Uhr (PST)\nDE＆UK 6:00 bis 15:00 Uhr (GMT)\n" +
                                "Sie können auch jederzeit eine E-Mail senden, wir werden Ihnen innerhalb von 24 Stunden antworten.";
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        // 设置大小
                        builder.setSpan(new AbsoluteSizeSpan(50), 0, 42, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        builder.setSpan(new AbsoluteSizeSpan(37), 42 , text.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        contentView.setText(builder);
                        contentView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        view.styleOkButton( lxPromitView.tipColor, 0xFF999999 );
                    }

                    @Override
                    public void onResult(lxPromitView view, com.almeDor.PromitResult result) {
                        if (result == com.almeDor.PromitResult.Ok) {
                            UiUtils.openUrl(activity, WARRANTY_CHAT_DE_URL);
                            view.hide();
                        }
                    }
                });
            }
        }
    }


    //打开设备选择界面（由它进入两种控制界面）
    public final void openCtrlActivity() {
        // Opens the device-selection screen, from which the control screens are reached; both the
        // indev button and tab 1 go through here.
        UiUtils.startActivity( this.activity, ActSelectDev.class, null );
    }

    @Override public void onTabSelected(int buttonID, Object tag) {
        // Only tab 1 acts; other tab IDs are ignored.
        if ( buttonID == 1 ) {
            openCtrlActivity( );
        }
    }
}
