/*
 * Implements a vertical press slider with two states. Collapsed, it is a thin two-colour bar with
 * a small white handle. The first touch widens it, and later touches push the handle up or down
 * while reporting Down and Up to SliderListener. onTouchEvent turns the touch position into a
 * value of -1, 0 or 1. setValue moves the handle for that value, and setFrame recomputes all
 * geometry from the size stored by setLayoutParams. On every release, FrameHandler gets a delayed
 * MSG_HIDE that collapses the slider; a new touch cancels it.
 */
package com.almeDor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mjx.deercgo.R;

import java.lang.ref.WeakReference;

import unnamed.UiUtils;
import unnamed.ViewFactory;

public class lxPtzSlider extends FrameLayout  {

   public static final String TAG = "lxPtzSlider";

   public enum SliderAction
   {
      Down,
      Up;

      /**
       * Returns a new array on each call, in declaration order.
       */
      public static SliderAction[] allItems()
      {
         return new SliderAction[]
            {
               Down,
               Up
            };
      }
   }

   public interface SliderListener
   {
      void onEvent(lxPtzSlider view, SliderAction action);
   }

   /**
    * The message code for the delayed collapse; it is the only code FrameHandler acts on.
    */
   public static final int MSG_HIDE = 21845;

   public Context context = null;

   public FrameLayout upperFrame  = null;
   public FrameLayout lowerFrame  = null;
   public FrameLayout handle      = null;
   public ImageView    upArrow    = null;
   public ImageView    downArrow  = null;

   public SliderListener listener = null;

   public float width = 0;
   public float height = 0;
   public boolean expanded = false;
   public float barWidth = 0;
   public float barHeight = 0;
   public float handleWidth = 0;
   public float handleHeight = 0;
   public float arrowSize = 0;
   public boolean enabled = true;
   public float unusedX = 0;
   public float unusedY = 0;
   public int value = 0;
   private boolean downReported = false;
   /**
    * Starts outside -1, 0 and 1, so the first setValue always positions the handle.
    */
   public int lastValue = -100;

   public final FrameHandler frameHandler = new FrameHandler(this);

   /**
    * Holds the slider weakly, so a pending collapse message does not keep a removed view alive. If
    * the slider has been collected, the message is dropped.
    */
   public static class FrameHandler extends Handler
   {
      public WeakReference<lxPtzSlider> sliderRef = null;
      public FrameHandler(lxPtzSlider view) {
         sliderRef = new WeakReference<>(view);
      }

      @Override
      public void handleMessage(@NonNull Message msg) {
         super.handleMessage(msg);
         lxPtzSlider slider = sliderRef.get();
         if (slider == null
            || msg == null) {
            return;
         }
         switch (msg.what) {
            case MSG_HIDE:
               applyFrame(slider, false);
               break;
            default:
               break;
         }
      }
   }

   /**
    * Static entry point that FrameHandler uses to reach setFrame.
    */
   public static void applyFrame(lxPtzSlider view, boolean isExpand) {
      view.setFrame(isExpand);
   }

   public float getPercent() {
      // Maps value -1, 0 and 1 to 0, 0.5 and 1.
      return value == 0 ? 0.5f : value > 0 ? 1 : 0;
   }

   public lxPtzSlider(@NonNull Context context) {
      super(context);
      init(context);
   }

