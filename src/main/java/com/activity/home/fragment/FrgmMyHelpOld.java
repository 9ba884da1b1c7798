/*
 * Builds a help screen with a title bar and two white rounded rows, one leading to a help video
 * and one to a photo help activity. onCreateViews creates the views, then layoutViews sizes
 * everything from the longer screen side and keeps the derived sizes in fields. refreshText,
 * called at the end of layoutViews, sets the localized text, places the two outlined labels under
 * the photo button and appends an arrow icon to both button texts. One shared click listener tells
 * the buttons apart and picks a bundled or online video from the help language string.
 */
package com.activity.home.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class FrgmMyHelpOld extends FrgmBasic {
	public static final String TAG = "FrgmHelp";

	public TextView titleView = null;
	public lxImg backButton = null;

	public FrameLayout videoLayout = null;
	public ImageView videoIcon = null;
	public TextView videoButton = null;

	public FrameLayout photoLayout = null;
	public ImageView photoIcon = null;
	public TextView photoButton = null;
	public TextView photoText1 = null;
	public TextView photoText2 = null;

	/**
	 * viewWidth and viewHeight stay 0 until layoutViews runs, and refreshText reads that as not
	 * laid out yet.
	 */
	public float viewWidth = 0;
	public float viewHeight = 0;
	public float rowHeight = 0;
	public float contentWidth = 0;
	public float iconSize = 0;
	public float textSpacing = 0;
	public float itemMargin = 0;

	@Override
	public void onCreateViews(ViewGroup parent) {
		parent.setBackgroundColor(0xfff3f6fd);

		titleView = ViewFactory.addTextView(activity, parent, getString(R.string.homebar_help), 0xff000000, 0, null);
		titleView.setBackgroundColor(0xffe4ecf9);

		backButton = ViewFactory.addImageButton(activity, parent, false, R.mipmap.ctrl_return_nor, R.mipmap.ctrl_return_sel, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// The back button is created but hidden, so the title bar shows only its text.
		backButton.setVisibility(View.GONE);

		videoLayout = ViewFactory.addFrameLayout(activity, parent, 0xffffffff);
		videoIcon = ViewFactory.addImageView(activity, videoLayout, R.mipmap.help_video_ic, true);
		// clickListener is a field initializer, so it already exists when onCreateViews passes it
		// here.
		videoButton = ViewFactory.addTextView(activity, videoLayout, null, 0xff000000, 0, clickListener);

		photoLayout = ViewFactory.addFrameLayout(activity, parent, 0xffffffff);
		photoIcon = ViewFactory.addImageView(activity, photoLayout, R.mipmap.help_photo_ic, true);
		photoButton = ViewFactory.addTextView(activity, photoLayout, null, 0xff000000, 0, clickListener);
		photoText1 = ViewFactory.addTextView(activity, photoLayout, null, 0xff000000, 0, null);
		photoText2 = ViewFactory.addTextView(activity, photoLayout, null, 0xff000000, 0, null);
	}

	@Override
	public void layoutViews(float w, float h) {
		viewWidth = w;
		viewHeight = h;

		// All sizes scale from the longer side. For 1080x1920 that gives titleHeight 115.2,
		// iconSize 80.64, rowHeight 253.44, contentWidth 964.8, textSpacing 40.32 and itemMargin
		// 50.688.
		float base = Math.max(w, h);
		float titleHeight = base * 0.06f;
		iconSize = titleHeight * 0.7f;
		rowHeight = titleHeight * 2.2f;
		contentWidth = w - titleHeight;
		textSpacing = iconSize * 0.5f;
		itemMargin = rowHeight * 0.2f;

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.4f);
		ViewFactory.setFrame(0, 0, w, titleHeight, titleView);
		ViewFactory.setFrame(0, 0, titleHeight, titleHeight, backButton);

		float rowTop = titleHeight * 2;
		ViewFactory.setFrame((w - contentWidth) / 2, rowTop, contentWidth, rowHeight, videoLayout);
		// The photo row starts one row height plus half a margin below the video row: 230.4, then
		// 509.184 in the example.
		ViewFactory.setFrame((w - contentWidth) / 2, rowTop + (itemMargin * 0.5f + rowHeight), contentWidth, rowHeight, photoLayout);

		ViewFactory.setFrame(0, 0, rowHeight, rowHeight, videoIcon);
		ViewFactory.setFrame(0, 0, rowHeight, rowHeight, photoIcon);

		// These frames for photoText1 and photoText2 only hold until refreshText, which runs at
		// the end of this method and replaces them with frames sized to their text.
		float textWidth = (w - rowHeight - textSpacing * 0.33f) / 2;
		ViewFactory.setFrame(rowHeight - itemMargin, (rowHeight - iconSize) / 2, contentWidth - rowHeight, iconSize, videoButton);

		// photoY centres the button line plus the label line (iconSize + textSpacing) vertically
		// in the row.
		float photoY = (rowHeight - iconSize - textSpacing) / 2;
		ViewFactory.setFrame(rowHeight - itemMargin, photoY, contentWidth - rowHeight, iconSize, photoButton);
		ViewFactory.setFrame(rowHeight - itemMargin, photoY + textSpacing, textWidth, textSpacing, photoText1);
		ViewFactory.setFrame(rowHeight - itemMargin + textWidth + textSpacing * 0.33f, photoY + textSpacing, textWidth, textSpacing, photoText2);

		videoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.4f);
		photoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.4f);
		photoText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSpacing * 0.6f);
		photoText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSpacing * 0.6f);

		UiUtils.setRoundBackground(0xffffffff, 0, 0, itemMargin * 0.5f, videoLayout);
		UiUtils.setRoundBackground(0xffffffff, 0, 0, itemMargin * 0.5f, photoLayout);

		refreshText();
	}

	@Override
	public void refreshText() {
		titleView.setText(getString(R.string.homebar_help));
		// Before layout only the title is updated, because every derived size is still 0.
		if (viewWidth <= 0 || viewHeight <= 0)
			return;

		float gap1 = textSpacing * 0.66f;

		photoText1.setText(activity.getString(R.string.ActMyHelp_photo_md1));
		photoText2.setText(activity.getString(R.string.ActMyHelp_photo_md2));

		float rowY = rowHeight;
		float langY = iconSize;
		// langX equals photoY + iconSize, so the labels sit right under the photo button. That is
		// 146.88 in the example.
		float langX = (rowY - langY - textSpacing) / 2 + langY;
		float langMaxW = (contentWidth - rowY - (gap1 * 3.0f)) / 2.0f;

		// Each label is its text width plus gap1 padding on both sides, capped so both fit. The
		// cap is about 315.76 in the example.
		float langW1 = Math.min(UiUtils.measureTextWidth(photoText1) + gap1 * 2.0f, langMaxW);
		float langW2 = Math.min(UiUtils.measureTextWidth(photoText2) + gap1 * 2.0f, langMaxW);

		// The labels flank the point rowY - itemMargin + rowX with a gap of gap1. In the example
		// photoText1 ends at about 545.13 and photoText2 starts at about 571.74.
		float rowX = ((contentWidth - rowY) / 2);
		ViewFactory.setFrame(rowY - itemMargin + rowX - gap1 / 2 - langW1, langX, langW1, textSpacing, photoText1);
		ViewFactory.setFrame(rowY - itemMargin + rowX + gap1 / 2, langX, langW2, textSpacing, photoText2);

		UiUtils.setRoundBackground(0, 1, 0xff313131, textSpacing * 0.5f, photoText1);
		UiUtils.setRoundBackground(0, 1, 0xff313131, textSpacing * 0.5f, photoText2);

		setIconText(videoButton, activity.getString(R.string.ActMyHelp_video_btn), R.mipmap.help_itemnext_ic, iconSize);
		setIconText(photoButton, activity.getString(R.string.ActMyHelp_photo_btn), R.mipmap.help_itemnext_ic, iconSize);
	}

	/**
	 * Appends an icon after the text by adding a " *1" placeholder and covering those two
	 * characters with an IconSpan. A null target does nothing, and resId 0 sets plain text.
	 */
	public void setIconText(TextView target, String text, int resId, float iconHeight) {
		if (target == null)
			return;

		if (resId != 0) {
			String raw = String.format(Locale.ENGLISH, "%s *1", text);
			Spannable sb = new SpannableStringBuilder(raw);
			// indexOf finds the first "*1". If the text itself contains one, the icon replaces
			// that occurrence instead of the appended one.
			int start = raw.indexOf("*1");
			int end = start + 2;

			Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
			// The icon is scaled to half the icon height and truncated to int, e.g. 40 px for
			// iconSize 80.64.
			bm = IconSpan.scaleBitmap(bm, (int) (iconHeight * 0.5f), (int) (iconHeight * 0.5f));
			sb.setSpan(new IconSpan(activity, bm, 2), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			target.setText(sb);
		} else target.setText(text);
	}

	public final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The buttons are matched by identity, so only the two views created in onCreateViews
			// trigger an action.
			if (v == videoButton) {
				String langType = getString(R.string.help_language);
				String videoUrl = null;
				// Chinese plays the bundled video, every other language opens an online one
				if (!langType.equals("zh")) {
					if (langType.equals("ja")) videoUrl = "https://youtu.be/O6CCTCUlJzI";
					else if (langType.equals("de")) videoUrl = "https://youtu.be/d2KMP_cU8bw";
					else {
						langType.equals("ko");
						videoUrl = "https://youtu.be/q7PPAWQ7bEs";
					}
				}
				// videoUrl stays null only when the language string is "zh".
				if (videoUrl == null) startPlayerHelp(R.raw.help_zh_video);
				else UiUtils.openUrl(activity, videoUrl);
			} else if (v == photoButton) UiUtils.startActivity(activity, ActHelp.class, null);
		}
	};

	private void startPlayerHelp(int resourceId) {
		Bundle bundle = new Bundle();
		// The raw resource id is passed to ActPlayerHelp in a Bundle under the key "PlayRidKey".
		bundle.putInt("PlayRidKey", resourceId);
		UiUtils.startActivity(activity, ActPlayerHelp.class, bundle);
	}
}
