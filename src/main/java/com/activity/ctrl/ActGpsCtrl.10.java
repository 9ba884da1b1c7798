package com.activity.ctrl;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.basic.lxApplication;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.lgProLib.lgPro;
import com.lgProLib.lxGesture;
import com.lxProLib.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxPathView;
import com.almeDor.lxSclBtn;
import com.almeDor.lxSclSlider;
import com.mjx.deercgo.R;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import com.velneRia.lxSubmitView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.CameraDevice;
import unnamed.ConnectionListener;
import unnamed.ControlListener;
import unnamed.FileUtils;
import unnamed.FlightProtocol;
import unnamed.GeoMath;
import unnamed.GpsManager;
import unnamed.HyGpsProProtocol;
import unnamed.MediaUtils;
import unnamed.PlayerManager;
import unnamed.SessionController;
import unnamed.StatusCallback;
import unnamed.UiUtils;

public class ActGpsCtrl extends ActBasic implements
  com.velneRia.OnPtzListener,
  HyGpsProProtocol.UpdateListener,
  com.velneRia.FlySetCallback,
  View.OnClickListener,
  com.velneRia.Listener,
  lxSettingViewOld.Callback,
  FrgmGpsCtrl.GpsListener,
  lxEglView.GestureCbk,
  lxEglView.SnapshotCbk,
  ConnectionListener.ConnectionCallback,
  PlayerManager.StateListener,
  PlayerManager.EventListener,
  PlayerManager.DataListener,
  PlayerManager.CloseListener,
  PlayerManager.InfoListener,
  ControlListener.HubListener
{
  /**
   * Names recording files with a 17-digit stamp from year down to milliseconds; the fixed English
   * locale keeps the digits ASCII on any device locale.
   */
  public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);

  // -------------------- 显示模式 --------------------
  public enum ViewMode {
    Play, Map;

    public static ViewMode[] all() {
      // Returns a fresh array on each call, so a caller may change it without affecting others.
      return new ViewMode[] {Play, Map};
    }
  }

  // -------------------- 显示/交互 --------------------
  public FrameLayout flyContainer;
  public lxHTextBtn   rightTextBtn;
  public lxBtn       btnFirst, btnThird, pointBtn;

  // -------------------- 设备与链路 --------------------
  public PlayerManager deviceManager = PlayerManager.getInstance();

  // ==== 协议 ====
  public final HyGpsProProtocol  cmdSender2   = new HyGpsProProtocol();
  public final FlightProtocol commandQueue = new FlightProtocol();

  // 弹窗锚点
  public ViewGroup anchorView = null;

  public GpsManager gpsManager = GpsManager.getInstance();
  public lxPathView     pathView     = null;

  // 缩放控件
  public lxSclSlider zoomSlider = null;
  public lxSclBtn    zoomButton = null;

  public TextView altText     = null;
  public TextView compassText = null;
  public TextView bar4Label   = null;
  public TextView bar5Label   = null;

  // == 显示 ==
  public lxEglView eglView = null;

  public lxSettingView settingView = null;
  public lxSettingViewOld settingViewOld = null;

  public lxFlySetView flySetView = null;

  // == fragment ==
  public FrgmGpsCtrl gpsFragment = null;

  public int lastCode2 = -1;
  public int baseState = -1;

  public String deviceName;
  public String deviceId;

  public int lastError;

  public lxGesture gestureDetector;

  public boolean circleOn;
  public boolean calibrating;
  public long    lastUpdateTime;
  public boolean batteryLow;
  public boolean calibrateFlag;
  public boolean gpsOn;

  // == 弹窗 ==
  public PopupWindow tipPopup;
  public PopupWindow confirmPopup;

  @Override
  public void onErrorInfo(CameraDevice dev, int what, int code, String msg)
  {
    AppLog.info("ActGpsCtrl", "onLgcCfigCbk: 0x%x   0x%x   %s", what, code, msg);

    if (lgPro.lgExtendCfg.getKId() == code) {
      try {
        // 解析配置数据
        JSONObject jsonObj = new JSONObject(msg);
        int cmd = -1;
        if( jsonObj.has(lgPro.lgExtendCfg.keyCmd) ) {
          cmd = jsonObj.getInt( lgPro.lgExtendCfg.keyCmd);
        }
        int result = -1;
        if( jsonObj.has(lgPro.lgExtendCfg.keyResult) ) {
          result = jsonObj.getInt( lgPro.lgExtendCfg.keyResult);
        }

        if( jsonObj.has(lgPro.lgExtendCfg.keyData) ) {
          jsonObj.getJSONObject( lgPro.lgExtendCfg.keyData );
        }

        // A non-zero result returns from the whole method, so showPtzView below is skipped; a
        // parse exception instead falls through and showPtzView still runs.
        if(0 != result) {
          return;
        }

        // 状态获取
        if( cmd == lgPro.lgExtendCfg.eSupState ) {
          String.format(Locale.ENGLISH, "扩展 配置回调: cmd:0x%08x  %s", cmd, msg);
          deviceManager.isReady();
          // 判断是否在板状态
          if(!deviceManager.isReady()) {
            circleOn = false;
            refreshMode(false);
          }

        } else
        // 设置应答
        if( cmd == lgPro.lgExtendCfg.eSetState ) {
          String.format(Locale.ENGLISH, "扩展 设置回复: cmd:0x%08x  %s", cmd, msg);
          deviceManager.isReady();
        }

        settingView.applyConfig(deviceManager.getSourceInfo());
        settingViewOld.onStreamInfo(deviceManager.getSourceInfo());

        updateSettingViews( settingView.getVisibility() == View.VISIBLE || settingViewOld.getVisibility() == View.VISIBLE );

      } catch (Exception unused) {
      }

      // 刷新设置菜单的扩展显示
      boolean supCfg = this.isMode(ViewMode.Play);
      showPtzView(supCfg);

    } else
    if( lgPro.lgStrSet.getKId() == code ) {
      refreshMirror();
    }
  }

  /**
   * ======================= 工具检查 =======================
   */
  public final boolean checkFlightReady() {
    // When the flight link is up, only its states 1 and 2 pass (11 is rejected first with the same
    // tip); otherwise the fallback protocol must report throttle mode 2.
    if( commandQueue.isConnected() ){  // 判断飞行器连接状态
      if ( commandQueue.flightStatus.getState() == 11 ) {
        UiUtils.showTip(this, getString(R.string.bar_state_unLanding));
        return false;
      }
      if (   commandQueue.flightStatus.getState() != 1
          && commandQueue.flightStatus.getState() != 2 ) {
        UiUtils.showTip(this, getString(R.string.bar_state_unLanding));
        return false;
      }

    } else
    if ( cmdSender2.getThrottleMode() != 2 ) {
      UiUtils.showTip(this, getString(R.string.bar_state_unLanding));
      return false;
    }
    return true;
  }

  public final void showUploadAgainWindow(com.velneRia.SubmitCallback callback) {
    FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
    lxSubmitView submitView = new lxSubmitView(this);
    layout.addView(submitView);
    submitView.showConfirm(getString(R.string.gps_upload_again), callback);

    // 弹窗高为屏高一半，宽高比 2:1
    DisplayMetrics dm = getResources().getDisplayMetrics();
    float width  = dm.widthPixels;
    float height = dm.heightPixels;
    float menuH  = 0.5f * height;
    float menuW  = 1000.0f * menuH / 500.0f;
    UiUtils.layoutPopup(0, 0, menuW, menuH, submitView);
    //
    confirmPopup = new PopupWindow(layout,(int)menuW, (int)menuH);
    confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    confirmPopup.setFocusable(true);
    confirmPopup.setOutsideTouchable(true);  //是否点击外部 关闭
    confirmPopup.update();
    confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {

      }
    });
    // 显示
    confirmPopup.showAsDropDown(anchorView,(int)(width - menuW) / 2, (int)(-height + (height - menuH) / 2.0f));
  }

  @Override
  public void onSeekChanged(float originalSpeed, float currentSpeed) {
    // 实时更新手势阈值
    if (gestureDetector != null) {
      gestureDetector.setThreshold(
          originalSpeed,
          currentSpeed
      );
    }
  }


  /**
   * Checks run in a fixed order and stop at the first failure, each showing its own tip: link,
   * location permission, location service, aircraft mode with at least 7 satellites, then the
   * calibrating flag.
   */
  public final boolean checkGpsReady() {
    if( !checkConnected() ){     // 判断飞行器连接是否正常
      return false;
    }

    // 判断手机 定位权限是否开启
    if( getLocationState(false) == 0 ) {
      UiUtils.showTip(this, getString(R.string.set_tip_PlsEnableLocationPermission));
      return false;
    }

    // 判断手机 是否打开定位服务
    if( !GeoMath.isLocationEnabled(this) ) {
      UiUtils.showTip(this, getString(R.string.set_tip_PlsOpenLocationService));
      return false;
    }

    // 判断飞行器状态
    if( commandQueue.isConnected() ){  // 判断飞行器连接状态
      if( commandQueue.flightStatus.getState() == 2
          && commandQueue.flightStatus.getSatelliteCount() >= 7
      ){
        // success
      } else {
        // 提示 当前飞行器模式或定位不达上传条件
        UiUtils.showTip(this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
        return false;
      }

    } else {
      if( cmdSender2.getErrorCode() == 1
          && cmdSender2.getSatelliteCount() >= 7
      ){
        // success
      } else {
        // 提示 当前飞行器模式或定位不达上传条件
        UiUtils.showTip(this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
        return false;
      }
    }

    // 手机定位要求
    if (!calibrating) {
      UiUtils.showTip(this, getString(R.string.set_tip_PhoneGpsLow));
      return false;
    }

    return true;
  }

  public final void showUploadOkTip() {
    FrameLayout layout = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
    lxSubmitView submitView = new lxSubmitView(this);
    layout.addView(submitView);
    submitView.showTip(getString(R.string.gps_upload_ok_tip), R.mipmap.tippointsuccess_icon);

    // 弹窗高为屏高一半，宽高比 2:1
    DisplayMetrics dm = getResources().getDisplayMetrics();
    float width  = dm.widthPixels;
    float height = dm.heightPixels;
    float menuH  = 0.5f * height;
    float menuW  = 1000.0f * menuH / 500.0f;
    UiUtils.layoutPopup(0, 0, menuW, menuH, submitView);
    //
    confirmPopup = new PopupWindow(layout,(int)menuW, (int)menuH);
    confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    confirmPopup.setFocusable(true);
    confirmPopup.setOutsideTouchable(true);  //是否点击外部 关闭
    confirmPopup.update();
    confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {

      }
    });
    // 显示
    confirmPopup.showAsDropDown(anchorView,(int)(width - menuW) / 2, (int)(-height + (height - menuH) / 2.0f));
  }

  @Override
  public boolean isRecordingNow() {
    CameraDevice.DeviceStatus status = deviceManager.getOptions();
    // Recording counts as active only if the status exists and is ok, ready, not full and has
    // remaining > 0.
    return status != null && status.ok && status.ready && !status.full && status.remaining > 0;
  }

  @Override
  public void onPtzEvent(lxPtzHTimView view,  com.velneRia.PtzButton which) {
    // region -------------------- lxPtz --------------------
    if (commandQueue.isConnected()) {
      // With the flight link up, the left/right turn is stored as 1 / -1 on commandQueue.ptzState;
      // without it the fallback protocol uses 1 / 2. A turn is written only while the slot is 0,
      // so a pending turn is never overwritten by a second press.
      switch (which) {
        case eExit:
          if (gpsFragment != null) {
            gpsFragment.setMenuOpen(false);
          }
          view.setVisibility(View.GONE);
          break;

        case eLbtn:
          if (commandQueue.ptzState.turnDir == 0) {
            commandQueue.ptzState.turnDir = 1;
          }
          break;

        case eRbtn:
          if (commandQueue.ptzState.turnDir == 0) {
            commandQueue.ptzState.turnDir = -1;
          }
          break;

        // Reset exists only on the flight-link path; the fallback switch has no case for it.
        case eReset:
          if (!commandQueue.ptzState.reset) {
            commandQueue.ptzState.reset = true;
          }
          break;
      }
    } else {
      switch (which) {
        case eExit:
          if (gpsFragment != null) {
            gpsFragment.setMenuOpen(false);
          }
          view.setVisibility(View.GONE);
          break;

        case eLbtn:
          if (cmdSender2.ptzTurnDir == 0) {
            cmdSender2.ptzTurnDir = 1;
          }
          break;

        case eRbtn:
          if (cmdSender2.ptzTurnDir == 0) {
            cmdSender2.ptzTurnDir = 2;
          }
          break;
      }
    }
    Objects.toString(which);
    // endregion
  }

  /**
   * Rejects landing or returning: states 11 and 3 on the flight link, the calibrated flag or a
   * non-zero return state on the fallback protocol.
   */
  public final boolean checkFlyAllowed() {
    if (commandQueue.isConnected()) {
      if (commandQueue.flightStatus.getState() == 11) {
        // 提示降落中，禁止操作
        UiUtils.showTip(this, getString(R.string.bar_state_Landing_notUse));
        return false;

      } else
      if (commandQueue.flightStatus.getState() == 3) {
        // 提示返航中，禁止操作
        UiUtils.showTip(this, getString(R.string.bar_state_returning_notUse));
        return false;
      }

    } else {
      if (cmdSender2.isCalibrated()) {
        // 提示降落中，禁止操作
        UiUtils.showTip(this, getString(R.string.bar_state_Landing_notUse));
        return false;

      } else
      if (cmdSender2.getReturnState() != 0) {
        // 提示返航中，禁止操作
        UiUtils.showTip(this, getString(R.string.bar_state_returning_notUse));
        return false;
      }

      // 围栏检查：手机与飞行器距离超出围栏半径时提示
      float  fenceR = cmdSender2.getMaxRange();
      double fenceLon = cmdSender2.getLongitude();
      double fenceLat = cmdSender2.getLatitude();
      GeoMath.LatLng2 plane = new GeoMath.LatLng2(fenceLat, fenceLon);
      GeoMath.LatLng2 phone = gpsManager.getPosition();
      if (!plane.isEmpty()
        && !phone.isEmpty()
        && (float) GeoMath.distance(phone, plane) > fenceR) {
          UiUtils.showTip(this, getString(R.string.ShowMsg_SetFence));
          return false;
      }
    }

    return true;
  }

  @Override
  public void onInfo(int what, StatusCallback.StatusInfo info) {

  }

