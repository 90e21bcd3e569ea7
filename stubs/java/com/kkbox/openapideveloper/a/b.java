// Stand-in for the KKBOX Open API SDK's Api class (obfuscated `b`): fetchers that send the real
// request, with the access token, to the base URL in the system property "kkbox.api.url".
package com.kkbox.openapideveloper.a;

import android.content.Context;

public class b {
    /** The setting that points the SDK at a KKBOX API server, e.g. http://127.0.0.1:8080/v1.1 */
    public static final String BASE_URL_PROPERTY = "kkbox.api.url";

    final String accessToken;
    final String territory;

    public b(String accessToken, String territory, Context context) {
        this.accessToken = accessToken;
        this.territory = territory;
    }

    /** The search fetcher. */
    public SearchFetcher sz() {
        return new SearchFetcher(this);
    }
}
