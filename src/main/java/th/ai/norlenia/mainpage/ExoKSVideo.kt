/*
 * Plays an HLS stream, whose address comes from the "url" intent extra, in the layout's player
 * view, and its back button finishes the screen. The player is built or reused in onResume and
 * released in onPause and again in onStop. releasePlayer saves the position, window index and play
 * flag into fields before releasing. The next initializePlayer seeks back to them, so playback
 * resumes where it stopped.
 */
package th.ai.norlenia.mainpage

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import com.ai.market_anyware.ksec.R
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

class ExoKSVideo : AppCompatActivity() {
    /**
     * These three fields outlive each player instance. Their defaults start a fresh screen at
     * window 0, position 0, playing as soon as ready.
     */
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition: Long = 0

    private var player:SimpleExoPlayer? = null
    private var playerView:SimpleExoPlayerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val v = View.inflate(this,R.layout.ks_screen_video_player,null)
        setContentView(v)
        v.findViewById<AppCompatImageButton>(R.id.menuBack).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        initializePlayer()
    }

    private fun initializePlayer(){
        playerView = findViewById(R.id.playerView)
        // A player is only built when none exists, so a resume without a release in between reuses
        // the current one.
        if (player == null){
            player = ExoPlayerFactory.newSimpleInstance(
                DefaultRenderersFactory(this),
                DefaultTrackSelector(),
                DefaultLoadControl()
            )
            playerView?.player = player
            player?.playWhenReady = playWhenReady
            // The seek is applied before prepare. Prepare below passes resetPosition false, so it
            // keeps this position.
            player?.seekTo(currentWindow,playbackPosition)
        }
        // A missing extra falls back to an empty string, which is still parsed into a Uri and
        // prepared.
        val uri = Uri.parse(intent.extras?.getString("url",""))
        val mediaSource = buildMediaSource(uri)
        player?.prepare(mediaSource,false,false)
    }

    private fun buildMediaSource(uri: Uri):MediaSource{
        return HlsMediaSource.Factory(
            DefaultHttpDataSourceFactory("ks-exoplayer")).createMediaSource(uri)
    }

    /**
     * The player is nulled after release, so the onStop call that follows onPause does nothing.
     * Without that, the saved state would be read from a released player.
     */
    private fun releasePlayer(){
        if (player != null){
            playbackPosition = player!!.currentPosition
            currentWindow = player!!.currentWindowIndex
            playWhenReady = player!!.playWhenReady
            player?.release()
            player = null
        }
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }
}
