/*
 * Wraps content in MaterialTheme with the app's color scheme and typography, so Material3
 * components inside it read these values.
 */
package com.misazo.ui.compose.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun MonomaxTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = monomaxColorScheme,
        typography = monoMaxTypography,
        content = content
    )
}
