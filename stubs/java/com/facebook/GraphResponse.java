// Stand-in for the Facebook SDK's GraphResponse (com.facebook.GraphResponse): the JSON body, null
// when the request failed.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }
}
