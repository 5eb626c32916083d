/*
 * Drives one ExoPlayer per PlayerModel through Compose. remember(model) keys the player and its
 * per-stream states, so a new model starts from scratch, while control visibility and full-width
 * carry over. Launched effects load the source, mirror mute and speed from the view model, forward
 * errors and auto-hide the controls. The small setters at the end are shared write helpers for the
 * state holders.
 */
package com.misazo.player.presentation.mobile.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.misazo.data.featureflag.FeatureFlagController
import com.misazo.data.featureflag.FeatureFlagType
import com.misazo.player.domain.model.FeaturePlayerType
import com.misazo.player.domain.model.PlayerModel
import com.misazo.player.domain.util.PlayerUtils
import com.misazo.player.presentation.mobile.component.control.MonoMaxPlayerControlView
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType
import com.misazo.player.presentation.mux.MuxDataController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/** How long the controls stay up while the stream plays. */
private const val CONTROL_SHOW_TIMEOUT_MS = 3_000L

/**
 * Plays the model's stream (through its licence when it has one) in a Media3 PlayerView under the
 * controls of its type. A tap on the video shows or hides the controls. Each model gets its own
 * player, released when the model changes or the screen leaves. The end of playback and player
 * errors are handed to onPlayerStateChanged; errors that need a dialog to openStreamErrorDialog.
 */
@Composable
fun MonomaxPlayerScreen(
    model: PlayerModel,
    onBack: () -> Unit,
    onPlayerStateChanged: (PlayerState) -> Unit,
    openStreamErrorDialog: (StreamErrorType.Dialog) -> Unit,
    viewModel: PlayerViewModel = koinViewModel(),
    onNavigateToFullScreen: () -> Unit = {},
) {
    val context = LocalContext.current
    // Keyed on model, so a new model builds a new player; seek back and seek forward each move
    // 10,000 ms.
    val player = remember(model) {
        ExoPlayer.Builder(context)
            .setSeekBackIncrementMs(10_000L)
            .setSeekForwardIncrementMs(10_000L)
            .build()
    }
    // Per-stream states reset with the model. State starts as Loading, so the controls show their
    // loading look until something sets it otherwise.
    val currentPosition = remember(model) { mutableLongStateOf(0L) }
    val playerVideoSize = remember(model) { mutableStateOf(VideoSize.UNKNOWN) }
    val playingState = remember(model) { mutableStateOf(false) }
    val playerState = remember(model) { mutableStateOf<PlayerState>(PlayerState.Loading) }
    val playerIsReady = remember(model) { mutableStateOf(false) }
    // Not keyed on model, so visibility carries over to the next stream; it starts true, so the
    // controls show on first display.
    val controlVisible = remember { mutableStateOf(true) }
    // A fresh Mux controller is made for each model and started in the load effect below.
    val muxDataController = remember(model) { MuxDataController() }
    val lifecycleScope = rememberCoroutineScope()
    // Mute and speed live in the view model, so they persist across models and feed the effects
    // below.
    val isMuted by viewModel.playerIsMute.collectAsStateWithLifecycle()
    val playbackSpeed by viewModel.playbackSpeed.collectAsStateWithLifecycle()
    // Also survives a model change; the full-width button toggles it, and the view switches
    // between zoom and fit.
    var isFullWidth by remember { mutableStateOf(false) }

    // Keyed on player, so the effect is disposed and set up again whenever remember(model) builds
    // a new player.
    DisposableEffect(
        player,
        MonomaxPlayerDisposableEffect(
            player, currentPosition, playerVideoSize, playingState, openStreamErrorDialog,
            playerState, playerIsReady, onPlayerStateChanged, controlVisible, lifecycleScope,
            muxDataController
        )
    )

    // Runs once for each player: it builds a DRM DASH source when licenseStream is present,
    // otherwise HLS or DASH by URL, then prepares and asks to play once ready.
    LaunchedEffect(player) {
        // Live types get a live configuration on their media item.
        val isLive = FeaturePlayerType.isLivePlayer(model.type)
        player.setMediaSource(
            model.licenseStream?.let {
                // A null licensed streamURL becomes an empty string here.
                PlayerUtils.getMediaSourceWithDRM(it.streamURL.orEmpty(), it.licenseData, isLive)
            } ?: PlayerUtils.getMediaSource(model.streamURL, isLive)
        )
        player.prepare()
        player.playWhenReady = true
        // Mux monitoring starts after prepare, and the SPORT_MUX flag is passed in as isEnable.
        muxDataController.startMonitorWithMuxData(
            context = context,
            mediaPlayer = player,
            trackData = model.addition?.trackData,
            isEnable = FeatureFlagController.isEnable(FeatureFlagType.SPORT_MUX)
        )
    }
    // Keyed on player as well, so each new player gets the current mute setting: volume 0 when
    // muted, 1 otherwise.
    LaunchedEffect(player, isMuted) { player.volume = if (isMuted) 0f else 1f }
    // The speed is reapplied the same way to each new player.
    LaunchedEffect(player, playbackSpeed) { player.setPlaybackSpeed(playbackSpeed) }
    // The end of playback reaches onPlayerStateChanged from the listener; errors from here.
    LaunchedEffect(playerState.value) {
        (playerState.value as? PlayerState.Error)?.let(onPlayerStateChanged)
    }
    // Restarts whenever visibility or playing changes. While both are true it waits 3,000 ms and
    // then hides the controls; a tap or pause in that time cancels the wait, so the controls stay
    // up while paused.
    LaunchedEffect(controlVisible.value, playingState.value) {
        if (controlVisible.value && playingState.value) {
            delay(CONTROL_SHOW_TIMEOUT_MS)
            setControlVisible(controlVisible, false)
        }
    }

    // Layers from bottom to top: the video, a transparent tap catcher, then the controls.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // useController false hides Media3's built-in controls; update runs again on
        // recomposition, which applies a new player or a full-width change.
        AndroidView(
            factory = { PlayerView(it).apply { useController = false } },
            update = {
                it.player = player
                it.resizeMode = if (isFullWidth) AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                else AspectRatioFrameLayout.RESIZE_MODE_FIT
            },
            modifier = Modifier.fillMaxSize()
        )
        // A null indication gives no ripple, and each tap flips control visibility.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    setControlVisible(controlVisible, !controlVisible.value)
                }
        )
        // Duration is clamped at 0 because ExoPlayer reports C.TIME_UNSET, a negative value,
        // before the duration is known. onPlay checks player.isPlaying at tap time, not
        // playingState.
        MonoMaxPlayerControlView(
            model = model,
            playerState = playerState.value,
            showControls = controlVisible.value,
            isLoading = playerState.value is PlayerState.Loading,
            isPlaying = playingState.value,
            isFullScreen = isFullWidth,
            position = currentPosition.longValue,
            duration = player.duration.coerceAtLeast(0L),
            isMuted = isMuted,
            volume = playbackSpeed,
            onBack = onBack,
            onPlay = { if (player.isPlaying) player.pause() else player.play() },
            onSeekBack = { player.seekBack() },
            onSeekForward = { player.seekForward() },
            onSeekChanged = { player.seekTo(it.toLong()) },
            onBackToStart = { player.seekTo(0L) },
            onDisplayFullWidth = { isFullWidth = !isFullWidth },
            onOffVolume = { viewModel.savePlayerMuteFlag() },
            onNavigateToFullScreen = onNavigateToFullScreen
        )
    }
}

