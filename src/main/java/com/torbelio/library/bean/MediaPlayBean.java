/*
 * Carries the data for opening one content item for playback, and moves it between Android
 * components as a Parcelable. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them: contentId, userId, photo, attach, then home as one byte.
 */
package com.torbelio.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaPlayBean implements Parcelable {
    private String userId;
    private String contentId;
    private String photo;
    private String attach;
    private boolean home;


    /**
     * A nonzero byte reads as true; writeToParcel writes 1 for true and 0 for false.
     */
    public MediaPlayBean(Parcel in) {
        contentId = in.readString();
        userId = in.readString();
        photo = in.readString();
        attach = in.readString();
        home = in.readByte() != 0;
    }

    /**
     * Leaves every field null or false until the setters are called.
     */
    public MediaPlayBean() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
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

    public boolean isHome() {
        return home;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        dest.writeString(userId);
        dest.writeString(photo);
        dest.writeString(attach);
        dest.writeByte((byte) (home ? 1 : 0));
    }

    /**
     * Used by the framework to rebuild instances; newArray creates a MediaPlayBean array of the
     * requested size.
     */
    public static final Creator<MediaPlayBean> CREATOR = new Creator() {

        @Override
        public Object[] newArray(int size) {
            return new MediaPlayBean[size];
        }

        @Override
        public MediaPlayBean createFromParcel(Parcel in) {
            return new MediaPlayBean(in);
        }
    };

}
