/*
 * Plain data holder that Gson fills from a response by the @SerializedName keys; because it is
 * Serializable, a whole Album, with its images and artist, can travel in an Intent extra to
 * ActKkboxDetail.
 */
package com.torbelio.voice.mobile.kkbox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An album as the responses nest it; fields missing from the JSON stay null.
 */
public class Album implements Serializable {

    /**
     * Read only by toString, since no getter returns it.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("images")
    private List<Image> images;
    @SerializedName("artist")
    private Artist artist;

    public String getName() {
        return name;
    }

    public List<Image> getImages() {
        return images;
    }

    public Artist getArtist() {
        return artist;
    }

    @Override
    public String toString() {
        return "Album{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", images=" + images +
                ", artist=" + artist +
                '}';
    }
}
