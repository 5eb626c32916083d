/*
 * Ripple theme that tints ripples with MonomaxColor.primary and uses the same 0.5 alpha for the
 * dragged, focused, hovered and pressed states.
 */
package com.misazo.ui.compose.theme

import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable

object MonomaxRipple : RippleTheme {
    @Composable
    override fun defaultColor() = MonomaxColor.primary

    @Composable
    override fun rippleAlpha(): RippleAlpha = RippleAlpha(
        draggedAlpha = .5f,
        focusedAlpha = .5f,
        hoveredAlpha = .5f,
        pressedAlpha = .5f,
    )
}
