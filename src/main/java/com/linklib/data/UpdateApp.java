package com.linklib.data;

/**
 * Holds one update entry; downloadUpdate reads only url and does nothing when it is null or empty.
 */
public class UpdateApp {

    private String packageName;

    private String url;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
