/*
 * Carries the fields of the update check's answer, with getters and setters only; deciding what to
 * do with them is left to the caller.
 */
package com.tormetra.android.ledu.gamesdk.entity;

/**
 * The update check's answer. forceUpdate: 0 no update, 1 optional, 2 forced.
 */
public class LeduVersionInfo extends LeduBaseEntity {

    private static final long serialVersionUID = -2214687300915734528L;

    /**
     * Only 0, 1 and 2 are given meanings; the class stores any int without checking its range.
     */
    private int forceUpdate;

    private String versionName;

    private String downloadUrl;

    private String content;

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
