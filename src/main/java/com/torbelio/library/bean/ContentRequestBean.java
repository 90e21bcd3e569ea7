/*
 * Holds the fields of one content request: its source, the audio files, descriptive text, audio
 * settings, tags, digest and sharing choice. The class is Serializable, but the Android Context is
 * transient, so serialization drops it and it reads back as null. Every other member is a plain
 * getter or setter with no checks, and lists, arrays and files are stored and returned as the same
 * references. toString prints every field, including the Context and the contents of the array.
 */
package com.torbelio.library.bean;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ContentRequestBean implements Serializable {
    /**
     * Marked transient, so serialization skips it; after deserialization it stays null until
     * setContext is called again.
     */
    private transient Context context;
    private String from; //内容来源
    /**
     * Read and written through getSourceId and setSourceId; toString labels it _id.
     */
    private String sourceId;
    private File srcFile; //源音频文件
    private File compressFile; //压缩后的音频文件
    private int category; //音频类型
    private String title; //音频的名称
    private String body; //描述
    private boolean stereo; //是否为立体声：true,立体声；false,单声道
    private String photo; //音频的头像（或者封面）
    private String attach; //内容包地址
    private int duration;//内容时长
    /**
     * setTags stores the caller's list itself, so later changes to that list show here.
     */
    private List<String> tags; //分类标签
    private int channel; //我们的分类
    private int language; //语种
    private String md5; // 本地音频的MD5摘要
    private boolean share;//是否分享
    private File coverFile;//封面文件
    /**
     * toString prints its elements through Arrays.toString, giving for example [a, b] rather than
     * an array identity string.
     */
    private String[] mediaFileInfo;//多媒体文件信息


    @Override
    public String toString() {
        // Builds one line holding every field. Strings are quoted, File values print through their
        // own toString, and a null field prints as null.
        return "ContentRequstBean{" +
                "context=" + context +
                ", from='" + from + '\'' +
                ", _id='" + sourceId + '\'' +
                ", srcFile=" + srcFile +
                ", compressFile=" + compressFile +
                ", category=" + category +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", stereo=" + stereo +
                ", photo='" + photo + '\'' +
                ", attach='" + attach + '\'' +
                ", duration=" + duration +
                ", tags=" + tags +
                ", channel=" + channel +
                ", language=" + language +
                ", md5='" + md5 + '\'' +
                ", share=" + share +
                ", coverFile=" + coverFile +
                ", mediaFileInfo=" + Arrays.toString(mediaFileInfo) +
                '}';
    }

    /**
     * Returns null after deserialization, because the field is transient.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * The parameter is named _id, but it sets sourceId.
     */
    public void setSourceId(String _id) {
        this.sourceId = _id;
    }

    public File getSrcFile() {
        return srcFile;
    }

    public void setSrcFile(File srcFile) {
        this.srcFile = srcFile;
    }

    public File getCompressFile() {
        return compressFile;
    }

    public void setCompressFile(File compressFile) {
        this.compressFile = compressFile;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isStereo() {
        return stereo;
    }

    public void setStereo(boolean stereo) {
        this.stereo = stereo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public File getCoverFile() {
        return coverFile;
    }

    public void setCoverFile(File coverFile) {
        this.coverFile = coverFile;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getMediaFileInfo() {
        return mediaFileInfo;
    }

    /**
     * Stores the given array itself, so later changes to it by the caller show here.
     */
    public void setMediaFileInfo(String[] mediaFileInfo) {
        this.mediaFileInfo = mediaFileInfo;
    }

}
