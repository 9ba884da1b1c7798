/*
 * Shows the phone's saved photos and videos as a sectioned grid grouped by date, with photo and
 * video tabs, an SD-card source toggle, a multi-select mode for sharing and deleting, and a
 * battery offer button. onCreateViews builds the views, then calls selectTab(0),
 * setEditMode(false) and reload(). reload scans three app directories on a background thread
 * through loadAllFolders, scanFolder, parseDateFromName and findAlbumByName into the shared items
 * list, then hands it to the adapter on the UI thread. Device folders arrive through
 * onTracksUpdated, and each adapter refresh filters by the SD button's selection and curTab. The
 * PlayerManager listeners are set in onResume and when the fragment is shown, and cleared in
 * onPause and when it is hidden.
 */
package com.activity.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activity.album.apt.lxHfvAdapter;
import com.activity.basic.FrgmBasic;
import com.activity.home.lgphotoview.ActPhoto;
import com.lxProLib.lxAVPlayer;
import com.almeDor.lxFreeActionView;
import com.almeDor.lxImg;
import com.almeDor.lxLineBtn;
import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.mjx.deercgo.R;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.CardFolder;
import unnamed.CameraDevice;
import unnamed.FileUtils;
import unnamed.AppLog;
import unnamed.MediaFile;
import unnamed.PlayerManager;
import unnamed.UiUtils;
import unnamed.ViewFactory;

