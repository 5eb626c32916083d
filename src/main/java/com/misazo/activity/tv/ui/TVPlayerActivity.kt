/*
 * Plays a movie or series episode full screen on a TV with ExoPlayer, and after playback ends
 * shows a screen of related titles with a trailer behind it. setupData takes the product, stream
 * data and stream meta from ProductElementCache and the intent. getStreamUri then picks a protocol
 * group and its first stream element, and setupPlayer builds the track selector, the player and a
 * Widevine DASH or HLS media source. The player is built in onStart and released in onStop;
 * releasePlayer saves position, window and play-when-ready so the next setupPlayer resumes there.
 * One Handler, mHandler, runs progress reporting, skip prompt checks and tracker logging, and
 * selector activities report back through onActivityResult, which rebuilds the player with
 * resetPlayer when the stream changes.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.Config
import com.misazo.activity.Language
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.api.model.StreamData
import com.misazo.activity.api.model.StreamElement
import com.misazo.activity.api.model.StreamLanguageGroup
import com.misazo.activity.api.model.StreamMeta
import com.misazo.activity.api.model.StreamSkippable
import com.misazo.activity.api.model.SubtitleElement
import com.misazo.activity.tv.customui.GlideBackgroundRecommendManager
import com.misazo.activity.tv.presenter.RecommendPosterCardPresenter
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.misazo.activity.util.ProductElementCache
import com.misazo.activity.util.TVWatchNextUpdater
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.strategy.SocketInternetObservingStrategy
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.MimeTypes
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.PrintWriter
import java.io.StringWriter

import timber.log.Timber

/**
 * Holds two players: mPlayer for the main stream and mPlayerTrailer for the recommend screen.
 * setupPlayerTrailer releases the main player before it builds the trailer one, and
 * isRecommendMode decides which of the two resetPlayer rebuilds.
 */
class TVPlayerActivity : Activity() {


    // region Properties

    companion object {
        /**
         * Passed to PlayerView.setControllerShowTimeoutMs in setupPlayer, so the on-screen
         * controls hide after 5,000 ms without input.
         */
        const val CONTROLLER_HIDE_IN_MS = 5000
        /**
         * Period of the progress updater: every 180,000 ms the position is reported through
         * updateWatchProgress. This adds to the report made on pause and the one made in each
         * setupPlayer.
         */
        const val UPDATE_INTERVAL = 3 * 60_000L // 3 minute
        val TAG = "TVPlayerActivity"

        const val AUTO_PLAY_NEXT_EPISODE_UPDATE_INTERVAL_MS = 5000L
        /**
         * Subtracted from the current episode's duration in getNextEpisodePosMs; a 45-minute
         * episode gives 2,700,000 − 30,000 = 2,670,000 ms.
         */
        const val AUTO_PLAY_NEXT_EPISODE_WHEN_TIME_LEFT_MS = 30000L
        const val AUTO_PLAY_NEXT_EPISODE_AFTER_MS = 5000L

        /**
         * Intent extra key for the play mode. setupData compares its value with kMovieMode
         * ignoring case and treats anything else, including a missing extra, as series mode.
         */
        const val kMode = "kMode"
        const val kMovieMode = "movieMode"
        const val kSerieMode = "serieMode"

        // values store
        const val kProductId = "kProductId"
        /**
         * Like kProductId and kPlaybackposition, this serves both as an intent extra name and as a
         * saved-state key. setupData prefers the saved bundle, falls back to the intent, and
         * defaults to 0.
         */
        const val kEpisodeId = "kEpisodeId"
        /**
         * Extra holding the episode list as a JSON array of EpisodeElement; when it is absent,
         * setupData falls back to the companion's episodeElementListJsonString.
         */
        const val kEpisodeElementListJsonString = "kEpisodeElementListJsonString"
        const val kPlaybackposition = "kPlaybackPosition"
        const val kBackGroundUrl = "kBackgroundUrl"
        const val kPlayingTitle = "kPlayingTitle"

        /** The episode list that the detail and the episode cards hand over before starting the player. */
        var episodeElementListJsonString: String? = null
    }

    // region Views

    lateinit var mPlayerView: PlayerView
    /**
     * mProgressBar and mBackgroundImageView are toggled against mPlayerView by showLoading and
     * finishLoading; setupData loads the background image from the kBackGroundUrl extra.
     */
    lateinit var mProgressBar: ProgressBar
    lateinit var mBackgroundImageView: ImageView
    /**
     * Lower-third rating banner: showRatingView fades mLowerThirdLayout in and slides the bar and
     * text up, and hideRatingView reverses this.
     */
    private lateinit var mLowerThirdLayout: LinearLayout
    private lateinit var mLowerThirdLeftBar: View
    private lateinit var mLowerThirdTextView: TextView
    /**
     * Filled with the user agent and the stack trace of a playback error, and shown only in admin
     * test mode; clicking it hides it again.
     */
    private lateinit var mDebugTextView: TextView



    // MARK Player View controller
    private var mPlayImageView: ImageView? = null
    /**
     * mPlayImageView and mPauseImageView mirror the play state: onIsPlayingChanged makes exactly
     * one of them visible.
     */
    private var mPauseImageView: ImageView? = null

    /**
     * Hint labels on the two sides of the controller; showHint writes the focused button's hint
     * into one and clears the other.
     */
    private var mLeftHintTextView: TextView? = null
    private var mRightHintTextView: TextView? = null
    private var mMovieTitleTextView: TextView? = null
    private var mEpisodeTextView: TextView? = null

    /**
     * Found inside the PlayerView's controller layout by setupCustomPlayerButton, so these are
     * null until a player has been set up, and every use goes through a ?. call.
     */
    private var mSkipNextButton: LinearLayout? = null
    private var mSkipPrevButton: ImageButton? = null
    private var mLanguageSelectButton: LinearLayout? = null
    private var mQualitySelectButton: ImageButton? = null
    private var mSpeedSelectButton: ImageButton? = null
    private var mEpisodeSelectButton: ImageButton? = null
    private var mBackButton : LinearLayout? = null
    private var mDefaultTimeBar: DefaultTimeBar? = null

    // Skipper

    private var mSkipIntroButton: Button? = null
    private var mSkipRecapButton: Button? = null
    /**
     * The credit layout holds two buttons: the watch-credit button only hides the layout, and the
     * skip-credit button jumps to the next episode.
     */
    private var mSkipCreditLayout: LinearLayout? = null
    private var mWatchCreditButton: Button? = null
    private var mSkipCreditButton: Button? = null

    // Recommend

    lateinit var mRecommendView  : View
    /**
     * Views of the recommend screen shown after playback ends. mVerticalGridView lists related
     * products, and showStaticBG and showTrailerView switch the background between
     * mBackgroundBannerImageView and mPlayerTrailerView.
     */
    lateinit var mRecommendLayout : RelativeLayout
    lateinit var mVerticalGridView : VerticalGridView
    private lateinit var mBackgroundBannerImageView : ImageView
    /**
     * Drives the recommend background. onDestroy cancels it and sets it to null, and
     * onLoadRelatedSuccess does nothing while it is null.
     */
    var mGlideBackgroundManager: GlideBackgroundRecommendManager? = null
    lateinit var mPlayerTrailerView : PlayerView
    /**
     * Banner URL of the first related item, set by loadFirstItemBannerOnce; restoreBanner loads it
     * into the banner view when it is not null.
     */
    var lastBannerUrl : String? = null

    // endregion Views


    // region Variable
    private var mProductElement: ProductElement? = null
    /**
     * Episode list of the series, from intent JSON or the companion fallback. getNextEpisode,
     * findCurrentEpisode and the episode selector read it, while getEpisodeIndex reads
     * mProductElement.episodes instead.
     */
    private var mEpisodeElementList: List<EpisodeElement>? = null
    /**
     * Result of getNextEpisode, stored in each setupPlayer. playNextEpisode switches to this
     * element, and the next-episode button is hidden while it is null.
     */
    private var mNextEpisodeElement : EpisodeElement? = null
    private var mStreamDataJsonString : String? = null
    /**
     * Stream choices for what is playing. playNextEpisode and the episode selector result replace
     * it with the chosen episode's streams before resetPlayer rebuilds the player from it.
     */
    private var mStreamData: StreamData? = null
    /**
     * Per-episode metadata parsed from the cache; parseSkippable reads
     * episodes[getEpisodeIndex()].skippable from it.
     */
    private var mStreamMeta : StreamMeta? = null
    /**
     * True when getStreamUri picked the protocol group's auto list. Audio language then comes from
     * the track selector, and the language button opens the audio and subtitle selector instead of
     * the language selector.
     */
    private var mIsAuto : Boolean = false
    /**
     * Audio languages and subtitles of the chosen stream element, set in parseSubtitle and handed
     * to the audio and subtitle selector through its static fields.
     */
    private var mAutoAudioList : List<String>? = null
    private var mAutoSubtitleList : List<SubtitleElement>? = null


    /**
     * Built new in every setupPlayer; showQualitySelect reads its current mapped track info, which
     * is null until tracks are known.
     */
    private var mTrackSelector: DefaultTrackSelector? = null
    private var mTrackSelectorParameters: DefaultTrackSelector.Parameters? = null

    /**
     * Main player, null between releasePlayer and the next setupPlayer, so most callers reach it
     * through ?. calls.
     */
    private var mPlayer: SimpleExoPlayer? = null
    private var mPlayerTrailer: SimpleExoPlayer? = null

    var mContext : Context? = null

    /**
     * Trailer stream for the recommend screen; setupPlayerTrailer parses it, and
     * buildMediaSourceTrailer picks HLS or DASH from its text.
     */
    var mTrailerUrl: String? = "https://stream.video-service.example/streams/20210601/U37kUN9C24JF92ED/oxZX9YSMFBmKKBva.m3u8"
    /**
     * Set true in setupPlayerTrailer and set false in resetPlayer before a new trailer is built.
     */
    var isTrailerPlaying = false

    /**
     * Set only by determineStreamProtocolGroup, and true only when a DASH group was chosen. It
     * makes setupPlayer use createDRMPlayer and makes buildMediaSource build a Widevine DASH
     * source.
     */
    private var mIsDRM : Boolean = false
    /**
     * License server URL, taken from the first stream element when mIsDRM is true; an empty string
     * is passed to the DRM callback when it is null.
     */
    private var mDrmUrl : String? = null
    /**
     * WebVTT subtitle URL matching the configured auto subtitle language, or null; it is only
     * merged into the DRM DASH source.
     */
    private var mSubtitleUrl: String? = null

    /**
     * mShouldPlayWhenReady, mCurrentWindow and mPlayBackPosition carry playback state across
     * player rebuilds: releasePlayer saves them and setupPlayer applies them to the new player
     * before prepare.
     */
    private var mShouldPlayWhenReady = true
    private var mCurrentWindow = 0
    private var mPlayBackPosition: Long = 0
    /**
     * Runnable created once by startProgressUpdate; it reports progress and posts itself again
     * UPDATE_INTERVAL later.
     */
    private var mProgressUpdater : Runnable? = null
    private var mMonoLogTracker : Runnable? = null
    /**
     * mProductId and mEpisodeId identify what is playing for progress reports and tracking.
     * mEpisodeId 0 means no episode, and it changes when a next or selected episode starts.
     */
    private var mProductId = 0
    private var mEpisodeId = 0
    private var mPlayingTitle : String? = null
    /**
     * Counts source-error retries for the life of the activity; the retry path is in the error
     * listener in setupPlayer.
     */
    private var mSourceErrorCount = 0
    /**
     * Last reported position in whole seconds; updateWatchProgress only sends a strictly greater
     * one. It is reset to Long.MIN_VALUE whenever a player is set up or a new episode starts, so
     * the first report after that always goes out.
     */
    private var mLastUpdatedpos : Long = Long.MIN_VALUE
    /**
     * True while the recommend screen is up. It blocks seek and media keys and makes resetPlayer
     * build the trailer, and it is cleared when the main player reaches STATE_READY.
     */
    private var isRecommendMode = false
    /**
     * Guards loadFirstItemBannerOnce, so the first related item's banner is set at most once per
     * activity.
     */
    var isLoadFirstItem = false
    /**
     * Main-thread handler shared by the progress updater, the skippable watch, the log tracker,
     * the watch-next update and the skip-button hide timers; onStop removes everything queued on
     * it.
     */
    private var mHandler = Handler()

