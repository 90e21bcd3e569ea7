package com.torbelio.voice.mobile.kkbox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One picture of an album or a song list, by its address.
 */
public class Image implements Serializable {

    @SerializedName("url")
    private String url;

    /**
     * Null when the JSON had no url; ActKkboxDetail loads only the first image's value.
     */
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Image{" +
                "url='" + url + '\'' +
                '}';
    }
}
