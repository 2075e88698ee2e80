package com.briritor.player;

/**
 * A video player as its listeners see it.
 */
public interface IMediaPlayer {

    /**
     * In FimiMediaPlayer, MediaPlayer's own methods meet these three, so the times are in
     * milliseconds.
     */
    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    interface OnPreparedListener {
        /**
         * The source is open and playback can start.
         */
        void onPrepared(IMediaPlayer mediaPlayer);

        /**
         * The first picture of the stream is on screen.
         */
        void onStartStream();
    }

    interface OnErrorListener {
        /**
         * @return true when the error was handled
         */
        boolean onError(IMediaPlayer mediaPlayer, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mediaPlayer);
    }

    /**
     * Reported about once a second by FimiVideoView while it plays.
     */
    interface MediaQualityListener {
        /**
         * @param fps     frames shown per second
         * @param bitrate kilobits received per second
         */
        void showMediaQuality(int fps, int bitrate);
    }
}
