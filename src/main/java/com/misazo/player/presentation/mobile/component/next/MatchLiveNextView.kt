/*
 * Shows a full-screen dimmed overlay that fades in and out with the visible flag and tells the
 * viewer that the live stream has ended. When the list of next matches is non-empty, it offers a
 * close icon in the top-left and a horizontal row of match cards. Tapping a card reports that
 * match's id and content type through onNextStream. When the list is empty, a centred Back button
 * is the only way out, and it calls the same onBack as the close icon. The public composable owns
 * the overlay and picks between these two states, and a private helper draws the card row.
 */
package com.misazo.player.presentation.mobile.component.next

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.misazo.player.domain.model.MatchLiveNextUiModel
import com.misazo.ui.R
import com.misazo.ui.compose.component.button.CommonButton
import com.misazo.ui.compose.component.button.CommonIconButton
import com.misazo.ui.compose.component.sport.home.SportHomeMatchItem
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle

@Composable
fun MatchLiveNextView(
    items: List<MatchLiveNextUiModel>,
    visible: Boolean,
    onBack: () -> Unit,
    onNextStream: (Int, String) -> Unit
) {
    // The overlay's children stay composed while the fade-out runs, so the list and buttons remain
    // visible until the exit animation finishes.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MonomaxColor.black60Transparency)
                // Consumes clicks so they don't reach the content underneath
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {},
            contentAlignment = Alignment.TopStart
        ) {
            // The icon appears only when there are items; in the empty case the Back button below
            // takes its place, so each state shows exactly one exit control.
            if (items.isNotEmpty()) {
                CommonIconButton(
                    Modifier
                        .padding(24.dp)
                        .align(Alignment.TopStart),
                    iconRes = R.drawable.ic_close_filled_32,
                    contentDescription = "close",
                    onClick = onBack
                )
            }
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    modifier = Modifier.padding(bottom = 16.dp),
                    text = stringResource(R.string.live_has_ended),
                    color = MonomaxColor.onPrimary,
                    style = MonomaxTextStyle.h3Bold
                )
                // Both branches depend on the same emptiness check as the close icon, so the two
                // always switch together.
                if (items.isNotEmpty()) {
                    MatchLiveNextListSection(items, onNextStream)
                } else {
                    CommonButton(Modifier.width(256.dp), stringResource(R.string.Back)) {
                        onBack()
                    }
                }
            }
        }
    }
}

@Composable
private fun MatchLiveNextListSection(
    matches: List<MatchLiveNextUiModel>,
    onNextStream: (Int, String) -> Unit
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 26.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Items are keyed by position, so if the list changes while shown, each slot's composition
        // state stays with its index rather than with its match.
        items(matches.size) {
            // Inside run, data, layoutType and contentType refer to this match model's own
            // properties.
            matches[it].run {
                // The click passes the id from data together with the model's contentType string,
                // which is the pair onNextStream expects.
                SportHomeMatchItem(
                    matchModel = data,
                    layoutType = layoutType,
                    contentType = contentType,
                    onItemClick = { onNextStream(data.id, contentType) }
                )
            }
        }
    }
}
