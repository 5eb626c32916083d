/*
 * Lets a tester play any DASH or HLS stream, optionally with DRM, or pick one from a list
 * delivered through Firebase Remote Config. On every resume the config is fetched and activated,
 * and the active test_stream JSON is parsed into one button per stream. A stream button copies its
 * URLs into the two text fields and follows the same play path as the Play button, which snapshots
 * the fields and builds a new player. The player is released on stop and is not rebuilt on resume,
 * so playback only restarts when a play action runs again.
 */
package com.misazo.activity.mobile.ui.activity

import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashChunkSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.model.TestStreamElement
import com.misazo.activity.api.model.TestStreamList
import com.misazo.ui.base.BaseActivity
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson

import java.io.PrintWriter
import java.io.StringWriter

import timber.log.Timber

class MBPrivateStreamDiagnosticActivity : BaseActivity() {
    private lateinit var mPlayerView : PlayerView

    private var remoteConfig : FirebaseRemoteConfig? = null

    /**
     * Snapshots taken by onPlay; setupPlayer and buildMediaSource read these instead of the
     * fields, so edits made after Play only take effect on the next play.
     */
    private var mStreamUrl : String? = null
    private var mDrmUrl: String? = null

    private lateinit var mStreamUrlEditText: EditText
    private lateinit var mDrmUrlEditText: EditText

    private lateinit var mDeviceTextView : TextView
    private lateinit var mDebugTextView: TextView
    private lateinit var mFetchButton: Button
    private lateinit var mButtonPlay: Button
    private lateinit var mContainer: LinearLayout

