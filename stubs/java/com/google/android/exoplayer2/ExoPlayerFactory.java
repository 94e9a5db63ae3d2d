/*
 * Stand-in for ExoPlayer ExoPlayerFactory (the served ExoPlayer versions lack ExoPlayerFactory and
 * SimpleExoPlayerView), written from mainpage/ExoKSVideo.kt: makes the plain stand-in player.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
