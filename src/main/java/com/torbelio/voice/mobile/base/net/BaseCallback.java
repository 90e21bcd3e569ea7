/*
 * Default Callback that does nothing on success and logs at error level the onError message and
 * each onAfter, whatever the status code.
 */
package com.torbelio.voice.mobile.base.net;

import com.solvifen.alaya.core.LogUtils;

/**
 * 状态码回调的默认实现
 */
public class BaseCallback implements Callback {
    private static final String TAG = "BaseCallback";

    @Override
    public void onSuccess(Object tag, int code) {

    }

    @Override
    public void onError(Object tag, int code, String msg) {
        LogUtils.e(TAG, "onError：" + msg);
    }

    @Override
    public void onAfter(Object tag) {
        LogUtils.e(TAG, "onAfter");

    }
}
