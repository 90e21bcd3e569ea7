/*
 * Presents a login screen whose four buttons each start one login type through the shared
 * SocialLoginManager singleton, and returns the loaded user to the screen that opened it. Callers
 * open it with start(), which asks for a result under REQUEST_LOGIN. When the manager reports a
 * non-null user through onUserInfoLoaded, the user and avatar go back in the result intent under
 * EXTRA_USER and EXTRA_AVATAR. Activity results and resume events are passed to the manager so
 * that flows it began can finish, and an error closes the screen with a toast.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.torbelio.library.media2.ScreenUtils;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.login.SocialLoginManager;
import com.torbelio.voice.mobile.login.UserInfo;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.solo.R;

public class ActLogin extends BaseActivity implements View.OnClickListener,
        SocialLoginManager.LoginListener {
    public final String TAG = ActLogin.class.getSimpleName();
    public static final int REQUEST_LOGIN = 5002;
    public  static final String EXTRA_AVATAR = "intent_avatar";
    public static final String EXTRA_USER = "intent_user";

    /**
     * Opens with the dialog-in animation; onBackCode sets the matching exit animation.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActLogin.class);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        activity.overridePendingTransition(R.anim.selecthead_dialog_in, 0);
    }

    @Override
    public void onBackCode() {
        // Runs the base back handling first, then sets only an exit animation so that closing
        // mirrors the entry animation start() applies.
        super.onBackCode();
        overridePendingTransition(0, R.anim.selecthead_dialog_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        initView();
        ScreenUtils.setFullScreen(mActivity, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Email (2) and phone (3) logins resume their pending flow
        if ((SocialLoginManager.getInstance().checkLoginState(mActivity) && SocialLoginManager.getInstance().getLoginType()
                == SocialLoginManager.LOGIN_TYPE_EMAIL)
                || SocialLoginManager.getInstance().getLoginType() == SocialLoginManager.LOGIN_TYPE_PHONE) {
            // Reached when an email login is recorded as logged in, or whenever the current type
            // is phone, whatever the login state; && binds tighter than ||, so the login-state
            // check covers the email case only.
            SocialLoginManager.getInstance().onResume();
        }
    }

    @Override
    public void initView() {
        ApiUtil.findView(this, R.id.fb_login_button).setOnClickListener(this);
        ApiUtil.findView(this, R.id.fb_login_email).setOnClickListener(this);
        ApiUtil.findView(this, R.id.fb_login_phone).setOnClickListener(this);
        ApiUtil.findView(this, R.id.gmail_login).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the login manager, whatever its request code, before the base class
        // sees it.
        SocialLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_login_button:
                SocialLoginManager.getInstance().login(mActivity, SocialLoginManager.LOGIN_TYPE_FACEBOOK, this);
                break;
            case R.id.fb_login_email:
                SocialLoginManager.getInstance().login(mActivity, SocialLoginManager.LOGIN_TYPE_EMAIL, this);
                break;
            case R.id.fb_login_phone:
                SocialLoginManager.getInstance().login(mActivity, SocialLoginManager.LOGIN_TYPE_PHONE, this);
                break;
            case R.id.gmail_login:
                SocialLoginManager.getInstance().login(mActivity, SocialLoginManager.LOGIN_TYPE_GOOGLE, this);
                break;
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfoBean, Bitmap avatar) {
        // A null user leaves the screen open. The result reuses this activity's own launch intent
        // with the bundle added.
        if (userInfoBean != null) {
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_USER, userInfoBean);
            bundle.putParcelable(EXTRA_AVATAR, avatar);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onError(int errorCode, String error) {
        // Finishing without setResult leaves the default RESULT_CANCELED, so the caller gets no
        // user.
        CustomToast.showMessage(error);
        finish();
    }
}
