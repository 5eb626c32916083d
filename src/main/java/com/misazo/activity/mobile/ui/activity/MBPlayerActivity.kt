/*
 * Plays one movie or episode full screen with ExoPlayer, choosing a DASH stream with Widevine DRM
 * when available and falling back to HLS, and can hand playback to a Cast receiver. Intent extras
 * and saved state feed parseData, then each onStart runs setupPlayer, which resolves the stream
 * through getStreamUri, builds the track selector, player and media source, and wires the
 * controller buttons. onStop releases the player and stores its position, window and play flag for
 * the next setup. Handler timers started in onResume and stopped in onPause check skip windows,
 * report watch progress and send tracker events. Selector screens return through onActivityResult
 * and mostly rebuild the player; the end of playback moves to the next available episode or shows
 * related titles.
 */
package com.misazo.activity.mobile.ui.activity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.Config
import com.misazo.activity.Language
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.api.model.MoviePosterElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.api.model.StreamData
import com.misazo.activity.api.model.StreamElement
import com.misazo.activity.api.model.StreamLanguageGroup
import com.misazo.activity.api.model.StreamMeta
import com.misazo.activity.api.model.StreamSkippable
import com.misazo.activity.api.model.SubtitleElement
import com.misazo.activity.mobile.ui.adapter.MBPosterGridAdapter
import com.misazo.activity.mobile.ui.adapter.MBPosterGridAdapterDelete
import com.misazo.activity.mobile.ui.customui.SliderTouchListener
import com.misazo.activity.mobile.ui.customui.SliderTouchListenerDelegate
import com.misazo.activity.util.ISO639_1
import com.misazo.activity.util.ItemOffsetDecoration
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.strategy.SocketInternetObservingStrategy
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.DebugTextViewHelper
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Implements the poster click callback of the related-titles grid and the drag callback of the
 * brightness and volume slide pads, so both listeners call back into this activity.
 */
class MBPlayerActivity : AppCompatActivity(), MBPosterGridAdapterDelete, SliderTouchListenerDelegate {
    /**
     * Re-applies full screen each time the window regains focus, for example after returning from
     * a selector activity; losing focus does nothing.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if( hasFocus )
            ViewUtil.setFullScreenForActivity(this)
    }


    companion object {
        val TAG = MBPlayerActivity::class.java.simpleName
        /**
         * Keys shared by the launching intent and the instance bundle; kEpisodeID and
         * kPlaybackPosition are read from either source in parseData.
         */
        const val kProductElementString = "kProductElementString"
        const val kEpisodeID = "kEpisodeID"
        const val kPlaybackPosition = "kPlaybackPosition"
        const val kStreamMetaString = "kStreamMetaString"

        /**
         * Request codes passed to startActivityForResult and matched in onActivityResult, so each
         * value must stay distinct from the others.
         */
        const val kLanguageSelectRequestCode = 1150
        const val kPlaybackSpeedSelectRequestCode = 1151

        const val kEpisodeSelectRequestCode = 1112
        const val kBitrateSelectRequestCode = 1113

        const val SKIPPABLE_WATCH_INTERVAL = 1000L
        const val UPDATE_INTERVAL = 1000L * 60L * 3L // update every 3 minutes
        /**
         * Milliseconds of inactivity before the controller hides, applied to the player view in
         * setupPlayer.
         */
        const val CONTROLLER_HIDE_IN_MS = 5000

