package com.activity.ctrl.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activity.album.ActAlbum;
import com.activity.basic.ActBasic;
import com.activity.basic.FrgmBasic;
import com.almeDor.lxFreeActionView;
import com.almeDor.lxHraeSlider;
import com.almeDor.lxImg;
import com.almeDor.lxPathView;
import com.almeDor.lxPromitView;
import com.almeDor.lxStopTimsView;
import com.almeDor.lxTrimSlider;
import com.mjx.deercgo.R;

import java.util.Locale;
import java.util.Objects;

import unnamed.AppLog;
import unnamed.FlyController;
import unnamed.FlyLogRecorder;
import unnamed.IconSpan;
import unnamed.PlayerManager;
import unnamed.PrefStore;
import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * One onClick serves every button built with this as its listener and tells them apart by
 * identity; stopBtn gets a null click listener and is driven only by the touch listener set in
 * onCreateViews. The other interfaces bring telemetry and key events from FlyController, and
 * stick, path and trim events from the custom views.
 */
public class FrgmCtrl extends FrgmBasic
        implements View.OnClickListener, FlyController.FlyInfoListener, FlyController.KeyListener,
        lxPathView.Listener, lxHraeSlider.Listener, lxTrimSlider.Listener {

    /**
     * Roll is enabled only while handBtn is selected and neither gyro control nor path mode is on;
     * udrlModeBtn also needs caps.supportsGyro(). Callers must update those three selections
     * before calling, because they are read here.
     */
    public final void updateRollEnable() {
        boolean enRoll = handBtn.getSel() && !gyroCtrlBtn.getSel() && !pathBtn.getSel();
        boolean flag = flyController.caps.supportsGyro() && enRoll;
        udrlModeBtn.setEnable(flag);
        rollBtn.setEnable(enRoll);
    }

    /**
     * The mirror flag changes only when a listener exists and returns true from onMirrorRequest;
     * with no listener, or a false answer, the button keeps its old state.
     */
    public void requestMirror(boolean mirror, boolean fromUser) {
        FlightCallback listenerTmp = this.listener;
        if (listenerTmp != null && listenerTmp.onMirrorRequest(mirror, fromUser)) {
            setMirrorFlag(mirror);
        }
    }

    /**
     * The level wraps modulo getSpeedLevels(), so with 4 levels a tap at level 3 gives (3 + 1) % 4
     * = 0 and the first icon again. extra keeps the wrapped level, which buildControlBytes sends
     * as speed; 0 and any value outside 1 to 3 fall to the speed1 images.
     */
    public final void updateSpeedIcon(int speed) {
        this.speedBtn.extra = speed % this.flyController.getSpeedLevels();
        int res1 = R.mipmap.ctrl_speed1_nor;
        int res2 = R.mipmap.ctrl_speed1_sel;
        switch (speedBtn.extra) {
            case 1:
                res1 = R.mipmap.ctrl_speed2_nor;
                res2 = R.mipmap.ctrl_speed2_sel;
                break;
            case 2:
                res1 = R.mipmap.ctrl_speed3_nor;
                res2 = R.mipmap.ctrl_speed3_sel;
                break;
            case 3:
                res1 = R.mipmap.ctrl_speed4_nor;
                res2 = R.mipmap.ctrl_speed4_sel;
                break;
            default:
                break;
        }
        this.speedBtn.setImages(false, res1, res2);
    }

    /**
     * Unlike mirror and speaker, the VR selection changes first and the listener is only told
     * afterwards; its absence does not block the change.
     */
    private void setVrSel(boolean sel) {
        this.vrBtn.setSel(sel);
        FlightCallback vrChanged = this.listener;
        if (vrChanged != null) {
            vrChanged.onVrChanged(sel);
        }
    }

    public final void setHandSel(boolean sel) {
        this.handBtn.setSel(sel);
    }

    public final void setGyroSel(boolean sel) {
        this.gyroBtn.setSel(sel);
    }

    public void setTakeLandSel(boolean sel) {
        this.takeLandBtn.setSel(sel);
    }

    /**
     * extra 1 asks for take-off and 2 for landing, as buildControlBytes maps it. The fresh
     * timestamp makes the tick thread clear extra to 0 about 1000 ms later, so the request goes
     * out as a one-second pulse. The lock matches the tick thread's synchronized block on the same
     * fragment.
     */
    public void setTakeLandMode(boolean takeOff) {
        synchronized (this) {
            this.takeLandBtn.extra = takeOff ? 1 : 2;
            UiTickThread tick = this.clockThread;
            if (tick != null) {
                tick.lastTakeLandTime = System.currentTimeMillis();
            }
        }
    }

    public final void setStopSel(boolean sel) {
        this.stopBtn.setSel(sel);
    }

    /**
     * The button is selected before updateRollEnable because that method reads it. Both sticks'
     * holdMode is cleared and then rebuilt: the secondary (roll) stick gets bit 1 and the primary
     * (pitch) stick gets bit 2 when enabled, and 0 when disabled.
     */
    public final void setGyroCtrl(boolean enabled) {
        this.gyroCtrlBtn.setSel(enabled);
        updateRollEnable();
        lxHraeSlider som1 = getSecondarySlider();
        lxHraeSlider mom2 = getPrimarySlider();
        som1.holdMode = 0;
        mom2.holdMode = 0;
        // mask starts at 0 so the secondary stick gets 1 or 0, then becomes 2 for the primary.
        // current is read after the secondary was written, so when both getters return the same
        // slider (layoutMode 2 or 3) enabling leaves that slider at 1 | 2 = 3.
        int mask = 0;
        som1.holdMode = mask | (enabled ? 1 : 0);
        int current = mom2.holdMode;
        if (enabled) {
            mask = 2;
        }
        mom2.holdMode = current | mask;
        som1.refresh();
        mom2.refresh();
        FlightCallback gyroCtrl = this.listener;
        if (gyroCtrl != null) {
            gyroCtrl.onGyroCtrl(enabled);
        }
    }

    public final void setRollSel(boolean sel) {
        this.rollBtn.setSel(sel);
    }

    /**
     * Both trim sliders show or hide together with the switch; their values stay as they are and
     * still go into every packet.
     */
    public final void setTrimSwSel(boolean sel) {
        this.trimSwBtn.setSel(sel);
        this.trimAileSlider.setVisibility(sel ? View.VISIBLE : View.GONE);
        this.trimElevSlider.setVisibility(sel ? View.VISIBLE : View.GONE);
    }

    /**
     * The selection is set first because updateRollEnable and updateSliderVisibility both read
     * pathBtn. In path mode the secondary stick is hidden and the path pad shown; resetStick
     * clears any offset left from an earlier drag so it is not added to pitch and roll.
     */
    public final void setPathMode(boolean enabled) {
        this.pathBtn.setSel(enabled);
        updateRollEnable();
        updateSliderVisibility();
        this.pathView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        resetStick();
    }

    /**
     * Selected maps to layout 2 and unselected to layout 1; the value applied is stored under
     * MODE_KEY so onCreateViews restores both the layout and the button state, which it sets as
     * selected for mode 2.
     */
    public final void setUdrlModeSel(boolean sel) {
        this.udrlModeBtn.setSel(sel);
        int udrlMode = applyUdrlMode(sel ? 2 : 1);
        PrefStore.put(this.activity, MODE_KEY, udrlMode);
    }

    /**
     * Puts both trims at the controller's trim center and saves it under both keys, so a later
     * restore starts centered. onFlyInfo calls it when flyState changes to 1.
     */
    public final void syncTrimValues() {
        float seekPrecent = this.flyController.getTrimCenter();
        this.trimAileSlider.setValue(seekPrecent);
        this.trimElevSlider.setValue(seekPrecent);
        PrefStore.put(this.activity, TRIM_AILE_KEY, seekPrecent);
        PrefStore.put(this.activity, TRIM_ELEV_KEY, seekPrecent);
    }

    /**
     * The show counter of lxFreeActionView is bumped before the album activity is started.
     */
    public final void openAlbum() {
        lxFreeActionView.incrementShowCount(this.activity);
        UiUtils.startActivity(this.activity, ActAlbum.class, null);
    }

    /**
     * The listener is asked for a photo outside the lock; only the flag and timestamp writes share
     * the monitor with the tick thread. A true answer sets extra to 1, which buildControlBytes
     * sends as photo = true until the tick thread clears it about 1000 ms later.
     */
    public final void syncPhotoState() {
        FlightCallback callback = this.listener;
        boolean state = callback != null && callback.takePhoto();
        synchronized (this) {
            this.photoBtn.extra = state ? 1 : 0;
            UiTickThread tick = this.clockThread;
            if (tick != null) {
                tick.lastPhotoTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * The speech tip text follows the speaker selection so the two always match.
     */
    public void setSpeakerVisual(boolean sel) {
        this.speakerBtn.setSel(sel);
        this.speechTipText.setVisibility(sel ? View.VISIBLE : View.GONE);
    }

    /**
     * The speaker UI changes only when a listener exists and returns true from onSpeakerRequest.
     */
    public final void requestSpeaker(boolean enabled) {
        FlightCallback callback = this.listener;
        if (callback != null && callback.onSpeakerRequest(enabled)) {
            setSpeakerVisual(enabled);
        }
    }

    /**
     * The button shows what the listener returns, not what was asked; with no listener, or a false
     * answer, the button ends up deselected even when recording was requested.
     */
    public void setRecordingSel(boolean recording) {
        FlightCallback recordCbk = this.listener;
        boolean sel = recordCbk != null && recordCbk.setRecording(recording);
        this.recBtn.setSel(sel);
    }

    /**
     * For each icon the marker "*1", "*2", and so on is found in the tip text and covered by an
     * IconSpan with the matching image; index is bumped inside the format call, so markers count
     * from 1 while the array index is index - 1. Locale.ENGLISH keeps the digits ASCII in every
     * device locale. Each marker must be in the text, since indexOf gives -1 otherwise and setSpan
     * rejects a negative start.
     */
    public final void fillGestureTip(TextView textView) {
        String openTip = getString(R.string.openGestureTipText);
        SpannableString spannableString = new SpannableString(openTip);
        int index = 0;
        while (index < gestureImageIds.length) {
            String locGesture = String.format(Locale.ENGLISH, "*%d", Integer.valueOf(++index));
            int gpos = openTip.indexOf(locGesture);
            spannableString.setSpan(new IconSpan(this.activity, gestureImageIds[index - 1]), gpos,
                    locGesture.length() + gpos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        textView.setText(spannableString);
    }

    /**
     * Turning gestures on asks for confirmation through the activity's prompt view, and the button
     * is selected only on an Ok result; onShow fills the tip text with gesture icons. With no
     * activity or no prompt view the button is selected directly, and turning gestures off never
     * prompts.
     */
    public final void showPromptView(boolean show) {
        if (show) {
            ActBasic act = this.activity;
            lxPromitView dialog = act != null ? act.getPromitView() : null;
            if (dialog != null) {
                dialog.showWithTipColor(getString(R.string.promitview_title), null,
                        getString(R.string.promitview_cancel),
                        getString(R.string.promitview_determine),
                        -1L, new com.almeDor.PromitListener() {
                    @Override
                    public void onResult(lxPromitView pv, com.almeDor.PromitResult pr) {
                        if (pr == com.almeDor.PromitResult.Ok) {
                            pv.hide();
                            gestureBtn.setSel(true);
                        }
                    }

                    @Override
                    public void onShow(lxPromitView pv, TextView tipTextOver) {
                        fillGestureTip(tipTextOver);
                    }
                });
                return;
            }
            this.gestureBtn.setSel(true);
            return;
        }
        this.gestureBtn.setSel(false);
    }

    /**
     * The roll button also needs PlayerManager.isSupported, so on an unsupported player it stays
     * hidden even with the menu open.
     */
    public final void setMoreMenuVisible(boolean show) {
        boolean supported = PlayerManager.isSupported(this.activity);
        this.moreBtn.setSel(show);
        this.vrBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        this.rollBtn.setVisibility(supported && show ? View.VISIBLE : View.GONE);
        this.trimSwBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        this.pathBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        this.gestureBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        this.udrlModeBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The button is disabled only when the craft is ready and lacks UDRL support, so before a
     * connection it stays tappable. Missing support also runs setControlsEnabled(false) whether or
     * not the craft is ready, which deselects udrlBtn and hides the sticks.
     */
    public final void updateUdrlEnable() {
        FlightCallback callback = this.listener;
        boolean ready = callback != null && callback.isDroneReady();
        boolean supported = this.flyController.caps.supportsUdrl();
        this.udrlBtn.setEnable(!ready || supported);
        if (!supported) {
            setControlsEnabled(false);
        }
    }

    /**
     * Same pattern as updateUdrlEnable: disabled only when the craft is ready and either handBtn
     * is not selected or gyro is unsupported.
     */
    public final void updateGyroEnable() {
        FlightCallback callback = this.listener;
        boolean ready = callback != null && callback.isDroneReady();
        boolean supported = this.handBtn.getSel() && this.flyController.caps.supportsGyro();
        this.gyroBtn.setEnable(!ready || supported);
    }

    /**
     * Disabled only when the craft is ready and either udrlBtn is not selected or lock is
     * unsupported; setControlsEnabled calls this after changing udrlBtn.
     */
    public final void updateLockEnable() {
        FlightCallback callback = this.listener;
        boolean ready = callback != null && callback.isDroneReady();
        boolean supported = this.udrlBtn.getSel() && this.flyController.caps.supportsLock();
        this.lockBtn.setEnable(!ready || supported);
    }

    /**
     * Starts a lock pulse: buildControlBytes sends lock = true while extra is nonzero, and the
     * tick thread sets it back to 0 about 1000 ms later.
     */
    public void setLockMode(boolean locked) {
        this.lockBtn.extra = 1;
    }

    public void setLockVisible(boolean visible) {
        this.lockBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void finishActivity() {
        this.activity.finish();
    }

    /**
     * Clears the drawn path and zeroes the offset that buildControlBytes adds to pitch and roll,
     * so the sticks alone decide those axes afterwards.
     */
    public final void resetStick() {
        this.pathView.clear();
        PointF stickOffset = this.stickOffset;
        stickOffset.x = 0.0F;
        stickOffset.y = 0.0F;
    }

    /**
     * Returns at once when called before onCreateViews has made statusText. The tick thread calls
     * this about every 500 ms, so a visible status alternates between the two background colors;
     * the corner radius is half of tipTextSize, the height layoutViews gives statusText, which
     * rounds the ends.
     */
    public final void showStatus(boolean visible, String txt) {
        TextView statusText = this.statusText;
        if (statusText == null) {
            return;
        }
        // Hiding forces the toggle to false, so the next visible call flips it to true and starts
        // on the first color.
        this.blinkToggle = !this.blinkToggle;
        if (!visible) {
            this.blinkToggle = false;
        }
        statusText.setText(visible ? txt : "");
        // Blinking background while visible, transparent when hidden
        UiUtils.setRoundBackground(visible ? (blinkToggle ? 0xFFFF6666 : 0x80333333) : 0, 1,
                visible ? 0xFFFFFFFF : 0, tipTextSize / 2.0F, this.statusText);
    }

    /**
     * The secondary stick, the one whose X gives roll, is hidden in path mode, when the path pad's
     * offset feeds roll instead.
     */
    public final void updateSliderVisibility() {
        getSecondarySlider().setVisibility(pathBtn.getSel() ? View.GONE : View.VISIBLE);
    }

    /**
     * The low voltage tip shows only when all three hold: the craft is ready, caps reports low
     * voltage, and hasRecentData(2000L) is true; any false hides it. The color is taken from caps
     * on every call.
     */
    public final void updateStatusBar() {
        FlightCallback callback = this.listener;
        boolean ready = callback != null && callback.isDroneReady();
        int tipColor = flyController.caps.getTipColor();
        boolean isShow = flyController.caps.isLowVoltage();
        boolean fresh = flyController.hasRecentData(2000L);
        lowTipText.setVisibility(!ready || !isShow || !fresh ? View.GONE : View.VISIBLE);
        lowTipText.setTextColor(tipColor);
    }

    /**
     * The host is told first, then recBtn is cleared here without asking the listener, unlike
     * setRecordingSel.
     */
    public void onFlightStopped() {
        FlightCallback callback = this.listener;
        if (callback != null) {
            callback.onFlightStop();
        }
        this.stoppedFlag = true;
        this.recBtn.setSel(false);
    }

    /**
     * Limits num to [-1, 1]; NaN passes through unchanged because both comparisons are false for
     * it.
     */
    public final float clamp(float num) {
        if (num < -1.0F) {
            return -1.0F;
        } else {
            return num > 1.0F ? 1.0F : num;
        }
    }

    /**
     * Both sticks get a fresh EnMg with all four flags true before the layout is set. 1 selects
     * layout 1 and any other value selects layout 2. In layout 1 the left stick gives throttle and
     * roll and the right gives pitch and yaw; in layout 2 the left gives throttle and yaw and the
     * right gives pitch and roll.
     */
    private int applyUdrlMode(int mode) {
        this.sliderLeft.setEnMg(new lxHraeSlider.EnMg(true, true, true, true));
        this.sliderRight.setEnMg(new lxHraeSlider.EnMg(true, true, true, true));
        if (mode == 1) {
            this.layoutMode = 1;
            this.sliderLeft.setBgImg(R.mipmap.udrl_er);
            this.sliderRight.setBgImg(R.mipmap.udrl_ha);
        } else {
            this.layoutMode = 2;
            this.sliderLeft.setBgImg(R.mipmap.udrl_hr);
            this.sliderRight.setBgImg(R.mipmap.udrl_ea);
        }
        return this.layoutMode;
    }

    /**
     * A nonzero mode replaces the roll stick in buildControlBytes with 0.25 for negative and 0.75
     * for positive; the tick thread sets it back to 0 after about 2000 ms.
     */
    public void setRollMode(int mode) {
        rollMode = mode;
    }

    /**
     * Same as setRollMode but for pitch, with the same 2000 ms reset.
     */
    public void setPitchMode(int mode) {
        pitchMode = mode;
    }

    /**
     * udrlBtn's selection is set first because updateLockEnable reads it. After the button group
     * is enabled or disabled, gyro control is switched off and the stick offset cleared, so
     * re-enabling always starts from a neutral state; the stick area is shown only while enabled.
     */
    private void setControlsEnabled(boolean enabled) {
        this.udrlBtn.setSel(enabled);
        this.trimSwBtn.setEnable(enabled);
        this.rollBtn.setEnable(enabled);
        this.pathBtn.setEnable(enabled);
        this.gyroCtrlBtn.setEnable(enabled);
        this.handBtn.setEnable(enabled);
        this.takeLandBtn.setEnable(enabled);
        this.speakerBtn.setEnable(enabled);
        this.speedBtn.setEnable(enabled);
        updateLockEnable();
        updateGyroEnable();
        setGyroCtrl(false);
        updateRollEnable();
        resetStick();
        this.sliderLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates at most one thread; a second call while one exists does nothing.
     */
    public final void startClockThread() {
        if (this.clockThread == null) {
            this.clockThread = new UiTickThread(this.activity);
            this.clockThread.start();
        }
    }

    /**
     * The flag ends the loop at its next check, and interrupt breaks the 25 ms sleep, where run
     * returns at once. Clearing the field lets startClockThread make a new thread later.
     */
    public final void stopClockThread() {
        UiTickThread uiTickThread = this.clockThread;
        if (uiTickThread != null) {
            uiTickThread.stopped = true;
            uiTickThread.interrupt();
            this.clockThread = null;
        }
    }

    /**
     * 0 is returned when there is no listener; onFlyInfo handles photo and record edges only for 1
     * and 2.
     */
    public final int getFlightState() {
        FlightCallback callback = this.listener;
        if (callback != null) {
            return callback.getFlightMode();
        }
        return 0;
    }

    /**
     * The four axis getters pick a stick by layoutMode: pitch is the right stick's Y except in
     * modes 3 and 4, yaw is the right X except in 2 and 4, throttle is the left Y in 1 and 2, and
     * roll is the left X in 1 and 3. For example layout 2 gives pitch right Y, yaw left X,
     * throttle left Y and roll right X.
     */
    public float getPitchAxis() {
        return (this.layoutMode != 3 && this.layoutMode != 4 ? this.sliderRight : this.sliderLeft).getValueY();
    }

    public float getYawAxis() {
        return (this.layoutMode != 2 && this.layoutMode != 4 ? this.sliderRight : this.sliderLeft).getValueX();
    }

    public float getThrottleAxis() {
        return (this.layoutMode != 1 && this.layoutMode != 2 ? this.sliderRight : this.sliderLeft).getValueY();
    }

    public float getRollAxis() {
        return (this.layoutMode != 1 && this.layoutMode != 3 ? this.sliderRight : this.sliderLeft).getValueX();
    }

    /**
     * Returns the path pad offset from onPathMove, not a trim slider value; buildControlBytes adds
     * it to roll.
     */
    public float getTrimX() {
        return this.stickOffset.x;
    }

    /**
     * Path pad offset on the vertical axis; buildControlBytes adds it to pitch.
     */
    public float getTrimY() {
        return this.stickOffset.y;
    }

    /**
     * The stick whose Y gives pitch in the current layout.
     */
    public final lxHraeSlider getPrimarySlider() {
        return (this.layoutMode == 3 || this.layoutMode == 4) ? this.sliderLeft : this.sliderRight;
    }

    /**
     * The stick whose X gives roll in the current layout; in layout 2 this is the same slider as
     * the primary.
     */
    public final lxHraeSlider getSecondarySlider() {
        return (this.layoutMode == 1 || this.layoutMode == 3) ? this.sliderLeft : this.sliderRight;
    }

    /**
     * Both seek bars share this listener, so releasing either one reports both values; dragging
     * alone sends nothing.
     */
    public SeekBar.OnSeekBarChangeListener seekListener
            = new SeekBar.OnSeekBarChangeListener() {

        /**
         * 进度条改变
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        /**
         * 开始拖动
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * 停止拖动
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBar.getProgress();
            FlightCallback et = listener;
            if (et != null) {
                // Progress is divided by 100 to give a fraction, so 99 becomes 0.99; the default
                // SeekBar maximum of 100 maps to 1.0.
                float f1 = seekBarX.getProgress() / 100.0F;
                float f2 = seekBarY.getProgress() / 100.0F;
                et.onTrimChanged(f1, f2);
            }
        }
    };


    /**
     * Runs on its own thread and touches views only through runOnUiThread. Each short-lived flag
     * is cleared once it has stayed set longer than its timeout, measured from a timestamp that
     * follows the current time while the flag is idle.
     */
    public class UiTickThread extends Thread {

        /**
         * Set by stopClockThread and checked at the top of each loop.
         */
        public boolean stopped = false;
        public long[] spareTimes = {0L};
        /**
         * One-element arrays so checkIdleTimeout can move the reference time in place for the
         * button it checks.
         */
        public long[] stopTimes = {0L};
        public long[] rollDirTimes = {0L};
        public long[] rollTimes = {0L};
        public long[] gyroTimes = {0L};
        public long lastTakeLandTime = 0L;
        public long lastStatusTime = 0L;
        public long lastPhotoTime = 0L;
        public long lastLockTime = 0L;
        public long lastRollModeTime = 0L;
        public long lastPitchModeTime = 0L;
        public long lastClockTime = 0L;
        public Activity activity;

        public UiTickThread(@NonNull Activity activity) {
            this.activity = activity;
        }

        /**
         * gestureState is cleared at once on this thread so the next tick sees no flip direction,
         * while the deselect is posted because views must change on the UI thread.
         */
        public final void resetButton(final lxImg btn) {
            if (btn == null) {
                return;
            }
            if (btn == rollBtn) {
                gestureState = 0;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn.setSel(false);
                }
            });
        }

        // Deselects the button once it has stayed selected longer than the timeout
        public final void checkIdleTimeout(lxImg btn, long[] refTimes, long timeout) {
            // While the button is not selected the reference time follows now, so once it is
            // selected the timeout counts from about the moment of selection, within one 25 ms
            // tick. For example stopBtn is deselected about 1000 ms after its long press selects
            // it.
            if (btn != null && refTimes != null) {
                long tm1 = System.currentTimeMillis();
                if (btn.getSel()) {
                    if (tm1 - refTimes[0] > timeout) {
                        resetButton(btn);
                        return;
                    }
                } else {
                    refTimes[0] = tm1;
                }
            }
        }

        @Override
        public void run() {
            // Ticks about every 25 ms; an interrupt during the sleep ends the thread.
            while (!stopped) {
                try {
                    Thread.sleep(25L);
                } catch (InterruptedException ex) {
                    return;
                }
                // While the fragment is hidden nothing runs, timestamps included, so a flag left
                // set then is cleared on the first tick after it shows again.
                if (!FrgmCtrl.this.isShowing()) {
                    continue;
                }
                final long tm1 = System.currentTimeMillis();

                // update clock
                if (tm1 - lastClockTime > 200L) {
                    lastClockTime = tm1;
                    FrgmCtrl.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tipText.setText(UiUtils.formatTime("HH:mm", tm1));
                        }
                    });
                }

                // update status
                if (FrgmCtrl.this.activity != null && tm1 - lastStatusTime > 500L) {
                    lastStatusTime = tm1;
                    FrgmCtrl.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FlightCallback tmp = FrgmCtrl.this.listener;
                            long dualTime = tmp != null ? tmp.getFlightTime() : -1L;
                            String dualTime0 = UiUtils.formatDuration(dualTime);
                            FlightCallback tmp2 = FrgmCtrl.this.listener;
                            boolean status = tmp2 != null && tmp2.isSdReady();
                            String prefix = status ? "TF" : "";
                            String status2 = prefix + (dualTime > 0L && status ? "-" : "") + dualTime0;
                            boolean visible = !TextUtils.isEmpty(status2);
                            showStatus(visible, status2);
                        }
                    });
                }

                // Same monitor as setTakeLandMode and syncPhotoState, so a new pulse and its
                // timestamp are never seen half written.
                synchronized (FrgmCtrl.this) {
                    // Take-off/land is cleared after 1000 ms; while it is 0 the timestamp follows
                    // now.
                    if (takeLandBtn.extra != 0) {
                        if (tm1 - lastTakeLandTime > 1000L) {
                            takeLandBtn.extra = 0;
                        }
                    } else {
                        lastTakeLandTime = tm1;
                    }

                    // The photo pulse uses the same 1000 ms rule.
                    if (photoBtn.extra != 0) {
                        if (tm1 - lastPhotoTime > 1000L) {
                            photoBtn.extra = 0;
                        }
                    } else {
                        lastPhotoTime = tm1;
                    }
                }

                // The lock pulse uses the same 1000 ms rule but outside the lock, as setLockMode
                // writes it without one.
                if (lockBtn.extra != 0) {
                    if (tm1 - lastLockTime > 1000L) {
                        lockBtn.extra = 0;
                    }
                } else {
                    lastLockTime = tm1;
                }

                // Fixed roll and pitch modes last 2000 ms, then fall back to the sticks.
                if (rollMode != 0) {
                    if (tm1 - lastRollModeTime > 2000L) {
                        rollMode = 0;
                    }
                } else {
                    lastRollModeTime = tm1;
                }

                if (pitchMode != 0) {
                    if (tm1 - lastPitchModeTime > 2000L) {
                        pitchMode = 0;
                    }
                } else {
                    lastPitchModeTime = tm1;
                }

                // Once a flip direction is chosen, rollTimes keeps following now so the 3000 ms
                // timeout cannot fire, and the roll button is deselected 500 ms after the
                // direction was set; resetButton then clears gestureState. With no direction,
                // rollDirTimes follows now.
                if (gestureState != 0) {
                    rollTimes[0] = tm1;
                    checkIdleTimeout(rollBtn, rollDirTimes, 500L);
                } else {
                    rollDirTimes[0] = tm1;
                }
                // A roll button armed without any direction chosen is deselected after 3000 ms.
                checkIdleTimeout(rollBtn, rollTimes, 3000L);
                // Gyro check and stop stay selected for about 1000 ms each, so they reach the
                // packet as one-second pulses.
                checkIdleTimeout(gyroBtn, gyroTimes, 1000L);
                checkIdleTimeout(stopBtn, stopTimes, 1000L);
            }
        }

    }

    /**
     * The path pad starts hidden; setPathMode shows it.
     */
    public final lxPathView createPathView(Context ctx, FrameLayout parent, lxPathView.Listener callback) {
        lxPathView view = new lxPathView(ctx);
        view.listener = callback;
        parent.addView(view);
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Order matters: the first image replaces marker "*1" in the gesture tip text and the second
     * "*2".
     */
    public final int[] gestureImageIds = {
            R.mipmap.gesture_yes,
            R.mipmap.gesture_zhang
    };

    public static final String TAG = "FrgmCtrl";
    /**
     * Preference keys for the speed level, stick layout and the two trims, read back in
     * onCreateViews.
     */
    public static final String SPEED_KEY = "eCtrlSpeedKey";
    public static final String MODE_KEY = "eCtrlModeKey";
    public static final String TRIM_ELEV_KEY = "eTrimElevKey";
    public static final String TRIM_AILE_KEY = "eTrimAileKey";
    /**
     * When true, every telemetry frame received while flying logs the flight stats.
     */
    public static final boolean DEBUG = true;
    /**
     * How long stopBtn must be held, in milliseconds, before stop is selected.
     */
    public static final int STOP_HOLD_MS = 500;
    public static final int PROGRESS_SCALE = 100;
    public static final int DEFAULT_SPEED = 0;

    /**
     * Host callbacks. The boolean request methods decide whether the UI change goes ahead; the
     * getters feed the status text, the enable rules and the initial seek bar values.
     */
    public interface FlightCallback {
        void onFlightStop();

        boolean onMirrorRequest(boolean mirror, boolean fromUser);

        int getFlightMode();

        void onGyroCtrl(boolean enabled);

        void onVrChanged(boolean enabled);

        boolean onSpeakerRequest(boolean enabled);

        boolean isDroneReady();

        long getFlightTime();

        PointF getStickOffset();

        boolean takePhoto();

        void onTrimChanged(float x, float y);

        boolean isSdReady();

        boolean setRecording(boolean recording);
    }

    /**
     * May be null; every use in this class copies it to a local and checks it first.
     */
    public FlightCallback listener = null;
    public FlyController flyController = new FlyController(255.0F, 63.0F, 32.0F, 2);

    public FrameLayout rootLayout = null;
    public TextView tipText = null;
    public lxImg returnBtn = null;
    public lxImg handBtn = null;
    public lxImg speedBtn = null;
    public lxImg gyroBtn = null;
    public lxImg udrlBtn = null;
    public lxImg lockBtn = null;
    public lxImg gyroCtrlBtn = null;
    public lxImg stopBtn = null;
    public lxImg mirrorBtn = null;
    public lxImg vrBtn = null;
    public lxImg moreBtn = null;
    public FrameLayout controlLayout = null;
    public FrameLayout sliderLayout = null;
    public lxPathView pathView = null;
    public lxHraeSlider sliderLeft = null;
    public lxHraeSlider sliderRight = null;
    public lxTrimSlider trimElevSlider = null;
    public lxTrimSlider trimAileSlider = null;
    public lxImg speakerBtn = null;
    public lxImg rollBtn = null;
    public lxImg trimSwBtn = null;
    public lxImg pathBtn = null;
    public lxImg gestureBtn = null;
    public lxImg udrlModeBtn = null;
    public lxImg takeLandBtn = null;
    public lxImg photoBtn = null;
    public lxImg recBtn = null;
    public lxImg albumBtn = null;
    public TextView warnText = null;
    public TextView lowTipText = null;
    public TextView statusText = null;
    public TextView speechTipText = null;
    public lxStopTimsView stopTimerView = null;
    public SeekBar seekBarX = null;
    public SeekBar seekBarY = null;

    /**
     * Stored by layoutViews so layoutMoreButtons can place the menu buttons later, such as on a
     * player state change.
     */
    public float margin = 0.0F;
    public float buttonSize = 0.0F;
    public float iconSize = 0.0F;
    /**
     * Sent in each packet; set by onPause, onResume and onDisplayChanged.
     */
    public boolean paused = false;
    public float tipTextSize = 0.0F;
    public float topOffset = 0.0F;
    public boolean blinkToggle = false;
    /**
     * Only 1 or 2 is set by applyUdrlMode, and the value from preferences replaces this default in
     * onCreateViews.
     */
    public int layoutMode = 2;
    /**
     * Path pad offset, each component within ±0.26, added to pitch and roll.
     */
    public final PointF stickOffset = new PointF(0.0F, 0.0F);
    /**
     * Flip direction for an armed roll: 0 none, ±1 from the primary stick's Y, ±2 from the
     * secondary stick's X; sent as flipDir.
     */
    public int gestureState = 0;
    /**
     * True until the first telemetry frame, whose photo and record edges are ignored because
     * lastState still holds defaults.
     */
    public boolean firstUpdate = true;
    public final FlyController.FlyInfo lastState = new FlyController.FlyInfo();
    public long lastFrameTime = 0L;
    /**
     * lastUpdateTime and lastRecTickTime drive flight time and flight counting in onFlyInfo; 0
     * means no flying frame since the last resetTiming. tickReady allows one count per run.
     */
    public long lastUpdateTime = 0L;
    public long lastRecTickTime = 0L;
    public boolean tickReady = true;
    /**
     * Photo taps closer than 1000 ms to the last accepted one are ignored.
     */
    public long lastClickTime = 0L;
    public int rollMode = 0;
    public int pitchMode = 0;
    /**
     * Counts each change of stop from off to on, as found in buildControlBytes.
     */
    public int stopCount = 0;
    /**
     * -1 means no packet built yet; the first build stores the current stop state without counting
     * it.
     */
    public int lastRecMode = -1;

    public UiTickThread clockThread = null;
    /**
     * Set by onFlightStopped.
     */
    public boolean stoppedFlag = true;

    /**
     * Builds the top bar in rootLayout and the stick area in controlLayout, then restores the
     * saved layout, trims and speed. stopBtn has no click listener: holding it for STOP_HOLD_MS
     * selects it through the timer view, and releasing or cancelling earlier stops the timer. The
     * touch listener returns false so the button's own touch handling still runs.
     */
    @Override
    public void onCreateViews(ViewGroup viewGroup) {
        viewGroup.setBackgroundColor(0);
        this.rootLayout = ViewFactory.addFrameLayout(this.activity, viewGroup, Integer.MIN_VALUE);
        this.tipText = ViewFactory.addTextView(this.activity, this.rootLayout, null, 0xFFFFFFFF, 0, null);
        this.returnBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_return_nor, R.mipmap.ctrl_return_sel, this);
        this.handBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_nhandl_nor, R.mipmap.ctrl_nhandl_sel, this);
        this.speedBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_speed1_nor, R.mipmap.ctrl_speed1_sel, this);
        this.gyroBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_gyochk_nor, R.mipmap.ctrl_gyochk_sel, this);
        this.udrlBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_udrlsw_nor, R.mipmap.ctrl_udrlsw_sel, this);
        this.lockBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_lock_nor, R.mipmap.ctrl_lock_sel, this);
        this.gyroCtrlBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_gyoctrl_nor, R.mipmap.ctrl_gyoctrl_sel, this);
        this.stopBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_stop_nor, R.mipmap.ctrl_stop_sel, null);
        this.mirrorBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_mirror_nor, R.mipmap.ctrl_mirror_sel, this);
        this.vrBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_vr3d_nor, R.mipmap.ctrl_vr3d_sel, this);
        this.moreBtn = ViewFactory.addImageButton(this.activity, this.rootLayout, false, R.mipmap.ctrl_more_nor, R.mipmap.ctrl_more_sel, this);
        this.stopBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stopTimerView.cancel();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        stopTimerView.start(STOP_HOLD_MS, new lxStopTimsView.Listener() {
                            @Override
                            public void onTimeUp(lxStopTimsView timerView) {
                                stopBtn.setSel(true);
                            }
                        });
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        this.controlLayout = ViewFactory.addFrameLayout(this.activity, viewGroup, 0);
        this.sliderLayout = ViewFactory.addFrameLayout(this.activity, this.controlLayout, 0);
        this.pathView = createPathView(this.activity, this.sliderLayout, this);
        this.sliderLeft = ViewFactory.addHraeSlider(this.activity, this.sliderLayout, 0.0F, 100.0F, this);
        this.sliderRight = ViewFactory.addHraeSlider(this.activity, this.sliderLayout, 0.0F, 100.0F, this);
        this.trimElevSlider = ViewFactory.addTrimSlider(this.activity, this.sliderLayout, this);
        this.trimAileSlider = ViewFactory.addTrimSlider(this.activity, this.sliderLayout, this);
        this.warnText = ViewFactory.addTextView(this.activity, this.controlLayout, "", 0xFFFF6666, 0, null);
        this.warnText.setVisibility(View.GONE);
        this.lowTipText = ViewFactory.addTextView(this.activity, this.controlLayout, getString(R.string.lowTipText), 0xFFFF0000, 0, null);
        this.lowTipText.setVisibility(View.GONE);
        this.speechTipText = ViewFactory.addTextView(this.activity, this.controlLayout, getString(R.string.spechText), 0xFF999999, 0, null);
        this.speechTipText.setVisibility(View.GONE);
        this.speakerBtn = ViewFactory.addImageButton(this.activity, this.controlLayout, false, R.mipmap.ctrl_spker_nor, R.mipmap.ctrl_spker_sel, this);
        this.rollBtn = ViewFactory.addImageButton(this.activity, this.controlLayout, false, R.mipmap.ctrl_roll_nor, R.mipmap.ctrl_roll_sel, this);
        this.trimSwBtn = ViewFactory.addImageButton(this.activity, this.controlLayout, false, R.mipmap.ctrl_trimsw_nor, R.mipmap.ctrl_trimsw_sel, this);
        this.pathBtn = ViewFactory.addImageButton(this.activity, this.controlLayout, false, R.mipmap.ctrl_path_nor, R.mipmap.ctrl_path_sel, this);
        this.gestureBtn = ViewFactory.addImageButton(this.activity, this.controlLayout, false, R.mipmap.ctrl_gesture_nor, R.mipmap.ctrl_gesture_sel, this);
        this.udrlModeBtn = ViewFactory.addImageButton(this.activity, this.controlLayout, false, R.mipmap.ctrl_udrlmode1, R.mipmap.ctrl_udrlmode2, this);
        this.takeLandBtn = ViewFactory.addImageButton(this.activity, this.controlLayout, false, R.mipmap.ctrl_takeland_nor, R.mipmap.ctrl_takeland_sel, this);
        this.photoBtn = ViewFactory.addImageButton(this.activity, this.controlLayout, false, R.mipmap.ctrl_photo_nor, R.mipmap.ctrl_photo_sel, this);
        this.recBtn = ViewFactory.addImageButton(this.activity, this.controlLayout, false, R.mipmap.ctrl_rec_nor, R.mipmap.ctrl_rec_sel, this);
        this.albumBtn = ViewFactory.addImageButton(this.activity, this.controlLayout, false, R.mipmap.ctrl_album_nor, R.mipmap.ctrl_album_sel, this);
        this.statusText = ViewFactory.addTextView(this.activity, viewGroup, "", 0xFFFFFFFF, 0, null);
        this.stopTimerView = new lxStopTimsView(this.activity);
        viewGroup.addView(this.stopTimerView);

        // The saved layout, default 2, is applied and the button state comes from the mode
        // actually applied, so a stored value other than 1 selects layout 2.
        int mode = applyUdrlMode((Integer) PrefStore.get(this.activity, MODE_KEY, 2));
        this.udrlModeBtn.setSel(mode == 2);
        setTrimSwSel(false);
        // Controls start disabled and the sticks hidden until udrlBtn is tapped; updateUdrlEnable
        // then applies the capability rule.
        setControlsEnabled(false);
        setMoreMenuVisible(false);
        updateUdrlEnable();
        // Trims come back from preferences, defaulting to each slider's midpoint.
        this.trimAileSlider.setValue((Float) PrefStore.get(this.activity, TRIM_AILE_KEY, this.trimAileSlider.getMidValue()));
        this.trimElevSlider.setValue((Float) PrefStore.get(this.activity, TRIM_ELEV_KEY, this.trimElevSlider.getMidValue()));
        updateSpeedIcon((Integer) PrefStore.get(this.activity, SPEED_KEY, 0));
        // Clears pulses so no take-off/land or lock goes out in the first packets.
        this.takeLandBtn.extra = 0;
        this.lockBtn.extra = 0;
        this.stopCount = 0;
        this.seekBarX = new SeekBar(this.activity);
        viewGroup.addView(this.seekBarX);
        this.seekBarX.setOnSeekBarChangeListener(this.seekListener);
        this.seekBarY = new SeekBar(this.activity);
        viewGroup.addView(this.seekBarY);
        this.seekBarY.setOnSeekBarChangeListener(this.seekListener);
        FlightCallback callback = this.listener;
        // The host's stick offset sets the seek bars; with no listener (0.99, 0.9) is used, which
        // gives progress 99 and 90.
        PointF pf1 = callback != null ? callback.getStickOffset() : new PointF(0.99F, 0.9F);
        setSeekBarProgress(pf1.x, pf1.y);

        this.seekBarX.setVisibility(View.GONE);
        this.seekBarY.setVisibility(View.GONE);
        this.tipText.setVisibility(View.GONE);
    }

    /**
     * The mirror state lives in mirrorBtn.locked; isMirrorOn and onClick read it from there.
     */
    public void setMirrorFlag(boolean value) {
        this.mirrorBtn.locked = value;
    }

    @Override
    public void refreshText() {

    }

    /**
     * Everything is laid out in pixels from the view size. For 1920 by 1080: menuIconSize = 1920 /
     * 64 = 30, barHeight = 1080 × 0.085 = 91.8 and remainingHeight = 988.2 for the control area
     * under the top bar.
     */
    @Override
    public void layoutViews(float width, float height) {
        float menuIconSize = width * 0.015625F;
        float barHeight = Math.min(width, height) * 0.085F;
        float remainingHeight = height - barHeight;

        ViewFactory.setFrame(0.0F, 0.0F, width, height, this.stopTimerView);
        ViewFactory.setFrame(0.0F, 0.0F, width, barHeight, this.rootLayout);
        ViewFactory.setFrame(0.0F, barHeight, width, remainingHeight, this.controlLayout);
        ViewFactory.setFrame(0.0F, 0.0F, width, remainingHeight, this.sliderLayout);
        ViewFactory.setFrame(0.0F, 0.0F, width, remainingHeight, this.pathView);

        // Each stick gets half the width; sliderX works out to 0, so the left stick starts at x 0
        // and the right one at width / 2.
        float sliderWidth = width / 2.0F;
        float sliderX = (sliderWidth - sliderWidth) / 2.0F;
        ViewFactory.setFrame(sliderX, 0.0F, sliderWidth, remainingHeight, this.sliderLeft);
        ViewFactory.setFrame(sliderX + sliderWidth, 0.0F, sliderWidth, remainingHeight, this.sliderRight);

        float seekWidth = sliderWidth;
        // Seek bars are centered, half the width, 50 px tall, placed 60 px above and 10 px below
        // the vertical middle.
        float seekLeft = (width - sliderWidth) / 2.0F;
        float seekHalf = height / 2.0F;
        ViewFactory.setFrame(seekLeft, seekHalf - 60.0F, seekWidth, 50.0F, this.seekBarX);
        ViewFactory.setFrame(seekLeft, seekHalf + 10.0F, seekWidth, 50.0F, this.seekBarY);

        float trimBaseSize = this.sliderLeft.getSldViewHeight();
        // Trim thickness is 100/587 of the stick view height, so a height of 587 gives 100; both
        // trims are centered across the width.
        float trimSlideSize = 100.0F * trimBaseSize / 587.0F;
        float trimX = (width - trimBaseSize) / 2.0F;

        ViewFactory.setFrame(trimX, remainingHeight - trimSlideSize - menuIconSize, trimBaseSize, trimSlideSize, this.trimAileSlider);
        // The elevator trim is rotated 270 degrees to stand vertically, and is placed higher than
        // the aileron trim to allow for that rotation.
        ViewFactory.setFrame(trimX, remainingHeight - (trimBaseSize - trimSlideSize) - menuIconSize - barHeight, trimBaseSize, trimSlideSize, this.trimElevSlider);
        this.trimElevSlider.setRotation(270.0F);

        this.tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.45F * barHeight);
        ViewFactory.setFrame(0.0F, 0.0F, width, barHeight, this.tipText);

        ViewFactory.setFrame(menuIconSize, 0.0F, barHeight, barHeight, this.returnBtn);
        // Step between top bar icons; with the example sizes it is 1.5 × 30 + 91.8 = 136.8, so
        // handBtn starts at 30 + 136.8 = 166.8.
        float iconSpacing = 1.5F * menuIconSize + barHeight;
        float iconX = menuIconSize + iconSpacing;
        ViewFactory.setFrame(iconX, 0.0F, barHeight, barHeight, this.handBtn);
        iconX += iconSpacing;
        ViewFactory.setFrame(iconX, 0.0F, barHeight, barHeight, this.speedBtn);
        iconX += iconSpacing;
        ViewFactory.setFrame(iconX, 0.0F, barHeight, barHeight, this.gyroBtn);
        iconX += iconSpacing;
        ViewFactory.setFrame(iconX, 0.0F, barHeight, barHeight, this.udrlBtn);
        ViewFactory.setFrame(iconX + iconSpacing, 0.0F, barHeight, barHeight, this.lockBtn);

        // The right group is laid out from moreBtn at the right edge inward, using the same step.
        float iconBase = menuIconSize + barHeight;
        iconX = width - iconBase;
        ViewFactory.setFrame(iconX, 0.0F, barHeight, barHeight, this.moreBtn);
        iconX -= iconSpacing;
        ViewFactory.setFrame(iconX, 0.0F, barHeight, barHeight, this.vrBtn);
        iconX -= iconSpacing;
        ViewFactory.setFrame(iconX, 0.0F, barHeight, barHeight, this.mirrorBtn);
        iconX -= iconSpacing;
        ViewFactory.setFrame(iconX, 0.0F, barHeight, barHeight, this.stopBtn);
        ViewFactory.setFrame(iconX - iconSpacing, 0.0F, barHeight, barHeight, this.gyroCtrlBtn);

        // The left column starts two margins below the top of the control area and goes down by
        // one icon plus margin per button.
        float iconStep1 = menuIconSize * 2.0F;
        ViewFactory.setFrame(menuIconSize, iconStep1, barHeight, barHeight, this.speakerBtn);
        float iconY2 = iconStep1 + iconBase;
        ViewFactory.setFrame(menuIconSize, iconY2, barHeight, barHeight, this.trimSwBtn);
        ViewFactory.setFrame(menuIconSize, iconBase + iconY2, barHeight, barHeight, this.gestureBtn);

        this.margin = menuIconSize;
        this.buttonSize = barHeight;
        this.iconSize = barHeight;
        boolean supported = PlayerManager.isSupported(this.activity);
        // Must come after margin, buttonSize and iconSize are stored just above.
        layoutMoreButtons(supported);
        setLockVisible(supported);

        this.tipTextSize = 0.6F * barHeight;
        // tipTextSize also sets the status height and corner radius in showStatus.
        this.topOffset = barHeight + iconStep1;
        float sideX = width - menuIconSize - barHeight;
        ViewFactory.setFrame(sideX, iconStep1, barHeight, barHeight, this.photoBtn);
        ViewFactory.setFrame(sideX, iconY2, barHeight, barHeight, this.recBtn);
        float statusSize = this.tipTextSize;
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.tipTextSize * 0.5F);
        // as wide as status2 while recording ("TF-" and the recording time), with room for the round ends
        float statusWidth = this.statusText.getPaint().measureText("TF-" + UiUtils.formatDuration(0L)) + statusSize / 2.0F;
        // Centered on the right column, one icon height below recBtn.
        ViewFactory.setFrame((barHeight - statusWidth) / 2.0F + sideX, iconY2 + barHeight + barHeight + menuIconSize, statusWidth, statusSize, this.statusText);
        // Starts hidden with an empty text until the tick thread's first status update.
        showStatus(false, null);

        // Album and take-off/land sit one margin above the bottom of the control area, on the
        // right and left.
        float bottomY = remainingHeight - menuIconSize - barHeight;
        ViewFactory.setFrame(sideX, bottomY, barHeight, barHeight, this.albumBtn);
        ViewFactory.setFrame(menuIconSize, bottomY, barHeight, barHeight, this.takeLandBtn);
        ViewFactory.setFrame(0.0F, 0.0F, width, barHeight, this.speechTipText);
        ViewFactory.setFrame(0.0F, barHeight, width, barHeight, this.lowTipText);
        ViewFactory.setFrame(0.0F, 2.0F * barHeight, width, barHeight, this.warnText);
        float textSize = barHeight * 0.5F;
        this.speechTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.lowTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.warnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Uses margin, iconSize and buttonSize stored by layoutViews, so it must run after those are
     * set.
     */
    public void layoutMoreButtons(boolean supported) {
        // The menu column sits just right of the left column; udrlModeBtn, pathBtn and rollBtn
        // stack down with one margin between them.
        float columnX = this.iconSize + this.margin * 2.0F;
        float rowY = this.margin * 2.0F;
        this.rollBtn.setVisibility(supported && this.moreBtn.getSel() ? View.VISIBLE : View.GONE);
        ViewFactory.setFrame(columnX, rowY, this.buttonSize, this.iconSize, this.udrlModeBtn);
        float rowY2 = rowY + (this.margin + this.iconSize);
        ViewFactory.setFrame(columnX, rowY2, this.buttonSize, this.iconSize, this.pathBtn);
        ViewFactory.setFrame(columnX, rowY2 + (this.margin + this.iconSize), this.buttonSize, this.iconSize, this.rollBtn);
    }

    /**
     * Frames from other controllers and null frames are ignored. Each field is compared with
     * lastState, so work runs only on changes, and lastState is overwritten only after those
     * comparisons.
     */
    @Override
    public void onFlyInfo(FlyController controller, FlyController.FlyInfo info) {
        if (controller != this.flyController || info == null)
            return;
        if (this.lastState.speed != info.speed) {
            updateSpeedIcon(info.speed);
        }
        if (this.lastState.headless != info.headless) {
            setHandSel(info.headless);
        }
        if (this.lastState.udrlState != info.udrlState) {
            updateUdrlEnable();
        }
        // Flight state 1 reacts to a photo key rising to true and to record changes; state 2 only
        // to record changes; other states to neither.
        if (!this.firstUpdate) {
            int stat = getFlightState();
            if (stat == 1) {
                if (this.lastState.photoKey != info.photoKey && info.photoKey)
                    syncPhotoState();

                if (this.lastState.recording != info.recording)
                    setRecordingSel(info.recording);

            } else if (stat == 2) {
                if (this.lastState.recording != info.recording)
                    setRecordingSel(info.recording);
            }
        }
        if (this.firstUpdate) {
            this.firstUpdate = false;
        }
        // A new flyState refreshes take-off/land and lock selection and all enable rules; entering
        // state 1 also recenters the trims.
        if (this.lastState.flyState != info.flyState) {
            setTakeLandSel(info.isFlying());
            this.lockBtn.setSel(info.isLocked());
            updateLockEnable();
            updateGyroEnable();
            updateRollEnable();
            if (info.flyState == 1)
                syncTrimValues();
        }
        long tm1 = System.currentTimeMillis();
        if (this.lastFrameTime == 0L) {
            this.lastFrameTime = tm1;
        }
        this.lastFrameTime = tm1;
        this.lastState.copyFrom(info);
        updateStatusBar();
        long tm2 = System.currentTimeMillis();
        // While flying, each frame adds the time since the previous flying frame to the flight
        // log. A gap over 1500 ms restarts timing, so that frame adds 0: frames every 100 ms add
        // 100 each, and the first frame after a 2 s gap adds nothing.
        if (info.isFlying()) {
            if (this.lastUpdateTime == 0L || tm2 - this.lastUpdateTime > 1500L) {
                this.lastUpdateTime = tm2;
                this.lastRecTickTime = tm2;
                this.tickReady = true;
            }
            // Safety start for the counting timer if it was cleared while timing was already
            // running.
            if (this.lastRecTickTime == 0L) {
                this.lastRecTickTime = tm2;
                this.tickReady = true;
            }

            long tm3 = tm2 - this.lastUpdateTime;
            this.lastUpdateTime = tm2;
            FlyLogRecorder.FlyLogEntry fle1 = FlyLogRecorder.current;
            fle1.addFlyTime(this.activity, tm3);
            // Count one flight after five seconds in the air
            if (this.tickReady && tm2 - this.lastRecTickTime > 5000L) {
                // tickReady blocks more counts until timing restarts, either after a gap over 1500
                // ms or after resetTiming on a frame that is not flying.
                this.tickReady = false;
                this.lastRecTickTime = tm2;
                fle1.addFlyCount(this.activity, 1L);
            }
            if (DEBUG) {
                AppLog.d(TAG, "onlxDemoCtrlProFlyInFoCbk: %s", fle1.flyStats.toString());
            }
            return;
        }
        // Any frame that is not flying clears timing, so the next flight starts with no elapsed
        // time and can be counted again.
        resetTiming();
    }

    public void resetTiming() {
        this.tickReady = true;
        this.lastRecTickTime = 0L;
        this.lastUpdateTime = 0L;
    }

    /**
     * Fills every FlyController field from the current UI state and returns buildPacket(). It also
     * counts each time stop turns on, updating warnText on the UI thread when that text is shown.
     */
    public byte[] buildControlBytes(boolean extraFlag, boolean forceRecord) {

        // Fixed values used while a roll or pitch mode overrides the stick: 0.25 for negative,
        // 0.75 for positive, 0.5 otherwise.
        float roll = 0.5F;
        if (this.rollMode < 0) roll = 0.25F;
        else if (this.rollMode > 0) roll = 0.75F;

        float pitch = 0.5F;
        if (this.pitchMode < 0) pitch = 0.25F;
        else if (this.pitchMode > 0) pitch = 0.75F;

        this.flyController.yaw = getYawAxis();
        this.flyController.throttle = getThrottleAxis();
        // The path offset is added to the stick axes: getTrimY (up) to pitch and getTrimX (right)
        // to roll. The offset is not used while a fixed pitch or roll mode overrides that axis.
        this.flyController.pitch = this.pitchMode == 0 ? (getPitchAxis() + getTrimY()) : pitch;
        this.flyController.roll = this.rollMode == 0 ? (getRollAxis() + getTrimX()) : roll;

        this.flyController.channel5 = 0.5F;
        this.flyController.channel6 = 0.5F;

        // Trims are sent as the sliders' percent values, visible or not.
        this.flyController.trimAile = this.trimAileSlider.getSeekPrecent();
        this.flyController.trimElev = this.trimElevSlider.getSeekPrecent();
        // Take-off/land pulse: 1 sends takeOff, 2 sends land, 0 neither.
        int takeLand = this.takeLandBtn.extra;
        this.flyController.takeOff = (takeLand == 1);
        this.flyController.land = (takeLand == 2);
        this.flyController.stop = this.stopBtn.getSel();
        this.flyController.flip = this.rollBtn.getSel();
        this.flyController.reservedFlag1 = false;

        this.flyController.headless = this.handBtn.getSel();
        this.flyController.gyroCheck = this.gyroBtn.getSel();

        this.flyController.active = true;
        this.flyController.reservedMode = 0;
        this.flyController.speed = this.speedBtn.extra;
        this.flyController.lock = (this.lockBtn.extra != 0);
        // Photo is sent only while extra is 1, which the tick thread ends after 1000 ms.
        this.flyController.photo = (this.photoBtn.extra == 1);
        // forceRecord sets the record flag even when recBtn is off.
        this.flyController.record = forceRecord || recBtn.getSel();
        this.flyController.reservedValue1 = 0;
        this.flyController.reservedValue2 = 0;
        this.flyController.udrl = udrlBtn.getSel();
        this.flyController.reservedFlag2 = false;

        this.flyController.extraFlag = extraFlag;
        this.flyController.paused = this.paused;
        this.flyController.flipDir = this.gestureState;

        // Counts changes of stop from 0 to 1: held across many packets it counts once, and the
        // first packet only sets the baseline.
        boolean recInProgress = this.flyController.stop;
        int state = recInProgress ? 1 : 0;
        if (this.lastRecMode < 0)
            this.lastRecMode = state;
        if (state != this.lastRecMode) {
            this.lastRecMode = state;
            if (state == 1) {
                this.stopCount++;
                // warnText is hidden at creation, so the count is shown only after something makes
                // it visible.
                if (this.warnText.getVisibility() == View.VISIBLE) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            warnText.setText("stopCount:" + FrgmCtrl.this.stopCount);
                        }
                    });
                }
            }
        }
        return this.flyController.buildPacket();
    }

    /**
     * The player type may change whether roll and lock are available, so the menu column and lock
     * button are laid out again.
     */
    public void onStateChanged(PlayerManager.SdkType sdkType) {
        Objects.toString(sdkType);
        boolean supported = PlayerManager.isSupported(this.activity);
        layoutMoreButtons(supported);
        setLockVisible(supported);
    }

    /**
     * The tick thread starts with the fragment and timing starts cleared.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startClockThread();
        resetTiming();
    }

    /**
     * The thread is stopped before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        stopClockThread();
        super.onDestroy();
    }

    /**
     * Listeners are detached first so no telemetry or key event arrives while paused. Then the
     * host is told the flight stopped, recording and gyro check are cleared, and the stick offset
     * is zeroed.
     */
    @Override
    public void onPause() {
        FlyController controller = this.flyController;
        controller.flyInfoListener = null;
        controller.keyListener = null;
        this.paused = true;
        onFlightStopped();
        setGyroSel(false);
        resetStick();
        super.onPause();
    }

    /**
     * Reattaches both controller listeners; paused becomes false in the next packet.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        FlyController controller = this.flyController;
        controller.flyInfoListener = this;
        controller.keyListener = this;
    }

    /** The host pauses or resumes the display; the flag rides in the control packet. */
    public void onDisplayChanged(boolean paused) {
        this.paused = paused;
    }

    /**
     * The activity finishes whatever super returns.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = super.onBackPressed();
        finishActivity();
        return result;
    }

    /**
     * Each branch handles one button and returns. Gyro control, speaker and path mode exclude each
     * other: choosing one first turns the other two off.
     */
    @Override
    public void onClick(View view) {
        if (view == this.returnBtn) {
            finishActivity();
            return;
        } else if (view == this.handBtn) {
            setHandSel(!this.handBtn.getSel());
            return;
        } else if (view == this.speedBtn) {
            // Tapping speed moves one level up, wrapping as in updateSpeedIcon, and saves the
            // wrapped level.
            updateSpeedIcon(this.speedBtn.extra + 1);
            PrefStore.put(this.activity, SPEED_KEY, this.speedBtn.extra);
            return;
        } else if (view == this.gyroBtn) {
            // Always selects; the tick thread deselects it after about 1000 ms, which makes a
            // one-second gyro check pulse.
            setGyroSel(true);
            return;
        } else if (view == this.udrlBtn) {
            // udrlBtn acts as the master switch for the stick controls and the buttons that depend
            // on them.
            setControlsEnabled(!this.udrlBtn.getSel());
            return;
        } else if (view == this.lockBtn) {
            setLockMode(true);
            return;
        } else if (view == this.gyroCtrlBtn) {
            setPathMode(false);
            requestSpeaker(false);
            setGyroCtrl(!this.gyroCtrlBtn.getSel());
            return;
        } else if (view == this.mirrorBtn) {
            requestMirror(!this.mirrorBtn.locked, true);
            return;
        } else if (view == this.vrBtn) {
            setVrSel(!this.vrBtn.getSel());
            return;
        } else if (view == this.moreBtn) {
            setMoreMenuVisible(!this.moreBtn.getSel());
            return;
        } else if (view == this.speakerBtn) {
            setGyroCtrl(false);
            setPathMode(false);
            requestSpeaker(!this.speakerBtn.getSel());
            return;
        } else if (view == this.rollBtn) {
            setRollSel(!this.rollBtn.getSel());
            return;
        } else if (view == this.trimSwBtn) {
            setTrimSwSel(!this.trimSwBtn.getSel());
            return;
        } else if (view == this.pathBtn) {
            setGyroCtrl(false);
            requestSpeaker(false);
            setPathMode(!this.pathBtn.getSel());
            return;
        } else if (view == this.gestureBtn) {
            showPromptView(!this.gestureBtn.getSel());
            return;
        } else if (view == this.udrlModeBtn) {
            setUdrlModeSel(!this.udrlModeBtn.getSel());
            return;
        } else if (view == this.takeLandBtn) {
            // takeLandBtn's selection follows telemetry's isFlying, so a tap on the ground asks
            // for take-off (extra 1) and in flight asks for landing (extra 2).
            setTakeLandMode(!this.takeLandBtn.getSel());
            return;
        } else if (view == this.photoBtn) {
            // A second tap within 1000 ms of the last accepted one falls through and does nothing.
            long currTm = System.currentTimeMillis();
            if (currTm - this.lastClickTime > 1000L) {
                this.lastClickTime = currTm;
                syncPhotoState();
                return;
            }
        } else {
            if (view == this.recBtn) {
                setRecordingSel(!this.recBtn.getSel());
                return;
            } else if (view == this.albumBtn) {
                openAlbum();
            }
        }
    }

    /**
     * Reruns every enable rule and the low voltage tip, and clears the take-off/land selection.
     */
    public void refreshControls() {
        updateLockEnable();
        updateStatusBar();
        updateUdrlEnable();
        updateRollEnable();
        updateGyroEnable();
        setTakeLandSel(false);
    }

    @Override
    public void onPhotoKey(byte key) {
        syncPhotoState();
    }

    @Override
    public void onRecordKey(byte key) {
        toggleRecording();
    }

    /**
     * Works only while roll is armed and no direction is chosen yet. A deflection of more than
     * 0.25 from center picks the direction: primary Y of 0.9 gives 1 and 0.1 gives -1, and
     * secondary X of 0.8 gives 2. The primary is checked first, so when both are the same slider a
     * Y deflection wins.
     */
    @Override
    public void onSliderEvent(lxHraeSlider slider, lxHraeSlider.Event state) {
        if (slider != null && rollBtn.getSel() && gestureState == 0) {
            boolean isPrimary = slider == getPrimarySlider();
            boolean isSecondary = slider == getSecondarySlider();
            // A stick pushed far from center while roll is armed picks the flip direction
            if (isPrimary && Math.abs(slider.getValueY() - 0.5F) > 0.25F) {
                this.gestureState = slider.getValueY() - 0.5F > 0.0F ? 1 : -1;
                return;
            }
            if (isSecondary && Math.abs(slider.getValueX() - 0.5F) > 0.25F) {
                this.gestureState = slider.getValueX() - 0.5F > 0.0F ? 2 : -2;
            }
        }
    }

    @Override
    public void onTrimChanged(lxTrimSlider slider, float value) {
        if (slider == this.trimAileSlider) {
            PrefStore.put(this.activity, TRIM_AILE_KEY, slider.getValue());
            return;
        }
        if (slider == this.trimElevSlider) {
            PrefStore.put(this.activity, TRIM_ELEV_KEY, slider.getValue());
        }
    }

    /**
     * Any drag of 20 units or more on an axis gives the full offset of ±0.26; buildControlBytes
     * adds these values to roll and pitch until resetStick zeroes them.
     */
    @Override
    public void onPathMove(lxPathView view, PointF point) {
        // x and y are scaled by 1/20, clamped to [-1, 1], then multiplied by 0.26. For example, 10
        // gives 0.13 and 40 gives 0.26.
        this.stickOffset.set(clamp(point.x / 20.0F * 1.0F) * 0.26F, clamp(point.y / 20.0F * 1.0F) * 0.26F);
    }

    /**
     * Fractions become whole progress values with the decimals dropped, so 0.999 gives 99.
     */
    public void setSeekBarProgress(float x, float y) {
        // 设置当前进度
        this.seekBarX.setProgress((int) (x * 100.0F));
        this.seekBarY.setProgress((int) (y * 100.0F));
    }

    /**
     * Reverses setSeekBarProgress in steps of 0.01.
     */
    public PointF getStickPoint() {
        return new PointF(this.seekBarX.getProgress() / 100.0F, this.seekBarY.getProgress() / 100.0F);
    }

    /**
     * Vertical goes to the pitch stick and horizontal to the roll stick; in layout 2 both land on
     * the same slider.
     */
    public void setSliderValues(float vertical, float horizontal) {
        lxHraeSlider secondary = getSecondarySlider();
        lxHraeSlider primary = getPrimarySlider();
        secondary.setHorizontal(horizontal);
        primary.setVertical(vertical);
    }

    /**
     * Hands received bytes to the controller's parser.
     */
    public void sendFrame(byte[] bytes) {
        FlyController controller = this.flyController;
        if (controller != null) {
            controller.parseData(bytes);
        }
    }

    /**
     * Sets the button directly without asking the listener, unlike setRecordingSel.
     */
    public void setRecSel(boolean sel) {
        this.recBtn.setSel(sel);
    }

    /**
     * The result depends on the listener's answer, so with no listener this always ends
     * deselected.
     */
    public void toggleRecording() {
        setRecordingSel(!this.recBtn.getSel());
    }

    public boolean isRecording() {
        return this.recBtn.getSel();
    }

    public boolean isGestureOn() {
        return this.gestureBtn.getSel();
    }

    public boolean isGyroCtrlOn() {
        return this.gyroCtrlBtn.getSel();
    }

    /**
     * Reads the mirror state kept in mirrorBtn.locked by setMirrorFlag.
     */
    public boolean isMirrorOn() {
        return this.mirrorBtn.locked;
    }

    public boolean isUdrlOn() {
        return this.udrlBtn.getSel();
    }

    public boolean isVrOn() {
        return this.vrBtn.getSel();
    }

    public void onRecordStateChanged(boolean recording) {
    }

}
