/*
 * Holds a media view holder, its media model and an int position, plus a formatted video-time
 * string that is filled in later. Every field can be read or replaced after construction through
 * its getter and setter.
 */
package com.briritor.album.entity;

import app.album.ui.MediaViewHolder;

import java.io.Serializable;

public class VideoDurationItem implements Serializable {
    MediaViewHolder holder;
    MediaModel mediaModel;
    private int position;
    /**
     * The constructor leaves this null; it only gets a value once setFormateVideoTime is called.
     */
    String formateVideoTime;
    public VideoDurationItem(MediaViewHolder holder, MediaModel mediaModel, int position) {
        this.holder = holder;
        this.mediaModel = mediaModel;
        this.position = position;
    }

    public String getFormateVideoTime() {
        return formateVideoTime;
    }

    public MediaViewHolder getHolder() {
        return holder;
    }

    public MediaModel getMediaModel() {
        return mediaModel;
    }

    public int getPosition() {
        return position;
    }

    public void setFormateVideoTime(String formateVideoTime) {
        this.formateVideoTime = formateVideoTime;
    }

    public void setHolder(MediaViewHolder holder) {
        this.holder = holder;
    }

    public void setMediaModel(MediaModel mediaModel) {
        this.mediaModel = mediaModel;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