        /**
         * Upper bound for the retry counter in onPlayerError; because the check is <=, counts 0
         * through 15 all retry, giving 16 retries before the error toast.
         */
        const val MAX_SOURCE_ERROR_ALLOWED = 15


    }

    /**
     * Failed connectivity checks tolerated before the no-internet toast; with 0, the first failed
     * check already exceeds it.
     */
    private var TIMEOUT_THRESHOLD = 0

    var lastBannerUrl: String? = null

    // view componenet
    private lateinit var mPlayerView: PlayerView
    private lateinit var mToolbar: Toolbar
    private var mDebugTextView: TextView? = null

    /**
     * Each flag is set once its skip control has been shown during the current setup, so
     * checkSkippable does not show it again; clearSkippable resets all three at the start of
     * setupPlayer.
     */
    private var isAlreadyShowSkipIntro: Boolean = false
    private var isAlreadyShowSkipRecap: Boolean = false
    private var isAlreadyShowSkipCredit: Boolean = false

    private lateinit var mRelatedRecyclerView: RecyclerView


    // Comps
    private var mSkipCreditButton: Button? = null
    private var mWatchCreditButton: Button? = null

    private var mDebugTextViewHelper: DebugTextViewHelper? = null

    /**
     * Null between releasePlayer and the next setupPlayer, so it is read with ?. or after a null
     * check.
     */
    private var mPlayer: SimpleExoPlayer? = null
    private var mTrackSelector: DefaultTrackSelector? = null
    /**
     * Built in setupPlayer from the Config height cap and, for the auto stream, the preferred
     * audio language.
     */
    private var mTrackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Position in milliseconds that the next setupPlayer seeks to; releasePlayer, onPause,
     * onSaveInstanceState and the picture-in-picture handlers refresh it from the live player.
     */
    private var mPlayBackPosition: Long = 0

    /**
     * Window index saved by releasePlayer and passed back to seekTo in setupPlayer.
     */
    private var mCurrentWindow: Int = 0
    /**
     * Carries the play/pause flag across player rebuilds; releasePlayer copies it from the player
     * before release.
     */
    private var mShouldPlayWhenReady: Boolean = true
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * every runnable posted here runs on the main looper.
     */
    private var mHandler: Handler = Handler()

    private lateinit var mRecommendView: View
    private lateinit var mRecommendLayout: RelativeLayout


    // player resources control
    private var mBackButton: ImageButton? = null
    private var mTitleTextView: TextView? = null
    private var mPlayFromStartButton: ImageButton? = null
    private var mSelectLanguageButton: LinearLayout? = null
    private var mSelectEpisodeButton: LinearLayout? = null
    private var mSelectBitrateButton: LinearLayout? = null
    private var mPlaybackSpeedButton: LinearLayout? = null
    private var mPlaybackSpeedTextview: TextView? = null
    private var mNextEpisodeButton: ImageButton? = null

    private lateinit var mBrightnessBarLayout: ConstraintLayout
    private lateinit var mVolumeBarLayout: ConstraintLayout

    /**
     * Number of no-internet toasts shown so far; capped by MAX_SHOW_NO_INTERNET and never reset by
     * this activity.
     */
    private var mNoInternetShowCount = 0

    private var mSkipRecapButton: Button? = null
    private var mSkipIntroButton: Button? = null
    private var mSkipCreditLayout: LinearLayout? = null

    private var mAspectFitButton: ImageButton? = null
    private var mAspectFillButton: ImageButton? = null

    /**
     * Stream set of the current movie or episode, filled by getStreamUri and also serialized to
     * JSON for the language selector.
     */
    private var mStreamData: StreamData? = null
    private var mProductElement: ProductElement? = null
    /**
     * Parsed from the intent; holds the streams and skip windows, either on the meta itself for a
     * movie or per episode.
     */
    private var mStreamMeta: StreamMeta? = null

    /**
     * 0 means no episode is selected; getEpisodeIndex then returns 0 and nextEpisode returns null.
     */
    private var mEpisodeID: Int = 0

    private var mIsAuto: Boolean = false // use the dash auto stream with selectable audio and subtitle

    private lateinit var mBrightnessBar: View
    private lateinit var mVolumeBar: View
    private lateinit var mBrightnessSlidePad: View
    private lateinit var mVolumeSlidePad: View


    // Casting support
    private var mCastContext: CastContext? = null
    private var mCastSession: CastSession? = null
    private var mCastStateListener: CastStateListener? = null

    private var mSkippable: List<StreamSkippable>? = null

    private var isRecommendMode = false

    /**
     * Skip windows for the current episode, split by type in parseSkippable; begin and end are in
     * seconds.
     */
    private var mSkipIntro: StreamSkippable? = null
    private var mSkipRecap: StreamSkippable? = null
    private var mSkipCredit: StreamSkippable? = null
    /**
     * Set by determineStreamProtocolGroup when the DASH group wins; it selects the DRM player, the
     * DASH media source and the DASH cast content type.
     */
    private var mIsDRM: Boolean = false
    /**
     * License server URL copied from the first chosen stream, only when mIsDRM is set.
     */
    private var mDrmUrl: String? = null
    /**
     * VTT subtitle URL matching the saved subtitle language, or null; only the DASH branch of
     * buildMediaSource attaches it.
     */
    private var mSubtitleUrl: String? = null

    /**
     * Audio languages and subtitle entries of the first chosen stream, handed to the
     * audio/subtitle selector and turned into cast text tracks.
     */
    private var mAutoAudioList: List<String>? = null
    private var mAutoSubtitleList: List<SubtitleElement>? = null

    /**
     * Counts remote-error retries in onPlayerError.
     */
    private var mSourceErrorCount: Int = 0

    /**
     * True only after initChromeCast found Play Services and built the cast context without an
     * exception; guards listener registration in onResume and onPause.
     */
    private var mIsGMSAvailable = false

    private var mMediaRouteButton: MediaRouteButton? = null
    private var mSessionManagerListener: SessionManagerListener<CastSession>? = null

    /**
     * Self-reposting runnables created lazily by their start methods and removed from mHandler by
     * the matching stop methods.
     */
    private var mSkippableWatchRunnable: Runnable? = null
    private var mProgressUpdater: Runnable? = null
    private var mMonoLogTracker: Runnable? = null

    /**
     * Period of checkSkippable in milliseconds; a skip window shorter than three seconds can fall
     * between two checks and never show its control.
     */
    private val skippableWatchInterval = 3000L

    /**
     * Each skip control hides itself 20,000 ms after it is shown unless pressed first.
     */
    private val hideSkipButtonDelay = 20000L

    private var mPlaybackState: PlaybackState = PlaybackState.IDLE
    private var mPlaybackLocation: PlaybackLocation = PlaybackLocation.LOCAL
    private var mInternetDisposable: Disposable? = null

    /**
     * At most this many no-internet toasts per activity instance.
     */
    private var MAX_SHOW_NO_INTERNET = 3

    /**
     * Order matters: parseData fills the fields that initView and later setupPlayer read, and the
     * slider setup needs the inflated layout; the player itself is built in onStart, not here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_player)


        parseData(savedInstanceState)
        initView()
        initBrightnessVolumeControlView()

        initChromeCast()
    }

    /**
     * Android calls this after onStart, so setupPlayer has already run with the values parseData
     * read from the same bundle; the reassigned fields take effect on the next setup or cast load,
     * and missing keys read as 0.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Timber.d("on Restore instance : $savedInstanceState")
        try {
            Timber.d("before restore , episode id : $mEpisodeID, position : $mPlayBackPosition")
            mEpisodeID = savedInstanceState.getInt(kEpisodeID)
            mPlayBackPosition = savedInstanceState.getLong(kPlaybackPosition)
            Timber.d("after restore , episode id  :$mEpisodeID , position $mPlayBackPosition")
        } catch (e: Exception) {
            Timber.e("exception while trying to restore instance state : $e")
        }
    }

    /**
     * Reads the live position first so the bundle holds the point playback has reached, in
     * milliseconds.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mPlayBackPosition = mPlayer?.currentPosition ?: 0
        Timber.d("Saving instance , episode id : $mEpisodeID ,position : $mPlayBackPosition ")
        outState.putInt(kEpisodeID, mEpisodeID)
        outState.putLong(kPlaybackPosition, mPlayBackPosition)
    }

    /**
     * With a connected cast session the saved position goes to the receiver instead of a local
     * player; otherwise the local player is rebuilt on every start because onStop releases it.
     */
    override fun onStart() {
        super.onStart()
        if (mCastSession != null && mCastSession!!.isConnected) {
            loadRemoteMedia(mPlayBackPosition.toInt(), true)
        } else {
            setupPlayer()
        }


    }

    /**
     * Starts the three handler timers and connectivity observation; onPause undoes each of them,
     * and the stop methods rely on these starts having created their runnables.
     */
    override fun onResume() {
        super.onResume()
        hideSystemUI()
        startProgressUpdate()
        startSkippableWatch()
        startLogTracker()

        if (mIsGMSAvailable) {
            if (mCastContext != null && mSessionManagerListener != null) {
                Timber.d("registering chrome cast session listener")
                mCastContext!!.sessionManager.addSessionManagerListener(
                    mSessionManagerListener!!,
                    CastSession::class.java
                )
            }
        }

        // observe internet
        observeInternet()
        // enterPIPMode turns the controller off, so it is turned back on whenever the activity
        // resumes.
        mPlayerView.useController = true



    }


    /**
     * Sends one final progress report before the timers stop, then stores the position and reports
     * the player as closed through MonoMaxAPI with empty callbacks.
     */
    override fun onPause() {
        super.onPause()

        updateWatchProgress()
        stopProgressUpdate()
        stopSkippableWatch()
        stopLogTracker()



        if (mIsGMSAvailable) {
            if (mCastContext != null && mSessionManagerListener != null) {
                Timber.d("removing chrome cast listener")
                mCastContext!!.sessionManager.removeSessionManagerListener(
                    mSessionManagerListener!!,
                    CastSession::class.java
                )
            }
        }
        stopObserveInternet()
        mPlayBackPosition = mPlayer?.currentPosition ?: 0
        // send closed watch player
        MonoMaxAPI.closedPlayer(this, {}, {})
    }



    override fun onStop() {
        super.onStop()
        releasePlayer()
        // On API 24 and later devices with the picture-in-picture feature, every stop also
        // finishes the activity and removes its task, so it never stays stopped in the background
        // there.
        if (Build.VERSION.SDK_INT >= 24) {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                finishAndRemoveTask()
            }
        }
    }

    /**
     * Removes the state listener added in initCastContext, because the shared CastContext outlives
     * this activity.
     */
    override fun onDestroy() {
        mCastStateListener?.let { listener ->
            mCastContext?.removeCastStateListener(listener)
        }
        mCastStateListener = null
        super.onDestroy()
    }

    /**
     * super finishes through the overridden finish(), which sets its own transition; this fade
     * call comes after that one.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * The toolbar up arrow closes the player.
     */
    override fun onSupportNavigateUp() : Boolean {
        finish()
        return true
    }

    /**
     * Sets the exit animation for every finish() call, including the up arrow and the back press
     * from checkPIPPermission.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }

    /**
     * Parse failures only log and leave the field null; an unparsable stream meta also shows a
     * toast, and setupPlayer then finds no stream. Episode and position come from the saved bundle
     * when recreating, otherwise from the intent, defaulting to 0.
     */
    private fun parseData(bundle: Bundle?) {
        Timber.d("parsing data")
        intent.getStringExtra(kProductElementString)?.let { i ->
            try {
                mProductElement = Gson().fromJson(i, ProductElement::class.java)
                Timber.d("mProduct Element : $mProductElement")
            } catch (e: Exception) {
                mProductElement = null
                Timber.d("Failed to parse product element json : $e")
            }
        }


        intent.getStringExtra(kStreamMetaString)?.let { i ->
            try {
                mStreamMeta = Gson().fromJson(i, StreamMeta::class.java)
                Timber.d("stream meta : $mStreamMeta")
            } catch (e: Exception) {
                mStreamMeta = null
                Timber.d("Failed to parse stream meta , : $e")
            }
            if (mStreamMeta == null) {
                Toast.makeText(this, R.string.mb_player_no_stream_to_play, Toast.LENGTH_SHORT)
                    .show()
            }
        }


        if (bundle == null) {
            mEpisodeID = intent.getIntExtra(kEpisodeID, 0)
            mPlayBackPosition = intent.getLongExtra(kPlaybackPosition, 0)
        } else {
            mEpisodeID = bundle.getInt(kEpisodeID)
            mPlayBackPosition = bundle.getLong(kPlaybackPosition)
        }
    }



    /**
     * Only views outside the controller are looked up here; controller buttons live inside
     * mPlayerView and setupPlayerButton looks them up again on every setup. The related list
     * scrolls horizontally with a small item offset.
     */
    private fun initView() {
        mPlayerView = findViewById<PlayerView>(R.id.mb_player_player_view)
        mDebugTextView = findViewById<TextView>(R.id.mb_player_debug_text_view)

        mToolbar = findViewById<Toolbar>(R.id.mb_recommend_tool_bar)
        setSupportActionBar(mToolbar)
        val actionBar: ActionBar? = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setTitle("")

        mRecommendView = findViewById<View>(R.id.mb_player_recommend_view)
        mRecommendLayout = findViewById<RelativeLayout>(R.id.mb_player_recommend_layout)

        mRelatedRecyclerView = findViewById<RecyclerView>(R.id.mb_recommend_recycler_view)
        mRelatedRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        val itemDecor = ItemOffsetDecoration(this, R.dimen.margin_padding_size_small)
        mRelatedRecyclerView.addItemDecoration(itemDecor)




    }


    private var isInPipMode = false
    private var isPIPModeEnabled = true
    private var isPipAllow = true




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Restored first because each selector launch cleared it, so leaving the app afterwards
        // may enter picture-in-picture again.
        isPipAllow = true
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("On activity result , request code : $requestCode")

        when (requestCode) {
            kLanguageSelectRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    // language changed and we should change it
                    // release and rebuild player
                    resetPlayer()
                }
            }
            kPlaybackSpeedSelectRequestCode -> {
                // Speed needs no rebuild: the button label and player parameters are updated in
                // place from Config, and a speed of 1.25 shows as " : 1.25" in the toast.
                if (resultCode == Activity.RESULT_OK) {
                    Timber.d("We got back from speed select")
                    // the playback speed changed lets update it
                    val toastString =
                        getString(R.string.choose_playback_speed) + String.format(" : %.2f", Config.getInstanceRef().playbackSpeed)
                    Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show()
                    updatePlaybackSpeedButtonString()
                    updatePlaybackSpeed()
                }

            }
            kEpisodeSelectRequestCode -> {
                Timber.d("Episode select activity")
                if (resultCode == Activity.RESULT_OK) {
                    val selectedEpisodeID =
                        data?.getIntExtra(MBPlayerEpisodeSelectActivity.kSelectedEpisodeID, 0)
                    // The selector returns a position in seconds; it is multiplied by 1000 below,
                    // so 90 becomes 90,000 ms.
                    val playbackPosition =
                        data?.getIntExtra(MBPlayerEpisodeSelectActivity.kPlaybackPosition, 0)
                    // An ID of 0 or no result data leaves the current episode playing.
                    if (selectedEpisodeID != null && selectedEpisodeID != 0) {

                        mEpisodeID = selectedEpisodeID
                        // change episode
                        releasePlayer()
                        try {
                            // A null position throws on !! and falls back to starting at 0.
                            mPlayBackPosition = (playbackPosition!! * 1000).toLong()
                        } catch (e: Exception) {
                            mPlayBackPosition = 0L
                        }
                        setupPlayer()
                    }
                }
            }

            kBitrateSelectRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Int.MAX_VALUE is treated as no height limit and shown with the auto label;
                    // any other cap is appended as its number, for example 720.
                    val toastString =
                        getString(R.string.set_resolution_to) + if (Config.getInstanceRef().playbackMaxHeight == Int.MAX_VALUE) getString(
                            R.string.auto_resolution_select
                        ) else Config.getInstanceRef().playbackMaxHeight.toString()
                    runOnUiThread {
                        Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show()
                    }
                    // Rebuilding applies the new playbackMaxHeight through setMaxVideoSize in
                    // setupPlayer.
                    resetPlayer()
                }
            }
            else -> {

            }
        }
    }


    /**
     * Returns the position of mEpisodeID in the product's episodes. With mEpisodeID 0 or no
     * episode list it returns 0; with an ID that is not in the list it returns the list size, so
     * indexing with it throws, which getStreamUri and parseSkippable catch. Example: IDs [11, 12,
     * 13] with mEpisodeID 12 give 1.
     */
    private fun getEpisodeIndex(): Int {
        var i = 0
        if (mEpisodeID != 0) {

            mProductElement?.episodes?.let { episodes ->
                episodes.forEach { episode ->
                    if (episode.id == mEpisodeID) {
                        return i
                    }
                    i++
                }
            }

        }
        return i
    }


    /**
     * Clears the previous windows first so a new episode never inherits the last one's skips.
     * Windows come from the episode at getEpisodeIndex() even for a movie, where a null episode
     * list leaves all of them null; a repeated type keeps its last entry and unknown types are
     * ignored.
     */
    private fun parseSkippable() {
        Timber.d("Parsing skippable")
        mSkippable = null
        mSkipIntro = null
        mSkipRecap = null
        mSkipCredit = null

        if (mStreamData == null) {
            Timber.d("stream data is null , no skippable")
            return
        }
        try {
            mSkippable = mStreamMeta?.episodes?.get(getEpisodeIndex())?.skippable
            if (mSkippable != null) {
                mSkippable!!.forEach { it ->
                    when (it.type) {
                        "intro" -> mSkipIntro = it
                        "recap" -> mSkipRecap = it
                        "end" -> mSkipCredit = it
                    }
                }
            }
        } catch (e: Exception) {
            Timber.d("Error while parsing skippable : $e")
        }

        Timber.d("skippable : $mSkippable")
    }

    /**
     * Resolves the playable URL and, as side effects, sets mStreamData, the skip windows, mIsDRM,
     * mIsAuto, mDrmUrl, mSubtitleUrl and the auto audio and subtitle lists; buildMediaInfo calls
     * it again to refresh them for casting. Uri.EMPTY means nothing is playable, which setupPlayer
     * turns into an error toast.
     */
    private fun getStreamUri(): Uri {
        try {
            // A movie keeps its streams on the meta itself; any other kind uses the current
            // episode's streams, and an index error lands in the catch and yields null.
            mStreamData =
                if (mStreamMeta?.kind.equals("movie", ignoreCase = true))
                    mStreamMeta?.streams
                else
                    mStreamMeta?.episodes?.get(getEpisodeIndex())?.streams
        } catch (e: Exception) {
            mStreamData = null
        }


        if (mStreamData == null) {
            Timber.wtf("Error stream is null")
            return Uri.EMPTY
        }

        // parse skippable

        parseSkippable()


        var streamGroup: StreamLanguageGroup? = determineStreamProtocolGroup(mStreamData)

        var streams: List<StreamElement>? = streamGroup?.th
        val soundTracks: List<StreamElement>? = streamGroup?.soundtrack
        val autoTracks: List<StreamElement>? = streamGroup?.auto

        mIsAuto = false
        // Choice order: the auto list when it has entries and Widevine is available; otherwise the
        // soundtrack list when the th list is empty or the current language is not Language.thai,
        // provided soundtracks exist; otherwise the th list. Example: language not Language.thai,
        // th and soundtrack both filled, no auto list, so soundtrack is used.
        if (!autoTracks.isNullOrEmpty() && Utils.isWideVineDRMAvailable()) {
            mIsAuto = true
            // use auto stream
            Timber.d("Using auto stream")
            streams = autoTracks
        } else if ((streams.isNullOrEmpty() || !Config.getInstance(this).currentLanguage.equals(
                Language.thai
            )) && !soundTracks.isNullOrEmpty()
        ) {
            // use soundtrack
            streams = soundTracks
        }

        // Only the first element of the chosen list is played; an empty or null list also returns
        // Uri.EMPTY.
        if (!streams.isNullOrEmpty()) {
            if (mIsDRM) {
                mDrmUrl = streams[0].drm_url
            }

            mSubtitleUrl = null
            if (streams.isNotEmpty()) {
                parseSubtitle(streams[0])
            }
            Timber.d("Loading stream url : ${streams[0].link}")
            return Uri.parse(streams[0].link)
        }

        return Uri.EMPTY

    }

    /**
     * Records the stream's audio and subtitle lists for the selector screens before any early
     * return, then picks the URL of the first subtitle whose language equals Config.autoSubtitle
     * ignoring case. An empty preference or no subtitles leaves mSubtitleUrl null; a preference of
     * "EN" matches an entry with language "en".
     */
    private fun parseSubtitle(streamElement: StreamElement) {
        mSubtitleUrl = null
        mAutoAudioList = null
        mAutoSubtitleList = null
        Timber.d("Parsing subtitle")
        mAutoAudioList = streamElement.audios
        mAutoSubtitleList = streamElement.subtitles

        val subtitles = streamElement.subtitles
        if (subtitles.isNullOrEmpty()) {
            Timber.d("no subtitle")
            mSubtitleUrl = null
            return
        }

        val currentLang = Config.getInstanceRef().autoSubtitle
        if (currentLang.isNullOrEmpty()) {
            Timber.d("No subtitle need,returning")
            mSubtitleUrl = null
            return
        }

        subtitles.forEach { it ->
            if (it.language.equals(currentLang, ignoreCase = true)) {
                mSubtitleUrl = it.url
                Timber.d("subtitle found : $mSubtitleUrl")
                return
            }
        }

        Timber.d("subtitle not found")
        mSubtitleUrl = null
    }

    /**
     * Prefers DASH: a DASH group with any non-empty list is returned only when Widevine is
     * available, and only then is mIsDRM set. Otherwise the HLS group is used if its th or
     * soundtrack list has entries; an HLS group with both empty returns null even when it has an
     * auto list, and so does a missing HLS group.
     */
    private fun determineStreamProtocolGroup(streamData: StreamData?): StreamLanguageGroup? {
        // Reset first so an HLS choice never keeps a DRM flag from an earlier resolution.
        mIsDRM = false

        if (streamData == null) return null
        // try dash first, it needs widevine
        streamData.dash.let { streamLanguageGroup ->
            if (streamLanguageGroup != null) {
                if (streamLanguageGroup.th.isNullOrEmpty() &&
                    streamLanguageGroup.soundtrack.isNullOrEmpty() &&
                    streamLanguageGroup.auto.isNullOrEmpty()
                ) {
                    // check another protocol
                } else {
                    if (Utils.isWideVineDRMAvailable()) {
                        mIsDRM = true
                        Timber.i("Using Dash Stream : $streamLanguageGroup")
                        return streamLanguageGroup
                    }
                }
            }
        }

        // then hls
        streamData.hls.let { streamLanguageGroup ->
            if (streamLanguageGroup != null) {
                if (streamLanguageGroup.th.isNullOrEmpty() && streamLanguageGroup.soundtrack.isNullOrEmpty()) {
                    Timber.e("Stream not available")
                    return null
                } else {
                    Timber.i("Using hls stream : $streamLanguageGroup")
                    return streamLanguageGroup
                }
            }
        }


        Timber.e("Stream not available")
        return null
    }

    /**
     * Replaces mPlayer without releasing it, so callers release any previous player first: onStart
     * follows onStop, and resetPlayer, the episode paths and the error retry all call
     * releasePlayer before this.
     */
    private fun setupPlayer() {


        // Skip flags are reset per setup so a new episode or rebuilt stream shows its skip
        // controls again.
        clearSkippable()
        val streamUri = getStreamUri()
        // getStreamUri returns Uri.EMPTY for missing meta, an out-of-range episode or no usable
        // stream group.
        if (streamUri == Uri.EMPTY) {
            runOnUiThread {
                Toast.makeText(this, R.string.tv_player_error_cannot_play_this, Toast.LENGTH_LONG)
                    .show()
            }
            return
        }

        val trackSelectorFactory = AdaptiveTrackSelection.Factory()

        var parametersBuilder = DefaultTrackSelector.ParametersBuilder()
        // Height cap from Config, where Int.MAX_VALUE means no cap; width stays unlimited. In auto
        // mode the preferred audio language also comes from Config, because the auto stream
        // carries selectable audio.
        val maxHeightLimit = Config.getInstance(this).playbackMaxHeight
        Timber.i("limiting video height to : $maxHeightLimit")
        if (mIsAuto) {
            val preferedAutoAudio = Config.getInstanceRef().autoAudio
            Timber.d("Auto Audio : $preferedAutoAudio")
            mTrackSelectorParameters = parametersBuilder
                .setMaxVideoSize(Int.MAX_VALUE, maxHeightLimit)
                .setPreferredAudioLanguage(preferedAutoAudio)
                .build()
        } else {
            mTrackSelectorParameters = parametersBuilder
                .setMaxVideoSize(Int.MAX_VALUE, maxHeightLimit)
                .build()
        }

        mTrackSelector = DefaultTrackSelector(this, trackSelectorFactory)
        mTrackSelector!!.setParameters(mTrackSelectorParameters!!)


        // The DRM path builds the player with an explicit DefaultLoadControl; both paths use
        // 10-second seek steps.
        if (mIsDRM) {

            mPlayer =
                createDRMPlayer(mTrackSelector)

        } else {

            mPlayer = SimpleExoPlayer.Builder(this)
                .setTrackSelector(mTrackSelector!!)
                .setSeekBackIncrementMs(10000)
                .setSeekForwardIncrementMs(10000)
                .build()
        }

        mDebugTextView?.visibility = View.GONE


        // The state callback drives the loading overlay: buffering shows it, while idle, ready and
        // ended hide it.
        mPlayer?.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        ViewUtil.hideLoadingProgressViewForActivity(this@MBPlayerActivity)
                    }
                    Player.STATE_BUFFERING -> {
                        ViewUtil.showLoadingProgressViewForActivity(this@MBPlayerActivity)
                    }
                    Player.STATE_READY -> {
                        ViewUtil.hideLoadingProgressViewForActivity(this@MBPlayerActivity)
                    }
                    // At the end, a series moves to the next available episode; a movie, or a
                    // series with no available next episode, shows related titles.
                    Player.STATE_ENDED -> {
                        Timber.d("recommend STATE_ENDED")
                        ViewUtil.hideLoadingProgressViewForActivity(this@MBPlayerActivity)
                        // play next episode
                        if (isSeries()) {
                            if(nextEpisode()!=null) {
                                onNextEpisodeButtonPressed()
                                Timber.d("recommend onNextEpisodeButtonPressed")
                            }else{
                                showRecommendView()
                                Timber.d("recommend showRecommendView")
                            }
                        } else {
                            showRecommendView()
                            Timber.d("recommend showRecommendView")
                        }


                    }
                    else -> {
                    }

                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Timber.d("OnPlayer error : $error , type : " + error.errorCodeName)
                Timber.d("test logging")

                // Every error is reported first, with the position in whole seconds (the 1 ms
                // fallback gives 0 s) and the error message, or the user agent when there is no
                // message.
                MonoTracker.log(
                    this@MBPlayerActivity,
                    MonoTrackerCategory.PlaybackError,
                    MonoTrackerAction.Error,
                    (mProductElement?.id).toString(),
                    MonoTracker.jsonStringForPlaybackErrorEvent(
                        mProductElement?.id ?: 0,
                        mEpisodeID,
                        ((mPlayer?.currentPosition ?: 1) / 1000).toInt(),
                        error.localizedMessage ?: ("" + Config.getInstanceRef().userAgent)
                    )
                )

                // Remote errors are retried by rebuilding the player 5000 ms further on;
                // releasePlayer first saves the failing position, so failing at 120,000 ms
                // restarts at 125,000 ms.
                if (error.errorCode == PlaybackException.ERROR_CODE_REMOTE_ERROR) {
                    if (mSourceErrorCount <= MAX_SOURCE_ERROR_ALLOWED) {
                        Timber.d("source error ,skipping 10 seconds , error count : ${mSourceErrorCount}")
                        releasePlayer()
                        mPlayBackPosition += 5000
                        setupPlayer()
                        mSourceErrorCount++
                        return
                    } else {
                        Timber.d("Maximum error reached, showing error message")
                        // Past the limit the error is not retried; a toast is shown unless the
                        // activity is finishing.
                        if (!isFinishing) {
                            runOnUiThread {
                                // Handle UI here
                                Toast.makeText(
                                    this@MBPlayerActivity,
                                    R.string.playback_error_source_missing,
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                        }
                    }
                } else {
                    Timber.d("Else error , call super")
                    // Other error codes go to the listener's default method and are not retried.
                    super.onPlayerError(error)
                }
            }
        })


        mPlayerView.player = mPlayer
        mPlayerView.setControllerShowTimeoutMs(CONTROLLER_HIDE_IN_MS)

        val mediaSource = buildMediaSource(streamUri)
        mPlayer?.playWhenReady = mShouldPlayWhenReady
        Timber.d("seeking to position : $mPlayBackPosition")
        // seekTo comes before prepare, and prepare is called with resetPosition false, so playback
        // starts at the saved window and position instead of 0.
        mPlayer?.seekTo(mCurrentWindow, mPlayBackPosition)
        mPlayer?.prepare(mediaSource, false, false)

        setupPlayerButton()

        // The cast button sits inside the controller layout, so it is looked up after the player
        // view is set; redrawCastButton then settles its visibility, or it is hidden without Play
        // Services.
        mMediaRouteButton = mPlayerView.findViewById<MediaRouteButton>(R.id.mb_player_media_route_button)
        if(Utils.isGooglePlayServicesAvailable(this)){
            redrawCastButton()
        }else{
            hideChromeCastButton()
        }


        // update progress
        try {
            // One immediate report so the server learns the new episode or position without
            // waiting for the 3-minute timer; failures are only logged.
            Timber.d("Update watch progress once")
            updateWatchProgress()
        } catch (e: Exception) {
            Timber.d("Error while trying to update watch progress once")
        }
    }

    /**
     * Looks up controller views inside mPlayerView and rebinds them on every setup, then applies
     * per-episode state: title, episode and next buttons, skip texts, aspect toggle and subtitle
     * style. Episode and next buttons are hidden for non-series, and next also when nextEpisode()
     * is null.
     */
    private fun setupPlayerButton() {
        mBackButton = mPlayerView.findViewById<ImageButton>(R.id.mb_player_back_button)
        mBackButton?.setOnClickListener {
            onBackPressed()
        }

        mTitleTextView = mPlayerView.findViewById<TextView>(R.id.mb_player_title_text_view)

        if(isSeries()){
            // For a series the current episode's title is shown, falling back to the product title
            // when the episode has none.
            mTitleTextView?.setText(mProductElement?.episodes?.get(getEpisodeIndex())?.title?: mProductElement?.title)
        }else{
            mTitleTextView?.setText(mProductElement?.title)
        }



        mPlayFromStartButton =
            mPlayerView.findViewById<ImageButton>(R.id.mb_player_play_from_start_button)
        mPlayFromStartButton?.setOnClickListener {
            onPlayFromStartButtonPressed()
        }

        mSelectLanguageButton =
            mPlayerView.findViewById<LinearLayout>(R.id.mb_player_language_select_button)
        mSelectLanguageButton?.setOnClickListener {
            onLanguageSelectButtonPressed()
        }

        mSelectEpisodeButton =
            mPlayerView.findViewById<LinearLayout>(R.id.mb_player_episode_select_button)
        mSelectEpisodeButton?.setOnClickListener {
            onEpisodeSelectButtonPressed()
        }

        if (!isSeries()) {
            mSelectEpisodeButton?.visibility = View.GONE
        }

        mSelectBitrateButton =
            mPlayerView.findViewById<LinearLayout>(R.id.mb_player_bitrate_select_button)
        mSelectBitrateButton?.setOnClickListener {
            onBitrateSelectButtonPressed()
        }

        mPlaybackSpeedButton =
            mPlayerView.findViewById<LinearLayout>(R.id.mb_player_playback_speed_select_button)
        mPlaybackSpeedButton?.setOnClickListener {
            onPlaybackSpeedButtonPressed()
        }

        mPlaybackSpeedTextview =
            mPlayerView.findViewById<TextView>(R.id.mb_player_playback_speed_select_text_view)
        updatePlaybackSpeedButtonString()
        updatePlaybackSpeed()

        mNextEpisodeButton =
            mPlayerView.findViewById<ImageButton>(R.id.mb_player_next_episode_button)
        mNextEpisodeButton?.setOnClickListener {
            onNextEpisodeButtonPressed()
        }
        if (!isSeries() || nextEpisode() == null) {
            mNextEpisodeButton?.visibility = View.GONE
        }

        mAspectFillButton =
            mPlayerView.findViewById<ImageButton>(R.id.mb_player_aspect_fill_button)
        // Fill and fit form a toggle: fill switches to RESIZE_MODE_ZOOM and reveals fit, fit
        // switches back and reveals fill; each setup shows fill and hides fit.
        mAspectFillButton?.setOnClickListener { view ->
            mPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            mAspectFillButton?.visibility = View.GONE
            mAspectFitButton?.visibility = View.VISIBLE
        }
        mAspectFillButton?.visibility = View.VISIBLE

        mAspectFitButton =
            mPlayerView.findViewById<ImageButton>(R.id.mb_player_aspect_fit_button)
        mAspectFitButton?.setOnClickListener { view ->
            mPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            mAspectFitButton?.visibility = View.GONE
            mAspectFillButton?.visibility = View.VISIBLE
        }
        mAspectFitButton?.visibility = View.GONE




        // skip button
        mSkipIntroButton =
            mPlayerView.findViewById<Button>(R.id.mb_player_skip_intro_button)
        // Labels come from the skippable entries; a null text leaves the button label empty.
        mSkipIntroButton?.setText(mSkipIntro?.text)
        mSkipIntroButton?.setOnClickListener { onSkipIntroButtonPressed() }
        mSkipIntroButton?.visibility = View.GONE

        mSkipRecapButton =
            mPlayerView.findViewById<Button>(R.id.mb_player_skip_recap_button)
        mSkipRecapButton?.setText(mSkipRecap?.text)
        mSkipRecapButton?.setOnClickListener { onSkipRecapButtonPressed() }
        mSkipRecapButton?.visibility = View.GONE


        mSkipCreditLayout =
            mPlayerView.findViewById<LinearLayout>(R.id.mb_player_skip_credit_layout)
        mSkipCreditButton?.setText(mSkipCredit?.text)
        mSkipCreditLayout?.visibility = View.GONE


        // Watch-credit only hides the credit layout, while skip-credit hides it and moves to the
        // next episode.
        mWatchCreditButton = mPlayerView.findViewById<Button>(R.id.mb_player_watch_credit_button)
        mWatchCreditButton?.setOnClickListener { onWatchCreditButtonPressed() }

        mSkipCreditButton =
            mPlayerView.findViewById<Button>(R.id.mb_player_skip_credit_button)
        mSkipCreditButton?.setText(mSkipCredit?.text)
        mSkipCreditButton?.setOnClickListener { onSkipCreditButtonPressed() }

        customizeSubtitleView()


    }

    /**
     * Builds the caption style from the "SettingSubtitlle" preferences: text, background and
     * window colors, edge style and font size, each stored as a label and mapped by the setValue
     * helpers. The 128 px bottom margin is the same non-PiP margin adjustSubtitlePosition
     * restores.
     */
    private fun customizeSubtitleView() {
        val defaults: SharedPreferences = this.getSharedPreferences("SettingSubtitlle", MODE_PRIVATE)

        val subtitlesView = mPlayerView.subtitleView!!
        (subtitlesView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(48, 48, 48, 128)
        // Reassigning the same params object requests a new layout so the changed margins take
        // effect.
        subtitlesView.layoutParams = subtitlesView.layoutParams
        val textColorString = setValueColor(defaults.getString("text", this.getString(R.string.White))!!)
        val backColorString = setValueColor(defaults.getString("background", this.getString(R.string.None))!!)
        val windowColorString = setValueColor(defaults.getString("window", this.getString(R.string.None))!!)
        val edgeStyleString = setValueTextEdgeStyle(defaults.getString("text_edge_style", this.getString(R.string.Uniform))!!)
        // Edge color is fixed to black and no typeface is given.
        val captionStyleCompat = CaptionStyleCompat(textColorString, backColorString, windowColorString, edgeStyleString, Color.BLACK, null)
        subtitlesView.setStyle(captionStyleCompat)
        val textSize = setValueFontSize(defaults.getString("font_size", "100%")!!)
        // 0.0533 is ExoPlayer's default fractional text size, scaled by the mapped factor; "100%"
        // gives 1.2 × 0.0533 ≈ 0.064 of the view height.
        subtitlesView.setFractionalTextSize(textSize * 0.0533f)
    }

    /**
     * Picture-in-picture uses a 48 px bottom margin instead of the normal 128 px.
     */
    private fun adjustSubtitlePosition(isPipMode: Boolean) {
        val subtitlesView = mPlayerView.subtitleView!!
        if(isPipMode){
            (subtitlesView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(48, 48, 48, 48)
        }else {
            (subtitlesView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(48, 48, 48, 128)
        }
        subtitlesView.layoutParams = subtitlesView.layoutParams
    }

    /**
     * Builds the player used for DASH playback; the Widevine session is attached to the media
     * source in buildMediaSource, not to this player. A null selector is replaced by a default
     * one.
     */
    private fun createDRMPlayer(trackSelector: DefaultTrackSelector?): SimpleExoPlayer {
        val mainHandler = Handler()
        val bandwidthMeter = DefaultBandwidthMeter.Builder(this).build()
        var mTrackSelector = trackSelector
        if (mTrackSelector == null) {
            mTrackSelector = DefaultTrackSelector(this)
        }

        val loadControl: LoadControl =
            DefaultLoadControl()

        val renderersFactory: RenderersFactory = if (mIsDRM) {
            DefaultRenderersFactory(
                this
            )
        } else {
            DefaultRenderersFactory(this)
        }

        return SimpleExoPlayer.Builder(this, renderersFactory)
            .setTrackSelector(mTrackSelector!!)
            .setSeekBackIncrementMs(10000)
            .setSeekForwardIncrementMs(10000)
            .setLoadControl(loadControl)
            .build()
    }


    /**
     * Used when Config choices change; the saved position and play flag carry into the new player.
     */
    private fun resetPlayer() {
        releasePlayer()
        setupPlayer()
    }

    /**
     * Saves play flag, position and window before release so the next setupPlayer resumes at the
     * same point; does nothing when there is no player.
     */
    private fun releasePlayer() {
        if (mPlayer != null) {
            mShouldPlayWhenReady = mPlayer!!.playWhenReady
            mPlayBackPosition = mPlayer!!.currentPosition
            mCurrentWindow = mPlayer!!.currentWindowIndex
            mPlayer?.release()
            mPlayer = null
            mDebugTextViewHelper?.stop()
        }
    }

    /**
     * DRM streams become a DASH source whose Widevine sessions fetch licenses from mDrmUrl over
     * HTTP, with an optional VTT subtitle merged in; every other stream becomes a plain HLS source
     * and mSubtitleUrl is not used. Both share a data source factory carrying the Config user
     * agent.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        val userAgent = Config.getInstance(this).userAgent
        val dataSourceFactory: DefaultDataSourceFactory =
            DefaultDataSourceFactory(
                this,
                userAgent
            )

        var mediaSource: MediaSource

        if (mIsDRM) {
            val drmCallback =
                HttpMediaDrmCallback(mDrmUrl ?: "", DefaultHttpDataSource.Factory())

            val drmSessionManager: DefaultDrmSessionManager =
                DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER).build(drmCallback)
            // Returns the same session manager for every media item.
            val drmSessionManagerProvider = object : DrmSessionManagerProvider {
                override fun get(mediaItem: MediaItem): DrmSessionManager {
                    return drmSessionManager
                }
            }
            val dashMediaSourceFactory: MediaSourceFactory =
                DashMediaSource.Factory(
                    dataSourceFactory
                ).setDrmSessionManagerProvider(drmSessionManagerProvider)

            mediaSource = dashMediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
            if (mSubtitleUrl.isNullOrEmpty()) {
                // no subtitle
            } else {
                // The external VTT track is marked default-selected; C.TIME_UNSET leaves its
                // duration to the player.
                val configuration = MediaItem.SubtitleConfiguration.Builder(Uri.parse(mSubtitleUrl))
                    .setMimeType(MimeTypes.TEXT_VTT)
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()
                val subtitleSource: MediaSource =
                    SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(
                        configuration,
                        C.TIME_UNSET
                    )
                // MergingMediaSource plays the DASH and subtitle sources together on one timeline.
                mediaSource = MergingMediaSource(mediaSource, subtitleSource)

                Timber.d("Returning merged Source")
            }

        } else {

            val factory =
                HlsMediaSource.Factory(dataSourceFactory)
            return factory.createMediaSource(MediaItem.fromUri(uri))
        }
        return mediaSource
    }

    private fun onPlayFromStartButtonPressed() {
        mPlayer?.seekTo(0)
    }

    /**
     * Clearing isPipAllow stops onUserLeaveHint from entering picture-in-picture while the
     * selector opens; onActivityResult sets it back. Non-auto streams pass the whole stream data
     * as JSON, while the auto stream passes its lists through the selector's static fields, which
     * must be set before the launch.
     */
    private fun onLanguageSelectButtonPressed() {
        isPipAllow = false
        if (!mIsAuto) {
            // check and pass stream
            val intent = Intent(this, MBPlayerLanguageSelectActivity::class.java)
            intent.putExtra(
                "kStreamDataJsonString",
                Gson().toJson(mStreamData)
            )
            startActivityForResult(intent, kLanguageSelectRequestCode)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        } else {
            // only pass subtitle
            val intent = Intent(this, MBPlayerAudioSubtitleSelectActivity::class.java)
            MBPlayerAudioSubtitleSelectActivity.autoSubtitleList = mAutoSubtitleList
            MBPlayerAudioSubtitleSelectActivity.autoAudioList = mAutoAudioList
            startActivityForResult(intent, kLanguageSelectRequestCode)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

    }

    /**
     * The selector receives the current episode and product ID; a chosen episode comes back under
     * kEpisodeSelectRequestCode.
     */
    private fun onEpisodeSelectButtonPressed() {
        isPipAllow = false
        val intent = Intent(this, MBPlayerEpisodeSelectActivity::class.java)
        intent.putExtra(MBPlayerEpisodeSelectActivity.kCurrentEpisodeID, mEpisodeID)
        intent.putExtra(MBPlayerEpisodeSelectActivity.kProductID, mProductElement?.id ?: 0)
        startActivityForResult(intent, kEpisodeSelectRequestCode)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Offers resolutions only once the player has mapped its tracks; before that, or without a
     * video renderer, only a toast is shown. Formats reach the selector through its static list
     * rather than the intent.
     */
    private fun onBitrateSelectButtonPressed() {
        isPipAllow = false
        Timber.d("on bit rate selected!")
        // getting current playing video format
        val trackSelector = mTrackSelector
        var mappedTrackInfo = trackSelector?.currentMappedTrackInfo
        if (mappedTrackInfo == null) {
            Toast.makeText(this, R.string.no_resolution_found, Toast.LENGTH_SHORT).show()
            return
        }
        val currentRendererIndex = findVideoGroupIndex(mappedTrackInfo)
        if (currentRendererIndex < 0) {
            Toast.makeText(this, R.string.no_resolution_found, Toast.LENGTH_SHORT).show()
            return
        }

        // found video go on

        val trackGroupArray = mappedTrackInfo.getTrackGroups(currentRendererIndex)
        val formatList = ArrayList<Format>()
        for (i in 0 until trackGroupArray.length) {
            val trackGroup = trackGroupArray.get(i)
            Timber.d("track number : $i , : $trackGroup ")
            formatList.clear()
            for (j in 0 until trackGroup.length) {
                val format = trackGroup.getFormat(j)
                Timber.d("Resolution ${"$"}i, height : ${format.height}")
                formatList.add(format)
            }
        }

        val intent = Intent(this, MBPlayerBitrateSelectActivity::class.java)
        MBPlayerBitrateSelectActivity.mFormatArrayList = formatList
        startActivityForResult(intent, kBitrateSelectRequestCode)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)


    }

    /**
     * Returns the first renderer that has track groups and reports C.TRACK_TYPE_VIDEO, or -1;
     * renderer types come from mPlayer, so with no player nothing matches.
     */
    private fun findVideoGroupIndex(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo): Int {
        Timber.d("finding video Index")
        val rendererCount = mappedTrackInfo.rendererCount

        for (i in 0 until rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(i)
            if (trackGroups.length == 0) continue
            Timber.d("Checking track group : " + i + " , " + "track groups : " + trackGroups)
            val rendererTrackType = mPlayer?.getRendererType(i)
            val isVideo = rendererTrackType == C.TRACK_TYPE_VIDEO
            if (isVideo) {
                Timber.d("found video at index  : $i")
                return i
            }
        }
        return -1

    }

    private fun onPlaybackSpeedButtonPressed() {
        isPipAllow = false
        val intent = Intent(this, MBPlayerSpeedSelectActivity::class.java)
        startActivityForResult(intent, kPlaybackSpeedSelectRequestCode)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Label is the speed title plus the Config speed with two decimals, so 1.5 gives "(1.50)";
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    private fun updatePlaybackSpeedButtonString() {

        val toastString =
            this.getString(R.string.exo_controls_playback_speed) + String.format(
                "(%.2f)",
                Config.getInstanceRef().playbackSpeed
            )
        mPlaybackSpeedTextview?.text = toastString

    }

    /**
     * Applied on every setup and after the speed selector; the Config value is cast to Float and
     * pitch stays at its default.
     */
    private fun updatePlaybackSpeed() {
        val playbackSpeed = Config.getInstanceRef().playbackSpeed
        Timber.d("Setting playback speed to : $playbackSpeed")
        val playbackParameters = PlaybackParameters(playbackSpeed as Float)

        mPlayer?.playbackParameters = playbackParameters
    }


    /**
     * Returns the episode after mEpisodeID only for a series whose next entry has a non-null
     * availability with status true, otherwise null. Example: episodes [11, 12, 13] with current
     * 12 and episode 13 available give 13; current 13 gives null because it is last.
     */
    private fun nextEpisode(): EpisodeElement? {
        var episodes = mProductElement?.episodes
        if (mEpisodeID == 0) return null
        if (episodes == null) return null
        if (!isSeries()) return null
        var i = 0
        var currentIndex = 0
        episodes?.forEach { episode ->
            if (episode.id == mEpisodeID) {
                currentIndex = i
            }
            i++
        }
        val episodeCount = mProductElement?.episodes?.size ?: 0
        if (currentIndex < episodeCount - 1) {
            // there is a next episode
            val nextEpisode = episodes.get(currentIndex + 1)

            // check availability
            val availability = nextEpisode?.availability
            if (availability == null) {
                return null
            } else {
                if (availability.status) {
                    return episodes.get(currentIndex + 1)
                } else {
                    return null
                }
            }
        }
        return null


    }

    /**
     * Does nothing when no next episode is available; otherwise switches the ID, releases, and
     * starts the new episode at 0, zeroing the position after releasePlayer because release stores
     * the old one.
     */
    private fun onNextEpisodeButtonPressed() {
        val nextEpisode = nextEpisode() ?: return
        mEpisodeID = nextEpisode.id ?: 0
        releasePlayer()
        mPlayBackPosition = 0
        setupPlayer()
    }



    /**
     * The runnable reposts itself every 3000 ms after each check, and each call here posts it once
     * more, so calls must pair with stopSkippableWatch as onResume and onPause do.
     */
    private fun startSkippableWatch() {
        Timber.d("Start watching skippable")
        if (mSkippableWatchRunnable == null) {
            Timber.d("Creating skippable watch runnable")
            mSkippableWatchRunnable = Runnable {
                checkSkippable()
                mHandler.postDelayed(mSkippableWatchRunnable!!, skippableWatchInterval)
            }
        }
        Timber.d("Posting delay skippable watch")
        mHandler.postDelayed(mSkippableWatchRunnable!!, skippableWatchInterval)
    }

    private fun stopSkippableWatch() {
        Timber.d("Stopping skippable watch")
        if (mSkippableWatchRunnable == null) {
            return
        }
        // removeCallbacks drops every pending post of this runnable, which ends the cycle.
        mHandler.removeCallbacks(mSkippableWatchRunnable!!)
    }

    /**
     * Compares the position in whole seconds with each window: intro and recap use begin..end
     * inclusive, credit applies from begin onward. The first matching window returns, so a match
     * on intro skips the recap and credit checks. Example: intro 30–90 at 45,000 ms gives 45 s and
     * shows skip intro once; a missing begin or end counts as 0.
     */
    private fun checkSkippable() {
        val pos = ((mPlayer?.currentPosition ?: 0) / 1000).toInt()
        mSkipIntro?.let { skipIntro ->
            if (pos >= (skipIntro.begin ?: 0) && pos <= (skipIntro.end ?: 0)) {
                Timber.d("Showing intro")
                if (!isAlreadyShowSkipIntro) {
                    showSkipIntroButton()
                }
                return
            }
        }

        mSkipRecap?.let { skipRecap ->
            if (pos >= (skipRecap.begin ?: 0) && pos <= (skipRecap.end ?: 0)) {
                Timber.d("Showing recap")
                if (!isAlreadyShowSkipRecap) {
                    showSkipRecapButton()
                }
                return
            }
        }

        mSkipCredit?.let { skipCredit ->
            if (pos >= (skipCredit.begin ?: 0)) {
                Timber.d("Showing credit")
                if (!isAlreadyShowSkipCredit) {
                    showSkipCreditLayout()
                }
                return
            }
        }


    }

    /**
     * Shows the control once, brings up the controller so it is visible, and schedules a hide
     * after hideSkipButtonDelay; the flag stops checkSkippable from showing it again during this
     * setup.
     */
    private fun showSkipIntroButton() {
        if (mSkipIntroButton?.visibility == View.VISIBLE) {
            Timber.d("Already showing , do noting ")
            return
        }
        Timber.d("Showing skip intro")
        mSkipIntroButton?.visibility = View.VISIBLE
        mPlayerView.showController()
        mHandler.postDelayed({
            mSkipIntroButton?.visibility = View.GONE
        }, hideSkipButtonDelay)
        isAlreadyShowSkipIntro = true
    }

    /**
     * Same pattern as the intro control, for the recap window.
     */
    private fun showSkipRecapButton() {
        if (mSkipRecapButton?.visibility == View.VISIBLE) {
            Timber.d("Already showing , do noting ")
            return
        }
        Timber.d("Showing skip recap")
        mSkipRecapButton?.visibility = View.VISIBLE
        mPlayerView.showController()
        mHandler.postDelayed({
            mSkipRecapButton?.visibility = View.GONE
        }, hideSkipButtonDelay)
        isAlreadyShowSkipRecap = true
    }

    /**
     * Shown only when a next episode exists, since its skip action moves to that episode.
     */
    private fun showSkipCreditLayout() {

        if (mSkipCreditLayout?.visibility == View.VISIBLE) {
            Timber.d("Already showing , do nothing")
            return
        }
        if (nextEpisode() == null) {
            Timber.d("No next episode , do nothing")
            return
        }
        Timber.d("Showing skip credit")
        mSkipCreditLayout?.visibility = View.VISIBLE
        mPlayerView.showController()
        mHandler.postDelayed({
            mSkipCreditLayout?.visibility = View.GONE
        }, hideSkipButtonDelay)
        isAlreadyShowSkipCredit = true
    }

    /**
     * Seeks to the end of the intro window, converting seconds to milliseconds, so an end of 90
     * seeks to 90,000 ms.
     */
    private fun onSkipIntroButtonPressed() {
        val skipIntro = mSkipIntro ?: return
        val pos = ((skipIntro.end ?: 0) * 1000).toLong()
        mPlayer?.seekTo(pos)
        mSkipIntroButton?.visibility = View.GONE
    }

    /**
     * Same as skip intro, for the end of the recap window.
     */
    private fun onSkipRecapButtonPressed() {
        val skipRecap = mSkipRecap ?: return
        val pos = ((skipRecap.end ?: 0) * 1000).toLong()
        mPlayer?.seekTo(pos)
        mSkipRecapButton?.visibility = View.GONE
    }

    private fun onWatchCreditButtonPressed() {
        // just hide
        mSkipCreditLayout?.visibility = View.GONE
    }

    /**
     * Hides the layout even without a credit window; with one, moves to the next episode.
     */
    private fun onSkipCreditButtonPressed() {
        mSkipCreditLayout?.visibility = View.GONE
        if (mSkipCredit == null) return

        onNextEpisodeButtonPressed()
    }

    private fun clearSkippable() {
        isAlreadyShowSkipCredit = false
        isAlreadyShowSkipIntro = false
        isAlreadyShowSkipRecap = false
    }

    /**
     * Reports watch progress every UPDATE_INTERVAL, 180,000 ms, after an equal first delay;
     * onPause stops it after sending a final report.
     */
    private fun startProgressUpdate() {
        if (mProgressUpdater == null) {
            Timber.d("Creating progress updater runnable")
            mProgressUpdater = Runnable {
                updateWatchProgress()
                mHandler.postDelayed(mProgressUpdater!!, UPDATE_INTERVAL)
            }
        }
        Timber.d("Posting delay watch progress updater")
        mHandler.postDelayed(mProgressUpdater!!, UPDATE_INTERVAL)
    }

    /**
     * Expects startProgressUpdate to have created the runnable; onResume runs before every
     * onPause, so the !! holds within the lifecycle.
     */
    private fun stopProgressUpdate() {
        Timber.d("Stopping progress updater")
        mHandler.removeCallbacks(mProgressUpdater!!)
    }

    /**
     * Posts once, 10 seconds after each resume, a watched event for the episode ID of a series or
     * the product ID otherwise, plus the current audio language, "th" when unset. The ID is
     * captured when the runnable is first built and reused on later resumes.
     */
    private fun startLogTracker() {
        if (mMonoLogTracker == null) {
            Timber.d("Creating mono tracker runnable")
            val idToTrack = Ref.IntRef().apply {
                element = if (isSeries()) mEpisodeID else mProductElement?.id ?: 0
            }
            mMonoLogTracker = Runnable {
                MonoTracker.log(
                    this@MBPlayerActivity,
                    MonoTrackerCategory.Player,
                    MonoTrackerAction.VodWatched,
                    idToTrack.element.toString()
                )
                MonoTracker.log(
                    this@MBPlayerActivity,
                    MonoTrackerCategory.Player,
                    MonoTrackerAction.AudioChosen,
                    Config.getInstanceRef().currentLanguage ?: "th"
                )
            }
        }
        mHandler.postDelayed(mMonoLogTracker!!, 1000 * 10)
    }

    private fun stopLogTracker() {
        val tracker = mMonoLogTracker ?: return
        mHandler.removeCallbacks(tracker)
    }

    /**
     * Sends the position in whole seconds, so 754,300 ms becomes 754; duration is sent as 0, and
     * nothing is sent without a local player.
     */
    private fun updateWatchProgress() {
        // send message to update progress

        val player = mPlayer ?: return

        val position = (player.currentPosition / 1000.0).toLong()
        val duration = 0L
        Timber.d("Updating watch progress , product id  :${mProductElement?.id}, Episode id : $mEpisodeID, pos : $position/${duration}")
        MonoMaxAPI.updateWatchProgress(
            this,
            mProductElement?.id ?: 0,
            mEpisodeID,
            position.toInt(),
            duration.toInt(),
            ::onUpdateWatchProgressSuccess,
            ::onUpdateWatchProgressFailed
        )
    }

    private fun onUpdateWatchProgressSuccess() {
        Timber.d("watch progress updated , success")
    }

    private fun onUpdateWatchProgressFailed(message: String?) {
        Timber.d("watch progress updated , failed : $message")
    }

    /**
     * Case-insensitive comparison with "series"; a null kind gives false.
     */
    private fun isSeries(): Boolean {
        return mProductElement?.kind.equals("series", ignoreCase = true)
    }

    /**
     * Sticky immersive flags keep the status and navigation bars hidden, letting them reappear
     * only briefly after a swipe from the edge.
     */
    private fun hideSystemUI() {
        mPlayerView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Any exception while building the cast context marks Play Services unavailable and hides the
     * button, so playback continues without casting. An existing session is adopted so onStart can
     * hand playback to it.
     */
    private fun initChromeCast() {
        if (Utils.isGooglePlayServicesAvailable(this)) {
            try {
                Timber.d("GMS Available, showing chrome cast ")
                mIsGMSAvailable = true
                showChromeCastButton()
                setupCastListener() // assign call back
                initCastContext()
                mCastSession = mCastContext?.sessionManager?.currentCastSession
                Timber.d("Cast session : " + mCastSession)
                Timber.d("cast context : " + mCastContext)
            } catch (e: Exception) {
                Timber.d("Cast error caught : $e")
                mIsGMSAvailable = false
                hideChromeCastButton()
                mCastSession = null
            }
        } else {
            mIsGMSAvailable = false
            Timber.d("No google play , aborting chrome cast ")
            hideChromeCastButton()
        }
    }

    private fun showChromeCastButton() {
        mMediaRouteButton?.visibility = View.VISIBLE
    }

    private fun hideChromeCastButton() {
        mMediaRouteButton?.visibility = View.GONE
    }

    /**
     * The state listener hides the button while no devices are reachable; onDestroy removes it.
     */
    private fun initCastContext() {
        Timber.d("initializing cast context ")
        mCastContext = CastContext.getSharedInstance(this)
        mCastStateListener = CastStateListener { state ->
            if (state == CastState.NO_DEVICES_AVAILABLE) {
                hideChromeCastButton()
            } else {
                showChromeCastButton()
            }
        }
        mCastContext?.addCastStateListener(mCastStateListener!!)
        redrawCastButton()

    }

    /**
     * CastButtonFactory links the button to the cast framework's route chooser; setupPlayer calls
     * this on each setup because the controller's button view is looked up again.
     */
    private fun redrawCastButton() {
        if (mCastContext?.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
            hideChromeCastButton()
        } else {
            showChromeCastButton()
        }
        mMediaRouteButton?.let { button ->
            CastButtonFactory.setUpMediaRouteButton(
                this,
                button
            )
        }
    }

    /**
     * Session starts and resumes hand playback to the receiver, while failures and ends switch
     * bookkeeping back to local; onResume registers this listener and onPause removes it.
     */
    private fun setupCastListener() {
        Timber.d("Setting up cast listener !!")

        mSessionManagerListener = object : SessionManagerListener<CastSession> {


            override fun onSessionEnding(session: CastSession) {
                // do nothing
            }

            // A resumed session is treated the same as a fresh start.
            override fun onSessionResumed(session: CastSession, weasSuspended: Boolean) {
                Timber.d("cast session resume")
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                Timber.d("cast session resume failed")
                onApplicationDisconnected()
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                // do nothing
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                // do nothing
            }

            override fun onSessionStarting(session: CastSession) {
                // do nothing
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                Timber.d("Cast session started")
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                Timber.d("session start failed")
                onApplicationDisconnected()
            }



            override fun onSessionEnded(sessino: CastSession, error: Int) {
                Timber.d("cast Session ended ")
                onApplicationDisconnected()
            }

            // Pauses the local player and loads the same content on the receiver at the current
            // position in milliseconds, with autoplay.
            private fun onApplicationConnected(castSession: CastSession) {
                Timber.d("Chrome cast connected ")

                mCastSession = castSession

                // pause player
                mPlayer?.playWhenReady = false

                loadRemoteMedia(mPlayer?.currentPosition?.toInt() ?: 0, true)
            }


            // Only resets the location and state fields and the options menu; local playback is
            // not resumed here.
            private fun onApplicationDisconnected() {
                Timber.d("Chrome cast disconnected ")
                updatePlaybackLocation(PlaybackLocation.LOCAL)
                mPlaybackState = PlaybackState.IDLE
                mPlaybackLocation = PlaybackLocation.LOCAL
                supportInvalidateOptionsMenu()
            }

            private fun updatePlaybackLocation(location: PlaybackLocation) {
                mPlaybackLocation = location;
            }
        }
    }

    /**
     * No session or remote client means nothing happens. After the load, the first status update
     * closes this activity, opens the expanded controls and unregisters the callback, so it fires
     * once.
     */
    private fun loadRemoteMedia(position: Int, autoPlay: Boolean) {
        if (mCastSession == null) {
            return
        }
        val remoteMediaClient = mCastSession!!.remoteMediaClient ?: return

        remoteMediaClient.registerCallback(object : RemoteMediaClient.Callback() {
            override fun onStatusUpdated() {
                Timber.d("Going to expanded control here ")
                val intent = Intent(
                    this@MBPlayerActivity,
                    MBCastExpandedControlsActivity::class.java
                )
                finish()
                startActivity(intent)
                remoteMediaClient.unregisterCallback(this)
            }
        })

        // Position is in milliseconds, the unit setCurrentTime expects.
        remoteMediaClient.load(
            MediaLoadRequestData.Builder()
                .setMediaInfo(buildMediaInfo())
                .setAutoplay(autoPlay)
                .setCurrentTime(position.toLong()).build()
        );

    }

    /**
     * Calls getStreamUri again, which refreshes mIsDRM, mDrmUrl and the subtitle list used below.
     * The custom data carries the account token from Config and a meta object with product,
     * episode and sub-profile IDs for the receiver.
     */
    private fun buildMediaInfo(): MediaInfo? {
        Timber.d("BuildMediaInfo()")

        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
        movieMetadata.putString(MediaMetadata.KEY_TITLE, mProductElement?.title ?: "");
        movieMetadata.addImage(WebImage(Uri.parse(mProductElement?.poster)));
        movieMetadata.addImage(WebImage(Uri.parse(mProductElement?.poster)))


        var customData = JSONObject()
        val url = getStreamUri().toString()
        customData.put("credentials", Config.getInstanceRef().accessToken);
        val meta = JSONObject()
        meta.put("product_id", mProductElement?.id ?: 0)
        meta.put("sub_id", mEpisodeID)
        meta.put("sub_profile", Config.getInstanceRef().selectedSubProfileID)
        customData.put("meta", meta)

        val tracks: MutableList<MediaTrack> = ArrayList<MediaTrack>()
        var index = 0.toLong()
        // Each auto subtitle becomes a text track with IDs 0, 1, 2 and so on in list order, named
        // by ISO639_1 from its language code; only the DASH media info receives them.
        mAutoSubtitleList?.let { list ->
            if (!list.isNullOrEmpty()) {
                list.forEach {
                    tracks.add(
                        MediaTrack.Builder(index++, MediaTrack.TYPE_TEXT)
                            .setName(ISO639_1.getLanguageName(this, it.language ?: ""))
                            .setContentId(it.url)
                            .setLanguage(it.language ?: "")
                            .build()
                    )
                }
            }
        }

        // stream duration in ms, one minute when unknown
        val streamDuration = mProductElement?.duration?.let { it.toLong() * 1000 } ?: 60000L

        // DASH media adds the license URL to the custom data and uses the DASH content type; HLS
        // uses "video/m3u8" with no tracks or license.
        if (mIsDRM) {
            try {
                customData.put("licenseUrl", mDrmUrl);
            } catch (e: JSONException) {
                Timber.e("Error while setting drm info")
            }

            Timber.d("casting url : " + url + " ,license url %s", customData.get("licenseUrl"))

            val builder = MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/dash+xml")
                .setMetadata(movieMetadata)
                .setStreamDuration(streamDuration)
                .setCustomData(customData)
            if (!tracks.isNullOrEmpty()) {
                builder.setMediaTracks(tracks)
            }
            return builder.build()

        } else {
            return MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/m3u8")
                .setMetadata(movieMetadata)
                .setStreamDuration(streamDuration)
                .setCustomData(customData)
                .build()
        }


    }




    /**
     * Playback bookkeeping for casting; the disconnect handler sets IDLE and LOCAL.
     */
    private enum class PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    private enum class PlaybackLocation {
        LOCAL, REMOTE
    }

    /**
     * Checks reachability by opening a socket to the configured host once a minute with a
     * 10-second timeout, delivering results on the main thread. Each failed check raises
     * mCurrentTimeoutCount; once it exceeds TIMEOUT_THRESHOLD a toast is shown and the count
     * resets, at most MAX_SHOW_NO_INTERNET times. With the threshold at 0, the first failed check
     * shows a toast.
     */
    private fun observeInternet() {
        val internetObservingSettings: InternetObservingSettings =
            InternetObservingSettings.builder()
                .host("https://www.streaming-service.example")
                .interval(1000 * 60) // 1 minute check
                .timeout(10000)
                .strategy(SocketInternetObservingStrategy())
                .build()

        mInternetDisposable =
            ReactiveNetwork.observeInternetConnectivity(internetObservingSettings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { isConnectedToInternet: Boolean ->

                    if (isConnectedToInternet) {
                        Timber.d("Internet is good")
                    } else {
                        Timber.d("Internet is gone")
                        if (++mCurrentTimeoutCount > TIMEOUT_THRESHOLD) {
                            if (mNoInternetShowCount < MAX_SHOW_NO_INTERNET) {
                                mNoInternetShowCount++
                                runOnUiThread {
                                    Toast.makeText(
                                        this,
                                        getString(R.string.no_internet_notification),
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                }
                                mCurrentTimeoutCount = 0
                            }
                        }
                    }
                })
    }

    /**
     * Disposes the subscription made in observeInternet; the next resume replaces the field with a
     * new one.
     */
    private fun stopObserveInternet() {
        if (mInternetDisposable != null) {
            safelyDispose(mInternetDisposable!!)
        }
    }

    /**
     * Skips subscriptions that are already disposed, so each one is disposed at most once.
     */
    private fun safelyDispose(vararg disposables: Disposable) {
        for (subscription in disposables) {
            if (!subscription.isDisposed) {
                subscription.dispose()
            }
        }
    }

    /**
     * Failed connectivity checks counted since the last toast.
     */
    private var mCurrentTimeoutCount = 0

    /**
     * Picture in picture support
     */


    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        // Moves subtitles for the window size and stores the current position so a later rebuild
        // resumes there; the two-argument super exists from API 26, hence the guard.
        adjustSubtitlePosition(isInPictureInPictureMode)
        mPlayBackPosition = mPlayer?.currentPosition ?: 0
        isInPipMode = !isInPictureInPictureMode
        if (Build.VERSION.SDK_INT >= 26) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        }
    }

    /**
     * Leaving with home or recents enters picture-in-picture unless a selector activity is being
     * opened; an IllegalStateException from the system is only logged.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (isPipAllow) {
            try {
                enterPIPMode()
            } catch (e: java.lang.IllegalStateException) {
                Timber.d("Can't enter pip mode")
            }
        }
    }

    /**
     * Requires API 24 and the picture-in-picture feature. Hides the controller, enters
     * picture-in-picture, and 30 ms later checkPIPPermission backs out of the player if the mode
     * did not start.
     */
    fun enterPIPMode() {
        if (Build.VERSION.SDK_INT >= 24) {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                mPlayBackPosition = mPlayer?.currentPosition ?: 0
                mPlayerView.useController = false
                if (Build.VERSION.SDK_INT >= 26) {
                    enterPictureInPictureMode(
                        PictureInPictureParams.Builder()
                            .build()
                    )
                } else {
                    enterPictureInPictureMode()
                }
                // check after 30ms if pip mode is enabled
                Handler().postDelayed({ checkPIPPermission() }, 30)
            }
        }
    }

    /**
     * Reads the actual mode after the request; if picture-in-picture is not active, onBackPressed
     * closes the player.
     */
    fun checkPIPPermission() {

        isPIPModeEnabled = isInPictureInPictureMode
        if (!isInPictureInPictureMode) {
            onBackPressed()
        }

    }

    /**
     * Replaces the player view with the related list and loads it; requires a product ID, because
     * loadRecommendRelated applies !! to it.
     */
    private fun showRecommendView() {
        mRecommendView.visibility = View.VISIBLE
        mRecommendLayout.visibility = View.VISIBLE
        mPlayerView.visibility = View.GONE
        isRecommendMode = true
        loadRecommendRelated()
    }

    /**
     * Hides the related panels; the player view is not made visible again here.
     */
    private fun hideRecommendView() {
        mRecommendView.visibility = View.GONE
        mRecommendLayout.visibility = View.GONE
        isRecommendMode = false
    }

    private fun loadRecommendRelated() {
        Timber.d("Loading recommend ${mProductElement?.id}")

        MonoMaxAPI.getProductRelated(
            this,
            mProductElement?.id!!,
            ::onLoadRelatedSuccess,
            ::onLoadRelatedFailed
        )

    }

    /**
     * Ignores results that arrive after the activity is gone. Each related product becomes a
     * poster with its poster URL or an empty string and its ID or 0, and clicks come back through
     * onPosterClick.
     */
    private fun onLoadRelatedSuccess(productList: List<ProductElement>?) {
        if(isDestroyed || isFinishing) return

        if (productList.isNullOrEmpty()) {
            val toastString = "Empty related list"
            Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show()
            return
        } else {
            val moviePosterElements: MutableList<MoviePosterElement> =
                ArrayList<MoviePosterElement>(productList.size)
            var i = 0
            while (i < productList.size) {
                moviePosterElements.add(
                    MoviePosterElement(
                        productList[i].poster ?: "",
                        productList[i].id ?: 0,
                        null,
                        0
                    )
                )
                i++
            }
            val adapter = MBPosterGridAdapter(moviePosterElements, this)
            mRelatedRecyclerView.adapter = adapter

        }
    }

    private fun onLoadRelatedFailed(code: Int, message: String?) {
        Timber.d("on load related failed, code :$code,message : $message ")
    }

    /**
     * Opens the detail screen for the clicked poster's ID.
     */
    override fun onPosterClick(moviePosterElement: MoviePosterElement) {
        val intent = Intent(this, MBProductDetailActivity::class.java)
        intent.putExtra("kProductID", moviePosterElement.movieID)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter, R.anim.fade_out)
    }

    /**
     * Brightness and volume control
     */

    private var mCurrentBrightnessFloat: Float = (1.0).toFloat()
    private var mCurrentSoundVolume: Float = (1.0).toFloat()

    /**
     * Both pads use a SliderTouchListener that calls onTouchDrag with the pad; starting values
     * come from the window brightness and the music stream volume. setVolume here also sizes the
     * volume bar, while the brightness bar is first sized on a drag.
     */
    fun initBrightnessVolumeControlView() {
        mBrightnessSlidePad = findViewById<View>(R.id.mb_player_brightness_slide_pad)
        mVolumeSlidePad = findViewById<View>(R.id.mb_player_volume_slide_pad)

        mBrightnessBar = findViewById<View>(R.id.mb_player_brightness_bar)
        mBrightnessBarLayout =
            findViewById<ConstraintLayout>(R.id.mb_player_brightness_bar_layout)
        mBrightnessBarLayout.clipToOutline = true

        mVolumeBar = findViewById<View>(R.id.mb_player_volume_bar)
        mVolumeBarLayout =
            findViewById<ConstraintLayout>(R.id.mb_player_volume_bar_layout)
        mVolumeBarLayout.clipToOutline = true

        val brightnessTouch = SliderTouchListener(this)
        val volumeTouch = SliderTouchListener(this)

        mBrightnessSlidePad.setOnTouchListener(brightnessTouch)
        mVolumeSlidePad.setOnTouchListener(volumeTouch)

        mCurrentBrightnessFloat = getScreenBrightness()

        mCurrentSoundVolume = getCurrentVolume()

        setVolume(mCurrentSoundVolume)


    }

    /**
     * Scales drag velocity into a 0..1 step: a velocity of 2000 changes the value by 2000 ×
     * 0.00005 = 0.1.
     */
    private val sensitivity = 0.00005.toFloat()
    /**
     * View identity decides which pad moved; each value is clamped to 0..1 before it is applied.
     */
    override fun onTouchDrag(view: View?, yVelocity: Float) {
        if (view === mBrightnessSlidePad) {
            mCurrentBrightnessFloat += (yVelocity) * sensitivity
            if (mCurrentBrightnessFloat < 0) {
                mCurrentBrightnessFloat = 0.0F
            }
            if (mCurrentBrightnessFloat > 1) {
                mCurrentBrightnessFloat = 1.0F
            }
            setScreenBrightness(mCurrentBrightnessFloat)
        } else if (view === mVolumeSlidePad) {
            mCurrentSoundVolume += (yVelocity) * sensitivity
            if (mCurrentSoundVolume < 0) {
                mCurrentSoundVolume = 0.0F
            }
            if (mCurrentSoundVolume > 1) {
                mCurrentSoundVolume = 1.0F
            }
            setVolume(mCurrentSoundVolume)
        } else {
            Timber.d("unknown view")
        }

    }





    /**
     * Flags 0 set the volume without showing the system volume panel or playing a sound, and the
     * bar height then mirrors the same 0..1 fraction.
     */
    private fun setVolume(value: Float) {// 0.0f to 1.0f

        mCurrentSoundVolume = value


        var am = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val maxLevel = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // The 0 to 1 slider value is scaled by the stream maximum into a stream index, so 0.5 of
        // a maximum of 16 becomes 8.
        // Exceptions from the volume call are ignored, so the bar below still updates.
        val adjustedValue = (value * maxLevel).toInt()
        Timber.d("setting volume : $value , adjusted : $adjustedValue")
        try {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, adjustedValue, 0)
        } catch (e: Exception) {
        }

        // Cloning copies the layout's current constraints so only the bar's percent height
        // changes.
        var constrantSet = ConstraintSet();
        constrantSet.clone(mVolumeBarLayout);
        constrantSet.constrainPercentHeight(R.id.mb_player_volume_bar, value)
        constrantSet.applyTo(mVolumeBarLayout);


    }

    /**
     * Sets a per-window brightness override in 0..1 that lasts while the window is shown and
     * leaves the system setting unchanged.
     */
    private fun setScreenBrightness(value: Float) { // 0.0f to 1.0f
        mCurrentBrightnessFloat = value
        var layoutParams = window.attributes
        layoutParams.screenBrightness = value
        window.attributes = layoutParams


        var constrantSet = ConstraintSet();
        constrantSet.clone(mBrightnessBarLayout);
        constrantSet.constrainPercentHeight(R.id.mb_player_brightness_bar, value)
        constrantSet.applyTo(mBrightnessBarLayout);


    }

    /**
     * A negative value means the window follows the system setting, and 0.5 is then used as the
     * slider's starting point.
     */
    private fun getScreenBrightness(): Float {

        val brightnessFloat = window.attributes.screenBrightness
        Timber.d("read brightness :" + brightnessFloat)
        return when {
            brightnessFloat < 0 -> 0.5.toFloat() // default brightness
            else -> brightnessFloat
        }
    }

    /**
     * Returns the music volume as a fraction of its maximum, so 6 of 15 gives 0.4.
     */
    private fun getCurrentVolume(): Float {// 0.0f to 1.0f
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val vol = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVol = am.getStreamMaxVolume( AudioManager.STREAM_MUSIC)
        val minVol = if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
            am.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        else
            0
        val value = vol.toFloat() / maxVol
        Timber.d("current volume Int : $vol , adjusted value : $value")
        return value
    }

    /**
     * Map the stored subtitle settings to caption style values
     */

    private fun setValueColor(value: String): Int {
        // Maps stored color labels to ARGB values; "None" and any unrecognized label give fully
        // transparent, alpha 0.
        return when (value) {
            "None" -> Color.argb(0, 0, 0, 0)
            "Cyan" -> Color.argb(255, 0, 255, 255)
            "Magenta" -> Color.argb(255, 255, 0, 255)
            "Yellow" -> Color.argb(255, 255, 255, 0)
            "Black" -> Color.argb(255, 0, 0, 0)
            "Green" -> Color.argb(255, 0, 255, 0)
            "White" -> Color.argb(255, 255, 255, 255)
            "Red" -> Color.argb(255, 255, 0, 0)
            "Blue" -> Color.argb(255, 0, 0, 255)
            "\u0e44\u0e21\u0e48\u0e21\u0e35" -> Color.argb(0, 0, 0, 0)
            "\u0e2a\u0e35\u0e1f\u0e49\u0e32" -> Color.argb(255, 0, 255, 255)
            "\u0e2a\u0e35\u0e40\u0e02\u0e35\u0e22\u0e27" -> Color.argb(255, 0, 255, 0)
            "\u0e2a\u0e35\u0e21\u0e48\u0e27\u0e07" -> Color.argb(255, 255, 0, 255)
            "\u0e2a\u0e35\u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e07" -> Color.argb(255, 255, 255, 0)
            "\u0e2a\u0e35\u0e02\u0e32\u0e27" -> Color.argb(255, 255, 255, 255)
            "\u0e2a\u0e35\u0e19\u0e49\u0e33\u0e40\u0e07\u0e34\u0e19" -> Color.argb(255, 0, 0, 255)
            "\u0e2a\u0e35\u0e41\u0e14\u0e07" -> Color.argb(255, 255, 0, 0)
            "\u0e2a\u0e35\u0e14\u0e33" -> Color.argb(0, 0, 0, 0)
            else -> Color.argb(0, 0, 0, 0)
        }
    }

    /**
     * Maps stored edge-style labels to CaptionStyleCompat edge types; "Uniform" and unrecognized
     * labels give the outline style.
     */
    private  fun setValueTextEdgeStyle(value: String): Int {

        return when (value) {
            "None" -> CaptionStyleCompat.EDGE_TYPE_NONE
            "Raised" -> CaptionStyleCompat.EDGE_TYPE_RAISED
            "Depressed" -> CaptionStyleCompat.EDGE_TYPE_DEPRESSED
            "Dropshadow" -> CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW
            "Uniform" -> CaptionStyleCompat.EDGE_TYPE_OUTLINE
            "\u0e44\u0e21\u0e48\u0e21\u0e35" -> CaptionStyleCompat.EDGE_TYPE_NONE
            "\u0e15\u0e31\u0e27\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e22\u0e01\u0e19\u0e39\u0e19" -> CaptionStyleCompat.EDGE_TYPE_RAISED
            "\u0e15\u0e31\u0e27\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e21\u0e35\u0e40\u0e07\u0e32\u0e2a\u0e35\u0e14\u0e33" -> CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW
            "\u0e15\u0e31\u0e27\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e21\u0e35\u0e40\u0e07\u0e32\u0e2a\u0e35\u0e02\u0e32\u0e27" -> CaptionStyleCompat.EDGE_TYPE_DEPRESSED
            "\u0e15\u0e31\u0e27\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e21\u0e35\u0e02\u0e2d\u0e1a\u0e14\u0e33" -> CaptionStyleCompat.EDGE_TYPE_OUTLINE
            else -> CaptionStyleCompat.EDGE_TYPE_OUTLINE
        }
    }

    /**
     * Returns a multiplier for the default fractional size: up to 100% it is the percentage times
     * 1.2, above that the percentage plus 0.2, so "150%" gives 1.7; unknown labels use 1.2.
     */
    private fun setValueFontSize(value: String): Float {
        return when (value) {
            "50%" -> (0.5f * 1.2).toFloat()
            "75%" -> (0.75f * 1.2).toFloat()
            "100%" -> (1.0f * 1.2).toFloat()
            "125%" -> 1.45f
            "150%" -> 1.7f
            "175%" -> 1.95f
            "200%" -> 2.2f
            else -> (1.0f * 1.2).toFloat()
        }

    }


}
