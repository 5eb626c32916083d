/*
 * Draws the central playback controls as one row: an optional backward button, a play/pause
 * button, and an optional upward button. The play/pause button is swapped for a progress indicator
 * while loading. The caller's modifier positions only the row. An outer box fills the parent so
 * that, when error data is passed, an upsell banner can sit at its bottom-left corner. Each side
 * button and its 80 dp gap appear only when its callback is non-null.
 */
package com.misazo.player.presentation.mobile.component.control.component.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.misazo.data.network.model.ErrorData
import com.misazo.ui.R
import com.misazo.ui.compose.component.GeometricProgressComposeView
import com.misazo.ui.compose.component.button.CommonIconButton

@Composable
fun CommonCentralPlayerControlView(
    modifier: Modifier,
    isPlaying: Boolean,
    isLoading: Boolean,
    data: ErrorData? = null,
    onPlay: () -> Unit,
    onBackward: (() -> Unit)? = null,
    onUpward: (() -> Unit)? = null,
) {
    // The box ignores the caller's modifier and fills the parent, which gives the upsell view a
    // full-size area to align against.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Row(
            modifier = modifier.wrapContentSize(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Backward Button
            if (onBackward != null) {
                CommonIconButton(
                    iconRes = R.drawable.ic_backward_48,
                    contentDescription = "video_backward",
                    onClick = onBackward
                )
                // The gap comes after the backward button, and the upward button's gap comes
                // before it. With both buttons present, the play control sits between two 80 dp
                // gaps; with neither, it stands alone with no padding.
                Spacer(modifier = Modifier.width(80.dp))
            }

            // Play Button or Loading state
            if (isLoading.not()) {
                // The icon shows the current state: pause while playing, play otherwise. onPlay is
                // called in both cases, so the caller must decide whether to start or stop.
                CommonIconButton(
                    iconRes = if (isPlaying) R.drawable.ic_pause_32 else R.drawable.ic_play_32,
                    contentDescription = "video_play",
                    onClick = onPlay,
                )
            } else {
                // While loading, no play button is drawn, so onPlay cannot be triggered.
                GeometricProgressComposeView()
            }

            // Upward Button
            if (onUpward != null) {
                Spacer(modifier = Modifier.width(80.dp))
                CommonIconButton(
                    iconRes = R.drawable.ic_upward_48,
                    contentDescription = "video_upward",
                    onClick = onUpward
                )
            }
        }

        // The banner is shown only when data is non-null; with the default null, only the controls
        // row is drawn.
        if (data != null) {
            UpsellView(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 18.dp, bottom = 10.dp),
                upsellData = data
            )
        }
    }
}
