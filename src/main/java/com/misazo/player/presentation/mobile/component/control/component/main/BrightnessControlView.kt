/*
 * Shows a brightness icon above a vertical slider that controls the screen brightness of the
 * hosting Activity. The slider starts from the current brightness read through SystemUtils. A
 * LaunchedEffect keyed on the remembered value writes every change back through SystemUtils.
 */
package com.misazo.player.presentation.mobile.component.control.component.main

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.misazo.ui.R as MisazoUiR
import com.misazo.ui.compose.component.VerticalSlider
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.util.SystemUtils

@Composable
fun BrightnessControlView(
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.padding(top = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The direct cast means this composable only works where LocalContext is an Activity, and
        // throws otherwise.
        val activity = LocalContext.current as Activity

        // The start value is clamped to 0..1 so it stays inside the slider's valueRange, e.g. a
        // read of 1.3 starts at 1.0.
        var brightness by remember {
            mutableFloatStateOf(
                SystemUtils.run { activity.getScreenBrightness() }.coerceIn(0f, 1f)
            )
        }

        // This also runs on first composition, writing the initial value back once. Each later
        // brightness change cancels and restarts it with the new value.
        LaunchedEffect(brightness) {
            SystemUtils.run { activity.setScreenBrightness(brightness) }
        }

        Icon(
            painter = painterResource(MisazoUiR.drawable.ic_outline_light_mode_24),
            contentDescription = "brightness",
            tint = MonomaxColor.onPrimary
        )

        VerticalSlider(
            value = brightness,
            onValueChange = {
                brightness = it
            },
            modifier = Modifier
                .fillMaxHeight()
                .widthIn(min = 0.dp, max = 120.dp),
            valueRange = 0f..1f,
        )
    }
}
