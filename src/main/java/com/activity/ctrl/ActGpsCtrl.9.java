package com.activity.ctrl;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.google.android.gms.maps.MapView;
import com.lgProLib.lxGesture;
import com.lxProLib.lxEglView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxPathView;
import com.almeDor.lxVTextBtn1;
import com.mjx.deercgo.R;
import com.velneRia.lxCalibrationView;
import com.velneRia.lxConfirmView;
import com.velneRia.lxCtrlSetView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.CameraDevice;
import unnamed.ConnectionListener;
import unnamed.IconSpan;
import unnamed.UiUtils;
import unnamed.GpsManager;
import unnamed.FlightProtocol;
import unnamed.HyGpsProProtocol;
import unnamed.ControlListener;
import unnamed.PlayerManager;
import unnamed.GeoMath;

public class ActGpsCtrl extends ActBasic implements com.velneRia.OnPtzListener, HyGpsProProtocol.UpdateListener, com.velneRia.FlySetCallback, View.OnClickListener, com.velneRia.Listener, lxSettingViewOld.Callback, FrgmGpsCtrl.GpsListener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, ConnectionListener.ConnectionCallback, PlayerManager.StateListener, PlayerManager.EventListener, PlayerManager.DataListener, PlayerManager.CloseListener, PlayerManager.InfoListener, ControlListener.HubListener {

    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale. SimpleDateFormat isn't
     * thread-safe, so this shared instance must be used from one thread at a time.
     */
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);

    public long lastUpdateTime;

    public boolean batteryLow;

    public lxVTextBtn1.SelectListener buttonListener;
    public boolean headlessEnabled;

    public PopupWindow modeSelPopup;

    public boolean confirmVisible;

    public PopupWindow confirmPopup;

    public PopupWindow tipPopup;

    public boolean circleOn;

    public int lastPopupWidth;

    public int currentIndex = -1;

    public FrgmGpsCtrl gpsFragment = null;

    public boolean calibrating2;

    public lxSettingViewOld settingViewOld = null;

    public lxSettingView settingView = null;

    public lxEglView eglView = null;

    public CameraDevice.CmdResult connectionInfo;

    public ViewGroup anchorView = null;

    public boolean gpsOn;

    public boolean followOn;

    public lxPathView pathView = null;

    public GpsManager gpsManager = GpsManager.getInstance();

    public ImageView eislineImage = null;

    public int baseState = 0;

    public int gpsState = 3;

    public int calibrationState = -1;

    public int currentMode2 = -1;

    public lxGesture gestureDetector;

    public final FlightProtocol commandQueue = new FlightProtocol();

    public final HyGpsProProtocol cmdSender2 = new HyGpsProProtocol();

    public PlayerManager deviceManager = PlayerManager.getInstance();

    public PointF lastPoint;

    public FrameLayout flyPanel;

    public FrameLayout bottomBar2;

    public lxHTextBtn leftTextBtn;

    public MapView mapView;

    public final void showConfirmWindow(
            final int iconResId,
            final String titleText,
            String confirmText,
            String specialPrefix,
            String message,
            final String cancelText,
            final int cancelColor,
            com.velneRia.ConfirmActionListener listener) {
        ViewGroup confirmLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxConfirmView confirmDelayView = new lxConfirmView(this);
        confirmLayout.addView(confirmDelayView);
        confirmDelayView.setContent(iconResId, titleText, confirmText, specialPrefix, message, cancelText, cancelColor);
        confirmDelayView.setCallback(listener);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        // 计算视图尺寸
        float viewHeight = Math.min(screenHeight * 0.6f, 600);
        float viewWidth = viewHeight * 1000f / 640f;
        UiUtils.setBounds(0, 0, viewWidth, viewHeight, confirmDelayView);
        // 创建popupWindow
        confirmPopup = new PopupWindow(confirmLayout, (int) viewWidth, (int) viewHeight);
        // Dismissing on outside touch relies on a background drawable being set. A transparent one
        // leaves the layout's own look unchanged.
        confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        // Every dismissal, by a button or an outside touch, clears the battery-low flag. It also
        // forwards to the H5 page when the menu is open. The other two confirm-style popups repeat
        // this.
        confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(getBatteryLow(ActGpsCtrl.this)) {
                    setBatteryLow(ActGpsCtrl.this, false);
                }
                if(getIsMenuOpen(ActGpsCtrl.this)) {
                    forwardH5(ActGpsCtrl.this);
                }
            }
        });
        // showAsDropDown offsets count from just below the anchor. The y offset lifts the popup a
        // full screen height, then lowers it by half the free space, which centres it. Example: a
        // 1080 px screen and a 600 px view give y = -1080 + 240 = -840. The x value is cast before
        // halving, so (2340 - 937.5) becomes 1402, then 701.
        confirmPopup.showAsDropDown(anchorView, (int)(screenWidth-viewWidth) / 2, (int) (-screenHeight + (screenHeight - viewHeight) / 2.f));
    }

    @Override
    public boolean onSwitchFilter(boolean bShow) {
        return true;
    }

    @Override
    public void onMediaEvent(final CameraDevice streamPlay, final CameraDevice.DeviceStatus devState) {
        // Both setting views must exist before media events arrive, since either one being null
        // throws here.
        settingView.updateStorage(devState);

        settingViewOld.updateStreamInfo(devState);
    }

    public final void queueCountEvent(String command, Object deviceId, byte[] bytes) {
        Dimensions dm = new Dimensions(Dimensions.TransferMode.Count, deviceId);
        dm.update(Dimensions.defaultRetries, Dimensions.defaultLimit, command, bytes, null);
        // The pending list serves as its own lock, so this add doesn't interleave with other code
        // locking the same list. This helper uses Count mode with the default retry count and
        // limit.
        synchronized (SendThread.getPending(cmdSender)) {
            SendThread.getPending(cmdSender).add(dm);
        }
    }

    public final void showCtrlPointTipWindow(com.velneRia.ConfirmActionListener listener) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        float viewHeight = Math.min(screenHeight * 0.6f, 600f);
        float viewWidth = viewHeight * 980f / 620f;
        float topHeight = viewHeight * 0.28f;
        ViewGroup confirmLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxConfirmView confirmView = new lxConfirmView(this);
        confirmLayout.addView(confirmView);

        // 第二行起标红
        String tipText = getString(R.string.confirm_view_ctrl_point_tip2);
        SpannableString tipSpan = new SpannableString(tipText);
        // The tip string must contain a line break, or indexOf returns -1 and setSpan throws.
        // Everything from the break to the end is red.
        int lineBreak = tipText.indexOf("\n");
        tipSpan.setSpan(new ForegroundColorSpan(Color.RED), lineBreak, tipSpan.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

        // "*1"、"*2" 替换为图标
        int[] icons = {R.mipmap.ctrl_s_icon, R.mipmap.tipsappctl_s_icon};
        String bottomText = getString(R.string.confirm_view_ctrl_botm);
        SpannableString bottomSpan = new SpannableString(bottomText);
        // Three top heights are 0.84 of the view, so each icon is 8% of the view height. A 600 px
        // view gives 48 px squares.
        float iconSize = (viewHeight - topHeight - topHeight * 2.0f) * 0.5f;
        for (int i = 0; i < 2; i++) {
            String star = String.format(Locale.ENGLISH, "*%d", i + 1);
            // Both "*1" and "*2" must occur in the text, or setSpan gets a negative start and
            // throws. Each marker is replaced by the icon at the same position in the icons array.
            int index = bottomText.indexOf(star);
            Bitmap iconBmp = BitmapFactory.decodeResource(getResources(), icons[i]);
            int size = (int) iconSize;
            iconBmp = IconSpan.scaleBitmap(iconBmp, size, size);
            bottomSpan.setSpan(new IconSpan(this, iconBmp), index, index + star.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        }
        confirmView.setTipContent(R.mipmap.tipsappctl_rl_top, getString(R.string.confirm_view_ctrl_point_tip1), tipSpan,
                getString(R.string.confirm_view_ctrl_point_slider), bottomSpan, listener);
        UiUtils.setBounds(0, 0, viewWidth, viewHeight, confirmView);
        confirmPopup = new PopupWindow(confirmLayout, (int) viewWidth, (int) viewHeight);
        confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(getBatteryLow(ActGpsCtrl.this)) {
                    setBatteryLow(ActGpsCtrl.this, false);
                }
                if(getIsMenuOpen(ActGpsCtrl.this)) {
                    forwardH5(ActGpsCtrl.this);
                }
            }
        });
        confirmPopup.showAsDropDown(anchorView, (int)(screenWidth-viewWidth) / 2, (int) (-screenHeight + (screenHeight - viewHeight) / 2.f));
    }

    @Override
    public boolean isDeviceConnected() {
        PlayerManager manager = deviceManager;
        // With no manager, the device counts as not connected.
        return manager != null && manager.isConnected();
    }

    @Override
    public void onAccelerateCallback(float x, float y) {
        FrgmGpsCtrl fragment = gpsFragment;
        if(fragment != null && fragment.isGravityCtrl()) {
            // Rotation 3 is reverse landscape, so both axes are negated to give the same signs as
            // the other landscape. All other rotations pass through unchanged.
            int rotation = ((WindowManager) getSystemService("window")).getDefaultDisplay().getRotation();
            if(rotation == 3) {
                x = -x;
                y = -y;
            }
            Locale locale = Locale.ENGLISH;
            String.format(locale, "onAccelerateCallback 0: %3d %4.1f %4.1f", rotation, x, y);
            // 忽略 (-1, 1) 范围内的抖动
            float offsetX = -((y < 1.0f && y > -1.0f ? 0.0f : y) * 10.0f);
            float offsetY = (x < 1.0f && x > -1.0f ? 0.0f : x) * 10.0f;
            String.format(locale, "onAccelerateCallback 1: %4.1f %4.1f %4.1f", 50.0f, offsetX, offsetY);
            gpsFragment.setGravityPosition(50.0f - offsetX, 50.0f - offsetY);
        }
    }

    /**
     * Same as queueCountEvent, but the caller supplies the retry count and the limit (times).
     */
    public final void queueTimedEvent(String command, long times, int maxRetry, Object deviceId, byte[] bytes) {
        Dimensions dm = new Dimensions(Dimensions.TransferMode.Count, deviceId);
        dm.update(maxRetry, times, command, bytes, null);
        synchronized (SendThread.getPending(cmdSender)) {
            SendThread.getPending(cmdSender).add(dm);
        }
    }

    public final void showCtrlSetWindow(lxCtrlSetView.CtrlSetListener listener) {
        ViewGroup ctrlSetLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxCtrlSetView ctrlSetView = new lxCtrlSetView(this);
        ctrlSetLayout.addView(ctrlSetView);
        ctrlSetView.listener = listener;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        float viewHeight = Math.min(screenHeight * 0.8f, 800f);
        // Height is 80% of the screen, capped at 800 px, with a 1560:915 ratio.
        float viewWidth = viewHeight * 1560f / 915f;
        // 宽度超出屏幕时按宽度缩放
        if(viewWidth >= screenWidth) {
            viewWidth = screenWidth * 0.8f;
            viewHeight = 915f * viewWidth / 1560f;
        }
        UiUtils.setBounds(0, 0, viewWidth, viewHeight, ctrlSetView);
        confirmPopup = new PopupWindow(ctrlSetLayout, (int) viewWidth, (int) viewHeight);
        confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(getBatteryLow(ActGpsCtrl.this)) {
                    setBatteryLow(ActGpsCtrl.this, false);
                }
                if(getIsMenuOpen(ActGpsCtrl.this)) {
                    forwardH5(ActGpsCtrl.this);
                }
            }
        });
        confirmPopup.showAsDropDown(anchorView, (int)(screenWidth-viewWidth) / 2, (int) (-screenHeight + (screenHeight - viewHeight) / 2.f));
    }

    @Override
    public long getRecordTime() {
        // Returns elapsed recording ms only while getRecState() is 2. It returns -1 otherwise, or
        // when there is no view.
        return eglView != null ? (eglView.getRecState() == 2 ? eglView.getRecTimeMs() : -1L) : -1L;
    }

    /**
     * Uses the default retry count with a limit supplied by the caller.
     */
    public final void queueEvent(String command, long times, Object deviceId, byte[] bytes) {
        TextUtils.isEmpty(command);
        Dimensions dm = new Dimensions(Dimensions.TransferMode.Count, deviceId);
        dm.update(Dimensions.defaultRetries, times, command, bytes, null);
        synchronized (SendThread.getPending(cmdSender)) {
            SendThread.getPending(cmdSender).add(dm);
        }
    }

    public final void updateCalibrationTip(int state) {
        // A repeated state is ignored so the popup isn't rebuilt. calibrationState starts at -1,
        // so the first call goes through unless it also passes -1.
        if(calibrationState == state) {
            return;
        }
        calibrationState = state;
        // Only the low two bits decide. Both clear hides the tip, and state 2 shows the vertical
        // tip. Any other value with a low bit set, such as 1 or 3, shows the horizontal tip.
        if((state & 3) == 0) {
            if(tipPopup != null && tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
        } else {
            boolean vertical = state == 2;
            // Any tip on screen is dismissed before the new one is shown, so only one stays
            // visible.
            if(tipPopup != null && tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            showCalibrationPopup(vertical ? R.mipmap.tipcalib_v_icon : R.mipmap.tipcalib_h_icon, null,
                    getString(vertical ? R.string.calibration_v_tp2 : R.string.calibration_h_tp2),
                    new com.velneRia.OnCalibrationCloseListener() {
                        @Override
                        public void onClose(lxCalibrationView view, int result) {
                            // Closing the calibration view dismisses the popup returned by
                            // getPopupMain.
                            getPopupMain(ActGpsCtrl.this).dismiss();
                        }
                    });
        }
    }

    @Override
    public PointF getGestureThreshold() {
        // Without a detector the threshold is (0, 0).
        if(gestureDetector != null) {
            lxGesture gesture = gestureDetector;
            return new PointF(gesture.mThresholdV1, gesture.mThresholdV2);
        }
        return new PointF(0.0f, 0.0f);
    }

    @Override
    public void onIsoChanged(lxSettingView view, int iso) {
        int result = deviceManager.setParam(CameraDevice.SettingType.eStExpISO, iso);
        String.format(Locale.ENGLISH, "ISO\u8bbe\u7f6e:0x%08x  %d", result, iso);
    }

    // 返航、降落状态，禁用飞机跟随和兴趣点以及无头模式
    public final boolean checkModeSwitchAllowed() {
        if(commandQueue.isConnected()) {
            // 11: 降落中, 3: 返航中
            if(commandQueue.flightStatus.getFlightState() == 11) {
                UiUtils.showTip(this, getString(R.string.bar_state_Landing_notUse));
                return false;
            }
            if(commandQueue.flightStatus.getFlightState() == 3) {
                UiUtils.showTip(this, getString(R.string.bar_state_returning_notUse));
                return false;
            }
        } else {
            // Without a flight-protocol connection, cmdSender2 decides instead. isCalibrated
            // blocks with the landing tip, and a nonzero error code blocks with the returning tip.
            if(cmdSender2.isCalibrated()) {
                UiUtils.showTip(this, getString(R.string.bar_state_Landing_notUse));
                return false;
            }
            if(cmdSender2.getErrorCode() != 0) {
                UiUtils.showTip(this, getString(R.string.bar_state_returning_notUse));
                return false;
            }
            double longitude = cmdSender2.getLongitude();
            double latitude = cmdSender2.getLatitude();
            GeoMath.LatLng2 currentLocation = gpsManager.getLocation();
            GeoMath.LatLng2 targetLocation = new GeoMath.LatLng2(latitude, longitude);
            if(!currentLocation.isValid() && !targetLocation.isValid()) {
                float distanceMeters = (float)GeoMath.distance(currentLocation, targetLocation);
                if(distanceMeters < 5.0F || distanceMeters > 30.0F) {
                    UiUtils.showTip(this, getString(R.string.set_tip_setfollowError1));
                    return false;
                }
            }
        }

        return true;
    }

    public final void showModeSelectWindow() {
        ViewGroup modeSelLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_modesel_window, null);
        FrameLayout mainView = modeSelLayout.findViewById(R.id.ActStPlayModeSelMainView);
        TextView titleText = modeSelLayout.findViewById(R.id.ModeSelViewTitleText);
        View topLene = modeSelLayout.findViewById(R.id.ModeSelViewTopLene);
        View midLene1 = modeSelLayout.findViewById(R.id.ModeSelViewMidLene1);
        View midLene2 = modeSelLayout.findViewById(R.id.ModeSelViewMidLene2);
        View midLene3 = modeSelLayout.findViewById(R.id.ModeSelViewMidLene3);

        lxVTextBtn1 ctrlBtn = modeSelLayout.findViewById(R.id.ModeSelViewCtrlBtn);
        ctrlBtn.selectListener = buttonListener;

        lxVTextBtn1 followBtn = modeSelLayout.findViewById(R.id.ModeSelViewFollowBtn);
        followBtn.selectListener = buttonListener;

        lxVTextBtn1 pointBtn = modeSelLayout.findViewById(R.id.ModeSelViewPointBtn);
        pointBtn.selectListener = buttonListener;

        lxVTextBtn1 headLessBtn = modeSelLayout.findViewById(R.id.ModeSelViewHeadlessBtn);
        headLessBtn.selectListener = buttonListener;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        boolean deviceReady = deviceManager.isReady();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        // Example at 1080 px high: the border is 21.6 and a button is 124, so three buttons plus
        // borders come to 415, capped at 380. The title takes 22% (83.6 px), and each button
        // becomes a square of the remaining 296.4 px.
        float borderWidth = 0.02f * screenHeight;
        float buttonSize = 122f * screenHeight / 1063f;
        float dialogHeight = Math.min(3 * buttonSize + 2 * borderWidth, 380f);
        float titleHeight = dialogHeight * .22f;
        buttonSize = dialogHeight - titleHeight;
        // Four square buttons sit side by side when the device is ready, three otherwise because
        // the ctrl button is hidden. At the example size that is 1185.6 or 889.2 px.
        float dialogWidth = buttonSize + buttonSize + (deviceReady ? buttonSize : 0) + buttonSize;

        String ctrlText = getString(R.string.act_stplay_modesel_ctrl);
        SpannableString specialPrefix = new SpannableString(ctrlText);
        String star = String.format(Locale.ENGLISH, "*%d", 1);
        // The ctrl text must contain "*1", which is replaced by an icon 12% of the button size.
        int index = ctrlText.indexOf(star);
        Bitmap iconBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.tipsappctl_s_icon);
        int i = (int) (buttonSize * .15f * 0.8f);
        iconBmp = IconSpan.scaleBitmap(iconBmp, i, i);
        specialPrefix.setSpan(new IconSpan(this, iconBmp), index, index + star.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        ctrlBtn.setImageText(R.mipmap.tipsappctl_nor, R.mipmap.tipsappctl_sel, specialPrefix, -1, 0xFF5F97ED);
        followBtn.setImageText(R.mipmap.tipsfollow_nor, R.mipmap.tipsfollow_sel
                , getString(R.string.act_stplay_modesel_follow), -1, 0xFF5F97ED);
        pointBtn.setImageText(R.mipmap.tipsround_nor, R.mipmap.tipsround_sel
                , getString(R.string.act_stplay_modesel_point), -1, 0xFF5F97ED);
        headLessBtn.setImageText(R.mipmap.tipnohead_nor, R.mipmap.tipnohead_sel
                , getString(R.string.act_stplay_modesel_headless), -1, 0xFF5F97ED);
        FrgmGpsCtrl.FunMode curFunMode = gpsFragment != null ? gpsFragment.getFunMode() : FrgmGpsCtrl.FunMode.Nil;
        ctrlBtn.setSelectTextstatus(false);
        ctrlBtn.setSelState(circleOn);
        followBtn.setSelState(curFunMode == FrgmGpsCtrl.FunMode.Follow);
        pointBtn.setSelState(curFunMode == FrgmGpsCtrl.FunMode.Point);
        headLessBtn.setSelState(headlessEnabled);
        // Tapping the ctrl text clears the confirm flag, hides the popup from getPopupThird and
        // resets state.
        ctrlBtn.setTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConfirmVisible(ActGpsCtrl.this, false);
                getPopupThird(ActGpsCtrl.this).dismiss();
                forwardResetState(ActGpsCtrl.this);
            }
        });
        ctrlBtn.setImgSel(.85f);
        ctrlBtn.setOffsetTextYScale(-0.1f * buttonSize, 1.8f);
        followBtn.setImgSel(.85f);
        followBtn.setOffsetTextY(-0.1f*buttonSize);
        pointBtn.setImgSel(.85f);
        pointBtn.setOffsetTextY(-0.1f*buttonSize);
        headLessBtn.setImgSel(.85f);
        headLessBtn.setOffsetTextY(-0.1f*buttonSize);

        // 设置view的大小
        UiUtils.setBounds(0, 0, dialogWidth, dialogHeight, mainView);
        UiUtils.setBounds(0, 0, dialogWidth, titleHeight, titleText);
        UiUtils.setBounds(0, titleHeight, dialogWidth, 1, topLene);
        // When the device isn't ready, the ctrl button and its divider are GONE rather than
        // invisible, which matches the narrower width.
        int visibility1 = deviceReady ? View.VISIBLE : View.GONE;
        ctrlBtn.setVisibility(visibility1);
        midLene1.setVisibility(visibility1);
        midLene3.setVisibility(View.VISIBLE);
        headLessBtn.setVisibility(View.VISIBLE);
        // Buttons are laid out left to right from this offset. Each 1 px divider sits on the last
        // pixel of the button before it.
        float offset = 0;
        if(deviceReady) {
            UiUtils.setBounds(offset, titleHeight, buttonSize, buttonSize, ctrlBtn);
            offset += buttonSize;
            UiUtils.setBounds(offset - 1, titleHeight, 1, buttonSize, midLene1);
        }
        UiUtils.setBounds(offset, titleHeight, buttonSize, buttonSize, followBtn);
        offset += buttonSize;
        UiUtils.setBounds(offset - 1, titleHeight, 1, buttonSize, midLene2);
        UiUtils.setBounds(offset, titleHeight, buttonSize, buttonSize, pointBtn);
        offset += buttonSize;
        UiUtils.setBounds(offset - 1, titleHeight, 1, buttonSize, midLene3);
        UiUtils.setBounds(offset, titleHeight, buttonSize, buttonSize, headLessBtn);
        // Title text is 40% of the title band high. Corners below are rounded at 7% of the dialog
        // height.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * .40f);

        // 设置圆角
        UiUtils.setRoundedBorder(0xDD000000, 1, 0xFF999999, dialogHeight * .07f, mainView);

        //创建弹出窗口
        modeSelPopup = new PopupWindow(modeSelLayout, (int) dialogWidth, (int) dialogHeight);
        modeSelPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        modeSelPopup.setFocusable(true);
        modeSelPopup.setOutsideTouchable(true);
        modeSelPopup.update();
        modeSelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        modeSelPopup.showAsDropDown(anchorView, (int)(screenWidth-dialogWidth) / 2, (int) (-screenHeight + (screenHeight - dialogHeight) / 2.f));
        confirmVisible = false;
    }

    @Override
    public boolean isFlight() {
        return takePhoto(true);
    }

    /**
     * Holds either raw bytes or an int array with an index. Unused parts stay null, and the index
     * stays -1.
     */
    public static class DataPacket {
        public byte [] bytes = null;
        public int [] ints = null;
        public int index = -1;

        public DataPacket() {
        }

        public DataPacket(byte [] bytes) {
            this.bytes = bytes;
        }

        public DataPacket(int [] ints, int index) {
            this.ints = ints;
            this.index = index;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public int[] getInts() {
            return ints;
        }

        public int getIndex() {
            return index;
        }
    }

    public interface Callback {
        void onResult(Dimensions dimensions);
    }

    public SendThread cmdSender;

}
