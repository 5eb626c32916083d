/*
 * Renders a vertical volume control: a speaker icon that follows the muted flag, above a slider
 * tied to the device stream volume. The slider's range and starting value come from SystemUtils.
 * Each move updates a remembered float state, and a LaunchedEffect keyed on that value writes it
 * back to the system stream. The caller's onVolumeChanged receives the same value.
 */
package com.misazo.player.presentation.mobile.component.control.component.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.misazo.ui.R
import com.misazo.ui.compose.component.VerticalSlider
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.util.SystemUtils

@Composable
fun VolumeControls(
    modifier: Modifier = Modifier,
    muted: Boolean,
    onVolumeChanged: (Float) -> Unit
) {
    Column(
        modifier = modifier.padding(top = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val context = LocalContext.current
        val minVolume = SystemUtils.run { context.getStreamMinVolume() }.toFloat()
        val maxVolume = SystemUtils.run { context.getStreamMaxVolume() }.toFloat()
        val currentVolume = SystemUtils.getStreamVolume(context).toFloat()
        // remember keeps only the first reading, clamped into the range, so recompositions don't
        // re-seed it from the system; a reading of 20 with range 0..15 starts at 15.
        val volumeState = remember { mutableFloatStateOf(currentVolume.coerceIn(minVolume, maxVolume)) }

        // Restarts on each new slider value; toInt truncates, so 7.8 sets volume 7.
        LaunchedEffect(key1 = volumeState.floatValue) {
            SystemUtils.run { context.setStreamVolume(volume = volumeState.floatValue.toInt()) }
        }

        val painter = painterResource(
            id = if (muted) R.drawable.ic_volume_off_24 else R.drawable.ic_volume_up_24
        )

        Icon(
            painter = painter,
            contentDescription = "volume",
            tint = MonomaxColor.onPrimary
        )

        VerticalSlider(
            value = volumeState.floatValue,
            onValueChange = remember(onVolumeChanged) {
                {
                    volumeState.floatValue = it
                    onVolumeChanged(volumeState.floatValue)
                }
            },
            modifier = Modifier
                .fillMaxHeight()
                .widthIn(min = 0.dp, max = 120.dp),
            valueRange = minVolume..maxVolume
        )
    }
}
