package unnamed;

import java.io.File;
import java.util.Locale;

/**
 * 相册中的一个文件. path is the file name, fullPath the local copy, getPreviewSize() the local
 * thumbnail path. States: previewState/downloadState 0 none, 1 running, 2 done, -1 failed;
 * transferState (shown by the album) -1 not on the phone, 0 requested, 1 running, 2 on the phone.
 * Photos are fetched whole on their own; videos only after the user requests them.
 */
public class MediaFile implements PlayerManager.StatsListener, Comparable<MediaFile> {
    public final String name;
    public final String path;
    public final String fullPath;
    public int transferId = 0;
    public int previewState = 0;
    public int downloadState = 0;
    public int transferState = -1;
    public float progress = 0f;
    public boolean selected = false;

    public MediaFile(String name, String dir) {
        this.name = name;
        this.path = name;
        this.fullPath = new File(dir == null ? "." : dir, name).getAbsolutePath();
        if (new File(getPreviewSize()).exists()) previewState = 2;
        if (new File(fullPath).exists()) downloadState = 2;
        notifyChanged();
    }

    public String getPreviewSize() {
        File f = new File(fullPath);
        return new File(new File(f.getParentFile(), ".preview"), f.getName()).getAbsolutePath();
    }

    public int getPhotoFlag() {
        String n = name.toLowerCase(Locale.ENGLISH);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") ? 1 : 0;
    }

    public int getVideoFlag() {
        String n = name.toLowerCase(Locale.ENGLISH);
        return n.endsWith(".mp4") || n.endsWith(".avi") || n.endsWith(".mov") ? 1 : 0;
    }

    public boolean needsPreview() {
        return previewState == 0;
    }

    public boolean needsDownload() {
        return downloadState == 0 && (getPhotoFlag() == 1 || transferState == 0);
    }

    /** Brings the state the album shows in line with the download state. */
    public void notifyChanged() {
        if (downloadState == 2) transferState = 2;
        else if (downloadState == 1) transferState = 1;
        else if (transferState != 0) transferState = -1;
    }

    @Override
    public void onTransferProgress(String fileName, int type, CameraController.TransferState state, float value, int total) {
        if (!name.equals(fileName) || state == null) return;
        boolean preview = type == CameraController.FILE_TYPE_LC_PHOTO || type == CameraController.FILE_TYPE_SD_VIDEO;
        if (state == CameraController.TransferState.Data || state == CameraController.TransferState.Cnted) {
            if (!preview) progress = value;
        } else if (state == CameraController.TransferState.Stop || state == CameraController.TransferState.Error) {
            boolean done = state == CameraController.TransferState.Stop && value >= 1f;
            if (preview) {
                previewState = done ? 2 : -1;
            } else {
                downloadState = done ? 2 : -1;
                progress = done ? 1f : progress;
            }
        }
        notifyChanged();
    }

    @Override
    public int compareTo(MediaFile other) {
        return name.compareTo(other.name);
    }
}
