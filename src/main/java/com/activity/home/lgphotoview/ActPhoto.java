/*
 * Full-screen pager for photos and videos. onCreate reads the start path and a path list from the
 * intent, then builds a ViewPager, a hidden VideoView, a top bar with back and delete buttons, and
 * a prompt overlay, all in code. Each page shows a decoded image or a video frame; tapping the
 * play mark on a video page plays it over the pager, and changing page, pressing back or tapping
 * the video stops it. Each confirmed delete removes the file, appends its path to delPaths and
 * sets the result again, so the caller gets every deletion however the screen closes.
 */
package com.activity.home.lgphotoview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.activity.album.apt.lxHfvAdapter;
import com.almeDor.PromitListener;
import com.almeDor.PromitResult;
import com.almeDor.lxPromitView;
import com.mjx.deercgo.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ViewFactory;

/**
 * 功能：照片/视频浏览。显示 eCurSelItem 指定的文件，可在 ePathListKey 列表中翻页，
 * 删除当前文件；删除的路径以 DelPaths（String[]）返回。
 */
public class ActPhoto extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String CUR_ITEM_KEY = "eCurSelItem";
    public static final String PATH_LIST_KEY = "ePathListKey";
    public static final String DEL_PATHS_KEY = "DelPaths";

    /**
     * The order of paths is the paging order; delPaths grows with each deletion and is never
     * cleared.
     */
    public final List<String> paths = new ArrayList<>();
    public final ArrayList<String> delPaths = new ArrayList<>();

    public FrameLayout rootView = null;
    public ViewPager pager = null;
    public FrameLayout topBar = null;
    public ImageView backButton = null;
    public ImageView deleteButton = null;
    public VideoView videoView = null;
    public lxPromitView promitView = null;
    public PhotoPagerAdapter pagerAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String cur = intent.getStringExtra(CUR_ITEM_KEY);
        Serializable list = intent.getSerializableExtra(PATH_LIST_KEY);
        // Entries that are not Strings are dropped; a missing list leaves paths empty.
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                if (o instanceof String) paths.add((String) o);
            }
        }
        // A start file not in the list is put first. Example: list [a, b] and cur c give [c, a,
        // b], opened at page 0.
        if (cur != null && !paths.contains(cur)) paths.add(0, cur);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The bar height is 6% of the longer screen side, e.g. 1920 px gives 115 px; the buttons
        // reuse it as their square size.
        final int barH = (int) (Math.max(dm.widthPixels, dm.heightPixels) * 0.06f);
        rootView = new FrameLayout(this);
        rootView.setBackgroundColor(0xFF000000);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        rootView.addView(pager, new FrameLayout.LayoutParams(-1, -1));

        videoView = new VideoView(this);
        videoView.setVisibility(View.GONE);
        videoView.setOnClickListener(this);
        rootView.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));

        topBar = new FrameLayout(this);
        topBar.setBackgroundColor(0x800E0F11);
        rootView.addView(topBar, new FrameLayout.LayoutParams(-1, barH));
        backButton = addButton(R.mipmap.returnbtn_hig, barH, Gravity.START);
        deleteButton = addButton(R.mipmap.albumdel_nor, barH, Gravity.END);
        promitView = new lxPromitView(this);
        rootView.addView(promitView);
        ViewFactory.setFrame(0, 0, dm.widthPixels, dm.heightPixels, promitView);
        setContentView(rootView);

        pagerAdapter = new PhotoPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // indexOf gives -1 for a null cur, so max opens page 0.
        pager.setCurrentItem(Math.max(0, paths.indexOf(cur)), false);
    }

    public final ImageView addButton(int res, int size, int gravity) {
        ImageView btn = new ImageView(this);
        btn.setImageResource(res);
        btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btn.setOnClickListener(this);
        topBar.addView(btn, new FrameLayout.LayoutParams(size, size, gravity));
        return btn;
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == deleteButton) {
            // With no paths left there is nothing to delete, so no prompt is shown.
            if (paths.isEmpty()) return;
            promitView.showWithTipColor(getString(R.string.promitview_title),
                    getString(R.string.promitview_MakeSureDelFile),
                    getString(R.string.promitview_cancel),
                    getString(R.string.promitview_determine),
                    0L,
                    new PromitListener() {
                        @Override
                        public void onShow(lxPromitView v, TextView tv) {
                        }

                        @Override
                        public void onResult(lxPromitView v, PromitResult result) {
                            // Only the Ok result hides the prompt here and deletes the current
                            // page's file.
                            if (result == PromitResult.Ok) {
                                v.hide();
                                deleteCurrent();
                            }
                        }
                    });
        } else if (view == videoView) {
            stopVideo();
        } else if (view.getTag() instanceof String) {
            //视频页：点击播放
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath((String) view.getTag());
            videoView.start();
        }
    }

    public final void stopVideo() {
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
    }

    /**
     * 删除当前文件，记入 DelPaths 结果；删完最后一个时关闭
     */
    public final void deleteCurrent() {
        int index = pager.getCurrentItem();
        // The index check guards the page read, since the pager may report a page beyond the list.
        if (index < 0 || index >= paths.size()) return;
        String path = paths.get(index);
        File file = new File(path);
        // A missing file counts as deleted; a failed delete returns with nothing changed.
        if (file.exists() && !file.delete()) return;
        stopVideo();
        paths.remove(index);
        delPaths.add(path);
        // The result carries the whole array of deleted paths each time, so the latest result
        // covers every deletion.
        setResult(RESULT_OK, new Intent().putExtra(DEL_PATHS_KEY, delPaths.toArray(new String[0])));
        // getItemPosition returns POSITION_NONE, so every page is rebuilt and the pager shows the
        // file that moved into the same index, or the new last one.
        pagerAdapter.notifyDataSetChanged();
        if (paths.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a playing video; only a second press leaves the screen.
        if (videoView.getVisibility() == View.VISIBLE) {
            stopVideo();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // Selecting any page stops a video started on another one.
        stopVideo();
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    public class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String path = paths.get(position);
            FrameLayout page = new FrameLayout(ActPhoto.this);
            ImageView imageView = new ImageView(ActPhoto.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
            Bitmap bm;
            if (lxHfvAdapter.isVideo(path)) {
                // FULL_SCREEN_KIND takes a large frame from the video; if that fails the ImageView
                // stays empty but the play mark is still added.
                bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                TextView play = new TextView(ActPhoto.this);
                play.setText("\u25B6");
                play.setTextColor(0xFFFFFFFF);
                play.setTextSize(48);
                // The tag holds the path, so onClick knows which file to play without looking up
                // the position.
                play.setTag(path);
                play.setOnClickListener(ActPhoto.this);
                page.addView(play, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            } else {
                // Photos are decoded without inSampleSize, at their stored resolution.
                bm = BitmapFactory.decodeFile(path);
            }
            imageView.setImageBitmap(bm);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            //删除后重新生成所有页
            return POSITION_NONE;
        }
    }
}
