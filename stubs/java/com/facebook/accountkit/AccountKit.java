// Stand-in for AccountKit (com.facebook.accountkit.AccountKit): signed in once AccountKitActivity
// has signed in FacebookSdk's account; the current account is read from that account.
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;

import org.json.JSONObject;

public final class AccountKit {
    private static AccessToken currentAccessToken;

    private AccountKit() {
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
    }

    public static void logOut() {
        currentAccessToken = null;
    }

    /** Answers on the main looper: the signed-in account, or an error if none is signed in. */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final JSONObject account = FacebookSdk.getAccount();
        final AccessToken token = currentAccessToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null && account != null && account.optString("id").equals(token.getAccountId())) {
                callback.onSuccess(new Account(account.optString("id"), account.optString("email", null),
                        account.optString("phone", null)));
            } else {
                callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED, 0, "Not signed in"));
            }
        });
    }
}
