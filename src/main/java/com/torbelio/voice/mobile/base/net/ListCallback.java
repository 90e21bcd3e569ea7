package com.torbelio.voice.mobile.base.net;

import java.util.List;

/**
 * List回调
 */
public interface ListCallback<T> {

    /**
     * 解析到list后的预处理
     * 
     * @param netData
     *            正常情况下解析到list，返回list
     * @return
     */
    List<T> onPreHandleData(List<T> netData);

    /**
     *
     * @param netData
     *            可能为空
     */
    void onSuccess(Object tag, List<T> netData);

    /**
     *
     * @param tag
     *   请求的标识
     * @param msg
     *            失败的原因
     */
    void onError(Object tag, String msg);

    /**
     * NetUtil.postList never calls this, so a null list ends with neither onSuccess nor onNoData.
     */
    void onNoData(Object tag);

    /**
     *
     * @param tag
     * 主要是为了区分请求的接口
     */
    void onAfter(Object tag);

}
