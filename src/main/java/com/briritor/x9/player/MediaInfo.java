package com.briritor.x9.player;

import java.io.Serializable;

/**
 * The video handed to the full-screen player: its name, where it is played from (a file:// path
 * or the drone's address), its length as shown in the album, and its thumbnail.
 */
public class MediaInfo implements Serializable {
    private String name;
    private String url;
    /**
     * Display text as the album shows it; it is on screen until the player reports the real
     * length.
     */
    private String duration;
    private String thumbnailPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
