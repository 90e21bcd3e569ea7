/*
 * Derives thumbnail and video paths from a recording's base name, renames a recording together
 * with its matching video and thumbnail, splits names out of paths, and looks up a file's duration
 * or display name in the MediaStore audio table by exact path. renameRecording uses getVideoPath
 * and getThumbPath on both the old and new paths, so the related files follow the new base name.
 */
package com.torbelio.voice.mobile.audio;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torbelio.voice.KsongApplication;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.fileutil.StoragePaths;

import java.io.File;

public class FileUtils {

    private static final String RECORD_FILE_NAME_PREF = "sp_record_file_name";
    private static final String DES_INFO_SUFFIX = "_des_info";

    public static String getThumbPath(String path) {
        // Used when there is no usable path, so each such call yields a new time-based name.
        String fileName = System.currentTimeMillis() + "";
        // A path without a separator keeps the time name; for example "/x/song.aac" gives
        // IMAGE_DIR + "song.jpg".
        if (!TextUtils.isEmpty(path) && path.contains(File.separator)) {
            fileName = getFileName(path);
        }
        return StoragePaths.IMAGE_DIR + fileName + ".jpg";
    }

    public static String getVideoPath(String path) {
        String fileName = System.currentTimeMillis() + "";
        // Unlike getThumbPath there is no separator check: "abc" makes getFileName return "",
        // giving ".mp4" in the Video folder.
        if (!TextUtils.isEmpty(path)) {
            fileName = getFileName(path);
        }
        return KsongApplication.getContext().getExternalFilesDir("Video")+ File.separator+fileName+".mp4";
    }

    public static String getFileNameOrEmpty(String localRecordPath) {
        return TextUtils.isEmpty(localRecordPath) ? "" : getFileName(localRecordPath);
    }

    /**
     * 重命名录音文件，录像文件，截图文件,并重命名相关联的文件
     *
     * @param objectName 重命名后的名字
     * @return 返回重命名后的全路径
     */
    public static String renameRecording(String path, String objectName) {
        String newPath = "";
        if (!TextUtils.isEmpty(path)) {
            // The last four characters are taken as the extension, so a path shorter than four
            // characters throws StringIndexOutOfBoundsException.
            String preFix = path.substring(path.length() - 4, path.length());
            //若为视频文件
            if (preFix.equals(".mp4")) {
                newPath = StoragePaths.VIDEO_DIR + File.separator + objectName + preFix;
            }//若为音频文件
            else if (preFix.equals(".aac")) {
                newPath = StoragePaths.AUDIO_DIR + File.separator + objectName + preFix;
                //重命名与音频相关联的视频文件
                File video = new File(getVideoPath(path));
                if (video.exists()) {
                    video.renameTo(new File(getVideoPath(newPath)));
                }
            } else {
                // Other extensions are renamed in their own folder.
                newPath = new File(path).getParent() + File.separator + objectName + preFix;
            }
            // renameTo results are ignored, so newPath is returned even when the file is missing
            // or the rename fails.
            File file = new File(path);
            if (file.exists()) {
                file.renameTo(new File(newPath));
            }
            //截图
            File file_jpeg = new File(getThumbPath(path));
            file_jpeg.renameTo(new File(getThumbPath(newPath)));
        }
        // An empty or null path gives "".
        return newPath;
    }

    /**
     * 获取文件名称 不带后缀
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int lastX = filePath.lastIndexOf(File.separator);
        int lastPoint = filePath.lastIndexOf(".");
        // Without both a separator and a dot after it the result is empty; for example "/a/b.aac"
        // gives "b", and "/a.b/c" gives "".
        if (lastX >= 0 && lastPoint > lastX) {
            return filePath.substring(lastX + 1, lastPoint);
        }
        return "";
    }

    /**
     * 获取文件名称 带后缀
     */
    public static String getFileBaseName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int lastX = filePath.lastIndexOf(File.separator);
        // With no separator lastIndexOf gives -1, so the whole string is returned.
        return filePath.substring(lastX + 1);
    }

    public static long getMediaDuration(Context context, String musicPath) {
        String[] columns = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION};

        String where = MediaStore.Audio.Media.DATA + " = ?" ;
        // Matches only rows whose DATA column equals the path exactly; with no match the duration
        // stays 0.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, new String[]{musicPath}, null);
        long duration = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            LogUtils.e("getMediaDuration", "cursor 0 :" + cursor.getString(0));
            LogUtils.e("getMediaDuration", "cursor 1 :" + cursor.getLong(1));
            duration = cursor.getLong(1);
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return duration;
    }

    public static String getMediaDisplayName(Context context, String musicPath) {
        String[] columns = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME};

        String where = MediaStore.Audio.Media.DATA + " = ?" ;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, new String[]{musicPath}, null);
        String name = "";
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // Column 1 is DISPLAY_NAME in the projection above; with no matching row "" is
            // returned.
            name = cursor.getString(1);
        }
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }
}
