/*
 * Holds the name and id of an artist as Gson reads them. It is Serializable because Album holds
 * one, and serializing an Album fails if any object it holds cannot be serialized.
 */
package com.torbelio.voice.mobile.kkbox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The artist of an album.
 */
public class Artist implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Artist{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
