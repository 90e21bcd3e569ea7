// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager): starts the
// stand-in's LoginActivity; its result, through the CallbackManager, ends in onSuccess or onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    static final int REQUEST_CODE = 0xFB01;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(LoginActivity.EXTRA_USER_ID) == null) {
                callback.onError(new FacebookException("Login returned no user"));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra(LoginActivity.EXTRA_USER_ID));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    /**
     * The permissions are ignored here, unlike the Facebook SDK, which asks the user to grant
     * them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_CODE);
    }
}
