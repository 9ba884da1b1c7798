/*
 * Shows a device-type choice screen with a title bar, a back button and two large image buttons
 * placed side by side in the middle. The GPS button opens ActGpsCtrl and the other button opens
 * ActCtrl. initViews builds the views inside container 1, layoutViews sizes and places them, and
 * refreshTexts sets their strings again. The activity is the click listener for all three buttons,
 * and onClick tells them apart by reference.
 */
package com.activity.ctrl;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.almeDor.lxImg;
import com.mjx.deercgo.R;

import unnamed.UiUtils;
import unnamed.ViewFactory;

/**
 * 功能：设备类型选择界面（GPS / 非GPS）
 */
public class ActSelectDev extends ActBasic implements View.OnClickListener {
    public static final String TAG = "ActSelectDev";

    /**
     * Root for every view on this screen, taken from container 1 of the base activity.
     */
    public ViewGroup contentGroup = null;
    public TextView titleView = null;
    public lxImg backButton = null;

    /**
     * Each group holds one image button and the label laid over the top strip of that button.
     */
    public ViewGroup gpsGroup = null;
    public ViewGroup noGpsGroup = null;

    public lxImg gpsButton = null;
    public lxImg noGpsButton = null;

    public TextView gpsLabel = null;
    public TextView noGpsLabel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void initViews() {
        // If container 1 is missing, no views are created and every view field stays null.
        contentGroup = getContainer(1);
        if (contentGroup == null) {
            return;
        }
        contentGroup.setVisibility(View.VISIBLE);
        contentGroup.setBackgroundColor( 0xFFF8F9FB);

        titleView = ViewFactory.addTextView(this, contentGroup, getString(R.string.ActSelectDev_title), 0xFF000000, 0, null);
        titleView.setBackgroundColor(0xFFFFFFFF);

        // The back button is added after the title, so in the default drawing order it draws over
        // the left end of the title bar it overlaps.
        backButton = ViewFactory.addImageButton(this, contentGroup, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);

        gpsGroup = ViewFactory.addFrameLayout(this, contentGroup, 0);
        gpsButton = ViewFactory.addImageButton(this, gpsGroup, false, R.mipmap.isgpsdev_nor, R.mipmap.isgpsdev_sel, this);
        // The label is added after the button in the same group, so it draws on top of the icon.
        gpsLabel = ViewFactory.addTextView(this, gpsGroup, getString(R.string.ActSelectDev_isGps), 0xFF000000, 0xFFFFFFFF, null);

        noGpsGroup = ViewFactory.addFrameLayout(this, contentGroup, 0);
        noGpsButton = ViewFactory.addImageButton(this, noGpsGroup, false, R.mipmap.nogpsdev_nor, R.mipmap.nogpsdev_sel, this);
        noGpsLabel = ViewFactory.addTextView(this, noGpsGroup, getString(R.string.ActSelectDev_noGps), 0xFF000000, 0xFFFFFFFF, null);
    }

    @Override
    public void layoutViews(float width, float height) {
        // The bar height is taken from the longer side, so it stays the same in portrait and
        // landscape; for 1920x1080, syncBarH = 115.2 and gap = 46.08.
        final float maxS = Math.max(width, height);
        final float syncBarH = maxS * 0.06f;
        final float gap = (syncBarH * 0.4f);
        ViewFactory.setFrame(0, 0, width, syncBarH, titleView);
        ViewFactory.setFrame(0, 0, syncBarH, syncBarH, backButton);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, syncBarH * 0.35f);
        //画面中央放两个按钮
        final float iconH = 0.38f * height;
        // Keeps the icon at a 542:300 width-to-height ratio; for height 1080, iconH = 410.4 and
        // iconW is about 741.5.
        final float iconW = 542 * iconH / 300.0f;
        // Centres the icons vertically in the space below the bar; for the 1080 example, yOff =
        // (1080 - 115.2 - 410.4) / 2 = 277.2.
        final float yOff = (height - syncBarH - iconH) * 0.5f;
        final float lHeight = iconH * 0.33f;
        final float midX = width * 0.5f;
        // The two groups sit symmetrically around midX with one gap between them; for width 1920,
        // the left group starts at 960 - 23.04 - 741.5, about 195.5.
        float xPos = midX - gap * 0.5f - iconW;
        ViewFactory.setFrame(xPos, yOff + syncBarH, iconW, iconH, gpsGroup);
        ViewFactory.setFrame(midX + gap * 0.5f, yOff + syncBarH, iconW, iconH, noGpsGroup);
        ViewFactory.setFrame(0, 0, iconW, iconH, gpsButton);
        ViewFactory.setFrame(0, 0, iconW, iconH, noGpsButton);
        gpsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.33f * lHeight);
        noGpsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.33f * lHeight);
        // Each label fills the top third of its icon and is inset by gap on both sides.
        ViewFactory.setFrame(gap, 0, iconW - gap * 2, lHeight, gpsLabel);
        ViewFactory.setFrame(gap, 0, iconW - gap * 2, lHeight, noGpsLabel);
    }

    @Override
    public void refreshTexts() {
        // Relies on initViews having created all three views.
        titleView.setText(R.string.ActSelectDev_title);
        gpsLabel.setText(R.string.ActSelectDev_isGps);
        noGpsLabel.setText(R.string.ActSelectDev_noGps);
    }

    @Override
    public void onClick(View view) {
        // All three buttons share this listener, so the pressed view is matched by identity.
        if (view == backButton) {
            finish();
        } else if (view == gpsButton) {
            UiUtils.startActivity(this, ActGpsCtrl.class, null);
        } else if (view == noGpsButton) {
            UiUtils.startActivity(this, ActCtrl.class, null);
        }
    }
}
