/*
 * Collects a feedback text and the picked pictures, then sends them in a chain. First one POST
 * carries the text, and only after it succeeds does one upload per picture follow, each started
 * from the previous upload's success callback. Pictures come back from the picker through
 * onActivityResult and replace the list the grid shows. After the last upload the screen closes
 * with a success toast; any failure shows a fail toast, stops the chain and leaves the screen
 * open.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.torbelio.voice.mobile.adapter.ImageGridAdapter;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.net.BaseCallback;
import com.torbelio.voice.mobile.base.net.BaseObjCallback;
import com.torbelio.voice.mobile.base.net.NetUtil;
import com.torbelio.voice.mobile.common.AppConstants;
import com.torbelio.voice.mobile.widget.TitleBarHelper;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.solo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.selector.c_2;

/**
 * Feedback: a text and up to nine pictures (ImageGridAdapter's selector, request 10000), sent to
 * the feedback server, the text first, then each picture.
 */
public class ActFeedBack extends BaseActivity implements View.OnClickListener {

    /**
     * The picker must be started with this request code, because onActivityResult accepts results
     * only under it.
     */
    public static final int REQUEST_IMAGES = 10000;

    private EditText feedbackEdit;
    private ImageGridAdapter imageAdapter;
    /**
     * Paths of the picked pictures; this same list object is given to the grid adapter and is
     * refilled in place, never replaced.
     */
    private List<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feed_back);
        initView();
        initData();
    }

    @Override
    public void initView() {
        TitleBarHelper titleBar = getTitleBar();
        titleBar.showDefaultBack();
        titleBar.setTitle(R.string.str_feedback);
        // The Send text is the only view that registers this listener, so onClick sends without
        // checking v.
        titleBar.setRightText(getString(R.string.str_send), this);
        feedbackEdit = ApiUtil.findView(mActivity, R.id.et_feedback);
        GridView imageGrid = ApiUtil.findView(mActivity, R.id.gv_images);
        imageAdapter = new ImageGridAdapter(mActivity);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public void initData() {
        imageAdapter.setItems(images);
    }

    @Override
    public void onClick(View v) {
        String text = feedbackEdit.getText().toString().trim();
        // A text of only spaces is empty after trim and is not sent.
        if (TextUtils.isEmpty(text)) {
            CustomToast.show(R.string.str_cannot_be_null);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("content", text);
        NetUtil.postCallback(mActivity, AppConstants.FEEDBACK_URL, params, new BaseCallback() {
            @Override
            public void onSuccess(Object tag, int code) {
                // Pictures go only after the text is accepted; with none picked, uploadImage(0)
                // closes the screen at once.
                uploadImage(0);
            }

            @Override
            public void onError(Object tag, int code, String msg) {
                super.onError(tag, code, msg);
                CustomToast.show(R.string.str_feedback_fail);
            }
        });
    }

    /**
     * Sends the picture at index, then the next; after the last the screen closes.
     */
    private void uploadImage(final int index) {
        // This ends the chain: with 2 pictures, calls run for index 0 and 1, and the call with
        // index 2 reports success.
        if (index >= images.size()) {
            CustomToast.show(R.string.str_feedback_success);
            finish();
            return;
        }
        NetUtil.uploadFile(mActivity, AppConstants.FEEDBACK_URL, new File(images.get(index)), String.class,
                new BaseObjCallback<String>() {
                    @Override
                    public void onSuccess(Object tag, String netData) {
                        uploadImage(index + 1);
                    }

                    @Override
                    public void onError(Object tag, String msg) {
                        super.onError(tag, msg);
                        CustomToast.show(R.string.str_feedback_fail);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK && data != null) {
            List<String> picked = data.getStringArrayListExtra(c_2.EXTRA_RESULT);
            if (picked != null) {
                // A new pick replaces the old one rather than adding to it.
                images.clear();
                images.addAll(picked);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }
}
