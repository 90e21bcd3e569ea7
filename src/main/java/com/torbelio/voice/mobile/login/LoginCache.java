/*
 * Keeps login data across restarts as one file per key in a login_cache folder under the app's
 * cache directory. Objects are written through Java serialization and bitmaps as PNG. One shared
 * instance synchronizes every read and write, so two callers never touch the same file at once.
 * Storing null under a key deletes its file, and a missing or unreadable file reads back as null.
 */
package com.torbelio.voice.mobile.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvifen.alaya.core.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 登录信息缓存：每个键一个文件，存在应用缓存目录下，重启后仍在
 */
public class LoginCache {

    private static final String TAG = "LoginCache";
    private static LoginCache instance;

    private final File cacheDir;

    private LoginCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized LoginCache getInstance(Activity activity) {
        if (instance == null) {
            // The instance is built from the application context's cache dir, not from the
            // activity, so the shared instance holds no activity; later calls ignore their
            // argument.
            instance = new LoginCache(new File(activity.getApplicationContext().getCacheDir(), "login_cache"));
        }
        return instance;
    }

    private File fileOf(String key) {
        return new File(cacheDir, key);
    }

    public synchronized void putObject(String key, Serializable value) {
        if (value == null) {
            fileOf(key).delete();
            return;
        }
        // The folder is made on the first write; without it, opening the stream would throw.
        cacheDir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            LogUtils.e(TAG, "putObject " + key + ": " + e.getMessage());
        }
    }

    /**
     * Null when nothing is stored under the key or the stored object can no longer be read.
     */
    public synchronized Object getObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // If the stored class has changed since the write, this throws; the catch turns that
            // into a null result.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogUtils.e(TAG, "getObject " + key + ": " + e.getMessage());
            return null;
        }
    }

    public synchronized void putBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            fileOf(key).delete();
            return;
        }
        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.e(TAG, "putBitmap " + key + ": " + e.getMessage());
        }
    }

    public synchronized Bitmap getBitmap(String key) {
        File file = fileOf(key);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public synchronized void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
