/*
 * Settings screen showing login state, firmware version and audio options that need a connected
 * device: light mode, resolution and the automatic devocal switch. onResume re-attaches the login
 * listener and refreshes the login row and option labels each time the screen returns. Login
 * results from loginCallback, ActLogin results and the logout handler all end in showUserInfo,
 * which switches between the login row and the user row. deviceName, inherited from BaseActivity,
 * gates the device options, and onDeviceModify re-applies the version hint and devocal setting
 * when it changes. Light and resolution values are chosen in ActChoice, which is given the current
 * index stored in PrefUtils.
 */
package com.torbelio.voice.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbelio.library.media2.PrefsHelper;
import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.library.ui.views.SwitchButton;
import com.torbelio.voice.mobile.audio.PrefUtils;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.common.AppConstants;
import com.torbelio.voice.mobile.login.SocialLoginManager;
import com.torbelio.voice.mobile.login.UserInfo;
import com.torbelio.voice.mobile.widget.TitleBarHelper;
import com.torbelio.voice.mobile.widget.dialog.ActionSheetDialog;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.solo.R;
import com.solvifen.swiss.api.DeviceFacade;
import com.solvifen.swiss.util.SwissUtils;

public class ActSetting extends BaseActivity implements View.OnClickListener {
    /**
     * Option labels that onResume refreshes, so a value changed in ActChoice shows on return.
     */
    private TextView lightStateText;
    private TextView resolutionStateText;
    private TextView versionText;

