/*
 * Stand-in for ExoPlayer DefaultRenderersFactory (the served ExoPlayer versions lack
 * ExoPlayerFactory and SimpleExoPlayerView), written from mainpage/ExoKSVideo.kt: a video player
 * is a renderer, so this is a plain stand-in; nothing is decoded.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
