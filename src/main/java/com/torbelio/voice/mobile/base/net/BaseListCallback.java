/*
 * Default ListCallback: onPreHandleData logs and returns the same list, onError logs a fixed
 * marker without the message, and onSuccess, onNoData and onAfter do nothing.
 */
package com.torbelio.voice.mobile.base.net;

import com.solvifen.alaya.core.LogUtils;

import java.util.List;

/**
 * List 回调的默认实现
 */
public class BaseListCallback<T> implements ListCallback<T> {
    private static final String TAG = "BaseListCallback";
    @Override
    public List<T> onPreHandleData(List<T> netData) {
        LogUtils.e(TAG, "onPreHanleData");
        return netData;
    }

    @Override
    public void onSuccess(Object tag, List<T> netData) {

    }

    @Override
    public void onError(Object tag, String msg) {
        LogUtils.e(TAG, "onError");

    }

    @Override
    public void onNoData(Object tag) {

    }

    @Override
    public void onAfter(Object tag) {

    }
}
