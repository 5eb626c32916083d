/*
 * Stores every argument needed to render the player content and replays that call on demand. When
 * it is invoked as a function of a nullable Composer and a nullable Int, it passes all stored
 * values, in a fixed order, to monomaxPlayerContent. The values are captured once at construction,
 * so each call renders with the same model, player, position and callbacks, and only the composer
 * and change flags differ. The object holds no state of its own.
 */
package com.misazo.player.presentation.mobile.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.media3.exoplayer.ExoPlayer
import com.misazo.player.domain.model.PlayerModel

class MonomaxPlayerContent(
    private val model: PlayerModel,
    private val tenant: String,
    private val sourceDur: Float,
    private val sourceMinerva: String,
    private val isShoppingTab: Boolean,
    private val position: Long,
    private val modifier: Modifier,
    private val exoPlayer: ExoPlayer,
    private val onPlayerState: () -> Unit,
    private val onCurrentPositionStateChange: (Long) -> Unit,
    private val onChangeVideoResizeClicked: (PlayerViewResizeModel) -> Unit,
    private val onChangeRotationClicked: (ScreenOrientation) -> Unit,
    private val onSourceDurClicked: (String) -> Unit,
    private val onReplayVideo: () -> Unit,
    private val onCloseScreen: () -> Unit,
    private val onOpenMonomaxWebViewTab: () -> Unit,
    private val onPlayerIsReady: (Boolean) -> Unit,
    private val isAutoService: (Boolean) -> Unit,
    private val onAutoReplay: (Boolean) -> Unit,
    private val dirty: Int,
    private val changed1: Int,
    private val default: Int
) : Function2<Composer?, Int?, Unit> {
    /**
     * The argument order must match monomaxPlayerContent's parameter list exactly: dirty, changed1
     * and default come before composerT and changedT. Both nullable inputs are passed on without
     * null checks.
     */
    override fun invoke(composerT: Composer?, changedT: Int?) {
        monomaxPlayerContent(
            model,
            tenant,
            sourceDur,
            sourceMinerva,
            isShoppingTab,
            position,
            modifier,
            exoPlayer,
            onPlayerState,
            onCurrentPositionStateChange,
            onChangeVideoResizeClicked,
            onChangeRotationClicked,
            onSourceDurClicked,
            onReplayVideo,
            onCloseScreen,
            onOpenMonomaxWebViewTab,
            onPlayerIsReady,
            isAutoService,
            onAutoReplay,
            dirty,
            changed1,
            default,
            composerT,
            changedT
        )
    }
}
