/*
 * Serializable record of an update download: a URL plus separate iOS and Android version strings.
 * toString prints all three fields for logging, and KsongApplication keeps a static instance of
 * this type as the pending app update.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    private String url;
    private String iosVersion;
    private String androidVersion;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public void setIosVersion(String ios_version) {
        this.iosVersion = ios_version;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String android_version) {
        this.androidVersion = android_version;
    }

    @Override
    public String toString() {
        return "DownLoad{" +
                "url='" + url + '\'' +
                ", ios_version='" + iosVersion + '\'' +
                ", android_version='" + androidVersion + '\'' +
                '}';
    }
}
