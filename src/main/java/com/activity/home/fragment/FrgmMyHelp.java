/*
 * Help screen fragment showing a title bar and two white rounded cards, one for video help and one
 * for photo help, each with an icon, a label and two image buttons. layoutViews sizes everything
 * from the width (the title bar uses the longer side), stores the derived sizes in fields, and
 * ends by calling refreshText to fill the labels. A single click listener handles all four buttons
 * and both labels. The video buttons choose between a web video and a bundled player from the
 * localized help_language string, while the photo buttons start ActHelp with help type 0 or 1.
 */
package com.activity.home.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.basic.FrgmBasic;
import com.activity.other.ActHelp;
import com.activity.other.ActPlayerHelp;
import com.almeDor.lxImg;
import com.mjx.deercgo.R;

import java.util.Locale;

import unnamed.IconSpan;
import unnamed.UiUtils;
import unnamed.ViewFactory;

public class FrgmMyHelp extends FrgmBasic {
    //日志TAG
    public static final String TAG = "FrgmHelp";

    //控件
    public TextView                titleView = null;
    /**
     * Created with an empty click handler and hidden right away, so it only takes up layout space.
     */
    public lxImg backButton = null;
    public FrameLayout videoLayout = null;
    public ImageView videoIcon = null;
    public TextView videoLabel = null;
    public lxImg videoPlayLarge = null;
    public lxImg videoPlaySmall = null;
    public FrameLayout photoLayout = null;
    public ImageView photoIcon = null;
    public TextView photoLabel = null;
    public lxImg photoPlayLarge = null;
    public lxImg photoPlaySmall = null;

    //控制变量
    public float                   viewWidth = 0f;
    public float                   viewHeight = 0f;

    public float                   cellSize = 0f;
    public float                   contentWidth = 0f;

    public float                   iconSize = 0f;
    public float                   iconMargin = 0f;
    public float                   inset = 0f;

