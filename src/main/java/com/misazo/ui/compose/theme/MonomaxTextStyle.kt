/*
 * Sets the app's Compose typography and dark colour scheme, all from one font family. Every text
 * style comes from a single helper, so the styles differ only in size and weight. The Typography
 * and darkColorScheme values map Material's roles onto these styles and onto MonomaxColor. Roles
 * they do not name keep Material's own defaults.
 */
package com.misazo.ui.compose.theme

import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.misazo.ui.R

/** The app's text styles: h3 is the largest heading, h7 the smallest, each bold or normal, in Noto Sans. */
object MonomaxTextStyle {
    /**
     * The font family is built once and shared by every style below.
     */
    private val notoSans = FontFamily(Font(R.font.notosans))
    /**
     * Sizes are given in sp, so the text scales with the device's font size setting.
     */
    private fun style(size: Int, weight: FontWeight) = TextStyle(fontFamily = notoSans, fontWeight = weight, fontSize = size.sp)

    /**
     * Sizes fall by 4 sp from h3 to h5 (24, 20, 16), then by 2 sp (14, 12).
     */
    val h3Bold = style(24, FontWeight.Bold)
    val h3Normal = style(24, FontWeight.Normal)
    val h4Bold = style(20, FontWeight.Bold)
    val h4Normal = style(20, FontWeight.Normal)
    val h5Bold = style(16, FontWeight.Bold)
    val h5Normal = style(16, FontWeight.Normal)
    val h6Bold = style(14, FontWeight.Bold)
    val h6Normal = style(14, FontWeight.Normal)
    /**
     * The 12 sp size has its bold style under the name h7Bold, while its normal weight is
     * subTextNormal, which monoMaxTypography gives to bodySmall.
     */
    val h7Bold = style(12, FontWeight.Bold)
    val subTextNormal = style(12, FontWeight.Normal)
}

/** MonomaxTheme's typography: Material's roles in the app's styles. */
val monoMaxTypography = Typography(
    titleLarge = MonomaxTextStyle.h3Bold,
    titleMedium = MonomaxTextStyle.h4Bold,
    bodyLarge = MonomaxTextStyle.h5Normal,
    bodyMedium = MonomaxTextStyle.h6Normal,
    labelLarge = MonomaxTextStyle.h6Bold,
    bodySmall = MonomaxTextStyle.subTextNormal,
)

/** MonomaxTheme's colours: the app's dark look with its orange primary. */
val monomaxColorScheme = darkColorScheme(
    primary = MonomaxColor.primary,
    secondary = MonomaxColor.secondary,
    tertiary = MonomaxColor.tertiary,
    onPrimary = MonomaxColor.onPrimary,
    background = MonomaxColor.surfaceContainerHighest,
    surface = MonomaxColor.surfaceContainerHighest,
    surfaceVariant = MonomaxColor.surfaceContainer,
    onSurfaceVariant = MonomaxColor.onSurfaceVariant,
    error = MonomaxColor.uiStatusNegative,
)
