package com.torbelio.voice.mobile.base.net;

import com.solvifen.alaya.core.LogUtils;

/**
 * 泛型对象回调的默认实现
 */
public class BaseObjCallback<T> implements ObjCallback<T> {
    private static final String TAG = "BaseObjCallback";

    @Override
    public T onPreHandleData(T netData) {
        LogUtils.info(TAG, "onPreHanleData");
        return netData;
    }

    @Override
    public void onSuccess(Object tag, T netData) {
        LogUtils.info(TAG, "onSuccess");

    }

    @Override
    public void onError(Object tag, String msg) {
        LogUtils.info(TAG, "onError：" + msg);
    }

    @Override
    public void onNoData(Object tag) {
        LogUtils.info(TAG, "onNoData");

    }

    @Override
    public void onAfter(Object tag) {
        LogUtils.info(TAG, "onAfter");

    }
}
