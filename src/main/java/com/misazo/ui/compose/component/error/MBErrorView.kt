/*
 * Shows a centred error block of image, title, description and button, with text taken from an
 * ErrorDisplayModel. Any null text field falls back to a string resource. Sizes and padding switch
 * between two presets depending on whether the current configuration reports landscape.
 */
package com.misazo.ui.compose.component.error

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.misazo.ui.R
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle

/**
 * The modifier is applied only to the outer column, which always fills the available width.
 * model.image is passed to painterResource as a resource id.
 */
@Composable
fun MBErrorView(
    modifier: Modifier = Modifier,
    model: ErrorDisplayModel,
    onButtonClick: () -> Unit,
) {
    val configuration = LocalConfiguration.current
    val isLandscape = remember {
        mutableStateOf(false)
    }
    // The value is reassigned from the configuration on every recomposition, so it always follows
    // the current orientation rather than the orientation at first composition.
    isLandscape.value = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image is 120dp tall in landscape and 160dp otherwise.
        Image(
            painter = painterResource(id = model.image),
            contentDescription = "error",
            modifier = Modifier.height(height = if (isLandscape.value) 120.dp else 160.dp)
        )
        // Landscape uses 100dp horizontal and 16dp vertical padding. Other orientations use 32dp
        // on both axes, which narrows the text column on wide screens.
        Column(
            modifier = Modifier.padding(
                horizontal = if (isLandscape.value) 100.dp else 32.dp,
                vertical = if (isLandscape.value) 16.dp else 32.dp,
            ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null title shows the cannot_connect resource. The description and button text
            // below fall back the same way.
            Text(
                text = model.title ?: stringResource(id = R.string.cannot_connect),
                color = MonomaxColor.onPrimary,
                style = MonomaxTextStyle.h4Bold
            )
            Text(
                text = model.description ?: stringResource(id = R.string.notified_our_team),
                color = MonomaxColor.onPrimary,
                textAlign = TextAlign.Center,
                style = MonomaxTextStyle.h4Normal
            )
        }
        // The button does nothing itself; each tap invokes onButtonClick.
        Button(
            onClick = { onButtonClick() },
            shape = RoundedCornerShape(8.dp),
        ) {
            Text(
                text = model.buttonText
                    ?: stringResource(id = R.string.refresh),
                modifier = Modifier.padding(
                    vertical = 2.dp
                ),
                color = MonomaxColor.onPrimary,
                style = MonomaxTextStyle.h4Bold
            )
        }
    }
}