// ====================== 连接事件监听 ======================
  @Override
  public void onMessageInfo(CameraDevice dev, String msg) {
    AppLog.debug("ActGpsCtrl", "回复命令: %s", msg);
    if( dev == null ){
      return;
    }

    if( TextUtils.isEmpty(msg) ){
      return;
    }

    try {
      JSONObject jsonObj = new JSONObject(msg);

      String type = null;
      if( jsonObj.has("type") ) {
        type = jsonObj.getString("type");
      }

      if( type == null ){
        return;
      }

      //////////////////////////////////////////////////////////////////////////
      if( type.equals("getsdspace_res") ){

        settingView.updateStorage(deviceManager.getOptions());
        settingViewOld.updateStreamInfo(deviceManager.getOptions());
      } else

        //////////////////////////////////////////////////////////////////////////
      if( type.equals("getmediaattr_res") ){
        settingView.applyConfig(deviceManager.getSourceInfo());
        settingViewOld.onStreamInfo(deviceManager.getSourceInfo());


        updateSettingViews( settingView.getVisibility() == View.VISIBLE || settingViewOld.getVisibility() == View.VISIBLE );
      } else
      if( type.equals("setmediaattr_res") ){

      } else

        //////////////////////////////////////////////////////////////////////////
      if( type.equals("getversioninfo") ){
        // 系统软件 版本获取
        refreshMirror();

        showPtzView(isMode(ViewMode.Play));
      }

      // Evaluated after every message that carries a type, even an unrecognised one. lastError
      // caches 1 or 0 and changes only while gpsFragment exists, so a change seen before the
      // fragment is attached is applied on a later message.
      boolean supported = deviceManager.isAvailable();
      if (lastError != ((supported) ? 1 : 0)) {
        if (gpsFragment != null) {
          lastError = ((supported) ? 1 : 0);
          gpsFragment.showTakeoffBtn(lastError != 0);
        }
      }

    } catch (Exception unused) {
    }
  }

  // ====================== 其他 ======================

  public final boolean checkConnected() {
    boolean result = true;
    if( !deviceManager.isPrepared() ){
      UiUtils.showTip(this, getString(R.string.set_tip_Disconnect));
      result = false;
    }
    return result;
  }

  // 开始录制（外观 + 逻辑）
  public final boolean startRecord(int kind) {
    int state = checkStorageState(true);
    if (state != 1) {
      return false;
    }

    if (UiUtils.getMemoryState(this, 0) == 1) {  // 1:full
      UiUtils.showTip(this, getString(R.string.phoneMemoryIsFull));
      return false;
    }

    if (!this.deviceManager.isPrepared()
      || !this.deviceManager.isStarted()
    ) {
      UiUtils.showTip(this, getString(R.string.plsConnect));
      return false;
    }

    CameraDevice.DeviceStatus options = this.deviceManager.getOptions();
    if (options == null || !options.ok || !options.ready) {

    } else if (options.full) {
      UiUtils.showTip(this, getString(R.string.stPlay_TF_full));
    } else if (kind == 2
      && !deviceManager.isLgcType()
      && !cmdSender2.isSupported()
    ) {
    } else {
      deviceManager.setMute(true);
      if (commandQueue.isConnected()) {
        queueCountEvent("开始录像命令", FlightProtocol.CommandType.AppRecord, commandQueue.buildAppRecord(true));
      }
    }

    if (gpsFragment.isSwitchSel()) {
      gpsFragment.toggleSwitch(false);
    }

    // Kinds 1, 2 and 4 also record locally. The "full" branch above only shows a tip and still
    // reaches here, and the method returns true whether or not local recording started.
    if (kind == 1
      || kind == 2
      || kind == 4
    ) {
      eglView.getRecState();
      // 已在录制
      if (eglView.getRecState() != 0) {
        return true;
      }

      Point size = new Point(1280, 720);
      String path = FileUtils.getRecordDir(this, "AcmeCam REC");
      FileUtils.ensureDir(path);
      Date   date = new Date();
      String name = timestampFormat.format(date);
      // deviceId holds the full .mp4 path; stopRecord reads it for the media scan and then clears
      // it.
      deviceId = new File(path, name + ".mp4").getAbsolutePath();
      int result = this.eglView.startARecord(size.x, size.y, this.deviceName, this.deviceId, false, this);
      if (result == 0) {
        // 录像缩略图：短边缩放到 480
        float scale = 480.0f / Math.min(size.x, size.y);
        eglView.snapshot((int) (size.x * scale), (int) (size.y * scale), 1, deviceId + ".pic");

        lxApplication.notifyEvent(3, 0);
      }
    }

    this.settingViewOld.setRecordState(this.eglView.getRecState() != 0, gpsFragment.isVideoEnabled());
    return true;
  }


  /**
   * 视图缩放回调
   * @param eglView
   * @param eventType
   */
  @Override
  public void lxEglViewScaleChangeCbk(lxEglView eglView, int eventType) {
    // 缩放比例反向绑定
    zoomSlider.setValue( (eglView.getScale() - 1.0f)/4.9f );
    zoomButton.setValue( (eglView.getScale() - 1.0f)/4.9f );
    compassText.setText(
      String.format(Locale.ENGLISH, "%.0f",zoomSlider.valueToScale(zoomSlider.getValue()))
    );

    altText.setText(
      String.format(Locale.ENGLISH, "%.0f",zoomSlider.valueToScale(zoomSlider.getValue()))
    );

    //
    if( eventType == 0x0001 ){
      updateMapTips(true);
    } else
    if( eventType == 0x0000 ){
      updateMapTips(false);
    }
  }

  @Override
  public void lxEglViewTouchEvenCbk(lxEglView view, int eventType){
    // 视图流控制交互1： 点击屏幕快速关闭菜单栏操作
    if (eventType == 1) {
      if (gpsFragment != null) {
        if (gpsFragment.isMenuOpen()) {
          gpsFragment.setMenuOpen(false);
          return;
        } else {
          if (gpsFragment.isVrSel()) {
            gpsFragment.setVrMode(false);
          }
        }
      }
    }
  }

  @Override
  public void onEventInfo(CameraDevice dev, final SessionController.SdInfo info) {
    if (gpsFragment != null) {
      CameraDevice.DeviceStatus status = deviceManager.getOptions();
      gpsFragment.onGpsUpdate(status, "Acme");
    }
  }

  /**
   * Uses the same point-mode values as checkGpsReady: state 2 on the flight link, error code 1 on
   * the fallback protocol.
   */
  public final boolean checkPointMode() {
    if (commandQueue.isConnected()) {
      if (commandQueue.flightStatus.getState() != 2) {
        UiUtils.showTip(this, getString(R.string.set_tip_TheModeNeedPointMode));
        return false;
      }

    } else {
      if (cmdSender2.getErrorCode() != 1) {
        UiUtils.showTip(this, getString(R.string.set_tip_TheModeNeedPointMode));
        return false;
      }
    }

    return true;
  }


  @Override
  public void onData(CameraDevice dev, byte[] data) {

  }

  @Override
  public void onAlbumOpen() {
    boolean connected = this.deviceManager.isPrepared();
    if (!this.deviceManager.isMuted() && commandQueue.isConnected()) {
      // The fence preconditions apply only when the device is not muted and the flight link is up.
      if (connected && !this.commandQueue.flightStatus.isFenceSet()) {
        UiUtils.showTip(this, getString(R.string.ShowMsg_unSetting));
        return;
      }

      if (connected && !this.commandQueue.flightStatus.isContSetFence()) {
        // 飞行中不允许设置围栏
        UiUtils.showTip(this, getString(R.string.ShowMsg_flyingIsContSetFence));
        return;
      }
    }

    // 飞行设置
    if( commandQueue.isConnected() ){
      // Fence data is passed only when the status reports a fence; otherwise the view receives
      // null.
      flySetView.showStatusState(
        commandQueue.flightStatus.hasFence()?commandQueue.flightStatus:null,
        deviceManager.isMuted()
      );

    } else {
      flySetView.syncPlane(cmdSender2, deviceManager.isMuted());
    }

    commandQueue.isConnected();
    cmdSender2.isSupported();
  }

  /**
   * The mode lives in flyContainer's tag; a null tag or one that is not a ViewMode matches no
   * mode.
   */
  public final boolean isMode(ViewMode mode) {
    Object tag = this.flyContainer.getTag();
    if (tag instanceof ViewMode) {
      return ((ViewMode) tag).equals(mode);
    }
    return false;
  }

  // 停止录制
  public final void stopRecord(int kind) {
    CameraDevice.DeviceStatus options = this.deviceManager.getOptions();
    if (options == null || !options.ok || !options.ready) {

    } else
    if (options.full) {

    } else
    // =====================停止本地录像 ===================
    if (this.deviceManager.isLgcType()) {
      // Remote recording is stopped for kinds 1, 2 and 4 on this device type, but only for 1 and 4
      // on others.
      if (kind == 1
        || kind == 2
        || kind == 4
      ) {
        this.deviceManager.setMute(false);
        if (commandQueue.isConnected()) {
          queueCountEvent("Lg 停止录像命令", FlightProtocol.CommandType.AppRecord, commandQueue.buildAppRecord(false));
        }
      }
    } else {
      if (kind == 1
        || kind == 4
      ) {
        this.deviceManager.setMute(false);
        if (commandQueue.isConnected()) {
          queueCountEvent("Xb 停止录像命令", FlightProtocol.CommandType.AppRecord, commandQueue.buildAppRecord(false));
        }
      }
    }

    if (this.eglView.getRecState() != 0) {
      this.eglView.stopRecord();
      if (!TextUtils.isEmpty(this.deviceId)) {
        lxApplication.notifyEvent(4, 0);

        // Android 10 及以上直接扫描文件，其余走广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          String file = this.deviceId;
          MediaUtils.scanMedia(this, new File(file));
        } else {
          try {
            String file = this.deviceId;
            Uri uri = Uri.parse("file://" + file);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // Cleared only after a local recording was stopped, so a second stop does not scan the same
      // file again.
      this.deviceId = null;

      this.eglView.getRecState();
    }

    this.settingViewOld.setRecordState(this.eglView.getRecState() != 0, gpsFragment.isVideoEnabled());
  }


  @Override
  public void onCompletion(CameraDevice dev) {
    this.deviceManager.getOptions();
    if (gpsFragment != null) {
      gpsFragment.toggleVideo(2);
    }
  }

  @Override
  public void onLinkChange(boolean linkOn) {
    // Views are refreshed from the device only on link up, but updateSettingViews is told about
    // both transitions.
    if (linkOn) {
      this.deviceManager.getCurrentTrack();
      this.deviceManager.getChannelCount();

      settingView.updateStorage(this.deviceManager.getOptions());
      settingViewOld.updateStreamInfo(this.deviceManager.getOptions());

      settingView.applyConfig(deviceManager.getSourceInfo());
      settingViewOld.onStreamInfo(deviceManager.getSourceInfo());
    }
    updateSettingViews(linkOn);
  }

  public final boolean isPlaybackActive() {
    boolean isPlayMode  = isMode(ViewMode.Play);
    // When the flight link is up, its state 6 replaces the fallback system status 4 as the
    // playback test.
    boolean isPlayState = cmdSender2.getSystemStatus() == 4;

    // 已连接飞控时以飞控状态为准
    if( commandQueue.isConnected() ){
      isPlayState = commandQueue.flightStatus.getState() == 6;
    }

    return isPlayMode && isPlayState;
  }

  @Override
  public void onActivityResult(int request, int result, Intent data) {
    // Request 100 re-reads the location state with the true flag; the base handler still sees
    // every result.
    if (request == 100) {
      getLocationState(true);
    }
    super.onActivityResult(request, result, data);
  }

  /**
   * 当物理返回键按下时调用
   */
  @Override
  public void onBackPressed() {
    if (gpsFragment != null) {
      boolean consumed = gpsFragment.consumeBack();
      if (consumed)
        // 如果 gpsFragment 消耗了返回事件，则不执行默认的返回操作
        return;
    }

    // 执行默认的返回操作
    super.onBackPressed();
  }
}
