/*
 * Adds debounced click handling to a Modifier. Each variant keeps the time of the last accepted
 * click in remembered state and drops any click that arrives less than debounceInterval
 * milliseconds after it. The second variant also passes a caller-supplied interaction source and
 * indication through to clickable.
 */
package com.misazo.ui.util

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

fun Modifier.debounceClickable(
    debounceInterval: Long = 300,
    onClick: () -> Unit
): Modifier = composed {
    // Remembered per call site, so the timestamp survives recomposition; starting at 0 lets the
    // first click through.
    var lastClickTime by remember { mutableLongStateOf(0L) }

    this.clickable {
        val currentTime = System.currentTimeMillis()
        // With the default 300, a click at 1000 ms after one accepted at 800 ms is dropped and
        // leaves lastClickTime unchanged.
        if (currentTime - lastClickTime < debounceInterval) {
            return@clickable
        }
        lastClickTime = currentTime
        onClick()
    }
}

fun Modifier.debounceClickable(
    interactionSource: MutableInteractionSource,
    indication: Indication?,
    debounceInterval: Long = 300,
    onClick: () -> Unit
): Modifier = composed {
    var lastClickTime by remember { mutableLongStateOf(0L) }

    this.clickable(
        interactionSource,
        indication,
    ) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < debounceInterval) {
            return@clickable
        }
        lastClickTime = currentTime
        onClick()
    }
}
