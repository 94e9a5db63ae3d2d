/*
 * Stand-in for ExoPlayer MediaSource (the served ExoPlayer versions lack ExoPlayerFactory and
 * SimpleExoPlayerView), written from mainpage/ExoKSVideo.kt: what a player plays.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
