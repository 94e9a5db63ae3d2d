/*
 * Stand-in for ExoPlayer DefaultHttpDataSourceFactory (the served ExoPlayer versions lack
 * ExoPlayerFactory and SimpleExoPlayerView), written from mainpage/ExoKSVideo.kt: keeps the user
 * agent; nothing is fetched.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }
}
