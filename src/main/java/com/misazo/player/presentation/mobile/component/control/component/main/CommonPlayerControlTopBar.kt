/*
 * Renders the player's top app bar with a back button, a title, and an optional cast button. The
 * bar's container is transparent and drawn over a black gradient that runs from top to bottom.
 * onBack is wired straight to the navigation icon. showCastButton defaults to true, so callers
 * must pass false to hide the cast button.
 */
package com.misazo.player.presentation.mobile.component.control.component.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.misazo.player.presentation.mobile.component.control.cast.MediaRouteComposeButton
import com.misazo.ui.R
import com.misazo.ui.compose.component.button.CommonIconButton
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle

@Composable
fun CommonPlayerControlTopBar(
    modifier: Modifier = Modifier,
    title: String,
    showCastButton: Boolean = true,
    onBack: () -> Unit
) {
    // The container colour is transparent so that the gradient set on the modifier shows through.
    // The caller's modifier is extended with this background rather than replaced.
    TopAppBar(
        title = {
            Text(
                text = title,
                style = MonomaxTextStyle.h5Bold,
                color = MonomaxColor.onPrimary,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp)
            )
        },
        modifier = modifier.background(brush = MonomaxColor.topToBottomBlackGradient),
        navigationIcon = {
            CommonIconButton(iconRes = R.drawable.ic_arrow_back, contentDescription = "back", onClick = onBack)
        },
        actions = {
            if (showCastButton) {
                // The cast button is composed only when showCastButton is true; when false, the
                // actions slot stays empty.
                MediaRouteComposeButton()
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent,
            titleContentColor = MonomaxColor.onPrimary
        )
    )
}
