// Stand-in for pocketsphinx-android's Assets (copies the recogniser's model files out of the APK).
// syncAssets() copies every file named in the "assets.lst" asset (one relative path a line) to
// <external files>/sync and returns that folder.
package edu.cmu.pocketsphinx;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies each asset listed in assets.lst to the sync folder and returns it, rewriting every file
 * on each call, unlike the library, which skips files whose stored checksum still matches.
 */
public class Assets {
    public static final String ASSET_LIST_NAME = "assets.lst";
    public static final String SYNC_DIR = "sync";

    private final AssetManager assetManager;
    private final File externalDir;

    public Assets(Context context) throws IOException {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        this.externalDir = new File(base, SYNC_DIR);
        this.assetManager = context.getAssets();
    }

    public File syncAssets() throws IOException {
        List<String> names = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(ASSET_LIST_NAME), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    names.add(line.trim());
                }
            }
        }
        for (String name : names) {
            File out = new File(externalDir, name);
            File parent = out.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            try (InputStream in = assetManager.open(name); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
        }
        return externalDir;
    }
}
