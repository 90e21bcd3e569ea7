// Stand-in for the KKBOX Open API SDK's search fetcher (returned by b.sz()): GET <base>/search
// through OkHttp, answered as a future of the parsed JSON.
package com.kkbox.openapideveloper.a;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SearchFetcher {
    private static final OkHttpClient client = new OkHttpClient();
    private final b api;
    private String query;
    private String type;

    SearchFetcher(b api) {
        this.api = api;
    }

    /** Sets the search text and the comma-separated result types (track, album, artist, playlist). */
    public SearchFetcher q(String query, String type) {
        this.query = query;
        this.type = type;
        return this;
    }

    /** Sends the search on its own thread; the future fails on an HTTP error or an unset base URL. */
    public Future<JsonObject> l(int limit, int offset) {
        FutureTask<JsonObject> task = new FutureTask<>(() -> {
            String base = System.getProperty(b.BASE_URL_PROPERTY);
            if (base == null) {
                throw new IllegalStateException("System property " + b.BASE_URL_PROPERTY + " is not set");
            }
            HttpUrl.Builder url = HttpUrl.get(base).newBuilder().addPathSegment("search")
                    .addQueryParameter("q", query)
                    .addQueryParameter("territory", api.territory)
                    .addQueryParameter("limit", String.valueOf(limit))
                    .addQueryParameter("offset", String.valueOf(offset));
            if (type != null) {
                url.addQueryParameter("type", type);
            }
            Request request = new Request.Builder().url(url.build())
                    .header("Authorization", "Bearer " + api.accessToken).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                return JsonParser.parseString(response.body().string()).getAsJsonObject();
            }
        });
        new Thread(task).start();
        return task;
    }
}
