/*
 * Default ObjCallback that only logs at info level: onPreHandleData returns the object it was
 * given, onError logs the failure message, and the other hooks log just their own name.
 */
package com.torbelio.voice.mobile.base.net;

import com.solvifen.alaya.core.LogUtils;

/**
 * 泛型对象回调的默认实现
 */
public class BaseObjCallback<T> implements ObjCallback<T> {
    private static final String TAG = "BaseObjCallback";

    @Override
    public T onPreHandleData(T netData) {
        LogUtils.i(TAG, "onPreHanleData");
        return netData;
    }

    @Override
    public void onSuccess(Object tag, T netData) {
        LogUtils.i(TAG, "onSuccess");

    }

    @Override
    public void onError(Object tag, String msg) {
        LogUtils.i(TAG, "onError：" + msg);
    }

    @Override
    public void onNoData(Object tag) {
        LogUtils.i(TAG, "onNoData");

    }

    @Override
    public void onAfter(Object tag) {
        LogUtils.i(TAG, "onAfter");

    }
}
