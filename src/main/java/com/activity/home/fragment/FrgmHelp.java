/*
 * Shows a help screen: a translucent title bar with a back button and a version label, above a
 * ViewPager of full-width help images, with dot indicators when there is more than one page.
 * helpMode is read once in onCreateViews to pick the content: 0 loads two gesture pages for the
 * current language, 1 loads a single GPS page, and other values leave the pager empty. The loaders
 * fill pageViews and dotViews, the adapter serves pageViews, and selectDot recolors dotViews on
 * layout and on page change. helpMode therefore has to be set before onCreateViews runs.
 */
package com.activity.home.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.activity.basic.FrgmBasic;
import com.almeDor.lxImg;
import com.mjx.deercgo.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlayerManager;
import unnamed.PrefStore;
import unnamed.ViewFactory;

public class FrgmHelp extends FrgmBasic implements ViewPager.OnPageChangeListener
{
    public static final String TAG = "FrgmHelp";
    
    public ViewPager       pager       = null;
    public TextView        titleText   = null;
    public TextView        versionText = null;
    
    public lxImg           backButton  = null;
    public ImageView       helpImage   = null;
    
    /**
     * Read only in onCreateViews, so a change made later does not alter the loaded pages.
     */
    public int             helpMode    = 0;
    /**
     * The adapter keeps this same list, so it serves whatever the loaders placed in it.
     */
    public final List<View> pageViews  = new ArrayList<>();
    public final List<View> dotViews   = new ArrayList<>();
    
    @Override
    public void onCreateViews(ViewGroup container) {
        int helpResId = getHelpImageRes();
        // The background resource set next replaces this color.
        container.setBackgroundColor(0xFF292C2F);
        container.setBackgroundResource(R.mipmap.help_bg);
        titleText = ViewFactory.addTextView(activity, container, getString(R.string.ActHelp_title), -1, 0, null);
        versionText = ViewFactory.addTextView(activity, container, "v1.0.4(19)  ", -1, 1, null);
        backButton = ViewFactory.addImageButton(activity, container, false, R.mipmap.ctrl_return_nor, R.mipmap.ctrl_return_sel, new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });
        
        container.addView(pager = new ViewPager(activity));
        // Built from getHelpImageRes but hidden just below, in the same frame as the pager.
        helpImage = ViewFactory.addImageView(activity, container, helpResId, true);
        
        titleText.setBackgroundColor(0x80000000);
        helpImage.setVisibility(View.GONE);
        
        if (helpMode == 0) {
            loadHelpPages(container);
        } else if(helpMode == 1) {
            loadHelpImages(container);
        }
        // The adapter is created after the loaders, so it receives the filled list.
        pager.setAdapter(new MyPageAdatpter(pageViews));
        
