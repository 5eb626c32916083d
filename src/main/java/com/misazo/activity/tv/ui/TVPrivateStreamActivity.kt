/*
 * A TV screen plays a stream URL that is typed in or picked from a list, using ExoPlayer, with
 * Widevine DRM when a license URL is given. The Fetch button pulls Firebase Remote Config, parses
 * its "test_stream" JSON into a list and shows it as one Leanback row. Picking an entry fills both
 * URL fields and starts playback the same way the Play button does. onPlay copies the fields into
 * mStreamUrl and mDrmUrl, which setupPlayer and buildMediaSource then read. A fresh player is
 * built for each play and released in onStop.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.model.TestStreamElement
import com.misazo.activity.api.model.TestStreamList
import com.misazo.activity.tv.presenter.MovieListRowPresenter
import com.misazo.activity.tv.presenter.TestStreamPresenter
import com.misazo.activity.tv.presenter.TestStreamPresenterDelegate
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import java.io.PrintWriter
import java.io.StringWriter
import timber.log.Timber

/**
 * Implements TestStreamPresenterDelegate so that TestStreamPresenter(this) can report a chosen row
 * item back through onTestStreamSelected.
 */
class TVPrivateStreamActivity(
) : Activity(), TestStreamPresenterDelegate {

    private lateinit var mPlayerView : PlayerView
    private lateinit var mDebugTextView : TextView
    private lateinit var mdeviceTextView : TextView
    private lateinit var mButtonPlay: Button
    private lateinit var mFetchButton: Button
    private lateinit var mStreamUrlEditText: EditText
    private lateinit var mDrmUrlEditText: EditText
    private lateinit var mVerticalGridView: VerticalGridView

    /**
     * Holds the text of the edit fields as captured at the last play. An empty DRM field becomes
     * "", which buildMediaSource treats as no DRM.
     */
    private var mStreamUrl: String? = null
    private var mDrmUrl: String? = null

    /**
     * Null whenever no player is live. releasePlayer and setupPlayer are the only places that
     * change it.
     */
    private var mPlayer: SimpleExoPlayer? = null

    private var remoteConfig: FirebaseRemoteConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_private_stream)

        mPlayerView = findViewById(R.id.tv_private_player_view)
        mDebugTextView = findViewById(R.id.tv_private_debug_text)
        mdeviceTextView = findViewById(R.id.tv_private_device_text_view)
        mdeviceTextView.text = Config.getInstance(this).userAgent
        mStreamUrlEditText = findViewById(R.id.tv_private_stream_url_edit_text)
        mDrmUrlEditText = findViewById(R.id.tv_private_drm_url_edit_text)

        mButtonPlay = findViewById(R.id.tv_private_play_button)
        mButtonPlay.setOnClickListener {
            onPlay()
        }

        mFetchButton = findViewById(R.id.tv_private_fetch_button)
        mFetchButton.setOnClickListener {
            fetchStreams()
        }

        mVerticalGridView = findViewById(R.id.tv_private_vertical_grid_view)
        remoteConfig = Firebase.remoteConfig
        // With a 30 second minimum interval, a fetchAndActivate within 30 seconds of the last one
        // can be served from cached values instead of the network.
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 30
        }
        remoteConfig?.setConfigSettingsAsync(configSettings)
        // XML defaults mean getString still returns a value when no fetch has succeeded yet.
        remoteConfig?.setDefaultsAsync(com.misazo.activity.R.xml.remote_config);
    }

    override fun onResume() {
        super.onResume()
        // Gives D-pad focus to Fetch each time the screen resumes.
        mFetchButton.requestFocus()
    }

    private fun onPlay() {
        // The fields are read at play time, so edits made after a list pick are honoured.
        mStreamUrl = mStreamUrlEditText.text.toString()
        mDrmUrl = mDrmUrlEditText.text.toString()
        mDebugTextView.text = "Playing : $mStreamUrl\n,DRM : $mDrmUrl"
        setupPlayer()
    }
    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    private fun setupPlayer() {
        // Releases any earlier player first, so at most one instance holds decoders and network at
        // a time.
        releasePlayer()
        mPlayer = SimpleExoPlayer.Builder(this).build()
        mPlayer?.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                // Error handling posts to the UI thread because it touches the Toast and the
                // TextView.
                this@TVPrivateStreamActivity.runOnUiThread {
                    Toast.makeText(this@TVPrivateStreamActivity, error.localizedMessage, Toast.LENGTH_LONG).show()
                    Timber.e(error.localizedMessage)
                    val sw = StringWriter()
                    val pw = PrintWriter(sw)
                    error.printStackTrace(pw)
                    val sStackTrace = sw.toString() // stack trace as a string
                    // The full stack trace and user agent appear only in admin test mode.
                    // Otherwise the user sees just the toast.
                    if(Config.getInstanceRef().isAdminTestMode) {
                        mDebugTextView.text = "${Config.getInstance(this@TVPrivateStreamActivity).userAgent}\n$sStackTrace"
                        mDebugTextView.visibility = View.VISIBLE
                        mDebugTextView.movementMethod = ScrollingMovementMethod()
                    }
                }
            }
        })
        mPlayerView.player = mPlayer
        mPlayerView.useController = false
        mPlayerView.controllerAutoShow = false
        mPlayerView.controllerShowTimeoutMs = 2000
        // Depends on onPlay having set mStreamUrl just before.
        val uri = Uri.parse(mStreamUrl)
        val mediaSource = buildMediaSource(uri)
        // Setting playWhenReady before prepare makes playback start as soon as enough media is
        // buffered.
        mPlayer?.playWhenReady = true
        mPlayer?.prepare(mediaSource)
    }
    private fun releasePlayer() {
        if (mPlayer != null) {
            mPlayer!!.release()
            mPlayer = null
        }
    }

    /**
     * Chooses the source type from the DRM field and the URL suffix. With no DRM URL, a URL ending
     * in .m3u8 gives HLS and anything else gives DASH. With a DRM URL, the result is always DASH
     * with Widevine, even for a .m3u8 URL.
     */
    private fun buildMediaSource(uri: Uri):MediaSource {


        val userAgent = Config.getInstance(this).userAgent
        // The Config user agent is sent on media requests made through this factory.
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)

        // Widevine license requests are posted to mDrmUrl. orEmpty turns a null into "".
        val drmCallback = HttpMediaDrmCallback(mDrmUrl.orEmpty(), DefaultHttpDataSource.Factory())
        val drmSessionManager = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER).build(drmCallback)

        return if(mDrmUrl.isNullOrEmpty()) {
            // The check is case-sensitive and looks at the whole string, so a URL ending
            // ".m3u8?token=1" falls through to DASH.
            if (uri.toString().endsWith(".m3u8")) {
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
            } else {
                DashMediaSource.Factory(DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri))
            }
        } else {
            DashMediaSource.Factory(DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory)
                .setDrmSessionManagerProvider { drmSessionManager }
                .createMediaSource(MediaItem.fromUri(uri))
        }
    }

    private fun fetchStreams() {
        Toast.makeText(this, "Fetching streams", Toast.LENGTH_SHORT).show()
        Timber.d("Fetching streams")
        // Passing the activity scopes the listener, so it is removed when the activity stops.
        remoteConfig?.fetchAndActivate()
            ?.addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Timber.d("Config params updated: " + task.result)
                    Toast.makeText(this, "Fetch and activate succeeded", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Fetch failed", Toast.LENGTH_SHORT).show()
                }
                // Runs on success and on failure alike, rendering whatever values are active:
                // fetched, earlier or XML defaults.
                renderStreams()
            }
    }

    private fun renderStreams() {
        val streamString = remoteConfig?.getString("test_stream")
        Timber.d("stream string : $streamString")
        val gson = Gson()
        val testStreamList:TestStreamList
        try {
            // Malformed JSON throws from Gson. It is caught here and the raw string is shown in
            // the debug view.
            testStreamList = gson.fromJson(streamString, TestStreamList::class.java)
        } catch (e: Exception) {
            Toast.makeText(this, "invalid json ", Toast.LENGTH_SHORT).show()
            mDebugTextView.text = "invalid json : $streamString"
            return
        }

        Timber.d("test stream list : $testStreamList")
        val mRowsAdapter = ArrayObjectAdapter(MovieListRowPresenter())
        val testStreamAdapter = ArrayObjectAdapter(TestStreamPresenter(this))
        // A missing or empty streams list stops here, leaving any earlier grid contents on screen.
        if(testStreamList.streams == null || testStreamList.streams!!.isEmpty()) {
            Toast.makeText(this, "Empty stream list", Toast.LENGTH_SHORT).show()
            return
        }
        for (stream in testStreamList.streams!!) {
            testStreamAdapter.add(stream)
        }
        val header = HeaderItem("Test Stream")
        // The list always forms a single row with id 0 under a fixed header.
        mRowsAdapter.add(ListRow(0, header, testStreamAdapter))

        val adapter = ItemBridgeAdapter(mRowsAdapter)
        // Each fetch installs a new adapter, replacing the previous rows entirely.
        mVerticalGridView.adapter = adapter
        // Moves focus to the grid so the new row can be browsed right away.
        mVerticalGridView.requestFocus()
    }

    override fun onTestStreamSelected(testStreamElement: TestStreamElement) {
        mStreamUrlEditText.setText(testStreamElement.stream_url)
        // The selection is written into the fields so onPlay reads it back from them, just as it
        // does for manual input.
        mDrmUrlEditText.setText(testStreamElement.drm_url)
        onPlay()
    }
}
