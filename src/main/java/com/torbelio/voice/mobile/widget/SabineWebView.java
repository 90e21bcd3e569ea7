/*
 * Shows web content with a thin horizontal progress bar over its top edge. The constructor adds
 * the bar as a child view and installs a chrome client that sets its progress and hides it at 100.
 * onScrollChanged moves the bar to the current scroll offset, so it stays at the top of the
 * visible area.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.solvifen.solo.R;

/**
 * WebView
 * 带有顶部加载进度条的webview控件
 */
public class SabineWebView extends WebView {
    /**
     * Added as a child with absolute layout params: full width, 5 px tall, starting at 0,0.
     */
    private ProgressBar progressBar;

    //引用布局的方法
    public SabineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //初始化进度条
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        //宽度填满
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 5, 0, 0));
        //获取进度条资源
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.layer_list_web_progress_bar);
        //为progressbar设置资源
        progressBar.setProgressDrawable(drawable);
        //添加progressbar
        addView(progressBar);
        //设置WebChromeClient以更新进度
        setWebChromeClient(new ProgressChromeClient());
        // 设置可以支持缩放
        getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        getSettings().setBuiltInZoomControls(true);
    }

    //WebChromeClient主要用于辅助WebView处理Javascript的对话框、网站图标、网站标题以及网页加载进度等。
    public class ProgressChromeClient extends WebChromeClient {

        //        监听网页文件流加载进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //当进度是100，隐藏progressbar
            if (newProgress == 100) {
                // A finished load hides the bar, and the next update below 100 shows it again.
                progressBar.setVisibility(GONE);
            } else {
                //隐藏时重新显示
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                //进度值
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // WebView lays out children with absolute params, so setting x and y to the scroll offsets
        // keeps the bar at the top-left of what is on screen.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
