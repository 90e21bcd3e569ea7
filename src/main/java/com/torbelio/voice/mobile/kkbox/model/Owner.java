/*
 * Holds the id and name of a song list's maker as Gson reads them; it has no getters, so toString
 * is the only code here that reads the fields.
 */
package com.torbelio.voice.mobile.kkbox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user who made a song list.
 */
public class Owner implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    @Override
    public String toString() {
        return "Owner{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
