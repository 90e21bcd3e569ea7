/*
 * Sends HTTP requests through OkGo and turns each JSON reply into calls on the caller's callback.
 * Params maps become string fields through createPostRequest or createGetRequest; each request
 * method then runs the request with an anonymous StringCallback whose handleResponse reads the
 * envelope fields code, codemsg and result (or data) and passes a parsed object, a list or an
 * error text to the caller. The library's onAfter is forwarded to the caller's onAfter, after the
 * success or error callback. The same tag object is set on the request and handed back with every
 * callback, and downloadFile also casts it to an Activity to host its progress dialog.
 */
package com.torbelio.voice.mobile.base.net;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.torbelio.library.ui.views.ProgressDialog;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.solo.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功 能 : 网络请求实际工具类
 */
public class NetUtil {
    public static final String TAG = "NetUtil";

    /**
     * Keys of the reply envelope: code is an int status, codemsg its text, result holds the
     * payload, data is a fallback payload read only by getObj, and results is the list inside
     * result read only by postList.
     */
    private static final String CODE = "code";
    private static final String CODE_MSG = "codemsg";
    private static final String RESULT = "result";
    private static final String DATA = "data";
    private static final String RESULTS = "results";

    /**
     * Text passed to onError when the body is empty or the payload gives a null parse result;
     * postCallback also uses it for a non-zero code.
     */
    private static final String PARSE_ERROR = "解析错误";