    private var mMode : TVPlayerActivityMode = TVPlayerActivityMode.MovieMode
    /**
     * mNoInternetShowCount caps the offline toast at MAX_SHOW_NO_INTERNET; mCurrentTimeoutCount
     * counts failed connectivity checks since the last toast.
     */
    private var mNoInternetShowCount = 0
    private var mCurrentTimeoutCount = 0
    private var mInternetDisposable : Disposable? = null
    /**
     * Position in ms from getNextEpisodePosMs, computed for the current episode; it holds
     * Long.MAX_VALUE until the first setupPlayer.
     */
    private var mNextEpisodePosMs : Long = Long.MAX_VALUE
    /**
     * While true, up, down and center key presses do not open the controller in onKeyUp.
     */
    private var isShowingNextEpisodeUI = false



    /**
     * Runnable that calls checkSkippable and posts itself again every skippableWatchInterval while
     * the activity is resumed.
     */
    private var mSkippableWatchRunnable : Runnable? = null

    internal var mEntranceTransitionState  = true
    /**
     * The current episode's skippable ranges from stream meta. parseSkippable splits them by type
     * into intro, recap and end, which is the credit range.
     */
    private var mSkippable : List<StreamSkippable>? = null
    private var mSkipCredit : StreamSkippable? = null
    private var mSkipIntro : StreamSkippable? = null
    private var mSkipRecap : StreamSkippable? = null


    /**
     * These flags limit each skip prompt to one showing per player setup; clearSkippable resets
     * them at the start of setupPlayer.
     */
    private var isAlreadyShowSkipIntro : Boolean = false
    private var isAlreadyShowSkipRecap : Boolean = false
    private var isAlreadyShowSkipCredit : Boolean = false
    /**
     * Limits the rating banner to the first resume of this activity instance.
     */
    private var isAlreadyShowRating : Boolean = false

    /**
     * A toast needs more than this many failed connectivity checks, so the third failure since the
     * last toast triggers it.
     */
    private val TIMEOUT_TRESHOLD = 2

    private var MAX_SHOW_NO_INTERNET = 3
    /**
     * Period of the skippable watch (3,000 ms); the value below is how long a skip button stays
     * visible (20,000 ms).
     */
    private val skippableWatchInterval : Long = 3 * 1000
    private val hideSkipButtonDelay : Long = 20 * 1000

    /**
     * Duration in ms of each rating banner animation, both in and out.
     */
    private var ratingViewAnimateDuration : Long = 1000




    // endregion Variable
    // endregion Properties




    // region Main Route

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: setupUI binds the views before setupData loads the background image and
        // before setupVerticalGridView and restoreBanner touch the recommend views. The player
        // itself is built later, in onStart.
        super.onCreate(savedInstanceState)
        Timber.d("oncreate , saved instance state : "+savedInstanceState)
        setContentView(R.layout.activity_tv_player)
        setupUI()
        setupData(savedInstanceState)
        setupVerticalGridView()
        restoreBanner()

        // Built after the views exist, because it is handed the banner image view and the trailer
        // player view it switches between.
        mGlideBackgroundManager = GlideBackgroundRecommendManager(
            this,
            this,
            mBackgroundBannerImageView,
            mPlayerTrailerView)

