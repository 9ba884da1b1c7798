package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Folders of the album: each one a named folder under the app's external Pictures folder. */
public class FileUtils {

    /** Path of the album folder with this name (not created; see makeDirs). */
    public static String getDirPath(Context context, String folderName) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) base = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        return new File(base, folderName).getAbsolutePath();
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** True when path is a folder that can be read. */
    public static boolean isAvailable(String path) {
        if (path == null) return false;
        File dir = new File(path);
        return dir.isDirectory() && dir.canRead();
    }
}
