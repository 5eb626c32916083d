/*
 * Shows time and waiting in Compose: a countdown that ticks once a second toward a date, a length
 * badge over a video picture, and a full-screen spinner. The countdown keeps its remaining
 * milliseconds in state keyed to the date, so a new date resets both the value and the ticking
 * effect. The badge and the spinner keep no state and only draw what they are given.
 */
package com.misazo.ui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.misazo.activity.util.Utils
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle
import kotlinx.coroutines.delay
import java.util.Date

/** Counts down each second to the date, as "prefix d:hh:mm:ss"; shows 0:00:00:00 once it has passed. */
@Composable
fun CountdownTimer(
    modifier: Modifier = Modifier,
    prefixString: String,
    dateString: String? = null,
    date: Date? = dateString?.let { Utils.formatISO8601DateString(it) },
) {
    // Milliseconds left, never below 0. A null date counts as time 0, which is already past, so
    // the timer shows zeros and never ticks.
    fun remaining() = ((date?.time ?: 0) - System.currentTimeMillis()).coerceAtLeast(0)
    var left by remember(date) { mutableLongStateOf(remaining()) }
    // The loop stops once left reaches 0. Each tick reads the clock again instead of subtracting
    // 1000, so a delay that runs long does not add up as drift.
    LaunchedEffect(date) {
        while (left > 0) {
            delay(1000)
            left = remaining()
        }
    }
    // For example, 90061000 ms is 90061 s, which prints as 1:01:01:01: 1 day, 25 % 24 = 1 hour,
    // 1501 % 60 = 1 minute and 1 second. The day field has no padding and no upper limit.
    val seconds = left / 1000
    Text(
        modifier = modifier,
        text = prefixString + String.format("%d:%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60),
        style = MonomaxTextStyle.h6Bold,
        color = MonomaxColor.onPrimary,
    )
}

/** A video's length over its picture, such as "12:05". */
@Composable
fun VODClipDurationComponent(modifier: Modifier = Modifier, duration: String) {
    // The background comes before the padding, so the dark rounded box takes in the padding around
    // the text.
    Text(
        modifier = modifier.background(MonomaxColor.black60Transparency, RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp),
        text = duration,
        style = MonomaxTextStyle.h7Bold,
        color = MonomaxColor.onPrimary,
    )
}

/** A spinner over the screen while isVisible. */
@Composable
fun LoadingDialog(isVisible: Boolean) {
    // Returning early takes the Dialog out of composition, which closes a spinner that was
    // showing.
    if (!isVisible) return
    // The empty onDismissRequest ignores back presses and taps outside, so only isVisible turning
    // false closes the dialog.
    Dialog(onDismissRequest = {}) {
        Box { CircularProgressIndicator(color = MonomaxColor.primary) }
    }
}
