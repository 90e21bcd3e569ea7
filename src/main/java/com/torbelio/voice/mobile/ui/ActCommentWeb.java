package com.torbelio.voice.mobile.ui;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.SabineWebView;
import com.solvifen.solo.R;

/**
 * A web page in the app: the address comes under "key_url", the title under "key_basic". Back
 * goes back in the page's history first.
 */
public class ActCommentWeb extends BaseActivity {

    protected SabineWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment_web);
        // initView must run first, because showPage uses webView and the title bar set up there.
        initView();
        initData();
    }

    @Override
    public void initView() {
        getTitleBar().showDefaultBack();
        webView = ApiUtil.findView(mActivity, R.id.web_view);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        super.initData();
        showPage(getIntent().getStringExtra("key_url"), getIntent().getStringExtra("key_basic"));
    }

    /**
     * Subclasses call this with their own address and title instead of reading the intent, as
     * ActHelpePage does.
     */
    protected void showPage(String url, String title) {
        getTitleBar().setTitle(title);
        webView.loadUrl(url);
    }

    @Override
    public void onBackCode() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackCode();
        }
    }
}
