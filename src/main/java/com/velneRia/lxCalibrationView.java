/*
 * A framed calibration hint panel: an image on top, two lines of tip text beneath and a close
 * button in the top-right corner, all inflated from one layout by initViews during construction.
 * Callers fill it with setContent or setContentWithCallback and size it by setting layout params,
 * which is where the child frames, text sizes, padding and rounded background are computed. A tap
 * on the close button is passed to the registered OnCalibrationCloseListener with code 0.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxBtn;
import com.mjx.deercgo.R;

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxCalibrationView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "lxCalibrationView";
    public OnCalibrationCloseListener callback;
    public lxBtn closeButton;
    public Context context;
    public View rootView;
    public TextView tipView1;
    public TextView tipView2;
    public ImageView topImage;

    public lxCalibrationView(@NonNull Context context) {
        super(context);
        // Fields are cleared after super returns and then filled by initViews, so the child views
        // exist as soon as the constructor finishes.
        this.context = null;
        this.rootView = null;
        this.topImage = null;
        this.closeButton = null;
        this.tipView1 = null;
        this.tipView2 = null;
        this.callback = null;
        initViews(context);
    }

    public lxCalibrationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = null;
        this.rootView = null;
        this.topImage = null;
        this.closeButton = null;
        this.tipView1 = null;
        this.tipView2 = null;
        this.callback = null;
        initViews(context);
    }

    public lxCalibrationView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = null;
        this.rootView = null;
        this.topImage = null;
        this.closeButton = null;
        this.tipView1 = null;
        this.tipView2 = null;
        this.callback = null;
        initViews(context);
    }

    public void setContent(int imageRes, String tip1, String tip2) {
        this.topImage.setImageResource(imageRes);
        this.tipView1.setText(tip1);
        this.tipView2.setText(tip2);
    }

    /**
     * Works like setContent but also replaces the close callback; passing null stops close
     * notifications.
     */
    public void setContentWithCallback(int imageRes, String tip1, String tip2, OnCalibrationCloseListener callback) {
        this.topImage.setImageResource(imageRes);
        this.tipView1.setText(tip1);
        this.tipView2.setText(tip2);
        this.callback = callback;
    }

    public final void initViews(Context context) {
        this.context = context;
        // With attachToRoot true, inflate returns this FrameLayout itself, so rootView is the
        // panel and the layout's children are its direct content.
        View inflate = LayoutInflater.from(context).inflate(R.layout.lx_calibration_view, this, true);
        this.rootView = inflate;
        this.topImage = (ImageView) inflate.findViewById(R.id.lxCalibrationViewTopImg);
        this.closeButton = (lxBtn) this.rootView.findViewById(R.id.lxCalibrationViewCloesBtn);
        this.tipView1 = (TextView) this.rootView.findViewById(R.id.lxCalibrationViewTip1);
        this.tipView2 = (TextView) this.rootView.findViewById(R.id.lxCalibrationViewTip2);
        this.closeButton.setOnClickListener(this);
        this.closeButton.setSelectedBackgrounds(false, R.mipmap.tipclose_nor, R.mipmap.tipclose_sel);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Without a callback, the tap does nothing.
        if (v.getId() == R.id.lxCalibrationViewCloesBtn && this.callback != null) {
            this.callback.onClose(this, 0);
        }
    }

    public void setCallback(OnCalibrationCloseListener callback) {
        this.callback = callback;
    }

    @Override // android.view.View
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int width = params.width;
        int height = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative, so children are laid out only for exact
        // pixel sizes.
        if (width < 0 || height < 0) {
            return;
        }
        float w = width;
        float h = height;
        // All vertical measures derive from h. For h = 500, the image starts at 50 and is 200
        // high, remain is 200, the close button is a 100 px square at x = w − 100, and the tips
        // are 60 and 140 high.
        float leftMargin = 0.1f * h;
        float imgH = 0.4f * h;
        float remain = (h - (2.0f * leftMargin)) - imgH;
        float f = 0.2f * h;
        // The first tip takes 30% of the space below the image, the second the rest
        float tipH = 0.3f * remain;
        ViewFactory.setFrame(w - f, 0.0f, f, f, this.closeButton);
        ViewFactory.setFrame(0.0f, leftMargin, w, imgH, this.topImage);
        float y = leftMargin + imgH;
        ViewFactory.setFrame(0.0f, y, w, tipH, this.tipView1);
        ViewFactory.setFrame(0.0f, y + tipH, w, remain - tipH, this.tipView2);
        // Both tips use 65% of the first tip's height (39 px in the example), so text in the
        // taller second box is not larger.
        this.tipView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipH * 0.65f);
        this.tipView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipH * 0.65f);
        // The corner radius is 7% of the panel height.
        UiUtils.setRoundBackground(-587202560, 1, -6710887, h * 0.07f, this.rootView);
        // Horizontal padding is half the first tip's height, 30 px for h = 500.
        int pad = (int) (tipH / 2.0f);
        this.tipView1.setPadding(pad, 0, pad, 0);
        this.tipView2.setPadding(pad, 0, pad, 0);
    }
}
