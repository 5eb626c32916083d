/*
 * Packages the player, its Compose state holders, the error-dialog and player-state callbacks, a
 * coroutine scope and the Mux data controller into a function that a disposable effect can run.
 * Calling it with a DisposableEffectScope calls monomaxPlayerEffect with every captured value plus
 * that scope and returns that result unchanged. The state holders are passed by reference, so they
 * are shared rather than copied.
 */
package com.misazo.player.presentation.mobile.component

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType
import com.misazo.player.presentation.mux.MuxDataController
import kotlinx.coroutines.CoroutineScope

class MonomaxPlayerDisposableEffect(
    private val player: ExoPlayer,
    private val currentPosition: MutableLongState,
    private val playerVideoSize: MutableState<VideoSize>,
    private val playingState: MutableState<Boolean>,
    private val openStreamErrorDialog: (StreamErrorType.Dialog) -> Unit,
    private val playerState: MutableState<PlayerState>,
    private val playerIsReady: MutableState<Boolean>,
    private val onPlayerState: (PlayerState) -> Unit,
    private val controlVisible: MutableState<Boolean>,
    private val lifecycleScope: CoroutineScope,
    private val muxDataController: MuxDataController,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    /**
     * Named arguments tie each holder to its matching parameter. The scope is the only value not
     * captured at construction.
     */
    override fun invoke(eDisposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        return monomaxPlayerEffect(
            player = player,
            currentPosition = currentPosition,
            playerVideoSize = playerVideoSize,
            playingState = playingState,
            openStreamErrorDialog = openStreamErrorDialog,
            playerState = playerState,
            playerIsReady = playerIsReady,
            onPlayerState = onPlayerState,
            controlVisible = controlVisible,
            lifecycleScope = lifecycleScope,
            muxDataController = muxDataController,
            disposableEffectScope = eDisposableEffectScope,
        )
    }
}
