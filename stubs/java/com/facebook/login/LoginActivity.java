// Stand-in for Facebook's login screen: finishes at once, signed in as FacebookSdk's account
// (RESULT_OK with its id) if one is set, else cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    static final String EXTRA_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject account = FacebookSdk.getAccount();
        if (account != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, account.optString("id")));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
