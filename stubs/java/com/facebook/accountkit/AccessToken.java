// Stand-in for AccountKit's access token (com.facebook.accountkit.AccessToken).
package com.facebook.accountkit;

import java.util.UUID;

public final class AccessToken {
    private final String token;
    private final String accountId;

    public AccessToken(String accountId) {
        // Unlike AccountKit, the token here is a random UUID, not one issued by a server.
        this(UUID.randomUUID().toString(), accountId);
    }

    AccessToken(String token, String accountId) {
        this.token = token;
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }
}
