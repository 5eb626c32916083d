/*
 * Plays a live sport match, a live TV channel or an on-demand video on a TV device with ExoPlayer,
 * choosing the stream request and the control layout from the mode string in the launch intent.
 * onCreate reads the extras and initView picks the player view, builds the first player and asks
 * the view model for the stream. The observed stream result then feeds setupPlayer, which builds a
 * DRM or plain media source, applies track limits, configures the watermark and Mux monitoring and
 * starts playback. The activity is its own player listener: playback states toggle the loading
 * bar, start or release the watermark, and move to the next match or the upsell panel when a live
 * match ends. The player is released in onStop and rebuilt in onResume, resuming from the saved
 * position, while D-pad and media keys drive the controller, seeking and play/pause.
 */
package com.misazo.player.presentation.tv.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import com.misazo.activity.BuildConfig
import com.misazo.data.config.CommonConfig
import com.misazo.data.featureflag.FeatureFlagController
import com.misazo.data.featureflag.FeatureFlagType
import com.misazo.data.network.model.ErrorModel
import com.misazo.data.network.model.ResultState
import com.misazo.player.R
import com.misazo.player.domain.model.FeaturePlayerType
import com.misazo.player.domain.model.PlayerModel
import com.misazo.player.domain.util.PlayerUtils
import com.misazo.player.presentation.mux.MuxDataController
import com.misazo.player.presentation.tv.TVPlayerSelectActivity
import com.misazo.player.presentation.tv.player.model.PlayerOptions
import com.misazo.player.presentation.watermark.WatermarkController
import com.misazo.ui.base.BaseActivity
import com.misazo.ui.util.LanguageUtils
import com.misazo.ui.util.NavigateHelper
import com.misazo.ui.util.ViewUtil
import com.misazo.ui.xml.TVMessageDialogFragment
import com.misazo.ui.xml.TVMessageDialogFullScreenFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import java.io.EOFException
import java.net.SocketException
import java.util.HashMap

/**
 * Sport player activity for TV.
 * - reports playback to Mux through [MuxDataController]
 */


class TVMonomaxPlayerActivity : BaseActivity(), Player.Listener {
    /**
     * Supplies the stream result plus the saved video format and audio language, all observed in
     * observeViewModel.
     */
    private val viewModel: TVMonomaxPlayerViewModel by viewModel()

    /**
     * A single selector is handed to every ExoPlayer built in initView and onResume, so the limits
     * written by setTrackParameters survive player rebuilds; adaptive selection lets the player
     * switch between variants that fit those limits.
     */
    private val trackSelector: DefaultTrackSelector by lazy {
        DefaultTrackSelector(this, AdaptiveTrackSelection.Factory())
    }

    /**
     * Created once and reused across player rebuilds: setupPlayer starts monitoring on the current
     * player and releasePlayer releases its stats.
     */
    private val muxDataController: MuxDataController by lazy {
        MuxDataController()
    }

    /**
     * Assigned in initView to either the live view or the VOD view, depending on mode; every
     * control setup method looks its widgets up inside this view, so initView must assign it
     * before they run.
     */
    internal lateinit var playerView: PlayerView
    /**
     * Lazy so the lookup happens only after setContentView has inflated the layout.
     */
    private val loadingProgressBar: ProgressBar by lazy {
        findViewById(R.id.tv_loading_progress_bar)
    }

    /**
     * Last stream model that had a usable URL. onResume uses it to load media into a rebuilt
     * player, and the upsell panels and gotoMatchNext read its upsell data.
     */
    private var playerModel: PlayerModel? = null
    /**
     * Null between a release in onStop or onDestroy and the next rebuild in onResume; most calls
     * on it are null-safe for that reason.
     */
    internal var player: ExoPlayer? = null
    /**
     * Set only in setupViewForVOD, so for live modes it stays null and the focus requests in
     * onKeyDown and onKeyUp do nothing.
     */
    private var defaultTimeBar: DefaultTimeBar? = null

    /**
     * Saved when the activity stops; setupPlayer seeks to it when it is above zero, so a rebuilt
     * player resumes where the old one stopped. Zero means play from the default start.
     */
    private var lastPlaybackPosition: Long = 0
    internal val overlays: HashMap<Int, ImageView> = HashMap()
    /** Shown over the video when the watermark service ends the session. */
    internal val orderPromptOverlay: ImageView by lazy { ImageView(this).apply { setImageResource(R.drawable.baseline_error_24) } }

