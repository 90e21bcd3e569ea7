/*
 * Serializable, cloneable description of one video: identity, display text, file paths, rotation,
 * creation time and a duration in milliseconds. Name, author and description start as empty
 * strings, while paths, tag and note start as null. The duration is filled either by fromPath,
 * which builds a new instance around a path, or by readDuration on an existing instance whose
 * video path is already set.
 */
package com.torbelio.voice.mobile.bean;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public class VideoInfo implements Serializable, Cloneable {
    private long videoId;
    private String videoName = "";
    private String tag;
    private String note;
    private String authorName = "";
    private String description = "";
    private String videoPath;
    private String thumbPath;
    private String videoFolderPath;
    private String createTime;

    private int rotate;
    private long duration = 0;

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoFolderPath() {
        return videoFolderPath;
    }

    public void setVideoFolderPath(String videoFolderPath) {
        this.videoFolderPath = videoFolderPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Creates a bean for the given path and reads the duration through MediaPlayer.create. If
     * create returns null or throws, the duration stays 0 and the bean is still returned.
     */
    public static VideoInfo fromPath(Context context, String videoPath) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setVideoPath(videoPath);
        try {
            MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(new File(videoPath)));
            if (mp != null) {
                videoInfo.setDuration(mp.getDuration());
                // Released right after the duration is read, so no native player is kept.
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoInfo;
    }

    public VideoInfo readDuration() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(getVideoPath());
            // The duration metadata is a millisecond string. A null or non-numeric value makes
            // parseLong throw, which is caught and leaves the earlier duration in place; the
            // method returns this so calls can be chained.
            String videoDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(videoDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
