/*
 * Runs a local web server on the device for the accompaniment directory, lists that directory's
 * files, and returns a tapped file's path to the caller as the activity result. onCreate finds the
 * views and restores any saved server state. It then calls initData, which checks network and
 * storage, binds the server through doBindService and starts a background listing. That listing is
 * posted to mHandler, which builds the adapter on the main thread. The web-server callbacks from
 * OnWsListener are forwarded to mHandler, so every list and view change happens on that thread.
 * needResumeServer links onServUnavailable to onServAvailable, so a running server that was
 * stopped is started again once service is available.
 */
package com.torbelio.voice.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelio.library.ui.adapter.FileListAdapter;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.receiver.OnWsListener;
import com.torbelio.wifi.ws.receiver.WSReceiver;
import com.torbelio.wifi.ws.ui.WebServActivity;
import com.torbelio.wifi.ws.util.CommonUtil;
import com.solvifen.alaya.fileutil.FileUtils;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.alaya.core.ExecutorManager;
import com.solvifen.solo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WIFIAccomActivity extends WebServActivity implements View.OnClickListener, OnWsListener {
    private static final int W_START = 0x101;
    private static final int W_STOP = 0x102;
    private static final int W_ERROR = 0x103;
    private static final int W_UPDATE = 0x104;
    private static final int W_UPLOADED_FILE = 0x105;
    private static final int W_DELETE = 0x106;
    /**
     * SET_ADAPTER_DATA carries, in msg.obj, the List<FileBean> built by loadAudioFileData.
     */
    private static final int SET_ADAPTER_DATA = 0x107;
    /**
     * Static, so it outlives this screen and is shared by every instance; each successful initData
     * replaces it with a new list, and each load's own list replaces it on the main thread.
     */
    public static List<FileBean> fileList = null;
    /**
     * Set by onServUnavailable when it stops a running server, cleared by onServAvailable once the
     * server is started again, and restored from the saved bundle.
     */
    private boolean needResumeServer;
    private CommonUtil mCommonUtil;
    private String ipAddr;
    private TextView wifiIp;
    private TextView wifiHint;
    private ListView wifiListview;
    private File audiofile;
    private FileListAdapter fileListAdapter;
    /**
     * Passed with BASE_DIR to doBindService; here it holds only the accompaniment directory.
     */
    private String[] webAppointDirectory;
    /**
     * Stays empty until an item is tapped; onBackCode sets a result only when it is non-empty.
     */
    private String selectFilePath = "";
    /**
     * A Handler built with the no-argument constructor is bound to the looper of the thread that
     * creates the activity, so handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case W_START:
                    wifiIp.setVisibility(View.VISIBLE);
                    break;
                case W_STOP:
                    showNoWifiState();
                    break;
                case W_ERROR:
                    stopServer();
                    break;
                // An upload reloads the whole list through initData, which also calls startServer
                // again.
                case W_UPLOADED_FILE:
                    initData();
                    break;
                case W_DELETE:
                    delete(msg);
                    break;
                case SET_ADAPTER_DATA:
                    // Replaces the static list and the adapter together, so the adapter shows the
                    // same list that delete later edits by index.
                    fileList = (List<FileBean>) msg.obj;
                    fileListAdapter = new FileListAdapter(getApplicationContext(), fileList);
                    wifiListview.setAdapter(fileListAdapter);
                    break;
                case W_UPDATE:
                    break;
            }
        }
    };

   /**
    * Deleting the accompaniment directory itself reloads everything. Deleting any other path
    * removes list entries whose name equals the deleted file's name; for example, a deleted
    * ".../a.mp3" removes the bean named "a.mp3".
    */
   private void delete(Message msg) {
        File file = (File) msg.obj;
        if (file.getPath().equals(StoragePaths.ACCOM_DIR_NO_SEP)) {
            initData();
        } else {
            // Both are null until the first SET_ADAPTER_DATA arrives, so a delete before then
            // changes nothing.
            if (fileList != null && fileListAdapter != null) {
                for (int i = 0; i < fileList.size(); i++) {
                    String listName = fileList.get(i).getName();
                    if (listName.equals(file.getName())) {
                        fileList.remove(i);
                        fileListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Sets webAppointDirectory before onCreate, since both startServer and the restore path in
     * initViews pass it to doBindService.
     */
    public WIFIAccomActivity(){
        needResumeServer = false;
        webAppointDirectory = new String[]{StoragePaths.ACCOM_DIR_NO_SEP};
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_accom_wifi);

        mCommonUtil = CommonUtil.getSingleton();

        // initView must find the views first, because initViews writes to wifiIp and initData uses
        // the list view.
        initView();
        initViews(savedInstanceState);
        initData();

        // Started here and stopped in onDestroy, paired with the receiver registration.
        KsongApplication.getInstance().startWsService();

        // 注册广播接收者
        WSReceiver.register(this, this);
    }

    /**
     * The title TextView is found by an id from the me.nereo.selector R class, while the other
     * views use this app's R.
     */
    @Override
    public void initView() {
        ((TextView) ApiUtil.findView(mActivity,me.nereo.selector.R.id.tv_title)).setText(R.string.str_add_music_wifi);
        ApiUtil.findView(mActivity, R.id.pll_back).setOnClickListener(this);
        wifiHint=findViewById(R.id.wifi_hint_tip);
        wifiIp = findViewById(R.id.wifi_ip_address);
        wifiListview = findViewById(R.id.wifi_listview);
    }

    /**
     * Reads the bundle keys "ipAddr", "needResumeServer" and "isRunning". When the server was
     * running, it shows the saved address and binds again without asking for a new IP; initData,
     * which runs right after, may call startServer as well.
     */
    private void initViews(Bundle pSavedInstanceState) {

        if (pSavedInstanceState != null) {
            ipAddr = pSavedInstanceState.getString("ipAddr");
            needResumeServer = pSavedInstanceState.getBoolean("needResumeServer", false);

            boolean isRunning = pSavedInstanceState.getBoolean("isRunning", false);
            if (isRunning) {
                String url = "http://" + ipAddr
                        + ":" + Constants.Config.PORT + "/";
                wifiIp.setText(url);
                doBindService(StoragePaths.BASE_DIR, webAppointDirectory);
            }
        }
    }

    /**
     * Without network or storage, only the no-signal text is shown and the previous fileList and
     * adapter stay. The listing still loads even when startServer finds no IP.
     */
    @Override
    public void initData() {
        if (!isWebServAvailable()) {
            showNoWifiState();
        }else{
            startServer();
            audiofile = new File(StoragePaths.ACCOM_DIR);
            // A fresh list stands in until the background load's own list replaces it, together
            // with the adapter.
            fileList = new ArrayList<>();
            FileUtils.createAppDirectories(getApplicationContext());
            loadAudioFileData();
            // Set on every successful initData; each call replaces the previous listener.
            wifiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    if(fileList !=  null){
                        // position indexes fileList, which SET_ADAPTER_DATA made the adapter's own
                        // list.
                        selectFilePath = fileList.get(position).getFilePath();
                        onBackCode();
                    }
                }
            });
        }
    }

    /**
     * Returns RESULT_OK with "filePath" only after a tap. Otherwise it finishes with the
     * activity's default result, RESULT_CANCELED.
     */
    @Override
    public void onBackCode(){
        if(!TextUtils.isEmpty(selectFilePath)){
            Intent intent=new Intent();
            intent.putExtra("filePath",selectFilePath);
            setResult(Activity.RESULT_OK,intent);
        }
        finish();
    }


    private void showNoWifiState() {
        wifiIp.setText(R.string.wifi_no_signal);
        wifiHint.setText(getString(R.string.wifi_please_connect_phone_computer_in_network));
    }

    @Override
    public void onClick(View v) {
        int tag = v.getId();
        switch (tag) {
            case R.id.pll_back:
                onBackCode();
                break;
        }
    }

    /**
     * Needs both a network and mounted external storage; if either is missing, no server is
     * started.
     */
    private boolean isWebServAvailable() {
        return mCommonUtil.isNetworkAvailable() && mCommonUtil.isExternalStorageMounted();
    }

    @SuppressWarnings("deprecation")
    private void startServer() {
        // A null address means there is nothing to show, so the service is not bound.
        ipAddr = mCommonUtil.getLocalIpAddress();
        if (ipAddr == null) {
            showNoWifiState();
        } else {
            final String url = "http://" + ipAddr
                    + ":" + Constants.Config.PORT + "/";
            wifiIp.setText(url);
            doBindService(StoragePaths.BASE_DIR, webAppointDirectory);
        }
    }

    /**
     * Reached from W_ERROR and onServUnavailable; ipAddr is cleared after unbinding.
     */
    private void stopServer() {
        showNoWifiState();
        doUnbindService();
        ipAddr = null;
    }

    /**
     * Runs on an ExecutorManager thread and touches no views; the result returns through
     * SET_ADAPTER_DATA.
     */
    public void loadAudioFileData() {
        ExecutorManager.getInstance().execute(() -> {
            // listFiles returns null if the directory does not exist or cannot be read, and then
            // nothing is listed.
            File[] fs = audiofile.listFiles();
            List<File> listfile = new ArrayList<>();
            for (int i = 0; fs != null && i < fs.length; i++) {
                listfile.add(fs[i]);
            }
            List<File> sortedFiles = FileUtils.sortFilesByTime((ArrayList<File>) listfile, 2);
            // Each load fills a list of its own; the main thread puts it in fileList.
            final List<FileBean> beans = new ArrayList<>();
            // Walking from the end lists the files in the reverse of sortFilesByTime's order; mode
            // 2 is interpreted by FileUtils.
            for (int i = sortedFiles.size() - 1; i >= 0; i--) {
                File file = sortedFiles.get(i);
                {
                    FileBean fileBean = new FileBean();
                    fileBean.setName(file.getName());
                    fileBean.setFilePath(file.getPath());
                    // Megabytes to one decimal: 1,572,864 bytes gives 1572864 × 10 / 1024 / 1024 =
                    // 15.0, round gives 15, and 15 / 10.0 = 1.5.
                    double fileSize = Math.round(file.length() * 10.0 / 1024 / 1024) / 10.0;
                    fileBean.setSize(String.valueOf(fileSize));
                    String dateStr = DateTimeUtils.formatDate(file.lastModified());
                    fileBean.setDate(dateStr);
                    beans.add(fileBean);
                }
            }
            mHandler.obtainMessage(SET_ADAPTER_DATA, beans).sendToTarget();
        });
    }

    /**
     * Each server callback forwards to mHandler instead of touching views itself.
     */
    @Override
    public void onStarted() {
        mHandler.sendEmptyMessage(W_START);
    }

    @Override
    public void onStopped() {
        mHandler.sendEmptyMessage(W_STOP);
    }

    @Override
    public void onError(int pErrorCode) {
        Message msg = mHandler.obtainMessage(W_ERROR);
        msg.arg1 = pErrorCode;
        mHandler.sendMessage(msg);
    }

    @Override
    public void update(long pBytesRead, long pContentLength, int pItems) {
        int percent = (int) (pBytesRead * 100 / pContentLength);
    }

    @Override
    public void uploadedFile(File pUploadedFile) {
            mHandler.sendEmptyMessage(W_UPLOADED_FILE);
    }

    /**
     * Only state "0" leads to a list removal; any other state is ignored.
     */
    @Override
    public void delete(File pDeletedFile, String state) {
            if (state.equals("0")) {
                Message msg = mHandler.obtainMessage(W_DELETE);
                msg.obj = pDeletedFile;
                mHandler.sendMessage(msg);
            }
    }

    @Override
    public void onServAvailable() {
        if (needResumeServer) {
            startServer();
            needResumeServer = false;
        }
    }

    /**
     * Only a running server is stopped and marked for restart in onServAvailable.
     */
    @Override
    public void onServUnavailable() {
        if (webService != null) {
            if (webService.isRunning()) {
                stopServer();
                needResumeServer = true;
            }
        }
    }

    /**
     * Undoes onCreate's receiver registration and service start.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        WSReceiver.unregister(this);

        KsongApplication.getInstance().stopWsService();
    }

    /**
     * Pausing asks the adapter to cancel its load work; nothing here restarts it on resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelLoadTask();
    }

    public void cancelLoadTask() {
        if (fileListAdapter != null) {
            fileListAdapter.cancelLoadTask();
        }
    }
}
