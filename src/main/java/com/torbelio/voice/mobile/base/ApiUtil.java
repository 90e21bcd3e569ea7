/*
 * Static helpers shared across the app: they fetch the application context and main-thread handler
 * from ApiApplication, inflate and look up views, set text and visibility with null checks, load
 * local images through Picasso at a given size, open the comment web page or the package
 * installer, and write lists to the error log. Every method that needs a Context takes it from
 * getContext, so ApiApplication must have created its instance first.
 */
package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbelio.voice.mobile.base.api.ApiApplication;
import com.torbelio.voice.mobile.audio.PrefUtils;
import com.torbelio.voice.mobile.ui.ActCommentWeb;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.fileutil.StoragePaths;

import java.io.File;
import java.util.List;

/**
 * 视图工具类
 */
public class ApiUtil {
    private static final String TAG = "ApiUtil";

    /**
     * 获取上下文
     *
     * @return
     */
    public static Context getContext() {
        return ApiApplication.getAppInstance();
    }

    /**
     * 获取全局主线程handler
     *
     * @return
     */
    public static Handler getHandler() {
        return ApiApplication.getHandler();
    }

    /**
     * 加载指定布局
     *
     * @param resouceId
     * @return
     */
    public static View inflateView(int resouceId) {
        // Inflating with a null parent means the layout_ attributes on the layout's root element
        // are not applied until the view is added to a parent.
        return View.inflate(getContext(), resouceId, null);
    }

    public static <T extends View> T findView(Activity mActivity, int resouceId) {
        return mActivity.findViewById(resouceId);
    }

    public static <T extends View> T findViewIn(View parent, int resouceId) {
        return parent.findViewById(resouceId);
    }

    public static void setTextRes(TextView tv, int resourceld) {
        if (tv != null) {
            // Only a positive id is treated as a string resource; 0 or a negative value clears the
            // text instead, and a null TextView is ignored.
            if (resourceld > 0) {
                tv.setText(resourceld);
            } else {
                tv.setText("");
            }
        }
    }

    public static <T extends View> void setVisible(T view, boolean visible) {
        if (view != null) {
            // Hiding uses GONE, so the view also gives up its layout space rather than leaving a
            // blank area.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 同一图片多次加载
     * 该方法加载时同一个视图多次加载需要加绑定tag
     *
     * @param imageView
     * @param file
     * @param tag
     * @param <T>
     */
    public static <T extends ImageView> void loadImageWithTag(T imageView, File file, Object tag) {
        // A missing file is skipped silently. The size is fixed at 300x210, and the tag lets
        // Picasso group requests for this view so they can be paused or cancelled together.
        if (null != file && file.exists()) {
            Picasso.with(getContext())
                    .load(file)
                    .resize(300, 210)
                    .tag(tag)
                    .into(imageView);
        }
    }

    /**
     * 从给定路径加载图片
     *
     * @param v
     * @param path
     */
    public static <T extends ImageView> void loadImageFromPath(T v, String path, int width, int height) {
        if (null != v && !TextUtils.isEmpty(path)) {
            // Null views and empty paths return before a File is built; whether the file exists is
            // not checked here.
            loadImageFromFile(v, new File(path), width, height);
        }
    }

    /**
     * 从给定文件加载图片
     *
     * @param imageView
     */
    public static <T extends ImageView> void loadImageFromFile(T imageView, File file, int width, int heigh) {
        if (null != file) {
            Picasso.with(getContext())
                    .load(file)
                    .resize(width, heigh)
                    .into(imageView);
        }
    }

    public static String getUserId() {
        return PrefUtils.get("umic_id");
    }

    public static void openCommentWeb(Activity mActivity, String loadUrl, String title) {
        Intent intent = new Intent(mActivity, ActCommentWeb.class);
        intent.putExtra("key_url", loadUrl);
        intent.putExtra("key_basic", title);
        mActivity.startActivity(intent);
    }

    /**
     * 安装apk文件
     */
    public static void installApk() {
        // The name is appended directly to CACHE_DIR, so that path must already end with a
        // separator; if the file is absent nothing happens.
        String saveFileName = StoragePaths.CACHE_DIR + "umic.apk";
        File apkfile = new File(saveFileName);
        if (apkfile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The installer reads the file through the app's FileProvider; the application
            // context starts it in a new task.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", apkfile);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(i);
        }
    }

    public static <T> void logList(String mTag, List<T> list) {
        if (list != null) {
            for (int i = 0, length = list.size(); i < length; i++) {
                T obj = list.get(i);
                // Each line is mTag followed by "index i element : " and the element's text, e.g.
                // "listindex 0 element : a" for mTag "list"; a null list logs nothing.
                LogUtils.e(TAG, mTag + "index " + i + " element : " + obj.toString());
            }
        }
    }

}
