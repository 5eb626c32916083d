/*
 * Chooses the player's control overlay from the model's feature type and passes the caller's
 * flags, positions and callbacks into it unchanged. The function keeps no state of its own: every
 * recomposition reads model.type again, so all control state lives with the caller. Live sport and
 * full-screen live TV share one overlay, sport playback gets the seekable overlay, and inline live
 * TV gets its own.
 */
package com.misazo.player.presentation.mobile.component.control

import androidx.compose.runtime.Composable
import com.misazo.player.domain.model.FeaturePlayerType
import com.misazo.player.domain.model.PlayerModel
import com.misazo.player.presentation.mobile.component.PlayerState
import com.misazo.player.presentation.mobile.component.control.live.LivePlayerControlView
import com.misazo.player.presentation.mobile.component.control.livetv.LiveTVPlayerControlView
import com.misazo.player.presentation.mobile.component.control.playback.PlaybackPlayerControlView

/**
 * The volume and onVolumeChanged parameters default to null and reach only the playback view. The
 * live branches get the mute flag and onOffVolume instead.
 */
@Composable
fun MonoMaxPlayerControlView(
    model: PlayerModel,
    playerState: PlayerState,
    showControls: Boolean,
    isLoading: Boolean,
    isPlaying: Boolean,
    isFullScreen: Boolean,
    position: Long,
    duration: Long,
    isMuted: Boolean,
    volume: Float? = null,
    onBack: () -> Unit,
    onPlay: () -> Unit,
    onSeekBack: () -> Unit,
    onSeekForward: () -> Unit,
    onSeekChanged: (Float) -> Unit,
    onBackToStart: () -> Unit,
    onDisplayFullWidth: () -> Unit,
    onOffVolume: () -> Unit,
    onNavigateToFullScreen: () -> Unit,
    onPrevious: (() -> Unit)? = null,
    onNext: (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null,
    onVolumeChanged: ((Float) -> Unit)? = null
) {
    // Exactly one control view is composed per pass. A change of type swaps the whole overlay, so
    // state remembered inside the previous view leaves composition with it.
    when (model.type) {
        // Both types get the title and back action but no position or duration, so this overlay
        // cannot seek.
        FeaturePlayerType.SPORT_LIVE, FeaturePlayerType.LIVE_TV_FULL_SCREEN -> {
            LivePlayerControlView(
                title = model.title,
                playerState = playerState,
                isVisible = showControls,
                isPlaying = isPlaying,
                onBack = onBack,
                onPlay = onPlay,
                isMuted = isMuted,
                upsellModel = model.addition?.upsellExtraModel,
                onOffVolume = onOffVolume
            )
        }

        // Only playback uses position, duration, volume and the seek callbacks; its seekbar shows
        // once the stream has loaded. onNavigateToFullScreen is never used here.
        FeaturePlayerType.SPORT_PLAYBACK -> {
            // The seekbar can stay hidden while showControls is true. With isLoading true,
            // isSeekbarVisible is false.
            PlaybackPlayerControlView(
                title = model.title,
                playerState = playerState,
                isVisible = showControls,
                isPlaying = isPlaying,
                isMuted = isMuted,
                isSeekbarVisible = !isLoading,
                position = position,
                duration = duration,
                volume = volume,
                upsell = model.addition?.upsellExtraModel,
                onBack = onBack,
                onPlay = onPlay,
                onSeekBack = onSeekBack,
                onSeekForward = onSeekForward,
                onSeekChanged = onSeekChanged,
                onBackToStart = onBackToStart,
                onDisplayFullWidth = onDisplayFullWidth,
                onVolumeChanged = onVolumeChanged
            )
        }

        FeaturePlayerType.LIVE_TV -> {
            // isPlaying arrives here as enabled and isMuted as isVolumeOff. No title or onBack is
            // passed, and this is the only branch given onNavigateToFullScreen.
            LiveTVPlayerControlView(
                playerState = playerState,
                isVisible = showControls,
                enabled = isPlaying,
                model = model.addition?.upsellExtraModel,
                onPlay = onPlay,
                isVolumeOff = isMuted,
                onOffVolume = onOffVolume,
                onNavigateToFullScreen = onNavigateToFullScreen,
            )
        }
    }
}
