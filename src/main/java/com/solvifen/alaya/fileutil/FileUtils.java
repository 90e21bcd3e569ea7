/*
 * Static helpers for an Android app's media files: creating folders and files under StoragePaths
 * locations, reading audio metadata, splitting file names, hashing, copying, renaming and
 * deleting, formatting byte counts, and sorting and filtering File arrays by time, size, name and
 * extension. The filter methods first sort the given array in place by last-modified time. They
 * then pass it to a selector that keeps .wav/.aac files, .mp4 files or all three, and hands
 * entries that are not regular files to delete. Sharing builds ACTION_SEND or ACTION_SEND_MULTIPLE
 * intents, and shareFile can address one handler picked by findShareTarget through a substring
 * match. The only shared static state is the two handler lists that findShareTarget reads.
 */
package com.solvifen.alaya.fileutil;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.solvifen.alaya.core.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class FileUtils {

    /**
     * Passed as shareTo, this value makes findShareTarget return null at once, so no handler is
     * picked in advance.
     */
    public static final String SHARE_TYPE_NONE = "type_none";
    /**
     * This value and the next two are shareTo strings. findShareTarget picks the first handler
     * whose activityInfo text contains the given string.
     */
    public static final String ADD_FAVORITE_TARGET = "AddFavoriteUI";
    public static final String JUMP_ACTIVITY_TARGET = "JumpActivity";
    public static final String BLUETOOTH_TARGET = "Bluetooth";

    private static List<ResolveInfo> audioShareApps = new ArrayList<>();
    private static List<ResolveInfo> otherShareApps = new ArrayList<>();

    /**
     * get the current time
     * @return time string
     */
    public static String getTimestampString() {
        // The pattern yields 17 digits, for example "20240105151530123", so names sort by time.
        SimpleDateFormat timeDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        return timeDateFormat.format(new Date().getTime());
    }

    /**
     * Creates the grandparent and parent folders if absent, deletes any file already at the path,
     * then creates it empty. getParentFile is chained twice, so the path needs two parent levels.
     * An IOException is printed and the same File is returned either way.
     */
    public static File createFile(File newFile) {
        if (!newFile.getParentFile().getParentFile().exists()) {
            newFile.getParentFile().getParentFile().mkdirs();
        }
        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }
        // An existing file is removed first so the returned file starts empty, and its old
        // contents are lost.
        if (newFile.exists()) {
            newFile.delete();
        }
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newFile;
    }

    public static void ensureDirectory(File file) {
        if(!(file.exists() &&  file.isDirectory())){
            file.mkdirs();
        }
    }

    /**
     * creat Application Directories
     */
    public static void createAppDirectories(Context context) {

        // When external storage is not mounted nothing is created, and no other location is used.
        boolean sdCardExist = isSdCardMounted();// SD卡的状态
        if (sdCardExist) {
            File dirFirstFile = new File(StoragePaths.ROOT_DIR);// 新建一级主目录
            ensureDirectoryExists(dirFirstFile);

            File dirSecondAudioFile = new File(StoragePaths.AUDIO_DIR);// 新建二级音频主目录
            ensureDirectoryExists(dirSecondAudioFile);

            File dirSecondVideoFile = new File(StoragePaths.VIDEO_DIR);// 新建二级录像主目录
            ensureDirectoryExists(dirSecondVideoFile);

            File dirThridVideoFile = new File(StoragePaths.VIDEO_DIR);// 新建三级录像目录
            ensureDirectoryExists(dirThridVideoFile);

            File dirThridAccomFile = new File(StoragePaths.ACCOM_DIR);// 新建三级伴奏目录
            ensureDirectoryExists(dirThridAccomFile);

            File dirThridImageFile = new File(StoragePaths.IMAGE_DIR);// 新建三级图片目录
            ensureDirectoryExists(dirThridImageFile);
        }
    }

    /**
     * Reads the duration in milliseconds and returns it as seconds text, so "2500" becomes "2.5".
     * With no duration metadata the result is "0.0".
     */
    public static String getAudioDuration(String filePath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(filePath);
        String duration = retr
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 播放时长单位为毫秒
        double durationDouble = 0;
        if (duration != null) {
            durationDouble = Double.valueOf(duration) / 1000;
        }
        return Double.toString(durationDouble);
    }

    /**
     * Returns the bit-rate metadata string as stored, or null when the file has none.
     */
    public static String getAudioBitRate(String filePath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(filePath);
        return retr
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);// 数据返回的bps
    }

    /***************************************************************************
     * 获取文件后缀,包含. 如果出错 返回null
     */
    public static String getFileExtension(String filename) {
        // Takes the text from the last dot, so "song.take1.wav" gives ".wav". With no dot,
        // lastIndexOf gives -1 and substring throws, which the catch turns into null. A null name
        // also ends in the catch.
        String extensionFrom;
        try {
            extensionFrom = filename.substring(filename.lastIndexOf('.'),
                    filename.length());

        } catch (Exception e) {
            e.printStackTrace();
            extensionFrom = null;
        }
        return extensionFrom;
    }

    /***************************************************************************
     * 获取没有后缀的文件名，如果出错则返回原来的文件名
     */
    public static String removeFileExtension(String filename) {

        // Null or empty input is returned unchanged.
        if (filename == null || filename.length() <= 0) {
            return filename;
        }
        try {
            // Cuts at the last dot, so "a.b.wav" becomes "a.b" and ".wav" becomes the empty
            // string. Names without a dot come back whole.
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                filename = filename.substring(0, dot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    public static String getFileName(String url) {
        String fileName;

        // For "dir/sub/b.mp3" the result is "b.mp3", and a trailing slash gives an empty name.
        // Without any slash, the current time as a Timestamp string stands in as the name.
        int lastIndexStart = url.lastIndexOf("/");
        if (lastIndexStart != -1) {
            fileName = url.substring(lastIndexStart + 1, url.length());
        } else {
            fileName = new Timestamp(System.currentTimeMillis()).toString();
        }
        return fileName;
    }

    public static String getFileBaseName(String filePath) {
        int start = filePath.lastIndexOf("/");
        int end = filePath.lastIndexOf(".");
        // Needs both a slash and a dot, else the result is null. "/x/y.wav" gives "y".
        return start != -1 && end != -1 ? filePath.substring(start + 1, end)
                : null;
    }

    /**
     * 根据文件绝对路径获取相对路径
     */
    public static String getFileNameFromPath(String filePath) {
        // The pattern is greedy up to the last slash, and group 1 captures what follows it.
        // Only a path containing a slash matches. Otherwise the result is null.
        String regEx = ".+/(.+)$";
        String fileName = filePath;
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(fileName);
        boolean rs = m.find();

        String strPath = null;
        // The pattern has one group, so the loop leaves group 1 in strPath.
        if (rs) {
            for (int i = 1; i <= m.groupCount(); i++) {
                strPath = m.group(i);
            }
        }
        return strPath;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取能处理分享的APP列表
     */
    public static List<ResolveInfo> queryShareApps(Context context, String shareType){
        // Lists the activities that accept ACTION_SEND in the default category for the given MIME
        // type.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(shareType);
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * 分享文件到第三方应用
     */
    public static void shareFile(Context context, File messageFile, String shareTo) {
        // A null or missing file makes the call do nothing.
        if ( messageFile != null && messageFile.exists() ) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND); // 设置分享行为
            share_intent.putExtra(Intent.EXTRA_TEXT, "This file share from nimbus."); // 分享的文字
            Uri uri = Uri.fromFile(messageFile);
            share_intent.putExtra(Intent.EXTRA_STREAM, uri);

            String shareType = "*/*";
            String fileName = messageFile.getName();

            if (!TextUtils.isEmpty(fileName)) {
                if (fileName.endsWith(".wav") || fileName.endsWith(".aac"))
                    shareType = "audio/*";
                else if (fileName.endsWith(".mp4")) {
                    shareType = "video/*";
                }
            }

            share_intent.setType(shareType); // 分享发送的数据类型

            // When a handler matches, the intent is addressed to that activity before it is
            // wrapped in the chooser. Otherwise it goes out with only its type and extras.
            ResolveInfo info = findShareTarget(context, shareType, shareTo);
            if ( info != null ) {
                share_intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(Intent.createChooser(share_intent, "分享作品")); // 目标应用选择对话框的标题
        }
    }
    /**
     * Shares with no preferred target, since SHARE_TYPE_NONE ends findShareTarget at once.
     */
    public static void shareFile(Context context, File messageFile) {
        shareFile(context, messageFile, SHARE_TYPE_NONE);
    }

    /**
     * Returns the first handler for shareType whose activityInfo text contains targetTo, or null.
     * For example, targetTo "Bluetooth" matches a handler whose activity text includes that word.
     * Each handler scanned is logged at error level.
     */
    private static ResolveInfo findShareTarget(Context context, String shareType, String targetTo){
        List<ResolveInfo> shareApps;
        ResolveInfo info = null;

        if (SHARE_TYPE_NONE.equals(targetTo))
            return null;

        if ("audio/*".equals(shareType))
            shareApps = audioShareApps;
        else
            shareApps = otherShareApps;

        if (shareApps == null || shareApps.isEmpty())
            shareApps = queryShareApps(context, shareType);


        Iterator<ResolveInfo> i = shareApps.iterator();
        while ( i.hasNext() ) {
            ResolveInfo app = i.next();
            LogUtils.e("getAppInfo","activityInfo:" + app.activityInfo);

            if ( app.activityInfo.toString().contains(targetTo) ) {

                info = app;
                break;
            }
        }

        return info;
    }

    /**
     * 分享文件
     * @param context
     * @param content 对象，可以是Uri类型，也可以是ArrayList类型
     * @param sendType 分享的MIME类型
     */
    public static  <T> void shareContent(Context context, T content, String sendType) {
        LogUtils.e("sendType = " + sendType);
        Intent sendIntent = new Intent();
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Nimbus Share file.");
        // A Uri sends one stream with ACTION_SEND. An ArrayList is cast to ArrayList<Uri> for
        // ACTION_SEND_MULTIPLE. Any other content leaves the action unset and adds no stream.
        if(content instanceof Uri) {
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, (Uri) content);
        } else if(content instanceof ArrayList) {
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,(ArrayList<Uri>) content);
        }

        sendIntent.setType(sendType);
        context.startActivity(Intent.createChooser(sendIntent, "Share " + "File"));

    }

    /**
     * 创建分享多个文件的Intent
     */
    public static void shareFiles(ArrayList<File> audios, Context context) {
        // Null or empty input does nothing.
        if (audios != null && audios.size() > 0) {
            Uri[] mUris = new Uri[audios.size()];
            for (int i = 0; i < audios.size(); i++) {
                mUris[i] = Uri.fromFile(audios.get(i));
            }
            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND_MULTIPLE);
            // The Uris go as a list into the EXTRA_STREAM of an ACTION_SEND_MULTIPLE, and the intent
            // is started directly without a chooser.
            it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(mUris)));
            it.setType("*/*");
            context.startActivity(it);
        }
    }

    /***************************************************************************
     * 获取文件的MD5值.
     */
    public static String getFileMd5(File file) {
        // Returns null for a non-file or on any open, read or digest error. Otherwise the whole
        // file is fed to one MD5 digest in 1024-byte chunks.
        int len;
        if (file.isFile()) {
            byte[] buffer = new byte[1024];
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {

                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // 执行md5算法
            byte[] md5Data = digest.digest();
            // Padded to 32 hex digits, as BigInteger drops leading zeros.
            return String.format("%032x", new BigInteger(1, md5Data));

        } else {
            return null;
        }
    }

    /**
     * 创建下载目录
     */
    public static String getDownloadDirectory(Context context) {
        // Uses "downloads" under the external storage root when it is mounted, else under the app
        // cache directory. The folder is created if needed, and the path is returned without a
        // trailing separator.
        String downloadPath = "";
        if (isSdCardMounted()) {
            downloadPath = Environment.getExternalStorageDirectory() + File.separator + "downloads";
        } else {
            downloadPath = (context.getCacheDir()).getAbsolutePath() + File.separator + "downloads";
        }
        File downloadFile = new File(downloadPath);
        ensureDirectoryExists(downloadFile);
        return downloadPath;
    }

    public static boolean fileExists(String path) {
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        return new File(path).exists();
    }

    /**
     * 创建文件夹目录
     */
    public static void ensureDirectoryExists(File file) {
        // Both branches only log, and the result of mkdirs is not read.
        if (file.exists() && file.isDirectory()) {
            LogUtils.d("file", "nofind dir");
        } else {
            file.mkdirs();
            LogUtils.d("file", "nofind dir mkdirs");
        }
    }

    /**
     * format: 0 音频，1 视频，2 全部媒体文件
     */
    public static List<File> filterSortedFiles(File[] fs, int format) {
        // Sorts fs in place, oldest first, then keeps files by format. 0 keeps .wav/.aac, 1 keeps
        // .mp4 files over 128 bytes, and 2 keeps all three. A null array or any other format gives
        // null, and the kept files stay in sorted order.
        List<File> listfile = null;
        if (fs != null) {
            Arrays.sort(fs, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // The sign of the long difference is returned rather than a cast to int, which
                    // could flip the sign for large gaps.
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }

                @Override
                public boolean equals(Object obj) {
                    return true;
                }
            });
            if (format == 0) {
                listfile = selectAudioFiles(fs);
            }
            else if (format == 1) {
                listfile = selectVideoFiles(fs);
            }
            if (format == 2) {
                listfile = selectMediaFiles(fs);
            }
        }
        return listfile;
    }


    /**
     * 具体的过滤和文件排序
     */
    public static List<File> filterAscendingFiles(File[] fs, int format) {
        // Like filterSortedFiles but without the null check and without format 2. fs is sorted in
        // place oldest first, and any format other than 0 or 1 gives null.
        List<File> listfile = null;
        Arrays.sort(fs, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
        if (format == 0) {//wav文件和aac
            listfile = selectAudioFiles(fs);
        } else if (format == 1) {
            listfile = selectVideoFiles(fs);
        }
        return listfile;
    }


    /**
     * 把文件按最后修改时间倒序排列并筛选
     */
    public static List<File> filterDescendingFiles(File[] fs, int format) {
        // Sorts fs in place newest first, then filters with formats 0 and 1 as above. Times 100,
        // 300 and 200 end in the order 300, 200, 100.
        List<File> listfile = null;
        Arrays.sort(fs, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long diff = f1.lastModified() - f2.lastModified();
                // A positive difference returns -1, which reverses the order.
                if (diff > 0)
                    return -1;
                else if (diff == 0)
                    return 0;
                else
                    return 1;
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
        if (format == 0) {//wav文件和aac
            listfile = selectAudioFiles(fs);
        } else if (format == 1) {
            listfile = selectVideoFiles(fs);
        }
        return listfile;
    }

    /**
     * 筛选出audio录音文件，不是文件的删除
     */
    private static List<File> selectAudioFiles(File[] fs) {

        List<File> lstFile = new ArrayList<File>();
        String extensionWav = ".wav";
        String extensionAAC = ".aac";
        for (int i = 0; i < fs.length; i++) {
            // Entries that are not regular files, such as folders, are handed to delete and left
            // out.
            if (!fs[i].isFile()) {
                fs[i].delete();
                continue;
            }
            // Suffix test on the full path, case-sensitive.
            if (fs[i].getPath().substring(fs[i].getPath().length() - extensionWav.length()).equals(extensionWav)
                    || fs[i].getPath().substring(fs[i].getPath().length() - extensionAAC.length()).equals(extensionAAC)) {
                lstFile.add(fs[i]);
            }
        }
        return lstFile;
    }

    /**
     * 筛选出mp4视频文件，不是文件的删除
     */
    private static List<File> selectVideoFiles(File[] fs) {
        String extension = ".mp4";
        List<File> lstFile = new ArrayList<File>();
        for (int i = 0; i < fs.length; i++) {
            if (!fs[i].isFile()) {
                fs[i].delete();
                continue;
            }
            // Files of 128 bytes or less are left out even with a .mp4 suffix.
            if (fs[i].length() > 128) { // 长度大于128字节
                if (fs[i].getPath().substring(fs[i].getPath().length() - extension.length()).equals(extension)) {
                    lstFile.add(fs[i]);
                }
            }
        }
        return lstFile;
    }

    // 筛选出媒体文件，不是文件的删除
    public static List<File> selectMediaFiles(File[] fs) {
        List<File> lstFile = new ArrayList<File>();
        // A null array gives an empty list rather than null.
        for (int i = 0; fs != null && i < fs.length; i++) {
            if (!fs[i].isFile()) {
                fs[i].delete();
                continue;
            }
            if (isMediaFile(fs[i].getPath())) {
                lstFile.add(fs[i]);
            }
        }
        return lstFile;
    }

    /**
     * Sorts the given list in place, oldest first, and returns that same list. format has no
     * effect on the result.
     */
    public static List<File> sortFilesByTime(ArrayList list, int format) {
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
        return list;
    }


    /**
     * Sorts fs in place newest first and returns the same array.
     */
    public static File[] sortFilesByTimeDesc(File[] fs) {
        Arrays.sort(fs, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return -1;
                else if (diff == 0)
                    return 0;
                else
                    return 1;
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
        return fs;
    }

    /**
     * Builds a new array ordered by file name, and the input array keeps its order. Names compare
     * with String.compareTo, so case matters: "B.wav" sorts before "a.wav".
     */
    public static File[] sortFilesByName(File[] files) {
        FileWrapper[] fileWrappers = new FileWrapper[files.length];
        for (int i = 0; i < files.length; i++) {
            fileWrappers[i] = new FileWrapper(files[i]);
        }
        Arrays.sort(fileWrappers);

        File[] sortedFiles = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            sortedFiles[i] = fileWrappers[i].getFile();
        }
        return sortedFiles;
    }

    public static File[] sortFilesBySizeAsc(File[] files) {
        // Arrays.asList is backed by files, so sorting the list reorders the array itself, which
        // is then returned. Lengths 300, 10, 50 end as 10, 50, 300.
        java.util.List<File> list = Arrays.asList(files);
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long diff = lhs.length() - rhs.length();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }

            @Override
            public boolean equals(Object object) {
                return true;
            }
        });
        return files;
    }


    public static File[] sortFilesBySizeDesc(File[] files) {
        // Largest first, through the same array-backed list.
        java.util.List<File> list = Arrays.asList(files);
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long diff = lhs.length() - rhs.length();
                if (diff > 0)
                    return -1;
                else if (diff == 0)
                    return 0;
                else
                    return 1;
            }

            @Override
            public boolean equals(Object object) {
                return true;
            }
        });
        return files;
    }

    /**
     * Picks the unit by powers of 1024. 1536 gives 1.5, printed "1.50K", and 3,145,728 gives
     * "3.00M". The int argument keeps input below 2 GiB.
     */
    public static String formatFileSize(int size) {
        String fileSize = "";
        DecimalFormat df = new DecimalFormat("#.00");

        if (size < 1024) {
            fileSize = df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {

            double kbsize = size / 1024.0;
            fileSize = df.format(kbsize) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            double mbsize = size / (1024.0 * 1024.0);
            fileSize = df.format(mbsize) + "M";
        } else {
            double gbsize = size / (1024.0 * 1024.0 * 1024.0);
            fileSize = df.format(gbsize) + "G";
        }
        return fileSize;
    }

    /**
     * 获取SD卡的剩余容量 单位MB
     */
    public static long getAvailableSpaceMb() {
        // Stays -1 when the storage lookup or StatFs throws.
        long freeSize = -1;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Integer division truncates, so 1000 free blocks of 4096 bytes give 3 MB, not 3.9.
            freeSize = availableBlocks * blockSize / 1024 / 1024;
        } catch (Exception e) {
        }
        return freeSize;
    }

    /**
     * get date
     */
    public static String getCurrentDate() {
        // Month and day only, for example "01/05" for January 5.
        SimpleDateFormat timeDateFormat = new SimpleDateFormat("MM/dd");
        return timeDateFormat.format(new Date().getTime());
    }

    /**
     * 文件包括路径
     */
    public static String buildFilePath(CharSequence fileName, String extension) {
        // The parent folder is taken from AUDIO_DIR with its last segment removed. The
        // returned path, however, is built on AUDIO_DIR itself, or on "/sdcard" if the
        // folder is not a directory.
        String parentdir = StoragePaths.AUDIO_DIR;
        String path = parentdir.substring(0, parentdir.lastIndexOf("/"));
        File parentDirFile = new File(path);
        if (!parentDirFile.getParentFile().exists()) {
            parentDirFile.getParentFile().mkdirs();
        }

        if (!parentDirFile.exists()) {
            parentDirFile.mkdirs();
        }
        if (!parentDirFile.isDirectory()) {
            parentdir = "/sdcard";
        }
        String filename = fileName.toString();

        // Plain concatenation that adds no separator between the folder, the name and the
        // extension.
        return parentdir + filename + extension;

    }

    /**
     * 文件copy，用流的方式
     */
    public static void copyFile(File sourceFile, File targetFile) {
        // Copies the whole source with one transferTo call from position 0. FileOutputStream
        // creates or truncates targetFile. IOExceptions are printed, not thrown.
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(sourceFile);
            fo = new FileOutputStream(targetFile);
            in = fi.getChannel();// 得到对应的文件通道
            out = fo.getChannel();// 得到对应的文件通道
            in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Each stream and its channel are closed whether or not the copy succeeded.
                if (fi != null) {
                    fi.close();
                }
                if (in != null) {
                    in.close();
                }
                if (fo != null) {
                    fo.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 创建文件
     */
    public static boolean createNewFile(File newFile) {
        // Same steps as createFile, but returns false when createNewFile throws and true whenever
        // no exception occurs.
        if (!newFile.getParentFile().getParentFile().exists()) {
            newFile.getParentFile().getParentFile().mkdirs();
        }
        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }
        if (newFile.exists()) {
            newFile.delete();
        }
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 按文件名排序用的包装类
     */
    static class FileWrapper implements Comparable {

        private File file;

        public FileWrapper(File file) {
            this.file = file;
        }

        @Override
        public int compareTo(Object o) {
            assert o instanceof FileWrapper;
            FileWrapper castObj = (FileWrapper) o;
            return file.getName().compareTo(castObj.getFile().getName()) > 0 ? 1
                    : file.getName().compareTo(castObj.getFile().getName()) < 0 ? -1
                    : 0;
        }

        public File getFile() {
            return file;
        }
    }

    /**
     * 把字节数格式化为MB或KB
     */
    public static String formatByteSize(long filesize) {
        // Divides by 1 MiB to two decimals, rounding up, and returns MB when the result is above
        // 1. Otherwise it divides by 1 KiB the same way and returns KB. 1,572,864 gives "1.5MB".
        // Exactly 1,048,576 gives 1.00, which is not above 1, so the result is "1024.0KB".
        BigDecimal fileSize = new BigDecimal(filesize);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = fileSize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = fileSize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB");
    }

    /**
     * 界定是否能读的媒体文件
     */
    public static boolean isMediaFile(String value){
        boolean state = false;

        // True only for paths ending in .wav, .aac or .mp4, compared case-sensitively.
        if (value.substring(value.length() - ".wav".length()).equals(".wav")
                || value.substring(value.length() - ".aac".length()).equals(".aac")
                || value.substring(value.length() - ".mp4".length()).equals(".mp4")) {
            state = true;
        }
        return state;
    }


    /**
     * 删除文件
     */
    public static void deleteFile(String filePath){
        // A null path is ignored, and the boolean from delete is not passed on.
        if(filePath != null){
            try {
                File file = new File(filePath);
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重命名文件
     */
    public static String renameFile(String filePath, String newFileName){
        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if (file.exists()) {
                // Keeps the folder part up to the last slash and appends newFileName, so
                // "/a/b.wav" with "c.wav" gives "/a/c.wav". An empty path or a missing file gives
                // null. The new path is returned whatever renameTo reports.
                int index = filePath.lastIndexOf("/");
                String newPath = filePath.substring(0, index + 1) + newFileName;
                file.renameTo(new File(newPath));
                return newPath;
            } else {
                return null;
            }
        }
        return null;
    }
}
