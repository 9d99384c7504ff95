/*
 * Holds the file name of an icon and the URL it is fetched from, both set only by the constructor
 * and never changed afterwards.
 */
package com.lanrato.riversdk.gm99.floatview.download.model;

/**
 * 下载信息：图标名与图标地址
 */

public class DownloadInfo {

    private String filename;
    private String url;

    public DownloadInfo(String filename, String url) {
        this.filename = filename;
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Each value is printed between single quotes, so a null field shows as 'null', e.g.
        // DownloadInfo{filename='a.png', url='null'}.
        return "DownloadInfo{" +
                "filename='" + filename + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
