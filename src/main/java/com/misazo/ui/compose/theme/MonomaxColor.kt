/*
 * Holds the app's fixed colors and two gradient brushes as companion constants, read without
 * creating an instance. Both gradients are built from black60Transparency, so changing that color
 * changes both brushes.
 */
package com.misazo.ui.compose.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

class MonomaxColor {

    companion object {
        //Colors
        val primary = Color(0xFFFA4616)
        val secondary = Color(0xFFFF5722)
        val tertiary = Color(0xFF3A3A3A)

        val onPrimary = Color(0xFFFFFFFF)

        /**
         * Colors are ARGB, so the leading 0x99 gives about 60% opacity and 0xCC about 80%.
         */
        val black60Transparency = Color(0x99000000)
        val black80Transparency = Color(0xCC000000)
        val tertiary60Transparency = Color(0x993A3A3A)

        val surfaceContainerHighest = Color(0xFF121212)
        val surfaceContainer = Color(0xFF333333)
        val surfaceContainerHeight = Color(0xFF242424)

        val onSurfaceVariant = Color(0xFFB0B0B0)
        val disabled = Color(0xFF6B6B6B)
        val textWhitePrimary = Color(0xFFFFFFFF)
        val textWhiteSecondary = Color(0xFFE7E7E7)

        val uiStatusNegative = Color(0xFFC70000)

        /**
         * Fades from fully transparent at the top to 60% black at the bottom; the brush below runs
         * the reverse way.
         */
        val bottomToTopBlackGradient: Brush = Brush.verticalGradient(
            colors = listOf(
                Color.Transparent,
                black60Transparency
            )
        )
        val topToBottomBlackGradient: Brush = Brush.verticalGradient(
            colors = listOf(
                black60Transparency,
                Color.Transparent
            )
        )
    }
}