/**
 * The player's DisposableEffect: the listener writes the player's events into the screen's state
 * until the effect is disposed, which releases the player.
 */
fun monomaxPlayerEffect(
    player: ExoPlayer,
    currentPosition: MutableLongState,
    playerVideoSize: MutableState<VideoSize>,
    playingState: MutableState<Boolean>,
    openStreamErrorDialog: (StreamErrorType.Dialog) -> Unit,
    playerState: MutableState<PlayerState>,
    playerIsReady: MutableState<Boolean>,
    onPlayerState: (PlayerState) -> Unit,
    controlVisible: MutableState<Boolean>,
    lifecycleScope: CoroutineScope,
    muxDataController: MuxDataController,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult {
    // The listener receives the same state holders the screen reads, so player events recompose
    // the screen directly.
    val listener = VideoSurfacePlayerListener(
        player, currentPosition, playerVideoSize, playingState, openStreamErrorDialog,
        playerState, playerIsReady, onPlayerState, controlVisible
    )
    // Added before the result is returned, so the listener is live from the start of the effect
    // until disposal.
    player.addListener(listener)
    // The result holds the listener and the Mux controller alongside the player, so disposal can
    // reach all three.
    return PlayerDisposeResult(player, listener, muxDataController)
}

/**
 * Plain setters over the shared state holders; each write recomposes every reader.
 */
fun setPlayingState(playingState: MutableState<Boolean>, state: Boolean) {
    playingState.value = state
}

/**
 * Used by the tap catcher and by the auto-hide timer.
 */
fun setControlVisible(controlVisible: MutableState<Boolean>, visibility: Boolean) {
    controlVisible.value = visibility
}

/**
 * Position is a Long state in milliseconds, the unit the seekbar divides by 1000.
 */
fun setCurrentPosition(currentPosition: MutableLongState, position: Long) {
    currentPosition.longValue = position
}
