/*
 * Stand-in for ExoPlayer DefaultTrackSelector (the served ExoPlayer versions lack ExoPlayerFactory
 * and SimpleExoPlayerView), written from mainpage/ExoKSVideo.kt: a plain stand-in; no tracks are
 * chosen.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