        setEntranceTransitionState(mEntranceTransitionState)
        Timber.d("recommend Setting glide background")
    }

    override fun onStart() {
        super.onStart()
        // Calling showLoading and then finishLoading at once leaves the player view visible and
        // hides the progress bar and background image; loading feedback after that comes from the
        // player listener.
        showLoading()
        finishLoading()
        // The main player is created here and released in onStop, so returning from another
        // activity rebuilds it at the position releasePlayer saved.
        setupPlayer()
        mPlayerTrailer?.play()
        // Schedules the first periodic report UPDATE_INTERVAL from now; the runnable then reposts
        // itself until onStop clears mHandler.
        startProgressUpdate()

    }

    override fun onResume() {
        super.onResume()

        hideSystemUI()
        startSkippableWatch()
        observeInternet()
        showRatingViewDelayedOnce()

        // Focuses the time bar, whose key increment is 10,000 ms, now and once more 200 ms later.
        mDefaultTimeBar?.requestFocus()
        Handler().postDelayed( { mDefaultTimeBar?.requestFocus() } ,200)

        // Adds or updates the title in the platform's watch-next row after 120,000 ms on screen.
        // Because it is posted on mHandler, leaving before then cancels it in onStop.
        mHandler.postDelayed({ updateWatchNext() }, 120000)
        // Logs the watched and audio-chosen tracker events once, 10 seconds after each resume,
        // unless the activity pauses before then.
        startLogTracker()


    }

    override fun onPause() {
        super.onPause()
        // Stops the periodic work started in onResume. The position is reported here while mPlayer
        // still exists, since onStop releases it.
        stopSkippableWatch()
        stopObserveInternet()
        updateWatchProgress()
        stopLogTracker()
        // Tells the API the player has closed; both callbacks are empty, so the outcome is
        // ignored.
        MonoMaxAPI.closedPlayer(this, { }, { })



    }

    override fun onStop() {
        try {
            // Clears every runnable and message on mHandler, including the progress updater, the
            // skip-button hide timers and a pending watch-next update.
            Timber.d("Remove mHandler callback and message")
            mHandler.removeCallbacksAndMessages(null)
        } catch (e : Exception) {
            Timber.e("Error while remove all handler")
        }

        // Runs before releasePlayer because it reads the live player's position and duration;
        // after release, mPlayer is null and isNearlyFinished would see 0 over 1.
        removeFromWatchNextIfNeeded()
        releasePlayer()
        // Only pauses the trailer; it is released in onDestroy or when a new trailer starts.
        mPlayerTrailer?.pause()
        stopProgressUpdate()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mGlideBackgroundManager?.cancelEveryting()
        mGlideBackgroundManager = null
        releasePlayerTrailer()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        Timber.d("On save instance state ")
        Toast.makeText(this,"On save instance state",Toast.LENGTH_SHORT).show()
        // Only position, product id and episode id are saved; setupData and onRestoreInstanceState
        // read them back with a default of 0.
        outState.putLong(kPlaybackposition,mPlayBackPosition)
        outState.putInt(kProductId,mProductId)
        outState.putInt(kEpisodeId,mEpisodeId)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        Timber.d("on restore instance state ")
        Toast.makeText(this,"On load instance state",Toast.LENGTH_SHORT).show()
        // onRestoreInstanceState runs after onStart, so these values only take effect at the next
        // setupPlayer; setupData has already read the same keys from the bundle passed to
        // onCreate.
        mPlayBackPosition = savedInstanceState.getLong(kPlaybackposition)
        mProductId = savedInstanceState.getInt(kProductId)
        mEpisodeId = savedInstanceState.getInt(kEpisodeId)
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun observeInternet() {

        // Checks reachability by opening a socket to the configured host every 60,000 ms with a
        // 10,000 ms timeout, subscribed on the io scheduler and observed on the main thread.
        val strategy = SocketInternetObservingStrategy()

        val internetObservingSettings: InternetObservingSettings = InternetObservingSettings.builder()
            .host("https://www.video-service.example")
            .interval(60000)
            .timeout(10000)
            .strategy(strategy)
            .build()


        mInternetDisposable = ReactiveNetwork.observeInternetConnectivity(internetObservingSettings)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isConnectedToInternet: Boolean ->
                if (isConnectedToInternet) {
                    Timber.d("Internet is good")
                } else {
                    Timber.d("Internet is gone")
                    // Worked case: starting from 0, the third failed check raises the count to 3,
                    // which exceeds TIMEOUT_TRESHOLD (2) and shows the toast. A successful check
                    // leaves the count unchanged.
                    mCurrentTimeoutCount++

                    if (mCurrentTimeoutCount > TIMEOUT_TRESHOLD) {
                        // After the toast has been shown MAX_SHOW_NO_INTERNET (3) times, failures
                        // keep raising mCurrentTimeoutCount but nothing more is shown.
                        if (mNoInternetShowCount < MAX_SHOW_NO_INTERNET) {
                            mNoInternetShowCount++
                            runOnUiThread {
                                Toast.makeText(this, getString(R.string.no_internet_notification), Toast.LENGTH_LONG).show()
                            }

                            mCurrentTimeoutCount = 0
                        }
                    }
                }
            }

    }

    private fun stopObserveInternet() {
        // The subscription is disposed on pause, and a new one is made on each resume.
        mInternetDisposable?.let {safelyDispose(it)}

    }

    /**
     * Disposes each disposable that is non-null and not yet disposed; nulls and already disposed
     * ones are skipped.
     */
    private fun safelyDispose(vararg disposables: Disposable?) {
        for (subscription in disposables) {
            if (subscription != null && !subscription.isDisposed) {
                subscription.dispose()
            }
        }
    }


    // endregion Main Route



    private fun setupUI() {
        // Only binds views from the activity layout; the controller's buttons live inside the
        // PlayerView and are bound later, in setupCustomPlayerButton.
        mPlayerView = findViewById(R.id.tv_player_player_view)
        mProgressBar = findViewById(R.id.tv_player_progress_bar)
        mBackgroundImageView = findViewById(R.id.tv_player_background_image_view)
        mLowerThirdLayout = findViewById(R.id.lower_third_layout)
        mLowerThirdLeftBar = findViewById(R.id.lower_third_left_bar)
        mLowerThirdTextView = findViewById(R.id.lower_third_text_view)
        mDebugTextView = findViewById(R.id.tv_player_debug_text_view)

        mDebugTextView.setOnClickListener({ mDebugTextView.visibility = View.GONE })
        mDebugTextView.text = "test"


        // Recommend
        mRecommendView = findViewById(R.id.tv_player_recommend_view)
        mRecommendLayout = findViewById(R.id.tv_player_recommend_layout)
        mVerticalGridView = findViewById(R.id.tv_recommend_vertical_grid_view)
        mBackgroundBannerImageView = findViewById(R.id.tv_recommend_main_banner)
        mPlayerTrailerView = findViewById(R.id.tv_recommend_trailer_player_view)

    }

    private fun setupData(savedInstanceState: Bundle?) {
        try {
            // A missing cache entry leaves mProductElement null. updateWatchNext and
            // removeFromWatchNext then return early, and the rating banner shows the general
            // rating.
            mProductElement = ProductElementCache.productElement
        } catch (e : Exception) {
            // there is no cached product element
            mProductElement = null
        }

        mStreamDataJsonString = ProductElementCache.streamDataString
        // Without stream data the method returns here, before mode, ids, position, background and
        // episode list are read. They keep their defaults (movie mode, ids and position 0), and
        // getStreamUri later returns Uri.EMPTY.
        if (mStreamDataJsonString == null || mStreamDataJsonString!!.isEmpty()) {
            Log.wtf(TAG,"Can't get stream response from intent , is null or empty.")
            return
        }
        mStreamData = Gson().fromJson<StreamData>(
            mStreamDataJsonString!!,
            StreamData::class.java
        )



        // Stream meta is optional: a parse failure only shows a toast, and parseSkippable then
        // finds no skippable ranges.
        val streamMetaString = ProductElementCache.streamMetaString
        if (streamMetaString != null) {
            try {
                mStreamMeta = Gson().fromJson<StreamMeta>(
                    streamMetaString,
                    StreamMeta::class.java
                )
            } catch (e : Exception){
                mStreamMeta = null
                Timber.d("Failed to parse stream meta : "+e)
            }

            if (mStreamMeta == null) {
                // show error
                Toast.makeText(
                    this,
                    R.string.mb_player_no_stream_to_play,
                    Toast.LENGTH_SHORT
                ).show()
            }

        }

        // Kotlin's nullable String.equals treats a missing extra as not equal to kMovieMode, so
        // with no extra the mode is SerieMode.
        mMode = if (intent.getStringExtra(kMode).equals(kMovieMode,ignoreCase = true)) {
            TVPlayerActivityMode.MovieMode
        } else {
            TVPlayerActivityMode.SerieMode
        }

        // A saved bundle wins over the intent, so after recreation playback uses the saved
        // position and episode rather than the ones the activity was started with.
        if(savedInstanceState != null) {
            mPlayBackPosition = savedInstanceState.getLong(kPlaybackposition,0)
            mProductId = savedInstanceState.getInt(kProductId,0)
            mEpisodeId = savedInstanceState.getInt(kEpisodeId,0)

        } else {
            mPlayBackPosition = intent.getLongExtra(kPlaybackposition,0)
            mProductId = intent.getIntExtra(kProductId,0)
            mEpisodeId = intent.getIntExtra(kEpisodeId,0)
        }

        Timber.d("playback position : "+mPlayBackPosition)

        var bgString : String? = intent.getStringExtra(kBackGroundUrl)
        if (bgString != null && bgString!!.length >= 0){
            Glide.with(this).load(bgString).into(mBackgroundImageView)
        }

        mPlayingTitle = mProductElement?.title


        // Both sources hold a JSON array of EpisodeElement; with neither, mEpisodeElementList
        // stays null and the episode button is hidden.
        var episodeListJsonString : String? = intent.getStringExtra(kEpisodeElementListJsonString) ?: episodeElementListJsonString
        if (episodeListJsonString != null){
            var list : Array<EpisodeElement> = Gson().fromJson(episodeListJsonString,Array<EpisodeElement>::class.java)
            mEpisodeElementList = list.asList()
        }

        if (mEpisodeElementList == null) {
            mEpisodeSelectButton?.visibility = View.GONE
        } else {
            mEpisodeSelectButton?.visibility = View.VISIBLE
        }


    }

    private fun getStreamUri(): Uri {
        // Uri.EMPTY means there is nothing to play; setupPlayer then shows an error toast and
        // builds no player.
        if (mStreamData == null){
            Timber.e("Error stream is null")
            return Uri.EMPTY
        }

        // Skippable ranges are parsed again on each stream lookup, so they follow mStreamData and
        // mEpisodeId after an episode switch.
        parseSkippable()

        var protocolGroup: StreamLanguageGroup? = null
        var elements : List<StreamElement>? = null

        // Also sets mIsDRM as a side effect; the DRM URL lookup below and buildMediaSource depend
        // on it.
        protocolGroup = determineStreamProtocolGroup(mStreamData)
        elements = protocolGroup?.th

        var soundTrackElements = protocolGroup?.soundtrack
        var autoElements = protocolGroup?.auto

        // detect auto
        mIsAuto = false
        // Choice order: the auto list wins when it is non-empty and Widevine is available.
        // Otherwise th is kept only when it is non-empty and the current language equals
        // Language.thai, and in every other case the soundtrack list replaces it if it has
        // entries. Example: English language, th and soundtrack filled, no auto → soundtrack.
        if (autoElements != null && autoElements.isNotEmpty() && Utils.isWideVineDRMAvailable()) {
            mIsAuto = true
            elements = autoElements
            Timber.d("Using Auto Stream")
        } else if (elements == null || elements.isEmpty() || !Config.getInstance(this).currentLanguage.equals(Language.thai,false)) {
            if (soundTrackElements != null && soundTrackElements.isNotEmpty()) {
                elements = soundTrackElements
            }
        }



        // Only the first element of the chosen list is played; its link, DRM URL, audios and
        // subtitles all come from it.
        if (elements != null && elements.isNotEmpty()) {
            // If DRM , Need to found drm url in the stream element

            if (mIsDRM) {
                mDrmUrl = elements[0].drm_url
            }

            Timber.d("Loading stream url : " + elements[0].link)

            // load subtitle

            mSubtitleUrl = null
            if (elements.isNotEmpty()) {
                parseSubtitle(elements[0])
            }


            return Uri.parse(elements[0].link)
        } else {
            return Uri.EMPTY
        }


    }



    private fun parseSubtitle(streamElement: StreamElement) {

        // Clears the previous element's values first, so a list without subtitles, or without a
        // matching language, leaves mSubtitleUrl null.
        mSubtitleUrl = null
        mAutoAudioList = null
        mAutoSubtitleList = null

        Timber.d("Parsing subtitle")

        Timber.d("stream elment : "+streamElement)
        mAutoAudioList = streamElement.audios // Get audio list
        Timber.d("mAutoAudioList : "+mAutoAudioList)
        mAutoSubtitleList = streamElement.subtitles
        var subtitleList = streamElement.subtitles
        if (subtitleList == null || subtitleList.isEmpty()){
            Timber.d("no subtitle")
            mSubtitleUrl = null
            return
        }

        // Configured subtitle language; when it is null or empty no subtitle is attached, even if
        // the stream offers some.
        var needLanguage = Config.getInstanceRef().autoSubtitle

        if (needLanguage == null || needLanguage.isEmpty()) {
            Timber.d("No subtitle need,returning")
            mSubtitleUrl = null
            return
        }

        // The first subtitle whose language matches ignoring case wins, so a setting and an entry
        // that differ only in letter case still match.
        for (subtitle in subtitleList) {
            if (subtitle.language.equals(needLanguage,ignoreCase = true)){
                mSubtitleUrl = subtitle.url
                Timber.d("subtitle found : "+mSubtitleUrl)
                return
            }

        }

        mSubtitleUrl = null
        Timber.d("subtitle not found")

    }


    private fun determineStreamProtocolGroup(streamData: StreamData?): StreamLanguageGroup? {
        // Always starts with mIsDRM false, so only a DASH return below turns it on.
        mIsDRM = false                  //Clear mIsDRM flag

        if (streamData == null) {
            return null
        }

        var isHph07Device = false
        // Devices whose user agent contains either listed marker only get DASH through the next
        // branch, which needs a non-empty DASH auto list; the general DASH branch is skipped for
        // them.
        if (Config.getInstanceRef().userAgent.contains("hph07", ignoreCase = true) || Config.getInstanceRef().userAgent.contains("hch03", ignoreCase = true)) {
            mIsDRM = false
            isHph07Device = true
        }

        if (streamData.dash != null && streamData!!.dash!!.auto != null && streamData!!.dash!!.auto!!.isNotEmpty() && isHph07Device) {
            mIsDRM = true
            if (Config.getInstanceRef().isAdminTestMode) {
                Toast.makeText(this,"HPH07 DASH , DRM is :" + mIsDRM , Toast.LENGTH_SHORT).show()
            }
            return streamData.dash
        }

        // General case: a DASH group with at least one non-empty list is used when Widevine is
        // available. Otherwise the HLS group is tried with the same non-empty check, and null is
        // returned when neither qualifies. Example: no Widevine, DASH and HLS both filled → HLS
        // with mIsDRM false.
        if (streamData.dash != null) {
            if (!(streamData.dash!!.th.isNullOrEmpty() && streamData.dash!!.soundtrack.isNullOrEmpty() && streamData.dash!!.auto.isNullOrEmpty())) {
                if (Utils.isWideVineDRMAvailable() && !isHph07Device) {
                    mIsDRM = true //Set mIsDRM = true, if WideVine is supported and we are in dash mode
                    Timber.i("Using Dash Stream : " + streamData.dash)
                    return streamData.dash
                }
            }
        }

        if (streamData.hls != null) {
            if (!(streamData.hls!!.th.isNullOrEmpty() && streamData.hls!!.soundtrack.isNullOrEmpty() && streamData.hls!!.auto.isNullOrEmpty())) {
                Timber.i("Using hls stream : " + streamData.hls)
                return streamData.hls
            }
        }

        Timber.e("Stream not available")
        return null
    }


    private fun createDRMPlayer(trackSelector: DefaultTrackSelector?): SimpleExoPlayer {

        // Same settings as the non-DRM builder in setupPlayer, except that a null selector falls
        // back to a new DefaultTrackSelector; DRM itself is set up on the media source in
        // buildMediaSource.
        val player = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector ?: DefaultTrackSelector(this))
            .setSeekBackIncrementMs(10000)
            .setSeekForwardIncrementMs(10000)
            .build()

        return player

    }


    private fun setupPlayer() {

        // Runs on every build and rebuild. It resets the one-time skip prompt flags, resolves the
        // stream, builds the selector and player, restores the saved position, attaches listeners
        // and reports progress once.
        clearSkippable()

        val uri = getStreamUri()
        // On Uri.EMPTY no player is created, so mPlayer stays null and later ?. calls on it do
        // nothing until another stream is set up.
        if (uri == Uri.EMPTY) {
            // show error
            runOnUiThread { Toast.makeText(this, R.string.tv_player_error_cannot_play_this, Toast.LENGTH_LONG).show() }
            return
        }

        // a factory to create an AdaptiveVideoTrackSelection
        val trackSelectionFactory = AdaptiveTrackSelection.Factory()

        val trackSelectorParameterBuilder = DefaultTrackSelector.ParametersBuilder()

        // clamp resolution
        val maxResolutionHeight = Config.getInstance(this).playbackMaxHeight
        Timber.i("limiting video height to : " + maxResolutionHeight)

        // For auto streams the preferred audio language from settings steers track selection;
        // otherwise only the height cap is set.
        if (this.mIsAuto) {

            // get default language
            var defaultAudioLanguage = Config.getInstanceRef().autoAudio
            Timber.d("Auto Audio : "+defaultAudioLanguage)

            this.mTrackSelectorParameters = trackSelectorParameterBuilder.setMaxVideoSize(Int.MAX_VALUE,maxResolutionHeight)
                .setPreferredAudioLanguage(defaultAudioLanguage)
                .build()
        } else {
            this.mTrackSelectorParameters = trackSelectorParameterBuilder
                .setMaxVideoSize(Int.MAX_VALUE,maxResolutionHeight)
                .build()
        }


        this.mTrackSelector = DefaultTrackSelector(this, trackSelectionFactory)
        this.mTrackSelector!!.setParameters(mTrackSelectorParameters!!)

        // Both branches set 10,000 ms seek increments; they differ only in how the selector is
        // passed.
        if (this.mIsDRM) {
            this.mPlayer = createDRMPlayer(this.mTrackSelector)
        } else {
            // create simple player
            this.mPlayer = SimpleExoPlayer.Builder(this).setTrackSelector(this.mTrackSelector!!).setSeekForwardIncrementMs(10000).setSeekBackIncrementMs(10000).build()
        }

        mPlayerView.setPlayer(mPlayer)
        mPlayerView.setControllerShowTimeoutMs(CONTROLLER_HIDE_IN_MS)

        // build media source

        val mediaSource = buildMediaSource(uri)
        // Seeks before prepare, and prepare's resetPosition is false, so the new player starts at
        // the position saved by releasePlayer or given by the intent or saved state.
        mPlayer?.setPlayWhenReady(mShouldPlayWhenReady)
        Timber.d("seeking to position : "+mPlayBackPosition)
        mPlayer?.seekTo(mCurrentWindow,mPlayBackPosition)
        mPlayer?.prepare(mediaSource, false, false)
        // Computed after mStreamData and mEpisodeId are final for this build;
        // setupCustomPlayerButton reads mNextEpisodeElement for the next-episode button, so it
        // must be set first.
        mNextEpisodeElement = getNextEpisode()
        mNextEpisodePosMs = getNextEpisodePosMs()
        setupCustomPlayerButton()

        mPlayer?.addListener(object : Player.Listener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Buffering shows the shared loading view; idle, ready and ended all hide it.
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        // hide loading indicate

                        ViewUtil.hideLoadingProgressViewForActivity(this@TVPlayerActivity)

                    }
                    Player.STATE_BUFFERING -> {
                        // show loading indicate
                        ViewUtil.showLoadingProgressViewForActivity(this@TVPlayerActivity)
                    }
                    Player.STATE_READY -> {

                        ViewUtil.hideLoadingProgressViewForActivity(this@TVPlayerActivity)

                        // A stream becoming ready while the recommend screen is up closes that
                        // screen.
                        if (isRecommendMode) {
                            hideRecommendView()
                        }

                    }
                    Player.STATE_ENDED -> {

                        // hide loading indicate

                        ViewUtil.hideLoadingProgressViewForActivity(this@TVPlayerActivity)

                        // Movies always go to the recommend screen after 1,500 ms. Series play the
                        // next episode at once when there is one and otherwise do the same as
                        // movies. The delay is posted on a separate Handler, so onStop does not
                        // cancel it.
                        if (mProductElement?.kind == "movie") {
                            Handler().postDelayed( {
                                isRecommendMode = true
                                mPlayerView?.hideController()
                                showRecommendView()
                            }, 1500)
                        } else {
                            if (getNextEpisode() != null) {
                                playNextEpisode()
                            } else {
                                Handler().postDelayed( {
                                    isRecommendMode = true
                                    mPlayerView?.hideController()
                                    showRecommendView()
                                }, 1500)

                            }

                        }




                    }

                }
            }


            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                if (isPlaying) {
                    mPlayImageView?.visibility = View.GONE
                    mPauseImageView?.visibility = View.VISIBLE

                } else {
                    mPlayImageView?.visibility = View.VISIBLE
                    mPauseImageView?.visibility = View.GONE

                }
            }

            override fun onPlayerError(error: PlaybackException) {


                runOnUiThread {
                    Toast.makeText(this@TVPlayerActivity, error.localizedMessage, Toast.LENGTH_LONG).show()

                    Timber.e(error.localizedMessage)


                    val errors = StringWriter()
                    error.printStackTrace(PrintWriter(errors))

                    val stringStack:String = errors.toString()

                    if (Config.getInstanceRef().isAdminTestMode) {
                        mDebugTextView.text = Config.getInstance(this@TVPlayerActivity).userAgent + "\n" + stringStack
                        mDebugTextView.visibility = View.VISIBLE
                        mDebugTextView.movementMethod = ScrollingMovementMethod()
                        mDebugTextView.requestFocus()
                    }

                }


                // Logs the position in whole seconds with integer division: 125,400 ms gives 125,
                // and with no player 1 / 1000 gives 0. The message is followed by the user agent.
                MonoTracker.log(this@TVPlayerActivity,MonoTrackerCategory.PlaybackError,MonoTrackerAction.Error ,mProductId.toString(),
                    MonoTracker.jsonStringForPlaybackErrorEvent(mProductId,mEpisodeId,((mPlayer?.currentPosition ?: 1) / 1000).toInt(),(error.localizedMessage?:"")+Config.getInstanceRef().userAgent))


                Timber.d("OnPlayer error : " + error + " , type : " + error.errorCodeName)

                // Only source errors take the skip-ahead retry path below; every other
                // error is passed to the default listener handling.
                if (error is ExoPlaybackException && error.type == ExoPlaybackException.TYPE_SOURCE) {
                    // The count goes up once per retry and is never reset here, so the message
                    // appears on the 17th source error, after 16 retries (16 × 5 s = 80 s
                    // skipped at most).
                    if (mSourceErrorCount > 15) {
                        Timber.d("Maximum error reached, showing error message")
                        if (!isFinishing) {
                            val weakThis = this@TVPlayerActivity
                            runOnUiThread {
                                Toast.makeText(
                                    weakThis,
                                    R.string.playback_error_source_missing,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                    } else {
                        // Duration is read before release because releasePlayer nulls mPlayer.
                        // releasePlayer also stores the current position, 5,000 ms is added to it,
                        // and each retry restarts 5 seconds further on.
                        var maxDuration = (mPlayer?.contentDuration ?: 0)
                        Timber.d("source error ,skipping 10 seconds , error count : " + mSourceErrorCount)
                        Timber.d("content duration before release : " + (mPlayer?.contentDuration ?: 0))
                        releasePlayer()
                        mPlayBackPosition += 5000

                        Timber.d("Skipping to : " + mPlayBackPosition + ", setup new player")

                        setupPlayer()
                        mSourceErrorCount++
                        Timber.d("Checking if exceed duration , playback position : " + mPlayBackPosition + " , duration : " + maxDuration)

                        // Example: duration 2,700,000 ms and a saved position of 2,696,000 become
                        // 2,701,000 after the skip, which passes the check and jumps to the next
                        // episode if one exists.
                        if (mPlayBackPosition >= maxDuration && getNextEpisode() != null) {
                            playNextEpisode()
                        }

                    }
                } else {
                    Timber.d("Else error , call super")
                    super.onPlayerError(error)
                }


            }


        })


        // Makes the report below go out even when the position is lower than the last one sent,
        // for example after a restart from 0.
        mLastUpdatedpos = Long.MIN_VALUE
        try {
            Timber.d("Update watch progress once")
            updateWatchProgress()
        } catch (e : Exception) {
            Timber.d("Error while trying to update watch progress once")
        }

        // Applies the stored playback speed to the new player, since the speed set on a released
        // player is not carried to the new one.
        updatePlaybackSpeed()

        // When the controller shows, the rating banner is hidden if it is up and, below API 30,
        // subtitles move above the controls; when it hides, they move down again. Exceptions
        // thrown in this listener are swallowed.
        mPlayerView.setControllerVisibilityListener { visibility -> try {    if (visibility == View.VISIBLE) {
            if (mLowerThirdLayout.visibility == View.VISIBLE) {
                hideRatingView()
            }
        }

            if (visibility == View.VISIBLE) {
                Timber.d("controller visible")
                setSubtitlePositionHigh()
            } else if (visibility == View.GONE) {
                Timber.d("controller not visible")
                setSubtitlePositionLow()
            }
        } catch (e : Exception) {
            null
        }
        }
    }

    fun resetPlayer() {
        // Always releases the main player first, saving its state; in recommend mode it starts a
        // new trailer instead of the main stream.
        releasePlayer()
        if (isRecommendMode) {
            isTrailerPlaying = false
            setupPlayerTrailer()
        } else {
            setupPlayer()
        }
    }


    private fun buildMediaSource(uri: Uri): MediaSource {

        // Both branches fetch over HTTP or HTTPS with the configured user agent.
        val userAgent = Config.getInstance(this).userAgent

        // DefaultDataSourcefactory supports both http and https uri protocols
        // required to stream videos that are not part of the app's assets
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)

        return if (this.mIsDRM) {

            // Widevine licences are requested from mDrmUrl through HttpMediaDrmCallback, and the
            // session manager is given to the DASH factory so that encrypted segments can be
            // decrypted.
            val httpMediaDrmCallBack =
                HttpMediaDrmCallback(
                    this.mDrmUrl ?: "",
                    DefaultHttpDataSource.Factory()
                )

            val drmSessionManager =
                    DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                        .build(httpMediaDrmCallBack)

            val videoSource = DashMediaSource.Factory(
                DefaultDashChunkSource.Factory(dataSourceFactory),
                dataSourceFactory
            ).setDrmSessionManagerProvider { drmSessionManager }
                .createMediaSource(MediaItem.fromUri(uri))

            // A WebVTT subtitle, when one was found, plays as a separate single-sample source
            // merged with the video; the default flag lets it be selected without user action.
            if (!mSubtitleUrl.isNullOrEmpty()) {

                val subtitle = MediaItem.SubtitleConfiguration.Builder(Uri.parse(mSubtitleUrl))
                    .setMimeType(MimeTypes.TEXT_VTT)
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()

                val subtitleSource = SingleSampleMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(subtitle, C.TIME_UNSET)

                val mergedSource = MergingMediaSource(videoSource, subtitleSource)

                Timber.d("Returning merged Source")
                mergedSource

            } else {
                videoSource
            }


        } else {
            // mIsDRM is false only when the HLS group or no group was chosen, so an HLS source is
            // built here; mSubtitleUrl is not attached in this branch.
            HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        }
    }




    private fun startProgressUpdate() {
        // Created once and reused across start and stop cycles; because it both reports and
        // reposts itself, one post keeps it running every 3 minutes until removed.
        if (this.mProgressUpdater == null) {
            Timber.d("Creating progress updater runnable")
            this.mProgressUpdater = Runnable {
                this.updateWatchProgress()
                this.mHandler.postDelayed(this.mProgressUpdater!!, UPDATE_INTERVAL)
            }
        }
        Timber.d("Posting delay watch progress updater ")
        mHandler.postDelayed(this.mProgressUpdater!!, UPDATE_INTERVAL)
    }

    private fun stopProgressUpdate() {
        Timber.d("Stopping progress updater")
        // Removes pending posts of the updater; onStop has already cleared mHandler before calling
        // this.
        mHandler.removeCallbacks(this.mProgressUpdater!!)
    }

    private fun updateWatchProgress() {

        if (mPlayer == null)  return

        Timber.d("playback position : "+mPlayer?.currentPosition)
        // Position in whole seconds, truncated: 125,400 ms gives 125.
        val rid: Long = (mPlayer!!.currentPosition / 1000.0).toLong()

        Timber.d("Updating watch progress , product id  :" + mProductId + ", Episode id : " + mEpisodeId + ", pos : " + rid+"/"+0)


        // Only update when userwatched longer than last update
        if (!(rid > mLastUpdatedpos)) return

        mLastUpdatedpos = rid
        // The fifth argument is always 0 here, and both the success and failure callbacks only
        // log.
        MonoMaxAPI.updateWatchProgress(this, mProductId, mEpisodeId, rid.toInt(), 0 , { onUpdateWatchProgressSuccess() }, { onUpdateWatchProgressFailed(it) })



    }

    fun onUpdateWatchProgressSuccess() {
        Timber.d("watch progress updated , success")
    }

    fun onUpdateWatchProgressFailed(message : String?) {
        Timber.d("watch progress updated , failed : " + message)
    }

    private fun getEpisodeIndex(): Int {
        // Index of mEpisodeId in mProductElement.episodes, and 0 when no episode id is set. With
        // ids [11, 12, 13] and id 13 it returns 2, shown as "EP.3". An id not in the list returns
        // the list size, which makes parseSkippable's lookup throw an exception that
        // parseSkippable catches.
        if (mEpisodeId == 0) return 0

        val epList = mProductElement?.episodes

        var currentIndex = 0

        if (epList != null) {
            for (ep in epList) {
                if (ep.id == null || ep.id != mEpisodeId) {
                    currentIndex++
                } else {

                    return currentIndex
                }
            }
        }

        return currentIndex
    }

    private fun getNextEpisode() : EpisodeElement? {
        Timber.d("Getting next episode ")
        // Returns the element right after the one with mEpisodeId in mEpisodeElementList. With ids
        // [11, 12, 13], id 12 gives 13, id 13 gives null, and an unknown id also gives null.
        val epList = mEpisodeElementList
        if (epList == null || epList.isEmpty()) {
            Timber.d("Error , episode list is null")
            return null
        }

        var current : EpisodeElement? = null
        var found = false
        if (epList != null) {
            for (ep : EpisodeElement in epList) {
                if (found) {
                    current = ep
                    break
                }

                if (ep.id == null || ep.id != mEpisodeId) {
                    continue
                } else {
                    found = true
                }

            }
        }

        if (current == null) {
            Timber.d("At the end , not found next episode yet ")
            return null
        } else {
            return current
        }
    }


    private fun playNextEpisode() {

        if (mEpisodeElementList == null) {
            Timber.d("Can't play episode, episode list is null")
            return
        }
        Timber.d("Playing next episode")


        // Switches id and streams to mNextEpisodeElement, which setupPlayer computed for the
        // previous stream. releasePlayer inside resetPlayer saves the seek to 0, so the new
        // episode starts from the beginning.
        mEpisodeId = mNextEpisodeElement?.id!!
        mStreamData = mNextEpisodeElement?.streams

        mPlayer?.seekTo(0)
        mLastUpdatedpos = Long.MIN_VALUE
        resetPlayer()


    }

    private fun findCurrentEpisode() : EpisodeElement? {
        // Returns null when no episode id is set, when the list is null or empty, or when the id
        // is absent from the list.
        if (mEpisodeId == 0 ) return null

        val epList = mEpisodeElementList
        if (epList == null || epList.isEmpty()) {
            return null
        }


        for (ep in epList) {

            if (ep.id == null || ep.id != mEpisodeId) {
                continue
            } else {
                return ep
            }
        }

        return null
    }




    private fun getNextEpisodePosMs() : Long {
        var currentEp = findCurrentEpisode()
        var duration = currentEp?.duration
        if (duration != null) {
            // Duration is taken as minutes: 45 becomes 2,700,000 ms, and subtracting 30,000 gives
            // 2,670,000. Without a current episode or a duration the method returns 0.
            var mDuration = (duration * 60 * 1000).toLong()

            Timber.d("Episode duration ms  : " + mDuration)
            mDuration -= AUTO_PLAY_NEXT_EPISODE_WHEN_TIME_LEFT_MS

            Timber.d("Showing next episode at pos_ms : " + mDuration)
            return mDuration
        }
        return 0
    }


    private fun onLanguageSelectButtonPressed() {

        // Non-auto streams open the language selector with the whole stream data as JSON. Auto
        // streams open the audio and subtitle selector under request code 91000, handing it the
        // lists through static fields.
        if (!this.mIsAuto) {
            val intent = Intent(this, TVPlayerLanguageSelectorActivity::class.java)

            if (mStreamData != null) {
                var streamDataJsonString = Gson().toJson(mStreamData)
                intent.putExtra(TVPlayerLanguageSelectorActivity.kStreamDataJsonString, streamDataJsonString)
            }

            startActivityForResult(intent, TVPlayerLanguageSelectorActivity.REQUEST_CODE)
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        } else {
            val intent = Intent(this, TVPlayerAudioSubtitleSelectorActivity::class.java)
            TVPlayerAudioSubtitleSelectorActivity.autoSubtitleList = this.mAutoSubtitleList
            TVPlayerAudioSubtitleSelectorActivity.autoAudioList = this.mAutoAudioList
            startActivityForResult(intent, 91000)
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Dispatches by request code. Language, auto-selector and quality results rebuild the
        // player, episode results switch the episode and then rebuild, and speed results only
        // change the playback parameters.
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("On activity result code :  " + requestCode + " , result code : " + resultCode + " , data : " + data)
        if (requestCode == TVPlayerLanguageSelectorActivity.REQUEST_CODE) {
            // language request code ,do work and return
            Timber.d("Language select request code , return")

            // Only the soundtrack and Thai result codes rebuild the player; any other result code
            // from the language selector is ignored.
            if (resultCode == TVPlayerLanguageSelectorActivity.RESULT_NO_CHANGE) {
                Timber.d("No change , do nothing")
                return
            } else if (resultCode == TVPlayerLanguageSelectorActivity.RESULT_LANGUAGE_SOUNDTRACK || resultCode == TVPlayerLanguageSelectorActivity.RESULT_LANGUAGE_THAI) {
                Timber.d("Changing language")
                resetPlayer()
            }
            return

        }
        else if (requestCode == TVEpisodeSelectorActivity.REQUEST_CODE) {

            // episode select activity
            if (resultCode == 0) {
                // invalid
                Timber.d("result code is 0 , do nothing")
                return
            }

            // The episode selector returns the chosen episode id as its result code, so 0 is kept
            // for no choice.
            Timber.d("Result code from episode selector : " + resultCode)


            // result code = selected episode id

            mEpisodeId = resultCode

            // Loads the streams, title and resume position of the chosen episode; progress.second
            // is in seconds, so 754 becomes 754,000 ms. With no matching id, mStreamData keeps the
            // old stream while mEpisodeId changes.
            mEpisodeElementList?.let {
               for (ep in it){
                   if (ep.id == null||ep.id != mEpisodeId) continue

                   Timber.d("we found new selected episode")
                   // found episode
                   mStreamData = ep.streams
                   mPlayingTitle = ep.title
                   mPlayBackPosition = if (ep.progress != null) (ep.progress!!.second!! * 1000).toLong() else 0

               }
           }

            // A title extra from the selector overrides the episode's own title.
            if (data != null){
                mPlayingTitle = data.getStringExtra(TVEpisodeSelectorActivity.kPlayingTitle)
            }

            // Stream is updated
            // go to new

            mPlayer?.seekTo(mPlayBackPosition)
            // releasePlayer inside resetPlayer saves this seek, so the rebuilt player starts at
            // the chosen episode's progress.
            resetPlayer()
        } else if (requestCode == 776644 && resultCode == Activity.RESULT_OK) {
            // Got result from playback speed selector

            val playbackSpeedText = getString(R.string.exo_controls_playback_speed)
            // Formats the stored speed with two decimals in the default locale, so 1.5 shows as
            // "(1.50)".
            val speedString =   "(" + String.format("%.2f", Config.getInstanceRef().playbackSpeed) + ")"

            Toast.makeText(this, playbackSpeedText + speedString,Toast.LENGTH_SHORT).show()
            updatePlaybackSpeed()

        } else if (requestCode == 776645 && resultCode == Activity.RESULT_OK) {
            // Got result from quality selector


            // Show Notification playback quality
            var resString = ""
            var resID = "Auto"
            // Int.MAX_VALUE means no height cap and is shown with the auto label; any other cap is
            // shown as its number, such as 720.
            if (Config.getInstanceRef().playbackMaxHeight == Int.MAX_VALUE) {
                resID = getString(R.string.auto_resolution_select)
            } else {
                resID = Config.getInstanceRef().playbackMaxHeight.toString()

            }
            var selectQualityString = getString(R.string.select_playback_quality)
            resString = selectQualityString + ": "+ resID



            runOnUiThread {
                Toast.makeText(this, resString,Toast.LENGTH_SHORT).show()
            }

            // The new cap takes effect through a rebuild, because setupPlayer reads
            // playbackMaxHeight when it builds the selector parameters.
            updatePlaybackQuality()

        } else if ((requestCode == 91000) && resultCode == Activity.RESULT_OK) {
            // on auto language selector finished

            Timber.d("We got result from auto language selector")

            resetPlayer()


        }
    }


    private fun onEpisodeSelectButtonPressed() {

        Timber.d("episode list :  " + this.mEpisodeElementList)
        // Sends the product id, the current episode id and the episode list as JSON; the selector
        // answers with the chosen id as its result code.
        val intent = Intent(this, TVEpisodeSelectorActivity::class.java)


        intent.putExtra(TVEpisodeSelectorActivity.kProductId, mProductId)

        if (mEpisodeElementList != null) {
            var jsonString = Gson().toJson(mEpisodeElementList)
            intent.putExtra(TVEpisodeSelectorActivity.kEpisodeListJsonString, jsonString)
        }

        intent.putExtra(TVEpisodeSelectorActivity.kCurrentEpisodeId, mEpisodeId)

        this.startActivityForResult(intent, TVEpisodeSelectorActivity.REQUEST_CODE)
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

    }


    private fun setupCustomPlayerButton() {

        // Called from each setupPlayer, so views are looked up again and listeners replaced on
        // every rebuild; buttons missing from the controller layout stay null.
        mLeftHintTextView = mPlayerView.findViewById(R.id.tv_player_left_text_view)
        mRightHintTextView = mPlayerView.findViewById(R.id.tv_player_right_text_view)


        // Focus listeners only update the hint labels: playback buttons write to the left label
        // and option buttons to the right one.
        val playButton = mPlayerView.findViewById<ImageButton>(R.id.exo_play)
        playButton?.setOnFocusChangeListener { view, hasFocus -> if (hasFocus){
                var hint = getString(R.string.play)
                showHint(true,hint)
            }
        }

        var pauseButton = mPlayerView.findViewById<ImageButton>(R.id.exo_pause)
        pauseButton?.setOnFocusChangeListener { view, hasFocus -> if (hasFocus){
                var hint = getString(R.string.cast_pause)
                showHint(true,hint)
            }
        }

        mPlayImageView = mPlayerView.findViewById(R.id.tv_player_play_image_view)
        mPauseImageView = mPlayerView.findViewById(R.id.tv_player_pause_image_view)

        var rewindButton = mPlayerView.findViewById<ImageButton>(R.id.exo_rew)
        rewindButton?.setOnFocusChangeListener { view, hasFocus -> if (hasFocus){
            var hint = getString(R.string.cast_rewind_10)
            showHint(true,hint)
            }
        }

        var forwardButton = mPlayerView.findViewById<ImageButton>(R.id.exo_ffwd)
        forwardButton?.setOnFocusChangeListener { view, hasFocus -> if (hasFocus){
            var hint = getString(R.string.cast_forward_10)
            showHint(true,hint)
        }
        }


        mMovieTitleTextView = mPlayerView.findViewById(R.id.tv_player_title_text_view)
        mMovieTitleTextView?.text = mPlayingTitle

        mEpisodeTextView = mPlayerView.findViewById(R.id.tv_player_episode_text_view)

        if (mEpisodeElementList == null || mEpisodeElementList!!.isEmpty()){
            mEpisodeTextView?.text = ""
        } else {
            // Shows getEpisodeIndex + 1, so the first episode, or no episode id, shows "EP.1";
            // with no episode list the label is empty.
            mEpisodeTextView?.text = "EP." + (getEpisodeIndex()+1)
        }




        mLanguageSelectButton = mPlayerView.findViewById(R.id.tv_player_language_select_button)
        mLanguageSelectButton?.setOnClickListener { onLanguageSelectButtonPressed() }

        mLanguageSelectButton?.setOnFocusChangeListener { view, hasFocus -> if (hasFocus) {

            var hint = getString(R.string.change_language)
            showHint(false,hint)

        }
        }

        mEpisodeSelectButton = mPlayerView.findViewById(R.id.tv_player_episode_select_button)
        mEpisodeSelectButton?.setOnClickListener{ onEpisodeSelectButtonPressed() }
        mEpisodeSelectButton?.setOnFocusChangeListener { view, hasFocus -> if (hasFocus) {

            var hint = getString(R.string.tv_episode_select)
            showHint(false,hint)

        }
        }


        if (mEpisodeElementList == null) {
            mEpisodeSelectButton?.visibility = View.GONE
        } else {
            mEpisodeSelectButton?.visibility = View.VISIBLE
        }

        mSkipPrevButton = mPlayerView.findViewById(R.id.tv_player_restart_button)
        // Restart seeks the running player to 0 without rebuilding it.
        mSkipPrevButton?.setOnClickListener { mPlayer?.seekTo(0) }
        mSkipPrevButton?.setOnFocusChangeListener { view, hasFocus -> if (hasFocus) {

            var hint = getString(R.string.player_play_from_start)
            showHint(true,hint)

        }
        }

        mSkipNextButton = mPlayerView.findViewById(R.id.tv_player_next_episode_button)
        mSkipNextButton?.setOnClickListener { playNextEpisode()}
        mSkipNextButton?.setOnFocusChangeListener { view, hasFocus -> if (hasFocus) {

            var hint = getString(R.string.tv_player_play_next_episode)
            showHint(false,hint)

        }
        }

        // The next-episode button is visible only when setupPlayer found a following episode.
        if (mNextEpisodeElement == null) {
            mSkipNextButton?.visibility = View.GONE
        } else {
            mSkipNextButton?.visibility = View.VISIBLE
        }

        mSpeedSelectButton = mPlayerView.findViewById(R.id.tv_player_speed_select_button)
        mSpeedSelectButton?.setOnClickListener { showSpeedSelect() }
        mSpeedSelectButton?.setOnFocusChangeListener { view, hasFocus -> if (hasFocus) {

            var hint = getString(R.string.choose_playback_speed)
            showHint(false,hint)

        }
        }

        mQualitySelectButton = mPlayerView.findViewById(R.id.tv_player_quality_select_button)

        mQualitySelectButton?.setOnClickListener { showQualitySelect() }
        mQualitySelectButton?.setOnFocusChangeListener { view, hasFocus -> if (hasFocus) {

            var hint = getString(R.string.select_playback_quality)
            showHint(false,hint)

        }
        }

        // Skipper

        var notoSans = ResourcesCompat.getFont(this, R.font.notosans)
        // Skip buttons take their labels from the StreamSkippable text parsed for this stream and
        // start hidden; checkSkippable decides when they appear.
        mSkipIntroButton = mPlayerView.findViewById(R.id.tv_player_skip_intro_button)
        mSkipIntroButton?.typeface = notoSans
        mSkipIntroButton?.text = mSkipIntro?.text
        mSkipIntroButton?.setOnClickListener { onSkipIntroButtonPressed() }
        mSkipIntroButton?.visibility = View.GONE

        mSkipRecapButton = mPlayerView.findViewById(R.id.tv_player_skip_recap_button)
        mSkipRecapButton?.typeface = notoSans
        mSkipRecapButton?.text = mSkipRecap?.text
        mSkipRecapButton?.setOnClickListener { onSkipRecapButtonPressed() }
        mSkipRecapButton?.visibility = View.GONE

        mSkipCreditLayout = mPlayerView.findViewById(R.id.tv_player_skip_credit_layout)
        mSkipCreditLayout?.visibility = View.GONE


        mWatchCreditButton = mPlayerView.findViewById(R.id.tv_player_watch_credit_button)
        mWatchCreditButton?.typeface = notoSans
        mWatchCreditButton?.setOnClickListener { onWatchCreditButtonPressed() }

        mSkipCreditButton = mPlayerView.findViewById(R.id.tv_player_skip_credit_button)
        mSkipCreditButton?.text = mSkipCredit?.text
        mSkipCreditButton?.typeface = notoSans
        mSkipCreditButton?.setOnClickListener { onSkipCreditButtonPressed() }


        // Time bar
        mDefaultTimeBar = mPlayerView.findViewById<DefaultTimeBar>(R.id.exo_progress)
        // Time bar key steps and the left and right keys in onKeyDown both move 10,000 ms, the
        // same as the players' seek increments; the separate rewind and fast-forward buttons are
        // hidden.
        mDefaultTimeBar?.setKeyTimeIncrement(10000)
        mPlayerView.setShowFastForwardButton(false)
        mPlayerView.setShowRewindButton(false)

        // back button

        mBackButton = mPlayerView.findViewById(R.id.tv_player_back_button)
        mBackButton?.setOnClickListener { finish() }

        // Custom ui

        customizeSubtitleView()

    }

    private fun customizeSubtitleView() {
        var subtitleView = mPlayerView.getSubtitleView()

        // Below API 30 the subtitle view is placed by margins, which setSubtitlePositionLow and
        // setSubtitlePositionHigh change later. From API 30 on, a clear background and a fixed
        // bottom padding are used and its position is not changed afterwards.
        if (Build.VERSION.SDK_INT < 30 ) {


            // set default margin low
            var param = subtitleView?.layoutParams as ViewGroup.MarginLayoutParams
            param.setMargins(
                resources.getDimensionPixelSize(R.dimen.tv_24dp),
                resources.getDimensionPixelSize(R.dimen.tv_24dp),
                resources.getDimensionPixelSize(R.dimen.tv_24dp),
                resources.getDimensionPixelSize(R.dimen.tv_subtitle_low_padding)
            )
            subtitleView?.layoutParams = param


        } else {
            subtitleView?.setBackgroundColor(resources.getColor(R.color.clear))
            subtitleView?.setPadding(0,0,0,resources.getDimensionPixelSize(R.dimen.tv_subtitle_low_padding))
        }

        // Subtitle style comes from this preference file. Each stored value is a display label
        // mapped by the setValue helpers, with resource strings as defaults when a key is missing.
        val subtitleSettings = getSharedPreferences("SettingSubtitlle", MODE_PRIVATE)

        val textColorString = subtitleSettings.getString("text", getString(R.string.White))!!
        val textColorValue = setValueColor(textColorString)
        val bgColorString = subtitleSettings.getString("background", getString(R.string.None))!!
        val bgColorValue = setValueColor(bgColorString)
        val windowColorString = subtitleSettings.getString("window", getString(R.string.None))!!
        val windowColorValue = setValueColor(windowColorString)
        val textEdgeString = subtitleSettings.getString("text_edge_style", getString(R.string.Uniform))!!
        val textEdgeValue = setValueTextEdgeStyle(textEdgeString)

        val captionStyle = CaptionStyleCompat(textColorValue,bgColorValue,windowColorValue,textEdgeValue,Color.BLACK,null)
        subtitleView?.setStyle(captionStyle)

        if (subtitleView != null) {
            val textSizeString = subtitleSettings.getString("font_size", "100%")!!
            val textSizeValue = setValueFontSize(textSizeString);
            // The text size is a fraction of the view height: the "150%" label maps to 1.7, giving
            // 1.7 × 0.0533 ≈ 0.0906.
            subtitleView?.setFractionalTextSize(textSizeValue * 0.0533f)
        }

    }

    private fun setSubtitlePositionLow() {

        // Only acts below API 30; the bottom margin switches between the low and high padding
        // dimensions as the controller hides and shows.
        if (Build.VERSION.SDK_INT < 30 ) {

            val subtitleView  = mPlayerView.getSubtitleView()
            var param = subtitleView?.layoutParams as ViewGroup.MarginLayoutParams
            param.setMargins(
                resources.getDimensionPixelSize(R.dimen.tv_24dp),
                resources.getDimensionPixelSize(R.dimen.tv_24dp),
                resources.getDimensionPixelSize(R.dimen.tv_24dp),
                resources.getDimensionPixelSize(R.dimen.tv_subtitle_low_padding)
            )
            subtitleView?.layoutParams = param
            subtitleView?.requestLayout()

        }
    }

    private fun setSubtitlePositionHigh(){
        if (Build.VERSION.SDK_INT < 30) {

            val subtitleView = mPlayerView.getSubtitleView()
            var param = subtitleView?.layoutParams as ViewGroup.MarginLayoutParams
            param.setMargins(
                resources.getDimensionPixelSize(R.dimen.tv_24dp),
                resources.getDimensionPixelSize(R.dimen.tv_24dp),
                resources.getDimensionPixelSize(R.dimen.tv_24dp),
                resources.getDimensionPixelSize(R.dimen.tv_subtitle_high_padding)
            )
            subtitleView?.layoutParams = param
            subtitleView?.requestLayout()


        }


    }



    private fun showHint(isLeft : Boolean, text : String) {
        // Exactly one of the two labels shows text; the other is cleared.
        if (isLeft) {
            mLeftHintTextView?.text = text
            mRightHintTextView?.text = ""
        } else {
            mLeftHintTextView?.text = ""
            mRightHintTextView?.text = text

        }
    }

    private fun setValueColor(value: String): Int {
        // Maps the English and Thai labels listed to opaque ARGB colors; the None labels and any
        // label not listed give fully transparent 0.
        return when (value) {
            "Magenta" -> Color.argb(255,255, 0, 255)
            "Yellow" -> Color.argb(255,255,255,0)
            "สีขาว" -> Color.argb(255,255,255,255)
            "สีฟ้า" -> Color.argb(255,0,255,255)
            "สีแดง" -> Color.argb(255,255,0,0)
            "ไม่มี" -> Color.argb(0,0,0,0)
            "สีน้ำเงิน" -> Color.argb(255,0,0,255)
            "สีม่วง" -> Color.argb(255,255,0,255)
            "Red" -> Color.argb(255,255,0,0)
            "Blue" -> Color.argb(255,0,0,255)
            "Cyan" -> Color.argb(255,0, 255, 255)
            "None" -> Color.argb(0,0,0,0)
            "Black" -> Color.argb(255,0,0,0)
            "Green" -> Color.argb(255,0, 255, 0)
            "White" -> Color.argb(255,255,255,255)
            "สีเหลือง" -> Color.argb(255,255,255,0)
            "สีดำ" -> Color.argb(255,0,0,0)
            "สีเขียว" -> Color.argb(255,0, 255, 0)

            else -> Color.argb(0, 0, 0, 0)
        }
    }

    private fun setValueTextEdgeStyle(value: String): Int {
        // Labels not listed fall back to EDGE_TYPE_OUTLINE.
        return when (value) {
            "Depressed" -> CaptionStyleCompat.EDGE_TYPE_DEPRESSED
            "Raised" -> CaptionStyleCompat.EDGE_TYPE_RAISED
            "ตัวหนังสือมีเงาสีดำ" -> CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW
            "ตัวหนังสือยกนูน" -> CaptionStyleCompat.EDGE_TYPE_RAISED
            "ตัวหนังสือมีเงาสีขาว" -> CaptionStyleCompat.EDGE_TYPE_DEPRESSED
            "ไม่มี" -> CaptionStyleCompat.EDGE_TYPE_NONE
            "Dropshadow" -> CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW
            "None" -> CaptionStyleCompat.EDGE_TYPE_NONE
            else -> CaptionStyleCompat.EDGE_TYPE_OUTLINE
        }
    }

    private fun setValueFontSize(value: String): Float {
        // Labels from 50% to 200% map to multipliers from 0.6 to 2.2; a label not listed uses the
        // 100% value, 1.2.
        return when (value) {
            "200%" -> 2.2f
            "175%" -> 1.95f
            "150%" -> 1.7f
            "125%" -> 1.45f
            "100%" -> 1.2f
            "75%" -> 0.9f
            "50%" -> 0.6f
            else -> 1.2f
        }
    }




    private fun showSpeedSelect() {

        // onActivityResult answers request code 776644 by reading the new speed from Config and
        // applying it without rebuilding the player.
        val intent = Intent(this,TVPlayerSpeedSelectActivity::class.java)
        startActivityForResult(intent, 776644)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

    }

    private fun updatePlaybackSpeed() {
        // PlaybackParameters with only a speed keeps normal pitch; with no player nothing changes.
        val speed = Config.getInstanceRef().playbackSpeed
        Timber.d("Setting playback speed to : "+speed)
        val cpbp = PlaybackParameters(speed)
        mPlayer?.setPlaybackParameters(cpbp)
    }



    private fun showQualitySelect() {
        Timber.d("on bit rate selected!")

        // Needs track info from the current selector, which is null before tracks have been mapped
        // or when no selector exists.
        if (this.mTrackSelector?.currentMappedTrackInfo == null){
            Toast.makeText(this, R.string.no_resolution_found, Toast.LENGTH_SHORT).show()
            return
        }

        val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo = Assertions.checkNotNull(this.mTrackSelector?.currentMappedTrackInfo)
        val videoRendererIndex = findVideoGroupIndex(mappedTrackInfo)
        if (videoRendererIndex < 0) {
            // no video
            Toast.makeText(this, R.string.no_resolution_found, Toast.LENGTH_SHORT).show()
            return
        }
        val trackGroups = mappedTrackInfo.getTrackGroups(videoRendererIndex)

        val formats =  ArrayList<Format>()
        formats.clear()


        // Collects every format of every group in the video renderer, giving one entry per video
        // track, and passes the list through the selector activity's static field rather than the
        // intent.
        for (i in 0 until trackGroups.length) {

            val group: TrackGroup = trackGroups.get(i)
            Timber.d("track number : " + i + " , : " + group + " ")
            for (j in 0 until group.length) {
                val format: Format = group.getFormat(j)
                Timber.d("Resolution $" + i + ", height : " + format.height)
                formats.add(format)
            }
        }


        val intent = Intent(this,TVPlayerQualitySelectActivity::class.java)
        TVPlayerQualitySelectActivity.mFormatArrayList = formats
        startActivityForResult(intent, 776645)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)




    }

    private fun updatePlaybackQuality() {
        // Rebuilding applies the new height cap, because setupPlayer reads playbackMaxHeight when
        // it builds the selector parameters.
        resetPlayer()


    }


    private fun findVideoGroupIndex(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo): Int {

        Timber.d("finding video Index")

        // Returns the first renderer that has track groups and whose type is video; when there is
        // none, or when mPlayer is null, it returns C.INDEX_UNSET (-1).
        val rendererCount = mappedTrackInfo.rendererCount
        for (i in 0 until rendererCount) {
            val trackGroups: TrackGroupArray = mappedTrackInfo.getTrackGroups(i)
            if (!(trackGroups.length == 0)) {
                Timber.d("Checking track group : " + i + " , track groups : " + trackGroups)
                if (mPlayer != null && mPlayer!!.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                    Timber.d("found video at index  : " + i)
                    return i
                }
            }
        }
        // not found any video type

        return C.INDEX_UNSET

    }


    private fun startLogTracker(){
        if (mMonoLogTracker == null){
            Timber.d("Creating mono tracker runnable")

            // The id is chosen when the runnable is first built: the product id for movies,
            // otherwise mEpisodeId at that moment. The same runnable is reused on later resumes.
            var id: Int = 0
            if(mProductElement?.kind.equals("movie",ignoreCase = true)) {
                id = mProductElement?.id ?: 0
            } else {
                id = mEpisodeId
            }

            mMonoLogTracker = Runnable{
                MonoTracker.log(this@TVPlayerActivity,
                    MonoTrackerCategory.Player,
                    MonoTrackerAction.VodWatched,
                    id.toString())

                MonoTracker.log(this@TVPlayerActivity,
                    MonoTrackerCategory.Player,
                    MonoTrackerAction.AudioChosen,
                    Config.getInstanceRef().currentLanguage?:"th")
            }
        }

        // This run is Kotlin's scope function, not Runnable.run: it posts the runnable once,
        // 10,000 ms later, and the runnable does not repost itself.
        mMonoLogTracker?.run {
            this@TVPlayerActivity.mHandler.postDelayed(this, 1000 * 10.toLong())
        }
    }

    private fun stopLogTracker() {
        // Scope function again: removes a pending post of the tracker runnable, if one is queued.
        mMonoLogTracker?.run {
            this@TVPlayerActivity.mHandler.removeCallbacks(this)
        }
    }

    private fun showLoading() {
        mPlayerView.visibility = View.INVISIBLE
        mProgressBar.visibility = View.VISIBLE
        mBackgroundImageView.visibility = View.VISIBLE
    }

    private fun finishLoading() {
        mPlayerView.visibility = View.VISIBLE
        mProgressBar.visibility = View.INVISIBLE
        mBackgroundImageView.visibility = View.INVISIBLE

    }

    private fun hideSystemUI() {
        // Immersive-sticky full-screen flags on the player view hide the status and navigation
        // bars; onResume applies them again each time.
        mPlayerView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
    }

    fun releasePlayer() {
        // Saves play-when-ready, position and window before release, then nulls mPlayer; with no
        // player it does nothing and the previously saved values stay.
        mPlayer?.let {
            mShouldPlayWhenReady = it.playWhenReady
            mPlayBackPosition = it.currentPosition
            mCurrentWindow = it.currentWindowIndex
            it.release()
            mPlayer = null

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // If already visible , do super and return
        if (mPlayerView.isControllerVisible){
            return super.onKeyDown(keyCode, event)
        }

        when (keyCode) {

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (isRecommendMode) {
                    return super.onKeyDown(keyCode, event)
                }

                mPlayerView.showController()
                mDefaultTimeBar?.requestFocus()
                // Left and right seek 10,000 ms relative to the current position, then show the
                // controller with focus on the time bar; in recommend mode both keys go to the
                // default handling.
                mPlayer?.seekTo(mPlayer!!.currentPosition - 10000)

                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (isRecommendMode) {
                    return super.onKeyDown(keyCode, event)
                }

                mPlayerView.showController()
                mDefaultTimeBar?.requestFocus()
                mPlayer?.seekTo(mPlayer!!.currentPosition +  10000)
                return true
            }

        }

        return super.onKeyDown(keyCode, event)
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {


        // Handled keys return true. When a branch's condition fails, control leaves the when and
        // the key goes to super.onKeyUp.
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (!isRecommendMode && !mPlayerView.isControllerVisible && !isShowingNextEpisodeUI) {
                    mPlayerView.showController()
                    return true
                }

            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (!isRecommendMode && !mPlayerView.isControllerVisible && !isShowingNextEpisodeUI) {
                    mPlayerView.showController()
                    mLanguageSelectButton?.requestFocus()
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_CENTER -> {

                // With the controller hidden, center toggles play and pause. With it shown, center
                // toggles only when the time bar has focus, and in that case the key still goes on
                // to super.
                if (!mPlayerView.isControllerVisible && !isShowingNextEpisodeUI) {
                    if (mPlayer != null && mPlayer!!.isPlaying) {
                        mPlayer!!.pause()
                    } else {
                        mPlayer?.play()
                    }
                    return true
                } else if (mDefaultTimeBar?.hasFocus() == true) {

                    if (mPlayer != null && mPlayer!!.isPlaying) {
                        mPlayer!!.pause()
                    } else {
                        mPlayer?.play()
                    }
                }

            }

            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {

                // Media keys are ignored in recommend mode and otherwise always show the
                // controller along with their action.
                if (!isRecommendMode) {
                    mPlayerView.showController()
                    if (mPlayer != null && mPlayer!!.isPlaying) {
                        mPlayer?.pause()
                    } else {
                        mPlayer?.play()
                    }
                    return true
                }

            }

            KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> {

                if (!isRecommendMode) {
                    mPlayerView.showController()
                    mPlayer?.pause()
                    return true
                }
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> {

                if (!isRecommendMode) {
                    mPlayerView.showController()
                    mPlayer?.play()
                    return true
                }
            }

            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                if (!isRecommendMode) {
                    mPlayerView.showController()
                    mPlayer?.seekTo(mPlayer!!.currentPosition -  10000)
                    return true
                }
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {

                if (!isRecommendMode) {
                    mPlayerView.showController()
                    mPlayer?.seekTo(mPlayer!!.currentPosition +  10000)
                    return true
                }
            }


        }

        return super.onKeyUp(keyCode, event)
    }


    private fun startSkippableWatch() {
        Timber.d("Start watching skippable")

        // Created once and reused; each resume posts it again, and onPause removes it.
        if (this.mSkippableWatchRunnable == null) {
            Timber.d("Creating skippable watch runnable")

            this.mSkippableWatchRunnable = Runnable {
                this.checkSkippable()
                this.mHandler.postDelayed(this.mSkippableWatchRunnable!!, skippableWatchInterval)
            }
        }
        Timber.d("Posting delay skippable watch")
        mHandler.postDelayed(this.mSkippableWatchRunnable!!, skippableWatchInterval)
    }

    private fun stopSkippableWatch() {
        Timber.d("Stopping skippable watch")
        val r = mSkippableWatchRunnable ?: return
        mHandler.removeCallbacks(r)
    }


    private fun checkSkippable() {

        // Checks intro, then recap, then credit, and stops at the first range that contains the
        // current second. Example: intro 30–90 s at position 45 s shows the intro button once. A
        // null begin or end counts as 0.
        val playerSec = ((mPlayer?.currentPosition ?: 0) / 1000).toInt()

        var s = mSkipIntro
        if (s != null) {
            var start = s.begin
            var end = s.end
            if (playerSec >= (start ?: 0) && playerSec <= (end ?: 0)) {
                // show skipp intro
                if (!isAlreadyShowSkipIntro)
                    showSkipIntroButton()
                return
            }
        }


        var r = mSkipRecap
        if (r != null) {
            var start = r.begin
            var end = r.end
            if (playerSec >= (start ?: 0) && playerSec <= (end ?: 0)) {
                Timber.d("Showing recap")
                // show skipp recap
                if (!isAlreadyShowSkipRecap)
                    showSkipRecapButton()

                return
            }
        }


        var c = mSkipCredit
        if (c != null) {
            var start = c.begin
            // The credit range has no end: every second from its begin onward is in range.
            if (playerSec >= (start ?: 0)) {
                Timber.d("Showing credit")
                // we are in last scene time
                // show show layout
                if (!isAlreadyShowSkipCredit)
                    showSkipCreditLayout()

                return
            }
        }
    }


    private fun showSkipIntroButton() {

        // Does nothing while already visible. In recommend mode it also does nothing and leaves
        // the flag unset, so the button can still show later.
        if (mSkipIntroButton!=null && mSkipIntroButton?.visibility == View.VISIBLE) {
            Timber.d("Already showing , do noting ")
            return
        }
        Timber.d("Showing skip intro ")
        if (!isRecommendMode) {
            mSkipIntroButton?.visibility = View.VISIBLE
            mSkipIntroButton?.requestFocus()
            mPlayerView.showController()
            mHandler.postDelayed( { mSkipIntroButton?.visibility = View.GONE }, hideSkipButtonDelay)
            isAlreadyShowSkipIntro = true
        }

    }

    private fun showSkipRecapButton() {

        if (mSkipRecapButton!=null && mSkipRecapButton?.visibility == View.VISIBLE) {
            Timber.d("Already showing , do noting ")
            return
        }
        Timber.d("Showing skip recap ")
        if (!isRecommendMode) {
            mSkipRecapButton?.visibility = View.VISIBLE
            mSkipRecapButton?.requestFocus()
            mPlayerView.showController()
            mHandler.postDelayed( { mSkipRecapButton?.visibility = View.GONE }, hideSkipButtonDelay)
            isAlreadyShowSkipRecap = true
        }

    }


    private fun showSkipCreditLayout() {


        if (mSkipCreditLayout!=null && mSkipCreditLayout?.visibility == View.VISIBLE) {
            Timber.d("Already showing , do nothing")
            return
        }


        // The credit prompt only appears when a next episode exists, since its skip button plays
        // that episode.
        if (getNextEpisode() == null) {
            Timber.d("No next episode , do nothing")
            return
        }
        Timber.d("Showing skip credit ")
        if (!isRecommendMode) {
            mSkipCreditLayout?.visibility = View.VISIBLE
            mSkipCreditButton?.requestFocus()
            mPlayerView.showController()
            mHandler.postDelayed( { mSkipCreditLayout?.visibility = View.GONE }, hideSkipButtonDelay)
            isAlreadyShowSkipCredit = true
        }

    }

    private fun onSkipIntroButtonPressed() {
        var s = mSkipIntro ?: return

        // Jumps to the range end, converted from seconds to ms: end 90 gives 90,000.
        var end = s.end ?: 0
        val posMs = (end * 1000).toLong()
        mPlayer?.seekTo(posMs)
        mSkipIntroButton?.visibility = View.GONE
    }

    private fun onSkipRecapButtonPressed() {
        var r = mSkipRecap ?: return

        var end = r.end ?: 0
        val posMs = (end * 1000).toLong()
        mPlayer?.seekTo(posMs)
        mSkipRecapButton?.visibility = View.GONE
    }

    private fun onWatchCreditButtonPressed() {
        mSkipCreditLayout?.visibility = View.GONE
    }


    private fun onSkipCreditButtonPressed() {
        // Hides the layout even when there is no credit range; playNextEpisode runs only when one
        // exists.
        mSkipCreditLayout?.visibility = View.GONE
        if (mSkipCredit == null) return
        // play next episode
        playNextEpisode()
    }

    private fun clearSkippable() {
        // Clears the once-per-setup flags so the new stream's prompts can show again.
        isAlreadyShowSkipCredit = false
        isAlreadyShowSkipIntro = false
        isAlreadyShowSkipRecap = false
    }

    private fun parseSkippable() {
        Timber.d("Parsing skippable")

        var skippable : List<StreamSkippable>? = null

        // Clears every range first, so a stream without meta or skippable data shows no prompts.
        mSkippable = null
        mSkipIntro = null
        mSkipRecap = null
        mSkipCredit = null
        if (this.mStreamData == null){
            Timber.d("stream data is null , no skippable")
            return}

        // get skippable from stream meta json
        // need to find the current episode

        try {
            // Looks up the episode by its index in mProductElement.episodes, not by id. Any
            // failure in the lookup, such as an index past the end, is logged and leaves the
            // ranges cleared.
            skippable = mStreamMeta?.episodes?.get(getEpisodeIndex())?.skippable
            mSkippable = skippable

            if (skippable != null) {
                for (skip in skippable) {
                    // Types other than these three are ignored, and a later entry of the same type
                    // replaces an earlier one.
                    when(skip.type) {
                        "intro" -> {
                            mSkipIntro = skip
                        }
                        "recap" -> {
                            mSkipRecap = skip
                        }
                        "end" -> {
                            mSkipCredit = skip
                        }
                    }

                }
            }

        } catch (e : Exception) {
            Timber.d("Error while parsing skippable : " + e)
        }
        Timber.d("skippable : "+ mSkippable)
    }


    private fun showRatingView() {
        // Hides the controller, sets the rating text, then fades the layout in while the bar
        // slides up 100 px and the text 20 px to offset 0. 5,000 ms after the fade ends it calls
        // hideRatingView through a separate Handler.
        mPlayerView.hideController()
        mLowerThirdTextView.text = getRatingStringForRatingConstant(mProductElement?.rate)

        Timber.d("Showing rating View ")
        this.mLowerThirdLayout.visibility = View.VISIBLE
        this.mLowerThirdLayout.alpha = 0.0f
        this.mLowerThirdLeftBar.translationY = 100.0f
        this.mLowerThirdTextView.translationY = 20f

        this.mLowerThirdLayout.animate()
            .setDuration(ratingViewAnimateDuration)
            .alpha(1.0f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {  Handler().postDelayed( {
                hideRatingView()
            },5000)}


        this.mLowerThirdLeftBar.animate()  .setDuration(ratingViewAnimateDuration)
            .translationYBy(-100f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
            }

        this.mLowerThirdTextView.animate().setDuration(ratingViewAnimateDuration)
            .translationYBy(-20f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {  }
    }

    private fun hideRatingView() {
        // Fades the layout out and sets its own translation to 0. The bar moves up 200 px and is
        // then reset to 100, and the text moves up another 20 px. showRatingView sets both offsets
        // again before each showing.
        this.mLowerThirdLayout.animate()
            .translationY(0f)
            .setDuration(ratingViewAnimateDuration)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .alpha(0.0f)
            .withEndAction {
                   this.mLowerThirdLayout.visibility = View.GONE
            }

        this.mLowerThirdLeftBar.animate() .setDuration(ratingViewAnimateDuration)
            .translationYBy(-200f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                // restore position so we know we can animate by this view later
                this.mLowerThirdLeftBar.translationY = 100f
            }

        this.mLowerThirdTextView.animate().setDuration(ratingViewAnimateDuration)
            .translationYBy(-20f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {  }
    }

    private fun getRatingStringForRatingConstant(ratingConstant: String?): String {
        // Constants RATE_10 to RATE_20 give the rating label followed by the age and a plus sign,
        // so RATE_13 gives the label plus " 13+". Anything else, including null, gives the general
        // rating label.
        val ratingText = getString(R.string.RATING)
        return when(ratingConstant){
            "RATE_10" -> "$ratingText 10+"
            "RATE_11" -> "$ratingText 11+"
            "RATE_12" -> "$ratingText 12+"
            "RATE_13" -> "$ratingText 13+"
            "RATE_14" -> "$ratingText 14+"
            "RATE_15" -> "$ratingText 15+"
            "RATE_16" -> "$ratingText 16+"
            "RATE_17" -> "$ratingText 17+"
            "RATE_18" -> "$ratingText 18+"
            "RATE_19" -> "$ratingText 19+"
            "RATE_20" -> "$ratingText 20+"
            else -> ratingText + " " + getString(R.string.RATING_GENERAL)
        }
    }


    // shows only first time we play
    private fun showRatingViewDelayedOnce(){
        // Posted on a separate Handler 7,000 ms after the first resume, so onStop's clearing of
        // mHandler does not cancel it.
        if (!isAlreadyShowRating) {
            Handler().postDelayed( { showRatingView() } , 7000)
            isAlreadyShowRating = true
        }

    }


    fun updateWatchNext() {
        // Needs a product and API 26 or later; errors from the updater are logged and dropped.
        if (mProductElement == null) return

        if (Build.VERSION.SDK_INT < 26) {
            return // not supported
        }

        try {
            TVWatchNextUpdater.upsertWatchNext(this,mProductElement!!)
        } catch (e : Exception){
            Timber.e("Error while upsert watch next : " + e)
        }
    }

    fun removeFromWatchNext() {
        // Same guards as updateWatchNext, with errors logged and dropped.
        if (mProductElement == null) return

        if (Build.VERSION.SDK_INT < 26) {
            return // not supported
        }

        try {
            TVWatchNextUpdater.removeFromWatchNext(this,mProductElement!!)
        } catch (e : Exception){
            Timber.e("Error while remove from watch next : " + e)
        }
    }

    private fun hasNothingToContinue() : Boolean {


        // False only for a product that is not a movie and has a following episode. Movies, a
        // missing product and the last episode all count as nothing to continue.
        val isMovie = mProductElement?.kind.equals("movie",ignoreCase = true)
        val hasNextEpisode = (getNextEpisode() != null)

        if (isMovie == false && hasNextEpisode == true) {
            Timber.d("has nothing to continue = false")
            return false
        } else {
            Timber.d("has nothing to continue = true ")
            return true
        }
    }

    fun isNearlyFinished() : Boolean  {
        // Current position and duration &  elapsed  time
        val current = (mPlayer?.currentPosition ?: 0).toDouble()
        val duration = (mPlayer?.duration ?: 1).toDouble()

        val ratio = (current/duration)
        Timber.d("current position : " + current + ",duration : " + duration+" , ratio  :"+ratio)

        if (ratio >= 0.80f ) {
            Timber.d("is Nearly finished , true ")
            return true
        } else {
            Timber.d("is Nearly finished , false ")
            return false
        }

    }



    fun removeFromWatchNextIfNeeded() {
        Timber.d("Checking if we should remove from watch next ")
        // Removes the title from watch next only when at least 80% has been watched and nothing
        // follows; otherwise the entry stays.
        if (isNearlyFinished() && hasNothingToContinue()) {
            Timber.d("removing from watch next")

            try {
                removeFromWatchNext()
            } catch (e: Exception) {
                Timber.e("Error while removing from watch next : " + e.localizedMessage)
            }
        } else {
            Timber.d("nothing to remove yet ")
        }
    }


    private fun showRecommendView() {
        // Shows the recommend overlay and requests related titles each time; the first result's
        // banner is loaded only once per activity.
        mRecommendView.visibility = View.VISIBLE
        mRecommendLayout.visibility = View.VISIBLE
        isRecommendMode = true
        loadRecommendRelated()
    }

    private fun hideRecommendView() {
        mRecommendView.visibility = View.GONE
        mRecommendLayout.visibility = View.GONE
        isRecommendMode = false
    }

    private fun setupVerticalGridView() {


        // Aligns the focused row to the grid's low edge at a 50% offset, with 20 px between rows
        // and child clipping turned off.
        mVerticalGridView?.windowAlignment = VerticalGridView.WINDOW_ALIGN_LOW_EDGE
        mVerticalGridView?.windowAlignmentOffset = 0
        mVerticalGridView?.windowAlignmentOffsetPercent = 50f

        Timber.d("default spacing : " + mVerticalGridView?.getVerticalSpacing())
        mVerticalGridView?.verticalSpacing = 20
        mVerticalGridView?.setClipChildren(false)

    }

    private fun restoreBanner() {
        Timber.d("restoreBanner()")

        // Reloads the banner of the first related item when one was recorded by
        // loadFirstItemBannerOnce.
        if (lastBannerUrl != null) {
            Timber.d("restoring last banner url")
            Glide.with(this).load(lastBannerUrl).into(mBackgroundBannerImageView)
        } else {
            Timber.d("last banner url is null ,returning")
        }
    }

    private fun loadRecommendRelated() {
        Timber.d("Loading recommend "+mProductId)
        // Related titles are fetched by mProductId; a failure only logs.
        MonoMaxAPI.getProductRelated(this,mProductId, { productList -> onLoadRelatedSuccess(productList) }, { code, message -> onLoadRelatedFailed(code, message) })
    }


    fun onLoadRelatedSuccess(productList: List<ProductElement?>?) {
        var listRowPresenter : ListRowPresenter = ListRowPresenter()
        var rowsAdapter: ArrayObjectAdapter = ArrayObjectAdapter(listRowPresenter)

        // Returns once the background manager has been cleared in onDestroy, since the card
        // presenter needs it.
        if (mGlideBackgroundManager == null) return


        var cardPresenter = RecommendPosterCardPresenter(this,resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
            resources.getDimensionPixelSize(R.dimen.tv_poster_card_height),
            mGlideBackgroundManager!!)

        var listRowAdapter : ArrayObjectAdapter = ArrayObjectAdapter(cardPresenter)

        var firstItem : MovieElement? = null

        // Null entries are skipped. The row shows the ProductElement objects themselves, and the
        // MovieElement built here is only used for the first item's banner.
        for (i in productList!!){

            if (i != null) {

                val movieItem = MovieElement(
                    i.id ?:0,
                    i.title ?: "",
                    i.title?:"",
                    i.kind?:"",

                    i.description?:"",
                    i.description?:"",
                    i.poster?:"",
                    i.banner?:"",
                    "",
                    i.year?:2014,
                    "",0,0,0)


                if (firstItem == null) {
                    firstItem = movieItem
                }

                listRowAdapter.add(i)

            } else {
                Timber.d("skipping : "+i)
            }


        }

        // The adapter is set before and after the row is added; the grid ends up with one row
        // holding all non-null related products.
        mVerticalGridView?.adapter = ItemBridgeAdapter(rowsAdapter)
        rowsAdapter.add(ListRow(listRowAdapter))
        mVerticalGridView?.adapter = ItemBridgeAdapter(rowsAdapter)

        loadFirstItemBannerOnce(firstItem)

        mVerticalGridView?.requestFocus()


    }

    fun onLoadRelatedFailed(code: Int, message: String?) {

        Timber.d("on load related failed, code :" +code + ",message : " + message + " ")
    }

    private fun loadFirstItemBannerOnce(firstElement : MovieElement?) {

        Timber.d("recommend loadfiestItembanneronce()")
        // The flag is set before the null check, so a first result without items uses up the one
        // chance.
        if (isLoadFirstItem) {
            Timber.d("already load first item , returning")

            return }
        isLoadFirstItem = true



        if (firstElement == null) {
            Timber.d("First item is null,  setting blank")

            return
        } else {
            Timber.d("first item is NOT null , setting detail")

            val mDetailSelectedBgUri = firstElement.banner_url
            Glide.with(this).load(mDetailSelectedBgUri)
                .centerCrop()
                .placeholder(R.drawable.left_to_right_black_gradient)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.color.black)
                .into(mBackgroundBannerImageView)

            lastBannerUrl = mDetailSelectedBgUri
        }


    }


    fun setEntranceTransitionState(state: Boolean) {
        mEntranceTransitionState = state
    }


    fun showStaticBG(){
        // Posts to the UI thread, swaps to the still banner and releases the trailer player.
        runOnUiThread {
            mBackgroundBannerImageView.visibility = View.VISIBLE
            mPlayerTrailerView.visibility = View.GONE
            releasePlayerTrailer()
        }
    }

    fun showTrailerView() {
        mBackgroundBannerImageView.visibility = View.GONE
        mPlayerTrailerView.visibility = View.VISIBLE
        Timber.d("recommend showTrailerView")

    }

    private fun releasePlayerTrailer() {
        // Detaches the view before release; with no trailer, only the view's player is cleared.
        mPlayerTrailerView.player = null
        mPlayerTrailer?.release()
        mPlayerTrailer = null
    }

    private fun buildMediaSourceTrailer(uri: Uri): MediaSource {

        val userAgent = Config.getInstance(this).userAgent

        // DefaultDataSourcefactory supports both http and https uri protocols
        // required to stream videos that are not part of the app's assets
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)

        val mediaSource: MediaSource
        // Picks HLS when the URI text contains m3u8 anywhere and DASH otherwise; no DRM is set up
        // for trailers.
        if (uri.toString().contains("m3u8")) {
            mediaSource = HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        } else {
            mediaSource = DashMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        }
        return mediaSource
    }
    fun setupPlayerTrailer() {

        // Releases the main player, saving its position, and any earlier trailer. It then builds a
        // player without controls that plays mTrailerUrl as soon as it is ready and switches to
        // the still banner at STATE_ENDED.
        releasePlayer()

        releasePlayerTrailer()
        showTrailerView()
        isTrailerPlaying = true

        mPlayerTrailer = SimpleExoPlayer.Builder(this)
            .build()

        mPlayerTrailerView.player = mPlayerTrailer
        mPlayerTrailerView.useController = false
        mPlayerTrailerView.controllerAutoShow = false
        mPlayerTrailerView.controllerShowTimeoutMs = 2000


        mPlayerTrailer?.addListener(object : Player.Listener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                when (playbackState) {
                    Player.STATE_ENDED -> {
                        Timber.d("trailer ended, showing bg")
                        showStaticBG()
                        // trailer ended
                        // show static bg
                    }
                }
            }

        })

        val uri = Uri.parse(mTrailerUrl)
        val source = buildMediaSourceTrailer(uri)
        mPlayerTrailer?.setPlayWhenReady(true)

        mPlayerTrailer?.prepare(source)

    }
}
