package com.briritor.kernel.store.sqlite.entity;

/**
 * The saved state of one interrupted download, by the file's URL: the byte range still to fetch
 * (startPos to endPos) and how many bytes are already on the phone.
 */
public class MediaDownloadInfo {
    /**
     * The table's primary key. Adding a second state for the same URL replaces the first one.
     */
    private String url;
    private long startPos;
    private long endPos;
    /**
     * Stored in the complete_size column.
     */
    private long compeleteZize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartPos() {
        return startPos;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public long getCompeleteZize() {
        return compeleteZize;
    }

    public void setCompeleteZize(long compeleteZize) {
        this.compeleteZize = compeleteZize;
    }
}
