/*
 * Defines a fixed "LIVE" text label, drawn in the theme's on-primary colour with bold heading
 * style.
 */
package com.misazo.player.presentation.mobile.component.control.live

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle

/**
 * A lambda value rather than a function, with a ColumnScope receiver, so callers can only invoke
 * it inside a column-like scope.
 */
val LiveLabel: @Composable ColumnScope.() -> Unit = {
    Text(text = "LIVE", modifier = Modifier.padding(horizontal = 4.dp), color =
            MonomaxColor.onPrimary, style = MonomaxTextStyle.h6Bold)
}