    /**
     * True for both "live" and "liveTV" modes; on READY it decides between starting the watermark
     * and refreshing the VOD upsell panel.
     */
    private var mIsLive = false
    /**
     * True only for "live" mode; together with mIsLivePlay it gates the automatic move to the next
     * match.
     */
    internal var mIsLiveSport = false
    /**
     * Set once a live stream first reaches READY, so an ENDED or IDLE state that comes before any
     * playback does not trigger next-match navigation.
     */
    internal var mIsLivePlay = false
    /**
     * Tracks whether watermarkController.start() has run without a matching release, so start and
     * release each happen at most once per session.
     */
    internal var mIsWatermark = false
    /**
     * Reset to true every time playback reaches READY.
     */
    internal var mIsCheckBehindLiveWindow = true
    internal var currentMatchId = 0
    private var isDashStream = false
    /**
     * Starts true so a player is built on first use; set to true beside every release and back to
     * false right after every successful build.
     */
    private var isPlayerReleased: Boolean = true

    /**
     * Lazy, so the controller exists only once touched. It starts with zero sizes, gets its real
     * size from onVideoSizeChanged and its token from initWatermarkController.
     */
    internal val watermarkController by lazy { WatermarkController(0, 0, TVMonomaxPlayerWatermarkCallback(this)) }

