/*
 * Tears down playback when the owning effect leaves: it pauses, detaches the listener, releases
 * Mux statistics and then releases the player.
 */
package com.misazo.player.presentation.mobile.component

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import com.misazo.player.presentation.mux.MuxDataController

class PlayerDisposeResult(
    private val mediaPlayer: ExoPlayer,
    private val listener: VideoSurfacePlayerListener,
    private val muxDataController: MuxDataController
) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayer.pause()
        // The listener is removed before release so that player callbacks stop reaching its
        // Compose state.
        mediaPlayer.removeListener(listener)
        muxDataController.releaseMuxStats()
        mediaPlayer.release()
    }
}
