/*
 * Builds a horizontal row of up to three icon-and-label buttons for the player's subtitle, quality
 * and speed settings, and shows each button only when its click callback is given.
 * PlayerControlSelectors decides which buttons appear and in what order, then hands each one to
 * PlayerControlSelectorButton, which draws a tinted icon and a bold label inside a TextButton. It
 * holds no state: callers pass in the current speed and the handlers.
 */
package com.misazo.player.presentation.mobile.component.control.component.setting

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.misazo.player.R
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle

@Composable
fun PlayerControlSelectors(
    modifier: Modifier = Modifier,
    speed: Float? = null,
    onSpeedClick: (() -> Unit)? = null,
    onQualityClick: (() -> Unit)? = null,
    onSubtitleClick: (() -> Unit)? = null
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Buttons run left to right as subtitle, quality, then speed; a null callback drops its
        // button entirely and leaves no empty slot.
        if (onSubtitleClick != null) {
            PlayerControlSelectorButton(
                icon = R.drawable.ic_subtitle_24,
                title = stringResource(R.string.select_audio_language),
                onClick = { onSubtitleClick() }
            )
        }

        if (onQualityClick != null) {
            PlayerControlSelectorButton(
                icon = R.drawable.ic_video_setting_24,
                title = stringResource(R.string.playback_quality),
                onClick = { onQualityClick() }
            )
        }

        if (onSpeedClick != null) {
            PlayerControlSelectorButton(
                icon = R.drawable.ic_speed_24,
                title = "${stringResource(R.string.exo_controls_playback_speed)} (${String.format("%.2f", speed)})",
                onClick = { onSpeedClick() }
            )
        }
    }
}

@Composable
fun PlayerControlSelectorButton(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    title: String,
    onClick: () -> Unit
) {
    TextButton(
        onClick = onClick,
        modifier = modifier
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            tint = MonomaxColor.onPrimary
        )
        Text(
            text = title,
            modifier = Modifier.padding(start = 16.dp),
            color = MonomaxColor.onPrimary,
            style = MonomaxTextStyle.h4Bold
        )
    }
}
