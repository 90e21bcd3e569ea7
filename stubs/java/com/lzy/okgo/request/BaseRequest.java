// Stand-in for OkGo 2.x's request base (com.lzy.okgo.request.BaseRequest): keeps the tag and
// parameters, makes the OkHttp call and hands its outcome to the callback on the main looper.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest {
    protected final String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private Call call;

    BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** The OkHttp call of the running request; cancelling it ends the request in onError. */
    public Call getCall() {
        return call;
    }

    protected abstract Request.Builder buildRequest();

    public <T> void execute(final AbsCallback<T> callback) {
        call = OkGo.getClient().newCall(buildRequest().tag(tag).build());
        callback.onBefore(this);
        final Handler handler = OkGo.getHandler();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                handler.post(() -> {
                    callback.onError(c, null, e);
                    callback.onAfter(null, e);
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    T result = callback.convert(response);
                    handler.post(() -> {
                        callback.onSuccess(result, c, response);
                        callback.onAfter(result, null);
                    });
                } catch (Exception e) {
                    handler.post(() -> {
                        callback.onError(c, response, e);
                        callback.onAfter(null, e);
                    });
                } finally {
                    response.close();
                }
            }
        });
    }
}
