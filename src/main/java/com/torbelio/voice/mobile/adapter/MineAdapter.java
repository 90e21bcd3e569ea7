/*
 * RecyclerView adapter that lists recorded FileBean items with name, creation time, duration and
 * thumbnail. Durations and thumbnails that are not yet known are computed on a three-thread pool
 * and posted back on the UI thread. Each target view carries its file path as a tag, and a result
 * is applied only while the tag still matches, so recycled rows never show another file's data.
 * Tapping a row opens the video or audio player for a result with ActMine.REQUEST_FILE_CHANGE,
 * unless the duration probe marked the file as failed.
 */
package com.torbelio.voice.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbelio.voice.mobile.audio.BitmapUtil;
import com.torbelio.voice.mobile.audio.FileUtils;
import com.solvifen.alaya.core.ResourceUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.StringLruCache;
import com.torbelio.voice.mobile.ui.ActAudioPlayer;
import com.torbelio.voice.mobile.ui.ActMine;
import com.torbelio.voice.mobile.ui.ActVideoPlayer;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.alaya.db.RecordFileManager;
import com.solvifen.solo.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MineAdapter extends RecyclerView.Adapter {

    /**
     * Sentinel duration text for unreadable files; clicks compare a FileBean's duration string
     * against it to detect a broken file.
     */
    private static final String failureTip = ResourceUtils.getString(R.string.str_file_falute_tip);
    private Context mContext;
    private List<FileBean> files = new ArrayList<>();
    private ExecutorService executor;
    private StringLruCache durationCache;

    public MineAdapter(Context context) {
        this.mContext = context;
        // Three worker threads cap how many MediaPlayer probes and thumbnail decodes run at the
        // same time.
        executor = Executors.newFixedThreadPool(3);
        durationCache = StringLruCache.getInstance();
    }

    public void setFiles(List<FileBean> files) {
        // Keeps the caller's list reference instead of copying it, then redraws every row.
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FileViewHolder) holder, position);
    }

    public FileViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(View.inflate(mContext, R.layout.item_mine_file_list, null));
    }

    public void bindItem(FileViewHolder holder, int position) {
        FileBean fileBean = files.get(position);
        // Tags are set before loading starts so the async callbacks can check whether this holder
        // still shows the same path.
        holder.durationView.setTag(fileBean.getFilePath());
        holder.thumbnail.setTag(fileBean.getFilePath());
        loadDuration(fileBean, holder.durationView);
        loadThumbnail(fileBean, holder.thumbnail);
        holder.createTimeView.setText(fileBean.getCreateTime());
        // Drops the last four characters, so "take1.mp4" is shown as "take1"; a name shorter than
        // four characters throws.
        holder.nameView.setText(fileBean.getName().substring(0, fileBean.getName().length() - 4));
        holder.itemView.setOnClickListener(v -> {
            String currFileUri = fileBean.getFilePath();
            if (failureTip.equals(fileBean.getDurationStr())) {
                CustomToast.show(R.string.str_file_falute_tip);
            } else {
                if (null != currFileUri) {
                    Intent intent = new Intent();
                    if (fileBean.isVideo()) {
                        intent.setClass(mContext, ActVideoPlayer.class);
                    } else {
                        intent.setClass(mContext, ActAudioPlayer.class);
                    }
                    intent.putExtra("key_obj", fileBean);
                    // Sends false under "intent_from_record" to the player.
                    intent.putExtra("intent_from_record", false);
                    ((Activity) mContext).startActivityForResult(intent, ActMine.REQUEST_FILE_CHANGE);
                }
            }
        });
    }

    private void loadDuration(FileBean file, TextView tvDuration) {
        // Reads the duration string stored on the bean; only when it is null or empty is the file
        // probed in the background.
        String fileDuration = file.getDurationStr();
        if (!TextUtils.isEmpty(fileDuration)) {
            tvDuration.setText(fileDuration);
            file.setDurationStr(fileDuration);
        } else {
            executor.execute(() -> {
                MediaPlayer mediaPlayer = new MediaPlayer();
                // Stays at -1 if setDataSource or prepare throws an IOException, which makes the
                // file get the failure text.
                long durationTmp = -1;
                try {
                    mediaPlayer.setDataSource(file.getFilePath());
                    mediaPlayer.prepare();
                    durationTmp = mediaPlayer.getDuration();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Released in finally so a failed probe still frees the native player.
                    mediaPlayer.release();
                }
                String durationTimeTmp;
                // A positive millisecond duration is formatted. Zero or a negative value becomes
                // failureTip, and the stored duration becomes 0.
                if (durationTmp > 0) {
                    durationTimeTmp = DateTimeUtils.formatRecordingTime(durationTmp);
                } else {
                    durationTimeTmp = failureTip;
                }
                // The result is stored in the shared string cache by path, including the failure
                // text.
                durationCache.put(file.getFilePath(), durationTimeTmp);
                String durationTime = durationTimeTmp;
                long duration = durationTmp > 0 ? durationTmp : 0;
                ((Activity) mContext).runOnUiThread(() -> {
                    // Skips the update when the row has since been rebound to another path; the
                    // bean is then left unchanged too.
                    if (tvDuration.getTag().equals(file.getFilePath())) {
                        tvDuration.setText(durationTime);
                        file.setDuration(duration);
                        file.setDurationStr(durationTime);
                    }
                });
            });
        }
    }

    private void loadThumbnail(FileBean file, ImageView ivIcon) {
        File f = new File(file.getCoverPath());
        // An existing cover file is loaded by Picasso and tagged with the media path; both
        // branches load it the same way.
        if (f != null && f.exists()) {
            if (file.isVideo()) {
                Picasso.with(mContext).
                        load(f).
                        tag(file.getFilePath()).
                        into(ivIcon);
            } else {
                Picasso.with(mContext).
                        load(f).
                        tag(file.getFilePath()).
                        into(ivIcon);
            }
        } else {
            executor.execute(() -> {
                // Without a cover, a 270x480 thumbnail is built from the media file off the UI
                // thread. On success the cover path is set on the bean and saved through
                // RecordFileManager, and then the bitmap is written to that path.
                Bitmap bitmap = BitmapUtil.createVideoThumbnail(file.getFilePath(), 270, 480);
                if (bitmap != null) {
                    file.setCoverPath(FileUtils.getThumbPath(file.getFilePath()));
                    RecordFileManager.getInstance().saveFile(file);
                    BitmapUtil.saveBitmap(file.getCoverPath(), bitmap);
                    ((Activity) mContext).runOnUiThread(() -> {
                        // Only video rows show the generated bitmap, and only while the thumbnail
                        // view's tag still matches this file.
                        if (file.isVideo()) {
                            if (ivIcon.getTag().equals(file.getFilePath())) {
                                ivIcon.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Holds a row's four views, looked up once when the holder is created.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView durationView;
        TextView nameView;
        TextView createTimeView;

        FileViewHolder(View itemView) {
            super(itemView);
            thumbnail = ApiUtil.findViewIn(itemView, R.id.mine_file_thumbnail);
            durationView = ApiUtil.findViewIn(itemView, R.id.mine_file_duration);
            nameView = ApiUtil.findViewIn(itemView, R.id.mine_file_name);
            createTimeView = ApiUtil.findViewIn(itemView, R.id.mine_file_create_time);
        }
    }
}
