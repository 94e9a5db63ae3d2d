/*
 * Stand-in for ExoPlayer HlsMediaSource (the served ExoPlayer versions lack ExoPlayerFactory and
 * SimpleExoPlayerView), written from mainpage/ExoKSVideo.kt: an HLS stream named by its URI; it is
 * not fetched.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final DefaultHttpDataSourceFactory dataSourceFactory;

    private HlsMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public String toString() {
        return String.valueOf(uri);
    }

    public static final class Factory {
        private final DefaultHttpDataSourceFactory dataSourceFactory;

        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
