/*
 * Turns ExoPlayer events into Compose state: position, video size, the playing flag, the playback
 * phase, readiness and control visibility. An error either restarts a stream that fell behind the
 * live window or releases the player and sends the mapped error to a dialog callback or to an
 * Error state. Only the ended phase is also reported outward through onPlayerState.
 */
package com.misazo.player.presentation.mobile.component

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.misazo.player.domain.util.PlayerUtils
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType

class VideoSurfacePlayerListener(
    private val mediaPlayer: ExoPlayer,
    private val currentPosition: MutableLongState,
    private val playerVideoSize: MutableState<VideoSize>,
    private val playingState: MutableState<Boolean>,
    private val openStreamErrorDialog: (StreamErrorType.Dialog) -> Unit,
    private val playerState: MutableState<PlayerState>,
    private val playerIsReady: MutableState<Boolean>,
    private val onPlayerState: (PlayerState) -> Unit,
    private val controlVisible: MutableState<Boolean>
) : Player.Listener {
    override fun onEvents(player: Player, eventsT: Player.Events) {
        super.onEvents(player, eventsT)
        // Runs after each batch of events. A negative position is clamped, so -1 becomes 0.
        setCurrentPosition(currentPosition, mediaPlayer.currentPosition.coerceAtLeast(0L))
    }

    override fun onVideoSizeChanged(videoSizeT: VideoSize) {
        super.onVideoSizeChanged(videoSizeT)
        playerVideoSize.value = videoSizeT
    }

    override fun onIsPlayingChanged(isPlayingT: Boolean) {
        super.onIsPlayingChanged(isPlayingT)
        setPlayingState(playingState, isPlayingT)
    }

    override fun onPlayerError(errorT: PlaybackException) {
        super.onPlayerError(errorT)
        // Fell behind the live window: restart from the default position.
        if (errorT.errorCode == 1002) {
            mediaPlayer.seekToDefaultPosition()
            // Preparing after the seek reloads the stream from the default position, and this
            // player is kept rather than released.
            mediaPlayer.prepare()
        } else {
            // For any other error this player is finished, because a released ExoPlayer cannot be
            // prepared again.
            mediaPlayer.release()
            val streamErrorT = PlayerUtils.getStreamPlayerError(errorT)
            if (streamErrorT is StreamErrorType.Dialog) {
                openStreamErrorDialog(streamErrorT)
                playerState.value = PlayerState.Error()
            } else if (streamErrorT is StreamErrorType.Screen) {
                // A Screen error keeps its code and formats it into the message; for example, code
                // 500 with message Timeout gives " 500 : Timeout". Any other error type changes no
                // state.
                playerState.value = PlayerState.Error(streamErrorT.errorCode, " " + streamErrorT.errorCode + " : " + streamErrorT.errorMessage)
            }
        }
    }

    override fun onPlaybackStateChanged(playbackStateT: Int) {
        super.onPlaybackStateChanged(playbackStateT)
        // The playback states are exclusive, so at most one branch below runs. Readiness is set to
        // true here, and this listener never resets it.
        if (playbackStateT == Player.STATE_READY) {
            playerState.value = PlayerState.Ready
            playerIsReady.value = true
        }
        if (playbackStateT == Player.STATE_BUFFERING) playerState.value = PlayerState.Loading
        if (playbackStateT == Player.STATE_ENDED) {
            playerState.value = PlayerState.End
            onPlayerState(PlayerState.End)
        }
        // In the idle state the controls are shown and the playing flag is cleared, both through
        // the helper setters.
        if (playbackStateT == Player.STATE_IDLE) {
            setControlVisible(controlVisible = controlVisible, visibility = true)
            setPlayingState(playingState = playingState, state = false)
        }
    }
}
