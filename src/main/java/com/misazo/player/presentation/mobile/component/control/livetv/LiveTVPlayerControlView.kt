/*
 * Draws the Live TV player overlay: a dimmed full-size layer with a central play control and a
 * bottom bar for volume and fullscreen. The caller owns all state, passing in visibility, volume
 * and playback flags and receiving taps through callbacks. Nothing is stored here, so an icon
 * changes only when the caller passes new flags back in.
 */
package com.misazo.player.presentation.mobile.component.control.livetv

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.misazo.player.data.model.sport.main.UpsellExtraModel
import com.misazo.player.presentation.mobile.component.PlayerState
import com.misazo.player.presentation.mobile.component.control.component.main.CommonCentralPlayerControlView
import com.misazo.ui.R
import com.misazo.ui.compose.component.button.CommonIconButton
import com.misazo.ui.compose.theme.MonomaxColor

/**
 * The player state is used only to decide whether the central control shows loading. The model may
 * be omitted.
 */
@Composable
public fun LiveTVPlayerControlView(
  playerState: PlayerState,
  isVisible: Boolean,
  isVolumeOff: Boolean,
  model: UpsellExtraModel? = null,
  onPlay: () -> Unit,
  enabled: Boolean,
  onOffVolume: () -> Unit,
  onNavigateToFullScreen: () -> Unit
) {
  // When isVisible turns false, the overlay fades out and then leaves the composition, so its
  // buttons stop taking taps.
  AnimatedVisibility(visible = isVisible, enter = fadeIn(), exit = fadeOut()) {
    Box(modifier =
        Modifier.fillMaxSize().background(MonomaxColor.black60Transparency)) {
      // enabled (the stream plays) turns its button to pause. isLoading is true only while playerState is
      // Loading, and a null model passes a null upsell.
      CommonCentralPlayerControlView(modifier = Modifier.align(alignment =
          Alignment.Center), isPlaying = enabled, isLoading = playerState is PlayerState.Loading, data
          = model?.upsell, onPlay = { onPlay() })
      // Drawn after the central control, so it sits above it where the two overlap.
      LiveTVPlayerControlBottomBar(modifier = Modifier.fillMaxWidth().align(alignment =
          Alignment.BottomCenter), isVolumeOff = isVolumeOff, onOffVolume = onOffVolume,
          onNavigateToFullScreen = onNavigateToFullScreen)
    }
  }
}

/**
 * Places the volume toggle at the start edge and the fullscreen button at the end edge of one row.
 */
@Composable
private fun LiveTVPlayerControlBottomBar(
  modifier: Modifier = Modifier,
  isVolumeOff: Boolean,
  onOffVolume: () -> Unit,
  onNavigateToFullScreen: () -> Unit
) {
  // The caller's modifier comes first, so its alignment still applies before the width is filled.
  Box(modifier = modifier.fillMaxWidth()) {
    // The icon follows isVolumeOff alone. A tap only calls onOffVolume, so the icon flips only
    // after the caller passes the new flag back in.
    CommonIconButton(modifier = Modifier.align(alignment = Alignment.CenterStart), iconRes = if
        (isVolumeOff) R.drawable.ic_volume_off_24 else R.drawable.ic_volume_on_24, contentDescription =
        "back", onClick = onOffVolume)
    // Fullscreen navigation is left entirely to the caller's callback.
    CommonIconButton(modifier = Modifier.align(alignment = Alignment.CenterEnd), iconRes =
        R.drawable.ic_fullscreen_24, contentDescription = "back", onClick = onNavigateToFullScreen)
  }
}
