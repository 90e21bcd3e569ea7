// Stand-in for OkGo 2.x's POST request (com.lzy.okgo.request.PostRequest): a form body, or a
// multipart body with the file parameters when multipart is asked for or a file is given.
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest {
    private final Map<String, File> fileParams = new LinkedHashMap<>();
    private boolean multipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest params(String key, File file) {
        fileParams.put(key, file);
        return this;
    }

    public PostRequest isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    @Override
    protected Request.Builder buildRequest() {
        RequestBody body;
        if (multipart || !fileParams.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                File file = entry.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                builder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.get(type != null ? type : "application/octet-stream"), file));
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            body = builder.build();
        }
        return new Request.Builder().url(url).post(body);
    }
}
