package com.torbelio.voice.mobile.base.net;

/**
 * 只返回状态码的回调
 */
public interface Callback {

    /**
     *
     * @param tag
     *            请求的标识
     * @param code
     */
    void onSuccess(Object tag, int code);

    /**
     *
     * @param tag
     *            请求的标识
     * @param msg
     *            失败的原因
     */
    void onError(Object tag, int code, String msg);

    /**
     *
     * @param tag
     *            主要是为了区分请求的接口
     */
    void onAfter(Object tag);

}
