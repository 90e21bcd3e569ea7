/*
 * Shows the profile screen: the signed-in user's avatar, nickname and mail or phone, plus a
 * three-column grid of recorded files read from RecordFileManager. User data reaches the views
 * through updateUserInfo by three paths: the listener set in onResume, the one-off listener in
 * initData, and the result ActLogin returns under REQUEST_LOGIN. Passing null resets the views to
 * the logged-out state. The file list is loaded on a worker thread into the shared files field and
 * handed to the adapter through handler, which also reacts to the sign-out message. Results under
 * REQUEST_FILE_CHANGE either remove a deleted entry locally or trigger a full reload.
 */
package com.torbelio.voice.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbelio.voice.mobile.adapter.MineAdapter;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.login.SocialLoginManager;
import com.torbelio.voice.mobile.login.UserInfo;
import com.solvifen.alaya.db.RecordFileManager;
import com.solvifen.alaya.fileutil.FileUtils;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.solo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActMine extends BaseActivity implements View.OnClickListener {
    private View mineLayout;
    private View topBar;
    private ImageView settingButton;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView mailView;
    private MineAdapter fileAdapter;
    private TextView titleView;
    private RecyclerView fileList;
    private File videoFile;
    private File audiofile;
    public static final int REQUEST_FILE_CHANGE = 5001;
    private List<FileBean> files = new ArrayList<>();
    /**
     * Message code that pushes files into the adapter. It shares one switch with
     * SocialLoginManager.LOGOUT_COMPLETE_CODE, so the two values must differ for the class to
     * compile.
     */
    private final int refreshWhat = 2;
    private List<FileBean> pendingFiles = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    fileAdapter.setFiles(files);
                    break;
                case SocialLoginManager.LOGOUT_COMPLETE_CODE:
                    // Sign-out finished
                    CustomToast.showMessage(getString(R.string.str_signout_success));
                    // Returns the avatar, mail and nickname to the logged-out look.
                    updateUserInfo(null, null);
                    break;
            }
        }
    };
    /**
     * Registered with the manager on every onResume so that user data loaded later updates this
     * screen; errors are ignored.
     */
    private SocialLoginManager.LoginListener loginCallback = new SocialLoginManager.LoginListener() {
        @Override
        public void onUserInfoLoaded(UserInfo userInfoBean, Bitmap avatar) {
            updateUserInfo(userInfoBean, avatar);
        }

        @Override
        public void onError(int errorCode, String error) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_mine);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLoginManager.setLoginListener(loginCallback);
        if (!mLoginManager.checkLoginState(mActivity)) {
            updateUserInfo(null, null);
        } else if (mLoginManager.checkLoginState(mActivity)) {
            // Email (2) and phone (3) logins resume their pending flow
            if (mLoginManager.getLoginType() == SocialLoginManager.LOGIN_TYPE_EMAIL || mLoginManager.
                    getLoginType() == SocialLoginManager.LOGIN_TYPE_PHONE) {
                SocialLoginManager.getInstance().onResume();
            } else {
                // Any logged-in type other than email or phone reloads user info. On first start
                // this repeats the request initData already made in onCreate.
                mLoginManager.loginWithType(mLoginManager.getLoginType(), loginCallback);
            }
        }
    }

    @Override
    public void initView() {
        mineLayout = ApiUtil.findView(this, R.id.ll_mine);
        topBar = ApiUtil.findView(this, R.id.top_rl_btn);
        titleView = ApiUtil.findView(this, R.id.title_ecenter_tv);
        settingButton = ApiUtil.findView(this, R.id.top_setting_bt);
        avatarView = ApiUtil.findView(this, R.id.mine_avatar);
        nicknameView = ApiUtil.findView(this, R.id.mine_nikename);
        mailView = ApiUtil.findView(this, R.id.mine_mail);
        fileList = ApiUtil.findView(this, R.id.mine_file_list);
        fileList.setLayoutManager(new GridLayoutManager(this, 3));
        fileAdapter = new MineAdapter(this);
        fileList.setAdapter(fileAdapter);
        topBar.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Only logged-in users get a user-info request here; the file list loads either way.
        if (mLoginManager.checkLoginState(mActivity)) {
            mLoginManager.loginWithType(mLoginManager.getLoginType(), new SocialLoginManager.LoginListener() {
                @Override
                public void onUserInfoLoaded(UserInfo userInfoBean, Bitmap avatar) {
                    updateUserInfo(userInfoBean, avatar);
                }

                @Override
                public void onError(int errorCode, String error) {}
            });
        }
        loadFiles();
    }

    public void loadFiles() {
        FileUtils.createAppDirectories(mActivity);
        // The list is emptied at once. The worker thread then replaces the whole list reference
        // instead of filling it, and refreshWhat is sent only after that assignment, so the
        // handler passes the new list.
        files.clear();
        audiofile = new File(StoragePaths.AUDIO_DIR);
        videoFile = new File(StoragePaths.VIDEO_DIR);
        new Thread(() -> {
            files = RecordFileManager.getInstance().getAllFiles();
            handler.sendEmptyMessage(refreshWhat);
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mine:
                // Tapping the profile area opens login only while logged out; when logged in it
                // does nothing.
                if (!SocialLoginManager.getInstance().checkLoginState(mActivity)) {
                    ActLogin.start(this);
                }
                break;
            case R.id.top_rl_btn:
                finish();
                break;
            case R.id.top_setting_bt:
                startActivity(new Intent(this, ActSetting.class));
                break;
        }
    }

    private void updateUserInfo(UserInfo userInfoBean, Bitmap avatar) {
        if (userInfoBean != null) {
            // A loaded bitmap takes priority. The image URL is used only when there is no bitmap,
            // and with neither, the previous avatar stays.
            if (avatar != null) {
                avatarView.setImageBitmap(avatar);
            } else {
                if (!TextUtils.isEmpty(userInfoBean.getImageUrl())) {
                    Picasso.with(mActivity).load(userInfoBean.getImageUrl()).into(avatarView);
                }
            }
            // An empty value leaves the old text in place instead of clearing it.
            if (!TextUtils.isEmpty(userInfoBean.getNickName())) {
                nicknameView.setText(userInfoBean.getNickName());
            }
            // Mail is preferred. The same view shows the phone number when mail is empty, for
            // example a phone login that has no mail address.
            if (!TextUtils.isEmpty(userInfoBean.getMailAddress())) {
                mailView.setText(userInfoBean.getMailAddress());
            } else if (!TextUtils.isEmpty(userInfoBean.getPhoneNum())) {
                mailView.setText(userInfoBean.getPhoneNum());
            }
        } else {
            avatarView.setImageResource(R.mipmap.home_icon_me);
            mailView.setText("");
            nicknameView.setText(getString(R.string.str_click_to_login));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case REQUEST_FILE_CHANGE:
                    // The two extras are handled separately and both may apply. A delete path
                    // drops the first bean with exactly that file path and refreshes. An update
                    // path reloads everything from RecordFileManager.
                    if (files != null) {
                        String deletePath = data.getStringExtra("key_basic");
                        String updatePath = data.getStringExtra("key_obj");
                        if (!TextUtils.isEmpty(deletePath)) {
                            for (FileBean fileBean : files) {
                                if (deletePath.equals(fileBean.getFilePath())) {
                                    // Leaving the loop right after remove avoids continuing a
                                    // for-each over a list that has just changed.
                                    files.remove(fileBean);
                                    break;
                                }
                            }
                            handler.sendEmptyMessage(refreshWhat);
                        }
                        if (!TextUtils.isEmpty(updatePath)) {
                            loadFiles();
                        }
                    }
                    break;
                case ActLogin.REQUEST_LOGIN:
                    Bundle bundle = data.getExtras();
                    UserInfo userInfoBean = null;Bitmap avatar = null;
                    if (bundle != null) userInfoBean = (UserInfo) bundle
                            .getSerializable(ActLogin.EXTRA_USER);
                    if (bundle != null) avatar = bundle.getParcelable(ActLogin
                            .EXTRA_AVATAR);
                    // The toast appears only for a non-null user, but updateUserInfo runs either
                    // way, so a result without a user resets the views to the logged-out state.
                    if (userInfoBean != null)
                        CustomToast.showMessage(getString(R.string.str_login_success));
                    updateUserInfo(userInfoBean, avatar);
                    break;
            }
        }
    }
}
