/*
 * A Gson model that wraps a JSON "data" array as a list of Album objects. It is Serializable, like
 * the SongBean that holds it.
 */
package com.torbelio.voice.mobile.kkbox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AlbumList implements Serializable{

    /**
     * Stays null when the JSON has no "data" key, because the field has no initializer.
     */
    @SerializedName("data")
    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    @Override
    public String toString() {
        return "Albums{" +
                "albums=" + albums +
                '}';
    }
}
