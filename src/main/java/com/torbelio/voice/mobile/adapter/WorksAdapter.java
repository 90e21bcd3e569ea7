/*
 * ListView adapter that shows FileBean works with name, creation time, duration and cover.
 * Durations come from a shared string cache keyed by path, or are probed with MediaPlayer on a
 * three-thread pool and posted back on the UI thread, but only while the view's path tag still
 * matches. Covers are loaded by Picasso at a size chosen by media type, and audio without a cover
 * shows a dimmed default image instead. Tapping a row opens the video or audio player for
 * ActWorks.REQUEST_CODE_WORK_CHANGED, unless the duration marks the file as failed.
 */
package com.torbelio.voice.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbelio.voice.mobile.audio.FileUtils;
import com.solvifen.alaya.core.ResourceUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseListAdapter;
import com.torbelio.voice.mobile.base.StringLruCache;
import com.torbelio.voice.mobile.ui.ActWorks;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.solo.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorksAdapter extends BaseListAdapter<FileBean> {

    private static final String failureTip = ResourceUtils.getString(R.string.str_file_falute_tip);
    /**
     * Reassigned on every getView, so it refers only to the row bound most recently; the click
     * listener uses the captured fileBean, not this field.
     */
    private WorksViewHolder currentHolder = null;
    private ExecutorService executor;
    private StringLruCache durationCache;

    public WorksAdapter(Activity activity) {
        super(activity);
        executor = Executors.newFixedThreadPool(3);
        durationCache = StringLruCache.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ApiUtil.inflateView(R.layout.item_lv_works);
            currentHolder = new WorksViewHolder();
            currentHolder.iconView = convertView.findViewById(R.id.iv_icon);
            currentHolder.defaultView = convertView.findViewById(R.id.iv_default);
            // The default image is dimmed once when the row is inflated, and recycled rows keep
            // that alpha.
            currentHolder.defaultView.setAlpha(0.5f);
            currentHolder.nameView = convertView.findViewById(R.id.tv_file_name);
            currentHolder.createTimeView = convertView.findViewById(R.id.tv_create_time);
            currentHolder.durationView = convertView.findViewById(R.id.tv_duration);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (WorksViewHolder) convertView.getTag();
        }
        FileBean    fileBean = items.get(position);
        currentHolder.nameView.setText(FileUtils.getFileNameOrEmpty(fileBean.getFilePath()));
        currentHolder.createTimeView.setText(fileBean.getCreateTime());
        currentHolder.durationView.setTag(fileBean.getFilePath());
        // Visibility is reset on each bind because loadThumbnail may have hidden the icon and
        // shown the default image for the file this recycled row showed before.
        currentHolder.iconView.setVisibility(View.VISIBLE);
        currentHolder.defaultView.setVisibility(View.GONE);
        currentHolder.iconView.setTag(fileBean.getFilePath());
        loadDuration(fileBean, currentHolder.durationView);
        // Clears the old bitmap so a recycled row does not show the previous file's cover while
        // the new one loads.
        currentHolder.iconView.setImageBitmap(null);
        loadThumbnail(fileBean, currentHolder.iconView, currentHolder.defaultView);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String currFileUri = fileBean.getFilePath();
                if (failureTip.equals(fileBean.getDurationStr())) {
                    CustomToast.show(R.string.str_file_falute_tip);
                } else {
                    if (null != currFileUri) {
                        Intent intent = new Intent();
                        if (fileBean.isVideo()) {
                            intent.setClass(mContext, com.torbelio.voice.mobile.ui.ActVideoPlayer.class);
                        } else {
                            intent.setClass(mContext, com.torbelio.voice.mobile.ui.ActAudioPlayer.class);
                        }
                        intent.putExtra("key_obj", fileBean);
                        ((Activity) mContext).startActivityForResult(intent, ActWorks.REQUEST_CODE_WORK_CHANGED);
                    }
                }
            }
        });
        return convertView;
    }

    private void loadDuration(FileBean file, TextView tvDuration) {
        // The cache is checked first, so a path probed once is not probed again while the cache
        // keeps it, even if that probe failed.
        String fileDuration = durationCache.get(file.getFilePath());
        if (!TextUtils.isEmpty(fileDuration)) {
            tvDuration.setText(fileDuration);
            file.setDurationStr(fileDuration);
        } else {
            executor.execute(() -> {
                MediaPlayer mediaPlayer = new MediaPlayer();
                // Stays at -1 when setDataSource or prepare throws an IOException, which leads to
                // the failure text.
                long durationTmp = -1;
                try {
                    mediaPlayer.setDataSource(file.getFilePath());
                    mediaPlayer.prepare();
                    durationTmp = mediaPlayer.getDuration();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mediaPlayer.release();
                }
                String durationTimeTmp;
                if (durationTmp > 0) {
                    durationTimeTmp = DateTimeUtils.formatRecordingTime(durationTmp);
                } else {
                    durationTimeTmp = failureTip;
                }
                // Stored before the tag check, so a result for a row that has since been rebound
                // is still reused on the next bind.
                durationCache.put(file.getFilePath(), durationTimeTmp);
                String durationTime = durationTimeTmp;
                long duration = durationTmp > 0? durationTmp : 0;
                ((Activity) mContext).runOnUiThread(() -> {
                    if (tvDuration.getTag().equals(file.getFilePath())) {
                        tvDuration.setText(durationTime);
                        file.setDuration(duration);
                        file.setDurationStr(durationTime);
                    }
                });
            });
        }
    }

    private void loadThumbnail(FileBean file, ImageView ivIcon, ImageView defaultView) {
        File f = new File(file.getCoverPath());
        if (f != null && f.exists()) {
            // Video covers are resized to 180x320 (portrait) and other covers to 360x200
            // (landscape).
            if (file.isVideo()) {
                Picasso.with(mContext).
                        load(f).
                        resize(180, 320).
                        tag(file.getFilePath()).
                        into(ivIcon);
            } else {
                Picasso.with(mContext).
                        load(f).
                        resize(360, 200).
                        tag(file.getFilePath()).
                        into(ivIcon);
            }
        } else {
            // An audio file without a cover switches the row to the default image.
            if (!file.isVideo()) {
                ivIcon.setVisibility(View.GONE);
                defaultView.setVisibility(View.VISIBLE);
            } else {
                executor.execute(() -> {
                });
            }
        }
    }

    /**
     * Turns milliseconds into hours'minutes'seconds with two-digit fields and drops leftover
     * milliseconds. For example, 3725000 gives 3725 s and "01'02'05"; more than 99 hours prints
     * with extra digits.
     */
    public static String formatDuration(long totalTime) {
        long ss = totalTime / (1000);
        return String.format("%1$02d'%2$02d'%3$02d", ss / 3600, (ss % 3600) / 60, ss % 60);
    }

    /**
     * Row views, looked up once when the row is inflated and stored in its tag.
     */
    class WorksViewHolder {
        ImageView iconView;
        ImageView defaultView;
        TextView nameView;
        TextView createTimeView;
        TextView durationView;
    }
}
