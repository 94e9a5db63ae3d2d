/*
 * Stand-in for ExoPlayer SimpleExoPlayer (the served ExoPlayer versions lack ExoPlayerFactory and
 * SimpleExoPlayerView), written from mainpage/ExoKSVideo.kt: a video player is a renderer, so this
 * is a plain stand-in. It takes the media source and keeps the play state the app reads back:
 * whether it plays when ready, the window and the position, which runs on the clock while a
 * prepared, unreleased player plays. No media is fetched or decoded.
 */
package com.google.android.exoplayer2;

import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {
    private MediaSource source;
    private boolean playWhenReady;
    private boolean released;
    private int windowIndex;
    private long position;
    private long clockStart = SystemClock.elapsedRealtime();

    SimpleExoPlayer() {
    }

    private boolean playing() {
        return source != null && playWhenReady && !released;
    }

    /** Fixes the running position and restarts the clock from it. */
    private void settle() {
        position = getCurrentPosition();
        clockStart = SystemClock.elapsedRealtime();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        settle();
        this.playWhenReady = playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        position = positionMs;
        clockStart = SystemClock.elapsedRealtime();
    }

    /** resetPosition starts the source from its beginning; resetState is not modelled. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        settle();
        source = mediaSource;
        if (resetPosition) seekTo(0, 0L);
    }

    public long getCurrentPosition() {
        return playing() ? position + SystemClock.elapsedRealtime() - clockStart : position;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void release() {
        settle();
        released = true;
    }

    /** The state as the stand-in view shows it. */
    @Override
    public String toString() {
        String state = released ? "released" : source == null ? "idle" : playWhenReady ? "playing" : "paused";
        long seconds = getCurrentPosition() / 1000;
        return state + " " + String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60)
                + (source == null ? "" : "\n" + source);
    }
}
