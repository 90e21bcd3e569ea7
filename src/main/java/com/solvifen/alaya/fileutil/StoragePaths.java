/*
 * Constants for where the app stores its files and how it labels them. Each directory is built
 * from RecordApp.getRecordPath(), read once when the class is first loaded, so a later change to
 * that path does not reach these values.
 */
package com.solvifen.alaya.fileutil;

import com.torbelio.record.RecordApp;

import java.io.File;

/**
 * 存储路径管理类
 * 存放路径
 */
public class StoragePaths {

    public static final String TAB_LIST_KEY = "com.solvifen.alaya.file.tab_list";
    /**
     * 文件路径主目录
     */
    public static final String ROOT_DIR = RecordApp.getRecordPath();
    /**
     * 音训文件目录
     */
    public static final String AUDIO_DIR = ROOT_DIR + File.separator + "audio" + File.separator;
    /**
     * 视频文件目录
     */
    public static final String VIDEO_DIR = ROOT_DIR + File.separator + "video" + File.separator;
    /**
     * 缓存目录 存放录制的废文件
     */
    public static final String CACHE_DIR = ROOT_DIR + File.separator + "cache" + File.separator;
    /**
     * 伴奏目录
     */
    public static final String ACCOM_DIR = ROOT_DIR + File.separator + "accom" + File.separator;
    /**
     * 头像目录
     */
    public static final String HEAD_DIR = ROOT_DIR + File.separator + "head" + File.separator;
    /**
     * 数据库目录
     */
    public static final String DATABASE_DIR = ROOT_DIR + File.separator + "database" + File.separator;

    /**
     * 封面目录
     */
    public static final String IMAGE_DIR = ROOT_DIR + File.separator + "image" + File.separator;

    /**
     * ensure no {@link File#separator} in path
     */
    public static final String BASE_DIR = ROOT_DIR;
    /**
     * Same folders as AUDIO_DIR, VIDEO_DIR and ACCOM_DIR without the trailing separator: with root
     * R and separator /, AUDIO_DIR is R/audio/ and this is R/audio, so only the former takes a
     * file name appended directly.
     */
    public static final String AUDIO_DIR_NO_SEP = ROOT_DIR + File.separator + "audio";
    public static final String VIDEO_DIR_NO_SEP = ROOT_DIR + File.separator + "video";
    public static final String ACCOM_DIR_NO_SEP = ROOT_DIR + File.separator + "accom";
    public static final String FILE_FORMAT_KEY = "file_format";
    /**
     * Codes 1 and 2 tell video from audio.
     */
    public static final int CATEGORY_VIDEO = 1;
    public static final int CATEGORY_AUDIO = 2;
    /**
     * Each extension includes its leading dot, so it is appended to a base name as is.
     */
    public static final String JPG_EXT = ".jpg";
    public static final String JPEG_EXT = ".jpeg";
    public static final String PNG_EXT = ".png";
    public static final String WAV_EXT = ".wav";
    public static final String AAC_EXT = ".aac";
    public static final String MP4_EXT = ".mp4";
    public static final String MODE_STEREO = "STEREO";
    public static final String MODE_3D = "3D";


}
