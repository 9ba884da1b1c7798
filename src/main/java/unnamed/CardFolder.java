package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册分组 (SD卡根目录或按日期的本地分组), 持有 MediaFile 列表。
 * Mode 0 is the photo tab, mode 1 the video tab.
 */
public class CardFolder {
    public final String title;
    public final String dir;
    public final List<MediaFile> files = new ArrayList<>();

    public CardFolder(String title, String dir) {
        this.title = title;
        this.dir = dir;
    }

    public String getTitle() {
        return title;
    }

    public List<MediaFile> getFiles() {
        return files;
    }

    /** Adds a file unless one of that name is already listed. */
    public void addFile(String name, String dir) {
        for (MediaFile f : files) {
            if (f.name.equals(name)) return;
        }
        files.add(new MediaFile(name, dir));
    }

    public void addFile(MediaFile file) {
        files.add(file);
    }

    private static boolean inMode(MediaFile f, int mode) {
        return mode == 0 ? f.getPhotoFlag() == 1 : f.getVideoFlag() == 1;
    }

    /** True while a preview or full download of a file of this mode is under way. */
    public boolean hasActiveTransfer(int mode) {
        for (MediaFile f : files) {
            if (inMode(f, mode) && (f.previewState == 1 || f.downloadState == 1)) return true;
        }
        return false;
    }

    /** First file of this mode that still needs its preview or its full download. */
    public MediaFile nextPending(int mode) {
        for (MediaFile f : files) {
            if (inMode(f, mode) && (f.needsPreview() || f.needsDownload())) return f;
        }
        return null;
    }

    /** Drops the listed files (the card is gone); downloaded copies stay on the phone. */
    public void clearCache() {
        files.clear();
    }
}
