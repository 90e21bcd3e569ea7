package com.torbelio.voice.mobile.base.net;

/**
 * 泛型回调
 */
public interface ObjCallback<T> {

    /**
     * @param netData 解析成这里数据后的预处理
     */
    T onPreHandleData(T netData);

    /**
     * @param netData 此对象不为空
     */
    void onSuccess(Object tag, T netData);

    /**
     * @param msg     失败的原因
     */
    void onError(Object tag, String msg);

    /**
     * NetUtil never calls this; a null parse result goes to onError instead.
     */
    void onNoData(Object tag);

    /**
     * NetUtil calls this after every request, whether it succeeded or failed.
     */
    void onAfter(Object tag);

}
