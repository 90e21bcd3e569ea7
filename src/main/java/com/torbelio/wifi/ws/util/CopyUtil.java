package com.torbelio.wifi.ws.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Copies a folder of the app's assets to storage.
 */
public class CopyUtil {

    private final AssetManager assets;

    public CopyUtil(Context context) {
        assets = context.getAssets();
    }

    /**
     * Copies the asset folder (or file) assetsPath to dir, keeping its tree. With smart set, a
     * file whose copy already holds the same bytes is left as it is.
     */
    public void assetsCopy(String assetsPath, String dir, boolean smart) throws IOException {
        String[] names = assets.list(assetsPath);
        // list returns nothing for a file, so the path is opened as a file.
        if (names == null || names.length == 0) {
            byte[] data;
            try (InputStream in = assets.open(assetsPath)) {
                data = in.readAllBytes();
            }
            File dest = new File(dir);
            // Sizes are compared first, so a file of another size is rewritten without being read.
            if (smart && dest.length() == data.length) {
                try (InputStream in = new FileInputStream(dest)) {
                    if (Arrays.equals(in.readAllBytes(), data)) {
                        return;
                    }
                }
            }
            // The whole asset is held in memory while it is written.
            try (OutputStream out = new FileOutputStream(dest)) {
                out.write(data);
            }
            return;
        }
        File folder = new File(dir);
        // mkdirs also creates missing parents; failure stops the copy.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        for (String name : names) {
            // Asset paths always use "/", whatever the file separator.
            assetsCopy(assetsPath + "/" + name, new File(folder, name).getPath(), smart);
        }
    }
}
