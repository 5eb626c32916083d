/*
 * Wraps the Material 3 Button around one styled text label, with 8 dp rounded corners and a theme
 * disabled-container color by default. The caller supplies the label and the click action, and
 * enabled controls both whether the button responds and which label color is drawn.
 */
package com.misazo.ui.compose.component.button

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle

@Composable
fun CommonButton(
    modifier: Modifier = Modifier,
    buttonText: String,
    shape: Shape = RoundedCornerShape(8.dp),
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.buttonColors(
        containerColor = Color.Unspecified,
        contentColor = Color.Unspecified,
        disabledContainerColor = MonomaxColor.disabled,
        disabledContentColor = Color.Unspecified
    ),
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        colors = colors
    ) {
        // The label color is chosen here from enabled, not taken from colors, so a contentColor
        // passed in colors does not reach the text; disabled uses onSurfaceVariant.
        Text(
            text = buttonText,
            color = if (enabled) {
                MonomaxColor.onPrimary
            } else {
                MonomaxColor.onSurfaceVariant
            },
            style = MonomaxTextStyle.h4Bold
        )
    }
}
