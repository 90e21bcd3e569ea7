/*
 * Runs the local web-server screen for the audio and video directories, lists their media files,
 * and shows a playback animation on the title bar's play button. onCreate gets the helper, finds
 * the views and restores saved server state. It then calls initData, which checks network and
 * storage, binds the server and loads the list on a new Thread. The loaded list replaces the
 * static fileList, together with a new adapter, on the UI thread. Server callbacks are forwarded
 * to mHandler. Uploads of media files and deletes with state "0" set isUpdate, which
 * finishWithResult reports to the caller. needResumeServer carries a restart from
 * onServUnavailable to onServAvailable, and playAnimation follows MediaPlayerManager's playing
 * state on resume and stops when playback completes.
 */
package com.torbelio.voice.wifi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.library.media.MediaPlayerManager;
import com.torbelio.library.media.mediaset.MediaSetPreferences;
import com.torbelio.library.ui.adapter.FileListAdapter;
import com.torbelio.library.ui.views.WordTextView;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.ui.ActVideoPlayer;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.receiver.OnWsListener;
import com.torbelio.wifi.ws.receiver.WSReceiver;
import com.torbelio.wifi.ws.ui.WebServActivity;
import com.torbelio.wifi.ws.util.CommonUtil;
import com.solvifen.alaya.fileutil.FileUtils;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.solo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WIFIActivity extends WebServActivity implements View.OnClickListener, OnWsListener {
    private static final int W_START = 0x101;
    private static final int W_STOP = 0x102;
    private static final int W_ERROR = 0x103;
    private static final int W_UPDATE = 0x104;
    private static final int W_UPLOADED_FILE = 0x105;
    private static final int W_DELETE = 0x106;
    /**
     * Static, so it is shared by every instance; each load replaces it on the UI thread, and
     * delete edits it in place.
     */
    public static List<FileBean> fileList = null;
    /**
     * Passed to setResult by finishWithResult on every exit, whatever happened on the screen.
     */
    private final int resultCode = 1;
    /**
     * Becomes true on any media upload or any delete with state "0", and is never reset while the
     * activity lives.
     */
    private boolean isUpdate = false;
    private boolean needResumeServer;
    private RelativeLayout back;
    private ImageView playTool;
    private CommonUtil mCommonUtil;
    private String ipAddr;
    private LinearLayout wifiHintNoWifi;
    private TextView wifiIp;
    private WordTextView wifiHint;
    private WordTextView wifiPleaseConnect;
    private ListView wifiListview;
    private File audiofile;
    private File videoFile;
    private FileListAdapter fileListAdapter;
    private TextView titleEcenterTv;
    private ImageView topDeleteBt;
    /**
     * The play button's frame animation; null before initViews and after stopAnimation.
     */
    private AnimationDrawable playAnimation = null;
    /**
     * Both the audio and the video directory are passed with BASE_DIR to doBindService.
     */
    private String[] webAppointDirectory;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case W_START:
                    wifiHintNoWifi.setVisibility(View.GONE);
                    wifiIp.setVisibility(View.VISIBLE);
                    break;
                case W_STOP:
                    showNoWifiState();
                    break;
                case W_ERROR:
                    stopServer();
                    break;
                case W_UPLOADED_FILE:
                    isUpdate = true;
                    initData();
                    break;
                // isUpdate is set before the file is checked, so even a delete of a non-media file
                // marks the list as updated.
                case W_DELETE:
                    isUpdate = true;
                    delete(msg);
                    break;
            }
        }
    };


    /**
     * Deleting the audio or video directory itself reloads everything. Otherwise only media file
     * names are matched, and entries with an equal name are removed from the shown list.
     */
    private void delete(Message msg) {
        File file = (File) msg.obj;
        if (file.getPath().equals(StoragePaths.AUDIO_DIR_NO_SEP) || file.getPath().equals(StoragePaths.VIDEO_DIR_NO_SEP)) {
            initData();
        } else {
            if (FileUtils.isMediaFile(file.getName())) {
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
    }

    /**
     * Sets webAppointDirectory before onCreate, since both startServer and the restore path pass
     * it.
     */
    public WIFIActivity() {
        needResumeServer = false;
        webAppointDirectory = new String[]{StoragePaths.AUDIO_DIR_NO_SEP, StoragePaths.VIDEO_DIR_NO_SEP};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_wifi);

        // initObjs must run first, because isWebServAvailable in initData uses mCommonUtil, and
        // initViews must find the views before initData writes to them.
        initObjs(savedInstanceState);
        initViews(savedInstanceState);

        initData();
        // Registers clicks for the back, delete and play buttons; onClick acts only on back and
        // play.
        initListener();

        KsongApplication.getInstance().startWsService();

        // 注册广播接收者
        WSReceiver.register(this, this);
    }

    /**
     * Left empty; views are found in initViews instead.
     */
    @Override
    public void initView() {

    }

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

    @Override
    protected void onResume() {
        super.onResume();
        // Playback may have changed while the screen was away, so the button and animation are
        // brought back in line with the player on each resume.
        updatePlayAnimation();
    }

    /**
     * 是否隐藏和显示播放动画
     */
    private void updatePlayAnimation() {
        // With no animation or button, nothing is shown or changed.
        if (playAnimation != null) {
            if (playTool != null) {
                String contentId = MediaSetPreferences.getContentId(this);
                // An empty content id hides the play button but keeps its space, because it uses
                // INVISIBLE rather than GONE.
                if (contentId.equals("")) {
                    playTool.setVisibility(View.INVISIBLE);
                } else {
                    playTool.setVisibility(View.VISIBLE);
                }
                //添加 函数监听 判断 动画播放状态
                MediaPlayerManager.getInstance().setExternalCompletionListener(new PlayCompletionListener());
                // Completion stops the animation through PlayCompletionListener, which is
                // installed on the line above on each resume.
                if (MediaPlayerManager.getInstance().isPlaying()) {
                    playAnimation.start();
                } else {
                    playAnimation.stop();
                }
            }
        }
    }

    @Override
    public void initData() {
        // Without network or storage, only the no-wifi state is shown and the previous list and
        // adapter stay.
        if (!isWebServAvailable()) {
            showNoWifiState();
        } else {
            startServer();
            audiofile = new File(StoragePaths.AUDIO_DIR);
            videoFile = new File(StoragePaths.VIDEO_DIR);
            fileList = new ArrayList<>();
            FileUtils.createAppDirectories(getApplicationContext());
            // The worker thread only reads files; every view change is posted back with
            // runOnUiThread.
            new Thread() {
                public void run() {
                    // loadAudioFileData fills and returns a list of its own; it replaces the
                    // static list on the UI thread, together with the adapter.
                    List<FileBean> loaded = loadAudioFileData();
                    runOnUiThread(() -> {
                        fileList = loaded;
                        fileListAdapter = new FileListAdapter(getApplicationContext(), fileList);
                        wifiListview.setAdapter(fileListAdapter);
                        fileListAdapter.notifyDataSetInvalidated();
                    });
                }
            }.start();
        }
    }

    private void initObjs(Bundle savedInstanceState) {
        mCommonUtil = CommonUtil.getSingleton();
    }

    /**
     * Reads the bundle keys "ipAddr", "needResumeServer" and "isRunning". When the server was
     * running, the saved address is shown and the service is bound again without asking for a new
     * IP.
     */
    private void initViews(Bundle savedInstanceState) {
        back = findViewById(R.id.top_rl_btn);
        playTool = findViewById(R.id.top_play_bt);
        topDeleteBt = findViewById(R.id.top_delete_bt);
        titleEcenterTv = findViewById(R.id.title_ecenter_tv);
        titleEcenterTv.setText(R.string.wifi_file_transmission);
        topDeleteBt.setVisibility(View.INVISIBLE);
        back.setOnClickListener(this);
        wifiHintNoWifi = findViewById(R.id.wifi_hint_no_wifi);
        wifiHint = findViewById(R.id.wifi_hint);
        wifiPleaseConnect = findViewById(R.id.wifi_please_connect);
        wifiIp = findViewById(R.id.wifi_ip);
        wifiListview = findViewById(R.id.wifi_listview);

        if (savedInstanceState != null) {
            ipAddr = savedInstanceState.getString("ipAddr");
            needResumeServer = savedInstanceState.getBoolean("needResumeServer", false);

            boolean isRunning = savedInstanceState.getBoolean("isRunning", false);
            if (isRunning) {
                setUrlText(ipAddr);
                doBindService(StoragePaths.BASE_DIR, webAppointDirectory);
            }
        }
        //请求帧动画
        playTool.setImageResource(R.drawable.play_animlist);
        //获取 AnimationDrawable对象
        playAnimation = (AnimationDrawable) playTool.getDrawable();
        initViewData();
    }

    /**
     * Styles the hint at size 15 in the transfer text color, then redraws it.
     */
    private void initViewData() {
        wifiHint.setMyText(getString(R.string.wifi_input_address));
        wifiHint.setTextSize(15);
        wifiHint.setTextColor(this.getResources().getColor(R.color.wifi_file_transfer_text_color));
        wifiHint.invalidate();
    }

    private void initListener() {
        back.setOnClickListener(this);
        topDeleteBt.setOnClickListener(this);
        playTool.setOnClickListener(this);
    }

    /**
     * Hides the address, shows the no-wifi block and fills its message with the same size and
     * color as the hint.
     */
    private void showNoWifiState() {
        wifiIp.setVisibility(View.GONE);
        wifiHintNoWifi.setVisibility(View.VISIBLE);
        wifiPleaseConnect.setMyText(getResources().getString(R.string.wifi_please_connect_phone_computer_in_network));
        wifiPleaseConnect.setTextSize(15);
        wifiPleaseConnect.setTextColor(this.getResources().getColor(R.color.wifi_file_transfer_text_color));
        wifiPleaseConnect.invalidate();
    }

    @Override
    public void onClick(View v) {
        int tag = v.getId();
        switch (tag) {
            case R.id.top_rl_btn:
                finishWithResult();
                break;
            case R.id.top_play_bt:
                intentPlayActivity();
                break;
            default:
                break;
        }
    }


    /**
     * 播放界面
     */
    private void intentPlayActivity() {
        // Opens ActVideoPlayer only when a content id is stored. It passes, under "key_obj", a
        // FileBean whose name holds the content id and whose path holds the stored attach value.
        String contentId = MediaSetPreferences.getContentId(this);
        if (contentId != null && !contentId.equals("")) {
            String attach = MediaSetPreferences.getAttach(this);
            Intent intent = new Intent();
            FileBean videoDetailsBean = new FileBean();
            //内容ID
            videoDetailsBean.setName(contentId);
            videoDetailsBean.setFilePath(attach);
            intent.putExtra("key_obj", videoDetailsBean);
            intent.setClass(this, ActVideoPlayer.class);
            startActivity(intent);
        }
    }

    /**
     * Used only on the restore path; startServer builds the same URL itself.
     */
    private void setUrlText(String ipAddr) {
        String url = "http://" + ipAddr
                + ":" + Constants.Config.PORT + "/";
        wifiHintNoWifi.setVisibility(View.GONE);
        wifiIp.setVisibility(View.VISIBLE);
        wifiIp.setText(url);
    }

    private boolean isWebServAvailable() {
        return mCommonUtil.isNetworkAvailable() && mCommonUtil.isExternalStorageMounted();
    }

    @SuppressWarnings("deprecation")
    private void startServer() {
        // A fresh address is read on every start; if it is null, the no-wifi state is shown and
        // the service is not bound.
        ipAddr = mCommonUtil.getLocalIpAddress();

        if (ipAddr == null) {
            showNoWifiState();
        } else {
            final String url = "http://" + ipAddr
                    + ":" + Constants.Config.PORT + "/";
            wifiHintNoWifi.setVisibility(View.GONE);
            wifiIp.setVisibility(View.VISIBLE);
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
     * Called on initData's worker thread and touches no views.
     */
    public  List<FileBean> loadAudioFileData() {
        // Either listFiles call returns null for a missing or unreadable directory, which
        // selectMediaFiles takes as no files.
        File[] fs = audiofile.listFiles();
        File[] fs1 = videoFile.listFiles();
        // Video files are added before audio files, but the final order comes only from
        // sortFilesByTime.
        List<File> listfile = FileUtils.selectMediaFiles(fs1);
        listfile.addAll(FileUtils.selectMediaFiles(fs));
        // sortFilesByTime takes an ArrayList, so the list from selectMediaFiles must be one at
        // runtime.
        List<File> sortedFiles = FileUtils.sortFilesByTime((ArrayList<File>) listfile, 2);
        List<FileBean> beans = new ArrayList<>();
        // Walking from the end lists the files in the reverse of sortFilesByTime's order; mode 2
        // is interpreted by FileUtils.
        for (int i = sortedFiles.size() - 1; i >= 0; i--) {
            File file = sortedFiles.get(i);
            {
                FileBean fileBean = new FileBean();
                fileBean.setName(file.getName());
                fileBean.setFilePath(file.getPath());
                // Megabytes to one decimal: 3,145,728 bytes gives 3145728 × 10 / 1024 / 1024 =
                // 30.0, round gives 30, and 30 / 10.0 = 3.0.
                double fileSize = Math.round(file.length() * 10.0 / 1024 / 1024) / 10.0;
                fileBean.setSize(String.valueOf(fileSize));
                String dateStr = DateTimeUtils.formatDate(file.lastModified());
                fileBean.setDate(dateStr);
                beans.add(fileBean);
            }
        }
        return beans;
    }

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
        // Non-media uploads are ignored, so both the list and isUpdate stay as they are.
        if (FileUtils.isMediaFile(pUploadedFile.getName())) {
            mHandler.sendEmptyMessage(W_UPLOADED_FILE);
        }
    }

    @Override
    public void delete(File pDeletedFile, String state) {
            // Only state "0" is forwarded; any other state is ignored.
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

    @Override
    public void onServUnavailable() {
        // Only a running server is stopped and marked for restart in onServAvailable.
        if (webService != null) {
            if (webService.isRunning()) {
                stopServer();
                needResumeServer = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        // finishWithResult already calls finish; super then finishes again, which has no further
        // effect.
        super.onBackPressed();

    }

    /**
     * Both the back arrow and the back key end here, so the caller always gets result code 1 with
     * an "isUpdate" flag telling it whether to reload.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isUpdate", isUpdate);
        setResult(resultCode, intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Stops the animation, then undoes onCreate's receiver registration and service start.
        super.onDestroy();
        //activity销毁之前停止Animation
        stopAnimation();

        WSReceiver.unregister(this);

        KsongApplication.getInstance().stopWsService();
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        if (playAnimation != null) {
            if (playAnimation.isRunning()) {
                playAnimation.stop();
            }
            // Nulling the field makes updatePlayAnimation skip its work from then on.
            playAnimation = null;
        }
    }

    /**
     * MediaPlayer完成事件监听
     */
    private class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // playAnimation is null after onDestroy; a completion event after destroy is let be.
            if (playAnimation != null) {
                playAnimation.stop();
            }
        }
    }
}
