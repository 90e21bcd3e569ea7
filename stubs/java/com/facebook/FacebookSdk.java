// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): holds the one account the
// stand-in's Facebook knows; none until a test or try sets one with setAccount.
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSdk {
    private static JSONObject account;

    private FacebookSdk() {
    }

    /** The stand-in needs nothing from the context. */
    public static void sdkInitialize(Context context) {
    }

    /**
     * Sets the account that Facebook login, AccountKit and the Graph "me" request answer with
     * (any value but the id may be null); an id of null removes it.
     */
    public static void setAccount(String id, String name, String email, String phone, String pictureUrl) {
        if (id == null) {
            account = null;
            return;
        }
        try {
            account = new JSONObject().put("id", id).put("name", name).put("email", email).put("phone", phone)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The account as the Graph API gives a user (id, name, email, phone, picture.data.url), or null. */
    public static JSONObject getAccount() {
        return account;
    }
}
