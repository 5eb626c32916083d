/*
 * Draws the seekbar row, turning millisecond position and duration into whole seconds for the time
 * labels while the slider works in raw milliseconds. Its changes go straight back through
 * onSeekChanged as a Float of milliseconds.
 */
package com.misazo.player.presentation.mobile.component.control.component.seekbar

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.misazo.ui.R
import com.misazo.ui.compose.component.button.CommonIconButton
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle
import com.misazo.ui.util.datetime.DateTimeUtils

/**
 * The playback seekbar: back to the start, the elapsed time, a slider over the whole duration in
 * milliseconds, the duration and the full-width button. Hidden when isSeekbarVisible is false.
 */
@Composable
fun CommonPlayerSeekbar(
    modifier: Modifier = Modifier,
    position: Long,
    duration: Long,
    isSeekbarVisible: Boolean,
    onSeekChanged: (Float) -> Unit,
    onBackToStart: () -> Unit,
    onDisplayFullWidth: () -> Unit,
) {
    // The early return removes the row entirely rather than leaving blank space.
    if (!isSeekbarVisible) return
    Row(modifier = modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        CommonIconButton(iconRes = R.drawable.quantum_ic_replay_white_24, contentDescription = "back_to_start", onClick = onBackToStart)
        // Integer division drops the milliseconds, so 61,999 ms shows as 61 s.
        Text(DateTimeUtils.convertToClipDuration(position / 1000), color = MonomaxColor.onPrimary, style = MonomaxTextStyle.h6Normal)
        // position is clamped into 0..duration, and a duration below 1 becomes 1, so the range is
        // never empty; for example, a duration of 0 gives value 0 in 0f..1f.
        Slider(
            value = position.coerceIn(0L, duration.coerceAtLeast(0L)).toFloat(),
            onValueChange = onSeekChanged,
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            valueRange = 0f..duration.coerceAtLeast(1L).toFloat(),
            colors = SliderDefaults.colors(thumbColor = MonomaxColor.primary, activeTrackColor = MonomaxColor.primary),
        )
        // The total uses the same conversion, so a duration of 0 ms shows as 0 s.
        Text(DateTimeUtils.convertToClipDuration(duration / 1000), color = MonomaxColor.onPrimary, style = MonomaxTextStyle.h6Normal)
        CommonIconButton(iconRes = R.drawable.ic_fullscreen_24, contentDescription = "full_width", onClick = onDisplayFullWidth)
    }
}
