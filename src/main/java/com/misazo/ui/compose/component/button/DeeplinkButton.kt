/*
 * Renders a CommonButton whose click passes a deeplink action string to a DeeplinkActionHandler,
 * which is built from the current Android context and a NavigateHelper that Koin injects by
 * default. The shape, enabled state and colors pass straight through to CommonButton.
 */
package com.misazo.ui.compose.component.button

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.util.DeeplinkActionHandler
import com.misazo.ui.util.NavigateHelper

import org.koin.compose.koinInject

@Composable
fun DeeplinkButton(
    modifier: Modifier = Modifier,
    buttonText: String,
    deeplinkActon: String,
    shape: Shape = RoundedCornerShape(8.dp),
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.buttonColors(
        containerColor = Color.Unspecified,
        contentColor = Color.Unspecified,
        disabledContainerColor = MonomaxColor.disabled,
        disabledContentColor = Color.Unspecified
    ),
    helper: NavigateHelper = koinInject(),
) {
    val context = LocalContext.current
    // This remember has no keys, so the handler is built once while this button stays in the
    // composition and keeps the first context and helper even if either changes later.
    val actionHandler =
        remember {
            DeeplinkActionHandler(
                context = context,
                navigateHelper = helper
            )
        }
    // Because it is keyed on the handler and the action string, the click lambda is rebuilt only
    // when the action changes, so CommonButton gets the same onClick on each recomposition.
    val onClick =
        remember(
            actionHandler,
            deeplinkActon
        ) {
            {
                actionHandler.execute(deeplinkActon)
            }
        }

    return CommonButton(
        modifier = modifier,
        buttonText = buttonText,
        shape = shape,
        enabled = enabled,
        colors = colors,
        onClick = onClick
    )
}
