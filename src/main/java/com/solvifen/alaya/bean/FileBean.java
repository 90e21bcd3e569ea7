/*
 * One catalogue entry: a plain holder of text and number fields that can be flattened into a
 * Parcel and rebuilt from one. FileBeanDao maps the same fields onto the FILE_BEAN columns. Field
 * order matters in two places: writeToParcel and the Parcel constructor must write and read in the
 * same sequence, and the DAO's column indexes must follow the Properties ordinals.
 */
package com.solvifen.alaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One work (recording) in the catalogue; a row of the FILE_BEAN table, and Parcelable so it can
 * travel in an Intent extra.
 */
public class FileBean implements Parcelable {
    /**
     * Null until the row is inserted; FileBeanDao.updateKeyAfterInsert then stores the row id
     * assigned by SQLite.
     */
    private Long id;
    private String name;
    private String filePath;
    private String size;
    private String fileSize;
    private String createTime;
    private long createTimeLong;
    private long duration;
    private String durationStr;
    private String date;
    private String coverPath;
    private boolean video;

    public FileBean() {
    }

    /**
     * Arguments follow the field order that the Parcel constructor reads in, so the constructor
     * can pass the reads straight through.
     */
    public FileBean(Long id, String name, String filePath, String size, String fileSize, String createTime,
                    long createTimeLong, long duration, String durationStr, String date, String coverPath,
                    boolean video) {
        this.id = id;
        this.name = name;
        this.filePath = filePath;
        this.size = size;
        this.fileSize = fileSize;
        this.createTime = createTime;
        this.createTimeLong = createTimeLong;
        this.duration = duration;
        this.durationStr = durationStr;
        this.date = date;
        this.coverPath = coverPath;
        this.video = video;
    }

    protected FileBean(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in the order writeToParcel
        // wrote. The first byte tells whether an id follows; when it is 0 no long is read and id
        // stays null.
        this(in.readByte() == 0 ? null : in.readLong(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readLong(), in.readLong(), in.readString(), in.readString(),
                in.readString(), in.readByte() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel long cannot hold null, so a presence byte comes first. The long is written only
        // when the byte is 1, which is what the reading constructor expects.
        dest.writeByte((byte) (id == null ? 0 : 1));
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(filePath);
        dest.writeString(size);
        dest.writeString(fileSize);
        dest.writeString(createTime);
        dest.writeLong(createTimeLong);
        dest.writeLong(duration);
        dest.writeString(durationStr);
        dest.writeString(date);
        dest.writeString(coverPath);
        // Booleans travel as one byte, 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte((byte) (video ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The entry holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild entries, for example from an Intent extra.
     * It delegates to the Parcel constructor.
     */
    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getCreateTimeLong() {
        return createTimeLong;
    }

    public void setCreateTimeLong(long createTimeLong) {
        this.createTimeLong = createTimeLong;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
