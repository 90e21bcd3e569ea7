/*
 * Names the file of one video recording. The constructor makes sure the video folder exists and
 * fixes a timestamped .mp4 name and its full path once. A new recording therefore needs a new
 * instance.
 */
package com.solvifen.alaya.video.image;

import android.content.Context;

import com.solvifen.alaya.fileutil.FileUtils;
import com.solvifen.alaya.fileutil.StoragePaths;

import java.io.File;

/**
 * 一次视频录制的文件：在视频目录下按时间命名 .mp4，并记下时长。
 */
public class VideoRecorder {
    private Context context;
    private final String fileName;
    private final String filePath;
    private long duration;

    public VideoRecorder(Context context) {
        this.context = context;
        FileUtils.ensureDirectory(new File(StoragePaths.VIDEO_DIR));
        // The name is taken once here, so later getter calls on this instance all return the same
        // file.
        fileName = FileUtils.getTimestampString() + StoragePaths.MP4_EXT;
        filePath = StoragePaths.VIDEO_DIR + fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Drops the context reference only; the file name and path stay readable.
     */
    public void release() {
        context = null;
    }
}
