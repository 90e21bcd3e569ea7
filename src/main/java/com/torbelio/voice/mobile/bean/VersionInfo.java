/*
 * Serializable wrapper around one DownloadInfo; toString embeds that object's own toString, or
 * "null" when no download has been set.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    private DownloadInfo downLoad;

    public DownloadInfo getDownLoad() {
        return downLoad;
    }

    public void setDownLoad(DownloadInfo downLoad) {
        this.downLoad = downLoad;
    }

    @Override
    public String toString() {
        return "VesionBean{" +
                "downLoad=" + downLoad +
                '}';
    }
}
