// Stand-in for the Facebook SDK's GraphRequest (com.facebook.GraphRequest): answers "me" with the
// requested fields of FacebookSdk's account when the token is that account's and still valid.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /** Answers the callback on the main looper. */
    public void executeAsync() {
        // Unlike the Facebook SDK, which sends the request over the network and returns a task,
        // this stub returns nothing and answers from FacebookSdk's account.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(answer())));
    }

    private JSONObject answer() {
        JSONObject account = FacebookSdk.getAccount();
        String path = graphPath;
        String fields = parameters != null ? parameters.getString("fields") : null;
        int query = path.indexOf('?');
        if (query >= 0) {
            for (String param : path.substring(query + 1).split("&")) {
                if (param.startsWith("fields=")) {
                    fields = param.substring("fields=".length());
                }
            }
            path = path.substring(0, query);
        }
        // Any path but me, or a token that is missing, expired or another user's, gives a null
        // body here, and the HTTP method is ignored.
        if (!"me".equals(path) || account == null || accessToken == null || accessToken.isExpired()
                || !account.optString("id").equals(accessToken.getUserId())) {
            return null;
        }
        if (fields == null) {
            fields = "id,name";
        }
        JSONObject me = new JSONObject();
        try {
            // A field like picture{url} names the whole picture object.
            for (String field : fields.replaceAll("\\{[^}]*\\}", "").split(",")) {
                if (account.has(field.trim())) {
                    me.put(field.trim(), account.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
