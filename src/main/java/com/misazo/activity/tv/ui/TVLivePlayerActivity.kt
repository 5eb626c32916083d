/*
 * Plays one live stream from a URL passed in the launching intent, with the on-screen controller
 * turned off. A new ExoPlayer is built on each resume and released in onStop, so mPlayer is
 * non-null only between those calls. The stream format is chosen from the URL text: HLS when it
 * contains "m3u8", DASH otherwise. Both formats are fetched with the user agent from Config.
 */
package com.misazo.activity.tv.ui

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.misazo.activity.Config
import com.misazo.activity.R
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class TVLivePlayerActivity : AppCompatActivity() {

    // vars
    private lateinit var mPlayerView: PlayerView
    private var mPlayer: SimpleExoPlayer? = null

    // constants
    companion object {
        /**
         * Intent extra key that holds the stream URL.
         */
        val kStreamUrl = "kStreamUrl"
    }

    // data
    private var mStreamUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_live_player)

        mPlayerView = findViewById(R.id.tv_live_player_view)

        // A missing extra leaves an empty string, which still reaches Uri.parse and takes the DASH
        // branch in buildMediaSource.
        mStreamUrl = intent.getStringExtra(kStreamUrl) ?: ""
    }

    override fun onResume() {
        super.onResume()

        // setup player
        setupPlayer()
    }

    override fun onStop() {
        super.onStop()

        // release player
        releasePlayer()
    }

    private fun setupPlayer() {
        // onResume can run again without an onStop in between, for example after only onPause, so
        // the old player is released first instead of two players being held.
        releasePlayer()

        // build player
        mPlayer = SimpleExoPlayer.Builder(this).build()
        mPlayerView.player = mPlayer
        mPlayerView.useController = false
        mPlayerView.controllerAutoShow = false
        mPlayerView.controllerShowTimeoutMs = 2000

        // build source
        val videoSource: Uri = Uri.parse(mStreamUrl)
        val mediaSource = buildMediaSource(videoSource)

        // play
        mPlayer?.playWhenReady = true
        mPlayer?.prepare(mediaSource)
    }

    private fun releasePlayer() {
        // Clearing mPlayer makes a second call do nothing, so onStop and setupPlayer can both call
        // this in any order.
        mPlayer?.let {
            it.release()
            mPlayer = null
        }
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        val userAgent = Config.getInstance(this).getUserAgent()
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)
        // This is a substring match on the whole URL, so "m3u8" anywhere, including a query
        // parameter, selects HLS: ".../live.m3u8?t=1" goes to HLS, and ".../live.mpd" goes to
        // DASH.
        return if (uri.toString().contains("m3u8")) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        } else {
            DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        }
    }

}