        pager.addOnPageChangeListener(this);
    }
    
    @Override
    public void layoutViews(float parentW, float parentH) {
        // The title height follows the shorter side. For 1080x1920, titleH is 91.8, spaceH 27.54
        // and helpH 1920-91.8-45.9-27.54 = 1754.76, so the pager ends at 1874.1 and leaves room
        // for the dots below it.
        float titleH = Math.min(parentW, parentH) * 0.085f;
        float spaceH = titleH * 0.3f;
        float helpH = parentH - titleH - titleH * 0.5f - spaceH;
        
        ViewFactory.setFrame(0, 0, parentW, titleH, titleText);
        
        ViewFactory.setFrame(0, 0, titleH, titleH, backButton);
        ViewFactory.setFrame(parentW / 2, 0, parentW / 2, titleH, versionText);
        float topY = spaceH + titleH;
        ViewFactory.setFrame(0, topY, parentW, helpH, helpImage);
        ViewFactory.setFrame(0, topY, parentW, helpH, pager);
        
        versionText.setPadding(0, 0, (int)(titleH * 0.25f), 0);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleH * 0.33f);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleH * 0.4f);
        
        // Dots are 8 px squares with 10 px gaps, centered horizontally 15 px above the bottom. For
        // two dots at width 1080, x starts at (1080-16-10)/2 = 527, the second dot is at 545, and
        // y is 1897.
        if (dotViews.size() > 0) {
            final float dotWidth = 8;
            final float dotSpace = 10;
            float x = (parentW - dotViews.size() * dotWidth - (dotViews.size() - 1) * dotSpace) / 2;
            float y = parentH - dotWidth - 15;
            
            for (View dotView : dotViews) {
                ViewFactory.setFrame(x, y, dotWidth, dotWidth, dotView);
                x += dotWidth + dotSpace;
            }
            
            // Each layout pass highlights the dot of the page that is showing.
            selectDot(pager.getCurrentItem());
        }
    }
    
    @Override
    public void refreshText() { }
    
    /**
     * Picks the image from help_language and the stored eCtrlModeKey, which defaults to 2. Mode 2
     * selects the _2 image and any other mode the _1 image, with English for an unlisted language;
     * "de" with mode 1 gives help_de_1. An empty language leaves res at 0, so help_en_2 is
     * returned.
     */
    public final int getHelpImageRes() {
        PlayerManager.isSupported(activity);
        int ctrlMode= (Integer)PrefStore.get(activity, "eCtrlModeKey", 2);
        String language = getString(R.string.help_language);
        int res = 0;
        if (!TextUtils.isEmpty(language)) {
            if (ctrlMode != 2) {
                if      (language.equals("zh")) res = R.mipmap.help_zh_1;
                else if (language.equals("ja")) res = R.mipmap.help_ja_1;
                else if (language.equals("de")) res = R.mipmap.help_de_1;
                else if (language.equals("ko")) res = R.mipmap.help_ko_1;
                else                            res = R.mipmap.help_en_1;
            }else {
                if (language.equals("zh"))      res = R.mipmap.help_zh_2;
                else if (language.equals("ja")) res = R.mipmap.help_ja_2;
                else if (language.equals("de")) res = R.mipmap.help_de_2;
                else if (language.equals("ko")) res = R.mipmap.help_ko_2;
                else                            res = R.mipmap.help_en_2;
            }
        }
        return (res == 0) ? R.mipmap.help_en_2 : res;
    }
    
    //帮助手势控制
    public final void loadHelpPages(ViewGroup container) {
        PlayerManager.isSupported(activity);
        List<Integer> mPages = new ArrayList<>();
        String language = getString(R.string.help_language);
        // Each language gets its _2 image first and its _1 image second.
        if (language.equals("zh"))      { mPages.add(R.mipmap.help_zh_2); mPages.add(R.mipmap.help_zh_1); }
        else if (language.equals("ja")) { mPages.add(R.mipmap.help_ja_2); mPages.add(R.mipmap.help_ja_1); }
        else if (language.equals("de")) { mPages.add(R.mipmap.help_de_2); mPages.add(R.mipmap.help_de_1); }
        else if (language.equals("ko")) { mPages.add(R.mipmap.help_ko_2); mPages.add(R.mipmap.help_ko_1); }
        else                            { mPages.add(R.mipmap.help_en_2); mPages.add(R.mipmap.help_en_1); }
        
        // Both lists are cleared first, so a repeated call does not append to earlier pages.
        dotViews.clear();
        pageViews.clear();
        
        for (int resId : mPages) {
            View view = LayoutInflater.from(activity).inflate(R.layout.help_item, null);
            ImageView imageView = view.findViewById(R.id.helpImg);
            imageView.setImageResource(resId);
            
            pageViews.add(imageView);
            
            // One dot per page is added to the container, and only when there are at least two
            // pages; here each call adds two.
            if (mPages.size() > 1) {
                dotViews.add(ViewFactory.addFrameLayout(activity, container, Color.TRANSPARENT));
            }
        }
    }
    
    public final void loadHelpImages(ViewGroup container) {
        List<Integer> mImgs = new ArrayList<>();
        String language = getString(R.string.help_language);
        
        // GPS help has one image per language, so no dots are created.
        if      (language.equals("zh")) mImgs.add(R.mipmap.help_gps_zh);
        else if (language.equals("ja")) mImgs.add(R.mipmap.help_gps_ja);
        else if (language.equals("de")) mImgs.add(R.mipmap.help_gps_de);
        else if (language.equals("ko")) mImgs.add(R.mipmap.help_gps_ko);
        else                            mImgs.add(R.mipmap.help_gps_en);
        
        dotViews.clear();
        pageViews.clear();
        
        for (int resId : mImgs) {
            View view = LayoutInflater.from(activity).inflate(R.layout.help_item, null);
            ImageView imageView = view.findViewById(R.id.helpImg);
            imageView.setImageResource(resId);
            
            pageViews.add(imageView);
            if (mImgs.size() > 1) {
                dotViews.add(ViewFactory.addFrameLayout(activity, container, Color.TRANSPARENT));
            }
        }
    }
    
    /**
     * Colors the dot at index red and the rest grey; an index outside the list leaves every dot
     * grey.
     */
    public final void selectDot(int index) {
        for (int i = 0; i < dotViews.size(); i++) {
            int color = (index == i) ? 0xFFFF0000 : 0xFF999999;
            dotViews.get(i).setBackgroundColor(color);
        }
    }
    
    @Override
    public void onPageScrolled(int i, float v, int i1) { }
    
    @Override
    public void onPageSelected(int selIndex) {
        selectDot(selIndex);
    }
    
    @Override
    public void onPageScrollStateChanged(int i) { }
    
    /**
     * Serves the stored page views by position, so a page the pager drops and later asks for again
     * is the same view object, added back.
     */
    public class MyPageAdatpter extends PagerAdapter {
        public List<View> pages = null;
        
        public MyPageAdatpter(List<View> views) {
            this.pages = views;
        }
        
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is the key, which isViewFromObject compares by identity.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }
        
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
        
        @Override
        public int getCount() { return pages.size(); }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) { return (arg0 == arg1); }
        
    }
}