    /**
     * Appends a " *1" marker to the text and replaces it with a square bitmap whose side is half
     * of viewWidth; for example, "Help" becomes "Help *1", with the span at 5 to 7. Because
     * indexOf finds the first "*1", the text itself must not contain that sequence. When iconId is
     * 0, the plain text is set instead.
     */
    public void setTextWithIcon(final TextView tv,
                                final String text, final int iconId,
                                final float viewWidth/*为视图多少宽度留出位置*/) {
        if ( tv == null ) return;
        if ( iconId != 0 ) {
            final String tmp = String.format(Locale.ENGLISH, "%s *1", text);
            Spannable span = new SpannableStringBuilder( tmp );
            final int tag_pos = tmp.indexOf("*1");
            Bitmap iconBitmap = BitmapFactory.decodeResource(this.getResources(), iconId);
            iconBitmap = IconSpan.scaleBitmap(iconBitmap, (int) (viewWidth * 0.5f), (int) (viewWidth * 0.5f));
            span.setSpan(
                    new IconSpan(activity, iconBitmap, 2),
                    tag_pos, tag_pos+2, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
            tv.setText(span);
        } else {
            tv.setText(text);
        }
    }

    @Override
    public void onCreateViews(final ViewGroup parent) {
        parent.setBackgroundColor( 0xFFF3F6FD );

        this.titleView = ViewFactory.addTextView(activity, parent,
                getString(R.string.homebar_help),
                Color.BLACK, 0, null);
        this.titleView.setBackgroundColor( 0xFFE4ECF9 );

        this.backButton = ViewFactory.addImageButton(activity,parent,false,
                R.mipmap.ctrl_return_nor,R.mipmap.ctrl_return_sel,new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        this.backButton.setVisibility(View.GONE);

        // Each card is a FrameLayout; its icon, label and buttons are added to the card rather
        // than to the parent, so the frames set in layoutViews are relative to the card.
        videoLayout = ViewFactory.addFrameLayout( activity, parent, Color.WHITE );
        videoIcon = ViewFactory.addImageView( activity, videoLayout, R.mipmap.help_video_ic, true );
        // Created with null text, which refreshText fills once layoutViews has run.
        videoLabel = ViewFactory.addTextView(activity, videoLayout,
                null, Color.BLACK, 0, this.clickListener);

        photoLayout = ViewFactory.addFrameLayout( activity, parent, Color.WHITE );
        photoIcon = ViewFactory.addImageView( activity, photoLayout, R.mipmap.help_photo_ic, true );
        photoLabel = ViewFactory.addTextView(activity, photoLayout,
                null, Color.BLACK, 0, this.clickListener);

        videoPlayLarge = ViewFactory.addImageButton(activity,videoLayout,false,
                R.mipmap.help_d40_nor,R.mipmap.help_d40_sel,this.clickListener);
        videoPlaySmall = ViewFactory.addImageButton(activity,videoLayout,false,
                R.mipmap.help_d20_nor,R.mipmap.help_d20_sel,this.clickListener);
        photoPlayLarge = ViewFactory.addImageButton(activity,photoLayout,false,
                R.mipmap.help_d40_nor,R.mipmap.help_d40_sel,this.clickListener);
        photoPlaySmall = ViewFactory.addImageButton(activity,photoLayout,false,
                R.mipmap.help_d20_nor,R.mipmap.help_d20_sel,this.clickListener);


    }

    @Override
    public void layoutViews(final float w, final float h) {
        viewWidth = w;
        viewHeight = h;

        // The bar height follows the longer side, so it stays the same when the screen rotates;
        // with w = 1000 and h = 2000, h_bar = 120, contentWidth = 875, cellSize = 262.5, iconSize
        // ≈ 65.6 and inset = 52.5.
        final float h_bar = Math.max(w, h) * 0.06f;
        contentWidth = w * 0.875f;

        cellSize = contentWidth * 0.3f;
        iconSize = cellSize * 0.25f;
        iconMargin = iconSize * 0.5f;
        inset = cellSize * 0.2f;

        titleView.setTextSize( TypedValue.COMPLEX_UNIT_PX, h_bar * 0.4f );
        ViewFactory.setFrame(0f, 0f, w, h_bar, titleView);
        ViewFactory.setFrame(0f, 0f, h_bar, h_bar, backButton);

        // Cards are centred horizontally with a top margin equal to the side margin; in the
        // example the video card is at y = 182.5 and the photo card, one cell plus half an inset
        // lower, at y = 471.25.
        ViewFactory.setFrame((w-contentWidth)/2f, h_bar + (w-contentWidth)/2f, contentWidth, cellSize, videoLayout);
        ViewFactory.setFrame((w-contentWidth)/2f, h_bar + (w-contentWidth)/2f + (cellSize + inset*0.5f),
                contentWidth, cellSize, photoLayout);

        ViewFactory.setFrame(0f, 0f, cellSize, cellSize, videoIcon);
        ViewFactory.setFrame(0f, 0f, cellSize, cellSize, photoIcon);

        final float size = iconSize * 1.5f;

        float x;
        float y;

        // Buttons keep a width-to-height ratio of about 1.665; in the example they are about 164 x
        // 98.
        float width = size * 1.66515f;
        float height = size;

        // The label starts one inset before the icon cell ends, so it overlaps the icon's right
        // edge; it is vertically centred together with the button row beneath it (y ≈ 49 in the
        // example).
        x = cellSize - inset;
        y = (cellSize-iconSize-size)/2f;
        ViewFactory.setFrame(x, y, contentWidth-cellSize, iconSize, videoLabel);

        // The two buttons sit left and right of the midpoint of the area to the right of the icon,
        // separated by a gap of 0.2 x width; in the example the midpoint is 516.25, the large
        // button starts near 336 and the small one near 533.
        x=cellSize - inset + (contentWidth-cellSize)/2f - width * 1.1f;
        y+=iconSize;
        ViewFactory.setFrame(x, y, width, height, videoPlayLarge);
        x=cellSize - inset + (contentWidth-cellSize)/2f + width * 0.1f;
        ViewFactory.setFrame(x, y, width, height, videoPlaySmall);

        // The photo card repeats the video card's geometry because both cards have the same size.
        x = cellSize - inset;
        y = (cellSize-iconSize-size)/2f;
        ViewFactory.setFrame(x, y, contentWidth-cellSize, iconSize, photoLabel);

        x = cellSize - inset + (contentWidth-cellSize)/2f - width * 1.1f;
        y+=iconSize;
        ViewFactory.setFrame(x, y, width, height, photoPlayLarge);
        x = cellSize - inset + (contentWidth-cellSize)/2f + width * 0.1f;
        ViewFactory.setFrame(x, y, width, height, photoPlaySmall);

        videoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.56f);
        photoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.56f);
        UiUtils.setRoundBackground( Color.WHITE, 0, 0, inset * 0.5f, videoLayout );
        UiUtils.setRoundBackground( Color.WHITE, 0, 0, inset * 0.5f, photoLayout );

        // Labels are filled only here and in later refreshText calls, since they were created
        // empty.
        this.refreshText( );
    }

