/*
 * A Gson model for one item parsed from JSON, with each field filled from the key named in its
 * SerializedName. The adapters read different parts of it: the tile and filter lists use title and
 * images, and the detail list uses name, duration, url and the nested album. Whole instances are
 * also passed to the detail and album screens. Fields missing from the JSON keep Java defaults,
 * which are null for objects and 0 for duration and trackNumber.
 */
package com.torbelio.voice.mobile.kkbox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SongBean implements Serializable{

    /**
     * This is the only public field, so it can be read directly as well as through getId.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    private String title;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    /**
     * KkboxDetailAdapter passes this value unchanged to DateTimeUtils.formatRecordingTime.
     */
    @SerializedName("duration")
    private long duration;
    /**
     * KkboxDetailAdapter does not read this field, and numbers album rows by list position
     * instead.
     */
    @SerializedName("track_number")
    private int trackNumber;
    @SerializedName("url")
    private String url;

    /**
     * A wrapper whose "data" array holds a list of albums, separate from the single album below.
     */
    @SerializedName("albums")
    private AlbumList albums;
    /**
     * KkboxDetailAdapter reads this album's images, name and artist for its rows, so it must be
     * present for those rows.
     */
    @SerializedName("album")
    private Album album;

    /**
     * The tile adapters load only the first entry of this list.
     */
    @SerializedName("images")
    private List<Image> images;
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("owner")
    private Owner owner;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updateTime) {
        this.updatedAt = updateTime;
    }

    public AlbumList getAlbums() {
        return albums;
    }

    public void setAlbums(AlbumList albums) {
        this.albums = albums;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int track_number) {
        this.trackNumber = track_number;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    /**
     * The labels for trackNumber and updatedAt use JSON-style names instead of the field names,
     * and nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "SongBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", duration=" + duration +
                ", track_number=" + trackNumber +
                ", album=" + album +
                ", albums=" + albums +
                ", url='" + url + '\'' +
                ", images=" + images +
                ", update_at='" + updatedAt + '\'' +
                ", owner=" + owner +
                '}';
    }
}
