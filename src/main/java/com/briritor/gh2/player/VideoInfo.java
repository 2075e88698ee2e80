package com.briritor.gh2.player;

import com.briritor.x9.player.MediaInfo;

/**
 * The GH2 album's video for the full-screen player, named by its path and its shown length.
 */
public class VideoInfo extends MediaInfo {

    public void setVideoPath(String videoPath) {
        setUrl(videoPath);
        // The name is the part after the last '/'; a path with no '/' is used whole, since
        // lastIndexOf gives -1.
        setName(videoPath.substring(videoPath.lastIndexOf('/') + 1));
    }

    public void setTotalTime(String totalTime) {
        setDuration(totalTime);
    }
}
