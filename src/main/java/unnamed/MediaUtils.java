package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Makes a new photo or video show up in the phone's gallery. */
public class MediaUtils {

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }
}
