// Stand-in for OkGo 2.x's callback base (com.lzy.okgo.callback.AbsCallback): onBefore runs on the
// thread that calls execute, convert on OkHttp's thread, the others on the main looper.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Called by execute before the request is sent. */
    public void onBefore(BaseRequest request) {
    }

    /** Turns a successful response into the result handed to onSuccess. */
    public abstract T convert(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** A failed call, an HTTP error status or a response that could not be converted. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Called after onSuccess or onError, with the result or the error. */
    public void onAfter(T t, Exception e) {
    }

    /** Download progress: bytes so far, total bytes (-1 if unknown), the fraction done (0..1), bytes per second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
