/*
 * Describes one audio file by its path, name, category, stereo flag, duration and MD5 digest, and
 * moves it between Android components as a Parcelable. Reading and writing follow one field order,
 * so a new field must be added at the same position in both the Parcel constructor and
 * writeToParcel.
 */
package com.torbelio.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReleaseInformationBean implements Parcelable {
    private String filePath;
    private int category;
    private boolean stereo;
    /**
     * Held as a String, unlike the int duration in ContentRequestBean.
     */
    private String duration;
    private String fileName;
    private String md5;

    public ReleaseInformationBean() {

    }

    /**
     * Reads filePath, category, stereo, duration, fileName and md5 in that order, matching
     * writeToParcel; stereo is one byte, and any nonzero value means true.
     */
    protected ReleaseInformationBean(Parcel in) {
        filePath = in.readString();
        category = in.readInt();
        stereo = in.readByte() != 0;
        duration = in.readString();
        fileName = in.readString();
        md5 = in.readString();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isStereo() {
        return stereo;
    }

    public void setStereo(boolean stereo) {
        this.stereo = stereo;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeInt(category);
        dest.writeByte((byte) (stereo ? 1 : 0));
        dest.writeString(duration);
        dest.writeString(fileName);
        dest.writeString(md5);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<ReleaseInformationBean> CREATOR = new Creator() {

        @Override
        public Object[] newArray(int size) {
            return new ReleaseInformationBean[size];
        }

        @Override
        public ReleaseInformationBean createFromParcel(Parcel in) {
            return new ReleaseInformationBean(in);
        }
    };

}
