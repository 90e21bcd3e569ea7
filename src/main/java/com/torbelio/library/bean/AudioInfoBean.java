package com.torbelio.library.bean;

import java.io.Serializable;

/**
 * One audio item to play: its title and the path or address it plays from.
 */
public class AudioInfoBean implements Serializable {
    private String title;
    private String url;

    /**
     * Neither value is checked; a null title or url is kept as given.
     */
    public AudioInfoBean(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
