/*
 * Stand-in for ExoPlayer DefaultLoadControl (the served ExoPlayer versions lack ExoPlayerFactory
 * and SimpleExoPlayerView), written from mainpage/ExoKSVideo.kt: a video player is a renderer, so
 * this is a plain stand-in; buffering is not modelled.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
