/*
 * Hands recorded audio and video to other apps in one of three ways: a custom-scheme link, an
 * ACTION_SEND aimed at one package, or the Facebook share dialog. When the target app is missing,
 * it opens that app's market page instead. Video shares need a MediaStore content URI, so
 * findVideoUri looks the file up by path through queryVideoId, and insertVideoToMediaStore
 * registers the file when no row exists. shareToFacebook checks installation first, then either
 * shows the dialog or falls back to shareMedia.
 */
package com.torbelio.library.media2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.base.ApiUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ShareHelper {

    /**
     * Request code passed to startActivityForResult by shareMedia, so the calling activity can
     * recognise the result in onActivityResult.
     */
    public static final int REQUEST_SHARE = 1000;

    /**
     * 分享到指定app
     */
    public static void shareToApp(Context context, String path) {
        String otherUploadUrl = "qmkege://kege.com?action=otherUpload&path=" + path + "&type=audio/video";
        Intent intent = new Intent();
        intent.setData(Uri.parse(otherUploadUrl));
        // NEW_TASK lets a non-activity context start the target; if nothing handles the scheme,
        // startActivity throws ActivityNotFoundException.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 判断某个app是否安装
     *
     * @param packageName app包名
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Null or empty names return false without asking the package manager, and an unknown
        // package raises NameNotFoundException, which also yields false.
        boolean result = false;
        if (packageName != null && !"".equals(packageName)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                if (applicationInfo != null) {
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return result;
    }


    /**
     * 跳转到应用市场的应用详情页
     */
    public static void openMarketPage(Context context, String packageName) {
        // Any failure, such as no app handling market links, is caught and shown as a short toast
        // instead of propagating.
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(context, "\u60a8\u6ca1\u6709\u5b89\u88c5\u5e94\u7528\u5e02\u573a", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享媒体到外部app
     *
     * @param activity    当前上下文
     * @param shareType   分享类型（图片：image/*；文本：text/plain；音频：audio/*；视频video/*)
     * @param packageName app包名
     * @param mediaPath   分享媒体的路径
     */
    public static void shareMedia(Activity activity, String shareType, String packageName, String mediaPath) {
        //创建分享的Intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(shareType);
        ResolveInfo resolveInfoTemp = null;
        {
            //获取分享列表
            List<ResolveInfo> resInfo = KsongApplication.getContext().getPackageManager().queryIntentActivities(intent, 0);
            // Takes the first activity of the requested package. packageName must be non-null,
            // since equals is called on it.
            for (ResolveInfo info : resInfo) {
                Log.e("aaa", info.activityInfo.packageName + "---" + info.activityInfo.name);
                if (packageName.equals(info.activityInfo.packageName)) {
                    resolveInfoTemp = info;
                    break;
                }
            }
            // With no matching activity the user is sent to the package's market page; unlike
            // openMarketPage, this start is not wrapped in a catch.
            if (null == resolveInfoTemp) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(goToMarket);
            } else {
                Uri fileUri;
                // Videos are shared as a MediaStore content URI, looked up by path and inserted
                // when missing; other types use a plain file URI.
                if ("video/*".equals(shareType)) {
                    File file = new File(mediaPath);
                    fileUri = findVideoUri(activity, file);
                    if (fileUri == null) {
                        fileUri = insertVideoToMediaStore(activity, mediaPath);
                    }
                } else {
                    //文件实例
                    File file = new File(mediaPath);
                    //将文件转换成uri
                    fileUri = Uri.fromFile(file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // Setting the class name makes the intent explicit, so the chooser offers only the
                // selected activity.
                intent.setClassName(packageName, resolveInfoTemp.activityInfo.name);
                activity.startActivityForResult(Intent.createChooser(intent, "share to"), REQUEST_SHARE);
            }
        }
    }

    /**
     * Registers the file in the external video table and returns its new content URI, or null when
     * the insert fails or throws. The MIME type is always recorded as video/mp4 and the title is
     * left empty.
     */
    public static Uri insertVideoToMediaStore(Context context, String filePath) {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            //标题
            values.put(MediaStore.Video.Media.TITLE, "");
            //文件名
            values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(filePath).getName());
            values.put(MediaStore.Video.Media.DATE_TAKEN, new Date().getTime());
            //视频类型
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            //路径
            values.put(MediaStore.Video.Media.DATA, filePath);
            //大小
            values.put(MediaStore.Video.Media.SIZE, new File(filePath).length());
            //记录此时插入数据的URI
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }


    /**
     * A result of -1 from queryVideoId means no row and gives null; otherwise the id is appended
     * to the external video URI as a last path segment.
     */
    public static Uri findVideoUri(Activity activity, File file) {
        int videoId = queryVideoId(activity, file);
        if (videoId == -1) {
            return null;
        }
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(videoId));
    }

    /**
     * Returns the video ID of the File.
     */
    private static int queryVideoId(Activity activity, File f) {
        int id = -1;
        String[] cols = new String[]{
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DISPLAY_NAME};
        String where = MediaStore.Video.Media.DATA + "=?";
        String[] args = new String[]{f.getAbsolutePath()};
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here. Rows
        // are matched on the absolute path stored in DATA.
        Cursor cursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                cols, where, args, null);
        if (cursor == null) {
            id = -1;
        } else if (cursor.moveToFirst()) {
            // Every matching row is visited, so when there are duplicates the last row's id is
            // returned; no rows leaves -1.
            do {
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            } while (cursor.moveToNext());
        }
        return id;
    }

    /**
     * loadingView is hidden on the market and fallback paths but left as is when the share dialog
     * is shown.
     */
    public static void shareToFacebook(Activity activity, String shareUrl, ShareDialog shareDialog, View loadingView) {
        if (!ShareHelper.isAppInstalled(activity, "com.facebook.katana")) {
            ApiUtil.setVisible(loadingView, false);
            Uri uri = Uri.parse("market://details?id=com.facebook.katana");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(goToMarket);
        } else {
            // When the dialog cannot present video content, the generic ACTION_SEND path to the
            // Facebook package is used instead.
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                Uri uri = findVideoUri(activity, new File(shareUrl));
                if (uri == null) {
                    uri = insertVideoToMediaStore(activity, shareUrl);
                }
                // The dialog takes a content URI, so the same find-or-insert step as in shareMedia
                // runs first.
                ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(uri).build();
                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .setShareHashtag(new ShareHashtag.Builder().setHashtag("#SOLOKTV").build())
                        .build();
                shareDialog.show(content);
            } else {
                ShareHelper.shareMedia(activity, "video/*", "com.facebook.katana", shareUrl);
                ApiUtil.setVisible(loadingView, false);
            }
        }
    }
}
