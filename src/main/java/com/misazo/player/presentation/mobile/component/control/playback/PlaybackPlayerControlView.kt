/*
 * Draws the fading overlay of playback controls: a top bar with the title and a cast button, a
 * bottom bar with a seekbar and selectors, and volume, play/seek and brightness controls over the
 * middle. The caller owns all state. Every value comes in as a parameter and every user action
 * goes back out through a callback, so nothing here keeps state of its own. The private bottom bar
 * is fed from the same parameters. An upsell model that is set to show hides the side controls and
 * supplies data to the central control.
 */
package com.misazo.player.presentation.mobile.component.control.playback

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.misazo.player.data.model.sport.main.UpsellExtraModel
import com.misazo.player.domain.util.CasterUtils
import com.misazo.player.presentation.mobile.component.PlayerState
import com.misazo.player.presentation.mobile.component.control.component.main.BrightnessControlView
import com.misazo.player.presentation.mobile.component.control.component.main.CommonCentralPlayerControlView
import com.misazo.player.presentation.mobile.component.control.component.main.CommonPlayerControlTopBar
import com.misazo.player.presentation.mobile.component.control.component.main.VolumeControls
import com.misazo.player.presentation.mobile.component.control.component.seekbar.CommonPlayerSeekbar
import com.misazo.player.presentation.mobile.component.control.component.setting.PlayerControlSelectors
import com.misazo.ui.R
import com.misazo.ui.compose.theme.MonomaxColor

/**
 * Optional callbacks default to null and are called with ?.invoke, so a control with no handler
 * does nothing when tapped. volume is not used by the overlay itself; it is only forwarded to the
 * bottom bar.
 */
@Composable
fun PlaybackPlayerControlView(
    title: String,
    playerState: PlayerState,
    isVisible: Boolean,
    isPlaying: Boolean,
    isMuted: Boolean,
    isSeekbarVisible: Boolean,
    duration: Long,
    position: Long,
    volume: Float? = null,
    upsell: UpsellExtraModel? = null,
    onBack: () -> Unit,
    onPlay: () -> Unit,
    onSeekBack: () -> Unit,
    onSeekForward: () -> Unit,
    onSeekChanged: (Float) -> Unit,
    onBackToStart: () -> Unit,
    onDisplayFullWidth: () -> Unit,
    onQualityClick: (() -> Unit)? = null,
    onSubtitleClick: (() -> Unit)? = null,
    onSettingsClick: (() -> Unit)? = null,
    onVolumeChanged: ((Float) -> Unit)? = null,
) {
    // When isVisible becomes false, the whole overlay fades out and leaves composition after the
    // animation. None of its controls take input until it becomes visible again.
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The context is read inside the animated content and given to CasterUtils.checkToCanCast,
        // which decides whether the top bar shows the cast button.
        val context = LocalContext.current
        // Setup scaffold
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            containerColor = Color.Transparent,
            topBar = {
                CommonPlayerControlTopBar(
                    modifier = Modifier,
                    title = title,
                    showCastButton = CasterUtils.checkToCanCast(context),
                    onBack = { onBack() }
                )
            },
            bottomBar = {
                PlaybackPlayerControlBottomBar(
                    modifier = Modifier,
                    playerState = playerState,
                    duration = duration,
                    position = position,
                    isSeekbarVisible = isSeekbarVisible,
                    volume = volume,
                    onSeekChanged = onSeekChanged,
                    onBackToStart = onBackToStart,
                    onDisplayFullWidth = onDisplayFullWidth,
                    onSubtitleClick = onSubtitleClick,
                    onQualityClick = onQualityClick,
                    onSettingsClick = onSettingsClick
                )
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // Volume controls appear only when upsell is null or its isShowUpsell equals
                // false. For example, an upsell with isShowUpsell true hides them. Volume changes
                // reach the caller only if onVolumeChanged was supplied.
                if(upsell == null || upsell.isShowUpsell == false) {
                    VolumeControls(
                        modifier = Modifier
                            .align(Alignment.CenterStart),
                        muted = isMuted,
                        onVolumeChanged = { onVolumeChanged?.invoke(it) }
                    )
                }

                // The central control is always shown, upsell or not. isLoading is true only while
                // playerState is Loading. data is the upsell's own upsell payload, or null when
                // there is no upsell model.
                CommonCentralPlayerControlView(
                    modifier = Modifier.align(Alignment.Center),
                    isPlaying = isPlaying,
                    isLoading = playerState is PlayerState.Loading,
                    data = upsell?.upsell,
                    onPlay = { onPlay() },
                    onBackward = { onSeekBack() },
                    onUpward = { onSeekForward() }
                )

                // This uses the same condition as the volume controls, so brightness and volume
                // always appear or hide together.
                if(upsell == null || upsell.isShowUpsell == false) {
                    BrightnessControlView(
                        Modifier
                            .wrapContentSize()
                            .align(Alignment.CenterEnd)
                    )
                }
            }
        }
    }
}

/**
 * The bottom bar stacks the seekbar above the selectors on a gradient that grows darker toward the
 * bottom.
 */
@Composable
private fun PlaybackPlayerControlBottomBar(
    modifier: Modifier,
    playerState: PlayerState,
    duration: Long,
    position: Long,
    isSeekbarVisible: Boolean,
    volume: Float? = null,
    onSeekChanged: (Float) -> Unit,
    onBackToStart: () -> Unit,
    onDisplayFullWidth: () -> Unit,
    onSubtitleClick: (() -> Unit)? = null,
    onQualityClick: (() -> Unit)? = null,
    onSettingsClick: (() -> Unit)? = null,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = MonomaxColor.bottomToTopBlackGradient
            )) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The context is needed only for the toast shown when the quality selector is tapped
            // in an error state.
            val context = LocalContext.current

            // The modifier passed in from the overlay is reused for the seekbar and the selectors,
            // as well as for the outer Box.
            CommonPlayerSeekbar(
                modifier = modifier,
                position = position,
                duration = duration,
                isSeekbarVisible = isSeekbarVisible,
                onSeekChanged = onSeekChanged,
                onBackToStart = onBackToStart,
                onDisplayFullWidth = onDisplayFullWidth
            )

            // The caller's volume value fills the selectors' speed slot, and onSettingsClick is
            // passed straight through as onSpeedClick, so a null handler reaches the selectors
            // unchanged.
            PlayerControlSelectors(
                modifier = modifier,
                speed = volume,
                onSubtitleClick = {
                    onSubtitleClick?.invoke()
                },
                onQualityClick = {
                    if(playerState is PlayerState.Error) {
                        // While playerState is Error, tapping quality shows a short toast with the
                        // no_resolution_found text instead of calling onQualityClick.
                        Toast.makeText(context, context.getText(R.string.no_resolution_found), Toast.LENGTH_SHORT).show()
                    } else {
                        // In every other state, the tap is forwarded to onQualityClick if one was
                        // supplied.
                        onQualityClick?.invoke()
                    }
                },
                onSpeedClick = onSettingsClick
            )
        }
    }
}
