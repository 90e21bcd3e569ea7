/*
 * Lists the user's saved files in a three-column grid. Each onResume, and each RESULT_OK with data
 * for REQUEST_CODE_WORK_CHANGED, calls loadWorks. That creates the app directories, reads all
 * files from RecordFileManager on a new thread and posts the list to a WeakHandler. On the main
 * thread the handler replaces works, hands it to MineAdapter and shows a toast when the list is
 * empty.
 */
package com.torbelio.voice.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbelio.voice.mobile.adapter.MineAdapter;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.alaya.db.RecordFileManager;
import com.solvifen.alaya.fileutil.FileUtils;
import com.solvifen.solo.R;
import com.solvifen.swiss.util.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public class ActWorks extends BaseActivity implements View.OnClickListener {

    private RecyclerView fileList;

    private MineAdapter worksAdapter;

    /**
     * 我的作品列表
     */
    private List<FileBean> works = new ArrayList<>();
    /**
     * 我的作品数据集合
     */
    private List<FileBean> tempWorks = new ArrayList<>();

    /**
     * What of the load message posted by loadWorks and handled by mHandler.
     */
    private final int loadedMessage = 2;

    /**
     * onActivityResult reloads for this code only when the result is RESULT_OK and data is
     * non-null.
     */
    public static final int REQUEST_CODE_WORK_CHANGED = 5001;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new WeakHandler<ActWorks>(this ) {

        @Override
        public void onMessage(Message msg, ActWorks actx) {
            switch (msg.what) {
                case loadedMessage:
                    // The old lists are cleared and the field replaced with the manager's list
                    // here on the main thread, together with the adapter.
                    if (works != null){
                        works.clear();
                    }
                    if (tempWorks != null){
                        tempWorks.clear();
                    }
                    // msg.obj is the list from getAllFiles; after this the field and the adapter
                    // hold the same list instance.
                    works = (List<FileBean>) msg.obj;
                    // An empty catalogue still reaches the adapter, so any old items are replaced;
                    // the toast only adds a notice.
                    if (works.size() == 0) {
                        CustomToast.show(R.string.str_tip_no_works);
                    }
                    worksAdapter.setFiles(works);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_works);
        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadWorks();
    }

    private void initTitle() {
        ApiUtil.findView(mActivity,R.id.top_setting_bt).setVisibility(View.GONE);
        ApiUtil.findView(mActivity,R.id.top_rl_btn).setOnClickListener(this);
        ((TextView)ApiUtil.findView(mActivity, R.id.title_ecenter_tv)).setText(R.string.str_mine);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_rl_btn:
                onBackCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        fileList = ApiUtil.findView(mActivity, R.id.file_list);

        worksAdapter = new MineAdapter(mActivity);

        // Three files per row.
        fileList.setLayoutManager(new GridLayoutManager(this,3));
        fileList.setAdapter(worksAdapter);
    }

    /**
     * 加载作品数据
     */
    public void loadWorks(){
        // Runs on the main thread before the background read starts.
        FileUtils.createAppDirectories(mActivity);
        // Every call starts a new thread. Overlapping loads each post a message, and the last one
        // delivered decides what is shown.
        new Thread(()->{
            mHandler.obtainMessage(loadedMessage, RecordFileManager.getInstance().getAllFiles()).sendToTarget();
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Android calls onActivityResult before onResume, so a qualifying result loads the list
        // twice: once here and again in onResume.
        if (RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_WORK_CHANGED:
                    loadWorks();
                    break;
                default:
                    break;
            }
        }
    }
}