    private var mPlayer : ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mb_private_stream_diagnostic)

        mPlayerView = findViewById(R.id.mb_private_stream_player_view)
        mDebugTextView = findViewById(R.id.mb_private_stream_debug_text_view)
        mDeviceTextView = findViewById(R.id.mb_private_stream_device_text_view)
        mDeviceTextView.text = Config.getInstance(this).userAgent

        mStreamUrlEditText = findViewById(R.id.mb_private_stream_url_edit_text)
        mDrmUrlEditText = findViewById(R.id.mb_private_stream_drm_url_edit_text)
        mButtonPlay = findViewById(R.id.mb_private_stream_play_button)
        mButtonPlay.setOnClickListener { onPlay() }
        mFetchButton = findViewById(R.id.mb_private_stream_fetch_button)
        mFetchButton.setOnClickListener { fetchStreams() }
        mContainer = findViewById(R.id.mb_private_stream_container)

        remoteConfig = Firebase.remoteConfig
        // With a 30 second minimum, fetches within 30 seconds of the last one use cached values;
        // the defaults from R.xml.remote_config apply until a fetch activates newer ones.
        remoteConfig?.setConfigSettingsAsync(remoteConfigSettings {
            minimumFetchIntervalInSeconds = 30
        })

        remoteConfig?.setDefaultsAsync(R.xml.remote_config)
    }

    override fun onResume() {
        super.onResume()

        fetchStreams()
    }

    private fun onPlay(){
        mStreamUrl = mStreamUrlEditText.text.toString()
        mDrmUrl = mDrmUrlEditText.text.toString()

        mDebugTextView.text = "Playing : ${mStreamUrl}\n,DRM : ${mDrmUrl}"

        setupPlayer()
    }

    override fun onStop() {
        super.onStop()

        //clean up player
        releasePlayer()
    }

    private fun setupPlayer(){
        // Releasing first keeps at most one player alive when Play is pressed repeatedly.
        releasePlayer()

        mPlayer = ExoPlayer.Builder(this).build()
        mPlayer?.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                runOnUiThread {
                    Toast.makeText(this@MBPrivateStreamDiagnosticActivity, error.localizedMessage, Toast.LENGTH_LONG).show()

                    Timber.e(error.localizedMessage)
                    val sw = StringWriter()
                    error.printStackTrace(PrintWriter(sw))
                    val exceptionAsString: String = sw.toString()

                    // Only in admin test mode is the debug text replaced with the user agent and
                    // full stack trace and made scrollable; otherwise the toast and log are the
                    // only output.
                    if (Config.getInstanceRef().isAdminTestMode){
                        mDebugTextView.text = "${Config.getInstance(this@MBPrivateStreamDiagnosticActivity).userAgent}\n${exceptionAsString}"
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

        val uri = Uri.parse(mStreamUrl)

        val mediaSource = buildMediaSource(uri)
        // Set before prepare so playback starts as soon as enough of the source has loaded.
        mPlayer?.playWhenReady = true

        mPlayer?.prepare(mediaSource)
    }

    private fun releasePlayer(){
        if (mPlayer != null) {
            mPlayer?.release()
            mPlayer = null
        }
    }

    /**
     * Picks the source in this order: a non-empty DRM URL gives a DRM-protected DASH source, even
     * for a .m3u8 URL; otherwise a URL ending in .m3u8 gives HLS, and anything else is played as
     * DASH. The check is case-sensitive and uses the whole string, so a URL like a.m3u8?t=1 falls
     * through to DASH.
     */
    private fun buildMediaSource(uri: Uri) : MediaSource {
        val userAgent = Config.getInstance(this).userAgent
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)
        // The callback and session manager are built on every call, with an empty URL when mDrmUrl
        // is null, but only the first branch attaches them.
        val callback = HttpMediaDrmCallback(
            mDrmUrl ?: "",
            DefaultHttpDataSource.Factory()
        )
        val drmSessionManager = DefaultDrmSessionManager.Builder().build(callback)

        return if (!mDrmUrl.isNullOrEmpty()) {
            val dashChunkSourceFactory: DashChunkSource.Factory = DefaultDashChunkSource.Factory(
                dataSourceFactory
            )
            DashMediaSource
                .Factory(dashChunkSourceFactory, dataSourceFactory)
                .setDrmSessionManagerProvider { drmSessionManager }.createMediaSource(MediaItem.fromUri(uri))
        } else if (uri.toString().endsWith(".m3u8")) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        } else {
            DashMediaSource
                .Factory(DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        }
    }

    private fun fetchStreams() {
        Toast.makeText(this, "Fetching streams", Toast.LENGTH_SHORT).show()
        Timber.d("Fetching streams")

        // Scoping the listener to this activity drops it if the activity stops first;
        // renderStreams runs on both success and failure, so a failed fetch still lists the
        // currently active values or the bundled defaults.
        remoteConfig?.fetchAndActivate()?.addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                val updated = task.result
                Timber.d("Config params updated: $updated")
                Toast.makeText(this, "Fetch and activate succeeded",
                    Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Fetch failed",
                    Toast.LENGTH_SHORT).show()
            }
            renderStreams()
        }
    }

    private fun renderStreams(){
        // Clearing first stops repeated fetches, one on every resume, from stacking duplicate
        // buttons.
        mContainer.removeAllViews()
        val jsonString = remoteConfig?.getString("test_stream")
        Timber.d("stream string : $jsonString")

        val gson = Gson()
        val testStreamList =
            try {
                gson.fromJson(jsonString,TestStreamList::class.java)
            } catch (ex : Exception){
                // On a parse failure the raw string is shown in the debug view and the container
                // stays empty.
                Toast.makeText(this, "invalid json ",
                    Toast.LENGTH_SHORT).show()
                mDebugTextView.text = "invalid json : $jsonString"
                null
            }

        // Gson yields null for an empty or missing config string
        if (testStreamList == null) return

        Timber.d("test stream list : $testStreamList")
        if (testStreamList.streams.isNullOrEmpty()){
            Toast.makeText(this, "Empty stream list",
                Toast.LENGTH_SHORT).show()
            return
        }

        // The !! is covered by the isNullOrEmpty check above.
        testStreamList.streams!!.forEach {
            val button = createButtonForTestStream(it)
            mContainer.addView(button)
        }
    }

    private fun createButtonForTestStream(testStreamElement: TestStreamElement) : Button {
        val buttonContainer = Button(this)
        with(buttonContainer) {
            text = testStreamElement.name
            // Writing into the fields and then calling onPlay reuses the manual play path; a null
            // drm_url leaves the DRM field empty, so buildMediaSource chooses a non-DRM source.
            setOnClickListener {
                mStreamUrlEditText.setText(testStreamElement.stream_url)
                mDrmUrlEditText.setText(testStreamElement.drm_url)
                onPlay()
            }
        }

        return buttonContainer
    }
}
