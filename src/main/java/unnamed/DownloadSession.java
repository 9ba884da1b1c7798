package unnamed;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 下载会话: writes one downloaded file. open starts it, close ends the file when the socket ends,
 * finish ends the session (isOpen turns false) when the camera confirms.
 * The data goes to path + ".part"; close moves it to path only once all size bytes came, and drops
 * an unfinished file, so a file under its final name is always whole.
 */
public class DownloadSession {
    public String path = null;
    public int size = 0;
    private int written = 0;
    private FileOutputStream out = null;
    private boolean opened = false;

    public synchronized void open(String path, int size) {
        finish();
        this.path = path;
        this.size = size;
        written = 0;
        opened = true;
        try {
            File f = new File(path + ".part");
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            out = new FileOutputStream(f);
        } catch (Exception e) {
            AppLog.error("DownloadSession", "open %s: %s", path, e.toString());
        }
    }

    public synchronized boolean isOpen() {
        return opened;
    }

    public synchronized void write(byte[] data, int offset, int length) {
        if (out == null) return;
        try {
            out.write(data, offset, length);
            written += length;
        } catch (Exception e) {
            AppLog.error("DownloadSession", "write %s: %s", path, e.toString());
        }
    }

    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (Exception ignored) { }
            out = null;
            File part = new File(path + ".part");
            if (written < size || !part.renameTo(new File(path))) part.delete();
        }
    }

    public synchronized void finish() {
        close();
        opened = false;
    }
}
