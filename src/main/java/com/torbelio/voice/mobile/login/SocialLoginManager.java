/*
 * Singleton that signs the user in through Facebook, Account Kit (email or phone) or Google, then
 * passes a profile and avatar to a single LoginListener. login opens a provider screen. The host
 * activity must forward its results to onActivityResult, while Facebook results arrive through the
 * registered callback. Both paths post messages to the internal handler, which runs fetchUserInfo
 * or calls the listener, so listener calls always happen on the handler's thread. Profiles are
 * written to LoginCache and read back by onResume or loginWithType. initialize must run before any
 * of these, because it creates the cache and the Google client.
 */
package com.torbelio.voice.mobile.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.torbelio.library.media2.PrefsHelper;
import com.torbelio.voice.KsongApplication;
import com.solvifen.solo.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class SocialLoginManager implements FacebookCallback<LoginResult> {

    /**
     * Request codes that onActivityResult uses to tell Account Kit and Google results apart.
     * Facebook results go to callbackManager whatever their code.
     */
    public static final int REQUEST_CODE_ACCOUNT_KIT = 99;

    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 100;

    /**
     * Sent as the message what to the Handler passed into logout once sign-out is done.
     */
    public static final int LOGOUT_COMPLETE_CODE = 101;

    /**
     * Values stored in loginType. They pick the branch in logout and fetchUserInfo, and are passed
     * to the listener's onError.
     */
    public static final int LOGIN_TYPE_FACEBOOK = 1;

    public static final int LOGIN_TYPE_EMAIL = 2;

    public static final int LOGIN_TYPE_PHONE = 3;

    public static final int LOGIN_TYPE_GOOGLE = 4;

    private final String TAG = SocialLoginManager.class.getSimpleName();

    private static SocialLoginManager instance;

    private CallbackManager callbackManager;

    private LoginListener loginListener;

    private int loginType;

    private UserInfo userInfo;

    private AccessToken fbAccessToken;

    private com.facebook.accountkit.AccessToken accountKitToken;

    /**
     * Persisted in default shared preferences under FB_LOGGED_IN_KEY. checkLoginState counts a
     * Facebook token only while this is true, so after logout a still-valid token is ignored.
     */
    private static boolean fbLoggedIn;

    private static final String FB_LOGGED_IN_KEY = "key_is_fb_loggedin";

    private GoogleSignInAccount googleAccount;

    private GoogleSignInClient googleSignInClient;

    private Bitmap avatarBitmap;

    private Bitmap defaultAvatar;

    private LoginCache cache;

    private final String USER_INFO_CACHE_KEY = "key_user_info_cache";

    private final String AVATAR_CACHE_KEY = "key_user_avatar_cache";

    /**
     * Internal message codes handled by handler below.
     */
    private final int MSG_FETCH_USER_INFO = 0;

    private final int MSG_LOGIN_ERROR = 1;

    private final int MSG_LOGIN_SUCCESS = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_FETCH_USER_INFO:
                    fetchUserInfo();
                    break;

                case MSG_LOGIN_ERROR:
                    // The first argument is the current loginType, not an error code, and the
                    // message is always empty.
                    loginListener.onError(loginType, "");
                    break;

                case MSG_LOGIN_SUCCESS:
                    if (loginListener != null) {
                        // avatarBitmap is assigned only by restoreCachedUserInfo and clearCache,
                        // so this sends whatever those last set.
                        loginListener.onUserInfoLoaded(userInfo, avatarBitmap);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private SocialLoginManager() {
        callbackManager = CallbackManager.Factory.create();

        fbLoggedIn = PrefsHelper.getBoolean(PreferenceManager.getDefaultSharedPreferences(KsongApplication.getContext()), FB_LOGGED_IN_KEY, false);
    }

    /**
     * Lazily creates the single instance. synchronized stops two threads from each building one.
     */
    public static synchronized SocialLoginManager getInstance() {
        if (instance == null) {
            instance = new SocialLoginManager();
        }
        return instance;
    }

    /**
     * Must run before login, logout, onResume or loginWithType. Cache, default avatar and Google
     * client are created only once, but the Facebook callback is registered again on every call.
     */
    public void initialize(Activity activity) {
        if (cache == null) {
            cache = LoginCache.getInstance(activity);
        }
        if (defaultAvatar == null) {
            defaultAvatar = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.home_icon_me);
        }
        LoginManager.getInstance().registerCallback(callbackManager, this);

        if (googleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.nw)
                .cd()
                .cc()
                .ce()
                .cf();
            // This client is reused for sign-in, sign-out and access revocation.
            googleSignInClient = GoogleSignIn.getClient(activity, gso);
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        onLoginResult(loginResult);
    }

    /**
     * Stores the Facebook token for fetchUserInfo's Graph request, then defers the fetch to the
     * handler.
     */
    public void onLoginResult(LoginResult loginResult) {
        fbAccessToken = loginResult.getAccessToken();
        handler.sendEmptyMessage(MSG_FETCH_USER_INFO);
    }

    /**
     * A cancelled Facebook login produces no listener callback.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException e) {
        handler.sendEmptyMessage(MSG_LOGIN_ERROR);
    }

    /**
     * Uses the cached profile when there is one. Otherwise it asks Account Kit for the current
     * account. An Account Kit error is only logged, so the listener hears nothing on that path.
     */
    public void onResume() {
        if (restoreCachedUserInfo()) {
            handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
        } else {
            AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {

                @Override
                public void onSuccess(final Account account) {
                    onAccountLoaded(account);
                }

                @Override
                public void onError(final AccountKitError accountKitError) {
                    Log.e(TAG, "accountKitError" + accountKitError.getUserFacingMessage() + "---" + accountKitError.toString() + "---" + accountKitError.describeContents() + "---" + accountKitError.getDetailErrorCode() + "---" + accountKitError.getErrorType());

                }

                // The account id fills both userId and nickname. The phone number is set only when
                // the account has one.
                public void onAccountLoaded(Account account) {
                    userInfo = new UserInfo();
                    userInfo.setUserId(account.getId());
                    userInfo.setNickName(account.getId());
                    userInfo.setMailAddress(account.getEmail());
                    if (account.getPhoneNumber() != null) {
                        userInfo.setPhoneNum(account.getPhoneNumber().getPhoneNumber());
                    }
                    cacheUserInfo(userInfo);
                    handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                }
            });
        }
    }

    /**
     * Stores the listener before starting the flow. Provider results come back later through
     * onActivityResult or the Facebook callback, by which time loginType below has been set.
     * Unknown types start nothing but are still stored.
     */
    public void login(Activity activity, int loginType, LoginListener loginListener) {
        this.loginListener = loginListener;
        switch (loginType) {

            case LOGIN_TYPE_FACEBOOK:
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                break;

            case LOGIN_TYPE_EMAIL:
                startAccountKitLogin(activity, LoginType.EMAIL);
                break;

            case LOGIN_TYPE_PHONE:
                startAccountKitLogin(activity, LoginType.PHONE);
                break;

            case LOGIN_TYPE_GOOGLE:
                startGoogleSignIn(activity);
                break;

            default:
                break;

        }
        this.loginType = loginType;
    }

    /**
     * Reports completion through the caller's handler. Google finishes asynchronously, the other
     * types at once. The cache is cleared right away, even before Google sign-out completes, and
     * for an unknown type no message is sent at all.
     */
    public void logout(final Activity activity, final Handler handler) {
        if (loginType == LOGIN_TYPE_GOOGLE) {
            signOutGoogle(activity, handler);
        } else if (loginType == LOGIN_TYPE_PHONE || loginType == LOGIN_TYPE_EMAIL) {
            AccountKit.logOut();
            handler.sendEmptyMessage(LOGOUT_COMPLETE_CODE);
        } else if (loginType == LOGIN_TYPE_FACEBOOK) {
            fbLoggedIn = false;
            PrefsHelper.putBoolean(PreferenceManager.getDefaultSharedPreferences(KsongApplication.getContext()), FB_LOGGED_IN_KEY, fbLoggedIn);
            handler.sendEmptyMessage(LOGOUT_COMPLETE_CODE);
        }
        clearCache();
    }

    private void startGoogleSignIn(Activity activity) {
        Intent signInIntent = googleSignInClient.bR();
        activity.startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    /**
     * A new UserInfo is created either way. On success the account is kept and the profile fetch
     * is posted. On ApiException the error text may be stored in that UserInfo, but the listener
     * is not called.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        userInfo = new UserInfo();
        try {
            googleAccount = completedTask.getResult(ApiException.class);
            if (googleAccount != null) {
                handler.sendEmptyMessage(MSG_FETCH_USER_INFO);
            }
        } catch (ApiException e) {
            if (!TextUtils.isEmpty(e.cW())) {
                userInfo.setErrorMsg(e.toString());
            }
        }
    }

    /**
     * Chains sign-out, then revocation, then the completion message. Revocation runs whether or
     * not sign-out succeeded.
     */
    private void signOutGoogle(final Activity activity, final Handler handler) {
        googleSignInClient.bT().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                revokeGoogleAccess(activity, handler);
            }
        });
    }

    private void revokeGoogleAccess(final Activity activity, final Handler handler) {
        googleSignInClient.bU().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                handler.sendEmptyMessage(LOGOUT_COMPLETE_CODE);
            }
        });
    }

    /**
     * Opens the Account Kit screen for the given email or phone type, asking for a token response.
     * The result comes back under REQUEST_CODE_ACCOUNT_KIT.
     */
    private void startAccountKitLogin(Activity activity, LoginType type) {
        final Intent intent = new Intent(activity, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(type, AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        activity.startActivityForResult(intent, REQUEST_CODE_ACCOUNT_KIT);
    }

    /**
     * Builds a profile only for Facebook and Google. Other types do nothing here, and Account Kit
     * profiles are built in onResume instead.
     */
    private void fetchUserInfo() {
        if (loginType == LOGIN_TYPE_FACEBOOK) {
            // Asynchronous Graph call for the listed profile fields. If the response or its JSON
            // is null, nothing is cached and the listener is not called.
            GraphRequest request = new GraphRequest(fbAccessToken, "me?fields=name,id,email,locale,first_name,last_name,gender,timezone,picture{url}", null, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response != null && response.getJSONObject() != null) {
                        Log.e(TAG, "onCompleted: " + response.getJSONObject().toString());
                        userInfo = new UserInfo();
                        userInfo.parseJson(response.getJSONObject());
                        // Marks the Facebook session as valid only after its profile loads, and
                        // persists the flag so checkLoginState accepts the token next time.
                        fbLoggedIn = true;
                        PrefsHelper.putBoolean(PreferenceManager.getDefaultSharedPreferences(KsongApplication.getContext()), FB_LOGGED_IN_KEY, fbLoggedIn);
                        cacheUserInfo(userInfo);
                        handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                    }
                }
            });
            request.executeAsync();
        } else if (loginType == LOGIN_TYPE_GOOGLE) {
            // Filled synchronously from the signed-in Google account. The image URL set here makes
            // cacheUserInfo download the avatar on a background thread.
            userInfo = new UserInfo();
            userInfo.setNickName(googleAccount.getDisplayName());
            userInfo.setUserId(googleAccount.getId());
            userInfo.setMailAddress(googleAccount.getEmail());
            userInfo.setImageUrl(googleAccount.bJ().toString());
            cacheUserInfo(userInfo);
            handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
        }
    }

    /**
     * Refreshes all three provider sessions and picks loginType in priority order: Facebook, then
     * Account Kit, then Google. For example, with an expired Facebook token and a Google account
     * present, loginType becomes GOOGLE and the method returns true. Any Account Kit token maps to
     * PHONE even if email was used. If no session is found, loginType is left unchanged.
     */
    public boolean checkLoginState(Activity activity) {
        fbAccessToken = AccessToken.getCurrentAccessToken();
        accountKitToken = AccountKit.getCurrentAccessToken();
        googleAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (fbAccessToken != null && !fbAccessToken.isExpired() && fbLoggedIn) {
            loginType = LOGIN_TYPE_FACEBOOK;
        } else if (accountKitToken != null) {
            loginType = LOGIN_TYPE_PHONE;
        } else if (googleAccount != null) {
            loginType = LOGIN_TYPE_GOOGLE;
        }
        return fbAccessToken != null && !fbAccessToken.isExpired() && fbLoggedIn || accountKitToken != null || googleAccount != null;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Intended after checkLoginState: it reuses the cached profile if there is one, and otherwise
     * fetches directly on the calling thread with the given type.
     */
    public void loginWithType(int type, LoginListener loginListener) {
        this.loginListener = loginListener;
        if (restoreCachedUserInfo()) {
            handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
        } else {
            userInfo = new UserInfo();
            loginType = type;
            fetchUserInfo();
        }

    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Must be forwarded from the host activity. Every result is passed to the Facebook
     * callbackManager first, then Account Kit and Google results are handled by request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_ACCOUNT_KIT) {
            final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            // Posts the fetch only for a login with no error, not cancelled and carrying an access
            // token.
            if (loginResult.getError() == null && !loginResult.wasCancelled() && loginResult.getAccessToken() != null) {
                handler.sendEmptyMessage(MSG_FETCH_USER_INFO);
            }
        }
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    /**
     * Receives results posted by the internal handler. onError gets the current loginType as its
     * first argument.
     */
    public interface LoginListener {

        void onUserInfoLoaded(UserInfo userInfo, Bitmap avatar);

        void onError(int errCode, String msg);

    }

    /**
     * A null userInfo is ignored. With an image URL, the profile and the downloaded avatar are
     * both stored only after the download succeeds on a background thread, so an IOException
     * leaves nothing cached. Without a URL, both are stored at once with the default avatar.
     */
    private void cacheUserInfo(final UserInfo userInfo) {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getImageUrl())) {
                new Thread(() -> {
                    InputStream is = null;
                    BufferedInputStream bis = null;
                    try {
                        URL imageUri = new URL(userInfo.getImageUrl());
                        is = imageUri.openConnection().getInputStream();
                        bis = new BufferedInputStream(is);
                        Bitmap ipImage = BitmapFactory.decodeStream(bis);
                        cache.putObject(USER_INFO_CACHE_KEY, userInfo);
                        cache.putBitmap(AVATAR_CACHE_KEY, ipImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (bis != null) {
                                bis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                cache.putObject(USER_INFO_CACHE_KEY, userInfo);
                cache.putBitmap(AVATAR_CACHE_KEY, defaultAvatar);
            }
        }
    }

    /**
     * Replaces the in-memory profile and avatar with the cached ones. It returns true only when a
     * profile object was cached; the avatar may still be null. It dereferences cache, so
     * initialize must have run first.
     */
    private boolean restoreCachedUserInfo() {
        userInfo = null;
        avatarBitmap = null;
        userInfo = (UserInfo) cache.getObject(USER_INFO_CACHE_KEY);
        avatarBitmap = cache.getBitmap(AVATAR_CACHE_KEY);
        return userInfo != null;
    }

    /**
     * Drops the avatar and every cache entry but leaves the in-memory userInfo and loginType as
     * they are. The null check lets logout run before initialize.
     */
    private void clearCache() {
        avatarBitmap = null;
        if (cache != null) {
            cache.clear();
        }
    }
}
