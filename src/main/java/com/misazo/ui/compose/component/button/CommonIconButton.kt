/*
 * Shows a drawable resource as a tinted icon inside a Material 3 IconButton, with the ripple theme
 * switched to MonomaxRipple for this button. The tint defaults to the theme's onPrimary color and
 * contentDescription defaults to null.
 */
package com.misazo.ui.compose.component.button

import androidx.annotation.DrawableRes
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxRipple

@Composable
fun CommonIconButton(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    tint: Color = MonomaxColor.onPrimary,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    // Providing LocalRippleTheme here limits MonomaxRipple to this IconButton's press feedback and
    // leaves the surrounding content on the outer ripple theme.
    CompositionLocalProvider(LocalRippleTheme provides MonomaxRipple) {
        IconButton(onClick = onClick, modifier = modifier) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = contentDescription,
                tint = tint
            )
        }
    }
}
