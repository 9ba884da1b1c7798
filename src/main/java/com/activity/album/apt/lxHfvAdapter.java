/*
 * Feeds a sectioned RecyclerView grid of photos or videos, grouped by CardFolder, from either a
 * local source or an SD card source. Callers fill localFolders or sdFolders through the setters
 * and then call updateFilter, which builds the parallel shownFolders and shownFiles lists that the
 * count, selection, delete and bind methods read. Item cells are built in code, sized from the
 * RecyclerView width and spanCount, and each shows a cached thumbnail plus video, selection and
 * transfer marks. While the SD source is shown, progressTask re-posts itself every 500 ms as long
 * as any shown file is waiting, transferring or due for download. Deleting removes local files
 * from disk and from the lists, or asks PlayerManager to delete the selected files on the SD card.
 */
package com.activity.album.apt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.CameraController;
import unnamed.CardFolder;
import unnamed.MediaFile;
import unnamed.PlayerManager;
import unnamed.UiUtils;

/**
 * 相册适配器：按日期分组（每个 CardFolder 一组）显示本地或 SD 卡的照片/视频
 */
public class lxHfvAdapter extends SectionedRecyclerViewAdapter<lxHfvAdapter.MyHeaderViewHolder,
        lxHfvAdapter.MyItemViewHolder, RecyclerView.ViewHolder> {
    /**
     * Both callbacks pass the adapter, the holder and the section (plus item and index for cells),
     * so the receiver can find the entry in shownFolders and shownFiles without searching.
     */
    public interface OnItemClickListener {
        void onHeaderClick(lxHfvAdapter adapter, MyHeaderViewHolder viewHolder, CardFolder group, int section);

        void onItemClick(lxHfvAdapter adapter, MyItemViewHolder viewHolder, CardFolder group, int section,
                         MediaFile item, int index);
    }

    /**
     * The adapter itself calls this only from updateFilter and selectAll, each time with
     * getSelectedCount over the shown files.
     */
    public interface OnDataChangeListener {
        void onDataChanged(int selected);
    }

    public Context mContext = null;
    public RecyclerView recyclerView = null;
    /**
     * Columns per row; getCellSize divides the available width by it, so it must be positive for
     * sensible cell sizes.
     */
    public int spanCount = 4;
    //格子间距
    public float spacing = 0;
    public int textColor = 0xFF333333;
    public OnItemClickListener clickListener = null;
    public OnDataChangeListener dataListener = null;

    /**
     * Both source lists also serve as their own locks: every read or write of them in this adapter
     * runs inside synchronized on the list.
     */
    public final List<CardFolder> localFolders = new ArrayList<>();
    public final List<CardFolder> sdFolders = new ArrayList<>();
    //当前显示：分组标题 + 每组过滤后的文件
    public final List<CardFolder> shownFolders = new ArrayList<>();
    /**
     * shownFiles.get(i) holds the filtered, sorted files of shownFolders.get(i); updateFilter adds
     * to both lists together, so their sizes and indices always match.
     */
    public final List<List<MediaFile>> shownFiles = new ArrayList<>();
    /**
     * sdSelected and curTab keep the last filter, so removeDeleted can rebuild the same view and
     * progressTask knows whether to keep polling.
     */
    public boolean sdSelected = false;
    public int curTab = 0;
    public boolean editMode = false;

    /**
     * sizeOf is not overridden, so the limit counts entries, not bytes: at most 64 bitmaps, keyed
     * by file path.
     */
    public final LruCache<String, Bitmap> thumbs = new LruCache<>(64);
    /**
     * A Handler made with no Looper argument binds to the looper of the thread that builds the
     * adapter, which is where progressTask and its notifyDataSetChanged calls run.
     */
    public final Handler handler = new Handler();
    //SD 卡下载中（含等待自动下载的照片）时定时刷新进度，结束后再刷新一次
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Once the local source is shown the task ends without notifying or rescheduling.
            if (sdSelected) {
                notifyDataSetChanged();
                // The pending check runs after notifying, so the pass that finds no transfers left
                // still refreshes the cells once before the chain stops.
                if (hasTransfers()) handler.postDelayed(this, 500L);
            }
        }
    };

    public lxHfvAdapter(Context context, RecyclerView recyclerView, int spanCount, float spacing, int textColor,
                        OnItemClickListener clickListener, OnDataChangeListener dataListener) {
        this.mContext = context;
        this.recyclerView = recyclerView;
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.textColor = textColor;
        this.clickListener = clickListener;
        this.dataListener = dataListener;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setLocalFolders(List<CardFolder> folders) {
        copyFolders(folders, localFolders);
    }

    public void setSdFolders(List<CardFolder> folders) {
        copyFolders(folders, sdFolders);
    }

    /**
     * Locks dst first, then src, and copies only the references, so the CardFolder objects and
     * their file lists are shared with the caller; a null src just leaves dst empty.
     */
    private static void copyFolders(List<CardFolder> src, List<CardFolder> dst) {
        synchronized (dst) {
            dst.clear();
            if (src != null) {
                synchronized (src) {
                    dst.addAll(src);
                }
            }
        }
    }

    /**
     * 重新生成显示列表：sdSelected 选择 SD 卡或本地，tab 0 照片 1 视频。
     * 分组按标题（日期）从新到旧，组内按文件名从新到旧，空组不显示。
     */
    public void updateFilter(boolean sdSelected, int tab) {
        this.sdSelected = sdSelected;
        this.curTab = tab;
        shownFolders.clear();
        shownFiles.clear();
        // The source is copied under its lock so the sorting and filtering below run without
        // holding it.
        List<CardFolder> source = sdSelected ? sdFolders : localFolders;
        List<CardFolder> sorted;
        synchronized (source) {
            sorted = new ArrayList<>(source);
        }
        Collections.sort(sorted, new Comparator<CardFolder>() {
            @Override
            public int compare(CardFolder a, CardFolder b) {
                // Descending by title string; String.valueOf turns a null title into "null" rather
                // than throwing. For titles "A" and "B", "A".compareTo("B") is negative, so "B"
                // comes first.
                return String.valueOf(b.getTitle()).compareTo(String.valueOf(a.getTitle()));
            }
        });
        for (CardFolder folder : sorted) {
            List<MediaFile> files = new ArrayList<>();
            // Iterates a copy of the folder's files; the cast requires every entry to be a
            // MediaFile.
            for (Object o : new ArrayList<Object>(folder.getFiles())) {
                MediaFile file = (MediaFile) o;
                // Tab 1 keeps videos, any other tab keeps every non-video file. Example: tab 0 and
                // "a.mp4" gives true == false, so the file is skipped.
                if (isVideo(file.path) == (tab == 1)) files.add(file);
            }
            // A folder with no file for the current tab gets no section at all, not an empty
            // header.
            if (files.isEmpty()) continue;
            Collections.sort(files, new Comparator<MediaFile>() {
                @Override
                public int compare(MediaFile a, MediaFile b) {
                    // Descending by path string, so within a group the greater name is shown
                    // first.
                    return String.valueOf(b.path).compareTo(String.valueOf(a.path));
                }
            });
            shownFolders.add(folder);
            shownFiles.add(files);
        }
        notifyDataSetChanged();
        // Removing before posting keeps a single progressTask chain alive; its first pass runs on
        // the next turn of the looper.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (dataListener != null) dataListener.onDataChanged(getSelectedCount());
    }

    public static boolean isVideo(String name) {
        return UiUtils.hasExtension(name, "mp4", "mov", "avi");
    }

    /**
     * States 0 and 1 are the ones refresh labels as waiting ("...") and as a percentage;
     * needsDownload also counts, so polling continues for files queued for download.
     */
    public final boolean hasTransfers() {
        for (List<MediaFile> files : shownFiles) {
            for (MediaFile file : files) {
                if (file.transferState == 0 || file.transferState == 1 || file.needsDownload()) return true;
            }
        }
        return false;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 退出编辑模式时清除所有选择
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            for (List<MediaFile> files : shownFiles) {
                for (MediaFile file : files) file.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts only shown files; a file hidden by the tab filter keeps its selected flag but is not
     * counted.
     */
    public int getSelectedCount() {
        int count = 0;
        for (List<MediaFile> files : shownFiles) {
            for (MediaFile file : files) {
                if (file.selected) count++;
            }
        }
        return count;
    }

    /**
     * 当前来源（本地或 SD 卡）照片和视频的总数
     */
    public int getTotalCount() {
        // Counts every file of the current source regardless of tab or extension, unlike
        // getCurrentCount, which counts only the filtered files.
        int count = 0;
        List<CardFolder> source = sdSelected ? sdFolders : localFolders;
        synchronized (source) {
            for (CardFolder folder : source) count += folder.getFiles().size();
        }
        return count;
    }

    /**
     * 当前显示（过滤后）的文件数
     */
    public int getCurrentCount() {
        int count = 0;
        for (List<MediaFile> files : shownFiles) count += files.size();
        return count;
    }

    public void selectAll(boolean selected) {
        for (List<MediaFile> files : shownFiles) {
            for (MediaFile file : files) file.selected = selected;
        }
        notifyDataSetChanged();
        if (dataListener != null) dataListener.onDataChanged(getSelectedCount());
    }

    /**
     * Returns the fullPath of selected shown files in display order: groups newest title first,
     * files by descending path.
     */
    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        for (List<MediaFile> files : shownFiles) {
            for (MediaFile file : files) {
                if (file.selected) paths.add(file.fullPath);
            }
        }
        return paths;
    }

    /**
     * 当前显示中已在手机上的文件路径（本地文件，或已下载的 SD 卡文件）
     */
    public Serializable getPathList() {
        // In the SD view only files with transferState 2 are included; the local view takes every
        // shown file. The ArrayList is returned as Serializable, the form ActPhoto reads from its
        // path-list extra.
        ArrayList<String> paths = new ArrayList<>();
        for (List<MediaFile> files : shownFiles) {
            for (MediaFile file : files) {
                if (!sdSelected || file.transferState == 2) paths.add(file.fullPath);
            }
        }
        return paths;
    }

    /**
     * 删除选中的文件：SD 卡视图删除设备卡上的文件（deletefile_res 后列表重新读取），
     * 否则删除手机上的文件，并从列表中移除
     */
    public void deleteSelected(Activity activity) {
        // In the SD view one delete request goes out per selected file, photo type when
        // getPhotoFlag() is 1 and video type otherwise; the lists are not changed here.
        if (sdSelected) {
            for (List<MediaFile> files : shownFiles) {
                for (MediaFile file : files) {
                    if (file.selected) PlayerManager.getInstance().deleteFile(file.name, file.getPhotoFlag() == 1
                            ? CameraController.FILE_TYPE_SD_PHOTO : CameraController.FILE_TYPE_SD_VIDEO);
                }
            }
            return;
        }
        List<String> paths = getSelectedPaths();
        List<String> deleted = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            // A path that no longer exists counts as deleted; one whose delete fails is skipped
            // and stays in the lists, still selected.
            if (file.exists() && !file.delete()) continue;
            thumbs.remove(path);
            deleted.add(path);
        }
        removeDeleted(activity, deleted.toArray(new String[0]));
    }

    /**
     * 从本地和 SD 卡分组中移除给定路径的文件（SD 卡文件只回到未下载状态），然后刷新
     */
    public void removeDeleted(Activity activity, String[] paths) {
        // Null or empty input returns at once, so no refresh or listener call happens.
        if (paths == null || paths.length == 0) return;
        List<String> list = new ArrayList<>();
        Collections.addAll(list, paths);
        synchronized (localFolders) {
            // Walks backwards by index so remove(j) and remove(i) never shift entries not yet
            // visited; folders left with no files are dropped from localFolders.
            for (int i = localFolders.size() - 1; i >= 0; i--) {
                CardFolder folder = localFolders.get(i);
                for (int j = folder.getFiles().size() - 1; j >= 0; j--) {
                    MediaFile file = (MediaFile) folder.getFiles().get(j);
                    if (list.contains(file.fullPath)) folder.getFiles().remove(j);
                }
                if (folder.getFiles().isEmpty()) localFolders.remove(i);
            }
        }
        synchronized (sdFolders) {
            for (CardFolder folder : sdFolders) {
                for (Object o : folder.getFiles()) {
                    MediaFile file = (MediaFile) o;
                    // SD entries are never removed: a downloaded one (state 2) whose local copy is
                    // gone goes back to state -1, which refresh shows with the down arrow.
                    if (list.contains(file.fullPath) && file.transferState == 2) {
                        file.downloadState = 0;
                        file.transferState = -1;
                    }
                }
            }
        }
        // Rebuilding keeps the same source and tab; surviving MediaFile objects keep their
        // selected flags.
        updateFilter(sdSelected, curTab);
    }

    @Override
    protected int getSectionCount() {
        return shownFolders.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        return shownFiles.get(section).size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    /**
     * Uses the screen width while the RecyclerView still has width 0, before its first layout.
     * Example: width 1080 and spanCount 4 give a 270 px cell.
     */
    public final float getCellSize() {
        float w = recyclerView.getWidth() > 0 ? recyclerView.getWidth()
                : mContext.getResources().getDisplayMetrics().widthPixels;
        return w / spanCount;
    }

    @Override
    protected MyHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(mContext);
        // Header height is 0.4 of a cell, or 0.5 with more than 4 columns. Example: cell 270 gives
        // height 108, text size 48.6 px and left padding 43.2 px.
        float h = getCellSize() * (spanCount > 4 ? 0.5f : 0.4f);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) h));
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        tv.setPadding((int) (h * 0.4f), 0, 0, 0);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.45f);
        return new MyHeaderViewHolder(tv);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // Never called, since hasFooterInSection is false for every section.
        return null;
    }

    @Override
    protected MyItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(mContext);
        // The cell height is computed once, when the holder is created, and stays with that holder
        // for reuse.
        int size = (int) getCellSize();
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new MyItemViewHolder(cell, size);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(MyHeaderViewHolder holder, int section) {
        holder.bind(shownFolders.get(section), section);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(MyItemViewHolder holder, int section, int position) {
        holder.bind(shownFolders.get(section), section, shownFiles.get(section).get(position), position);
    }

    /**
     * 缩略图：照片（及 SD 卡预览图）按格子大小采样解码，视频取一帧；失败时返回 null
     */
    public final Bitmap loadThumb(String path, int size, boolean video) {
        // A cache hit returns at once; a null path or a missing file returns null without decoding
        // anything.
        Bitmap bm = thumbs.get(path);
        if (bm != null || path == null || !new File(path).exists()) return bm;
        if (video) {
            bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first decode reads only the image size, which the sample size below needs.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            // Sample size is the shorter side divided by the cell size, at least 1. Example:
            // 4000x3000 with size 270 gives 11, which the decoder rounds down to the power of two
            // 8.
            o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / Math.max(1, size));
            o.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(path, o);
        }
        // Failed decodes are not cached, so the next bind tries again.
        if (bm != null) thumbs.put(path, bm);
        return bm;
    }

    /**
     * The bound group and section are stored so a click reports the header as it is bound now, not
     * as first created.
     */
    public class MyHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public CardFolder group;
        public int section;

        public MyHeaderViewHolder(TextView itemView) {
            super(itemView);
            titleView = itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(CardFolder group, int section) {
            this.group = group;
            this.section = section;
            titleView.setText(group.getTitle());
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onHeaderClick(lxHfvAdapter.this, this, group, section);
        }
    }

    public class MyItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView videoMark;
        public TextView stateView;
        public View selectMark;
        public CardFolder group;
        public int section;
        public MediaFile item;
        public int index;
        public int size;

        public MyItemViewHolder(FrameLayout cell, int size) {
            super(cell);
            this.size = size;
            // At least 1 px of margin on every side, so neighbouring images are separated by two
            // gaps.
            int gap = Math.max(1, (int) spacing);
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFF999999);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(gap, gap, gap, gap);
            cell.addView(imageView, lp);

            videoMark = new TextView(mContext);
            videoMark.setText("\u25B6");
            videoMark.setTextColor(0xFFFFFFFF);
            // The play triangle is centred, its text size 20% of the cell.
            videoMark.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.2f);
            cell.addView(videoMark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            stateView = new TextView(mContext);
            stateView.setTextColor(0xFFFFFFFF);
            stateView.setBackgroundColor(0x80000000);
            stateView.setGravity(Gravity.CENTER);
            stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.14f);
            cell.addView(stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

            selectMark = new View(mContext);
            // The selection square is 18% of the cell, at the top end corner, inset by four gaps
            // from the top and the end.
            int mark = (int) (size * 0.18f);
            FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(mark, mark, Gravity.TOP | Gravity.END);
            mlp.setMargins(0, gap * 4, gap * 4, 0);
            cell.addView(selectMark, mlp);
            cell.setOnClickListener(this);
        }

        public void bind(CardFolder group, int section, MediaFile item, int index) {
            this.group = group;
            this.section = section;
            this.item = item;
            this.index = index;
            refresh();
        }

        /**
         * 按文件的选择和传输状态刷新格子
         */
        public void refresh() {
            if (item == null) return;
            // fullPath is the phone copy; the video check uses path.
            Bitmap bm = loadThumb(item.fullPath, size, isVideo(item.path));
            //SD 卡文件未下载时显示预览图
            imageView.setImageBitmap(bm != null || !sdSelected ? bm : loadThumb(item.getPreviewSize(), size, false));
            videoMark.setVisibility(isVideo(item.path) ? View.VISIBLE : View.GONE);
            selectMark.setVisibility(editMode ? View.VISIBLE : View.GONE);
            selectMark.setBackgroundColor(item.selected ? 0xFF37B6F5 : 0x80FFFFFF);
            String state = null;
            if (sdSelected) {
                // SD labels: -1 shows a down arrow, 0 shows "...", 1 shows the percentage
                // (progress 0.437 shows "43%"); any other state, such as 2, shows no label.
                // Locale.ENGLISH keeps the digits ASCII.
                if (item.transferState == -1) state = "\u2193";
                else if (item.transferState == 0) state = "...";
                else if (item.transferState == 1)
                    state = String.format(Locale.ENGLISH, "%d%%", (int) (item.progress * 100));
            }
            stateView.setText(state);
            stateView.setVisibility(state == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onItemClick(lxHfvAdapter.this, this, group, section, item, index);
            // In the SD view a click restarts progress polling, which ends by itself once no shown
            // file is pending.
            if (sdSelected) {
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }
        }
    }
}