    private SwitchButton shadeSwitch;
    private TextView nicknameText;
    private ImageView avatarView;
    private View loginView;
    private View userInfoView;
    private View signoutView;
    private View devocalAutoView;
    private View resolutionView;
    private TextView newVersionHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_setting);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on each resume so login results reach this screen.
        mLoginManager.setLoginListener(loginCallback);
        // Logged out shows the login row; email and phone logins are resumed through the manager;
        // other types log in again with the stored type, which reports back through loginCallback.
        if (!mLoginManager.checkLoginState(mActivity)) {
            showUserInfo(null, null);
        } else if (mLoginManager.checkLoginState(mActivity)) {
            if (mLoginManager.getLoginType() == SocialLoginManager.LOGIN_TYPE_EMAIL
                    || mLoginManager.getLoginType() == SocialLoginManager.LOGIN_TYPE_PHONE) {
                SocialLoginManager.getInstance().onResume();
            } else {
                mLoginManager.loginWithType(mLoginManager.getLoginType(), loginCallback);
            }
        }

        if (lightStateText != null){
            lightStateText.setText(AudioParamHelper.getLightNameRes());
        }

        if(resolutionStateText != null){
            resolutionStateText.setText(AudioParamHelper.getResolutionNameRes());
        }

    }

    @Override
    public void initView() {
        TitleBarHelper title_bar = getTitleBar();
        title_bar.init();
        title_bar.setTitle(R.string.str_setting);

        // Hides the settings button of the top bar; the back area finishes the screen in onClick.
        ApiUtil.findView(mActivity, R.id.top_setting_bt).setVisibility(View.GONE);
        ApiUtil.findView(mActivity, R.id.top_rl_btn).setOnClickListener(this);


        TextView tv_title = ApiUtil.findView(mActivity, R.id.title_ecenter_tv);
        tv_title.setText(R.string.str_setting);
        loginView = ApiUtil.findView(mActivity, R.id.ll_login);
        userInfoView = ApiUtil.findView(mActivity, R.id.ll_user_info);
        nicknameText = ApiUtil.findView(mActivity, R.id.user_nikename);
        avatarView = ApiUtil.findView(mActivity, R.id.user_avatar);
        signoutView = ApiUtil.findView(mActivity, R.id.ll_signout);
        loginView.setOnClickListener(this);
        signoutView.setOnClickListener(this);

        lightStateText = ApiUtil.findView(mActivity, R.id.tv_light_state);
        devocalAutoView = ApiUtil.findView(mActivity, R.id.ll_devocal_auto);

        shadeSwitch = ApiUtil.findView(mActivity, R.id.swb_shade);

        versionText = ApiUtil.findView(mActivity, R.id.tv_vision);
        newVersionHint = ApiUtil.findView(mActivity, R.id.tv_has_new);

        // Uses the inherited deviceName as it stands when the views are created; onDeviceModify
        // runs the same check on later changes.
        updateVersionInfo(deviceName);

        resolutionView = ApiUtil.findView(mActivity, R.id.ll_resolution);
        resolutionStateText = ApiUtil.findView(mActivity, R.id.tv_resolution_state);
        resolutionView.setOnClickListener(this);
    }

    private void updateVersionInfo(String deviceName) {
        // The firmware version is always shown; only the tip text below depends on the device.
        versionText.setText("V " + DeviceFacade.getInstance().getDeviceInfo().getFirmwareVersion());
        // The tip text is set when there is no device name, when the name matches neither listed
        // model, or when the installed version is not older than firmwareVersion. Nothing here
        // clears it otherwise.
        if (TextUtils.isEmpty(deviceName)
                || !deviceName.contains("小米麦霸") && !deviceName.contains("Sabine SOLO")
                || SwissUtils.compareVersions(AppConstants.DeviceVersion.firmwareVersion,
                        DeviceFacade.getInstance().getDeviceInfo().getFirmwareVersion()) <= 0) {
            newVersionHint.setText(getString(R.string.str_version_info_tip));
        }
    }

    @Override
    public void onDeviceModify(String deviceName) {
        super.onDeviceModify(deviceName);
        updateVersionInfo(deviceName);
        if (!TextUtils.isEmpty(deviceName)) {
            // Re-applies the stored switch preference to a newly named device: true, the default,
            // maps to type 0 and false to type 1, the same mapping the switch uses.
            AudioParamHelper.setDevocalAutoType(PrefsHelper.getBoolean(PreferenceManager.getDefaultSharedPreferences(ApiUtil.getContext()), "devocalautotype", true)
                    ? 0 : 1);
        }
    }

    @Override
    public void initData() {
        versionText.setText("V " + DeviceFacade.getInstance().getDeviceInfo().getFirmwareVersion());

        lightStateText.setText(AudioParamHelper.getLightNameRes());

        resolutionStateText.setText(AudioParamHelper.getResolutionNameRes());

        findViewById(R.id.ll_light).setOnClickListener(this);
        findViewById(R.id.ll_version).setOnClickListener(this);
        findViewById(R.id.ll_use_help).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_product).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);


        // With no device the switch shows off, whatever preference is stored.
        if (TextUtils.isEmpty(deviceName)) {
            shadeSwitch.setChecked(false);
        } else {
            shadeSwitch.setChecked(PrefsHelper.getBoolean(PreferenceManager.getDefaultSharedPreferences(ApiUtil.getContext()), "devocalautotype", true));
        }

        shadeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no device a change is refused: a tip is shown and the switch is set back to
                // off.
                if (TextUtils.isEmpty(deviceName)) {
                    CustomToast.show(R.string.tip_connect_device);
                    shadeSwitch.setChecked(false);
                } else {
                    if (isChecked) {
                        // setDevocalAutoType also stores the "devocalautotype" preference that
                        // initData and onDeviceModify read.
                        AudioParamHelper.setDevocalAutoType(0);
                        CustomToast.show(R.string.str_tip_snp_open);
                    } else {
                        AudioParamHelper.setDevocalAutoType(1);
                        CustomToast.show(R.string.str_tip_snp_close);
                    }
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SocialLoginManager.LOGOUT_COMPLETE_CODE:
                    CustomToast.showMessage(getString(R.string.str_signout_success));
                    showUserInfo(null, null);
                    break;
            }
        }
    };

    /**
     * Reloaded user data refreshes the rows; errors are ignored and leave the rows as they were.
     */
    private SocialLoginManager.LoginListener loginCallback = new SocialLoginManager.LoginListener() {

        @Override
        public void onUserInfoLoaded(UserInfo user, Bitmap avatar) {
            showUserInfo(user, avatar);
        }

        @Override
        public void onError(int error, String msg) {
        }
    };

    private void showUserInfo(UserInfo user, Bitmap avatar) {
        // A null user shows the login row. A user with a nickname gets the name and an avatar,
        // preferring the bitmap and otherwise loading the image URL with Picasso. A user with an
        // empty nickname still switches rows but keeps the old name and avatar.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getNickName())) {
                nicknameText.setText(user.getNickName());
                if (avatar != null) {
                    avatarView.setImageBitmap(avatar);
                } else if (!TextUtils.isEmpty(user.getImageUrl())) {
                    Picasso.with(mActivity).load(user.getImageUrl()).into(avatarView);
                }
            }
            loginView.setVisibility(View.GONE);
            userInfoView.setVisibility(View.VISIBLE);
        } else {
            userInfoView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_rl_btn:
                finish();
                break;
            case R.id.ll_light:
                // Light mode needs a device; ActChoice receives three labels, a title and the
                // stored index, or DEFAULT_LIGHT_STATE when none is stored.
                if (TextUtils.isEmpty(deviceName)) {
                    CustomToast.show(R.string.tip_connect_device);
                } else {
                    ActChoice.start(mActivity, new String[]{getString(R.string.str_light_twinkle),
                                    getString(R.string.str_light_breathing),
                                    getString(R.string.str_light_close)},
                            getString(R.string.str_light), PrefUtils.getInt("key_light_state", AudioParamHelper.DEFAULT_LIGHT_STATE));
                }
                break;
            case R.id.ll_use_help:
                startActivity(new Intent(mActivity, ActHelpePage.class));
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(mActivity, ActFeedBack.class));
                break;
            case R.id.ll_product:
                ApiUtil.openCommentWeb(mActivity, "https://shop.example/index.htm", "");
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(mActivity, ActAboutUs.class));
                break;
            case R.id.ll_resolution:
                // Resolution has no device check; the stored index, or DEFAULT_RESOLUTION, marks
                // the current choice.
                ActChoice.start(mActivity, new String[]{getString(R.string.str_resolution_high),
                                getString(R.string.str_resolution_mid),
                                getString(R.string.str_resolution_low)},
                        getString(R.string.str_resolution), PrefUtils.getInt("key_resolution", AudioParamHelper.DEFAULT_RESOLUTION));
                break;
            case R.id.ll_signout:
                // When already logged out the rows are simply reset; otherwise a confirm sheet
                // appears, choice 0 logs out, and completion arrives at handler.
                if (!SocialLoginManager.getInstance().checkLoginState(mActivity)) {
                    showUserInfo(null, null);
                } else {
                    ActionSheetDialog.showSelectDialog(mActivity, ActionSheetDialog.TYPE_SIGNOUT, 0, new ActionSheetDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int pos, String selectResult) {
                            if (pos == 0) {
                                mLoginManager.logout(mActivity, handler);
                            }
                        }
                    });
                }
                break;
            case R.id.ll_login:
                // Opens the login screen only when no one is logged in; its result returns as
                // REQUEST_LOGIN.
                if (!SocialLoginManager.getInstance().checkLoginState(mActivity)) {
                    ActLogin.start(mActivity);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is handled. The user and avatar come from the extras, the
        // success toast needs a user, and a missing user shows the login row.
        if (RESULT_OK == resultCode && null != data) {
            switch (requestCode) {
                case ActLogin.REQUEST_LOGIN:
                    Bitmap avatar = null;
                    UserInfo user = null;
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        user = (UserInfo) extras.getSerializable("intent_user");
                        avatar = extras.getParcelable("intent_avatar");
                    }
                    if (null != user) {
                        CustomToast.showMessage(getString(R.string.str_login_success));
                    }
                    showUserInfo(user, avatar);
                    break;
            }
        }
    }

}