    @Override
    public void refreshText() {
        titleView.setText(getString(R.string.homebar_help));
        // Reading the activity's strings makes the labels follow the activity's current locale.
        videoLabel.setText(activity.getString(R.string.ActMyHelp_video_btn));
        photoLabel.setText(activity.getString(R.string.ActMyHelp_photo_btn));
    }

    /**
     * 打开视频播放Activity
     */
    public final void openPlayerActivity(final int playRid) {
        // ActPlayerHelp reads the raw resource ID under "PlayRidKey".
        Bundle bundle = new Bundle();
        bundle.putInt("PlayRidKey", playRid);
        UiUtils.startActivity( FrgmMyHelp.this.activity, ActPlayerHelp.class, bundle );
    }

    /**
     * This field initializer runs when the fragment is constructed, so the listener already exists
     * when onCreateViews passes it to the labels and buttons; clicks on the labels match no branch
     * and do nothing.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if ( view == videoPlayLarge ) {
                // help_language is a localized resource: "zh" plays the bundled video in
                // ActPlayerHelp, "ja" and all other values except "de" get their own links, and
                // "de" keeps the default link.
                String language = getString(R.string.help_language);
                String url = "https://youtu.be/VIDEO_ID_DEFAULT";
                if ( language.equals( "zh" ) ) {
                    url = null;
                } else if ( language.equals( "ja" ) ) {
                    url = "https://youtu.be/VIDEO_ID_JA";
                } else if ( !language.equals( "de" ) ) {
                    url = "https://youtu.be/VIDEO_ID_OTHER";
                }
                if ( url == null ) {
                    openPlayerActivity( R.raw.help_zh_video );
                } else {
                    UiUtils.openUrl( FrgmMyHelp.this.activity, url );
                }
            } else if ( view == videoPlaySmall ) {
                // Same choice as for the large button, so both video buttons open the same target.
                String language = getString(R.string.help_language);
                String url = "https://youtu.be/VIDEO_ID_DEFAULT";
                if ( language.equals( "zh" ) ) {
                    url = null;
                } else if ( language.equals( "ja" ) ) {
                    url = "https://youtu.be/VIDEO_ID_JA";
                } else if ( !language.equals( "de" ) ) {
                    url = "https://youtu.be/VIDEO_ID_OTHER";
                }
                if ( url == null ) {
                    openPlayerActivity( R.raw.help_zh_video );
                } else {
                    UiUtils.openUrl( FrgmMyHelp.this.activity, url );
                }
            } else if ( view == photoPlayLarge ) {
                Bundle bundle = new Bundle();
                // The two photo buttons differ only in the eHelpTypeKey value (0 here, 1 for the
                // small button), which ActHelp reads.
                bundle.putInt("eHelpTypeKey", 0);
                UiUtils.startActivity( FrgmMyHelp.this.activity, ActHelp.class, bundle );
            } else if ( view == photoPlaySmall ) {
                Bundle bundle = new Bundle();
                bundle.putInt("eHelpTypeKey", 1);
                UiUtils.startActivity( FrgmMyHelp.this.activity, ActHelp.class, bundle );
            }
        }
    };
}
