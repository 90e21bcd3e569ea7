// Stand-in for AccountKit's login screen (com.facebook.accountkit.ui.AccountKitActivity): finishes
// at once, signed in if FacebookSdk's account has the email or phone asked for, else cancelled.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

import org.json.JSONObject;

/**
 * Unlike AccountKit, no screen asks for the email or phone and no code is sent or verified; a
 * missing or empty field cancels.
 */
public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "account_kit_activity_configuration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        JSONObject account = FacebookSdk.getAccount();
        String identity = account == null ? null
                : account.optString(configuration.getLoginType() == LoginType.EMAIL ? "email" : "phone", null);
        AccessToken token = null;
        if (!TextUtils.isEmpty(identity)) {
            token = new AccessToken(account.optString("id"));
            AccountKit.setCurrentAccessToken(token);
        }
        setResult(token != null ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(token)));
        finish();
    }
}
