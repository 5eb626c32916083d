/*
 * Plays a video-on-demand model through MonomaxPlayerScreen and, once the player reports
 * PlayerState.End, also shows UpsellEndView with the model's title if the model carries
 * upsell-ended data.
 */
package com.misazo.player.presentation.mobile.screen.playback

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.misazo.player.domain.model.PlayerModel
import com.misazo.player.presentation.mobile.component.MonomaxPlayerScreen
import com.misazo.player.presentation.mobile.component.PlayerState
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType
import com.misazo.player.presentation.mobile.component.upsell.UpsellEndView

@Composable
fun MBVODPlaybackScreen(
    model: PlayerModel,
    onBack: () -> Unit,
    openStreamErrorDialog: (StreamErrorType.Dialog) -> Unit,
) {
    // Turns true on the first End state and is never reset here, so the end view stays shown from
    // then on.
    var isPlaybackEnd by remember { mutableStateOf(false) }
    // This has no key, so the upsell data is read once for the life of this composition and a
    // later change to the model does not refresh it.
    val upsellEnded = remember {
        model.addition?.upsellExtraModel?.upsellEnded
    }
    MonomaxPlayerScreen(
        model = model,
        onBack = onBack,
        onPlayerStateChanged = { state ->
            if (state is PlayerState.End) {
                isPlaybackEnd = true
            }
        },
        openStreamErrorDialog = openStreamErrorDialog
    )
    if (isPlaybackEnd && upsellEnded != null) {
        UpsellEndView(
            title = model.title,
            data = upsellEnded,
        )
    }
}