   public lxPtzSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   public lxPtzSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init(context);
   }

   public final void init( Context context ) {
      this.context = context;
      upperFrame   = ViewFactory.addFrameLayout(this.context, this, 0xff3eb2db);
      lowerFrame   = ViewFactory.addFrameLayout(this.context, this, 0xff8cc63f);
      handle       = ViewFactory.addFrameLayout(this.context, this, 0xffffffff);
      upArrow      = ViewFactory.addImageView(this.context, this,  R.mipmap.ptz_slider_pt,  true);
      downArrow    = ViewFactory.addImageView(this.context, this,  R.mipmap.ptz_slider_pt,  true);
      downArrow.setRotation(180);
   }

   public boolean isEnable() {
      return enabled;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      super.onTouchEvent(event);
      if (!enabled) {
         // Returning false while disabled means the rest of the gesture is not delivered here.
         return false;
      }
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            frameHandler.removeMessages(MSG_HIDE);
            // Sampled before expanding, so the touch that expands a collapsed slider reports
            // nothing and its moves are ignored.
            downReported = expanded;
            if (!expanded) {
               setFrame(true);
            } else {
               // A touch in the lower half gives -1, and one in the upper half gives +1.
               setValue(event.getY() > height / 2 ? -1 : 1);
               if (listener != null) {
                  listener.onEvent(lxPtzSlider.this, SliderAction.Down);
               }
            }
            break;
         case MotionEvent.ACTION_CANCEL:
         case MotionEvent.ACTION_UP:
            // Up is reported only when this touch reported Down.
            frameHandler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
            if (downReported) {
               if (listener != null) {
                  listener.onEvent(lxPtzSlider.this, SliderAction.Up);
               }
            }
            // Releasing or cancelling always puts the handle back in the centre.
            setValue(0);
            break;
         case MotionEvent.ACTION_MOVE:
            if (downReported) {
               setValue( event.getY() > height / 2 ? -1 : 1 );
            }
            break;
      }
      return true;
   }

   public void setEnable(boolean enable) {
      enabled = enable;
      // Dims the slider to 30% opacity; touches are ignored while disabled.
      setAlpha(enabled ? 1 : 0.3f);
   }

   @Override
   public void setLayoutParams(ViewGroup.LayoutParams params) {
      super.setLayoutParams(params);
      // Negative sizes such as MATCH_PARENT or WRAP_CONTENT are not stored, so setFrame keeps the
      // last positive size.
      if (params.width < 0 || params.height < 0) {
         return;
      }
      width = params.width;
      height = params.height;
      setFrame(expanded);
   }

   private void setFrame( boolean isExp ) {
      if (width <= 0 || height <= 0) {
         return;
      }
      expanded = isExp;
      // For width 100 and height 400, expanded: the bar is 60 wide, the handle 90×28, each bar
      // half 164 tall, leaving a 72-pixel gap in the middle for the handle, and the arrows 60
      // tall. Collapsed, the bar narrows to 14 and the handle to 40.
      barWidth = width * (expanded ? 0.6f : 0.14f);
      handleWidth = width * (expanded ? 0.9f : 0.4f);
      barHeight = height * 0.41f;
      handleHeight = height * 0.07f;
      arrowSize = width * 0.6f;

      ViewFactory.setFrame((this.width - barWidth) / 2, 0, barWidth, barHeight, upperFrame);
      ViewFactory.setFrame((this.width - barWidth) / 2, this.height - barHeight, barWidth, barHeight, lowerFrame);
      ViewFactory.setFrame((this.width - handleWidth) / 2, (this.height - handleHeight) / 2, handleWidth, handleHeight, handle);
      ViewFactory.setFrame(((this.width - barWidth) / 2), 0, barWidth, arrowSize, upArrow);
      ViewFactory.setFrame(((this.width - barWidth) / 2), this.height - arrowSize, barWidth, arrowSize, downArrow);
      float circl = barWidth / 2;
      float padd = handleHeight * 0.27f;
      // The radius is half the bar width. The first four radii are set for the upper bar and the
      // last four for the lower bar.
      UiUtils.setRoundBackground(0xff3eb2db, 0, 0, new float[]{ circl, circl, circl, circl, 0,    0,    0,    0    }, upperFrame);
      UiUtils.setRoundBackground(0xff8cc63f, 0, 0, new float[]{ 0,    0,    0,    0,    circl, circl, circl, circl }, lowerFrame);
      UiUtils.setRoundBackground(0xffffffff, 0, 0, padd, handle);

      setValue(0);
   }

   public void setValue(int val) {
      // For example, with handleHeight 28 a value of +1 lifts the handle 42 pixels and -1 lowers
      // it 42 pixels.
      float move = val == 0 ? 0 : (val > 0 ? -handleHeight : handleHeight) * 1.5f;
      value = val;
      if (lastValue != value) {
         lastValue = value;
         ViewFactory.setFrame((width - handleWidth) / 2, (height - handleHeight) / 2 + move, handleWidth, handleHeight, handle);
      }
   }
}
