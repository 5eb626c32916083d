/*
 * Plays one HLS or DASH stream full screen in ExoPlayer, taking the URL, live flag,
 * minimize-button flag and match or channel id from the launching intent in onCreate. Each
 * onResume builds a fresh player, restyles the controller overlay and arms a one-shot watch log;
 * onPause tears both down, so they exist only while the screen is in the foreground.
 */
package com.misazo.activity.mobile.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.misazo.activity.util.ViewUtil
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import timber.log.Timber

class MBLiveFullScreenPlayerActivity : AppCompatActivity() {
    private lateinit var mPlayerView: PlayerView
    private lateinit var mStreamUrl: String
    private var mIsLive = false
    private var mShouldHideMinimizeButton = false
    private var mMatchId: String? = null
    private var mChannelId: String? = null
    private var mPlayer: SimpleExoPlayer? = null
    private var mMuteButton: ImageButton? = null
    private var mUnMuteButton: ImageButton? = null
    private var mFullScreenButton: ImageButton? = null
    private var mExitFullScreenButton: ImageButton? = null
    private var mLiveIcon: ImageView? = null
    private var mBackButton: ImageButton? = null
    /**
     * Built once, on the first resume, and reused afterwards; stays null when neither id is
     * present, so nothing is logged.
     */
    private var mMonoLogTracker: Runnable? = null
    private var mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_live_full_screen_player)
        mPlayerView = findViewById(R.id.mb_live_full_screen_player_view)
        // A missing URL becomes an empty string, which later takes the DASH branch of
        // buildMediaSource.
        mStreamUrl = intent.getStringExtra(kStreamUrl) ?: ""
        // Defaults to true, so the live badge shows unless the caller passes false.
        mIsLive = intent.getBooleanExtra(kIsLive, true)
        mShouldHideMinimizeButton = intent.getBooleanExtra(kShouldHideMinimizeButton, false)
        mMatchId = intent.getStringExtra(kMatchId)
        mChannelId = intent.getStringExtra(kChanngelId)
    }

    override fun onResume() {
        super.onResume()
        ViewUtil.setFullScreenForActivity(this)

        setupPlayer()
        startTracker()
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
        stopTracker()
    }

    /**
     * Posts one log 10000 ms (1000 * 10) after resume; leaving earlier cancels it through
     * stopTracker, and it is not re-posted after firing.
     */
    private fun startTracker() {
        if(mMonoLogTracker == null) {
            Timber.d("Creating mono tracker runnable")
            if (!mMatchId.isNullOrEmpty()) {
                mMonoLogTracker = Runnable {
                    MonoTracker.log(this, MonoTrackerCategory.Player, MonoTrackerAction.LiveSportWatched, mMatchId.toString())
                }
            }
            // Checked after the match id, so when both ids are set the channel runnable replaces
            // the match one and only LiveTVWatched is logged.
            if (!mChannelId.isNullOrEmpty()) {
                mMonoLogTracker = Runnable {
                    MonoTracker.log(this, MonoTrackerCategory.Player, MonoTrackerAction.LiveTVWatched, mChannelId.toString())
                }
            }

        }
        mMonoLogTracker?.apply {
            mHandler.postDelayed(this, 1000 * 10)
        }
    }

    private fun stopTracker() {
        mMonoLogTracker?.apply {
            mHandler.removeCallbacks(this)
        }
    }

    private fun setupPlayer() {
        // Drops any earlier player first, so repeated setup never leaves two players alive.
        releasePlayer()

        mPlayer = SimpleExoPlayer.Builder(this).build()
        mPlayerView.player = mPlayer
        // Controls appear only on tap and hide again after 2000 ms.
        mPlayerView.controllerAutoShow = false
        mPlayerView.controllerShowTimeoutMs = 2000

        //override mute, un-mute,  & full-screen & live icon button

        mMuteButton = mPlayerView.findViewById(R.id.exo_mute_button)
        // The mute, un-mute and enter-full-screen controls get no-op listeners and are hidden, so
        // they do nothing here; the ?. calls tolerate a layout without them.
        mMuteButton?.setOnClickListener() {
            //do nothing
        }
        mMuteButton?.setVisibility(View.GONE)

        mUnMuteButton = mPlayerView.findViewById(R.id.exo_un_mute_button)
        mUnMuteButton?.setOnClickListener() {
            //do nothing
        }
        mUnMuteButton?.setVisibility(View.GONE)

        mFullScreenButton = mPlayerView.findViewById(R.id.exo_full_screen)
        mFullScreenButton?.setOnClickListener() {
            //do nothing
        }
        mFullScreenButton?.setVisibility(View.GONE)

        mExitFullScreenButton = mPlayerView.findViewById(R.id.exo_exit_full_screen)
        if(mShouldHideMinimizeButton) {
            mExitFullScreenButton?.setVisibility(View.GONE)
        }
        else {
            mExitFullScreenButton?.setVisibility(View.VISIBLE)
        }
        // Returns RESULT_OK with a fixed data URI, while the back button finishes with the default
        // cancelled result, letting the caller tell the two exits apart.
        mExitFullScreenButton?.setOnClickListener() {
            val intent = Intent()
            intent.setData(Uri.parse("nothing"))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        mLiveIcon = mPlayerView.findViewById(R.id.exo_live_icon)
        if(mIsLive) {
        mLiveIcon?.setVisibility(View.VISIBLE)
        }
        else {
            mLiveIcon?.setVisibility(View.GONE)
         }

        mBackButton = mPlayerView.findViewById(R.id.exo_back_button)
        mBackButton?.setOnClickListener() {
            finish()
        }

        val uri = Uri.parse(mStreamUrl)
        val mediaSource = buildMediaSource(uri)

        mPlayer?.playWhenReady = true
        mPlayer?.prepare(mediaSource)
    }

    private fun releasePlayer() {
        mPlayer?.release()
        mPlayer = null
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        val userAgent = Config.getInstance(this).userAgent
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)

        // Chosen by substring, so live/index.m3u8, or any URL with m3u8 in its query, goes to HLS,
        // and anything else, such as live/manifest.mpd, to DASH.
        val source = if(uri.toString().contains("m3u8")) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        }
        else {
            DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        }
        return source
    }

    /**
     * Intent extra keys; callers must use these constants, since some values differ from their
     * names.
     */
    companion object {
        val TAG = MBLiveFullScreenPlayerActivity::class.java.simpleName
        val kStreamUrl = "kStreamUrl"
        val kIsLive = "kIsLive"
        val kShouldHideMinimizeButton = "kShouldHideMinimizeButton"
        val kMatchId = "kMatchID"
        val kChanngelId = "kChannelID"
    }
}
