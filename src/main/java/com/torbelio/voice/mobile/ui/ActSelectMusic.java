/*
 * Lets the user pick an audio file and returns its path to the caller. The file can come from a
 * local Wi-Fi web server that accepts uploads, from the app's audio directory, or from the system
 * picker. initData checks network and storage, binds the web server and starts a background scan
 * of the audio directory. The scan posts its finished list to mHandler, which builds the adapter
 * and re-marks the earlier selection. Web server callbacks are also turned into mHandler messages,
 * so view and list changes happen in handleMessage. selectedFilePath is the shared result: list
 * clicks, activity results and the intent extra set it, and onBackCode returns it.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.audio.PrefUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.widget.TitleBarHelper;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.receiver.OnWsListener;
import com.torbelio.wifi.ws.receiver.WSReceiver;
import com.torbelio.wifi.ws.ui.WebServActivity;
import com.torbelio.wifi.ws.util.CommonUtil;
import com.torbelio.voice.wifi.WIFIAccomActivity;
import com.solvifen.alaya.audio.util.UriUtils;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.alaya.core.ExecutorManager;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.alaya.fileutil.FileUtils;
import com.torbelio.library.ui.adapter.FileListAdapter;
import com.solvifen.solo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActSelectMusic extends WebServActivity implements View.OnClickListener, OnWsListener {
    /**
     * Message codes for mHandler; a code with no case in its switch falls to default and does
     * nothing.
     */
    private static final int W_START = 0x101;
    private static final int W_STOP = 0x102;
    private static final int W_ERROR = 0x103;
    private static final int W_UPDATE = 0x104;
    private static final int W_UPLOADED_FILE = 0x105;
    private static final int W_DELETE = 0x106;
    private static final int SET_ADAPTER_DATA = 0x107;

    /**
     * Each request code tells onActivityResult which extra holds the path: "filePath" for the
     * Wi-Fi accompaniment screen, or the returned Uri for the system picker.
     */
    public static final int REQUEST_SELECT_FILE = 3003;
    public static final int REQUEST_PICK_LOCAL = 3004;
    /**
     * Intent extra with the previously chosen path; initData copies it into selectedFilePath so
     * the loaded list can mark it again.
     */
    public static final String EXTRA_SELECTED_FILE = "selected_file";

    private TextView wifiHint;
    private TextView wifiIp;
    private ListView wifiListview;

    /**
     * Static and replaced on every initData call; each background load fills a list of its own,
     * which the main thread puts here when it builds the adapter.
     */
    public static List<FileBean> fileList = null;
    private FileListAdapter fileListAdapter;

    /**
     * Directory scanned by loadAudioFileData; it is set only in initData's available branch,
     * before the scan starts.
     */
    private File audiofile;

    private CommonUtil mCommonUtil;
    /**
     * Path sent back to the caller under "key_basic"; it becomes null when the intent extra or a
     * "filePath" result is absent.
     */
    private String selectedFilePath = "";

    private String ipAddr;
    /**
     * Set only when onServUnavailable stops a running server, so onServAvailable restarts the
     * server just in that case and then clears it.
     */
    private boolean needResumeServer = false;
    /**
     * Directory list passed with BASE_DIR to each doBindService call.
     */
    private String[] webAppointDirectory = new String[]{StoragePaths.ROOT_DIR};

    @Override
    public void onBackCode() {
        // Puts selectedFilePath into the result with RESULT_OK before the base back handling; the
        // back button and any successful pick both come here.
        Intent intent = new Intent().putExtra("key_basic", selectedFilePath);
        setResult(RESULT_OK, intent);
        super.onBackCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_select_music);
        mCommonUtil = CommonUtil.getSingleton();
        // initView must run first, because initViews and initData write to wifiIp and
        // wifiListview, which it looks up.
        initView();
        initViews(savedInstanceState);
        initData();

        // Starts the web server service and registers this screen for its events; onDestroy
        // unregisters and stops it.
        KsongApplication.getInstance().startWsService();
        WSReceiver.register(this, this);
    }

    @Override
    public void initView() {
        TitleBarHelper title_bar = getTitleBar();
        title_bar.init();

        ApiUtil.findView(mActivity, R.id.pll_right).setVisibility(View.VISIBLE);
        ApiUtil.findView(mActivity, R.id.pll_right).setOnClickListener(this);
        ApiUtil.findView(mActivity, R.id.pll_back).setOnClickListener(this);
        final TextView tv_title = ApiUtil.findView(mActivity, me.nereo.selector.R.id.tv_title);
        tv_title.setText(R.string.str_add_music_wifi);
        // Tapping the title opens the Wi-Fi accompaniment screen, whose result comes back under
        // REQUEST_SELECT_FILE.
        tv_title.setOnClickListener(v -> startActivityForResult(new Intent(mActivity, WIFIAccomActivity.class), REQUEST_SELECT_FILE));

        final TextView tv_right = ApiUtil.findView(mActivity, R.id.tv_right);
        tv_right.setText(R.string.str_local_file);

        wifiHint = findViewById(R.id.wifi_hint_tip);
        wifiIp = findViewById(R.id.wifi_ip_address);
        wifiListview = findViewById(R.id.wifi_listview);
    }

    private void initViews(Bundle savedInstanceState) {
        // After recreation, a server that was running has its URL shown again from the saved
        // ipAddr and is rebound without a new address lookup.
        if (null != savedInstanceState) {
            ipAddr = savedInstanceState.getString("ipAddr");
            needResumeServer = savedInstanceState.getBoolean("needResumeServer", false);

            boolean isRunning = savedInstanceState.getBoolean("isRunning", false);
            if (isRunning) {
                String url = "http://" + ipAddr + ":" + Constants.Config.PORT + "/";
                wifiIp.setText(url);

                doBindService(StoragePaths.BASE_DIR, webAppointDirectory);
            }
        }
    }

    @Override
    public void initData() {
        // Without network or mounted external storage, only the no-Wi-Fi hint is shown; no scan
        // runs and no item listener is set.
        if (!isWebServAvailable()) {
            showNoWifiState();
        } else {
            startServer();
            // This re-reads the extra on every call, so a rerun after an upload or a root delete
            // brings back the caller's original path in place of a list click.
            selectedFilePath = getIntent().getStringExtra(EXTRA_SELECTED_FILE);
            audiofile = new File(StoragePaths.AUDIO_DIR);

            // Non-null placeholder that delete can walk until SET_ADAPTER_DATA installs the
            // scanned list.
            fileList = new ArrayList<FileBean>();
            FileUtils.createAppDirectories(getApplicationContext());
            loadAudioFileData();
            wifiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int pos, final long id) {
                    // The adapter marks the clicked row, and the path of that row becomes the
                    // result.
                    fileListAdapter.setSelectedPosition(pos);
                    selectedFilePath = fileListAdapter.getSelectedPath();
                }
            });
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only reveals the address line; its text was already set by startServer or
                // initViews.
                case W_START:
                    wifiIp.setVisibility(View.VISIBLE);
                    break;
                case W_STOP:
                    showNoWifiState();
                    break;
                case W_ERROR:
                    // The error code in arg1 is not read; any error stops the server.
                    stopServer();
                    break;
                case W_UPLOADED_FILE:
                    // An upload reruns the whole setup, rebinding the server and rescanning, so
                    // the new file appears in the list.
                    initData();
                    break;
                case W_DELETE:
                    delete(msg);
                    break;
                case SET_ADAPTER_DATA:
                    // Paths are matched exactly: with selectedFilePath "/a/b.mp3" only the bean
                    // with that path is marked, and a null selection marks none.
                    fileList = (List<FileBean>) msg.obj;
                    fileListAdapter = new FileListAdapter(getApplicationContext(), fileList);
                    //标记上一次选择同行
                    for(int i = 0; i < fileList.size(); i++){
                        if(fileList.get(i).getFilePath().equals(selectedFilePath)){
                            // The same position a click passes: the list has no header.
                            fileListAdapter.setSelectedPosition(i);
                        }
                    }
                    wifiListview.setAdapter(fileListAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    private void delete(Message msg) {
        // Deleting the root directory reloads everything; otherwise list entries whose name equals
        // the deleted file's name are removed and the adapter is refreshed.
        File file = (File) msg.obj;
        if (file.getPath().equals(StoragePaths.ROOT_DIR)) {
            initData();
        } else {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pll_back:
                onBackCode();
                break;
            case R.id.pll_right:
                // Asks the system for any openable audio file; the answer arrives as
                // REQUEST_PICK_LOCAL with a content Uri.
                final Intent inten = new Intent(Intent.ACTION_GET_CONTENT);
                inten.setType("audio/*");
                inten.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(inten, REQUEST_PICK_LOCAL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before reading any result, so a cancelled pick leaves an empty path; with null
        // data the screen stays open.
        selectedFilePath = "";
        if (null != data) {
            switch (requestCode) {
                case REQUEST_SELECT_FILE:
                    selectedFilePath = data.getStringExtra("filePath");
                    break;
                case REQUEST_PICK_LOCAL:
                    final Uri uri = data.getData();
                    // The Uri is resolved to a file path and stored under KEY_LASTEST_LOCAL_MUSIC,
                    // which loadAudioFileData pins to the top of the list.
                    selectedFilePath = UriUtils.getPath(mActivity, uri);
                    PrefUtils.set("KEY_LASTEST_LOCAL_MUSIC", selectedFilePath);
                    break;
                default:
                    break;
            }
            // Only a non-empty path closes the screen with a result.
            if (!TextUtils.isEmpty(selectedFilePath)) {
                onBackCode();
            }
        }
    }

    /*************************************** Web Server Control Start   **************************************/
    private boolean isWebServAvailable() {
        return mCommonUtil.isNetworkAvailable() && mCommonUtil.isExternalStorageMounted();
    }

    private void showNoWifiState() {
        wifiIp.setText(R.string.wifi_no_signal);
        wifiHint.setText(getString(R.string.wifi_please_connect_phone_computer_in_network));
    }

    private void startServer() {
        // A null address means no usable local network, which is shown the same way as having no
        // Wi-Fi.
        ipAddr = mCommonUtil.getLocalIpAddress();
        if (ipAddr == null) {
            showNoWifiState();
        } else {
            String url = "http://" + ipAddr + ":" + Constants.Config.PORT + "/";
            wifiIp.setText(url);
            doBindService(StoragePaths.BASE_DIR, webAppointDirectory);
        }
    }

    private void stopServer() {
        // Resets the address text, unbinds the service and forgets ipAddr, so a later startServer
        // looks the address up again.
        showNoWifiState();
        doUnbindService();
        ipAddr = null;
    }

    public void loadAudioFileData() {
        ExecutorManager.getInstance().execute(() -> {
            // Runs on the executor thread; listFiles returns null when the directory is missing or
            // unreadable, and then nothing is listed.
            final File[] fs = audiofile.listFiles();
            List<File> listfile = new ArrayList<File>();
            for (int i = 0; fs != null && i < fs.length; i++) {
                listfile.add(fs[i]);
            }

            // FileUtils sorts with mode 2; the loop below walks the result from the end, so beans
            // come out in the reverse of that order.
            List<File> sortedFiles = FileUtils.sortFilesByTime((ArrayList<File>) listfile, 2);
            final List<FileBean> beans = new ArrayList<FileBean>();

            // The last locally picked file is listed first, but only while it still exists on
            // disk.
            File file = new File(PrefUtils.get("KEY_LASTEST_LOCAL_MUSIC"));

            if (file.exists()) {
                FileBean fileBean = new FileBean();
                fileBean.setName(com.torbelio.voice.mobile.audio.FileUtils.getMediaDisplayName(mActivity, file.getPath()));
                fileBean.setFilePath(file.getPath());
                // Size in MB to one decimal: 1,572,864 bytes gives 15.0 after scaling, rounds to
                // 15, and becomes 1.5.
                double fileSize = Math.round(file.length() * 10.0 / 1024 / 1024) / 10.0;
                fileBean.setFileSize(String.valueOf(fileSize));
                String dateStr = DateTimeUtils.formatDate(file.lastModified());
                fileBean.setDate(dateStr);
                beans.add(fileBean);
            }

            for (int i = sortedFiles.size() - 1; i >= 0; i--) {
                File listedFile = sortedFiles.get(i);

                FileBean fileBean = new FileBean();
                fileBean.setName(listedFile.getName());
                fileBean.setFilePath(listedFile.getPath());
                double fileSize = Math.round(listedFile.length() * 10.0 / 1024 / 1024) / 10.0;
                fileBean.setFileSize(String.valueOf(fileSize));
                String dateStr = DateTimeUtils.formatDate(listedFile.lastModified());
                fileBean.setDate(dateStr);
                // Skips the directory file that equals the pinned entry, so that file is not
                // listed twice.
                if (!listedFile.getPath().equals(file.getPath())) {
                    beans.add(fileBean);
                }
            }
            // Sends the finished list to the handler; the adapter is built and attached in
            // handleMessage.
            mHandler.obtainMessage(SET_ADAPTER_DATA, beans).sendToTarget();
        });
    }

    @Override
    public void onStarted() {
        // Server callbacks only post messages; all view work happens in handleMessage.
        mHandler.sendEmptyMessage(W_START);
    }

    @Override
    public void update(long pBytesRead, long pContentLength, int pItems) {
        int pKbReads = (int) ((pBytesRead * 100) / pContentLength);
    }

    @Override
    public void uploadedFile(File uploadedFile) {
        // Only the event is posted, not the file; the handler rescans the whole directory.
        mHandler.sendEmptyMessage(W_UPLOADED_FILE);
    }

    @Override
    public void delete(File file, String state) {
        // Only state "0" posts a deletion; any other state is ignored.
        if (state.equals("0")) {
            Message msg = mHandler.obtainMessage(W_DELETE);
            msg.obj = file;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStopped() {
        mHandler.sendEmptyMessage(W_STOP);
    }

    @Override
    public void onError(int code) {
        Message msg = mHandler.obtainMessage(W_ERROR);
        msg.arg1 = code;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onServAvailable() {
        if (!needResumeServer) return;
        startServer();
        needResumeServer = false;
    }

    @Override
    public void onServUnavailable() {
        // Acts only when a server is running: it stops that server and flags it for restart in
        // onServAvailable.
        if (!(webService != null && webService.isRunning())) return;
        stopServer();
        needResumeServer = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WSReceiver.unregister(this);
        KsongApplication.getInstance().stopWsService();
    }
    /*************************************** Web Server Control End   **************************************/

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter's load task is cancelled on every pause; nothing in this class starts it
        // again.
        cancelLoadTask();
    }

    public void cancelLoadTask() {
        if (fileListAdapter != null) {
            fileListAdapter.cancelLoadTask();
        }
    }
}