public class FrgmAlbum extends FrgmBasic implements
        View.OnClickListener,
        com.almeDor.ActionListener,
        lxHfvAdapter.OnItemClickListener, lxHfvAdapter.OnDataChangeListener,
        PlayerManager.TracksListener, PlayerManager.StateListener
{
    /**
     * onActivityResult branches on REQUEST_PLAY, which removes the paths the viewer returns under
     * "DelPaths", and on REQUEST_SHARE, which leaves edit mode.
     */
    public static final int REQUEST_PLAY = 3000;
    public static final int REQUEST_SHARE = 3001;
    public static final int REQUEST_EXTRA = 4001;

    public static final String TAG = "FrgmAlbum";

    public ViewGroup topBar = null;
    public ViewGroup bottomBar = null;
    public lxImg backBtn;
    public lxImg sdCardBtn;
    public lxImg modeBtn;
    public lxLineBtn photoTab;
    public lxLineBtn videoTab;
    public lxImg shareBtn;
    public lxImg deleteBtn;
    public lxImg selectAllBtn;
    public lxImg freeBatteryBtn = null;

    /**
     * Stays true until setSdSelected gets a successful SD file-list request. onCreateViews and
     * onHiddenChanged(false) set it back to true, so the next SD selection requests the list
     * again.
     */
    public boolean firstLoad = true;
    public RecyclerView recyclerView = null;
    public lxHfvAdapter adapter = null;
    /**
     * Local folder list. loadAllFolders clears and refills it on the background thread, and the
     * UI-thread step of reload passes it to the adapter.
     */
    public final List<CardFolder> items = new ArrayList<>();

    public lxFreeActionView freeActionView = null;
    public ImageView emptyImage;

    public PlayerManager manager = PlayerManager.getInstance();
    /**
     * Set from mode in onCreateViews. When true, the fragment uses light colours and hides the
     * back button; when false, it uses dark colours and shows the back button.
     */
    public boolean isRoot = true;
    public ViewGroup rootGroup = null;
    /**
     * Set by layoutViews to the button height. In edit mode it becomes the grid's bottom padding,
     * so the last row can scroll clear of bottomBar.
     */
    public float bottomPadding = 0;
    /**
     * Starts at -1 so that the first selectTab(0) is not skipped by its equal-tab check.
     */
    public int curTab = -1;

    @Override
    public void onCreateViews(ViewGroup viewGroup)
    {
        isRoot = (mode == 0);
        firstLoad = true;
        rootGroup = viewGroup;
        //上方工具条
        {
            topBar = ViewFactory.addFrameLayout(activity, viewGroup, 0);

            //读取本地图片显示
            recyclerView = new RecyclerView(activity);
            // Children are added in this order so that bottomBar, emptyImage and the views added
            // later are drawn on top of the grid.
            viewGroup.addView(recyclerView);

            adapter = new lxHfvAdapter(activity, recyclerView, isRoot ? 4 : 6, 0.0f,
                    isRoot ? 0xFF333333 : 0xFFFFFFFF, this, this);
            recyclerView.setHasFixedSize(true);
            // The span count comes from the adapter, and the sectioned lookup makes each section
            // header take a full row.
            GridLayoutManager layout = new GridLayoutManager(activity, adapter.getSpanCount());
            layout.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, layout));

            recyclerView.setLayoutManager(layout);
            recyclerView.setAdapter(adapter);

            bottomBar = ViewFactory.addFrameLayout(activity, viewGroup, 0);

            emptyImage = ViewFactory.addImageView(activity, viewGroup, R.mipmap.album_empty, true);

            //返回按钮
            backBtn = ViewFactory.addImageButton(activity, topBar, false,
                    isRoot ? R.mipmap.returnbtn_nor : R.mipmap.returnbtn_hig, R.mipmap.returnbtn_sel, this);

            //sd卡按钮
            sdCardBtn = ViewFactory.addImageButton(activity, topBar, false, R.mipmap.albumsdcar_nor,
                    R.mipmap.albumsdcar_sel, this);

            //多选模式
            modeBtn = ViewFactory.addImageButton(activity, topBar, false, R.mipmap.albummoder_nor, R.mipmap.albummoder_sel, this);

            //照片类型
            photoTab = ViewFactory.createLineBtn(activity, topBar, getString(R.string.actalbum_photo), this);
            videoTab = ViewFactory.createLineBtn(activity, topBar, getString(R.string.actalbum_video), this);

            //多选工具条
            shareBtn = ViewFactory.addImageButton(activity, bottomBar, false, R.mipmap.albumshare_nor,
                    R.mipmap.albumshare_sel, this);
            selectAllBtn = ViewFactory.addImageButton(activity, bottomBar, false, R.mipmap.albumallsel_nor,
                    R.mipmap.albumallsel_sel, this);
            deleteBtn = ViewFactory.addImageButton(activity, bottomBar, false, R.mipmap.albumdel_nor,
                    R.mipmap.albumdel_sel, this);
            // A clickable view consumes touches, so taps on the bar do not reach the grid
            // underneath it.
            bottomBar.setClickable(true);
        }

        // The button stays hidden until refreshButtons finds the device connected and SD support
        // reported.
        sdCardBtn.setVisibility(View.GONE);
        freeBatteryBtn = ViewFactory.addImageButton(activity, viewGroup, false, 0, 0, this);
        freeBatteryBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        updateBatteryIcons();

        freeActionView = lxFreeActionView.create(activity, viewGroup, this);
        // This runs before any data is loaded, so the empty image shows and modeBtn is disabled
        // until reload fills the grid. selectTab(0) sets curTab before reload filters by it.
        refreshEmptyState(adapter.getItemCount());
        selectTab(0);
        setEditMode(false);
        reload();
    }

    @Override
    public void reload()
    {
        // Without a load view the method returns before starting the scan, so the grid keeps its
        // old contents.
        final lxLoadView loadView = activity.getLoadView();
        if (loadView == null) return;

        // After 5000 ms only a tip is shown; the scan keeps running, and the UI-thread step hides
        // the view when it finishes.
        loadView.show(getString(R.string.actalbum_loading), 5000L, new lxLoadView.TimeoutListener()
        {
            @Override
            public void onTimeout(lxLoadView _v)
            {
                //加载超时
                UiUtils.showTip(activity, getString(R.string.actalbum_loadtimeout));
            }
        });
        //后台任务加载图片
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                if ((activity == null) || (adapter == null))
                    return;

                loadAllFolders(items);
                //切换到UI线程添加图片
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        final lxLoadView _v = activity.getLoadView();
                        // If the load view is gone by this point, items has already been refilled,
                        // but the adapter is not given the new list.
                        if (_v == null)
                            return;
                        _v.hide();
                        adapter.setLocalFolders(items);
                        // The filter is applied again with the current SD selection and tab,
                        // because setLocalFolders replaces the data it filters.
                        adapter.updateFilter(sdCardBtn.getSel(), curTab);
                        setEditMode(false);
                        refreshEmptyState(adapter.getItemCount());
                    }
                });
            }
        }).start();
    }


    @Override
    public void layoutViews(float width, float height)
    {
        backBtn.setVisibility(isRoot ? View.GONE : View.VISIBLE);
        rootGroup.setBackgroundColor(isRoot ? 0xFFEDEDED : 0xFF1E1F23);

        topBar.setBackgroundColor(isRoot ? 0xFFFFFFFF : 0xFF0E0F11);
        bottomBar.setBackgroundColor(isRoot ? 0xFFFFFFFF : 0xFF0E0F11);

        photoTab.setTextColors(0x80999999, isRoot ? 0xFF333333 : 0xFFffffff);
        videoTab.setTextColors(0x80999999, isRoot ? 0xFF333333 : 0xFFffffff);

        //设置控件大小
        final float btns = Math.max(width, height) * 0.06f;
        final float tabs = Math.min(Math.min(width, height) * 0.20f, btns * 2.5f);
        final float empty_w = (float) (Math.min(width, height) * 0.70f);
        final float empty_h = (float) (0.956f * empty_w);

        // Saved for setEditMode, which pads the grid by this amount while bottomBar is visible.
        bottomPadding = btns;

        //主容器根布局
        ViewFactory.setFrame(0, 0, width, height, freeActionView);
        final float _cutting = Math.min(width, height);

        final float topLeft = 0;

        //上方工具条y坐标
        final float topY = 0;
        final float bottomY = height - btns;

        ViewFactory.setFrame(topLeft, topY, width, btns, topBar);
        ViewFactory.setFrame(topLeft, bottomY, width, btns, bottomBar);

        ViewFactory.setFrame((width - empty_w) / 2, (height - empty_h) / 2, empty_w, empty_h,
                emptyImage);

        //工具条尺寸
        ViewFactory.setFrame(0, 0, btns, btns, backBtn);
        ViewFactory.setFrame(width - btns, 0, btns, btns, modeBtn);
        ViewFactory.setFrame(width - btns * 2.2f, 0, btns, btns, sdCardBtn);

        //中间=分隔线
        float midBtnX = width * 0.5f;
        float midBtnY = 0;
        float midBtnWidth = btns / 3.0f;

        // The tabs sit on either side of a btns/3 gap centred on the screen. With width 1080 and
        // btns 140.4, the gap is 46.8, photoTab starts at x = 300.6 and videoTab at x = 563.4.
        float photoLeftX = midBtnX - midBtnWidth / 2 - tabs;

        ViewFactory.setFrame(photoLeftX, midBtnY, tabs, btns, photoTab);
        ViewFactory.setFrame(midBtnX + midBtnWidth / 2, midBtnY, tabs, btns, videoTab);

        // The width keeps a 458:149 ratio to the bar height; for btns 140.4 that is about 431.6.
        final float actFreeWidth = 458f * btns / 149f;
        // Centres the battery button between the left inset and photoTab. The inset is btns when
        // the back button is shown, otherwise 0. The width is clamped to the space available. In
        // the root layout above, the space is 300.6, which is less than 431.6, so the button is
        // 300.6 wide at x = 0.
        final float actFreeX = (isRoot ? 0 : btns) + ((photoLeftX - (isRoot ? 0 : btns)) - Math.min(photoLeftX - (isRoot ? 0 : btns), actFreeWidth)) * 0.5f;
        final float actFreeY = midBtnY;
        final float actFreeHeight = btns;
        final float actFreeWidth_2 = Math.min(photoLeftX - (isRoot ? 0 : btns), actFreeWidth);

        ViewFactory.setFrame(actFreeX, actFreeY, actFreeWidth_2, actFreeHeight, freeBatteryBtn);

        // Each of the three buttons is btns + m wide, and 3(btns + m) + m = width, which leaves
        // m/2 on each side. For width 1080 and btns 140.4: m = 164.7, each button is 305.1 wide,
        // and they sit at x = 82.35, 387.45 and 692.55.
        float multipartWidth = (width - 3 * btns) / 4;
        ViewFactory.setFrame(multipartWidth * 0.5f, 0, btns + multipartWidth, btns, shareBtn);
        ViewFactory.setFrame(multipartWidth * 0.5f + (btns + multipartWidth), 0, btns + multipartWidth, btns,
                selectAllBtn);
        ViewFactory.setFrame(multipartWidth * 0.5f + (btns + multipartWidth) + (btns + multipartWidth), 0, btns + multipartWidth,
                btns, deleteBtn);

        //RecyclerView尺寸
        ViewFactory.setFrame(0, btns, width, height - btns, recyclerView);

    }

    /**
     * Reads only names whose last dot is at index 17 and joins the first eight characters as
     * yyyy-mm-dd, without checking that they are digits. For example, "12345678_abcdefgh.jpg"
     * gives "1234-56-78". Any other name, or an empty one, gives null.
     */
    public final String parseDateFromName(String name)
    {
        if (TextUtils.isEmpty(name))
            return null;
        int extension_index = name.lastIndexOf(".");
        if ((name.length() > 8) && (extension_index == 17))
        {
            //nnnnnnnn_nnnnnn.ext
            final String y = name.substring(0, 4);
            final String m = name.substring(4, 6);
            final String d = name.substring(6, 8);

            return String.format(Locale.ENGLISH,
                    "%s-%s-%s",
                    y, m, d);
        }
        return null;
    }

    /**
     * Linear search that returns the first folder whose title equals the name, or null for a null
     * or empty name or a null list.
     */
    public final CardFolder findAlbumByName(String name, List<CardFolder> collect)
    {
        if ((name == null) || name.equals("") ||
                (collect == null))
            return null;

        for (CardFolder cc : collect)
        {
            if (name.equals(cc.getTitle()))
                return cc;
        }
        return null;
    }

    /**
     * 遍历文件夹 获取相册集合
     * @param pathName 目录
     * @param def 文件名无日期时使用的相册名
     * @param collect 结果相册集合
     * @param exts 扩展名集合
     * @return 错误代码
     */
    public final int scanFolder(String pathName, String def, List<CardFolder> collect, String... exts)
    {
        // Locks on the fragment, so two scans (for example from overlapping reloads) cannot add to
        // lists at the same time. Returns -1 for bad arguments, -2 if the path is not available,
        // -3 if it is not a directory, -4 if listing fails, and 0 otherwise.
        synchronized (this)
        {
            if (pathName == null || collect == null) return -1; //传参错误
            else if (!(FileUtils.isAvailable(pathName))) return -2; //路径不可用

            File file = new File(pathName);
            if (!file.isDirectory()) return -3; //不是目录

            File[] files = file.listFiles();
            if (files == null) return -4; //读取目录失败

            for (File file1 : files)
            {
                //遍历文件
                if (UiUtils.hasExtension(file1.getName(), exts))
                {
                    //只处理指定的扩展名
                    String t = parseDateFromName(file1.getName());
                    // Files without a parsable date go into the folder named def; if def is empty,
                    // they are skipped.
                    if ((t == null) && (!TextUtils.isEmpty(def)))
                        t = def;
                    if (t == null)
                        continue;

                    // Folders are looked up in the shared collect list, so the same date or
                    // default title found in several directories merges into one folder. Both the
                    // PIC and REC directories use "Album".
                    CardFolder cc = findAlbumByName(t, collect);
                    final boolean createFlag = (cc == null);
                    if (createFlag)
                        cc = new CardFolder(t, null);
                    cc.addFile(new MediaFile(file1.getName(), pathName));
                    // A new folder is appended once its first file is added; existing folders are
                    // already in the list.
                    if ((cc.getFiles().size() > 0) && (createFlag))
                        collect.add(cc);
                }
            }
        }
        return 0;
    }

    public final int loadAllFolders(List<CardFolder> collect)
    {
        if ((collect == null) || (activity == null))
            return -1;
        // The list is cleared first, so a reload replaces the old folders. The error codes from
        // scanFolder are ignored, so a missing directory only adds nothing.
        collect.clear();
        scanFolder(FileUtils.getDirPath(activity, "SkyCam PIC"), "Album", collect,
                "jpg", "jpeg", "png", "mp4", "mov", "avi");
        scanFolder(FileUtils.getDirPath(activity, "SkyCam REC"), "Album", collect,
                "jpg", "jpeg", "png", "mp4", "mov", "avi");
        scanFolder(FileUtils.getDirPath(activity, "SkyCam SD"), "SD Card", collect,
                "jpg", "jpeg", "png", "mp4", "mov", "avi");
        return 0;
    }

    @Override
    public void refreshText()
    {
        super.refreshText();
        if (photoTab != null) photoTab.setText(getString(R.string.actalbum_photo));
        if (videoTab != null) videoTab.setText(getString(R.string.actalbum_video));
    }


    /**
     * Only reads the section title; header taps change nothing.
     */
    @Override
    public void onHeaderClick(lxHfvAdapter adapter, lxHfvAdapter.MyHeaderViewHolder viewHolder, CardFolder group, int sectionIndex) {
        String s = group.getTitle();

    }

    @Override
    public void onItemClick(lxHfvAdapter adapter, lxHfvAdapter.MyItemViewHolder itemViewHolder,
                            CardFolder group, int sectionIndex, MediaFile item, int itemIndex)
    {
        String surSel = group.getTitle();
        String path = item.path;

        // The SD button's selection decides whether a tap follows the transfer logic in
        // onItemAction or the local-file logic.
        if (sdCardBtn.getSel()) {
            //访问SD卡状态下
            onItemAction(adapter, itemViewHolder, group, sectionIndex, item, itemIndex);
        }
        else {
            //访问本地文件
            onLocalItemClick(adapter, itemViewHolder, group, sectionIndex, item, itemIndex);
        }
    }

    public final void onLocalItemClick(lxHfvAdapter adapter, lxHfvAdapter.MyItemViewHolder itemViewHolder,
                            CardFolder group, int sectionIndex, MediaFile item, int itemIndex)
    {
        // In edit mode a tap only toggles selection, and the toolbar is refreshed from the
        // adapter's new selected count.
        if (adapter.isEditMode())
        {
            item.selected = !item.selected;
            adapter.notifyDataSetChanged();
            updateToolbar(adapter.getSelectedCount());
        }
        else
        {
            //访问本地文件
            Bundle bundle = null;
            try
            {
                bundle = new Bundle();
                // The viewer gets the tapped file plus the adapter's whole path list, and
                // REQUEST_PLAY brings its deletions back through onActivityResult. If filling the
                // bundle throws, the error is printed and the viewer still starts with whatever
                // bundle exists.
                bundle.putString("eCurSelItem", item.fullPath);
                bundle.putSerializable("ePathListKey", this.adapter.getPathList());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            UiUtils.startForResult(activity, ActPhoto.class, bundle, REQUEST_PLAY);
        }
    }

    public final void onItemAction(lxHfvAdapter adapter, lxHfvAdapter.MyItemViewHolder itemViewHolder,
                            CardFolder group, int sectionIndex, MediaFile item, int itemIndex)
    {
        if (adapter.isEditMode())
        {
            item.selected = !item.selected;
            adapter.notifyDataSetChanged();
            updateToolbar(adapter.getSelectedCount());
        }
        else
        {
            // transferState 2 opens the viewer like a local file. -1 starts a transfer after the
            // connection and memory checks. 0 sets the state back to -1. Any other value only
            // refreshes the cell.
            final int state = item.transferState;
            if (state == 2)
            {
                //本地文件
                Bundle bundle = null;
                try
                {
                    bundle = new Bundle();
                    bundle.putString("eCurSelItem", item.fullPath);
                    bundle.putSerializable("ePathListKey", this.adapter.getPathList());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                UiUtils.startForResult(activity, ActPhoto.class, bundle, REQUEST_PLAY);
                return;
            }

            //尚未传输
            if (state == -1)
            {
                if (!manager.isConnected())
                {
                    //无连接
                    UiUtils.showTip(activity, getString(R.string.plsConnect));
                    return;
                }

                // A memory state of 1 blocks the transfer and leaves the item at -1.
                if (UiUtils.getMemoryState(activity, 0) == 1)
                {
                    //内存已满
                    UiUtils.showTip(activity, getString(R.string.phoneMemoryIsFull));
                    return;
                }

                //开始传输
                item.transferState = 0;

            }
            else if (state == 0)
            {
                //停止传送
                item.transferState = -1;
            }
            // Only this cell is redrawn; the state change does not notify the whole adapter.
            itemViewHolder.refresh();
        }


    }

    /**
     * Entering edit mode hides the host bar and disables the tabs, back and SD buttons, so the
     * filter cannot change while items are selected. updateToolbar(-1) disables share and delete
     * until something is selected.
     */
    public final void setEditMode(boolean enterEditMode)
    {
        modeBtn.setSel(enterEditMode);
        float v = 0;
        if (listener != null) {
            listener.setBarHidden(enterEditMode);
            v = listener.getBarHeight();
        }

        adapter.setEditMode(enterEditMode);
        photoTab.setIsEnable(!enterEditMode);
        videoTab.setIsEnable(!enterEditMode);

        backBtn.setEnable(!enterEditMode);
        sdCardBtn.setEnable(!enterEditMode);
        updateToolbar(-1);

        bottomBar.setVisibility(enterEditMode ? View.VISIBLE : View.GONE);
        // In edit mode the padding clears bottomBar. Otherwise it uses the host bar height, which
        // stays 0 when there is no listener.
        recyclerView.setPadding(0, 0, 0, (int)(enterEditMode ? bottomPadding : v));

    }

    /**
     * An empty grid shows the placeholder image and disables modeBtn, so edit mode cannot start
     * with nothing to select.
     */
    public final void refreshEmptyState(int itemCount)
    {
        //显示空照片页面
        emptyImage.setVisibility((itemCount < 1) ? View.VISIBLE : View.GONE);
        modeBtn.setEnable(itemCount > 0);
    }

    //刷新界面按钮
    public final void refreshButtons(boolean status)
    {
        final boolean conn = manager.isConnected();
        sdCardBtn.setVisibility(status && conn ? View.VISIBLE : View.GONE);

        //播放模式
        manager.setTransferMode(!isShowing() ? -1 : (photoTab.isSel() ? 0 : 1));
    }

    /**
     * Share and delete need at least one selected item. Select-all is enabled whenever there are
     * items, and it shows as selected when the selected count equals the adapter's current count.
     */
    public final void updateToolbar(int selected)
    {
        final int totalCount = adapter.getTotalCount();

        int images = adapter.getCurrentCount();
        deleteBtn.setEnable(selected > 0);
        shareBtn.setEnable(selected > 0);
        selectAllBtn.setEnable(totalCount > 0);
        selectAllBtn.setSel(selected == images);

        final int selectedVideos = adapter.getTotalCount();
    }

    @Override
    public boolean onBackPressed()
    {
        // Back is consumed only while the free action view is open. The host bar hidden by the
        // freeBatteryBtn click is shown again here.
        if (freeActionView.isActive()) {
            freeActionView.hide();
            if (listener != null) listener.setBarHidden(false);
            return true;
        }

        return false;
    }

    @Override
    public void onPause()
    {
        // Clearing the listeners stops device callbacks from reaching the fragment while it is
        // paused; onResume sets them again.
        manager.tracksListener = null;
        manager.stateListener = null;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // freeBatteryBtn.extra was set by the updateBatteryIcons call in onCreateViews, so the
        // check uses that language code before this method refreshes the icons.
        if (freeActionView != null)
            freeActionView.checkGetFreeBtn(freeBatteryBtn.extra != 0);
        updateBatteryIcons();
        manager.tracksListener = this;
        manager.stateListener = this;

        refreshButtons(manager.supportsSdCard());
        // Resuming starts a connection if there is none, and the grid is refiltered in case the SD
        // state changed while paused.
        if (!manager.isConnected())
            manager.connect();
        adapter.updateFilter(sdCardBtn.getSel(), curTab);
    }

    @Override
    public void onSdkTypeChanged(PlayerManager.SdkType mSdkType)
    {
        //播放器视频类型变化
        refreshButtons(manager.supportsSdCard());
    }

    @Override
    public void onDataChanged(int selected)
    {
        refreshEmptyState(adapter.getItemCount());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLAY)
        {
            // data is null when the viewer returns no intent, and then a null path array is passed
            // to removeDeleted.
            String[] paths = data != null ? data.getStringArrayExtra("DelPaths") : null;
            if (adapter != null)
                adapter.removeDeleted(activity, paths);
        }
        else if (requestCode == REQUEST_SHARE)
        {
            setEditMode(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding clears the SD selection. Showing again rescans local files and resets firstLoad,
        // so the device list is requested again on the next SD selection.
        if (hidden)
        {
            sdCardBtn.setSel(false);
            resetState();
        }
        else
        {
            reload();
            firstLoad = true;
            refreshButtons(manager.supportsSdCard());
        }
        // Both lines give the same result: the listeners are set while shown and null while
        // hidden.
        manager.tracksListener = hidden ? null : this;
        manager.stateListener = !hidden ? this : null;

        //播放模式
        manager.setTransferMode(hidden ? -1 : (photoTab.isSel() ? 0 : 1));
        if (freeActionView != null)
            freeActionView.checkGetFreeBtn(freeBatteryBtn.extra != 0);
        updateBatteryIcons();
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onTracksUpdated(CameraDevice tsdkObj, final List<CardFolder> album) {
        // The list arrives on the device's network thread; the grid is updated on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int count = album.size();
                // SD folders are kept apart from the local ones; updateFilter decides which set
                // appears, using the SD button's selection.
                adapter.setSdFolders(album);
                adapter.updateFilter(sdCardBtn.getSel(), curTab);
            }
        });
    }

    @Override
    public void onStateChange(CameraDevice tsdkObj, CameraDevice.CmdResult state)
    {
        Objects.toString(state);
        // On Dis, an active SD view falls back to local files before the buttons are refreshed, so
        // the grid never stays on device folders.
        if (state == CameraDevice.CmdResult.Dis)
        {
            if (sdCardBtn.getSel())
            {
                sdCardBtn.setSel(false);
                adapter.updateFilter(sdCardBtn.getSel(), curTab);
            }
            refreshButtons(manager.supportsSdCard());
        }else
        if (state == CameraDevice.CmdResult.Ed)
        {
            refreshButtons(manager.supportsSdCard());
        }

    }

    @Override
    public void onPlayerStep(CameraDevice player, lxAVPlayer.Ste step) {

    }

    private void resetState()
    {
    }

    @Override
    public void onClick(View view) {
        // Transfer mode is set to -1 before the host activity finishes.
        if (view == backBtn) {
            if (activity != null) {
                manager.setTransferMode(-1);
                resetState();
                activity.finish();
            }
        }else if (view == sdCardBtn) {
            setSdSelected(!sdCardBtn.getSel());
        }else if (view == modeBtn)
            setEditMode(!modeBtn.getSel());
        else if (view == photoTab)
            selectTab(0);
        else if (view == videoTab)
            selectTab(1);
        else if (view == shareBtn)
            shareSelected();
        else if (view == selectAllBtn)
        {
            // Passing the negation of the current selection makes the button toggle between
            // selecting all and selecting none.
            adapter.selectAll(!selectAllBtn.getSel());
            updateToolbar(adapter.getSelectedCount());
        }
        else if (view == deleteBtn)
        {
            lxPromitView prom = activity.getPromitView();
            if (prom != null)
            {
                prom.showWithTipColor(getString(R.string.promitview_title),
                        getString(R.string.promitview_MakeSureDelFile),
                        getString(R.string.promitview_cancel ),
                        getString(R.string.promitview_determine),
                        0L,
                        new com.almeDor.PromitListener() {
                            @Override
                            public void onShow(lxPromitView _v, TextView tv) {

                            }

                            @Override
                            public void onResult(lxPromitView _v, com.almeDor.PromitResult result) {
                                // Only an Ok result deletes the selected files, hides the prompt,
                                // shows a tip and leaves edit mode; any other result changes
                                // nothing here.
                                if (result == com.almeDor.PromitResult.Ok) {
                                    adapter.deleteSelected(activity);
                                    _v.hide();
                                    UiUtils.showTip(activity, getString(R.string.showMsg_delComplete));
                                    setEditMode(false);
                                }
                            }
                        });
            }
        }
        else if (view == freeBatteryBtn)
        {
            // A return of 1 means the offer view opened, so the host bar is hidden; onBackPressed
            // or onGiftAction shows it again.
            int free = freeActionView.showPrompt(activity.getPromitView(), freeBatteryBtn.extra);
            if (free == 1) {
                if (listener != null) listener.setBarHidden(true);

            }
        }
    }

    //selectedIndex 0为photo屏 1为video屏
    public final void selectTab(int selectedIndex)
    {
        // Choosing the current tab does nothing; curTab starting at -1 lets the first call run.
        if (curTab == selectedIndex)
            return;

        curTab = selectedIndex;
        photoTab.setSel(selectedIndex == 0);
        videoTab.setSel(selectedIndex == 1);
        // The tab index doubles as the transfer mode: 0 for photos and 1 for videos.
        manager.setTransferMode(selectedIndex);

        final boolean isSdSel = sdCardBtn.getSel();
        adapter.updateFilter(sdCardBtn.getSel(), selectedIndex);
    }

    public final void setSdSelected(boolean selected)
    {
        // Any permission result other than 1 leaves the SD selection unchanged.
        if (activity.checkPermissions(true) != 1)
             return;

        CameraDevice.DeviceStatus status = manager.getOptions();
        if (selected)
        {
            if (!status.present)
            {
                //SD卡已经缺失
                UiUtils.showTip(activity, getString(R.string.SdOffLine));
            }
            else
            {
                // The device file list is requested at most once per firstLoad cycle. If the
                // request returns a negative value, a tip is shown and the selection is set to
                // false.
                if (firstLoad) {
                    if (manager.requestFileList(3) < 0) {
                        //SD卡状态错误
                        UiUtils.showTip(activity, getString(R.string.plsConnect));
                        selected = false;
                    }
                    else
                        firstLoad = false;
                }
            }
        }
        sdCardBtn.setSel(selected);
        adapter.updateFilter(sdCardBtn.getSel(), curTab);
    }

    /**
     * An empty selection does nothing. Otherwise curTab chooses image or video sharing, and the
     * REQUEST_SHARE result later leaves edit mode.
     */
    public final void shareSelected()
    {
        //进入分享的图片/视频地址
        List<String> paths = adapter.getSelectedPaths();
        if ((paths == null) || (paths.size() <= 0))
        {

        }else
        if (curTab == 0)
        {
            String title = getString(R.string.AlbumChooserTitle_ShareImg);
            int result = UiUtils.shareImages(activity, paths, title, REQUEST_SHARE);
            AppLog.info(TAG, "onShareFile image: %d,  %d", result, paths.size());
        }else
        if (curTab == 1)
        {
            String title = getString(R.string.AlbumChooserTitle_ShareRec);
            int result = UiUtils.shareVideos(activity, paths, title, REQUEST_SHARE);
            AppLog.info(TAG, "onShareFile image: %d,  %d", result, paths.size());
        }
    }

    @Override
    public void onVisibilityChanged(lxFreeActionView caller, boolean visiblity) {
        // Shows the battery button only while the free action view's limits allow the offer.
        freeBatteryBtn.setVisibility(visiblity ? View.VISIBLE : View.GONE);
    }

    /**
     * Matches the language by prefix. English gets the en images and extra 1, German gets the de
     * images and extra 3, and Japanese gets the jp images and extra 2. Any other language, for
     * example "fr", gets the jp images and extra 0, so checkGetFreeBtn receives false.
     */
    public final void updateBatteryIcons()
    {
        String lang = Locale.getDefault().getLanguage();
        boolean en = !TextUtils.isEmpty(lang) && lang.startsWith(Locale.ENGLISH.getLanguage());
        boolean de = !TextUtils.isEmpty(lang) && lang.startsWith(Locale.GERMAN.getLanguage());
        boolean jp = !TextUtils.isEmpty(lang) && lang.startsWith(Locale.JAPANESE.getLanguage());

        freeBatteryBtn.setImages(false,
                (en ? R.mipmap.freebattery_en_nor :
                        (de ? R.mipmap.freebattery_de_nor : R.mipmap.freebattery_jp_nor)),
                (en ? R.mipmap.freebattery_en_sel :
                        (de ? R.mipmap.freebattery_de_sel : R.mipmap.freebattery_jp_sel)));
        freeBatteryBtn.extra =
                (en ? 1 :
                        (jp ? 2 : (de ? 3 : 0)));
    }

    /**
     * Refund, Drone and Warranty show the host bar again and open an email. Close only shows the
     * bar. Emaile opens an email without touching the bar. The sender argument becomes the chooser
     * title.
     */
    @Override
    public void onGiftAction(lxFreeActionView caller, com.almeDor.GiftAction action, String sender, String receiver, String subject, String content)
    {
        if (action == com.almeDor.GiftAction.Refund) {
            if (listener != null) listener.setBarHidden(false);
            FrgmAlbum.sendEmailVia(activity, receiver, subject, content, sender);
        }else
        if (action == com.almeDor.GiftAction.Drone) {
            if (listener != null) listener.setBarHidden(false);
            FrgmAlbum.sendEmailVia(activity, receiver, subject, content, sender);
        }else
        if (action == com.almeDor.GiftAction.Warranty) {
            if (listener != null) listener.setBarHidden(false);
            FrgmAlbum.sendEmailVia(activity, receiver, subject, content, sender);
        }else
        if (action == com.almeDor.GiftAction.Close) {
            if (listener != null) listener.setBarHidden(false);
        }else
        if (action == com.almeDor.GiftAction.Emaile) {
            FrgmAlbum.sendEmailVia(activity, receiver, subject, content, sender);
        }
    }

    /**
     * Same as sendEmailVia, with "Email" as the chooser title.
     */
    public static int sendEmail(@NonNull Activity activity, String recipient, String subject, String content)
    {
        return FrgmAlbum.sendEmailVia(activity, recipient, subject, content, "Email");
    }

    public static int sendEmailVia(@NonNull Activity activity, String recipient, String subject, String content, String chooseTitle)
    {
        // Returns -1 if the recipient, subject or content is empty, 0 once the chooser has
        // started, and -2 if building or starting the intent throws.
        if (TextUtils.isEmpty(recipient) ||
                TextUtils.isEmpty(subject) ||
                TextUtils.isEmpty(content))
            return -1;

        try {
            // Subject and body are percent-encoded, leaving only the characters -_.!~*'() and
            // alphanumerics as they are, so for example a space becomes %20. The recipient goes
            // into the URI unencoded.
            String uriText =
                    String.format(Locale.ENGLISH,
                            "mailto:%s?subject=%s&body=%s", recipient,
                            Uri.encode(subject, "-_.!~*'()"),
                            Uri.encode(content, "-_.!~*'()"));
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(uriText));
            activity.startActivity(Intent.createChooser(intent, chooseTitle));
            AppLog.info(TAG, "发送邮件: 收件人:%s  主题:%s  内容:%s", recipient, subject, content);
            return 0;
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return -2;
    }
}