    companion object {
        private const val PLAYER_MODE_ARG = "PLAYER_MODE_ARG"
        private const val SPORT_ITEM_ID_ARG = "SPORT_ITEM_ID"
        private const val PLAYER_CHANNEL_OPTIONS = "PLAYER_CHANNEL_OPTIONS"
        /**
         * Applied in setupPlayer: the controller hides after 5000 ms without input.
         */
        private const val CONTROLLER_SHOW_TIMEOUT_MS = 5000

        /**
         * Launch helper. Mode "live" selects a sport match, "liveTV" a channel, and any other
         * value VOD, as branched in initView; matchId is the id passed to the matching view model
         * request.
         */
        fun startTVSportPlayerActivity(
            context: Context,
            matchId: Int,
            mode: String,
            options: PlayerOptions? = null,
        ) {
            // The options extra is put only when non-null, so onCreate then reads null and
            // setLiveTVPlayerControl shows empty texts.
            Intent(context, TVMonomaxPlayerActivity::class.java).apply {
                putExtra(PLAYER_MODE_ARG, mode)
                putExtra(SPORT_ITEM_ID_ARG, matchId)
                options?.let {
                    putExtra(PLAYER_CHANNEL_OPTIONS, it)
                }
                context.startActivity(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_sport_player)
        // A missing id becomes -1 and is passed to the view model unchanged.
        val matchId = intent.getIntExtra(SPORT_ITEM_ID_ARG, -1)
        // A missing mode becomes an empty string, which falls into the VOD branch of initView.
        val mode = intent.getStringExtra(PLAYER_MODE_ARG) ?: ""
        // From API 33 the typed overload is used; older versions use the untyped one with a safe
        // cast, so an absent or wrongly typed extra gives null either way.
        val playerChannelOptions: PlayerOptions? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(PLAYER_CHANNEL_OPTIONS, PlayerOptions::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(PLAYER_CHANNEL_OPTIONS) as? PlayerOptions
            }
        initView(matchId, mode, playerChannelOptions)
    }

    override fun onDestroy() {
        super.onDestroy()
        // release player
        lastPlaybackPosition = player?.currentPosition ?: 0
        player?.release()
        player = null
        isPlayerReleased = true

        // The watermark is released only for live sessions where it was actually started.
        if (mIsLive && mIsWatermark) {
            watermarkController.release()
            mIsWatermark = false
        }
    }

    /**
     * Releasing the whole player, Mux stats included, means nothing keeps playing or holds
     * decoders while the activity is not visible; onResume builds a fresh player.
     */
    override fun onStop() {
        super.onStop()
        lastPlaybackPosition = player?.currentPosition ?: 0
        releasePlayer()
        player = null
        isPlayerReleased = true

        if (mIsLive && mIsWatermark) {
            watermarkController.release()
            mIsWatermark = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuild player when coming back to this activity
        if (player == null || isPlayerReleased) {
            if (!isFinishing && !isDestroyed) { // player cannot be built when activity is finishing
                // Same builder settings as initView: 10 s seek steps and the shared trackSelector.
                // A build failure is only logged, leaving player null for the null-safe calls that
                // follow.
                try {
                    player = ExoPlayer.Builder(this)
                        .setSeekBackIncrementMs(10_000L)
                        .setSeekForwardIncrementMs(10_000L)
                        .setTrackSelector(trackSelector)
                        .build()
                    isPlayerReleased = false
                    playerView.player = player
                    player?.addListener(this)
                } catch (e: IllegalStateException) {
                    Timber.e("Failed to build ExoPlayer: ${e.message}")
                }
            }
        }
        // Media is loaded again only when a stream was already received and the new player has
        // nothing prepared. On the first resume after onCreate playerModel is still null, so the
        // stream observer calls setupPlayer instead.
        playerModel?.let {
            if (player?.playbackState == Player.STATE_IDLE) {
                setupPlayer(it)
            }
        }
    }

    private fun initView(matchId: Int, mode: String, options: PlayerOptions?) {
        currentMatchId = matchId
        // Each mode chooses its view, its view model request and its control layout; only "live"
        // also sets mIsLiveSport.
        when (mode) {
            "live" -> {
                mIsLive = true
                mIsLiveSport = true
                playerView = findViewById(R.id.tv_sport_player_live_view)
                // The request result arrives through streamResult in observeViewModel, not as a
                // return value.
                viewModel.getLiveStream(currentMatchId)
                setLiveSportPlayerControl()
            }
            "liveTV" -> {
                mIsLive = true
                playerView = findViewById(R.id.tv_sport_player_live_view)
                viewModel.getLiveTVStream(currentMatchId)
                setLiveTVPlayerControl(options)
            }
            else -> {
                mIsLive = false
                playerView = findViewById(R.id.tv_sport_player_vod_view)
                viewModel.getVODPayback(currentMatchId)
                setVODPlayerControl()
            }
        }

        playerView.keepScreenOn = true
        // On first creation player is null, so a player is built here; the following onResume then
        // sees isPlayerReleased false and does not build a second one.
        if (player == null || isPlayerReleased) {
            player?.release()

            player = ExoPlayer.Builder(this)
                .setSeekBackIncrementMs(10_000L)
                .setSeekForwardIncrementMs(10_000L)
                .setTrackSelector(trackSelector)
                .build()
            isPlayerReleased = false
        }

        // Observers are registered after the player exists, so a Success delivered straight away
        // finds a player to attach.
        observeViewModel()
    }

    /**
     * streamResult drives the loading, success and failure paths, and any change to the saved
     * video format or audio language re-applies track limits to the shared selector so the running
     * player adapts without being rebuilt.
     */
    private fun observeViewModel() {
        viewModel.streamResult.observe(this) { result ->
            Timber.d("stream =====> $result")
            when (result) {
                is ResultState.Success -> {
                    onLoadStreamSuccess(result.response)
                }
                is ResultState.Failed -> {
                    onLoadStreamFailed(result.errorModel)
                }
                is ResultState.Loading -> {
                    showLoading()
                }
            }
        }

        viewModel.videoFormat.observe(this) {
            setTrackParameters()
        }

        viewModel.audioLanguage.observe(this) {
            setTrackParameters()
        }
    }

    private fun onLoadStreamSuccess(response: PlayerModel?) {
        hideLoading()

        response?.let {
            // The stream counts as playable when either the DRM stream URL or the plain URL is
            // non-empty; otherwise a full-screen dialog with the "finish" action is shown. A null
            // response only hides the loading bar.
            if (!it.licenseStream?.streamURL.isNullOrEmpty() || it.streamURL.isNotEmpty()) {
                setupPlayer(it)
                if (mIsLiveSport) {
                    setLiveSportPlayerControlTitle(it)
                }

                // Stored after setupPlayer, which takes the model as a parameter; onResume and the
                // playback callbacks read the stored copy later.
                playerModel = it
                setPlayerControlUpSell(it)
            } else {
                TVMessageDialogFullScreenFragment(
                    getString(R.string.live_has_not_started_yet),
                    "",
                    getString(R.string.Back),
                    "finish"
                ).show(
                    supportFragmentManager,
                    "TVMessageDialogFullScreenFragment"
                )
            }
        }
    }

    /**
     * Chooses among three dialogs: no response body gives the disconnect dialog, a body carrying
     * error data gives the sport error dialog with the player hidden, and a body without error
     * data gives a general error showing the body message.
     */
    private fun onLoadStreamFailed(errorModel: ErrorModel) {
        hideLoading()

        // Dialogs are shown only while the activity is still alive.
        if (!isFinishing && !isDestroyed) {
            val errorData = errorModel.body?.error
            val body = errorModel.body
            if (body == null) {
                // No response from server
                val title = getString(R.string.disconnect_title)
                val description = getString(R.string.disconnect_description)
                TVMessageDialogFullScreenFragment(
                    title,
                    description,
                    "",
                    "finish",
                    true
                ).show(
                    supportFragmentManager,
                    "TVMessageDialogFullScreenFragment"
                )
            } else if (errorData != null) {
                playerView.visibility = View.GONE
                TVMessageDialogFragment(
                    "sport",
                    false,
                    errorData
                ).show(
                    supportFragmentManager,
                    "TVMessageDialogFragment"
                )
            } else {
                val title = getString(R.string.general_error_message)
                // toString() turns a missing message into the text "null".
                val description = errorModel.body?.message.toString()

                TVMessageDialogFullScreenFragment(
                    title,
                    description,
                    "",
                    "finish",
                    true
                ).show(
                    supportFragmentManager,
                    "TVMessageDialogFullScreenFragment"
                )
            }
            Timber.d("player error load Stream : $errorData")
        }
    }

    /**
     * Order matters: the player is attached to the view and listener first, track limits,
     * watermark config and Mux monitoring are set next, and only then is the media set, optionally
     * seeked and prepared.
     */
    private fun setupPlayer(playerModel: PlayerModel) {
        playerView.visibility = View.VISIBLE
        playerView.player = player
        playerView.controllerShowTimeoutMs = CONTROLLER_SHOW_TIMEOUT_MS
        player?.addListener(this)

        if (!mIsLive) {
            setupViewForVOD(playerModel)
        }

        // The DRM path is taken whenever licenseStream exists, even if its URL is null, which then
        // passes an empty string. Live or not comes from the model type, not from the activity
        // mode.
        val mediaSource = if (playerModel.licenseStream != null) {
            PlayerUtils.getMediaSourceWithDRM(
                streamURL = playerModel.licenseStream?.streamURL ?: "",
                licenseData = playerModel.licenseStream?.licenseData,
                isLive = FeaturePlayerType.isLivePlayer(playerModel.type)
            )
        } else {
            isDashStream = false
            PlayerUtils.getMediaSource(
                streamURL = playerModel.streamURL,
                isLive = FeaturePlayerType.isLivePlayer(playerModel.type)
            )
        }
        setTrackParameters()

        // Only a non-empty token configures the watermark; the watermark itself starts later, on
        // the first READY of a live stream.
        playerModel.addition?.watermarkToken?.let {
            if (it.isNotEmpty()) initWatermarkController(it)
        }

        muxDataController.startMonitorWithMuxData(
            context = this,
            mediaPlayer = player,
            trackData = playerModel.addition?.trackData,
            playerView = playerView,
            isEnable = FeatureFlagController.isEnable(FeatureFlagType.SPORT_MUX)
        )

        player?.setMediaSource(mediaSource)
        // Seek only when a position was saved; 0 leaves the default start.
        if (lastPlaybackPosition > 0) {
            player?.seekTo(lastPlaybackPosition)
        }
        // playWhenReady is set before prepare, so playback begins as soon as enough has buffered.
        player?.playWhenReady = true
        player?.prepare()
    }

    /**
     * Sets the VOD title and finds the time bar; the 10 s key increment makes D-pad scrubbing on
     * the bar move in 10 s steps.
     */
    private fun setupViewForVOD(playerModel: PlayerModel) {
        playerView.findViewById<TextView>(R.id.tv_player_title_text_view).text =
            playerModel.title

        defaultTimeBar =
            playerView.findViewById<DefaultTimeBar>(R.id.exo_progress)

        defaultTimeBar?.setKeyTimeIncrement(10_000L)
    }

    /**
     * Builds a fresh Parameters object each call, replacing all earlier limits. Missing values
     * mean no limit: with no saved format both size and bitrate are Int.MAX_VALUE, while a saved
     * 1280x720 format at 3000000 bps caps selection to that size and rate. With no saved audio
     * language "th" is preferred.
     */
    private fun setTrackParameters() {
        val parametersBuilder = DefaultTrackSelector.Parameters.Builder().apply {
            setMaxVideoSize(viewModel.videoFormat.value?.width ?: Int.MAX_VALUE, viewModel.videoFormat.value?.height ?: Int.MAX_VALUE)
            setMaxVideoBitrate(viewModel.videoFormat.value?.bitrate ?: Int.MAX_VALUE)
            setPreferredAudioLanguages(viewModel.audioLanguage.value ?: "th")
        }
        trackSelector.parameters = parametersBuilder.build()
    }

    /**
     * Reads the track groups of the current media, saves the derived option list in the view model
     * and opens the picker on the saved format. For options Auto, 1080p, 720p with 720p saved the
     * default index is 2; with nothing saved indexOf gives -1, which becomes 0.
     */
    private fun selectVideoQuality() {
        player?.let { exoPlayer ->
            exoPlayer.currentTracks?.groups?.let { trackGroups ->
                val options = PlayerUtils.getVideoFormatOptions(trackGroups)
                val savedFormat = viewModel.videoFormat.value

                viewModel.saveVideoFormatList(options)
                val optionsStringList = with(PlayerUtils) { options.toStringList(this@TVMonomaxPlayerActivity) }
                val currentPickerDefaultIndex = optionsStringList.indexOf(savedFormat?.name).let {
                    if (it < 0) 0 else it
                }

                val intent = Intent(this, TVPlayerSelectActivity::class.java)
                // The picker receives its options, default index and title through static fields
                // on TVPlayerSelectActivity, so they must be set before launch.
                TVPlayerSelectActivity.optionsList = with(PlayerUtils) { options.toStringList(this@TVMonomaxPlayerActivity) }
                TVPlayerSelectActivity.defaultOption = currentPickerDefaultIndex
                TVPlayerSelectActivity.titleOption = getString(R.string.select_playback_quality)
                videoQualitySelectedLauncher.launch(intent)
            }
        }
    }

    /**
     * Offers the audio tracks of the current media; the saved language value preselects its entry
     * when found among the options, otherwise index 0. The launcher's result handler saves the
     * chosen language.
     */
    private fun selectAudioLanguage() {
        val trackGroups = player!!.currentTracks.groups

        val languages = PlayerUtils.getAudioTrackOptions(trackGroups).toTypedArray()
        val defaultPickerIndex = languages.indexOf(viewModel.audioLanguage.value).let {
            if (it < 0) 0 else it
        }

        val intent = Intent(this, TVPlayerSelectActivity::class.java)
        TVPlayerSelectActivity.optionsList = languages.toList()
        TVPlayerSelectActivity.defaultOption = defaultPickerIndex
        TVPlayerSelectActivity.titleOption = getString(R.string.change_language)
        audioLanguageSelectedLauncher.launch(intent)
    }

    private fun showLoading() {
        loadingProgressBar.visibility = View.VISIBLE
        loadingProgressBar.animate()
    }

    internal fun hideLoading() {
        loadingProgressBar.visibility = View.GONE
    }

    /**
     * Only stores the token and app version; starting the watermark is left to
     * onPlaybackStateChanged.
     */
    private fun initWatermarkController(watermarkToken: String) {
        watermarkController.setConfig(
            watermarkToken = watermarkToken,
            applicationVersion = CommonConfig.getAppVersionName(this),
            appVersionCode = BuildConfig.VERSION_CODE.toString()
        )
    }

    /**
     * READY marks live playback as started and starts the watermark once, or refreshes the upsell
     * panel for VOD. BUFFERING shows the loading bar. ENDED on a live sport match that has played
     * releases the watermark and moves on; otherwise it shows the ended upsell. IDLE, which also
     * follows errors, moves on only for a live sport match that has played and is no longer
     * dynamic.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)

        if (playbackState == Player.STATE_READY) {
            Timber.d("onPlaybackStateChanged --> STATE_READY")
            if (mIsLive) {
                mIsLivePlay = true
                if (!mIsWatermark) {
                    watermarkController.start()
                    mIsWatermark = true
                }
            } else {
                playerModel?.let { setPlayerControlUpSell(it) }
            }
            mIsCheckBehindLiveWindow = true
            hideLoading()
        }
        if (playbackState == Player.STATE_BUFFERING) {
            Timber.d("onPlaybackStateChanged --> STATE_BUFFERING")
            showLoading()
        }
        if (playbackState == Player.STATE_ENDED) {
            Timber.d("player live end STATE_ENDED match next : ${Player.STATE_ENDED}")
            hideLoading()
            if (mIsLiveSport && mIsLivePlay) {
                if (mIsWatermark) {
                    watermarkController.release()
                    mIsWatermark = false
                }
                gotoMatchNext(currentMatchId)
            } else {
                playerModel?.let { setPlayerControlUpSellEnded(it) }
            }
        }
        if (playbackState == Player.STATE_IDLE) {
            hideLoading()
            Timber.d("player onPlaybackStateChanged --> STATE_IDLE")
            if (mIsLiveSport && mIsLivePlay) {
                // A non-dynamic current item means the stream is no longer a moving live window,
                // so an idle player is treated like an ended match.
                if (!player!!.isCurrentMediaItemDynamic) {
                    if (mIsWatermark) {
                        watermarkController.release()
                        mIsWatermark = false
                    }
                    gotoMatchNext(currentMatchId)
                }
            }
        }
    }

    /**
     * handlePlayerError runs in lifecycleScope, so it is tied to the activity lifecycle rather
     * than run inside this callback.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        lifecycleScope.launch {
            handlePlayerError(error)
        }
        Timber.d("Player error Error code : ${error.errorCode} , name : Error code name : ${error.errorCodeName}")
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super.onVideoSizeChanged(videoSize)
        // The watermark receives height first, then width.
        watermarkController.setVideoSize(videoSize.height, videoSize.width)
    }

    private fun releasePlayer() {
        // Mux stats are released before the player they monitor.
        muxDataController.releaseMuxStats()
        player?.release()
        player = null
        isPlayerReleased = true
    }

    /**
     * Three outcomes: an upsell model that asks to show the upsell keeps the user here with the
     * ended panel; an upsell model that does not opens the next match while this activity stays;
     * no upsell model finishes this activity and then opens the next match.
     */
    internal fun gotoMatchNext(matchId: Int) {
        if (playerModel?.addition?.upsellExtraModel != null) {
            val isShowUpsell = playerModel?.addition?.upsellExtraModel?.isShowUpsell == true
            if (isShowUpsell) {
                playerModel?.let { setPlayerControlUpSellEnded(it) }
            } else {
                navigateHelper.navigateToTVMatchNext(this, matchId)
            }
        } else {
            finish()
            navigateHelper.navigateToTVMatchNext(this, matchId)
        }
    }

    //region selection result launchers
    private val videoQualitySelectedLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing extra becomes an empty string and is saved as the format name anyway.
                val selectedResult = result.data?.getStringExtra("SELECTED_RESULT_KEY") ?: ""
                viewModel.saveVideoFormat(selectedResult)
            }
        }

    private val audioLanguageSelectedLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val selectedResult = result.data?.getStringExtra("SELECTED_RESULT_KEY") ?: ""
                // The picker returns a display label, converted to a language code before saving;
                // the audioLanguage observer then re-applies track parameters.
                val languageCode = LanguageUtils.getLanguageCode(this, selectedResult)
                viewModel.saveAudioLanguage(languageCode)
            }
        }
    //endregion

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the controller is fully shown its own widgets handle keys; only with the
        // controller hidden do left and right seek 10 s and reveal it.
        if (playerView.isControllerFullyVisible) {
            return super.onKeyDown(keyCode, event)
        }
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                playerView.showController()
                defaultTimeBar?.requestFocus()
                player?.let {
                    val newPos = it.currentPosition - 10_000 // Rewind 10 seconds
                    it.seekTo(newPos)
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                playerView.showController()
                defaultTimeBar?.requestFocus()
                player?.let {
                    val newPos = it.currentPosition + 10_000 // Fast forward by 10 seconds
                    it.seekTo(newPos)
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Up and down only reveal a hidden controller. Center toggles play while the controller is
     * hidden, and also when the time bar has focus. Media keys always reveal the controller; stop
     * only pauses.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (!playerView.isControllerFullyVisible) {
                    playerView.showController()
                    return true
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (!playerView.isControllerFullyVisible) {
                    playerView.showController()
                    return true
                }
            }

            KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (!playerView.isControllerFullyVisible) {
                    if (player?.isPlaying == true) {
                        player?.pause()
                    } else {
                        player?.play()
                    }
                    return true
                } else if (defaultTimeBar?.hasFocus() == true) {
                    if (player?.isPlaying == true) {
                        player?.pause()
                    } else {
                        player?.play()
                    }
                }
            }

            KeyEvent.KEYCODE_MEDIA_STOP -> {
                playerView.showController()
                player?.pause()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                playerView.showController()
                player?.pause()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                playerView.showController()
                player?.play()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                playerView.showController()
                if (player?.isPlaying == true) {
                    player?.pause()
                } else {
                    player?.play()
                }
                return true
            }

            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                playerView.showController()
                val currentPosition = player!!.currentPosition
                val newPosition = currentPosition + 10_000 // Fast forward 10 seconds
                player?.seekTo(newPosition)
                return true
            }

            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                playerView.showController()
                val currentPosition = player!!.currentPosition
                val newPosition = currentPosition - 10_000 // Rewind 10 seconds
                player?.seekTo(newPosition)
                return true
            }
        }

        return super.onKeyUp(keyCode, event)
    }

    /**
     * True only when the error has a cause that is an EOFException or a SocketException whose
     * message contains "Socket closed", and the current item is no longer dynamic. A "Socket
     * closed" error on a dynamic live item gives false, and an error with no cause gives false.
     */
    internal fun isLiveEndedGracefully(error: PlaybackException, player: ExoPlayer): Boolean {
        val cause = error.cause ?: return false
        // EOF or a closed socket on a stream that is no longer live.
        val isEof = cause is EOFException
        val isSocketClosed =
            cause is SocketException && cause.message?.contains("Socket closed", ignoreCase = true) == true
        val isLive = player.isCurrentMediaItemDynamic // true if live stream

        return (isEof || isSocketClosed) && !isLive
    }

    private fun setLiveSportPlayerControl() {
        // Runs from initView before any stream has loaded, so playerModel is still null here.
        Timber.d("player playerModel : ${playerModel?.title}")

        // The right-hand text view is hidden, but the focus listeners below still change its text
        // to name the focused button.
        val moreTextView = playerView.findViewById<AppCompatTextView>(R.id.tv_player_right_text_view)
        moreTextView.visibility = View.GONE

        val languageSelectButton: LinearLayout =
            playerView.findViewById(R.id.tv_player_language_select_button)
        languageSelectButton.visibility = View.VISIBLE
        languageSelectButton.setOnClickListener {
            selectAudioLanguage()
        }
        languageSelectButton.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                moreTextView.text = getString(R.string.change_language)
            }
        }

        val playbackQualityButton =
            playerView.findViewById<LinearLayout>(R.id.tv_player_quality_select_button)
        playbackQualityButton.visibility = View.VISIBLE
        playbackQualityButton.setOnClickListener {
            selectVideoQuality()
        }
        playbackQualityButton.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                moreTextView.text = getString(R.string.select_playback_quality)
            }
        }

        // Back simply finishes the activity; onStop and onDestroy then release the player.
        val backButton = playerView.findViewById<LinearLayout>(R.id.tv_player_back_button)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }

        playerView.findViewById<TextView>(R.id.tv_player_detail_text_view).visibility =
            View.GONE
        playerView.findViewById<ImageView>(R.id.exo_live_logo_image_view).visibility =
            View.GONE
    }

    /**
     * Called only for live sport, after a playable stream arrives, since the title comes from the
     * loaded model.
     */
    private fun setLiveSportPlayerControlTitle(playerModel: PlayerModel) {
        playerView.findViewById<TextView>(R.id.tv_player_title_text_view).apply {
            visibility = View.VISIBLE
            text = playerModel.title
        }
    }

    /**
     * Live TV hides the language, quality and back buttons and shows the channel title and
     * description from options; with null options both texts are null and the logo is hidden.
     */
    private fun setLiveTVPlayerControl(options: PlayerOptions?) {
        val languageSelectButton: LinearLayout =
            playerView.findViewById(R.id.tv_player_language_select_button)
        languageSelectButton.visibility = View.GONE

        val playbackQualityButton =
            playerView.findViewById<LinearLayout>(R.id.tv_player_quality_select_button)
        playbackQualityButton.visibility = View.GONE

        val backButton = playerView.findViewById<LinearLayout>(R.id.tv_player_back_button)
        backButton.visibility = View.GONE

        playerView.findViewById<TextView>(R.id.tv_player_title_text_view).apply {
            visibility = View.VISIBLE
            text = options?.title
        }

        playerView.findViewById<TextView>(R.id.tv_player_detail_text_view).apply {
            visibility = View.VISIBLE
            text = options?.description
        }

        playerView.findViewById<ImageView>(R.id.exo_live_logo_image_view).apply {
            visibility = View.VISIBLE
            // Logo visibility depends only on isDisplayLogo being exactly true.
            if (options?.isDisplayLogo == true) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * VOD offers quality selection and back, but no language button.
     */
    private fun setVODPlayerControl() {
        val languageSelectButton: LinearLayout =
            playerView.findViewById(R.id.tv_player_language_select_button)
        languageSelectButton.visibility = View.GONE

        val playbackQualityButton =
            playerView.findViewById<LinearLayout>(R.id.tv_player_quality_select_button)
        playbackQualityButton.visibility = View.VISIBLE
        playbackQualityButton.setOnClickListener {
            selectVideoQuality()
        }

        val backButton = playerView.findViewById<LinearLayout>(R.id.tv_player_back_button)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
    }

    /**
     * if Set Up Sell Show ค่อย set up sell ที่ตัว player
     */
    private fun setPlayerControlUpSell(playerModel: PlayerModel) {
        // Runs after a stream loads and on every VOD READY. It hides the ended panel and shows the
        // upsell panel only when the model asks for it. Literal backslash-n sequences in the
        // message become real line breaks.
        val playbackQualityButton =
            playerView.findViewById<LinearLayout>(R.id.tv_player_quality_select_button)
        playbackQualityButton.visibility = View.VISIBLE

        val layoutEnd =
            playerView.findViewById<RelativeLayout>(R.id.tv_player_upsell_ended_relative_layout)
        val layout =
            playerView.findViewById<LinearLayout>(R.id.tv_player_upsell_linear_layout)
        val exoLiveMessage =
            playerView.findViewById<TextView>(R.id.tv_player_exo_live_upsell_text_view)
        val exoLiveButton =
            playerView.findViewById<Button>(R.id.tv_player_exo_live_upsell_button)

        layoutEnd.visibility = View.GONE

        if (playerModel.addition?.upsellExtraModel != null) {
            val isShowUpsell = playerModel.addition?.upsellExtraModel?.isShowUpsell == true

            if (isShowUpsell) {
                layout.visibility = View.VISIBLE

                val upsellMsg = playerModel.addition?.upsellExtraModel?.upsell?.message
                    ?.replace("\\n", "\n")
                exoLiveMessage.text = upsellMsg

                ViewUtil.setStrokeRadiusForView(
                    layout,
                    this,
                    20F,
                    R.color.gray_242424_trans,
                    R.color.clear,
                    0
                )

                ViewUtil.setStrokeRadiusForView(
                    exoLiveButton,
                    this,
                    20F,
                    R.color.gray_6B6B6B,
                    R.color.clear,
                    0
                )

                ViewUtil.setFocusColorAndRadiusAndStrokeForView(
                    exoLiveButton,
                    this,
                    R.color.gray_6B6B6B,
                    R.color.orange_EB3606,
                    20F,
                    R.color.clear,
                    R.color.clear,
                    0,
                    0
                )

                // The upsell button takes focus so the D-pad lands on it first.
                exoLiveButton.requestFocus()
                // Removing the transformation method keeps the label's letter case as supplied.
                exoLiveButton.transformationMethod = null

                val label = playerModel.addition?.upsellExtraModel?.upsell?.action?.cta1?.label
                exoLiveButton.text = label

                // Stays 0 unless the deeplink host is package_list; a link with that host and
                // category_id=5 gives 5.
                var categoryId = 0
                // toString() turns a null deeplink into "null", whose parse has no host, so
                // getDeepLink returns "null" and the category stays 0.
                if (getDeepLink(playerModel.addition?.upsellExtraModel
                        ?.upsell?.action?.cta1?.deeplink.toString())
                    == "package_list") {
                    categoryId = getDeepLinkCategory(playerModel.addition?.upsellExtraModel
                        ?.upsell?.action?.cta1?.deeplink.toString())
                }

                exoLiveButton.setOnClickListener {
                    navigateHelper.navigateToTVPackage(
                        this,
                        categoryId
                    )
                }
            } else {
                layout.visibility = View.GONE
            }
        } else {
            layout.visibility = View.GONE
        }
    }

    /**
     * Shown after a match or VOD ends. It hides the language and quality buttons, swaps the
     * ordinary upsell panel for the ended panel and sets the message, label and package link from
     * the upsellEnded data.
     */
    private fun setPlayerControlUpSellEnded(playerModel: PlayerModel) {
        val languageSelectButton =
            playerView.findViewById<LinearLayout>(R.id.tv_player_language_select_button)
        val playbackQualityButton =
            playerView.findViewById<LinearLayout>(R.id.tv_player_quality_select_button)

        languageSelectButton.visibility = View.GONE
        playbackQualityButton.visibility = View.GONE

        val layout =
            playerView.findViewById<LinearLayout>(R.id.tv_player_upsell_linear_layout)
        val layoutEnd =
            playerView.findViewById<RelativeLayout>(R.id.tv_player_upsell_ended_relative_layout)
        val exoLiveMessage =
            playerView.findViewById<TextView>(R.id.tv_player_exo_live_upsell_ended_text_view)
        val exoLiveButton =
            playerView.findViewById<Button>(R.id.tv_player_exo_live_upsell_ended_button)

        ViewUtil.setStrokeRadiusForView(
            layoutEnd,
            this,
            0F,
            R.color.transparent,
            R.color.clear,
            0
        )

        if (playerModel.addition?.upsellExtraModel != null) {
            val isShowUpsell = playerModel.addition?.upsellExtraModel?.isShowUpsell == true
            if (isShowUpsell) {
                layout.visibility = View.GONE
                layoutEnd.visibility = View.VISIBLE

                val upsellMsg = playerModel.addition?.upsellExtraModel
                    ?.upsellEnded?.message?.replace("\\n", "\n")
                exoLiveMessage.text = upsellMsg

                ViewUtil.setStrokeRadiusForView(
                    view = exoLiveButton,
                    activity = this,
                    radius = 20F,
                    inActiveStrokeColor = R.color.orange_EB3606,
                    inActiveColor = R.color.white,
                    inActiveStrokeValue = 2
                )

                ViewUtil.setFocusColorAndRadiusAndStrokeForView(
                    exoLiveButton,
                    this,
                    R.color.gray_6B6B6B,
                    R.color.orange_EB3606,
                    20f,
                    R.color.clear,
                    R.color.clear,
                    0,
                    0
                )

                exoLiveButton.requestFocus()
                exoLiveButton.transformationMethod = null

                val label = playerModel.addition?.upsellExtraModel
                    ?.upsellEnded?.action?.cta1?.label
                exoLiveButton.text = label

                var categoryId = 0
                if (getDeepLink(
                        playerModel.addition?.upsellExtraModel
                            ?.upsellEnded?.action?.cta1?.deeplink.toString()
                    ) == "package_list"
                ) {
                    categoryId = getDeepLinkCategory(
                        playerModel.addition?.upsellExtraModel
                            ?.upsellEnded?.action?.cta1?.deeplink.toString()
                    )
                }

                exoLiveButton.setOnClickListener {
                    navigateHelper.navigateToTVPackage(this, categoryId)
                }
            } else {
                layout.visibility = View.GONE
            }
        } else {
            layout.visibility = View.GONE
        }
    }

    /**
     * Returns the URI host, or the whole string when there is no host.
     */
    private fun getDeepLink(link: String): String {
        return Uri.parse(link).host ?: link
    }

    /**
     * A missing category_id gives 0; a non-numeric value makes toInt() throw
     * NumberFormatException.
     */
    private fun getDeepLinkCategory(link: String): Int {
        val uri = Uri.parse(link)
        val categoryId = uri.getQueryParameter("category_id")
        return categoryId?.toInt() ?: 0
    }

    /**
     * Injected lazily from Koin, so it is resolved on first use during navigation.
     */
    private val navigateHelper: NavigateHelper by inject()
}
