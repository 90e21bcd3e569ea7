// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): the current one is set
// by a login through the stand-in and is valid for 60 days.
package com.facebook;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final Date expires;

    public AccessToken(String userId) {
        this.userId = userId;
        // Fixed at 60 days; the SDK's expiry comes from login.
        this.expires = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
