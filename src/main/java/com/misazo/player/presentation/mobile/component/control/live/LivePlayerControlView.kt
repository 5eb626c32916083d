/*
 * Builds the controls overlay shown over live playback in Compose: a top bar with the title and
 * back action, a centered play or loading control, and a bottom bar with a live badge, a mute
 * toggle and selector buttons. All state arrives as parameters and every user action leaves
 * through a callback, so the parent must recompose with new values, such as a flipped isMuted, for
 * the overlay to change. playerState drives two choices: Loading puts the central control into its
 * loading look, and Error removes the selector buttons from the bottom bar.
 */
package com.misazo.player.presentation.mobile.component.control.live

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.misazo.player.data.model.sport.main.UpsellExtraModel
import com.misazo.player.presentation.mobile.component.PlayerState
import com.misazo.player.presentation.mobile.component.control.component.main.CommonCentralPlayerControlView
import com.misazo.player.presentation.mobile.component.control.component.main.CommonPlayerControlTopBar
import com.misazo.player.presentation.mobile.component.control.component.setting.PlayerControlSelectors
import com.misazo.ui.R
import com.misazo.ui.compose.component.button.CommonIconButton
import com.misazo.ui.compose.theme.MonomaxColor

/**
 * Overlay of controls for live playback. isVisible fades the whole overlay, while isPlaying is
 * only passed to the central controls.
 */
@Composable
fun LivePlayerControlView(
    title: String,
    playerState: PlayerState,
    isVisible: Boolean,
    isPlaying: Boolean,
    onBack: () -> Unit,
    onPlay: () -> Unit,
    isMuted: Boolean,
    upsellModel: UpsellExtraModel? = null,
    onOffVolume: () -> Unit,
    onSettingClick: (() -> Unit)? = null,
    onSelectorClick: (() -> Unit)? = null,
) {
    // When isVisible turns false, the content fades out and then leaves composition, so none of
    // the controls below can receive clicks while hidden.
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The transparent container lets whatever is drawn beneath the overlay show through, and
        // innerPadding keeps the central control clear of the top and bottom bars.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                CommonPlayerControlTopBar(
                    title = title,
                    showCastButton = false,
                    onBack = { onBack() },
                )
            },
            bottomBar = {
                LivePlayerControlBottomBar(
                    modifier = Modifier,
                    playerState = playerState,
                    isMuted = isMuted,
                    onOffVolume = onOffVolume,
                    onSettingClick = onSettingClick,
                    onSelectorClick = onSelectorClick,
                )
            },
            containerColor = Color.Transparent,
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // isLoading is true only for PlayerState.Loading. The safe call passes null data
                // whenever upsellModel is null, which is its default.
                CommonCentralPlayerControlView(
                    modifier = Modifier.align(Alignment.Center),
                    isPlaying = isPlaying,
                    isLoading = playerState is PlayerState.Loading,
                    data = upsellModel?.upsell,
                    onPlay = { onPlay() },
                )
            }
        }
    }
}

/**
 * Lays out the bottom bar. Because padding comes before background in the modifier chain, the
 * gradient is drawn inside the 32dp horizontal inset rather than edge to edge.
 */
@Composable
private fun LivePlayerControlBottomBar(
    modifier: Modifier = Modifier,
    playerState: PlayerState,
    isMuted: Boolean,
    onOffVolume: () -> Unit,
    onSettingClick: (() -> Unit)? = null,
    onSelectorClick: (() -> Unit)? = null,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp)
            .background(MonomaxColor.bottomToTopBlackGradient),
        contentAlignment = Alignment.TopStart,
    ) {
        // The badge and mute button are pinned to the left middle, while the selectors are
        // centered in the same Box, so the two groups can overlap on narrow widths.
        LivePlayerControlStartBottomBar(
            modifier = Modifier.align(Alignment.CenterStart),
            isMuted = isMuted,
            onOffVolume = onOffVolume,
        )
        // In the Error state only the selectors disappear; the live badge and mute toggle stay
        // visible.
        if (playerState !is PlayerState.Error) {
            // onSelectorClick feeds the subtitle slot and onSettingClick the quality slot, and
            // either may be null.
            PlayerControlSelectors(
                modifier = Modifier.align(Alignment.Center),
                onSubtitleClick = onSelectorClick,
                onQualityClick = onSettingClick,
            )
        }
    }
}

@Composable
private fun LivePlayerControlStartBottomBar(
    modifier: Modifier = Modifier,
    isMuted: Boolean,
    onOffVolume: () -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Card(
            shape = RoundedCornerShape(4.dp),
            colors = CardDefaults.cardColors(containerColor = MonomaxColor.uiStatusNegative),
            content = LiveLabel,
        )
        // The icon follows isMuted, showing the off icon while muted, but the click only reports
        // the tap and leaves the muted state to the caller.
        CommonIconButton(
            modifier = Modifier.padding(start = 8.dp),
            iconRes = if (isMuted) R.drawable.ic_volume_off_24 else R.drawable.ic_volume_on_24,
            contentDescription = "back",
            onClick = onOffVolume,
        )
    }
}