    /**
     * 用post请求转化为Postrequest
     *
     * @param tag
     * @param url
     * @param params
     * @return
     */
    private static PostRequest createPostRequest(Object tag, String url, Map<String, Object> params) {
        PostRequest request = OkGo.post(url);
        // The same tag object is handed back to every callback of this request.
        request.tag(tag);
        LogUtils.i(TAG, "url = " + url);
        // A null or empty map sends the request with no params at all.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values go through toString, so an Integer 5 is sent as "5", and a null value is
                // sent as an empty string rather than dropped.
                request.params(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : "");
            }
        }
        return request;
    }

    /**
     * 这里用get请求转为Getrequest
     *
     * @param tag
     * @param url
     * @param params
     * @return
     */
    private static GetRequest createGetRequest(Object tag, String url, Map<String, Object> params) {
        GetRequest request = OkGo.get(url);
        request.tag(tag);
        LogUtils.i(TAG, "url = " + url);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                request.params(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : "");
                // The log shows the raw value, so a null value appears as "null" here while an
                // empty string is what is sent.
                LogUtils.i(TAG, "entry.getKey() = " + entry.getKey() + "------entry.getValue() = " + entry.getValue());
            }
        }
        return request;
    }

    /**
     * list 解析
     *
     * List callback
     */
    @SuppressWarnings("Convert2Lambda")
    public static <T> void postList(Object tag, String url, Map<String, Object> params, Class<T> tClazz, ListCallback<T> iListCallback) {
        PostRequest request = createPostRequest(tag, url, params);
        request.execute(new StringCallback() {

            // Start at -1 until a reply is parsed; optInt turns a missing code key into 0.
            int code = -1;
            String codeMsg = "";

            @Override
            public void onSuccess(String o, Call call, Response response) {
                // A completed HTTP response hands its raw body to handleResponse for envelope
                // parsing.
                handleResponse(o, call, response);
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Forwarded so the caller's onAfter follows the success or error callback of this
                // request.
                afterResponse(s, e);
            }

            void handleResponse(String responseStr, Call call, Response response) {
                try {
                    LogUtils.i(NetUtil.TAG, "responseStr = " + responseStr);
                    // An empty or null body is reported as PARSE_ERROR without attempting to parse
                    // JSON.
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject responseObject = new JSONObject(responseStr);
                        code = responseObject.optInt(CODE);
                        codeMsg = responseObject.optString(CODE_MSG);
                        // A "result" that is missing or not an object (an error envelope) gives no list.
                        JSONObject result = responseObject.optJSONObject(RESULT);
                        // The list sits at result.results, as in
                        // {"code":0,"result":{"results":[...]}}; a missing results key gives an
                        // empty string to JsonUtil.parseList.
                        String resultStr = result != null ? result.optString(RESULTS) : "";
                        List<T> list = JsonUtil.parseList(resultStr, tClazz);
                        // Only a non-null list reaches onSuccess.
                        if (list != null) {
                            iListCallback.onSuccess(tag, list);
                        }
                    } else {
                        iListCallback.onError(tag, PARSE_ERROR);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The caller gets the exception's message, which Throwable allows to be null.
                iListCallback.onError(tag, e.getMessage());
            }

            void afterResponse(String s, Exception e) {
                // Runs after the success and error paths alike.
                iListCallback.onAfter(tag);
            }

        });
    }

    /**
     * Obj callback
     */
    @SuppressWarnings("Convert2Lambda")
    public static <T> void postObj(Object tag, String url, Map<String, Object> params, Class<T> tClazz, ObjCallback<T> iObjCallback) {
        PostRequest request = createPostRequest(tag, url, params);
        request.execute(new StringCallback() {

            int code = -1;
            String codeMsg = "";

            @Override
            public void onSuccess(String o, Call call, Response response) {
                handleResponse(o, call, response);
            }

            @Override
            public void onAfter(String s, Exception e) {
                afterResponse(s, e);
            }

            void handleResponse(String responseStr, Call call, Response response) {
                try {
                    LogUtils.i(NetUtil.TAG, "responseStr = " + responseStr);
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject responseObject = new JSONObject(responseStr);
                        code = responseObject.optInt(CODE);
                        codeMsg = responseObject.optString(CODE_MSG);
                        // Here result must itself hold the object: a nested JSON object comes back
                        // as its JSON text, and a missing key gives an empty string.
                        String resultStr = responseObject.optString(RESULT);
                        // 解析单个对象
                        T resultObj = JsonUtil.parseObject(resultStr, tClazz);
                        // A null parse result is reported as PARSE_ERROR, so onSuccess here always
                        // receives a non-null object.
                        if (resultObj != null) {
                            iObjCallback.onSuccess(tag, resultObj);
                        } else {
                            iObjCallback.onError(tag, PARSE_ERROR);
                        }
                    } else {
                        iObjCallback.onError(tag, PARSE_ERROR);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON reaches the caller as onError carrying the
                    // parser's message.
                    iObjCallback.onError(tag, e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The failure text handed to the caller is the exception message, which may be
                // null.
                LogUtils.i("postObj", "onError");
                iObjCallback.onError(tag, e.getMessage());

            }

            void afterResponse(String s, Exception e) {
                iObjCallback.onAfter(tag);
            }

        });
    }

    /**
     * Obj get
     * get 请求，解析单个对象；result 为空时改用 data
     */
    @SuppressWarnings("Convert2Lambda")
    public static <T> void getObj(Object tag, String url, Map<String, Object> params, Class<T> tClazz, ObjCallback<T> iObjCallback) {
        GetRequest request = createGetRequest(tag, url, params);
        request.execute(new StringCallback() {

            int code = -1;
            String codeMsg = "";

            @Override
            public void onSuccess(String o, Call call, Response response) {
                handleResponse(o, call, response);
            }

            @Override
            public void onAfter(String s, Exception e) {
                afterResponse(s, e);
            }

            void handleResponse(String responseStr, Call call, Response response) {
                try {
                    LogUtils.i(NetUtil.TAG, "responseStr = " + responseStr);
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject responseObject = new JSONObject(responseStr);
                        code = responseObject.optInt(CODE);
                        codeMsg = responseObject.optString(CODE_MSG);
                        // 先取 result，为空再取 data
                        String resultStr = responseObject.optString(RESULT);
                        // An empty result, as in {"code":0,"result":"","data":{"id":1}}, falls
                        // back to data; a non-empty result wins even when data is also present.
                        if (TextUtils.isEmpty(resultStr)) {
                            resultStr = responseObject.optString(DATA);
                        }
                        // 解析单个对象
                        T resultObj = JsonUtil.parseObject(resultStr, tClazz);
                        if (resultObj != null) {
                            iObjCallback.onSuccess(tag, resultObj);
                        } else {
                            iObjCallback.onError(tag, PARSE_ERROR);
                        }
                    } else {
                        iObjCallback.onError(tag, PARSE_ERROR);
                    }
                } catch (JSONException e) {
                    iObjCallback.onError(tag, e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Logs under the same "postObj" label as postObj, so log lines alone do not tell
                // the two methods apart.
                LogUtils.i("postObj", "onError");
                iObjCallback.onError(tag, e.getMessage());

            }

            void afterResponse(String s, Exception e) {
                iObjCallback.onAfter(tag);
            }

        });
    }


    /**
     * 这里只是用来处理简单的返给你状态码的请求
     */
    @SuppressWarnings("Convert2Lambda")
    public static <T> void postCallback(Object tag, String url, Map<String, Object> params, final Callback iCallback) {
        PostRequest request = createPostRequest(tag, url, params);
        request.execute(new StringCallback() {

            int code = -1;
            String codeMsg = "";

            @Override
            public void onSuccess(String o, Call call, Response response) {
                handleResponse(o, call, response);
            }

            @Override
            public void onAfter(String s, Exception e) {
                afterResponse(s, e);
            }

            void handleResponse(String responseStr, Call call, Response response) {
                try {
                    LogUtils.i(NetUtil.TAG, "responseStr = " + responseStr);
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject responseObject = new JSONObject(responseStr);
                        // Because optInt gives 0 for a missing key, a JSON object without a code
                        // field counts as success.
                        code = responseObject.optInt(CODE);
                        codeMsg = responseObject.optString(CODE_MSG);
                        if (code == 0) {// 服务器返回 0 表示成功
                            iCallback.onSuccess(tag, code);
                        } else {
                            // A non-zero code, e.g. 1001, reaches onError with that code but with
                            // PARSE_ERROR as text rather than codemsg.
                            iCallback.onError(tag, code, PARSE_ERROR);
                        }
                    } else {
                        // An empty body leaves code at its starting -1, so onError receives -1.
                        iCallback.onError(tag, code, PARSE_ERROR);
                    }
                } catch (JSONException e) {
                    // The JSONObject constructor fails before code is assigned, so the error
                    // carries -1.
                    iCallback.onError(tag, code, e.getMessage());
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A transport failure carries whatever code holds, which is -1 unless a reply was
                // already parsed.
                iCallback.onError(tag, code, e.getMessage());

            }

            void afterResponse(String s, Exception e) {
                iCallback.onAfter(tag);
            }

        });
    }

    /**
     * 上传文件，返回结果按单个对象解析
     *
     * @param tClazz
     * @param <T>
     */
    @SuppressWarnings("Convert2Lambda")
    public static <T> void uploadFile(Object tag, String url, File file, Class<T> tClazz, ObjCallback<T> iObjCallback) {
        // Built directly rather than through createPostRequest because it sends a file, not a
        // params map.
        PostRequest postRequest = OkGo.post(url);
        postRequest.tag(tag);
        // The file's name and contents go as multipart fields fileName and file_data; file must be
        // non-null because getName is called on it at once.
        postRequest.params("fileName", file.getName());
        postRequest.params("file_data", file);
        postRequest.isMultipart(true);
        postRequest.execute(new StringCallback() {
            // Starts at 0 rather than -1, but this method never passes code to the caller.
            int code = 0;
            String codeMsg = "";

            @Override
            public void onSuccess(String o, Call call, Response response) {
                handleResponse(o, call, response);
            }

            @Override
            public void onAfter(String s, Exception e) {
                afterResponse(s, e);
            }

            void handleResponse(String responseStr, Call call, Response response) {
                try {
                    LogUtils.i(NetUtil.TAG, "responseStr = " + responseStr);
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject responseObject = new JSONObject(responseStr);
                        code = responseObject.optInt(CODE);
                        codeMsg = responseObject.optString(CODE_MSG);
                        // Parsed as in postObj: result must hold the object itself, and a null
                        // parse result becomes PARSE_ERROR.
                        String resultStr = responseObject.optString(RESULT);
                        // 得到单个对象
                        T resultObj = JsonUtil.parseObject(resultStr, tClazz);
                        if (resultObj != null) {
                            iObjCallback.onSuccess(tag, resultObj);
                        } else {
                            iObjCallback.onError(tag, PARSE_ERROR);
                        }

                    } else {
                        iObjCallback.onError(tag, PARSE_ERROR);
                    }
                } catch (JSONException e) {
                    iObjCallback.onError(tag, e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                iObjCallback.onError(tag, e.getMessage());
            }

            void afterResponse(String s, Exception e) {
                iObjCallback.onAfter(tag);
            }


        });
    }

    /**
     * 下载文件，并显示进度对话框
     */
    public static void downloadFile(Object tag, String url, final String fileName, final BaseCallback baseCallback) {
        // The download is requested with POST and sends no params.
        PostRequest postRequest = OkGo.post(url);
        postRequest.tag(tag);
        // The file is written to StoragePaths.CACHE_DIR under the given name; an existing file
        // with that name may be replaced.
        postRequest.execute(new FileCallback(StoragePaths.CACHE_DIR, fileName) {  //文件下载时，需要指定下载的文件目录和文件名
            // Both are set in onBefore and hold the dialog for this one download.
            ProgressBar progressBar;
            ProgressDialog alertDialog;

            @Override
            public void onSuccess(File o, Call call, Response response) {
                handleFile(o, call, response);
            }

            @Override
            public void onBefore(BaseRequest request) {
                // The tag must be an Activity because it is cast to host the dialog; any other tag
                // throws ClassCastException when the dialog is built.
                alertDialog = new ProgressDialog((Activity) tag);
                alertDialog.setLayout(R.layout.dialog_downapk_progress)
                        .setCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cancel button aborts the underlying OkHttp call of this
                                // request.
                                request.getCall().cancel();
                            }
                        })
                        .setCancelable(false)
                        .show();
                // progressBar is assigned only here, so downloadProgress depends on onBefore
                // having run first.
                progressBar = alertDialog.getProgressBar();
            }


            // For example, a progress of 0.375 becomes 37, because the int cast truncates.
            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                // The library reports the fraction done (0..1); the bar counts percent.
                progressBar.setProgress((int) (progress * 100));
            }

            void handleFile(File file, Call call, Response response) {
                // The caller receives only code 0, not the File; the file is stored under fileName
                // in StoragePaths.CACHE_DIR.
                baseCallback.onSuccess(tag, 0);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // -1 marks a failed or cancelled download.
                baseCallback.onError(tag, -1, e.getMessage());
            }

            @Override
            public void onAfter(File file, Exception e) {
                // After success and error alike the dialog goes and the caller hears onAfter.
                alertDialog.dismiss();
                baseCallback.onAfter(tag);
            }


        });
    }
}
